/*
 * Static helpers send GET and POST requests through the BasicOKHttpUtils singleton and turn the
 * reply into nothing, a Map, a List or an object of a given class. Most request methods come in
 * pairs: the overload taking a header Map converts it with addHeaders and delegates to the Headers
 * overload, which does the work. GET calls pack their parameters as URL-safe Base64 JSON appended
 * to the URL by initGetUrl. POST calls first check connectivity and, where required, the shared
 * URLs.jsessionId, either through postCheck or inline. Every reply is parsed as a
 * CommonServerResponse, only status 1000 counts as success, and the result element is then
 * converted; socket timeouts and other IO failures are rethrown as CommonException.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.util.Log;

import cn.mellerex.common.library.common.CommonServerResponse;
import cn.mellerex.common.library.common.ServerConfig;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Headers;

/**
 * 描述：OKHttpUtils
 *
 */
public class OKHttpUtils {
	
	static final String TAG = "OKHttpUtils";
	
	/**
	 * 功能说明： 转码
	 * 参数说明：
	 * @param url 将请求参数转码替换
	 * @return
	 */
	public static String changCode(String url) {
		// Swaps '+' for '-' and '/' for '_' so Base64 text can sit in a URL, e.g. "ab+c/d" becomes
		// "ab-c_d"; '=' padding and any line breaks are left untouched.
		return url.replace('+', '-').replace('/', '_');
	}
	
	/**
	 * 功能说明： 获得url 字符串
	 * 参数说明：
	 * @param url
	 * @param map
	 * @return
	 */
	public static String createUrlFormMap(String url, Map<String, String> map) {
		StringBuilder sb = new StringBuilder(url);
		sb.append('?');
		// Keys and values are appended raw, with no URL encoding, in the map's own iteration
		// order; a null map fails here.
		for (Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue())
					.append('&');
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	/**
	 * 功能说明：获取url前缀
	 * 参数说明：
	 * @param TAG_GetList GET请求tag标志
	 * @param COMMON_HTTP_URL 请求的url地址
	 * @param map 封装好的请求参数集合
	 * @return
	 * @throws CommonException
	 */
	private static <T> String initGetUrl(String TAG_GetList,
                                         String COMMON_HTTP_URL, Map<String, T> map) throws CommonException {
		// The connectivity check runs only once ServerConfig.mContext has been set; with no
		// context the request goes ahead unchecked.
		Context mContext = ServerConfig.mContext;
		if (mContext != null) {
			Log.d(TAG, TAG_GetList + "上下文不为空");
			if (!NetworkUitls.isConnected(mContext)) {
				Log.e(TAG, TAG_GetList + "网络连接错误");
				throw CommonException.network();
			}
		}
		String jsonmap = "";
		if (map == null) {
			map = new HashMap<>();
		}
		if (map != null) {
			// A map passed in by the caller is changed in place, so every GET carries jsonFlag=1;
			// the value goes in through an unchecked cast because the map's value type is generic.
			map.put("jsonFlag", (T) "1");
			jsonmap = JsonUtils.mapToJson(map);
			Log.v(TAG, TAG_GetList + ",jsonmapString=" + jsonmap);
		}
		String safeString = "";
		// If mapToJson yields an empty string nothing is encoded and the bare URL is returned.
		if (StringUtils.isNotEmpty(jsonmap)) {
			String jsonmapBase64 = Base64Coder
					.encodeString(jsonmap);
			safeString = jsonmapBase64.replace('+', '-').replace('/', '_');
			Log.v(TAG, TAG_GetList + ",safeString=" + safeString);
		}
		Log.v(TAG, TAG_GetList + ",URLs.COMMON_HTTP_URL="
				+ COMMON_HTTP_URL);
		// The encoded payload is appended with no separator, so COMMON_HTTP_URL has to end exactly
		// where the server expects the parameter string to begin.
		return COMMON_HTTP_URL + safeString;
	}

	/**
	 * 内容添加值的header
	 * 
	 * @param map
	 * @return
     */
	public static Headers addHeaders(Map<String, String> map) {
		// A null map gives an empty Headers; Headers.Builder.add keeps repeated names as separate
		// headers instead of replacing them, and OkHttp rejects names or values containing
		// characters it does not allow.
		Headers.Builder headerBuidler = new Headers.Builder();
		if(map!=null)
		{
			Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				Log.e(TAG,"Key = " + entry.getKey() + ", Value = " + entry.getValue());
				headerBuidler.add(entry.getKey(), entry.getValue());
			}
		}
		return headerBuidler.build();
	}

