/*
 * Holds one page of photo feedback results: the total page count and the records on that page.
 */
package cn.mellerex.waiqin.android.modularphoto.dto;

import java.util.List;

public class PhotoListDto {
	// 返回数据
	private String totalPn; // 总页数

	/**
	 * Stays null until it is set.
	 */
	private List<PhotoDto> photoFeedbacks;

	public String getTotalPn() {
		return totalPn;
	}

	public void setTotalPn(String totalPn) {
		this.totalPn = totalPn;
	}

	public List<PhotoDto> getPhotoFeedbacks() {
		return photoFeedbacks;
	}

	public void setPhotoFeedbacks(List<PhotoDto> photoFeedbacks) {
		this.photoFeedbacks = photoFeedbacks;
	}

	@Override
	public String toString() {
		return "PhotoListDto [totalPn=" + totalPn + ", photoFeedbacks="
				+ photoFeedbacks + "]";
	}

}
