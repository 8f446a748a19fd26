/*
 * Lets the user pick products and quantities from a two-level category browser and hands the
 * picked list back to the caller. The left list lv_fenlei shows categories under a header row that
 * reads 全部 at the top level and 上级 below it. The right list lv_qingdan shows subcategory rows
 * inside its header layout ly, followed by the products. Each load runs on a new worker thread
 * that queries salesBizImpl, posts the list refill to handler, then sends a message whose arg1
 * picks the follow-up in handleMessage and whose what is 1000 on success. The same handler, also
 * given to both adapters, handles item events that change quantities and the selection in
 * currentPInfoList, and calculate refreshes the footer.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularsalesreport.adapter.ProductListAdapter;
import cn.mellerex.waiqin.android.modularsalesreport.adapter.ProductSortListAdapter;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortGroupDto;

import com.mellerex.common.library.scan.mipca.MipcaActivityCapture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 产品选择主页面
 */
public class SalesProductListActivity extends ImageTitleActivity
{
    /**
     * Set to this activity before super.onCreate, so any code that super.onCreate calls back into
     * already sees a non-null context.
     */
    private Context mContext;

    /**
     * Shown by every worker-thread method and dismissed at the end of every handleMessage call,
     * whatever the case.
     */
    private LoadingDialog loadingDialog; //数据加载过度效果
    /**
     * 1 shows a money total in the footer, and only in this mode can a product row open
     * ProductDetailActivity; 2 shows a count of product kinds. It is overwritten from the TYPE
     * intent extra in init.
     */
    private int mType = 1;
    /**
     * Left column categories. Background threads query them and post the refill to the handler,
     * which notifies the adapter on the main thread.
     */
    public List<ProductSortDto> mProductSortList = new ArrayList<ProductSortDto>();
    /**
     * Subcategories of the selected category, drawn as clickable rows by showChanpin. It is
     * refilled only for QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER loads and cleared when returning to
     * the top level.
     */
    private List<ProductSortDto> mProductSortRightList = new ArrayList<ProductSortDto>(); //分类型右边
    /**
     * Products of the current category. Also refilled from a worker thread's query, on the main
     * thread, before the handler refreshes productAdapter.
     */
    public List<ProductInfoDto> mProductList = new ArrayList<ProductInfoDto>();
    /**
     * The selection returned on commit and passed to the search screen. It is replaced by the
     * caller's list if one was sent, and replaced again by the search result. Items here are
     * matched against mProductList with contains/indexOf, so it relies on ProductInfoDto equality.
     */
    private List<ProductInfoDto> currentPInfoList = new ArrayList<ProductInfoDto>();

    /**
     * Created in init; every query and insert on the worker threads goes through it.
     */
    private ISalesBiz salesBizImpl;
    private TextView tv_zongjine;
    private Button commitBtn;

    /**
     * Filled by threadInitData and read by threadProductData, which inserts its product list and
     * type group.
     */
    private ProductSortGroupDto psGroupDto;
    /**
     * Drives navigation: its parentId decides whether the header acts as 全部 or 上级, and its
     * productTypeId is the parent id for the next query. It is reassigned on a left click, on a
     * subcategory row click, and inside higherLevelPSort's posted runnable.
     */
    private ProductSortDto currentPrSortDto; //当前左listView 选中

    /**
     * Made visible by showView only when both the subcategory list and the product list are empty.
     */
    @ViewInject(R.id.tv_panelContent)
    private TextView tv_panelContent;//内容为空的提示语

    @ViewInject(R.id.lv_fenlei)
    private ListView lv_fenlei;

    @ViewInject(R.id.lv_qingdan)
    private ListView lv_qingdan;

    private ImageView rightImageView;//　搜索按钮

    private ImageView rightAlignImageView;// 扫描按钮

    private ProductSortListAdapter productSortLeftAdapter;

    /**
     * Header view of lv_qingdan that holds one inflated row per entry of mProductSortRightList;
     * showChanpin rebuilds it.
     */
    private LinearLayout ly;

    private ProductListAdapter productAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only the value "true" for the product service setting closes the screen with a toast;
		// any other value, including null or empty, builds the UI.
		mContext = this;
		super.onCreate(savedInstanceState);
		String contactservice = LoginInfo.getProductService(mContext);

