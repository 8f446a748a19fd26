/*
 * Lets the user edit a unit filter and hands it back to the caller. init reads a
 * UnitRecordFilterDto from the "unitFilterDto" extra (or uses an empty one), copies it into the
 * radio groups, text views and the fields followId/followName, taskType, jzjg and contactList,
 * then loads the unit type list on a worker thread. Taps on the three text views open picker
 * screens, and onActivityResult writes their answers back into those fields. Reset reloads the
 * screen from an empty DTO. Confirm builds a new DTO with setData from the widgets and fields and
 * returns it with RESULT_OK.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitRecordFilterDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitRecordFilterActivity extends ImageTitleActivity implements
        View.OnClickListener {
    private Context mContext;

    /**
     * Filter currently shown on screen; reset replaces it, but setData builds its result from the
     * widgets and fields, not from this object.
     */
    private UnitRecordFilterDto unitRecordFilterDto;

    @ViewInject(R.id.rbGroup_zijiandanwei)
    private RadioGroup rbGroup_zijiandanwei;

    @ViewInject(R.id.rbGroup_shifoutingye)
    private RadioGroup rbGroup_shifoutingye;

    @ViewInject(R.id.rbGroup_shifouqiyong)
    private RadioGroup rbGroup_shifouqiyong;

    @ViewInject(R.id.tv_content_follow)
    private TextView tv_content_follow;

    @ViewInject(R.id.tv_type_content)
    private TextView tv_type_content;

    @ViewInject(R.id.tv_jianzhujiegou_content)
    private TextView tv_jianzhujiegou_content;

    @ViewInject(R.id.btn_reset)
    private Button btn_reset;

    @ViewInject(R.id.btn_sure)
    private Button btn_sure;

    /**
     * Row holding the self-checker picker; its visibility follows the self-check radio group and
     * also decides in setData whether followId/followName are returned.
     */
    @ViewInject(R.id.ry_zijianyuan)
    private RelativeLayout ry_zijianyuan;

    /**
     * Selected unit type; initData overwrites its id/name in place, while a CHANGE_TYPE result
     * replaces the whole object.
     */
    private CustomerLevelListDto.CustomerLevelDto taskType = new CustomerLevelListDto.CustomerLevelDto();

    private CustomerLevelListDto.CustomerLevelDto jzjg = new CustomerLevelListDto.CustomerLevelDto();

    /**
     * Comma-joined ids of the chosen self-checkers, kept in the same order as followName so
     * initFollowList can pair them by index.
     */
    private String followId;
    private String followName;
    /**
     * Contacts passed to the contact picker as already selected; rebuilt from followId/followName
     * or from the picker's result.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private final int CHANGE_FOLLOW = 0x1001;
    private final int CHANGE_JZJG = 0x1002;
    private final int CHANGE_TYPE = 0x1003;

    /**
     * 类型列表
     */
    private List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
    /**
     * 获取任务类型标识
     */
    private final int GET_TASK_TYPE = 1;
    /**
     * 加载框
     */
    private LoadingDialog loadingDialog;

    /**
     * 是否在加载数据
     */
    private boolean isLoading = false;

    /**
     * Created in init before getTaskType starts the worker thread that uses it.
     */
    private IUnitBiz iUnitBizImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext must be set before init, which builds the LoadingDialog and handler toasts with
        // it.
        mContext = this;
        setContentLayout(R.layout.modular_unit_record_filter);
        // Views are injected from the content layout, so setContentLayout must run first; init
        // then needs the injected views because initData checks radio buttons and sets texts.
        injectView();
        init();
        // Listeners are attached after init, so the first initData call cannot rely on the radio
        // listener to show or hide the self-checker row.
        setListener();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void init() {
        setTitle("筛选");
        iUnitBizImpl = new UnitBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");
        // The same "unitFilterDto" key is used for the result sent back on confirm.
        unitRecordFilterDto = (UnitRecordFilterDto) getIntent().getSerializableExtra("unitFilterDto");
        if (unitRecordFilterDto == null) {
            unitRecordFilterDto = new UnitRecordFilterDto();
        }
        // 赋值到界面
        initData(unitRecordFilterDto);

        // 获取单位类型
        getTaskType();
    }

    @Override
    public void setListener() {
        tv_content_follow.setOnClickListener(this);
        tv_type_content.setOnClickListener(this);
        tv_jianzhujiegou_content.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        rbGroup_zijiandanwei.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Only the two known button ids change the row; any other id leaves its
                        // visibility as it is.
                        if (checkedId == R.id.rbPass_zijiandanwei) {
                            ry_zijianyuan.setVisibility(View.VISIBLE);
                        } else if (checkedId == R.id.rbRefuse_zijiandanwei) {
                            ry_zijianyuan.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 自检员
            case R.id.tv_content_follow: {
                Intent followIntent = new Intent();
                // Opens the contact picker through an implicit action; its reply comes back under
                // CHANGE_FOLLOW with a "finalContactUserList" extra.
                followIntent.setAction("cn.mellerex.modularcontact");
                // 已选人
                followIntent.putExtra("contactUserDtos",
                        (Serializable) contactList);
                // 选择类型
                followIntent.putExtra("listType", 4);
                // 通讯录权限
                followIntent.putExtra("contact_authority_sign", 2);
                // 清空选中的联系人
                ContactConstant.contactMap.clear();
                startActivityForResult(followIntent, CHANGE_FOLLOW);
            }
            break;
            // 建筑结构
            case R.id.tv_jianzhujiegou_content: {
                // Fixed list of three structures with ids "1", "2" and "9"; the picker returns the
                // chosen entry as "customerLevel".
                Intent jiegouIntent = new Intent(mContext, SelectedListActivity.class);
                List<CustomerLevelListDto.CustomerLevelDto> timsList = new ArrayList<>();
                CustomerLevelListDto.CustomerLevelDto svlLevelDto = new CustomerLevelListDto.CustomerLevelDto();
                svlLevelDto.id = "1";
                svlLevelDto.name = "钢筋混凝土框架";
                timsList.add(svlLevelDto);
                CustomerLevelListDto.CustomerLevelDto svlLevelDto1 = new CustomerLevelListDto.CustomerLevelDto();
                svlLevelDto1.id = "2";
                svlLevelDto1.name = "砖木混合结构";
                timsList.add(svlLevelDto1);
                CustomerLevelListDto.CustomerLevelDto svlLevelDto2 = new CustomerLevelListDto.CustomerLevelDto();
                svlLevelDto2.id = "9";
                svlLevelDto2.name = "其他";
                timsList.add(svlLevelDto2);
                jiegouIntent.putExtra("title", "建筑结构");
                jiegouIntent.putExtra("customerLevelList", (Serializable) timsList);
                startActivityForResult(jiegouIntent, CHANGE_JZJG);
            }
            break;
            // 类型
            case R.id.tv_type_content: {
                // taskTypeList is whatever getTaskType has stored so far, so it may still be empty
                // if the fetch has not finished or failed.
                Intent themeIntent = new Intent(mContext, SelectedListActivity.class);
                themeIntent.putExtra("title", "单位类型");
                themeIntent.putExtra("customerLevelList", (Serializable) taskTypeList);
                startActivityForResult(themeIntent, CHANGE_TYPE);
            }
            break;
            // 重置按钮事件
            case R.id.btn_reset:
                reset();
                break;
            // 确认按钮事件
            case R.id.btn_sure:
                // Confirm: the filter is rebuilt from the current screen state and returned to the
                // caller before closing.
                Intent intent = new Intent();
                intent.putExtra("unitFilterDto", setData());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取单位类型
     */
    private void getTaskType() {
        // The dialog is shown on the UI thread before the worker starts; the worker dismisses it
        // in its finally block.
        loadingDialog.setContent("正在获取数据");
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        isLoading = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isLoading is set true on entry, so the finally block below dismisses the dialog
                // whether the fetch succeeded or threw.
                isLoading = true;
                Message msg = new Message();
                msg.arg1 = GET_TASK_TYPE;
                try {
                    // The fetched list replaces taskTypeList. what becomes 1000 only for a
                    // non-empty list; a null or empty list leaves what at 0, and a CommonException
                    // puts its status in what and its message in obj.
                    CustomerLevelListDto cldto = iUnitBizImpl.getUnitType();
                    taskTypeList = cldto.positionTypeList;
                    // 成功
                    if (taskTypeList != null && taskTypeList.size() != 0) {
                        msg.what = 1000;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e.message;
                } finally {
                    if (isLoading) {
                        loadingDialog.dismiss();
                    }
                    isLoading = true;
                    // Every outcome is posted to the handler, so the result is handled on the
                    // thread that built the handler (the UI thread) and not on the worker.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // arg1 says which request the message answers; for GET_TASK_TYPE any what other than
            // 1000 shows a retry toast.
            switch (msg.arg1) {
                case GET_TASK_TYPE:
                    if (msg.what != 1000) {
                        ToastUtils.showMsgShort(mContext, "单位类型获取失败，请重试");
                    }
                    break;

                default:
                    break;
            }
            // Each message, whatever its arg1, is also passed to the shared exception handler.
            CommonUtils.dealCommonException(UnitRecordFilterActivity.this, msg, true);
        }

    };

    /**
     * 重置
     */
    private void reset() {
        // A blank DTO is loaded through the same path as the incoming one, so every widget and
        // field goes back to its default.
        unitRecordFilterDto = new UnitRecordFilterDto();
        initData(unitRecordFilterDto);
    }

    /**
     * 初始化界面各组件的值
     *
     * @param visitRecordFilterDto
     */
    private void initData(UnitRecordFilterDto visitRecordFilterDto) {
        // 跟进人id
        followId = visitRecordFilterDto.getFireSelfCheckingId();
        // The self-check, business and enabled values below have equals called on them, so the DTO
        // must supply non-null strings for them.
        followName = visitRecordFilterDto.getFireSelfCheckingName();
        // 单位类型
        taskType.id = visitRecordFilterDto.getPositionTypeId();
        taskType.name = visitRecordFilterDto.getPositionTypeName();
        // 自检单位
        rbGroup_zijiandanwei.check(visitRecordFilterDto.getSelfCheckingFlag().equals(
                "true") ? R.id.rbPass_zijiandanwei : R.id.rbRefuse_zijiandanwei);
        // Set directly because the listener is not attached during onCreate, and check() on an id
        // that is already checked does not fire it.
        ry_zijianyuan.setVisibility(rbGroup_zijiandanwei.getCheckedRadioButtonId() == R.id.rbPass_zijiandanwei ?
                View.VISIBLE : View.GONE);

        // followName and taskType.name come straight from the DTO; for an empty DTO they set
        // whatever default those getters return.
        tv_content_follow.setText(followName);
        tv_type_content.setText(taskType.name);
        // 是否停业
        rbGroup_shifoutingye.check(visitRecordFilterDto.getBusiness().equals("true") ?
                R.id.rbRefuse_shifoutingye : R.id.rbPass_shifoutingye);
        // 是否启用
        rbGroup_shifouqiyong.check(visitRecordFilterDto.getEnabled().equals("true") ?
                R.id.rbPass_shifouqiyong : R.id.rbRefuse_shifouqiyong);
        // 建筑结构
        jzjg.id = visitRecordFilterDto.getConstruction();
        jzjg.name = visitRecordFilterDto.getConstructionName();
        tv_jianzhujiegou_content.setText(jzjg.name);
        // With ids present, the preselected contact list is rebuilt from the DTO; otherwise the
        // old selection is cleared.
        if (StringUtils.isNotEmpty(followId)) {
            initFollowList(followId, followName);
        } else {
            contactList.clear();
        }
    }

    /**
     * 初始化跟进人列表
     *
     * @param followId
     * @param followName
     */
    private void initFollowList(String followId, String followName) {
        // Pairs ids and names by position: "12,15" and "A,B" give two checked contacts, 12/A and
        // 15/B. Each id part must parse as an int, and followName must have at least as many parts
        // as followId.
        contactList.clear();
        String[] fids = followId.split(",");
        String[] fnames = followName.split(",");
        for (int i = 0; i < fids.length; i++) {
            ContactUserDto contactUserDto = new ContactUserDto();
            contactUserDto.id = Integer.parseInt(fids[i]);
            contactUserDto.userRealName = fnames[i];
            contactUserDto.isCheck = true;
            contactList.add(contactUserDto);
        }
    }

    /**
     * 根据界面的值生成筛选条件
     */
    private UnitRecordFilterDto setData() {
        UnitRecordFilterDto vrfDto = new UnitRecordFilterDto();
        // Self-checkers are returned only while their row is visible, that is while self-check is
        // answered yes; otherwise both are blanked.
        if (ry_zijianyuan.getVisibility() == View.VISIBLE) {
            vrfDto.setFireSelfCheckingId(followId);
            vrfDto.setFireSelfCheckingName(followName);
        } else {
            vrfDto.setFireSelfCheckingId("");
            vrfDto.setFireSelfCheckingName("");
        }
        vrfDto.setPositionTypeId(taskType.id);
        vrfDto.setPositionTypeName(taskType.name);
        vrfDto.setSelfCheckingFlag(rbGroup_zijiandanwei.getCheckedRadioButtonId() == R.id.rbPass_zijiandanwei ?
                "true" : "false");
        // The business group is mapped the opposite way: Pass writes "false" and anything else
        // writes "true", matching initData, where "true" checks the Refuse button.
        vrfDto.setBusiness(rbGroup_shifoutingye.getCheckedRadioButtonId() == R.id.rbPass_shifoutingye ?
                "false" : "true");
        vrfDto.setEnabled(rbGroup_shifouqiyong.getCheckedRadioButtonId() == R.id.rbPass_shifouqiyong ?
                "true" : "false");
        // jzjg may hold the values loaded from the DTO or the object returned by the structure
        // picker.
        vrfDto.setConstruction(jzjg.id);
        vrfDto.setConstructionName(jzjg.name);
        return vrfDto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANGE_FOLLOW:
                // Only an OK result with data replaces the selection; cancelling leaves the
                // previous self-checkers in place.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
                    followName = "";
                    followId = "";
                    // 初始化list
                    contactList.clear();
                    if (finalContactUserList != null && finalContactUserList.size() != 0) {
                        // contactList now refers to the returned list, so the next picker launch
                        // sends exactly what came back.
                        contactList = finalContactUserList;
                        for (int i = 0; i < finalContactUserList.size(); i++) {
                            ContactUserDto conUserDto = finalContactUserList.get(i);
                            System.out.println("姓名：" + conUserDto.userRealName);
                            followName += conUserDto.userRealName + ",";
                            followId += conUserDto.id + ",";
                        }
                        // Drops the trailing comma: users 3/"A" and 7/"B" give "A,B,", which
                        // becomes "A,B", and ids "3,7," become "3,7". An empty selection leaves
                        // both fields "".
                        if (followName != null && followName.lastIndexOf(",") > 0) {
                            followName = followName.substring(0, followName.length() - 1);
                        }
                    }
                    if (followId != null && followId.lastIndexOf(",") > 0) {
                        followId = followId.substring(0, followId.length() - 1);
                    }
                    tv_content_follow.setText(followName);
                }

                break;
            // 建筑结构
            case CHANGE_JZJG:
                // Any non-null data is accepted whatever the result code, and it must carry a
                // "customerLevel" entry because its name is read straight away.
                if (data != null) {
                    jzjg = (CustomerLevelListDto.CustomerLevelDto) data
                            .getSerializableExtra("customerLevel");
                    if (jzjg.name != null) {
                        tv_jianzhujiegou_content.setText(jzjg.name);
                    }
                }
                break;
            case CHANGE_TYPE:
                // Same contract as the structure picker: a non-null reply replaces taskType with
                // its "customerLevel" entry.
                if (data != null) {
                    taskType = (CustomerLevelListDto.CustomerLevelDto) data
                            .getSerializableExtra("customerLevel");
                    if (taskType.name != null) {
                        tv_type_content.setText(taskType.name);
                    }
                }
                break;

            default:
                break;
        }
    }
}
