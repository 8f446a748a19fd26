/*
 * Runs an administrator-assisted login screen. It checks the admin mobile, the verification code
 * and the user mobile, then makes network calls in background threads and HTTP callbacks, and
 * every result reaches the main-thread handler keyed by msg.arg1. The chain is login, then
 * LOGIN_RESULT, getOtherMessage, GET_OTHER_RESULT and compareMenu, which either reuses the cached
 * menu through skipHome or calls getMenu, whose GET_MENU_RESULT ends in skipHome. The code-button
 * countdown shares count between runnable and the handler, which re-posts runnable each second.
 * Fields such as loginParamsDto, oldUserId and menuLists are written off the handler and read
 * later inside it.
 */
package cn.mellerex.appworkassist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.appworkassist.utils.LoginUtils;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.ServerResponse;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 管理员登陆辅助
 */
@ContentView(R.layout.manager_login)
public class ManageLogin extends NoImageTitleActivity {
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_customer_mobile)
    private EditText et_customer_mobile;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.iv_mobile_delete)
    private ImageView iv_mobile_delete;
    @ViewInject(R.id.iv_customer_mobile_delete)
    private ImageView iv_customer_mobile_delete;
    @ViewInject(R.id.iv_code)
    private ImageView iv_code;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.ry_hint)
    private RelativeLayout ry_hint;

    private LoadingDialog loadingDialog;
    private ILoginBiz biz;
    /**
     * Values for msg.arg1 that pick the handler branch; in getCode, LOGIN is also put in msg.what
     * to flag a server reply whose status is "false", while 1000 in msg.what means success
     * everywhere.
     */
    private final int GETCODE = 0;
    private final int LOGIN = 1;
    private final int LOGIN_RESULT = 2;
    private final int GET_MENU_RESULT = 3;
    private final int ReflashInterface = 4;
    private final int CountdownFinish = 5;
    private final int GET_OTHER_RESULT = 6;
    /**
     * Stays null unless getMenu gets status 1000 with a non-empty result; GET_MENU_RESULT treats
     * null as a failed fetch.
     */
    private List<MenuItemDto> menuLists;
    /**
     * Resources string cached by an earlier login, read in compareMenu and checked again when the
     * menu fetch fails.
     */
    private String oldResources;
    /**
     * Resources string from the freshly loaded login params; saved next to the filtered menu so a
     * later compareMenu finds them equal.
     */
    private String newResources = "";
    /**
     * Stored user id captured before LoginUtils.saveDate overwrites the login info, then handed to
     * setLoginInfo.
     */
    private String oldUserId = "";
    /**
     * Seconds left on the code button; every path that ends or aborts the countdown resets it to
     * 60.
     */
    private int count = 60;
    /**
     * Replaced by getOtherMessage after a successful login; compareMenu and skipHome read the
     * replacement.
     */
    private LoginParamsDto loginParamsDto = new LoginParamsDto();

    /**
     * One tick per run: decrements and asks for a refresh, or reports the end once count is 0. It
     * never reschedules itself, because the ReflashInterface branch re-posts it. From 60 that
     * gives displays 59 down to 0, then a CountdownFinish run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msgMessage = new Message();
            if (count == 0) {
                msgMessage.arg1 = CountdownFinish;
            } else {
                count--;
                msgMessage.arg1 = ReflashInterface;
            }
            handler.sendMessage(msgMessage);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // msg.what carries a status: 1000 is success, and other values go to dealCommonException
        // with the CommonException left in msg.obj.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case GETCODE:
                    // Code request accepted; the countdown keeps running.
                    if (msg.what == 1000) {
                        ToastUtils.showMsgShort(ManageLogin.this, "验证码请求已发送，请注意查收");
                    } else if (msg.what == LOGIN) {
                        // Removing the pending tick keeps the countdown from overwriting the reset
                        // label.
                        handler.removeCallbacks(runnable);
                        tv_code.setText("获取验证码");
                        tv_code.setEnabled(true);
                        count = 60;
                        judge(msg.obj.toString());
                        loadingDialog.dismiss();
                    } else {
                        handler.removeCallbacks(runnable);
                        tv_code.setText("获取验证码");
                        tv_code.setEnabled(true);
                        count = 60;
                        CommonUtils.dealCommonException(ManageLogin.this, msg, true);
                        loadingDialog.dismiss();
                    }
                    break;

                case LOGIN_RESULT:
                    if (msg.what == 1000) {
                        getOtherMessage();
                    } else {
                        CommonUtils.dealCommonException(ManageLogin.this, msg, true);
                        loadingDialog.dismiss();
                    }
                    break;

                case GET_MENU_RESULT:
                    // No parsed menu: an earlier cached menu still allows entering home, otherwise
                    // the error is shown and this screen closes.
                    if (menuLists == null) {
                        if (StringUtils.isNotEmpty(oldResources))
                            skipHome();
                        else {
                            CommonUtils.dealCommonException(ManageLogin.this, msg, true);
                            finish();
                            loadingDialog.dismiss();
                        }
                    } else {
                        // Keeps sub-modules whose mobileType is non-null and not "2", and drops
                        // any item left without children. For example, children typed "1", "2" and
                        // null keep only "1", and an item whose children are all "2" is removed.
                        // An exception here is only printed, so no navigation happens.
                        try {
                            List<MenuItemDto> newMenuItemDtos = new ArrayList<MenuItemDto>();
                            for (int i = 0; i < menuLists.size(); i++) {
                                MenuItemDto mid = menuLists.get(i);
                                List<MenuItemDto.SubModule> newsm = new ArrayList<MenuItemDto.SubModule>();
                                for (int j = 0; j < mid.getChildren().size(); j++) {
                                    MenuItemDto.SubModule sm = mid.getChildren().get(j);
                                    if (sm.getMobileType() != null && !sm.getMobileType().equals("2")) {
                                        newsm.add(sm);
                                    }
                                }

                                if (newsm.size() != 0) {
                                    mid.setChildren(newsm);
                                    newMenuItemDtos.add(mid);
                                }
                            }
                            String menuListJson = JsonUtils.getJsonFromList(newMenuItemDtos, MenuItemDto.class,
                                    new TypeToken<List<MenuItemDto>>() {
                            }.getType());
                            // Saving the new resources with the menu lets the next compareMenu
                            // skip the fetch when the server value is unchanged.
                            LoginInfo.setValue(ManageLogin.this, "menu", menuListJson);
                            LoginInfo.setValue(ManageLogin.this, "resources", newResources);
                            skipHome();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case ReflashInterface:
                    // Shows the remaining seconds and schedules the next tick one second later.
                    tv_code.setText(count + "秒");
                    handler.postDelayed(runnable, 1000);
                    break;

                // Countdown reached zero: the button can request a code again.
                case CountdownFinish:
                    tv_code.setEnabled(true);
                    tv_code.setText("获取验证码");
                    count = 60;
                    break;

                case GET_OTHER_RESULT:
                    if (msg.what == 1000) {
                        // System params are loaded, so the cached menu can now be checked against
                        // them.
                        compareMenu();
                    } else {
                        CommonUtils.dealCommonException(ManageLogin.this, msg, true);
                        loadingDialog.dismiss();
                    }
                    break;

                // Unknown arg1 values only close the loading dialog.
                default:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle b) {
        // Views must be injected before setListener, because the annotated fields stay null until
        // ViewUtils.inject fills them.
        super.onCreate(b);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        // Creates the business object and dialog before any listener can use them.
        biz = new LoginBizImpl();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setContent("正在登录...");
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this);
    }

    @Override
    public void setListener() {
        // The three delete icons each clear their own input field.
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
        iv_customer_mobile_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_customer_mobile.setText("");
            }
        });
        // Each tap is reported to analytics before the request starts.
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ManageLogin.this, "login_code_btn", "登录-获取验证码按钮");
                getCode();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ManageLogin.this, "login_submit_btn", "登录-提交按钮");
                login();
            }
        });
    }

    /**
     * 判断提示信息
     */
    private void judge(String text) {
        // Shows the message at full opacity, fades it to transparent over 3000 ms, then hides the
        // bar when the animation ends.
        ry_hint.setVisibility(View.VISIBLE);
        tv_hint.setText(text);
        AlphaAnimation animLogo_background = new AlphaAnimation(1, 0); // 渐变模式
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

    /**
     * 获取验证码
     */
    private void getCode() {
        // Only emptiness and a length under 11 are checked, so any text of 11 or more characters
        // goes through.
        final String mobileString = et_mobile.getText().toString();
        if (StringUtils.isEmpty(mobileString)) {
            judge("请输入手机号码");
        } else if (mobileString.length() < 11) {
            judge("请输入正确的手机号码");
        } else {
            // Disabling the button stops a second countdown, and posting with delay 0 starts the
            // countdown at once, before the server answers.
            tv_code.setEnabled(false);
            handler.postDelayed(runnable, 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = GETCODE;
                    try {
                        Map<String, Object> list = biz.getCode(et_mobile.getText().toString());
                        // The reply map signals rejection with a "status" of "false" plus an
                        // "errorStr" text; any other status counts as sent.
                        if (list.get("status").toString().equals("false")) {
                            msg.what = LOGIN;
                            msg.obj = list.get("errorStr").toString();
                        } else {
                            msg.what = 1000;
                        }
                    } catch (CommonException e) {
                        // The exception's status goes in what and the exception in obj, which is
                        // the form dealCommonException receives.
                        msg.what = e.getStatus();
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Checks run in order (admin mobile present and 11+ long, code present, user mobile
        // present and 11+ long), and the first failure shows its hint and stops.
        String mobileString = et_mobile.getText().toString();

        if (StringUtils.isEmpty(mobileString)) {
            judge("请输入管理员手机号码！");
            return;
        }
        if (mobileString.length() < 11) {
            judge("请输入正确的管理员手机号码！");
            return;
        }
        if (StringUtils.isEmpty(et_code.getText().toString())) {
            judge("请输入验证码");
            return;
        }
        if (StringUtils.isEmpty(et_customer_mobile.getText().toString())) {
            judge("请输入用户手机号码");
            return;
        }
        if (et_customer_mobile.getText().toString().length() < 11) {
            judge("请输入正确用户手机号码！");
            return;
        }
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                String userMobile = et_customer_mobile.getText().toString();

                Message msg = handler.obtainMessage();
                msg.arg1 = LOGIN_RESULT;
                try {
                    Map<String, Object> list = biz.loginManage(mobile, code, userMobile);
                    Log.e("manageLogin", list.keySet().toString());
                    // Read before saveDate stores the new login, so the previous user id is kept.
                    oldUserId = LoginInfo.getUserId(ManageLogin.this);
                    LoginUtils.saveDate(list, ManageLogin.this);
                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                } finally {
                    // The finally block sends the message on success and on CommonException alike.
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * 对比主页面资源
     */
    private void compareMenu() {
        // 旧版本中的主页面资源
        oldResources = LoginInfo.getResources(this);
        // 新版本中的主页面资源
        if (loginParamsDto != null && loginParamsDto.versions != null) {
            // When the params carry no versions, newResources keeps its old value (initially ""),
            // so a cached "a" against "" differs and triggers getMenu.
            newResources = loginParamsDto.versions.resources;
        }
        // 主页面资源改变了或本地没有记录，重新请求接口获取菜单
        if (StringUtils.isNotEmpty(oldResources)) {
            if (!oldResources.equals(newResources)) {
                getMenu();
            } else {
                skipHome();
            }
        } else {
            getMenu();
        }
    }

    /**
     * 请求资源列表并解析数据
     */
    private void getMenu() {
        // The session id is formatted into the module-list URL template.
        String url = String.format(Constant.MODULE_LIST_URL, LoginInfo.getSessionId(getApplicationContext()));
        DebugLog.d("主界面信息接口url=" + Constant.MODULE_LIST_URL);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("主界面信息接口result=" + content);
                // A new Message has what 0 and the success path never changes it; the
                // GET_MENU_RESULT branch decides by menuLists, not by what.
                Message msg = new Message();
                msg.arg1 = GET_MENU_RESULT;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            // Returning inside try still runs finally, so the handler gets a
                            // message with menuLists unchanged.
                            if (TextUtils.isEmpty(content)) {
                                msg.what = 0;
                                msg.obj = "服务器暂时无法访问，请稍候再重试！";
                                return;
                            }
                            ServerResponse response = JsonUtils.getObjectFromJson(content, ServerResponse.class);
                            if (response != null) {
                                // Only status 1000 with a non-empty result sets menuLists; every
                                // other reply leaves it as it was.
                                if (response.status == 1000) {
                                    Type type = new TypeToken<List<MenuItemDto>>() {
                                    }.getType();
                                    if (StringUtils.isNotEmpty(response.result)) {
                                        menuLists = JsonUtils.getListFromJson(response.result, type);
                                    }
                                }
                            }

                            break;
                        case FAILED:
                            msg.what = 0;
                            msg.obj = "主界面加载失败,请重新登录！";
                            break;
                    }
                } catch (Exception e) {
                    msg.what = 0;
                    msg.obj = "主界面加载失败,请重新登录！";
                } finally {
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * 获取系统信息
     */
    private void getOtherMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = GET_OTHER_RESULT;
                try {
                    // The result replaces loginParamsDto before the handler runs compareMenu.
                    loginParamsDto = biz.getOtherMessage();
                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 跳到主页
     */
    private void skipHome() {
        // Stores login info with the previous user id, opens the workbench through its intent
        // action, finishes this screen and applies a fade transition.
        loadingDialog.dismiss();
        LoginUtils.setLoginInfo(loginParamsDto, this, oldUserId);

        Intent intent = new Intent();
        intent.setAction("cn.mellerex.appworkassist.workbench");
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        // Reports the page pause to analytics under the class name before the framework pause.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reports the page resume to analytics under the class name.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }
}
