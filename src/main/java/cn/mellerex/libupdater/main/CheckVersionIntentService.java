/*
 * Checks a remote version number against the installed app's versionCode and reports the result.
 * Each intent carries the check URL, an optional parse type, an APK URL and a tip flag.
 * onHandleIntent stores the installed version, name and icon in the static Constant fields, reads
 * the remote version either by SAX-parsing XML or as plain text, and compares the two as integers.
 * The result goes out as a broadcast, and toasts are posted through a main-thread Handler. A
 * receiver registered during the check starts CompulsoryDownService on a Constant.DOWNING
 * broadcast. After every check, whether it succeeded or not, the uninstall screen opens for each
 * installed package on a fixed list.
 */
package cn.mellerex.libupdater.main;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.mellerex.libupdater.download.HttpClient;
import cn.mellerex.libupdater.util.CheckVersionXmlParse;
import cn.mellerex.libupdater.util.Constant;
import cn.mellerex.libupdater.util.UpDaterNotification;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

@SuppressLint("NewApi")
public class CheckVersionIntentService extends IntentService {

	/**
	 * 消息类型
	 */
	private static final int newVersionMsg = 0x00;
	/**
	 * The worker thread sends Vesion_error when no usable version pair exists, and
	 * latestVersionMsg when the remote code is not higher than the installed one.
	 */
	private  static final int Vesion_error = 0x01;
	private  static final int latestVersionMsg = 0x02;

	/**
	 * 接口
	 */
	public static final String mCheckVersionUrl = "checkVersionUrl";
	/**
	 * NotificationReceiver reuses mCheckVersionUrl as the extra key when it starts
	 * CompulsoryDownService.
	 */
	public static final String mIconId = "iconId";
	/**
	 * 参数
	 */
	public static final String mShowLatestVersionTip = "ShowLatestVersionTip";
	public static final String mParseType = "parseType";
	public static final String mApkUrl = "apkUrl";

	/**
	 * 更新地址
	 */
	private String checkVersionUrl = null;
	/**
	 * 是否有最新版本也提示
	 */
	private boolean needShowLatestVersionTip = false;
	/**
	 * 解析类型
	 */
	private String parseType = null;
	/* 下载包地址 */
	private String apkUrl="";

	public CheckVersionIntentService() {
		super("checkVersion");
	}

