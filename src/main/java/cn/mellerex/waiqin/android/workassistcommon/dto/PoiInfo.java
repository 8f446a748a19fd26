/*
 * Holds a place name with its longitude and latitude, both as strings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class PoiInfo {
	public String place;
	public String longitude; // 经度
	public String latitude; // 纬度
}
