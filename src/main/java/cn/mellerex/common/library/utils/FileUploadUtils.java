/*
 * Lazily creates one shared Qiniu UploadManager whose upload zone points at the app's own server,
 * built from the scheme, host and port in URLs.
 */
package cn.mellerex.common.library.utils;

import cn.mellerex.common.library.common.URLs;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * 七牛上传管理器，上传地址为应用服务器的地址和端口
 */
public class FileUploadUtils {

	private static UploadManager uploadManager;

	/**
	 * Synchronized lazy init: concurrent first calls build only one manager, and every later call
	 * returns that same instance with the host and port read at first use.
	 */
	public static synchronized UploadManager getUploadManagerInstance() {
		if (uploadManager == null) {
			String upHost = URLs.HTTP + URLs.HOST + ":" + URLs.HOST_PORT;
			Zone zone = new Zone(new ServiceAddress(upHost), new ServiceAddress(upHost));
			// 不用七牛自带的DNS解析，且所有文件都走表单上传
			Configuration config = new Configuration.Builder().zone(zone)
					.dns(null).putThreshhold(Integer.MAX_VALUE).build();
			uploadManager = new UploadManager(config);
		}
		return uploadManager;
	}
}
