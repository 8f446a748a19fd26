/*
 * Hosts the main workbench screen. A tab host, backed by a LocalActivityManager, embeds the home
 * page, the menu page and, when one can be resolved, the contact page, and a bottom RadioGroup
 * switches between them. A navigation drawer holds profile and settings entries. onCreate injects
 * the views and creates the activity group; init() then registers receivers, starts background
 * services and launches worker threads for the change log, the attendance times and the push
 * token, while the drawer is filled from a polling thread. Worker threads never touch views: they
 * post Messages to the shared handler, which chooses a branch by arg1 and reads the outcome from
 * what.
 */
package cn.mellerex.waiqin.android.workbench.activity;

import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.ServerConfig;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AnimationTabHost;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.libupdater.main.CheckVersionIntentService;
import cn.mellerex.libupdater.main.CompulsoryDownService;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDto;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttTimeCount;
import cn.mellerex.waiqin.android.workassistcommon.dto.ChangeLog;
import cn.mellerex.waiqin.android.workassistcommon.dto.TimeCache;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedFileService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedLocationService;
import cn.mellerex.waiqin.android.workassistcommon.service.ProductService;
import cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduTracingUtils;
import cn.mellerex.waiqin.android.workassistcommon.utils.BootBroadcastReceiver;
import cn.mellerex.waiqin.android.workbench.biz.IWorkBenchBiz;
import cn.mellerex.waiqin.android.workbench.biz.impl.WorkBenchBizImpl;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.AboutUsActivity;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.IntroduceActivity;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.RebackActivity;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.ShareActivity;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taobao.sophix.SophixManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import io.cloudins.wedjat.UmsAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The layout named here is bound by ViewUtils.inject in injectView. The class implements
 * Serializable because addTabHost passes the instance itself as an intent extra.
 */
@ContentView(R.layout.workbench_navigation)
public class WorkbenchNavigationActivity extends NoImageTitleActivity implements Serializable{
    private static final long serialVersionUID = 1L;
	private final static String TAG = "NavigationActivity";
	/**
	 * 底部菜单栏
	 */
	@ViewInject(R.id.workbench_navigation_tabhost) private AnimationTabHost tabHost;
	/**
	 * Its checked-change listener, attached in setListener, is what switches tabs. Calling
	 * setChecked from code fires that listener too.
	 */
	@ViewInject(R.id.workbench_navigation_tab_radiogroup) private RadioGroup mainGroup;
	@ViewInject(android.R.id.tabs) private TabWidget tabWidget;
	@ViewInject(android.R.id.tabcontent) private FrameLayout tabContent;
	@ViewInject(R.id.workbench_navigation_home_radiobutton)
	private RadioButton homeRadioButton;
	@ViewInject(R.id.workbench_navigation_menu_radiobutton)
	private RadioButton menuRadioButton;
	@ViewInject(R.id.workbench_navigation_contact_radiobutton)
	private RadioButton contactRadioButton;
	@ViewInject(R.id.workbench_navigation_linearLayout) private LinearLayout tabLayout;
	
	
	/**
	 * Created in onCreate before init(), because addTabHost hands it to tabHost.setup, and setup
	 * must run before any tab with intent content is added.
	 */
	private LocalActivityManager activityGroup;
	
	/**
	 * 切换模块标识
	 */
	private String moduleFalg = "";
	/**
	 * Time of the last back press that showed the exit toast, in epoch milliseconds. It starts at
	 * 0, so the first press always shows the toast.
	 */
	private long mExitTime;
	
	/**
	 * Never assigned, so it keeps the default 0 and every ongoing notification reuses that id,
	 * replacing the previous one.
	 */
	private static int NOTIFICATION_ID;
	
	/**
	 * Set by the shownotification broadcast and cleared by removenotification. onPause reposts the
	 * notification only while it is true.
	 */
	private boolean islocation=false;
	/**
	 * Upgrade mode from the UPGRADE broadcast. "0" makes the update dialog dismissible, and "1"
	 * makes it non-cancelable and finishes the activity once the download starts. It is compared
	 * with equals, so it has to stay non-null.
	 */
	private String upgrade ="0";
    private NotificationReceiver notificationReceiver;
    private Logger logger = Logger.getLogger();
    /**
     * addTabHost reads this as false; init then sets it true before setListener reads it.
     */
    private boolean isFirst = false;
    private IWorkBenchBiz biz;
    private ISalesBiz salesBiz;
    private ChangeLog changeLog;
	private static final int UPLOAD_LOG = 1;
	private static final int ATT_TIME = 2;
	private static final int REFLASH_SETTINGMENU = 3;
	private static final int UPLOAD_TOKEN = 4;
	/**
	 * arg1 values 1 to 4 pick the handler branch. FRESH_VIEW goes into Message.what as the success
	 * code, while failures put the exception status there instead.
	 */
	private static final int FRESH_VIEW = 1000;
	/**
	 * Written by the getAttTime worker thread and read on the main thread by the handler's
	 * ATT_TIME branch after the message arrives.
	 */
	private AttTimeCount attTime;
	/**
	 * Reassigned on each ShowNotification call; RemoveNotification uses its own local manager.
	 */
	private  static NotificationManager gpsNotifyManager = null;	
	protected static AlarmManager alarmManager;
	/**
	 * 底部单选按钮点击回调
	 */
	private IOnRadioButtonClick onRadioButtonClick;
	/**
	 * 监听网络状态变化的广播
	 */
	private BootReceiver bootReceiver;
	private ServiceConnection mConnection;
	/**
	 * Static Context set to this at the start of init(). Later code, including the worker threads,
	 * uses it as the Context, so nothing may read it before init() runs.
	 */
	private static Context mActivity;
	/**
	 * Loaded from the isFirst preference file before setSlidingMenu runs; setSlidingMenu shows the
	 * red dot when it is true.
	 */
	private boolean showRedPoint;
	private SharePreferenceUtils utils;
	private PushAgent mPushAgent;
	private ContactUserDto contact;
	/**
	 * Volatile because the user-info polling thread reads it to end its loop, while onDestroy sets
	 * it on the main thread.
	 */
	private volatile boolean destroyed = false;
	
