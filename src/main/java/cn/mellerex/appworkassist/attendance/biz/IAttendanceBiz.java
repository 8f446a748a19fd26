package cn.mellerex.appworkassist.attendance.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttDetailDto;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttSchedulDto;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttendanceZone;

import java.util.List;
import java.util.Map;

/**
 * Attendance calls to the common HTTP service; every method sends the session id header, so it
 * needs a prior login.
 */
public interface IAttendanceBiz{

	/**
	 * 获取考勤记录
	 * @return
	 * @throws CommonException
	 */
	AttendanceZone getAttendanceRecord() throws CommonException;
	
	/**
	 * 获取考勤详情
	 * @param date
	 * @return
	 * @throws CommonException
	 */
	AttDetailDto getAttDetail(String date) throws CommonException;
	
	/**
	 * 获取考勤计划
	 * @param data
	 * @return
	 * @throws CommonException
	 */
	List<AttSchedulDto> getAttendanceSchedul(String data) throws CommonException;
	
	/**
	 * 上传考勤信息
	 * @param nameValuePair
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> uploadAttendance(Map<String, Object> nameValuePair) throws CommonException;

	
}
