/*
 * Creates a new customer record: it gathers customer fields, a customer level picked from a list
 * loaded from the server, extra contact phones, a location and up to five photos, then submits
 * them in one HTTP GET and uploads any photos over FTP. HTTP callbacks, the location listener and
 * the service result receivers never change views directly; each builds a Message for mHandler,
 * and its handleMessage switch updates the UI, starts services or finishes with a result. Photo
 * paths live in the shared static Constant.photoList, which onCreate clears and which the gallery,
 * the submit step and moveFile all read. After a successful submit, photos are renamed and queued
 * by moveFile, message 700 starts the FTP service, and message 600 or 3 returns the new customer's
 * data to the caller.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BasePhotoActivity;
import cn.mellerex.common.library.activity.FTPResultReceiver;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.ftpupload.FTPItem;
import cn.mellerex.common.library.ftpupload.FTPList;
import cn.mellerex.common.library.ftpupload.FTPParameter;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CustomerLevel;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.CustomerLevelParser;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Description:新建客户
 * </p>
 */

public class AddCustomerActivity extends BasePhotoActivity implements
        BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver {

    private Button btnCommit;

    private EditText etTitle;

    private EditText etTel;

    private EditText etfax;

    private EditText etcusaddress;
    private EditText etpostcode;

    private EditText etRemark;

    private Button btn_location;

    private ImageView ibvRight;

    private TextView tvlocation;

    private Gallery lvphoto;
    private Button btnaddphoto;
    private ImageAdapter imageAdapter;
    /**
     * Its entries are built from customerLevelList in list order, so the selected position i maps
     * to customerLevelList.get(i) when a level is read at submit time.
     */
    private Spinner customer_levelid;
    private ArrayAdapter<String> spAdapter = null;
    /**
     * Starts empty and is replaced by the parser result in setLevel; an empty list at message 4
     * closes the screen.
     */
    private List<CustomerLevel> customerLevelList = new ArrayList<CustomerLevel>();

    private LinearLayout ly;
    private RelativeLayout rlable;

    /**
     * 联系人信息
     */
    // 联系人姓名
    private EditText contact_contacter_et;
    // 职位
    private EditText contact_job_et;
    // 备注
    private EditText etconRemark;
    // 第一个联系人电话
    private EditText contact_phone0_et;
    // 添加联系人电话
    private Button contact_addphone_btn;
    // 父布局
    private LinearLayout lycustomercontact;

    /**
     * Upload queue that moveFile fills with one FTPItem per renamed photo; message 700 hands it to
     * FTPService as the "parcel" extra.
     */
    private FTPList list = new FTPList();
    /**
     * Thumbnail bitmaps handed to the base class through getThumbnailsList; cleared in onCreate
     * together with the photo paths.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 存放略缩图
    private FTPResultReceiver ftpReceiver;// Receiver

    /**
     * Coordinates are kept as strings and go into the submit URL unchanged; they come from
     * gotLocation or from a place picked in PerimeterActivity, and stay empty if neither has
     * happened.
     */
    private String longitude = "";
    private String latitude = "";
    private TaskResultReceiver mTaskReceiver;
    /**
     * Reports back through gotLocation, because this activity passes itself as the LocationResult.
     */
    BaiduMyLocation myLocation = new BaiduMyLocation();

    /**
     * These codes share the Message.what space with the numeric literals handled in mHandler (605,
     * 600, 3, 2012, 601, 4, 700), so every value must stay distinct.
     */
    private final int LOCATING = 30;

    private final int LOCATE_FAILED = 31;

    private final int GET_LOCATION_SUCCESS = 32;
    // 解析成功，获取到位置信息
    private final int TRANCE = 33;
    // 初始化位置信息
    private String locMsg = "";
    // 图片MD5
    private String MD5 = "";

    /**
     * Filled from the submit reply and returned to the caller as the "cusName" and "cusid" extras
     * on success.
     */
    private String cusName = "";
    private String cusId = "";
    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on that
     * thread's looper; this is the one place where background results touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted when an HTTP callback throws, for example while parsing a reply.
                case 605:// 异常
                    String tipMsg = getResources().getString(
                            R.string.str_exception_tip);
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            tipMsg);
                    break;
                // Full success, with no photos or after the upload finished: the caller gets
                // RESULT_OK with the name, id, contact name, address and the first contact phone.
                case 600:// 上传成功
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            "客户信息上传成功");
                    Intent intent = new Intent();
                    intent.putExtra("cusName", cusName);
                    intent.putExtra("cusid", cusId);
                    intent.putExtra("contacterName", contact_contacter_et.getText()
                            .toString());
                    intent.putExtra("cusAddress", etcusaddress.getText().toString());
                    intent.putExtra("contacterTel", contact_phone0_et.getText()
                            .toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                // Reached from onReceiveResult code 110; the customer already exists on the
                // server, so the caller still gets RESULT_OK with the same extras as message 600.
                case 3:// 图片上传失败
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            "信息上传成功，但图片上传失败,此记录已保存在草稿箱");
                    Intent intents = new Intent();
                    intents.putExtra("cusName", cusName);
                    intents.putExtra("cusid", cusId);
                    intents.putExtra("contacterName", contact_contacter_et.getText()
                            .toString());
                    intents.putExtra("cusAddress", etcusaddress.getText().toString());
                    intents.putExtra("contacterTel", contact_phone0_et.getText()
                            .toString());
                    setResult(Activity.RESULT_OK, intents);
                    finish();
                    break;

                case LOCATING:
                    tvlocation.setText("定位中...");
                    break;
                case LOCATE_FAILED:
                    tvlocation.setText("定位失败");
                    break;
                // Coordinates are known, so TaskService is started with action 3 to turn them into
                // an address; its answer comes back through mTaskReceiver to onReceiveResult with
                // code 1 or 2.
                case GET_LOCATION_SUCCESS:
                    Intent intentr = new Intent(AddCustomerActivity.this,
                            TaskService.class);
                    intentr.putExtra("receiver", mTaskReceiver);
                    intentr.putExtra("action", 3);
                    intentr.putExtra("longitude", longitude);
                    intentr.putExtra("latitude", latitude);
                    startService(intentr);
                    break;
                case TRANCE:
                    // An empty locMsg means no address text was extracted, so failure is shown
                    // instead of a blank label.
                    if (locMsg.equals("")) {
                        tvlocation.setText("定位失败");
                    } else {
                        tvlocation.setText(locMsg);
                    }
                    break;
                case 2012:
                    // msg.obj must be a String here; it is shown, and the screen then closes with
                    // RESULT_OK and no extras.
                    String result = (String) msg.obj;
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            result);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 601:// 提交失败
                    // msg.obj holds the raw response body from the failed submit.
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            (String) msg.obj);
                    break;
                case 4:// 获取客户级别返回
                    // Reached both after a parsed success and after an HTTP failure; in the
                    // failure case the list keeps its earlier contents, so with the initial empty
                    // list the screen closes.
                    int size = customerLevelList.size();
                    if (size != 0) {
                        String[] typename = new String[size];

                        for (int i = 0; i < size; i++) {
                            typename[i] = customerLevelList.get(i).title;
                        }
                        // 创建数组适配器
                        spAdapter = new ArrayAdapter<String>(
                                AddCustomerActivity.this,
                                android.R.layout.simple_spinner_item, typename);
                        // 设置下接框模式
                        spAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        customer_levelid.setAdapter(spAdapter);
                    } else {
                        ToastUtils.showMsgShort(AddCustomerActivity.this, "获取客户级别失败");
                        finish();
                    }
                    break;
                case 700:// 开始上传图片
                    // Starts the FTP upload of every queued item; results arrive on ftpReceiver,
                    // and showDialog comes from the base class.
                    FTPParameter ftpParameter = new FTPParameter(
                            Constant.FTPIP, Constant.FTPUser,
                            Constant.FTPPassword);
                    Intent service = new Intent(AddCustomerActivity.this,
                            FTPService.class);
                    service.putExtra("parcel", list);
                    service.putExtra("receiver", ftpReceiver);
                    service.putExtra("ftpParameter", ftpParameter);
                    startService(service);
                    showDialog();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customer);
        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        etTitle = (EditText) this.findViewById(R.id.etTitle);
        etTel = (EditText) this.findViewById(R.id.etTel);
        etfax = (EditText) this.findViewById(R.id.etfax);
        etcusaddress = (EditText) this.findViewById(R.id.etcusaddress);
        etpostcode = (EditText) this.findViewById(R.id.etpostcode);
        etRemark = (EditText) this.findViewById(R.id.etRemark);
        // The tools section starts collapsed; clicking rlable toggles it and swaps the arrow icon
        // to match.
        ly = (LinearLayout) this
                .findViewById(R.id.commontools);
        ly.setVisibility(View.GONE);
        rlable = (RelativeLayout) findViewById(R.id.rlable);
        rlable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly.getVisibility() == View.GONE) {
                    ((ImageView) findViewById(R.id.ivlabel))
                            .setBackgroundResource(R.drawable.arrow_down);
                    ly.setVisibility(View.VISIBLE);

                } else if (ly
                        .getVisibility() == View.VISIBLE) {
                    ((ImageView) findViewById(R.id.ivlabel))
                            .setBackgroundResource(R.drawable.gray_right);
                    ly.setVisibility(View.GONE);
                }

            }
        });

        ibvRight = (ImageView) this.findViewById(R.id.ibvRight);
        // Opens the nearby-place picker only once an address has been resolved; the chosen place
        // comes back in onActivityResult under request code 1.
        ibvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker needs a located address and a longitude other than "0.0".
                if (longitude.equals("0.0") || locMsg.equals("")) {
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            "请进行定位");
                } else {
                    Intent intent = new Intent(AddCustomerActivity.this,
                            PerimeterActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", locMsg);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 1);
                }
            }

        });

        tvlocation = (TextView) this.findViewById(R.id.tvlocation);

        btn_location = (Button) this.findViewById(R.id.btn_location);
        // Starts a location request and at once shows the locating text; while that exact text is
        // on screen, commitCustomerInfo refuses to submit.
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.d("CommonTools.friendContext");

                myLocation.getLocation(AddCustomerActivity.this,
                        AddCustomerActivity.this);

                SendHandlerMessage(LOCATING);
            }
        });

        btnaddphoto = (Button) this.findViewById(R.id.btnaddphoto);
        btnaddphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the shared list at five photos; the count includes every photo added since
                // onCreate cleared the list.
                if (Constant.photoList.size() == 5) {
                    ToastUtils.showMsgShort(
                            AddCustomerActivity.this,
                            "已经有5张照片了，请先上传再添加");
                    return;
                }
                // 图片功能
                String msg = doCameraAction(Constant.PicTempFileDir,
                        "6_" + new Date().getTime() + ".jpg", Constant.PicFileDir);
                DebugLog.d("图片名称msg=" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showMsgShort(AddCustomerActivity.this,
                            msg);
                }
            }
        });

        btnCommit = (Button) this.findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {

                commitCustomerInfo();
            }
        });

        lvphoto = (Gallery) this.findViewById(R.id.lvphoto);

        // The tapped position indexes Constant.photoList directly, so the gallery adapter must
        // show photos in list order.
        lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                File file = new File(Constant.photoList.get(arg2));
                startActivity(FileOpener.getFileIntent(file));
            }
        });

        customer_levelid = (Spinner) this.findViewById(R.id.customer_levelid);
        contact_contacter_et = (EditText) this
                .findViewById(R.id.contact_contacter_et);
        contact_job_et = (EditText) this
                .findViewById(R.id.contact_job_et);
        etconRemark = (EditText) this
                .findViewById(R.id.etconRemark);
        contact_phone0_et = (EditText) this
                .findViewById(R.id.contact_phone0_et);
        contact_addphone_btn = (Button) this
                .findViewById(R.id.contact_addphone_btn);
        // Adds extra phone rows only while lycustomercontact has fewer than four children; each
        // inflated row must contain a view with id contact_phone0_et, because commitCustomerInfo
        // reads that id from every child.
        contact_addphone_btn
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v) {
                        int count = lycustomercontact.getChildCount();
                        // 最多添加4个其他的联系方式
                        if (count < 4) {
                            // 添加自定义联系方式并添加到父布局中
                            View view = getLayoutInflater().inflate(
                                    R.layout.cus_customercontact_item, null);
                            lycustomercontact.addView(view,
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                });
        // Assigned after the click listener above is set, which still works because the listener
        // only runs after onCreate has finished.
        lycustomercontact = (LinearLayout) this
                .findViewById(R.id.lycustomercontact);

        // getPhotoList returns Constant.photoList, so both clears empty the same static list; this
        // keeps photos from an earlier screen out of this submission.
        if (getPhotoList() != null) {
            getPhotoList().clear();
        }
        if (Constant.photoList != null) {
            Constant.photoList.clear();
        }
        if (bitmapList != null) {
            bitmapList.clear();
        }
        // Both receivers deliver to this activity's onReceiveResult; each gets its own Handler
        // created here on the main thread.
        ftpReceiver = new FTPResultReceiver(new Handler());
        ftpReceiver.setReceiver(this);
        mTaskReceiver = new TaskResultReceiver(new Handler());
        mTaskReceiver.setReceiver(this);
        // The adapter shares the same photo list; notifyPhotoCaptured refreshes it after each
        // capture.
        imageAdapter = new ImageAdapter(this, getPhotoList(), lvphoto, "1",
                "16");
        lvphoto.setAdapter(imageAdapter);

        // Loads the customer levels; the spinner stays empty until message 4 arrives.
        setLevel();
    }

    /**
     * 获取客户级别
     */
    private void setLevel() {
        // The progress dialog stays up until the callback's finally block stops it.
        ProgressDialogTools.create(this, "正在获取客户级别...");
        ProgressDialogTools.show();
        // Constant.GetCustomerTitle is a format template; the session id fills its placeholder.
        String url = String.format(Constant.GetCustomerTitle,
                LoginInfo.getSessionId(getApplicationContext()));
        DebugLog.d("客户级别 url=" + url);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("客户级别result=" + content);
                // A new Message has what 0, which handleMessage ignores, so a success that parses
                // to null only closes the dialog and leaves the spinner empty.
                Message msg = new Message();
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            CustomerLevelParser parser = new CustomerLevelParser();
                            // Replaces the field with the parsed list, and message 4 then reads
                            // this list.
                            customerLevelList = parser.parse(content);
                            if (customerLevelList != null) {
                                msg.what = 4;
                            }
                            break;
                        case FAILED:
                            msg.what = 4;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 605;
                } finally {
                    ProgressDialogTools.stop();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the place picker launched from ibvRight, is handled here.
        switch (requestCode) {
            case 1:// 选择地点，返回操作
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        String locationName = data.getStringExtra("locationName");
                        String lon = data.getStringExtra("longitude");
                        String lat = data.getStringExtra("latitude");
                        // A picked place is accepted only with a non-empty name; it replaces the
                        // address and both coordinates, so the submit sends the picked place, not
                        // the located one.
                        if (locationName != null && !locationName.equals("")) {
                            tvlocation.setText(locationName);
                            locMsg = locationName;
                            longitude = lon;
                            latitude = lat;
                        }
                    }
                }
                break;
        }

    }

    /**
     * 添加客户
     */
    private void commitCustomerInfo() {
        // Checks run in this order: name not blank after trim, phone not empty, location not still
        // in progress, a level chosen, and a phone given whenever a contact name is given.
        final String title = etTitle.getText().toString();
        final String tel = etTel.getText().toString();
        final String fax = etfax.getText().toString();
        final String address = etcusaddress.getText().toString();
        final String postcode = etpostcode.getText().toString();
        final String remark = etRemark.getText().toString();
        final String location = tvlocation.getText().toString();
        String contacterName = contact_contacter_et
                .getText().toString();
        String contactjob = contact_job_et.getText().toString();
        String etconremark = etconRemark.getText().toString();
        String contact_phone = contact_phone0_et.getText().toString();
        // 客户信息
        if (title.trim().length() == 0) {
            ToastUtils
                    .showMsgShort(AddCustomerActivity.this,
                            "请输入客户名称");
        } else if (tel.length() == 0) {
            ToastUtils.showMsgShort(AddCustomerActivity.this,
                    "请输入客户电话");
        } else if (location.equals("定位中...")) {
            ToastUtils.showMsgShort(AddCustomerActivity.this,
                    "正在定位，此时不能提交数据");
        } else {
            // 获取客户级别
            String levelid = "";
            String md5 = "";
            // The level comes from the spinner position; levelid stays "" and blocks submission
            // when no levels were loaded.
            if (customerLevelList != null && customerLevelList.size() > 0) {
                CustomerLevel customerLevel = customerLevelList
                        .get(customer_levelid.getSelectedItemPosition());
                levelid = customerLevel.id;
            }
            if (levelid.equals("")) {
                ToastUtils.showMsgShort(AddCustomerActivity.this,
                        "请选择客户级别");
                return;
            }

            // 获取联系人的电话
            String phones = "";
            // Builds a comma-separated phone list from the first phone field and then each extra
            // row, skipping empty fields; e.g. "123" and "456" give "123,456," and the trailing
            // comma is removed below.
            if (!contact_phone.equals("")) {
                phones = phones + contact_phone + ",";
            }

            for (int i = 0; i < lycustomercontact.getChildCount(); i++) {
                View view = lycustomercontact.getChildAt(i);
                EditText phone = (EditText) view
                        .findViewById(R.id.contact_phone0_et);
                String s = phone.getText().toString();
                if (!s.equals("")) {
                    phones = phones + s + ",";
                }
            }
            // A contact name without any phone blocks the submit, but phones without a name are
            // allowed.
            if (!contacterName.equals("") && phones.equals("")) {
                ToastUtils
                        .showMsgShort(AddCustomerActivity.this,
                                "请输入联系人的电话");
                return;
            }
            if (!phones.equals("")) {
                phones = phones.substring(0, phones.length() - 1);
            }

            // Joins one MD5 per photo with "|", e.g. hashes a and b give "a|b|" and then "a|b";
            // with no photos, the MD5 field keeps its earlier value.
            for (int j = 0; j < Constant.photoList.size(); j++) {
                md5 += Constant.encoderByMd5(Constant.photoList.get(j))
                        + "|";
            }
            if (!md5.equals("")) {
                MD5 = md5.substring(0, md5.length() - 1);
            }
            // URLEncoder.encode防止乱码
            String encTitle = "";
            String encTel = "";
            String encFax = "";
            String encAddress = "";
            String encPostcode = "";
            String encRemark = "";
            String encLocMsg = "";
            String encMd5 = "";
            String encContacter = "";
            String encContactJob = "";
            String encConRemark = "";
            // Each free-text field is UTF-8 URL-encoded before it goes into the query string.
            try {
                encTitle = URLEncoder.encode(title, "UTF-8");
                encTel = URLEncoder.encode(tel, "UTF-8");
                encFax = URLEncoder.encode(fax, "UTF-8");
                encAddress = URLEncoder.encode(address, "UTF-8");
                encPostcode = URLEncoder.encode(postcode, "UTF-8");
                encRemark = URLEncoder.encode(remark, "UTF-8");
                encLocMsg = URLEncoder.encode(locMsg, "UTF-8");
                encMd5 = URLEncoder.encode(MD5, "UTF-8");
                encContacter = URLEncoder.encode(contacterName, "UTF-8");
                encContactJob = URLEncoder.encode(contactjob, "UTF-8");
                encConRemark = URLEncoder.encode(etconremark, "UTF-8");
            } catch (Exception e) {

            }

            ProgressDialogTools.create(this, "正在提交客户信息");
            ProgressDialogTools.show();
            // Argument order must match the placeholders in Constant.ADDCUSTOMER_URL; the photo
            // count and hash list let the reply name one file per photo.
            String url = String.format(Constant.ADDCUSTOMER_URL,
                    LoginInfo.getSessionId(getApplicationContext()),
                    LoginInfo.getUserId(getApplicationContext()), encTitle,
                    encAddress, encLocMsg, encPostcode, encTel, encFax,
                    encRemark, longitude, latitude, "",
                    Constant.photoList.size(), encMd5, levelid, encContacter, phones,
                    encContactJob, encConRemark);
            DebugLog.d("新建客户信息url=" + url);
            HttpClient httpClient = new HttpClient(this);
            httpClient.get(url, new HttpClient.HttpListener() {
                @Override
                public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                    DebugLog.d("客户信息result=" + content);
                    Message msg = new Message();
                    try {
                        switch (httpResultCode) {
                            case SUCESS:
                                // The customer id is the text between "<id>" and "</id>", e.g.
                                // "<id>42</id>" gives "42"; cusName is set only when that tag is
                                // present.
                                String id = "<id>";
                                if (content.contains(id)) {
                                    cusId = content.substring(
                                            content.indexOf(id) + id.length(),
                                            content.indexOf("</id>"));
                                    cusName = title;
                                }
                                // An empty photoNames value means no photo upload is needed (600);
                                // otherwise the "|"-separated names match Constant.photoList by
                                // index, and each photo is renamed and queued before 700 starts
                                // the upload.
                                String keyword = "<photoNames>";
                                if (content.contains(keyword)) {
                                    String filename = content
                                            .substring(
                                                    content.indexOf(keyword)
                                                            + keyword.length(),
                                                    content.indexOf("</photoNames>"));
                                    if (filename == null
                                            || filename.equals("")) {
                                        msg.what = 600;
                                    } else {
                                        if (filename.contains("|")) {
                                            // With names "a_b|c_d", photo 0 is moved with "a_b" as
                                            // photo number 1 and photo 1 with "c_d" as number 2.
                                            String[] file = filename
                                                    .split("\\|");
                                            for (int i = 0; i < Constant.photoList
                                                    .size(); i++) {
                                                moveFile(
                                                        Constant.photoList
                                                                .get(i),
                                                        file[i], i + 1);
                                            }
                                        } else {
                                            moveFile(Constant.photoList.get(0),
                                                    filename, 1);
                                        }

                                        msg.what = 700;

                                    }
                                } else {
                                    msg.what = 600;
                                }
                                break;
                            case FAILED:
                                msg.what = 601;
                                msg.obj = content;
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        msg.what = 605;
                    } finally {
                        // Stops the dialog and always posts the message, even one whose what was
                        // left at 0.
                        ProgressDialogTools.stop();
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * 图片重命名，并加入上传列表
     */
    private void moveFile(String oldName, String newName, int photoNo) {
        // Only existing files are handled; newName is split at its first underscore, and the rest
        // names the local file while the prefix goes into the receipt URL.
        File file = new File(oldName);
        if (file.exists()) {
            // E.g. "12_abc" gives s[0]="12" and s[1]="abc", so the file becomes PicFileDir +
            // "abc.jpg"; a name without an underscore makes s[1] throw, which the caller turns
            // into 605.
            String[] s = newName.split("_", 2);
            File desFile = new File(Constant.PicFileDir + s[1] + ".jpg");
            file.renameTo(desFile);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Remote files are grouped in a folder per day, named by the current date in
            // yyyy-MM-dd form.
            String remoteFolder = "/snapshot/" + sdf.format(new Date()) + "/";
            // Overwrites the MD5 field with the renamed file's hash; the receipt URL carries the
            // session, the fixed "0" and "16", the name prefix, that hash and the 1-based photo
            // number.
            MD5 = Constant.encoderByMd5(desFile.getAbsolutePath());
            String url = String.format(Constant.GetUploadReceipt,
                    LoginInfo.getSessionId(getApplicationContext()), "0", "16",
                    s[0], MD5, photoNo + "");
            DebugLog.d("客户信息图片url=" + url);
            // Each queued item pairs the remote folder, the local path and the receipt URL for
            // that photo.
            FTPItem item = new FTPItem(remoteFolder, desFile.getPath(), url);
            list.getArrList().add(item);

        }
    }

    // 图片解码
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null instead of a decode attempt; b must not be null.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /*
     * 对位置信息进行解析
     */
    @Override
    public void gotLocation(final TimingLocationMsg tmsg) {
        // A missing result or a longitude of exactly 0.0 counts as failure; otherwise the
        // coordinates are stored as strings, e.g. 116.3 becomes "116.3".
        if (tmsg != null) {
            if (tmsg.getLongitude() != 0.0) {
                longitude = tmsg.getLongitude() + "";
                latitude = tmsg.getLatitude() + "";
                SendHandlerMessage(GET_LOCATION_SUCCESS);
            } else {
                SendHandlerMessage(LOCATE_FAILED);
            }
        } else {
            SendHandlerMessage(LOCATE_FAILED);
        }
    }

    /**
     * Posts an empty message with the given code so that view changes happen in
     * mHandler.handleMessage.
     */
    private void SendHandlerMessage(final int messageNum) {
        // 向后台记得向主线程发送message
        Message msg = new Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }

    // 当某个Service完成了任务，receiver会通过这个方法取得resultCode和结果resultData
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Both ftpReceiver and mTaskReceiver report here; the base class handles the call first.
        super.onReceiveResult(resultCode, resultData);

        Message msgs = new Message();

        switch (resultCode) {
            case 110:
                // Code 110 is treated as a photo upload failure and becomes message 3.
                msgs.what = 3;
                mHandler.sendMessage(msgs);
                break;
            case 1:// 返回结果
                String result = resultData.getString("info");
                String keyword = "<result>";
                // locMsg is the text between "<result>" and "</result>"; without the tag it keeps
                // its earlier value, which TRANCE then shows, or shows failure if it is empty.
                if (result.contains(keyword)) {
                    locMsg = result.substring(result.indexOf(keyword)
                            + keyword.length(), result.indexOf("</result>"));
                }
                SendHandlerMessage(TRANCE);
                break;
            case 2:
                // Code 2 shows the location failure text.
                SendHandlerMessage(LOCATE_FAILED);
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> getPhotoList() {
        // Returns the shared static list, so photos the base class adds land in Constant.photoList
        // and are read again at submit time.
        return Constant.photoList;
    }

    @Override
    public List<Bitmap> getThumbnailsList() {
        return bitmapList;
    }

    @Override
    public void uploadFinish() {
        Message msgs = new Message();
        // Upload completion is handled like a submit without photos: message 600 returns the
        // customer data and closes the screen.
        msgs.what = 600;
        mHandler.sendMessage(msgs);
    }

    @Override
    public void notifyPhotoCaptured() {
        // Refreshes the gallery so that a new photo in the shared list appears.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The analytics pause hook runs before the superclass pause; onResume likewise calls its
        // hook before super.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
        DebugLog.d("EditCustomerInfo:onPause");
    }

    @Override
    public void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
        DebugLog.d("EditCustomerInfo:onResume");
    }

    @Override
    public void onStop() {
        // Only logs after the superclass stop; no state is saved or released here.
        super.onStop();
        DebugLog.d("EditCustomerInfo:onStop");
    }

}
