package cn.mellerex.libupdater.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载：版本信息和安装包
 */
public class HttpClient {

	/** 最近一次getInputStream的文件大小(Content-Length) */
	public long fileSize;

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
			fileSize = conn.getContentLength();
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 版本号为纯文本时：地址返回的文字，失败返回null
	 */
	public String getnewVersionXml(String url) {
		InputStream is = getInputStream(url);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
