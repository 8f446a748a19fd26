/*
 * Drives a form screen that creates a cost request, or edits an existing one when a CostDetailDto
 * arrives under the "costInfo" extra. init fills in defaults or the stored values and fetches the
 * cost types on a background thread. setListener wires the type, approver and date pickers, the
 * two 200-character counters, the photo and attachment buttons, and submit. Submit runs judge,
 * which validates and then either deletes pictures and attachments marked for removal or goes
 * straight on. Both routes reach the handler's UPLOAD_HANDLER case, which passes uploadData's map
 * and the file paths to CopyOfFormHttpUploadService, and the answer returns through mFormReceiver
 * to onReceiveResult. Worker threads reach the UI only through handler messages tagged by arg1,
 * and isLoading blocks a second submit while work runs.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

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
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachmentControl;
import cn.mellerex.common.library.widget.CheckSwitchButton;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.MediaImageItem;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.biz.impl.CostBizImpl;
import cn.mellerex.waiqin.android.modularcost.dto.CostDetailDto;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 费用管理-新建
 */
public class CostActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

    //拍照按钮
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;
    //附件按钮
    @ViewInject(R.id.imagetop3)
    private ImageButton imagetop3;
    //选择图片
    @ViewInject(R.id.pub_layout_new_cus)
    private PublishedLayout pubLayout;
    //附件
    @ViewInject(R.id.attachment_layout)
    private AttachmentControl attachment_layout;
   // 费用主题
    @ViewInject(R.id.tv_photo_theme)
    private TextView tv_photo_theme;
    //申请金额
    @ViewInject(R.id.et_shenqingjine)
    private EditText et_shenqingjine;
   //费用原因
    @ViewInject(R.id.et_cost_reason)
    private EditText et_cost_reason;
   //表单提交原因字符总数
    @ViewInject(R.id.tv_sum_reason)
    private TextView tv_sum_reason;
    //表单提交发生时间
    @ViewInject(R.id.tv_fashengshijian)
    private TextView tv_fashengshijian;
    //审批人
    @ViewInject(R.id.tv_taster_new_cus)
    private android.widget.TextView tv_taster_new_cus;
    //费用说明备注字符总数
    @ViewInject(R.id.tv_sum_remark)
    private TextView tv_sum_remark;
    //费用说明备注提交内容
    @ViewInject(R.id.et_cost_remark)
    private EditText et_cost_remark;
    //短信提醒
    @ViewInject(R.id.cs_duanxintongzhi)
    private CheckSwitchButton cs_duanxintongzhi;
    /**
     * Selected cost type: its id is sent as costTitleId and its name builds holidayDes in
     * uploadData. It is null until the user picks a type or edit mode rebuilds it from cdDto.
     */
    private CustomerLevelListDto.CustomerLevelDto taskType;
    private Context mContext;
    /**
     * Filled by getTaskType from the server; while it is empty, a click on the theme refetches
     * instead of opening the picker.
     */
    private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
    private ICostBiz iCostBiz;
    /**
     * Non-null only in edit mode; that single test switches init, judge, uploadData and the upload
     * endpoint between edit and create.
     */
    private CostDetailDto cdDto;
    private ICommonBiz iCommonBiz;
    private LoadingDialog loadingDialog;
    private FormResultReceiver mFormReceiver;
    /**
     * True while a type fetch, a deletion or an upload runs; the submit button refuses to call
     * judge while it is set.
     */
    private boolean isLoading = false;
    /**
     * UPLOAD_HANDLER, GET_TASK_TYPE and the two DEL_ codes tag handler messages through arg1;
     * TASK_TYPE_CODE, GET_DATE_CODE and TASTER_REQUEST_CODE are request codes matched in
     * onActivityResult.
     */
    private final int UPLOAD_HANDLER = 10002;
    private final int GET_TASK_TYPE = 10003;
    private final int TASK_TYPE_CODE = 10004;
    private final int GET_DATE_CODE = 10005;
    private final int DEL_PHOTO_ATTACH_SUCCESS = 10006;
    private final int DEL_PHOTO_ATTACH_FAILE = 10007;
    private final int TASTER_REQUEST_CODE = 8;
    private Button commitBtn;
    /**
     * Approver ids as strings, kept in step with zxrContactList and the label in
     * tv_taster_new_cus; uploadData joins them into approverId.
     */
    private List<String> zxrIds = new ArrayList<String>();
    private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>();

    /**
     * Runs on the main thread and dispatches on msg.arg1; msg.what and msg.obj carry status and
     * text set by the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                // Photo paths come first, then attachment paths, in one list; the form map is read
                // from the views now, so later edits are not sent.
                case UPLOAD_HANDLER:
                    loadingDialog.setContent("正在提交信息...");
                    loadingDialog.show();
                    List<String> files = new ArrayList<String>();
                    files.addAll(pubLayout.getBimpDrr());
                    files.addAll(attachment_layout.getFileList());
                    Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService.class);
                    FileItemList parameter = new FileItemList();
                    parameter.setFormdata(uploadData());
                    parameter.setFileLists(files);
                    // Edit mode targets the edit endpoint, and uploadData adds the record id;
                    // create mode targets the budget post endpoint.
                    if (cdDto != null) {
                        parameter.setResourcesId("83");
                        parameter.setModular("编辑费用");
                        parameter.setCodeTable("priv/cost/editCost");
                    } else {
                        parameter.setResourcesId("82");
                        parameter.setModular("新建费用");
                        parameter.setCodeTable("priv/cost/costBudgetPost");
                    }
                    sIntent.putExtra("parcel", parameter);
                    // The service answers through mFormReceiver, which calls onReceiveResult on
                    // this activity.
                    sIntent.putExtra("receiver", mFormReceiver);
                    sIntent.putExtra("flag", "1");
                    startService(sIntent);
                    // Stays true until onReceiveResult handles code 20004 or 20005.
                    isLoading = true;
                    break;
                // Result of getTaskType: what is 1000 only when a non-empty list came back, so an
                // empty list and an exception both show this toast.
                case GET_TASK_TYPE:
                    isLoading = false;
                    if (msg.what != 1000) {
                        ToastUtils.showMsgShort(mContext, "费用类型获取失败，请重试");
                    }
                    break;
                // Deletions succeeded, so the upload is queued as a fresh message through the same
                // handler.
                case DEL_PHOTO_ATTACH_SUCCESS:
                    Message msgs = new Message();
                    msgs.arg1 = UPLOAD_HANDLER;
                    handler.sendMessage(msgs);
                    break;
                case DEL_PHOTO_ATTACH_FAILE:
                    isLoading = false;
                    ToastUtils.showMsgShort(mContext, "图片或附件删除失败，请重试");
                    break;
            }
            // Runs after every case, including cases not matched above, so the status and obj set
            // by a failed worker reach the shared exception handling.
            CommonUtils.dealCommonException(CostActivity.this, msg, true);
        }
    };

    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);
        setContentLayout(R.layout.modular_cost_add);

        // Views must be injected before init touches them, and init creates commitBtn, which
        // setListener then wires.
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
        setTitle(R.string.modular_cost_add);// 设置标题
        mContext = this;
        // The Handler is created here on the main thread, so results from the service are
        // delivered there.
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");
        setDialog(true);
        iCostBiz = new CostBizImpl();
        iCommonBiz = new CommonBizImpl();
        // SMS notice defaults to on; edit mode hides its row, but the checked value is still sent
        // as isNeedMsg.
        cs_duanxintongzhi.setChecked(true);
        pubLayout.setSign(2);
        pubLayout.setChoose_original("0");
        pubLayout.setHideView(0);
        // Links the photo panel and the attachment panel to their header buttons.
        pubLayout.setRelatedView(imagetop2);
        attachment_layout.setRelatedView(imagetop3);
        attachment_layout.setHideView(0);
        //添加提交按钮
        commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn).findViewById(R.id.btn_commit_fullscreen);
        // The fetch starts before cdDto is read; it runs in the background and sets only
        // taskTypeList and isLoading.
        getTaskType();
        cdDto = (CostDetailDto) getIntent().getSerializableExtra("costInfo");
        if (cdDto != null) {
            setTitle("修改费用申请");
            findViewById(R.id.ry_duanxintixing).setVisibility(View.GONE);
            tv_taster_new_cus.setEnabled(false);
            // Rebuilds a type object from the stored id and title, so uploadData has taskType even
            // if the user never opens the type picker.
            taskType = new CustomerLevelListDto.CustomerLevelDto();
            taskType.id = cdDto.getCostTitleId();
            taskType.name = cdDto.getTitle();
            tv_photo_theme.setText(taskType.name);
            et_shenqingjine.setText(cdDto.getBudget());
            et_cost_reason.setText(cdDto.getCause());
            // Shows the restored length against the limit, e.g. a 37-character reason shows
            // 37/200.
            tv_sum_reason.setText(et_cost_reason.getText().length() + "/200");
            tv_fashengshijian.setText(cdDto.getPlanTime());
            // The stored approver is the only id and the label is disabled, so the approver cannot
            // change while editing.
            zxrIds.add(cdDto.getApproverId());
            tv_taster_new_cus.setText(cdDto.getApproverName());
            et_cost_remark.setText(cdDto.getRemark());
            tv_sum_remark.setText(et_cost_remark.getText().length() + "/200");
            // Existing snapshots become MediaImageItems holding the server id and file name;
            // pubLayout is cleared first, they are added to the shared PhotoBimp.pictures list,
            // and loading redraws the panel.
            if (cdDto.getSnapshots() != null && cdDto.getSnapshots().size() != 0) {
                pubLayout.delDateWithoutRecover();
                List<MediaImageItem> lists = new ArrayList<MediaImageItem>();
                for (int i = 0; i < cdDto.getSnapshots().size(); i++) {
                    ImageDataCard idc = cdDto.getSnapshots().get(i);
                    MediaImageItem mii = new MediaImageItem();
                    mii.imageId = idc.id;
                    mii.imagePath = idc.fileName;
                    lists.add(mii);
                }
                PhotoBimp.pictures.addAll(lists);
                pubLayout.loading();
            }
            // The camera button is hidden when editing; stored attachments are shown through
            // setOutFile only when there are any.
            imagetop2.setVisibility(View.GONE);
            if (cdDto.getAttachments() != null && cdDto.getAttachments().size() != 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_layout.setOutFile(cdDto.getAttachments());
            }
        } else {
            // New request: the default approver is a contact stored as JSON; a null or empty
            // string leaves the approver unset, so judge will ask for one.
            String headString = LoginInfo.getHeadContactUser(mContext);
            if (headString != null && !headString.equals("")) {
                ContactUserDto cos = JsonUtils.getObjectFromJson(headString, ContactUserDto.class);
                zxrIds.add(cos.id + "");
                tv_taster_new_cus.setText(cos.userRealName);
                zxrContactList.add(cos);
            }
            // The occurrence date defaults to today in yyyy-MM-dd form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            tv_fashengshijian.setText(sdf.format(new Date()));
        }
    }

    @Override
    public void setListener() {


        /**
         * 费用主题
         */
        tv_photo_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fetch has not produced a list yet, the click retries it instead of
                // opening an empty picker.
                if (taskTypeList == null || taskTypeList.size() == 0) {
                    getTaskType();
                } else {
                    Intent intent = new Intent(mContext, SelectedListActivity.class);
                    intent.putExtra("title", "费用类型");
                    intent.putExtra("customerLevelList", (Serializable) taskTypeList);
                    startActivityForResult(intent, TASK_TYPE_CODE);
                }
            }
        });
        /**
         * 选择审批人
         */
        tv_taster_new_cus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
                // Opens the contact picker by action name, with an empty preselected list and a
                // cleared ContactConstant.contactMap; the reply arrives as finalContactUserList.
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("listType", 1);
                intent.putExtra("contactUserDtos", (Serializable) contactList);
                ContactConstant.contactMap.clear();
                startActivityForResult(intent, TASTER_REQUEST_CODE);

            }
        });
        //表单提交发生时间

        tv_fashengshijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE 1 is passed to CalendarActivity; the chosen date comes back in the DATE
                // extra.
                Intent dateIntent = new Intent(mContext, CalendarActivity.class);
                dateIntent.putExtra("TYPE", 1);
                startActivityForResult(dateIntent, GET_DATE_CODE);
            }
        });

        /**
         * 原因输入框-字符计数
         */
        et_cost_reason.addTextChangedListener(new MyTextWatcher(200,
                et_cost_reason, mContext) {

            @Override
            public void handleAfterTextChanged(Editable arg0) {
                int numb = arg0.length();
                tv_sum_reason.setText(numb + "/" + 200);
            }
        });

        /**
         *  费用说明备注-字符计数
         */
        et_cost_remark.addTextChangedListener(new MyTextWatcher(200,
                et_cost_remark, mContext) {

            @Override
            public void handleAfterTextChanged(Editable arg0) {
                int numb = arg0.length();
                tv_sum_remark.setText(numb + "/" + 200);
            }
        });
        /**
         * 拍照按钮监听
         */
        imagetop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pubLayout.startTakeThePhoto(0);
            }
        });
        /**
         * 附件按钮监听
         */
        imagetop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachment_layout.selectPhotoFromWrapper(attachment_layout.ATTACH_REQUEST);
            }
        });
        /**
         * 提交按钮
         */
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while isLoading is set only shows a wait message, so one request cannot
                // be submitted twice.
                if (!isLoading) {
                    MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "费用管理-新建-提交按钮");
                    judge();
                } else {
                    ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
                }
            }
        });
    }

    /**
     * Builds the form fields from the current views. Precondition: judge has passed, so taskType
     * is set and zxrIds is non-empty, because the trailing comma is cut with substring and an
     * empty string would fail there. Example: zxrIds ["12","34"] builds "12,34," and sends
     * approverId "12,34".
     */
    private Map<String, Object> uploadData() {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("costTitleId", taskType.id);
        maps.put("holidayDes", LoginInfo.getuserRealName(mContext) + "的" + taskType.name);
        String executorId = "";
        for (int i = 0; i < zxrIds.size(); i++) {
            executorId += zxrIds.get(i) + ",";
        }
        maps.put("approverId", executorId.substring(0, executorId.length() - 1));
        maps.put("budget", et_shenqingjine.getText().toString());
        maps.put("cause", et_cost_reason.getText().toString());
        // havePic and attachCount are counts sent as strings, e.g. three photos give "3";
        // isNeedMsg goes in as a Boolean.
        maps.put("havePic", pubLayout.getBimpDrr().size() + "");
        maps.put("planTime", tv_fashengshijian.getText().toString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        maps.put("createDate", sdf.format(new Date()));
        maps.put("isNeedMsg", cs_duanxintongzhi.isChecked());
        maps.put("budgetRemark", et_cost_remark.getText().toString());
        maps.put("attachCount", attachment_layout.getFileList().size() + "");
        // Keeps the text after the last slash of each path, e.g. /sdcard/docs/plan.pdf becomes
        // plan.pdf; names are joined with commas, and the final comma is dropped.
        String attachName = "";
        if (attachment_layout.getFileList() != null && attachment_layout.getFileList().size() != 0) {
            for (int i = 0; i < attachment_layout.getFileList().size(); i++) {
                String string = attachment_layout.getFileList().get(i);
                String filename = string.substring(string.lastIndexOf("/") + 1, string.length());
                attachName += filename + ",";
            }
        }
        if (attachName != null && !attachName.equals("")) {
            attachName = attachName.substring(0, attachName.length() - 1);
        }
        maps.put("attachmentFileNames", attachName);
        // The record id is sent only when editing, and it tells the edit endpoint which cost to
        // change.
        if (cdDto != null) {
            maps.put("id", cdDto.getId());
        }
        return maps;
    }

    /**
     * Checks type, amount, approver, reason and network in that order and stops at the first
     * failure with a toast below the title bar. The amount is checked only for emptiness, and the
     * remark may be empty.
     */
    private void judge() {
        if (StringUtils.isEmpty(tv_photo_theme.getText().toString()) && tv_photo_theme.getText().toString().trim().isEmpty()) {
            ToastUtils.toastStyle(mContext, "费用类型不能为空", 0, getTitleView().getHeight());
            return;
        }
        if (StringUtils.isEmpty(et_shenqingjine.getText().toString())) {
            ToastUtils.toastStyle(mContext, "申请金额不能为空", 0, getTitleView().getHeight());
            return;
        }
        if (zxrIds.size() == 0) {
            ToastUtils.toastStyle(mContext, "审批人不能为空", 0, getTitleView().getHeight());
            return;
        }
        if (StringUtils.isEmpty(et_cost_reason.getText().toString().trim())) {
            ToastUtils.toastStyle(mContext, "申请原因不能为空", 0, getTitleView().getHeight());
            return;
        }
        if (!NetworkUitls.isConnected(mContext)) {
            ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
            return;
        }
        // Edit mode with pictures or attachments marked for deletion goes through
        // deletePicAttach. Its success message then queues the upload.
        if (cdDto != null && (PhotoBimp.picturesDel.size() != 0 || attachment_layout.getDelAttach().size() != 0)) {
            loadingDialog.setContent("正在删除图片...");
            loadingDialog.show();
            deletePicAttach();
        } else {
            // No edit-mode deletions are pending, so the upload is queued straight away through
            // the handler.
            Message msg = new Message();
            msg.arg1 = UPLOAD_HANDLER;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches cost types off the main thread into taskTypeList. The message always reaches the
     * handler as GET_TASK_TYPE, with what at 1000 for a non-empty list, the exception status on
     * failure, or Message's default 0 otherwise.
     */
    private void getTaskType() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks submit until the handler's GET_TASK_TYPE case clears the flag.
                isLoading = true;
                android.os.Message msg = handler.obtainMessage();
                msg.arg1 = GET_TASK_TYPE;
                try {
                    CustomerLevelListDto cldto = iCostBiz.getCostType();
                    taskTypeList = cldto.costTitleList;
                    if (taskTypeList != null && taskTypeList.size() != 0) {
                        msg.what = 1000;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e.message;
                } finally {
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == pubLayout.TAKE_PICTURE) || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == attachment_layout.ATTACH_REQUEST) {
            attachment_layout.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TASTER_REQUEST_CODE && data != null) {

            // Rebuilds zxrIds and the label from the returned contacts, e.g. picking A and B gives
            // ids [idA, idB] and the label "A,B".
            zxrContactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
            String names = "";
            zxrIds.clear();
            if (zxrContactList != null && zxrContactList.size() != 0) {
                // A probe holding only the logged-in user's id is passed to contains and remove to
                // drop the user from the list, and a toast asks for a different choice.
                ContactUserDto conUserDtos = new ContactUserDto();
                conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(mContext));
                if (zxrContactList.contains(conUserDtos)) {
                    zxrContactList.remove(conUserDtos);
                    ToastUtils.showMsgShort(mContext, "审批人不能选择自己，请重新选择");
                }
                for (int i = 0; i < zxrContactList.size(); i++) {
                    ContactUserDto cud = zxrContactList.get(i);
                    zxrIds.add(cud.id + "");
                    names += cud.userRealName + ",";
                }
            }
            // An empty reply leaves zxrIds cleared while the label keeps its old text; judge then
            // stops on the empty approver list.
            if (names != null && !names.equals("")) {
                tv_taster_new_cus.setText(names.substring(0, names.length() - 1));
            }
        } else if (requestCode == TASK_TYPE_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Replaces the selected type; a null name leaves the old text on screen.
                taskType = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
                if (taskType.name != null) {
                    tv_photo_theme.setText(taskType.name);
                }
            }
        } else if (requestCode == GET_DATE_CODE && resultCode == RESULT_OK && data != null) {
            // The calendar's date string replaces the text as is and is later sent as planTime.
            String visitDate = data.getStringExtra("DATE");
            tv_fashengshijian.setText(visitDate);
        }

    }

    @Override
    public void onDestroy() {
        pubLayout.delDate();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Analytics hooks wrap the framework pause and resume calls.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass()
                .getName());
        super.onPause();
        Log.e("onPause", "onPause");
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
                .getName());
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tv_fashengshijian.setText(savedInstanceState.getString("jiezhishijian"));
        if (pubLayout != null) {
            if (savedInstanceState.getStringArrayList("bimpDrr") != null
                    && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
                pubLayout.getBimpDrr().clear();
                pubLayout.getBimpDrr().addAll(
                        savedInstanceState.getStringArrayList("bimpDrr"));
            }

            // Redraws the photo panel on a separate thread after a 500 ms pause.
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
        // Both lists are replaced by the objects stored in the bundle, not merged with the current
        // ones.
        zxrContactList = (List<ContactUserDto>) savedInstanceState.getSerializable("zxrContactList");
        zxrIds = (List<String>) savedInstanceState.getSerializable("zxrIds");
        tv_taster_new_cus.setText(savedInstanceState.getString("tv_taster_new_cus"));
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        // Picture paths are stored only when present; the cast requires getBimpDrr to return an
        // ArrayList.
        if (pubLayout.getBimpDrr() != null
                && pubLayout.getBimpDrr().size() != 0) {
            b.putStringArrayList("bimpDrr",
                    (ArrayList<String>) pubLayout.getBimpDrr());
        }
        // jiezhishijian holds the occurrence date text and is read back under the same key.
        b.putString("jiezhishijian", tv_fashengshijian.getText().toString());
        b.putSerializable("zxrContactList", (Serializable) zxrContactList);
        b.putSerializable("zxrIds", (Serializable) zxrIds);
        b.putString("tv_taster_new_cus", tv_taster_new_cus.getText().toString());

        super.onSaveInstanceState(b);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 20004:
                loadingDialog.dismiss();
                isLoading = false;
                if (pubLayout.getBimpDrr().size() == 0) {
                    ToastUtils.showMsgShort(mContext, "信息上传成功");
                } else {
                    ToastUtils.showMsgShort(mContext, "信息上传成功，图片在后台上传");

                }
                setResult(RESULT_OK);
                finish();
                break;
            case 20005:
                loadingDialog.dismiss();
                isLoading = false;
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                break;
        }
    }

    /**
     * Deletes on a background thread, first the ids in PhotoBimp.picturesDel, then those from
     * getDelAttach. Each group is one call with comma-joined ids, their count and "2"; e.g.
     * picturesDel ["5","9","14"] sends "5,9,14" and count "3". A failing call skips the rest and
     * sends DEL_PHOTO_ATTACH_FAILE, while success sends DEL_PHOTO_ATTACH_SUCCESS, which queues the
     * upload.
     */
    private void deletePicAttach() {
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msgMessage = handler.obtainMessage();
                try {
                    // Each group is tested on its own, so attachments are deleted even when no
                    // photo was removed.
                    if (PhotoBimp.picturesDel.size() != 0) {
                        String picId = "";
                        for (String s : PhotoBimp.picturesDel) {
                            picId += s + ",";
                        }
                        iCommonBiz.delPhoto(cdDto.getId(), picId.substring(0, picId.length() - 1)
                                , PhotoBimp.picturesDel.size() + "", "2");
                    }
                    if (attachment_layout.getDelAttach().size() != 0) {
                        String picId = "";
                        for (String s : attachment_layout.getDelAttach()) {
                            picId += s + ",";
                        }
                        iCommonBiz.delAttach(cdDto.getId(), picId.substring(0, picId.length() - 1)
                                , attachment_layout.getDelAttach().size() + "", "2");
                    }
                    msgMessage.arg1 = DEL_PHOTO_ATTACH_SUCCESS;
                } catch (CommonException e) {
                    msgMessage.arg1 = DEL_PHOTO_ATTACH_FAILE;
                    msgMessage.obj = e.getMessage();
                } finally {
                    loadingDialog.dismiss();
                    handler.sendMessage(msgMessage);
                }
            }
        }).start();
    }
}
