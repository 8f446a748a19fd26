/*
 * Implements the photo feedback operations over HTTP through OKHttpUtils. Each method builds a
 * parameter map and a header map that carries URLs.jsessionId. The two queries choose their server
 * operation with the x-action-type header, while the comment is posted to an explicit URL. Request
 * failures are printed and rethrown unchanged, so callers receive the original CommonException.
 */
package cn.mellerex.waiqin.android.modularphoto.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularphoto.biz.IPhotoBiz;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoListDto;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoBizImpl implements IPhotoBiz {
	/**
	 * 查询项目工号树形结构
	 */
	@Override
	public List<PFTreeDto> getPFTreeNode() throws CommonException {
		// The tree query sends no parameters, so this map stays empty.
		Map<String, String> nameValuePair = new HashMap<String, String>();
		Map<String, String> headerMap = new HashMap<String, String>();
		// The action type code, not a URL, tells the server which query this is.
		headerMap.put("x-action-type", "1010100");
		headerMap.put("x-session-id", URLs.jsessionId);
		// The anonymous TypeToken subclass keeps the generic List<PFTreeDto> type so Gson can
		// build typed list elements.
		Type type = new TypeToken<List<PFTreeDto>>() {
		}.getType();
		List<PFTreeDto> projects = null;
		try {
			projects = OKHttpUtils.okHttpRequestGetList(headerMap,
					nameValuePair, type);
		} catch (CommonException e) {
			// The stack trace is printed and the same exception is rethrown, so the null projects
			// value is never returned on failure.
			e.printStackTrace();
			throw e;
		}
		return projects;
	}

	/*
	 * 分页查询样品（拍照）反馈记录
	 */
	@Override
	public PhotoListDto getPhotoRecords(int max, String selfFlag,
			String lastId, String submitter, String title, String timeStart,
			String timeEnd) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		// Null arguments go into the map unchanged.
		nameValuePair.put("selfFlag", selfFlag);
		// The page size goes in as text, for example 20 becomes "20".
		nameValuePair.put("max", max + "");
		nameValuePair.put("lastId", lastId);
		nameValuePair.put("submitter", submitter);
		nameValuePair.put("title", title);
		nameValuePair.put("timeStart", timeStart);
		nameValuePair.put("timeEnd", timeEnd);
		Map<String, String> headerMap = new HashMap<String, String>();
		// This action type selects the paged feedback query; it differs from the tree query's
		// code.
		headerMap.put("x-action-type", "1010400");
		headerMap.put("x-session-id", URLs.jsessionId);
		PhotoListDto list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,
					PhotoListDto.class);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/*
	 * 提交评论
	 */
	@Override
	public void commitComment(String id, String comment)
			throws CommonException {
		Map<String, String> nameValueMap = new HashMap<String, String>();
		nameValueMap.put("id", id);
		nameValueMap.put("comment", comment);
		Map<String, String> headerMap = new HashMap<String, String>();
		// Only the session header is sent here, because the URL names the operation.
		headerMap.put("x-session-id", URLs.jsessionId);
		OKHttpUtils.okHttpRequestPostNull(headerMap,
				URLs.NEW_COMMON_HTTP_URL + "priv/photofeedback/comment",
				nameValueMap, true);
	}

}
