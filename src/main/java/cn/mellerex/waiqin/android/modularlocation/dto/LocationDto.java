/*
 * Read-only uploaded-position record; with no setters, its three fields are filled reflectively,
 * as by a JSON parser.
 */
package cn.mellerex.waiqin.android.modularlocation.dto;

/**
 * 上传过的位置信息
 */
public class LocationDto
{
	private String id;
	private String address;//地址
	private String uploadTime;//上传时间

	public String getId() {
		return id;
	}
	public String getAddress() {
		return address;
	}
	public String getUploadTime() {
		return uploadTime;
	}
}
