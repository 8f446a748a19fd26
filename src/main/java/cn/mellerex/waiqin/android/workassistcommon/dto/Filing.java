/*
 * Records one location marking with its type, address, coordinates, remark, time and photos; the
 * coordinates are kept as strings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class Filing implements Serializable {
	/**
	 * 备案id
	 */
	public String id;
	/**
	 * 标注类型
	 */
	public String signType;
	/**
	 * 地址
	 */
	public String location;
	/**
	 * 经度
	 */
	public String longitude;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 标注时间
	 */
	public String createDate;
	/**
	 * 拍照信息，已标注的拍照
	 */
	public List<PhotoPic> photoList;
}