	public IOnRadioButtonClick getOnRadioButtonClick() {
		return onRadioButtonClick;
	}
	/**
	 * The home and menu branches of the radio listener call radioBtnClick without a null check, so
	 * a callback must be set before the user switches tabs.
	 */
	public void setOnRadioButtonClick(IOnRadioButtonClick onRadioButtonClick) {
			this.onRadioButtonClick = onRadioButtonClick;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.setTag(TAG);
		injectView();
		
		// singleMode true keeps only one embedded activity resumed at a time. dispatchCreate
		// forwards the saved state to the embedded activities.
		activityGroup = new LocalActivityManager(this, true);
		activityGroup.dispatchCreate(savedInstanceState);
		
		init();
		setListener();
		// Reads the isNew flag from the isFirst preference file; the flag decides whether the red
		// dot beside the introduce entry is shown.
		utils=new SharePreferenceUtils(mActivity, "isFirst");
		showRedPoint=utils.loadBooleanSharedPreference("isNew");
		// Must follow the preference read, because it shows the red dot from showRedPoint. It must
		// also precede setSlidingMenuItemClickListener, which needs the TextViews looked up here.
		setSlidingMenu();
		setSlidingMenuItemClickListener();
		//启动企流组件
		String isPttFlag=LoginInfo.getIsPttFlag(this);
		
		// Only when the PTT flag is exactly "1" is the chat component's FirstActivity started,
		// with isfinish false. onDestroy starts it again with isfinish true.
		if("1".equals(isPttFlag)){// 有权限则继续，否则关闭组件

			Intent intent = new Intent("cn.mellerex.modular.qchat.main.FirstActivity");
			PackageManager pm = getPackageManager();
			// resolveActivity returns null when no installed activity handles the action, so
			// startActivity is skipped instead of throwing ActivityNotFoundException.
			ComponentName cn = intent.resolveActivity(pm);
			if(cn == null) {
				Log.e(TAG, "FirstActivity Not Found ！！！");
			} else {
				intent.putExtra("isfinish", false);
				startActivity(intent);
			}
			
	}
		
		// Starts the failed-file service only if it is not already running.
		if (CommonUtils.isServiceRunning(mActivity, FailedFileService.class.getName()) == false) {
			startService(new Intent(mActivity, FailedFileService.class));
		} 
	}
	//设置侧边栏点击监听器
	private void setSlidingMenuItemClickListener() {
		// One listener instance serves every drawer entry and dispatches by view id.
		MenuItemCilckListener mlistener=new MenuItemCilckListener();
		tv_reback.setOnClickListener(mlistener);
		tv_introduce.setOnClickListener(mlistener);
		tv_share.setOnClickListener(mlistener);
		tv_aboutUs.setOnClickListener(mlistener);
		tv_saveExit.setOnClickListener(mlistener);
		img_head.setOnClickListener(mlistener);
		tv_name.setOnClickListener(mlistener);
		head_layout.setOnClickListener(mlistener);
	}
	
