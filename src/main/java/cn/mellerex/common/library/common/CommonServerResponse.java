/*
 * Holds a server reply whose result stays a Gson JsonElement for each caller to decode.
 */
package cn.mellerex.common.library.common;

import com.google.gson.JsonElement;

/**
 * 服务器返回JSON数据在显示部分的基础类，便于统一管理
 *
 *
 */
public class CommonServerResponse {
    public JsonElement result;
    public int status;// 状态返回码
    public String statusText;//如果返回错误
}
