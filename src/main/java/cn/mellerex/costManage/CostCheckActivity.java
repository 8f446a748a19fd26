/*
 * Shows one expense request for approval and submits the approver's decision. onCreate wires the
 * views, then getData fetches the detail by id, and its success chains into getCostData for the
 * totals, whose result code reaches mHandler. The handler then fills the views, starts thumbnail
 * loading and builds the attachment rows. Thumbnails, full-size photos and attachments are cached
 * on disk, and thumbnail paths go into the shared Constant.photoList that the gallery adapter
 * reads. After the confirm dialog, commit sends the decision, the optional next approver, the
 * feedback and the SMS flag, and a success reply closes the screen with RESULT_OK.
 */
package cn.mellerex.costManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ScrollableListView;
import cn.mellerex.costManage.adapter.ProcessLogAdapter;
import cn.mellerex.costManage.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttachmentFile;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostDetailInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostTotalInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostDetailInfoParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostTotalparser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 费用审批
 *
 */
public class CostCheckActivity extends Activity implements View.OnClickListener {

    private Button btnOK;
    private TextView tvReason, tvRemark, tvTime, tvPerson, tvBudget, tvTheme,
            tvTitle;
    private RadioButton rbPass, rbRefuse;

    /**
     * Read from the launching intent's "id" extra and used in both the detail query and the submit
     * URL.
     */
    private String id;// 费用id
    /**
     * Stays 0 until commit sets 1 for pass or 2 for refuse, so the process log adapter built at
     * load time receives "0".
     */
    private int status = 0;
    private EditText etRemark;
    private TextView ivcostCount, tvType, tvcost, tv_title; // 总费用累计、费用类型

    private LinearLayout lv_files;
    private RadioGroup rbGroup;
    private CheckBox cbSend;
    /**
     * Set at submit time to 1 when cbSend is checked and 0 otherwise, then sent as-is in the
     * submit URL.
     */
    private int isSms = 1;
    /**
     * 申请时间
     */
    private TextView tvApplyTime;
    /**
     * 当前审批人
     */
    private TextView tvApprover;
    private TextView tvTextName;

    /**
     * approveId holds the next approver chosen in the contact picker; an empty string means none
     * was chosen, and it is then sent empty.
     */
    private String costTitleId, approveId;
    /**
     * Both start as empty objects so the handler can read them even when a request fails; the
     * parsers' results replace them.
     */
    GetCostDetailInfo getCostDetailInfo = new GetCostDetailInfo();
    GetCostTotalInfo getCostTotalInfo = new GetCostTotalInfo();
    /**
     * RESULT_NO carries the totals request's outcome into mHandler as the message code. resultCode
     * starts at 10000 (submit failed) and becomes 10001 only on a success reply.
     */
    int RESULT_NO = 601, resultCode = 10000;

    /**
     * Receives every thumbnail bitmap decoded in showPhoto; it is emptied in onCreate.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    private Button btn_addContact;
    /**
     * Message codes for the full-size photo download, kept apart from the other codes mHandler
     * handles.
     */
    private static final int DOWN_BIGPIC_SUCCESS = 2016;
    private static final int DOWN_BIGPIC_FAIL = 2017;
    private Gallery lvphoto;
    private ImageAdapter imageAdapter;

