/*
 * Holds SalesDto entries for upload, starting as an empty list.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 不需要和数据库做交互
 */
public class SalesListDto {

	public List<SalesDto> uploadGroup = new ArrayList<SalesDto>();

}
