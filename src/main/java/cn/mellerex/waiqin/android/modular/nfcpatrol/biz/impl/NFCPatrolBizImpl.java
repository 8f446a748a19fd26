/*
 * Turns each patrol call into an HTTP request through OKHttpUtils. A method builds its request
 * parameters and a header map, which holds an action-type code that picks the server operation and
 * the session id from URLs.jsessionId, then returns the parsed result. A CommonException from the
 * request is printed and rethrown unchanged, so callers still see the failure.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingInventoryDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDetailListDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineListDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NFCPatrolBizImpl implements INFCPatrolBiz {
	
	@Override
	public VisitingLineListDto getVisitingLineList(String lastId, String max, String date) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		// Blank arguments are left out of the request rather than sent empty, so only the values
		// actually given are passed on.
		if (StringUtils.isNotEmpty (max)) nameValuePair.put ("max", max);
		if (StringUtils.isNotEmpty (lastId)) nameValuePair.put ("lastId", lastId);
		if (StringUtils.isNotEmpty (date)) nameValuePair.put ("date", date);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2090400");
		// The session id is read when the call is made, so each request carries the value current
		// at that moment.
		headerMap.put("x-session-id",URLs.jsessionId);
		
		try {
			VisitingLineListDto list = (VisitingLineListDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair, VisitingLineListDto.class);
			return list;
		}catch (CommonException e) {
			e.printStackTrace ();
			throw e;
		}
	}

	@Override
	public Map<String, Object> upLoadVisit(Map<String, Object> maps) throws CommonException {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2090300");
		headerMap.put("x-session-id",URLs.jsessionId);
		
		try {
			// Unlike the two queries, the upload names URLs.COMMON_HTTP_URL, sends the caller's
			// map as it is and returns the reply as a map.
			Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, maps);
			return map;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public VisitingLineDetailListDto getDetailList(String visitRoutUserId)
			throws CommonException {
		Map<String, String> map = new HashMap<String, String>();
		// The id is put without a check, so unlike the line-list parameters, a null or empty id is
		// still added.
		map.put("visitRoutUserId", visitRoutUserId);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2090200");
		headerMap.put("x-session-id",URLs.jsessionId);
		try {
			VisitingLineDetailListDto listDto = (VisitingLineDetailListDto) OKHttpUtils.okHttpRequestGetObject(headerMap, map, VisitingLineDetailListDto.class);
			return listDto;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public List<VisitingInventoryDto> geVisitingInventoryList(String page,
			String max, String beginDate, String endDate)
					throws CommonException {
		return null;
		
	}
}
