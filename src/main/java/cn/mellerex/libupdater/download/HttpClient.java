/*
 * Fetches update data over HTTP. getInputStream opens a connection with 30-second connect and read
 * timeouts and records Content-Length in fileSize. getnewVersionXml builds on it to read the whole
 * body as trimmed UTF-8 text, and each instance keeps its own fileSize.
 */
package cn.mellerex.libupdater.download;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载版本信息与安装包
 */
public class HttpClient {
	/** 最近一次请求的文件大小（Content-Length） */
	public long fileSize = 0;

	/**
	 * 打开地址的输入流，失败返回null
	 */
	public InputStream getInputStream(String urlString) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 disconnects and yields null, the same result as an
			// exception, so callers cannot tell the two cases apart.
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

	/**
	 * 读取地址返回的文本（新版本号），失败返回null
	 */
	public String getnewVersionXml(String urlString) {
		InputStream is = getInputStream(urlString);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The body is copied in 1024-byte chunks until read returns -1, so its length need not
			// be known; a 2500-byte body takes reads of 1024, 1024 and 452.
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// trim drops whitespace and line breaks around the returned text.
			return new String(bos.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
