/*
 * Runs one step of a field visit plan, either check-in or check-out, and reports the new visit
 * state to the caller. onResume starts a background load of the plan detail. The Handler then
 * fills the screen, labels the submit button from signState and enables the controls. A submit tap
 * first checks location and required photos. It then posts COMMIT or COMMIT_OFF, whose worker
 * thread sends the form built by uploadDate, and answers with an UPLOAD message whose what field
 * holds the result code. On success the activity may hand photo upload to
 * QiLiuHttpUploadFileService, then returns the next signState through setResult and finishes.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerDetailActivity;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 现场签到  签退
 */
public class SignInOffActivity extends ImageTitleActivity implements View.OnLayoutChangeListener {
    /**
     * Photo picker. The size of its getBimpDrr list becomes picNum, and its entries are the file
     * paths paired with server-issued names for the upload.
     */
    @ViewInject(R.id.modular_visit_pub_layout)
    private PublishedLayout pub_layout;
    @ViewInject(R.id.tv_content_title)
    private TextView tv_content_title;
    @ViewInject(R.id.tv_content_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_cus_title)
    private TextView tv_cus_title;
    @ViewInject(R.id.tv_cus_content)
    private TextView tv_cus;
    @ViewInject(R.id.tv_theme_title)
    private TextView tv_theme_title;
    @ViewInject(R.id.tv_theme_content)
    private TextView tv_theme;
    @ViewInject(R.id.et_describe_content)
    private EditText et_describe_content;
    @ViewInject(R.id.tv_describe_title)
    private TextView describe_title;
    @ViewInject(R.id.modular_visit_choose_layout)
    private LinearLayout choose_layout;
    @ViewInject(R.id.imagetop2)
    private ImageButton photo_btn;
    //定位
    @ViewInject(R.id.modular_visit_location_layout)
    private LocationControl location_layout;
    /**
     * Handler arg1 codes. The submit listeners choose COMMIT when signState is 0 and COMMIT_OFF
     * when it is 1.
     */
    public static final int COMMIT = 0x2100;
    public static final int COMMIT_OFF = 0x2101;
    @ViewInject(R.id.visit_sign_submit_btn)
    private Button submit_btn;
    @ViewInject(R.id.visit_scroll)
    private ScrollView visit_scroll;
    /**
     * Created in sethandler before any view work. Every worker thread reports through it,
     * dispatched on arg1, and UPLOAD messages carry their result code in what.
     */
    private Handler handler;
    // 签到状态 0 未签到 1已签到未签退 2已签退
    private int signState;
    // 查看客户详情的请求码
    public static final int CUS_DETAIL = 0x2115;
    private VisitPlanDto visitPlan;
    //计划id
    private int visitTaskId;
    //签到生成的拜访id
    private int visitCustomerId;
    /**
     * Copied from the loaded plan. Tapping the customer name opens the detail screen only when
     * this is non-empty.
     */
    private String customerId;
    // 加载计划详情成功
    public static final int LOAD_DETAIL_SUC = 0x2111;
    // 加载计划详情失败
    public static final int LOAD_DETAIL_FAIL = 0x2112;
    private IVisitBiz iVisitBiz;
    public static final int GET_USER_INFO = 0x2113;
    private Context mContext;
    private LoadingDialog loadingDialog;
    @ViewInject(R.id.visit_content_layout)
    private RelativeLayout visit_content_layout;
    @ViewInject(R.id.visit_theme_layout)
    private RelativeLayout visit_theme_layout;
    /**
     * Defaults that injectView replaces with login settings. init builds the titles from them, so
     * injectView must run before init.
     */
    private String name_typle = "客户", action_typle = "拜访";
    /**
     * Becomes true only after a successful plan load. While false, submit taps do nothing, and
     * onResume does not restart location.
     */
    private boolean download_suc = false;
    // 后台上传数据状态
    public static final int UPLOAD = 0x2114;
    /**
     * "1" makes at least one photo mandatory before submitting. Any other value, including the "0"
     * fallback, allows submitting without photos.
     */
    private String cusVisitPhoto = "0";
    /**
     * Set to 1 when leaving for the camera or customer detail, and when any activity result
     * arrives. onResume resets it to 2, so a value of 1 there means the user is returning from one
     * of those screens.
     */
    private int sign = 0;
    /**
     * Filled by the SignIn or SignOff worker thread and read on the main thread when code 1000
     * arrives. It is then passed as the "parcel" extra to the upload service.
     */
    private FileItemList parameter = new FileItemList();
    //判断是否软键盘弹出
    private int keyHeight;
    // 监听布局变化以判断软键盘弹出
    @ViewInject(R.id.rl_fullscreen)
    private RelativeLayout rl_fullscreen;
    @ViewInject(R.id.visit_sign_submit_fullscreen_btn)
    private Button submit_fullscreen_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_visit_sign_in_off_layout);
        mContext = this;
        // The Handler must exist before anything posts to it. injectView must read the intent and
        // the login settings before init uses the names, and listeners can only attach after the
        // views are injected.
        sethandler();
        injectView();
        init();
        setListener();
        // A missing GPS provider only triggers a prompt. The activity still continues to set up.
        if (!NetworkUitls.isOpenGps(mContext)) {
            NetworkUitls.buildAlertMessageNoGps(mContext);
        }
    }

    private void sethandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 selects the action. The detail of an UPLOAD result travels separately in
                // msg.what.
                switch (msg.arg1) {
                    //加载计划详情成功
                    case SignInOffActivity.LOAD_DETAIL_SUC:
                        // An empty customer name counts as a failed load. finish() only schedules
                        // closing, so the rest of this case still runs and sets download_suc true.
                        if (StringUtils.isEmpty(visitPlan.cusName)) {
                            download_suc = false;
                            ToastUtils.showMsgShort(mContext, "获取计划详情失败");
                            finish();
                        } else {
                            tv_cus.setText(visitPlan.cusName);
                        }

                        if (StringUtils.isNotEmpty(visitPlan.visitTitleName)) {
                            visit_theme_layout.setVisibility(View.VISIBLE);
                            tv_theme.setText(visitPlan.visitTitleName);
                        } else {
                            visit_theme_layout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(visitPlan.remark)) {
                            visit_content_layout.setVisibility(View.VISIBLE);
                            tv_content.setText(visitPlan.remark);
                        } else {
                            visit_content_layout.setVisibility(View.GONE);
                        }
                        // With signState 0, a cus-sign-in setting of "0" means a single "提交" step,
                        // and setIntentResult then jumps straight to state 2. Any other setting
                        // shows "签到". signState 2 leaves the label unchanged.
                        if (signState == 0) {
                            if (LoginInfo.getCusSignIn(getApplicationContext()).equals("0")) {
                                submit_btn.setText("提交");
                            } else {
                                submit_btn.setText("签到");
                            }
                        } else if (signState == 1) {
                            submit_btn.setText("签退");
                        }
                        download_suc = true;
                        setEnble();
                        break;

                    //获取计划失败
                    case SignInOffActivity.LOAD_DETAIL_FAIL:
                        download_suc = false;
                        ToastUtils.showMsgShort(mContext, "获取计划详情失败");
                        finish();
                        break;
                    case SignInOffActivity.COMMIT:// 签到
                        SignIn();
                        break;
                    case SignInOffActivity.COMMIT_OFF:// 签退
                        SignOff();
                        break;

                    case SignInOffActivity.UPLOAD:
                        // 1000 已保存待上传图片，8008 失败，1001 无需上传图片
                        if (msg.what == 1000) {
                            ToastUtils.showMsgShort(mContext, "数据上传成功");
                            // Only code 1000 starts the background upload service, with the photo
                            // task held in parameter. Code 1001 finishes without it.
                            Intent service = new Intent(mContext, QiLiuHttpUploadFileService.class);
                            service.putExtra("parcel", parameter);
                            startService(service);
                            setIntentResult();

                        } else if (msg.what == 8008) {

                            // The activity stays open on failure, so the user can tap submit
                            // again.
                            ToastUtils.showMsgShort(mContext, "上传失败，请重试");
                        } else if (msg.what == 1001) {
                            ToastUtils.showMsgShort(mContext, "数据上传成功");
                            setIntentResult();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * Maps the state before submitting to the state after it. For example, 0 with cus-sign-in "0"
     * becomes 2, 0 otherwise becomes 1, and 1 becomes 2. The caller receives the result under
     * "signInfo".
     */
    void setIntentResult() {
        if ((signState == 0 && LoginInfo.getCusSignIn(getApplicationContext()).equals("0")) || signState == 1) {
            // 如果为未拜访、已签到，经过签到签退后，变为已拜访
            signState = 2;
        } else {
            // 如果为未签到，经过签到，变为已签到
            signState = 1;
        }
        Intent intent = new Intent();
        intent.putExtra("signInfo", signState);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
        // -1 means the extra was absent. finish() does not stop onCreate, so init and setListener
        // still run once before the activity closes.
        visitTaskId = getIntent().getIntExtra("visitTaskId", -1);
        if (visitTaskId == -1) {
            ToastUtils.showMsgShort(mContext, "获取计划详情失败");
            finish();
        }
        action_typle = LoginInfo.getCusAction(getApplicationContext());
        if (StringUtils.isEmpty(action_typle)) {
            action_typle = "拜访";
        }
        name_typle = LoginInfo.getCusObject(getApplicationContext());
        if (StringUtils.isEmpty(name_typle)) {
            name_typle = "客户";
        }//是否需要上传照片
        cusVisitPhoto = LoginInfo.getCusvisitphoto(getApplicationContext());
        if (StringUtils.isEmpty(cusVisitPhoto)) {
            cusVisitPhoto = "0";
        }
        // Stored in a shared static field. SignIn and SignOff read it back as the modular name of
        // the saved upload task.
        WorkAssistConstant.MODULAR_NAME_CUSTOMER_VISIT = name_typle + action_typle;

    }

    @Override
    public void setListener() {
        et_describe_content.addTextChangedListener(new MyTextWatcher(
                500, et_describe_content, mContext) {
            @Override
            public void handleAfterTextChanged(Editable arg0) {
            }
        });

        // Any touch on the scroll area hides the soft keyboard. Returning false leaves the touch
        // to the ScrollView, so scrolling still works.
        visit_scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) SignInOffActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && SignInOffActivity.this.getCurrentFocus() != null) {
                    if (SignInOffActivity.this.getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(SignInOffActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // 签到操作
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order and stop at the first failure: location in progress,
                // location failed, zero latitude, then missing mandatory photos.
                if ("定位中...".equals(location_layout.getAddress())) {
                    ToastUtils.showMsgShort(mContext, "正在定位，请稍候提交");
                } else if ("定位失败".equals(location_layout.getAddress())) {
                    ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
                } else if (location_layout.getLatitude() == 0) {
                    ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
                } else if ("1".equals(cusVisitPhoto) && (pub_layout.getBimpDrr() == null || pub_layout.getBimpDrr().size() == 0)) {

                    ToastUtils.showMsgShort(mContext, "请添加照片");
                } else {
                    // Nothing happens until the plan has loaded. With signState 2 neither case
                    // matches, so arg1 keeps its default 0, which no handler case handles.
                    if (download_suc) {
                        Message msg = handler.obtainMessage();
                        switch (signState) {
                            case 0:
                                msg.arg1 = SignInOffActivity.COMMIT;
                                break;
                            case 1:
                                msg.arg1 = SignInOffActivity.COMMIT_OFF;
                                break;
                        }

                        handler.sendMessage(msg);
                    }
                }
            }

        });
        // Shown instead of submit_btn while the keyboard is up (see onLayoutChange). It applies
        // the same checks and posts the same messages.
        submit_fullscreen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ("定位中...".equals(location_layout.getAddress())) {
                    ToastUtils.showMsgShort(mContext, "正在定位，请稍候提交");
                } else if ("定位失败".equals(location_layout.getAddress())) {
                    ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
                } else if (location_layout.getLatitude() == 0) {
                    ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
                } else if ("1".equals(cusVisitPhoto) && (pub_layout.getBimpDrr() == null || pub_layout.getBimpDrr().size() == 0)) {
                    ToastUtils.showMsgShort(mContext, "请添加照片");
                } else {
                    if (download_suc) {
                        Message msg = handler.obtainMessage();
                        switch (signState) {
                            case 0:
                                msg.arg1 = SignInOffActivity.COMMIT;
                                break;
                            case 1:
                                msg.arg1 = SignInOffActivity.COMMIT_OFF;
                                break;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        // sign = 1 marks the coming camera return, so onResume keeps an address it already has
        // instead of locating again.
        photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 拍照
                sign = 1;
                if (pub_layout != null)
                    pub_layout.startTakeThePhoto(PhotoBimp.bmp.size());
                // The choose layout is hidden only when the photo button is no longer on screen.
                hidechoose_layout();
            }
        });
        tv_cus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a customer id the tap is ignored. Returning from the detail screen also
                // sets sign to 1 through onActivityResult.
                if (StringUtils.isNotEmpty(customerId)) {
                    sign = 1;
                    Intent intent = new Intent(SignInOffActivity.this, CustomerDetailActivity.class);
                    intent.putExtra("enable", true);
                    intent.putExtra("show_tv_qbyd", false);
                    intent.putExtra("customerId", customerId);
                    startActivityForResult(intent, SignInOffActivity.CUS_DETAIL);
                }
            }
        });
    }

    @Override
    public void init() {
        // 软键盘弹出的判断高度
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        //设置标题
        setTitle(name_typle + action_typle);
        hideRightImageView();
        tv_cus_title.setText(action_typle + name_typle + "：");
        tv_theme_title.setText(action_typle + "主题：");
        et_describe_content.setHint("请输入");
        describe_title.setText(action_typle + "总结：");
        initFuntionView();
        //初始化对话框
        setDialog(true);
        loadingDialog = new LoadingDialog(mContext);
        // The photo-type setting must be an integer string, because parseInt throws on anything
        // else, including an empty string.
        pub_layout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pub_layout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
        pub_layout.setHideView(0);
        pub_layout.setRelatedView(photo_btn);
        iVisitBiz = new VisitBizImpl();
        // All inputs stay disabled until LOAD_DETAIL_SUC calls setEnble.
        setNotEnble();
    }

    /**
     * Shows the location control and enables the inputs. Location starts only if no address is
     * held yet, so a restored address survives.
     */
    void setEnble() {
        location_layout.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(location_layout.getAddress())) {
            Log.e("setEnble", "in setEnble location");
            location_layout.startLocation();
        }
        tv_cus.setEnabled(true);
        et_describe_content.setEnabled(true);
        photo_btn.setEnabled(true);
        submit_btn.setEnabled(true);
    }

    void setNotEnble() {
        location_layout.setVisibility(View.GONE);
        tv_cus.setEnabled(false);
        et_describe_content.setEnabled(false);
        photo_btn.setEnabled(false);
        submit_btn.setEnabled(false);
    }

    /**
     * 从服务器端先获取计划详细信息
     */
    private void downloadInfo() {
        loadingDialog.setContent("正在获取数据");
        loadingDialog.show();
        // Runs on every onResume. The network call happens only while visitPlan is null, so after
        // a restore or an earlier load this thread just reposts LOAD_DETAIL_SUC and the screen is
        // refilled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msgMessage = handler.obtainMessage();
                try {
                    Log.e("visitPlan", visitTaskId + "=visitTaskId");
                    if (visitPlan == null) {
                        visitPlan = iVisitBiz.getVisitPlanDtoDetail(visitTaskId);
                        visitTaskId = visitPlan.visitTaskId;
                        signState = visitPlan.signState;
                        customerId = visitPlan.customerId;
                        // 如果当前为已签到状态，则查询拜访id
                        if (signState == 1) {
                            visitCustomerId = visitPlan.visitCustomerId;
                        }
                    }
                    // Reported as success even when no request was made, because a cached plan
                    // counts as loaded.
                    msgMessage.arg1 = SignInOffActivity.LOAD_DETAIL_SUC;
                } catch (CommonException e) {
                    // 加载计划详情失败
                    e.printStackTrace();
                    msgMessage.arg1 = SignInOffActivity.LOAD_DETAIL_FAIL;
                } finally {
                    // The dialog is dismissed and the message sent on both the success and the
                    // CommonException paths.
                    loadingDialog.dismiss();
                    handler.sendMessage(msgMessage);
                }
            }
        }).start();
    }

    /**
     * Guards against starting a second upload thread while one is in flight. It is cleared in the
     * thread's finally block.
     */
    private boolean isLoading = false;

    /**
     * 拜访签到
     */
    private void SignIn() {
        // The dialog is shown before the guard check. A repeated tap only reshows it, and the
        // running thread's finally block dismisses it.
        loadingDialog.setContent("正在上传数据");
        loadingDialog.show();
        //运行结果存于本地数据库
        if (!isLoading) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    // The static session id is refreshed before the request, so the call uses the
                    // current login.
                    URLs.jsessionId = LoginInfo.getSessionId(mContext);
                    msg.arg1 = SignInOffActivity.UPLOAD;
                    try {
                        Map<String, Object> ticketList = iVisitBiz
                                .signIn(uploadDate(0));

                        // A null reply counts as failure (8008). A reply without "token" means
                        // there are no photos to send (1001).
                        if (ticketList != null) {
                            String idString = ticketList.get("id")
                                    .toString();
                            if (ticketList.containsKey("token")) {
                                String token = ticketList.get("token")
                                        .toString();
                                List<String> names = (List<String>) ticketList
                                        .get("names");
                                Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                                // Pairs each photo path with the server name at the same index.
                                // "names" must hold at least as many entries as there are photos,
                                // or get throws and the catch reports 8008.
                                for (int i = 0; i < pub_layout.getBimpDrr()
                                        .size(); i++) {
                                    FileItemInfo fi = new FileItemInfo();
                                    fi.setFileName(names.get(i));
                                    fi.setFilePath(pub_layout.getBimpDrr()
                                            .get(i));
                                    fi.setUploadFile(false);
                                    fi.setReturn(false);
                                    fiInfos.add(fi);
                                }
                                parameter.setCacheId(idString);
                                parameter.setRecordId(idString);
                                parameter.setUrlFileString(token);
                                parameter.setTicketFile(fiInfos);
                                parameter.setFileLists(pub_layout.getBimpDrr());
                                // uploadDate(0) is called again here and rereads the current view
                                // values for the cached form data.
                                parameter.setFormdata(uploadDate(0));
                                parameter.setResourcesId("14");
                                parameter.setModular(WorkAssistConstant.MODULAR_NAME_CUSTOMER_VISIT);
                                parameter.setCodeTable("2080500");// 外勤拜访签到
                                SaveDataUtils saveDataUtils = new SaveDataUtils();
                                // The saved task decides the result. A successful save gives 1000,
                                // which lets the handler start the upload service, and a failed
                                // save gives 8008.
                                boolean result = saveDataUtils.save2(parameter, mContext);
                                if (result) {
                                    msg.what = 1000;
                                } else {
                                    msg.what = 8008;
                                }
                            } else {
                                msg.what = 1001;
                            }
                        } else {
                            msg.what = 8008;
                        }
                    } catch (Exception e) {
                        // 上传数据到服务器异常
                        msg.what = 8008;
                    } finally {
                        isLoading = false;
                        loadingDialog.dismiss();
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * 拜访签退
     */

    private void SignOff() {
        // Mirrors SignIn but sends uploadDate(1) and tags the task with the check-out code table.
        loadingDialog.setContent("正在上传数据");
        loadingDialog.show();

        if (!isLoading) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    URLs.jsessionId = LoginInfo.getSessionId(mContext);
                    msg.arg1 = SignInOffActivity.UPLOAD;
                    try {
                        Map<String, Object> ticketList = iVisitBiz
                                .signOff(uploadDate(1));

                        if (ticketList != null) {
                            String idString = ticketList.get("id")
                                    .toString();
                            if (ticketList.containsKey("token")) {
                                String token = ticketList.get("token")
                                        .toString();

                                List<String> names = (List<String>) ticketList
                                        .get("names");
                                Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                                for (int i = 0; i < pub_layout.getBimpDrr()
                                        .size(); i++) {
                                    FileItemInfo fi = new FileItemInfo();
                                    fi.setFileName(names.get(i));
                                    fi.setFilePath(pub_layout.getBimpDrr()
                                            .get(i));
                                    fi.setUploadFile(false);
                                    fi.setReturn(false);
                                    fiInfos.add(fi);
                                }
                                parameter.setCacheId(idString);

                                parameter.setRecordId(idString);
                                parameter.setUrlFileString(token);
                                parameter.setTicketFile(fiInfos);
                                parameter.setFileLists(pub_layout.getBimpDrr());
                                parameter.setFormdata(uploadDate(1));
                                parameter.setResourcesId("14");
                                parameter.setModular(WorkAssistConstant.MODULAR_NAME_CUSTOMER_VISIT);
                                parameter.setCodeTable("2080700");// 外勤拜访签退
                                // Unlike SignIn, there is no local save step here. A token reply
                                // goes straight to 1000, and the handler starts the upload service
                                // with this parameter.
                                msg.what = 1000;
                            } else {
                                msg.what = 1001;
                            }
                        } else {
                            msg.what = 8008;
                        }
                    } catch (Exception e) {
                        // 上传数据到服务器异常
                        msg.what = 8008;
                    } finally {
                        isLoading = false;
                        loadingDialog.dismiss();
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * @Des 数据上传封装
     * @param type 0 签到 1 签退
     */

    private Map<String, Object> uploadDate(int type) {
        // Builds the request body from the current screen. Type 0 gives check-in keys prefixed
        // "in", type 1 gives check-out keys prefixed "out", and any other type returns an empty
        // map.
        Map<String, Object> maps = new HashMap<String, Object>();
        switch (type) {
            //签到
            case 0:
                maps.put("visitTaskId", visitTaskId);
                // Reads visitPlan directly, so this branch assumes the plan has loaded, as the
                // download_suc check before submitting ensures.
                maps.put("customerId", visitPlan.customerId);
                // picNum counts the selected photos. For example, 2 photos send picNum 2, and the
                // server reply should then list 2 names.
                maps.put("picNum", pub_layout.getBimpDrr().size());
                maps.put("picType", ".jpg");
                if (StringUtils.isNotEmpty(et_describe_content.getText().toString()))
                    maps.put("inRemark", et_describe_content.getText().toString());

                // Coordinates and place are sent only together, and only when an address string
                // exists.
                if (StringUtils.isNotEmpty(location_layout.getAddress())) {

                    maps.put("inLongitude", location_layout.getLongitude());
                    maps.put("inLatitude", location_layout.getLatitude());
                    maps.put("inPlace", location_layout.getAddress());

                }
                Log.e("getCusSignIn", String.valueOf(LoginInfo.getCusSignIn(getApplicationContext())));
                // The flag repeats the cus-sign-in setting: "0" becomes "0", and anything else,
                // including null, becomes "1".
                if ("0".equals(LoginInfo.getCusSignIn(getApplicationContext())))
                    maps.put("signIn", "0");
                else maps.put("signIn", "1");
                maps.put("type", 1);
                break;
            case 1://签退
                // Check-out identifies the visit by the id created at check-in rather than by the
                // plan id.
                maps.put("visitCustomerId", visitCustomerId);
                maps.put("picNum", pub_layout.getBimpDrr().size());
                maps.put("picType", ".jpg");
                if (StringUtils.isNotEmpty(et_describe_content.getText().toString()))
                    maps.put("outRemark", et_describe_content.getText().toString());
                if (StringUtils.isNotEmpty(location_layout.getAddress())) {
                    maps.put("outLongitude", location_layout.getLongitude());
                    maps.put("outLatitude", location_layout.getLatitude());
                    maps.put("outPlace", location_layout.getAddress());
                }
                break;
            default:
                break;
        }


        return maps;
    }

    /**
     * 功能初始化
     */

    private void initFuntionView() {
        // Shows the function-choice area and sets the photo layout's hide-view mode to 0, as init
        // also does.
        choose_layout.setVisibility(View.VISIBLE);
        pub_layout.setHideView(0);
    }

    /**
     * 拍照按钮不可见时隐藏功能选择布局
     */
    private void hidechoose_layout() {
        if (!photo_btn.isShown())
            choose_layout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result marks the next onResume as a return from a sub-screen.
        sign = 1;
        // Only camera and gallery results go to the photo layout. The customer-detail result is
        // not processed further.
        if (requestCode == pub_layout.TAKE_PICTURE
                || requestCode == pub_layout.TAKE_PHOTO) {
            pub_layout.handleActivityResult(this, requestCode, resultCode, data);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        if (visitPlan != null) {
            b.putSerializable("visitPlan", visitPlan);
        }
        b.putSerializable("customerId", customerId);
        b.putInt("visitTaskId", visitTaskId);
        b.putBoolean("download_suc", download_suc);
        // sign is always saved as 1, so after recreation onResume keeps the restored address
        // instead of locating again.
        b.putInt("sign", 1);
        b.putInt("signState", signState);
        b.putInt("visitCustomerId", visitCustomerId);
        // The location is saved only when an address exists. Otherwise the restore step puts null
        // values into the location map.
        if (StringUtils.isNotEmpty(location_layout.getAddress())) {
            Map<String, String> map = location_layout.getLocationMsg();
            b.putString("address", map.get("address"));
            b.putString("latitude", map.get("latitude"));
            b.putString("longitude", map.get("longitude"));
            b.putString("bdlongitude", map.get("bdlongitude"));
            b.putString("bdlatitude", map.get("bdlatitude"));
        }
        // 图片
        if (pub_layout.getBimpDrr() != null &&
                pub_layout.getBimpDrr().size() != 0) {
            // Saves the shared static PhotoBimp.drr list, not a per-activity copy, whenever the
            // layout reports photos.
            b.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
        }
        Log.e("onSaveInstanceState", "sign=" + sign);
        super.onSaveInstanceState(b);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sign = savedInstanceState.getInt("sign");
        download_suc = savedInstanceState.getBoolean("download_suc");
        customerId = savedInstanceState.getString("customerId");
        visitTaskId = savedInstanceState.getInt("visitTaskId");
        visitPlan = (VisitPlanDto) savedInstanceState.getSerializable("visitPlan");
        signState = savedInstanceState.getInt("signState");
        visitCustomerId = savedInstanceState.getInt("visitCustomerId");
        if (location_layout != null) {
            Map<String, String> map = new HashMap<String, String>();
            // An address saved mid-lookup is restored as the failure text, so submit refuses until
            // a new lookup succeeds.
            if (!"定位中...".equals(savedInstanceState.getString("address")))
                map.put("address", savedInstanceState.getString("address"));
            else map.put("address", "定位失败");
            map.put("latitude", savedInstanceState.getString("latitude"));
            map.put("longitude", savedInstanceState.getString("longitude"));
            map.put("bdlongitude", savedInstanceState.getString("bdlongitude"));
            map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
            location_layout.setLocationMsg(map);
        }
        // The shared photo list is replaced only when a non-empty list was saved. Otherwise it
        // keeps whatever it currently holds.
        if (pub_layout != null
                && savedInstanceState.getStringArrayList("bimpDrr") != null
                && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
            PhotoBimp.drr.clear();
            PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));
        }
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        // The load is asynchronous, so the download_suc read just below reflects an earlier load
        // or restored state, not this call's result.
        downloadInfo();
        // On a fresh resume (sign is 2, or 0 on first start), location restarts. When returning
        // from a sub-screen (sign is 1), it restarts only when the address is null or empty.
        if (download_suc) {
            if (sign != 1) {
                Log.e("onResume", "sign=2=" + sign);
                location_layout.startLocation();
            } else {
                if (location_layout.getAddress() == null || location_layout.getAddress().equals("")) {
                    Log.e("onResume", "sign=1=" + sign);
                    location_layout.startLocation();
                }
            }
        }
        // Reset so that a later resume without a sub-screen return starts a new location lookup.
        sign = 2;

        // Registers the keyboard detector on each resume.
        rl_fullscreen.addOnLayoutChangeListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // After the framework teardown, the photo layout's delDate runs and the location refresh
        // animation is stopped.
        super.onDestroy();
        pub_layout.delDate();
        location_layout.stopRefreshViewAnimation();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // The window shrank by more than a third of the display height. For example, with a 1920px
        // display keyHeight is 640, and a bottom falling from 1800 to 1000 (a difference of 800)
        // counts as the keyboard opening. Zero bounds mean a first layout and are ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // The swap is posted to run after the current layout pass instead of changing
            // visibility inside the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    submit_fullscreen_btn.setVisibility(View.VISIBLE);
                    submit_btn.setVisibility(View.GONE);
                }
            });

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            // The opposite growth by more than keyHeight counts as the keyboard closing, and
            // restores the normal submit button.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    submit_fullscreen_btn.setVisibility(View.GONE);
                    submit_btn.setVisibility(View.VISIBLE);
                }
            });

        }
    }

}
