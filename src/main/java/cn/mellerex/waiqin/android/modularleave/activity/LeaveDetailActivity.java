/*
 * Shows one leave request's details and lets the user revoke it, or approve, reject or transfer
 * it. init reads the leave id, role and state from the launching Intent. getData fetches the
 * detail on a worker thread through ILeaveBiz and posts a Message to the handler, which fills the
 * header, the approval log list and the hint layout. Revoking runs commit on another worker
 * thread, and its result comes back through the same handler. Approve, reject and transfer open
 * LeaveStatusActivity; a RESULT_OK from it is passed on and this screen closes. The sign field
 * holds off refresh and revoke while a load is in flight.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularleave.adapter.LeaveDetailAdapter;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假详情
 */
public class LeaveDetailActivity extends XListViewActivity {
    /**
     * 进入这个界面时需要的数据
     */
    private Context mContext;
    /**
     * Required. If it is empty, init shows a toast and finishes. It is sent with every detail
     * request, the revoke call and every LeaveStatusActivity launch.
     */
    private String leaveId;// 请假单Id
    /**
     * Taken from the "state" extra. It is only read when flag is not 0, where "0" keeps the
     * approval buttons and any other value hides the whole bottom bar.
     */
    private String state;// 请假单的状态
    // 用于接口提交
    private LoadingDialog loadingDialog;
    /**
     * Written by the worker thread in getData and read by the handler. showNullTip uses whether it
     * is null to pick the hint layout.
     */
    private LeaveDetailDto leaveDetailDto;

    // 界面展示
    private View headerView;
    private TextView tv_name;// 申请人姓名
    private TextView tv_status;// 状态
    private ImageView iv_status_img;// 状态图标
    private TextView tv_suoshubumen;// 所属部门
    private TextView tv_qingjialeixing;// 请假类型
    private TextView tv_kaishiriqi;// 开始时间
    private TextView tv_jieshuriqi;// 结束时间
    private TextView tv_qingjiatianshu;// 请假天数
    private TextView tv_qingjiayuanyin;// 请假原因

    private LinearLayout ly_suoshubumen;// 所属部门布局
    private RelativeLayout ly_qingjialeixing;// 类型布局
    private LinearLayout ly_kaishiriqi;// 开始时间
    private LinearLayout ly_jieshuriqi;// 结束时间
    private LinearLayout ly_qingjiatianshu;// 请假天数
    private LinearLayout ly_qingjiayuanyin;// 请假原因
    private GridView ly_photo;// 请假照片附件布局
    private ImageAdapter imageAdapter;

    private LeaveDetailAdapter adapter;// 数据源
    /**
     * Set to 1 by threadInitData and threadRefresh, and reset to 0 by the handler on every
     * message. The refresh listener and the revoke button refuse to act while it is 1.
     */
    private int sign = 0;// 请求标识
    /**
     * Only used when leaveDetailDto is null: showNullTip passes it to setHintDisplay, and the
     * value 4 makes the retry button the reload trigger instead of the top area.
     */
    private int network_data = 0;// 三种界面的展示 0为网络正常有数据 1为网络正常 无数据 4网络不佳 无數據

