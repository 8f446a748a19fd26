/*
 * Builds and submits a new work report. Creation shows a loading dialog and starts two background
 * threads: one reads the default reviewer from login info, the other reads the last-used theme
 * from preferences and fetches the theme list over the web when none is cached. Both threads post
 * to a main-thread Handler, which sets the two done flags and closes the dialog once both are set.
 * Theme, reviewer and copy recipients come back from picker screens through onActivityResult into
 * shared fields, and the Handler redraws them. Submit validates the form, then starts an upload
 * service whose result returns through onReceiveResult as a SUCESS or FAIL message.
 */
package cn.mellerex.waiqin.android.dailyworkreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.dailyworkreport.biz.DailyWorkReportBiz;
import cn.mellerex.waiqin.android.dailyworkreport.biz.impl.DailyWorkReportImpl;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReportTypeDto;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReportTypeListDto;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.cloudins.wedjat.UmsAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建工作汇报页面
 */
public class NewDailyActivity extends ImageTitleActivity implements FormResultReceiver.Receiver, View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Filled by ViewUtils.inject in injectView, so these views are null until then; init and
     * setListener must run after it.
     */
    @ViewInject(R.id.btn_submit_in_new_cus)
    private Button btn_submit;//提交按钮
    /**
     * Root whose layout changes onLayoutChange watches to tell whether the soft keyboard is open.
     */
    @ViewInject(R.id.rl_fullscreen)
    private RelativeLayout rl_fullscreen;
    /**
     * Shown in place of btn_submit while the keyboard is open; both buttons lead to startUpload.
     */
    @ViewInject(R.id.btn_submit_in_new_cus_fullscreen)
    private Button btn_submit_in_new_cus_fullscreen;
    @ViewInject(R.id.et_dailywork_description)
    private EditText et_dailywork_description;//描述
    /**
     * Shows the description length as "n/1000", updated by the watcher set in setListener.
     */
    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;
    @ViewInject(R.id.re_dailywork_theme)
    private RelativeLayout re_dailywork_theme;//点击进入主题的relutilLayout
    @ViewInject(R.id.tv_dailywork_theme)
    private TextView tv_dailywork_theme;//主题文本框
    @ViewInject(R.id.tv_taster_new_cus)
    private TextView tv_taster_new_cus;//点击进入选择审阅人
    @ViewInject(R.id.tv_copy_for_new_cus)
    private TextView tv_copy_for_new_cus;//点击进入选择抄送人
    /**
     * Hidden after its first tap, so location is started only once per screen.
     */
    @ViewInject(R.id.imagetop1)
    private ImageButton imagetop1;//定位按钮
    /**
     * Its visibility decides whether uploadData sends coordinates and address, and whether
     * startUpload waits for locating to finish.
     */
    @ViewInject(R.id.location_layout_new_cus)
    private LocationControl location_layout;
    /**
     * Holds the picked photo paths (getBimpDrr), which go to the upload service and are kept
     * across recreation.
     */
    @ViewInject(R.id.pub_layout_new_cus)
    private PublishedLayout pubLayout;
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;//照相按钮

    /**
     * Preferences file "info_in_daily_report", holding the last chosen theme and the id of the
     * user who chose it.
     */
    private SharePreferenceUtils utils;
    private Context mContext;

    /**
     * Holds at most one reviewer, since it is cleared before each add; it is passed to the picker
     * as the current pick and used to roll back when the user picks themselves.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    /**
     * Current reviewer; its id is sent as approverIds. It may be set to null when a self-pick is
     * rejected and nothing came before.
     */
    private ContactUserDto cos = new ContactUserDto();//选择的审阅人
    /**
     * Set from the cache, the theme picker or restored state; its id becomes typeId on upload.
     */
    private ReportTypeDto reportType;//选中的工作汇报主题
    private ReportTypeListDto rptList;//汇报类型列表
    /**
     * Replaced by the background fetch; when empty, a tap on the theme row fetches again instead
     * of opening the picker.
     */
    private List<ReportTypeDto> reportTypeDtoList = new ArrayList<ReportTypeDto>();//汇报主题类型列表

    /**
     * Copy-to users; the name and id lists below are built from it in the same order, so index i
     * of each list is the same person.
     */
    private List<ContactUserDto> contactUserList = new ArrayList<ContactUserDto>();
    private List<String> contactNameList = new ArrayList<String>();
    private List<String> contactIdList = new ArrayList<String>();

    /**
     * Custom groups for copy-to, with parallel id and name lists kept in the same order.
     */
    private List<ContactCustomGroupDto> contactCustomGroupDtos = new ArrayList<ContactCustomGroupDto>();
    private List<String> contactCustomGroupIdList = new ArrayList<String>();
    private List<String> contactCustomGroupNameList = new ArrayList<String>();

    /**
     * Groups for copy-to, with parallel id and name lists kept in the same order.
     */
    private List<ContactGroupDto> contactGroupDtos = new ArrayList<ContactGroupDto>();
    private List<String> contactGroupIdList = new ArrayList<String>();
    private List<String> contactGroupNameList = new ArrayList<String>();

    /**
     * Both flags must be true before isInitDone closes the first loading dialog; they are set only
     * in the Handler, on the main thread.
     */
    private boolean ReportTypeDone = false;//标示主题类型完成
    private boolean getCosDone = false;//标示获取审阅人完成

    /**
     * Comma-joined output of buildCopyContact; the name builder mixes users, then groups, then
     * custom groups, while each kind of id has its own builder (sendIds, groupIdList,
     * defaultIdList).
     */
    private StringBuilder contactNameListBuilder = new StringBuilder();
    private StringBuilder contactIdlistBuilder = new StringBuilder();
    private StringBuilder contactCustomGroupIdBuilder = new StringBuilder();
    private StringBuilder contactGroupIdBuilder = new StringBuilder();

    /**
     * Compared with the saved "userId" before the cached theme is used, and parsed as an Integer
     * to reject self as reviewer.
     */
    private String prosonalID;//当前用户ID

    private LoadingDialog loadingDialog;//进度条dialog
    /**
     * Passed to the upload service in the intent; upload results come back through
     * onReceiveResult.
     */
    private FormResultReceiver mFormReceiver;//上传文件的接收者
    private DailyWorkReportBiz iReportBiz;//biz

    //消息的TAG
    public final int SUCESS = 1;
    /**
     * Message codes 1 to 6 share one switch in the Handler with the request codes 7 to 9, so all
     * of these values must stay distinct.
     */
    public final int FAIL = 2;
    public final int GET_THEME_FROM_LOCATION = 3;
    public final int GET_THEME_FROM_WEB = 4;
    public final int GET_TASTER_FROM_AddrsList = 5;
    public final int BIGAN_UPLOAD = 6;
    //intent的requestCode
    public final static int THEME_REQUEST_CODE = 7;
    public final static int TASTER_REQUEST_CODE = 8;
    public final static int COPY_FOR_REQUEST_CODE = 9;

    /**
     * A third of the display height: on a 1920 px screen this is 640, so the root's bottom must
     * move by more than 640 px to count as the keyboard opening or closing.
     */
    private int keyHeight;//判断软键盘弹出的高度阈值（屏幕高度的三分之一）
    /**
     * True while a submit is in flight; startUpload then only shows the dialog again instead of
     * sending a second upload.
     */
    boolean loading = false;//标示点击提交后的状态

    //消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A cached theme fills in title and template and ends theme loading. Without one,
                // the list is fetched with flag 0 so the picker does not open by itself, and
                // ReportTypeDone is set only when that reply arrives.
                case GET_THEME_FROM_LOCATION:
                    if (reportType != null) {

                        ReportTypeDone = true;
                        et_dailywork_description.setText(reportType.template);
                        tv_dailywork_theme.setText(reportType.title);
                        isInitDone();
                    } else {
                        et_dailywork_description.clearComposingText();
                        tv_dailywork_theme.clearComposingText();
                        getThemeFromWeb(0);
                    }
                    break;
                // Marked done even on failure so the loading dialog can close; arg2 110 means the
                // server returned an empty list, and any other value means the fetch failed.
                case GET_THEME_FROM_WEB:
                    ReportTypeDone = true;
                    isInitDone();
                    Log.e("GET_THEME_FROM_WEB  size", (reportTypeDtoList == null ? 0 : reportTypeDtoList.size()) + "<===reportTypeDtoList");
                    if (reportTypeDtoList == null || reportTypeDtoList.size() == 0) {
                        if (msg.arg2 == 110)
                            ToastUtils.showMsgShort(mContext, "没有配置信息");
                        else
                            ToastUtils.showMsgShort(mContext, "汇报主题获取失败，请稍后再试");
                    } else {
                        // arg1 is 1 only when the fetch was started by a tap on the theme row, so
                        // the picker opens once the list arrives.
                        if (msg.arg1 == 1) {
                            intentTo(THEME_REQUEST_CODE);
                        }
                    }
                    break;
                // Shows the first entry of contactList, which holds at most one reviewer.
                case GET_TASTER_FROM_AddrsList:
                    getCosDone = true;
                    if (contactList != null && contactList.size() > 0) {
                        tv_taster_new_cus.setText(contactList.get(0).userRealName);
                    } else {
                        tv_taster_new_cus.clearComposingText();
                    }
                    isInitDone();
                    break;

                // Sets loading so further submits are blocked until onReceiveResult; the
                // FileItemList carries the form map, the photo paths and fixed identifiers, and
                // the receiver lets the service report back.
                case BIGAN_UPLOAD:
                    ToastUtils.showMsgShort(mContext, "开始上传");
                    loadingDialog.setContent("正在提交信息…");
                    loadingDialog.show();
                    loading = true;
                    Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService.class);//创建意图对象
                    FileItemList parameter = new FileItemList();
                    parameter.setFormdata(uploadData());
                    parameter.setFileLists(pubLayout.getBimpDrr());
                    parameter.setResourcesId("5");
                    parameter.setModular("工作汇报");
                    parameter.setCodeTable("9010300");
                    sIntent.putExtra("parcel", parameter);
                    sIntent.putExtra("receiver", mFormReceiver);
                    startService(sIntent);
                    break;
                // Sent after the theme picker returns or on restore, both only with a non-null
                // reportType; saving it lets the next launch by the same user start with this
                // theme.
                case THEME_REQUEST_CODE:
                    saveTheme(prosonalID, reportType.id, reportType.title, reportType.template, reportType.createDate);
                    tv_dailywork_theme.setText(reportType.title);
                    et_dailywork_description.setText(reportType.template);
                    break;
                case TASTER_REQUEST_CODE:
                    tv_taster_new_cus.setText(cos.userRealName);
                    break;
                // Rebuilds the comma-joined builders from the parallel lists and shows the names.
                case COPY_FOR_REQUEST_CODE:
                    buildCopyContact();
                    tv_copy_for_new_cus.setText(contactNameListBuilder);
                    break;
                // msg.obj is the FileItemList from the upload result; it is handed back to the
                // caller under "info" with RESULT_OK before the screen closes.
                case SUCESS:
                    loadingDialog.dismiss();
                    loading = false;
                    if (pubLayout.isShown())
                        ToastUtils.showMsgShort(mContext, "图片正在后台上传");
                    FileItemList fiList = ((FileItemList) msg.obj);
                    setResult(RESULT_OK, new Intent().putExtra("info", fiList));
                    finish();
                    break;
                // Closes the dialog and clears loading so the user can submit again.
                case FAIL:
                    loadingDialog.dismiss();
                    loading = false;
                    break;
            }
        }
    };

    //获取主题类型列表
    private void getThemeFromWeb(final int flag) {
        // Runs the fetch off the main thread; the finally block always sends GET_THEME_FROM_WEB,
        // even after a CommonException, with the caller's flag in arg1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    // Makes sure the list is non-null before the fetch, so the catch block can
                    // clear it.
                    if (reportTypeDtoList == null) {
                        reportTypeDtoList = new ArrayList<ReportTypeDto>();
                    } else {
                        reportTypeDtoList.clear();
                    }
                    rptList = new ReportTypeListDto();
                    rptList = iReportBiz.getThemeType();
                    // The server's list replaces the field; it may be null, and the Handler treats
                    // null the same as empty.
                    reportTypeDtoList = rptList.getWorkReportTypeList();
                    // 110 in arg2 tells the Handler the list came back empty, not that the call
                    // failed.
                    if (reportTypeDtoList == null || reportTypeDtoList.size() == 0)
                        msg.arg2 = 110;
                } catch (CommonException e) {
                    e.printStackTrace();
                    Log.e("getThemeFromWeb", e.message);
                    // Cleared so the Handler sees an empty list; arg2 stays 0, so the failure
                    // toast is shown.
                    reportTypeDtoList.clear();
                } finally {
                    msg.what = GET_THEME_FROM_WEB;
                    msg.arg1 = flag;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    //获取审阅人信息（只取第一条信息）
    private void getTasterFromAddrsList() {
        // Reads the default reviewer as JSON from login info on a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String headString = LoginInfo.getHeadContactUser(NewDailyActivity.this);
                if (headString != null && !headString.equals("")) {
                    // Only a non-empty JSON string replaces cos and contactList; otherwise both
                    // keep their values.
                    cos = JsonUtils.getObjectFromJson(headString, ContactUserDto.class);
                    contactList.clear();
                    contactList.add(cos);
                    Log.e("cos", cos.toString());
                    Log.e("contactList", contactList.size() + "<===contactList");
                }
                // Sent in every case so getCosDone is set even when no reviewer is stored.
                sendMsg(GET_TASTER_FROM_AddrsList);
            }
        }).start();
    }

    //获取本地存的主题信息
    private void getThemeFromLocation() {
        // Reads the cached theme on a background thread; it is used only when the saved userId
        // matches the current user, otherwise reportType keeps its value, which is null on a fresh
        // start and leads to a web fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = utils.loadStringSharedPreference("userId");
                if (prosonalID.equals(userId)) {
                    String id = utils.loadStringSharedPreference("reportType_id");
                    String title = utils.loadStringSharedPreference("reportType_title");
                    String template = utils.loadStringSharedPreference("reportType_template");
                    String createDate = utils.loadStringSharedPreference("createDate");
                    if (StringUtils.isNotEmpty(id)) {
                        // saveTheme writes the id as a decimal string, so parseLong reads it back;
                        // an empty id means nothing is cached.
                        reportType = new ReportTypeDto(Long.parseLong(id), title, template, createDate);
                    } else {
                        reportType = null;
                    }
                }
                sendMsg(GET_THEME_FROM_LOCATION);
            }
        }).start();
    }

    //将主题信息存到本地
    private void saveTheme(String userId, long reportType_id, String reportType_title, String reportType_template, String createDate) {
        // Creates the preferences helper lazily in case init has not run yet.
        if (utils == null)
            utils = new SharePreferenceUtils(NewDailyActivity.this, "info_in_daily_report");
        utils.saveSharedPreferences("userId", userId);
        utils.saveSharedPreferences("reportType_id", reportType_id + "");
        utils.saveSharedPreferences("reportType_title", reportType_title);
        // A null template is stored as an empty string.
        if (reportType_template == null)
            reportType_template = "";
        utils.saveSharedPreferences("reportType_template", reportType_template);
        utils.saveSharedPreferences("createDate", createDate);
    }

    //检查初始化工作是否完成
    private void isInitDone() {
        // Both initial loads (theme and reviewer) must finish before the first loading dialog
        // closes.
        if (ReportTypeDone && getCosDone) {
            loadingDialog.dismiss();
            loading = false;
        }
    }

    //发送消息
    private void sendMsg(int msgType) {
        // Messages are routed through the Handler so the work happens on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are injected before init and setListener use them, and init creates
        // utils and prosonalID, which the loader threads read.
        super.onCreate(savedInstanceState);
        mContext = this;
        injectView();
        init();
        setListener();
        // The reviewer is read again only when there is no saved state or it was never loaded;
        // restored state brings back cos.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("getCosDone"))
            getTasterFromAddrsList();
        getThemeFromLocation();
    }

    @Override
    public void injectView() {
        // Sets the content layout, then binds the @ViewInject fields to views inside it.
        setContentLayout(R.layout.new_dailywork_add);
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        // Both submit buttons, the theme row and the two contact rows all go to onClick.
        re_dailywork_theme.setOnClickListener(this);
        imagetop1.setOnClickListener(this);
        imagetop2.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_submit_in_new_cus_fullscreen.setOnClickListener(this);
        tv_taster_new_cus.setOnClickListener(this);
        tv_copy_for_new_cus.setOnClickListener(this);
        et_dailywork_description.addTextChangedListener(new MyTextWatcher(1000, et_dailywork_description, mContext) {
            @Override
            public void handleAfterTextChanged(Editable editable) {
                int numb = editable.length();
                // For example, typing 25 characters shows "25/1000".
                tv_sum.setText(numb + "/" + 1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both submit buttons log the same event and call startUpload.
            case R.id.btn_submit_in_new_cus:
                UmsAgent.onEvent(mContext, "dailywork_NewDailyActivity_submit_btn", "工作汇报-新建-提交按钮", 1);
                startUpload();
                break;
            case R.id.btn_submit_in_new_cus_fullscreen:
                UmsAgent.onEvent(mContext, "dailywork_NewDailyActivity_submit_btn", "工作汇报-新建-提交按钮", 1);
                startUpload();
                break;
            case R.id.imagetop1:
                //判断GPS状态，跳转GPS设置界面
                if (!NetworkUitls.isOpenGps(this)) {
                    NetworkUitls.buildAlertMessageNoGps(this);
                }
                // Making the location layout visible is what makes uploadData include coordinates.
                location_layout.setVisibility(View.VISIBLE);
                location_layout.startLocation();
                imagetop1.setVisibility(View.GONE);
                break;
            case R.id.imagetop2:
                // Hands photo taking to pubLayout; its result comes back through onActivityResult
                // with TAKE_PICTURE or TAKE_PHOTO.
                pubLayout.startTakeThePhoto(0);
                break;
            case R.id.re_dailywork_theme://界面跳转
                UmsAgent.onEvent(mContext, "dailywork_NewDailyActivity_theme_btn", "工作汇报-新建-主题", 1);
                //处理汇报主题
                if (reportTypeDtoList == null || reportTypeDtoList.size() == 0) {
                    loadingDialog.setContent("正在获取信息...");
                    loadingDialog.show();
                    getThemeFromWeb(1);
                } else {
                    intentTo(THEME_REQUEST_CODE);
                }
                break;
            case R.id.tv_copy_for_new_cus:
                UmsAgent.onEvent(mContext, "dailywork_NewDailyActivity_copy_for_btn", "工作汇报-新建-选择知会人", 1);
                intentTo(COPY_FOR_REQUEST_CODE);
                break;
            case R.id.tv_taster_new_cus:
                UmsAgent.onEvent(mContext, "dailywork_NewDailyActivity_taster_btn", "工作汇报-新建-选择审阅人", 1);
                intentTo(TASTER_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        setTitle("新建工作汇报");
        // Used by onLayoutChange to tell a keyboard change from a smaller layout shift.
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        // This dialog stays up until isInitDone sees both initial loads done.
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        loadingDialog.show();
        setDialog(true);
        // Must exist before onCreate starts getThemeFromLocation, whose thread reads it.
        utils = new SharePreferenceUtils(NewDailyActivity.this, "info_in_daily_report");

        // The photo type from login info is parsed as an int sign for pubLayout.
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
        pubLayout.setHideView(0);
        pubLayout.setRelatedView(imagetop2);

        //初始化文件上传的监听
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);
        iReportBiz = new DailyWorkReportImpl();
        // The current user id, used to match the cached theme and to reject self as reviewer.
        prosonalID = LoginInfo.getUserId(getApplicationContext());
    }

    /**
     * Builds the intent for each picker: the theme screen gets the fetched list, and the contact
     * picker gets the current picks and a single (1) or multiple (2) list type. Results come back
     * in onActivityResult with the same request code.
     */
    private void intentTo(int requestCode) {
        Intent intent = new Intent();
        switch (requestCode) {
            case TASTER_REQUEST_CODE:
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("listType", 1);//单选
                intent.putExtra("contactUserDtos", (Serializable) contactList);
                // The shared contact maps are cleared before each contact picker launch.
                ContactConstant.contactMap.clear();
                break;
            case THEME_REQUEST_CODE:
                intent.setClass(mContext, NewDailyWorkReportThemeActivity.class);
                intent.putExtra("ReportTypeDtoList", (Serializable) reportTypeDtoList);
                break;
            case COPY_FOR_REQUEST_CODE:
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("listType", 2);//多选
                intent.putExtra("contactUserDtos", (Serializable) contactUserList);
                intent.putExtra("contactGroupDtos", (Serializable) contactGroupDtos);
                intent.putExtra("contactCustomGroupDtos", (Serializable) contactCustomGroupDtos);
                ContactConstant.contactMap.clear();
                ContactConstant.contactGroupMap.clear();
                ContactConstant.contactCustomGroupDto.clear();
                break;
        }
        startActivityForResult(intent, requestCode);
    }

    //将数据在上传之前集合Map
    private Map<String, Object> uploadData() {
        // Builds the form map from the current views and fields; reportType and cos must be set,
        // since their ids are read directly.
        String describe = et_dailywork_description.getText().toString().trim();
        String workId = String.valueOf(reportType.id);
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("typeId", workId);
        maps.put("typeName", tv_dailywork_theme.getText().toString());
        maps.put("content", describe);
        maps.put("approverIds", String.valueOf(cos.id));
        maps.put("sendIds", contactIdlistBuilder.toString());
        maps.put("groupIdList", contactGroupIdBuilder.toString());
        maps.put("defaultIdList", contactCustomGroupIdBuilder.toString());
        maps.put("picType", "jpg");
        // picNum is the photo count only while the photo layout is shown, otherwise 0.
        if (pubLayout.isShown()) {
            maps.put("picNum", pubLayout.getBimpDrr().size());
        } else {
            maps.put("picNum", 0);
        }
        // Without a visible location layout, longitude, latitude and address are all sent as empty
        // strings.
        if (location_layout.isShown()) {
            maps.put("longitude", location_layout.getLongitude() + "");
            maps.put("latitude", location_layout.getLatitude() + "");
            // An address equal to the location-failed text "定位失败" is sent as empty, while the
            // coordinates are still sent.
            if (location_layout.getAddress().equals("定位失败")) {
                maps.put("address", "");
            } else {
                maps.put("address", location_layout.getAddress());
            }
        } else {
            maps.put("longitude", "");
            maps.put("latitude", "");
            maps.put("address", "");
        }
        Log.e("dete", maps.toString());
        return maps;
    }

    //生成StringBuilder，用于显示抄送人的名字
    private void buildCopyContact() {
        // Appends each name and id followed by a comma, then trims the last comma. For example,
        // users A (3) and B (5) plus group G (9) give names "A,B,G", sendIds "3,5" and groupIdList
        // "9". The builders are appended to, not reset, so cleanContact must run before new data
        // is built.
        for (int i = 0; i < contactNameList.size(); i++) {
            contactNameListBuilder.append(contactNameList.get(i)).append(",");
            contactIdlistBuilder.append(contactIdList.get(i)).append(",");
        }
        for (int i = 0; i < contactGroupNameList.size(); i++) {
            contactNameListBuilder.append(contactGroupNameList.get(i)).append(",");
            contactGroupIdBuilder.append(contactGroupIdList.get(i)).append(",");
        }
        for (int i = 0; i < contactCustomGroupNameList.size(); i++) {
            contactNameListBuilder.append(contactCustomGroupNameList.get(i)).append(",");
            contactCustomGroupIdBuilder.append(contactCustomGroupIdList.get(i)).append(",");
        }
        // The trim runs only when a builder holds at least two characters, so an empty builder
        // stays empty.
        if (contactGroupIdBuilder.length() > 1)
            contactGroupIdBuilder.delete(contactGroupIdBuilder.length() - 1, contactGroupIdBuilder.length());
        if (contactCustomGroupIdBuilder.length() > 1)
            contactCustomGroupIdBuilder.delete(contactCustomGroupIdBuilder.length() - 1, contactCustomGroupIdBuilder.length());
        if (contactIdlistBuilder.length() > 1)
            contactIdlistBuilder.delete(contactIdlistBuilder.length() - 1, contactIdlistBuilder.length());
        if (contactNameListBuilder.length() > 1)
            contactNameListBuilder.delete(contactNameListBuilder.length() - 1, contactNameListBuilder.length());
    }

    //清除之前的选择的知会人，存储空间的清除
    private void cleanContact() {
        // Empties every copy-to list and builder so a new pick replaces the old one instead of
        // adding to it.
        contactUserList.clear();
        contactNameList.clear();
        contactIdList.clear();
        contactCustomGroupDtos.clear();
        contactCustomGroupIdList.clear();
        contactCustomGroupNameList.clear();
        contactGroupDtos.clear();
        contactGroupIdList.clear();
        contactGroupNameList.clear();
        contactNameListBuilder.delete(0, contactNameListBuilder.length());
        contactIdlistBuilder.delete(0, contactIdlistBuilder.length());
        contactCustomGroupIdBuilder.delete(0, contactCustomGroupIdBuilder.length());
        contactGroupIdBuilder.delete(0, contactGroupIdBuilder.length());
    }

    //提交按钮处理
    private void startUpload() {
        // Checks in order: reviewer, theme, then non-blank content, all read from the visible
        // text; the first missing one is shown as a toast.
        if (!loading) {
            if (StringUtils.isEmpty(tv_taster_new_cus.getText().toString())) {
                ToastUtils.showMsgShort(mContext, "请选择审阅人");
            } else if (StringUtils.isEmpty(tv_dailywork_theme.getText().toString())) {
                ToastUtils.showMsgShort(mContext, "请选择主题");
            } else if (StringUtils.isEmpty(et_dailywork_description.getText().toString().trim())) {
                ToastUtils.showMsgShort(mContext, "请输入内容");
            } else {
                if (location_layout.isShown()) {
                    String addressString = location_layout.getAddress();
                    // While the address still reads "定位中..." (locating), submitting is refused
                    // until location finishes.
                    if (addressString.equals("定位中...")) {
                        ToastUtils.toastStyle(mContext, "正在定位，请稍候提交", Toast.LENGTH_LONG, getTitleView().getHeight());
                        return;
                    } else if (addressString.equals("定位失败")) {
                    }
                }
                // With no network, nothing is sent; otherwise BIGAN_UPLOAD starts the upload on
                // the main thread.
                if (!NetworkUitls.isConnected(mContext)) {
                    ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", Toast.LENGTH_SHORT, getTitleView().getHeight());
                } else {
                    sendMsg(BIGAN_UPLOAD);
                }
            }
        } else {
            // While a submit is in flight, another tap only shows the progress dialog again.
            loadingDialog.setContent("正在提交信息…");
            loadingDialog.show();
            loading = true;
        }
    }

    //接收界面回传的数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results go to pubLayout, which keeps the picked paths.
        if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(NewDailyActivity.this, requestCode, resultCode, data);
        } else if (requestCode == THEME_REQUEST_CODE) {
            if (data != null) {
                // Only a returned, non-null theme replaces the current one.
                ReportTypeDto reportType = (ReportTypeDto) data.getSerializableExtra("ReportTypeDto");
                if (reportType != null) {
                    this.reportType = reportType;
                    sendMsg(THEME_REQUEST_CODE);
                }
            }
        } else if (requestCode == TASTER_REQUEST_CODE) {
            if (data != null) {
                List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                if (finalContactUserList != null && finalContactUserList.size() != 0) {
                    cos = finalContactUserList.get(0);
                    // The picked id is compared with the current user id. On a self-pick, cos
                    // falls back to the last entry of contactList, or null, and the shown name is
                    // not changed.
                    if (cos.id == Integer.valueOf(prosonalID)) {
                        ToastUtils.showMsgShort(mContext, "不能选择自己，请重新选择");
                        if (contactList.size() > 0)
                            cos = contactList.get(contactList.size() - 1);
                        else
                            cos = null;
                    } else {
                        contactList.clear();
                        contactList.add(cos);
                        sendMsg(TASTER_REQUEST_CODE);
                    }
                }
            }
        } else if (requestCode == COPY_FOR_REQUEST_CODE) {
            if (data != null) {
                // The old selection is cleared first, because buildCopyContact appends to the
                // builders.
                cleanContact();

                // The returned lists replace the fields, and the parallel name and id lists are
                // filled in the same order.
                contactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                for (int i = 0; i < contactUserList.size(); i++) {
                    contactNameList.add(contactUserList.get(i).userRealName);
                    contactIdList.add(contactUserList.get(i).id + "");
                }
                contactGroupDtos = (List<ContactGroupDto>) data.getSerializableExtra("finalContactGroupList");
                for (int i = 0; i < contactGroupDtos.size(); i++) {
                    contactGroupNameList.add(contactGroupDtos.get(i).name);
                    contactGroupIdList.add(contactGroupDtos.get(i).id + "");
                }
                contactCustomGroupDtos = (List<ContactCustomGroupDto>) data.getSerializableExtra("finalContactCustomGroupList");
                for (int i = 0; i < contactCustomGroupDtos.size(); i++) {
                    contactCustomGroupNameList.add(contactCustomGroupDtos.get(i).name);
                    contactCustomGroupIdList.add(contactCustomGroupDtos.get(i).id + "");
                }
                // Redraws the copy-to names from the rebuilt lists.
                sendMsg(COPY_FOR_REQUEST_CODE);
            }
        }
    }

    //表单上传结果回调方法
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // 20004 means the upload succeeded and carries the FileItemList under "parcel"; 20005
        // means it failed. Any other code sends a message with what 0, which no case in the
        // Handler matches.
        Message msg = handler.obtainMessage();
        // Cleared before the Handler runs, so a new submit is accepted from this point on.
        loading = false;
        switch (resultCode) {
            case 20004:
                ToastUtils.showMsgShort(mContext, "信息提交成功");
                msg.what = SUCESS;
                FileItemList fiList = (FileItemList) resultData.get("parcel");
                msg.obj = fiList;
                break;
            case 20005:
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                msg.what = FAIL;
                break;
        }
        handler.sendMessage(msg);
    }

    //	  屏幕切换，保存当前主题、审阅人、抄送人数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves picks, the theme list, the load flags, the description, the user id and the photo
        // paths; onRestoreInstanceState reads them back under the same keys.
        super.onSaveInstanceState(outState);
        outState.putSerializable("contactList", (Serializable) contactList);
        outState.putSerializable("cos", cos);
        outState.putSerializable("reportType", reportType);
        outState.putSerializable("rptList", rptList);
        outState.putSerializable("reportTypeDtoList", (Serializable) reportTypeDtoList);

        outState.putSerializable("contactUserList", (Serializable) contactUserList);
        outState.putSerializable("contactNameList", (Serializable) contactNameList);
        outState.putSerializable("contactIdList", (Serializable) contactIdList);

        outState.putSerializable("contactCustomGroupDtos", (Serializable) contactCustomGroupDtos);
        outState.putSerializable("contactCustomGroupIdList", (Serializable) contactCustomGroupIdList);
        outState.putSerializable("contactCustomGroupNameList", (Serializable) contactCustomGroupNameList);

        outState.putSerializable("contactGroupDtos", (Serializable) contactGroupDtos);
        outState.putSerializable("contactGroupIdList", (Serializable) contactGroupIdList);
        outState.putSerializable("contactGroupNameList", (Serializable) contactGroupNameList);

        outState.putBoolean("ReportTypeDone", ReportTypeDone);
        outState.putBoolean("getCosDone", getCosDone);
        outState.putString("et_dailywork_description", et_dailywork_description.getText().toString());
        outState.putString("prosonalID", prosonalID);

        // Photo paths are saved only when at least one exists.
        if (pubLayout.getBimpDrr() != null && pubLayout.getBimpDrr().size() != 0) {
            outState.putStringArrayList("bimpDrr", (ArrayList<String>) pubLayout.getBimpDrr());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // Restores the saved fields, then sends the same messages the pickers use so the Handler
        // redraws theme, reviewer and copy-to names.
        super.onRestoreInstanceState(savedState);
        contactList = (List<ContactUserDto>) savedState.getSerializable("contactList");
        cos = (ContactUserDto) savedState.getSerializable("cos");
        reportType = (ReportTypeDto) savedState.getSerializable("reportType");
        rptList = (ReportTypeListDto) savedState.getSerializable("rptList");
        reportTypeDtoList = (List<ReportTypeDto>) savedState.getSerializable("reportTypeDtoList");

        contactUserList = (List<ContactUserDto>) savedState.getSerializable("contactUserList");
        contactNameList = (List<String>) savedState.getSerializable("contactNameList");
        contactIdList = (List<String>) savedState.getSerializable("contactIdList");

        contactCustomGroupDtos = (List<ContactCustomGroupDto>) savedState.getSerializable("contactCustomGroupDtos");
        contactCustomGroupIdList = (List<String>) savedState.getSerializable("contactCustomGroupIdList");
        contactCustomGroupNameList = (List<String>) savedState.getSerializable("contactCustomGroupNameList");

        contactGroupDtos = (List<ContactGroupDto>) savedState.getSerializable("contactGroupDtos");
        contactGroupIdList = (List<String>) savedState.getSerializable("contactGroupIdList");
        contactGroupNameList = (List<String>) savedState.getSerializable("contactGroupNameList");

        ReportTypeDone = savedState.getBoolean("ReportTypeDone");
        getCosDone = savedState.getBoolean("getCosDone");
        if (reportType != null) {
            sendMsg(THEME_REQUEST_CODE);
        }
        if (cos != null) {
            sendMsg(TASTER_REQUEST_CODE);
        }
        // Always sent; it rebuilds the builders from the restored lists.
        sendMsg(COPY_FOR_REQUEST_CODE);
        prosonalID = savedState.getString("prosonalID");
        // The saved photo paths are written back into the shared PhotoBimp.drr list.
        if (pubLayout != null && savedState.getStringArrayList("bimpDrr") != null && savedState.getStringArrayList("bimpDrr").size() > 0) {
            PhotoBimp.drr.clear();
            PhotoBimp.drr.addAll(savedState.getStringArrayList("bimpDrr"));
        }
    }

    @Override
    protected void onResume() {
        // Registers the keyboard-detection listener on the root layout each time the screen
        // resumes.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
        UmsAgent.onResume(this);
        rl_fullscreen.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
        UmsAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the photo data and stops the location animation.
        pubLayout.delDate();
        location_layout.stopRefreshViewAnimation();
    }

    //根据输入法是否显示来判断显示哪个按钮 ：提交、全屏提交
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The zero checks skip layouts with no earlier size. A bottom shrink larger than keyHeight
        // means the keyboard opened: with keyHeight 640, oldBottom 1800 and bottom 1000 give 800,
        // so the full-screen submit button is shown. The reverse change shows the normal button
        // again; posting moves the visibility change out of the current layout pass.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_submit_in_new_cus_fullscreen.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.GONE);
                }
            });
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_submit_in_new_cus_fullscreen.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
