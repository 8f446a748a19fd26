package cn.mellerex.waiqin.android.workassistcommon.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.util.List;

/**
 * One attendance punch with its location, photos and matched zone; the photos list is not
 * serialised with this type.
 */
public class AttendanceDto {
	/**
	 * 考勤类型:1：开始打卡 2：结束打卡 3：外出开始 4：外出结束
	 */
	public String attType;
	/**
	 * 星期
	 */
	public String attWeek;
	/**
	 * 考勤日期
	 */
	public String attDate;
	/**
	 * 考勤时间
	 */
	public String attTime;
	/**
	 * 考勤备注
	 */
	public String rem;
	/**
	 * 考勤地址
	 */
	public String address;
	/**
	 * 日期（号）
	 */
	public String day;
	/**
	 * 日期信息 考勤信息 如：正常上班
	 */
	public String dayInfo;
	/**
	 * 是否nfc考勤 0:否 1:是
	 */
	public String nfcCardFlag;
	/**
	 * 经纬度
	 */
	public String longitude;
	/**
	 * Latitude pairs with the longitude above, both kept as strings.
	 */
	public String latitude;
	/**
	 * 本地保存的照片数量
	 */
	public int photoNumber;
	/**
	 * Photos held locally for this punch; photoNumber counts them.
	 */
	public List<ImageDataCard> photos;
	/**
	 * 对应的范围信息
	 */
	public AttZone zone;
	/**
	 * 数据库主键id
	 */
	public String id;

}
