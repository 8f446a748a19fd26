/*
 * Screen for composing a notice with a title, content, recipients, photos and file attachments,
 * which are handed to a background upload service. Recipients come back from a contact picker in
 * onActivityResult and are kept in three lists, which uploadData turns into comma-separated id
 * strings. A submit click runs uploadSetData to validate the input, then posts a message whose
 * handler builds the form and starts CopyOfFormHttpUploadService, guarded by isLoading. The
 * service replies through mFormReceiver to onReceiveResult, which clears the guard and closes the
 * screen on success. onLayoutChange watches keyboard resizes to swap the two submit buttons.
 */
package cn.mellerex.waiqin.android.modularnotice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachmentControl;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建公告
 *
 */
public class AddNoticeActivity extends ImageTitleActivity implements
        FormResultReceiver.Receiver, View.OnLayoutChangeListener {
    @ViewInject(R.id.et_notice_biaoti)
    private EditText notice_biaoti;
    @ViewInject(R.id.et_notice_neirong)
    private EditText notice_neirong;
    @ViewInject(R.id.tv_sendee)
    private TextView tv_sendee;
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;
    @ViewInject(R.id.btn_commit_fullscreen)
    private Button btn_commit_fullscreen;
    @ViewInject(R.id.pub_layout)
    private PublishedLayout pubLayout;
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;
    @ViewInject(R.id.imagetop3)
    private ImageButton imagetop3;
    @ViewInject(R.id.attachment_layout)
    private AttachmentControl attachment_layout;
    @ViewInject(R.id.rl_fullscreen)
    private RelativeLayout rl_fullscreen;
    // 上传结果接收者
    private FormResultReceiver mFormReceiver;
    private CharSequence temp;

    private Context mContext;
    /**
     * The recipient selection. It is passed to the picker so earlier choices show as selected, and
     * uploadData reads it for the ids; it is replaced whole when a result comes back.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    private List<ContactGroupDto> contactGroupList = new ArrayList<ContactGroupDto>();
    private List<ContactCustomGroupDto> contactCustomGroupList = new ArrayList<ContactCustomGroupDto>();
    /**
     * Carried in Message.arg1, not what, so both the sender and handleMessage use arg1.
     */
    private final int UPLOAD_HANDLER = 10002;

    private LoadingDialog loadingDialog;
    /**
     * Set to a third of the display height in init; a bottom shift larger than this counts as the
     * keyboard opening or closing.
     */
    private int keyHeight; // 判断软键盘弹起的高度阈值

    /**
     * 判断文件是否已经提交
     */
    private boolean isLoading = false;
    /**
     * Built with no looper argument while the activity is constructed, so it runs on the main
     * thread, where the views it reads live.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // 提交数据
                case UPLOAD_HANDLER:
                    // Blocks a second service start while an upload is pending; only
                    // onReceiveResult resets the flag, on success or failure.
                    if (isLoading == false) {
                        isLoading = true;
                        // Photo paths go first, then attachment paths, in one list; the counts
                        // sent in uploadData let the receiver tell the two apart.
                        List<String> files = new ArrayList<String>();
                        files.addAll(pubLayout.getBimpDrr());
                        files.addAll(attachment_layout.getFileList());
                        Intent sIntent = new Intent(mContext,
                                CopyOfFormHttpUploadService.class);
                        FileItemList parameters = new FileItemList();
                        parameters.setFormdata(uploadData());
                        parameters.setFileLists(files);
                        parameters.setResourcesId("64");
                        parameters.setModular("通知公告");
                        parameters.setCodeTable("2040200");
                        sIntent.putExtra("parcel", parameters);
                        // The receiver goes with the request so the service can report back to
                        // onReceiveResult.
                        sIntent.putExtra("receiver", mFormReceiver);
                        startService(sIntent);
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_notice_add);
        injectView();
        // Views must be injected before init and setListener, because both dereference the
        // injected fields.
        init();
        setListener();
    }

    @Override
    public void init() {
        mContext = this;
        setTitle(R.string.modular_notice_add);
        // Example: on a 1920-pixel-high display keyHeight is 640.
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;

        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");

        pubLayout.setRelatedView(imagetop2);
        pubLayout.setHideView(0);
        // The stored photo type is parsed as an int, so a non-numeric value throws
        // NumberFormatException here.
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original(LoginInfo
                .getPhotoChooseOriginal(mContext));

        attachment_layout.setRelatedView(imagetop3);
        attachment_layout.setHideView(0);

        // 请求接收者
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, this.getLayoutContentView());
    }

    @Override
    public void setListener() {
        tv_sendee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The picker is reached by an implicit action; request code 1 is what
                // onActivityResult checks to read its reply.
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("contactUserDtos",
                        (Serializable) contactList);
                intent.putExtra("contactGroupDtos",
                        (Serializable) contactGroupList);
                intent.putExtra("contactCustomGroupDtos",
                        (Serializable) contactCustomGroupList);
                intent.putExtra("listType", 2);
                // The shared static selection maps are emptied before launch, so the picker starts
                // only from the lists passed in the extras.
                ContactConstant.contactMap.clear();
                ContactConstant.contactGroupMap.clear();
                ContactConstant.contactCustomGroupDto.clear();
                startActivityForResult(intent, 1);
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "notice_main_submit_btn", "通知公告-新建公告-提交按钮");
                uploadSetData();
            }
        });

        // The same submit action as btn_commit; onLayoutChange keeps just one of the two visible
        // at a time.
        btn_commit_fullscreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "notice_main_submit_btn", "通知公告-新建公告-提交按钮");
                uploadSetData();
            }
        });
        // 标题最多输入50个字
        notice_biaoti.addTextChangedListener(new MyTextWatcher(50,
                notice_biaoti, mContext) {
            @Override
            public void handleAfterTextChanged(Editable s) {
            }
        });

        imagetop2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pubLayout.startTakeThePhoto(0);
            }
        });

        imagetop3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachment_layout
                        .selectPhotoFromWrapper(attachment_layout.ATTACH_REQUEST);
            }
        });

    }

    /**
     * 上传的提交数据
     */
    private Map<String, Object> uploadData() {
        // Joins ids with a trailing comma, then trims the last one. Example: ids a and b give
        // "a,b," and then "a,b"; an empty list stays "".
        String sendeeerString = "";
        for (int i = 0; i < contactList.size(); i++) {
            ContactUserDto conUserDto = contactList.get(i);
            sendeeerString = sendeeerString + conUserDto.id + ",";
        }

        String conGroupString = "";
        for (int i = 0; i < contactGroupList.size(); i++) {
            ContactGroupDto conUserDto = contactGroupList.get(i);
            conGroupString = conGroupString + conUserDto.id + ",";
        }

        String conCustomGroupString = "";
        for (int i = 0; i < contactCustomGroupList.size(); i++) {
            ContactCustomGroupDto conUserDto = contactCustomGroupList.get(i);
            conCustomGroupString = conCustomGroupString + conUserDto.id + ",";
        }

        if (sendeeerString != null && !sendeeerString.equals("")) {
            sendeeerString = sendeeerString.substring(0,
                    sendeeerString.length() - 1);
        }

        if (conGroupString != null && !conGroupString.equals("")) {
            conGroupString = conGroupString.substring(0, conGroupString.length() - 1);
        }

        if (conCustomGroupString != null && !conCustomGroupString.equals("")) {
            conCustomGroupString = conCustomGroupString.substring(0,
                    conCustomGroupString.length() - 1);
        }

        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("title", notice_biaoti.getText().toString()); // 标题
        maps.put("content", notice_neirong.getText().toString()); // 内容
        maps.put("userIdList", sendeeerString); // 接收人
        maps.put("groupIdList", conGroupString); // 部门
        maps.put("defaultIdList", conCustomGroupString); // 分组
        // Counts are sent as decimal strings, e.g. "2".
        maps.put("attachCount", "" + attachment_layout.getFileList().size()); // 附件个数
        maps.put("picCount", "" + pubLayout.getBimpDrr().size()); // 图片个数
        String attachName = "";

        if (attachment_layout.getFileList() != null
                && attachment_layout.getFileList().size() != 0) {
            // Keeps only the part after the last '/', e.g. "/sdcard/docs/report.pdf" gives
            // "report.pdf"; a path with no '/' is kept whole since lastIndexOf returns -1.
            for (int i = 0; i < attachment_layout.getFileList().size(); i++) {
                String filePath = attachment_layout.getFileList().get(i);
                String filename = filePath.substring(
                        filePath.lastIndexOf("/") + 1, filePath.length());
                attachName = attachName + filename + ",";
            }
        }

        if (attachName != null && !attachName.equals("")) {
            attachName = attachName
                    .substring(0, attachName.length() - 1);
        }
        maps.put("attachmentFileNames", attachName);
        return maps;
    }

    /**
     * 提交的数据
     */
    private void uploadSetData() {

        // Checks run in order (title, content, recipients, network) and stop at the first failure
        // with a toast placed below the title bar.
        String biaoti = notice_biaoti.getText().toString();
        if (StringUtils.isEmpty(biaoti)) {
            ToastUtils.toastStyle(mContext, "请输入标题", 0, getTitleView().getHeight());
            return;
        }

        String neirong = notice_neirong.getText().toString();
        if (StringUtils.isEmpty(neirong)) {
            ToastUtils.toastStyle(mContext, "请输入内容", 0, getTitleView().getHeight());
            return;
        }

        // The recipient check reads the label text, which onActivityResult fills from the same
        // selection.
        if(TextUtils.isEmpty(tv_sendee.getText().toString())){
            ToastUtils.toastStyle(mContext, "请选择接收人", 0, getTitleView().getHeight());
            return;
        }

        // 网络判断
        if (!NetworkUitls.isConnected(mContext)) {
            ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
            return;
        } else {
            // The dialog is shown before the upload starts and is dismissed only in
            // onReceiveResult or onDestroy.
            loadingDialog.setContent("正在提交信息...");
            loadingDialog.show();
        }

        // The upload is posted rather than run inline, so it runs on a later pass of the main
        // loop, after the dialog is shown.
        Message msg = new Message();
        msg.arg1 = UPLOAD_HANDLER;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity window if the screen closes
        // mid-upload.
        loadingDialog.dismiss();
        pubLayout.delDate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo and attachment requests go to their own widgets; anything else is checked for the
        // picker's request code 1.
        if (requestCode == pubLayout.TAKE_PICTURE
                || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout
                    .handleActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == attachment_layout.ATTACH_REQUEST) {
            attachment_layout.handleActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == 1 && resultCode == RESULT_OK) { // 获取接收人
                // Each of the three lists is replaced by the picker's reply. The label is made
                // from user names, then department names, then custom group names, joined by
                // commas with the last one trimmed. Example: user Li plus group Ops gives
                // "Li,Ops".
                contactList = (List<ContactUserDto>) data
                        .getSerializableExtra("finalContactUserList");
                String contacts = "";
                if (contactList != null && contactList.size() != 0) {
                    for (int i = 0; i < contactList.size(); i++) {
                        ContactUserDto conUserDto = contactList.get(i);
                        System.out.println("姓名：" + conUserDto.userRealName);
                        contacts = contacts + conUserDto.userRealName + ",";
                    }
                }

                contactGroupList = (List<ContactGroupDto>) data
                        .getSerializableExtra("finalContactGroupList");
                if (contactGroupList != null && contactGroupList.size() != 0) {
                    for (int i = 0; i < contactGroupList.size(); i++) {
                        ContactGroupDto conGroupDto = contactGroupList.get(i);
                        System.out.println("部门=" + conGroupDto.name);
                        contacts = contacts + conGroupDto.name + ",";
                    }
                }

                contactCustomGroupList = (List<ContactCustomGroupDto>) data
                        .getSerializableExtra("finalContactCustomGroupList");
                if (contactCustomGroupList != null
                        && contactCustomGroupList.size() != 0) {
                    for (int i = 0; i < contactCustomGroupList.size(); i++) {
                        ContactCustomGroupDto conCustomGroupDto = contactCustomGroupList
                                .get(i);
                        System.out.println("自定义组=" + conCustomGroupDto.name);
                        System.out.println("人员："
                                + conCustomGroupDto.groupUserString);
                        contacts = contacts + conCustomGroupDto.name + ",";
                    }
                }

                if (contacts != null && !contacts.equals("")) {
                    contacts = contacts.substring(0, contacts.length() - 1);
                }
                // An empty result leaves the label empty, which blocks submission in
                // uploadSetData.
                tv_sendee.setText(contacts);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Photo paths are saved only when there are some, so onRestoreInstanceState treats a
        // missing key as nothing to restore.
        if (pubLayout.getBimpDrr() != null
                && pubLayout.getBimpDrr().size() != 0) {
            outState.putStringArrayList("bimpDrr",
                    (ArrayList<String>) pubLayout.getBimpDrr());
        }
        outState.putSerializable("contactList", (Serializable) contactList);
        outState.putSerializable("contactGroupList", (Serializable) contactGroupList);
        outState.putSerializable("contactCustomGroupList", (Serializable) contactCustomGroupList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (pubLayout != null) {

            if (savedInstanceState.getStringArrayList("bimpDrr") != null
                    && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
                // Saved paths replace the widget's list in place rather than being added to it.
                pubLayout.getBimpDrr().clear();
                pubLayout.getBimpDrr().addAll(
                        savedInstanceState.getStringArrayList("bimpDrr"));
            }
            // A worker thread waits 500 ms before asking the widget to reload the restored photos.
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

        // The recipient lists are restored whether or not pubLayout exists.
        contactList = (List<ContactUserDto>) savedInstanceState
                .getSerializable("contactList");
        contactGroupList = (List<ContactGroupDto>) savedInstanceState.getSerializable("contactGroupList");
        contactCustomGroupList = (List<ContactCustomGroupDto>) savedInstanceState.getSerializable("contactCustomGroupList");
    }

    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        onSaveInstanceState(new Bundle());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
        // Registers this activity as a layout listener so onLayoutChange sees the resizes the soft
        // keyboard causes.
        rl_fullscreen.addOnLayoutChangeListener(this);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Success hides the dialog, frees the guard, picks the message by whether photos were
            // attached, returns RESULT_OK and closes the screen.
            case 20004:// 成功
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
            case 20005:// 失败
                loadingDialog.dismiss();
                isLoading = false;
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                break;
            // Any other code leaves the dialog showing and isLoading set.
            default:
                break;
        }
    }

    /**
     * A zero bottom on either side is ignored. Example with keyHeight 640: a bottom going from
     * 1800 to 900 moves 900 > 640, so the keyboard is treated as open and the fullscreen button
     * shown; going back from 900 to 1800 restores the normal button. Smaller shifts change
     * nothing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if ((oldBottom != 0 && bottom != 0) && (oldBottom - bottom > keyHeight)) {
            // 弹起软键盘
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_commit_fullscreen.setVisibility(View.VISIBLE);
                    btn_commit.setVisibility(View.GONE);
                }
            });
        } else if ((oldBottom != 0 && bottom != 0) && (bottom - oldBottom > keyHeight)) {

            // 关闭软键盘
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_commit_fullscreen.setVisibility(View.GONE);
                    btn_commit.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
