/*
 * Runs the screen for creating a business-trip request: origin, destination, start and end dates,
 * day count, reason, approvers, photos and an SMS-notify switch. onCreate injects the views, init
 * sets up the result receiver, the loading dialog and a default approver, and setListener wires
 * the pickers, whose answers come back through onActivityResult. The submit button calls judge,
 * which validates the fields in a fixed order and posts a message to handler. The handler builds a
 * FileItemList from uploadData and starts CopyOfFormHttpUploadService, which reports back through
 * onReceiveResult. isLoading, zxrIds and zxrContactList are shared by these steps and are carried
 * across saved instance state.
 */
package cn.mellerex.waiqin.android.modulartravel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CheckSwitchButton;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 出差管理-新建
 */
public class TravelActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {
    /**
     * Set to this activity in init, so it is null until init runs; used for intents, toasts, the
     * dialog and LoginInfo lookups.
     */
    private Context mContext;
    @ViewInject(R.id.et_chufadi)
    private EditText et_chufadi;
    @ViewInject(R.id.et_mudidi)
    private EditText et_mudidi;
    //    开始日期
    @ViewInject(R.id.tv_kaishishijian)
    private TextView tv_kaishishijian;
    //    返回日期
    @ViewInject(R.id.tv_jiezhishijian)
    private TextView tv_jiezhishijian;
    @ViewInject(R.id.et_qingjiatianshu)    //    出差天数
    private EditText et_qingjiatianshu;
    @ViewInject(R.id.et_dailywork_description)    //    出差原因
    private EditText et_dailywork_description;

    // 统计字数
    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;

    @ViewInject(R.id.pub_layout_new_cus)
    private PublishedLayout pubLayout;    //圖片

    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;

    @ViewInject(R.id.cs_duanxintongzhi)
    private CheckSwitchButton cs_duanxintongzhi;    //短信通知
    @ViewInject(R.id.tv_taster_new_cus)
    private TextView tv_taster_new_cus;    //审批人

    /**
     * Shown in judge just before the upload message is posted, and dismissed in onReceiveResult on
     * either outcome code.
     */
    private LoadingDialog loadingDialog;
    private Button commitBtn;
    /**
     * Becomes true only after the upload service is started in handler, and false again on result
     * codes 20004 or 20005; the commit click checks it to block a second submission.
     */
    private boolean isLoading = false;

    /**
     * Passed to the upload service as the "receiver" extra, so the service's result reaches
     * onReceiveResult on this activity.
     */
    private FormResultReceiver mFormReceiver;
    /**
     * Sent as msg.arg1 and matched in handler, not used as a request code.
     */
    private final int UPLOAD_HANDLER = 10002;
    /**
     * GET_DATE_CODE is the request code for the end-date calendar and START_DATE_CODE for the
     * start date; onActivityResult tells the two pickers apart by these values.
     */
    private final int GET_DATE_CODE = 10003;
    private final int START_DATE_CODE = 10004;
    private final int TASTER_REQUEST_CODE = 8;
    /**
     * Used by judge to parse both date labels for the end-before-start check, so the label text
     * must be in yyyy-MM-dd form for that check to apply.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Holds approver ids as strings, in step with zxrContactList; uploadData joins them, and judge
     * refuses to submit while this list is empty.
     */
    private List<String> zxrIds = new ArrayList<String>();    //执行人
    private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injection, injection before init (which uses the injected
        // views), and init before setListener (which needs commitBtn).
        setContentLayout(R.layout.modular_travel_add);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void init() {
        setTitle(R.string.modular_travel_add);
        mContext = this;
        // The Handler is created here on the UI thread, so service results delivered through the
        // receiver run on that thread.
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);

        loadingDialog = new LoadingDialog(mContext);

        loadingDialog.setContent("正在提交信息...");
        setDialog(true);

        // SMS notification starts switched on; its state is sent as isNeedMsg.
        cs_duanxintongzhi.setChecked(true);

        pubLayout.setSign(2);
        pubLayout.setChoose_original("0");
        pubLayout.setHideView(0);
        pubLayout.setRelatedView(imagetop2);

        // The commit button lives in the bottom layout added here, not in the injected content, so
        // it is looked up by hand.
        commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn)
                .findViewById(R.id.btn_commit_fullscreen);

