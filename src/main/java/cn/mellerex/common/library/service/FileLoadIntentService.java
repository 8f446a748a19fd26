/*
 * Downloads one URL per queued Intent on the IntentService worker thread and reports back through
 * a ResultReceiver passed in the Intent. onHandleIntent reads the url, target directory, file
 * name, cacheId and overwrite flag, refuses to replace an existing file unless told to, then maps
 * the boolean from download to a result code sent through send. Every reply Bundle echoes
 * fileName, cacheId and downPath so the caller can match it to its request.
 */
package cn.mellerex.common.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import cn.mellerex.common.library.utils.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载服务：把url下载到downPath/fileName，结果通过receiver返回
 * (11 成功，url为本地文件路径；12 失败；文件已存在且doCaver为false时返回FILE_EXISTS)
 */
public class FileLoadIntentService extends IntentService {

	private static final String TAG = "FileLoadIntentService";

	public static final int DOWNLOAD_SUCCESS = 11;

	public static final int DOWNLOAD_FAIL = 12;

	/**
	 * 文件已存在，需调用方确认是否覆盖
	 */
	public static final int FILE_EXISTS = 4101;

	public FileLoadIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String url = intent.getStringExtra("url");
		String fileName = intent.getStringExtra("fileName");
		String downPath = intent.getStringExtra("downPath");
		String cacheId = intent.getStringExtra("cacheId");
		boolean doCaver = intent.getBooleanExtra("doCaver", false);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");

		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("cacheId", cacheId);
		bundle.putString("downPath", downPath);

		File dir = new File(downPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// An existing file is left untouched unless doCaver is true; the reply carries the remote
		// url so the caller can resend with doCaver set.
		if (file.exists() && !doCaver) {
			bundle.putString("url", url);
			send(receiver, FILE_EXISTS, bundle);
			return;
		}
		if (download(url, file)) {
			bundle.putString("url", file.getAbsolutePath());
			send(receiver, DOWNLOAD_SUCCESS, bundle);
		} else {
			// After a failed download the target file is deleted and url holds the remote address,
			// unlike the local absolute path sent on success.
			file.delete();
			bundle.putString("url", url);
			send(receiver, DOWNLOAD_FAIL, bundle);
		}
	}

	private boolean download(String url, File target) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Only status 200 counts as success; any other status, and any exception including the
			// 30-second timeouts, returns false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + " response " + conn.getResponseCode());
				return false;
			}
			return FileUtils.copy(conn.getInputStream(), target);
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void send(ResultReceiver receiver, int resultCode, Bundle bundle) {
		// With a null receiver the download still happens, but no result is delivered.
		if (receiver != null) {
			receiver.send(resultCode, bundle);
		}
	}
}
