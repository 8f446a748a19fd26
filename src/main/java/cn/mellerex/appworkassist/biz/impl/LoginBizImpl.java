/*
 * Performs login, verification-code and trial-account requests over HTTP through OKHttpUtils. Most
 * methods copy their arguments into a parameter map, set an x-action-type header code and send it
 * to URLs.COMMON_HTTP_URL, returning the reply as a map, typed list or DTO. The two trial-account
 * methods instead post to paths under URLs.NEW_COMMON_HTTP_URL with no action code. login,
 * getCode, loginCode and loginByAccountAndPassword send no x-session-id header, while getMenus,
 * loginSidAndPhone, getOtherMessage and loginManage send URLs.jsessionId as read at call time. The
 * class holds no state, and a CommonException from the HTTP layer is rethrown unchanged.
 */
package cn.mellerex.appworkassist.biz.impl;

import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginBizImpl implements ILoginBiz {

	public Map<String, Object> login(String imsi, String loginVersionInfo, String sysVersion, int softVersion, String mobileType,
	                                 String imei) throws CommonException {
		// An empty imsi is rejected with CommonException.parameter() before any request is made;
		// no other argument is checked.
		if (StringUtils.isEmpty(imsi)) {
			throw CommonException.parameter();
		}
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("imsi", imsi);
		// loginVersionInfo gets an "android" prefix, so "abc" is sent as "androidabc"; a null
		// argument becomes "androidnull" through string concatenation.
		nameValuePair.put("loginVersionInfo", "android" + loginVersionInfo);
		nameValuePair.put("sysVersion", sysVersion);
		// softVersion is sent as text, so 12 becomes "12".
		nameValuePair.put("softVersion", softVersion + "");
		nameValuePair.put("mobileType", mobileType);
		nameValuePair.put("imei", imei);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010100");
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	@Override
	public List<MenuItemDto> getMenus() throws CommonException {
		// The parameter map stays empty, so only the headers describe this request.
		Map<String, String> nameValuePair = new HashMap<String, String>();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "2020100");
		headerMap.put("x-session-id", URLs.jsessionId);
		// The anonymous TypeToken subclass keeps the generic List<MenuItemDto> type at runtime, so
		// the reply can be parsed as a typed list.
		Type type = new TypeToken<List<MenuItemDto>>() {
		}.getType();
		List<MenuItemDto> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetList(headerMap, nameValuePair, type);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	@Override
	public Map<String, Object> getCode(String mobile, String authCodeModule) throws CommonException {
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("mobile", mobile);
		// Any non-empty authCodeModule sends the fixed value "1" and the argument's own text is
		// ignored; an empty value leaves the key out.
		if (StringUtils.isNotEmpty(authCodeModule)) {
			nameValuePair.put("authCodeModule", "1");
		}
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010200");
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	public Map<String, Object> getCode(String mobile) throws CommonException {
		// Delegates with null, so the authCodeModule key is left out of the request.
		return getCode(mobile, null);
	}

	public Map<String, Object> loginCode(String mobile, String code, String loginVersionInfo, String imsi, String sysVersion, int softVersion, String mobileType,
	                                     String imei) throws CommonException {
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("mobile", mobile);
		// The verification code goes under the key authCode, not code.
		nameValuePair.put("authCode", code);
		nameValuePair.put("loginVersionInfo", "android" + loginVersionInfo);
		nameValuePair.put("imsi", imsi);
		nameValuePair.put("sysVersion", sysVersion);
		nameValuePair.put("softVersion", softVersion + "");
		nameValuePair.put("mobileType", mobileType);
		nameValuePair.put("imei", imei);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010300");
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	public Map<String, Object> loginSidAndPhone(String mobile, String imsi, String loginVersionInfo, String flag, String sysVersion, int softVersion, String mobileType,
	                                            String imei) throws CommonException {
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("mobile", mobile);
		// An empty imsi is replaced by a fixed text, so the imsi key is never sent empty here,
		// unlike login, which rejects it.
		nameValuePair.put("imsi", StringUtils.isEmpty(imsi) ? "获取不到imsi" : imsi);
		nameValuePair.put("loginVersionInfo", "android" + loginVersionInfo);
		nameValuePair.put("flag", flag);
		nameValuePair.put("sysVersion", sysVersion);
		nameValuePair.put("softVersion", softVersion + "");
		nameValuePair.put("mobileType", mobileType);
		nameValuePair.put("imei", imei);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010400");
		// This login variant also sends the current session id alongside the flag parameter.
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	public LoginParamsDto getOtherMessage() throws CommonException {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010500");
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			// No parameters are sent; the reply is mapped onto LoginParamsDto by the HTTP helper.
			LoginParamsDto list = (LoginParamsDto) OKHttpUtils.okHttpRequestGetObject(headerMap, null, LoginParamsDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The three arguments are sent unchanged under their own names, together with the current
	 * session id.
	 */
	public Map<String, Object> loginManage(String operationMobile, String authCode, String customerMobile) throws CommonException {

		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("operationMobile", operationMobile);
		nameValuePair.put("authCode", authCode);
		nameValuePair.put("customerMobile", customerMobile);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "6013100");
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> list = null;
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	@Override
	public Map<String, Object> loginByAccountAndPassword(String account, String password, String loginVersionInfo, String sysVersion, int softVersion, String mobileType,
	                                                     String imei) throws CommonException {
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		Map<String, Object> list = null;
		// The account and password go under the keys userName and passWord; no imsi is sent,
		// unlike login and loginCode.
		nameValuePair.put("userName", account);
		nameValuePair.put("passWord", password);
		nameValuePair.put("loginVersionInfo", "android" + loginVersionInfo);
		nameValuePair.put("sysVersion", sysVersion);
		nameValuePair.put("softVersion", softVersion + "");
		nameValuePair.put("mobileType", mobileType);
		nameValuePair.put("imei", imei);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-action-type", "0010700");
		try {
			list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			throw e;
		}
		return list;
	}

	@Override
	public Map<String, Object> getTrialCode(String phone) throws CommonException {

		// The first map passed to the helper stays empty; the mobile number travels in the second
		// map, and the path is appended to NEW_COMMON_HTTP_URL.
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		Map<String, String> nameValueMap = new HashMap<String, String>();
		nameValueMap.put("mobile", phone);
		try {
			return OKHttpUtils.okHttpRequestPostMap(nameValuePairs, URLs.NEW_COMMON_HTTP_URL + "expregister/register", nameValueMap, false);
		} catch (CommonException e) {
			throw e;
		}
	}

	/**
	 * Sends the four registration fields as mobile, authCode, companyName and userRealName; no
	 * reply is returned, so a failure reaches the caller as a thrown CommonException.
	 */
	public void saveAccount(String compeny, String name, String phone, String code) throws CommonException {
		Map<String, String> nameValueMap = new HashMap<String, String>();
		nameValueMap.put("mobile", phone);
		nameValueMap.put("authCode", code);
		nameValueMap.put("companyName", compeny);
		nameValueMap.put("userRealName", name);
		try {
			OKHttpUtils.okHttpRequestPostNull(new HashMap<String, String>(), URLs.NEW_COMMON_HTTP_URL + "expregister/save", nameValueMap, false);
		} catch (CommonException e) {
			throw e;
		}
	}

}
