package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

/**
 * An attendance zone: a centre point and radius, all as strings, plus an optional NFC card
 * binding.
 */
public class AttZone implements Serializable {
	/**类型ID*/
	public int zoneId;
	/**类型名称*/
	public String zoneName;
	/** 经度 */
	public String zoneLongitude;
	/** 纬度 */
	public String zoneLatitude;
	/** 考勤半径 */
	public String zoneRange;
	/** NFC考勤卡标识 0：不开启NFC考勤 1：开启NFC考勤 优先级最高 */
	public String nfcCardFlag = "0";
	/** NFC卡片编号 */
	public String nfcCardId;
	/**NFC卡片绑定地址*/
	public String nfcCardAdress;

}
