/*
 * Shows a paged, searchable and filterable customer list whose behaviour depends on the SHOW_TYPE
 * extra: type 1 opens customer details, type 2 returns one tapped customer, and type 3 supports
 * multi-select with select-all and a confirm button. getData fetches one page on a worker thread
 * and posts a Message back. Its arg1 names the load kind and its what names the outcome. The
 * handler built in initHandler merges that page into customerListAll on the UI thread. The sign
 * flag is raised before each load and cleared by the handler. The filter fields are shared by
 * every load, so each search, cancel or filter path resets or fills them before calling
 * threadInitData.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcustomer.adapter.CustomerListAdapter;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import com.mellerex.common.library.scan.mipca.MipcaActivityCapture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户列表和查询
 */
public class CustomerMainActivity extends XListViewActivity {
    
    private final String LOG_TAG = CustomerMainActivity.class.getSimpleName();
    /**
     * Read from the SHOW_TYPE extra in init. It decides which header entries show, the title text,
     * whether select-all and the bottom bar appear, and what an item tap does.
     */
    private int showType = 1;//默认页面类型为客户列表,2表示选择客户页面,3表示多选客户页面
    private LinearLayout backLayout;//回退
    private EditText searchEditText;//搜索编辑框
    private ImageView rightImageView;
    private ImageView leftImageView;
    private ImageView rightAlignImageView;//右边搜索按钮
    private TextView tv_qbyd;
    private TextView tv_sure;
    private LinearLayout ly_near_customer;//附近客户
    private LinearLayout ly_saomiao_customer;//扫描客户
    private LinearLayout ly_filter_customer;//筛选客户
    private TextView tv_near_customer;
    private TextView tv_filter_type_title;//筛选类型提示
    private TextView tv_search;//点击搜索或者取消
    /**
     * Passed to each CustomerListAdapter built in the handler, and only showType 3 sets it to
     * true. The adapter is created once and then reused, so this value only counts if it is set
     * before the first load is handled.
     */
    private boolean type = false;//判断选择框是否显示，默认不显示
    /**
     * Ordered ids of the chosen customers, shown in the bottom counter as 已选(n). Ids are added
     * from incoming extras, by select-all and by CUSTOMER_CHECKED messages, and removed by
     * CUSTOMER_CANCEL messages.
     */
    private List<String> customerIds = new ArrayList<String>();
    /**
     * Maps a customer id to its CustomersDto so the confirm and selected-list buttons can rebuild
     * selectedCustomers from customerIds. It is also handed to the adapter. An id with no entry
     * here yields a null element in that rebuild.
     */
    private Map<String, Object> maps = new HashMap<String, Object>();
    private CustomerListAdapter adapter;
    /**
     * Scratch list that is cleared and refilled from customerIds before each hand-off. In
     * single-pick mode the tapped customer is appended to it without clearing it first.
     */
    private List<CustomersDto> selectedCustomers = new ArrayList<CustomersDto>();//将选中客户的maps里的对象值添加到此集合
    private Context mContext;
    /**
     * Values matched against msg.arg1 in the handler. CUSTOMER_SCANCODE is used instead as the
     * request code for the scanner screen.
     */
    public static final int CUSTOMER_CHECKED = 1;//添加选中的客户
    public static final int CUSTOMER_CANCEL = 2;//取消选中的客户
    public static final int CUSTOMER_SCANCODE = 3;//扫描二维码返回的码值
    //=========加载数据相关变量============
    private int max = 10;//每次加载数据的最大条数
    private ICustomerBiz iCustomerBiz;
    /**
     * Busy flag. Each thread* method and the add button set it to 1, and the start of every
     * handled message resets it to 0, including CUSTOMER_CHECKED and CUSTOMER_CANCEL messages.
     */
    private int sign = 0;//是否正在加载数据，0表示空闲
    /* 客户列表数据 */
    private List<CustomersDto> customerLists = new ArrayList<CustomersDto>();
    /* 所有的客户列表数据，包括分页下来的数据 */
    private List<CustomersDto> customerListAll = new ArrayList<CustomersDto>();
    
