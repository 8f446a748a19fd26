/*
 * Shows, adds and edits one customer contact as ten label-and-input rows built from textString.
 * Row 1 is a primary-contact checkbox and row 2 is a growing list of phone inputs, at most 5. The
 * FLAG extra picks the mode: 0 opens an existing contact read-only until edited, 1 creates a new
 * one. On save, the inputs are either copied straight into con and returned, or sent on a
 * background thread through ICustomerBiz. The handler reacts to the result by msg.arg1, and on
 * success copies the inputs into con and returns it under "CONN" with MY_RESULT_OK.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：联系人添加
 */
public class AddContentActivity extends BaseCustomerDetailsActivity {

    private ICustomerBiz iCustomerBiz;
    private Intent intent;
    /**
     * The contact received in the "CONTENT" extra, or an empty one. It is what gets returned to
     * the caller, and it is only overwritten from the inputs after a local save or a successful
     * upload.
     */
    private ContentsDto con;
    /**
     * Snapshot of the inputs built by uploadData and sent to the server, so that con keeps its old
     * values while the upload is pending or if it fails.
     */
    private ContentsDto new_con;

    private EditText et_name;
    private EditText et_mobPhone;
    private EditText et_department;
    private EditText et_email;
    private EditText et_position;
    private EditText et_remark;
    private EditText et_main;
    private EditText et_wechat;
    private EditText et_birthday;
    private EditText et_fax;

    private TextView tv_name;
    private TextView tv_mobPhone;
    private TextView tv_QQ;
    private TextView tv_email;
    private TextView tv_department;
    private TextView tv_position;
    private TextView tv_remark;
    private TextView tv_main;
    private TextView tv_wechat;

    private TextView tv_fax;
    private CheckBox checkBox;

    /**
     * One root view per row, indexed like textString, editTexts and textViews. Index 2 is the
     * first phone row.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * phoneViews, phoneEdits, phoneImg, addphoneImg and phonetyple are parallel lists.
     * createPhoneView appends one entry to each, and deletePhone removes them together, so index i
     * in every list is the same phone row.
     */
    private List<View> phoneViews = new ArrayList<View>();
    private List<EditText> phoneEdits = new ArrayList<EditText>();
    private List<ImageView> phoneImg = new ArrayList<ImageView>();
    private List<ImageView> addphoneImg = new ArrayList<ImageView>();
    private List<TextView> phonetyple = new ArrayList<TextView>();
    /**
     * Numbers split from con.cusConnPhone. Entry 0 fills the first phone row in createView, and
     * the rest become extra rows in setIsNotEnable.
     */
    private List<String> phoneString = new ArrayList<String>();

    /**
     * Same indices as textString. editTexts[2] is the input of the first phone row, and index 5 is
     * the birthday row even though textViews[5] is assigned to tv_QQ in init.
     */
    private EditText editTexts[] = new EditText[10];
    private TextView textViews[] = new TextView[10];
    private String editStrings[] = new String[10];

    /**
     * 0 means the details of an existing contact and 1 means a new contact. init switches 0 to 1
     * when there is no contact.
     */
    private int flag = 0;
    private boolean isSaveInLocation = false;//是否本地中保存数据
    private boolean isDownloadFromWeb = false;//标识是否是从服务器上获取到数据显示
    private boolean enable = true;

    /**
     * The value "0" hides the edit button in init, whatever the enable extra says.
     */
    private String cusEditEnable; // 用来控制该登陆人或者客户的编辑权限

    /**
     * 1 when the checkbox is ticked, otherwise 0. It is copied into cusConnLevel on save.
     */
    private int isMain = 0; //cusConnLevel标识是否是主联系人

    private Handler handler;

    private String[] textString = new String[]{"姓名", "主联系人", "电话", "部门", "职位", "生日", "微信",
            "邮箱", "传真", "备注"};


    /**
     * MY_RESULT_OK is the result code for the caller. UPLOAD_* and DOWNLOAD_* travel in
     * Message.arg1, and CHOOLE_TIME is the request code matched in handleResult.
     */
    public static final int MY_RESULT_OK = 0x111;
    public static final int UPLOAD_SUCCESS = 0x112; // 标识上传成功
    public static final int UPLOAD_FAIL = 0x113; // 标识上传失败
    public static final int DOWNLOAD_SUCCESS = 0x114; // 标识下载成功
    public static final int DOWNLOAD_FAIL = 0x115; // 标识下载失败
    public static final int CHOOLE_TIME = 0x116; // 选择时间
    private String customerId;  // 客户Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pub_layout.setAlwaysHide(true);

