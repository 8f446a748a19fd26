package cn.mellerex.libmodularupdater.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载模块安装包
 * 
 * @category 单例模式
 */
public class HttpClient {

	private static HttpClient instance = null;

	/** 最近一次请求的文件大小（Content-Length） */
	public long fileSize = 0;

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
	public InputStream getInputStream(String urlString) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			fileSize = conn.getContentLength();
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
