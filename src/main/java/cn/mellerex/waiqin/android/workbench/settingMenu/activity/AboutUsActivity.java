/*
 * Shows an about screen and drives an update check. On creation it reads the installed version
 * name, lays out the page, registers CheckReceiver and starts CheckVersionIntentService. Until an
 * "AboutUsCheck" broadcast reaches the receiver, tapping the check row only shows a waiting toast.
 * Once a download URL is known, a tap fetches the change log on a worker thread and hands it to
 * the handler, which opens the update dialog when a change log came back. Confirming starts
 * CompulsoryDownService, and the upgrade flag decides whether the dialog can be cancelled.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.SysInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.libupdater.main.CheckVersionIntentService;
import cn.mellerex.libupdater.main.CompulsoryDownService;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ChangeLog;
import cn.mellerex.waiqin.android.workbench.biz.IWorkBenchBiz;
import cn.mellerex.waiqin.android.workbench.biz.impl.WorkBenchBizImpl;

public class AboutUsActivity extends ImageTitleActivity {
	
	private static final String PACKAGE_NAME = "cn.mellerex.appworkassist";
	private RelativeLayout check_layout, phone_layout, qq_layout,
			online_layout;
	private TextView tv_imsi_aboutus, tv_version_aboutus, tv_nowversion;
	private ImageView img_updata_aboutus;
	private int canUpdata;
	private boolean islocation = false;
	private CustomDialog alertDialog, alertDialog2;
	private CustomDialog.Builder builder;
	/**
	 * Download URL and upgrade flag from the last check broadcast; upgrade stays "0" unless a
	 * broadcast carries a non-empty value.
	 */
	private String downurlString,upgrade="0";
	private CheckReceiver receiver;
	private View view;
	private boolean chicking = true;
	private String versionName;
	private IWorkBenchBiz biz;
	private ChangeLog changeLog;
	private static final int UPLOAD_LOG = 1;

	/**
	 * Bound to the thread that creates the activity (the main thread), so handleMessage may touch
	 * dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case UPLOAD_LOG:
					// 1000 marks a successful change-log fetch, with the download URL in obj; any
					// other value is a CommonException status with the exception in obj, and the
					// failure toast appears only while upgrade is "0".
					if(msg.what == 1000){
						if(changeLog != null){
							dialog(changeLog.changeLog, (String)msg.obj);
						}
					}else{
						if(upgrade.equals("0")){
							ToastUtils.showMsgShort(AboutUsActivity.this,"版本信息获取失败");
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because findtheView writes versionName into two text views.
		versionName = getVersionName();
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
	}

	@Override
	public void setListener() {
		//设置返回监听
		setBackClickListener();

		//电话
		phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, AboutUsBottomMenuActivity.class));
			}
		});
		
		//QQ群
		qq_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				String url11 = "http://q.url.cn/CDh6g2?_type=wpa&qidian=true";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url11)));
				}catch(Exception e){
					ToastUtils.showMsgShort(AboutUsActivity.this,"请检查您的QQ再试");
				}
			}
		});
		
		//在线客服
		online_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String urlString = "http://www.service.example/oem/support/phone_index.html";
				Intent intent = new Intent(AboutUsActivity.this,
						ImageWebViewActivity.class);
				intent.putExtra("url", urlString);
				startActivity(intent);
			}
		});
		
		//检查版本
		check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chicking) {
					ToastUtils.showMsgShort(AboutUsActivity.this, "检测版本中,请稍候…");
				} else {
					// A non-empty URL means a newer version exists: fetch its change log, which
					// opens the update dialog asynchronously; otherwise build the up-to-date
					// dialog once and reuse it on later taps.
					if (downurlString != null && !downurlString.equals("")) {
						getUpdateLog(downurlString);
					} else if(alertDialog==null){
						builder.setMessage("您已经是最新版本啦");
						builder.setNegativeButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alertDialog = builder.create();
					}
				}
				if (alertDialog != null && !alertDialog.isShowing()) {
					alertDialog.show();
				}
			}
		});
		
	}

	@Override
	public void init() {
		setTitle("关于我们");

		//加载主界面
		setContentLayout(R.layout.aboutus_layout);
		
		builder = new CustomDialog.Builder(this);
		view = getLayoutContentView();
		if(view!=null){
			findtheView(view);
		}

		canUpdata = img_updata_aboutus.getVisibility();

		// Registered before checkVersion starts the service, so a result broadcast sent right away
		// still reaches it.
		setRecerver();
		biz = new WorkBenchBizImpl();
		
		//检查版本
		checkVersion();
	}

	private void setBackClickListener() {
		getLeftImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_lefttorightout,
						R.anim.anim_lefttoright);
			}
		});
	}

	void findtheView(View view) {
		check_layout = (RelativeLayout) view
				.findViewById(R.id.check_layout);
		phone_layout = (RelativeLayout) view
				.findViewById(R.id.phone_layout);
		qq_layout = (RelativeLayout) view
				.findViewById(R.id.qq_layout);
		online_layout = (RelativeLayout) view
				.findViewById(R.id.online_layout);
		tv_imsi_aboutus = (TextView) view
				.findViewById(R.id.tv_imis_aboutus2);
		img_updata_aboutus = (ImageView) view
				.findViewById(R.id.img_updata_aboutus);
		tv_version_aboutus = (TextView) view
				.findViewById(R.id.tv_version_aboutus);
		tv_nowversion = (TextView) view
				.findViewById(R.id.tv_nowversion);

		tv_nowversion.setText(versionName);
		tv_version_aboutus.setText(versionName);

		// SysInfo is initialised with this context before its singleton is queried; an IMSI that
		// is null or does not start with "460" is replaced by a placeholder message.
		SysInfo.getInstance().init(this);
		SysInfo mSysInfo = SysInfo.getInstance();
		String mImsi = mSysInfo.getImsi();
		if(mImsi != null && mImsi.startsWith("460"))
			tv_imsi_aboutus.setText(mImsi);
		else
			tv_imsi_aboutus.setText("未能获取到IMIS号");
	}

	void setRecerver() {
		receiver = new CheckReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("shownotification");
		filter.addAction("removenotification");
		filter.addAction("AboutUsCheck");
		// On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so
		// broadcasts from other apps do not reach it; older levels take no flag. Of the three
		// actions, only "AboutUsCheck" is acted on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private class CheckReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AboutUsCheck")) {
				chicking = false;
				// The stored URL may be null or empty, which the check row treats as already up to
				// date; a non-empty one also shows the update badge.
				downurlString = intent.getStringExtra("downurl");
				String string = intent.getStringExtra("upgrade");
				if(string!=null && !string.equals("")){
					upgrade = string;
				}
				if (downurlString != null && !downurlString.equals("")) {
					img_updata_aboutus.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	//检查版本
		private void checkVersion(){
			// Passes the check URL, notification icon and sign to the service and tags the intent
			// with "AboutUsCheck", the same action CheckReceiver listens for.
			Intent intents = new Intent(this, CheckVersionIntentService.class);
	        intents.putExtra("checkVersionUrl", Constant.UPDATE_URL);
	        intents.putExtra("iconId", R.drawable.tzllogo_launcher);
	        intents.putExtra("sign", "3");
	        intents.setAction("AboutUsCheck");
	        startService(intents);
		}
	
	private void getUpdateLog(final String url){
		final Message msg = new Message();
		msg.arg1 = UPLOAD_LOG;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					String uploadurlString = Constant.UPDATE_URL;
					// The soft ID is whatever follows the last "=" in Constant.UPDATE_URL: a URL
					// ending in "?id=12" gives "12", and one with no "=" gives the whole string
					// because lastIndexOf returns -1.
					String softID = uploadurlString.substring(uploadurlString.lastIndexOf("=")+1, uploadurlString.length());
					changeLog = biz.getUploadLog(softID);
					msg.what = 1000;
					msg.obj = url;
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	//得到版本號
		private String getVersionName(){   
			String versionName = null;
			PackageInfo info;
			try {
				// Reads the package named by PACKAGE_NAME; if it is not found the method returns
				// null, and both version text views are set to null.
				info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}
		
		protected void dialog(String message,final String url) {
			// The dialog is built only on the first call; later calls show the same dialog with
			// its first message and URL.
			if(alertDialog2 == null){
				builder.setTitle("版本更新说明");
				builder.setMessage(message);
				// With "1" the dialog is not cancelable, gets no cancel button, and confirming
				// also finishes this screen; any value other than "0" or "1" leaves it cancelable
				// but with no cancel button.
				if(upgrade.equals("1")){
					builder.setCancelable(false);					
				}
				builder.setMessageGravity(Gravity.LEFT);
				builder.setPositiveButton("确认升级",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intents = new Intent(AboutUsActivity.this,
										CompulsoryDownService.class);
								intents.putExtra("checkVersionUrl", url);
								startService(intents);
								if(upgrade.equals("1")){
									finish();
								}
							}
						});	
				
				if(upgrade.equals("0")){
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				}
				
				alertDialog2 = builder.create();
			}
			
			if (alertDialog2 != null && !alertDialog2.isShowing()) {
				alertDialog2.show();
			}
		}
}
