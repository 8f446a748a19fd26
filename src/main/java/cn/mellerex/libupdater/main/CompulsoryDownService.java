/*
 * Downloads an APK while showing progress in a custom notification, then starts the package
 * installer. onHandleIntent takes the URL from the checkVersionUrl extra, builds the RemoteViews
 * notification in the UpDaterNotification singleton and queues newVersionMsg. The main-thread
 * Handler responds by starting a plain thread that streams the file to disk and sends
 * UPDATE_PROGRESS messages. At 100 percent the handler cancels the notification and launches the
 * installer. The handler and the download thread share the file and notification fields.
 */
package cn.mellerex.libupdater.main;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import cn.mellerex.libupdater.R;
import cn.mellerex.libupdater.download.HttpClient;
import cn.mellerex.libupdater.util.Constant;
import cn.mellerex.libupdater.util.FileUtil;
import cn.mellerex.libupdater.util.UpDaterNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompulsoryDownService extends IntentService {
	/**
	 * 消息类型
	 */
	private static final int newVersionMsg = 0x00;
	/**
	 * Progress values reach the handler under the bundle key "progressValue".
	 */
	private static final int UPDATE_PROGRESS = 0x03;
	private static final int UPDATA_ERROR = 0x04;
	private static final int UPDATE_NO_URL = 0x05;
	public static final String mCheckVersionUrl = "checkVersionUrl";
	public static final String mIconId = "iconId";
	public static final String mShowLatestVersionTip = "ShowLatestVersionTip";
	private static final int PROGRESS_MAX = 100;
	private String checkVersionUrl = null;
	private FileUtil fileUtil = null;
	private File file = null;
	private UpDaterNotification un = UpDaterNotification.getInstance();
	/**
	 * This is captured from the singleton at construction and refreshed in onHandleIntent after a
	 * new Notification replaces it. That keeps the handler editing the views of the notification
	 * being shown.
	 */
	private Notification notification = un.notification;

	public CompulsoryDownService() {
		super("checkVersion");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b;
			switch (msg.what) {
			case newVersionMsg:
				// A missing URL extra leaves Constant.APK_URL null. That case is reported in the
				// notification instead of starting a download.
				if (Constant.APK_URL != null) {
					downApk();
				} else {
					mHandler.sendEmptyMessage(UPDATE_NO_URL);
				}
				break;
			case UPDATE_PROGRESS:
				b = msg.getData();
				int progerssCount = b.getInt("progressValue");
				// Values above 100 skip the redraw, and only exactly 100 triggers the install
				// step.
				if (progerssCount <= PROGRESS_MAX) {
					notification.contentView.setTextViewText(R.id.progress_tv,
							progerssCount + "%");
					notification.contentView.setProgressBar(
							R.id.update_progressbar, PROGRESS_MAX,
							progerssCount, false);
					un.notify_update();
				}
				if (progerssCount == PROGRESS_MAX) {
                      un.notify_cancel();
	                  // The download thread assigns file before it sends any progress message.
	                  Intent intent = getinstallIntent(Uri.fromFile(file));
	                  startActivity(intent);
				}
				break;
			case UPDATA_ERROR:
				notification.contentView.setTextViewText(R.id.download_tip,
						"出现异常，下载失败！");
				notification.contentView.setTextColor(R.id.download_tip,
						Color.RED);
				un.notify_update();
				break;
			case UPDATE_NO_URL:
				notification.contentView.setTextViewText(R.id.download_tip,
						"无有效下载链接，下载失败！");
				notification.contentView.setTextColor(R.id.download_tip,
						Color.RED);
				un.notify_update();
				break;
			}
		};
	};

	@Override
	protected void onHandleIntent(Intent intent) {
		checkVersionUrl = intent.getStringExtra(mCheckVersionUrl);
		getappInfo(intent.getIntExtra(mIconId, Constant.appIcon));
		try {
			// The extra is treated as the APK address, replacing whatever URL the version check
			// stored.
			Constant.APK_URL = checkVersionUrl;
			UpDaterNotification.getInstance().nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			UpDaterNotification.getInstance().notification = new Notification(
					Constant.appIcon, getText(R.string.update_ticket),
					System.currentTimeMillis());
			// A fresh Notification is created for each intent, so the field is repointed at it.
			notification = un.notification;
			RemoteViews rv = new RemoteViews(getPackageName(),
					R.layout.notic_download);
			rv.setImageViewResource(R.id.update_app_icon, Constant.appIcon);
			// The content intent is a broadcast PendingIntent for an Intent whose action is the
			// empty string.
			Intent nointent = new Intent("");
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
					nointent, 0);
			UpDaterNotification.getInstance().updateNotic(contentIntent, rv);
			UpDaterNotification.getInstance().notify_update();
			// onHandleIntent returns right after queuing this message. The download runs on a
			// thread started from the handler, not on the IntentService worker.
			mHandler.sendEmptyMessage(newVersionMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getappInfo(int iconid) {
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			Constant.oldVersion = pi.versionCode;
			Constant.appName = pi.applicationInfo.loadLabel(getPackageManager())
					.toString();
			Constant.appIcon = iconid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装应用的意图
	 */
	private Intent getinstallIntent(Uri fromFile) {
		Intent intent;
		// From API 14, ACTION_INSTALL_PACKAGE with EXTRA_ALLOW_REPLACE is used. Older releases
		// fall back to ACTION_VIEW with the same APK MIME type.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		    intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		}else{
		   intent = new Intent(Intent.ACTION_VIEW);
		}
        intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
		// NEW_TASK is required because startActivity is called from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void downApk() {
		// 开启一个新的子线程下载安装包
		new Thread(new Runnable() {
			public void run() {
				// The file name is the text after the last '/': "a/b/app.apk" gives "app.apk".
				// With no '/', lastIndexOf returns -1, so the whole URL is used.
				String fileName = Constant.APK_URL.substring(
						Constant.APK_URL.lastIndexOf("/") + 1,
						Constant.APK_URL.length());
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					fileUtil = new FileUtil(getApplicationContext());
					// 创建文件
					file = fileUtil.createFile(fileName);
					// 创建字节流
					fos = new FileOutputStream(file);
					HttpClient httpClient = new HttpClient();
					is = httpClient.getInputStream(Constant.APK_URL);
					if (null != is) {
						long filesize = httpClient.fileSize;
						int progressCount = 0;
						// 定义缓冲区
						byte buffer[] = new byte[1024];
						// 定义读取长度
						int readOfLength = 0;
						int times = 0;
						while ((readOfLength = is.read(buffer)) != -1) {
							fos.write(buffer, 0, readOfLength);
							// FileOutputStream is unbuffered, so file.length() equals the bytes
							// written so far.
							long loadSize = file.length();
							// A percentage is computed once per 80 reads of up to 1024 bytes each,
							// and again when the file length reaches fileSize. Example: 512000 of
							// 1024000 bytes gives 50, and a message goes out only when the
							// percentage rises. A fileSize of 0 makes the division throw
							// ArithmeticException, which the catch reports as UPDATA_ERROR.
							if(times == 80 || loadSize==filesize){
								int progress = (int) (loadSize * 100 / filesize);
								if (progressCount < progress) {
									// progress bar控件，更新的是百分比
									progressCount = progress;
									Message message = new Message();
									message.what = UPDATE_PROGRESS;
									Bundle bundle = new Bundle();
									bundle.putInt("progressValue",
											progressCount);
									message.setData(bundle);
									mHandler.sendMessage(message);
								}
								times = 0;
							}
							times += 1;
						}
					} else {
						// A null stream is reported the same way as an exception.
						mHandler.sendEmptyMessage(UPDATA_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(UPDATA_ERROR);
				} finally {
					// Both streams are closed whether the download finished or failed.
					try {
						if (null != fos) {
							fos.close();
						}
						if (null != is) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
