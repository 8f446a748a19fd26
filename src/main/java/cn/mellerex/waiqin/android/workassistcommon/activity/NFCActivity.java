/*
 * Shows the result of one NFC card punch and submits it as either an attendance record (type 1) or
 * a route patrol check-in (type 2), chosen by the "type" extra together with the "nfcCardId"
 * extra. init checks both extras. getLoginInfo then either reuses a stored session or logs in with
 * the SIM's IMSI on a worker thread, and afterwards calls uploadForm or uploadFormLine. Every
 * worker thread reports back through one main-looper Handler using what/arg1/arg2/obj, and only
 * that handler changes the views and the iv_nfc_att enabled/selected state. Result fields are
 * written by the worker and read by the handler once the message arrives.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.biz.IAttendanceBiz;
import cn.mellerex.appworkassist.attendance.biz.impl.AttendanceBizImpl;
import cn.mellerex.appworkassist.biz.ILoginBiz;
import cn.mellerex.appworkassist.biz.impl.LoginBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.SysInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl.NFCPatrolBizImpl;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * @ClassName: NFCActivity
 * @Description: NFC界面
 */
public class NFCActivity extends ImageTitleActivity {


    /**
     * getVersionName reports this package's installed version name to the login call. It is looked
     * up by this fixed name, not by the running package's own name.
     */
    private static final String PACKAGE_NAME = "cn.mellerex.appworkassist";
    /**
     * Message protocol: what is GET_LOGIN_INFO_FEOM_WEB, UPLOAD_INFO or NO_WEB. For the first two,
     * arg1 holds the matching success or fail code, arg2 a CommonException status and obj its
     * message.
     */
    private final int GET_LOGIN_INFO_FEOM_WEB = 0x1001;
    private final int GET_LOGIN_SUCCESS = 0x1002;
    private final int GET_LOGIN_FAIL = 0x1003;
    private final int UPLOAD_INFO = 0x1004;
    private final int UPLOAD_SUCCESS = 0x1005;
    private final int UPLOAD_FAIL = 0x1006;
    private final int NO_WEB = 0x1007;

    /**
     * 打卡类型：1 考勤，2 线路
     */
    private int type = 1;

    private ILoginBiz biz;
    private LoadingDialog loadingDialog;
    private Context mContext;
    private SysInfo sysInfo;
    private TelephonyManager manager;
    private String mImsi;
    private String sessionId;
    private String user_name;
    private String create_date;
    /**
     * Bound to the main looper, so messages sent from the worker threads are handled on the UI
     * thread, where views may be changed.
     */
    private Handler handler;
    private String nfcCardId;
    /**
     * NFC标志位，表示该类表示为scan传递而来还是用户双击进入，用户双击时从apk中获取，scan传递是跟数据库对比
     */
    private String nfcFlag;
    @ViewInject(R.id.iv_nfc_att)
    private ImageView iv_nfc_att;
    @ViewInject(R.id.tv_nfc_name)
    private TextView tv_nfc_name;
    @ViewInject(R.id.tv_nfc_seat)
    private TextView tv_nfc_seat;
    @ViewInject(R.id.tv_nfc_time)
    private TextView tv_nfc_time;
    @ViewInject(R.id.tv_nfc_zone)
    private TextView tv_nfc_zone;
    @ViewInject(R.id.ly_nfc_name)
    private LinearLayout ly_nfc_name;
    @ViewInject(R.id.ly_nfc_info)
    private LinearLayout ly_nfc_info;
    @ViewInject(R.id.ly_nfc_seat)
    private LinearLayout ly_nfc_seat;
    @ViewInject(R.id.ly_nfc_time)
    private LinearLayout ly_nfc_time;
    @ViewInject(R.id.ly_nfc_zone)
    private LinearLayout ly_nfc_zone;
    /**
     * 当前日期对象 2013-3-5
     */
    private String date;
    /**
     * 当前时间对象 15:14:40
     */
    private String time;
    /**
     * 当前周 星期二
     */
    private String week;
    /**
     * 地区
     */
    private String zonename;

    /**
     * 工作地址
     */
    private String nfcCardAdress;

    /**
     * 线路打卡
     */
    private INFCPatrolBiz infcPatrolBiz;

    private IAttendanceBiz iAttendanceBiz;

    /**
     * Set only after a successful upload; onDestroy reads it to decide whether to send the route
     * broadcast.
     */
    private boolean hasChange = false;

