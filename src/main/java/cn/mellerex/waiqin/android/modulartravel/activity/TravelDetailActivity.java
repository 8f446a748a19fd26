/*
 * Shows one travel request fetched by the id in the launching intent, and lets the user revoke it
 * or open an approval screen for it. getData runs the fetch on a worker thread and posts a Message
 * whose arg1 names the operation and whose what holds the outcome. initHandler's handler then
 * fills the header and log list on the main thread. The sign field blocks a new refresh or revoke
 * while a fetch is running. bSign records a successful revoke so that leaving the screen returns
 * result 1.
 */
package cn.mellerex.waiqin.android.modulartravel.activity;

import android.app.Activity;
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
import cn.mellerex.waiqin.android.modularleave.activity.LeaveStatusActivity;
import cn.mellerex.waiqin.android.modularleave.adapter.LeaveDetailAdapter;
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;
import cn.mellerex.waiqin.android.modulartravel.biz.ITravelBiz;
import cn.mellerex.waiqin.android.modulartravel.biz.impl.TravelBizImpl;
import cn.mellerex.waiqin.android.modulartravel.dto.TravelDetailDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差详情
 *
 */
public class TravelDetailActivity extends XListViewActivity{
    /**
     * Request code for the status screen opened by the three approval buttons; onActivityResult
     * acts only on this code.
     */
    private static final int APPROVE_CODE = 2; // 审批
    /**
     * Used as msg.arg1 for the revoke result; it must differ from 10001 and 10003 so the handler
     * switch sends it to its own branch.
     */
    private static final int COMMIT_CODE = 1; // 提交

    private Context mContext;
    private LoadingDialog loadingDialog;

    private ILeaveBiz iLeaveBiz;
    private ITravelBiz iTravelBiz;

    /**
     * Assigned by the worker thread in getData and read by the handler only after that thread
     * posts its message. A CommonException keeps the previous value, and a null result from the
     * biz call replaces it with null.
     */
    private TravelDetailDto travelDetailDto;

    private View headerView, bottomView;

    private TextView tv_name, tv_suoshubumen, tv_kaishiriqi, tv_jieshuriqi, tv_qingjiatianshu, tv_qingjiayuanyin, tv_status;
    private TextView tv_chufadi, tv_mudidi;
    private LinearLayout ly_suoshubumen, ly_kaishiriqi, ly_jieshuriqi, ly_qingjiatianshu, ly_qingjiayuanyin;
    private RelativeLayout ly_chufadi, ly_mudidi;
    private ImageView iv_status_img;
    private TextView tv_chexiao, btn_bohui, btn_zhuanjiao, btn_tongguo;

    private LeaveDetailAdapter adapter;

    private View verticalline1, verticalline2;

    private GridView ly_photo ;

    private ImageAdapter imageAdapter;
    /**
     * 是否正在加载数据 0:空闲，1：加载中
     */
    private int sign = 0;

    /**
     * Hint code that showNullTip passes to setHintDisplay when no detail is held: 0 means logs
     * arrived, 1 means none did, 4 means a CommonException.
     */
    private int network_data = 0;

    /**
     * Backing list of the adapter, changed only on the main thread by the handler. The second list
     * below is a staging copy that the worker thread fills.
     */
    private List<LeaveDetailLogDto> whTasRecordLogsAll = new ArrayList<LeaveDetailLogDto>();
    private List<LeaveDetailLogDto> whTasRecordLogs = new ArrayList<LeaveDetailLogDto>();

    private String travelId;

    /**
     * Read from the "role" extra and defaulting to 0. With 0 only the revoke button can show; any
     * other value enables the approval buttons.
     */
    private int flag = 0;// 角色

    /**
     * Compared with equals in setHeaderViewParameter when flag is not 0, so the "state" extra must
     * be present in that case.
     */
    private String state;