	/**
	 * Starts the given activity with the cached contact as the contactUserDto extra. contact is
	 * filled by the polling thread in getUserInfo and stays null until a lookup returns one.
	 */
	void  intentTO(Class name){
		
		Intent intent =new Intent(mActivity, name);
		intent.putExtra("contactUserDto", contact);
		startActivity(intent);
	
	}
	/**
	 * The header image and the name share one branch through case fall-through, and both open the
	 * contact detail page.
	 */
	class MenuItemCilckListener  implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.img_head://开启信息编辑页
			case R.id.tv_name_settingMenu:
				intentTO(ContactDetailActivity.class);
				overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);
			break;
			case R.id.tv_exit://退出
				// The confirmation dialog is non-cancelable. The negative button carries the
				// confirm label and performs the logout.
				CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
				builder.setCancelable(false);
				builder.setMessage("您确定退出当前账号？");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Stops the location service first. The upload service is stopped
								// only when the device is offline and the service is running.
								stopService(new Intent(mActivity, FailedLocationService.class));
								// 取消当前网络连接任务
								if (!NetworkUitls.isConnected(mActivity)&&CommonUtils.isServiceRunning(mActivity, QiLiuHttpUploadFileService.class.getName()) ) {
									mActivity.stopService(new Intent(mActivity,
											QiLiuHttpUploadFileService.class));
								}
								// After finishing, a pending relaunch is cleared and the process
								// is killed; otherwise a patch query is started. dispatchKeyEvent
								// repeats this same sequence on a confirmed back press.
								finish();
								exitApp();
								overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);
								if (WorkAssistApplication.load_relaunch) {
									WorkAssistApplication.load_relaunch = false;
									SophixManager.getInstance().killProcessSafely();
								} else {
									SophixManager.getInstance().queryAndLoadNewPatch();
								}
							}

						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog alertDialog = builder.create();
			
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
				break;

			case R.id.tv_mAboutUs:
				intentTO(AboutUsActivity.class);
				overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);
				break;
			case R.id.tv_mIntroduce:
				// Opens the introduce page with where=2. If the red dot is still visible, it plays
				// the dismiss animation and hides it.
				Intent intent=new Intent(mActivity, IntroduceActivity.class);
				intent.putExtra("where", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);
				if(im_redpoint.getVisibility()==View.VISIBLE){
					Animation anim1=AnimationUtils.loadAnimation(mActivity, R.anim.dismiss_anim);
					im_redpoint.startAnimation(anim1);
					im_redpoint.setVisibility(View.GONE);
				}	
				break;
			case R.id.tv_mReback:
				intentTO(RebackActivity.class);
				overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);
				break;
			case R.id.tv_mShare:
				intentTO(ShareActivity.class);
				overridePendingTransition(R.anim.anim_lefttorightout,R.anim.anim_lefttoright);			
				break;
				
			}
			 
		
		}
		}
	
	//侧边栏菜单项
	
	 private TextView tv_reback;
	 private TextView tv_introduce;
	 private TextView tv_share;
	 private TextView tv_aboutUs;
	 private TextView tv_saveExit;
	 private TextView tv_name;
	 private TextView tv_orgName_setting;//显示组织名称
	 /**
	  * prosonalID and the first realName come from LoginInfo. Later, the polling thread overwrites
	  * realName and groupName, and the handler shows them when FRESH_VIEW arrives.
	  */
	 private String prosonalID,realName,groupName;
	 private IContactBiz icontactBiz;
	 private ImageView img_head ;
	 private ImageView im_redpoint;
	 private RelativeLayout head_layout ;
	 /**
	  * 获取侧边栏组件
	  */
	private View settingMenu;

	@ViewInject(R.id.drawer)
	private DrawerLayout drawer;
	@ViewInject(R.id.novigation)
	private NavigationView novigation;
	/**
	 * Every drawer view is looked up under the layoutmenu view inside the injected NavigationView,
	 * so injectView must already have run. Placeholder text is shown until getUserInfo's polling
	 * thread reports the real values.
	 */
	private void setSlidingMenu() {
		
		 settingMenu = novigation.findViewById(R.id.layoutmenu);
		 tv_reback=(TextView)settingMenu.findViewById(R.id.tv_mReback);
		 tv_introduce=(TextView)settingMenu.findViewById(R.id.tv_mIntroduce);
		 tv_share=(TextView)settingMenu.findViewById(R.id.tv_mShare);
		 tv_aboutUs=(TextView)settingMenu.findViewById(R.id.tv_mAboutUs);
		 tv_saveExit=(TextView)settingMenu.findViewById(R.id.tv_exit);
		 tv_name=(TextView)settingMenu.findViewById(R.id.tv_name_settingMenu);
		 im_redpoint = (ImageView) settingMenu.findViewById(R.id.iv_redpoint);
		 if(showRedPoint){
			 im_redpoint.setVisibility(View.VISIBLE);
		 }
		 //控制发现按钮的可见与消失
		 RelativeLayout rl_mIntroduce=(RelativeLayout)settingMenu.findViewById(R.id.rl_mIntroduce);
		// A switch on a String calls hashCode on channel, so channel must be non-null. Any
		// unlisted channel falls to default, which shows both the share and the introduce entries.
		switch (WorkAssistApplication.channel) {
		case "AppWorkAssist_ly":
			tv_share.setVisibility(View.VISIBLE);
			rl_mIntroduce.setVisibility(View.VISIBLE);
			break;
		case "AppWorkAssist_xf"://隐藏发现，显示分享
			tv_share.setVisibility(View.VISIBLE);
			rl_mIntroduce.setVisibility(View.GONE);
			break;
		case "AppWorkAssist_zslg":
			tv_share.setVisibility(View.GONE);
			rl_mIntroduce.setVisibility(View.GONE);
			break;
		default:
			tv_share.setVisibility(View.VISIBLE);
			rl_mIntroduce.setVisibility(View.VISIBLE);
			break;
		}
				
		 tv_orgName_setting=(TextView)settingMenu.findViewById(R.id.tv_orgName_settingMenu);
		 tv_orgName_setting.setText("正在加载…");
		 tv_name.setText("请稍候…");
		 img_head=(ImageView)settingMenu.findViewById(R.id.img_head);		
		 head_layout=(RelativeLayout) settingMenu.findViewById(R.id.head_layout);
		 
		  getUserInfo();
		
	}
	/**
	 * 接收子界面切换侧边栏的广播
	 */
	private MenuReceiver receiver;
	/**
	 * Registered in init and unregistered in onDestroy. Embedded tab activities toggle the drawer
	 * by broadcasting the plain action toggle.
	 */
	void initMenuReceiver(){
		receiver = new MenuReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("toggle");
		registerReceiver(receiver, filter);
	}
	
	public class MenuReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Each toggle broadcast flips the drawer: an open drawer closes and a closed one
			// opens.
			if(arg1.getAction().equals("toggle")){
					if(drawer.isDrawerOpen(novigation)){
						drawer.closeDrawer(novigation);
					}else{
						drawer.openDrawer(novigation);
					}
			}
		}
		
	}

	@Override
	public void init() {
		mActivity = this;
		icontactBiz=new ContactImpl();
		ServerConfig.init(mActivity);//初始化IP配置
		initIntent();
		addTabHost();
		// Must follow addTabHost. It selects tab 0 and checks the home button before setListener
		// attaches the radio listener, so no callback runs here.
		initTabHost();
		initBootReceivers();
		initMenuReceiver();
		initBaiduTracing();
		
		biz = new WorkBenchBizImpl();
		salesBiz = new SalesBizImpl();
		isFirst = true;
		
		initPushMessage();
		//绑定用户标识
		UmsAgent.bindUserIdentifier(mActivity, LoginInfo.getUserId(mActivity));
		//用户登陆后首次调用统计数据
		UmsAgent.postClientLoginData();	
		//为用户的设备打标签
		UmsAgent.postTags(mActivity, LoginInfo.getOrgId(mActivity));

		// Registers the receiver that handles UPGRADE broadcasts before the version check service
		// is started.
		initUploadGps();
		checkVersion();
		
		//通讯录缓存	
		Intent intents = new Intent(mActivity, ContactService.class);
		startService(intents);
						
	    getAttTime();
	    //产品服务
		String isNeedUpdateContact= LoginInfo.getProductNeedupdate(mActivity);
		 try {
			// Queries the local product store with 0, 0 and a query key. A null or empty result
			// starts ProductService to fill it. Otherwise the update dialog appears only when the
			// product-needs-update flag is "true".
			List<ProductSortDto>  list = salesBiz.getProductSortDtos(mActivity,0,0,"contact_find_children_users_by_parents_id");

			//判断本地数据库是否有数据
			if(list == null || list.size()==0) {
				Intent productIntent = new Intent(mActivity, ProductService.class);
				startService(productIntent);
			} else {
				// equals is called on the flag, so LoginInfo must return a non-null value here.
				// Only a CommonException from the lookup is caught, and it is printed.
				if (isNeedUpdateContact.equals("true")) {
					dialogProductService();
				}				
			}
		  } catch (CommonException e) {
			e.printStackTrace();
		  }
		
		
	}
	/**
	 * 初始化百度轨迹
	 */
	private void initBaiduTracing() {
		BaiduTracingUtils.getInstance(this).initBaiduTrace();
	}
	
	@Override
	public void injectView() {
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {
		logger.debug("设置监听");
		// isFirst is already true here, because init() ran before setListener.
		tabHost.setOpenAnimation(isFirst);
		mainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// The contact tab opens only when the contacts flag is "1" and the contact-service
				// flag is not "true". Each refusal re-checks the button of the current tab (0
				// home, 1 menu), which fires this listener again for that tab.
				case R.id.workbench_navigation_contact_radiobutton:
					// 打开通讯录 
					try {
						if(LoginInfo.getContactsFlag(mActivity).equals("1")){
							String contactservice = LoginInfo.getContactService(mActivity);
							if (contactservice!=null && !contactservice.equals("") && contactservice.equals("true") ) {
								ToastUtils.showMsgShort(mActivity, "正在加载通讯录,请稍候");
								if (currentActivity == 0) {
									homeRadioButton.setChecked(true);
								}else if (currentActivity == 1) {
									menuRadioButton.setChecked(true);
								}
								
							}else {
								// Index 2 exists only if addTabHost resolved the contact module.
								// currentActivity records the shown tab for the refusal paths
								// above.
								tabHost.setCurrentTab(2);
								currentActivity=2;
								onRadioButtonClick.radioBtnClick();
								
							}
						}else if(LoginInfo.getContactsFlag(mActivity).equals("2")){
							ToastUtils.showMsgShort(mActivity, "您没有分配部门，请联系管理员配置");
							if (currentActivity == 0) {
								homeRadioButton.setChecked(true);
							}else if (currentActivity == 1) {
								menuRadioButton.setChecked(true);
							}
						}else {
							ToastUtils.showMsgShort(mActivity, "没有通讯录查看权限");
							if (currentActivity == 0) {
								homeRadioButton.setChecked(true);
							}else if (currentActivity == 1) {
								menuRadioButton.setChecked(true);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showMsgShort(mActivity, "此模块正在更新中，敬请期待");
						
					}
					
					MobclickAgent.onEvent(mActivity, "workbench_navigation_contact_radiobutton", "通讯录tab");
					break;
				case R.id.workbench_navigation_home_radiobutton:
					// 打开首页 
					try {
						tabHost.setCurrentTab(0);
						currentActivity=0;
						// Going back to the home tab also closes the drawer.
						drawer.closeDrawer(novigation);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showMsgShort(mActivity, "此模块正在更新中，敬请期待");
					}
					MobclickAgent.onEvent(mActivity, "workbench_navigation_home_radiobutton", "首页tab");
					onRadioButtonClick.radioBtnClick();				
					break;
				case R.id.workbench_navigation_menu_radiobutton:
					// 打开菜单列表 

					try {
						tabHost.setCurrentTab(1);
						currentActivity=1;
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showMsgShort(mActivity, "此模块正在更新中，敬请期待");
					}

					MobclickAgent.onEvent(mActivity, "workbench_navigation_menu_radiobutton", "菜单tab");
					onRadioButtonClick.radioBtnClick();
					break;
				default:
					break;
				}
				
			}
		});
		drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				WindowManager manager = (WindowManager)WorkbenchNavigationActivity.this.getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				tabHost.layout(novigation.getRight(),0, novigation.getRight()+display.getWidth(), display.getHeight());
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				
			}
		});
	}

	/**
	 * 检查版本
	 */
	private void checkVersion(){
		
		// Starts the version check service with the launcher icon, the update URL, sign "3" and
		// the upgradeReceiver action.
		Intent intents = new Intent(mActivity, CheckVersionIntentService.class);
		System.out.println("Constant.UPDATE_URL="+Constant.UPDATE_URL);
		intents.putExtra("iconId", R.drawable.tzllogo_launcher);
		intents.putExtra("checkVersionUrl", Constant.UPDATE_URL);
		intents.putExtra("sign", "3");
		intents.setAction("cn.mellerex.upgradeReceiver");
		startService(intents);
	
	}
	/**
	 * 开启定位服务
	 */
	private void initUploadGps(){
		// Starts the location service and registers one receiver for the show, remove and upgrade
		// broadcasts. From API 33 (TIRAMISU) it is registered as not exported, so broadcasts from
		// other apps do not reach it.
		Intent intent = new Intent(mActivity, FailedLocationService.class);
		startService(intent);
		notificationReceiver=new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("shownotification");
		filter.addAction("removenotification");
		filter.addAction(WorkAssistConstant.UPGRADE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver, filter);
		}
	}
	
	/**
	 * shownotification sets islocation and posts the notification at once; removenotification only
	 * clears the flag and leaves a posted notification in place. For UPGRADE, a non-empty upgrade
	 * extra replaces the mode and a non-empty downurl starts the change-log fetch.
	 */
	private class NotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("shownotification")){
				
				islocation=true;
				ShowNotification(getIntent());
				
			}else if(action.equals("removenotification")){
				
				islocation=false;
				
			}else if(action.equals(WorkAssistConstant.UPGRADE)){
				String downurlString=intent.getStringExtra("downurl");
				String upgrade= intent.getStringExtra("upgrade");
				if(StringUtils.isNotEmpty(upgrade)){
					WorkbenchNavigationActivity.this.upgrade=upgrade;
				}
				if(StringUtils.isNotEmpty(downurlString)){
					getUpdateLog(downurlString);
				}
				
				
			}
			
		}
		
	}
	/**
	 *删除在通知栏中的服务运行提示
	 */
	public void RemoveNotification(){
		
		// cancelAll removes every notification this app posted, not just NOTIFICATION_ID.
		// onDestroy calls this after unregistering the receiver, and failures are only printed.
		NotificationManager gpsNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		try {
			gpsNotifyManager.cancelAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}

	/**
	 *在通知栏中提示正在上传定位信息
	 */
	public void ShowNotification(Intent contentIntent) {

		// The tap opens contentIntent through a PendingIntent with request code 0 and flags 0.
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being cleared by the
		// user. Failures are only logged.
		gpsNotifyManager =					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			DebugLog.d("UploadGPS, ShowNotification");
			PendingIntent pending = PendingIntent.getActivity(mActivity, 0, contentIntent, 0);
			Notification.Builder builder = new Notification.Builder(this.getBaseContext());
			builder.setContentTitle(getString(cn.mellerex.libupdater.R.string.app_name));
			builder.setContentText(getString(cn.mellerex.libupdater.R.string.app_name));
			builder.setSmallIcon(R.drawable.anim_loading);
			builder.setContentIntent(pending);
			long when = System.currentTimeMillis();
			builder.setWhen(when);
			Notification nfc = builder.getNotification();
			nfc.flags |= Notification.FLAG_NO_CLEAR;
			nfc.flags |= Notification.FLAG_ONGOING_EVENT;
			nfc.flags |= Notification.FLAG_SHOW_LIGHTS;
			nfc.defaults = Notification.DEFAULT_LIGHTS;
			gpsNotifyManager.notify(NOTIFICATION_ID, nfc);
		} catch (Exception e) {
			DebugLog.d("UploadGPS, Exception:"+e.getMessage());
		}

		DebugLog.d("UploadGPS, setNotificationVisible");
	}
	/**
	 * 推送消息
	 */
	private void initPushMessage(){
		// Starts and enables the push agent with mRegisterCallback. A registration id that is
		// already available is uploaded at once, and onSuccess uploads it again, so the same token
		// can be sent twice.
		mPushAgent = PushAgent.getInstance(this);
	    //开启推送服务
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
	    String device_token = mPushAgent.getRegistrationId();
	    if(StringUtils.isNotEmpty(device_token)){
	    	Log.e(TAG,"initPushMessage:device_token="+device_token);
		    uploadDeviceToken(device_token);
	    }
	}
	
	

	/**
	 * The token is read inside the callback and its upload is posted to the handler. An empty
	 * token is skipped.
	 */
	public IUmengCallback mRegisterCallback = new IUmengCallback() {
		@Override
		public void onSuccess() {
			final String device_token = mPushAgent.getRegistrationId();
			handler.post(new Runnable() {
				@Override
				public void run() {
				    Log.e(TAG,"IUmengRegisterCallback mRegisterCallback:device_token="+device_token);
				    if(StringUtils.isNotEmpty(device_token)){
					    uploadDeviceToken(device_token);
				    }
				}
			});
		}

		@Override
		public void onFailure(String arg0, String arg1) {
			Log.e(TAG,"Can't getRegistrationId from PushAgent");
		}
	};
	
	/**
	 * 初始化传递参数
	 */
	private void initIntent(){
		// Copies the communication extra into moduleFalg when it is present; with no extras the
		// flag stays empty.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("communication")){
				moduleFalg = bundle.getString("communication");
			}
		}
	}
	
	/**
	 * 添加底部菜单对应的页面
	 */
	private void addTabHost() {
		
		// 获得包管理对象
		PackageManager pm = getPackageManager();
		logger.debug("底部菜单添加页面");
		
		// Tags and indicators "0", "1" and "2" match the indices that setCurrentTab uses
		// elsewhere.
		tabHost.setup(activityGroup);
		tabHost.setOpenAnimation(isFirst);
		//首页
		Intent homeIntent = new Intent(this, WorkbenchHomeActivity.class);
		homeIntent.putExtra("isShowTask", true);
		// Passes this activity itself as a Serializable extra, which relies on the class
		// implementing Serializable.
		homeIntent.putExtra("workbenchNavigationActivity", (Serializable) mActivity);
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0").setContent(homeIntent));
		//菜单
		Intent menuIntent = new Intent(this, WorkbenchMenuActivity.class);
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1").setContent(menuIntent));
		//通讯录
		
		Intent contactIntent = new Intent();
		contactIntent.setAction("cn.mellerex.modularcontact");
		contactIntent.putExtra("listType", 0);
		
		//判断模块是否存在
		
		if(contactIntent.resolveActivity(pm)!=null){
			tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2").setContent(contactIntent));
		}
	}
	
	private void initTabHost(){
		tabHost.setCurrentTab(0);
		homeRadioButton.setChecked(true);
	}
	
	/**
	 * Index of the tab last shown by the radio listener: 0 home, 1 menu, 2 contacts. It defaults
	 * to 0.
	 */
	private int currentActivity;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean out = false;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(System.currentTimeMillis() - mExitTime > 2000){
				ToastUtils.showMsgShort(mActivity, "再按一次返回键退出程序");
				mExitTime = System.currentTimeMillis();
			}else{
				int networkType=NetworkUitls.getConnectedType(mActivity.getApplicationContext());
					// The failed-file service is stopped when getConnectedType returns 0 or a
					// relaunch is pending. The upload service is stopped when the device is
					// offline or relaunching and the service is running.
					if (networkType == 0 || WorkAssistApplication.load_relaunch) {
						Intent intent2 = new Intent(mActivity, FailedFileService.class);
						mActivity.stopService(intent2);
					}
					if(!NetworkUitls.isConnected(mActivity) || WorkAssistApplication.load_relaunch){
						//取消当前网络连接任务
						if(CommonUtils.isServiceRunning(mActivity, QiLiuHttpUploadFileService.class.getName()) ){
							mActivity.stopService(new Intent(mActivity,QiLiuHttpUploadFileService.class));
						}
					}
				finish();
				exitApp();
				//补丁，查询补丁
				if (WorkAssistApplication.load_relaunch) {
					WorkAssistApplication.load_relaunch = false;
					SophixManager.getInstance().killProcessSafely();
				} else {
					SophixManager.getInstance().queryAndLoadNewPatch();
				}
			}
			out = true;
		}else{
			out = super.dispatchKeyEvent(event);
		}
		return out;
	}
	
	@Override
	protected void onDestroy() {
		// Set first, so the polling thread stops at its next loop check.
		destroyed = true;
		super.onDestroy();
		
		String isPttFlag=LoginInfo.getIsPttFlag(this);
		if("1".equals(isPttFlag)){// 有权限则通知组件关闭
			// When the PTT flag is "1", FirstActivity is started with isfinish true, matching the
			// start made in onCreate.
			Intent intent = new Intent("cn.mellerex.modular.qchat.main.FirstActivity");
			PackageManager pm = getPackageManager();
			ComponentName cn = intent.resolveActivity(pm);
			if(cn == null) {
				Log.e(TAG, "FirstActivity Not Found ！！！");
			} else {
				intent.putExtra("isfinish", true);
				startActivity(intent);
			}
			
		}
		// Each receiver is unregistered only if it was created, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		if(notificationReceiver!=null){
			DebugLog.d("NavigationActivity取消广播注册");
			unregisterReceiver(notificationReceiver);
			RemoveNotification();
		}
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		if(bootReceiver!=null){
			unregisterReceiver(bootReceiver);
		}
		if(mConnection!=null){
			unbindService(mConnection);
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onstart");
	}
	
	/**
	 * 注册广播，监听网络状态改变事件
	 */
	private void initBootReceivers(){
		// Listens for CONNECTIVITY_ACTION; the receiver restarts the failed-file service when
		// Wi-Fi connects.
		bootReceiver = new BootReceiver();//实例化广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//加入一个监听动作
		logger.debug("注册广播");
		registerReceiver(bootReceiver, filter);//注册广播事件
	}
	
	//写一个接口来实现radioButton的点击
	public interface IOnRadioButtonClick{
		public void radioBtnClick();
	}
	
	public class BootReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// 判断WIFI是否已经连接
			
				ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// On each connectivity change, the failed-file service is started only if the
				// Wi-Fi info reports connected, getConnectedType returns 1 and the service is not
				// already running.
				NetworkInfo wifiInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				System.out.println("wifiInfo.isConnected()="+wifiInfo.isConnected());
				if(wifiInfo.isConnected() ){
					int networkType=NetworkUitls.getConnectedType(mActivity.getApplicationContext());
					if(networkType == 1  && !CommonUtils.isServiceRunning(mActivity, FailedFileService.class.getName())){		
						startService(new Intent(mActivity, FailedFileService.class));
					}
				}	
			}
		
	}
	protected void dialogProductService() {
		// The negative button carries the update-now label and starts ProductService; the other
		// button only dismisses. setCancelable is not called.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("数据更新提示");
		builder.setMessage("企业产品数据有更新，是否现在更新？");
		builder.setMessageGravity(Gravity.LEFT);
		builder.setNegativeButton("马上更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent productIntent = new Intent(mActivity, ProductService.class);
						startService(productIntent);
					}
				});
		builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog alertDialog = builder.create();
		alertDialog.show();
	}
	protected void dialog(String message, final String url) {
		// Shows the change log with an upgrade button that starts CompulsoryDownService with url.
		// In mode "1" the dialog is non-cancelable, has no later button and finishes the activity
		// after the download starts. Mode "0" adds the later button; any other mode gives neither
		// setCancelable(false) nor a later button.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("版本更新说明");
		builder.setMessage(message);
		if (upgrade.equals("1")) {
			builder.setCancelable(false);
		}
		builder.setMessageGravity(Gravity.LEFT);

		builder.setNegativeButton("确认升级",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intents = new Intent(mActivity, CompulsoryDownService.class);
						intents.putExtra("checkVersionUrl", url);
						startService(intents);
						if (upgrade.equals("1")) {
						if (!NetworkUitls.isConnected(mActivity)
								&& CommonUtils.isServiceRunning(mActivity,QiLiuHttpUploadFileService.class.getName())) {
							mActivity.stopService(new Intent(mActivity,QiLiuHttpUploadFileService.class));
						}
						finish();
						}
					}

				});
		if (upgrade.equals("0")) {
		builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		}
		CustomDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * 得到用户信息 
	 * 并显示
	 */
	
   private void getUserInfo(){
	   
	    
	   // Shows the login name at once; the worker thread below then polls the contact store every
	   // 500 ms.
	   prosonalID=LoginInfo.getUserId(getApplicationContext());
	   realName=LoginInfo.getuserRealName(getApplicationContext());
	   tv_name.setText(realName);

	   
				new Thread(new Runnable() {
				
					@Override
					public void run() {
						
						try {
							// Loops until destroyed, or until the contact has a non-empty group
							// and name while the contact-service flag is not "true". Only then is
							// FRESH_VIEW sent, so the placeholders stay while the contact list
							// loads.
							while(!destroyed){//防止，第一次获取到个人信息，地址和角色是null的情况
						Thread.sleep(500);
						contact=icontactBiz.findContactUser(prosonalID, mActivity);
								if (contact != null) {
									
									
								// These fields are overwritten on each poll that finds a contact,
								// from this worker thread. The handler reads them when FRESH_VIEW
								// is delivered.
								groupName=contact.orgGroupName;
								realName=contact.userRealName;
								String contactservice=LoginInfo.getContactService(mActivity);
								//并显示
								if(groupName!=null&& realName!=null&& !groupName.equals("") && !realName.equals("")
										&& (contactservice==null || contactservice.equals("") || !contactservice.equals("true"))) {
									Message msg = Message.obtain();
									msg.arg1 = FRESH_VIEW;
									handler.sendMessage(msg);
									break;
								}
							}
						}
						} catch (CommonException e) {
							// A CommonException is printed. Any other exception, including the
							// InterruptedException from sleep, is swallowed. Either way polling
							// ends.
							e.printStackTrace();
						} catch (Exception e) {
						}
					}
				}).start();
				
		}
	    /**
	     * Created in the field initializer on the main thread, so it binds to the main looper and
	     * every branch runs on the UI thread.
	     */
	    private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case FRESH_VIEW:
					tv_name.setText(realName);
					tv_orgName_setting.setText(groupName);
					 				 
					break;
				 // Failures are only logged, with the status and message.
				 case UPLOAD_TOKEN:
					 if(msg.what!=FRESH_VIEW){
						 Log.e(TAG,"UPLOAD_TOKEN:error="+msg.what+"--"+msg.obj);
					 }
					 break;
				 case REFLASH_SETTINGMENU:
					 // what 0 opens the drawer; any other value only logs.
					 if (msg.what == 0) {
						 Log.e("onRestoreInstanceState", "settingmenu isopen!");
						 drawer.openDrawer(novigation);
					 } else {
						 Log.e("onRestoreInstanceState", "settingmenu !!isopen!");
					 }
					 break;
				case UPLOAD_LOG:
					// On success the change log is shown with the download url from obj, but only
					// if it was loaded. On failure, mode "0" shows a toast. Any other mode
					// finishes the activity, exits the app and calls System.exit(0).
					if (msg.what == FRESH_VIEW) {
						if (changeLog != null) {
							dialog(changeLog.changeLog, (String)msg.obj);
						
						}
					} else {
						if (upgrade.equals("0")) {
							ToastUtils.showMsgShort(
									mActivity, "版本信息获取失败");
						}else{
							ToastUtils.showMsgShort(
									mActivity, "版本信息获取失败,请重新登录");
						if (!NetworkUitls.isConnected(mActivity)
								&& CommonUtils.isServiceRunning(mActivity,
										QiLiuHttpUploadFileService.class.getName())) {
							mActivity.stopService(new Intent(mActivity,
									QiLiuHttpUploadFileService.class));
						}
							finish();
							exitApp();
						
							System.exit(0);
					}
					}
					break;
				case ATT_TIME:
					if (msg.what == FRESH_VIEW) 
					{
						// Reminder offsets are read only when reminders are enabled; otherwise
						// before and after stay 0.
						String attbefore = LoginInfo.IsAttRemind(mActivity);
						int before = 0;
						int after = 0; 
						if(attbefore!=null && !attbefore.equals("") && attbefore.equals("true") ){
							String beforeString = LoginInfo.getAttendanceBefore(mActivity);
							if (beforeString != null && !beforeString.equals("")) {
								before =  Integer.parseInt(beforeString);
							}
							
							String afterString = LoginInfo.getAttendanceAfter(mActivity);
							if (afterString != null && !afterString.equals("")) {
								after =  Integer.parseInt(afterString);
							}
						}
							List<TimeCache> tCaches = new ArrayList<TimeCache>();
							SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String currentTime = sdfDateFormat.format(new Date());
							// No data or an empty calendar list leaves tCaches empty, so an empty
							// JSON list is stored. Days whose calendarRem is 休 or 假 are skipped.
							if ((attTime != null) && (attTime.attCalendarList != null) && (attTime.attCalendarList.size() != 0) ) {
								for (int i = 0; i < attTime.attCalendarList.size(); i++) {
									AttTimeCount.AttTimeInfo attTimeInfo = attTime.attCalendarList.get(i);
									if(attTimeInfo.calendarRem.equals("休")||attTimeInfo.calendarRem.equals("假")){
										continue;
									}else {
										for (int j = 0; j < attTimeInfo.attTime.size(); j++) {
											AttTimeCount.AttTimeInfo.AttTime att = attTimeInfo.attTime.get(j);
											// attAsk picks the reminders for a time slot: 0 none,
											// 1 start, 2 end, 3 both. Other values add nothing.
											if (att.attAsk == 0) {
												continue;
											}else if (att.attAsk == 1) {
												TimeCache tc = new TimeCache();
												tc.calendarDate = attTimeInfo.calendarDate;
												tc.attTime = att.attBeginTime;
												tc.timeType = 1;
												String string1 = att.attBeginTime;
												String[] string2 = string1.split(":");
												// The start minute minus before is kept as a plain
												// int with no borrow into the hour. Example: a start
												// of 08:30 with before 10 gives 08:20. The entry is
												// kept when DateUtils.compareDate returns true for
												// the current time and that value.
												int time1 = Integer.parseInt(string2[1])-before;
												if (DateUtils.compareDate(currentTime, tc.calendarDate + " " + string2[0] + ":" + time1)) {
													tCaches.add(tc);
												}
											} else if (att.attAsk == 2) {
												TimeCache tc = new TimeCache();
												tc.calendarDate = attTimeInfo.calendarDate;
												tc.attTime = att.attEndTime;
												tc.timeType = 2;
												String string3 = att.attEndTime;
												String[] string4 = string3.split(":");
												// The end minute plus after. Example: an end of
												// 17:30 with after 15 gives 17:45.
												int time2 = Integer.parseInt(string4[1])+after;
												if (DateUtils.compareDate(currentTime, tc.calendarDate + " " + string4[0] + ":" + time2)) {
													tCaches.add(tc);
												}
											} else if (att.attAsk == 3) {
												TimeCache tc1 = new TimeCache();
												tc1.calendarDate = attTimeInfo.calendarDate;
												tc1.attTime = att.attBeginTime;
												tc1.timeType = 1;
												String string1 = att.attBeginTime;
												String[] string2 = string1.split(":");
												int time1 = Integer.parseInt(string2[1])-before;
												if (DateUtils.compareDate(currentTime, tc1.calendarDate + " " + string2[0] + ":" + time1)) {
													tCaches.add(tc1);
												}
												
												TimeCache tc2 = new TimeCache();
												tc2.calendarDate = attTimeInfo.calendarDate;
												tc2.attTime = att.attEndTime;
												tc2.timeType = 2;
												String string3 = att.attEndTime;
												String[] string4 = string3.split(":");
												int time2 = Integer.parseInt(string4[1])+after;
												if (DateUtils.compareDate(currentTime, tc2.calendarDate + " " + string4[0] + ":" + time2)) {
													tCaches.add(tc2);
												}
											}
										}
									}
								}
							}
						
	
						for (int i = 0; i < tCaches.size(); i++) {
							TimeCache tc = tCaches.get(i);
							System.out.println(tc.calendarDate + "," + tc.attTime + "," + tc.timeType);
						}
						// The kept entries are serialized to JSON and stored under
						// attendance_time, replacing the earlier list. When the fetch failed, this
						// whole block is skipped and the old list remains.
						Type o = new TypeToken<List<TimeCache>>(){}.getType();
						String menuListJson = JsonUtils.getJsonFromList(tCaches, TimeCache.class,o);
						LoginInfo.setValue(mActivity, "attendance_time", menuListJson);
					}
					
					// This runs whether or not the fetch succeeded. cancel removes only an alarm
					// whose PendingIntent matches this action, component and request code 0.
					Intent intents = new Intent(mActivity, BootBroadcastReceiver.class);
					intents.setAction("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action");
					PendingIntent sender = PendingIntent.getBroadcast(mActivity, 0, intents, 0);
					AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
					// 取消已设置的考勤提醒闹钟
					am.cancel(sender);
					
					String attbefore = LoginInfo.IsAttRemind(mActivity);
					// SetAlarmService is restarted only when reminders are enabled; otherwise the
					// cancelled alarm stays off.
					if(attbefore!=null && !attbefore.equals("") && attbefore.equals("true") ){
						Intent intent1 = new Intent(mActivity, SetAlarmService.class);
						startService(intent1);
					}
					break;
				default:
					break;
				}
			}
	    	
	    };
		
	/**
	 * Fetches the change log on a worker thread. On success, what is FRESH_VIEW and obj the
	 * download url; on CommonException, what is the status and obj the exception.
	 */
	private void getUpdateLog(final String url){
		Message msg = new Message();
		msg.arg1 = UPLOAD_LOG;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String uploadurlString = Constant.UPDATE_URL;
					// softID is the text after the last '=' in UPDATE_URL; for example, a URL
					// ending in id=42 yields 42. With no '=', lastIndexOf gives -1 and the whole
					// URL is used.
					String softID = uploadurlString.substring(uploadurlString.lastIndexOf("=") + 1,uploadurlString.length());
					changeLog = biz.getUploadLog(softID);
					msg.what = FRESH_VIEW;
					msg.obj = url;
				}catch(CommonException e){
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
		
		private void getAttTime(){
			
			// The session id is stored in URLs.jsessionId before the worker thread sends its
			// request.
			URLs.jsessionId=LoginInfo.getSessionId(this);
			 
			final  Message msg = new Message();
			msg.arg1 = ATT_TIME;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The window runs from today to six days ahead, seven dates in all, both
						// formatted yyyy-MM-dd. The handler's ATT_TIME branch runs on failure as
						// well.
						SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String startTime = sdfDateFormat.format(new Date());
						Calendar calendars = Calendar.getInstance();
						calendars.add(Calendar.DATE, 6);
						String endTime = sdfDateFormat.format(calendars.getTime());
						
						attTime = biz.getAttTime(startTime,endTime);
						msg.what = FRESH_VIEW;
					} catch (CommonException e) {
							msg.what = e.getStatus();
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}).start();
			
		}
		@Override
		protected void onPause() {
			// Analytics are paused first. While islocation is set, the ongoing notification is
			// posted again.
			UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
			UmsAgent.onPause(this);
			super.onPause();
			
			if(islocation){
				 ShowNotification(getIntent());
			}
			super.onPause();
		}    
		@Override
		protected void onResume() {
			// Analytics are resumed before super.onResume.
			UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
			UmsAgent.onResume(this);
			super.onResume();
		}
		@Override
		public void onRestoreInstanceState(Bundle state) {
			// Restores the drawer state saved under isopen. The open or close is posted to the
			// drawer's queue rather than run immediately.
			super.onRestoreInstanceState(state);
			
			if(state.getBoolean("isopen")){
				drawer.post(new Runnable() {
					
					@Override
					public void run() {
						drawer.openDrawer(novigation);
					}
				});
			}else{
				drawer.post(new Runnable() {
					
					@Override
					public void run() {
						drawer.closeDrawer(novigation);
					}
				});
			}
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Records whether the drawer is open so onRestoreInstanceState can reapply it.
			outState.putBoolean("isopen", drawer.isDrawerOpen(novigation));
			super.onSaveInstanceState(outState);
		}
		/**
		 * 上传device_token与userid
		 * @param token
		 */
		private void uploadDeviceToken(final String token){
			// obtainMessage ties the message to handler. The finally block sends it whether the
			// upload succeeded or threw a CommonException.
			Message msg = handler.obtainMessage();
			msg.arg1 = UPLOAD_TOKEN;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// biz must already exist; init creates it before initPushMessage.
						biz.uploadDeviceToken(token, LoginInfo.getUserId(mActivity));
						msg.what = FRESH_VIEW;
					} catch (CommonException e) {
						msg.what = e.getStatus();
						msg.obj = e.message;
					}finally{
						handler.sendMessage(msg);
					}
				}
			}).start();
			
		}
	
}
