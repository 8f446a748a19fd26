/*
 * Runs the trial-environment login screen on top of the shared login layout, relabelling the
 * layout for an account-and-password sign-in. A login attempt moves through a chain of steps, each
 * run off the main thread or over HTTP and reported back to one Handler tagged by msg.arg1:
 * account login, then fetching the login parameters, then comparing resource versions, then
 * fetching the menu if needed. The fields loginParamsDto, menuLists, oldResources, newResources
 * and oldUserId carry state between these steps and are read later by skipHome. The chain ends by
 * starting the workbench activity and finishing this one.
 */
package cn.mellerex.appworkassist.trialEntrance;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.LoginByAccountActivity;
import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.appworkassist.utils.LoginUtils;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.ServerResponse;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.SysInfo;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.login)
public class TrialEntranceActivity extends NoImageTitleActivity {
	/** 包名 */
    private static final String PACKAGE_NAME = "cn.mellerex.appworkassist";
	@ViewInject(R.id.iv_mobile_delete)
	private ImageView iv_mobile_delete;
	@ViewInject(R.id.iv_code)
	private ImageView iv_code;

	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;

	@ViewInject(R.id.tv_question)
	private TextView tv_question;
	@ViewInject(R.id.tv_hint)
	private TextView tv_hint;
	@ViewInject(R.id.version_name)
	private TextView version_name;

	@ViewInject(R.id.ry_hint)
	private RelativeLayout ry_hint;
	@ViewInject(R.id.layout_phone)
	private RelativeLayout layout_phone;
	@ViewInject(R.id.layout_code)
	private RelativeLayout layout_code;

	/**
	 * These three values go in msg.arg1 so the shared handler knows which step posted the message;
	 * msg.what then carries a status code, where 1000 means success.
	 */
	private final int LOGIN_RESULT = 1;
	private final int GET_MENU_RESULT = 2;
	private final int GET_OTHER_RESULT = 3;
	private ILoginBiz biz;
	private LoadingDialog loadingDialog;

	@ViewInject(R.id.tv_free_experience)
	private TextView tv_free_experience;
	@ViewInject(R.id.view_codeline)
	private TextView view_codeline;
	private Context mContext;

	private SysInfo sysInfo;
	private List<MenuItemDto> menuLists;// 主菜单列表
	private LoginParamsDto loginParamsDto;
	/**
	 * Starts as an empty string so compareMenu can compare it with equals even when loginParamsDto
	 * has no versions.
	 */
	private String newResources = "";// 新的资源版本
	private String oldResources;// 旧的资源版本
	@ViewInject(R.id.tv_exit)
	private TextView tv_exit;
	@ViewInject(R.id.dv_view2)
	private View dv_view2;
	@ViewInject(R.id.dv_view)
	private View dv_view;

