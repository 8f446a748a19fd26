/*
 * Implements IVideoBiz with HTTP requests made through OKHttpUtils. Each request carries the
 * current session id from URLs.jsessionId in an x-session-id header. The tree is fetched with a
 * GET identified by an action-type header. Video records and new video saves are POSTs to paths
 * under NEW_COMMON_HTTP_URL. A CommonException from the HTTP layer reaches the caller unchanged.
 */
package cn.mellerex.waiqin.android.modularvideo.biz.impl;

import android.util.Log;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;
import cn.mellerex.waiqin.android.modularvideo.biz.IVideoBiz;
import cn.mellerex.waiqin.android.modularvideo.dto.VideosListDto;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBizImpl implements IVideoBiz {

	@Override
	public List<PFTreeDto> getPFTreeNode() throws CommonException {
		// No query parameters are sent; the request is identified only by its headers.
		Map<String, String> nameValuePair = new HashMap<String, String>();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "1010100");
		headerMap.put("x-session-id", URLs.jsessionId);
		// The TypeToken keeps the generic List<PFTreeDto> type at runtime, so the response can be
		// parsed into typed nodes.
		Type type = new TypeToken<List<PFTreeDto>>() {
		}.getType();
		List<PFTreeDto> pftreeNodes = null;
		try {
			pftreeNodes = OKHttpUtils.okHttpRequestGetList(headerMap, nameValuePair, type);
		} catch (CommonException e) {
			// The stack trace is printed before rethrowing, so the caller still receives the same
			// exception.
			e.printStackTrace();
			throw e;
		}
		return pftreeNodes;
	}

	@Override
	public VideosListDto getVideoRecords(int max, String selfFlag, String lastId, String submitter, String title, String timeStart, String timeEnd) throws CommonException {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("selfFlag", selfFlag);
		nameValuePairs.put("lastId", lastId);
		// Every parameter is sent as a string, so the int max becomes text: 20 becomes "20".
		nameValuePairs.put("max", max + "");
		nameValuePairs.put("submitter", submitter);
		nameValuePairs.put("title", title);
		nameValuePairs.put("timeStart", timeStart);
		nameValuePairs.put("timeEnd", timeEnd);

		Log.e("getVideoRecords", "nameValuePairs=" + nameValuePairs.toString());
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);
		VideosListDto videoDto;
		try {
			// The response body is parsed into a VideosListDto and returned as is.
			videoDto = (VideosListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/video/getVideoFeedback", nameValuePairs, VideosListDto.class);
		} catch (CommonException e) {
			throw e;
		}
		return videoDto;
	}

	@Override
	public Map<String, Object> createNewVideoReback(Map<String, Object> mapParams) throws CommonException {

		Map<String, String> nameValuePair = new HashMap<String, String>();
		// Each value is converted with toString(), so every value in mapParams must be non-null;
		// an Integer 3 is sent as "3".
		for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
			nameValuePair.put(entry.getKey(), entry.getValue().toString());
		}
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> resultMap;
		try {
			resultMap = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/video/save", nameValuePair, true);
		} catch (CommonException e) {
			throw e;
		}
		return resultMap;
	}
}
