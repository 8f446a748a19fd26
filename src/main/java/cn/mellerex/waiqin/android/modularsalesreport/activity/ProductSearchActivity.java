/*
 * Searches products by keyword, lets the user pick products and quantities from the results, and
 * returns the picked list to the caller. Each search, refresh or load-more runs getData on a
 * worker thread, which posts one Message to the main-thread handler. In that message arg1 holds
 * the request kind (10001 search, 10002 load more, 10003 refresh) and what holds the outcome. The
 * same handler also takes row actions whose arg1 is one of the public constants and whose obj
 * parses to a row position in taskListAll. currentPInfoList is the shared selection; the back
 * button, the non-search tap on tv_search and a product returned from the detail screen each send
 * it back under the "currentPInfoList" key.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularsalesreport.adapter.ProductListAdapter;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends XListViewActivity {
    private EditText searchEditText;
    private LinearLayout backLayout;
    private TextView tv_search;
    private int sign = 0;//0：空闲线程，1：忙碌线程
    private Handler handler;
    //Handler消息标识
    public static final int ADDSUM_HANDLER = 1000;//增加数量
    public static final int MINUSSUM_HANDLER = 1001;//减少数量
    public static final int INPUTSUM_HANDLER = 1002;//输数量
    /**
     * As arg1, opens the detail screen for a row, but only when mType is 1.
     */
    public final static int ITEM_TO_DETAIL_HANDLER = 1006;
    public final static int PRODUCT_CHECKED_HANDLER = 1010;
    private static final int PRODUCT_DETAIL_HANDLER = 2000;//产品详情请求码

    //数据
    private ProductListAdapter adapter;
    private int max = 10;
    /**
     * Holds the batch from the latest successful request; the handler copies it into taskListAll.
     */
    private List<ProductInfoDto> taskLists = new ArrayList<ProductInfoDto>();
    /**
     * The list bound to the adapter; every row position in a handler message indexes into it.
     */
    private List<ProductInfoDto> taskListAll = new ArrayList<ProductInfoDto>();
    private ISalesBiz iSalesBiz;
    private String keyWord = "";//搜索关键字
    /**
     * 0 after data arrived, 3 when the search returned nothing, 4 on an exception; showNullTip
     * passes it to setHintDisplay when taskListAll is empty.
     */
    private int network_data = 0;//标识网络请求时返回的结果

    private List<ProductInfoDto> currentPInfoList = new ArrayList<ProductInfoDto>();//当前选择的产品列表
    private Context mContext;
    /**
     * Read from the "TYPE" extra, defaulting to 1; only 1 allows opening product details.
     */
    private int mType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setListener, because the listeners are attached to views that init
        // fetches. Requests start only from user actions, so the handler built last exists before
        // any worker posts to it.
        injectView();
        init();
        setListener();
        initHandler();
    }

    @Override
    public void injectView() {
    }

    @Override
    public void init() {
        mContext = this;
        iSalesBiz = new SalesBizImpl();
        setTitle("搜索产品");
        searchEditText = getSearchEditText();
        searchEditText.setHint("输入产品名称搜索");
        backLayout = getBackLayout();
        tv_search = getSearchTextView();
        xlistview.setDivider(mContext.getResources().getDrawable(R.drawable.mydivider));
        xlistview.setPullRefreshEnable(false);//上拉加载，下拉刷新不可用
        xlistview.setPullLoadEnable(false);
        hideTitleView();
        showSearchTitleView();//显示搜索条
        searchEditText.requestFocus();
        setHintDisplay(2);//加载成功状态
        currentPInfoList = (List<ProductInfoDto>) this.getIntent().getSerializableExtra("currentPInfoList");//当前列表
        mType = this.getIntent().getIntExtra("TYPE", 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned product replaces any entry equal to it by equals. The whole selection is
        // then returned at once, closing the search screen as well.
        if (PRODUCT_DETAIL_HANDLER == requestCode && resultCode == RESULT_OK) {//从产品详情添加而来的
            ProductInfoDto pInfoDto = (ProductInfoDto) data.getSerializableExtra("productInfo");
            // Removing first keeps a single copy, moved to the end, and holds the returned
            // instance with its updated fields rather than the old one.
            if (currentPInfoList.contains(pInfoDto)) {
                currentPInfoList.remove(pInfoDto);
            }
            currentPInfoList.add(pInfoDto);

            Intent intent = new Intent();
            intent.putExtra("currentPInfoList", (Serializable) currentPInfoList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void setListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyboard(ProductSearchActivity.this);//关闭输入法键盘
                Intent intent = new Intent();
                intent.putExtra("currentPInfoList", (Serializable) currentPInfoList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press starts one search and not two.
                // Returning false leaves the key event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ViewUtils.hideSoftKeyboard(ProductSearchActivity.this);//关闭输入法键盘
                        keyWord = searchEditText.getText().toString();
                        threadInitData();
                    }
                }
                return false;
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftKeyboard(ProductSearchActivity.this);
                // The same view acts as the search button while its text is "搜索" and as a done
                // button otherwise.
                if (tv_search.getText().toString().equals("搜索")) {
                    keyWord = searchEditText.getText().toString();
                    threadInitData();
                } else {
                    ViewUtils.hideSoftKeyboard(ProductSearchActivity.this);//关闭输入法键盘
                    Intent intent = new Intent();
                    intent.putExtra("currentPInfoList", (Serializable) currentPInfoList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // sign is 1 from the start of a request until the handler gets its reply, so a
                // second request is refused meanwhile.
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
    }

    //查询数据
    @Override
    public void threadInitData() {
        this.setTextClickTip("无搜索结果");
        sign = 1;
        // Clearing here means that an empty or failed search leaves taskLists empty, so case 10001
        // then shows no rows.
        taskLists.clear();
        setHintDisplay(0);//加载中状态
        getData(10001);
    }

    //刷新数据
    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    //加载更多
    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }


    private void getData(final int msg_arg1) {
        // The session id is copied before the thread starts, so the request uses the current
        // login.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    // The worker hands its result to the main thread in obj. taskLists is written
                    // and copied into taskListAll only on the main thread, in the handler.
                    List<ProductInfoDto> pld = iSalesBiz.getProductInfoDtos(mContext, keyWord, "add_group_icon");
                    // An empty list and a null list are both treated as no data.
                    if (pld != null && pld.size() > 0) {
                        msg.obj = pld;
                        msg.what = ADDSUM_HANDLER;
                        network_data = 0;
                    } else {
                        msg.what = MINUSSUM_HANDLER;
                        network_data = 3;//无数据
                    }
                } catch (CommonException e) {
                    // A CommonException's status becomes msg.what and the exception rides in obj
                    // for dealCommonException. Any other exception is printed and marks a request
                    // error. The message is still sent with what 0, so the UI leaves its loading
                    // state.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;//请求异常
                } catch (Exception e) {
                    e.printStackTrace();
                    network_data = 4;//请求异常
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initHandler() {
        handler = new Handler() {//在主线程中创建Handler
            public void handleMessage(Message msg) {
                // Every message clears the busy flag, including row actions from the adapter.
                sign = 0;
                // Only a successful request carries a list in obj, so taskLists is replaced only
                // then; on other outcomes it keeps its earlier contents.
                if (msg.arg1 >= 10001 && msg.arg1 <= 10003 && msg.what == ADDSUM_HANDLER) {
                    taskLists.clear();
                    taskLists.addAll((List<ProductInfoDto>) msg.obj);
                }

                // Dispatch is on arg1, so a request reply whose what equals ADDSUM_HANDLER never
                // reaches the row-action cases.
                switch (msg.arg1) {
                    case ADDSUM_HANDLER: {//增加数量
                        doIncrease(Integer.parseInt(msg.obj.toString()));
                    }
                    break;
                    case MINUSSUM_HANDLER: {//减少数量
                        doDecrease(Integer.parseInt(msg.obj.toString()));
                    }
                    break;
                    case INPUTSUM_HANDLER: {//输入数量
                        doInput(Integer.parseInt(msg.obj.toString()));
                    }
                    break;
                    case ITEM_TO_DETAIL_HANDLER:
                        if (mType == 1) {
                            // obj is a position in taskListAll; the result comes back through
                            // onActivityResult with PRODUCT_DETAIL_HANDLER.
                            ProductInfoDto pld = taskListAll.get(Integer.parseInt(msg.obj.toString()));
                            Intent intent = new Intent(mContext, ProductDetailActivity.class);
                            intent.putExtra("productInfo", pld);
                            startActivityForResult(intent, PRODUCT_DETAIL_HANDLER);
                        }
                        break;
                    case PRODUCT_CHECKED_HANDLER: {//复选框
                        doIsChecked(Integer.parseInt(msg.obj.toString()));
                    }
                    break;
                    // Re-runs a search when arg2 is 10001 or a refresh when arg2 is 10003. The
                    // early return skips showNullTip, because the new request manages the hint
                    // itself.
                    case 10000: {//按arg2重新发起请求
                        if (msg.arg2 == 10001) {
                            threadInitData();
                            return;
                        }
                        if (msg.arg2 == 10003) {
                            threadRefresh();
                        }
                    }
                    return;
                    case 10001://查询
                        // Trace: a search returning [A, B] gives what 1000, so taskLists becomes
                        // [A, B]. taskListAll is then replaced, marked against the selection and
                        // bound to a new adapter. A search with no results leaves taskListAll
                        // empty, and showNullTip shows state 3.
                        setHintDisplay(2);
                        taskListAll.clear();
                        taskListAll.addAll(taskLists);
                        updateAllProduct();
                        adapter = new ProductListAdapter(mContext, taskListAll, 3,
                                handler);
                        xlistview.setAdapter(adapter);
                        break;
                    case 10002://加载更多
                        // Load-more appends the new batch to the rows already shown instead of
                        // replacing them. On any other outcome msg goes to dealCommonException.
                        if (msg.what == ADDSUM_HANDLER) {
                            taskListAll.addAll(taskLists);
                            if (adapter == null) {
                                adapter = new ProductListAdapter(mContext, taskListAll, 3,
                                        handler);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CommonUtils.dealCommonException(ProductSearchActivity.this, msg, true);
                        }
                        xlistview.stopLoadMore();
                        break;
                    case 10003://刷新
                        // Refresh replaces every row with taskLists. stopRefresh gets true only
                        // when new data arrived.
                        taskListAll.clear();
                        taskListAll.addAll(taskLists);
                        if (adapter == null) {
                            adapter = new ProductListAdapter(mContext, taskListAll, 3,
                                    handler);
                            xlistview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (msg.what == ADDSUM_HANDLER) {
                            xlistview.stopRefresh(true);
                        } else {
                            xlistview.stopRefresh(false);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every request reply and row action, so the empty or error hint
                // follows the current contents of taskListAll.
                showNullTip();
            }
        };
    }

    private void showNullTip() {
        // An empty list shows the state from network_data. In state 4 a tap on the retry button
        // searches again; otherwise a tap on the top area does.
        if (taskListAll == null || taskListAll.size() == 0) {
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
            // State 2 is the loaded state, which hides the hint.
            setHintDisplay(2);
        }
    }

    /*****
     * 父项数量加
     *
     * @param childPosition
     */
    public void doIncrease(int childPosition) {
        ProductInfoDto product = taskListAll.get(childPosition);
        int currentCount = product.getProductNum();
        // 99999999 is the ceiling; at that value a tap changes nothing and the list is not
        // redrawn.
        if (currentCount != 99999999) {
            currentCount++;
            product.setProductNum(currentCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 父项数量减
     *
     * @param childPosition
     */
    public void doDecrease(int childPosition) {
        ProductInfoDto product = taskListAll.get(childPosition);
        int currentCount = product.getProductNum();
        // The count stops at 0, but it is still written back and the list redrawn.
        if (currentCount > 0) {
            currentCount--;
        }
        product.setProductNum(currentCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * 父项输入
     *
     * @param childPosition
     */
    public void doInput(int childPosition) {
        ProductInfoDto product = taskListAll.get(childPosition);
        // A checked product is put in the selection exactly once, at the end, and an unchecked one
        // is removed. The row is not redrawn here.
        if (product.isChecked()) {
            if (currentPInfoList.contains(product)) {
                currentPInfoList.remove(product);
            }
            currentPInfoList.add(product);
        } else {
            currentPInfoList.remove(product);
        }
        // Price totals are recomputed for every selected product, not only the one at this
        // position.
        calculate();//计算每组金额合计
    }

    /**
     * 父项是否选择了
     *
     * @param childPosition
     */
    public void doIsChecked(int childPosition) {
        ProductInfoDto product = taskListAll.get(childPosition);
        // Unchecking also resets the quantity to 0. The selection list itself changes only through
        // doInput.
        product.setChecked(!product.isChecked());
        if (!product.isChecked()) {
            product.setProductNum(0);
        }
        adapter.notifyDataSetChanged();
    }

    //计算每组金额合计
    private void calculate() {
        for (int i = 0; i < currentPInfoList.size(); i++) {
            ProductInfoDto group = currentPInfoList.get(i);
            // dealPrice must parse as a double. For example, "2.5" with 4 units gives 10.0, stored
            // as the string "10.0".
            double d = Double.parseDouble(group.getDealPrice())
                    * group.getProductNum();
            group.setPriceSum(d + "");
        }
    }

    //和我的产品比较，当前为选中状态则列表也置为选中状态
    private void updateAllProduct() {
        if (currentPInfoList != null && currentPInfoList.size() > 0) {
            // Swaps each search result for the equal selected instance at the same index, so rows
            // show selected state and quantities. For example, [A, B, C] with a selected B' equal
            // to B becomes [A, B', C]. indexOf and remove both act on the first equal element, so
            // the index stays consistent.
            for (ProductInfoDto conUserDto : currentPInfoList) {
                if (taskListAll.contains(conUserDto)) {
                    int i = taskListAll.indexOf(conUserDto);
                    taskListAll.remove(conUserDto);
                    taskListAll.add(i, conUserDto);
                }
            }
        }
    }
}
