/*
 * Runs a phone-number and SMS-code sign-in screen and, once sign-in succeeds, loads server
 * settings and the menu before opening the workbench. Worker threads call ILoginBiz and post
 * Messages to one main-thread Handler. In each Message, arg1 names the step and what carries a
 * status, with 1000 meaning success. Each handler branch starts the next step, so the chain runs
 * login, getOtherMessage, compareMenu, optionally getMenu, then skipHome, with fields such as
 * loginParamsDto, oldResources, newResources, menuLists and oldUserId carrying data between steps.
 * A second mode, set by an intent extra or by certain failure codes, swaps the form for an error
 * hint and unlocks a two-button touch entry to ManageLogin.
 */
package cn.mellerex.appworkassist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.appworkassist.trialEntrance.TrialEntranceActivity;
import cn.mellerex.appworkassist.utils.LoginUtils;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.ServerResponse;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.http.HttpClient.HttpListener;
import cn.mellerex.common.library.http.HttpClient.HttpResultCode;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.SysInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto.SubModule;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.login)
public class LoginByAccountActivity extends NoImageTitleActivity
{
    /**
     * 手机号码层
     */
    @ViewInject(R.id.layout_phone)
    private RelativeLayout layout_phone;

    /**
     * 验证码层
     */
    @ViewInject(R.id.layout_code)
    private RelativeLayout layout_code;

    @ViewInject(R.id.dv_view)
    private View dv_view;

    @ViewInject(R.id.dv_view2)
    private View dv_view2;

    /**
     * 手机号码
     */
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;

    /**
     * Free-trial link that opens TrialEntranceActivity; hideView makes it invisible in error mode.
     */
    @ViewInject(R.id.tv_free_experience)
    private TextView tv_free_experience;

    /**
     * Exit link, made visible only by hideView; a click just finishes the activity.
     */
    @ViewInject(R.id.tv_exit)
    private TextView tv_exit;

    /**
     * Overlay holding tv_hint; judge shows it and fades it out, while hideView leaves it shown
     * with the error text.
     */
    @ViewInject(R.id.ry_hint)
    private RelativeLayout ry_hint;

    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;

    /**
     * 手机号码删除图片
     */
    @ViewInject(R.id.iv_mobile_delete)
    private ImageView iv_mobile_delete;

    /**
     * 验证码
     */
    @ViewInject(R.id.et_code)
    private EditText et_code;

    /**
     * 管理登录入口（与btn_manage_login2同时按下）
     */
    @ViewInject(R.id.btn_manage_login)
    private Button btn_manage_login;

    /**
     * 管理登录入口（与btn_manage_login同时按下）
     */
    @ViewInject(R.id.btn_manage_login2)
    private Button btn_manage_login2;

    /**
     * 验证码删除图片
     */
    @ViewInject(R.id.iv_code)
    private ImageView iv_code;

    /**
     * 获取验证码
     */
    @ViewInject(R.id.tv_code)
    private TextView tv_code;

    /**
     * 登录
     */
    @ViewInject(R.id.btn_login)
    private Button btn_login;

    /**
     * 登录接口service层
     */
    private ILoginBiz biz;

    /**
     * 帮助
     */
    @ViewInject(R.id.tv_question)
    private TextView tv_question;

    /**
     * Values of Message.arg1 that tell the shared handler which step a message reports; the status
     * travels in Message.what instead.
     */
    private final int GETCODE = 0; // 验证码

    private final int LOGIN = 1; // 登录

    private final int LOGIN_RESULT = 2; // 登陆结果

    private final int GET_MENU_RESULT = 3; // 获取菜单结果

    /**
     * Sent by runnable on each tick while count is above zero.
     */
    private final int ReflashInterface = 4; // 刷新图标界面

    /**
     * Sent by runnable once count has already reached zero; the handler then re-enables the code
     * button and resets count.
     */
    private final int CountdownFinish = 5; // 获取验证码秒数倒计时结束

