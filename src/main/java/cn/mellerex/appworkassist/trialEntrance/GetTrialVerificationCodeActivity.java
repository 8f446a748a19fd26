/*
 * Second step of the trial application: it receives the phone, name and company name as extras,
 * runs a 60-second resend countdown, lets the user ask for a new code, and submits the entered
 * code with the three values to create the account. Worker threads and the countdown Runnable all
 * report through one Handler, keyed by Message.arg1. GETCODE and COMMIT carry a status in what,
 * while ReflashInterface and CountdownFinish drive the countdown. tv_code stays disabled while a
 * countdown runs; it is re-enabled, with count reset to 60, when the countdown ends or a request
 * fails. A successful submit passes the name on to CompleteTheApplicationActivity.
 */
package cn.mellerex.appworkassist.trialEntrance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 注册验证码页面
 *
 */
public class GetTrialVerificationCodeActivity extends ImageTitleActivity {

    @ViewInject(R.id.et_code)
    private EditText et_code;

    @ViewInject(R.id.iv_code)
    private ImageView iv_code;
    @ViewInject(R.id.btn_login)
    private Button btn_login;

    @ViewInject(R.id.tv_code)
    private TextView tv_code;

    @ViewInject(R.id.tv_trial_phone)
    private TextView tv_trial_phone;

    // 业务对象
    private ILoginBiz biz;

    // 等待对话框
    private LoadingDialog loadingDialog;

    // 上下文
    private Context mContext;

    /**
     * Seconds left on the resend countdown; each tick lowers it by one, and every reset path puts
     * it back to 60.
     */
    private int count = 60;

    // 获取验证码
    private final int GETCODE = 0;

    // 刷新界面
    private final int ReflashInterface = 1;
    // 倒计时结束
    private final int CountdownFinish = 2;
    // 提交
    private final int COMMIT = 3;
    private String phone;
    private String name;
    private String company_name;

