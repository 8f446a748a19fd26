/*
 * Shows today's plan visit list for the signed-in account as a paged, pull-to-refresh list, with a
 * header line that counts the items still pending. threadInitData, threadRefresh and
 * threadLoadMore set the busy flag and call getData, which fetches one page on a new thread and
 * posts a Message. The handler, running on the main looper, merges that page into the displayed
 * list, clears the busy flag, redraws the header and picks the empty-list hint. Taps and buttons
 * open other activities by request code, and onActivityResult updates or reloads the list from
 * what they return. init must run before setListener because the buttons it wires are created in
 * init.
 */
package cn.mellerex.waiqin.android.modularvisit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularvisit.activity.AddVisitPlanActivity;
import cn.mellerex.waiqin.android.modularvisit.activity.SignInOffActivity;
import cn.mellerex.waiqin.android.modularvisit.adapter.VisitPlanOfTodayAdapter;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTaskList;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanVisitFragment extends XListviewFragment implements IBaseMethod {
    // 每页显示的条数
    private int max = 10;
    /**
     * One-based page number for the next request; sent to the service as a string together with
     * max as the page size.
     */
    private int currentPage = 1;
    /**
     * Page count from the last response. threadLoadMore compares currentPage against it to decide
     * whether another fetch is needed.
     */
    private int totalPn = 0;
    /**
     * Pending count shown in the header. It is taken from each response and lowered by one locally
     * when a sign-off result comes back.
     */
    private int total = 0;
    private Handler handler;
    // 加载标志 0：空闲 1：正在加载
    private int sign = 0;
    // 拜访任务
    private List<VisitPlanDto> visitPlantList = new ArrayList<VisitPlanDto>();
    /**
     * Backing list of the adapter, changed only inside the handler and onActivityResult.
     * visitPlantList holds just the latest fetched page and is replaced by the worker thread.
     */
    private List<VisitPlanDto> visitPlantListAll = new ArrayList<VisitPlanDto>();
    private VisitPlanOfTodayAdapter visitPlanAdapter;

    private IVisitBiz iVisitBiz;

    private View headView, emptyView;

    private TextView tv_headView;
    private Button add_visitplan_btn, add_templan_btn;
    private Button commitBtn;
    /**
     * Index into visitPlantListAll of the row last opened for sign-in; onActivityResult reads it
     * back to update or remove that row.
     */
    public int currentPosition;
    private FragmentActivity mContext;

    /**
     * Lets the host react to the bottom button; commitBtn always passes 1.
     */
    public interface PlanVisitFragmentCall {
        public void selectedPageFromPlanVisitFragment(int planVisit);
    }

    public PlanVisitFragmentCall iCallback;

    public void setCallback(PlanVisitFragmentCall callback) {
        this.iCallback = callback;
    }

    public PlanVisitFragment() {
        super();
    }

    // 客户 自定义类型
    public String name_typle = "客户";
    // 拜访 自定义活动
    public String action_typle = "拜访";
    // 空列表提示类型 0：有数据 1：无计划 4：加载出错
    private int network_data = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a FragmentActivity, or this cast throws ClassCastException;
        // mContext is also the activity that launches every child screen.
        mContext = (FragmentActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are created in init, so setListener must follow it; initHandler runs before
        // threadInitData so the first result has a handler to land on.
        injectView();
        init();
        setListener();
        initHandler();
        threadInitData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onFragmentCreate(View convertView) {
    }

    /**
     * Nothing is saved here; the list is fetched again through threadInitData whenever
     * onActivityCreated runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Views are looked up in init instead, as they come from layouts inflated there.
     */
    @Override
    public void injectView() {
    }

    @Override
    public void setListener() {

        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(mContext, AddVisitPlanActivity.class);
                // The custom action and object labels travel with the request so the next screen
                // uses the same wording; the reply comes back under request code 4098.
                intent.putExtra("TYPLE", 1);
                intent.putExtra("ACTION_TYPLE", action_typle);
                intent.putExtra("NAEM_TYPLE", name_typle);
                mContext.startActivityForResult(intent, 4098);
            }
        });

        add_templan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent add_cus = new Intent(mContext, CustomerMainActivity.class);
                List<Long> customerIds = new ArrayList<Long>();
                add_cus.putExtra("SHOW_TYPE", 2);
                // An empty id list is sent with SHOW_TYPE 2; the picker's reply comes back under
                // request code 4097.
                add_cus.putExtra("customerIds", (Serializable) customerIds);
                mContext.startActivityForResult(add_cus, 4097);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The callback is optional; with none set the button does nothing.
                if (iCallback != null) {
                    iCallback.selectedPageFromPlanVisitFragment(1);
                }
            }
        });
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // sign is 1 while a fetch is in flight, so a second pull is refused and the
                // spinner stopped instead of starting an overlapping request.
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, final int arg2, long arg3) {
                // Position 0 is not treated as a plan row, so every other position is shifted down
                // by one to index visitPlantListAll; position 3 opens item 2.
                if (arg2 == 0) {
                    return;
                }
                if (sign == 0) {
                    if (arg2 > 0) {
                        currentPosition = (arg2 - 1);
                        Intent intent = new Intent(mContext, SignInOffActivity.class);
                        // Reads from the displayed list, not visitPlantList, because only the
                        // former matches what the user sees after several pages are merged.
                        intent.putExtra("visitTaskId", visitPlantListAll.get(currentPosition).visitTaskId);
                        mContext.startActivityForResult(intent, 4100);
                    }
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void init() {

        //***** 获取账户的自定义数据
        name_typle = LoginInfo.getCusObject(mContext);
        // Empty account settings fall back to the default labels, so the header and buttons never
        // show blank words.
        if (StringUtils.isEmpty(name_typle)) {
            name_typle = "客户";
        }
        action_typle = LoginInfo.getCusAction(mContext);
        if (StringUtils.isEmpty(action_typle)) {
            action_typle = "拜访";
        }
        iVisitBiz = new VisitBizImpl();
        // Built once with total still 0; the handler rebuilds this text after every load.
        headView = getActivity().getLayoutInflater().inflate(
                R.layout.modular_visit_planvisitfragment_head, null);
        tv_headView = (TextView) headView.findViewById(R.id.tv_planvisit_head);
        // Header text is prefix, count, then object label, with only the count coloured. With
        // action "拜访" and total 5, s2 has 5 characters, so the span covers indices 5 to 6, that is
        // the digit "5".
        final String s2 = "今日待" + action_typle;
        final String s1 = "" + total;
        final String s3 = s2 + s1 + "个" + name_typle;
        int startIndex = s2.length();
        int endIndex = s2.length() + s1.length();
        ColorStateList colors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
        SpannableStringBuilder builder = new SpannableStringBuilder(s3);
        TextAppearanceSpan highlightSpanWhite = new TextAppearanceSpan(null, 0, 0, colors, null);
        builder.setSpan(highlightSpanWhite, startIndex, endIndex, 0);
        tv_headView.setText(builder);
        setLy_view(headView);

        // 空计划提示
        emptyView = mContext.getLayoutInflater().inflate(
                R.layout.modular_visit_planvisit_emptyview, null);
        // These buttons live in the empty view, so they are visible only when the list has no
        // rows.
        add_visitplan_btn = (Button) emptyView.findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("添加" + action_typle + "计划");
        add_templan_btn = (Button) emptyView.findViewById(R.id.add_templan_btn);
        add_templan_btn.setText("添加临时" + action_typle);
        String tip = "暂无今日" + action_typle + "计划，您可以";
        setTextClickTip(tip);
        setXlistviewEmtryView(emptyView);
        View viewCommonCommit = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_commit_btn, null);
        commitBtn = (Button) viewCommonCommit
                .findViewById(R.id.btn_commit_fullscreen);
        // The background comes from another library's R class rather than this app's.
        commitBtn.setBackgroundResource(cn.mellerex.libupdater.R.color.white);
        commitBtn.setTextColor(getResources().getColor(R.color.notice_person_number));
        commitBtn.setText("计划管理");
        setBottomLayout(viewCommonCommit);
    }

    @Override
    public void threadInitData() {
        // Marks busy, restarts from page 1 and sets hint state 0 before the fetch; arg1 10001
        // tells the handler to replace the list.
        sign = 1;
        currentPage = 1;
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        currentPage++;
        // currentPage is raised first. If page 1 was the only page, nothing is fetched. Otherwise
        // the fetch happens only while currentPage is at most totalPn: with totalPn 3, pages 2 and
        // 3 load, and the next call stops at once.
        if ((currentPage - 1) == 1 && totalPn == 1) {
            xlistview.stopLoadMore();
            sign = 0;
        } else {
            if (currentPage <= totalPn) {
                getData(10002);
            } else {
                xlistview.stopLoadMore();
                sign = 0;
            }
        }
    }

    @Override
    public void threadRefresh() {
        // Same as threadInitData but with arg1 10003, so the handler also ends the pull-to-refresh
        // animation; no hint is set beforehand.
        sign = 1;
        currentPage = 1;
        getData(10003);
    }

    // 在子线程中加载数据
    private void getData(final int msg_arg1) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // arg1 carries which caller started the load and what carries the outcome: 1000
                // for rows, 1001 for an empty page.
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    VisitTaskList visitTaskListDto = new VisitTaskList();
                    visitTaskListDto = iVisitBiz.visitPlanList(null, null,
                            "" + currentPage, "" + max);
                    // Paging fields are written on the worker thread and read later on the main
                    // thread by the handler and threadLoadMore.
                    totalPn = visitTaskListDto.totalPage;
                    total = visitTaskListDto.total;
                    // Empties the previous page's list object before the reference is swapped; its
                    // items were already copied into visitPlantListAll by the handler.
                    visitPlantList.clear();
                    visitPlantList = visitTaskListDto.visitTaskList;
                    // A null or empty page both count as "no plan" and set hint state 1.
                    if (visitPlantList != null && visitPlantList.size() > 0) {
                        msg.what = 1000;
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    // 拜访功能加载出错
                    network_data = 4;
                    // Even after this return the finally block still posts the message, with what
                    // left at 0, so the handler takes its neither-1000-nor-1001 branch and
                    // showNullTip sees state 4.
                    return;
                } finally {
                    // Creates the handler on demand if a load finishes before one exists.
                    if (null == handler) {
                        // 解决空指针异常
                        initHandler();
                    }
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void initHandler() {
        // Tying the handler to the application's main looper makes handleMessage run on the UI
        // thread although messages come from worker threads.
        handler = new Handler(WorkAssistApplication.getContext()
                .getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                // Every reply, good or failed, clears the busy flag so refresh, load-more and row
                // taps are accepted again.
                sign = 0;
                switch (msg.arg1) {

                    case 10001: // 初始化
                        // On an initial load the list is replaced only for 1000 or 1001; after a
                        // failure the old rows stay and showNullTip decides the hint.
                        setHintDisplay(2);
                        if (msg.what == 1000) {
                            visitPlantListAll.clear();
                            visitPlantListAll.addAll(visitPlantList);
                            if (visitPlanAdapter == null) {
                                visitPlanAdapter = new VisitPlanOfTodayAdapter(
                                        mContext, visitPlantListAll, false);
                                xlistview.setAdapter(visitPlanAdapter);
                            } else {
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                        }
                        if (msg.what == 1001) {
                            visitPlantListAll.clear();
                            if (visitPlanAdapter == null) {
                                visitPlanAdapter = new VisitPlanOfTodayAdapter(
                                        mContext, visitPlantListAll, false);
                                xlistview.setAdapter(visitPlanAdapter);
                            } else {
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case 10002: // 加载更多
                        // A successful page is appended to the displayed rows. Any other result
                        // moves currentPage back one so the next load-more asks for the same page
                        // again, and hands the message to the shared error handler.
                        if (msg.what == 1000) {
                            visitPlantListAll.addAll(visitPlantList);
                            if (visitPlanAdapter == null) {
                                visitPlanAdapter = new VisitPlanOfTodayAdapter(
                                        mContext, visitPlantListAll, false);
                                xlistview.setAdapter(visitPlanAdapter);
                            } else {
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                        } else {
                            currentPage--;
                            CommonUtils.dealCommonException(
                                    getActivity(), msg, true);
                        }
                        xlistview.stopLoadMore();
                        break;
                    case 10003: // 刷新
                        // Refresh replaces all rows; the spinner gets true after 1000 or 1001 and
                        // false otherwise.
                        if (msg.what == 1000) {
                            visitPlantListAll.clear();
                            visitPlantListAll.addAll(visitPlantList);

                            if (visitPlanAdapter == null) {
                                visitPlanAdapter = new VisitPlanOfTodayAdapter(
                                        mContext, visitPlantListAll, false);
                                xlistview.setAdapter(visitPlanAdapter);
                            } else {
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                            xlistview.stopRefresh(true);
                        } else if (msg.what == 1001) {
                            visitPlantListAll.clear();
                            if (visitPlanAdapter == null) {
                                visitPlanAdapter = new VisitPlanOfTodayAdapter(
                                        mContext, visitPlantListAll, false);
                                xlistview.setAdapter(visitPlanAdapter);
                            } else {
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                            xlistview.stopRefresh(true);
                        } else {
                            xlistview.stopRefresh(false);
                        }
                        break;
                }
                //*** 更新头
                final String s2 = "今日待" + action_typle;
                final String s1 = "" + total;
                final String s3 = s2 + s1 + "个" + name_typle;
                // Same span rule as in init, so the header always reflects the latest total from
                // the server.
                int startIndex = s2.length();
                int endIndex = s2.length() + s1.length();
                ColorStateList colors = ColorStateList.valueOf(mContext.getResources().getColor(R.color.notice_person_number));
                SpannableStringBuilder builder = new SpannableStringBuilder(s3);
                TextAppearanceSpan highlightSpanWhite = new TextAppearanceSpan(
                        null, 0, 0, colors, null);
                builder.setSpan(highlightSpanWhite, startIndex, endIndex, 0);
                tv_headView.setText(builder);
                //*** 显示空提示
                showNullTip();
            }
        };
    }

    /**
     * With no rows the hint follows network_data, the status of the last fetch; with rows, state 2
     * is used. State 4 also arms the retry button.
     */
    private void showNullTip() {
        if (visitPlantListAll == null || visitPlantListAll.size() == 0) {
            setHintDisplay(network_data);
            if (network_data == 4) {
                // Retry reuses the full initial load, so paging restarts from page 1.
                btn_again_load.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4100:
                // Only results from the sign-in screen with RESULT_OK and data are handled;
                // signInfo defaults to -1, which matches no case.
                if (data != null && mContext.RESULT_OK == resultCode) {
                    int signType = data.getIntExtra("signInfo", -1);
                    switch (signType) {
                        case 1:
                            // If the remembered row no longer exists, for example after the list
                            // was reloaded, the whole list is fetched again instead of indexing
                            // past its end.
                            if (visitPlantListAll == null || visitPlantListAll.size() <= currentPosition) {
                                threadInitData();
                            } else {
                                visitPlantListAll.get(currentPosition).signState = signType;
                                // A sign-in marks the row locally with the current device time
                                // rather than reloading from the server.
                                visitPlantListAll.get(currentPosition).signInTime = DateUtils.toTime(new Date(), "yyyy-MM-dd HH:mm:ss");
                                visitPlanAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 2:
                            if (visitPlantListAll == null || visitPlantListAll.size() <= currentPosition) {
                                if (handler == null) {
                                    initHandler();
                                }
                                threadInitData();
                            } else {
                                // A sign-off takes the row out of today's pending count: total
                                // drops by one and the header is redrawn with the same span rule.
                                total--;
                                final String s2 = "今日待" + action_typle;
                                final String s1 = "" + total;
                                final String s3 = s2 + s1 + "个" + name_typle;
                                int startIndex = s2.length();
                                int endIndex = s2.length() + s1.length();
                                ColorStateList colors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
                                SpannableStringBuilder builder = new SpannableStringBuilder(s3);
                                TextAppearanceSpan highlightSpanWhite = new TextAppearanceSpan(
                                        null, 0, 0, colors, null);
                                builder.setSpan(highlightSpanWhite, startIndex, endIndex, 0);
                                tv_headView.setText(builder);
                                // Removing the row shifts later rows up, so any later
                                // currentPosition refers to the new order.
                                visitPlantListAll.remove(currentPosition);
                                visitPlanAdapter.notifyDataSetChanged();
                                // When the count reaches 0 the no-plan hint (state 1) is shown
                                // without another fetch.
                                if (total == 0) {
                                    setHintDisplay(1);
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                // Any other request code reloads from page 1 when the child screen returns one of
                // these three result codes.
                if (resultCode == 518 || resultCode == 532 || resultCode == 4099) {
                    threadInitData();
                }
                break;
        }
    }

}
