/*
 * Holds one page of the notice list response: a total page count kept as a string, and the
 * NoticeInfoDto entries of that page.
 */
package cn.mellerex.waiqin.android.modularnotice.dto;

import java.util.List;

public class NoticeListDto {
	private String totalPage;
	private List<NoticeInfoDto> notices;

	public String getTotalPn() {
		return totalPage;
	}

	public void setTotalPn(String totalPn) {
		this.totalPage = totalPn;
	}

	public List<NoticeInfoDto> getNotices() {
		return notices;
	}

	public void setNotices(List<NoticeInfoDto> notices) {
		this.notices = notices;
	}

}