        // If a stored head contact exists, it is parsed from JSON and preselected as the approver:
        // its id goes into zxrIds, its name into the label and the DTO into zxrContactList. A null
        // or empty value leaves no approver, so judge blocks submission until one is picked.
        String headString = LoginInfo.getHeadContactUser(mContext);
        if (headString == null || headString.equals("")) {
        } else {
            ContactUserDto cos = JsonUtils.getObjectFromJson(headString, ContactUserDto.class);

            zxrIds.add(cos.id + "");
            tv_taster_new_cus.setText(cos.userRealName);
            zxrContactList.add(cos);
        }
    }

    @Override
    public void setListener() {
        tv_taster_new_cus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
                // Opens the contact picker by implicit action with listType 1 and an empty
                // contactUserDtos list, after clearing the static ContactConstant.contactMap; the
                // choice returns under TASTER_REQUEST_CODE.
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("listType", 1);
                intent.putExtra("contactUserDtos",
                        (Serializable) contactList);
                ContactConstant.contactMap.clear();
                startActivityForResult(intent, TASTER_REQUEST_CODE);
            }
        });
        // Both date labels open CalendarActivity with TYPE 1; only the request code tells
        // onActivityResult which label to fill.
        tv_kaishishijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent createIntent = new Intent(mContext, CalendarActivity.class);
                createIntent.putExtra("TYPE", 1);
                startActivityForResult(createIntent, START_DATE_CODE);
            }
        });

        tv_jiezhishijian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(mContext, CalendarActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, GET_DATE_CODE);

            }
        });
        et_qingjiatianshu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two digits after the decimal point. For "1.234" the dot is at
                // index 1, and 5 - 1 - 1 = 3 > 2, so the text becomes subSequence(0, 4) = "1.23".
                // The cursor is then moved to the end, and the setText call fires this watcher
                // again, but the second pass changes nothing.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        et_qingjiatianshu.setText(s);
                        et_qingjiatianshu.setSelection(s.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // MyTextWatcher is given a limit of 200 and this field; the override only refreshes the
        // counter, e.g. 37 characters shows "37/200".
        et_dailywork_description.addTextChangedListener(new MyTextWatcher(200,
                et_dailywork_description, mContext) {

            @Override
            public void handleAfterTextChanged(Editable s) {
                int numb = s.length();
                tv_sum.setText(numb + "/200");
            }
        });

        imagetop2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pubLayout.startTakeThePhoto(0);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upload is in flight, a tap only shows a toast; otherwise the click is
                // logged as an analytics event and validation runs.
                if (!isLoading) {
                    MobclickAgent
                            .onEvent(mContext,
                                    "photo_main_submit_btn",
                                    "出差管理-新建-提交按钮");
                    judge();
                } else {
                    ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
                }
            }
        });
    }

    /**
     * Builds the form fields from the raw widget text with no trimming or conversion; the dates
     * stay text and traveDays is whatever is in the day-count field.
     */
    private Map<String, Object> uploadData() {
        Map<String, Object> maps = new HashMap<String, Object>();

        maps.put("startPoint", et_chufadi.getText().toString());
        maps.put("destination", et_mudidi.getText().toString());
        maps.put("startDate", tv_kaishishijian.getText().toString());
        maps.put("backDate", tv_jiezhishijian.getText().toString());
        maps.put("traveDays", et_qingjiatianshu.getText().toString());

        maps.put("cause", et_dailywork_description.getText().toString());

        // Joins the ids with trailing commas and then drops the last one, e.g. ["12","34"] gives
        // "12,34," and then "12,34". The trim assumes at least one id, which judge checks before
        // any upload.
        String executorId = "";    //执行人ID
        for (int i = 0; i < zxrIds.size(); i++) {
            executorId += zxrIds.get(i) + ",";
        }
        maps.put("approverId", executorId.substring(0, executorId.length() - 1));
        maps.put("isNeedMsg", cs_duanxintongzhi.isChecked());
        // Sends the number of selected picture paths as a string, e.g. "0" when there are no
        // photos.
        maps.put("havePic", pubLayout.getBimpDrr().size() + "");

        // Builds the description as the logged-in user's real name, "的", and the origin text.
        maps.put("travelDes", LoginInfo.getuserRealName(mContext) + "的" + et_chufadi.getText().toString());
        return maps;
    }

    /**
     * 判断
     */
    private void judge() {
        // Checks run in order and stop at the first failure, showing a toast placed using the
        // title bar's height; nothing is submitted until every check passes.
        if (StringUtils.isEmpty(et_chufadi.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请输入出发地", Toast.LENGTH_SHORT,
                    getTitleView().getHeight());
        } else if (StringUtils.isEmpty(et_mudidi.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请选择目的地", Toast.LENGTH_SHORT,
                    getTitleView().getHeight());
        } else if (StringUtils.isEmpty(tv_kaishishijian.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请选择开始时间", Toast.LENGTH_SHORT,
                    getTitleView().getHeight());
        } else if (StringUtils
                .isEmpty(tv_jiezhishijian.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请选择结束时间", Toast.LENGTH_SHORT,
                    getTitleView().getHeight());
        } else {
            String jieString = tv_jiezhishijian.getText().toString();

            // An end date earlier than the start blocks submission, while the same day passes. If
            // either label fails to parse, the exception is only printed and validation goes on to
            // the remaining checks.
            try {
                if (format.parse(jieString).getTime() < format.parse(
                        tv_kaishishijian.getText().toString()).getTime()) {
                    ToastUtils.toastStyle(mContext, "结束时间不能小于开始时间",
                            Toast.LENGTH_SHORT, getTitleView().getHeight());
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(et_qingjiatianshu.getText()
                    .toString())) {
                ToastUtils.toastStyle(mContext, "请输入出差天数",
                        Toast.LENGTH_SHORT, getTitleView().getHeight());
            } else if (zxrIds.size() == 0) {
                ToastUtils.toastStyle(mContext, "审批人不能为空",
                        Toast.LENGTH_SHORT, getTitleView().getHeight());
            } else if (StringUtils.isEmpty(et_dailywork_description
                    .getText().toString().trim())) {
                ToastUtils.toastStyle(mContext, "出差原因不能为空", Toast.LENGTH_SHORT,
                        getTitleView().getHeight());

            } else if (!NetworkUitls.isConnected(mContext)) {
                ToastUtils.toastStyle(mContext,
                        "当前是无网络状态，请先连接网络", Toast.LENGTH_SHORT,
                        getTitleView().getHeight());
            } else {    // 提交信息
                // The service is not started here: a message carrying UPLOAD_HANDLER is posted to
                // handler, and isLoading is set there once the service has started.
                loadingDialog.setContent("正在提交信息...");
                loadingDialog.show();
                Message msg = new Message();
                msg.arg1 = UPLOAD_HANDLER;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo results, for either picture request code, are handed to pubLayout to process.
        if (requestCode == pubLayout.TAKE_PICTURE
                || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(TravelActivity.this, requestCode, resultCode, data);
        }
        else if (requestCode == TASTER_REQUEST_CODE    // 执行人
                ) {
            // A null intent, e.g. when the picker is closed without a result, keeps the current
            // approvers. Otherwise zxrIds is cleared and rebuilt from finalContactUserList; if
            // that list is null or empty, zxrIds ends up empty and the label keeps its old text.
            if (data != null) {
                zxrContactList = (List<ContactUserDto>) data
                        .getSerializableExtra("finalContactUserList");
                String names = "";
                zxrIds.clear();

                if (zxrContactList != null) {
                    if (zxrContactList.size() == 0) {

                    } else {
                        // Builds a DTO holding only the current user's id and removes a matching
                        // entry, so contains and remove depend on ContactUserDto's equality. The
                        // toast tells the user their own entry was dropped.
                        ContactUserDto conUserDtos = new ContactUserDto();
                        conUserDtos.id = Integer.valueOf(LoginInfo
                                .getUserId(mContext));
                        if (zxrContactList.contains(conUserDtos)) {
                            zxrContactList.remove(conUserDtos);

                            ToastUtils.showMsgShort(mContext,
                                    "审批人不能选择自己，请重新选择");
                        }

                        for (int i = 0; i < zxrContactList.size(); i++) {
                            ContactUserDto cud = zxrContactList.get(i);// 得到联系人实体类

                            zxrIds.add(cud.id + "");
                            // Names collect with a trailing comma, e.g. "A,B,", and the last comma
                            // is cut before showing them; if every entry was removed, the label is
                            // left as it was.
                            names += cud.userRealName + ",";
                        }
                    }
                }

                if (names == null || names.equals("")) {
                } else {
                    tv_taster_new_cus.setText(names.substring(0, names.length() - 1));
                }
            }
        } else if (requestCode == GET_DATE_CODE
                && resultCode == Activity.RESULT_OK) {
            // The day count is inclusive: (end - start) in ms / 86,400,000, plus 1. An end date
            // two days after the start gives 172,800,000 / 86,400,000 + 1 = 3. Integer division
            // truncates, and an end before the start gives zero or a negative count. A parse
            // failure writes "0天".
            if (data != null && resultCode == Activity.RESULT_OK) {
                tv_jiezhishijian.setText(data.getStringExtra("DATE"));
                String kaiString = tv_kaishishijian.getText().toString();

                if (StringUtils.isNotEmpty(kaiString)) {
                    SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date2;
                    try {
                        Date date1 = sdfDateFormat.parse(tv_jiezhishijian
                                .getText().toString());
                        date2 = sdfDateFormat.parse(kaiString);

                        long day = (date1.getTime() - date2.getTime())
                                / (24 * 60 * 60 * 1000) + 1;
                        et_qingjiatianshu.setText(day + "");
                    } catch (ParseException e) {
                        et_qingjiatianshu.setText("0天");
                    }
                }
            }
        } else if (requestCode == START_DATE_CODE
                && resultCode == Activity.RESULT_OK) {
            // Mirrors the end-date branch: the new start label and the existing end label give the
            // same inclusive count, recalculated only when an end date has already been chosen.
            if (data != null && resultCode == Activity.RESULT_OK) {
                tv_kaishishijian.setText(data.getStringExtra("DATE"));
                String kaiString = tv_jiezhishijian.getText().toString();

                if (StringUtils.isNotEmpty(kaiString)) {
                    try {
                        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1;
                        date1 = sdfDateFormat.parse(tv_kaishishijian
                                .getText().toString());
                        Date date2 = sdfDateFormat.parse(kaiString);

                        long day = (date2.getTime() - date1.getTime())
                                / (24 * 60 * 60 * 1000) + 1;
                        et_qingjiatianshu.setText(day + "");
                    } catch (ParseException e) {
                        et_qingjiatianshu.setText("0天");
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // Lets the picture layout release its data before the activity is torn down.
        pubLayout.delDate();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with the resume call below, so the analytics library sees the page's visible time
        // for this class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
        Log.e("onPause", "onPause");
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores both date labels, then replaces the picture list only when a non-empty list was
        // saved, which matches onSaveInstanceState storing it only when non-empty.
        tv_jiezhishijian.setText(savedInstanceState.getString("jiezhishijian"));
        tv_kaishishijian.setText(savedInstanceState.getString("kaishishijian"));

        if (pubLayout != null) {
            if (savedInstanceState.getStringArrayList("bimpDrr") != null
                    && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
                pubLayout.getBimpDrr().clear();
                pubLayout.getBimpDrr().addAll(savedInstanceState.getStringArrayList("bimpDrr"));
            }
            // pubLayout.loading() runs on a new background thread after a 500 ms pause, not on the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pubLayout.loading();
                }
            }).start();

        }
        // Restores the approver DTOs, ids and label text saved in onSaveInstanceState, so a
        // recreated screen can still pass judge's approver check.
        zxrContactList = (List<ContactUserDto>) savedInstanceState.getSerializable("zxrContactList");
        zxrIds = (List<String>) savedInstanceState.getSerializable("zxrIds");

        tv_taster_new_cus.setText(savedInstanceState.getString("tv_taster_new_cus"));    //审批人
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves picture paths only when some exist; the cast needs getBimpDrr to return an
        // ArrayList.
        if (pubLayout.getBimpDrr() != null && pubLayout.getBimpDrr().size() != 0) {
            outState.putStringArrayList("bimpDrr", (ArrayList<String>) pubLayout.getBimpDrr());
        }
        outState.putString("jiezhishijian", tv_jiezhishijian.getText().toString());
        outState.putString("kaishishijian", tv_kaishishijian.getText().toString());
        // Both approver lists are stored as Serializable so they can be cast back to List in
        // onRestoreInstanceState.
        outState.putSerializable("zxrContactList", (Serializable) zxrContactList);
        outState.putSerializable("zxrIds", (Serializable) zxrIds);

        outState.putString("tv_taster_new_cus", tv_taster_new_cus.getText().toString());    //审批人
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // 20004 is success: the dialog closes, the toast depends on whether pictures were
        // attached, and the screen finishes with RESULT_OK. 20005 is failure: the screen stays
        // open and isLoading is cleared so the user can resubmit. Any other code is ignored and
        // leaves isLoading as it was.
        switch (resultCode) {
            case 20004:
                loadingDialog.dismiss();
                isLoading = false;
                if (pubLayout.getBimpDrr().size() == 0) {
                    ToastUtils.showMsgShort(mContext, "信息上传成功");
                } else {
                    ToastUtils.showMsgShort(mContext, "信息上传成功，图片在后台上传");
                }
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 20005:
                loadingDialog.dismiss();
                isLoading = false;
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On UPLOAD_HANDLER it packs the form map, picture paths, resource id "70", module
            // name and request path into a FileItemList, starts the upload service with this
            // screen's receiver, and only then marks the upload as in progress.
            switch (msg.arg1) {
                case UPLOAD_HANDLER:
                    Intent sIntent = new Intent(mContext,
                            CopyOfFormHttpUploadService.class);
                    FileItemList parameter = new FileItemList();
                    parameter.setFormdata(uploadData());
                    parameter.setFileLists(pubLayout.getBimpDrr());
                    parameter.setResourcesId("70");
                    parameter.setModular("新建出差");
                    parameter.setCodeTable("priv/trave/travelAppPost");
                    sIntent.putExtra("parcel", parameter);
                    sIntent.putExtra("receiver", mFormReceiver);
                    sIntent.putExtra("flag", "1");
                    startService(sIntent);
                    isLoading = true;
                    break;
            }
            // Every message, including the upload one, is also passed to
            // CommonUtils.dealCommonException after the switch.
            CommonUtils.dealCommonException(TravelActivity.this, msg, true);
        }
    };

}