	@ViewInject(R.id.btn_manage_login)
	private Button btn_manage_login;
	@ViewInject(R.id.btn_manage_login2)
	private Button btn_manage_login2;
	/**
	 * Read in saveDate before LoginUtils.saveDate runs, so it holds the user id stored before this
	 * login; skipHome passes it to LoginUtils.setLoginInfo.
	 */
	private String oldUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this);
		mContext = this;
		version_name.setText("<体验环境>");
		version_name.setVisibility(View.VISIBLE);
		et_mobile.setHint("请输入体验账号");
		// Caps the account field at 50 characters.
		et_mobile.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		et_code.setHint("请输入密码");
		// The password variation needs the text class combined with it for the field to mask its
		// input.
		et_code.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		tv_question.setText("没有账号，去申请>");
		tv_free_experience.setText("返回正式登录");
		
		tv_hint.setText("账号或密码错误");
		// The layout's tv_code and view_codeline are hidden here, leaving a plain account and
		// password form.
		tv_code.setVisibility(View.GONE);
		view_codeline.setVisibility(View.GONE);
	}

	@Override
	public void setListener() {

		iv_mobile_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_mobile.setText("");

			}
		});

		iv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_code.setText("");
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked before the password, so when both are empty only the
				// account prompt is shown.
				if (StringUtils.isEmpty(et_mobile.getText().toString())) {

					judge("请输入登陆账号");

				} else if (StringUtils.isEmpty(et_code.getText().toString())) {

					judge("请输入密码");

				} else {
					loginByAccount();
				}

			}
		});

		tv_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(TrialEntranceActivity.this,
						ApplyForTryingActivity.class);

			}
		});
		
		tv_free_experience.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets loginType to "1" before leaving; saveDate sets it to "-1" after a
				// successful trial login.
				LoginInfo.setValue(TrialEntranceActivity.this, "loginType", "1");
				skipActivity(TrialEntranceActivity.this, LoginByAccountActivity.class);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
			}
		});
	}

	@Override
	public void init() {
		biz = new LoginBizImpl();
		SysInfo.getInstance().init(this);
		sysInfo = SysInfo.getInstance();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setContent("正在登录...");

	}

	// 账号登录
	private void loginByAccount() {
		loadingDialog.show();

		// The login call runs on a worker thread, and the result reaches the UI only through the
		// handler message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = LOGIN_RESULT;

				try {
					Map<String, Object> list = biz.loginByAccountAndPassword(
							et_mobile.getText().toString(), et_code.getText()
									.toString(), getVersionName(),
							sysInfo.getOsVersion(), sysInfo.getVersionCode(),
							sysInfo.getPhoneModel(), sysInfo.getImei());
					// Runs only if the login call did not throw, so local login data is written
					// just for successful logins.
					saveDate(list);
					msg.what = 1000;
				} catch (CommonException e) {
					// A failed login puts the exception's status in msg.what, and the handler maps
					// it to a message for the user.
					msg.what = e.getStatus();
					msg.obj = e;
					Log.e("msg1", msg.what + "");
				} finally {
					// The finally block makes sure the message is sent on success and on failure
					// alike, so the handler always gets a result.
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.arg1) {

			// 初始登陆
			case LOGIN_RESULT:

				switch (msg.what) {
				case 1000:
					getOtherMessage();

					break;

				// These four status codes are shown as a network problem; any other code other
				// than 1000 is shown as a wrong account or password.
				case 8007:
				case 8002:
				case 8001:
				case 8005:
					judge("当前网络不给力,请检查网络后再试");
					break;
				default:
					judge("账号或密码错误");

					break;
				}

				break;

			// 菜单列表
			case GET_MENU_RESULT:

				// Only menuLists is checked here, not msg.what or msg.obj. With no new menu, an
				// earlier stored resource version lets the user go on with the saved menu; without
				// one the login stops with a network message.
				if (menuLists == null) {
					if (StringUtils.isNotEmpty(oldResources)) {
						skipHome();
					} else {

						judge("当前网络不给力,请检查网络后再试");
					}
				} else {
					try {

						// The menu is stored as JSON under "menu" together with the new resource
						// version, so the next login can tell whether the menu needs fetching
						// again.
						Type type = new TypeToken<List<MenuItemDto>>() {
						}.getType();
						String menuListJson = JsonUtils.getJsonFromList(
								menuLists, MenuItemDto.class, type);
						LoginInfo.setValue(TrialEntranceActivity.this, "menu",
								menuListJson);

						LoginInfo.setValue(TrialEntranceActivity.this,
								"resources", newResources);

						skipHome();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
			case GET_OTHER_RESULT:
				// compareMenu runs whatever status msg.what holds; loginParamsDto keeps whatever
				// value it had before.
				compareMenu();

				break;

			default:
				break;
			}
		};
	};

	// 比较菜单
	private void compareMenu() {
		// For example, stored "3" and new "4" leads to a menu fetch, equal values lead straight to
		// skipHome, and an empty stored value always leads to a fetch.
		oldResources = LoginInfo.getResources(TrialEntranceActivity.this);
		// 获取版本号
		if (loginParamsDto != null && loginParamsDto.versions != null) {
			newResources = loginParamsDto.versions.resources;
		}
		if (StringUtils.isNotEmpty(oldResources)) {// 不是新的资源包
			if (!oldResources.equals(newResources)) {// 版本不同，更新菜单
				getMenu();
			} else {
				skipHome();
			}
		} else {// 从来没有登录过
			getMenu();
		}

	}

	// 获取菜单
	private void getMenu() {
		// The session id saved during login is placed into the module list URL template.
		String url = String.format(Constant.MODULE_LIST_URL,
				LoginInfo.getSessionId(getApplicationContext()));

		DebugLog.d("主界面信息接口url=" + Constant.MODULE_LIST_URL);
		HttpClient httpClient = new HttpClient(TrialEntranceActivity.this);

		httpClient.get(url, new HttpClient.HttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
				DebugLog.d("主界面信息接口result=" + result);
				Message msg = handler.obtainMessage();
				msg.arg1 = GET_MENU_RESULT;

				try {
					switch (resultCode) {
					case SUCESS:
						// An empty body leaves menuLists unchanged, and the handler treats that as
						// having no new menu.
						if (TextUtils.isEmpty(result)) {
							msg.what = 0;
							msg.obj = "服务器暂时无法访问，请稍候再重试！";
						} else {
							ServerResponse response = JsonUtils
									.getObjectFromJson(result,
											ServerResponse.class);
							// The menu is parsed only when the server status is 1000 and the
							// result is non-empty; otherwise menuLists keeps its earlier value.
							if (response != null
									&& response.status == 1000) {
								// 解析菜单列表
								Type type = new TypeToken<List<MenuItemDto>>() {
								}.getType();
								if (StringUtils.isNotEmpty(response.result)) {
									menuLists = JsonUtils.getListFromJson(
											response.result, type);
								}
							}
						}
						break;

					case FAILED:// 请求失败
						msg.what = 0;
						msg.obj = "主界面加载失败,请重新登录！";
						break;
					default:
						break;
					}
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "主界面加载失败,请重新登录！";
				} finally {
					// Sent from finally so that the handler gets GET_MENU_RESULT even if parsing
					// throws.
					handler.sendMessage(msg);
				}

			}
		});
	}

	// 获取其它信息
	private void getOtherMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = GET_OTHER_RESULT;

				try {
					// The returned parameters are kept in a field because compareMenu reads their
					// resource version and skipHome passes them on to LoginUtils.
					loginParamsDto = biz.getOtherMessage();
					msg.what = 1000;
				} catch (CommonException e1) {
					msg.what = e1.getStatus();
					msg.obj = e1;

				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	// 跳转至主界面
	private void skipHome() {
		loadingDialog.dismiss();
		// Called from both the version match path and the menu path, so the login info is written
		// just before every move to the workbench.
		LoginUtils.setLoginInfo(loginParamsDto, this, oldUserId);
		Intent intent = new Intent();
		// The workbench is reached through an implicit intent action rather than a class name.
		intent.setAction("cn.mellerex.appworkassist.workbench");
		startActivity(intent);
		// Finishing stops Back from returning to the login screen; the fade transition is applied
		// right after.
		finish();
		// 设置界面的切换动画
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	// 账号输入框播放提示动画

	private void judge(String content) {

		ry_hint.setVisibility(View.VISIBLE);
		tv_hint.setText(content);
		// The hint fades from fully visible to transparent over 3000 ms, then is made INVISIBLE so
		// it stays hidden once the animation ends.
		AlphaAnimation animLogo_background = new AlphaAnimation(1.0f, 0.0f);
		animLogo_background.setDuration(3000);
		ry_hint.startAnimation(animLogo_background);
		animLogo_background.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ry_hint.setVisibility(View.INVISIBLE);
			}
		});

	}

	private void saveDate(Map<String, Object> map) {
		// 保存用户名、账号等信息到本地
		oldUserId = LoginInfo.getUserId(this);
		LoginUtils.saveDate(map, this);
		
		String typeString = LoginInfo.getLoginType(mContext);
		// Whatever value was stored before, loginType ends up as "-1" after a trial login.
		if(StringUtils.isEmpty(typeString) || !typeString.equals("-1")){
			LoginInfo.setValue(this, "loginType", "-1");
		}
	}
	
	private String getVersionName(){
		
		String versionName = null;
		
		try {
			// Looks up the version name by the fixed package name; if that package is not found,
			// this returns null and null is sent with the login.
			PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME,0);
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}

	/**
	 * 友盟页面统计
	 */
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass()
				.getName());
		super.onPause();
	}

	/**
	 * Pairs with onPause so the analytics helper records this screen's resume and pause.
	 */
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
				.getName());
		super.onResume();
	}
}