    //=========筛选相关的设置==============
    /* 搜索的内容 */
    private String cusInfo = "";
    
    /* 客户类型Id */
    private String typeId = "";
    
    /* 客户渠道Id */
    private String channelId = "";
    
    /* 客户等级Id */
    private String customerTitleId = "";
    
    /* 跟进人Id */
    private String customerMonitorId = "";
    
    /* 客户标签 */
    private String isLabel = "";
    
    /* 活跃度――开始时间 */
    private String timeStart = "";
    
    /* 活跃度――结束时间 */
    private String timeEnd = "";
    
    /**
     * Request codes passed to startActivityForResult. onActivityResult acts on each one only
     * together with its expected result code.
     */
    private final int CUS_CONDITIONSEARCH = 123;//筛选客户的requestCode （查询条件页面跳转过来的code）
    private final int CUS_REFRESH = 124;//新增或者修改客户后回调刷新页面的requestCode
    private final int RECODE_SELECTED = 125;//已选客户页面返回的requestCode
    /**
     * Result code the filter screen has to return for its choices to be applied. Any other result
     * for that request is ignored.
     */
    public final static int MY_RESULTCODE = 289;
    /**
     * For the CUS_REFRESH request, this result code triggers a fresh first-page load.
     */
    public final static int ADD_CUSTOMER_RESULTCODE = 16;
    /**
     * Set only when filter results arrive in onActivityResult. While it is true, the handler
     * replaces the collapsed filter title with a count of matched customers. The enter key, cancel
     * and back paths clear it.
     */
    private boolean isConditionSearch = false;//判断是否进行了条件查询
    /* 客户等级 */
    private CustomerLevelListDto.CustomerLevelDto cusLevel;
    
    /* 客户类型 */
    private CustomerLevelListDto.CustomerLevelDto cusTyple;
    
    /* 客户标签 */
    private CustomerLevelListDto.CustomerLevelDto cusLabel;
    
    /* 客户渠道 */
    private CityDto cityDto;

    /**客户文言的表述*/
    private String cusObject ="客户";
    
    /**客户监控人集合*/
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    
    //给在获取网络数据后，提示用户无数据需要用到
    private int network_data = 0;
    
    /**
     * Set when the search bar opens and cleared only by the back button. Together with
     * network_data 1, it switches the empty hint to the no-search-results text.
     */
    private boolean searchB = false;//判断是搜索客户的无数据提示
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: init creates the views and fields that setListener then wires up,
        // and init already starts the first load.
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
        mContext = this;
        //获取传值
        Bundle bundle = getIntent().getExtras();
        // Callers may pass SHOW_TYPE and an already chosen customerList. Preloading the list into
        // customerIds and maps makes earlier picks count in the counter and appear in the returned
        // result.
        if (bundle != null) {
            showType = bundle.getInt("SHOW_TYPE", 1);
            List<CustomersDto> hasSelectedCustomers = (List<CustomersDto>) bundle.getSerializable("customerList");
            if (hasSelectedCustomers != null && hasSelectedCustomers.size() > 0) {
                for (int i = 0; i < hasSelectedCustomers.size(); i++) {
                    CustomersDto cusDto = hasSelectedCustomers.get(i);
                    customerIds.add(cusDto.getCustomerId());
                    maps.put(cusDto.getCustomerId(), cusDto);
                }
            }
        }
        
