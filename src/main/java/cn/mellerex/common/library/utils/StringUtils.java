package cn.mellerex.common.library.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、空串或只含空白字符都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
