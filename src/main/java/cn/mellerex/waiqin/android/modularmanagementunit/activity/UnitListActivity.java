/*
 * Shows a paged list of units fetched from the server and, depending on the SHOW_TYPE_UNIT extra,
 * lets the user open a unit, pick one, or pick several and return them to the caller. Each load
 * (initial, refresh, load more) goes through getData, which fetches one page of max rows on a
 * background thread into unitLists and posts a Message whose arg1 names the load kind. The Handler
 * built in initHandler merges that page into unitListAll, which backs UnitListAdapter, and then
 * updates the filter banner and the empty-state tip. The sign field is set before every fetch and
 * cleared in the Handler, and most click handlers refuse to act while it is set. Selection is kept
 * as an ordered id list plus an id-to-unit map, changed by adapter messages, select-all and the
 * selected-units screen, and turned into a list of UnitDto when handed on.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularmanagementunit.adapter.UnitListAdapter;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitRecordFilterDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位列表 Activity.
 *
 */
public class UnitListActivity extends XListViewActivity {

    /**
     * Request codes for startActivityForResult: CUS_REFRESH for the add-unit and unit-detail
     * screens, RECODE_SELECTED for the selected-units screen, CUS_CONDITIONSEARCH for the filter
     * screen; onActivityResult dispatches on them.
     */
    private final int CUS_REFRESH = 123;
    private final int RECODE_SELECTED = 124;
    private final int CUS_CONDITIONSEARCH = 125;

    /**
     * 选中客戶
     */
    public static final int CUSTOMER_CHECKED = 1;
    /**
     * 取消選中客戶
     */
    public static final int CUSTOMER_CANCEL = 2;


    /**
     * Result code 16, which onActivityResult accepts alongside RESULT_OK for CUS_REFRESH,
     * reloading the list in both cases.
     */
    public final int ADD_CUSTOMER_RESULTCODE = 16;

    private TextView tv_near_customer, tv_qbyd, tv_filter_type_title;
    private TextView tv_sure, tv_search;
    private Button add_visitplan_btn;

    private LinearLayout ly_near_customer, ly_filter_customer;
    private ImageView rightImageView, rightAlignImageView;
    private LinearLayout backLayout;
    private ImageView leftImageView;

    private UnitListAdapter adapter;
    private IUnitBiz iUnitBiz;
    private EditText searchEditText;
    /**
     * Busy flag: 1 while a fetch is in flight, 0 once the Handler has run; refresh, load more,
     * item clicks and the add buttons check it and show a wait toast instead of acting.
     */
    private int sign = 0;

    /**
     * unitLists holds only the most recently fetched non-empty page and is written by the worker
     * thread; unitListAll is what the adapter shows, built from those pages by the Handler on the
     * main thread.
     */
    private List<UnitDto> unitLists = new ArrayList<UnitDto>();
    private List<UnitDto> unitListAll = new ArrayList<UnitDto>();
    // 网络数据状态，决定提示的显示方式
    private int network_data = 0;

    /**
     * 0 fetches through getUnitList with the filter DTO; any other value uses getUnitListChoose,
     * which takes no filter.
     */
    private int personnelType;

    private Context mContext;
    /**
     * Page size, sent to the server as a string, e.g. "10".
     */
    private int max = 10;
    private UnitRecordFilterDto unitRecordFilterDto = new UnitRecordFilterDto();

    private String cusInfo = "";// 搜索关键字
    private int showType = 1;// 显示类型. 1为单位列表模式,2为单选模式,3为多选模式
    /**
     * unitIds keeps the chosen ids in selection order and maps holds the UnitDto for each id;
     * selectedUnits is rebuilt from the two just before it is handed to another screen or
     * returned, and each id in unitIds is looked up in maps at that point.
     */
    private List<String> unitIds = new ArrayList<String>();
    private Map<String, Object> maps = new HashMap<String, Object>();
    private List<UnitDto> selectedUnits = new ArrayList<UnitDto>();