		if(contactservice != null && !contactservice .equals("") && contactservice .equals("true"))
		{
			ToastUtils.showMsgShort(mContext, "正在加载产品,请稍候");
			finish();
		}else
		{
			// The order matters: injectView fills the @ViewInject fields, init creates the views
			// and adapters, and setListener then attaches listeners to views that init created.
			setContentLayout(R.layout.modular_sales_product_list);
			injectView();
			init();
			setListener();
		}
	}

    private TextView header_dept;

    private ImageView header_img;

    private RelativeLayout header_linearLayout;

    private View header_lineView;

    @Override
    public void injectView()
    {
        // Fills the @ViewInject fields (tv_panelContent, lv_fenlei, lv_qingdan) from the content
        // layout. Nothing can touch those lists before this runs.
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener()
    {
        // Position 0 is the header row added in init, so category i sits at position i + 1 and is
        // read with position - 1.
        lv_fenlei.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position > 0) {
                    // Marks the tapped category and clears every other one by productTypeId, so at
                    // most one left row stays checked.
                    currentPrSortDto = mProductSortList.get(position - 1);
                    currentPrSortDto.setIsChecked(true);
                    if (null != mProductSortList && mProductSortList.size() > 0) {
                        for (ProductSortDto contactGroupDto : mProductSortList) {
                            if (currentPrSortDto.getProductTypeId() != contactGroupDto.getProductTypeId()) {
                                contactGroupDto.setIsChecked(false);
                            }
                        }
                    }
                    productSortLeftAdapter.notifyDataSetChanged();
                    // A top-level category (parentId 0) leaves the header reading 全部 but
                    // unhighlighted, since a real category is now selected.
                    if (0 == currentPrSortDto.getParentId()) {
                        all(1, 2);
                    }
                    // Uses the tapped category's id as parent id; the result refills the
                    // subcategory list and mProductList, and handleMessage then redraws both
                    // through showView(2).
                    threadProductSortByParentIdData(currentPrSortDto.getProductTypeId(), "contact_find_department_users", QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER);
                } else {
                    //上级类型点击事件
                    if (null != currentPrSortDto && 0 != currentPrSortDto.getParentId()) {
                        // Below the top level the header acts as 上级: it climbs one level using the
                        // selected category's parentId, and QUERY_HIGHER_LEVEL_HANDLER finishes
                        // the step.
                        higherLevelPSort(currentPrSortDto.getParentId());
                    } else {
                        //第一级分类
                        all(1, 1);
                        // With no selection, or one already at the top level, the header reads 全部
                        // and stays highlighted. The right subcategories are dropped and the root
                        // categories and products are reloaded.
                        mProductSortRightList.clear();
                        threadProductSortByParentIdData(0, "", QUERY_ALL_HANDLER);
                    }
                }
            }
        });

        // Nothing is loaded on scroll; the listener only hides the keyboard and, once a touch
        // scroll starts, clears focus from whatever view holds it.
        lv_qingdan.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                //输入法强制隐藏处理
                cn.mellerex.common.library.utils.ViewUtils.hideSoftKeyboard(SalesProductListActivity.this);
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
                {
                    View currentFocus = getCurrentFocus();
                    //失去数量输入框的焦点
                    if (currentFocus != null)
                    {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
            }
        });

        // Passes the current selection and mode to the search screen; the returned list is merged
        // under SEARCH_HANDLER in onActivityResult.
        rightImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, ProductSearchActivity.class);
                intent.putExtra("currentPInfoList", (Serializable) currentPInfoList);
                intent.putExtra("TYPE", mType);
                startActivityForResult(intent, SEARCH_HANDLER);
            }
        });

        // The scanner's result string comes back under SCANCODE_HANDLER and is then looked up by
        // ProductDetailActivity.
        rightAlignImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                startActivityForResult(intent, SCANCODE_HANDLER);
            }
        });

        // Ends the screen and returns currentPInfoList with RESULT_OK, so the caller receives the
        // current selection in the same extra key it may have sent.
        commitBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("currentPInfoList", (Serializable) currentPInfoList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
	public void init()
	{
		setTitle("添加产品");
		loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在加载...");

		salesBizImpl = new SalesBizImpl();
		/*
         *标题栏右侧
         */
        showRightAlignImageView(); //显示
        // The two title-bar icons are fetched only after their show calls; setListener
        // dereferences both fields, so it must run after init.
        rightAlignImageView = getRightAlignImageView();
        rightAlignImageView.setBackgroundResource(R.drawable.scan);
        //　搜索按钮
        showRightImageView();
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.search);
        //底部布局
		View bottomView = setBottomLayout(R.layout.modular_sales_commit_btn);
		tv_zongjine = (TextView)bottomView.findViewById(R.id.tv_zongjine);
		commitBtn = (Button)bottomView.findViewById(R.id.btn_commit_fullscreen);
		// A category row layout reused as the left list's header; its views are kept in fields so
		// that all() can restyle it later.
		View view = getLayoutInflater().inflate(R.layout.contact_dept_list_item, null);
		header_img = (ImageView)view.findViewById(R.id.contact_dept_select_img);
		header_dept = (TextView)view.findViewById(R.id.contact_dept_tv);
		header_linearLayout = (RelativeLayout)view.findViewById(R.id.contact_dept_ly);
		header_lineView = view.findViewById(R.id.contact_department_lsit_item_line);
		//设置分类文字
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		header_dept.setLayoutParams(param);
		header_dept.setGravity(Gravity.CENTER);
		header_dept.setPadding(0, 0, 0, 0);
		//设置分类图标
		RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) header_img.getLayoutParams();
		// The header icon is pinned to the left edge with a 20 dp margin, while the text above is
		// centred over the whole row.
		param2.addRule(RelativeLayout.RIGHT_OF);
		param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		param2.setMargins(cn.mellerex.common.library.utils.ViewUtils.dip2px(mContext, 20), 0, 0, 0);
		header_img.setLayoutParams(param2);
		header_img.setPadding(0, 0, 0, 0);
		// The header must be added before createSortRightHeaderView sets the adapter, which makes
		// it position 0 of lv_fenlei.
		lv_fenlei.addHeaderView(view);
        createSortRightHeaderView();
         //初始化加载
        all(1, 1);
		//　传递类型
		mType = getIntent().getIntExtra("TYPE", 1);
        // Seeds the footer for the mode before any product is counted. A mode other than 1 or 2
        // leaves the footer untouched, and calculate then changes nothing.
        if (mType == 1)
        {
            tv_zongjine.setText("0.00");
        }else if (mType == 2)
        {
            tv_zongjine.setText("种类:0");
        }
        // A missing extra falls back to an empty list, so the later contains/remove/add calls
        // never see null.
        currentPInfoList = (List<ProductInfoDto>)getIntent().getSerializableExtra("currentPInfoList");
        if (null == currentPInfoList)
        {
            currentPInfoList = new ArrayList<ProductInfoDto>();
        }
		// The first load: root categories (parent 0) and their products, redrawn as the 全部 view by
		// QUERY_ALL_HANDLER.
		threadProductSortByParentIdData(0, "", QUERY_ALL_HANDLER);
	}

    /**
     * 右侧list 显示
     */
    private void createSortRightHeaderView()
    {
        //左边分类adapter
        productSortLeftAdapter = new ProductSortListAdapter(mContext, mProductSortList, handler, 1);
        // The adapter wraps mProductSortList itself, so the list must be cleared and refilled in
        // place rather than reassigned, or the adapter would stop seeing changes.
        lv_fenlei.setAdapter(productSortLeftAdapter);
        // Built in code with a divider between and after rows; it lives as lv_qingdan's header, so
        // subcategories scroll together with the products.
        ly = new LinearLayout(mContext);
        ly.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        ly.setDividerDrawable(getResources().getDrawable(R.drawable.mydivider));
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is added before setAdapter. As with the left list, the adapter wraps
        // mProductList directly and must only be refilled in place.
        lv_qingdan.addHeaderView(ly, null, true);
        productAdapter = new ProductListAdapter(mContext, mProductList, 3, handler);
        lv_qingdan.setAdapter(productAdapter);
    }

    /**
     * 改变显示View
     * @param level 分类层级
     * @param highlight 点击状态
     */
    private void all(int level, int highlight)
    {
        // highlight 1 draws the header as the selected row, white with a visible line; any other
        // value draws it unselected. level 1 labels it 全部 with no icon, any other level labels it
        // 上级 with the skip icon.
        if (highlight == 1)
        {
            //高亮显示，表示该item被选中
            header_linearLayout.setBackgroundResource(R.color.pure_white);
            header_dept.setTextColor(mContext.getResources().getColor(R.color.notice_person_number));
            header_lineView.setVisibility(View.VISIBLE);
        }
        else
        {
            header_linearLayout.setBackgroundResource(R.color.app_background);
            header_dept.setTextColor(mContext.getResources().getColor(R.color.duanhei));
            header_lineView.setVisibility(View.INVISIBLE);
        }
        //分类层级
        if (level == 1)
        {
            header_dept.setText("全部");
            header_img.setVisibility(View.GONE);
        }
        else
        {
            header_dept.setText("上级");
            header_img.setVisibility(View.VISIBLE);
            header_img.setImageResource(R.drawable.skip);
        }
    }

    /**
     * Codes carried in Message.arg1 and reused as startActivityForResult request codes. They run
     * from 1000 to 1010, so they stay clear of the raw codes 2002, 10001 and 20001 that
     * handleMessage also reads.
     */
    public static final int ADDSUM_HANDLER = 1000;
    public static final int MINUSSUM_HANDLER = ADDSUM_HANDLER + 1;
    public static final int INPUTSUM_HANDLER = ADDSUM_HANDLER + 2;
    public static final int SCANCODE_HANDLER = ADDSUM_HANDLER + 3;
    public static final int SEARCH_HANDLER = ADDSUM_HANDLER + 4;
    public static final int PRODUCT_DETAIL_HANDLER = ADDSUM_HANDLER + 5;

    public static final int ITEM_TO_DETAIL_HANDLER = ADDSUM_HANDLER + 6;
    public static final int QUERY_ALL_HANDLER = ADDSUM_HANDLER + 7;//查询全部
    public static final int QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER = ADDSUM_HANDLER + 8;//查询右边分类 或 产品
    public static final int QUERY_HIGHER_LEVEL_HANDLER = ADDSUM_HANDLER + 9;//查询上级
    public static final int PRODUCT_CHECKED_HANDLER = ADDSUM_HANDLER + 10;//产品添加选中

    /**
     * Bound to the main looper because it is created on the main thread with the Handler()
     * constructor. Worker threads post their list refills here and then send the result message,
     * so the refill runs before handleMessage sees that message.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // arg1 picks the action; for load results, what carries 1000 on success or the
            // CommonException status otherwise, and obj carries the exception.
            switch (msg.arg1)
            {
							// For the quantity and check events, obj holds the row position in
							// mProductList as text, which is parsed back to an int.
							case ADDSUM_HANDLER:
		                //　点击加号
		                doIncrease(Integer.parseInt(msg.obj.toString()));
		                break;
		            case MINUSSUM_HANDLER:
		                //　点击减号
		                doDecrease(Integer.parseInt(msg.obj.toString()));
		                break;
		            case INPUTSUM_HANDLER:
		                //　输入数量
		                doInput(Integer.parseInt(msg.obj.toString()));
		                break;
		            case SCANCODE_HANDLER:
		                // On success obj must be a ProductInfoDto. It is only moved to the front
		                // of the selection if it is already there, and a product not yet selected
		                // is not added.
		                if (msg.what == 1000)
		                {
		                    ProductInfoDto pid = (ProductInfoDto)msg.obj;
		                    if (currentPInfoList.contains(pid))
		                    {
		                        currentPInfoList.remove(pid);
		                        currentPInfoList.add(0, pid);
		                    }
		                    calculate();
		                }
		                else
		                {
		                    ToastUtils.showMsgShort(mContext, "无效条码，请确认");
		                }
		                break;

		            // In mode 2 a row tap does nothing; in mode 1 the edited product returns under
		            // PRODUCT_DETAIL_HANDLER.
		            case ITEM_TO_DETAIL_HANDLER:
		                if (mType == 1)
		                {
		                    ProductInfoDto pld = mProductList.get(Integer.parseInt(msg.obj.toString()));
		                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
		                    intent.putExtra("productInfo", pld);// 产品详细字段
		                    startActivityForResult(intent, PRODUCT_DETAIL_HANDLER);
		                }
		                break;
		            // Re-applies selected products over the fresh list, then redraws both lists,
		            // with flag 1 so the left adapter is refreshed too.
		            case QUERY_ALL_HANDLER:
		                if (msg.what == 1000)
		                {
		                    updateAllProduct();
		                    showView(1);//全部标识
		                }
		                else
		                {
		                    ToastUtils.showMsgLong(mContext, "查询产品失败");
		                }
		                break;
		            case QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER:
		                if (msg.what == 1000)
		                {
		                    updateAllProduct();
		                    showView(2);
		                }
		                else
		                {
		                    ToastUtils.showMsgLong(mContext, "查询产品失败");
		                }
		                break;
		            case QUERY_HIGHER_LEVEL_HANDLER:
		                // 查询上一级
		                if (currentPrSortDto.getParentId() == 0)
		                {
		                    all(1, 2);
		                }

		                // By now the posted runnable from higherLevelPSort has replaced
		                // currentPrSortDto with the found category and refilled the left list with
		                // its siblings. This marks that category checked and then loads its
		                // children into the right side.
		                if (null != mProductSortList && mProductSortList.size() > 0)
		                {
		                    for (ProductSortDto contactGroupDto : mProductSortList)
		                    {
		                        if (currentPrSortDto.getProductTypeId() != contactGroupDto.getProductTypeId())
		                        {
		                            contactGroupDto.setIsChecked(false);
		                        }
		                        else
		                        {
		                            contactGroupDto.setIsChecked(true);
		                        }
		                    }
		                }
		                productSortLeftAdapter.notifyDataSetChanged();
		                threadProductSortByParentIdData(currentPrSortDto.getProductTypeId(), "contact_find_department_users",
		                        QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER);
		                break;

		            // Flips the row's checked state through doIsChecked, which also keeps the
		            // selection and the total in step.
		            case PRODUCT_CHECKED_HANDLER:
		                doIsChecked(Integer.parseInt(msg.obj.toString()));
		                break;


		            // Result of threadProductData: after the insert succeeds, the whole root view
		            // is queried again.
		            case 20001:
		                // 产品存入完成后查询全部
		                if (msg.what == 1000)
		                {
		                    threadProductSortByParentIdData(0, "", QUERY_ALL_HANDLER);
		                }
		                else
		                {
		                    ToastUtils.showMsgLong(mContext, "存入产品失败");
		                }
		                break;

		            // Result of threadInitData: after a successful fetch, psGroupDto is stored
		            // through threadProductData, which chains to case 20001.
		            case 10001:
		                // 产品加载完成后存入
		                if (msg.what == 1000)
		                {
		                    threadProductData();
		                }
		                else
		                {
		                    ToastUtils.showMsgLong(mContext, "加载产品失败，请稍候再试...");
		                }
		                break;
		            // On success stores "false" under productNeedUpdate in LoginInfo.
		            case 2002:
		                if (msg.what == 1000)
		                {
		                    LoginInfo.setValue(mContext, "productNeedUpdate", "false");
		                }
		                else
		                {
		                    ToastUtils.showMsgShort(mContext, "加载产品失败，请稍候再试...");
		                }
		                break;
		            default:
		                break;
            }
            // Dismissed after every message, including item events that never showed the dialog,
            // so each load's dialog is closed by the message it sends.
            loadingDialog.dismiss();
        }
    };

    /**
     * First step of the chain that ends in case 10001; psGroupDto is written on the worker thread
     * before the message is sent.
     */
    public void threadInitData()
    {
        loadingDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message(); // 创建消息发送
                msg.arg1 = 10001;
                try
                {
                    msg.what = 1000;
                    // what is set to success before the call; if the call throws, the catch
                    // replaces it with the exception's status.
                    psGroupDto = salesBizImpl.getProductList(mContext);
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Expects psGroupDto to have been filled by threadInitData; products are inserted before
     * product types, and any CommonException stops the step and is reported under case 20001.
     */
    public void threadProductData()
    {
        loadingDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message(); // 创建消息发送
                msg.arg1 = 20001;
                try
                {
                    salesBizImpl.insertProduct(psGroupDto.productList, mContext);
                    salesBizImpl.insertProductSort(psGroupDto.productTypeGroup, mContext);
                    msg.what = 1000;
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 查询分类及产品
     */
    public void threadProductSortByParentIdData(final int parentId, final String pInfoType, final int arg1)
    {
        // parentId selects whose children are loaded (0 for the root). pInfoType is passed to the
        // product query, and arg1 decides which lists are refilled and how handleMessage redraws.
        loadingDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message(); // 创建消息发送
                msg.arg1 = arg1;
                try
                {
                    //查询分类
                    final List<ProductSortDto> st = salesBizImpl.getProductSortDtos(mContext, 0, parentId,
                            "contact_find_children_users_by_parents_id");
                    //查询产品
                    final List<ProductInfoDto> pInfo = salesBizImpl.getProductInfoDtos(mContext, "" + parentId, pInfoType);
                    // The lists are refilled on the main thread because the adapters read them
                    // there; the runnable is queued ahead of the result message sent below.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only a 全部 load replaces the left categories and only a subcategory
                            // load replaces the right ones, while every successful load replaces
                            // the product list.
                            if (arg1 == QUERY_ALL_HANDLER)
                            {
                                mProductSortList.clear();
                                mProductSortList.addAll(st);
                            }
                            if (arg1 == QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER)
                            {
                                mProductSortRightList.clear();
                                mProductSortRightList.addAll(st);
                            }
                            mProductList.clear();
                            mProductList.addAll(pInfo);
                        }
                    });
                    // what becomes success only after both queries return; a CommonException from
                    // either skips the post, so no list is changed.
                    msg.what = 1000;
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                // Sent even on failure, so the dialog is always dismissed and the failure toast in
                // the matching case is shown.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 查询上一级
     */
    private void higherLevelPSort(final int parentId)
    {
        loadingDialog.show();
        // Captured on the main thread, so the worker has a fallback even if currentPrSortDto
        // changes before the query returns.
        final ProductSortDto currentDto = currentPrSortDto;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message(); // 创建消息发送
                msg.arg1 = QUERY_HIGHER_LEVEL_HANDLER;
                try
                {
                    // Looks up the category whose id is parentId; the lookup key here is the first
                    // argument, where the child queries use the second.
                    List<ProductSortDto> st = salesBizImpl.getProductSortDtos(mContext, parentId, 0,
                            "contact_find_parents_users_us_by_childern_id");

                    ProductSortDto sortDto = currentDto;
                    // An empty or null result keeps the current category as the one to show, so
                    // the step does not fail when no parent row is found.
                    if (null != st && st.size() != 0)
                    {
                        sortDto = st.get(0);
                    }
                    final ProductSortDto foundDto = sortDto;
                    // Loads the found category's siblings, all children of its own parentId; these
                    // become the new left list.
                    final List<ProductSortDto> curpslist = salesBizImpl.getProductSortDtos(mContext, 0,
                            foundDto.getParentId(), "contact_find_children_users_by_parents_id");
                    // Replacing currentPrSortDto here, before the message is sent, lets
                    // QUERY_HIGHER_LEVEL_HANDLER read the found category instead of the one the
                    // user left.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            currentPrSortDto = foundDto;
                            mProductSortList.clear();
                            mProductSortList.addAll(curpslist);
                        }
                    });
                    msg.what = 1000;
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * flag 1 also refreshes the left adapter; both flags rebuild the right subcategory rows and
     * refresh the products. The null checks create an adapter if none was built yet.
     */
    private void showView(int flag)
    {
        // 更新数据
        showChanpin(mProductSortRightList);
        if (flag == 1)
        {
            if (null == productSortLeftAdapter)
            {
                productSortLeftAdapter = new ProductSortListAdapter(mContext, mProductSortList, handler,
                        1);
                lv_fenlei.setAdapter(productSortLeftAdapter);
            }
            else
            {
                productSortLeftAdapter.notifyDataSetChanged();
            }
        }
        if (null == productAdapter)
        {
            productAdapter = new ProductListAdapter(mContext, mProductList, 3, handler);
            lv_qingdan.setAdapter(productAdapter);
        }
        else
        {
            productAdapter.notifyDataSetChanged();
        }

        // 当前分类下没有子分类和产品时显示提示
        if ((mProductSortRightList == null || mProductSortRightList.size() == 0)
                && (mProductList == null || mProductList.size() == 0))
        {
            tv_panelContent.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_panelContent.setVisibility(View.GONE);
        }
    }

    /**
     * Clears ly and inflates one row per category, each with its own click listener that drills
     * into that subcategory. ly is hidden when the list is empty, so no blank header shows.
     */
    private View showChanpin(List<ProductSortDto> productList)
    {
        ly.removeAllViews();
        for (int i = 0; i < productList.size(); i++)
        {
            final ProductSortDto pd = productList.get(i);
            View convertView = getLayoutInflater().inflate(R.layout.contact_dept_list_item, null);
            ImageView img = (ImageView)convertView.findViewById(R.id.contact_dept_select_img);
            TextView dept = (TextView)convertView.findViewById(R.id.contact_dept_tv);
            RelativeLayout linearLayout = (RelativeLayout)convertView.findViewById(R.id.contact_dept_ly);
            linearLayout.setBackgroundResource(R.color.pure_white);
            dept.setTextColor(mContext.getResources().getColor(R.color.duanhei));
            dept.setText(pd.getProductTypeName());
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.select_drop);
            linearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tapped subcategory becomes the selection, the header switches to an
                    // unhighlighted 上级, and the right subcategories move into the left list so the
                    // user sees the siblings with this one checked.
                    currentPrSortDto = pd;
                    all(2, 2);
                    mProductSortList.clear();
                    mProductSortList.addAll(mProductSortRightList);

                    if (null != mProductSortList && mProductSortList.size() > 0)
                    {
                        for (ProductSortDto contactGroupDto : mProductSortList)
                        {
                            if (pd.getProductTypeId() != contactGroupDto.getProductTypeId())
                            {
                                contactGroupDto.setIsChecked(false);
                            }
                            else
                            {
                                contactGroupDto.setIsChecked(true);
                            }
                        }
                    }
                    productSortLeftAdapter.notifyDataSetChanged();
                    // 点击右侧列表的子分类
                    threadProductSortByParentIdData(currentPrSortDto.getProductTypeId(), "contact_find_department_users",
                            QUERY_RIGHT_SORT_OR_PRODUCT_HANDLER);
                }
            });
            ly.addView(convertView);
        }
        // Hiding ly when there are no subcategories lets the product rows start at the top of
        // lv_qingdan.
        if (productList.size() > 0)
        {
            ly.setVisibility(View.VISIBLE);
        }
        else
        {
            ly.setVisibility(View.GONE);
        }
        return ly;
    }

    /**
     * 产品添加
     *
     * @param childPosition
     */
    public void doIncrease(int childPosition)
    {
        // Changes only the shown row's count; the selection and total are left for later doInput,
        // check or detail events to update.
        ProductInfoDto product = mProductList.get(childPosition);
        int currentCount = product.getProductNum();
        // 产品数量最大有8位数字，所以支持的最大数值为99999999
        if (currentCount != 99999999)
        {
            // Stops at 99999999, the largest eight-digit count; at that value further taps change
            // nothing.
            currentCount++;
            product.setProductNum(currentCount);
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     *产品减
     *
     * @param childPosition
     */
    public void doDecrease(int childPosition)
    {
        // Never goes below 0: at 0 the count is written back unchanged and the list is still
        // refreshed.
        ProductInfoDto product = mProductList.get(childPosition);
        int currentCount = product.getProductNum();
        if (currentCount > 0)
        {
            currentCount--;
        }
        product.setProductNum(currentCount);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * 产品输入文字
     *
     * @param childPosition
     */
    public void doInput(int childPosition)
    {
        // Syncs the selection with the row after its quantity was typed: a checked product is
        // moved to the end of currentPInfoList, an unchecked one is taken out.
        ProductInfoDto product = mProductList.get(childPosition);

        // 判断当前产品在添加产品里面是否添加
        if (product.isChecked())
        {
            // Removing before adding keeps the product in the list once, even if it was already
            // there.
            if (currentPInfoList.contains(product))
            {
                currentPInfoList.remove(product);
            }
            currentPInfoList.add(product);
        }
        else
        {
            currentPInfoList.remove(product);
        }
        calculate();
    }

    /**
     * Toggles the row's check. Unchecking drops it from the selection and resets its count to 0;
     * checking moves it to the end of the selection.
     */
    public void doIsChecked(int childPosition)
    {
        ProductInfoDto product = mProductList.get(childPosition);
        product.setChecked(!product.isChecked());
        if (product.isChecked() == false)
        {
            currentPInfoList.remove(product);
            product.setProductNum(0);
        }
        else
        {
            if (currentPInfoList.contains(product))
            {
                currentPInfoList.remove(product);
            }
            currentPInfoList.add(product);
        }
        productAdapter.notifyDataSetChanged();
        calculate();
    }

    /**
     * In mode 1 each selected product gets its line total as text and the sum goes to the footer.
     * For example, dealPrice "12.5" with 3 units gives 37.5, stored as "37.5", and a single item
     * shows ￥37.50 with the button reading (1)确定.
     */
    private void calculate()
    {
        if (mType == 1)
        {
            double totalPrice = 0;
            for (int i = 0; i < currentPInfoList.size(); i++)
            {
                ProductInfoDto group = currentPInfoList.get(i);
                // getDealPrice must parse as a double; a price that is not numeric throws
                // NumberFormatException.
                double d = Double.parseDouble(group.getDealPrice()) * group.getProductNum();
                // Locale.US with grouping off gives a dot decimal point and no thousands
                // separators, so priceSum can later be parsed back as a number.
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                nf.setGroupingUsed(false);
                group.setPriceSum(nf.format(d) + "");
                totalPrice += d;
            }
            tv_zongjine.setText("￥" + String.format("%.2f", totalPrice));
            // The count on the button is the number of distinct selected products, not the sum of
            // their quantities.
            if (currentPInfoList.size() != 0)
            {
                commitBtn.setText("(" + currentPInfoList.size() + ")确定");
            }
            else
            {
                commitBtn.setText("确定");
            }
        }
        else if (mType == 2)
        {
            // Mode 2 counts distinct products only and ignores price and quantity.
            tv_zongjine.setText("种类:" + currentPInfoList.size());
            commitBtn.setText("确定");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result is not added directly: the code is sent to ProductDetailActivity, whose
        // returned product is merged under PRODUCT_DETAIL_HANDLER.
        if (requestCode == SCANCODE_HANDLER && resultCode == RESULT_OK)
        {
            // 扫一扫返回值
            String result = data.getStringExtra("result");
            // An empty or missing result string shows the same invalid-code toast as a failed scan
            // message.
            if (StringUtils.isNotEmpty(result))
            {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("TYPE", mType);
                intent.putExtra("productByCode", result);
                startActivityForResult(intent, PRODUCT_DETAIL_HANDLER);
            }
            else
            {
                ToastUtils.showMsgShort(mContext, "无效条码，请确认");
            }
        }
        else if (requestCode == SEARCH_HANDLER && resultCode == RESULT_OK)
        {
            // The search screen returns a whole new selection; old items are checked against it
            // before currentPInfoList is replaced.
            if (null != data)
            {
                List<ProductInfoDto> searchList = (List<ProductInfoDto>)data.getSerializableExtra("currentPInfoList");
                // A product in the old selection that is still shown gets its slot in mProductList
                // refreshed if the search kept it. If the search dropped it, its count is reset to
                // 0 in place.
                for (ProductInfoDto conUserDto : currentPInfoList)
                {
                    if (searchList.contains(conUserDto) && mProductList.contains(conUserDto))
                    {
                        // 购物车与最近添加的的两个存在同一产品信息
                        int i = mProductList.indexOf(conUserDto);
                        mProductList.remove(conUserDto);
                        mProductList.add(i, conUserDto);
                    }
                    else
                    {
                        // 购物车有 最近添加的没有，删除此对象 《取消勾选》
                        if (mProductList.contains(conUserDto))
                        {
                            // Remove and add at the same index keep the row's position; the same
                            // object is put back, so only its count changes.
                            int i = mProductList.indexOf(conUserDto);
                            mProductList.remove(conUserDto);
                            conUserDto.setProductNum(0);
                            mProductList.add(i, conUserDto);
                        }
                    }
                }
                // searchList is used as is: a result without the extra would be null here and fail
                // on contains in the loop above.
                currentPInfoList = searchList;
                updateAllProduct();
                productAdapter.notifyDataSetChanged();
                calculate();
            }
        }
        else if (requestCode == PRODUCT_DETAIL_HANDLER && resultCode == RESULT_OK)
        {
            if (null != data)
            {
                // A product shown on screen is replaced in its row by the returned object, at the
                // same index, so edits made on the detail screen appear.
                ProductInfoDto pInfoDto = (ProductInfoDto)data.getSerializableExtra("productInfo");

                if (mProductList.contains(pInfoDto))
                {
                    int i = mProductList.indexOf(pInfoDto);
                    mProductList.remove(pInfoDto);
                    mProductList.add(i, pInfoDto);
                    productAdapter.notifyDataSetChanged();
                }
                // Remove then add puts the returned product last in the selection, whether or not
                // it was selected before.
                currentPInfoList.remove(pInfoDto);
                currentPInfoList.add(pInfoDto);
                calculate();
            }
        }
    }


    /**
     * For each selected product that also appears in mProductList, the listed instance is replaced
     * at the same index by the selected one. This carries selected counts and checks onto freshly
     * loaded rows when both are equal.
     */
    private void updateAllProduct()
    {
        // 扫码和搜索显示数据处理
        if (null != currentPInfoList && currentPInfoList.size() > 0)
        {
            for (ProductInfoDto conUserDto : currentPInfoList)
            {
                if (mProductList.contains(conUserDto))
                {
                    int i = mProductList.indexOf(conUserDto);
                    mProductList.remove(conUserDto);
                    mProductList.add(i, conUserDto);
                }
            }
        }
    }
}
