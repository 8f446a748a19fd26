/*
 * Runs the screen where a user closes a task with a result theme, a note of up to 1000 characters,
 * at most one photo and an optional location. Two jobs run on background threads: loading the
 * theme list and submitting the result. Each reports back through the shared handler, which reads
 * the job from arg1 and the outcome from what. On success, the server's reply becomes a
 * WhTasRecordLog returned to the caller with setResult. When photos were picked, the upload
 * descriptor is also saved and passed to QiLiuHttpUploadFileService. The save and restore state
 * methods carry location, photo paths, note text and theme choice across recreation.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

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
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 完成任务
 */
public class TaskFinishActivity extends ImageTitleActivity {
    /**
     * Photo picker; init caps it at one photo, and its path list sets the havePic count and the
     * files uploaded.
     */
    @ViewInject(R.id.pub_layout_task)
    private PublishedLayout pubLayout;
    /**
     * Camera button; init passes it to pubLayout through setRelatedView.
     */
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;
    /**
     * Location button; it hides itself after the first tap, so location is started once per
     * screen.
     */
    @ViewInject(R.id.imagetop1)
    private ImageButton imagetop1;
    /**
     * Shows the chosen theme name; tapping it opens the selector, or reloads the list if the list
     * is empty.
     */
    @ViewInject(R.id.tv_photo_theme)
    private TextView tv_photo_theme;
    /**
     * Whether this view is shown decides if uploadData sends coordinates or empty strings.
     */
    @ViewInject(R.id.location_layout_task)
    private LocationControl location_layout;
    @ViewInject(R.id.describe_content_ed)
    private EditText et_dailywork_description;// 内容输入框
    @ViewInject(R.id.count_tv)
    private TextView tv_sum;// 文本总数
    private Context mContext;
    private String TAG = "FinishTaskActivity";
    /**
     * The values in this group go into Message.arg1 so the one handler can tell which worker
     * replied; Message.what carries that worker's status.
     */
    private final int REQUEST_CODE_FINISH_TASK = 1;
    private final int GET_TYPE_LIST = 2;
    /**
     * Request code for SelectedListActivity; the chosen theme comes back in onActivityResult.
     */
    private final int TASK_TYPE_CODE = 3;
    /**
     * True from commit until the submit thread's finally block; while set, the commit button only
     * reshows the progress dialog.
     */
    private boolean loading;
    private LoadingDialog loadingDialog;
    private String taskId;
    /**
     * Upload descriptor filled on the submit thread and handed, through a Bundle, to the upload
     * service.
     */
    private FileItemList parameter = new FileItemList();
    private Button commitBtn;
    private ITaskBiz iTaskBiz;
    private String taskTypeName;
    private String taskTypeId;
    /**
     * Filled by the getTypeList worker or by a restore; while empty, tapping the theme view
     * triggers another load.
     */
    private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<>();
    /**
     * Set while a theme-list load runs, so repeated taps start no second thread; cleared in that
     * thread's finally.
     */
    private boolean isloadTypeList;
    /**
     * Current user from login info, used as the author of the returned record log.
     */
    private ContactUserDto editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: init reads the injected views, and setListener needs the commitBtn
        // and mContext that init creates.
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        setContentLayout(R.layout.modular_task_finish_layout);
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        tv_photo_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means the first load failed or is still running; getTypeList does
                // nothing if a load is already in progress.
                if (taskTypeList == null || taskTypeList.size() <= 0) {
                    getTypeList();
                } else {
                    Intent intent = new Intent(mContext, SelectedListActivity.class);
                    // SelectedListActivity returns the picked entry under the key "customerLevel".
                    intent.putExtra("title", "结果主题");
                    intent.putExtra("customerLevelList", (Serializable) taskTypeList);
                    startActivityForResult(intent, TASK_TYPE_CODE);
                }
            }
        });

        et_dailywork_description.addTextChangedListener(new MyTextWatcher(1000, et_dailywork_description, mContext) {
            @Override
            public void handleAfterTextChanged(Editable editable) {
                // The counter shows the current length against 1000, e.g. 12 typed characters show
                // "12/1000".
                int numb = editable.length();
                tv_sum.setText(numb + "/1000");
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    commit();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.setContent("正在提交...");
                    loadingDialog.show();
                }
            }

        });

        imagetop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pubLayout.startTakeThePhoto(0);
            }
        });

        // 定位按钮
        imagetop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With GPS off the user sees an alert, but the location request below still
                // starts.
                if (!NetworkUitls.isOpenGps(mContext)) {
                    NetworkUitls.buildAlertMessageNoGps(mContext);
                }
                location_layout.setVisibility(View.VISIBLE);
                location_layout.startLocation();
                imagetop1.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 功能描述：提交数据
     */
    private void commit() {

        ToastUtils.showMsgShort(mContext, "开始上传");

        if (!loadingDialog.isShowing()) {
            loadingDialog.setContent("正在提交...");
            loadingDialog.show();
        }
        // The flag is set before the form is read, so any tap from now on is absorbed until the
        // worker finishes.
        loading = true;
        // uploadData reads the views, so it runs here on the UI thread; only the network call
        // moves to the worker.
        Map<String, Object> mMap = uploadData();
        finishTask(mMap);
    }

    /**
     * 提交结果
     */
    private void finishTask(final Map<String, Object> mMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained before the try block, so the finally block always has
                // something to send.
                Message msg = handler.obtainMessage();
                msg.arg1 = REQUEST_CODE_FINISH_TASK;
                try {
                    // uploadData puts every key read here, using empty strings or 0 as defaults,
                    // so each get has a value to convert.
                    Map<String, Object> ticketList = iTaskBiz.finishTask(taskId, mMap.get("executionTypeId").toString(), mMap.get("note").toString(),
                            mMap.get("havePic").toString(), mMap.get("longitude").toString(), mMap.get("latitude").toString(), mMap.get("address").toString());
                    // A null reply is reported as 8008, which the handler passes to the common
                    // error handling.
                    if (ticketList != null) {
                        Log.e(TAG, "ticketList keys=" + ticketList.keySet());
                        String idString = ticketList.get("id").toString();
                        String recordTime = ticketList.get("createTime").toString();
                        // Pairs the server's new record id and createTime with the current user
                        // and the submitted note and location, so the caller can show the entry
                        // without reloading.
                        final WhTasRecordLog whTasRecordLog = new WhTasRecordLog(idString, editor.userRealName, "" + editor.id, recordTime, "2", "办结了任务", mMap.get("note").toString(), mMap.get("longitude").toString(), mMap.get("latitude").toString(), mMap.get("address").toString(), "0", null, 2, 1, 0);
                        // The upload branch runs only when the server sent a token and photos were
                        // picked; otherwise the log is returned at once under status 1001.
                        if (ticketList.containsKey("token") && pubLayout.getBimpDrr().size() > 0) { // 上传图片
                            String token = ticketList.get("token").toString();
                            List<String> names = (List<String>) ticketList.get("names");
                            List<ImageDataCard> bitImageDataCards = new ArrayList<>();
                            Set<FileItemInfo> fileItemInfos = new HashSet<FileItemInfo>();
                            whTasRecordLog.setPictureCount("" + pubLayout.getBimpDrr().size());
                            // The server's names list is read in step with the photo paths, so the
                            // i-th photo is stored under the i-th name; e.g. the first photo gets
                            // names.get(0).
                            for (int i = 0; i < pubLayout.getBimpDrr().size(); i++) {
                                String data = pubLayout.getBimpDrr().get(i);
                                String key = names.get(i);
                                FileItemInfo info = new FileItemInfo();
                                info.setFileName(key);
                                info.setFilePath(data);
                                fileItemInfos.add(info);
                                ImageDataCard imageDataCard = new ImageDataCard();
                                imageDataCard.fileName = "file:///" + data;
                                bitImageDataCards.add(imageDataCard);
                            }
                            whTasRecordLog.setReplyPhotos(bitImageDataCards);
                            // The cache and record ids are both the new record id, linking the
                            // upload to the record the server just created.
                            parameter.setCacheId(idString);
                            parameter.setRecordId(idString);
                            parameter.setUrlFileString(token);
                            parameter.setTicketFile(fileItemInfos);
                            parameter.setFileLists(pubLayout.getBimpDrr());
                            // The submitted form map goes along with the files, together with the
                            // module label and request path used by the upload handling.
                            parameter.setFormdata(mMap);
                            parameter.setResourcesId("10");
                            parameter.setModular("完成任务");
                            parameter.setCodeTable("priv/task/finishTask");
                            SaveDataUtils saveDataUtils = new SaveDataUtils();
                            // The descriptor is saved before the service is started; if saving
                            // fails the result becomes 8008 and no upload begins.
                            if (saveDataUtils.save2(parameter, mContext)) {
                                msg.what = 1000;
                                Bundle b = new Bundle();
                                b.putSerializable("whTasRecordLog", whTasRecordLog);
                                b.putSerializable("parameter", parameter);
                                msg.obj = b;
                            } else {
                                msg.what = 8008;
                            }
                        } else {
                            // With no photos to send, the log is returned directly and no upload
                            // service is started.
                            msg.what = 1001;
                            whTasRecordLog.setStatusInCache(2);
                            msg.obj = whTasRecordLog;
                        }
                    } else {
                        msg.what = 8008;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = e.getStatus();
                    msg.obj = e;
                } finally {
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                    loading = false;
                }
            }
        }).start();
    }

    /**
     * 功能描述：组装提交参数
     */
    private Map<String, Object> uploadData() {
        // The note is trimmed, so input made only of spaces is sent as an empty string.
        String content = et_dailywork_description.getText().toString().trim();
        Map<String, Object> maps = new HashMap<>();
        maps.put("note", content);
        maps.put("taskId", taskId);
        // With no theme chosen, an empty id is sent rather than leaving the key out.
        if (StringUtils.isNotEmpty(taskTypeId)) {
            maps.put("executionTypeId", taskTypeId);
        } else {
            maps.put("executionTypeId", "");
        }
        // A hidden photo layout counts as no photos, e.g. 0 is sent even if the picker still holds
        // paths.
        if (pubLayout.isShown()) {
            maps.put("havePic", pubLayout.getBimpDrr().size());
        } else {
            maps.put("havePic", 0);
        }
        // Coordinates are sent only when the location view is shown; otherwise all three fields
        // are empty strings.
        if (location_layout.isShown()) {
            maps.put("longitude", "" + location_layout.getLongitude());
            maps.put("latitude", "" + location_layout.getLatitude());
            // The failure text shown by the location view is replaced with an empty address.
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

        // The same map is later stored as the upload descriptor's form data.
        return maps;
    }

    @Override
    public void init() {
        mContext = this;
        // The id of the task being closed comes from the launching intent.
        taskId = getIntent().getStringExtra("taskId");
        setTitle("任务结办");
        setDialog(true);
        // The dialog must exist before getTypeList at the end of this method, which shows it.
        loadingDialog = new LoadingDialog(mContext);
        iTaskBiz = new TaskBizImpl();
        // The commit button lives in the bottom layout added here, not in the injected content
        // view.
        commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn).findViewById(R.id.btn_commit_fullscreen);
        pubLayout.setRelatedView(imagetop2);
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
        pubLayout.setHideView(0);
        // Limits the picker to a single photo.
        pubLayout.setMAX_PHOTO(1);
        editor = new ContactUserDto();
        editor.userRealName = LoginInfo.getuserRealName(this);
        editor.id = Integer.parseInt(LoginInfo.getUserId(this));
        // The theme list starts loading as soon as the screen opens, so it is usually ready before
        // the first tap.
        getTypeList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照返回的动作
        if ((requestCode == pubLayout.TAKE_PICTURE)
                || (requestCode == pubLayout.TAKE_PHOTO)) {
            pubLayout.handleActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == TASK_TYPE_CODE && resultCode == -1 && data != null) {
            CustomerLevelListDto.CustomerLevelDto taskType = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
            // An entry without a name is ignored, which keeps the earlier choice.
            if (taskType.name != null) {
                taskTypeId = taskType.id;
                taskTypeName = taskType.name;
                tv_photo_theme.setText(taskTypeName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the photo layout's data and stops the location view's animation when the screen
        // goes away.
        pubLayout.delDateWithoutRecover();
        location_layout.stopRefreshViewAnimation();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /**
         * -----------恢复定位和照片的显示状态--------
         */
        if (location_layout != null) {
            // The keys read here match the ones written in onSaveInstanceState.
            Map<String, String> map = new HashMap<String, String>();
            // An address is saved only while the location view was shown with text, so its
            // presence means location was in use.
            if (StringUtils.isNotEmpty(savedInstanceState.getString("address"))) {
                location_layout.setVisibility(View.VISIBLE);
                imagetop2.setVisibility(View.GONE);
                // An address saved while the lookup was still running is restored as the failure
                // text, which uploadData then sends as an empty address.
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
            // Saved photo paths go back into the static PhotoBimp.drr list, replacing its
            // contents.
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
            // Posting delays the text until after super.onRestoreInstanceState below, which
            // restores view state, so the saved note is the one kept.
            et_dailywork_description.post(new Runnable() {
                @Override
                public void run() {
                    et_dailywork_description.setText(description);
                }
            });
        }
        // Absent when the list was empty at save time, in which case the current list is kept.
        List<CustomerLevelListDto.CustomerLevelDto> savedTypeList = (List<CustomerLevelListDto.CustomerLevelDto>) savedInstanceState.getSerializable("taskTypeList");
        // 未保存主题列表时保留当前列表，避免后续加载时对空列表操作
        if (savedTypeList != null) {
            taskTypeList = savedTypeList;
        }
        // Both values are null if no theme had been chosen before the save.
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
        // Called last so the posted text updates run after the framework restores view state.
        super.onRestoreInstanceState(savedInstanceState);
    }

    // **************************************************************
    // 横竖屏恢复数据
    // **************************************************************

    // 保存定位信息与图片信息
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Location is saved only while the view is shown with a non-empty address, and the restore
        // code relies on this.
        if (location_layout.isShown() && StringUtils.isNotEmpty(location_layout.getAddress())) {
            Map<String, String> map = location_layout.getLocationMsg();
            outState.putString("address", map.get("address"));
            outState.putString("latitude", map.get("latitude"));
            outState.putString("longitude", map.get("longitude"));
            outState.putString("bdlongitude", map.get("bdlongitude"));
            outState.putString("bdlatitude", map.get("bdlatitude"));
        }
        if (PhotoBimp.drr != null && PhotoBimp.drr.size() != 0) {
            // Saves the static photo list under "bimpDrr", the key that onRestoreInstanceState
            // reads back.
            outState.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
        }
        if (StringUtils.isNotEmpty(et_dailywork_description.getText().toString())) {
            outState.putString("description", et_dailywork_description.getText().toString());
        }
        // An empty list is not saved, so a restore keeps whatever list the new instance holds.
        if (taskTypeList != null && taskTypeList.size() > 0) {
            outState.putSerializable("taskTypeList", (Serializable) taskTypeList);
        }
        // The id and name are saved together, so a restore brings back both or neither.
        if (StringUtils.isNotEmpty(taskTypeId)) {
            outState.putString("taskTypeId", taskTypeId);
            outState.putString("taskTypeName", taskTypeName);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the paths under the given id in the JSON form cache in login storage, replacing any
     * entry with the same id. If the stored text is empty, or JsonUtils gives back null, it starts
     * from a new map.
     */
    private void addMapFormId(String id, List<String> paths) {
        String forms = LoginInfo.getFormCache(mContext);
        Map<String, Object> cacheMap = null;
        if (StringUtils.isNotEmpty(forms)) {
            cacheMap = JsonUtils.getMapFromJson(forms);
        }
        if (cacheMap == null) {
            cacheMap = new HashMap<String, Object>();
        }
        cacheMap.put(id, paths);
        LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(cacheMap));
    }

    /**
     * 获取类型列表
     */
    private void getTypeList() {
        // Only one load runs at a time; taps during a load do nothing.
        if (!isloadTypeList) {
            isloadTypeList = true;
            // Any dialog already showing is closed first, so it can reappear with the
            // theme-loading text.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.setContent("正在获取主题...");
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = GET_TYPE_LIST;
                    try {
                        CustomerLevelListDto customerLevelListDto = iTaskBiz.getTaskExecutionType();
                        // The list is replaced only by a non-empty result; an empty reply keeps
                        // the old list and reports 1001.
                        if (customerLevelListDto != null && customerLevelListDto.taskTypeList != null && customerLevelListDto.taskTypeList.size() > 0) {
                            taskTypeList.clear();
                            taskTypeList.addAll(customerLevelListDto.taskTypeList);
                            msg.what = 1000;
                        } else {
                            msg.what = 1001;
                        }
                    } catch (CommonException e) {
                        e.printStackTrace();
                        msg.what = e.getStatus();
                        msg.obj = e;
                    } finally {
                        // Cleared before the message is sent, so a tap handled right after the
                        // reply can start a new load.
                        isloadTypeList = false;
                        handler.sendMessage(msg);
                        loadingDialog.dismiss();
                    }
                }
            }).start();
        }
    }


    /**
     * Built on the UI thread as the activity is created, so it runs message handling there for
     * both workers.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case REQUEST_CODE_FINISH_TASK:
                    // 1000 means the upload descriptor was saved: start the upload service with
                    // it, then return the log to the caller.
                    if (msg.what == 1000) {
                        CommonUtils.hideKeyboad(TaskFinishActivity.this);
                        WhTasRecordLog whTasRecordLog = (WhTasRecordLog) ((Bundle) msg.obj).getSerializable("whTasRecordLog");
                        // Sets the log's cache status to 0 before the log is returned.
                        whTasRecordLog.setStatusInCache(0);
                        Intent service = new Intent(mContext, QiLiuHttpUploadFileService.class);
                        FileItemList fileItemList = (FileItemList) ((Bundle) msg.obj).getSerializable("parameter");
                        service.putExtra("parcel", fileItemList);
                        startService(service);
                        Intent intent = new Intent(TaskFinishActivity.this, TaskDetailActivity.class);
                        intent.putExtra("whTasRecordLog", whTasRecordLog);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (msg.what == 1001) {
                        Intent intent = new Intent(TaskFinishActivity.this, TaskDetailActivity.class);
                        WhTasRecordLog whTasRecordLog = (WhTasRecordLog) msg.obj;
                        intent.putExtra("whTasRecordLog", whTasRecordLog);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        CommonUtils.dealCommonException(TaskFinishActivity.this, msg, true);
                    }
                    break;
                case GET_TYPE_LIST:
                    // Both an empty reply (1001) and errors show the same toast; the old list, if
                    // any, stays in use.
                    if (msg.what != 1000) {
                        ToastUtils.showMsgLong(mContext, "获取主题失败");
                    }
                    break;
            }
        }

        ;
    };
}