    /**
     * Set after a successful revoke; the back arrow and back key then return result 1 instead of
     * no result.
     */
    private boolean bSign = false;// 是否需要刷新列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectView();
        // init must run before setListener and must create the handler before threadInitData
        // starts a worker thread that posts to it.
        init();
        setListener();
    }

    @Override
    public void injectView() {
    }

    @Override
    public void init() {
        setTitle("详情");
        travelId = getIntent().getStringExtra("travelId");

        // finish() does not return from init, so the rest of the method still runs; getData's
        // isNotEmpty check then skips the request but still posts a message.
        if (StringUtils.isEmpty(travelId)) {
            ToastUtils.showMsgLong(this, "没找到该条出差详情");
            finish();
        }

        flag = getIntent().getIntExtra("role", 0);
        state = getIntent().getStringExtra("state");

        mContext = this;
        iTravelBiz = new TravelBizImpl();
        iLeaveBiz = new LeaveBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息…");

        // The handler and adapter are built before the first load. The header is added in
        // initHeaderView before the adapter is attached below.
        initHandler();
        adapter = new LeaveDetailAdapter(mContext, whTasRecordLogsAll);

        initHeaderView();
        xlistview.setAdapter(adapter);

        initBottomView();
        threadInitData();
    }

    @Override
    public void setListener() {
        // 设置下拉刷新
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh starts only when no fetch is in flight; otherwise the pull indicator
                // is stopped at once.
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
        // Marks the screen busy and uses operation 10001, which the handler treats as a first load
        // without touching the pull indicator.
        sign = 1;
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        // Operation 10003 makes the handler also stop the pull-refresh indicator, with true on
        // success and false on failure.
        sign = 1;
        getData(10003);
    }

    @Override
    public void threadLoadMore() {

    }

    /**
     * 初始化头视图
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(
                R.layout.modular_travel_detail_headerview, null);

        ly_suoshubumen = (LinearLayout) headerView.findViewById(R.id.ly_suoshubumen);
        ly_kaishiriqi = (LinearLayout) headerView.findViewById(R.id.ly_kaishiriqi);
        ly_jieshuriqi = (LinearLayout) headerView.findViewById(R.id.ly_jieshuriqi);
        ly_qingjiatianshu = (LinearLayout) headerView.findViewById(R.id.ly_qingjiatianshu);
        ly_qingjiayuanyin = (LinearLayout) headerView.findViewById(R.id.ly_qingjiayuanyin);
        ly_chufadi = (RelativeLayout) headerView.findViewById(R.id.ly_chufadi);
        ly_mudidi = (RelativeLayout) headerView.findViewById(R.id.ly_mudidi);

        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_status = (TextView) headerView.findViewById(R.id.tv_status);
        iv_status_img = (ImageView) headerView.findViewById(R.id.iv_status_img);
        tv_suoshubumen = (TextView) headerView.findViewById(R.id.tv_suoshubumen);
        tv_chufadi = (TextView) headerView.findViewById(R.id.tv_chufadi);
        tv_mudidi = (TextView) headerView.findViewById(R.id.tv_mudidi);
        tv_kaishiriqi = (TextView) headerView.findViewById(R.id.tv_kaishiriqi);
        tv_jieshuriqi = (TextView) headerView.findViewById(R.id.tv_jieshuriqi);
        tv_qingjiatianshu = (TextView) headerView.findViewById(R.id.tv_qingjiatianshu);
        tv_qingjiayuanyin = (TextView) headerView.findViewById(R.id.tv_qingjiayuanyin);

        ly_photo = (GridView) headerView.findViewById(R.id.ly_photo);

        // Passing false makes the header unselectable in the list.
        xlistview.addHeaderView(headerView, null, false);
    }

    private void initBottomView() {
        // The base class inflates the bottom bar from the leave module's layout and returns it.
        bottomView = setBottomLayout(R.layout.modular_leave_detail_bottom_view);
        tv_chexiao = (TextView) bottomView.findViewById(R.id.tv_chexiao);
        btn_bohui = (TextView) bottomView.findViewById(R.id.tv_bohui);
        btn_zhuanjiao = (TextView) bottomView.findViewById(R.id.tv_zhuanjiao);
        btn_tongguo = (TextView) bottomView.findViewById(R.id.tv_tongguo);

        verticalline1 = bottomView.findViewById(R.id.verticalline1);
        verticalline2 = bottomView.findViewById(R.id.verticalline2);

        // Revoke is refused while a fetch is running, because its success reloads the data through
        // threadInitData.
        tv_chexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sign == 0) {
                    commit();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
            }
        });

        // The three approval buttons open the same status screen with the travel id under
        // "leaveId" and differ only in type: 2 here, 3 and 1 below. All use APPROVE_CODE, so their
        // results are handled alike.
        btn_bohui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", travelId);
                intent.putExtra("type", 2);
                intent.putExtra("modular", "travel");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });

        btn_zhuanjiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", travelId);
                intent.putExtra("type", 3);
                intent.putExtra("modular", "travel");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });

        btn_tongguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LeaveStatusActivity.class);
                intent.putExtra("leaveId", travelId);
                intent.putExtra("type", 1);
                intent.putExtra("modular", "travel");
                startActivityForResult(intent, APPROVE_CODE);
            }
        });

        ImageView imageBack = getImageBack();
        // Behaves like onKeyDown: result 1 after a revoke, no result otherwise.
        imageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (bSign) {
                    setResult(1);
                    finish();
                } else {
                    finish();
                }
            }
        });
        // The bar stays hidden until a detail loads; setHeaderViewParameter makes it visible and
        // then may hide it again.
        setVisibilityBottomLayout( View.GONE);
    }

    /**
     * Called by the handler on each load that produced a detail; it fills text fields and hides
     * every row whose value is empty.
     */
    private void setHeaderViewParameter(TravelDetailDto travelDetailDto) {
        // 进入的时候,如果是草稿或被退回的,底部撤销按钮
        setVisibilityBottomLayout( View.VISIBLE);
        setTitle(travelDetailDto.getOwnerName() + "的出差");
        tv_name.setText(travelDetailDto.getOwnerName());
        tv_status.setText(travelDetailDto.getStateName());
        tv_suoshubumen.setText(travelDetailDto.getGroupName());

        tv_kaishiriqi.setText(travelDetailDto.getBeginTime());
        tv_jieshuriqi.setText(travelDetailDto.getEndTime());
        tv_qingjiatianshu.setText(travelDetailDto.getLeaveDays());
        tv_qingjiayuanyin.setText(travelDetailDto.getCause());

        tv_chufadi.setText(travelDetailDto.getStartPoint());
        tv_mudidi.setText(travelDetailDto.getDestination());
        if (StringUtils.isEmpty(travelDetailDto.getGroupName())) {
            ly_suoshubumen.setVisibility(View.GONE);
        } else {
            ly_suoshubumen.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getBeginTime())) {
            ly_kaishiriqi.setVisibility(View.GONE);
        } else {
            ly_kaishiriqi.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getEndTime())) {
            ly_jieshuriqi.setVisibility(View.GONE);
        } else {
            ly_jieshuriqi.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getLeaveDays())) {
            ly_qingjiatianshu.setVisibility(View.GONE);
        } else {
            ly_qingjiatianshu.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getCause())) {
            ly_qingjiayuanyin.setVisibility(View.GONE);
        } else {
            ly_qingjiayuanyin.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getStartPoint())) {
            ly_chufadi.setVisibility(View.GONE);
        } else {
            ly_chufadi.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(travelDetailDto.getDestination())) {
            ly_mudidi.setVisibility(View.GONE);
        } else {
            ly_mudidi.setVisibility(View.VISIBLE);
        }

        List<ImageDataCard> photos= travelDetailDto.getSnapshots();
        if (photos != null && photos.size() > 0) {
            imageAdapter= new ImageAdapter(mContext,photos );
            // Each thumbnail is a fifth of the screen width minus 16. The division is on ints, so
            // the value is already truncated before Math.round; for example 1080 gives 1064 / 5 =
            // 212.
            int width= (ActivityUtils.getWidth(mContext)-16);
            int widths= Math.round(width/5);
            imageAdapter.setWidHig(widths, widths);
            ly_photo.setAdapter(imageAdapter);
            ly_photo.setVisibility(View.VISIBLE);
        } else {
            ly_photo.setVisibility(View.GONE);
        }

        // For role 0 the bar is hidden as soon as any log has a recordState other than "-1" or
        // "0". For example, states "0" then "1" hide it at the second log. The approval buttons
        // and dividers are always hidden here, leaving revoke as the only choice.
        if (flag == 0) {
            // 根据操作决定显示哪个按钮
            for (int i = 0; travelDetailDto.getTravelRecordLogList() != null
                    && i < travelDetailDto.getTravelRecordLogList().size(); i++) {
                LeaveDetailLogDto ldlogDto = travelDetailDto.getTravelRecordLogList().get(i);
                // getRecordState must not be null, since equals is called on it.
                if (!ldlogDto.getRecordState().equals("-1")
                        && !ldlogDto.getRecordState().equals("0")) {
                    setVisibilityBottomLayout( View.GONE);
                    break;
                }
            }
            btn_bohui.setVisibility(View.GONE);
            btn_zhuanjiao.setVisibility(View.GONE);
            btn_tongguo.setVisibility(View.GONE);
            verticalline1.setVisibility(View.GONE);
            verticalline2.setVisibility(View.GONE);
        } else {
            // For other roles the bar shows only when the intent state is "0", and then revoke is
            // hidden so that only the approval buttons remain.
            if (!state.equals("0")) {
                setVisibilityBottomLayout( View.GONE);
            } else {
                tv_chexiao.setVisibility(View.GONE);
            }
        }

        // State "0" gets orange text and no icon, and "3" hides the icon with the text color left
        // unchanged. "1" shows the approve image, and any other state shows the reject image, both
        // with leave_type_color.
        if (travelDetailDto.getState().equals("0")) {// 根据状态设置状态颜色和图标
            tv_status.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
            iv_status_img.setVisibility(View.GONE);
        } else if (travelDetailDto.getState().equals("3")) {
            iv_status_img.setVisibility(View.GONE);
        } else {
            iv_status_img.setVisibility(View.VISIBLE);
            tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
            if (travelDetailDto.getState().equals("1")) {
                iv_status_img.setImageResource(R.drawable.leave_pic_approve);
            } else {
                iv_status_img.setImageResource(R.drawable.leave_pic_reject);
            }
        }
    }

    /**
     * 获取数据
     * @param msg_arg1 操作号
     */
    private void getData(final int msg_arg1) {
        // The session id is copied into the shared static URLs.jsessionId before the request
        // thread starts.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The message is sent in finally, so the handler always runs and clears sign, even
                // when the request fails.
                Message msg = handler.obtainMessage();
                msg.arg1 = msg_arg1;

                try {
                    if (StringUtils.isNotEmpty(travelId)) {
                        // 调用access层获取数据
                        travelDetailDto = iTravelBiz.getTravelDetail(travelId);
                        // When the biz call returns null, what stays at 0 and network_data keeps
                        // its old value; the handler then takes its error branch.
                        if (travelDetailDto != null) {

                            // The staging list is rebuilt here on the worker thread; the handler
                            // copies it into the adapter's list on the main thread.
                            whTasRecordLogs.clear();
                            if ((travelDetailDto.getTravelRecordLogList() != null
                                    && travelDetailDto.getTravelRecordLogList().size() > 0)) {
                                whTasRecordLogs.addAll(travelDetailDto.getTravelRecordLogList());
                                // what is 1000 when logs came back and 1001 when the detail has
                                // none.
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
                    // The exception's status and the exception itself go to
                    // CommonUtils.dealCommonException in the handler, and network_data 4 selects
                    // the retry button in showNullTip.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } finally {
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * 数据为空时的逻辑
     */
    private void showNullTip() {
        // Runs after every handler message. With no detail held it shows hint network_data and
        // wires a reload: on btn_again_load after an exception, otherwise on linearTop. With a
        // detail held it shows hint state 2.
        if (travelDetailDto == null) {
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            } else {
                linearTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            }
        } else {
            setHintDisplay(2);
        }
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before the switch, so any message, success or failure, frees the busy
                // gate.
                sign = 0;

                switch (msg.arg1) {
                case COMMIT_CODE:
                    // A successful revoke reloads the detail as a first load and marks the caller
                    // for a refresh on exit.
                    if (msg.what == 1000) {
                        threadInitData();
                        bSign = true;
                    } else {
                        ToastUtils.showMsgShort(mContext, "撤销失败，请稍后再试");
                    }
                    break;

                case 10001:
                    if (msg.what == 1000) {
                        setHeaderViewParameter(travelDetailDto);
                        whTasRecordLogsAll.clear();
                        whTasRecordLogsAll.addAll(whTasRecordLogs);
                        adapter.notifyDataSetChanged();
                    } else if (msg.what == 1001) {
                        // For load operations what is forced to 1000 before the shared
                        // dealCommonException call below; only revoke messages keep their original
                        // status there.
                        msg.what = 1000;
                        setHeaderViewParameter(travelDetailDto);
                    } else {
                        msg.what = 1000;
                    }
                    break;

                case 10003:
                    if (msg.what == 1000) {
                        setHeaderViewParameter(travelDetailDto);

                        whTasRecordLogsAll.clear();
                        whTasRecordLogsAll.addAll(whTasRecordLogs);
                        adapter.notifyDataSetChanged();
                        xlistview.stopRefresh(true);
                    } else if (msg.what == 1001) {
                        msg.what = 1000;
                        setHeaderViewParameter(travelDetailDto);

                        whTasRecordLogsAll.clear();
                        adapter.notifyDataSetChanged();
                        xlistview.stopRefresh(true);
                    } else {
                        msg.what = 1000;
                        // A failed refresh stops the indicator with false and keeps whatever
                        // detail was already shown.
                        xlistview.stopRefresh(false);
                    }
                    break;
                }

                // Receives msg with obj holding the CommonException, if the worker thread caught
                // one.
                CommonUtils.dealCommonException(TravelDetailActivity.this, msg, true);
                showNullTip();
            }
        };
    }

    /**
     * 撤销出差申请
     */
    private void commit() {
        // The dialog is shown only if it is not already open, so repeated taps do not stack
        // dialogs.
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
                    // 撤销操作
                    iLeaveBiz.checkLeave(travelId, "3", "", "false", "",
                            "travel");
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
        switch (requestCode) {
        // When the status screen reports RESULT_OK, this screen forwards RESULT_OK and closes. Any
        // other result leaves it open without reloading.
        case APPROVE_CODE:
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event (repeat count 0) finishes the screen, with result 1 if a revoke
        // succeeded. super.onKeyDown is still called afterwards for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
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