    /**
     * Reports the outcome of getOtherMessage.
     */
    private final int GET_OTHER_RESULT = 6; //  获取服务器端获取信息

    /**
     * Device details that the login thread sends; assigned in init only after SysInfo has been
     * initialized with this activity.
     */
    private SysInfo sysInfo;

    private LoadingDialog loadingDialog;

    /**
     * Menu version reported by the server, filled in compareMenu; it is stored under "resources"
     * only after the filtered menu has been saved. It starts empty rather than null.
     */
    private String newResources = "";

    /**
     * Version stored locally, read in compareMenu; when non-empty it also lets a failed menu fetch
     * still proceed to skipHome.
     */
    private String oldResources;

    /**
     * User id read before this login's response is saved, later handed to LoginUtils.setLoginInfo
     * in skipHome.
     */
    private String oldUserId = "";

    /**
     * Set only by getMenu when the server answers status 1000 with a non-empty result; while it
     * stays null the GET_MENU_RESULT branch treats the fetch as failed.
     */
    private List<MenuItemDto> menuLists;// 当前加载的功能模块集合

    /**
     * Seconds left on the code-request countdown; the branches that stop the countdown set it back
     * to 60.
     */
    private int count = 60;

    /**
     * Starts as an empty instance and is replaced by the result of biz.getOtherMessage;
     * compareMenu reads its versions and skipHome passes it to LoginUtils.
     */
    private LoginParamsDto loginParamsDto = new LoginParamsDto();

    /**
     * True for the normal form; false in error mode, where the login button opens LoginActivity
     * instead of submitting.
     */
    private boolean showView = true;

    /* 本地登陆失败的消息 */
    private String wrongLoginInfo;

    /**
     * Each flag is true while its manage button is held down; a press on one button while the
     * other's flag is set opens ManageLogin.
     */
    private boolean is_btn_manage_login = false;

    private boolean is_btn_manage_login2 = false;

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        // Injection must come before init and setListener, which both use the injected views.
        injectView();
        init();

