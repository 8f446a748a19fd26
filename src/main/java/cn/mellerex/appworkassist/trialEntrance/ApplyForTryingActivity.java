/*
 * Collects a company name, person name and 11-digit phone number for a trial application, checks
 * them, and requests a trial code for that phone on a background thread. The worker copies the
 * three inputs into fields and posts a Message back to handler; on success the handler opens
 * GetTrialVerificationCodeActivity with those fields as extras, otherwise it shows a tip. A
 * layout-change listener on the full-screen container switches between two submit buttons, and
 * both buttons run the same checks. injectView must run before init and setListener, because it
 * sets mContext and binds the views they use.
 */
package cn.mellerex.appworkassist.trialEntrance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;
import cn.mellerex.waiqin.android.workbench.activity.WebViewActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 申请体验
 */
public class ApplyForTryingActivity extends ImageTitleActivity implements View.OnLayoutChangeListener {

    private Context mContext;

    // 提交申请
    private static final int COMMIT = 1;

    @ViewInject(R.id.ly_modular_apply_for_trying)
    private LinearLayout ly_modular_apply_for_trying;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.btn_commit_fullscreen)
    private Button btn_commit_fullscreen;

    @ViewInject(R.id.tv_agreement)
    private TextView tv_agreement;

    @ViewInject(R.id.rl_fullscreen)
    private RelativeLayout rl_fullscreen;

    // 输入手机号
    @ViewInject(R.id.tv_phone_content)
    private EditText phone_content;

    // 姓名
    @ViewInject(R.id.tv_name_content)
    private EditText name_content;

    // 公司名
    @ViewInject(R.id.tv_company_name_content)
    private EditText company_name_content;

    @ViewInject(R.id.checkBox_readed)
    private CheckBox checkBox_readed;

    /**
     * Set while a request thread runs and cleared in its finally block, so a tap during a running
     * request does not start a second thread.
     */
    private boolean isLoading = false;

    private ILoginBiz iLoginBiz;

    private LoadingDialog loadingDialog;

    /**
     * The worker thread copies these from the inputs just before the request, and the handler
     * reads them to fill the extras for the next screen.
     */
    private String phoneString;
    /**
     * One third of the display height, set in init; onLayoutChange only switches buttons when the
     * container's bottom edge moves by more than this.
     */
    private int keyHeight;
    private String name;
    private String company_name;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // arg1 holds the request tag and what holds the outcome: commit stores 1000 on
            // success, or the CommonException status on failure.
            switch (msg.arg1) {
                case COMMIT:

                    if (msg.what == 1000) {
                        Intent it = new Intent(ApplyForTryingActivity.this, GetTrialVerificationCodeActivity.class);
                        it.putExtra("phone", phoneString);
                        it.putExtra("name", name);
                        it.putExtra("company_name", company_name);
                        showActivity(ApplyForTryingActivity.this, it);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (msg.what == 99990041) {
                        showTheTips("该手机号已申请体验");
                    } else {
                        showTheTips((String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // injectView binds views from the content view, so the layout is set first.
        setContentLayout(R.layout.modular_apply_for_trying);
        injectView();
        init();
        setListener();

    }

    @Override
    public void injectView() {
        mContext = this;
        ViewUtils.inject(this, getLayoutContentView());
        ly_modular_apply_for_trying = (LinearLayout) findViewById(R.id.ly_modular_apply_for_trying);
        setTitle(R.string.modular_login_trial_verificationcode_text);
    }

    @Override
    public void setListener() {
        phone_content.addTextChangedListener(new MyTextWatcher(11, phone_content, mContext) {

            @Override
            public void handleAfterTextChanged(Editable s) {
            }
        });
        // 隐藏输入键盘,点击其它地方收键盘
        ly_modular_apply_for_trying.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndCommit();
            }
        });
        btn_commit_fullscreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndCommit();
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAgreement();
            }
        });
        // Lets onLayoutChange watch the full-screen container's bottom edge.
        rl_fullscreen.addOnLayoutChangeListener(this);
    }

    /**
     * The checks run in a fixed order and only the first failure is shown: company name, person
     * name, the agreement box, then a phone length of exactly 11. For example, a 10-digit phone
     * with everything else filled in gives the invalid-number tip.
     */
    private void checkAndCommit() {
        if (StringUtils.isEmpty(company_name_content.getText().toString())) {
            showTheTips("公司名不能为空！");
        } else if (StringUtils.isEmpty(name_content.getText().toString())) {
            showTheTips("姓名不能为空！");
        } else if (!checkBox_readed.isChecked()) {
            showTheTips("请先阅读《" + getString(R.string.app_name) + "服务协议》！");
        } else if (phone_content.getText().toString().length() != 11) {
            showTheTips("请输入有效的手机号码！");
        } else {
            commit();
        }
    }

    private void showAgreement() {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        // Opens the agreement page, built from Constant.BASE_ADDRESS, in the in-app web view.
        intent.putExtra("url", Constant.BASE_ADDRESS + "/LecManager/expRegister/clause.gsp?client");
        startActivity(intent);
    }

    private void commit() {

        loadingDialog.show();

        if (!isLoading) {

            isLoading = true;

            // The request runs off the main thread, and its result returns through handler so the
            // screen is updated on the thread that created it.
            new Thread(new Runnable() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = COMMIT;
                    try {
                        phoneString = phone_content.getText().toString();
                        name = name_content.getText().toString();
                        company_name = company_name_content.getText().toString();
                        iLoginBiz.getTrialCode(phone_content.getText().toString());
                        msg.what = 1000;
                    } catch (CommonException e) {
                        // 错误处理
                        msg.what = e.getStatus();
                        msg.obj = e.message;
                    } finally {
                        handler.sendMessage(msg);
                        loadingDialog.dismiss();
                        // Cleared in finally, so a failed request still allows a retry.
                        isLoading = false;
                    }
                }
            }).start();
        }

    }

    @Override
    public void init() {
        iLoginBiz = new LoginBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("请稍等...");
        // For example, a display 1920 pixels high gives keyHeight 640.
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
    }

    private void showTheTips(String tips) {
        ToastUtils.toastStyle(mContext, tips, Gravity.NO_GRAVITY, getTitleView().getHeight());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Zero bottoms are skipped, so a pass where old values are 0 never switches buttons. With
        // keyHeight 640, a bottom moving from 1800 to 1000 (800 smaller) shows the full-screen
        // button. Moving back from 1000 to 1800 restores the normal button, and a 300-pixel change
        // does nothing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            btn_commit_fullscreen.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            btn_commit_fullscreen.setVisibility(View.GONE);
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

}
