/*
 * Wraps four leave and travel endpoints as blocking HTTP POSTs through OKHttpUtils, each under
 * URLs.NEW_COMMON_HTTP_URL. Every call sends the shared session id URLs.jsessionId in an
 * "x-session-id" header, so a session must exist before any method runs. The list and detail calls
 * turn the response into a DTO class. The approval call returns a raw map. A CommonException from
 * the transport is always rethrown to the caller.
 */
package cn.mellerex.waiqin.android.modularleave.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

public class LeaveBizImpl implements ILeaveBiz {

	@Override
	public LeaveListDto getLeaveRecords(VisitRecordFilterDto vrFilterDto,
			int onceSize, String pageFlag, int modular) throws CommonException {

		Map<String, String> nameValuePairs = new HashMap<String, String>();
		// modular becomes the holidayType text, so 2 is sent as "2". The same endpoint serves both
		// leave and travel records.
		nameValuePairs.put("holidayType", "" + modular);
		nameValuePairs.put("beginTime", vrFilterDto.getCreateDate());
		nameValuePairs.put("endTime", vrFilterDto.getEndDate());
		// The filter's customer-name field goes to the server as holidayDate.
		nameValuePairs.put("holidayDate", vrFilterDto.getCusName());
		nameValuePairs.put("holidayUserId", vrFilterDto.getFollowId());
		nameValuePairs.put("typeId", vrFilterDto.getTypeId());
		// Paging is by cursor, not page number. max caps the batch and lastId marks where the
		// previous batch ended.
		nameValuePairs.put("max", "" + onceSize);
		nameValuePairs.put("lastId", pageFlag); // 本次请求之前已经获取到的最后一笔数据的 id

		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("x-session-id", URLs.jsessionId);

			LeaveListDto list = (LeaveListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL
					+ "priv/holiday/getHolidayList", nameValuePairs, LeaveListDto.class);
			return list;

		} catch (CommonException e) {
			// The trace is printed here and the exception is still thrown, so callers must handle
			// it.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public Map<String, Object> checkLeave(String id, String state, String remark, String isNeedMsg, String nextCheckId,
			String modular) throws CommonException {

		// modular must be non-null. Any value other than "leave" or "travel" leaves the path
		// empty, so the post goes to the base URL itself.
		String header = "";
		if (modular.equals("leave")) {
			header = "priv/holiday/checkHoliday";
		} else if (modular.equals("travel")) {
			header = "priv/trave/travelExaminePost";
		}
		// Both endpoints get the same five form fields. Only the path differs.
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("id", id);
		nameValuePairs.put("state", state);
		nameValuePairs.put("remark", remark);
		nameValuePairs.put("isNeedMsg", isNeedMsg);
		nameValuePairs.put("nextCheckId", nextCheckId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			// The last argument true is passed as is to okHttpRequestPostMap. The resulting map is
			// returned unchecked.
			Map<String, Object> map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + header,
					nameValuePairs, true);
			return map;
		} catch (CommonException e) {
			throw e;
		}
	}

	@Override
	public LeaveDetailDto getLeaveDetail(String id) throws CommonException {

		Map<String, String> nameValuePairs = new HashMap<String, String>();
		// The detail endpoint takes the leave id under the key holidayId.
		nameValuePairs.put("holidayId", id);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);

		try {

			LeaveDetailDto detailDto = (LeaveDetailDto) OKHttpUtils.okHttpRequestPostObject(headerMap,
					URLs.NEW_COMMON_HTTP_URL + "priv/holiday/getHolidayDetail", nameValuePairs, LeaveDetailDto.class);
			return detailDto;
		} catch (CommonException e) {
			throw e;
		}

	}

	@Override
	public CustomerLevelListDto getLeaveType() throws CommonException {

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);

		try {

			// No form fields are sent, only an empty map. Leave types come back in the
			// customer-level list DTO shape.
			CustomerLevelListDto levelListDto = (CustomerLevelListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,
					URLs.NEW_COMMON_HTTP_URL + "priv/holiday/getHolidayType", new HashMap<String, String>(),
					CustomerLevelListDto.class);
			return levelListDto;
		} catch (CommonException e) {
			throw e;
		}
	}
}
