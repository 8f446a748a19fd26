package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Zones for one attendance kind (0 outing, 1 on/off duty) and whether a photo is required.
 */
public class AttendanceZone implements Serializable {
	/**
	 * 考勤类型 0：外出 1：上下班
	 */
	public int attType;
	/**  是否需要拍照 0否 1是 */
	public int photoFlag;
	/**
	 * 范围集合
	 */
	public List<AttZone> zone;
}
