/*
 * Holds one page of location records plus the total page count. The count is kept as text, so
 * callers must parse it before comparing it with numbers.
 */
package cn.mellerex.waiqin.android.modularlocation.dto;

import java.util.List;

/**
 * 位置信息列表
 */
public class LocationListDto
{
	
	private String totalPn;//总页数
	private List<LocationDto> locationInfos;
	
	public String getTotalPn() {
		return totalPn;
	}
	public void setTotalPn(String totalPn) {
		this.totalPn = totalPn;
	}
	public List<LocationDto> getLocationInfos() {
		return locationInfos;
	}
	public void setLocationInfos(List<LocationDto> locationInfos) {
		this.locationInfos = locationInfos;
	}
	
}