    /**
     * The adapter's backing list. It is only changed in the handler, on the main thread.
     */
    private List<LeaveDetailLogDto> whTasRecordLogsAll = new ArrayList<LeaveDetailLogDto>();
    /**
     * Staging list filled by the worker thread in getData. The handler copies it into
     * whTasRecordLogsAll.
     */
    private List<LeaveDetailLogDto> whTasRecordLogs = new ArrayList<LeaveDetailLogDto>();
    private ILeaveBiz iLeaveBiz;
    private View bottomView;
    private TextView tv_chexiao;// 撤销
    private TextView btn_bohui;// 驳回
    private TextView btn_zhuanjiao;// 转交
    private TextView btn_tongguo;// 同意
    private View verticalline1,verticalline2;
    // code
    private static final int COMMIT_CODE = 1;// 提交
    /**
     * Request code for all three LeaveStatusActivity launches, checked in onActivityResult.
     */
    private static final int APPROVE_CODE = 2;// 审批
    /**
     * Read from the "role" extra, defaulting to 0 when it is absent.
     */
    private int flag = 0;// 角色，0 时只显示撤销按钮
    /**
     * Becomes true only after a successful revoke. The back icon and the back key then finish with
     * result code 1 instead of no result.
     */
    private boolean bSign = false;// 标记是否操作过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init uses xlistview and the bottom layout, and setListener runs after it because it
        // attaches listeners to the list that init has already set up.
        injectView();// 加载布局
        init();// 初始化UI
        setListener();// 监听器
    }

    @Override
    public void injectView() {
    }

    @Override
    public void init() {
        setTitle("详情");
        // 判断请假ID是否存在
        leaveId = getIntent().getStringExtra("leaveId");
        // finish() does not return from init, so the rest of the setup still runs. In that case
        // getData skips the network call because leaveId is empty.
        if (StringUtils.isEmpty(leaveId)) {
            ToastUtils.showMsgLong(this, "没找到该条请假详情");
            finish();
        }
        flag = getIntent().getIntExtra("role", 0);// 什么权限
        state = getIntent().getStringExtra("state");// 请假单的状态
        // 界面元素状态
        mContext = this;
        iLeaveBiz = new LeaveBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息…");
        // The handler must exist before threadInitData, because getData's worker thread calls
        // handler.obtainMessage.
        initHandler();// 初始化Handler

        adapter = new LeaveDetailAdapter(mContext, whTasRecordLogsAll);

        // The header is added before xlistview.setAdapter, the order that older ListView
        // implementations require for header views.
        initHeaderView();

        xlistview.setAdapter(adapter);

        // The bottom bar starts hidden and only becomes visible in setHeaderViewParameter once
        // detail data has arrived.
        initBottomView();

        threadInitData();
    }

    @Override
    public void setListener() {
        // Only pull-to-refresh is used; the detail has no paging, so onLoadMore and threadLoadMore
        // are empty.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // While a request is pending, the list's refresh indicator is stopped at once
                // instead of starting a second load.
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

    }

    @Override
    public void threadInitData() {
        // The first load shows hint state 0 and tags its message with 10001, so the handler does
        // not touch the refresh indicator.
        sign = 1;
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        // A refresh keeps the current hint layout and tags its message with 10003, so the handler
        // always stops the pull-to-refresh indicator.
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.modular_leave_detail_headerview, null);
        ly_suoshubumen = (LinearLayout) headerView.findViewById(R.id.ly_suoshubumen);
        ly_kaishiriqi = (LinearLayout) headerView.findViewById(R.id.ly_kaishiriqi);
        ly_jieshuriqi = (LinearLayout) headerView.findViewById(R.id.ly_jieshuriqi);
        ly_qingjiatianshu = (LinearLayout) headerView.findViewById(R.id.ly_qingjiatianshu);
        ly_qingjiayuanyin = (LinearLayout) headerView.findViewById(R.id.ly_qingjiayuanyin);
        ly_qingjialeixing = (RelativeLayout) headerView.findViewById(R.id.ly_qingjialeixing);

        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_status = (TextView) headerView.findViewById(R.id.tv_status);
        iv_status_img = (ImageView) headerView.findViewById(R.id.iv_status_img);
        tv_suoshubumen = (TextView) headerView.findViewById(R.id.tv_suoshubumen);
        tv_qingjialeixing = (TextView) headerView.findViewById(R.id.tv_qingjialeixing);
        tv_kaishiriqi = (TextView) headerView.findViewById(R.id.tv_kaishiriqi);
        tv_jieshuriqi = (TextView) headerView.findViewById(R.id.tv_jieshuriqi);
        tv_qingjiatianshu = (TextView) headerView.findViewById(R.id.tv_qingjiatianshu);
        tv_qingjiayuanyin = (TextView) headerView.findViewById(R.id.tv_qingjiayuanyin);
        ly_photo = (GridView) headerView.findViewById(R.id.ly_photo);

        // The third argument false makes the header not selectable as a list item.
        xlistview.addHeaderView(headerView, null, false);
    }

    /**
     * 底部按钮监听；初始化UI
     */
    private void initBottomView() {
        // setBottomLayout inflates the bar into the base activity and returns its root, which the
        // button lookups below search.
        bottomView = setBottomLayout(R.layout.modular_leave_detail_bottom_view);

        tv_chexiao = (TextView) bottomView.findViewById(R.id.tv_chexiao);// 撤销
        btn_bohui = (TextView) bottomView.findViewById(R.id.tv_bohui);// 驳回
        btn_zhuanjiao = (TextView) bottomView.findViewById(R.id.tv_zhuanjiao);// 转交	
        btn_tongguo = (TextView) bottomView.findViewById(R.id.tv_tongguo);// 同意
        verticalline1 = bottomView.findViewById(R.id.verticalline1);
        verticalline2 = bottomView.findViewById(R.id.verticalline2);

        tv_chexiao.setOnClickListener(new View.OnClickListener() {// 撤销

            @Override
            public void onClick(View v) {
                // Revoke is refused while a detail load is in flight; commit itself does not set
                // sign.
                if (sign == 0) {
                    commit();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
            }
        });
        btn_bohui.setOnClickListener(new View.OnClickListener() {// 驳回

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", leaveId);
                // The type extra tells LeaveStatusActivity the action: 2 here for reject, 3 for
                // transfer and 1 for approve, all under the "leave" module.
                intent.putExtra("type", 2);
                intent.putExtra("modular", "leave");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });
        btn_zhuanjiao.setOnClickListener(new View.OnClickListener() {// 转交

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", leaveId);
                intent.putExtra("type", 3);
                intent.putExtra("modular", "leave");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });
        btn_tongguo.setOnClickListener(new View.OnClickListener() {// 同意

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", leaveId);
                intent.putExtra("type", 1);
                intent.putExtra("modular", "leave");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });

        ImageView imageBack = getImageBack();
        imageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same exit rule as onKeyDown: result code 1 after a successful revoke, otherwise
                // no result is set.
                if (bSign) {
                    setResult(1);
                    finish();
                } else {
                    finish();
                }
            }
        });

        setVisibilityBottomLayout(View.GONE);
    }

    /**
     * Fills the header from detailDto, hides each row whose field is empty, and sets up the photo
     * grid. It then chooses the bottom buttons from flag and state and styles the status from
     * detailDto.getState(). The handler calls it for both the "logs present" and the "no logs"
     * outcomes.
     */
    private void setHeaderViewParameter(LeaveDetailDto detailDto) {
        setVisibilityBottomLayout(View.VISIBLE);
        setTitle(detailDto.getOwnerName() + "的请假");
        tv_name.setText(detailDto.getOwnerName());// 请假人
        tv_status.setText(detailDto.getStateName());// 状态
        tv_suoshubumen.setText(detailDto.getGroupName());// 所属部门
        tv_qingjialeixing.setText(detailDto.getTitle());// 请假类型
        tv_kaishiriqi.setText(detailDto.getBeginTime());// 开始时间
        tv_jieshuriqi.setText(detailDto.getEndTime());// 结束时间
        tv_qingjiatianshu.setText(detailDto.getLeaveDays());// 请假总天数
        tv_qingjiayuanyin.setText(detailDto.getCause());// 请假原因

        if (StringUtils.isEmpty(detailDto.getGroupName())) {// 所属部门
            ly_suoshubumen.setVisibility(View.GONE);
        } else {
            ly_suoshubumen.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(detailDto.getTitle())) {// 请假类型
            ly_qingjialeixing.setVisibility(View.GONE);
        } else {
            ly_qingjialeixing.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(detailDto.getBeginTime())) {// 开始时间
            ly_kaishiriqi.setVisibility(View.GONE);
        } else {
            ly_kaishiriqi.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(detailDto.getEndTime())) {// 结束时间
            ly_jieshuriqi.setVisibility(View.GONE);
        } else {
            ly_jieshuriqi.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(detailDto.getLeaveDays())) {// 请假天数
            ly_qingjiatianshu.setVisibility(View.GONE);
        } else {
            ly_qingjiatianshu.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(detailDto.getCause())) {// 请假原因
            ly_qingjiayuanyin.setVisibility(View.GONE);
        } else {
            ly_qingjiayuanyin.setVisibility(View.VISIBLE);
        }

        List<ImageDataCard> photos = detailDto.getSnapshots();
        if (photos != null && photos.size() > 0) {
            imageAdapter = new ImageAdapter(mContext, photos);
            // Thumbnail side is the screen width minus 16, divided by 5 with integer division. For
            // example, 1080 gives 1064 / 5 = 212, and Math.round leaves that int unchanged.
            int width = ActivityUtils.getWidth(mContext) - 16;
            int widths = Math.round(width / 5);
            imageAdapter.setWidHig(widths, widths);
            ly_photo.setAdapter(imageAdapter);
            ly_photo.setVisibility(View.VISIBLE);
        } else {
            ly_photo.setVisibility(View.GONE);
        }

        // Role 0 is the applicant, who only sees revoke. The bar is hidden as soon as any log
        // entry has a recordState other than "-1" or "0"; a null log list leaves it visible.
        if (flag == 0) {
            // 已有审批记录处理过时隐藏底部按钮
            for (int i = 0; detailDto.getHolidayRecordLogList() != null
                    && i < detailDto.getHolidayRecordLogList().size(); i++) {
            	LeaveDetailLogDto ldlogDto=detailDto.getHolidayRecordLogList().get(i);
            	if(!ldlogDto.getRecordState().equals("-1")&&!ldlogDto.getRecordState().equals("0")){
            		setVisibilityBottomLayout(View.GONE);
            		break;
            	}
			}
            btn_bohui.setVisibility(View.GONE);
            btn_zhuanjiao.setVisibility(View.GONE);
            btn_tongguo.setVisibility(View.GONE);
            verticalline1.setVisibility(View.GONE);
            verticalline2.setVisibility(View.GONE);
        } else {
            // Any other role sees reject, transfer and approve only while the intent's state is
            // "0"; revoke is hidden for them.
            if (!state.equals("0")) {// 状态值不是0
                setVisibilityBottomLayout(View.GONE);
            } else {// 隐藏撤销按钮
                tv_chexiao.setVisibility(View.GONE);
            }
        }

        // State "0" shows orange text and no icon, and "3" shows no icon and leaves the text color
        // unchanged. "1" shows the approved image, and every other value shows the rejected image.
        if (detailDto.getState().equals("0")) {// 待审批
            tv_status.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
            iv_status_img.setVisibility(View.GONE);
        } else if (detailDto.getState().equals("3")) {
        	iv_status_img.setVisibility(View.GONE);
        }
        else {
            iv_status_img.setVisibility(View.VISIBLE);
            tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
            if (detailDto.getState().equals("1")) {// "1" 已审批
                iv_status_img.setImageResource(R.drawable.leave_pic_approve);

            } else {
                iv_status_img.setImageResource(R.drawable.leave_pic_reject);
            }
        }
    }

    /**
     * 获取列表的数据
     * @param msg_arg1 请求类型
     */
    private void getData(final int msg_arg1) {
        // The session id is copied into URLs before the worker starts, so the request below uses
        // the current login.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // msg.what stays 0 when leaveId is empty or getLeaveDetail returns null, so the
                // handler goes to its failure branch.
                Message msg = handler.obtainMessage();
                msg.arg1 = msg_arg1;
                try {
                    if (StringUtils.isNotEmpty(leaveId)) {
                        leaveDetailDto = iLeaveBiz.getLeaveDetail(leaveId);
                        if (leaveDetailDto != null) {// 获取数据
                            whTasRecordLogs.clear();// 审批人
                            if (leaveDetailDto.getHolidayRecordLogList() != null
                                    && leaveDetailDto.getHolidayRecordLogList().size() > 0) {
                                whTasRecordLogs.addAll(leaveDetailDto.getHolidayRecordLogList());

                                // 1000 means the detail came with approval logs and 1001 means
                                // detail without logs. In both cases network_data records which
                                // hint to show if the detail turns out missing.
                                msg.what = 1000;
                                network_data = 0;
                            } else {// 没有数据
                                msg.what = 1001;
                                network_data = 1;
                            }
                        }

                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    // A failed request carries the exception's status as msg.what and the
                    // exception itself in msg.obj, for CommonUtils.dealCommonException in the
                    // handler.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } finally {
                    // Sending from finally guarantees the handler runs for every outcome, which is
                    // what resets sign to 0.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 根据网络是否通畅 返回的数据正常无，返回不同界面
     */
    private void showNullTip() {
        // Hint layouts are only used when no detail has loaded; otherwise setHintDisplay(2) shows
        // the normal content.
        if (leaveDetailDto == null) {
            setHintDisplay(network_data);// 界面的展示

            // Value 4 (request failed) binds the retry button. Values 0 and 1 make the top area
            // reload when tapped.
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {// 再次加载
                            @Override
                            public void onClick(View v) {
                                threadInitData();
                            }
                        });
            } else {
                linearTop.setOnClickListener(new View.OnClickListener() {// 再次加载
                            @Override
                            public void onClick(View v) {
                                threadInitData();
                            }
                        });
            }
        } else {// 正常
            setHintDisplay(2);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // sign is cleared first, whatever the message type, so a failed load never leaves
                // refresh and revoke blocked.
                sign = 0;
                switch (msg.arg1) {
                case COMMIT_CODE:// 撤销

                    // After a successful revoke the detail is reloaded to show the new state, and
                    // bSign makes leaving the screen report result code 1.
                    if (msg.what == 1000) {// 成功
                        threadInitData();
                        bSign = true;
                    } else {// 失败
                        ToastUtils.showMsgShort(mContext, "撤销失败，请稍后再试");
                    }
                    break;

                case 10001:
                    if (msg.what == 1000) {// 成功
                        setHeaderViewParameter(leaveDetailDto);
                        whTasRecordLogsAll.clear();
                        // The adapter's list is replaced as a whole on the main thread, then
                        // notifyDataSetChanged redraws the log rows.
                        whTasRecordLogsAll.addAll(whTasRecordLogs);
                        adapter.notifyDataSetChanged();
                    } else if (msg.what == 1001) {// 没有数据
                        // msg.what is rewritten to 1000 before the shared
                        // CommonUtils.dealCommonException call below, while revoke failures keep
                        // their original status.
                        msg.what = 1000;
                        setHeaderViewParameter(leaveDetailDto);
                    } else {// 失败
                        msg.what = 1000;
                    }
                    break;
                case 10003:
                    if (msg.what == 1000) {// 成功
                        setHeaderViewParameter(leaveDetailDto);
                        whTasRecordLogsAll.clear();
                        whTasRecordLogsAll.addAll(whTasRecordLogs);
                        adapter.notifyDataSetChanged();
                        xlistview.stopRefresh(true);
                    } else if (msg.what == 1001) {// 没有数据
                        // Unlike the first load, a refresh with no logs clears the previously
                        // shown list so stale entries disappear.
                        msg.what = 1000;
                        setHeaderViewParameter(leaveDetailDto);
                        whTasRecordLogsAll.clear();
                        adapter.notifyDataSetChanged();
                        xlistview.stopRefresh(true);
                    } else {// 失败
                        msg.what = 1000;
                        xlistview.stopRefresh(false);
                    }
                    break;

                default:
                    break;
                }
                // Runs for every message, revoke results included, and then showNullTip picks the
                // hint layout from leaveDetailDto.
                CommonUtils.dealCommonException(LeaveDetailActivity.this, msg, true);
                showNullTip();
            }

        };
    }

    /**
     * 提交
     */
    private void commit() {
        // The dialog is only shown if it is not already up, and it is dismissed in the worker's
        // finally block whether the call succeeded or failed.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setContent("正在提交...");
            loadingDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = COMMIT_CODE;
                try {
                    // 3 撤销
                    iLeaveBiz.checkLeave(leaveId, "3", "", "false", "", "leave");// 撤销此条请假
                    msg.what = 1000;
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = e.getStatus();
                    msg.obj = e;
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
        // Only a RESULT_OK from the approval screen closes this one, passing RESULT_OK on to the
        // caller; a cancelled approval leaves the detail open.
        if (requestCode == APPROVE_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here, with the same result rule as the back icon;
        // super.onKeyDown is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {// 表示按返回键 时的操作

            if (bSign) {
                setResult(1);
                finish();
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