    private ScrollableListView listView;
    private ProcessLogAdapter processLogAdapter;
    private List<ProcessLog> processList;
    private LinearLayout processListLinearLayout;
    /**
     * The current approver selection; it is handed to the contact picker and replaced by the
     * picker's result.
     */
    private List<ContactUserDto> tmpContactList = new ArrayList<ContactUserDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_input);

        // Starts with no next approver, so submit sends an empty id unless the picker sets one.
        approveId = "";
        id = getIntent().getStringExtra("id");
        // findViews must run before getData, because the handler that receives the data writes
        // into these views.
        findViews();
        getData();
        setListener();
        // Constant.photoList is a static list, so it is emptied here to keep thumbnails from an
        // earlier screen out of this gallery.
        if (Constant.photoList != null) {
            Constant.photoList.clear();
        }
        if (bitmapList != null) {
            bitmapList.clear();
        }
        // The adapter is given the shared list itself; case 9 in mHandler rebuilds it as paths are
        // appended.
        imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "3", "9");
        lvphoto.setAdapter(imageAdapter);
    }

    private void findViews() {
        tvReason = (TextView) findViewById(R.id.tvReason);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        tvTheme = (TextView) findViewById(R.id.tvTheme);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBudget = (TextView) findViewById(R.id.tvBudget);
        rbPass = (RadioButton) findViewById(R.id.rbPass);
        rbRefuse = (RadioButton) findViewById(R.id.rbRefuse);
        btnOK = (Button) findViewById(R.id.btnCommit);
        tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);// 申请时间
        etRemark = (EditText) findViewById(R.id.etRemark);// 反馈意见
        // Puts the layout into approval mode: the feedback EditText replaces the remark text and
        // the approval radio group replaces the state row.
        etRemark.setVisibility(View.VISIBLE);
        findViewById(R.id.tvRemark).setVisibility(View.GONE);
        ivcostCount = (TextView) findViewById(R.id.ivcostCount);
        tvType = (TextView) findViewById(R.id.tvType);
        tvcost = (TextView) findViewById(R.id.tvcost);

        rbGroup = (RadioGroup) findViewById(R.id.rbGroup);// 审批单选按钮
        rbGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.applystate).setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("费用审批");
        cbSend = (CheckBox) findViewById(R.id.cbSend);
        lv_files = (LinearLayout) findViewById(R.id.lv_files);
        lvphoto = (Gallery) findViewById(R.id.lvphoto);
        // Gallery positions index Constant.photoList, so a click is mapped back to its PhotoPic by
        // matching cached file names.
        lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String path = Constant.photoList.get(arg2);
                PhotoPic p = null;
                for (PhotoPic pic : getCostDetailInfo.photoPics) {
                    // Rebuilds the cache name that showPhoto and the loader thread use. For
                    // example, photoid 7 with a thumbPic ending "/a.jpg" gives "(7)a.jpg", which
                    // matches a path ending "/(7)a.jpg". The loop does not break, so if several
                    // pictures match, the last one wins.
                    String thumbName = "(" + pic.photoid + ")" + pic.thumbPic.substring(pic.thumbPic.lastIndexOf("/") + 1);
                    if (path.endsWith("/" + thumbName)) {
                        p = pic;
                    }
                }
                // A position whose path matches no PhotoPic does nothing.
                if (p == null) {
                    return;
                }
                String url = p.bigPic;
                // Full-size images are cached under PicBigFileDir/expens, named by the last URL
                // segment. A cached image opens at once; otherwise it is downloaded and the
                // handler opens it.
                File file = new File(Constant.PicBigFileDir + "/expens", url.substring(url.lastIndexOf("/") + 1));
                if (file.exists()) {
                    startActivity(FileOpener.getFileIntent(file));
                } else {
                    downloadPhotoThread(url);
                }
            }
        });
        listView = (ScrollableListView) findViewById(R.id.oa_process_list_listview);
        processListLinearLayout = (LinearLayout) findViewById(R.id.oa_process_list_linearlayout);
        tvTextName = (TextView) findViewById(R.id.tvTextName);
        btn_addContact = (Button) findViewById(R.id.addcontact);

        tvApprover = (TextView) findViewById(R.id.currrent_approver_textview);
    }

    // 大图片
    private void downloadPhotoThread(final String url) {
        // Shows a progress dialog and streams the image at url into the cache file named after the
        // url's last segment. It then reports DOWN_BIGPIC_SUCCESS or DOWN_BIGPIC_FAIL to mHandler.
        ProgressDialogTools.create(this, "正在努力加载大图中...");
        ProgressDialogTools.show();
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.BinaryHttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
                Message msg = new Message();
                int index = url.lastIndexOf("/");
                String fileName = url.substring(index + 1, url.length());
                // The file name travels in msg.obj so the handler can open the file, or delete a
                // partial one on failure.
                msg.obj = fileName;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            File fileDir = new File(Constant.PicBigFileDir + "/expens/");
                            // Creates the cache folder on first use, since FileOutputStream cannot
                            // create a missing parent folder.
                            if (!fileDir.exists()) {
                                fileDir.mkdirs();
                            }
                            File file = new File(Constant.PicBigFileDir + "/expens", fileName);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[2048];
                            int len = 0;
                            // Copies in 2048-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((len = byteContent.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            msg.what = DOWN_BIGPIC_SUCCESS;
                            break;
                        case FAILED:
                            msg.what = DOWN_BIGPIC_FAIL;
                            break;
                    }
                } catch (Exception e) {
                    msg.what = DOWN_BIGPIC_FAIL;
                    e.printStackTrace();
                } finally {
                    try {
                        byteContent.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ProgressDialogTools.stop();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void setListener() {
        btnOK.setOnClickListener(this);
        tvTextName.setOnClickListener(this);
        btn_addContact.setOnClickListener(this);
        // The next-approver picker is shown only when passing and only if this is not the last
        // approval step; refusing always hides it.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbPass) {// 通过
                    if (!getCostDetailInfo.ifLast) {// 非最后一审显示
                        findViewById(R.id.choose_contact).setVisibility(View.VISIBLE);
                        findViewById(R.id.contact_image).setVisibility(View.VISIBLE);
                    }
                } else if (checkedId == R.id.rbRefuse) {
                    findViewById(R.id.choose_contact).setVisibility(View.GONE);
                    findViewById(R.id.contact_image).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCommit) {// 提交
            // Submit only opens the confirm dialog; commit runs from the dialog's positive button.
            loadAlertDialog();
        } else if (v.getId() == R.id.addcontact) {
            // Opens the contact picker by its action name, passing the current selection. Request
            // code 2013 is matched in onActivityResult.
            Intent inte = new Intent();
            inte.setAction("cn.mellerex.modularcontact");
            inte.putExtra("listType", 1);
            inte.putExtra("contactUserDtos", (Serializable) tmpContactList);
            startActivityForResult(inte, 2013);
            ContactConstant.contactMap.clear();
        }
    }

    private void SendHandlerMessage(int messageNum) {
        // Posts an empty message with the given code. The thumbnail loader thread and the HTTP
        // callbacks use it so that view updates run in handleMessage.
        Message msg = new Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity.
     * Every case below is a message code produced elsewhere in this class.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 601 shows the failure toast and resets the totals to an empty object. It has no
                // break, so it falls through into 600 and the detail is still shown, with blank
                // totals.
                case 601:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "获取数据失败");
                    getCostTotalInfo = new GetCostTotalInfo();
                case 600:
                    // Case 600 copies the parsed detail and totals into the views.
                    costTitleId = getCostDetailInfo.costTitleId;
                    tvTheme.setText(getCostDetailInfo.costTitle);// 费用来源
                    tvTitle.setText(getCostDetailInfo.title);// 费用标题
                    tvBudget.setText(getCostDetailInfo.budget);// 费用预算
                    // 申请时间
                    tvApplyTime.setText(getCostDetailInfo.applyDate);
                    // 反馈意见
                    tvRemark.setText(getCostDetailInfo.feedback);
                    tvTime.setText(getCostDetailInfo.planTime);// 计划时间
                    tvPerson.setText(getCostDetailInfo.proposer);// 申请人
                    tvReason.setText(getCostDetailInfo.reason);// 费用理由

                    tvType.setText(getCostTotalInfo.costTitleName);// 费用标题名称
                    tvcost.setText(getCostTotalInfo.totalBudgetTitle);// 总费用
                    ivcostCount.setText(getCostTotalInfo.totalBudget);// 总费用数
                    // 当前审批人
                    tvApprover.setText(getCostDetailInfo.approver);
                    // Same rule as the radio listener: on the last approval step the next-approver
                    // picker is hidden.
                    if (getCostDetailInfo.ifLast) {// 最后一审隐藏
                        findViewById(R.id.choose_contact).setVisibility(View.GONE);
                        findViewById(R.id.contact_image).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.choose_contact).setVisibility(View.VISIBLE);
                        findViewById(R.id.contact_image).setVisibility(View.VISIBLE);
                    }
                    processList = getCostDetailInfo.processList;
                    // The process history section is shown only when the detail has at least one
                    // log entry.
                    if (processList != null && processList.size() > 0) {
                        processListLinearLayout.setVisibility(View.VISIBLE);
                        processLogAdapter = new ProcessLogAdapter(CostCheckActivity.this, processList, status + "");
                        listView.setAdapter(processLogAdapter);
                    }

                    // 下载目录
                    File fileThu = new File(Constant.AppWorkAssistDown);
                    if (!fileThu.exists()) {
                        fileThu.mkdirs();
                    }
                    // 下载图片
                    ProgressDialogTools.create(CostCheckActivity.this, "正在加载图片");
                    ProgressDialogTools.show();
                    // The loop runs off the UI thread. A thumbnail already cached is appended to
                    // photoList at once and triggers a case 9 refresh; a missing one is fetched by
                    // showPhoto, whose callback appends it later. The dialog is stopped when the
                    // loop ends, and any exception simply ends the loop.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < getCostDetailInfo.photoPics.size(); i++) {
                                    PhotoPic p = getCostDetailInfo.photoPics.get(i);
                                    String fileName = p.thumbPic.substring(
                                            p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
                                    // Uses the same "(photoid)name" key as the gallery click and
                                    // showPhoto, so all three agree on the cache file.
                                    fileName = "(" + p.photoid + ")" + fileName;// 加上image id
                                    File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
                                    if (file.exists()) {
                                        Constant.photoList.add(file.getAbsolutePath());
                                        SendHandlerMessage(9);
                                    } else {
                                        showPhoto(p);
                                    }
                                }
                            } catch (Exception e) {

                            } finally {
                                ProgressDialogTools.stop();
                            }
                        }
                    }.
                            start();
                    // Attachment rows are built only when there is at least one attachment;
                    // otherwise the container is hidden.
                    if (getCostDetailInfo.attachList.size() == 0) {
                        lv_files.setVisibility(View.GONE);
                    } else {
                        createFile(getCostDetailInfo.attachList);
                    }
                    break;
                // 605 shows the generic exception tip from the string resources.
                case 605:
                    String str = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(CostCheckActivity.this, str);
                    break;
                // 9 rebuilds the gallery adapter over the shared list each time another thumbnail
                // is ready.
                case 9:
                    imageAdapter = new ImageAdapter(CostCheckActivity.this,
                            Constant.photoList, lvphoto, "3", "9");
                    lvphoto.setAdapter(imageAdapter);
                    break;
                // The big picture was fully written by downloadPhotoThread, so it is opened with a
                // viewer intent.
                case DOWN_BIGPIC_SUCCESS:
                    File file = new File(Constant.PicBigFileDir + "/expens", (String) msg.obj);
                    startActivity(FileOpener.getFileIntent(file));
                    break;
                case DOWN_BIGPIC_FAIL:
                    // A failed download deletes the partial file, so the next click does not treat
                    // it as cached.
                    File filePic = new File(Constant.PicBigFileDir + "/expens", (String) msg.obj);
                    if (filePic.exists()) {
                        filePic.delete();
                    }
                    ToastUtils.showMsgShort(CostCheckActivity.this, "图片加载失败");
                    break;
                // 0 is what downloadThread reports when an attachment fails to download.
                case 0:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "附件下载失败");
                    break;
                case 1:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "图片下载失败");
                    break;
                // 10000 and 10001 come from commit through resultCode. Success returns RESULT_OK
                // to the caller and closes the screen.
                case 10000:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "提交数据失败");
                    break;
                case 10001:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "提交数据成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                // 10002 is downloadThread's success code.
                case 10002:
                    ToastUtils.showMsgShort(CostCheckActivity.this, "下载完成");
                    break;
            }
        }

        ;
    };

    /**
     * 显示图片带下载
     */
    private void showPhoto(final PhotoPic p) {
        // Fetches one thumbnail and decodes it. It then re-encodes it as JPEG at quality 100 into
        // the "(photoid)name" cache file and appends that path to the shared list.
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,
                                     String strContent) {
                switch (httpResultCode) {
                    case SUCESS:
                        Bitmap bitmap = Bytes2Bimap(byteContent);
                        // When the bitmap cannot be decoded, nothing is saved, but case 9 is still
                        // sent.
                        if (bitmap != null) {
                            bitmapList.add(bitmap);
                            String fileName = p.thumbPic.substring(
                                    p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
                            fileName = "(" + p.photoid + ")" + fileName;// 加上image id
                            File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                // The path is appended only after the file has been written and
                                // closed; a write error leaves it out of the list.
                                Constant.photoList.add(file.getAbsolutePath());
                            } catch (Exception e) {

                            }
                        }
                        SendHandlerMessage(9);
                        break;
                    case FAILED:
                        // On failure, the text returned with the result is shown as a toast.
                        ToastUtils.showMsgShort(CostCheckActivity.this, strContent);
                        break;
                }
            }
        });
    }

    /**
     * 将输入流转换为图片
     */
    public Bitmap Bytes2Bimap(InputStream is) {
        // Returns null when the stream cannot be decoded as an image, as BitmapFactory does.
        return BitmapFactory.decodeStream(is);

    }

    private void createFile(List<AttachmentFile> datas) {
        // Builds one row per attachment. The shown name is the last segment of fileAddr, and the
        // open button looks for a file with that name in AppWorkAssistDown.
        for (AttachmentFile att : datas) {
            final String str = att.fileAddr;
            View view = getLayoutInflater().inflate(R.layout.containfile, null);
            final TextView tv_name = (TextView) view.findViewById(R.id.tvfileName);
            Button btnopenfile = (Button) view.findViewById(R.id.btnopenfile);
            Button btndownfile = (Button) view.findViewById(R.id.btndownfile);

            // For example, "a/b/report.pdf" is shown as "report.pdf".
            final int index = str.lastIndexOf("/");
            tv_name.setText(str.substring(index + 1, str.length()));
            tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            //设置填充父容器
            lv_files.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btnopenfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening works only after the download button has saved the file. A missing
                    // viewer app is caught around startActivity.
                    String sPath = Constant.AppWorkAssistDown + "/" + tv_name.getText();
                    File f = new File(sPath);
                    if (f.exists()) {
                        Intent i = FileOpener.getFileIntent(f);
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            ToastUtils.showMsgShort(CostCheckActivity.this, "没有找到可以打开该文件的应用程序");
                        }
                    } else {
                        ToastUtils.showMsgShort(CostCheckActivity.this, "请先下载此文件，再打开");
                    }
                }
            });
            btndownfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the last segment is percent-encoded, and the folder part is kept
                    // unchanged. URLEncoder turns spaces into '+', so these are swapped for "%20":
                    // "my file.pdf" becomes "my+file.pdf" and then "my%20file.pdf".
                    int index = str.lastIndexOf("/");
                    String nam = str.substring(index + 1, str.length());
                    try {
                        nam = URLEncoder.encode(nam, "utf-8");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    nam = nam.replaceAll("\\+", "%20");

                    downloadThread(str.substring(0, index + 1) + nam);
                }
            });
        }

    }

    /**
     * 下载附件
     */
    private void downloadThread(final String url) {
        // Saves the attachment at url into AppWorkAssistDown under its decoded name and reports
        // 10002 or 0 to mHandler.
        ProgressDialogTools.create(this, "正在下载中...");
        ProgressDialogTools.show();
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.BinaryHttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,
                                     String strContent) {
                Message msg = new Message();
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            int index = url.lastIndexOf("/");
                            String fileName = url.substring(index + 1, url.length());
                            // Reverses the download button's encoding. "%20" goes back to '+',
                            // which URLDecoder turns into a space, so "my%20file.pdf" becomes "my
                            // file.pdf", the name the open button looks for.
                            String str_decode = URLDecoder.decode(fileName.replaceAll("%20", "\\+"), "utf-8");
                            File file = new File(Constant.AppWorkAssistDown, str_decode);
                            // An existing copy is deleted first, so the new download replaces it.
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[2048];
                            int len = 0;
                            while ((len = byteContent.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            msg.what = 10002;
                            break;
                        case FAILED:
                            msg.what = 0;
                            break;
                    }
                } catch (Exception e) {
                    // A read or write failure, like a failed request, is reported as 0.
                    msg.what = 0;
                    e.printStackTrace();
                } finally {
                    // The dialog is stopped and the message posted before the stream is closed.
                    ProgressDialogTools.stop();
                    mHandler.sendMessage(msg);
                    try {
                        byteContent.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取费用审批详情
     */
    public void getData() {
        // Loads the detail for id, with the session id in the URL. A parsed result chains into
        // getCostData, whose message fills the screen, so the views are filled only after both
        // requests.
        ProgressDialogTools.create(this, "数据正在加载中...");
        ProgressDialogTools.show();
        String url = String.format(Constant.COST_DETAILS, LoginInfo.getSessionId(getApplicationContext()), id);
        DebugLog.d("COST_DETAILS-url=" + url);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                try {
                    DebugLog.d("COST_DETAILS-content=" + content);
                    switch (httpResultCode) {
                        case SUCESS:
                            CostDetailInfoParser parser = new CostDetailInfoParser();
                            getCostDetailInfo = parser.parse(content);
                            // A null parse result, a failed request or any thrown exception,
                            // including one from getCostData's setup, only shows a toast and
                            // leaves the screen unfilled.
                            if (getCostDetailInfo != null) {
                                getCostData();
                            } else {
                                ToastUtils.showMsgShort(CostCheckActivity.this, "获取数据失败");
                            }
                            break;
                        case FAILED:
                            ToastUtils.showMsgShort(CostCheckActivity.this, "获取数据失败");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMsgShort(CostCheckActivity.this, "获取数据失败");
                } finally {
                    // The dialog is stopped here even though getCostData's request may still be
                    // running.
                    ProgressDialogTools.stop();
                }
            }
        });
    }

    /**
     * 获取费用统计
     */
    public void getCostData() {
        // Takes the first ten characters of the trimmed planTime as the period. A shorter string
        // throws, and getData's catch turns that into the failure toast.
        String sTime = getCostDetailInfo.planTime.trim().substring(0, 10);

        costTitleId = getCostDetailInfo.costTitleId.trim();

        // The arguments follow the placeholder order of COST_TOTAL_URL: session, cost title id,
        // period, detail id.
        String url = String.format(Constant.COST_TOTAL_URL,
                LoginInfo.getSessionId(getApplicationContext()), costTitleId, sTime,
                getCostDetailInfo.id);
        DebugLog.d("当月已申请费用统计url=" + url);

        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("当月已申请费用统计result=" + content);
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            CostTotalparser parser = new CostTotalparser();
                            getCostTotalInfo = parser.parse(content);
                            // The parser's result code becomes the handler message. 600 fills the
                            // screen, 601 shows a toast and then fills it, 605 shows the exception
                            // tip, and a code with no case does nothing.
                            RESULT_NO = parser.RESULT_CODE;
                            break;
                        case FAILED:
                            RESULT_NO = 601;
                            break;
                    }
                } catch (Exception e) {
                    RESULT_NO = 601;
                } finally {
                    // The message is always posted, so the screen is filled even when the totals
                    // request fails.
                    Message msg = new Message();
                    msg.what = RESULT_NO;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 提交
     */
    private void commit() {
        // A decision is required; nothing is sent until pass or refuse is checked.
        if (!rbPass.isChecked() && !rbRefuse.isChecked()) {
            ToastUtils.showMsgShort(this, "请审批后再提交");
        } else {
            if (rbPass.isChecked()) {
                status = 1;
            } else if (rbRefuse.isChecked()) {
                status = 2;
            }

            if (cbSend.isChecked()) {
                isSms = 1;
            } else {
                isSms = 0;
            }
            ProgressDialogTools.create(this, "数据正在处理中");
            ProgressDialogTools.show();
            // The feedback goes into the query URL, so it is URL-encoded as UTF-8. It stays empty
            // if encoding throws.
            String feedback = "";
            String remark = etRemark.getText().toString();
            try {
                feedback = URLEncoder.encode(remark, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The arguments must follow the placeholder order of COST_EXAMINEPOST_URL: session,
            // id, status, feedback, SMS flag, next approver id.
            String url = String.format(Constant.COST_EXAMINEPOST_URL,
                    LoginInfo.getSessionId(getApplicationContext()), id, status, feedback,
                    isSms, approveId);
            DebugLog.d("费用审批url：" + url);
            HttpClient httpClient = new HttpClient(this);
            httpClient.get(url, new HttpClient.HttpListener() {
                @Override
                public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                    DebugLog.d("费用审批result=" + content);
                    try {
                        switch (httpResultCode) {
                            case SUCESS:
                                // Success is judged by the reply text containing "success".
                                // Anything else, including a failed request, leaves resultCode at
                                // 10000 and shows the failure toast.
                                if (content.contains("success")) {
                                    resultCode = 10001;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ProgressDialogTools.stop();
                        mHandler.sendEmptyMessage(resultCode);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 2013 is the contact picker started in onClick.
                case 2013: {
                    data.getExtras();
                    tmpContactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                    if (tmpContactList == null) {
                        ToastUtils.showMsgShort(CostCheckActivity.this, "没有审批人");
                    } else {
                        String s = "";
                        // Only the last contact in the list counts: its name is shown and its id
                        // becomes approveId. An empty list shows a blank name and leaves approveId
                        // unchanged.
                        for (ContactUserDto obj : tmpContactList) {
                            s = obj.userRealName;
                            approveId = obj.id + "";
                        }
                        tvTextName.setText(s);
                        // Choosing oneself is rejected: the id and the shown name are cleared, so
                        // submit sends no next approver.
                        if (approveId.equals(LoginInfo.getUserId(getApplicationContext()))) {
                            approveId = "";
                            tvTextName.setText("");
                            ToastUtils.showMsgShort(CostCheckActivity.this, "审批人不能选择自己，请重新选择");
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 弹出是否提交
     */
    private void loadAlertDialog() {
        // The message names the next approver only when a name is shown and pass is checked;
        // otherwise it says the flow ends here.
        String message = "流程提交结束";
        if (tvTextName.getText() != null && tvTextName.getText().toString() != null && !"".equals(tvTextName.getText().toString()) && rbPass.isChecked()) {
            message = "流程提交给" + tvTextName.getText().toString() + "审批";
        }
        new AlertDialog.Builder(this)
                .setIcon(
                        android.R.drawable.ic_dialog_alert).setTitle(
                "提示").setMessage(message).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit itself still checks that pass or refuse was chosen before
                        // sending.
                        commit();
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * 统计
     */
    @Override
    protected void onPause() {
        // Ends the analytics page tracking under this class name, pairing with the resume call.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    /**
     * 同上
     */
    @Override
    protected void onResume() {
        // Starts the analytics page tracking under the same class name used in onPause.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
