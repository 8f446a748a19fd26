/*
 * Sends each common request by filling a parameter map and a header map, passing both to an
 * OKHttpUtils helper and returning whatever map it yields. Some calls go to COMMON_HTTP_URL or
 * LOCATION_URL and choose the operation with the x-action-type header. Others append a path to
 * NEW_COMMON_HTTP_URL instead. Most calls send URLs.jsessionId, read at call time, as
 * x-session-id. The coordinate lookups and getCutToken do not send it. A CommonException from a
 * helper reaches the caller unchanged.
 */
package cn.mellerex.common.library.biz.impl;

import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonBizImpl implements ICommonBiz {

	/**
	 * Posts form fields to priv/cost/delPhoto. The third argument is sent under the key
	 * deletedPhotoNum, and no response is returned.
	 */
	@Override
	public void delPhoto(String id, String deletedPhotoIds,
			String deletedPhotoNum, String businessType) throws CommonException {
		Map<String, String> nameValueMap = new HashMap<String, String>();
		nameValueMap.put("id", id);
		nameValueMap.put("deletedPhotoIds", deletedPhotoIds);
		nameValueMap.put("deletedPhotoNum", deletedPhotoNum);
		nameValueMap.put("businessType", businessType);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);
		OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL
				+ "priv/cost/delPhoto", nameValueMap, true);
	}

	/**
	 * Has the same shape as delPhoto but targets priv/cost/delAttach. The ids go under
	 * delAttachmentIds and the third argument under deletedAttachmentNum.
	 */
	@Override
	public void delAttach(String id, String delAttachmentIds,
			String deletedAttachmentNum, String businessType)
			throws CommonException {
		Map<String, String> nameValueMap = new HashMap<String, String>();
		nameValueMap.put("id", id);
		nameValueMap.put("delAttachmentIds", delAttachmentIds);
		nameValueMap.put("deletedAttachmentNum", deletedAttachmentNum);
		nameValueMap.put("businessType", businessType);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);
		OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL
				+ "priv/cost/delAttach", nameValueMap, true);
	}

	/**
	 * Sends a GET to LOCATION_URL with an action-type header only. A null result from the helper
	 * is returned as is, so callers must handle null.
	 */
	public Map<String, Object> baidu_to_real(String longitude, String latitude)
			throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("longitude", longitude);
		nameValuePair.put("latitude", latitude);
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("x-action-type", "0020100");
		Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headMap,
				URLs.LOCATION_URL, nameValuePair);
		if (map == null) {
			map = null;
		}
		return map;
	}

	/**
	 * Unlike the coordinate lookups, this call carries the session header.
	 */
	@Override
	public Map<String, Object> get_location(String locType)
			throws CommonException {

		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("locType", locType);
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("x-action-type", "0020300");
		headMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headMap,
				URLs.COMMON_HTTP_URL, nameValuePair);
		if (map == null) {
			map = null;
		}
		return map;
	}

	/**
	 * The helper's map is discarded, so the caller learns of a problem only through a thrown
	 * CommonException.
	 */
	public void File_return_receipt(String ticket, String recordId,
			String resourcesId) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("ticket", ticket);
		nameValuePair.put("recordId", recordId);
		nameValuePair.put("resourcesId", resourcesId);
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("x-action-type", "2019900");
		headMap.put("x-session-id", URLs.jsessionId);
		try {
			OKHttpUtils.okHttpRequestGetMap(headMap, URLs.COMMON_HTTP_URL,
					nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
	}

	/**
	 * The code argument becomes the x-action-type header. The Object values in maps go to
	 * okHttpRequestPostMap2 without being converted to strings.
	 */
	public Map<String, Object> uploadForm(String code,
			Map<String, Object> maps) throws CommonException {
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("x-session-id", URLs.jsessionId);
		headMap.put("x-action-type", code);
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestPostMap2(headMap,
					URLs.COMMON_HTTP_URL, maps);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	/**
	 * 获取七牛token
	 * */
	public Map<String, Object> getToken() throws CommonException {
		// No request parameters are sent; only the action type and the session identify this call.
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2019800");
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap,
					URLs.COMMON_HTTP_URL, null);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	/**
	 * Sends an empty header map and no fields. The flag is false here, while the other
	 * NEW_COMMON_HTTP_URL posts pass true.
	 */
	public Map<String, Object> getCutToken() throws CommonException {
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestPostMap(new HashMap<String, String>(),
					URLs.NEW_COMMON_HTTP_URL + "video/getVideoToken", null,
					false);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	/**
	 * Works like baidu_to_real with a different action type: same URL, no session header, and a
	 * result that may be null.
	 */
	@Override
	public Map<String, Object> lnglat_to_address(String longitude,
			String latitude) throws CommonException {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("longitude", longitude);
		nameValuePair.put("latitude", latitude);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0020200");
		Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headerMap,
				URLs.LOCATION_URL, nameValuePair);
		if (map == null) {
			map = null;
		}
		return map;
	}

	/**
	 * The caller's map is sent unchanged as the request parameters. A failure is printed before it
	 * is rethrown.
	 */
	@Override
	public void upLoadLocation(Map<String, String> paramsmMap)
			throws CommonException {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2030100");
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL,
					paramsmMap);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Here code is a path suffix, not a header. The empty map created first is replaced by the
	 * helper's result.
	 */
	@Override
	public Map<String, Object>  newuploadForm(String code, Map<String, Object> maps)
			throws CommonException {
		Map<String, Object> list = new HashMap<String, Object>();

		Map<String, String> nameValuPairsMap = new HashMap<String, String>();
		// Each value is converted with toString, and null values are dropped; for example, {id=12,
		// note=null, done=true} becomes {id="12", done="true"}.
		for (String key:maps.keySet()) {
			if(maps.get(key) != null) {
				nameValuPairsMap.put(key, maps.get(key).toString());
			}
		}
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			list = OKHttpUtils.okHttpRequestPostMap(headerMap,
					URLs.NEW_COMMON_HTTP_URL + code,
					nameValuPairsMap, true);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

}