	/**
	 * 功能说明：post请求判断 参数检查
	 * 参数说明：
	 * @param TAG_post post请求的tag标记
	 * @param map 封装好的请求参数集合
	 * @param rootSessionId 是否检查sessionId
	 * @throws CommonException
	 */
	private static void postCheck(String TAG_post, Map<String, String> map,
			boolean rootSessionId) throws CommonException {
		
		Context mContext = ServerConfig.mContext;
		if (mContext != null) {
			Log.d(TAG, TAG_post + "上下文不为空");
			if (!NetworkUitls.isConnected(mContext)) {
				Log.e(TAG, TAG_post + "网络连接错误");
				throw CommonException.network();
			}
		}
		// With rootSessionId false a request may go out before any URLs.jsessionId has been set;
		// with true an empty id stops it as a parameter error before any network call.
		if (rootSessionId && StringUtils.isEmpty(URLs.jsessionId)) {
			Log.e(TAG, TAG_post + "sessionId为空");
			throw CommonException.parameter();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// jsonFlag=1 is added only to a caller map that already has entries, so an empty map is
		// posted empty; the replacement for a null map stays local to this method.
		if (map != null && map.size() > 0) {
			map.put("jsonFlag", "1");
		}
	}
	
	/**
	 * 功能说明：post请求判断 参数检查
	 * 参数说明：
	 * @param TAG_post post请求的tag标记
	 * @param map 封装好的请求参数集合
	 * @throws CommonException
	 */
	private static void postCheck(String TAG_post, Map<String, String> map)
			throws CommonException {
		// The two-argument form always requires a session id, so okHttpRequestPostObject and
		// okHttpRequestPostList fail with a parameter error until URLs.jsessionId is set.
		postCheck(TAG_post, map,true);
	}

	
	/**
	 * get请求返回null，不封装，不解析
	 * @param headersMap
     * @param COMMON_HTTP_URL
     * @param map
     * @throws CommonException
     */
	public static void okHttpRequestGetNull(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, String> map)
            throws CommonException {
		// All work happens in the Headers overload; the same convert-then-delegate pattern is used
		// by each paired method below.
		Headers headerType=addHeaders(headersMap);
		okHttpRequestGetNull(headerType,COMMON_HTTP_URL, map);
	}
	/**
	 * get请求返回null，不封装，不解析
	 * @param headersType
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @throws CommonException
	 */
	public static void okHttpRequestGetNull(Headers headersType, String COMMON_HTTP_URL, Map<String, String> map)
            throws CommonException {

		String TAG_GetNull = "okHttpRequestGetNull";

		// 初始化服务器相应信息解析实体
		@SuppressWarnings("rawtypes")
		CommonServerResponse serverResponse = new CommonServerResponse();

		// Nothing is returned on success; the call only confirms that the reply is non-empty,
		// parses, and carries status 1000.
		try {
			String url_safeString = initGetUrl(TAG_GetNull, COMMON_HTTP_URL, map);
			// 通过封装的http get请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance.okHttp_Get(headersType,url_safeString);
			Log.v(TAG, TAG_GetNull + ".result=" + result);
			// An empty body is reported as a server error before parsing, so JsonUtils never
			// receives an empty string.
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(
					result, CommonServerResponse.class);
			// Only the status field is read from the parsed envelope here; a null return from
			// JsonUtils becomes a JSON error.
			if (serverResponse == null) {
				Log.e(TAG, "JSON解析出错");
				throw CommonException.json();
			}

			// Any status other than 1000 is raised with its code so callers can branch on it.
			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			return;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}
	/**
	 * get请求返回Map
	 * @param <T>
	 * @param headersMap
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @return
	 * @throws CommonException
	 */
	public static <T> Map<String, Object> okHttpRequestGetMap(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, T> map)
			throws CommonException {

		Headers headerType=addHeaders(headersMap);
		return okHttpRequestGetMap(headerType,COMMON_HTTP_URL,map);
	}
	/**
	 * get请求返回Map
	 * @param <T>
	 * @param headersType
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @return
	 * @throws CommonException
	 */
	public static <T> Map<String, Object> okHttpRequestGetMap(Headers headersType, String COMMON_HTTP_URL, Map<String, T> map)
			throws CommonException {
		String TAG_GetMap = "okHttpRequestGetMap";
		CommonServerResponse serverResponse = new CommonServerResponse();

		try {
			String url_safeString = initGetUrl(TAG_GetMap, COMMON_HTTP_URL, map);
			// 通过封装的http get请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();
			String result = instance.okHttp_Get(headersType,url_safeString);
			Log.v(TAG, TAG_GetMap + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, TAG_GetMap + "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, TAG_GetMap + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			Map<String, Object> mapResult = null;
			// A JSON null result leaves mapResult null and ends in a JSON error, as does a map
			// conversion returning null, so callers never receive null.
			if (!serverResponse.result.isJsonNull()) {
				mapResult = JsonUtils.getMapFromJson(serverResponse.result);
			}
			if (mapResult == null) {
				Log.e(TAG, TAG_GetMap + "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, TAG_GetMap + "JSON解析成功");
			return mapResult;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}
	/**
	 * get请求返回对象
	 * @param <T>
	 * @param headersMap
	 * @param map
	 * @param c
	 * @return
	 * @throws CommonException
	 */
	public static <T> T okHttpRequestGetObject(Map<String, String> headersMap, Map<String, String> map, Class<?> c)
            throws CommonException {
		Headers headerType=addHeaders(headersMap);
		return okHttpRequestGetObject(headerType,map,c);
	}
	/**
	 * get请求返回对象
	 * @param <T>
	 * @param headersType
	 * @param map
	 * @param c
	 * @return
	 * @throws CommonException
	 */
	public static <T> T okHttpRequestGetObject(Headers headersType, Map<String, String> map, Class<?> c)
			throws CommonException {
		String TAG_GetObj = "okHttpRequestGetObject";
		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			// The object and list GETs always target the shared URLs.COMMON_HTTP_URL, unlike the
			// Map and Null variants, which take the address from the caller.
			String url_safeString = initGetUrl(TAG_GetObj, URLs.COMMON_HTTP_URL, map);
			// 通过封装的http get请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();
			String result = instance.okHttp_Get(headersType,url_safeString);
			Log.v(TAG, TAG_GetObj + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, TAG_GetObj + "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, TAG_GetObj + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			Object obj = null;
			if (!serverResponse.result.isJsonNull()) {
				// Any exception raised while binding result to class c is turned into a JSON
				// error; a result that binds to null falls through to the null check below.
				try {
					obj = JsonUtils.getObjectFromJson(serverResponse.result, c);
					Log.e(TAG, TAG_GetObj + "JSON解析成功");
				} catch (Exception e) {
					Log.e(TAG, TAG_GetObj + "JSON解析出错");
					throw CommonException.json();
				}
			}
			if (obj == null) {
				Log.e(TAG, TAG_GetObj + "JSON解析出错");
				throw CommonException.json();
			}
			
			// The cast to T is unchecked; because of erasure, a mismatch between c and the
			// caller's T shows up as a ClassCastException at the caller's assignment, not here.
			return (T) obj;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * get请求返回列表
	 */
	public static <T> List<T> okHttpRequestGetList(Map<String, String> headersMap, Map<String, String> map, Type t)
			throws CommonException {
		Headers headerType=addHeaders(headersMap);
		return okHttpRequestGetList(headerType,map,t);
	}
	/**
	 * get请求返回列表
	 */
	public static <T> List<T> okHttpRequestGetList(Headers headersType, Map<String, String> map, Type t)
			throws CommonException {
		String TAG_GetList = "okHttpRequestGetList";
		String url_safeString;
		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			url_safeString = initGetUrl(TAG_GetList, URLs.COMMON_HTTP_URL, map);
			// 通过封装的http get请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance.okHttp_Get(headersType,url_safeString);
			// Log lines here are tagged with the full encoded URL rather than the method name, so
			// each line identifies the exact request sent.
			Log.v(TAG, url_safeString + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, url_safeString + "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, url_safeString + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			List<T> listResult = null;
			if (!serverResponse.result.isJsonNull()) {
				listResult = JsonUtils.getListFromJson(serverResponse.result,
						t);
			}
			if (listResult == null) {
				Log.e(TAG, url_safeString + "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, url_safeString + "JSON解析成功");
			return listResult;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * post请求，返回null没有封装，不进行json解析
	 * @param headersMap
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @param checkSession
	 * @throws CommonException
	 */
	public static void okHttpRequestPostNull(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, String> map, boolean checkSession)
            throws CommonException {
		Headers headerType=addHeaders(headersMap);
		okHttpRequestPostNull(headerType,COMMON_HTTP_URL,map,checkSession);
	}
	/**
	 * post请求，返回null没有封装，不进行json解析
	 * @param headersType
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @param checkSession
	 * @throws CommonException
	 */
	public static void okHttpRequestPostNull(Headers headersType, String COMMON_HTTP_URL, Map<String, String> map, boolean checkSession)
            throws CommonException {

		String TAG_post = "okHttpRequestPostNull";

		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			// 判断参数 URLs.jsessionId是否为空
			postCheck(TAG_post, map, checkSession);

			// 通过封装的http post请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			// The map is handed to okHttp_Post as given; this method applies no JSON or Base64
			// step before posting, unlike the GET path.
			String result = instance
					.okHttp_Post(headersType,COMMON_HTTP_URL, map);
			Log.v(TAG, TAG_post + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, TAG_post + "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, TAG_post + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			return;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * post请求，返回某一个类的对象
	 * @param <T>
	 * @param headersMap
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @param c
	 * @return
	 * @throws CommonException
	 */
	public static <T> T okHttpRequestPostObject(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, String> map, Class<?> c)
			throws CommonException {
		Headers headerType=addHeaders(headersMap);
		return okHttpRequestPostObject(headerType,COMMON_HTTP_URL,map,c);
	}

	public static <T> T okHttpRequestPostObject(Headers headersType, String COMMON_HTTP_URL, Map<String, String> map, Class<?> c)
			throws CommonException {

		String TAG_post = "okHttpRequestPostObject";

		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			// 判断参数 URLs.jsessionId是否为空
			postCheck(TAG_post, map);

			// 通过封装的http post请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance
					.okHttp_Post(headersType,COMMON_HTTP_URL, map);
			Log.v(TAG, "" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			Object obj = null;
			if (!serverResponse.result.isJsonNull()) {
				// Only SocketTimeoutException and IOException are caught around this call, so any
				// other exception from binding to c leaves the method unchanged instead of as a
				// CommonException.
				obj = JsonUtils.getObjectFromJson(serverResponse.result, c);
			}
			if (obj == null) {
				Log.e(TAG, "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, "JSON解析成功");
			return (T) obj;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * post请求，返回Map
	 */
	public static Map<String, Object> okHttpRequestPostMap(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, String> map, boolean checkSession)
            throws CommonException {
		Headers headerType=addHeaders(headersMap);
		return okHttpRequestPostMap(headerType,COMMON_HTTP_URL,map,checkSession);
	}
	/**
	 * post请求，返回Map
	 */
	public static Map<String, Object> okHttpRequestPostMap(Headers headersType, String COMMON_HTTP_URL, Map<String, String> map, boolean checkSession)
            throws CommonException {

		String TAG_post = "okHttpRequestPostForMap";
		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			postCheck(TAG_post, map, checkSession);
			// 通过封装的http post请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance
					.okHttp_Post(headersType,COMMON_HTTP_URL, map);
			Log.v(TAG, TAG_post + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, TAG_post + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				// Unlike the other methods, this one also passes statusText, so the exception
				// carries the server's message alongside the code.
				throw CommonException.http(serverResponse.status,
						serverResponse.statusText);
			}

			Map<String, Object> mapResult = null;
			if (!serverResponse.result.isJsonNull()) {
				mapResult = JsonUtils.getMapFromJson(serverResponse.result);
			}
			if (mapResult == null) {
				Log.e(TAG, TAG_post + "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, TAG_post + "JSON解析成功");
			return mapResult;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * post请求，传值为Map<String, Object>,返回Map类型
	 * @param headersMap
	 * @param COMMON_HTTP_URL
     * @param map
     * @param <T>
     * @return
     * @throws CommonException
     */
	public static <T> Map<String, Object> okHttpRequestPostMap2(Map<String, String> headersMap, String COMMON_HTTP_URL, Map<String, Object> map)
			throws CommonException {
		Headers headerType=addHeaders(headersMap);
		return okHttpRequestPostMap2(headerType,COMMON_HTTP_URL,map);
	}
	/**
	 * post请求，传值为Map<String, Object>,返回Map类型
	 * 参数经两次Base64编码后作为"p"提交
	 * @param headersType
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @param <T>
	 * @return
	 * @throws CommonException
	 */
	public static <T> Map<String, Object> okHttpRequestPostMap2(Headers headersType, String COMMON_HTTP_URL, Map<String, Object> map)
			throws CommonException {
		String TAG_post = "okHttpRequestPostMap2";
		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			// These checks repeat postCheck inline because this map holds Object values, which
			// postCheck's Map<String, String> parameter cannot accept; the session id is always
			// required here.
			Context mContext = ServerConfig.mContext;
			if (mContext != null) {
				Log.d(TAG, TAG_post + "上下文不为空");
				if (!NetworkUitls.isConnected(mContext)) {
					Log.e(TAG, TAG_post + "网络连接错误");
					throw CommonException.network();
				}
			}
			if (StringUtils.isEmpty(URLs.jsessionId)) {
				Log.e(TAG, TAG_post + "sessionId为空");
				throw CommonException.parameter();
			}
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			Map<String, String> paramMap = new HashMap<>();
			// jsonFlag is added before the size test, so the map is never empty and "p" is always
			// set; a caller-supplied map is changed in place.
			map.put("jsonFlag", "1");
			if (map != null && map.size() > 0) {
				String jsonParamStr = JsonUtils.mapToJson(map);
				// The parameters are encoded twice: the JSON text is Base64-encoded, CRLF line
				// breaks are stripped, changCode makes it URL-safe, and that string is
				// Base64-encoded and passed through changCode again.
				jsonParamStr = Base64Coder.encodeString(jsonParamStr);
				jsonParamStr = jsonParamStr.replace("\r\n", "");
				jsonParamStr = changCode(jsonParamStr);
				jsonParamStr = Base64Coder.encodeString(jsonParamStr);
				jsonParamStr = changCode(jsonParamStr);
				// paramMap holds only the key "p", so the server receives every parameter inside
				// this single encoded value rather than as separate fields.
				paramMap.put("p", jsonParamStr);
			}
			// 通过封装的http post请求返回数据
			
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance
					.okHttp_Post(headersType,COMMON_HTTP_URL, paramMap);
			Log.v(TAG, TAG_post + ".result=" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, TAG_post + "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, TAG_post + "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			Map<String, Object> mapResult = null;
			if (!serverResponse.result.isJsonNull()) {
				mapResult = JsonUtils.getMapFromJson(serverResponse.result);
			}
			if (mapResult == null) {
				Log.e(TAG, TAG_post + "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, TAG_post + "JSON解析成功");
			return mapResult;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

	/**
	 * post请求，返回List
	 * @param headersType
	 * @param COMMON_HTTP_URL
	 * @param map
	 * @param t
	 * @return
	 * @throws CommonException
	 */
	public static <T> List<T> okHttpRequestPostList(Headers headersType, String COMMON_HTTP_URL, Map<String, String> map, Type t)
			throws CommonException {

		String TAG_post = "httpRequestPostList";

		CommonServerResponse serverResponse = new CommonServerResponse();
		try {
			// 判断参数
			postCheck(TAG_post, map);
			// 通过封装的http post请求返回数据
			BasicOKHttpUtils instance = BasicOKHttpUtils.getInstance();

			String result = instance
					.okHttp_Post(headersType,COMMON_HTTP_URL + URLs.jsessionId, map);
			Log.v(TAG, "" + result);
			if (StringUtils.isEmpty(result)) {
				Log.e(TAG, "服务器解返回结果为空");
				throw CommonException.server();
			}
			serverResponse = JsonUtils.getObjectFromJson(result,
					CommonServerResponse.class);
			if (serverResponse == null) {
				Log.e(TAG, "JSON解析出错");
				throw CommonException.json();
			}

			if (serverResponse.status != 1000) {
				throw CommonException.http(serverResponse.status);
			}

			List<T> listResult = null;
			// As in the other list and map paths, a JSON null result or a null conversion ends in
			// a JSON error rather than an empty list.
			if (!serverResponse.result.isJsonNull()) {
				listResult = JsonUtils.getListFromJson(serverResponse.result, t);
			}
			if (listResult == null) {
				Log.e(TAG, "JSON解析出错");
				throw CommonException.json();
			}
			Log.e(TAG, "JSON解析成功");
			return listResult;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw CommonException.socket();
		} catch (IOException e) {
			e.printStackTrace();
			throw CommonException.io(e);
		}

	}

}
