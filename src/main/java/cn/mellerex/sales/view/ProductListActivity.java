/*
 * Fetches a product catalogue over HTTP and shows it as a list of product types beside a
 * two-column product table. It serves two modes picked by the "type" extra: "3" reports sales
 * quantities and "2" picks one competing product. onCreate wires the buttons and calls
 * queryProductList. Its callback parses the reply into the shared DefindV.productMgr and posts
 * 600, 601 or 605 to the handler, which on 600 builds both views. Type clicks either descend into
 * child types or filter the table. OK then hands the filled rows to ProductPreviewActivity, or
 * returns the chosen competitor as the activity result.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.DefindV;
import cn.mellerex.sales.util.IconTextListView;
import cn.mellerex.sales.util.JTableView;
import cn.mellerex.sales.util.TableAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProductType;
import cn.mellerex.waiqin.android.workassistcommon.xml.ProductListParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 销量上报-商品列表 选择竞品-商品列表
 */
public class ProductListActivity extends Activity
{
    private EditText   etshopName;
    private Button     ivOK;
    private ImageView  ivMain;
    private ImageView  ivBack;
    private Button     search_btn;
    private Button     btn_stipple;
    private EditText   etKeyword;

    private IconTextListView typeListView;
    private JTableView       tblProductList;

    /**
     * Table rows shared with the JTableView: index 0 product id, 1 name, 2 spec in parentheses, 3
     * the mode-dependent cell ("false" check flag in mode 2, "" quantity in mode 3), 4 and 5 both
     * the product code, 6 the product's type.
     */
    private List<String[]> productDatalist = new ArrayList<String[]>();
    /**
     * Parent id of the types now listed; "-1" is the top level, and the Home and Back buttons are
     * disabled whenever it is "-1".
     */
    private String              currParentID = "-1";
    private String              type;                      // 销量上报-3；选择竞品-2；
    /**
     * Empty until an outlet comes back from ChooseOutletsList; ActionSumitOrder refuses to go on
     * while it is empty.
     */
    private String              shopId = "";

