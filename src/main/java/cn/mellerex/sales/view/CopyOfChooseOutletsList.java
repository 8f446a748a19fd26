/*
 * Lets the user pick one or more outlets from a searchable, paged server list, or look for nearby
 * outlets from the current location, and returns the chosen ids and names to the calling activity.
 * On start it shows the locally cached recent picks if the cache file has content; otherwise it
 * requests page one from the server. HTTP results and location events are all posted as Messages
 * to mHandler, which merges pages into outletsInfoLists, creates or refreshes the adapter, and
 * then re-evaluates the empty-list tip. Checked rows live in the adapter's map; confirming joins
 * them into the result intent and rewrites the cache so it keeps the ten newest records.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutletsListParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CopyOfChooseOutletsList extends Activity implements BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver {
    private XListView customerListView = null;
    /**
     * Backing list that the adapter reads directly; the handler clears it for init and refresh
     * (arg1 10001 or 10003) and appends to it for load-more (10002).
     */
    private List<OutletsInfo> outletsInfoLists = new ArrayList<OutletsInfo>();
    /**
     * Holds the latest parsed page or cached list until the handler merges it; the handler sets it
     * back to null afterwards, so non-null means data is waiting to be shown.
     */
    public List<OutletsInfo> outletsList = null;
    private RadioAdapter adapter;
    /**
     * Keyword sent with every request; the search button sets it, and getStippleInfoList stores
     * the raw, unencoded title here again.
     */
    private String currentData = ""; //当前查询的关键字

    /**
     * Used both for the request offset, (page - 1) * 10, and for the total-page ceiling.
     */
    private final static int pageSize = 10;  // 每页条数
    private int currentPage = 1;    // 当前页
    /**
     * Recomputed from the parser's total size after each successful response; it stays 0 until the
     * first one.
     */
    private int totalPage = 0;//总页数

    private Button search_btn, search_near_btn, comfirm_btn;
    private EditText keyword_et;

    protected RelativeLayout linearTop; // 顶部部分控件
    private LinearLayout linearLoading; // 正在搜索提示部分控件
    private TextView textClickTip;      // 为空时点击刷新提示

    /**
     * Kept as strings because they are only passed on as intent extras, to TaskService and to
     * PerimeterActivity.
     */
    private String longitude = "";
    private String latitude = "";
    BaiduMyLocation myLocation = new BaiduMyLocation();
    /**
     * The location codes 30 to 33 share mHandler with the request codes 600, 601 and 605, so the
     * two sets must not overlap.
     */
    private final int LOCATING = 30;
    private final int LOCATE_FAILED = 31;
    private final int GET_LOCATION_SUCCESS = 32;
    private final int TRANCE = 33;

    /**
     * 百度定位相关
     */
    private TaskResultReceiver mTaskReceiver;
    /**
     * Address text cut out of the service reply in onReceiveResult; when it is empty, TRANCE shows
     * a failure toast instead of opening the nearby screen.
     */
    private String locMsg = "";

    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stipplelist);
        context = this;
        // 启动时始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findAllView();
        setClickListener();
        //百度定位所需
        mTaskReceiver = new TaskResultReceiver(new Handler());
        // The receiver is built on a Handler created here on the main thread, and it forwards
        // TaskService results to onReceiveResult.
        mTaskReceiver.setReceiver(this);
        customerListView.setPullRefreshEnable(true);
        // Runs last because it may post a message whose handling touches the views and listeners
        // set up above.
        nativelist();
    }

    /**
     * Cache records are separated by ';' and fields by ','. The fields are a timestamp, the id and
     * the name, so "5,12,ShopA;6,15,ShopB;" yields two outlets. A record with fewer than three
     * fields is skipped, and only the third field becomes the name.
     */
    private void nativelist() {
        File file = new File(Constant.OutletsFile);
        String content = FileUtils.readFile(file);
        if (content == null || content.length() == 0) {
            threadInit();
        } else {
            // The cached list is not paged, so load-more stays off until threadInit enables it
            // again.
            customerListView.setPullLoadEnable(false);// 加载更多
            outletsList = new ArrayList<OutletsInfo>();
            if (content.contains(";")) {
                String[] str = content.split(";");
                DebugLog.d("content=" + content);
                for (int i = 0; i < str.length; i++) {
                    String[] s2 = str[i].split(",");
                    if (s2.length > 2) {
                        OutletsInfo out = new OutletsInfo();
                        out.shopName = s2[2];
                        out.Id = s2[1];
                        outletsList.add(out);
                    }
                }
            } else {
                String[] s2 = content.split(",");
                if (s2.length > 2) {
                    OutletsInfo out = new OutletsInfo();
                    out.shopName = s2[2];
                    out.Id = s2[1];
                    outletsList.add(out);
                }
            }
            // Built to look like a successful first-page response (600 with arg1 10001), so the
            // handler replaces the list with the cached outlets just as it would with server data.
            Message msg = new Message();
            msg.what = 600;
            msg.arg1 = 10001;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * find View
     */
    private void findAllView() {
        keyword_et = (EditText) findViewById(R.id.contacterlist_keyword_et);
        search_btn = (Button) findViewById(R.id.contacterlist_search_btn);
        search_near_btn = (Button) findViewById(R.id.contacterlist_near_btn);
        comfirm_btn = (Button) findViewById(R.id.contacterlist_commit_btn);

        findXWidget();
    }

    /**
     * set Click Listener
     */
    private void setClickListener() {
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            //返回要选中的网点
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If nothing is checked the intent gets no extras, but RESULT_OK is still
                // returned.
                if (adapter != null && adapter.getIsSelected().size() != 0) {
                    HashMap<Object, Boolean> hm = adapter.getIsSelected();
                    String shopName = "";
                    String shopId = "";
                    Iterator iter = hm.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry m = (Map.Entry) iter.next();
                        OutletsInfo o = (OutletsInfo) m.getKey();
                        // Ids are joined with '|' and names with ',', then the trailing separator
                        // is cut off, so two picks give "12|15" and "ShopA,ShopB". The order
                        // follows HashMap iteration, not list order, and the name is whatever
                        // OutletsInfo.toString returns.
                        shopId += o.Id + "|";
                        shopName += o.toString() + ",";
                    }
                    shopId = shopId.substring(0, shopId.length() - 1);
                    shopName = shopName.substring(0, shopName.length() - 1);
                    System.out.println(shopName);

                    intent.putExtra("shopName", shopName);
                    intent.putExtra("shopId", shopId);
                    File file = new File(Constant.OutletsFile);
                    String content = FileUtils.readFile(file);
                    // With an empty cache each pick is written as "timestamp,id,name;" and the
                    // file is overwritten.
                    if (content == null || content.length() == 0) {
                        String s1 = "";
                        Iterator iter1 = hm.entrySet().iterator();
                        while (iter1.hasNext()) {
                            Map.Entry m = (Map.Entry) iter1.next();
                            OutletsInfo o = (OutletsInfo) m.getKey();
                            s1 += new Date().getTime() + ",";
                            s1 += o.Id + ",";
                            s1 += o.toString() + ";";
                        }
                        System.out.println(s1);
                        FileUtils.writeFile(file, s1, false);
                    } else {
                        // For each pick the file is read again, so every pass sees the previous
                        // pass's write. Any record containing "id,name" is dropped, which makes a
                        // repeated pick replace its old record instead of adding another. A fresh
                        // timestamped record is then added.
                        Iterator iter1 = hm.entrySet().iterator();
                        while (iter1.hasNext()) {
                            Map.Entry m = (Map.Entry) iter1.next();
                            OutletsInfo o = (OutletsInfo) m.getKey();
                            String s1 = "";
                            s1 += o.Id + ",";
                            s1 += o.toString();
                            String content1 = FileUtils.readFile(file);
                            String[] str = content1.split(";");
                            List<String> lists = new ArrayList<String>();
                            List<String> list = new ArrayList<String>();
                            int j = 0;
                            for (int i = 0; i < str.length; i++) {
                                if (!str[i].contains(s1)) {
                                    list.add(str[i] + ";");
                                }
                            }
                            list.add(new Date().getTime() + "," + s1 + ";");
                            String[] sorts = new String[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                sorts[i] = list.get(i);
                            }
                            // This is a string sort on the whole record, so records order by their
                            // leading millisecond timestamp when the timestamps have the same
                            // number of digits.
                            Arrays.sort(sorts);
                            // 按时间倒序保留最近的10条
                            for (int i = sorts.length - 1; i >= 0; i--) {
                                if (j == 10) {
                                    break;
                                }
                                lists.add(sorts[i]);
                                j++;
                            }
                            String outles = "";
                            for (int i = 0; i < lists.size(); i++) {
                                String s = lists.get(i);
                                outles += s;
                            }
                            FileUtils.writeFile(file, outles, false);
                        }
                    }
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Nulling the adapter makes the handler build a new one for the results, which
                // also discards the checkmarks held in the old adapter's map.
                adapter = null;
                currentPage = 1;
                currentData = keyword_et.getText().toString();
                threadInit();
            }
        });

        // 搜索临近网点
        search_near_btn.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // The fix arrives later in gotLocation; LOCATING
                                                   // only shows the progress dialog meanwhile.
                                                   myLocation.getLocation(CopyOfChooseOutletsList.this, CopyOfChooseOutletsList.this);
                                                   SendHandlerMessage(LOCATING);
                                               }
                                           }
        );

        // 设置监听器
        customerListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                threadRefresh();
            }

            @Override
            public void onLoadMore() {
                threadLoadMore();
            }
        });

        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    // 初始化加载列表
    private void threadInit() {
        // Re-enables load-more, because nativelist may have turned it off. The adapter is not
        // nulled here, so checked rows can carry over to the new results.
        customerListView.setPullLoadEnable(true);// 加载更多
        setHintDisplay(HINT_LOADING);
        currentPage = 1;
        getStippleInfoList(currentPage, currentData, 10001);
    }

    // 下拉刷新时调用
    private void threadRefresh() {
        // 刷新数据
        customerListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh runs after a 100 ms post and, unlike init, drops the adapter and its
                // selections; flag 10003 makes the handler replace the list.
                adapter = null;
                customerListView.setPullLoadEnable(true);// 加载更多
                currentPage = 1;
                getStippleInfoList(currentPage, currentData, 10003);
            }
        }, 100);
    }

    // 加载更多数据时调用
    private void threadLoadMore() {
        customerListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 数据未达页尾时继续加载更多
                currentPage = currentPage + 1;
                // The page is incremented before checking. With totalPage 3 and currentPage 1, it
                // becomes 2, which is within range, so page 2 is requested at offset 10. The first
                // branch covers a result that has only one page.
                if ((currentPage - 1) == 1 && totalPage == 1) {
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"当前是第1页 | 共" + totalPage + "页！");
                    customerListView.stopLoadMore();
                } else if (currentPage <= totalPage) {
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"当前是第" + currentPage + "页 | 共" + totalPage + "页！");
                    // If this request fails, the 601 handler takes the increment back, so the next
                    // load-more retries the same page.
                    getStippleInfoList(currentPage, currentData, 10002);
                } else {
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"当前已是最后一页！");
                    customerListView.stopLoadMore();
                }
            }
        }, 1000);
    }

    private void findXWidget() {
        customerListView = (XListView) findViewById(R.id.xlistview);
        linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
        linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
        textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
    }

    // 为空时刷新提示
    private void showNullTip() {
        // Called after every handler message; when the list is empty the top bar becomes a
        // tap-to-reload control. HINT_LOADING clears that click listener again so that taps during
        // a load do nothing.
        if (outletsInfoLists == null || outletsInfoLists.size() == 0) {
            setHintDisplay(HINT_CLICK);
            // 点击顶部刷新
            linearTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    threadInit();
                }
            });
        } else {
            setHintDisplay(HINT_DISMISS);
        }
    }

    // 0为正在加载状态；1为点击刷新状态；2为隐藏状态
    protected final int HINT_LOADING = 0;
    protected final int HINT_CLICK = 1;
    protected final int HINT_DISMISS = 2;

    // 显示隐藏搜索提示部分控件的判断
    protected void setHintDisplay(int flag) {
        // Any flag other than the three constants leaves the views unchanged.
        switch (flag) {
            case HINT_LOADING:
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.VISIBLE);
                linearTop.setOnClickListener(null);
                break;
            case HINT_CLICK:
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                break;
            case HINT_DISMISS:
                linearLoading.setVisibility(View.VISIBLE);
                textClickTip.setVisibility(View.GONE);
                linearTop.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads outletsInfoLists directly, so the handler must call notifyDataSetChanged after
     * changing that list. Selections are stored in states, keyed by the OutletsInfo objects
     * themselves.
     */
    private class RadioAdapter extends BaseAdapter {
        private Context context;

        public RadioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return outletsInfoLists.size();
        }

        @Override
        public Object getItem(int position) {
            return outletsInfoLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }


        // 用来控制CheckBox的选中状况
        private HashMap<Object, Boolean> states = new HashMap<Object, Boolean>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder only caches the text view; the checkbox is looked up on every call and
            // stored in the holder.
            RadioHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.stipple_item, null);
                holder = new RadioHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RadioHolder) convertView.getTag();
            }
            // Hides the row's radio button so that only the checkbox is used for selection.
            convertView.findViewById(R.id.contacter_item_rb).setVisibility(View.GONE);
            holder.check_item = (CheckBox) convertView.findViewById(R.id.check_item);
            final OutletsInfo tempCus = outletsInfoLists.get(position);
            holder.item.setText(tempCus.shopName);
            holder.check_item.setVisibility(View.VISIBLE);
            // 针对checkbox设置
            // convertView在优化时导致引用复用，会出现混乱
            // 可能有CheckBox选中状态的的紊乱，所以要先进行状态的判别
            holder.check_item.setOnCheckedChangeListener(null);
            // The old listener was removed first, so this setChecked on a recycled row cannot run
            // the previous row's listener and add or remove the wrong item in the map. A row shows
            // as checked exactly when its item is a key in the map.
            if (outletsInfoLists.size() != 0 && outletsInfoLists.get(position) != null && getIsSelected().get(outletsInfoLists.get(position)) != null) {
                holder.check_item.setChecked(true);
            } else {
                holder.check_item.setChecked(false);
            }
            // 设置CheckBox选中监听，主要是获得一个所有选中Item的队列，以便更新CheckBox选中状态
            holder.check_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 选中则保存，取消选中则移除
                    if (isChecked) {
                        // position is captured as final, so the listener updates the item that
                        // this row is showing now.
                        getIsSelected().put(outletsInfoLists.get(position), true);
                    } else {
                        getIsSelected().remove(outletsInfoLists.get(position));
                    }
                }
            });
            return convertView;
        }

        /**
         * 获取checkbox 的选中状态
         *
         * @return
         */
        public HashMap<Object, Boolean> getIsSelected() {
            return states;
        }
    }

    /**
     * Only the name view is set here; getView fills check_item on each call.
     */
    private class RadioHolder {
        private TextView item;  //网点名称
        private CheckBox check_item;  //用于本地网点选择checkbox

        public RadioHolder(View view) {
            item = (TextView) view.findViewById(R.id.item_tv);
        }
    }

    /**
     * Stores the raw keyword, then URL-encodes it as UTF-8; if encoding throws, the unencoded text
     * is sent. Page 3 gives offset 20 and size 10 in the URL.
     */
    private void getStippleInfoList(int currentPage, String title, final int threadFlag) {
        currentData = title;
        try {
            title = URLEncoder.encode(title, "UTF-8");// 汉字转码
        } catch (Exception e) {
        }
        String url = String.format(Constant.SHOPLIST_URL, LoginInfo.getSessionId(this), title, (currentPage - 1) * pageSize, pageSize);
        DebugLog.d("网点列表：" + url);
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("网点列表：result=" + content);
                Message msg = new Message();
                // Starts as a failure (601). A FAILED result carries the server text as the toast
                // message; any other code that is not SUCESS leaves 601 with no obj.
                msg.what = 601;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            OutletsListParser parser = new OutletsListParser();
                            outletsList = parser.parse(content);
                            //计算总页数
                            totalPage = parser.totalSize % pageSize == 0 ? parser.totalSize / pageSize : parser.totalSize / pageSize + 1;
                            msg.what = 600;
                            break;
                        case FAILED:
                            msg.obj = content;
                            break;
                    }
                } catch (Exception e) {
                    // 解析错误
                    msg.what = 605;
                    // The return does not skip the finally block, so the 605 message is still
                    // tagged and sent.
                    return;
                } finally {
                    // Runs in every case so that the dialog is closed and arg1 carries the
                    // caller's flag (10001 init, 10002 more, 10003 refresh).
                    ProgressDialogTools.stop();
                    msg.arg1 = threadFlag;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 处理请求结果与定位消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 600:
                    setHintDisplay(HINT_DISMISS);
                    // 初始化或刷新时清空现有数据
                    if (msg.arg1 == 10001 || msg.arg1 == 10003) {
                        outletsInfoLists.clear();
                    }
                    // 保存现有数据
                    if (outletsList != null) {
                        // An empty page still goes through the merge; the adapter is created
                        // lazily the first time data arrives after it was set to null.
                        if (outletsList.size() == 0) {
                            ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"很抱歉，没有相关网点信息！");
                        }
                        outletsInfoLists.addAll(outletsList);
                        if (adapter == null) {
                            adapter = new RadioAdapter(CopyOfChooseOutletsList.this);
                            customerListView.setAdapter(adapter);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 停止刷新
                    customerListView.stopRefresh(true);
                    // Cleared so that a later 600 message cannot append the same page again.
                    outletsList = null;
                    break;
                case 601:// 请求失败时提示
                    // Only load-more had advanced the page, so only that flag rolls it back.
                    if (msg.arg1 == 10002) {
                        currentPage = currentPage - 1;
                    }
                    customerListView.stopRefresh(false);
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this, (String) msg.obj);
                    break;
                case 605:
                    String str = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this, str);
                    break;
                case LOCATING:
                    ProgressDialogTools.create(CopyOfChooseOutletsList.this, "正在定位...");
                    ProgressDialogTools.show();
                    break;
                case LOCATE_FAILED:
                    ProgressDialogTools.stop();
                    ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"暂时无法定位，请稍候再重试。");
                    break;
                // Hands the coordinates to TaskService as action 3; the reply comes back through
                // mTaskReceiver into onReceiveResult.
                case GET_LOCATION_SUCCESS://启动服务去获取地址信息
                    Intent intent = new Intent(CopyOfChooseOutletsList.this, TaskService.class);
                    intent.putExtra("receiver", mTaskReceiver);
                    intent.putExtra("action", 3); // 添加一个操作代码
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startService(intent); // 开始执行后台任务
                    break;
                case TRANCE://包含了定位信息
                    ProgressDialogTools.stop();
                    if (locMsg.equals("")) {
                        ToastUtils.showMsgShort(CopyOfChooseOutletsList.this,"暂时无法定位，请稍候再重试。");
                    } else {
                        Intent intents = new Intent(CopyOfChooseOutletsList.this, PerimeterActivity.class);
                        intents.putExtra("latitude", latitude);
                        intents.putExtra("longitude", longitude);
                        intents.putExtra("address", locMsg);
                        intents.putExtra("type", "3");
                        // Request code 2 is what onActivityResult checks to forward the nearby
                        // screen's pick as this activity's result.
                        startActivityForResult(intents, 2);
                    }
                    break;
            }
            // 显示为空提示
            showNullTip();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2 the result is passed through, and this activity closes, only when the
        // returned intent has a shopId.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 直接刷新列表
            threadInit();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String cusName = data.getStringExtra("shopName");
            String cusId = data.getStringExtra("shopId");
            if (cusId != null) {
                Intent intent = new Intent();
                intent.putExtra("shopName", cusName);
                intent.putExtra("shopId", cusId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * 百度定位所需
     * @param tmsg
     */
    @Override
    public void gotLocation(TimingLocationMsg tmsg) {
        // A longitude of exactly 0 counts as no fix. The values are turned into strings, so 116.4
        // becomes "116.4", and the outcome is reported through the handler so the UI work happens
        // in handleMessage.
        if (tmsg != null) {
            if (tmsg.getLongitude() != 0) {//有位置信息
                longitude = tmsg.getLongitude() + "";
                latitude = tmsg.getLatitude() + "";
                SendHandlerMessage(GET_LOCATION_SUCCESS);
            } else {
                SendHandlerMessage(LOCATE_FAILED);
            }
        } else {
            SendHandlerMessage(LOCATE_FAILED);
        }
    }

    private void SendHandlerMessage(int messageNum) {
        // Only what is set, so arg1 is 0 and the 600 branch's arg1 checks do not apply to these
        // messages.
        Message msg = new Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 cuts out the text between <result> and </result>, so "<r><result>Main
        // St</result></r>" gives "Main St". If the tag is missing, locMsg keeps its previous value
        // and TRANCE is still sent. Code 2 reports failure, and other codes are ignored.
        switch (resultCode) {
            case 1:
                String result = resultData.getString("info");
                String keyword = "<result>";
                if (result.contains(keyword)) {
                    locMsg = result.substring(result.indexOf(keyword) + keyword.length(), result.indexOf("</result>"));
                }
                SendHandlerMessage(TRANCE);
                break;
            case 2:
                SendHandlerMessage(LOCATE_FAILED);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context.finish();
    }
    @Override
    public void onPause() {
        // Analytics pause and resume are paired, both using the class name as the page name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
