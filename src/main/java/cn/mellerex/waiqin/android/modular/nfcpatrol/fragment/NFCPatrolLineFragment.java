/*
 * Shows today's pending patrol lines in a pull-to-refresh list with a header giving their count.
 * onActivityCreated runs init, setListener, initHandler and then threadInitData. getData fetches a
 * page on a worker thread into visitingLineDtos and posts a Message: arg1 carries the request kind
 * (10001 initial, 10002 load more, 10003 refresh) and what carries the outcome (1000 data, 1001
 * empty, otherwise an exception status). The handler copies the page into visitingLineDtoAll,
 * which backs the adapter, then updates the header and empty-state hints. The sign field acts as a
 * busy flag that the listeners check before starting another request.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modular.nfcpatrol.activity.NFCLineDetailActivity;
import cn.mellerex.waiqin.android.modular.nfcpatrol.adapter.NFCVisitingTodayPlanLineAdapter;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl.NFCPatrolBizImpl;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineListDto;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NFCPatrolLineFragment extends XListviewFragment implements IBaseMethod {

    /**
     * Created in initHandler; the worker thread in getData posts to it, so initHandler must run
     * before the first getData call.
     */
    private Handler handler;
    /**
     * Assigned in onAttach; the cast assumes the host activity is a FragmentActivity.
     */
    private FragmentActivity mContext;
    private View headView;
    private TextView tv_headView;
    /**
     * Set only from a non-empty server response; after any result the header counts
     * visitingLineDtoAll instead.
     */
    private int total = 0; //数据总量
    private int sign=0; //加载的标示 0表示没有加载 1表示正在加载

    /**
     * Holds only the most recently fetched page; written on the worker thread and read by the
     * handler.
     */
    private List<VisitingLineDto> visitingLineDtos = new ArrayList<VisitingLineDto>(); //请求网络数据集合
    /**
     * Passed to the adapter as its data, so it is changed in place with clear and addAll rather
     * than reassigned.
     */
    private List<VisitingLineDto> visitingLineDtoAll = new ArrayList<VisitingLineDto>(); //所有数据集合
    private NFCVisitingTodayPlanLineAdapter adapter;
    private INFCPatrolBiz iNFCPatrolBiz;//线路数据接口
    public int currentPosition;
    public String name_typle = "客户";
    public String action_typle = "拜访";
    /**
     * Outcome code handed to setHintDisplay when the list is empty: 0 after data, 1 after an empty
     * or null response, 4 after a CommonException.
     */
    private int network_data = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (FragmentActivity) activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: init inflates tv_headView, which the handler writes, and the handler must
        // exist before threadInitData posts to it.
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
    protected void onFragmentCreate(View view) {

    }

    @Override
    public void injectView() {

    }

    @Override
    public void setListener() {

        // While a request is running, the indicator is stopped at once so the list does not keep
        // spinning with no request behind it.
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if(sign==0){
                    threadRefresh();
                }else{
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is not a data row, so rows map to position - 1; for example, tapping
                // position 3 opens visitingLineDtoAll.get(2). Clicks are refused while a load may
                // be replacing the list.
                if (position != 0) {
                    if (sign == 0) {
                        if (position > 0) {
                            currentPosition = position - 1;
                            Intent intent = new Intent(mContext, NFCLineDetailActivity.class);
                            intent.putExtra("lineName", visitingLineDtoAll.get(currentPosition).getVisitRoutName());
                            intent.putExtra("lineStatus", visitingLineDtoAll.get(currentPosition).getVisitRoutUserStatus());
                            intent.putExtra("visitRoutUserId", visitingLineDtoAll.get(currentPosition).getVisitRoutUserId());
                            // The request goes through the host activity with code 0x1002;
                            // onActivityResult below checks only resultCode.
                            mContext.startActivityForResult(intent, 0x1002);
                        }
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }

            }
        });
    }

    @Override
    public void init() {
        // Labels come from the login info and fall back to the defaults when empty.
        name_typle = LoginInfo.getCusObject(mContext);
        if (StringUtils.isEmpty(name_typle)) {
            name_typle = "客户";
        }
        action_typle = LoginInfo.getCusAction(mContext);
        if (StringUtils.isEmpty(action_typle)) {
            action_typle = "拜访";
        }
        iNFCPatrolBiz = new NFCPatrolBizImpl();
        headView = getActivity().getLayoutInflater().inflate(R.layout.modular_visit_planvisitfragment_head, null);
        tv_headView = (TextView) headView.findViewById(R.id.tv_planvisit_head);

        // With action "拜访" and total 0 this builds "今日待拜访0条线路"; t1 has length 5 and t2 has length
        // 1, so the span covers characters 5 to 6, coloring only the count.
        String t1 = "今日待" + action_typle;
        String t2 = "" + total;
        String t3 = t1 + t2 + "条线路";
        int t1Length = t1.length();
        int t2Length = t2.length();
        ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
        SpannableStringBuilder style = new SpannableStringBuilder(t3);
        style.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null), t1Length, t1Length + t2Length, 0);
        tv_headView.setText(style);

        setLy_view(headView);
        setTextClickTip("暂无今日待" + action_typle + "线路");
    }


    @Override
    public void threadInitData() {
        // The busy flag is raised before the thread starts, so the listeners reject overlapping
        // requests from this point on.
        sign = 1;
        setHintDisplay(0);
        getData(10001);

    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    /**
     * 读取数据
     *
     * @param msg_arg 请求类型：10001初始化，10002加载更多，10003刷新
     */
    private void getData(final int msg_arg) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg;
                msg.what = 1000;
                try {
                    // An empty cursor asks for the first page. Load more passes the
                    // visitRoutUserId of the last row in the previous page as the cursor.
                    String cursorId = "";
                    if (msg_arg == 10002) { // 加载数据时使用
                        if (visitingLineDtos.size() > 0) {
                            cursorId = visitingLineDtos.get(visitingLineDtos.size() - 1).getVisitRoutUserId();
                        }
                    }
                    VisitingLineListDto lineListDto = iNFCPatrolBiz.getVisitingLineList(cursorId + "", null, null);
                    if (lineListDto != null) {
                        List<VisitingLineDto> newList = lineListDto.getVisitRoutUserList();
                        // An empty or null result is reported as 1001 and leaves visitingLineDtos
                        // unchanged, so a later load more reuses the old cursor.
                        if (newList != null && newList.size() > 0) {
                            total = lineListDto.total;
                            visitingLineDtos.clear();
                            visitingLineDtos.addAll(newList);
                            msg.what = 1000;
                            network_data = 0;
                        } else {
                            msg.what = 1001;
                            network_data = 1;
                        }

                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } finally {
                    // Sending in finally means the handler receives a message even when the
                    // request throws, so sign is cleared.
                    handler.sendMessage(msg);
                }
            }

        }).start();

    }

    /**
     * 处理数据请求结果
     */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the calling thread; it is created from
        // onActivityCreated, so handleMessage runs on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The flag is cleared before the isAdded check, so a detached fragment does not
                // stay marked as loading.
                sign = 0;
                if (!isAdded()) { // fragment已离开activity
                    return;
                }
                switch (msg.arg1) {
                    // An initial load replaces the whole list on success. On failure the list is
                    // kept, and showNullTip below picks the hint.
                    case 10001:
                        setHintDisplay(2);
                        if (msg.what == 1000) {
                            visitingLineDtoAll.clear();
                            visitingLineDtoAll.addAll(visitingLineDtos);
                            if (adapter == null) {
                                adapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitingLineDtoAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    // Load more appends the page, so 10 shown rows plus 10 fetched rows give 20.
                    // Any other outcome, including an empty page, goes to dealCommonException.
                    case 10002:

                        if (msg.what == 1000) {
                            visitingLineDtoAll.addAll(visitingLineDtos);
                            if (adapter == null) {
                                adapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitingLineDtoAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CommonUtils.dealCommonException(getActivity(), msg, true);
                        }
                        xlistview.stopLoadMore();
                        break;
                    // Refresh replaces the list, and stopRefresh receives whether it succeeded.
                    case 10003:
                        if (msg.what == 1000) {
                            visitingLineDtoAll.clear();
                            visitingLineDtoAll.addAll(visitingLineDtos);

                            if (adapter == null) {
                                adapter = new NFCVisitingTodayPlanLineAdapter(mContext, visitingLineDtoAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            xlistview.stopRefresh(true);
                        } else {
                            xlistview.stopRefresh(false);
                        }
                        break;
                }
                // The header is rebuilt from the loaded row count, so after load more it shows all
                // appended rows rather than the server total.
                String t1 = "今日待" + action_typle;
                String t2 = "" + visitingLineDtoAll.size();
                String t3 = t1 + t2 + "条线路";
                int t1Length = t1.length();
                int t2Length = t2.length();
                ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
                SpannableStringBuilder style = new SpannableStringBuilder(t3);
                style.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null), t1Length, t1Length + t2Length, 0);
                tv_headView.setText(style);
                showNullTip();
            }
        };
    }

    /**
     * 无数据时显示提示
     */
    private void showNullTip() {
        // When the list is empty, network_data selects the hint. After an exception (4), the retry
        // button reloads. In any other case, a click on linearTop reloads from the first page.
        if (visitingLineDtoAll == null || visitingLineDtoAll.size() == 0) {
            tv_headView.setVisibility(View.VISIBLE);
            if (network_data == 1) {
                setTextClickTip("暂无线路拜访");
            }
            setHintDisplay(network_data);
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 reloads from the first page; other result codes are ignored.
        switch (resultCode) {
            case 1:
                threadInitData();
                break;
        }
    }


}
