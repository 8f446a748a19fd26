/*
 * Builds a sales report form: the user picks a customer (from a list, or from a QR result checked
 * against the login's org), a sales date and products (chosen from a list, scanned by barcode,
 * edited or removed), adds a remark and photos, and submits it to an upload service.
 * currentPInfoList holds the products, and each change to it reruns showChanpin, which rebuilds
 * the rows and recomputes sum and productGroup for uploadData to read. Child screens are started
 * for a result with the *_HANDLER codes, and onActivityResult routes each result by that code.
 * Submission runs judge, then the handler's UPLOAD_HANDLER case, then the service, which reports
 * back through onReceiveResult; on success the form is reset.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.SysInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.GoTopOrBottomScrollView;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.mellerex.common.library.scan.mipca.MipcaActivityCapture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 销量添加
 */
public class SalesAddActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

    private Context mContext;
    /**
     * Empty or null until a customer is chosen, and the scan and add-product buttons refuse to
     * open without it; set by a list choice or by the lookup thread only after it finds a name,
     * and cleared to "" by reset.
     */
    private String customerId;
    @ViewInject(R.id.tv_kehumingcheng)
    private TextView tv_kehumingcheng;
    @ViewInject(R.id.tv_xiaoshouriqi)
    private TextView tv_xiaoshouriqi;
    @ViewInject(R.id.tv_saomiaotiaoma)
    private TextView tv_saomiaotiaoma;
    @ViewInject(R.id.ly_chanpin_list)
    private LinearLayout ly_chanpin_list;
    @ViewInject(R.id.tv_tianjiashangpin)
    private TextView tv_tianjiashangpin;
    /**
     * Not injected, because these two views live in the bottom layout that init inflates and
     * searches itself.
     */
    private TextView tv_zongjine;
    private Button commitBtn;
    private SysInfo sysInfo;
    @ViewInject(R.id.sv_sales)
    private GoTopOrBottomScrollView sv_sales;
    @ViewInject(R.id.imagetop2)
    private ImageButton imagetop2;
    @ViewInject(R.id.iv_return_top)
    private ImageView iv_return_top;
    @ViewInject(R.id.iv_return_bottom)
    private ImageView iv_return_bottom;
    /**
     * True from the moment the upload service is started until onReceiveResult gets completion or
     * failure; the commit button checks it to refuse a second submission.
     */
    private boolean isLoading = false;
    /**
     * Total of all row totals, rounded to two decimals by showChanpin and sent as totalPrice.
     */
    private double sum = 0;
    /**
     * Sales date as yyyy-MM-dd; defaults to today and is replaced by the "DATE" extra from
     * CalendarActivity.
     */
    private String visitDate = "";
    @ViewInject(R.id.pub_layout_new_cus)
    private PublishedLayout pubLayout;

    /**
     * Fallback label, replaced in init by the login's setting unless that is empty; used in the
     * name title and the "please choose" toasts.
     */
    private String cusObject = "客户";
    @ViewInject(R.id.et_beizhu)
    private EditText et_beizhu;
    private FormResultReceiver mFormReceiver;
    /**
     * Ordered product list; new items go to the front. This same instance is passed to
     * showChanpin, so the delete buttons on the rows change it directly.
     */
    private List<ProductInfoDto> currentPInfoList = new ArrayList<ProductInfoDto>();
    /**
     * UPLOAD_HANDLER and GETCUSTOMER_NAME_HANDLER are read by handler from msg.arg1; the other
     * codes are request codes for startActivityForResult that onActivityResult matches.
     */
    private final int UPLOAD_HANDLER = 10002;
    private final int CHOOST_PRODUCE_HANDLER = 10003;
    private final int UPDATE_HANDLER = 10004;
    private final int SCANCODE_HANDLER = 10005;
    private final int CHOOSECUSTOMER_HANDLER = 10006;
    private final int DATE_HANDLER = 10007;
    private final int GETCUSTOMER_NAME_HANDLER = 10008;
    private final int SCANCODE_DETAIL_HANDLER = 10009;
    /**
     * Filled from the service's 2007 result, shown in the success toast and cleared by reset.
     */
    private String recordNo;
    @ViewInject(R.id.tv_phone_themetitle)
    private TextView tv_phone_themetitle;
    private ImageView rightImageView;
    private ISalesBiz iSalesBiz;
    private LoadingDialog loadingDialog;
    /**
     * One "productId,productNum,dealPrice" entry per product, joined by "|", e.g.
     * "p1,2,3.5|p2,1,10"; rebuilt by showChanpin and sent as is.
     */
    private String productGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: init reads injected views, and setListener uses mContext, rightImageView
        // and commitBtn, which init sets.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_sales_add);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        // 初始化注解工具ViewUtils
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        // The watcher gets the 200 limit and the edit box; its after-change hook adds nothing
        // here.
        et_beizhu.addTextChangedListener(new MyTextWatcher(200, et_beizhu, mContext) {

            @Override
            public void handleAfterTextChanged(Editable editable) {
            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SalesListActivity.class);
                startActivity(intent);
            }
        });

        tv_kehumingcheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SHOW_TYPE 2 is passed to the customer screen. The result comes back either as a
                // customerList or as a "result" JSON string, and both are handled under
                // CHOOSECUSTOMER_HANDLER.
                Intent intent = new Intent(mContext, CustomerMainActivity.class);
                intent.putExtra("SHOW_TYPE", 2);
                startActivityForResult(intent, CHOOSECUSTOMER_HANDLER);
            }
        });
        tv_xiaoshouriqi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent createIntent = new Intent(mContext, CalendarActivity.class);
                startActivityForResult(createIntent, DATE_HANDLER);
            }
        });
        tv_saomiaotiaoma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scanning needs a chosen customer; without one only a toast is shown.
                if (StringUtils.isNotEmpty(customerId)) {
                    Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                    startActivityForResult(intent, SCANCODE_HANDLER);
                } else {
                    ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0, getTitleView().getHeight());
                }
            }
        });
        tv_tianjiashangpin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(customerId)) {
                    Intent intent = new Intent(mContext, SalesProductListActivity.class);
                    startActivityForResult(intent, CHOOST_PRODUCE_HANDLER);
                } else {
                    ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0, getTitleView().getHeight());
                }
            }
        });
        imagetop2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pubLayout.startTakeThePhoto(0);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an upload is running, a second tap only shows a message.
                if (!isLoading) {
                    MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "销量上报-新建-提交按钮");
                    judge();
                } else {
                    ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
                }
            }
        });
    }

    @Override
    public void init() {
        // Set first because the receiver, the dialog and every listener use it.
        mContext = this;
        setTitle(R.string.modular_salesReport);
        // The Handler created here binds to the looper of the thread running init, the UI thread,
        // so results reach onReceiveResult there.
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");
        iSalesBiz = new SalesBizImpl();
        // 设置右边按钮
        setDialog(true);
        showRightImageView();
        // Fetched only after showRightImageView; setListener attaches its click listener to this
        // view.
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.photo_record);

        pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
        pubLayout.setChoose_original("0");
        pubLayout.setHideView(0);
        pubLayout.setRelatedView(imagetop2);
        // 底部
        View bottomView = setBottomLayout(R.layout.modular_sales_commit_btn);
        tv_zongjine = (TextView) bottomView.findViewById(R.id.tv_zongjine);
        commitBtn = (Button) bottomView.findViewById(R.id.btn_commit_fullscreen);
        // 初始化销售日期yyyy-MM-dd
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        visitDate = sdf.format(new Date());
        try {
            String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse(visitDate));
            tv_xiaoshouriqi.setText(visitDate + "(" + xingqi + ")");
        } catch (ParseException e) {
            tv_xiaoshouriqi.setText(visitDate);
        }

        sysInfo = SysInfo.getInstance();
        sv_sales.setImgeViewOnClickGoToFirst(iv_return_top, iv_return_bottom);
        int screenHeight = sysInfo.getHeight(); // 获得屏幕高度
        sv_sales.setScreenHeight(screenHeight);

        cusObject = LoginInfo.getCusObject(mContext);
        if (StringUtils.isEmpty(cusObject)) {
            cusObject = "客户";
        }
        tv_phone_themetitle.setText(cusObject + "名称");
        // Running it on the empty list sets the total to ￥0.00 and sets up the scroll buttons.
        showChanpin(currentPInfoList);
    }

    /**
     * 显示产品列表并计算总金额
     */
    private void showChanpin(final List<ProductInfoDto> productList) {
        // Rows, sum and productGroup are rebuilt from scratch on every call, so totals from
        // earlier lists never add up twice.
        ly_chanpin_list.removeAllViews();
        sum = 0;
        productGroup = "";
        // US locale with no grouping, so a sum such as 1234.5 is formatted as "1234.5" and can be
        // parsed back; "1,234.5" would make parseDouble throw.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        for (int i = 0; i < productList.size(); i++) {
            final ProductInfoDto pd = productList.get(i);
            View view = getLayoutInflater().inflate(R.layout.modular_sales_product_item, null);
            TextView themetitle = (TextView) view.findViewById(R.id.tv_phone_themetitle);
            TextView date = (TextView) view.findViewById(R.id.tv_xiaoshoudan);
            TextView time = (TextView) view.findViewById(R.id.tv_person_time);
            TextView delete = (TextView) view.findViewById(R.id.iv_delete);
            Button xiugai = (Button) view.findViewById(R.id.btn_xiugai);
            view.findViewById(R.id.cb_content).setVisibility(View.GONE);
            view.findViewById(R.id.ly_shuliang).setVisibility(View.GONE);

            themetitle.setText(pd.getProductName() + " " + pd.getNorm());
            if (StringUtils.isNotEmpty(pd.getUnit())) {
                // dealPrice is parsed and shown to two decimals, with the unit after the price and
                // the quantity when present, e.g. price "3.5", unit "箱", num 2 gives "价格:3.50元/箱
                // 数量:2箱".
                date.setText("价格:" + String.format("%.2f", Double.parseDouble(pd.getDealPrice())) + "元/" + pd.getUnit()
                        + "   数量:" + pd.getProductNum() + pd.getUnit());
            } else {
                date.setText("价格:" + String.format("%.2f", Double.parseDouble(pd.getDealPrice())) + "元   数量:"
                        + pd.getProductNum());
            }
            
            // The row total comes from the DTO's priceSum, not from price times quantity, and it
            // is what sum adds.
            Double d = Double.parseDouble(pd.getPriceSum());
            time.setText("￥" + String.format("%.2f", d));

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes from the list passed in, the shared currentPInfoList, then redraws
                    // from it.
                    productList.remove(pd);
                    showChanpin(productList);
                }
            });
            xiugai.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    // The edited DTO comes back under UPDATE_HANDLER and replaces the entry in
                    // place.
                    intent.putExtra("productInfo", pd);
                    startActivityForResult(intent, UPDATE_HANDLER);
                }
            });
            // Uses the raw dealPrice string, not the two-decimal display form.
            productGroup += (pd.getProductId() + "," + pd.getProductNum() + "," + pd.getDealPrice() + "|");
            sum += d;
            ly_chanpin_list.addView(view);
        }

        // Drops the trailing "|"; with no products productGroup stays "".
        if (StringUtils.isNotEmpty(productGroup)) {
            productGroup = productGroup.substring(0, productGroup.length() - 1);
        }
        // The number format (default three fraction digits) first removes float noise, then two
        // decimals are fixed, e.g. 10.1+2.2 = 12.299999999999999 becomes "12.3" and then "12.30".
        String sums = String.format(Locale.US, "%.2f", Double.parseDouble(nf.format(sum)));
        sum = Double.parseDouble(sums);
        tv_zongjine.setText("￥" + sums);
        // When the content is taller than the scroll view, the go-to-bottom button is shown;
        // otherwise both jump buttons are hidden.
        if (sv_sales.getChildAt(0).getHeight() > sv_sales.getHeight()) {
            iv_return_bottom.setVisibility(View.VISIBLE);
        } else {
            iv_return_top.setVisibility(View.GONE);
            iv_return_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * 点击提交时的判断
     */
    private void judge() {
        // The customer check reads the shown name, not customerId.
        if (StringUtils.isEmpty(tv_kehumingcheng.getText().toString())) {
            ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0, getTitleView().getHeight());
        } else if (currentPInfoList == null || currentPInfoList.size() == 0) {
            ToastUtils.toastStyle(mContext, "请添加产品", 0, getTitleView().getHeight());
        } else {

            // Shown here and dismissed in onReceiveResult when the service reports completion or
            // failure.
            loadingDialog.setContent("正在提交信息...");
            loadingDialog.show();
            // The upload is started from the handler's UPLOAD_HANDLER case rather than here.
            Message msg = new Message();
            msg.arg1 = UPLOAD_HANDLER;
            handler.sendMessage(msg);
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg1. For the name lookup, msg.what carries the status: 1000 comes
            // with the name in obj, and 8008 comes with an error text or no text.
            switch (msg.arg1) {
                case UPLOAD_HANDLER:
                    Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService.class);
                    FileItemList parameter = new FileItemList();
                    parameter.setFormdata(uploadData());
                    // The same photo list also gives picNum in uploadData.
                    parameter.setFileLists(pubLayout.getBimpDrr()); // 获取图片列表
                    // These identifiers are passed to the service unchanged.
                    parameter.setResourcesId("35");
                    parameter.setModular("销量上报");
                    parameter.setCodeTable("priv/product/salesUpload");
                    sIntent.putExtra("parcel", parameter);
                    sIntent.putExtra("receiver", mFormReceiver);
                    sIntent.putExtra("flag", "1");
                    startService(sIntent);
                    // Cleared again only by onReceiveResult.
                    isLoading = true;
                    break;
                case GETCUSTOMER_NAME_HANDLER:
                    if (msg.what == 1000) {
                        tv_kehumingcheng.setText(msg.obj.toString());
                    } else if (msg.what == 8008) {
                        // Falls back to a generic message when the lookup failed without error
                        // text.
                        if (msg.obj != null && StringUtils.isNotEmpty(msg.obj.toString())) {
                            ToastUtils.showMsgShort(mContext, msg.obj.toString());
                        } else {
                            ToastUtils.showMsgShort(mContext, "信息获取失败，请稍后再试");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Collects the form fields for the service. totalPrice uses Double.toString of the rounded
     * sum, so 12.30 is sent as "12.3". createTime is the moment of submission.
     */
    private Map<String, Object> uploadData() {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("customerId", customerId);
        maps.put("customerName", tv_kehumingcheng.getText().toString());
        maps.put("remark", et_beizhu.getText().toString());
        maps.put("picNum", "" + pubLayout.getBimpDrr().size());
        maps.put("typeNum", "" + currentPInfoList.size());
        maps.put("salesDate", visitDate);
        maps.put("totalPrice", "" + sum);
        maps.put("uploadUserName", LoginInfo.getuserRealName(mContext));
        maps.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        maps.put("productGroup", productGroup);
        return maps;
    }

    /**
     * The lookup runs on a worker thread; its result goes to handler as GETCUSTOMER_NAME_HANDLER,
     * which fills the name field on the UI thread.
     */
    private void getCustomerName(final String customerId) {
        loadingDialog.setContent("正在获取信息");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = GETCUSTOMER_NAME_HANDLER;
                try {
                    Map<String, Object> obj = iSalesBiz.getCustomerInfoById(customerId);
                    // Succeeds only when cusName is present and not empty, and only then is
                    // customerId stored.
                    if (obj.containsKey("cusName") && StringUtils.isNotEmpty(obj.get("cusName").toString())) {
                        msg.what = 1000;
                        msg.obj = obj.get("cusName");
                        SalesAddActivity.this.customerId = customerId;
                    } else {
                        msg.what = 8008;
                    }
                } catch (CommonException e) {
                    // The exception's statusText becomes the toast text.
                    msg.what = 8008;
                    msg.obj = e.statusText;
                    msg.arg2 = e.getStatus();
                } finally {
                    // In finally, so the message is sent and the dialog dismissed on success, on
                    // an empty name and on an exception alike.
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results are recognised by pubLayout's own request codes and handed to it before
        // the other codes are checked.
        if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
            pubLayout.handleActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == UPDATE_HANDLER && resultCode == RESULT_OK) { // 更新产品信息

            ProductInfoDto pid = (ProductInfoDto) data.getSerializableExtra("productInfo");
            // Matching relies on ProductInfoDto's equals. On a match, the entry is replaced at its
            // old index so its position is kept; without one the list is left as it was and only
            // redrawn.
            if (currentPInfoList.contains(pid)) {
                int i = currentPInfoList.indexOf(pid);
                currentPInfoList.remove(pid);
                currentPInfoList.add(i, pid);
            }
            showChanpin(currentPInfoList);
        } else if (requestCode == SCANCODE_DETAIL_HANDLER && resultCode == RESULT_OK) { // 添加扫码产品

            ProductInfoDto pid = (ProductInfoDto) data.getSerializableExtra("productInfo");
            // A scanned product is put at the front, like items added from the list.
            currentPInfoList.add(0, pid);
            showChanpin(currentPInfoList);
        } else if (requestCode == SCANCODE_HANDLER && resultCode == RESULT_OK) { // 扫码返回
            String result = data.getStringExtra("result");
            if (StringUtils.isNotEmpty(result)) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                // The scanned code is passed as productByCode; the resolved product comes back
                // under SCANCODE_DETAIL_HANDLER.
                intent.putExtra("productByCode", result);
                startActivityForResult(intent, SCANCODE_DETAIL_HANDLER);
            } else {
                ToastUtils.showMsgShort(mContext, "无效条码，请确认！");
            }
        } else if (requestCode == CHOOSECUSTOMER_HANDLER && resultCode == RESULT_OK) { // 选择客户返回
            List<CustomersDto> new_customerList = (List<CustomersDto>) data.getSerializableExtra("customerList");
            // Only the first customer in a returned list is used.
            if (new_customerList != null && new_customerList.size() > 0) {
                customerId = new_customerList.get(0).getCustomerId();
                String cusomerName = new_customerList.get(0).getCusName();
                tv_kehumingcheng.setText(cusomerName);
            } else {
                String result = data.getStringExtra("result");
                if (StringUtils.isNotEmpty(result)) {
                    Map<String, Object> mapResult = JsonUtils.getMapFromJson(result);
                    // A QR result is accepted only if its orgId equals the login's org, and then
                    // the name is fetched by customerId in the background.
                    if (mapResult.containsKey("orgId") && mapResult.get("orgId").equals(LoginInfo.getOrgId(mContext))) {
                        getCustomerName(mapResult.get("customerId").toString());
                    } else {
                        ToastUtils.showMsgShort(mContext, "无效二维码，请确认！");
                    }
                }
            }
        } else if (requestCode == CHOOST_PRODUCE_HANDLER && resultCode == RESULT_OK) { // 添加产品返回
            List<ProductInfoDto> pInfoList = (List<ProductInfoDto>) data.getSerializableExtra("currentPInfoList");
            if (pInfoList != null) {
                // The chosen products go to the front as one block, keeping their own order, ahead
                // of existing items.
                currentPInfoList.addAll(0, pInfoList);
                showChanpin(currentPInfoList);
            }
        } else if (requestCode == DATE_HANDLER && data != null && resultCode == RESULT_OK) {
            // The date is stored even when the weekday lookup fails; the catch then shows it
            // without a weekday.
            visitDate = data.getStringExtra("DATE");
            try {
                String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse(visitDate));
                tv_xiaoshouriqi.setText(visitDate + "(" + xingqi + ")");
            } catch (ParseException e) {
                e.printStackTrace();
                tv_xiaoshouriqi.setText(visitDate);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The photo layout is cleaned up before the base class is destroyed.
        pubLayout.delDate();
        super.onDestroy();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // The service returns recordNo, which is kept for the success toast and also written
            // into the returned parcel's form data.
            case 2007:
                @SuppressWarnings("unchecked")
                Map<String, Object> maps = (Map<String, Object>) resultData.getSerializable("result");
                FileItemList list = (FileItemList) resultData.getSerializable("parcel");
                recordNo = maps.get("recordNo").toString();
                list.getFormdata().put("recordNo", maps.get("recordNo"));
                break;

            // Completion: loading ends, the toast depends on whether photos were attached, the
            // record list opens and the form is cleared.
            case 20004:
                loadingDialog.dismiss();
                isLoading = false;
                // Checked before reset, which clears the photos.
                if (pubLayout.getBimpDrr().size() == 0) {
                    ToastUtils.showMsgShort(mContext, recordNo + "销售单提交成功");
                } else {
                    ToastUtils.showMsgShort(mContext, recordNo + "销售单提交成功，图片在后台上传");
                }
                Intent intent = new Intent(mContext, SalesListActivity.class);
                startActivity(intent);
                reset();
                break;

            // 20005 is failure, 20006 no network; the entered data is kept so the user can retry.
            case 20006:
            case 20005:
                loadingDialog.dismiss();
                isLoading = false;
                // 提交失败
                ToastUtils.showMsgShort(mContext, "信息上传失败");
                break;
        }
    }

    /**
     * 恢复初始状态
     */
    private void reset() {
        // Returns the form to its start state after a successful submission; the date is set to
        // today again, but without the weekday suffix.
        customerId = "";
        tv_kehumingcheng.setText("");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        visitDate = sdf.format(new Date());
        tv_xiaoshouriqi.setText(visitDate);
        productGroup = "";
        recordNo = "";
        // Clears the shared product list so the next report starts empty.
        currentPInfoList.clear();
        ly_chanpin_list.removeAllViews();
        et_beizhu.setText("");
        pubLayout.delDateAndShowView();
        // The total is set directly instead of rerunning showChanpin.
        tv_zongjine.setText("￥0.00");
    }
}
