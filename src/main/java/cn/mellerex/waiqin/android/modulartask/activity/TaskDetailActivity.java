/*
 * Shows one task's details and its timeline of record logs, and lets the user reply with text or a
 * photo, finish, reassign or edit the task. Worker threads call ITaskBiz and the cache layer, then
 * send a Message whose arg1 names the operation (10001 first load, 10003 refresh, SEND_REPLY,
 * REQUEST_CODE_FINISH_TASK, 10004 and 10005 for resumed uploads) and whose what carries the
 * outcome. The handler applies that result on the UI thread to taskDetailDto, whTasRecordLogsAll
 * and the header. Photo uploads run in QiLiuHttpUploadFileService, and its broadcasts come back
 * through UploadReceiver to set each record's cache status. An unread task is first marked read
 * through changeTaskStatus before loading, and finish() reports a read or status change to the
 * caller through setResult.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.AttachDownloadControl;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.common.library.widget.photopic.FinishBitmapLoadingListener;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modulartask.adapter.TaskDetailAdapter;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.biz.impl.TaskBizImpl;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDetailDto;
import cn.mellerex.waiqin.android.modulartask.dto.WhTasRecordLog;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务详情
 */
public class TaskDetailActivity extends XListViewActivity implements View.OnLayoutChangeListener {
    /**
     * TAG also names the SharedPreferences file opened in init, so renaming it would lose the
     * stored flag that the tips popup has already been shown.
     */
    private final String TAG = "TaskDetailActivity";

    private Context mContext;

    private LoadingDialog loadingDialog;

    /**
     * Reassigned on a worker thread by getData on every load or refresh, then read on the UI
     * thread by the handler, the menu actions and commitReply; it stays null until the first
     * successful response, and showNullTip uses that null to pick the empty or error hint.
     */
    private TaskDetailDto taskDetailDto;

    // 标记为完成
    private Button status_btn;
    // 用户信息
    private TextView ownername_tv;
    // 创建时间
    private TextView createTime_tv;
    // 类型
    private TextView title_tv;
    // 任务内容
    private TextView content_tv;
    private TextView executorname_tv;
    private TextView whtasksupervisorname_tv;
    // 执行车辆
    private TextView executorvehicle_tv;
    // 结束时间
    private TextView endtime_tv;
    // 结束时间的布局
    private RelativeLayout endtime_layout;
    private TextView alarmtime_tv;

    // 如果没有WhTaskSupervisorName，则不显示
    private LinearLayout whtasksupervisor_layout;
    // 预警时间的布局
    private LinearLayout alarmtime_layout;
    // 如果没有定时提醒则没有：预警时间
    private TextView textView12;
    private GridView ly_photo;
    private ImageAdapter imageAdapter;
    private AttachDownloadControl ly_attachment;
    private LinearLayout attachments_layout;
    private TextView showcontent_tv;
    private LinearLayout executor_layout;
    private LinearLayout executor_vehicle_layout;

    // 标记任务完成、转派与编辑右边按钮的弹出框
    private PopupWindow popupWindow;

    private View headerView;
    private ICacheBiz iCacheBiz;
    // 更多
    private TextView more_tv;
    // 任务业务类
    private ITaskBiz iTaskBiz;
    /**
     * Registered in init for the upload broadcast and unregistered in onDestroy.
     */
    private UploadReceiver uploadReceiver;

    // 自定义的adapter
    private TaskDetailAdapter adapter;
    // 底部标签的layout
    private View bottomView;

    private PublishedLayout pubLayout;
    private ImageButton add_image_btn;
    private TextView send_tv;
    private EditText content_et;

    /**
     * Loaded from preferences; while false, the tips popup is shown once after the task content is
     * laid out, and showTipsPopView saves it as true.
     */
    private boolean isSecondInThis;
    /**
     * True while a getData, finishTask or commitReply worker is running and cleared in their
     * finally blocks; the photo button, the send button and both menu actions refuse to act while
     * it is set.
     */
    private boolean loading;

    private SharePreferenceUtils sharePreferenceUtils;
    /**
     * "0" from the intent makes init mark the task read first; changeTaskStatus sets it to "1" on
     * success, and finish() then returns the task id to the caller.
     */
    private String isRead;
    /**
     * "0" means the task is open and enables finishing, reassigning and editing; any other value,
     * including null, is shown as finished. It comes from the DTO in setHeaderViewParameter and is
     * forced to "1" after a finish.
     */
    private String missionStatus;
    // 编辑者即自己的信息
    private ContactUserDto editor;
    // 向后台传数据的id
    private String taskId;

    /**
     * Set to 1 when threadInitData or threadRefresh starts a request and reset to 0 at the top of
     * handleMessage for any message, so pull-to-refresh is refused until the handler has processed
     * a message.
     */
    private int sign = 0;
    // 0为执行人，1为其他人，-1表示尚未判断
    private int role = 0;
    /**
     * This list object is handed to the adapter in init, so it is only ever changed in place with
     * clear, addAll and add(0, ...) followed by notifyDataSetChanged; the newest entries go to
     * index 0. It is a separate list from the DTO's own log list, so new entries are added to
     * both.
     */
    private List<WhTasRecordLog> whTasRecordLogsAll = new ArrayList<WhTasRecordLog>();
    /**
     * Staging list filled on the worker thread by getData; the handler copies it into
     * whTasRecordLogsAll on the UI thread.
     */
    private List<WhTasRecordLog> whTasRecordLogs = new ArrayList<WhTasRecordLog>();

    /**
     * Set at the end of initHeaderView; setHeaderViewParameter fills the header only once this is
     * true.
     */
    private boolean hasInitHearderView = false;

    /**
     * Becomes "1" after this screen finishes the task or after the executor reassigns it, and
     * makes finish() return RESULT_OK without extras.
     */
    private String hasSetMissionStatus = "0";

    /**
     * Paths chosen in the photo picker; the commitReply worker reads them by index and pairs each
     * with the upload name at the same index.
     */
    private List<String> bitmapList = new ArrayList<String>();

    private final int CHOOSE_PHOTO = 1;
    /**
     * SEND_REPLY and REQUEST_CODE_FINISH_TASK are also used as arg1 values on handler messages, so
     * each constant must stay distinct from the other arg1 codes handled there.
     */
    private final int SEND_REPLY = 2;
    private final int REQUEST_CODE_FINISH_TASK = 3;
    private final int REQUEST_CODE_DISTREBUTE_TASK = 4;
    private final int REQUEST_CODE_EDIT_TASK = 5;

    // 改变任务已读状态失败后
    private final int UPDATE_STATE_TASK_HANDLER = 6;

