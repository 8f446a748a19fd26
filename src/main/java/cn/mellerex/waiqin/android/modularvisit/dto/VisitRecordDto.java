/*
 * One page of customer visit records, with the total count and page count of the whole result.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerVisitDto;

import java.io.Serializable;
import java.util.List;

public class VisitRecordDto implements Serializable {
	public List<CustomerVisitDto> visitCustomerList;
	public int total;
	public int totalPage;
}
