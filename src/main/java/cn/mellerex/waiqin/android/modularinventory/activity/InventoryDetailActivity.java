/*
 * Shows one inventory report in read-only form. init reads the report id from the launching
 * intent, shows a loading dialog and calls getDetail. getDetail fetches the report on a worker
 * thread into salesInfoDto and posts a message tagged NOTICE_DETAIL to handler. On the UI thread
 * the handler either calls initView, which fills the injected views from salesInfoDto, or shows a
 * toast and closes the screen. Views must be injected before init runs, since init already writes
 * the customer-name title.
 */
package cn.mellerex.waiqin.android.modularinventory.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularinventory.biz.IIventoryBiz;
import cn.mellerex.waiqin.android.modularinventory.biz.impl.InventoryBizImpl;
import cn.mellerex.waiqin.android.modularinventory.dto.InventoryDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 上报详情
 */
public class InventoryDetailActivity extends ImageTitleActivity {
    /**
     * Fields marked with ViewInject are bound by injectView from the content layout and stay null
     * until it runs.
     */
    @ViewInject(R.id.lv_cominfo)
    private LinearLayout lv_cominfo;// 商品信息
    @ViewInject(R.id.tv_kehumingcheng)
    private TextView tv_kehumingcheng;// 客户名称
    @ViewInject(R.id.tv_kehumingcheng_title)
    private TextView tv_kehumingcheng_title;// 客户名称
    @ViewInject(R.id.tv_xiaoshouriqi)
    private TextView tv_xiaoshouriqi;// 库存日期
    @ViewInject(R.id.tv_zhongshu)
    private TextView tv_zhongshu;// 共多少种
    @ViewInject(R.id.tv_beizhu)
    private TextView tv_beizhu;// 备注
    @ViewInject(R.id.ly_photo)
    private GridView ly_photo;// 图片
    @ViewInject(R.id.tv_status)
    private TextView tv_status;// 状态
    @ViewInject(R.id.tv_shangbaoren)
    private TextView tv_shangbaoren;// 上报人

    /**
     * Shown by init before the fetch starts, and dismissed by the worker thread once the fetch
     * finishes, whether it succeeded or failed.
     */
    private LoadingDialog loadingDialog;