        // 客户编辑权限
        cusEditEnable = LoginInfo.getCusEditEnable(getApplicationContext());

        intent = getIntent();
        // All four extras are optional. Without them the screen is mode 0, editable, uploads to
        // the server and skips the download.
        flag = intent.getIntExtra("FLAG", 0);
        enable = intent.getBooleanExtra("enable", true);
        isSaveInLocation = intent.getBooleanExtra("ISSAVEINLOCATION", false);//默认false
        isDownloadFromWeb = intent.getBooleanExtra("ISDOWNLOADFROMWEB", false);//默认false


        iCustomerBiz = new CustomerBizImpl();
        con = (ContentsDto) intent.getSerializableExtra("CONTENT");
        customerId = intent.getStringExtra("customerId");
        // initData must run before init/createView, because createCheckBoxView reads isMain and
        // createView reads phoneString.get(0).
        if (con != null) {
            initData();
        } else {
            con = new ContentsDto();
        }
        injectView();

        // The handler is created before init, because init may start downLoad, which posts to it.
        setHandler();
        init();
        setListener();
    }


    public void setHandler() {
        // A Handler built without a Looper binds to the thread that creates it, here the UI thread
        // in onCreate, so the upload and download threads report here instead of touching views
        // themselves.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                switch (msg.arg1) {

                    case UPLOAD_SUCCESS:
                        saveData();
                        setIntentResult();
                        break;

                    case UPLOAD_FAIL:
                        ToastUtils.showMsgShort(mContext, "操作失败，请重试");
                        break;

                    // phoneString is cleared because initData appends to it and onCreate already
                    // filled it. With con phone "123,456" the list would otherwise hold four
                    // numbers, and setIsNotEnable would add three extra rows.
                    case DOWNLOAD_SUCCESS:
                        phoneString.clear();
                        initData();
                        setIsNotEnable();
                        break;

                    case DOWNLOAD_FAIL:
                        ToastUtils.showMsgShort(mContext, "获取数据失败，请重试");
                        break;
                }
            }
        };
    }

    @Override
    public void injectView() {
    }

    @Override
    public void setListener() {
        super.setListener();

    }

    @Override
    public void init() {

        // createView makes new widgets, and the fields below are only aliases into its arrays.
        createView();
        tv_name = textViews[0];
        tv_main = textViews[1];
        tv_mobPhone = textViews[2];
        tv_department = textViews[3];
        tv_position = textViews[4];
        tv_QQ = textViews[5];
        tv_wechat = textViews[6];
        tv_email = textViews[7];
        tv_fax = textViews[8];
        tv_remark = textViews[9];


        et_name = editTexts[0];
        et_main = editTexts[1];
        et_mobPhone = editTexts[2];
        et_department = editTexts[3];
        et_position = editTexts[4];
        et_birthday = editTexts[5];
        et_wechat = editTexts[6];
        et_email = editTexts[7];
        et_fax = editTexts[8];
        et_remark = editTexts[9];

        //设置输入长度调节
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        et_name.setFilters(filters);
        et_department.setFilters(filters);
        et_position.setFilters(filters);
        et_wechat.setFilters(filters);
        et_email.setFilters(filters);
        et_fax.setFilters(filters);

        InputFilter[] filter = {new InputFilter.LengthFilter(200)};
        et_remark.setFilters(filter);


        et_name.setHint("请输入(必填)");
        et_mobPhone.setHint("请输入(必填)");
        // Mode 0 with a contact breaks out after setting up the edit button. Without a contact it
        // sets flag to 1 and falls through into case 1, which has no break before it.
        switch (flag) {
            case 0:
                if (con != null) {
                    if (isDownloadFromWeb) {
                        downLoad();
                    }
                    // 右上角编辑按钮
                    setRightImageViewSrc(R.drawable.button_edit_or_save);
                    rightImageView.setSelected(false);

                    // When the permission is "0" the edit button stays hidden even if the enable
                    // extra is true.
                    if (cusEditEnable != null && cusEditEnable.equals("0")) {
                        hideRightImageView();
                    } else {
                        if (enable) {
                            showRightImageView();
                        } else {
                            hideRightImageView();
                        }
                    }
                    setTitle("联系人详情");
                    break;

                } else {
                    flag = 1;
                }
            case 1:
                setRightImageViewSrc(R.drawable.save_modular2);
                setTitle("添加联系人");
                rightImageView.setSelected(true);
                break;

            default:
                break;
        }
        // The commit button starts hidden. setIsEnable shows it in mode 0 only, and mode 1 saves
        // through the right image instead.
        commit_btn.setVisibility(View.GONE);

    }


    //初始化数据
    void initData() {
        // Fills editStrings by row index for display in setIsNotEnable. The primary row shows "1"
        // only for level 1 and stays empty otherwise. spilStringsByComma appends to phoneString,
        // so callers that rerun this clear the list first.
        editStrings[0] = con.cusConnName;
        if (con.cusConnLevel == 1) {
            editStrings[1] = con.cusConnLevel + "";
        } else
            editStrings[1] = "";
        isMain = con.cusConnLevel;
        editStrings[2] = con.cusConnPhone;
        spilStringsByComma(editStrings[2]);
        editStrings[3] = con.cusConnGroup;
        editStrings[4] = con.cusConnJob;
        editStrings[5] = con.cusConnBirthday;
        editStrings[6] = con.cusConnWeiXin;
        editStrings[7] = con.cusConnEmail;
        editStrings[8] = con.cusConnFax;
        editStrings[9] = con.cusConnRemark;
    }


    // 按逗号拆分电话号码
    private void spilStringsByComma(String string) {
        // For example "123,456" gives two entries, and "" gives one empty entry, so the first
        // phone row is still built.
        String[] str = string.split(",");
        for (int i = 0; i < str.length; i++) {
            phoneString.add(str[i]);
        }
    }

    private void createView() {

        // Row 2 attaches itself to layout1 inside createPhoneView. Rows 0 and 1 go to layout1
        // before it and rows 3 to 9 go to layout2, so phone rows added later still land after name
        // and primary in layout1.
        for (int j = 0; j < textString.length; j++) {


            View view = null;
            if (j == 1) {
                view = createCheckBoxView();
            } else if (j == 2) {
                if (phoneString.size() > 0) {
                    view = createPhoneView(phoneString.get(0));
                } else {
                    view = createPhoneView("");
                }
            } else {
                view = getLayoutInflater().inflate(R.layout.modular_customer_standard_item, null);
            }
            views.add(view);
            // 电话布局已在createPhoneView中添加
            if (j < 2) {
                layout1.addView(view);
            } else if (j > 2) {
                layout2.addView(view);
            }

            // Every row layout, including the checkbox and phone layouts, must contain tv_typle
            // and tv_content, since both are looked up for every index.
            textViews[j] = (TextView) view.findViewById(R.id.tv_typle);
            textViews[j].setText(textString[j]);
            editTexts[j] = (EditText) view.findViewById(R.id.tv_content);
            // init later replaces this hint for the name and phone rows.
            editTexts[j].setHint("请输入");
            editTexts[j].setHintTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
        }
    }


    private View createCheckBoxView() {
        // The checkbox starts from isMain, and its listener keeps isMain in step with later taps.
        View view = getLayoutInflater().inflate(R.layout.modular_customer_ismain_contact, null);
        checkBox = (CheckBox) view.findViewById(R.id.chk_contact);
        if (isMain == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isMain = 1;
                } else {
                    isMain = 0;
                }
            }
        });
        return view;
    }


    //添加电话号码
    private View createPhoneView(String phoneStr) {
        // Called by createView for the first phone row, by the add icon, and by setIsNotEnable for
        // each stored number after the first. Each call registers the row in all five parallel
        // lists, appends it to layout1 and refreshes icon visibility.
        final View view = getLayoutInflater().inflate(R.layout.modular_customer_content_phone_layout, null);
        phoneViews.add(view);

        final ImageView deletephone = (ImageView) view.findViewById(R.id.conn_isdeleted);
        phoneImg.add(deletephone);
        final ImageView addphone = (ImageView) view.findViewById(R.id.conn_addphone);
        addphoneImg.add(addphone);
        final EditText editText = (EditText) view.findViewById(R.id.tv_content);
        editText.setHintTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
        editText.setText(phoneStr);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setFocusable(true);

        //设置输入长度调节
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        editText.setFilters(filters);
        phoneEdits.add(editText);

        final TextView typle = (TextView) view.findViewById(R.id.tv_typle);
        phonetyple.add(typle);

        // 添加号码
        addphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A row is added only when the last phone input is not blank and fewer than 5 rows
                // exist. With 5 rows the toast is shown, and the else branch covers empty lists.
                if (phoneEdits.size() > 0) {
                    if (StringUtils.isEmpty(phoneEdits.get(phoneEdits.size() - 1).getText().toString().trim())) {
                        ToastUtils.showMsgShort(mContext, "请先输入电话号码");
                    } else if (phoneViews.size() >= 5) {
                        ToastUtils.showMsgShort(mContext, "最多添加5个号码");
                    } else {
                        createPhoneView("");
                    }
                } else {
                    createPhoneView("");
                }

            }
        });

        // 删除号码
        deletephone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With more than one row the tapped row is removed. The last remaining row is only
                // cleared, so phoneEdits.get(0), which save and commit validate, keeps existing.
                if (phoneViews.size() > 1) {
                    deletePhone(typle, deletephone, addphone, editText, view);
                } else {
                    phoneEdits.get(0).setText("");
                }
            }

        });

        layout1.addView(view);

        flushPhoneView();
        return view;
    }

    private void deletePhone(TextView typle, ImageView deletephone, ImageView addphone, EditText editText, View view) {
        // Removes by object rather than by index, so the other rows keep matching positions across
        // the five lists.
        phonetyple.remove(typle);
        phoneImg.remove(deletephone);
        addphoneImg.remove(addphone);
        phoneEdits.remove(editText);
        phoneViews.remove(view);
        flushPhoneView();
        layout1.removeView(view);

    }

    private void flushPhoneView() {
        // Hides the type label and add icon on every row and then shows them on row 0 only, so the
        // label and add icon appear once at the top. Row 0's delete icon is shown, then hidden
        // again when it is the only row. At least one row must exist because of get(0).
        for (int i = 0; i < phoneViews.size(); i++) {
            phonetyple.get(i).setVisibility(View.INVISIBLE);
            addphoneImg.get(i).setVisibility(View.INVISIBLE);
            phoneImg.get(0).setVisibility(View.VISIBLE);
        }

        phonetyple.get(0).setVisibility(View.VISIBLE);
        addphoneImg.get(0).setVisibility(View.VISIBLE);
        if (phoneViews.size() == 1) {
            phoneImg.get(0).setVisibility(View.GONE);
        }

    }

    //不可以编辑状态下
    private void noEnablePhoneview() {

        flushPhoneView();
        for (int i = 0; i < phoneEdits.size(); i++) {
            phoneEdits.get(i).setEnabled(false);
            phoneEdits.get(i).setTextColor(mContext.getResources().getColor(R.color.duanhei));
            addphoneImg.get(i).setEnabled(false);
            addphoneImg.get(i).setVisibility(View.INVISIBLE);
            phoneImg.get(i).setEnabled(false);
            phoneImg.get(i).setVisibility(View.INVISIBLE);
        }

    }

    //退回可编辑状态
    private void enablePhoneview() {

        // Shows every icon first, then calls flushPhoneView last, so that add icons and type
        // labels on rows after the first are hidden again.
        for (int i = 0; i < phoneEdits.size(); i++) {
            phoneEdits.get(i).setEnabled(true);

            phoneEdits.get(i).setTextColor(mContext.getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
            phoneEdits.get(i).setFocusable(true);
            addphoneImg.get(i).setEnabled(true);
            addphoneImg.get(i).setVisibility(View.VISIBLE);
            phoneImg.get(i).setEnabled(true);
            phoneImg.get(i).setVisibility(View.VISIBLE);
        }

        flushPhoneView();
    }

    @Override
    void setIsEnable() {

        setDialog(true);
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].setEnabled(true);
            editTexts[i].setTextColor(mContext.getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
            views.get(i).setVisibility(View.VISIBLE);
            editTexts[i].setCompoundDrawables(null, null, null, null);
        }
        checkBox.setEnabled(true);
        enablePhoneview();
        if (flag == 0) {
            commit_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void setIsNotEnable() {
        // Only mode 0 has a read-only display. Each non-phone row shows its stored text, or is
        // hidden when the value is empty. Row 1 is shown anyway so the checkbox state is visible.
        setDialog(false);
        if (flag == 0) {
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setEnabled(false);
                commit_btn.setVisibility(View.GONE);
                if (i != 2) {
                    if (StringUtils.isNotEmpty(editStrings[i])) {
                        editTexts[i].setText(editStrings[i]);
                        editTexts[i].setTextColor(mContext.getResources().getColor(R.color.duanhei));
                    } else {
                        views.get(i).setVisibility(View.GONE);
                    }
                }
            }

            views.get(1).setVisibility(View.VISIBLE);
            checkBox.setEnabled(false);
            if (phoneString != null) {
                // Starts at 1 because entry 0 is already in the first phone row built by
                // createView.
                for (int j = 1; j < phoneString.size(); j++) {
                    createPhoneView(phoneString.get(j));
                }
            }

            noEnablePhoneview();
        }
    }

    @Override
    void setSave() {
        // Runs for the right-hand image. Mode 0 asks whether to drop the edit. Mode 1 checks the
        // name and the first phone row only, and then either saves locally and returns at once, or
        // uploads and waits for the handler.
        switch (flag) {
            // 编辑联系人
            case 0:
                showFinishAlertDialog2("是否放弃本次编辑");
                break;

            // 新建联系人
            case 1:
                if (StringUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtils.showMsgShort(mContext, "请输入联系人姓名");
                    return;
                }

                if (StringUtils.isEmpty(phoneEdits.get(0).getText().toString())) {
                    ToastUtils.showMsgShort(mContext, "请输入联系人电话");
                    return;
                }
                uploadData();
                if (isSaveInLocation) {
                    saveData();
                    setIntentResult();
                } else {
                    upLoad();
                }
                break;
        }

    }


    @Override
    void setCommit() {
        if (StringUtils.isEmpty(et_name.getText().toString())) {
            ToastUtils.showMsgShort(mContext, "联系人姓名不能为空");
            return;
        }
        if (StringUtils.isEmpty(phoneEdits.get(0).getText().toString())) {
            ToastUtils.showMsgShort(mContext, "联系人电话不能为空");
            return;
        }
        uploadData();
        if (isSaveInLocation) {
            saveData();
            setIntentResult();
        } else {
            upLoad();
        }
    }


    /**
     * Mode 0 calls editContent and any other mode calls addContent, both with new_con and
     * customerId. The "id" in the returned map becomes con.contacterId before success is posted.
     * Any exception posts UPLOAD_FAIL, and finally posts the message and dismisses the dialog in
     * both cases.
     */
    void upLoad() {
        loadingDialog.setContent("正在上传数据...");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                android.os.Message msg = handler.obtainMessage();
                Map<String, Object> map = new HashMap<String, Object>();

                try {
                    if (flag == 0) {
                        map = iCustomerBiz.editContent(new_con, customerId);

                    } else {
                        map = iCustomerBiz.addContent(new_con, customerId);
                    }

                    con.contacterId = (String) map.get("id");
                    msg.arg1 = UPLOAD_SUCCESS;


                } catch (Exception e) {
                    msg.arg1 = UPLOAD_FAIL;
                } finally {
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }

            }
        }).start();
    }


    /**
     * No server data is read here. Unless an exception is thrown, arg1 ends as DOWNLOAD_SUCCESS,
     * so the handler redraws the read-only view from the con already held.
     */
    private void downLoad() {
        loadingDialog.setContent("");
        loadingDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {

                android.os.Message msg = handler.obtainMessage();

                try {
                    if (iCustomerBiz != null) {

                        msg.arg1 = UPLOAD_SUCCESS;
                    } else {
                        msg.arg1 = UPLOAD_FAIL;
                    }

                    msg.arg1 = DOWNLOAD_SUCCESS;

                } catch (Exception e) {
                    msg.arg1 = DOWNLOAD_FAIL;
                } finally {
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }

            }
        }).start();
    }

    /**
     * The caller receives con, including any contacterId set by upLoad, then the screen closes.
     */
    void setIntentResult() {
        Intent intent = new Intent();
        intent.putExtra("CONN", con);
        setResult(MY_RESULT_OK, intent);
        finish();
    }


    /**
     * Phone rows are joined with commas in row order, the inverse of spilStringsByComma, so "123"
     * and "456" become "123,456". The existing contacterId is carried over so an edit targets the
     * same record.
     */
    void uploadData() {

        new_con = new ContentsDto();
        new_con.cusConnName = et_name.getText().toString();
        String phoneString = phoneEdits.get(0).getText().toString();
        for (int i = 1; i < phoneEdits.size(); i++) {
            phoneString = phoneString + "," + phoneEdits.get(i).getText().toString();
        }
        new_con.cusConnPhone = phoneString;
        new_con.cusConnLevel = isMain; // 是否是主联系人
        new_con.contacterId = con.contacterId;
        new_con.cusConnEmail = et_email.getText().toString();
        new_con.cusConnJob = et_position.getText().toString();
        new_con.cusConnRemark = et_remark.getText().toString();
        new_con.cusConnGroup = et_department.getText().toString(); // 部门
        new_con.cusConnBirthday = et_birthday.getText().toString(); // 生日
        new_con.cusConnWeiXin = et_wechat.getText().toString(); /// 微信号
        new_con.cusConnFax = et_fax.getText().toString(); // 传真

    }

    /**
     * Fills the same fields as uploadData, but into con itself. contacterId is left alone, because
     * upLoad sets it from the server reply.
     */
    void saveData() {

        con.cusConnEmail = et_email.getText().toString();
        con.cusConnName = et_name.getText().toString();
        String phoneString = phoneEdits.get(0).getText().toString();
        for (int i = 1; i < phoneEdits.size(); i++) {
            phoneString = phoneString + "," + phoneEdits.get(i).getText().toString();
        }
        con.cusConnLevel = isMain;
        con.cusConnPhone = phoneString;
        con.cusConnJob = et_position.getText().toString();
        con.cusConnRemark = et_remark.getText().toString();
        con.cusConnGroup = et_department.getText().toString(); // 部门
        con.cusConnBirthday = et_birthday.getText().toString(); // 生日
        con.cusConnWeiXin = et_wechat.getText().toString(); /// 微信号
        con.cusConnFax = et_fax.getText().toString(); // 传真

        ToastUtils.showMsgShort(mContext, "保存成功");
    }

    @Override
    boolean setFunVisible() {
        return false;
    }

    @Override
    Context setContext() {
        return this;
    }

    @Override
    void clickAddBtn() {

    }

    @Override
    boolean isNewOne() {
        switch (flag) {
            case 0:
                return false;

            case 1:
                return true;
        }
        return false;
    }


    @Override
    void reback() {
        switch (flag) {
            case 0:
                if (con != null) {
                    views.clear();
                    phoneViews.clear();
                    phoneEdits.clear();
                    phoneImg.clear();
                    addphoneImg.clear();
                    phonetyple.clear();
                    phoneString.clear();

                    layout1.removeAllViews();
                    layout2.removeAllViews();
                    initData();
                    createView();
                    et_name = editTexts[0];
                    et_main = editTexts[1];
                    et_mobPhone = editTexts[2];
                    et_department = editTexts[3];
                    et_position = editTexts[4];
                    et_birthday = editTexts[5];
                    et_wechat = editTexts[6];
                    et_email = editTexts[7];
                    et_fax = editTexts[8];
                    et_remark = editTexts[9];
                }
                rightImageView.setSelected(false);
                commit_btn.setVisibility(View.GONE);
                break;
            //关闭页面
            case 1:
                finish();
                break;
        }
    }

    @Override
    void deletePic() {

    }

    @Override
    void handleResult(int requestCode, int resultCode, Intent data) {

        // Only a CHOOLE_TIME result with RESULT_OK is used, and its "DATE" extra goes into the
        // birthday row.
        if (requestCode == CHOOLE_TIME && resultCode == RESULT_OK) {

            String date = data.getStringExtra("DATE");

            et_birthday.setText(date);
        }


    }


}
