/*
 * Carries one page of the work-report list: the total count and the page count, both as strings,
 * plus the report entries.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

import java.util.List;

/**
 * 日志列表汇总dto
 *
 */
public class NewDailyInfoDtoList {
	private String total;

	private String totalPage;

	/**
	 * The field is named workReportList, but its accessors are getDailyInfos and setDailyInfos.
	 * toString prints it under the field name.
	 */
	private List<NewDailyInfoDto> workReportList;

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public List<NewDailyInfoDto> getDailyInfos() {
		return workReportList;
	}

	public void setDailyInfos(List<NewDailyInfoDto> dailyInfos) {
		this.workReportList = dailyInfos;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "NewDailyInfoDtoList [total=" + total + ", totalPage="
				+ totalPage + ", workReportList=" + workReportList
				+ "]";
	}
	
}