    public TaskDetailActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener relies on views that init creates, such as more_tv and the bottom bar
        // buttons, so init must run before it.
        super.onCreate(savedInstanceState);

        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
    }

    @Override
    public void init() {
        mContext = TaskDetailActivity.this;
        iTaskBiz = new TaskBizImpl();
        iCacheBiz = new CacheBizImpl();
        setTitle("任务详情");
        // The base dialog flag is turned off; loadingDialog is shown directly around reply and
        // finish requests instead.
        setDialog(false);
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        // Upload results from the upload service arrive with this action and are handled by
        // UploadReceiver.
        filter.addAction("cn.mellerex.uploadfile");
        registerReceiver(uploadReceiver, filter);
        editor = new ContactUserDto();
        editor.userRealName = LoginInfo.getuserRealName(this);
        // The login user id must be numeric text, or parseInt throws while the screen is created;
        // setHeaderViewParameter compares this id with the executor id as text.
        editor.id = Integer.parseInt(LoginInfo.getUserId(this));

        sharePreferenceUtils = new SharePreferenceUtils(mContext, TAG);
        isSecondInThis = sharePreferenceUtils
                .loadBooleanSharedPreference("isSecondInThisInTaskDetailActivity");
        taskId = getIntent().getStringExtra("taskId");

        // Without a task id nothing can be loaded, so the screen shows a toast and closes.
        if (StringUtils.isEmpty(taskId)) {
            ToastUtils.showMsgLong(mContext, "没找到该条任务详情");
            finish();
        }
        // -1 means the caller did not say; it is resolved once the detail arrives.
        role = getIntent().getIntExtra("role", -1);

        more_tv = getRightTextView();
        // The "更多" menu stays hidden until setHeaderViewParameter shows it, so it cannot be opened
        // before taskDetailDto exists.
        hideRightTextView();

        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息…");

        initHandler();
        // The adapter receives the handler, so initHandler must run first; initHeaderView runs
        // before setAdapter, so the header is in place when the adapter is attached.
        adapter = new TaskDetailAdapter(mContext, whTasRecordLogsAll, handler);
        initHeaderView();
        xlistview.setAdapter(adapter);
        initBottomView();
        // 确定是否是第一次进入，如果是第一次进入则要将任务状态改为已读
        isRead = getIntent().getStringExtra("isRead");
        // The constant is compared first, so an absent extra (null) goes straight to loading
        // without marking the task read.
        if ("0".equals(isRead)) {
            changeTaskStatus(taskId);
        } else {
            threadInitData();
        }

    }

    private void initHandler() {
        // The handler is created on the UI thread during onCreate, so handleMessage runs there and
        // is the only place worker results touch the views and the shared lists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sign = 0;
                // arg1 selects the operation, what carries its outcome, and obj carries the
                // payload: a Bundle, a single record, a FileItemList or a CommonException,
                // depending on the branch.
                switch (msg.arg1) {
                    case SEND_REPLY:
                        // A photo reply that was saved for upload: the record is shown first with
                        // cache status 0, then the service gets the saved FileItemList under
                        // "parcel" and uploads the photos in the background.
                        if (msg.what == 1000) {
                            CommonUtils.hideKeyboad(TaskDetailActivity.this);
                            WhTasRecordLog whTasRecordLog = (WhTasRecordLog) ((Bundle) msg.obj)
                                    .getSerializable("whTasRecordLog");
                            whTasRecordLog.setStatusInCache(0);
                            whTasRecordLogsAll.add(0, whTasRecordLog);
                            Intent service = new Intent(mContext, QiLiuHttpUploadFileService.class);
                            FileItemList fileItemList = (FileItemList) ((Bundle) msg.obj)
                                    .getSerializable("parameter");
                            service.putExtra("parcel", fileItemList);
                            startService(service);
                            adapter.notifyDataSetChanged();
                        } else if (msg.what == 1001){
                            CommonUtils.hideKeyboad(TaskDetailActivity.this);
                            ((WhTasRecordLog) msg.obj).setStatusInCache(2);
                            whTasRecordLogsAll.add(0, (WhTasRecordLog) msg.obj);
                            content_et.setText("");
                            adapter.notifyDataSetChanged();
                            msg.what = 1000;
                        }
                        break;
                    case REQUEST_CODE_FINISH_TASK:
                        // The finish record goes into both the DTO's list and the displayed list,
                        // because they are different list objects.
                        if (msg.what == 1000) {
                            missionStatus = "1";
                            hasSetMissionStatus = "1";
                            refleshMissionStatus(missionStatus);
                            taskDetailDto.getWhTasRecordLogList().add(0, (WhTasRecordLog) msg.obj);
                            whTasRecordLogsAll.add(0, (WhTasRecordLog) msg.obj);
                            adapter.notifyDataSetChanged();
                        } else if (msg.what == 99990065) {
                            ToastUtils.showMsgLong(mContext, "任务已被办结，请刷新");
                            missionStatus = "1";
                            hasSetMissionStatus = "1";
                            refleshMissionStatus(missionStatus);
                        }
                        break;
                    case UPDATE_STATE_TASK_HANDLER:
                        ToastUtils.showMsgLong(mContext, "获取数据失败");
                        finish();
                        break;
                    // 首次加载任务详情
                    case 10001:
                        // First load with records: the header is filled and the staged records
                        // replace the displayed ones.
                        if (msg.what == 1000) {
                            setHeaderViewParameter(taskDetailDto);
                            whTasRecordLogsAll.clear();
                            whTasRecordLogsAll.addAll(whTasRecordLogs);
                            adapter.notifyDataSetChanged();
                        } else if (msg.what == 1001) {
                            msg.what = 1000;
                            setHeaderViewParameter(taskDetailDto);
                        } else {
                            msg.what = 1000;
                        }
                        break;
                    // 下拉刷新
                    case 10003: 
                        // Refresh with records ends the pull animation with true after replacing
                        // the list.
                        if (msg.what == 1000) {
                            setHeaderViewParameter(taskDetailDto);
                            whTasRecordLogsAll.clear();
                            whTasRecordLogsAll.addAll(whTasRecordLogs);
                            adapter.notifyDataSetChanged();
                            xlistview.stopRefresh(true);
                        } else if (msg.what == 1001) {
                            msg.what = 1000;
                            setHeaderViewParameter(taskDetailDto);
                            whTasRecordLogsAll.clear();
                            adapter.notifyDataSetChanged();
                            xlistview.stopRefresh(true);
                        } else {
                            msg.what = 1000;
                            xlistview.stopRefresh(false);
                        }
                        break;
                    // 续传某条记录的图片
                    case 10004:
                        Log.e(TAG, "WorkAssistConstant.LIST_XUCHUAN");
                        // arg2 carries the list position of the record whose photos should be
                        // resent.
                        getCacheDetail(msg.arg2);
                        break;
                    // 续传记录的缓存读取结果
                    case 10005: 
                        Log.e(TAG, "WorkAssistConstant.LIST_XUCHUAN_RECORD");
                        // hasCheckCache is set before the outcome is checked, so the record counts
                        // as checked even when nothing was found (what 0) or the lookup threw.
                        whTasRecordLogsAll.get(msg.arg2).setHasCheckCache(1);
                        if (msg.what == 1000) {
                            Log.e(TAG, "WorkAssistConstant.LIST_XUCHUAN_RECORD.CommonStatusEnum.NOERROR");
                            // 开启后台服务
                            Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                            FileItemList fileItemList = (FileItemList) msg.obj;
                            Log.e(TAG, "fileItemList=" + fileItemList);
                            intent.putExtra("parcel", fileItemList);
                            // The FileItemList built by getCacheDetail goes to the upload service,
                            // and the record is shown with cache status 0 while it runs.
                            startService(intent);
                            whTasRecordLogsAll.get(msg.arg2).setStatusInCache(0);
                        }else if (msg.what == 1001) {
                            whTasRecordLogsAll.get(msg.arg2).setStatusInCache(2);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:

                        break;
                }
                // Every message, whatever its arg1, passes through the shared exception handling
                // and then through showNullTip, so the hint layout always follows the latest state
                // of taskDetailDto.
                CommonUtils.dealCommonException(TaskDetailActivity.this, msg, true);
                showNullTip();
            }
        };
    }

    @Override
    public void setListener() {
        // Paging is off because the whole timeline comes in one detail response.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh is refused while a load started by threadInitData or threadRefresh has
                // not yet been answered by the handler.
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        if (more_tv != null) {
            more_tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMorePopView(v);
                }
            });
        }
        setBottomViewListener();
    }

    /**
     * The flag is saved before the popup is built, so the tip appears at most once even if the
     * user leaves without pressing OK.
     */
    private void showTipsPopView(View parent) {
        // 改变已经显示过提示了
        isSecondInThis = true;
        sharePreferenceUtils.saveSharedPreferences(
                "isSecondInThisInTaskDetailActivity", isSecondInThis);

        // 1. 创建弹框菜单视图
        LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = infalter.inflate(R.layout.modular_task_hint, null);
        // 2.设置控件信息
        TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
        tv_quanbu.setText("点击“标记完成”，办结任务");
        Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4.业务处理
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // 3.创建弹框菜单
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 4.设置弹框菜单属性并显示
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true); // 必须获取焦点，才能响应键盘事件;
        // Touches outside do not close the tips popup, so its OK button is the intended way out.
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 如果要设置OutsideTouchable，必须设置此项,
                                                                 // 背景颜色设置为透明，否则点击无反应
        int width = ViewUtils.dip2px(mContext, 180);
        int yoff = 10;

        // The popup drops below status_btn, shifted left by its 180dp width and down by 10 pixels.
        popupWindow.showAsDropDown(parent, -width, yoff);
        popupWindow.setTouchable(true); // 设置此参数获得焦点，否则无法点击
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                /*
                 * 这里如果返回true的话，touch事件将被拦截 拦截后 PopupWindow的onTouchEvent不被调用，
                 * 这样点击外部区域无法dismiss()
                 */
            }
        });
    }

    /**
     * A new PopupWindow is built on each tap and stored in popupWindow so that the item click
     * handlers can dismiss it; the layout's two text views are relabelled "转派" and "编辑".
     */
    private void showMorePopView(View parent) {
        // 1. 创建弹框菜单视图
        LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = infalter.inflate(R.layout.modular_attendance_more, null);
        // 2.设置控件信息
        TextView tv_zhuanpai = (TextView) popupView.findViewById(R.id.tv_kaoqingjilu);
        TextView tv_editTask = (TextView) popupView.findViewById(R.id.tv_tixingshezhi);

        // The executor (role 0) never sees the edit entry. By the time this menu can be opened,
        // setHeaderViewParameter has already turned a role of -1 into 0 or 1.
        if (role == 0) {
            tv_editTask.setVisibility(View.GONE);
        } else {
            tv_editTask.setVisibility(View.VISIBLE);
        }

        tv_zhuanpai.setText("转派");
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.zhuanpai);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_zhuanpai.setCompoundDrawables(drawable, null, null, null);
        tv_zhuanpai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4.业务处理
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (!loading) {
                    // Both actions need the task to be open; the current executor goes to the
                    // distribution screen so that it can show who holds the task now.
                    if ("0".equals(missionStatus)) {
                        Intent intent = new Intent(mContext, TaskDistrebutionActivity.class);
                        ContactUserDto executor = new ContactUserDto();
                        executor.userRealName = taskDetailDto.getExecutorName();
                        // The executor id must be numeric text, or parseInt throws on tap.
                        executor.id = Integer.parseInt(taskDetailDto.getExecutorId());
                        intent.putExtra("executor", executor);
                        intent.putExtra("taskId", taskId);
                        startActivityForResult(intent, REQUEST_CODE_DISTREBUTE_TASK);
                    } else {
                        ToastUtils.showMsgLong(mContext, "该任务已办结");
                    }
                } else {
                    ToastUtils.showMsgLong(mContext, "正在加载，请稍候...");
                }
            }
        });

        tv_editTask.setText("编辑");
        Drawable drawable2 = ContextCompat.getDrawable(mContext, R.drawable.edittask);
        drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_editTask.setCompoundDrawables(drawable2, null, null, null);
        tv_editTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4.业务处理
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (!loading) {
                    if ("0".equals(missionStatus)) {
                        Intent intent = new Intent(mContext, TaskActivity.class);
                        // The whole DTO is passed to the edit screen, and onActivityResult reads
                        // the changes back field by field.
                        intent.putExtra("tDetailDto", taskDetailDto);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
                    } else {
                        ToastUtils.showMsgLong(mContext, "该任务已办结");
                    }
                } else {
                    ToastUtils.showMsgLong(mContext, "正在加载，请稍候...");
                }
            }
        });

        // 3.创建弹框菜单
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 4.设置弹框菜单属性并显示
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true); // 必须获取焦点，才能响应键盘事件;
        // Unlike the tips popup, this menu closes on an outside touch.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 如果要设置OutsideTouchable，必须设置此项,
                                                                 // 背景颜色设置为透明，否则点击无反应
        int yoff = 15;
        int xoff = 1;

        popupWindow.showAsDropDown(parent, xoff, yoff);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results go to pubLayout, which later calls the finishLoading listener
        // set in initBottomView.
        if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResultForList(this, requestCode, resultCode, data, false);
        } else if (requestCode == REQUEST_CODE_DISTREBUTE_TASK && resultCode == RESULT_OK) {
            // A reassignment by the executor counts as a status change for the caller, so finish()
            // will return RESULT_OK.
            if (role == 0) {
                hasSetMissionStatus = "1";
            }
            ContactUserDto executor = (ContactUserDto) data.getSerializableExtra("executor");
            // The executor extra may be missing; the header and DTO then keep the old executor,
            // but the returned record is still added.
            if (executor != null) {
                taskDetailDto.setExecutorName(executor.userRealName);
                taskDetailDto.setExecutorId(executor.id + "");
                executorname_tv.setText(taskDetailDto.getExecutorName());
            }
            WhTasRecordLog whTasRecordLog = (WhTasRecordLog) data
                    .getSerializableExtra("whTasRecordLog");
            addDataAndReflesh(whTasRecordLog);
        } else if (requestCode == REQUEST_CODE_EDIT_TASK && resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String endTime = data.getStringExtra("endTime");
            String taskDesc = data.getStringExtra("taskDesc");
            String updateTime = data.getStringExtra("updateTime");
            String whTaskSupervisorName = data.getStringExtra("whTaskSupervisorName");
            String whTaskSupervisorId = data.getStringExtra("whTaskSupervisorId");
            String alarmTimeId = data.getStringExtra("alarmTimeNum");
            // The edit screen returns minutes under "alarmTimeNum", and this turns them into the
            // display label.
            String alarmTimeNum = getAlarmTime(alarmTimeId);

            // The edit record is built here from the returned id and updateTime and the current
            // user, since the edit screen returns only field values.
            WhTasRecordLog whTasRecordLog = new WhTasRecordLog(id,
            LoginInfo.getuserRealName(TaskDetailActivity.this),
            LoginInfo.getUserId(TaskDetailActivity.this), updateTime,
            "1", "编辑了任务", "", null, null, null, null, null, 2,
            1, 2);

            // The supervisor is replaced only when both id and name come back non-empty; otherwise
            // the DTO keeps the previous supervisor.
            if (StringUtils.isNotEmpty(whTaskSupervisorId) && StringUtils.isNotEmpty(whTaskSupervisorName)) {
                taskDetailDto.setWhTaskSupervisorId(whTaskSupervisorId);
                taskDetailDto.setWhTaskSupervisorName(whTaskSupervisorName);
            }

            taskDetailDto.setEndTime(endTime);
            taskDetailDto.setTaskDesc(taskDesc);

            endtime_tv.setText(endTime);

            if (StringUtils.isNotEmpty(endTime)) {
                endtime_tv.setText(endTime);
            } else {
                endtime_tv.setText("");
            }

            // The DTO keeps the raw minutes text, and the label is derived again whenever the
            // header is drawn; for example "60" becomes "提前1小时提醒".
            taskDetailDto.setAlarmTimeNum(alarmTimeId);

            // An unknown or unparsable value yields a null label, and the alarm row is then
            // hidden.
            if (StringUtils.isNotEmpty(alarmTimeNum)) {
                alarmtime_tv.setText(alarmTimeNum);
                alarmtime_tv.setVisibility(View.VISIBLE);
                textView12.setVisibility(View.VISIBLE);
                alarmtime_layout.setVisibility(View.VISIBLE);
            } else {
                alarmtime_tv.setVisibility(View.INVISIBLE);
                textView12.setVisibility(View.INVISIBLE);
            }

            content_tv.setText(taskDesc);
            addDataAndReflesh(whTasRecordLog);
        } else if (requestCode == REQUEST_CODE_FINISH_TASK && resultCode == RESULT_OK) {
            // This result comes from TaskFinishActivity, which the executor opens from status_btn;
            // the record it returns is added and the button switches to the finished look.
            WhTasRecordLog whTasRecordLog = (WhTasRecordLog) data.getSerializableExtra("whTasRecordLog");
            addDataAndReflesh(whTasRecordLog);
            missionStatus = "1";
            hasSetMissionStatus = "1";
            refleshMissionStatus(missionStatus);
        }
    }

    // 添加数据并刷新listview
    private void addDataAndReflesh(WhTasRecordLog whTasRecordLog) {
        if (whTasRecordLog != null) {
            taskDetailDto.getWhTasRecordLogList().add(0, whTasRecordLog);
            whTasRecordLogsAll.add(0, whTasRecordLog);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void threadInitData() {
        sign = 1;
        // Shows the loading hint before the request starts; showNullTip replaces it once the
        // handler has run.
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        Log.e(TAG, "threadRefresh");
        sign = 1;
        getData(10003);
    }

    @Override
    public void threadLoadMore() {

    }

    /**
     * Outcome code of the last getData: 0 when records came back, 1 when the list was empty, 4
     * after a CommonException. It is not reset when the DTO comes back null, so showNullTip then
     * sees the previous value.
     */
    private int network_data = 0;

    /**
     * 从服务器请求任务详情
     * @param msgType 返回消息的arg1
     */
    private void getData(final int msgType) {
        // 进来先设置jSessionId
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        // Set on the calling thread before the worker starts, so menu and button taps are blocked
        // for the whole request.
        loading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // what stays 0 when the task id is empty or the service returns no DTO, which the
                // handler's fallback branches then treat as a failure.
                Message msg = handler.obtainMessage();
                msg.arg1 = msgType;
                try {
                    if (StringUtils.isNotEmpty(taskId)) {
                        // 获取单个任务详细信息
                        taskDetailDto = iTaskBiz.getNewTaskDetail(taskId);
                        if (taskDetailDto != null) {
                            Log.e(TAG, "taskDetailDto=" + taskDetailDto.toString());
                            whTasRecordLogs.clear();
                            if (taskDetailDto.getWhTasRecordLogList() != null
                                    && taskDetailDto.getWhTasRecordLogList().size() > 0) {
                                // checkFormCache does database and preference lookups here, off
                                // the UI thread, and sets each record's cache status before the
                                // list is shown.
                                whTasRecordLogs.addAll(checkFormCache(taskDetailDto
                                        .getWhTasRecordLogList()));
                                msg.what = 1000;
                                network_data = 0;
                            } else {
                                msg.what = 1001;
                                network_data = 1;
                            }
                        }
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } finally {
                    // The message is sent from finally so the handler always answers and sign is
                    // reset even after an exception; loading is cleared before the send.
                    loading = false;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    // 根据数据获取结果显示或隐藏提示布局
    private void showNullTip() {
        // Only a missing DTO shows a hint: code 4 wires the retry button and any other code makes
        // the top hint area retry on tap, both by calling threadInitData again.
        if (taskDetailDto == null) {
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            } else {
                linearTop.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            }

        } else {
            // Once any detail exists, the hint is hidden even if the latest refresh failed.
            setHintDisplay(2);
        }
    }

    /**
     * 初始化底部bar的view
     */
    private void initBottomView() {
        // setBottomLayout comes from the base activity and returns the inflated bar, from which
        // the input, send and photo views are taken.
        bottomView = setBottomLayout(R.layout.modular_task_detail_bottom_view);
        add_image_btn = (ImageButton) bottomView.findViewById(R.id.add_image_btn);
        content_et = (EditText) bottomView.findViewById(R.id.content_et);
        send_tv = (TextView) bottomView.findViewById(R.id.send_tv);
        pubLayout = (PublishedLayout) bottomView.findViewById(R.id.pub_layout_task);
        pubLayout.setRelatedView(add_image_btn);
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setHideView(0);
        // One photo at most, so each photo reply carries a single picture.
        pubLayout.setMAX_PHOTO(1);
        // 下面这个方法，能获取到照片回传回来的bitMapLists
        pubLayout.setFinishListener(new FinishBitmapLoadingListener() {
            @Override
            public void finishLoading(Intent intent) {
                // 照片回传回来的bitMapLists
                List<String> lists = (List<String>) intent.getSerializableExtra("BimpDrr");
                bitmapList.clear();
                bitmapList.addAll(lists);
                Log.e(TAG, "bitmapList=" + bitmapList.toString());
                // A finished selection is sent at once as its own reply with empty text and the
                // photo count; delDateWithoutRecover then clears the picker for the next photo.
                if (bitmapList.size() > 0) {
                    commitReply("", bitmapList.size());
                    pubLayout.delDateWithoutRecover();
                }
            }
        });
    }

    /**
     * 底部bar的监听事件
     */
    private void setBottomViewListener() {
        add_image_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loading) {
                    // Taking a photo is blocked while a request runs, because its reply would read
                    // bitmapList at the same time.
                    pubLayout.startTakeThePhoto(0);
                } else {
                    ToastUtils.showMsgLong(mContext, "正在加载，请稍候...");
                }
            }
        });
        send_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String textString = content_et.getText().toString();
                if (!loading) {
                    // Empty text is ignored without a message; photos are sent through the
                    // finishLoading path instead of this button.
                    if (StringUtils.isNotEmpty(textString)) {
                        commitReply(textString, 0);
                    } 
                } else {
                    ToastUtils.showMsgLong(mContext, "正在加载，请稍候...");
                }
            }
        });
        content_et.addTextChangedListener(new MyTextWatcher(1000, content_et, mContext) {

            @Override
            public void handleAfterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * 初始化headerView
     */
    private void initHeaderView() {
        // The header is added as a non-selectable list header, so taps on it are not list item
        // clicks.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.modular_task_detail_listview_headerview, null);
        title_tv = (TextView) headerView.findViewById(R.id.title_tv);
        ownername_tv = (TextView) headerView.findViewById(R.id.ownername_tv);
        createTime_tv = (TextView) headerView.findViewById(R.id.createTime_tv);
        content_tv = (TextView) headerView.findViewById(R.id.content_tv);
        executorvehicle_tv = (TextView) headerView.findViewById(R.id.executorvehicle_tv);
        executorname_tv = (TextView) headerView.findViewById(R.id.executorname_tv);
        whtasksupervisorname_tv = (TextView) headerView.findViewById(R.id.whtasksupervisorname_tv);
        endtime_tv = (TextView) headerView.findViewById(R.id.endtime_tv);
        endtime_layout = (RelativeLayout) headerView.findViewById(R.id.endtime_layout);
        // 为什么当做变量来使用，因为我要隐藏它
        alarmtime_layout = (LinearLayout) headerView.findViewById(R.id.alarmtime_layout);
        textView12 = (TextView) headerView.findViewById(R.id.textView12);
        alarmtime_tv = (TextView) headerView.findViewById(R.id.alarmtime_tv);
        ly_photo = (GridView) headerView.findViewById(R.id.ly_photo);
        ly_attachment = (AttachDownloadControl) headerView.findViewById(R.id.ly_attachment);
        attachments_layout = (LinearLayout) headerView.findViewById(R.id.attachments_layout);
        showcontent_tv = (TextView) headerView.findViewById(R.id.showcontent_tv);
        executor_vehicle_layout = (LinearLayout) headerView.findViewById(R.id.executor_vehicle_layout);
        executor_layout = (LinearLayout) headerView.findViewById(R.id.executor_layout);
        whtasksupervisor_layout = (LinearLayout) headerView.findViewById(R.id.whtasksupervisor_layout);
        status_btn = (Button) headerView.findViewById(R.id.status_btn);
        status_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The executor finishes through TaskFinishActivity, which returns its own record;
                // anyone else confirms in a dialog and the task is finished directly by
                // finishTask.
                if ("0".equals(missionStatus)) {
                    if (role == 0) {
                        Intent intent = new Intent(mContext, TaskFinishActivity.class);
                        intent.putExtra("taskId", taskId);
                        startActivityForResult(intent, REQUEST_CODE_FINISH_TASK);
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage("确定办结任务吗？");
                        // The dialog's positive button is labelled "取消" and only dismisses, while
                        // the negative button "确认" runs finishTask.
                        builder.setPositiveButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton("确认",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finishTask();
                                    }
                                });
                        builder.create().show();
                    }
                } else {
                    ToastUtils.showMsgLong(mContext, "该任务已办结");
                }
            }
        });

        showcontent_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state of showcontent_tv remembers whether the text is expanded:
                // selected means full text with "收起", unselected means three lines with "全文".
                if (showcontent_tv.isSelected()) {
                    content_tv.setMaxLines(3);
                    showcontent_tv.setText("全文");
                    showcontent_tv.setSelected(false);
                } else {
                    content_tv.setMaxLines(Integer.MAX_VALUE);
                    showcontent_tv.setText("收起");
                    showcontent_tv.setSelected(true);
                }
            }
        });
        hasInitHearderView = true;
        xlistview.addHeaderView(headerView, null, false);
    }

    /**
     * Calls finishTask on TaskBizImpl through a cast. The returned map must hold "id" and
     * "createTime", from which a local "办结了任务" record by the current user is built; a map without
     * "id" gives 8008.
     */
    private void finishTask() {
        loadingDialog.show();
        loading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = REQUEST_CODE_FINISH_TASK;
                try {
                    // A missing "createTime" next to a present "id" would throw a
                    // NullPointerException on toString, which this catch does not handle.
                    Map<String, Object> map = ((TaskBizImpl) iTaskBiz).finishTask(taskId);
                    if (map.containsKey("id")) {
                        String id = map.get("id").toString();
                        String createTime = map.get("createTime").toString();

                        msg.what = 1000;

                        WhTasRecordLog whTasRecordLog = new WhTasRecordLog(id, editor.userRealName,
                                editor.id + "", createTime, "2", "办结了任务",
                                "", null, null, null, "0", null, 2,
                                1, 2);
                        Log.e(TAG, whTasRecordLog.toString());
                        msg.obj = whTasRecordLog;
                    } else {
                        msg.what = 8008;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = e.getStatus();
                    msg.obj = e;
                } finally {
                    handler.sendMessage(msg);
                    // The dialog is dismissed after the message is sent, in the same finally that
                    // clears loading.
                    loadingDialog.dismiss();
                    loading = false;
                }
            }
        }).start();
    }

    /**
     * 设置详情页面的参数
     * @param detailDto
     */
    private void setHeaderViewParameter(TaskDetailDto detailDto) {

        // The ids are compared as text; for example editor.id 42 becomes "42" and matches an
        // executor id of "42", giving role 0, while any other value gives 1.
        if (role == -1) {
            // This runs before the null check below, so a null DTO throws here.
            if ((editor.id + "").equals(detailDto.getExecutorId())) {
                role = 0;
            } else {
                role = 1;
            }
        }

        // The menu becomes reachable only now, after a detail has arrived.
        setRigthTextView("更多");
        showRightTextView();

        if (hasInitHearderView && detailDto != null) {
            String typeName = detailDto.getTypeName();
            if (StringUtils.isNotEmpty(typeName)) {
                title_tv.setText(typeName);
            }
            String ownername = detailDto.getOwnerName();
            if (StringUtils.isNotEmpty(ownername)) {
                ownername_tv.setText(ownername);
            }
            String createtime = detailDto.getCreateTime();
            if (StringUtils.isNotEmpty(createtime)) {
                createTime_tv.setText(createtime);
            }
            String content = detailDto.getTaskDesc();
            if (StringUtils.isNotEmpty(content)) {
                // The text is first laid out with no line limit so that the posted check below can
                // count its real lines.
                content_tv.setMaxLines(Integer.MAX_VALUE);
                content_tv.setText(content);
                content_tv.setTextColor(getResources().getColor(R.color.pure_white));
                content_tv.setVisibility(View.VISIBLE);
                // The line count is valid only after layout, so the check is posted to run after
                // the view has been measured; the text stays pure_white until then and is switched
                // to black_text afterwards.
                content_tv.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "content_tv.getLineCount()" + content_tv.getLineCount());
                        // Longer than three lines: it is clamped to three and the "全文" toggle is
                        // shown collapsed; otherwise the toggle is hidden.
                        if (content_tv.getLineCount() > 3) {
                            content_tv.setMaxLines(3);
                            showcontent_tv.setVisibility(View.VISIBLE);
                            showcontent_tv.setText("全文");
                            showcontent_tv.setSelected(false);
                        } else {
                            showcontent_tv.setVisibility(View.GONE);
                        }
                        content_tv.setTextColor(getResources().getColor(R.color.black_text));

                        // The tips popup is posted once more so that it anchors to status_btn
                        // after this layout pass; it appears only while the saved flag is false.
                        if (!isSecondInThis) {
                            content_tv.post(new Runnable() {

                                @Override
                                public void run() {
                                    showTipsPopView(status_btn);
                                }
                            });
                        }
                    }
                });
            }
            String executorcarname = detailDto.getExecutorCarName();
            if (StringUtils.isNotEmpty(executorcarname)) {
                executor_vehicle_layout.setVisibility(View.VISIBLE);
                executorvehicle_tv.setText(executorcarname);
            } else {
                executor_vehicle_layout.setVisibility(View.GONE);
            }
            String executorname = detailDto.getExecutorName();
            if (StringUtils.isNotEmpty(executorname)) {
                executor_layout.setVisibility(View.VISIBLE);
                executorname_tv.setText(executorname);
            } else {
                executor_layout.setVisibility(View.GONE);
            }

            String whtasksupervisorname = detailDto.getWhTaskSupervisorName();
            if (StringUtils.isNotEmpty(whtasksupervisorname)) {
                whtasksupervisorname_tv.setText(whtasksupervisorname);
                whtasksupervisor_layout.setVisibility(View.VISIBLE);
            } else {
                whtasksupervisor_layout.setVisibility(View.GONE);
            }

            String endtime = detailDto.getEndTime();

            if (StringUtils.isNotEmpty(endtime)) {
                endtime_tv.setText(endtime);
            } else {
                endtime_tv.setText("");
            }

            // 通过AlarmTimeId,获取当前的 预警时间
            String alarmTimeId = detailDto.getAlarmTimeNum();

            String alarmTimeNum = getAlarmTime(alarmTimeId);

            if (StringUtils.isNotEmpty(alarmTimeNum)) {
                alarmtime_tv.setText(alarmTimeNum);
                alarmtime_tv.setVisibility(View.VISIBLE);
                textView12.setVisibility(View.VISIBLE);
                alarmtime_layout.setVisibility(View.VISIBLE);
            } else {
                alarmtime_tv.setVisibility(View.GONE);
                textView12.setVisibility(View.GONE);
                alarmtime_layout.setVisibility(View.GONE);
            }

            List<ImageDataCard> photos = detailDto.getSnapshots();
            if (photos != null && photos.size() > 0) {
                imageAdapter = new ImageAdapter(mContext, photos);
                // Screen width minus 16 pixels of gaps, split into five columns with integer
                // division; for example 1080 gives (1080 - 16) / 5 = 212 pixels per photo.
                int widths = Math.round((ActivityUtils.getWidth(mContext) - 4 * 4) / 5);
                // 设置image的高和宽
                imageAdapter.setWidHig(widths, widths);

                ly_photo.setAdapter(imageAdapter);
                ly_photo.setVisibility(View.VISIBLE);
            } else {
                ly_photo.setVisibility(View.GONE);
            }
            List<AttachmentInfo> attachments = detailDto.getAttachments();
            if (attachments != null && attachments.size() > 0) {
                attachments_layout.setVisibility(View.VISIBLE);
                ly_attachment.setFileData(attachments);
            } else {
                attachments_layout.setVisibility(View.GONE);
            }
            // The header's button follows the server status on every load or refresh, replacing
            // any status set locally.
            missionStatus = detailDto.getStatus();
            refleshMissionStatus();
        } else {
            Log.e(TAG, "don't inited headerView!");
        }
    }

    /**
     * 根据missionStatus填充标记完成的button
     */
    private void refleshMissionStatus() {
        // Reads the missionStatus field without writing it back to the DTO.
        if ("0".equals(missionStatus)) {
            // 需要改背景图
            status_btn.setText("标记完成");
            status_btn.setTextColor(getResources().getColor(R.color.notice_person_number));
            status_btn.setBackgroundResource(R.drawable.markfinish);
        } else {
            status_btn.setText("已办结");
            // 需要改背景图
            status_btn.setTextColor(getResources().getColor(R.color.top_title));
            status_btn.setBackgroundResource(R.drawable.markfinish2);
        }
    }

    /**
     * The parameter hides the field of the same name; this version also stores the status in
     * taskDetailDto, so a later edit screen or menu check sees the new value.
     */
    private void refleshMissionStatus(String missionStatus) {
        taskDetailDto.setStatus(missionStatus);
        if ("0".equals(missionStatus)) {
            // 需要改背景图
            status_btn.setText("标记完成");
            status_btn.setTextColor(getResources().getColor(R.color.notice_person_number));
            status_btn.setBackgroundResource(R.drawable.markfinish);
        } else {
            status_btn.setText("已办结");
            // 需要改背景图
            status_btn.setTextColor(getResources().getColor(R.color.top_title));
            status_btn.setBackgroundResource(R.drawable.markfinish2);
        }
    }

    /**
     * 任务回复的接口
     */
    private void commitReply(final String textString, final int picCount) {
        Log.e(TAG, "textString=" + textString);
        // Two maps with the same contents: the String map is the request body for replyTask, and
        // the Object map is kept as the form data stored with the upload so that it can be resent
        // later.
        final Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("taskId", taskDetailDto.getId());
        nameValuePairs.put("replyDesc", textString);
        nameValuePairs.put("havePic", picCount + "");
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("taskId", taskDetailDto.getId());
        map.put("replyDesc", textString);
        map.put("havePic", picCount + "");

        loading = true;
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = SEND_REPLY;
                try {
                    Map<String, Object> ticketList = iTaskBiz.replyTask(nameValuePairs);
                    if (ticketList != null) {
                        Log.e(TAG, "ticketList.id=" + ticketList.get("id"));
                        String idString = ticketList.get("id").toString();
                        String recordTime = ticketList.get("createTime").toString();
                        WhTasRecordLog whTasRecordLog = new WhTasRecordLog(idString, editor.userRealName,
                                editor.id + "", recordTime, "4", "回复了任务",
                                textString, "", "", "", null, null, 2, 1, 1);
                        // Photos are prepared for upload only when the server returned a token and
                        // the reply actually has pictures.
                        if (ticketList.containsKey("token") && picCount > 0) {
                            String token = ticketList.get("token").toString();
                            List<String> names = (List<String>) ticketList.get("names");

                            List<ImageDataCard> bitImageDataCards = new ArrayList<ImageDataCard>();
                            Set<FileItemInfo> fileItemInfos = new HashSet<FileItemInfo>();

                            whTasRecordLog.setPictureCount(bitmapList.size() + "");
                            // The upload name for each local path is taken from "names" at the
                            // same index, so that list needs at least as many entries as
                            // bitmapList.
                            for (int i = 0; i < bitmapList.size(); i++) {
                                String data = bitmapList.get(i);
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

                            FileItemList parameter = new FileItemList();
                            // The reply id is used as both the cache id and the record id, which
                            // is how checkFormCache, getCacheDetail and UploadReceiver later find
                            // this record.
                            parameter.setCacheId(idString);
                            parameter.setRecordId(idString);
                            parameter.setUrlFileString(token);
                            parameter.setTicketFile(fileItemInfos);
                            parameter.setFileLists(bitmapList);
                            parameter.setFormdata(map);
                            // UploadReceiver accepts broadcasts for "51" among its resource ids,
                            // so results for these uploads reach this screen.
                            parameter.setResourcesId("51");
                            parameter.setModular("回复任务");
                            parameter.setCodeTable("priv/task/replyTask");

                            SaveDataUtils saveDataUtils = new SaveDataUtils();

                            // The upload is saved to the cache before the service starts; if
                            // saving fails, what becomes 8008 and no record is added.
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
                            // A reply without a token or without pictures goes to the handler as a
                            // plain record under 1001.
                            msg.what = 1001;
                            msg.obj = whTasRecordLog;
                        }

                    } else {
                        // No response map at all gives 8008.
                        msg.what = 8008;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                } finally {
                    // Runs on every path, so the dialog and loading flag are always cleared and
                    // the handler always answers.
                    loadingDialog.dismiss();
                    loading = false;
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * 对现实的列表进行检查，search数据库中是否存在，是否缓存。。
     * 
     * @description 为RecordStatus填充合适的值
     * @param whTasRecordLogs
     * @return
     */
    private List<WhTasRecordLog> checkFormCache(List<WhTasRecordLog> whTasRecordLogs) {
        for (WhTasRecordLog whTasRecordLog : whTasRecordLogs) {
            // Only records with isCheck 1 are looked up; all others get status 2 straight away.
            if (whTasRecordLog.getIsCheck() == 1) {
                Log.e(TAG, "checkFormCache.whTasRecordLogs = " + whTasRecordLogs);
                String cacheId = whTasRecordLog.getRecordId();

                if (cacheId != null) {
                    try {
                        FormCache formCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                        whTasRecordLog.setHasCheckCache(1);
                        // Without a form cache row, the "formCache" JSON kept in LoginInfo is
                        // checked next; a list of paths under the record id becomes its photos
                        // with status 0.
                        if (formCache == null) {
                            String forms = LoginInfo.getFormCache(mContext);
                            Map<String, Object> cacheMap = null;
                            if (StringUtils.isNotEmpty(forms)) {
                                cacheMap = JsonUtils.getMapFromJson(forms);
                            }
                            if (cacheMap != null && cacheMap.containsKey(cacheId)) {
                                List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
                                if (cacheMap.get(cacheId) instanceof List) {
                                    List<String> paths = (List<String>) cacheMap.get(cacheId);
                                    for (int j = 0; j < paths.size(); j++) {
                                        ImageDataCard imageDataCard = new ImageDataCard();
                                        imageDataCard.fileName = "file:///"
                                                + paths.get(j);
                                        imageDataCards.add(imageDataCard);
                                    }
                                    whTasRecordLog.setStatusInCache(0);
                                    whTasRecordLog.setReplyPhotos(imageDataCards);
                                } else {
                                    // 说明之前根本就没照片，也就不存在是否完成
                                    whTasRecordLog.setStatusInCache(2);
                                }
                            } else {
                                // 说明之前根本就没照片，也就不存在是否完成
                                whTasRecordLog.setStatusInCache(2);
                            }
                        } else {
                            // With a form cache row, its cached files are appended to the photos
                            // the server already sent, so getReplyPhotos must not be null here.
                            List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(
                                    formCache.getCacheId(), mContext);

                            
                            if (fileCaches != null && fileCaches.size() != 0) {
                                Log.e(TAG, "fileCaches.size()=" + fileCaches.size());
                                for (int j = 0; j < fileCaches.size(); j++) {
                                    // 先缓存图片，等待 status后面处理
                                    FileCache fileCache = fileCaches.get(j);
                                    ImageDataCard imageDataCard = new ImageDataCard();
                                    imageDataCard.id = fileCache.getFileId();
                                    imageDataCard.fileName = "file:///"
                                            + fileCache.getFileUrl();
                                    imageDataCards.add(imageDataCard);
                                }
                                whTasRecordLog.getReplyPhotos().addAll(imageDataCards);
                                // 为status_cahce填充合适的值
                                checkLoadingStatusFormId(whTasRecordLog);
                            } else {
                                whTasRecordLog.setStatusInCache(2);
                            }

                        }
                    } catch (CommonException e) {
                        e.printStackTrace();

                        // Any cache read failure is treated as having nothing cached.
                        whTasRecordLog.setHasCheckCache(1);
                        whTasRecordLog.setStatusInCache(2);
                    }
                } else {
                    // 通过接口请求回来的id为空，就不存在有缓存
                    whTasRecordLog.setHasCheckCache(1);
                    whTasRecordLog.setStatusInCache(2);
                }

            } else {
                whTasRecordLog.setHasCheckCache(1);
                whTasRecordLog.setStatusInCache(2);
            }
        }

        return whTasRecordLogs;
    }

    /**
     * Builds, on a worker thread, a FileItemList for the cached files of the record at this
     * position that still need sending, and returns it under arg1 10005 with the position in arg2.
     * When no form cache exists, or it has no files, or a read throws, what stays 0 and the
     * handler only marks the record as checked.
     */
    private void getCacheDetail(final int position) {
        WhTasRecordLog whTasRecordLog = whTasRecordLogsAll.get(position);
        final String cacheId = whTasRecordLog.getRecordId();
        new Thread(new Runnable() {

            @Override
            public void run() {
                FormCache currentFCache;
                FileItemList parameter = new FileItemList();
                Message msg = handler.obtainMessage();
                msg.arg1 = 10005;
                try {
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
                    if (currentFCache != null && currentFCache.isHasFiles()) {
                        List<String> fileDrrList = new ArrayList<String>();

                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId,
                                    mContext);
                            for (int i = 0; i < fileCaches.size(); i++) {
                                FileCache fileCache = fileCaches.get(i);

                                // A file is resent when it was not uploaded or not confirmed, and
                                // is skipped while another upload of it is running.
                                if ((!fileCache.isHasUploadFile() || !fileCache.isReturn())
                                        && !fileCache.isUploading()) {
                                    // The uploading flag is saved before the service starts, so a
                                    // second resend request for the same record skips files
                                    // already on their way.
                                    fileCache.setUploading(true);
                                    iCacheBiz.saveFileCache(fileCache, mContext);
                                    FileItemInfo fi = new FileItemInfo();
                                    fi.setFileName(fileCache.getFileName());
                                    fi.setFilePath(fileCache.getFileUrl());
                                    fi.setReturn(fileCache.isReturn());
                                    fiInfos.add(fi);
                                    fileDrrList.add(fileCache.getFileUrl());
                                }
                                // The token comes from the file caches; when several carry one,
                                // the last non-empty token wins.
                                if (fileCache.getTicket() != null
                                        && !fileCache.getTicket().equals("")) {
                                    parameter.setUrlFileString(fileCache.getTicket());
                                }
                            }

                            parameter.setRecordId(currentFCache.getCacheId());
                            parameter.setTicketFile(fiInfos);
                            parameter.setFileLists(fileDrrList);
                            parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache
                                    .getFormData()));
                            parameter.setCacheId(currentFCache.getCacheId());
                            parameter.setResourcesId(currentFCache.getModelId());
                            parameter.setModular(currentFCache.getModelName());
                            parameter.setCodeTable(currentFCache.getCodeTable());
                            // Marks this record as sending in the "formCache" JSON, so that a
                            // later checkFormCache gives it status 0.
                            addMapFormId(cacheId);
                            msg.what = 1000;
                            msg.obj = parameter;
                        } else {
                            msg.what = 1001;
                        }

                    }

                } catch (CommonException e) {
                    e.printStackTrace();
                } finally {
                    // Set in finally, so the handler always learns which list position the answer
                    // belongs to, even after an exception.
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                }
            }

        }).start();
    }

    // 为每次uploading时缓存的图片链接添加标识
    private void addMapFormId(String id) {
        String forms = LoginInfo.getFormCache(mContext);
        Map<String, Object> cacheMap = null;

        if (StringUtils.isNotEmpty(forms)) {
            cacheMap = JsonUtils.getMapFromJson(forms);
        }

        if (cacheMap == null) {
            cacheMap = new HashMap<String, Object>();
        }

        cacheMap.put(id, "true");
        LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(cacheMap));
    }

    /**
     * 根据缓存的标识判断记录的图片是否已上传，并设置缓存状态
     */
    private void checkLoadingStatusFormId(WhTasRecordLog whTasRecordLog) {
        String forms = LoginInfo.getFormCache(mContext);
        Map<String, Object> cacheMap = null;

        if (StringUtils.isNotEmpty(forms)) {
            cacheMap = JsonUtils.getMapFromJson(forms);
        }
        if (cacheMap != null && cacheMap.containsKey(whTasRecordLog.getRecordId())) {
            Object id = cacheMap.get(whTasRecordLog.getRecordId());
            if (id != null && id.equals("true")) {
                whTasRecordLog.setStatusInCache(0);
                return;
            }
        }
        whTasRecordLog.setStatusInCache(1);
    }

    /**
     * 接收传递过来的图片的广播
     */
    class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String isSucess = intent.getStringExtra("formCache");
            String cacheId = intent.getStringExtra("formId");
            String resourcesId = intent.getStringExtra("resourcesId");
            Log.e(TAG, "isSucess=" + isSucess + ",cacheId=" + cacheId + ",resourcesId="
                    + resourcesId);
            // Broadcasts for other resource ids are ignored; resourcesId is expected to be
            // present.
            if (resourcesId.equals("51") || resourcesId.equals("10") || resourcesId.equals("54")) {
                // 判断这个是否是刷新
                if (intent.getBooleanExtra("flush", false)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (StringUtils.isNotEmpty(isSucess)) {
                        for (WhTasRecordLog whTasRecordLog : whTasRecordLogsAll) {
                            String recordId = whTasRecordLog.getRecordId();
                            // A record with a null record id matches no broadcast and is
                            // passed over.
                            if (recordId != null && recordId.equals(cacheId)) {
                                // "true" sets cache status 2 and any other non-empty outcome sets
                                // 1; only the first record whose record id matches is updated.
                                if ("true".equals(isSucess)) {
                                    whTasRecordLog.setHasCheckCache(1);
                                    whTasRecordLog.setStatusInCache(2);
                                } else {
                                    whTasRecordLog.setHasCheckCache(1);
                                    whTasRecordLog.setStatusInCache(1);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the picker's temporary photo data, and unregisters the receiver that init
        // registered, before the activity is torn down.
        if (pubLayout != null) {
            pubLayout.delDate();
        }
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }

        super.onDestroy();
    }

    /**
     * Marks the task read on a worker thread and starts loading the detail only after that
     * succeeds; a failure is sent as UPDATE_STATE_TASK_HANDLER, which closes the screen.
     */
    private void changeTaskStatus(final String taskId) {
        setHintDisplay(0);
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a new Message rather than one from the handler, and it is only sent on
                // failure. On success the task is marked read and loading goes on through
                // threadInitData, posted to the handler since it sets the hint views.
                Message msg = new Message();
                msg.arg1 = UPDATE_STATE_TASK_HANDLER;
                try {
                    iTaskBiz.changeTaskState(taskId);
                    // 如果改变成功，则为已读状态
                    isRead = "1";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            threadInitData();
                        }
                    });
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void finish() {
        System.out.println("finish()");
        if ("1".equals(hasSetMissionStatus)) {
            setResult(RESULT_OK);
        } else if ("1".equals(isRead)) {
            Intent intent = new Intent();
            intent.putExtra("taskId", taskId);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    /**
     * Turns a minutes value into the reminder label, for example "120" becomes "提前2小时提醒" and
     * "1440" becomes "提前1天提醒". Any other number, and null or unparsable text (parseInt throws and
     * the catch absorbs it), returns null, which callers treat as no reminder.
     */
    private String getAlarmTime(String alarmMinutesText) {
        String prefix = "提前";
        String suffix = "提醒";
        String alarmTime = null;
        try {
            int alarmMinutes = Integer.parseInt(alarmMinutesText);
            switch (alarmMinutes) {
                case 15:
                    alarmTime = prefix + "15分钟" + suffix;
                    break;
                case 30:
                    alarmTime = prefix + "30分钟" + suffix;
                    break;
                case 60:
                    alarmTime = prefix + "1小时" + suffix;
                    break;
                case 120:
                    alarmTime = prefix + "2小时" + suffix;
                    break;
                case 240:
                    alarmTime = prefix + "4小时" + suffix;
                    break;
                case 1440:
                    alarmTime = prefix + "1天" + suffix;
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // 无法解析时不显示提醒
        }
        return alarmTime;
    }
}
