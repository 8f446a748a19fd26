/*
 * Lets the user reassign a task to another person: pick a new executor, optionally choose an
 * execution type, enter a description of up to 1000 characters, attach a photo and a location,
 * then submit. onCreate runs injectView, init and setListener in that order. init loads the type
 * list on a worker thread and commit sends the reassignment on another; each posts a Message to
 * the shared handler, which reads arg1 to tell the jobs apart and what for the outcome. A
 * successful commit returns a WhTasRecordLog and the chosen executor to the caller through
 * setResult and finishes. When the server returns an upload token and photos are attached, it also
 * saves a FileItemList and starts an upload service. onSaveInstanceState and
 * onRestoreInstanceState keep the form across recreation.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.annotation.SuppressLint;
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
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.attendance.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.biz.impl.TaskBizImpl;
import cn.mellerex.waiqin.android.modulartask.dto.WhTasRecordLog;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务转发
 */
public class TaskDistrebutionActivity extends ImageTitleActivity {

    private String TAG = "DistrebutionActivity";

    @ViewInject(R.id.executor_content_tv)
    private TextView executor_content_tv;

    @ViewInject(R.id.describe_content_ed)
    private EditText et_dailywork_description;

    @ViewInject(R.id.imagetop1)
    private ImageButton imagetop1;

    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;

    @ViewInject(R.id.tv_photo_theme)
    private TextView tv_photo_theme;

    @ViewInject(R.id.location_layout_task)
    private LocationControl location_layout;

    @ViewInject(R.id.pub_layout_task)
    private PublishedLayout pubLayout;

    @ViewInject(R.id.count_tv)
    private TextView tv_sum;

    private LoadingDialog loadingDialog;
    /**
     * Current executor, read from the launching intent. It is shown as the hint, opens the
     * forwarded summary text, and is compared by id so the task cannot be reassigned to the same
     * person.
     */
    private ContactUserDto executor;
    private Context mContext;
    private ITaskBiz iTaskBiz;
    private Button commitBtn;
    /**
     * True while commit's worker thread runs, so a second tap on submit only re-shows the dialog
     * instead of sending again. It is reset in that thread's finally block.
     */
    private boolean isLoading;
    /**
     * Guards getTypeList so only one type-list request is in flight at a time; it is cleared in
     * the worker's finally block.
     */
    private boolean isloadTypeList;
    private String taskTypeId;
    private String taskTypeName;
    /**
     * getTypeList fills this list in place with clear then addAll. It is passed to the type picker
     * and replaced by the saved list on restore.
     */
    private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
    /**
     * Description captured at submit; it becomes an empty string when the field is empty, so it is
     * not null once commit has started.
     */
    private String result_content;
    private String taskId;//任务的id
    /**
     * Record id returned by the server under "id"; it serves as the log id and as both cache id
     * and record id of the upload parameter.
     */
    private String cacheId; //缓存的id
    private String recordTime;// 时间
    /**
     * Upload descriptor reused across submits; it is filled only on the photo path and handed to
     * the upload service through the handler.
     */
    private FileItemList parameter = new FileItemList();
    /**
     * Holds the newly chosen executor. onActivityResult clears it and adds exactly one entry, so
     * it has zero or one element, and commit refuses to run while it is empty.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    /**
     * Codes 1 and 4 are startActivityForResult request codes; 2 and 3 go into Message.arg1 to tell
     * the handler which worker finished.
     */
    private final int EXECUTOR_REQUEST_CODE = 1;
    private final int COMMIT_REQUEST_CODE = 2;
    private final int GET_TYPE_LIST = 3;

    private final int TASK_TYPE_CODE = 4;