    /**
     * Mode value passed to UnitListAdapter as its last argument; init sets it to 2 for
     * multi-select, otherwise it stays 1.
     */
    private int type = 1;
    /**
     * searchB is true while the keyword search bar is open and isConditionSearch while a filter
     * returned from the filter screen is in force; both choose the empty-data tip in showNullTip,
     * and isConditionSearch also shows the result-count banner.
     */
    private boolean searchB = false, isConditionSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init builds the views and starts the first load, and setListener then wires listeners
        // onto views that init obtained, so it must run after init.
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
        setTitle("单位列表");
        mContext = this;
        // Reads the display mode, the personnel type and any units the caller already selected;
        // those pre-populate unitIds and maps so the counter starts at their count and the adapter
        // receives them in maps.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showType = bundle.getInt("SHOW_TYPE_UNIT", 1);
            personnelType = bundle.getInt("personnelType", 0);
            // The self-checking flag is set only when extras exist; without extras the filter
            // keeps whatever a new UnitRecordFilterDto holds.
            unitRecordFilterDto.setSelfCheckingFlag("false"); // 列表默认查询非自检单位

            List<UnitDto> hasSelectedCustomers = (List<UnitDto>) bundle.getSerializable("unitList");
            if (hasSelectedCustomers != null && hasSelectedCustomers.size() > 0) {
                for (int i = 0; i < hasSelectedCustomers.size(); i++) {
                    UnitDto cusDto = hasSelectedCustomers.get(i);
                    unitIds.add(cusDto.getId());
                    maps.put(cusDto.getId(), cusDto);
                }
            }
        }

        // Title bar: the right image adds a unit, the right-aligned image opens the search bar,
        // and the left image is select-all, shown only in multi-select mode.
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.add_member);
        showRightImageView();
        showRightAlignImageView();
        rightAlignImageView = getRightAlignImageView();
        rightAlignImageView.setBackgroundResource(R.drawable.search);
        leftImageView = getLeftImageView();
        leftImageView.setBackgroundResource(R.drawable.select_all);

        iUnitBiz = new UnitBizImpl();

        // The empty view offers a button that opens the add-unit screen, wired in setListener; its
        // second button is hidden.
        View emptyView = getLayoutInflater().inflate(
                R.layout.modular_visit_planvisit_emptyview, null);
        add_visitplan_btn = (Button) emptyView
                .findViewById(R.id.add_visitplan_btn);
        add_visitplan_btn.setText("新建单位");

        emptyView.findViewById(R.id.add_templan_btn).setVisibility(View.GONE);
        setXlistviewEmtryView(emptyView);
        setTextClickTip("暂无请假记录");

        // 单位选择已选对应布局
        View view_select_bottom = getLayoutInflater().inflate(
                R.layout.modular_visit_customer_select_bottom, null);
        // Bottom bar with the selected count, which opens the selected-units screen, and a confirm
        // button; it stays hidden unless showType is 3.
        tv_qbyd = ((TextView) view_select_bottom
                .findViewById(R.id.tv_selected));
        tv_sure = ((TextView) view_select_bottom
                .findViewById(R.id.tv_sure));
        // The counter starts with the number of units passed in by the caller.
        tv_qbyd.setText("已选(" + unitIds.size() + ")");
        // 底部布局
        setBottomLayout(view_select_bottom);
        setVisibilityBottomLayout(View.GONE);

        // 搜索布局某些时候隐藏
        View popupView = getLayoutInflater().inflate(
                R.layout.modular_customer_main_listtitle, null);
        // Header row with the nearby and filter entries, plus the banner text that the Handler
        // rewrites after each message.
        ly_near_customer = ((LinearLayout) popupView
                .findViewById(R.id.ly_near_customer));
        tv_near_customer = ((TextView) popupView
                .findViewById(R.id.tv_near_customer));
        tv_near_customer.setText("附近单位");

        ly_filter_customer = ((LinearLayout) popupView
                .findViewById(R.id.ly_filter_customer));
        tv_filter_type_title = (TextView) popupView.findViewById(R.id.tv_filter_type_title);
        setLy_view(popupView);
        // 选择模式下只能选中，不显示附近和筛选选项
        if (showType == 2
                || showType == 3) {
            // Single and multi-select hide the header row and the add button, so in these modes
            // the user can only pick from the list.
            popupView.setVisibility(View.GONE);
            // 设置标题
            setTitle("选择单位");
            // 隐藏添加单位按钮
            hideRightImageView();
        }
        if (showType == 3) {
            // 显示全选按钮
            showLeftImageView();
            // 显示底部当前选中的单位
            type = 2;
            // Multi-select uses adapter mode 2 and shows the bottom bar with the counter and
            // confirm button.
            setVisibilityBottomLayout(View.VISIBLE);
            ViewGroup.LayoutParams xlistLp = xlistview.getLayoutParams();
            xlistview.setLayoutParams(xlistLp);
        }

        searchEditText = getSearchEditText();
        searchEditText.setHint("名称/联系人/手机号码");
        tv_search = getSearchTextView();
        backLayout = getBackLayout();

        // The Handler must exist before threadInitData, because getData posts its result to it.
        initHandler();
        threadInitData();
    }

    /**
     * Each load entry point marks the screen busy and passes getData a code that the Handler
     * switches on: 10001 replaces the list, 10003 replaces it for pull-to-refresh, 10002 appends
     * the next page.
     */
    @Override
    public void threadInitData() {
        sign = 1;
        // 正在加载提示
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    @Override
    public void setListener() {
        // Rebuilds selectedUnits from unitIds and maps in selection order and opens the
        // selected-units screen, whose returned list replaces the selection in onActivityResult;
        // with nothing selected it only shows a toast.
        tv_qbyd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUnits != null) {
                    selectedUnits.clear();
                }

                if (unitIds != null && unitIds.size() > 0) {
                    for (int i = 0; i < unitIds.size(); i++) {
                        String id = unitIds.get(i);
                        UnitDto cusDto = (UnitDto) maps.get(id);
                        selectedUnits.add(cusDto);
                    }
                    Intent intent = new Intent(mContext, UnitSelectedListActivity.class);
                    intent.putExtra("unitList", (Serializable) selectedUnits);
                    startActivityForResult(intent, RECODE_SELECTED);
                } else {
                    Toast t = Toast.makeText(mContext, "请先选择单位", Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });


        // Select-all adds every unit currently in unitListAll that is not already selected, so
        // units on pages not yet loaded stay unselected; the contains check keeps ids unique.
        // Example: with 3 selected and 10 loaded, 2 of which were among the 3, the count becomes
        // 11.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                for (int i = 0; i < unitListAll.size(); i++) {
                    UnitDto dto = unitListAll.get(i);
                    if (!unitIds.contains(dto.getId())) {
                        unitIds.add(dto.getId());
                        maps.put(dto.getId(), dto);
                    }
                }

                tv_qbyd.setText("已选(" + unitIds.size() + ")");

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Confirm returns RESULT_OK with the current selection under "unitList", even when it is
        // empty, and closes the screen.
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (selectedUnits != null) {
                    selectedUnits.clear();
                }

                if (unitIds != null && unitIds.size() > 0) {
                    for (int i = 0; i < unitIds.size(); i++) {
                        String id = unitIds.get(i);
                        UnitDto cusDto = (UnitDto) maps.get(id);
                        selectedUnits.add(cusDto);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("unitList", (Serializable) selectedUnits);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Leaving search mode clears both mode flags and the keyword, restores the title bar and
        // reloads the first page; reading cusInfo back from the cleared field gives the empty
        // keyword.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果搜索阶段(显示)按返回按键事件
                searchB = false;
                isConditionSearch = false;
                hideSearchTitleView();
                showTitleView(); // 显示标题布局
                searchEditText.setText("");
                cusInfo = searchEditText.getText().toString();
                ViewUtils.hideSoftKeyboard(UnitListActivity.this);
                threadInitData();
            }
        });

        // Enter in the search field runs a keyword search and clears isConditionSearch so the
        // count banner is not shown; returning false lets the key event continue to other
        // handlers.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 从搜索框接受的事件
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 隐藏键盘
                    isConditionSearch = false;
                    ViewUtils.hideSoftKeyboard(UnitListActivity.this);
                    // 点击搜索
                    cusInfo = searchEditText.getText().toString();
                    threadInitData();
                }
                return false;
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view doubles as search and cancel: while it reads 搜索 it searches with
                // the typed keyword, otherwise it leaves search mode and reloads with an empty
                // keyword.
                if (tv_search.getText().toString().equals("搜索")) {
                    // 隐藏键盘
                    ViewUtils.hideSoftKeyboard(UnitListActivity.this);
                    // 点击搜索
                    cusInfo = searchEditText.getText().toString();
                    threadInitData();
                } else {
                    // 如果搜索阶段(显示)按返回按键事件
                    isConditionSearch = false;
                    hideSearchTitleView();
                    showTitleView(); // 显示标题布局
                    searchEditText.setText("");
                    cusInfo = searchEditText.getText().toString();
                    ViewUtils.hideSoftKeyboard(UnitListActivity.this);
                    threadInitData();
                }
            }
        });

        // Opening search mode empties the shown list, replaces the filter with a fresh
        // UnitRecordFilterDto without the self-checking flag that init sets, resets the banner,
        // focuses the field and shows the keyboard; nothing is fetched until the user searches.
        rightAlignImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入搜索框搜索模式
                cusInfo = "";
                unitListAll.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                searchB = true;
                unitRecordFilterDto = new UnitRecordFilterDto();
                tv_filter_type_title.setHeight(20);
                tv_filter_type_title.setText("");
                setTextClickTip("");
                setHintDisplay(3); //一打开有提示
                // 布局切换
                hideTitleView();
                showSearchTitleView();
                // 弹出输入法
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                searchEditText.requestFocus(); // 当前输入框获得焦点
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        ly_near_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nearby-units screen with nearbyUnitSign 1; no result is expected back.
                Intent intent = new Intent(mContext, NearbyUnitActivity.class);
                intent.putExtra("nearbyUnitSign", 1);
                startActivity(intent);
            }
        });

        ly_filter_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filter so the filter screen starts from it; the edited filter
                // comes back under the same key for CUS_CONDITIONSEARCH.
                Intent intent = new Intent(mContext, UnitRecordFilterActivity.class);
                intent.putExtra("unitFilterDto", unitRecordFilterDto);
                startActivityForResult(intent, CUS_CONDITIONSEARCH);
            }
        });

        // 添加单位
        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the add-unit screen only while no load is running; sign is set and cleared
                // around the call, so it only guards against a load in progress. A RESULT_OK or
                // ADD_CUSTOMER_RESULTCODE result reloads the list with the default filter.
                if (sign == 0) {
                    sign = 1;
                    Intent intent = new Intent(mContext, AddUnitActivity.class);
                    intent.putExtra("FLAG", 1);
                    startActivityForResult(intent, CUS_REFRESH);
                    sign = 0;
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
            }
        });
        // Same action as the title-bar add button, reached from the empty view.
        add_visitplan_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sign == 0) {
                    sign = 1;
                    Intent intent = new Intent(mContext, AddUnitActivity.class);
                    intent.putExtra("FLAG", 1);
                    startActivityForResult(intent, CUS_REFRESH);
                    sign = 0;
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
            }
        });

        // 列表更新
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            // While a fetch runs, pull-to-refresh and load-more are refused and the list's
            // indicators are stopped at once, since no Handler message will arrive for this
            // request to stop them.
            @Override
            public void onRefresh() {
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

        // 列表项目的点击
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // headerview算入位置
                if (arg2 != 0) {
                    // Position 0 is the list header, so row position n maps to unitListAll index
                    // n-1; e.g. the first unit is clicked at position 1 and read at index 0.
                    if (sign == 0) {
                        UnitDto customersDto = unitListAll
                                .get(arg2 - 1);

                        // Mode 1 opens the unit's detail screen and reloads on its result; mode 2
                        // returns selectedUnits with the clicked unit added and closes; mode 3
                        // does nothing here, so selection there goes through the adapter's
                        // messages.
                        if (showType == 1) {// 单位列表模式
                            Intent intent = new Intent(mContext, UnitMessageActivity.class);
                            intent.putExtra("unitId", customersDto.getId());
                            startActivityForResult(intent, CUS_REFRESH);
                        } else if (showType == 2) {//单选模式
                            selectedUnits.add(customersDto);
                            Intent intent = new Intent();
                            intent.putExtra("unitList", (Serializable) selectedUnits);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });
    }

    //获取网络数据
    private void getData(final int msg_arg1) {
        // The session id is copied into URLs before the thread starts, so it is in place before
        // the request is made.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {

            public void run() {
                // msg.arg1 carries the load kind back to the Handler; msg.what becomes 1000 for a
                // non-empty page, 1001 for an empty one, or the CommonException status, and stays
                // 0 if any other exception is thrown.
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    String lastId = "";

                    // 加载更多时从当前最后一条数据的id开始
                    if (msg_arg1 == 10002) {
                        // Load more asks for rows after the last id in unitLists, the last
                        // non-empty page fetched, not after the last row of unitListAll; with no
                        // page fetched yet lastId stays empty.
                        if (unitLists.size() > 0) {
                            lastId = unitLists.get(unitLists.size() - 1).getId();
                        }
                    }
                    //获取数据
                    UnitListDto pld = null;
                    if (personnelType == 0) {
                        pld = iUnitBiz.getUnitList(max + "", lastId, cusInfo,
                                unitRecordFilterDto);
                    } else {
                        pld = iUnitBiz.getUnitListChoose(max + "", lastId, cusInfo);
                    }

                    // An empty or missing page leaves unitLists holding the previous page, so the
                    // Handler must branch on msg.what rather than on unitLists.
                    List<UnitDto> units = pld.fireFightingPositionList;
                    if (units != null && units.size() > 0) {
                        // 清除上次获取的数据
                        unitLists.clear();
                        unitLists.addAll(pld.fireFightingPositionList);
                        msg.what = 1000;
                        // network_data records 0 for data, 1 for an empty page and 4 for a
                        // CommonException; showNullTip reads it to pick the empty-state display.
                        network_data = 0;
                    } else {
                        msg.what = 1001;
                        network_data = 1;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both catch paths fall through to here, so after a failure the Handler still runs
                // and clears sign.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The Handler is created on the main thread in init, so every change to unitListAll, the
     * adapter and the views happens there.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Clears the busy flag for every message, including selection messages from the
                // adapter.
                sign = 0;
                // Load results arrive with arg1 10001, 10002 or 10003, and selection messages are
                // matched on arg1 as well, with the unit id in obj, so all these codes must stay
                // distinct.
                switch (msg.arg1) {

                    case 10001:
                        // Initial load: on 1000 the shown list becomes the new page, on 1001 it is
                        // emptied, and on an error it is left as it was. The adapter is created on
                        // first use, sharing unitListAll, maps and this Handler, and is only
                        // notified afterwards.
                        setHintDisplay(2);
                        // 成功获得网络数据
                        if (msg.what == 1000) {
                            // 清除当前内存中数据
                            unitListAll.clear();
                            unitListAll.addAll(unitLists);
                            if (adapter == null) {
                                adapter = new UnitListAdapter(mContext,
                                        unitListAll,
                                        1, handler, maps, type);//初始化页面加载的数据
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // 未获得网络数据
                        if (msg.what == 1001) {
                            // 清除当前内存中数据
                            unitListAll.clear();
                            if (adapter == null) {
                                adapter = new UnitListAdapter(mContext,
                                        unitListAll,
                                        1, handler, maps, type);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 10002:
                        // 成功获得网络数据
                        if (msg.what == 1000) {
                            // Load more appends the page; any other result, including 1001 for an
                            // empty page, is passed with the message to
                            // CommonUtils.dealCommonException.
                            unitListAll.addAll(unitLists);
                            if (adapter == null) {
                                // 如果刚刚刷新没有数据，造成adapter null
                                adapter = new UnitListAdapter(mContext,
                                        unitListAll,
                                        1, handler, maps, type);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CommonUtils.dealCommonException(UnitListActivity.this, msg, true);
                        }
                        // 通知停止加载更多
                        xlistview.stopLoadMore();
                        break;
                    // Pull-to-refresh replaces the list only on success; on an empty page or an
                    // error the old rows stay and the refresh header is told it failed.
                    case 10003:
                        // 成功获得网络数据
                        if (msg.what == 1000) {
                            // 清除当前内存中数据
                            unitListAll.clear();
                            unitListAll.addAll(unitLists);
                            if (adapter == null) {
                                // 如果刚刚刷新没有数据，造成adapter null
                                adapter = new UnitListAdapter(mContext,
                                        unitListAll,
                                        1, handler, maps, type);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            xlistview.stopRefresh(true);
                        } else {
                            xlistview.stopRefresh(false);
                        }
                        break;
                    // Checking appends the id without a duplicate check, so a repeated message for
                    // the same id counts it twice; cancel removes the first matching id only if it
                    // is non-empty and present. The counter is rewritten after either.
                    case CUSTOMER_CHECKED:
                        // 保存选中单位的id
                        unitIds.add((String) msg.obj);
                        String selectedCustomers = "已选(" + unitIds.size() + ")";
                        tv_qbyd.setText(selectedCustomers);
                        break;
                    case CUSTOMER_CANCEL:
                        // 移除取消选中单位的id
                        String unitId = (String) msg.obj;
                        if (!TextUtils.isEmpty(unitId) && unitIds.contains(unitId)) {
                            unitIds.remove(unitId);
                        }
                        String selCustomers = "已选(" + unitIds.size() + ")";
                        tv_qbyd.setText(selCustomers);
                        break;
                }

                // 按筛选
                if (isConditionSearch) {
                    tv_filter_type_title.setVisibility(View.VISIBLE);
                    // The shown-unit count is highlighted with the notice colour by spanning
                    // exactly its digits. Example: s1 has 9 characters, so with 25 units the span
                    // covers indices 9 to 11, the text "25". Without a filter the banner shrinks
                    // to 20 px and is cleared.
                    String s1 = "按筛选条件,筛选出";
                    String s2 = "" + unitListAll.size();
                    String s3 = s1 + s2 + "个符合条件的单位";
                    int start = s1.length();
                    int end = start + s2.length();
                    ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s3);
                    TextAppearanceSpan span = new TextAppearanceSpan(null, 0, 0, redColors, null);
                    spanBuilder.setSpan(span, start, end, 0);
                    tv_filter_type_title.setText(spanBuilder);
                    tv_filter_type_title.setHeight(100);
                } else {
                    tv_filter_type_title.setHeight(20);
                    tv_filter_type_title.setText("");
                }

                // 无数据时的提示
                showNullTip();
            }
        };
    }

    /**
     * Runs after every message: with rows it uses hint code 2; with none, an empty result during
     * keyword or filter search shows the no-search-data tip with code 3, and anything else shows
     * the no-units tip with network_data, 0, 1 or 4, as the code.
     */
    private void showNullTip() {
        if (unitListAll == null || unitListAll.size() == 0) {// 无数据提示
            if ((network_data == 1 && searchB)
                    || (network_data == 1 && isConditionSearch)) {
                setTextClickTip(R.string.common_no_search_data);
                setHintDisplay(3);
            } else {
                setTextClickTip("暂无单位信息");
                setHintDisplay(network_data);
            }
            // After a CommonException the retry button reloads the first page; otherwise tapping
            // the top area does. A new listener replaces the previous one on each call.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 筛选条件，搜索单位
        if (requestCode == CUS_CONDITIONSEARCH && resultCode == RESULT_OK) {
            // The filter screen's result becomes the active filter; isConditionSearch turns on the
            // count banner and the search-style empty tip, and the first page is reloaded with it.
            unitRecordFilterDto = (UnitRecordFilterDto) data
                    .getSerializableExtra("unitFilterDto");
            isConditionSearch = true;
            threadInitData();
        }

        // 增加单位
        if ((requestCode == CUS_REFRESH && resultCode == RESULT_OK) || (requestCode == CUS_REFRESH && resultCode == ADD_CUSTOMER_RESULTCODE)) {
            // After adding a unit or returning from the detail screen, the filter is reset to the
            // non-self-checking default and the first page reloads.
            unitRecordFilterDto = new UnitRecordFilterDto();
            unitRecordFilterDto.setSelfCheckingFlag("false"); // 列表默认查询非自检单位
            isConditionSearch = false;
            // 增加新单位后刷新数据，不是当前定位
            threadInitData();
        }
        // 已选单位返回
        if (requestCode == RECODE_SELECTED && resultCode == RESULT_OK) {
            // The selected-units screen returns the edited selection, which replaces unitIds and
            // maps entirely; a null list leaves the selection unchanged. The adapter is notified
            // since it was given maps.
            List<UnitDto> hasSelectedCustomers = (List<UnitDto>) data.getSerializableExtra("unitList");
            if (hasSelectedCustomers == null) {
                return;
            }
            unitIds.clear();
            maps.clear();
            for (int i = 0; i < hasSelectedCustomers.size(); i++) {
                UnitDto cusDto = hasSelectedCustomers.get(i);
                unitIds.add(cusDto.getId());
                maps.put(cusDto.getId(), cusDto);
            }
            tv_qbyd.setText("已选(" + unitIds.size() + ")");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
