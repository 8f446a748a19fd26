/*
 * Fetches and submits attendance data over HTTP through OKHttpUtils, with one method for each
 * interface operation. Each method builds a header map with its own x-action-type code plus
 * URLs.jsessionId, which is read at call time. It adds any request parameters, then either lets
 * OKHttpUtils map the reply onto a DTO class or reads a raw key/value map. No state is kept
 * between calls, and a CommonException is logged and rethrown unchanged.
 */
package cn.mellerex.appworkassist.attendance.biz.impl;

import cn.mellerex.appworkassist.attendance.biz.IAttendanceBiz;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttDetailDto;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttSchedulDto;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttendanceZone;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceBizImpl implements IAttendanceBiz{

	public AttendanceZone getAttendanceRecord() throws CommonException{
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "6010200");
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			AttendanceZone list = (AttendanceZone) OKHttpUtils.okHttpRequestGetObject(headerMap,
					null, AttendanceZone.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public AttDetailDto getAttDetail(String date) throws CommonException{
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("date", date);
		// getTimeFlag is always sent as "0"; the date is passed on as given, with no format check.
		nameValuePair.put("getTimeFlag", "0");
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "6010300");
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			AttDetailDto list = (AttDetailDto) OKHttpUtils.okHttpRequestGetObject(headerMap,
					nameValuePair, AttDetailDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns null, not an empty list, when the reply map has no attCalendarList key.
	 */
	public List<AttSchedulDto> getAttendanceSchedul(String month) throws CommonException{
		List<AttSchedulDto> list = null;
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("month", month);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "6010400");
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			Map<String, Object> maps = OKHttpUtils.okHttpRequestGetMap(headerMap,
					URLs.COMMON_HTTP_URL, nameValuePair);
			if (maps.containsKey("attCalendarList")) {
				// The map holds the value as a plain Object, so it is turned into a string and
				// parsed with the TypeToken's generic List<AttSchedulDto> type.
				String valueString = maps.get("attCalendarList").toString();
				Type type = new TypeToken<List<AttSchedulDto>>() {
				}.getType();
				list = JsonUtils.getListFromJson(valueString, type);
			}
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The caller's map is sent as the request parameters as is; this method adds only the headers
	 * and returns the reply map.
	 */
	public Map<String, Object> uploadAttendance(Map<String, Object> maps) throws CommonException{
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "6010100");
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap,
					URLs.COMMON_HTTP_URL, maps);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}
}
