/*
 * String helpers: a blank check that treats whitespace-only text as empty, its negation, and UTF-8
 * URL encoding.
 */
package cn.mellerex.common.library.utils;

import java.net.URLEncoder;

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

	/**
	 * 按UTF-8做URL编码，编码失败时返回原串
	 */
	public static String encode(String s) {
		try {
			// URLEncoder turns spaces into "+", so "a b" becomes "a+b".
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
