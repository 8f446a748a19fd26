/*
 * Builds the screen that creates a task, edits an existing one, or turns a photo record into a
 * task. init() picks the mode from the intent extras: a "tDetailDto" extra means edit, a
 * "photoDto" extra means photo conversion, and neither means a fresh task. Picker activities
 * supply the theme, executors, supervisors, deadline and reminder; onActivityResult writes each
 * choice into both the labels and the id lists zxrIds and jdrIds. The commit button runs judge(),
 * which validates the form and then sends the task along one of three paths. editTask() and
 * photoChangeTask() call ITaskBiz on a worker thread and post to handler, while a fresh task is
 * handed through handler to CopyOfFormHttpUploadService, whose outcome comes back to
 * onReceiveResult. The isLoading flag blocks repeated submits, and the form state is saved and
 * restored across recreation.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachDownloadControl;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto.CustomerLevelDto;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoDto;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.biz.impl.TaskBizImpl;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDetailDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建任务
 */
public class TaskActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

    /**
     * Thumbnail grid; it is made visible only when an edited task or a photo record already
     * carries pictures.
     */
    @ViewInject(R.id.ly_photo)
    private GridView ly_photo;
    /**
     * Read-only attachment list, filled and shown only when the edited task has attachments.
     */
    @ViewInject(R.id.ly_attachment)
    private AttachDownloadControl ly_attachment;
    /**
     * Add-supervisor button; it is hidden each time the supervisor row is shown and shown again
     * only when restored state has no supervisor ids.
     */
    @ViewInject(R.id.imagetop1)
    private ImageButton imagetop1;
    /**
     * Add-photo button; for a fresh task it is handed to pubLayout as its related view, and in
     * edit and photo modes it is hidden because the pictures come from the record.
     */
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;
    /**
     * Shows "n/1000"; the 1000 matches the limit passed to MyTextWatcher on the description field.
     */
    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;

    @ViewInject(R.id.rl_fullscreen)
    private RelativeLayout rl_fullscreen;
    /**
     * Looked up in the bottom layout that init() adds, not injected, so it exists only after
     * init() runs; setListener() must therefore come after init().
     */
    private Button commitBtn;
    @ViewInject(R.id.et_dailywork_description)
    private EditText et_dailywork_description;
    /**
     * Its getBimpDrr() string list feeds the havePic count, the file list given to the upload
     * service and the saved instance state.
     */
    @ViewInject(R.id.pub_layout_new_cus)
    private PublishedLayout pubLayout;        //加入图片展示和选择的布局
    @ViewInject(R.id.tv_photo_theme)
    private TextView tv_photo_theme;
    /**
     * Supervisor label; its text is also saved and restored as "tv_copy_for_new_cus".
     */
    @ViewInject(R.id.tv_copy_for_new_cus)
    private TextView tv_copy_for_new_cus;
    /**
     * Executor label; it is locked in edit mode and reads "请选择(多选)" as its hint in batch mode.
     */
    @ViewInject(R.id.tv_taster_new_cus)
    private TextView tv_taster_new_cus;
    /**
     * Deadline label; its text is the endTime sent in every request, written by the picker in the
     * yyyy-MM-dd HH:mm pattern of format.
     */
    @ViewInject(R.id.tv_jiezhishijian)
    private TextView tv_jiezhishijian;
    @ViewInject(R.id.ry_jianduren)
    private RelativeLayout ry_jianduren;
    /**
     * Reminder row; it is shown only once a deadline exists, either from the edited task or from
     * the date picker.
     */
    @ViewInject(R.id.ry_cuibanshijian)
    private RelativeLayout ry_cuiLayout;
    @ViewInject(R.id.tv_cuibanshijian)
    private TextView tv_cuibanshijian;
    private Context mContext;
    private LoadingDialog loadingDialog;
    private ITaskBiz iTaskBiz;
    /**
     * Non-null means edit mode, and init(), judge() and the supervisor result handling all branch
     * on it.
     */
    private TaskDetailDto tdetailDto;//任务详情
    /**
     * Values 10002, 10003, 10004 and 10006 are msg.arg1 tags that handler switches on; 10005,
     * 10007, 10008, 8 and 9 are startActivityForResult request codes matched in onActivityResult.
     */
    private final int UPLOAD_HANDLER = 10002;    //信息上传
    private final int EDIT_TASK_HANDLER = 10003;//编辑任务
    private final int GET_TASK_TYPE = 10004;    //获取任务类型
    private final int TASK_TYPE_CODE = 10005; //选择任务类型
    private final int PHOTO_CHANGE_TASK_HANDLER = 10006;//图片转任务
    private final int ALARMTIME_CODE = 10007; //选择催办时间
    private final int GET_DATE_CODE = 10008;            //选择日期
    private final int TASTER_REQUEST_CODE = 8;
    private final int COPY_FOR_REQUEST_CODE = 9;
    /**
     * Created in init() with this activity as receiver and passed to the upload service in the
     * "receiver" extra, so the service's result codes arrive in onReceiveResult.
     */
    private FormResultReceiver mFormReceiver;
    /**
     * Passed back to the contact picker in batch mode so earlier picks show as selected; zxrIds
     * holds the ids of the same contacts as strings.
     */
    private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>();//执行人
    private List<ContactUserDto> jdrContactList = new ArrayList<ContactUserDto>();//监督人
    /**
     * Read from the "sign" extra, defaulting to 1 when it is absent.
     */
    private int sign = 1;       //1单个新建，2，批量新建
    /**
     * String ids joined with commas for requests; each list is cleared and rebuilt together with
     * its contact list in onActivityResult.
     */
    private List<String> zxrIds = new ArrayList<String>();
    private List<String> jdrIds = new ArrayList<String>();
    /**
     * Supervisor ids already on the edited task; new picks with these ids are skipped, so jdrIds
     * then holds only supervisors added in this session.
     */
    private List<String> sidList = new ArrayList<String>();//编辑状态接收到的监督人
    /**
     * One pattern both writes the deadline label and parses it in judge(); if only one use
     * changed, the future-deadline check would stop matching what the picker writes.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Non-null, with tdetailDto null, means photo-conversion mode, which submits through
     * photoChangeTask().
     */
    private PhotoDto photoDto;
    /**
     * Set true when a request starts and false when its result is handled, and commit is refused
     * while it is true; getTaskType() also sets it, so tapping commit during the type fetch shows
     * the "正在提交" toast.
     */
    private boolean isLoading = false;
    /**
     * Replaced as a whole by getTaskType() on its worker thread; the theme click fetches again
     * when the list is null or empty.
     */
    private List<CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
    /**
     * Set only from the theme picker; uploadData() and photoChangeTask() read its id.
     */
    private CustomerLevelListDto.CustomerLevelDto taskType;//任务类型
    /**
     * Its id is the reminder lead time in minutes, as the labels show (e.g. "60" is labelled 1
     * hour); null means no reminder chosen.
     */
    private CustomerLevelListDto.CustomerLevelDto alarmTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first, the views are injected into it, init() reads those views, and
        // setListener() needs the commitBtn that init() creates.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_task);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_task_add);

        mContext = this;
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");
        setDialog(true);
        iTaskBiz = new TaskBizImpl();

        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);

        // 1 means single creation and 2 means batch; batch only changes the title, the executor
        // hint and how the executor picker is launched.
        sign = getIntent().getIntExtra("sign", 1);
        if (sign == 2) {//批量新建
            setTitle("批量新建任务");

            tv_taster_new_cus.setHint("请选择(多选)");
        }

        tdetailDto = (TaskDetailDto) getIntent().getSerializableExtra("tDetailDto");
        // Edit mode locks the theme and executor and seeds zxrIds with the current executor id so
        // judge() passes without a new pick.
        if (tdetailDto != null) {//编辑状态
            setTitle(R.string.modular_task_edit);

            tv_photo_theme.setText(tdetailDto.getTitle());
            tv_photo_theme.setEnabled(false);
            et_dailywork_description.setText(tdetailDto.getTaskDesc());
            // The counter is set by hand here because the text watcher is attached later, in
            // setListener().
            tv_sum.setText(et_dailywork_description.getText().length() + "/1000");

            String endTimeString = tdetailDto.getEndTime();
            tv_jiezhishijian.setText(endTimeString);
            if (StringUtils.isNotEmpty(endTimeString)) {
                ry_cuiLayout.setVisibility(View.VISIBLE);
                // The stored lead time is turned back into an entry with the same id and label as
                // the six options built in the reminder click listener, so the label and the
                // resubmitted id agree.
                String arString = tdetailDto.getAlarmTimeNum();
                if (StringUtils.isNotEmpty(arString)) {
                    String prefix = "提前";
                    String suffix = "提醒";

                    alarmTime = new CustomerLevelDto();
                    if (arString.equals("15")) {
                        alarmTime.id = "15";
                        alarmTime.name = prefix + "15分钟" + suffix;
                    } else if (arString.equals("30")) {
                        alarmTime.id = "30";
                        alarmTime.name = prefix + "30分钟" + suffix;
                    } else if (arString.equals("60")) {
                        alarmTime.id = "60";
                        alarmTime.name = prefix + "1小时" + suffix;
                    } else if (arString.equals("120")) {
                        alarmTime.id = "120";
                        alarmTime.name = prefix + "2小时" + suffix;
                    } else if (arString.equals("240")) {
                        alarmTime.id = "240";
                        alarmTime.name = prefix + "4小时" + suffix;
                    } else if (arString.equals("1440")) {
                        alarmTime.id = "1440";
                        alarmTime.name = prefix + "1天" + suffix;
                    }

                    tv_cuibanshijian.setText(alarmTime.name);
                }
            }

            tv_taster_new_cus.setText(tdetailDto.getExecutorName());
            tv_taster_new_cus.setEnabled(false);
            zxrIds.add(tdetailDto.getExecutorId());

            // Existing supervisor ids are split on commas, e.g. "5,7" gives sidList ["5","7"];
            // jdrIds is not filled here, so editTask() sends only supervisors added later.
            if (tdetailDto.getWhTaskSupervisorName() != null && !tdetailDto.getWhTaskSupervisorName().equals("")) {
                tv_copy_for_new_cus.setText(tdetailDto.getWhTaskSupervisorName());
                ry_jianduren.setVisibility(View.VISIBLE);
                imagetop1.setVisibility(View.GONE);
                String[] sids = tdetailDto.getWhTaskSupervisorId().split(",");
                for (String sid : sids) {
                    sidList.add(sid);
                }
            }
            if (tdetailDto.getSnapshots() != null && tdetailDto.getSnapshots().size()!=0) {
                ImageAdapter adapters = new ImageAdapter(mContext, tdetailDto.getSnapshots());
                // Each of five thumbnail columns gets a fifth of the screen width minus 16;
                // integer division truncates, e.g. 1080 gives 1064 / 5 = 212.
                int width = ActivityUtils.getWidth(mContext) - 16;
                int widths = Math.round(width / 5);
                adapters.setWidHig(widths, widths);
                ly_photo.setAdapter(adapters);
                ly_photo.setVisibility(View.VISIBLE);
            }
            // No new pictures can be added while editing, so the add-photo button is removed.
            imagetop2.setVisibility(View.GONE);
            if (tdetailDto.getAttachments() != null && tdetailDto.getAttachments().size() != 0) {
                ly_attachment.setVisibility(View.VISIBLE);
                ly_attachment.setFileData(tdetailDto.getAttachments());
            }
        } else {//新建状态
            photoDto = (PhotoDto) getIntent().getSerializableExtra("photoDto");
            if (photoDto != null) {
                et_dailywork_description.setText(photoDto.getRemark());
                tv_sum.setText(et_dailywork_description.getText().length() + "/1000");
                // The photo's uploader becomes the preset supervisor; Integer.parseInt requires
                // the submitter id to be numeric, and isCheck marks the contact as selected when
                // the picker reopens.
                if (photoDto.getUploadName() != null && !photoDto.getUploadName().equals("")) {
                    tv_copy_for_new_cus.setText(photoDto.getUploadName());
                    ry_jianduren.setVisibility(View.VISIBLE);
                    jdrIds.add(photoDto.getSubmitter());
                    imagetop1.setVisibility(View.GONE);
                    ContactUserDto contactUserDto = new ContactUserDto();
                    contactUserDto.id = Integer.parseInt(photoDto.getSubmitter());
                    contactUserDto.userRealName = photoDto.getUploadName();
                    contactUserDto.mobile = photoDto.getMobile();
                    contactUserDto.isCheck = true;
                    jdrContactList.add(contactUserDto);
                }
                // Thumbnails use the same five-column sizing as in edit mode.
                if (photoDto.getPicLists() != null && photoDto.getPicLists().size() != 0) {
                    ImageAdapter adapters = new ImageAdapter(mContext, photoDto.getPicLists());
                    int width = ActivityUtils.getWidth(mContext) - 16;
                    int widths = Math.round(width / 5);
                    adapters.setWidHig(widths, widths);
                    ly_photo.setAdapter(adapters);
                    ly_photo.setVisibility(View.VISIBLE);
                }
                imagetop2.setVisibility(View.GONE);
            } else {
                // Only a fresh task links the add-photo button to pubLayout.
                pubLayout.setRelatedView(imagetop2);
            }
            // Task types are fetched for both creation modes; edit mode skips this because its
            // theme is fixed.
            getTaskType();
        }

        //添加图片和选择图片布局
        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
        pubLayout.setHideView(0);
        commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn)
                .findViewById(R.id.btn_commit_fullscreen);
    }

    @Override
    public void injectView() {
        // Fills every @ViewInject field from the content view, which must already be set by
        // setContentLayout.
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {

        //选择任务类型
        tv_photo_theme.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no types loaded, a tap starts a new fetch instead of opening the picker,
                // and the user taps again after it arrives.
                if (taskTypeList == null || taskTypeList.size() == 0) {
                    getTaskType();
                    return;
                }

                //选择任务类型列表界面(任务主题)
                Intent intent = new Intent(TaskActivity.this.mContext, SelectedListActivity.class);
                // SelectedListActivity receives the options as "customerLevelList" and returns the
                // chosen item as "customerLevel" under TASK_TYPE_CODE.
                intent.putExtra("title", "任务主题");
                intent.putExtra("customerLevelList", (Serializable) taskTypeList);
                startActivityForResult(intent, TASK_TYPE_CODE);
            }
        });

        //输入文字数量限制
        et_dailywork_description.addTextChangedListener(new MyTextWatcher(1000, et_dailywork_description, mContext) {

            @Override
            public void handleAfterTextChanged(Editable editable) {
                // Runs after each change, so the counter follows typing as well as the limit
                // MyTextWatcher applies.
                int numb = editable.length();
                tv_sum.setText(numb + "/1000");
            }
        });

        //选择执行人
        tv_taster_new_cus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
                // Single mode passes a new empty list so nothing is preselected, while batch mode
                // passes zxrContactList so earlier picks stay selected; both clear
                // ContactConstant.contactMap before launching, as every contact picker launch here
                // does.
                if (sign == 1) {
                    intent.setAction("cn.mellerex.modularcontact");
                    intent.putExtra("listType", 1);
                    intent.putExtra("contactUserDtos", (Serializable) contactList);
                    cn.mellerex.common.library.contact.common.ContactConstant.contactMap.clear();
                } else if (sign == 2) {
                    intent.setAction("cn.mellerex.modularcontact");
                    intent.putExtra("contactUserDtos", (Serializable) zxrContactList);
                    intent.putExtra("listType", 2);
                    cn.mellerex.common.library.contact.common.ContactConstant.contactMap.clear();
                }
                startActivityForResult(intent, TASTER_REQUEST_CODE);
            }
        });

        //设置截止时间
        tv_jiezhishijian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The default offered is now plus one day plus one hour with minutes zeroed, e.g.
                // 14:37 today gives 15:00 tomorrow; from 23:xx the hour rolls into the following
                // day, giving 00:00 two days later.
                Calendar csCalendar = Calendar.getInstance();
                csCalendar.add(Calendar.DATE, 1);

                csCalendar.add(Calendar.HOUR_OF_DAY, 1);
                csCalendar.set(Calendar.MINUTE, 0);
                Intent intent = new Intent(mContext, DateTimePickerActivity.class);
                intent.putExtra("Calendar", csCalendar);
                startActivityForResult(intent, GET_DATE_CODE);
            }
        });

        //选择催办时间
        tv_cuibanshijian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String prefix = "提前";
                String suffix = "提醒";

                // Six fixed reminder options whose ids are minutes: 15, 30, 60, 120, 240 and 1440.
                List<CustomerLevelDto> timsList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
                CustomerLevelDto svlLevelDto = new CustomerLevelDto();
                svlLevelDto.id = "15";
                svlLevelDto.name = prefix + "15分钟" + suffix;
                timsList.add(svlLevelDto);

                CustomerLevelDto svlLevelDto1 = new CustomerLevelDto();
                svlLevelDto1.id = "30";
                svlLevelDto1.name = prefix + "30分钟" + suffix;
                timsList.add(svlLevelDto1);

                CustomerLevelDto svlLevelDto2 = new CustomerLevelDto();
                svlLevelDto2.id = "60";
                svlLevelDto2.name = prefix + "1小时" + suffix;
                timsList.add(svlLevelDto2);

                CustomerLevelDto svlLevelDto3 = new CustomerLevelDto();
                svlLevelDto3.id = "120";
                svlLevelDto3.name = prefix + "2小时" + suffix;
                timsList.add(svlLevelDto3);

                CustomerLevelDto svlLevelDto4 = new CustomerLevelDto();
                svlLevelDto4.id = "240";
                svlLevelDto4.name = prefix + "4小时" + suffix;
                timsList.add(svlLevelDto4);

                CustomerLevelDto svlLevelDto5 = new CustomerLevelDto();
                svlLevelDto5.id = "1440";
                svlLevelDto5.name = prefix + "1天" + suffix;
                timsList.add(svlLevelDto5);

                //选择催办时间列表界面
                Intent intent = new Intent(TaskActivity.this.mContext, SelectedListActivity.class);
                intent.putExtra("title", "催办时间");
                intent.putExtra("customerLevelList", (Serializable) timsList);
                startActivityForResult(intent, ALARMTIME_CODE);
            }
        });

        //抄送监督人
        tv_copy_for_new_cus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("cn.mellerex.modularcontact");
                // The current supervisor list is passed so the picker opens with those contacts
                // selected.
                intent.putExtra("contactUserDtos", (Serializable) jdrContactList);
                intent.putExtra("listType", 2);
                cn.mellerex.common.library.contact.common.ContactConstant.contactMap.clear();
                startActivityForResult(intent, COPY_FOR_REQUEST_CODE);
            }
        });

        // Launches the same supervisor picker, with the same extras, as tapping the supervisor
        // label.
        imagetop1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("cn.mellerex.modularcontact");
                intent.putExtra("contactUserDtos", (Serializable) jdrContactList);
                intent.putExtra("listType", 2);
                cn.mellerex.common.library.contact.common.ContactConstant.contactMap.clear();
                startActivityForResult(intent, COPY_FOR_REQUEST_CODE);
            }

        });

        imagetop2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picture comes back under pubLayout.TAKE_PICTURE or TAKE_PHOTO and is handled
                // at the top of onActivityResult.
                pubLayout.startTakeThePhoto(0);
            }
        });

        commitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a request is running, the tap only shows a toast, so one task is not
                // submitted twice.
                if (!isLoading) {
                    MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "任务交办-新建-提交按钮");
                    judge();
                } else
                    ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
            }
        });
    }

    /**
     * 创建任务请求参数
     */
    private Map<String, Object> uploadData() {
        // Builds the form for a fresh task; it is called only from handler after judge() passed,
        // so zxrIds is non-empty and a theme was picked, which sets taskType.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("title", "");
        maps.put("typeId", taskType.id);//任务类型
        String executorId = "";
        // Ids are joined with a trailing comma that is then cut off, e.g. ["12","34"] becomes
        // "12,34," and then "12,34".
        for (int i = 0; i < zxrIds.size(); i++) {
            executorId += zxrIds.get(i) + ",";
        }
        maps.put("executorId", executorId.substring(0, executorId.length() - 1));  // 任务执行人id

        maps.put("taskDesc", et_dailywork_description.getText().toString());
        // havePic carries the number of pictures as a string, e.g. "3".
        maps.put("havePic", pubLayout.getBimpDrr().size() + "");
        String supervisorIds = "";
        for (int i = 0; i < jdrIds.size(); i++) supervisorIds += jdrIds.get(i) + ",";
        // With no supervisors the string stays "", so the cut only runs when a trailing comma
        // exists.
        if (supervisorIds != null && !supervisorIds.equals(""))
            supervisorIds = supervisorIds.substring(0, supervisorIds.length() - 1);
        maps.put("supervisorIds", supervisorIds);
        maps.put("endTime", tv_jiezhishijian.getText().toString());
        maps.put("isNeedMsg", "true");
        // alarmTimeNum is left out of the map entirely when no reminder was picked.
        if (alarmTime != null) maps.put("alarmTimeNum", alarmTime.id);
        return maps;
    }

    /**
     * 非空判断
     */
    private void judge() {

        // Checks run in a fixed order (theme, executors, overlap, self as supervisor, deadline
        // present, deadline in the future, description, network); the first failure shows a toast
        // under the title bar and stops.
        if (StringUtils.isEmpty(tv_photo_theme.getText().toString()) && tv_photo_theme.getText().toString().trim().isEmpty()) {
            ToastUtils.toastStyle(mContext, "任务主题不能为空", 0, getTitleView().getHeight());
            return;
        }

        if (zxrIds.size() == 0) {
            ToastUtils.toastStyle(mContext, "任务执行人不能为空", 0, getTitleView().getHeight());
            return;
        }

        // 判断任务执行人不能是监督人
        if (jdrIds != null && jdrIds.size() != 0) {
            for (int i = 0; i < zxrIds.size(); i++) {
                if (jdrIds.contains(zxrIds.get(i))) {
                    ToastUtils.toastStyle(mContext, "执行人不能有监督人", 0, getTitleView().getHeight());
                    return;
                }
            }
            // The logged-in user's id is compared as a string against the supervisor ids.
            if (jdrIds.contains(LoginInfo.getUserId(mContext))) {
                ToastUtils.toastStyle(mContext, "监督人不能选择自己，请重新选择", 0, getTitleView().getHeight());
                return;
            }
        }

        if (StringUtils.isEmpty(tv_jiezhishijian.getText().toString())) {
            ToastUtils.toastStyle(mContext, "截止时间不能为空", 0, getTitleView().getHeight());
            return;
        }

        //判断当前时间和截止时间
        String jieString = tv_jiezhishijian.getText().toString();
        try {
            long jieTime = format.parse(jieString).getTime();
            Date curDate = new Date();
            long curTime = curDate.getTime();
            if (jieTime <= curTime) {
                ToastUtils
                        .toastStyle(mContext, "截止时间不能小于当前时间", 0, getTitleView().getHeight());
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Whitespace-only descriptions are rejected because the text is trimmed before the
        // emptiness test.
        if (StringUtils.isEmpty(et_dailywork_description.getText().toString().trim())) {
            ToastUtils
                    .toastStyle(mContext, "任务详情不能为空", 0, getTitleView().getHeight());
            return;
        }

        if (!NetworkUitls.isConnected(mContext)) {
            ToastUtils
                    .toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
            return;
        }

        // The dialog stays up until a worker thread's finally block or onReceiveResult dismisses
        // it.
        loadingDialog.setContent("正在提交信息...");
        loadingDialog.show();

        // Edit mode wins over photo mode, and only when neither extra was given does the
        // fresh-task upload run.
        if (!isLoading) {
            //编辑状态
            if (tdetailDto != null) {
                editTask();
            } else {
                //照片转为任务
                if (photoDto != null) {
                    photoChangeTask();
                } else {
                    // A fresh task is posted to handler instead of starting the service directly,
                    // so the upload starts from the handler's own dispatch.
                    Message msg = new Message();
                    msg.arg1 = UPLOAD_HANDLER;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * arg1 picks the operation; what is 1000 on success, and otherwise the CommonException status
     * with its message in obj. After the switch, every message, successful or not, goes to
     * CommonUtils.dealCommonException.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UPLOAD_HANDLER:    //信息上传
                    Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService.class);
                    // The form map, the picture list, fixed resource id "9", module label and path
                    // "priv/task/newTask" travel in one FileItemList under "parcel"; isLoading
                    // stays true until onReceiveResult clears it.
                    FileItemList parameter = new FileItemList();
                    parameter.setFormdata(uploadData());
                    parameter.setFileLists(pubLayout.getBimpDrr());
                    parameter.setResourcesId("9");
                    parameter.setModular("新建任务");
                    parameter.setCodeTable("priv/task/newTask");
                    sIntent.putExtra("parcel", parameter);
                    sIntent.putExtra("receiver", mFormReceiver);
                    sIntent.putExtra("flag", "1");
                    startService(sIntent);
                    isLoading = true;
                    break;
                // On success the edited values go back to the caller with RESULT_OK; "updateTime"
                // is filled from the server's "createTime", and both that key and "id" must be in
                // the map because toString() is called on them.
                case EDIT_TASK_HANDLER: {//编辑任务
                    isLoading = false;
                    if (msg.what == 1000) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> msMap = (Map<String, Object>) msg.obj;
                        if (msMap != null) {
                            Intent data = new Intent(mContext, TaskDetailActivity.class);
                            data.putExtra("endTime", tv_jiezhishijian.getText().toString());
                            data.putExtra("taskDesc", et_dailywork_description.getText().toString());
                            data.putExtra("updateTime", msMap.get("createTime").toString());
                            data.putExtra("id", msMap.get("id").toString());
                            if (alarmTime != null) data.putExtra("alarmTimeNum", alarmTime.id);
                            data.putExtra("whTaskSupervisorName", tv_copy_for_new_cus.getText().toString());
                            // Supervisor ids are joined the same way as in editTask(), so the
                            // caller gets the same ids that were sent.
                            String supervisorIds = "";
                            for (int i = 0; i < jdrIds.size(); i++) supervisorIds += jdrIds.get(i) + ",";
                            if (supervisorIds != null && !supervisorIds.equals(""))
                                supervisorIds = supervisorIds.substring(0, supervisorIds.length() - 1);
                            data.putExtra("whTaskSupervisorId", supervisorIds);
                            setResult(RESULT_OK, data);
                            finish();
                        } else ToastUtils.showMsgLong(mContext, "编辑任务未成功，请时候再试");
                    }
                    break;
                }
                // On success a dialog that cannot be cancelled offers two exits, and both finish
                // with RESULT_OK. The first also opens TaskRecordActivity; the second first puts
                // the new id into the activity's own intent, which is the object passed to
                // setResult.
                case PHOTO_CHANGE_TASK_HANDLER:
                    isLoading = false;
                    if (msg.what == 1000) {
                        final String id = (String) msg.obj;
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setMessage("新建任务成功");

                        builder.setPositiveButton("转任务记录", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(RESULT_OK, getIntent());
                                finish();

                                Intent intent = new Intent(mContext, TaskRecordActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("留在当前页", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = getIntent();
                                i.putExtra("id", id);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage("新建任务失败");
                        builder.setCancelable(false);
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                // The list itself was already stored by the worker; this case only toasts on
                // failure, which includes what staying 0 when the server returned no types.
                case GET_TASK_TYPE: {
                    isLoading = false;
                    if (msg.what != 1000)
                        ToastUtils.showMsgShort(mContext, "任务主题获取失败，请重试");
                }
                default:
                    break;
            }
            CommonUtils.dealCommonException(TaskActivity.this, msg, true);
        }

    };

    /**
     * 编辑任务接口
     */
    private void editTask() {
        // Runs the edit call on a worker thread with the trimmed deadline and description, the
        // reminder id or "", and the comma-joined new supervisor ids; the finally block posts the
        // message whether the call succeeded or threw.
        new Thread(new Runnable() {

            @Override
            public void run() {
                isLoading = true;
                Message msg = handler.obtainMessage();
                msg.arg1 = EDIT_TASK_HANDLER;
                try {
                    String supervisorIds = "";
                    for (int i = 0; i < jdrIds.size(); i++)
                        supervisorIds += jdrIds.get(i) + ",";
                    if (supervisorIds != null && !supervisorIds.equals(""))
                        supervisorIds = supervisorIds.substring(0, supervisorIds.length() - 1);
                    Map<String, Object> maps = iTaskBiz.editTask(tdetailDto.getId(),
                            tv_jiezhishijian.getText().toString().trim(),
                            et_dailywork_description.getText().toString().trim(),
                            (alarmTime != null) ? alarmTime.id : "",
                            supervisorIds);
                    msg.obj = maps;
                    msg.what = 1000;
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

    /**
     * 图片转任务
     */
    private void photoChangeTask() {
        // Runs the photo conversion on a worker thread with an empty title, the chosen type id,
        // the comma-joined executor ids and the reminder id or "". If the result map has no "id",
        // obj stays null but what is still 1000.
        new Thread(new Runnable() {

            @Override
            public void run() {
                isLoading = true;
                Message msg = handler.obtainMessage();
                msg.arg1 = PHOTO_CHANGE_TASK_HANDLER;
                try {
                    String executorId = "";
                    for (int i = 0; i < zxrIds.size(); i++) {
                        executorId += zxrIds.get(i) + ",";
                    }

                    String supervisorIds = "";
                    for (int i = 0; i < jdrIds.size(); i++) supervisorIds += jdrIds.get(i) + ",";
                    if (supervisorIds != null && !supervisorIds.equals(""))
                        supervisorIds = supervisorIds.substring(0, supervisorIds.length() - 1);

                    Map<String, Object> resultMap = iTaskBiz.photoChangeTask(
                            photoDto.getId(),
                            "",
                            taskType.id,
                            executorId.substring(0, executorId.length() - 1),
                            et_dailywork_description.getText().toString(),
                            supervisorIds,
                            tv_jiezhishijian.getText().toString(),
                            (alarmTime != null) ? alarmTime.id : "");
                    if (resultMap != null && resultMap.containsKey("id"))
                        msg.obj = resultMap.get("id").toString();
                    msg.what = 1000;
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

    /**
     * 获取任务类型
     */
    private void getTaskType() {
        // Replaces taskTypeList with the server's list; what is set to 1000 only when that list is
        // non-empty, otherwise it keeps the message's default and handler shows the failure toast.
        new Thread(new Runnable() {

            @Override
            public void run() {
                isLoading = true;
                Message msg = handler.obtainMessage();
                msg.arg1 = GET_TASK_TYPE;
                try {
                    CustomerLevelListDto cldto = iTaskBiz.getTaskType();
                    taskTypeList = cldto.taskTypeList;
                    if (taskTypeList != null && taskTypeList.size() != 0)
                        msg.what = 1000;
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

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pubLayout's picture request codes are checked first, and the remaining branches match
        // this screen's own request codes.
        if ((requestCode == pubLayout.TAKE_PICTURE) || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(TaskActivity.this, requestCode, resultCode, data);
        } else if (requestCode == TASTER_REQUEST_CODE) {
            if (data != null) {
                // The executor list is replaced, zxrIds is rebuilt from it, and the current user
                // is dropped with a toast, e.g. picking yourself and id 12 leaves only "12".
                zxrContactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                String names = "";
                zxrIds.clear();
                if (zxrContactList != null && zxrContactList.size() != 0) {
                    ContactUserDto conUserDtos = new ContactUserDto();
                    // The probe DTO holds only the current user's id, so contains and remove
                    // depend on how ContactUserDto defines equality; Integer.valueOf requires a
                    // numeric user id.
                    conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(mContext));
                    //添加执行人时不能选择自己
                    if (zxrContactList.contains(conUserDtos)) {
                        zxrContactList.remove(conUserDtos);
                        ToastUtils.showMsgShort(mContext, "执行人不能选择自己，请重新选择");
                    }

                    for (int i = 0; i < zxrContactList.size(); i++) {
                        ContactUserDto cud = zxrContactList.get(i);
                        zxrIds.add(cud.id + "");
                        names += cud.userRealName + ",";
                    }
                }
                // The label changes only when at least one name remains; with none left zxrIds is
                // empty, and judge() blocks submission.
                if (names != null && !names.equals(""))
                    tv_taster_new_cus.setText(names.substring(0, names.length() - 1));
            }
        } else if (requestCode == COPY_FOR_REQUEST_CODE) {// 抄送监督人
            if (data != null) {
                jdrContactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                String contacts = "";
                jdrIds.clear();
                if (jdrContactList != null && jdrContactList.size() != 0) {
                    // While editing, the label starts with the existing supervisor names, because
                    // those stay on the task and their ids in sidList are skipped below; e.g.
                    // existing "A" with id 5 plus a pick of 5 and B with id 9 gives jdrIds ["9"]
                    // and the label "A,B".
                    if (tdetailDto != null) {
                        if (StringUtils.isNotEmpty(tdetailDto.getWhTaskSupervisorId())) {
                            contacts = tdetailDto.getWhTaskSupervisorName() + ",";
                        }
                    }

                    ContactUserDto conUserDtos = new ContactUserDto();
                    conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(mContext));
                    if (jdrContactList.contains(conUserDtos)) {
                        jdrContactList.remove(conUserDtos);
                        ToastUtils.showMsgShort(mContext, "监督人不能选择自己");
                    }
                    for (int i = 0; i < jdrContactList.size(); i++) {
                        ContactUserDto conUserDto = jdrContactList.get(i);
                        // 编辑时已有的监督人不再重复添加
                        if (!sidList.contains(conUserDto.id + "")) {
                            jdrIds.add(conUserDto.id + "");
                            contacts += conUserDto.userRealName + ",";
                        }
                    }
                    if (contacts != null && !contacts.equals("")) {
                        contacts = contacts.substring(0, contacts.length() - 1);
                        ry_jianduren.setVisibility(View.VISIBLE);
                        imagetop1.setVisibility(View.GONE);
                    }
                }
                // Set even when contacts is empty, so an empty pick clears the label along with
                // jdrIds.
                tv_copy_for_new_cus.setText(contacts);
            }
        } else if (requestCode == TASK_TYPE_CODE && resultCode == RESULT_OK) { //选择任务类型
            if (data != null) {
                taskType = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
                if (taskType.name != null) tv_photo_theme.setText(taskType.name);
            }
        } else if (requestCode == ALARMTIME_CODE && resultCode == RESULT_OK) {//选择催办时间
            if (data != null) {
                alarmTime = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
                if (alarmTime.name != null) tv_cuibanshijian.setText(alarmTime.name);
            }
        } else if (requestCode == GET_DATE_CODE) {//截止时间
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picker returns a Calendar under "DATE"; it is written with format and
                    // makes the reminder row available.
                    Calendar c = (Calendar) data.getSerializableExtra("DATE");
                    tv_jiezhishijian.setText(format.format(c.getTime()));
                    ry_cuiLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // pubLayout's picture state is cleared before the base class tears the activity down.
        pubLayout.delDate();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Analytics pause and resume are reported with the class name, around the base class
        // calls.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass()
                .getName());
        super.onPause();
        Log.e("onPause", "onPause");
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass()
                .getName());
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the deadline label, the picture list, the contact and id lists and both labels
        // under the keys written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        tv_jiezhishijian.setText(savedInstanceState.getString("jiezhishijian"));
        if (pubLayout != null) {
            if (savedInstanceState.getStringArrayList("bimpDrr") != null
                    && savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
                pubLayout.getBimpDrr().clear();
                pubLayout.getBimpDrr().addAll(
                        savedInstanceState.getStringArrayList("bimpDrr"));
            }

            // pubLayout.loading() is called from a background thread after a 500 ms pause instead
            // of immediately.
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
        zxrContactList = (List<ContactUserDto>) savedInstanceState.getSerializable("zxrContactList");
        jdrContactList = (List<ContactUserDto>) savedInstanceState.getSerializable("jdrContactList");
        zxrIds = (List<String>) savedInstanceState.getSerializable("zxrIds");
        jdrIds = (List<String>) savedInstanceState.getSerializable("jdrIds");
        tv_taster_new_cus.setText(savedInstanceState.getString("tv_taster_new_cus"));
        // The restored supervisor ids decide whether the supervisor row or the add-supervisor
        // button is shown.
        if (jdrIds != null && !jdrIds.equals("")) {
            ry_jianduren.setVisibility(View.VISIBLE);
            imagetop1.setVisibility(View.GONE);
        } else {
            ry_jianduren.setVisibility(View.GONE);
            imagetop1.setVisibility(View.VISIBLE);
        }
        tv_copy_for_new_cus.setText(savedInstanceState.getString("tv_copy_for_new_cus"));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The picture list is saved only when non-empty and must be an ArrayList for
        // putStringArrayList; restore leaves pubLayout's list as it was when the key is absent.
        if (pubLayout.getBimpDrr() != null
                && pubLayout.getBimpDrr().size() != 0)
            savedInstanceState.putStringArrayList("bimpDrr", (ArrayList<String>) pubLayout
                    .getBimpDrr());
        savedInstanceState.putString("jiezhishijian", tv_jiezhishijian.getText()
                .toString());
        savedInstanceState.putSerializable("zxrContactList", (Serializable) zxrContactList);
        savedInstanceState.putSerializable("jdrContactList", (Serializable) jdrContactList);
        savedInstanceState.putSerializable("zxrIds", (Serializable) zxrIds);
        savedInstanceState.putSerializable("jdrIds", (Serializable) jdrIds);
        savedInstanceState.putString("tv_taster_new_cus", tv_taster_new_cus.getText().toString());
        savedInstanceState.putString("tv_copy_for_new_cus", tv_copy_for_new_cus.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 20004 is handled as success: it closes the dialog, shows a toast that differs when pictures
     * remain to be sent in the background, and finishes with RESULT_OK. 20005 shows a failure
     * toast and clears isLoading so the form can be submitted again. Other codes change nothing
     * here.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            case 20004:
                loadingDialog.dismiss();
                isLoading = false;
                if (pubLayout.getBimpDrr().size() == 0)
                    ToastUtils.showMsgShort(mContext, "信息上传成功");
                else
                    ToastUtils.showMsgShort(mContext, "信息上传成功，图片在后台上传");
                setResult(RESULT_OK);
                finish();
                break;
            case 20005:
                loadingDialog.dismiss();
                isLoading = false;
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                break;
            default:
                break;
        }
    }
}