        // All three title icons are fetched here because setListener attaches their click
        // handlers. Whether the right icon shows is decided further down from the cusEnable login
        // value.
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.add_member);
        showRightAlignImageView();//显示搜索按钮
        rightAlignImageView = getRightAlignImageView();//获取右边搜索按钮
        rightAlignImageView.setBackgroundResource(R.drawable.search);//设置搜索按钮的背景图片
        leftImageView = getLeftImageView();
        leftImageView.setBackgroundResource(R.drawable.select_all);
        
        // The bottom bar with the selected count and confirm button is attached in every mode but
        // hidden; only showType 3 makes it visible further down.
        View view_select_bottom = getLayoutInflater().inflate(R.layout.modular_visit_customer_select_bottom, null);
        tv_qbyd = (TextView)view_select_bottom.findViewById(R.id.tv_selected);
        tv_sure = (TextView)view_select_bottom.findViewById(R.id.tv_sure);
        // The counter starts from any ids preloaded from the extras, for example 已选(2) when two
        // customers were passed in.
        tv_qbyd.setText("已选(" + customerIds.size() + ")");
        setBottomLayout(view_select_bottom);
        setVisibilityBottomLayout(View.GONE);
        //---------初始化筛选客户的LY_VIEW----------------------------------------------------------------------
        View popupView = getLayoutInflater().inflate(R.layout.modular_customer_main_listtitle, null);
        ly_near_customer = (LinearLayout)popupView.findViewById(R.id.ly_near_customer);
        tv_near_customer = (TextView)popupView.findViewById(R.id.tv_near_customer);
        View divider_view = popupView.findViewById(R.id.divider_view);
        ly_filter_customer = (LinearLayout)popupView.findViewById(R.id.ly_filter_customer);
        ly_saomiao_customer = (LinearLayout)popupView.findViewById(R.id.ly_saomiao_customer);
        View view_saomiao = popupView.findViewById(R.id.view_saomiao);
        tv_filter_type_title = (TextView)popupView.findViewById(R.id.tv_filter_type_title);
        
        // Both pick modes hide the nearby-customer entry. The scan entry shows only in single-pick
        // mode, and only when the isQrCode login value is 1.
        if(showType == 2 || showType == 3){
            ly_near_customer.setVisibility(View.GONE);
            divider_view.setVisibility(View.GONE);
            
            if(showType == 2 && LoginInfo.getLoginInfo(mContext, "isQrCode").equals("1")){//扫描只在选择页面显示 
                ly_saomiao_customer.setVisibility(View.VISIBLE);
                view_saomiao.setVisibility(View.VISIBLE);
            }else{
                ly_saomiao_customer.setVisibility(View.GONE);
                view_saomiao.setVisibility(View.GONE);
            }
            
        }else{
            ly_saomiao_customer.setVisibility(View.GONE);//扫描在客户页面不显示
            view_saomiao.setVisibility(View.GONE);
        }
        //---------初始化筛选客户的LY_VIEW-----------------------------------------------------------------------
        setLy_view(popupView);
        
        // Multi-select shows the select-all icon and the bottom bar, and sets type before any
        // adapter exists so the adapter is built with it.
        if(showType == 3){//多选客户
            showLeftImageView();//显示全选按钮
            type = true;
            setVisibilityBottomLayout(View.VISIBLE);
            ViewGroup.LayoutParams xlistLp = xlistview.getLayoutParams();
            xlistview.setLayoutParams(xlistLp);
        }
        
        /*判断是否显示 添加客户按钮 */
        String cusEnable=LoginInfo.getCusEnable(mContext);
        if(cusEnable!=null && cusEnable.equals("1") ){
            showRightImageView();
        }else{
            hideRightImageView();
        }
        /* 客户的文言描述 */
        cusObject = LoginInfo.getCusObject(mContext);
        // The title and nearby label use the configured customer word when it is present. For
        // example, a word X gives X列表 in list mode and 选择X in pick modes; otherwise fixed defaults
        // are used.
        if(StringUtils.isNotEmpty(cusObject)){
            if(showType == 1){
                setTitle(cusObject + "列表");
            }else{
                setTitle("选择" + cusObject);
            }
            tv_near_customer.setText("附近" + cusObject);
        }else{
            if(showType == 1){
                setTitle(R.string.modular_my_customer);
            }else{
                setTitle("选择客户");
            }
            tv_near_customer.setText("附近客户");
        }
        
        iCustomerBiz = new CustomerBizImpl();
        // The session id is copied into the shared URLs field here and again in getData before
        // each request.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);///设置会话ID
        searchEditText = getSearchEditText();//获取标题公用的搜索框
        searchEditText.setHint("名称/编号/联系人");//设置hint文本的内容
        tv_search = getSearchTextView();//点击搜索初始化“取消文本”
        
        backLayout = getBackLayout();//获取back布局
        
        // The handler has to exist before threadInitData runs, because the worker thread posts its
        // result to it.
        initHandler();
        threadInitData();
    }
    
    @Override
    public void setListener() {
        // Opens the selected-customers screen with the current picks rebuilt from customerIds and
        // maps. Its RESULT_OK reply replaces the whole selection in onActivityResult.
        tv_qbyd.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                if(selectedCustomers != null){
                    selectedCustomers.clear();
                }
                //将maps里的对象值取出添加到selectedCustomers
                if(customerIds != null && customerIds.size() > 0){
                    for (int i = 0; i < customerIds.size(); i++) {
                        String id = customerIds.get(i);
                        DebugPrintUtils.getInstance().printOut(LOG_TAG, "选择客户的ID：" + id);
                        CustomersDto cusDto = (CustomersDto)maps.get(id);
                        selectedCustomers.add(cusDto);
                    }
                    Intent intent = new Intent(mContext,SelectedCustomersListActivity.class);  
                    intent.putExtra("customerList", (Serializable) selectedCustomers); 
                    startActivityForResult(intent, RECODE_SELECTED);
                    
                }else {  
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(mContext, "请先选择" + cusObject, 0).show();
                }
                
            }
        });
        
        // Select-all covers only the customers loaded so far into customerListAll, not pages not
        // yet fetched. Ids already picked are skipped, so pressing it twice adds nothing new.
        leftImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                for (int i = 0; i < customerListAll.size(); i++) {
                    CustomersDto dto = customerListAll.get(i);
                    if(!customerIds.contains(dto.getCustomerId())){
                        DebugPrintUtils.getInstance().printOut(LOG_TAG, "没有选择的ID：" + dto.getCustomerId());
                        customerIds.add(dto.getCustomerId());
                        maps.put(dto.getCustomerId(), dto);
                    }
                }
                tv_qbyd.setText("已选(" + customerIds.size() + ")");
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        // Confirm returns the picks, which may be an empty list, to the caller as RESULT_OK and
        // closes this screen.
        tv_sure.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(selectedCustomers != null){
                    selectedCustomers.clear();
                }
                //将maps里的对象值取出添加到selectedCustomers
                if(customerIds != null && customerIds.size() > 0){
                    for (int i = 0; i < customerIds.size(); i++) {
                        String id = customerIds.get(i);
                        DebugPrintUtils.getInstance().printOut(LOG_TAG, "选择客户的ID：" + id);
                        CustomersDto cusDto = (CustomersDto)maps.get(id);
                        selectedCustomers.add(cusDto);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("customerList", (Serializable) selectedCustomers);
                CustomerMainActivity.this.setResult(RESULT_OK, intent);
                CustomerMainActivity.this.finish();
            }
        });
        
        //附近客户按钮
        ly_near_customer.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                    //跳转到附近客户列表界面
                    Intent intent = new Intent(mContext, CopyOfNearbyCustomerActivity.class);
                    startActivity(intent); 
            }
        });
        
      //筛选客户按钮
        ly_filter_customer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Passes the current filter objects so the filter screen can show them, and its
                // reply arrives under CUS_CONDITIONSEARCH. contactList may be null here after a
                // search or cancel reset.
                Intent intent = new Intent(mContext, ConditionSearchCustomerActivity.class);
                intent.putExtra("cusLevel",cusLevel);
                intent.putExtra("cusTyple",cusTyple);
                intent.putExtra("cusLabel",cusLabel);
                intent.putExtra("cityDto",cityDto);
                intent.putExtra("customerMonitorId",(Serializable)contactList);
                intent.putExtra("timeStart",timeStart);
                intent.putExtra("timeEnd",timeEnd);
                startActivityForResult(intent, CUS_CONDITIONSEARCH);
            }
        });
        
        
        
        //点击搜索
        rightAlignImageView.setOnClickListener(new View.OnClickListener() {
            
            // Opening the search bar drops all filters and empties the shown list, but starts no
            // load. A load begins only on the enter key or the search text.
            @Override
            public void onClick(View v) {
                //恢复初始值
                cusLevel = null;
                customerTitleId = "";
                cusTyple = null;
                typeId = "";
                cusLabel = null;
                isLabel = "";
                cityDto = null;
                channelId = "";
                contactList = null;
                customerMonitorId = "";
                timeStart = "";
                timeEnd = "";
                cusInfo = "";
                customerListAll.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                searchB = true;
                
                // Height 20 with empty text collapses the filter summary, the same as the
                // handler's non-filter branch.
                tv_filter_type_title.setHeight(20);
                tv_filter_type_title.setText("");
                
                setTextClickTip("");//点击搜索点击view进行控制时，文本不需要提示
                setHintDisplay(3);//要隐藏tipView，防止一直显示
                hideTitleView();//隐藏标题栏
                showSearchTitleView();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                searchEditText.requestFocus();
                imm.showSoftInput(searchEditText, 0);
                
            }
        });
        
        //回退按钮监听方法
        backLayout.setOnClickListener(new View.OnClickListener() {
            
            // Leaving search clears both search flags and every filter, hides the keyboard and
            // reloads the first page with no conditions.
            @Override
            public void onClick(View v) {
                searchB = false;//返回时为false
                isConditionSearch = false;//退出搜索后不再是条件查询
                hideSearchTitleView();//隐藏搜索标题栏
                showTitleView();//显示公用的标题
                //隐藏前，要清空搜索框的内容,及搜索的变量
                cusLevel = null;
                customerTitleId = "";
                cusTyple = null;
                typeId = "";
                cusLabel = null;
                isLabel = "";
                cityDto = null;
                channelId = "";
                contactList = null;
                customerMonitorId = "";
                timeStart = "";
                timeEnd = "";
                cusInfo = "";
                searchEditText.setText("");//清空搜索值
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);//隐藏软键盘
                threadInitData();//因为搜索条件被清空，所以直接加载数据刷新列表
            }
        });
        
        //EditText的回车事件
        searchEditText.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter clears the filter fields and keeps the typed text as the only condition.
                // Returning false lets the key event continue on to the edit text.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    isConditionSearch = false;
                    cusLevel = null;
                    customerTitleId = "";
                    cusTyple = null;
                    typeId = "";
                    cusLabel = null;
                    isLabel = "";
                    cityDto = null;
                    channelId = "";
                    contactList = null;
                    customerMonitorId = "";
                    timeStart = "";
                    timeEnd = "";
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 2);//隐藏软键盘
                    cusInfo = searchEditText.getText().toString();
                    threadInitData();
                    
                }
                return false;

            }
            
        });
        
        //点击搜索
        tv_search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The same view acts as search or cancel depending on its text. Search keeps
                // whatever filter fields are still set, while cancel clears them all, empties the
                // box and reloads.
                if(tv_search.getText().toString().equals("搜索")){
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 2);//隐藏软键盘
                    cusInfo = searchEditText.getText().toString();
                    threadInitData();
                }else{//搜索中的取消按钮
                    hideSearchTitleView();//隐藏搜索按钮状态下的搜索文本框等控种
                    showTitleView();//点击取消后显示公用的标题
                    
                    isConditionSearch = false;//恢复初始值
                    cusLevel = null;
                    customerTitleId = "";
                    cusTyple = null;
                    typeId = "";
                    cusLabel = null;
                    isLabel = "";
                    cityDto = null;
                    channelId = "";
                    contactList = null;
                    customerMonitorId = "";
                    timeStart = "";
                    timeEnd = "";
                    searchEditText.setText("");//清空EditText值
                    cusInfo = searchEditText.getText().toString();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);//隐藏软键盘
                    threadInitData();//因为搜索条件被清空，所以直接加载数据刷新列表
                }
            }
        });
        
      //扫描按钮
        ly_saomiao_customer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                 // The scan result comes back under CUSTOMER_SCANCODE and is forwarded to this
                 // screen's caller.
                 Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                 startActivityForResult(intent, CUSTOMER_SCANCODE);
            }
            
        });
        
        //添加客户
        rightImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // sign is raised and lowered around the start call itself, so this check only
                // blocks while a list load is running.
                if(sign == 0){
                    sign = 1;
                    Intent intent = new Intent(mContext,AddCustomersDetailActivity.class);
                    intent.putExtra("FLAG", 1);
                    startActivityForResult(intent, CUS_REFRESH);
                    sign = 0;
                }else{
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                }
                
            }
        });
        
        
        // Pull-to-refresh and load-more are refused while a load runs. The refresh or load-more
        // indicator is stopped at once so it does not keep spinning.
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                if(sign == 0){
                    threadRefresh();
                }else{
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }
            
            @Override
            public void onLoadMore() {
                if(sign == 0){
                    threadLoadMore();
                }else{
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });
        
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is ignored, and other positions are shifted down by one to index
                // customerListAll; for example, position 1 is the first customer. In multi-select
                // mode a tap does nothing in this listener.
                if(arg2!=0){
                    if(sign == 0){
                        CustomersDto customersDto = customerListAll.get(arg2-1);
                        if(showType==1){
                            Intent intent = new Intent(mContext,CustomerDetailActivity.class);
                            intent.putExtra("customerId", customersDto.getCustomerId());
                            startActivityForResult(intent, CUS_REFRESH);
                        }else if(showType==2){
                            selectedCustomers.add(customersDto);  
                            Intent intent = new Intent();
                            intent.putExtra("customerList", (Serializable) selectedCustomers); 
                            CustomerMainActivity.this.setResult(RESULT_OK, intent);
                            CustomerMainActivity.this.finish();
                        }
                    }else{
                        ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    }
                }
            }
        });
    }
    
    @Override
    public void threadInitData() {
        // Each entry point raises sign before starting the worker. The code passed to getData
        // becomes msg.arg1 and picks the handler branch: 10001 replaces the list, 10002 appends,
        // and 10003 refreshes. Only a first load resets the hint to mode 0.
        sign = 1;
        setHintDisplay(0);
        getData(10001);//初次加载
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);//加载更多
    }
    
    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);//下拉刷新
    }
    
   
    /**
     * Runs the request off the UI thread and posts exactly one message back, even on failure.
     * Load-more sends the last id of the previous page as the paging cursor; the other kinds send
     * an empty cursor.
     */
    private void getData(final int msg_arg1) {
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    String lastId = "";
                    // For example, if the previous page held in customerLists ended with customer
                    // id 57, load-more passes 57 as lastId and asks for up to max rows.
                    if (msg_arg1 == 10002 && customerLists.size() > 0) {
                        lastId = customerLists.get(customerLists.size() - 1).getCustomerId();
                    }
                    // max is sent as the text "10". Every filter field is read as it stands when
                    // the worker runs.
                    CustomerListDto pld = iCustomerBiz.getCustomersList("" + max,lastId,cusInfo,typeId,channelId,customerTitleId,customerMonitorId,isLabel,timeStart,timeEnd);
                    List<CustomersDto> customers = pld.customerList;
                    // customerLists is replaced only when the page has rows. On an empty page it
                    // keeps the previous page, so the next load-more cursor does not move.
                    if (customers != null && customers.size() > 0) {
                        customerLists.clear();
                        customerLists.addAll(pld.customerList);
                        msg.what = 1000;//有数据
                        network_data = 0;
                    }else{
                        msg.what = 1001;//无数据
                        network_data = 1;
                    }

                } catch (CommonException e) {
                    // The CommonException status becomes msg.what, which the load-more branch
                    // hands to dealCommonException. network_data 4 makes showNullTip wire up the
                    // retry button.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4;
                } catch (Exception e) {
                    // Any other exception leaves what at 0, so no data branch matches and
                    // customerListAll stays as it was.
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared for every message, so a CUSTOMER_CHECKED or CUSTOMER_CANCEL message also
                // ends the busy state.
                sign = 0;
                switch (msg.arg1) {
                // Selection messages carry the customer id in obj. Their arg1 values 1 and 2 do
                // not collide with the load codes 10001 to 10003.
                case CUSTOMER_CHECKED:
                    customerIds.add((String)msg.obj);
                    String selectedCustomers = "已选(" + customerIds.size() + ")";
                    tv_qbyd.setText(selectedCustomers);
                    break;
                case CUSTOMER_CANCEL:
                    String customerId = (String)msg.obj;
                    if(!TextUtils.isEmpty(customerId) && customerIds.contains(customerId)){
                        customerIds.remove(customerId);
                    }
                    String selCustomers = "已选(" + customerIds.size() + ")";
                    tv_qbyd.setText(selCustomers);
                    break;
                // A first load replaces the whole list with the new page, or empties it when what
                // is 1001. The adapter is created on first use over the shared customerListAll,
                // maps and type, and is only notified afterwards.
                case 10001:
                    setHintDisplay(2);//隐藏提示

                    if (msg.what == 1000) {
                        customerListAll.clear();
                        customerListAll.addAll(customerLists);
                        if (adapter==null) {
                            adapter = new CustomerListAdapter(mContext, customerListAll,1,handler,maps,type);
                            xlistview.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (msg.what == 1001) {
                        customerListAll.clear();
                        if (adapter==null) {
                            adapter = new CustomerListAdapter(mContext, customerListAll,1,handler,maps,type);
                            xlistview.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Load-more appends the page. Any outcome other than 1000, including an empty page
                // reported as 1001, goes to dealCommonException.
                case 10002:
                    if (msg.what == 1000) {
                        customerListAll.addAll(customerLists);
                        if (adapter==null) {
                            adapter = new CustomerListAdapter(mContext, customerListAll,1,handler,maps,type);
                            xlistview.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        CommonUtils.dealCommonException(CustomerMainActivity.this, msg, true);
                    }
                    xlistview.stopLoadMore();
                    break;
                case 10003:
                    // Refresh replaces the list only on success and tells the list view whether
                    // the refresh succeeded. The inner break leaves the switch early and has the
                    // same effect as the outer one.
                    if (msg.what == 1000) {
                        customerListAll.clear();
                        customerListAll.addAll(customerLists);
                        if (adapter==null) {
                            adapter = new CustomerListAdapter(mContext, customerListAll,1,handler,maps,type);
                            xlistview.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                      //刷新完成后通知listview
                        xlistview.stopRefresh(true);
                        break;
                    }else{
                        //刷新完成后通知listview
                        xlistview.stopRefresh(false);
                    }
                    break;
                }
                // While filtering, the summary is rebuilt after every message, using the count
                // loaded so far rather than a server total. For example, with 3 matches s1 spans 9
                // characters, so the colored span covers index 9 to 10, which is the digit 3.
                if(isConditionSearch){
                    tv_filter_type_title.setVisibility(View.VISIBLE);;
                    String s1 = "按筛选条件,筛选出";
                    String s2 = customerListAll.size()+"";
                    String s3 = "个符合条件的" + cusObject;
                    String str = s1 + s2 + s3;
                    // 设置指定字符串变色
                     SpannableStringBuilder spanBulder = new SpannableStringBuilder(str);
                     // 要变色的字符串的起始位置和结束位置
                     int start = s1.length();
                     int end = start + s2.length();
                     // 设置字体颜色
                     ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number));
                     // 创建一个TextAppearanceSpan对象
                     TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, 0, colorStateList, null);
                    
                     spanBulder.setSpan(textAppearanceSpan, start, end, 0);
                     tv_filter_type_title.setText(spanBulder);
                    tv_filter_type_title.setHeight(100);
                }else{
                    tv_filter_type_title.setHeight(20);
                    tv_filter_type_title.setText("");
                }
               // Runs after every message, including selection messages, so the empty hint always
               // follows the current list size.
               showNullTip();
            }

        };
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a MY_RESULTCODE reply from the filter screen applies filters. Each choice that is
        // missing clears its id, so the next load ignores that condition.
        if(requestCode == CUS_CONDITIONSEARCH && resultCode == MY_RESULTCODE){
            cusLevel = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("cusLevel");
            if(cusLevel != null){
                customerTitleId =cusLevel.id;
            }else{
                customerTitleId = "";
            }
            
            cusTyple = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("cusTyple");
            if(cusTyple != null){
                typeId =cusTyple.id;
            }else{
                typeId = "";
            }
            cusLabel = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("cusLabel");
            if(cusLabel != null){
                isLabel =cusLabel.id;
            }else{
                isLabel = ""; 
            }
            
            cityDto = (CityDto)data.getSerializableExtra("cityDto");
            
            // An id of -1 from the filter screen is treated as no channel, so channelId stays
            // empty.
            if(cityDto != null && !cityDto.id.equals("-1")){
                channelId ="" + cityDto.id;
            }else{
                channelId = ""; 
            }
            contactList = (List<ContactUserDto>)data.getSerializableExtra("customerMonitorId");
            String followupString = "";
            // Follower ids are joined with commas and the trailing comma is cut; for example, ids
            // 5 and 8 give 5,8. An empty or null list gives an empty string.
            if(contactList != null && contactList.size() != 0){
                for (int i = 0; i < contactList.size(); i++) {
                    ContactUserDto conUserDto = contactList.get(i);
                    System.out.println("姓名：" + conUserDto.userRealName);
                    followupString = followupString + conUserDto.id + ",";
                }
                if(followupString != null && !followupString.equals("")){
                    followupString = followupString.subSequence(0, followupString.length() - 1).toString();
                }
            }
            customerMonitorId = followupString;
            timeStart = data.getStringExtra("timeStart");
            timeEnd = data.getStringExtra("timeEnd");
            // Set before threadInitData so the handler shows the filtered count once results
            // arrive.
            isConditionSearch = true;
            threadInitData();
            
        }
        
        /**
         * 新增或修改客户后刷新列表
         */
        if(requestCode == CUS_REFRESH && resultCode == ADD_CUSTOMER_RESULTCODE){
            // A detail or add screen that returns ADD_CUSTOMER_RESULTCODE reloads the first page;
            // other results leave the list as it is.
            threadInitData();
        }
        // The selected-list screen returns the picks that were kept. They replace customerIds and
        // maps entirely, and the counter and adapter are refreshed to match.
        if (requestCode==RECODE_SELECTED && resultCode==RESULT_OK) {
            List<CustomersDto> hasSelectedCustomers = (List<CustomersDto>) data.getSerializableExtra("customerList");
            if (hasSelectedCustomers != null) {
                customerIds.clear();
                maps.clear();
                for (int i = 0; i < hasSelectedCustomers.size(); i++) {
                    CustomersDto cusDto = hasSelectedCustomers.get(i);
                    customerIds.add(cusDto.getCustomerId());
                    maps.put(cusDto.getCustomerId(), cusDto);
                }
                tv_qbyd.setText("已选(" + customerIds.size() + ")");
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        // In scan mode the scanned text is passed straight back to this screen's caller, and this
        // screen closes without a customer pick.
        if (requestCode==CUSTOMER_SCANCODE && resultCode==RESULT_OK) {
            String result = data.getExtras().getString("result");
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            CustomerMainActivity.this.finish();
        }
        
    }


    /**
     * Chooses the empty-state hint. It shows nothing when rows exist, the no-search-results text
     * when a search came back empty, and otherwise the generic text with network_data (0, 1 or 4)
     * passed as the hint mode.
     */
    private void showNullTip(){
        if (customerListAll != null && customerListAll.size() != 0) {
            setHintDisplay(2);
        }else{  
            if(network_data == 1 && searchB){//搜索客户时的无数据提示
                setTextClickTip(R.string.common_no_search_data);
                setHintDisplay(3);
            }else{
                setTextClickTip(R.string.common_no_data);
                setHintDisplay(network_data);
            }
            // After a failure (4) the retry button reloads; in other empty states, tapping the top
            // area reloads. Each call sets a new listener in place of the previous one.
            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            }else{
                linearTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        threadInitData();
                    }
                });
            }
        }
    }
}