    /**
     * 倒计时
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msgMessage = new Message();

            // Starting from 60, sixty ticks lower count to 0 while showing 59 down to 0 seconds.
            // The next tick, about a minute after the start, sends CountdownFinish instead.
            if (count == 0) {
                // 倒计时结束
                msgMessage.arg1 = CountdownFinish;
            } else {
                // 倒计时中
                count--;
                msgMessage.arg1 = ReflashInterface;
            }
            // The runnable does not reschedule itself; the ReflashInterface branch posts the next
            // tick, so the chain stops once CountdownFinish is sent or the callbacks are removed.
            handler.sendMessage(msgMessage);
        }
    };
    /**
     * 更新倒计时，异步消息处理
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The four arg1 tags must stay distinct, because countdown ticks and both request
            // results share this switch.
            switch (msg.arg1) {
                // 获取验证码结果
                case GETCODE:
                    if (msg.what == 1000) {
                        ToastUtils.showMsgShort(mContext, "验证码请求已发送，请注意查收");
                    } else if (msg.what == 8007
                            || msg.what == 8002
                            || msg.what == 8001
                            || msg.what == 8005) {
                        // These exception statuses get the network toast. Every failure branch
                        // here also removes pending ticks and re-enables the resend link.
                        ToastUtils.toastStyle(mContext, "当前网络不给力,请检查网络后再试", Gravity.NO_GRAVITY, getTitleView()
                                .getHeight());
                        handler.removeCallbacks(runnable); // 清除当前正在执行的pending消息
                        tv_code.setText("重新获取?");
                        tv_code.setEnabled(true);
                        count = 60;
                    } else if (msg.what == 1) {
                        handler.removeCallbacks(runnable); // 清除当前正在执行的pending消息
                        tv_code.setText("重新获取?");
                        tv_code.setEnabled(true);
                        count = 60;
                        ToastUtils.toastStyle(mContext, msg.obj.toString(), Gravity.NO_GRAVITY, getTitleView()
                                .getHeight());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
                    } else {
                        handler.removeCallbacks(runnable); // 清除当前正在执行的pending消息
                        tv_code.setText("重新获取?");
                        tv_code.setEnabled(true);
                        count = 60;
                    }
                    break;

                // 刷新界面
                case ReflashInterface:
                    tv_code.setText(count + "秒");
                    // 延迟更新
                    handler.postDelayed(runnable, 1000);
                    break;

                // 倒计时结束
                case CountdownFinish:
                    tv_code.setEnabled(true);
                    tv_code.setText("重新获取?");
                    count = 60;
                    break;
                case COMMIT:
                    // Only success moves on, and the next screen receives just the name it uses in
                    // its greeting.
                    if (msg.what == 1000) {
                        Intent it = new Intent(mContext, CompleteTheApplicationActivity.class);
                        it.putExtra("name", name);
                        skipActivity(GetTrialVerificationCodeActivity.this, it);
                    } else {
                        ToastUtils.toastStyle(mContext, "提交失败,请重新获取", Gravity.NO_GRAVITY, getTitleView().getHeight());
                        handler.removeCallbacks(runnable); // 清除当前正在执行的pending消息
                        tv_code.setText("重新获取?");
                        tv_code.setEnabled(true);
                        count = 60;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_login_trial_identifyingcode);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_login_trial_verificationcode_text);
        mContext = this;
        biz = new LoginBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("请稍候...");

        // The keys match the extras ApplyForTryingActivity puts, and that screen has already
        // requested a code, so the countdown starts at once with the resend link disabled.
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        company_name = getIntent().getStringExtra("company_name");
        tv_trial_phone.setText("已向您的手机" + phone + "发送一条验证码");
        handler.postDelayed(runnable, 0);
        tv_code.setEnabled(false);

    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        iv_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空验证码内容
                et_code.setText("");

            }
        });

        tv_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCode();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // A blank code or a missing connection is rejected on the main thread before any request
        // starts.
        if (StringUtils.isEmpty(et_code.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请输入验证码", Gravity.NO_GRAVITY, getTitleView().getHeight());
        } else if (!NetworkUitls.isConnected(mContext)) {
            String msgText = "当前网络不给力，请检查网络再试！";
            ToastUtils.toastStyle(mContext, msgText, Gravity.NO_GRAVITY, getTitleView().getHeight());
        } else {
            loadingDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = COMMIT;
                    try {
                        // Reads et_code from the worker thread; the outcome goes back to handler
                        // under the COMMIT tag, with 1000 for success or the exception status.
                        biz.saveAccount(company_name, name, phone, et_code.getText().toString());
                        msg.what = 1000;
                    } catch (CommonException e) {
                        // 错误处理
                        msg.what = e.getStatus();
                        msg.obj = e;
                    } finally {
                        handler.sendMessage(msg);
                        loadingDialog.dismiss();
                    }
                }
            }).start();
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 获取验证码
     */
    private void getCode() {

        // 将重新获取块设置为不可点击
        tv_code.setEnabled(false);

        // 启动倒计时,异步更新
        handler.postDelayed(runnable, 0);

        // The request starts while the countdown is already ticking, and a failed result later
        // stops the countdown through removeCallbacks.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = new Message();

                msg.arg1 = GETCODE;
                try {
                    // The second argument is passed as given; the reply map must hold "status",
                    // and also "errorStr" when status is "false".
                    Map<String, Object> list = biz.getCode(phone, "1");
                    if (list.get("status").toString().equals("false")) {
                        msg.what = 1;
                        msg.obj = list.get("errorStr").toString();
                    } else {
                        msg.what = 1000;
                    }
                } catch (CommonException e) {
                    // Exception statuses go to the GETCODE branch; each of them resets the
                    // countdown.
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                // Sent after both outcomes; unlike commit, this request shows no loading dialog.
                handler.sendMessage(msg);
            }
        }).start();
    }

}