        setListener();
        // A missing extra defaults to true, meaning the normal form.
        showView = getIntent().getBooleanExtra("showView", true);
        wrongLoginInfo=getIntent().getStringExtra("wrongLoginInfo");
        if (!showView)
        {
            hideView(wrongLoginInfo);
        }else{
        	// In the normal form both manage buttons start disabled.
        	btn_manage_login.setEnabled(false);
        	btn_manage_login2.setEnabled(false);
        }
        // The stored IMSI may be null; the login thread swaps null for an empty string before
        // sending it.
        imsi=LoginInfo.getIMSI(getApplicationContext());

    }

    private void hideView(String wrongLoginInfo)
    {
        // Enters error mode: input rows, dividers and the trial link become INVISIBLE, so they
        // keep their space. The hint and exit link appear, and showView turns false so the login
        // button leads to LoginActivity. A null or empty message falls back to a default text.
        showView = false;
        layout_phone.setVisibility(View.INVISIBLE);
        layout_code.setVisibility(View.INVISIBLE);
        dv_view.setVisibility(View.INVISIBLE);
        dv_view2.setVisibility(View.INVISIBLE);
        tv_free_experience.setVisibility(View.INVISIBLE);
        ry_hint.setVisibility(View.VISIBLE);
        tv_exit.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(wrongLoginInfo))
        {
            tv_hint.setText(wrongLoginInfo);
        }
        else
        {
            tv_hint.setText("登陆错误，请稍候再试");
        }
        // This is the only place in the class that enables the two manage buttons.
        btn_manage_login.setEnabled(true);
    	btn_manage_login2.setEnabled(true);

    }

    public void init()
    {
        biz = new LoginBizImpl();
        // SysInfo is initialized with this activity before its instance is kept in sysInfo.
        SysInfo.getInstance().init(this);
        sysInfo = SysInfo.getInstance();
        loadingDialog = new LoadingDialog(this);
        // One dialog instance is reused by every login attempt and dismissed by the handler
        // branches or skipHome.
        loadingDialog.setContent("正在登录...");
    }

    @Override
    public void injectView()
    {
        ViewUtils.inject(this);
    }

    @Override
    public void setListener()
    {
        et_mobile.addTextChangedListener(new TextWatcher()
        {

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void afterTextChanged(Editable s)
            {

                // Text starting with "QWZY" removes the code row with GONE. login() asks for a
                // code only while that row is VISIBLE, so such entries submit without one; any
                // other text brings the row back.
                if (s.length() >= 3 && s.toString().startsWith("QWZY"))
                {
                    layout_code.setVisibility(View.GONE);
                }
                else
                {
                    layout_code.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_exit.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // 删除号码
        iv_mobile_delete.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                et_mobile.setText("");
            }
        });

        // 删除验证码
        iv_code.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                et_code.setText("");
            }
        });

        // 获取验证码
        tv_code.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                // Logs an analytics event before requesting the code.
                MobclickAgent.onEvent(LoginByAccountActivity.this, "login_code_btn", "登录-获取验证码按钮");
                getCode();
            }
        });

    
        btn_login.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                MobclickAgent.onEvent(LoginByAccountActivity.this, "login_submit_btn", "登录-提交按钮");
            	// In error mode the button restarts sign-in at LoginActivity and closes this
            	// screen rather than submitting.
            	if(showView){
                login();
            	}else{
            		Intent intent =new Intent(LoginByAccountActivity.this,LoginActivity.class);
                    startActivity(intent);
            		finish();
            	}
            }
        });

        // 帮助
        tv_question.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(LoginByAccountActivity.this, "login_help_btn", "登录-帮助按钮");
                customerServiceDialog();
            }
        });

        // Hidden entry to ManageLogin. ACTION_DOWN sets this button's flag and launches if the
        // other button's flag is already set, so both must be held at once; UP or CANCEL clears
        // the flag. Returning false keeps the button's normal touch handling. Android calls an
        // OnTouchListener only on an enabled view, so this works only after hideView has enabled
        // both buttons.
        btn_manage_login.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e("is_btn_manage_login", "is_btn_manage_login我进来了");

				is_btn_manage_login=true;
				if(is_btn_manage_login2==true){
				Log.e("is_btn_manage_login","is_btn_manage_login我进来了2");
				Intent intent=new Intent(LoginByAccountActivity.this,ManageLogin.class);
				startActivity(intent);
				finish();
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				is_btn_manage_login=false;
				break;
			default:
				break;
			}
			return false;
		}
		});
        
        // Mirror of the listener above, with the two flags swapped.
        btn_manage_login2.setOnTouchListener(new OnTouchListener()
        {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				is_btn_manage_login2=true;
				Log.e("is_btn_manage_login2", "is_btn_manage_login2我进来了");
				if(is_btn_manage_login==true){
					Log.e("is_btn_manage_login2","is_btn_manage_login2我进来了2");
					Intent intent=new Intent(LoginByAccountActivity.this,ManageLogin.class);
					startActivity(intent);
					finish();
				}
				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				is_btn_manage_login2=false;

				break;
			default:
				break;
			}
			return false;
		}
		});
        
        tv_free_experience.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                skipActivity(LoginByAccountActivity.this, TrialEntranceActivity.class);
                // Applies a fade in and fade out to the switch to the trial screen.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);                     
            }
        });

    }

    /**
     * 描述：客户服务
     * 
     */
    private void customerServiceDialog()
    {
        // Builds a help dialog from login_question with a chat row and a phone row; each row
        // starts an intent and then closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.login_question, null);
        TextView tv_qq = (TextView) layout.findViewById(R.id.tv_qq);
        tv_qq.setText("QQ客服");
        TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
        tv_phone.setText("400-5550100");

        LinearLayout qq_layout = (LinearLayout) layout.findViewById(R.id.qq_layout);
        LinearLayout phone_layout = (LinearLayout) layout.findViewById(R.id.phone_layout);
        qq_layout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // If no app can handle the link, startActivity throws and a toast asks the user to
                // check the chat app. The finally block dismisses the dialog in both cases, even
                // after the return.
                try
                {
                    String url11 = "http://service.example/wpa?_type=wpa&qidian=true&uin=000000000&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url11)));
                }
                catch (Exception e)
                {
                    ToastUtils.showMsgShort(LoginByAccountActivity.this, "请检查您的QQ再试");
                    return;
                }
                finally
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            }
        });
        phone_layout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100"));
                startActivity(intent);
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        // The content spans the full width and wraps its height before the dialog is shown.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();

    }

    /**
     * 描述：显示提示浮层，3秒内淡出后隐藏
     * 
     * @param text 提示内容
     */
    private void judge(String text)
    {
        ry_hint.setVisibility(View.VISIBLE);
        tv_hint.setText(text);

        // Opacity goes from 1 to 0 over 3000 ms; onAnimationEnd then sets the overlay INVISIBLE so
        // it no longer shows once the fade is over.
        AlphaAnimation animLogo_background = new AlphaAnimation(1, 0);
        animLogo_background.setDuration(3000);
        ry_hint.startAnimation(animLogo_background);

        animLogo_background.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                ry_hint.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getCode()
    {
        // Checks only that the number is non-empty and at least 11 characters long.
        String mobileString = et_mobile.getText().toString();
        if (StringUtils.isEmpty(mobileString))
        {
            judge("请输入手机号码");
        }
        else if (mobileString.length() < 11)
        {
            judge("请输入正确的手机号码");
        }
        else
        {
            // The button is disabled and the countdown starts at once, before the server answers;
            // the GETCODE branches for a refusal or a generic error undo both.
            tv_code.setEnabled(false);
            handler.postDelayed(runnable, 0);
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = GETCODE;
                    try
                    {
                        // Runs off the main thread. A status of "false" becomes what 1 with the
                        // server's errorStr as obj, any other status becomes 1000, and a
                        // CommonException passes its own status plus the exception to the handler.
                        Map<String, Object> list = biz.getCode(et_mobile.getText().toString());
                        if (list.get("status").toString().equals("false"))
                        {
                            msg.what = 1;
                            msg.obj = list.get("errorStr").toString();
                        }
                        else
                        {
                            msg.what = 1000;
                        }
                    }
                    catch (CommonException e)
                    {
                        msg.what = e.getStatus();
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // One countdown tick. Starting from 60, each run decrements count and has the handler
            // show it and repost this runnable a second later, so the label counts 59 down to 0.
            // The run after 0 sends CountdownFinish. handler.removeCallbacks(runnable) breaks the
            // chain between ticks.
            Message message = new Message();
            if (count == 0)
            {
                message.arg1 = CountdownFinish;
            }
            else
            {
                --count;
                message.arg1 = ReflashInterface;
            }
            handler.sendMessage(message);
        }
    };

    private void login()
    {
        // Uses the same number checks as getCode; a code is required only while the code row is
        // visible.
        String mobileString = et_mobile.getText().toString();
        if (StringUtils.isEmpty(mobileString))
        {
            judge("请输入手机号码！");
        }
        else if (mobileString.length() < 11)
        {
            judge("请输入正确的手机号码！");
        }
        else if (layout_code.getVisibility() == View.VISIBLE && StringUtils.isEmpty(et_code.getText().toString()))
        {
            judge("请输入验证码");
        }
        else
        {
            
            // The loading dialog appears before the network check. Without a connection the
            // activity shows a toast and finishes instead of waiting.
            loadingDialog.show();
            if (!NetworkUitls.isConnected(this))
            {
                String msgText = "当前网络不可用，请检查网络再试！";
                ToastUtils.showMsgLong(this, msgText);
                
                finish();
            }
            else
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Both fields are read on the worker thread at the moment it runs, not at
                        // the time of the click.
                        String mobile = et_mobile.getText().toString();
                        String code = et_code.getText().toString();
                        Message msg = new Message();
                        msg.arg1 = LOGIN_RESULT;
                        try
                        {
                        	// biz.loginCode always receives a non-null IMSI string.
                        	if(imsi==null){
                        		imsi="";
                        	}
                            // Sends number, code, app version name (null if the package lookup
                            // fails) and device details; a CommonException skips the saving below
                            // and reports its status instead.
                            Map<String, Object> list = biz.loginCode(mobile, code, getVersionName(),imsi,
                                    sysInfo.getOsVersion(), sysInfo.getVersionCode(), sysInfo.getPhoneModel(),
                                    sysInfo.getImei());
                            // The stored user id is read before LoginUtils.saveDate handles the
                            // response, so oldUserId holds the value from before this login.
                            oldUserId = LoginInfo.getUserId(LoginByAccountActivity.this);
                            LoginUtils.saveDate(list,LoginByAccountActivity.this);
                            msg.what = 1000;
                        }
                        catch (CommonException e)
                        {
                            msg.what = e.getStatus();
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                }).start();

            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so messages from worker threads, the
     * countdown runnable and the HTTP callback are all handled on the UI thread, where views may
     * be touched.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.arg1)
            {
            case GETCODE:
                if (msg.what == 1000)
                {
                    ToastUtils.showMsgShort(LoginByAccountActivity.this, "验证码请求已发送，请注意查收");
                }
                else if(msg.what==8007||msg.what==8002||msg.what==8001||msg.what==8005){
                    // These four status values switch the screen to error mode instead of showing
                    // the generic error handling.
                    hideView("当前网络不给力,请检查网络后再试");

                    
                }
                else if (msg.what == 1)
                {
                    // A refusal from the server (what 1) stops the countdown, restores the button,
                    // shows the server's text in the hint overlay and hides the keyboard.
                    handler.removeCallbacks(runnable);
                    tv_code.setText("获取验证码");
                    tv_code.setEnabled(true);
                    count = 60;
                    judge(msg.obj.toString());
                    loadingDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
                }
                else
                {
                    handler.removeCallbacks(runnable);
                    tv_code.setText("获取验证码");
                    tv_code.setEnabled(true);
                    count = 60;
                    // Any other status goes to CommonUtils.dealCommonException with the message,
                    // whose obj holds the exception.
                    CommonUtils.dealCommonException(LoginByAccountActivity.this, msg, true);
                    loadingDialog.dismiss();
                }
                break;
            case LOGIN_RESULT:
                if (msg.what == 1000)
                {// 请求成功
                    // Login succeeded, so server settings are fetched next. The loading dialog
                    // stays up through the following steps until skipHome or an error branch
                    // closes it.
                    getOtherMessage();
                }
                else if(msg.what==8007||msg.what==8002||msg.what==8001||msg.what==8005){
                    hideView("当前网络不给力,请检查网络后再试");

                    loadingDialog.dismiss();
                    
                }
                else
                {// 请求失败
                    CommonUtils.dealCommonException(LoginByAccountActivity.this, msg, true);
                    loadingDialog.dismiss();
                }
                break;

            case GET_MENU_RESULT:
                // A null menuLists means getMenu got no usable list. With a stored version,
                // skipHome proceeds without refreshing the stored menu; with none, error mode is
                // shown.
                if (menuLists == null)
                {// 请求失败，——功能列表内容为空
             
                    if (StringUtils.isNotEmpty(oldResources))
                    {// 请求失败，但是有旧的功能模块缓存数据列表
                        skipHome();
                    }
                    else
                    {// 请求失败，而且还没有旧的功能模块缓列表存数据，需要重新获取才行，给出提示
                    	hideView("当前网络不给力，请检查网络再试");
                        loadingDialog.dismiss();
                    }
                }
                else
                {// 请求成功，以及有功能列表数据
                    try
                    {
                        // 去除不合适的应用(把手机不适合的应用去除)

                        List<MenuItemDto> newMenuItemDtos = new ArrayList<MenuItemDto>();
                        // Drops each sub-module whose mobileType is null or "2", then drops any
                        // group left with no sub-modules. Example: a group with children of types
                        // "1", "2" and null keeps only the "1" child. A group whose children are
                        // all "2" is left out. Kept groups are changed in place through
                        // setChildren.
                        for (int i = 0; i < menuLists.size(); i++)
                        {
                            MenuItemDto mid = menuLists.get(i);

                            List<SubModule> newsm = new ArrayList<MenuItemDto.SubModule>();
                            for (int j = 0; j < mid.getChildren().size(); j++)
                            {
                                SubModule sm = mid.getChildren().get(j);

                                if (sm.getMobileType() == null || sm.getMobileType().equals("2"))
                                {
                                    // 过滤不适合手机的应用

                                }
                                else
                                {

                                    newsm.add(sm);
                                }
                            }
                            if (newsm.size() != 0)
                            {
                                mid.setChildren(newsm);
                                newMenuItemDtos.add(mid);

                            }
                        }

                        // 请求成功，以及有功能列表数据，直接把json字符串数据缓存
                        String menuListJson = JsonUtils.getJsonFromList(newMenuItemDtos, MenuItemDto.class,
                                new TypeToken<List<MenuItemDto>>()
                                {
                                }.getType());
                        // The filtered list is saved under "menu" together with the new version
                        // under "resources", so a later login with an unchanged server version
                        // skips getMenu.
                        LoginInfo.setValue(LoginByAccountActivity.this, "menu", menuListJson);
                        LoginInfo.setValue(LoginByAccountActivity.this, "resources", newResources);

                        skipHome();

                    }
                    catch (Exception e)
                    {

                        // A failure while filtering or saving is only printed, and skipHome is not
                        // reached.
                        e.printStackTrace();
                    }
                }
                break;
            case ReflashInterface:
                // Shows the remaining seconds and schedules the next tick one second later.
                tv_code.setText(count + "秒");
                handler.postDelayed(runnable, 1000);
                break;
            case CountdownFinish:
                tv_code.setEnabled(true);
                tv_code.setText("获取验证码");
                // Countdown over: the button works again and the next request starts from 60.
                count = 60;
                break;
            case GET_OTHER_RESULT:
                // Server settings are now in loginParamsDto, so the menu version can be compared.
                if (msg.what == 1000)
                {
                    // 比较菜单资源版本
                    compareMenu();
                }
                else
                {// 请求失败
                    CommonUtils.dealCommonException(LoginByAccountActivity.this, msg, true);
                    loadingDialog.dismiss();
                }
                break;
            }
        };
    };

    /**
     * 描述：比较菜单
     */
    private void compareMenu()
    {
        // Fetches the menu when no version is stored or the stored one differs from the server's;
        // only equal, non-empty versions go straight to skipHome. Example: stored "12" and server
        // "13" leads to getMenu, while "12" and "12" leads to skipHome. If the server sends no
        // versions, newResources keeps its earlier value, initially empty, which a stored
        // non-empty version does not match.
        oldResources = LoginInfo.getResources(this);// 本地存储的最新资源版本号oldResources
        if (loginParamsDto != null && loginParamsDto.versions != null)
        {
            newResources = loginParamsDto.versions.resources;// 服务端返回最新的资源版本号newResources
        }
        if (StringUtils.isNotEmpty(oldResources))
        {
            // 比较两个资源版本号
            if (!oldResources.equals(newResources))
            { // 资源版本号不一样时,重新获取主界面
                getMenu();
            }
            else
            {
                skipHome();
            }

        }
        else
        {
            getMenu();
        }
    }

    // 获取主界面
    private void getMenu()
    {

        // MODULE_LIST_URL is a format string filled with the current session id.
        String url = String.format(Constant.MODULE_LIST_URL, LoginInfo.getSessionId(this.getApplicationContext()));
        DebugLog.d("主界面信息接口url=" + url);

        HttpClient httpClient = new HttpClient(this);
        // Whatever happens, the finally block reports to the handler with arg1 GET_MENU_RESULT,
        // even after a parse exception; that branch decides by menuLists alone.
        httpClient.get(url, new HttpListener()
        {

            @Override
            public void onHttpResult(HttpResultCode httpResultCode, String content)
            {
                DebugLog.d("主界面信息接口result=" + content);
                Message msg = new Message();
                msg.arg1 = GET_MENU_RESULT;
                try
                {

                    switch (httpResultCode)
                    {
                    // menuLists is set only when the body parses, its status is 1000 and its
                    // result text is non-empty; every other outcome leaves it as it was.
                    case SUCESS:
                        if (TextUtils.isEmpty(content))
                        {
                            msg.what = 0;
                            msg.obj = "服务器暂时无法访问，请稍候再重试！";
                        }
                        else
                        {
                            ServerResponse response = JsonUtils.getObjectFromJson(content, ServerResponse.class);
                            if (response != null)
                            {

                                if (response.status == 1000)
                                {

                                    Type type = new TypeToken<List<MenuItemDto>>()
                                    {
                                    }.getType();
                                    if (StringUtils.isNotEmpty(response.result))
                                    {
                                        menuLists = JsonUtils.getListFromJson(response.result, type);

                                    }
                                }
                            }
                        }

                        break;
                    case FAILED:
                        msg.what = 0;
                        msg.obj = "主界面加载失败,请重新登录！";
                        break;
                    }
                }
                catch (Exception e)
                {

                    msg.what = 0;
                    msg.obj = "主界面加载失败,请重新登录！";
                }
                finally
                {
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * 
     * @Description 获取服务器端信息
     */
    private void getOtherMessage()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Message msg = new Message();
                msg.arg1 = GET_OTHER_RESULT;
                try
                {
                    // On success the returned settings replace loginParamsDto before the handler
                    // sees 1000; on a CommonException the field keeps its earlier value.
                    loginParamsDto = biz.getOtherMessage();
                    msg.what = 1000;
                }
                catch (CommonException e1)
                {
                    msg.what = e1.getStatus();
                    msg.obj = e1;
                }
                
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * @Description 保存登录信息并跳转主界面
     */
    private void skipHome()
    {
        // Closes the loading dialog and hands loginParamsDto and oldUserId to
        // LoginUtils.setLoginInfo. It then opens the workbench through an implicit intent action
        // rather than a class, finishes this screen and applies a fade.
        loadingDialog.dismiss();

        LoginUtils.setLoginInfo(loginParamsDto, LoginByAccountActivity.this, oldUserId);

        Intent intent = new Intent();
        intent.setAction("cn.mellerex.appworkassist.workbench");
        startActivity(intent);
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void onPause()
    {
        // Reports leaving the screen to the analytics helper under this class's name, before the
        // superclass call.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    protected void onResume()
    {
        // Reports entering the screen to the analytics helper under this class's name, before the
        // superclass call.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
    /**
     * Replaced in onCreate by the stored IMSI, which may be null.
     */
    private String imsi = "";
     
    private String getVersionName(){
        // Looks up the version name of the fixed package below and returns null when that package
        // is not found.
        String versionName = null;
        PackageInfo info = null;
        try {
            info = this.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Package whose version name getVersionName reports to the login request.
     */
    private static final String PACKAGE_NAME = "cn.mellerex.appworkassist";
}
