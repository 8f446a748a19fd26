/*
 * Turns each notice operation into one HTTP call through OKHttpUtils, and keeps no state between
 * calls. Every method builds a parameter map, plus a header map that carries the current
 * URLs.jsessionId as x-session-id. The two list methods post to paths under
 * URLs.NEW_COMMON_HTTP_URL. The others use the Get helpers with an x-action-type header, most of
 * them against URLs.COMMON_HTTP_URL. A CommonException is printed and rethrown, so callers still
 * see each failure.
 */
package cn.mellerex.waiqin.android.modularnotice.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeListDto;

import java.util.HashMap;
import java.util.Map;

public class NoticeBizImpl implements INoticeBiz {

	@Override
	public NoticeListDto getNoticeRecords(String title, int max, String lastId, int flag) throws CommonException {

		// Every value is sent as a string: max 20 and flag 1 become "20" and "1" by concatenation,
		// and HashMap keeps a null title or lastId as a null value.
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("title", title);
		nameValuePairs.put("max", max + "");
		nameValuePairs.put("lastId", lastId);
		nameValuePairs.put("flag", flag + "");

		Map<String, String> headerMap = new HashMap<String, String>();
		// URLs.jsessionId is read on each call, so a session set or replaced later applies to the
		// next request; if it is null, the header value is null.
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			NoticeListDto list = (NoticeListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,
					URLs.NEW_COMMON_HTTP_URL + "priv/notice/list", nameValuePairs, NoticeListDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public NoticeListDto getSendedNoticeRecords(String title, int max, String lastId) throws CommonException {

		// Same request shape as getNoticeRecords without the flag parameter, sent to the sentlist
		// path instead.
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("title", title);
		nameValuePairs.put("max", max + "");
		nameValuePairs.put("lastId", lastId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			NoticeListDto list = (NoticeListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,
					URLs.NEW_COMMON_HTTP_URL + "priv/notice/sentlist", nameValuePairs, NoticeListDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public Map<String, Object> addNotice(Map<String, Object> maps) throws CommonException {

		Map<String, String> headerMap = new HashMap<String, String>();
		// The caller's map goes out as the full parameter set, with nothing added or checked here;
		// the x-action-type value is what sets this call apart from the other COMMON_HTTP_URL
		// requests.
		headerMap.put("x-action-type", "2040200");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			Map<String, Object> list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, maps);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean changeNoticeState(String noticeId) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("noticeId", noticeId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2040400");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			// The response is not read, so only a thrown CommonException tells the caller that the
			// request failed.
			OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	@Override
	public NoticeInfoDto getNoticeDetail(String noticeId) throws CommonException {

		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("noticeId", noticeId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2040300");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			// Unlike the other Get calls, no base URL is passed: the helper receives only the
			// headers, the noticeId parameter and the target class, and its result is cast to
			// NoticeInfoDto.
			NoticeInfoDto info = (NoticeInfoDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,
					NoticeInfoDto.class);
			return info;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public Map<String, Object> getNoticeUser(String noticeId) throws CommonException {

		// Typed Map<String, Object> because okHttpRequestGetMap takes that type, as in addNotice.
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("noticeId", noticeId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2040500");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
			return map;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean storeNotice(String noticeId) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("noticeId", noticeId);

		Map<String, String> headerMap = new HashMap<String, String>();
		// storeNotice and cancelStoreNotice send identical requests except for their x-action-type
		// values.
		headerMap.put("x-action-type", "2040700");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	@Override
	public boolean cancelStoreNotice(String noticeId) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("noticeId", noticeId);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2040800");
		headerMap.put("x-session-id", URLs.jsessionId);

		try {
			OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}
}