    /**
     * The order matters. The handler must exist before init, which may post NO_WEB or start
     * uploads. Views must be injected before init, because getLoginInfo writes to tv_nfc_name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.nfc_seccuss);
        sethandle();
        injectView();
        init();
        setListener();
    }

    private void sethandle() {
        handler = new Handler(this.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GET_LOGIN_INFO_FEOM_WEB:
                        // Login succeeded, so sessionId now holds the session. The upload for the
                        // current type runs next while the button stays disabled.
                        if (msg.arg1 == GET_LOGIN_SUCCESS) {
                            iv_nfc_att.setEnabled(false);
                            switch (type) {
                                case 1:
                                    uploadForm();
                                    break;
                                case 2:
                                    uploadFormLine();
                                    break;
                            }
                        } else if (msg.arg1 == GET_LOGIN_FAIL) {
                            // Enabled but not selected means the punch did not go through. obj
                            // holds the exception message when login threw, and is null when no
                            // usable IMSI was found.
                            iv_nfc_att.setEnabled(true);
                            iv_nfc_att.setSelected(false);
                            if (msg.obj != null)
                                ToastUtils.showMsgShort(mContext, "异常原因：" + msg.obj + ",请重试");
                            else
                                ToastUtils.showMsgShort(mContext, "异常原因：网络异常,请重试");
                        }
                        break;
                    case UPLOAD_INFO:
                        // The button is re-enabled after either upload outcome; selected marks
                        // success.
                        iv_nfc_att.setEnabled(true);
                        if (msg.arg1 == UPLOAD_SUCCESS) {
                            Log.e("NFCactivity", "UPLOAD_SUCCESS");
                            iv_nfc_att.setSelected(true);
                            // Each view is updated only when its field is non-null, so values
                            // shown earlier stay in place, such as the name from LoginInfo.
                            if (user_name != null)
                                tv_nfc_name.setText(user_name);
                            if (create_date != null)
                                tv_nfc_time.setText(create_date);
                            if (nfcCardAdress != null)
                                tv_nfc_seat.setText(nfcCardAdress);
                            if (zonename != null)
                                tv_nfc_zone.setText(zonename);
                            hasChange = true;
                        } else if (msg.arg1 == UPLOAD_FAIL) {
                            iv_nfc_att.setSelected(false);
                            Log.e("NFCactivity", msg.arg2 + "e.statue," + msg.obj + "e.meg");
                            // Each known server status in arg2 gets its own fixed message. Any
                            // other status shows the exception's message, or a network message
                            // when there is none.
                            if (msg.arg2 == 3001) {
                                ToastUtils.showMsgShort(mContext, "会话超时,请登陆后再试");
                            } else if (msg.arg2 == 99990014) {
                                ToastUtils.showMsgShort(mContext, "云卡未授权");
                            } else if (msg.arg2 == 8005) {
                                ToastUtils.showMsgLong(mContext, "链接超时,请重试");
                            } else if (msg.arg2 == 999900104) {
                                ToastUtils.showMsgLong(mContext, "当前任务无此考勤点");
                            } else if (msg.arg2 == 999900102) {
                                ToastUtils.showMsgLong(mContext, "当前时间未存在巡更任务");
                            } else {
                                if (msg.obj != null)
                                    ToastUtils.showMsgLong(mContext, msg.obj + ",请重试");
                                else
                                    ToastUtils.showMsgLong(mContext, "网络异常,请重试");
                            }

                        }
                        break;
                    // Posted by init when no network is connected. No request is made, so only the
                    // button state is reset.
                    case NO_WEB:
                        iv_nfc_att.setEnabled(true);
                        iv_nfc_att.setSelected(false);
                        break;
                }
            }

        };
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
        // Stays disabled until a login or upload result arrives.
        iv_nfc_att.setEnabled(false);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void init() {
        mContext = this;
        // 获取传递来类型 1 考勤 2 线路
        type = getIntent().getIntExtra("type", -1);
        Log.e("nfcactivity", type + "=type");
        // A missing or unknown type, including the default -1, closes the screen before anything
        // is loaded.
        if (type != 1 && type != 2) {
            ToastUtils.showMsgShort(mContext, "未开通该服务");
            finish();
            return;
        }

        // 获取卡号
        nfcCardId = getIntent().getStringExtra("nfcCardId");

        // An empty or absent card id also closes the screen, so uploadData never receives a null
        // id.
        if (StringUtils.isEmpty(nfcCardId)) {
            ToastUtils.showMsgShort(mContext, "未获取到NFC卡信息，请重新打卡");
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        // SysInfo is a shared instance and must be initialised with a context before the login
        // reads getImsi and its other getters.
        SysInfo.getInstance().init(NFCActivity.this);
        sysInfo = SysInfo.getInstance();
        iAttendanceBiz = new AttendanceBizImpl();
        infcPatrolBiz = new NFCPatrolBizImpl();
        biz = new LoginBizImpl();

        setNFCTitle();
        // Without a network the flow stops here. With one, getLoginInfo chooses between logging in
        // and uploading directly.
        if (!NetworkUitls.isConnected(this)) {
            String msgText = "没有可用网络，请先连接网络再继续！";
            ToastUtils.showMsgLong(this, msgText);
            Message msg = handler.obtainMessage();
            msg.what = NO_WEB;
            handler.sendMessage(msg);
        } else {
            getLoginInfo();
        }
    }

    private void setNFCTitle() {
        getTime();
        setTitle(date + "  " + week);
    }

    private void getLoginInfo() {
        sessionId = LoginInfo.getSessionId(mContext);
        user_name = LoginInfo.getuserRealName(mContext);
        tv_nfc_name.setText(user_name);
        // With no saved session, the code falls back to logging in by IMSI. Only an IMSI starting
        // with "460" is kept; a null IMSI or any other prefix skips the request and posts a login
        // failure with no message.
        if (StringUtils.isEmpty(sessionId)) {
            Log.e("getLoginInfo", "我进来了");
            mImsi = sysInfo.getImsi();
            if (mImsi != null) {
                if (!mImsi.startsWith("460")) {
                    mImsi = null;
                }
            }
            if (mImsi != null) {
                getLoginInfoFromWeb();
            } else {
                Message msg = handler.obtainMessage();
                msg.what = GET_LOGIN_INFO_FEOM_WEB;
                msg.arg1 = GET_LOGIN_FAIL;
                handler.sendMessage(msg);
            }

        } else {
            Log.e("getLoginInfo", "我进来了2");
            // A saved session skips the login and runs the upload for the type at once; init has
            // already limited type to 1 or 2.
            switch (type) {
                case 1:
                    uploadForm();
                    break;
                case 2:
                    uploadFormLine();
                    break;
            }

        }
    }

    /**
     * Runs biz.login off the UI thread with the IMSI and device details, then stores the returned
     * "sessionid" value in sessionId. It posts GET_LOGIN_INFO_FEOM_WEB with the outcome.
     */
    private void getLoginInfoFromWeb() {
        loadingDialog.setContent("正在提交信息...");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = GET_LOGIN_INFO_FEOM_WEB;
                Map<String, Object> list = null;
                try {
                    list = biz.login(mImsi, getVersionName(), sysInfo.getOsVersion(),
                            sysInfo.getVersionCode(), sysInfo.getPhoneModel(),
                            sysInfo.getImei());
                    sessionId = list.get("sessionid").toString();
                    msg.arg1 = GET_LOGIN_SUCCESS;
                } catch (CommonException e) {
                    msg.arg1 = GET_LOGIN_FAIL;
                    msg.arg2 = e.getStatus();
                    msg.obj = e.getMessage();
                } finally {
                    // Sent in finally, so the handler gets a result whether login succeeded or
                    // threw CommonException; the dialog also closes either way.
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getTime() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // Fixed to GMT+8 whatever the device zone is, so the title date and weekday follow that
        // zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        String mHouse = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mMin = String.valueOf(c.get(Calendar.MINUTE));

        String mSecond = String.valueOf(c.get(Calendar.SECOND));
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). 1 maps to 天, so week reads
        // 星期天; 2 maps to 一, and so on.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        // Parts are not zero-padded. Month is Calendar's zero-based MONTH plus one, and a time of
        // 9 h 5 min 3 s becomes "9:5:3".
        date = mYear + "-" + mMonth + "-" + mDay;

        week = "星期" + mWay;
        time = mHouse + ":" + mMin + ":" + mSecond;
    }

