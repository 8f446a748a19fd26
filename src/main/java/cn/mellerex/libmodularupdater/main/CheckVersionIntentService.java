/*
 * Reads an update URL from the incoming intent, records the running app's version, label and icon
 * in Constant, then posts a download notification through the UpDaterNotification singleton and
 * asks mHandler to start the download. The handler starts a worker thread that streams the APK
 * into a file from FileUtil and posts progress messages back to the handler. The handler redraws
 * the notification's RemoteViews and, at 100 percent, cancels the notification and launches the
 * package installer on that file. Constant.APK_URL, the file field and the shared notification
 * carry state between these steps, so the notification must be built before any progress or error
 * message arrives.
 */
package cn.mellerex.libmodularupdater.main;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import cn.mellerex.libmodularupdater.R;
import cn.mellerex.libmodularupdater.download.HttpClient;
import cn.mellerex.libmodularupdater.util.Constant;
import cn.mellerex.libmodularupdater.util.FileUtil;
import cn.mellerex.libmodularupdater.util.UpDaterNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 检查版本更新
 */
public class CheckVersionIntentService extends IntentService {
	/**
	 * 检查版本更新的url
	 */
	public final static String mCheckVersionUrl = "checkVersionUrl";
	public final static String mShowLatestVersionTip = "ShowLatestVersionTip";

	public CheckVersionIntentService() {
		super("checkVersion");
	}

	private String checkVersionUrl = null;
	private FileUtil fileUtil = null;
	private File file = null;
	private UpDaterNotification un = UpDaterNotification.getInstance();
	/**
	 * Captures whatever notification the singleton holds when the service is constructed;
	 * onHandleIntent replaces it and re-reads it.
	 */
	private Notification notification = un.notification;

