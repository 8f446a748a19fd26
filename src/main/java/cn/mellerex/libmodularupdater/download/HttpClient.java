/*
 * Opens an HTTP stream for a download address through one lazily created shared instance, and
 * records the response's Content-Length in the public fileSize field so the caller can read it
 * after getInputStream returns.
 */
package cn.mellerex.libmodularupdater.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载模块安装包
 */
public class HttpClient {

	/**
	 * Created on the first getInstance call; from then on every caller shares this object and its
	 * fileSize.
	 */
	private static HttpClient instance = null;

	/** 最近一次getInputStream的文件大小(Content-Length) */
	public long fileSize;

	private HttpClient() {
	}

	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * 打开地址的输入流，失败返回null
	 */
	public InputStream getInputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// getContentLength gives -1 when the server sends no length, so fileSize is -1 then;
			// on a failed request fileSize keeps the previous request's value.
			fileSize = conn.getContentLength();
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