    /**
     * Types now on screen, in the same order as the names given to typeListView, so a click
     * position indexes straight into it.
     */
    private List<ProductType>   typeList     = null;
    /**
     * Row picked in competitor mode, set from a 1002 message; index 0 is read as the id and index
     * 1 as the name when the result is returned.
     */
    private String[] comps;
    /**
     * Created as a field, so it binds to the thread that builds the activity; the HTTP callback
     * posts through it, so all view work below runs there.
     */
    Handler           handler      = new Handler()
                                   {
                                       public void handleMessage(android.os.Message msg)
                                       {
                                           switch (msg.what)
                                           {
                                               // After a type level changes, the table is filtered
                                               // again to the rows belonging to currParentID. In
                                               // competitor mode every row's check cell is then
                                               // reset to "false" and only the row whose id equals
                                               // comps[0] is set to "true". So if comps is {"17",
                                               // ...}, the row with id "17" stays checked after
                                               // refiltering and every other row is cleared.
                                               case 1000:
                                                   {
                                                     
                                                       BaseAdapter baseAda = (BaseAdapter) typeListView.getAdapter();
                                                       baseAda.notifyDataSetChanged();

                                                       TableAdapter tmpAdapter = tblProductList.getAdapter();
                                                       tmpAdapter.setCompareType(TableAdapter.CompareType.BELONG);
                                                       tmpAdapter.filte(currParentID);
                                                       if(type.equals("2")){
                                                           List<String[]> list = tmpAdapter.getMObjects();
                                                           // ls holds the same row arrays, so clearing list
                                                           // below and adding them back keeps every row while
                                                           // applying the new flags.
                                                           List<String[]> ls = new ArrayList<String[]>();
                                                           for (int i = 0; i < list.size(); i++)
                                                           {
                                                               String[] str = list.get(i);
                                                               for (String s : str)
                                                               {
                                                                   DebugLog.i("list1:" + s);
                                                               }
                                                               str[3] = "false";
                                                               ls.add(str);
                                                           }
                                                           list.clear();
                                                           for (int i = 0; i < ls.size(); i++)
                                                           {
                                                               String[] str = ls.get(i);
                                                               for (String s : str)
                                                               {
                                                                   DebugLog.i("list2:" + s);
                                                               }
                                                               if(comps != null  && comps.length > 0) {
                                                               if (comps[0].equals(str[0]))
                                                               {
                                                                   str[3] = "true";
                                                               }
                                                               }
                                                               for (String s : str)
                                                               {
                                                                   DebugLog.i("list3:" + s);
                                                               }
                                                               list.add(str);
                                                           }
                                                           // The rebuilt list is handed back so the adapter
                                                           // shows the updated check flags.
                                                           tmpAdapter.setMObjects(list);
                                                       }
                                                       break;
                                                   }
                                               // Only redraws the type list; the product table is
                                               // left as it is.
                                               case 201208:
                                                   {
                                                       BaseAdapter baseAda = (BaseAdapter) typeListView.getAdapter();

                                                       baseAda.notifyDataSetChanged();
                                                       break;
                                                   }

                                               // Keeps a reference to the row array itself, not a
                                               // copy of it.
                                               case 1002:
                                                   {
                                                       String[] item = (String[]) msg.obj;
                                                       comps = item;
                                                       break;
                                                   }

                                               // The HTTP callback starts from 601; on FAILED obj
                                               // carries the response body, which is shown as the
                                               // toast text.
                                               case 601:
                                                   {
                                                       String tipMsg = (String) msg.obj;
                                                       ToastUtils.showMsgShort(ProductListActivity.this, tipMsg);
                                                       break;
                                                   }
                                               case 600:
                                                   {
                                                       // With no products the views are never built, so
                                                       // tblProductList stays null and the search button
                                                       // will run the query again instead of filtering.
                                                       if (DefindV.productMgr == null || DefindV.productMgr.getProductSize() == 0)
                                                       {
                                                           ToastUtils.showMsgShort(ProductListActivity.this, "很抱歉，没有相关商品记录");
                                                           break;
                                                       }

                                                       initTypeList();
                                                       initProductTable();

                                                       break;
                                                   }

                                               // Posted when handling the reply threw, for example
                                               // while parsing it.
                                               case 605:
                                                   {
                                                       String tipMsg = getResources().getString(R.string.str_exception_tip);
                                                       ToastUtils.showMsgShort(ProductListActivity.this, tipMsg);
                                                       break;
                                                   }
                                           }

                                           super.handleMessage(msg);
                                       }
                                   };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_productlist);
        etshopName = (EditText) findViewById(R.id.etshopName);

        ivOK = (Button) findViewById(R.id.ivOK);
        // Mode 3 moves on to the preview screen, while mode 2 closes this screen with the picked
        // competitor.
        ivOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (type.equals("3"))
                { // 销量上报-填写信息-确定
                    ActionSumitOrder();// 提交上报数据
                }
                else if (type.equals("2"))
                { // 选择竞品-确定
                	 Intent bundle = new Intent();
                     
                   // With nothing picked, RESULT_OK is still returned but without the compId and
                   // compName extras.
                   if(comps!=null){
                	   bundle.putExtra("compId", comps[0]);
                       bundle.putExtra("compName", comps[1]);
                   }                  
                  setResult(RESULT_OK,bundle);
                  finish();
                }
            }
        });
        ivMain = (ImageView) findViewById(R.id.ivMain);
        ivMain.setEnabled(false);
        // Home jumps back to the top type level; it stays disabled until a type has been clicked.
        ivMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ivBack.setEnabled(false);
                ivMain.setEnabled(false);

                currParentID = "-1";
                typeList.clear();

                typeList = DefindV.productMgr.getTypeByParentID(currParentID);
                List<String> strList = genTypeItemArray();

                // Passing 1000 pairs with the handler case that refilters the table for the new
                // level.
                typeListView.updateList(strList, 1000);
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setEnabled(false);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes up one level through the current type's typeParent. If the id is not found,
                // as at "-1", the level stays where it is and is simply reloaded.
                ProductType tmpType = DefindV.productMgr.getTypeByID(currParentID);
                if (tmpType != null)
                {
                    currParentID = tmpType.typeParent;
                }

                typeList.clear();
                typeList = DefindV.productMgr.getTypeByParentID(currParentID);
                List<String> strList = genTypeItemArray();
                typeListView.updateList(strList, 1000);

                // For example, from a type whose parent is "-1", one Back press reaches the top
                // and disables both navigation buttons.
                if ("-1".equals(currParentID))
                {
                    ivBack.setEnabled(false);
                    ivMain.setEnabled(false);
                }
            }
        });
        // 搜索
        etKeyword = (EditText) findViewById(R.id.etKeyword);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Once the table exists the keyword filters it by substring (CONTAINS). Before
                // that, the product list is fetched again.
                String keyword = etKeyword.getText().toString().trim();
                if (tblProductList != null)
                {
                    TableAdapter tmpAdapter = tblProductList.getAdapter();
                    tmpAdapter.setCompareType(TableAdapter.CompareType.CONTAINS);
                    tmpAdapter.filte(keyword);
                }
                else
                {
                    queryProductList();
                }
            }
        });
        // 选择网点
        btn_stipple = (Button) findViewById(R.id.btn_stipple);
        btn_stipple.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 1 is the one onActivityResult checks before reading the outlet.
                Intent intent = new Intent(ProductListActivity.this, ChooseOutletsList.class);
                startActivityForResult(intent, 1);
            }
        });

        // 接受值
        Intent intent = getIntent();
        // The mode chosen here drives the title, the OK button, the URL, the row layout and what
        // OK does.
        type = intent.getStringExtra("type");
        if (type.equals("3"))
        {
            ((TextView) findViewById(R.id.ivTitle)).setText("销量上报");
            ivOK.setBackgroundResource(R.drawable.btn_next);
        }
        else if (type.equals("2"))
        {
            ((TextView) findViewById(R.id.ivTitle)).setText("选择竞品");
            ivOK.setBackgroundResource(R.drawable.button_confirm_top);
            // 选择竞品不需要显示选择网点和条件搜索
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.contacterlist_search_re);
            // Competitor mode hides the outlet and search row, since it needs neither.
            rl.setVisibility(View.GONE);
            search_btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        // Runs last, after type is set, because queryProductList picks its URL by mode.
        queryProductList();
    }

    /**
     * 初始化商品类型
     */
    private void initTypeList()
    {
        // Built from currParentID, which is still "-1" on the first successful load.
        typeList = DefindV.productMgr.getTypeByParentID(currParentID);
        List<String> strItemList = genTypeItemArray();

        Integer[] icons = new Integer[] {
                R.drawable.label_blue,
                R.drawable.label_yellow,
                R.drawable.label_green,
                R.drawable.label_orange,
                R.drawable.label_purple
        };
        // The list view gets the handler so it can post messages back to this activity.
        typeListView = IconTextListView.createListView(ProductListActivity.this, strItemList, icons, handler);
        LinearLayout layoutGroupList = (LinearLayout) findViewById(R.id.layoutTypeList);
        layoutGroupList.addView(typeListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        typeListView.setDivider(getResources().getDrawable(cn.mellerex.libupdater.R.color.black_common));
        typeListView.setCacheColorHint(0);

        // Inside this listener the local ProductType named type hides the mode field of the same
        // name.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                ProductType type = typeList.get(arg2);
                List<ProductType> tmpTypeList = DefindV.productMgr.getTypeByParentID(type.id);
                // A type with children replaces the list with those children and becomes the
                // current parent. A leaf type only narrows the table to products of that type,
                // leaving the list and currParentID unchanged.
                if (tmpTypeList.size() > 0)
                { // 点击某一级类型后，有子类型则更新类型列表的显示
                    currParentID = type.id;
                    typeList.clear();
                    typeList = tmpTypeList;
                    List<String> strList = genTypeItemArray();

                    typeListView.updateList(strList, 1000);
                }
                else
                {
                    TableAdapter tmpAdapter = tblProductList.getAdapter();
                    tmpAdapter.setCompareType(TableAdapter.CompareType.BELONG);
                    tmpAdapter.filte(type.id);
                }

                // Any click leaves the top level or narrows the table, so Home and Back become
                // usable.
                ivBack.setEnabled(true);
                ivMain.setEnabled(true);

                typeListView.updateSelectedBackground(arg2, R.drawable.label_selected);
            }
        });
    }

    /**
     * 初始化商品列表
     */
    private void initProductTable()
    {
        String[] title = new String[] {
                "商品", "数量"
        };
        // Rows must be filled before the table is built, since the table is built from
        // productDatalist.
        genProductItemArray();
        // Passing the mode lets the table treat cell 3 as a check flag or a quantity; passing the
        // handler lets it post a picked row as a 1002 message.
        tblProductList = new JTableView(ProductListActivity.this, title, productDatalist, handler,type);
        tblProductList.setTitleTextColor(Color.BLACK);

        LinearLayout layoutList = (LinearLayout) findViewById(R.id.layoutProductTable);
        layoutList.addView(tblProductList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * 商品类型的名称数组
     * 
     * @return
     */
    private List<String> genTypeItemArray()
    {
        // A null typeList yields an empty list rather than failing.
        List<String> taskStrList = new ArrayList<String>();
        if (typeList != null)
        {
            for (ProductType obj : typeList)
            {
                taskStrList.add(obj.typeName);
            }
        }
        return taskStrList;
    }

    /**
     * Needs an outlet and at least one row with a quantity. The chosen rows travel through the
     * static DefindV.toUploadProductDataList, since only the outlet id and name go in the Intent.
     */
    protected void ActionSumitOrder()
    {
        if (shopId.length() == 0)
        {
            ToastUtils.showMsgShort(this, "请选择网点");
            return;
        }

        List<String[]> dataList = getValidDataList();
        if (dataList.size() == 0)
        {
            ToastUtils.showMsgShort(this, "请给需要上报的商品填写数量");
            return;
        }
         Intent i = new Intent(ProductListActivity.this, ProductPreviewActivity.class);
         i.putExtra("outletsId", shopId);
         i.putExtra("shopName", etshopName.getText().toString());
         DefindV.toUploadProductDataList = dataList;
         startActivity(i);
    }

    /**
     * Keeps rows whose cell 3 is not empty, meaning a quantity was typed in mode 3. The arrays are
     * shared with productDatalist, not copied.
     */
    private List<String[]> getValidDataList()
    {
        List<String[]> tempList = new ArrayList<String[]>();
        String[] objs;
        int size = productDatalist.size();

        for (int i = 0; i < size; i++)
        {
            objs = productDatalist.get(i);
            if (!"".equals(objs[3]))
            {
                tempList.add(objs);
            }
        }
        return tempList;
    }

    protected void onResume()
    {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the outlet pick from request code 1 is handled, and only when it was confirmed and
        // returned data.
        if ((requestCode == 1) && (resultCode == RESULT_OK) && (data != null))
        {
            etshopName.setText(data.getStringExtra("shopName"));
            shopId = data.getStringExtra("shopId");
        }
    }

    /**
     * 生成商品列表的数据
     */
    private void genProductItemArray()
    {
        // Cleared first so that a repeated call does not add duplicate rows.
        productDatalist.clear();
        String[] strArray;
        List<Product> productList = DefindV.productMgr.getProductByTypeID(currParentID);
        if ((productList != null) && (productList.size() > 0))
        {
            int size = productList.size();
            for (int i = 0; i < size; i++)
            {

                Product product = productList.get(i);
                // The spec is wrapped for display, for example a norm of "500ml" becomes
                // "(500ml)".
                String strTemp = String.format("(%1$s)", product.norm);
                // Cell 3 starts as "false" for a check flag in competitor mode and "" for an empty
                // quantity in sales mode. Any other mode adds no rows.
                if(type.equals("2")){
                strArray = new String[] {
                        product.productID, product.productName, strTemp, "false", product.code, product.code,product.ProductType
                };
                productDatalist.add(strArray);
               }else if(type.equals("3")){
               
               strArray = new String[] {
                    product.productID, product.productName, strTemp, "", product.code, product.code,product.ProductType
            };
            productDatalist.add(strArray);
            }
               
            }
        }
    }

    /**
     * 查询产品列表数据
     */
    private void queryProductList()
    {
        ProgressDialogTools.create(ProductListActivity.this, "正在获取商品。。。");
        ProgressDialogTools.show();
        String url = "";
        // Each mode has its own URL template, filled with the session id and an empty second
        // argument.
        if(type.equals("3")){
                url = String.format(Constant.URL_PRODUCTINFO, LoginInfo.getSessionId(this), "");
                DebugLog.d("销量上报-商品列表url=" + Constant.URL_PRODUCTINFO);
            }
            else if(type.equals("2"))
            {
                url = String.format(Constant.COMPPRODUCTLIST_URL,  LoginInfo.getSessionId(this), "");
                DebugLog.d("选择竞品-商品列表url=" + Constant.COMPPRODUCTLIST_URL);
            }
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener()
        {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content)
            {
                DebugLog.d("销量上报-商品列表result=" + content);
                // The message starts as 601 (show text) and is changed to 600 on a successful
                // parse or 605 on any exception.
                Message msg = new Message();
                msg.what = 601;
                try
                {
                    switch (httpResultCode)
                    {
                        case SUCESS:
                        {
                        	ProductListParser  parser = new ProductListParser();
                        	
                            // The old manager is cleared before the newly parsed one replaces it
                            // in the shared field.
                            if (DefindV.productMgr != null)
                            {
                                DefindV.productMgr.clear();
                            }
                            DefindV.productMgr = parser.parse(content);
                            msg.what = 600;
                        }
                            break;
                        case FAILED:
                        {
                            msg.obj = content;
                        }
                            break;
                    }
                }
                catch (Exception e)
                {
                    msg.what = 605;
                }
                finally
                {
                    // Runs on every path, so the progress dialog always closes and exactly one
                    // message reaches the handler.
                    ProgressDialogTools.stop();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Pairs with onResume so the analytics page session opens and closes with the activity.
     */
    public void onPause()
    {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }
}