	@Override
	protected void onHandleIntent(Intent intent) {
		// 取出检查版本更新的url
		checkVersionUrl = intent.getStringExtra(mCheckVersionUrl);
		// 获取要检查版本更新的apk info
		getappInfo();
		// getappInfo has already run, so Constant.appIcon is set before the notification and its
		// image view use it; if the package lookup failed, appIcon keeps its previous value,
		// initially 0.
		try {
			Constant.APK_URL = checkVersionUrl;
			// 获取系统通知对象
			UpDaterNotification.getInstance().nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// 初始化通知，图标、文字、时间
			UpDaterNotification.getInstance().notification = new Notification(
					Constant.appIcon, getText(R.string.update_ticket),
					System.currentTimeMillis());
			// Re-reads the singleton's notification because it was just replaced; without this the
			// handler would draw on the object captured at construction.
			notification = un.notification;
			RemoteViews rv = new RemoteViews(getPackageName(),
					R.layout.notic_download);
			rv.setImageViewResource(R.id.update_app_icon, Constant.appIcon);
			// 空意图
			Intent noIntent = new Intent("");
			// 将空意图传递来作为PendingIntent
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
					noIntent, 0);
			// 设置通知要显示的view和intent
			UpDaterNotification.getInstance().updateNotic(contentIntent, rv);
			// 发出通知
			UpDaterNotification.getInstance().notify_update();
			// 发送消息开始下载新版本
			mHandler.sendEmptyMessage(newVersionMsg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取要更新的app的信息
	 */
	private void getappInfo() {
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			Constant.oldVersion = info.versionCode;
			Constant.appName = info.applicationInfo
					.loadLabel(getPackageManager()).toString();
			// The icon is a fixed library drawable, not taken from the package info.
			Constant.appIcon = R.drawable.tzllogo_launcher;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取安装意图
	 * 
	 * @param apk
	 *            :apk的Uri
	 * @return Intent
	 */
	private Intent getinstallIntent(Uri apk) {
		Intent intent;
		// ACTION_INSTALL_PACKAGE and EXTRA_ALLOW_REPLACE exist from API 14; older releases fall
		// back to viewing the file with the APK MIME type.
		if (Build.VERSION.SDK_INT >= 14) {
			intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
		}
		intent.setDataAndType(apk, "application/vnd.android.package-archive");
		// 在新任务中启动
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 更新文本进度业务处理程序
	 */
	private static final int newVersionMsg = 0x00;
	private static final int UPDATE_PROGRESS = 0x03;
	private static final int UPDATA_ERROR = 0x04;
	private static final int UPDATE_NO_URL = 0x05;
	private static final int PROGRESS_MAX = 100;
	/**
	 * newVersionMsg starts the download or reports a missing URL; UPDATE_PROGRESS carries a 0 to
	 * 100 percentage in the "progressValue" bundle entry; both error codes write a message into
	 * the tip text and colour it red.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case newVersionMsg:
				// 开启线程下载apk
				if (Constant.APK_URL != null) {
					downApk();
				} else {
					mHandler.sendEmptyMessage(UPDATE_NO_URL);
				}
				break;
			case UPDATE_PROGRESS:
				int count = msg.getData().getInt("progressValue");
				if (count <= PROGRESS_MAX) {
					notification.contentView.setTextViewText(R.id.progress_tv,
							count + "%");
					notification.contentView.setProgressBar(
							R.id.update_progressbar, PROGRESS_MAX, count, false);
					un.notify_update();
				}
				// At exactly 100 the notification is cancelled and the installer opens the file
				// written by downApk; the worker sends 100 at most once because it only posts
				// increases.
				if (count == PROGRESS_MAX) {
					un.notify_cancel();
					// 安装APK
					Intent mIntent = getinstallIntent(Uri.fromFile(file));
					startActivity(mIntent);
				}
				break;
			// 如果是异常错误，显示文字为“出现异常，下载失败”
			case UPDATA_ERROR:
				notification.contentView.setTextViewText(R.id.download_tip,
						"出现异常，下载失败！");
				notification.contentView.setTextColor(R.id.download_tip,
						android.graphics.Color.RED);
				un.notify_update();
				break;
			case UPDATE_NO_URL:
				notification.contentView.setTextViewText(R.id.download_tip,
						"无有效下载链接，下载失败！");
				notification.contentView.setTextColor(R.id.download_tip,
						android.graphics.Color.RED);
				un.notify_update();
				break;
			}
		}
	};

	private void downApk() {
		new Thread(new Runnable() {
			@SuppressWarnings("resource")
			@Override
			public void run() {
				// The file name is everything after the last slash, e.g. "a/b/app.apk" gives
				// "app.apk"; createFile throws if the name resolves outside the download
				// directory.
				String appName = Constant.APK_URL.substring(
						Constant.APK_URL.lastIndexOf("/") + 1,
						Constant.APK_URL.length());

				FileOutputStream fos = null;
				InputStream is = null;
				try {
					long length = 0;
					int count = 0;
					try {
						fileUtil = new FileUtil(getApplicationContext());
						// 下载路径
						file = fileUtil.createFile(appName);
						fos = new FileOutputStream(file);
						is = HttpClient.getInstance().getInputStream(
								Constant.APK_URL);
						if (is != null) {
							byte[] buf = new byte[1024];
							// Read after getInputStream returns and used as the denominator of the
							// percentage.
							long filesize = HttpClient.getInstance().fileSize;
							int byteread = 0;
							int times = 0;
							while ((byteread = is.read(buf)) != -1) {
								fos.write(buf, 0, byteread);
								// 已下载的文件长度
								length = file.length();
								// 每读取80次或下载完成时更新一次进度条
								if (times == 80 || (length == filesize)) {
									times = 0;

									// For example 512,000 of 1,024,000 bytes gives 51,200,000 /
									// 1,024,000 = 50; the multiplication is done in long before
									// dividing so the fraction is not truncated to 0.
									int progress = (int) ((length * 100L) / filesize);
									// 更新进度信息
									if (count < progress) {
										count = progress;
										Message msg = new Message();
										msg.what = UPDATE_PROGRESS;
										Bundle b = new Bundle();
										b.putInt("progressValue", count);
										msg.setData(b);
										mHandler.sendMessage(msg);
									}
								}
								times++;
							}
						} else
							mHandler.sendEmptyMessage(UPDATA_ERROR);
					} catch (Exception e) {
						// Any failure while creating the file, opening the stream or copying posts
						// UPDATA_ERROR; the partly written file is left in place.
						e.printStackTrace();
						mHandler.sendEmptyMessage(UPDATA_ERROR);
					} finally {
						// Runs whether or not the download succeeded; an IOException from close is
						// caught by the outer try.
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

}
