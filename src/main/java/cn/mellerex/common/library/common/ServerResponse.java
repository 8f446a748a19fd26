/*
 * Holds a server reply whose result is kept as a raw string.
 */
package cn.mellerex.common.library.common;

/**
 * 服务器返回JSON数据用的基础类，便于统一管理
 *
 *
 */
public class ServerResponse {
	public int status;//返回错误码
	public String result;
	public String statusText;

}
