/*
 * Encodes a string's UTF-8 bytes with Base64.encode; every Java platform supports UTF-8, so the
 * catch should never run.
 */
package cn.mellerex.common.library.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串的Base64编码(UTF-8，标准字母表，不换行)
 */
public class Base64Coder {

	public static String encodeString(String s) {
		try {
			return Base64.encode(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