	/**
	 * The service object is built on the main thread, so this Handler is bound to the main looper.
	 * Toasts can therefore be shown from handleMessage even though onHandleIntent runs on a worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case newVersionMsg:
				UpDaterNotification.getInstance().setup(CheckVersionIntentService.this, Constant.appIcon, Constant.appName);
				UpDaterNotification.getInstance().notify_update();
				Toast.makeText(CheckVersionIntentService.this, "发现新版本，点击通知栏更新！", Toast.LENGTH_SHORT).show();
				break;
			case Vesion_error:
				Toast.makeText(CheckVersionIntentService.this, "获取版本号失败", Toast.LENGTH_SHORT).show();
				break;
			case latestVersionMsg:
				// The up-to-date toast appears only when the caller set ShowLatestVersionTip.
				// Otherwise the message has no visible effect.
				if (needShowLatestVersionTip) {
					Toast.makeText(CheckVersionIntentService.this,"已经是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		checkVersionUrl = intent.getStringExtra(mCheckVersionUrl);
		this.needShowLatestVersionTip = intent.getBooleanExtra(mShowLatestVersionTip, false);
		this.parseType = intent.getStringExtra(mParseType);
		this.apkUrl = intent.getStringExtra(mApkUrl);
		String actionString = intent.getAction();
		// This runs before the check so that Constant.oldVersion holds the installed versionCode.
		// If the iconId extra is missing, the current Constant.appIcon is used.
		getappInfo(intent.getIntExtra(mIconId, Constant.appIcon));
		try {
			// A new receiver is registered for every intent handled. The field holds the latest
			// one for onDestroy.
			notificationReceiver = new NotificationReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constant.DOWNING);
			registerReceiver(notificationReceiver, filter);
			// With no check URL, nothing is fetched and no broadcast is sent, and only the
			// uninstall pass at the end runs.
			if (checkVersionUrl != null) {
				HttpClient hc = new HttpClient();
				 InputStream newVersionInputStream = hc.getInputStream(checkVersionUrl);
				 if (newVersionInputStream != null) {
					if(parseType==null){
						
					 // With no parse type, CheckVersionXmlParse reads the XML, and its result
					 // supplies the version, the download URL and the upgrade flag.
					 SAXParserFactory spf = SAXParserFactory.newInstance();
					 try {
						 // External general and parameter entities are switched off. A parser that
						 // rejects these features keeps its defaults.
						 spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						 spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					 } catch (Exception ignored) {
						 // 解析器不支持这些特性时沿用默认设置
					 }
					 SAXParser sp = spf.newSAXParser();
					 CheckVersionXmlParse cvp = new CheckVersionXmlParse();
					 sp.parse(newVersionInputStream, cvp);
					 newVersionInputStream.close();
					 Constant.newVersion = cvp.getCvi().getVersionCode();
					 Constant.APK_URL = cvp.getCvi().getDownLoadUrl();
					 Constant.isUpgrade = cvp.getCvi().getIsUpgrade();
					 }else if(parseType.equals("String")){
					 // With the "String" type, the version comes from getnewVersionXml on the same
					 // URL, and the download URL comes from the apkUrl extra. isUpgrade keeps its
					 // earlier value. Any other parse type leaves all three Constant fields
					 // unchanged.
					 Constant.newVersion = new HttpClient().getnewVersionXml(checkVersionUrl);
					 Constant.APK_URL = apkUrl;
					 }
					// An oldVersion of -1 blocks the comparison. If the version is not numeric,
					// parseInt throws and the outer catch prints the error, so no broadcast
					// follows. Example: remote "12" against installed 11 takes the upgrade branch,
					// while "11" against 11 does not.
					if (Constant.newVersion != null && Constant.oldVersion != -1) {
						if (Integer.parseInt(Constant.newVersion) > Constant.oldVersion) {
							Intent intent2 = new Intent();
							// The reply reuses the incoming intent's action, so the caller decides
							// which receiver hears it. downurl carries Constant.APK_URL here and
							// an empty string in the up-to-date branch.
							intent2.setAction(actionString);
							intent2.putExtra("downurl", Constant.APK_URL);
							intent2.putExtra("upgrade", Constant.isUpgrade);
							sendBroadcast(intent2);
						} else {
							mHandler.sendEmptyMessage(latestVersionMsg);
							Intent intent2 = new Intent();
							intent2.setAction(actionString);
							intent2.putExtra("downurl", "");
							intent2.putExtra("upgrade", Constant.isUpgrade);
							sendBroadcast(intent2);
						}
					} else {
						mHandler.sendEmptyMessage(Vesion_error);
					}
				}
			}
		} catch (Exception e) {
			// Network, parse and number failures all end here, and the uninstall pass below still
			// runs.
			e.printStackTrace();
		}
		getAppPackage();
	}

	// 如已安装以下应用，则逐个请求卸载
	private void getAppPackage() {
		// Several matching packages open several uninstall screens, one after another.
		List<PackageInfo> list = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for(int index = 0; index < list.size(); index++){
			if(list.get(index).packageName.equals("cn.mellerex.xiaofangrenwu")){
				installApk("cn.mellerex.xiaofangrenwu");
			}
			if(list.get(index).packageName.equals("cn.mellerex.xiaofang")){
				installApk("cn.mellerex.xiaofang");
			}
			if(list.get(index).packageName.equals("cn.mellerex.modularxiaofangstatis")){
				installApk("cn.mellerex.modularxiaofangstatis");
			}
			if(list.get(index).packageName.equals("cn.mellerex.modularsourceview")){
				installApk("cn.mellerex.modularsourceview");
			}
			if(list.get(index).packageName.equals("cn.mellerex.modularresourcecollector")){
				installApk("cn.mellerex.modularresourcecollector");
			}
			if(list.get(index).packageName.equals("cn.mellerex.modularfacilitymaintain")){
				installApk("cn.mellerex.modularfacilitymaintain");
			}
			if(list.get(index).packageName.equals("cn.mellerex.modularfacilityinspect")){
				installApk("cn.mellerex.modularfacilityinspect");
			}
			if(list.get(index).packageName.equals("cn.mellerex.customer")){
				installApk("cn.mellerex.customer");
			}
			if(list.get(index).packageName.equals("cn.mellerex.sales")){
				installApk("cn.mellerex.sales");
			}
		  }
	}

	// 打开指定包名应用的卸载界面
	private void installApk(String packages) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		// NEW_TASK is required because the activity is started from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("package:"+packages));
		startActivity(intent);
	}

	private void getappInfo(int iconid) {
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// These static fields feed the version comparison and the notification setup. If the
			// lookup fails, they keep their previous values.
			Constant.oldVersion = pi.versionCode;
			Constant.appName = pi.applicationInfo.loadLabel(getPackageManager())
					.toString();
			Constant.appIcon = iconid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private NotificationReceiver notificationReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is null when onHandleIntent never ran, so no unregister is attempted.
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
		}
	}

	private class NotificationReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("intent.getAction()" + action);
			// The extra passed on is this instance's check URL. CompulsoryDownService copies it
			// into Constant.APK_URL and downloads from that address.
			if (action.equals(Constant.DOWNING)) {
				Intent intents = new Intent(CheckVersionIntentService.this,
						CompulsoryDownService.class);
				intents.putExtra(mCheckVersionUrl, checkVersionUrl);
				startService(intents);
			}
		}
	}
}
