/*
 * Serializable holder pairing a list of product sort groups with a list of product info entries.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import java.io.Serializable;
import java.util.List;

public class ProductSortGroupDto implements Serializable {
	private static final long serialVersionUID = 6592418772293773803L;
	public List<ProductSortDto> productTypeGroup;
	public List<ProductInfoDto> productList;
}
