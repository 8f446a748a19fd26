/*
 * Converts between Java objects and JSON with Gson. The toJson helpers use a default Gson and
 * return null for null input or a failed conversion. The parsing helpers return null for an empty
 * string, a JSON null element or a parse failure, and log the cause instead of throwing. Overloads
 * that take a date pattern, and those that delegate to them, build a GsonBuilder whose date format
 * falls back to DEFAULT_DATE_PATTERN; the rest use a plain Gson. JsonElement arguments must not be
 * null, since isJsonNull is called on them directly.
 */
package cn.mellerex.common.library.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {

	private static Logger logger = Logger.getLogger(JsonUtils.class);

	/**
	 * Used when a caller passes a null or empty datePattern. It governs how Date fields are read
	 * while parsing, not how the toJson helpers write them.
	 */
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private JsonUtils() {
	}

	public static String getJsonFromObject(Object t) {
		String json = null;
		Gson gson = null;
		if (t != null) {
			gson = new Gson();
			try {
				// Gson serializes by the runtime class of t, so generic type arguments are lost;
				// for a generic list, use getJsonFromList with a Type.
				json = gson.toJson(t);
			} catch (Exception e) {
				logger.error("目标对象 " + t.getClass().getName() + " 转换 JSON 字符串时，发生异常!");
				logger.error(e);
			}
		}
		return json;
	}

	/**
	 * clazz appears only in the error log; type, e.g. from a TypeToken, drives how the elements
	 * are serialized.
	 */
	public static <T> String getJsonFromList(List<T> list, Class<T> clazz, Type type) {
		String json = null;
		Gson gson = null;
		if (list != null) {
			gson = new Gson();
			try {

				json = gson.toJson(list, type);
			} catch (Exception e) {
				logger.error("目标对象 " + clazz.getName() + " 转换 JSON 字符串时，发生异常!");
				logger.error(e);
			}
		}
		return json;
	}

	public static <T> String getJsonFromList(List<T> list, Type type) {
		String json = null;
		Gson gson = null;
		if (list != null) {
			gson = new Gson();
			try {

				json = gson.toJson(list, type);
			} catch (Exception e) {
				logger.error("目标对象转换 JSON 字符串时，发生异常!");
				logger.error(e);
			}
		}
		return json;
	}

	public static <T> String mapToJson(Map<String, T> list) {
		String json = null;
		Gson gson = null;
		if (list != null) {
			gson = new Gson();
			try {
				
				json = gson.toJson(list);
			} catch (Exception e) {
				logger.error("目标对象转换 JSON 字符串时，发生异常!");
				logger.error(e);
			}
		}
		return json;
	}
	
	/**
	 * Delegates with a null pattern, so DEFAULT_DATE_PATTERN applies.
	 */
	public static <T> T getObjectFromJson(String jsonString, Class<T> clazz) {

		return getObjectFromJson(jsonString, clazz, null);
	}

	public static <T> T getObjectFromJson(JsonElement jsonElement, Class<T> clazz) {

		return getObjectFromJson(jsonElement, clazz, null);
	}

	public static <T> T getObjectFromJson(JsonElement jsonElement, Class<T> clazz, String datePattern) {

		T target = null;
		if (!jsonElement.isJsonNull()) {
			Gson gson = null;
			GsonBuilder gsonBulder = new GsonBuilder();
			// A Date field sent as text must match this pattern, yyyy-MM-dd HH:mm:ss by default;
			// otherwise the parse fails, is logged, and null is returned.
			gsonBulder.setDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			gson = gsonBulder.create();
			try {
				target = gson.fromJson(jsonElement, clazz);
			} catch (Exception e) {
				logger.error(jsonElement + " 无法转换为 " + clazz.getName() + " 对象!");
				logger.error(e);
			}
		}
		return target;
	}

	public static <T> T getObjectFromJson(String jsonString, Class<T> clazz, String datePattern) {

		T target = null;
		if (!StringUtils.isEmpty(jsonString)) {
			Gson gson = null;
			GsonBuilder gsonBulder = new GsonBuilder();
			gsonBulder.setDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			gson = gsonBulder.create();
			try {
				target = gson.fromJson(jsonString, clazz);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为 " + clazz.getName() + " 对象!");
				logger.error(e);
			}
		}
		return target;
	}

	/**
	 * clazz only names the target in the error log. Parsing is driven by type and uses a plain
	 * Gson, so no date pattern is set here.
	 */
	public static <T> List<T> getListFromJson(String jsonString, Class<T> clazz, Type type) {

		List<T> targetList = null;
		if (StringUtils.isEmpty(jsonString)) {
			targetList = null;
		} else {
			Gson gson = null;
			gson = new Gson();
			try {
				targetList = gson.fromJson(jsonString, type);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为 " + clazz.getName() + " 对象集合!");
				logger.error(e);
			}
		}
		return targetList;
	}

	/**
	 * Resolves to the String, Type, String overload with a null pattern, so the default date
	 * format applies.
	 */
	public static <T> List<T> getListFromJson(String jsonString, Type type) {

		return getListFromJson(jsonString, type, null);
	}

	public static <T> List<T> getListFromJson(JsonElement jsonElement, Type type) {

		return getListFromJson(jsonElement, type, null);
	}

	public static <T> List<T> getListFromJson(JsonElement jsonElement, Type type, String datePattern) {

		List<T> targetList = null;
		if (jsonElement.isJsonNull()) {
			targetList = null;
		} else {
			Gson gson = null;
			GsonBuilder gsonBulder = new GsonBuilder();
			gsonBulder.setDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			gson = gsonBulder.create();
			try {
				targetList = gson.fromJson(jsonElement, type);
			} catch (Exception e) {
				logger.error(jsonElement + " 无法转换为目标对象集合!");
				logger.error(e);
			}
		}
		return targetList;
	}

	public static <T> List<T> getListFromJson(String jsonString, Type type, String datePattern) {

		List<T> targetList = null;
		if (StringUtils.isEmpty(jsonString)) {
			targetList = null;
		} else {
			Gson gson = null;
			GsonBuilder gsonBulder = new GsonBuilder();
			gsonBulder.setDateFormat(StringUtils.isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			gson = gsonBulder.create();
			try {
				targetList = gson.fromJson(jsonString, type);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为目标对象集合!");
				logger.error(e);
			}
		}
		return targetList;
	}

	public static List<String> getListStringFromJson(String jsonString) {

		List<String> targetList = null;
		if (StringUtils.isEmpty(jsonString)) {
			targetList = null;
		} else {
			Gson gson = null;
			gson = new Gson();
			// The anonymous TypeToken subclass captures List<String>, so Gson knows the element
			// type despite erasure.
			Type listType = new TypeToken<List<String>>() {
			}.getType();
			try {
				targetList = gson.fromJson(jsonString, listType);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为String集合!");
				logger.error(e);
			}
		}
		return targetList;
	}

	public static List<Map<String, Object>> getListMapFromJson(String jsonString) {

		List<Map<String, Object>> targetList = null;
		if (StringUtils.isEmpty(jsonString)) {
			targetList = null;
		} else {
			Gson gson = null;
			gson = new Gson();
			Type listType = new TypeToken<List<Map<String, Object>>>() {
			}.getType();
			try {
				targetList = gson.fromJson(jsonString, listType);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为Map集合!");
				logger.error(e);
			}
		}
		return targetList;
	}

	public static Map<String, Object> getMapFromJson(String jsonString) {
		Map<String, Object> target = null;
		if (StringUtils.isEmpty(jsonString)) {
			target = null;
		} else {
			Gson gson = null;
			gson = new Gson();
			// Values come back in Gson's generic shapes: numbers as Double, objects as maps,
			// arrays as lists. For example, {"id":5} yields id = 5.0.
			Type listType = new TypeToken<Map<String, Object>>() {
			}.getType();
			try {
				target = gson.fromJson(jsonString, listType);
			} catch (Exception e) {
				logger.error(jsonString + " 无法转换为Map集合!");
				logger.error(e);
			}
		}
		return target;
	}

	public static Map<String, Object> getMapFromJson(JsonElement jsonElement) {
		Map<String, Object> target = null;
		if (jsonElement.isJsonNull()) {
			target = null;
		} else {
			Gson gson = null;
			gson = new Gson();
			Type listType = new TypeToken<Map<String, Object>>() {
			}.getType();
			try {
				target = gson.fromJson(jsonElement, listType);
			} catch (Exception e) {
				logger.error(jsonElement + " 无法转换为Map集合!");
				logger.error(e);
			}
		}
		return target;
	}

	/**
	 * Reads only top-level keys of a JSON object: for {"a":{"b":1}}, key a returns a map. A
	 * missing key, an empty object or unparsable text returns null.
	 */
	public static Object getJsonValue(String jsonStr, String key) {
		Object target = null;
		if (!StringUtils.isEmpty(jsonStr)) {
			Map<String, Object> map = getMapFromJson(jsonStr);
			if (map != null && map.size() > 0) {
				target = map.get(key);
			}

		}
		return target;
	}
}