    // 转发的内容
    private String formContent() {
        // Builds the summary body of the record log. For example, executor A, new executor B, type
        // T and description hi give "A-->B [T]转派描述：hi"; with no type and no description the result
        // is just "A-->B ". It needs contactList to hold the new executor, which commit checks
        // first.
        StringBuffer buffer = new StringBuffer(executor.userRealName);
        buffer.append("-->");
        buffer.append(contactList.get(0).userRealName).append(" ");
        if (StringUtils.isNotEmpty(taskTypeName)) {
            buffer.append("[").append(taskTypeName).append("]");
        }
        if (StringUtils.isNotEmpty(result_content)) {
            buffer.append("转派描述：").append(result_content);
        }
        return buffer.toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: injectView fills the @ViewInject fields, init sets mContext, commitBtn
        // and loadingDialog, and setListener then uses all of them.
        super.onCreate(savedInstanceState);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        setContentLayout(R.layout.modular_task_distrebution_layout);
        // ViewUtils.inject populates the annotated fields from the content view, so no view field
        // is usable before this call.
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {

        imagetop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts photo capture through the photo layout; the result returns in
                // onActivityResult under TAKE_PICTURE or TAKE_PHOTO.
                pubLayout.startTakeThePhoto(0);
            }
        });
        imagetop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled GPS only triggers a prompt. Locating still starts, and the button is
                // hidden so location is added once.
                if (!NetworkUitls.isOpenGps(mContext)) {
                    NetworkUitls.buildAlertMessageNoGps(mContext);
                }
                location_layout.setVisibility(View.VISIBLE);
                location_layout.startLocation();
                imagetop1.setVisibility(View.GONE);
            }

        });

        // 选择类型
        tv_photo_theme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If types are already loaded, the picker opens with them. Otherwise the load is
                // retried, and the user taps again once it succeeds.
                if (taskTypeList != null && taskTypeList.size() > 0) {
                    Intent intent = new Intent(mContext,
                            SelectedListActivity.class);
                    intent.putExtra("title", "结果主题");
                    intent.putExtra("customerLevelList", (Serializable) taskTypeList);
                    startActivityForResult(intent, TASK_TYPE_CODE);
                } else {
                    getTypeList();
                }

            }
        });
        // MyTextWatcher receives the 1000 limit, and the counter shows the current length; for
        // example, 25 characters display "25/1000".
        et_dailywork_description.addTextChangedListener(new MyTextWatcher(1000, et_dailywork_description, mContext) {

            // 字数监听
            @Override
            public void handleAfterTextChanged(Editable s) {
                int numb = s.length();
                tv_sum.setText(numb + "/1000");
            }

        });
        executor_content_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("listType", 1);
                intent.putExtra("contactUserDtos", (Serializable) contactList);
                // The shared static contact map is emptied before each launch, and the current
                // choice is passed as contactUserDtos instead.
                ContactConstant.contactMap.clear();
                startActivityForResult(intent, EXECUTOR_REQUEST_CODE);

            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second submission while one is running; the tap only brings the
                // progress dialog back.
                if (!isLoading) {
                    commit();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.setContent("正在提交...");
                        loadingDialog.show();
                    }
                }
            }
        });

    }

    /**
     * 提交的方法
     */
    private void commit() {
        // Nothing is sent until a new executor has been picked.
        if (contactList.size() == 0) {
            ToastUtils.showMsgLong(mContext, "请重新选择执行人");
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.setContent("正在提交...");
                loadingDialog.show();
            }
            isLoading = true;
            if (StringUtils.isEmpty(et_dailywork_description.getText().toString())) {
                result_content = "";
            } else {
                result_content = et_dailywork_description.getText().toString();
            }
            final String havePic;
            final String longitude;
            final String latitude;
            final String address;
            // havePic is the number of attached paths as text, so one photo gives "1". It is "0"
            // whenever the photo layout is hidden, even if paths remain.
            if (pubLayout.isShown()) {
                havePic = pubLayout.getBimpDrr().size() + "";
            } else {
                havePic = "0";
            }
            // Coordinates and address come only from a visible location control. The failure
            // placeholder is replaced by an empty address before sending.
            if (location_layout.isShown()) {
                longitude = location_layout.getLongitude() + "";
                latitude = location_layout.getLatitude() + "";
                if (location_layout.getAddress().equals("定位失败")) {
                    address = "";
                } else {
                    address = location_layout.getAddress();
                }
            } else {
                longitude = "";
                latitude = "";
                address = "";
            }
            // The network call and the local save run off the main thread. Every outcome,
            // including failure, reaches the handler through the message sent in finally.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    // arg1 marks this as the commit job. what is set below to 1000 after a
                    // successful save for upload, 1001 when no upload is needed, 8008 when the
                    // save fails, or the exception status.
                    msg.arg1 = COMMIT_REQUEST_CODE;

                    try {
                        Map<String, Object> map = iTaskBiz.reAddressTask("" + contactList.get(0).id, taskId, result_content, havePic, taskTypeId, longitude, latitude, address);
                        // 返回中含上传令牌，只记录键名
                        Log.e(TAG, map.keySet().toString());
                        // Falls back to the device time when the server omits creatTime.
                        if (map.containsKey("creatTime"))
                            recordTime = map.get("creatTime").toString();
                        else
                            recordTime = DateUtils.toTime(new Date().getTime());
                        if (map.containsKey("id")) {
                            cacheId = map.get("id").toString();
                        }
                        // Built before the branch, so both the upload outcome and the plain
                        // outcome return the same log, with formContent as its body.
                        WhTasRecordLog whTasRecordLog = new WhTasRecordLog(cacheId, LoginInfo.getuserRealName(TaskDistrebutionActivity.this), null, recordTime, "2", "转派了任务", formContent(), latitude, longitude, address, havePic, null, 2, 1, 0);
                        // Upload is prepared only when the server returned a token and photo paths
                        // exist. Entries in "names" are matched to paths by index, so that list
                        // needs at least as many entries as there are photos.
                        if (map.containsKey("token") && pubLayout.getBimpDrr().size() > 0) {
                            String urlTokenString = map.get("token").toString();
                            List<String> fileNames = (List<String>) map.get("names");
                            List<ImageDataCard> bitImageDataCards = new ArrayList<ImageDataCard>();
                            Set<FileItemInfo> fileItemTickets = new HashSet<FileItemInfo>();
                            whTasRecordLog.setPictureCount(pubLayout.getBimpDrr().size() + "");
                            for (int i = 0; i < pubLayout.getBimpDrr().size(); i++) {
                                String filePath = pubLayout.getBimpDrr().get(i);
                                String fileName = fileNames.get(i);
                                FileItemInfo fileItemInfo = new FileItemInfo();
                                fileItemInfo.setFileName(fileName);
                                fileItemInfo.setFilePath(filePath);
                                fileItemTickets.add(fileItemInfo);

                                ImageDataCard card = new ImageDataCard();
                                card.fileName = "file:///" + filePath;
                                bitImageDataCards.add(card);

                            }
                            whTasRecordLog.setReplyPhotos(bitImageDataCards);
                            // The same server id is used as both cache id and record id.
                            parameter.setCacheId(cacheId);
                            parameter.setRecordId(cacheId);
                            Log.e(TAG, "cacheId=" + cacheId);
                            Log.e(TAG, "parameter.setRecordId=" + parameter.getRecordId());
                            parameter.setUrlFileString(urlTokenString);
                            parameter.setTicketFile(fileItemTickets);
                            parameter.setFileLists(pubLayout.getBimpDrr());
                            // Form data mirrors the submitted fields. The description goes under
                            // the key receiver, and havePic follows the same visibility rule as
                            // above.
                            Map<String, Object> mMap = new HashMap<String, Object>();
                            mMap.put("receiver", result_content);
                            mMap.put("taskId", taskId);
                            mMap.put("executionTypeId", taskTypeId);
                            if (pubLayout.isShown()) {
                                mMap.put("havePic", pubLayout.getBimpDrr().size());
                            } else {
                                mMap.put("havePic", 0);
                            }
                            parameter.setFormdata(mMap);
                            parameter.setResourcesId("54");
                            parameter.setModular("任务转发");
                            parameter.setCodeTable("priv/task/reAddressTask");
                            SaveDataUtils saveDataUtils = new SaveDataUtils();
                            // Only a successful save leads to 1000. The upload service itself is
                            // started later, on the main thread, by the handler.
                            boolean issave = saveDataUtils.save2(parameter, mContext);
                            if (issave) {
                                msg.what = 1000;
                                Bundle b = new Bundle();
                                b.putSerializable("whTasRecordLog", whTasRecordLog);
                                b.putSerializable("parameter", parameter);
                                msg.obj = b;
                                Log.e(TAG, "whTasRecordLog=" + whTasRecordLog.toString());
                            } else {
                                msg.what = 8008;
                            }

                        } else {
                            // Without an upload, the log gets cache status 2 here; on the upload
                            // path the handler sets it to 0.
                            whTasRecordLog.setStatusInCache(2);
                            msg.what = 1001;
                            msg.obj = whTasRecordLog;

                        }

                    } catch (CommonException e) {
                        e.printStackTrace();
                        // The exception status becomes what, and the exception travels in obj for
                        // dealCommonException.
                        msg.what = e.getStatus();
                        msg.obj = e;
                    } finally {
                        // Runs on every outcome, so the dialog closes and isLoading resets before
                        // the handler receives the message.
                        loadingDialog.dismiss();
                        isLoading = false;
                        handler.sendMessage(msg);
                    }

                }
            }).start();
        }

    }

    @Override
    public void init() {
        // mContext must be set first, because the dialog, the listeners and getTypeList all use
        // it.
        mContext = this;
        setTitle("任务转派");
        setDialog(true);
        iTaskBiz = new TaskBizImpl();
        View commitLayout = setBottomLayout(R.layout.common_commit_btn);
        commitBtn = (Button) commitLayout.findViewById(R.id.btn_commit_fullscreen);
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交...");
        // The launching intent has to supply executor; its name becomes the hint of the executor
        // field.
        executor = (ContactUserDto) getIntent().getSerializableExtra("executor");
        pubLayout.setRelatedView(imagetop2);
        // The photo type setting is parsed as an integer, so it must hold digits.
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
        pubLayout.setHideView(0);
        pubLayout.setMAX_PHOTO(1);
        taskId = getIntent().getStringExtra("taskId");
        executor_content_tv.setHint(executor.userRealName);
        // Loads execution types as soon as the screen opens, using the dialog created above.
        getTypeList();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机
        if (requestCode == pubLayout.TAKE_PICTURE
                || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(this, requestCode, resultCode, data);
        } else {
            if (requestCode == EXECUTOR_REQUEST_CODE) {
                if (data != null) {

                    List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
                            .getSerializableExtra("finalContactUserList");
                    // A cancelled or empty pick leaves the previous choice untouched.
                    if (finalContactUserList == null || finalContactUserList.size() == 0) {
                        return;
                    }
                    ContactUserDto cos = finalContactUserList.get(0);
                    // Only the first picked contact is used. Picking the current executor again is
                    // rejected with a toast and leaves contactList unchanged.
                    if (cos.id == executor.id) {
                        ToastUtils.showMsgLong(mContext, "不能转派到同一人,请选择");
                    } else {
                        contactList.clear();
                        contactList.add(cos);
                        executor_content_tv.setText(cos.userRealName);
                    }
                }
            } else if (requestCode == TASK_TYPE_CODE) {
                // -1 is Activity.RESULT_OK; a returned type without a name is ignored.
                if (resultCode == -1) {
                    if (data != null) {
                        CustomerLevelListDto.CustomerLevelDto taskType = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
                        if (taskType.name != null) {
                            taskTypeId = taskType.id;
                            taskTypeName = taskType.name;
                            tv_photo_theme.setText(taskTypeName);
                        }
                    }
                }

            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case COMMIT_REQUEST_CODE:
                    if (msg.what == 1000) {
                        CommonUtils.hideKeyboad(TaskDistrebutionActivity.this);
                        WhTasRecordLog whTasRecordLog = (WhTasRecordLog) ((Bundle) msg.obj).getSerializable("whTasRecordLog");
                        // Status 0 is set on the log for the pending upload before it is returned.
                        whTasRecordLog.setStatusInCache(0);
                        Intent service = new Intent(mContext,
                                QiLiuHttpUploadFileService.class);
                        FileItemList fileItemList = (FileItemList) ((Bundle) msg.obj).getSerializable("parameter");
                        service.putExtra("parcel", fileItemList);
                        // The upload service receives the saved FileItemList and keeps running
                        // after this screen finishes.
                        startService(service);
                        Intent intent = new Intent(TaskDistrebutionActivity.this, TaskDetailActivity.class);
                        intent.putExtra("whTasRecordLog", whTasRecordLog);
                        intent.putExtra("executor", (Serializable) contactList.get(0));
                        // The caller receives the new log and the new executor; the
                        // TaskDetailActivity target only carries the extras.
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (msg.what == 1001) {
                        Intent intent = new Intent(TaskDistrebutionActivity.this, TaskDetailActivity.class);
                        WhTasRecordLog whTasRecordLog = (WhTasRecordLog) msg.obj;
                        intent.putExtra("whTasRecordLog", whTasRecordLog);
                        intent.putExtra("executor", (Serializable) contactList.get(0));
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        // Handles exception statuses and the 8008 code from a failed save.
                        CommonUtils.dealCommonException(TaskDistrebutionActivity.this, msg, true);
                    }

                    break;
                case GET_TYPE_LIST:
                    // 1000 needs no action because taskTypeList was already filled in place. An
                    // empty response (1001) or an error shows a toast.
                    if (msg.what != 1000) {

                        ToastUtils.showMsgLong(mContext, "获取主题失败");

                    }

                    break;

            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the photo layout's data and stops the location animation as the screen goes
        // away.
        pubLayout.delDateWithoutRecover();
        location_layout.stopRefreshViewAnimation();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rebuilds the location control from the saved strings. An address still in the locating
        // state is stored as the failure text, which commit later sends as an empty address.
        if (location_layout != null) {
            Map<String, String> map = new HashMap<String, String>();
            if (StringUtils.isNotEmpty(savedInstanceState.getString("address"))) {
                location_layout.setVisibility(View.VISIBLE);
                imagetop2.setVisibility(View.GONE);
                if (!"定位中...".equals(savedInstanceState.getString("address"))) {
                    map.put("address", savedInstanceState.getString("address"));
                } else {
                    map.put("address", "定位失败");
                }

                map.put("latitude", savedInstanceState.getString("latitude"));
                map.put("longitude", savedInstanceState.getString("longitude"));
                map.put("bdlongitude", savedInstanceState.getString("bdlongitude"));
                map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
                location_layout.setLocationMsg(map);
            } else {
                location_layout.setVisibility(View.GONE);
                imagetop2.setVisibility(View.VISIBLE);
            }
        }
        if (pubLayout != null) {

            // Restored photo paths replace the contents of the static PhotoBimp.drr.
            if (savedInstanceState.getStringArrayList("bimpDrr") != null && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
                pubLayout.setVisibility(View.VISIBLE);
                imagetop2.setVisibility(View.GONE);
                PhotoBimp.drr.clear();
                PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));

            } else {
                pubLayout.setVisibility(View.GONE);
                imagetop2.setVisibility(View.VISIBLE);
            }
        }

        final String description = savedInstanceState.getString("description");
        if (StringUtils.isNotEmpty(description) && et_dailywork_description != null) {
            // Posting defers setText until after super.onRestoreInstanceState, which runs at the
            // end of this method and restores the views' own state.
            et_dailywork_description.post(new Runnable() {
                @Override
                public void run() {
                    et_dailywork_description.setText(description);
                }
            });
        }


        // A saved type list replaces the field, so the picker can open without reloading.
        // taskTypeName is restored together with taskTypeId.
        List<CustomerLevelListDto.CustomerLevelDto> savedTypeList = (List<CustomerLevelListDto.CustomerLevelDto>) savedInstanceState.getSerializable("taskTypeList");
        if (savedTypeList != null) {
            taskTypeList = savedTypeList;
        }
        taskTypeId = savedInstanceState.getString("taskTypeId");
        taskTypeName = savedInstanceState.getString("taskTypeName");
        if (StringUtils.isNotEmpty(taskTypeId) && tv_photo_theme != null) {
            tv_photo_theme.post(new Runnable() {
                @Override
                public void run() {
                    tv_photo_theme.setText(taskTypeName);
                }
            });
        }


        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Location is saved only when the control is visible and has an address; restore uses the
        // presence of address to decide the control's visibility.
        if (location_layout.isShown() && StringUtils.isNotEmpty(location_layout.getAddress())) {
            Map<String, String> map = location_layout.getLocationMsg();
            outState.putString("address", map.get("address"));
            outState.putString("latitude", map.get("latitude"));
            outState.putString("longitude", map.get("longitude"));
            outState.putString("bdlongitude", map.get("bdlongitude"));
            outState.putString("bdlatitude", map.get("bdlatitude"));
        }

        // The photo list comes from the static PhotoBimp.drr and is cast to ArrayList for the
        // bundle.
        if (PhotoBimp.drr != null && PhotoBimp.drr.size() != 0) {
            outState.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
        }

        if (StringUtils.isNotEmpty(et_dailywork_description.getText().toString())) {
            outState.putString("description", et_dailywork_description.getText().toString());
        }
        if (taskTypeList != null && taskTypeList.size() > 0) {
            outState.putSerializable("taskTypeList", (Serializable) taskTypeList);
        }

        // Type id and name are saved as a pair, keyed on the id.
        if (StringUtils.isNotEmpty(taskTypeId)) {
            outState.putString("taskTypeId", taskTypeId);
            outState.putString("taskTypeName", taskTypeName);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Stores paths under id in the form-cache JSON kept by LoginInfo. It reads the JSON, falls
     * back to an empty map when the string is empty or parses to null, and puts the entry,
     * overwriting any earlier entry for the same id. It then writes the whole map back under
     * formCache.
     */
    private void addMapFormId(String id, List<String> paths) {
        String forms = LoginInfo.getFormCache(mContext);
        Map<String, Object> maps = null;
        if (StringUtils.isNotEmpty(forms)) {
            maps = JsonUtils.getMapFromJson(forms);
        }
        if (maps == null) {
            maps = new HashMap<String, Object>();
        }
        maps.put(id, paths);
        LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
    }

    private void getTypeList() {
        // A call while a load is running does nothing. Otherwise any open dialog is closed first
        // so its text can switch to the type message.
        if (!isloadTypeList) {
            isloadTypeList = true;
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadingDialog.setContent("正在获取主题...");
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = GET_TYPE_LIST;
                    try {
                        CustomerLevelListDto mCustomerLevelListDto = iTaskBiz.getTaskExecutionType();
                        if (mCustomerLevelListDto != null && mCustomerLevelListDto.taskTypeList != null && mCustomerLevelListDto.taskTypeList.size() > 0) {
                            // The list is updated in place and left unchanged when the response
                            // has no types.
                            taskTypeList.clear();
                            taskTypeList.addAll(mCustomerLevelListDto.taskTypeList);
                            msg.what = 1000;
                        } else {
                            msg.what = 1001;
                        }

                    } catch (CommonException e) {
                        e.printStackTrace();
                        msg.what = e.getStatus();
                        msg.obj = e;
                    } finally {
                        // The flag resets in finally, so after a failure, tapping the type field
                        // can retry the load.
                        isloadTypeList = false;
                        handler.sendMessage(msg);
                        loadingDialog.dismiss();
                    }
                }
            }).start();

        }

    }

}