    private IIventoryBiz iSalesBiz;
    private Context mContext;
    /**
     * Written by the worker thread in getDetail and read by initView, which runs only after the
     * success message arrives.
     */
    private InventoryDto salesInfoDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before injectView can find views in it, and init
        // needs the injected views.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_inventory_detail);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        mContext = this;
        setTitle(R.string.modular_inventory_detail);
        iSalesBiz = new InventoryBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        // The report id comes from the "id" extra of the launching intent.
        final String salesId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(salesId)) {
            ToastUtils.showMsgShort(mContext, "没找到该条库存上报详情");
            finish();
        }

        // The title label uses the stored customer-object name when there is one, otherwise a
        // default customer label.
        String cusObject = LoginInfo.getCusObject(mContext);
        if (StringUtils.isNotEmpty(cusObject)) {
            tv_kehumingcheng_title.setText(cusObject + "名称：");
        } else {
            tv_kehumingcheng_title.setText("客户名称：");
        }
        loadingDialog.show();
        getDetail(salesId);
    }

    private void getDetail(final String salesId) {
        // The session id is copied into the shared static field before the request so that the
        // call carries the current login.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // arg1 tags which request this is. what carries 1000 on success or the exception's
                // status on failure, and obj holds that exception.
                Message msg = new Message();
                msg.arg1 = NOTICE_DETAIL;
                try {
                    salesInfoDto = iSalesBiz.getInventoryDetail(salesId);
                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                } finally {
                    // Sent in finally so the handler gets a result on failure as well as on
                    // success.
                    handler.sendMessage(msg);
                    loadingDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Request tag that the handler compares against msg.arg1.
     */
    private final int NOTICE_DETAIL = 0x01;

    /**
     * Created as an instance field of the activity on the main thread, so handleMessage runs on
     * the UI thread, where views may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case NOTICE_DETAIL:
                    // Any status other than 1000 is treated as not found: a toast is shown, then
                    // the screen closes.
                    if (msg.what == 1000) {
                        initView();
                    } else {
                        ToastUtils.showMsgLong(mContext, "没找到该条库存上报详情");
                        finish();
                    }
                    break;

                default:
                    break;
            }

        }

    };

    private void initView() {
        tv_kehumingcheng.setText(salesInfoDto.getCustomerName());
        // The raw date is set first so that it stays on screen if parsing below fails.
        tv_xiaoshouriqi.setText(salesInfoDto.getStockDate());
        try {
            // Parses the date as yyyy-MM-dd and appends the weekday from DateUtils in brackets; on
            // ParseException the raw date set above remains.
            String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse(salesInfoDto.getStockDate()));
            tv_xiaoshouriqi.setText(salesInfoDto.getStockDate() + "(" + xingqi + ")");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Cuts the creation time at its last colon, dropping the seconds, so a value ending in
        // 10:30:45 ends in 10:30.
        String s = salesInfoDto.getCreateTime().substring(0, salesInfoDto.getCreateTime().lastIndexOf(":"));

        tv_shangbaoren.setText(salesInfoDto.getUploadUserName() + " " + s);
        tv_beizhu.setText(salesInfoDto.getRemark());

        List<ImageDataCard> photos = salesInfoDto.getPicList();
        if (photos != null && photos.size() > 0) {
            ImageAdapter imageAdapter = new ImageAdapter(mContext, photos);
            // Each photo cell is a square one fifth of the screen width less 16 px. width / 5 is
            // integer division, so a width of 1080 gives 1064 / 5 = 212 before Math.round.
            int width = ActivityUtils.getWidth(mContext) - 16;
            int widths = Math.round(width / 5);
            imageAdapter.setWidHig(widths, widths);
            ly_photo.setAdapter(imageAdapter);
            ly_photo.setVisibility(View.VISIBLE);
        } else {
            ly_photo.setVisibility(View.GONE);
        }

        // Audit states "0", "2" and "1" each map to their own label and color; any other value
        // leaves tv_status as it was.
        if (salesInfoDto.getAuditState().equals("0")) {
            tv_status.setText("待确认");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
        } else if (salesInfoDto.getAuditState().equals("2")) {
            tv_status.setText("已驳回");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
        } else if (salesInfoDto.getAuditState().equals("1")) {
            tv_status.setText("已确认");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.top_title));
        }

        List<ProductInfoDto> csInfoList = salesInfoDto.getProductList();
        if (csInfoList != null && csInfoList.size() > 0) {
            for (int i = 0; i < csInfoList.size(); i++) {
                ProductInfoDto pd = csInfoList.get(i);
                // One row is inflated per product and appended to lv_cominfo. The delete, edit and
                // quantity controls are hidden because this screen is read-only.
                View view = getLayoutInflater().inflate(R.layout.modular_inventory_add_product_item, null);
                TextView themetitle = (TextView) view.findViewById(R.id.tv_phone_themetitle);
                TextView date = (TextView) view.findViewById(R.id.tv_xiaoshoudan);
                view.findViewById(R.id.iv_delete).setVisibility(View.GONE);// 删除
                view.findViewById(R.id.btn_xiugai).setVisibility(View.GONE);
                view.findViewById(R.id.ly_shuliang).setVisibility(View.GONE);
                themetitle.setText(pd.getProductName() + " " + pd.getNorm());
                date.setText("库存数:" + pd.getProductNum() + pd.getUnit());

                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the 10 dp bottom margin spaces the
                // rows apart.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
                param.setMargins(0, 0, 0, ViewUtils.dip2px(mContext, 10));

                view.setLayoutParams(param);
                view.setBackgroundResource(R.drawable.rectangle);
                lv_cominfo.addView(view);
            }
            // Number of product kinds; when the list is null or empty the layout's own text stays.
            tv_zhongshu.setText(csInfoList.size() + "种");// 商品种数
        }
    }

    @Override
    public void injectView() {
        // Binds the ViewInject fields against the content view set by setContentLayout.
        com.lidroid.xutils.ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onPause() {
        // Reports the screen to analytics under its class name on each pause and resume.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

}