    /**
     * 组装上传参数：1 考勤，2 线路
     *
     * @return
     */
    private Map<String, Object> uploadData(int flag) {
        // Builds the request body for the given type; a flag other than 1 or 2 returns an empty
        // map.
        Map<String, Object> maps = new HashMap<String, Object>();

        switch (flag) {
            case 1:
                // Attendance by card sends fixed values for the card flag, coordinates, attType
                // and photo count; only the card id and the device time vary.
                maps.put("nfcCardFlag", "1");
                Log.e("map", nfcCardId);
                maps.put("nfcCardId", nfcCardId);
                maps.put("longitude", "0");
                maps.put("latitude", "0");
                maps.put("attType", "1");
                maps.put("photoNumber", "0");
                // Sends the device clock to the minute, e.g. 15:14:40 becomes "... 15:14". No time
                // zone is set here, unlike getTime, so the device's default zone applies.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                maps.put("mobileTime", sdf.format(new Date()));

                break;
            case 2:
                // Route check-in sends only the card id.
                maps.put("nfcCardId", nfcCardId);
                break;

        }

        return maps;
    }

    /**
     * 上传云考勤
     */
    private void uploadForm() {
        // Submits the attendance record on a worker thread and posts UPLOAD_INFO. The result
        // fields it writes are read by the handler afterwards.
        loadingDialog.setContent("正在提交信息...");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UPLOAD_INFO;
                try {
                    // URLs.jsessionId is a shared static used for the request, so the session,
                    // whether stored or from login, is copied in before each upload.
                    URLs.jsessionId = sessionId;

                    Map<String, Object> ticketList = iAttendanceBiz.uploadAttendance(uploadData(1));

                    // A null reply still counts as success. user_name and create_date are read
                    // without checks, while address and zone are optional and keep their earlier
                    // values when absent.
                    if (ticketList != null) {
                        user_name = ticketList.get("user_name")
                                .toString();

                        create_date = ticketList.get("create_date").toString();
                        if (ticketList.get("nfcCardAdress") != null) {
                            nfcCardAdress = ticketList.get("nfcCardAdress").toString();
                        }
                        if (ticketList.get("zoneName") != null) {
                            zonename = ticketList.get("zoneName").toString();
                        }
                    }

                    msg.arg1 = UPLOAD_SUCCESS;
                } catch (CommonException e) {
                    msg.arg1 = UPLOAD_FAIL;
                    msg.arg2 = e.getStatus();
                    msg.obj = e.getMessage();
                } finally {
                    // Dismissing and sending in finally means a CommonException still reaches the
                    // handler with its status and message.
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * 上传线路打卡
     */
    private void uploadFormLine() {
        // Same flow as uploadForm, but for route check-in through infcPatrolBiz.
        loadingDialog.setContent("正在提交信息...");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UPLOAD_INFO;
                try {
                    URLs.jsessionId = sessionId;
                    Map<String, Object> ticketList = infcPatrolBiz.upLoadVisit(uploadData(2));
                    if (ticketList != null) {
                        // The route reply uses different keys: patrolPointFinishDate fills the
                        // time line and patrolPointName fills the zone line. An absent key sets
                        // its field to null, and the handler then leaves that view unchanged.
                        user_name = (String) ticketList.get("userName");
                        create_date = (String) ticketList.get("patrolPointFinishDate");
                        nfcCardAdress = (String) ticketList.get("nfcCardAdress");
                        zonename = (String) ticketList.get("patrolPointName");
                    }
                    msg.arg1 = UPLOAD_SUCCESS;
                } catch (CommonException e) {
                    msg.arg1 = UPLOAD_FAIL;
                    msg.arg2 = e.getStatus();
                    msg.obj = e.getMessage();
                } finally {
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * @return 获取版本名称
     * @MethodName: getVersionName
     */
    private String getVersionName() {
        String versionName;
        try {
            // Looks up PACKAGE_NAME. If that package is not installed the method returns null, and
            // null is passed to login as the version name.
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(PACKAGE_NAME, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return versionName;
    }

    @Override
    protected void onDestroy() {
        // After a successful route check-in, sends a broadcast with the NFCLineDetailActivity
        // action string to receivers registered for it. Attendance punches and failed uploads send
        // nothing.
        if (hasChange && type == 2) {
            Intent intent = new Intent();
            intent.setAction("cn.mellerex.waiqin.android.modular.nfcpatrol.activity.NFCLineDetailActivity");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
