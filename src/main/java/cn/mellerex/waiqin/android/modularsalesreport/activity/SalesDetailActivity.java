/*
 * Shows one sales report whose id comes from the launching intent. init checks the id, labels the
 * customer field, shows a loading dialog and calls getDetail. getDetail runs the blocking fetch on
 * a background thread, stores the result in salesInfoDto and posts a message to handler. handler
 * runs on the main thread and either fills the views through initView or shows a toast and closes
 * the screen. Views are bound by xUtils injection, so injectView must run before init touches any
 * view field.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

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
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class SalesDetailActivity extends ImageTitleActivity {
	@Override
	public void setListener() {
	}

	private Context mContext;
	@ViewInject(R.id.tv_kehumingcheng_title)
	private TextView tv_kehumingcheng_title;
	@ViewInject(R.id.tv_kehumingcheng)
	private TextView tv_kehumingcheng;
	@ViewInject(R.id.tv_xiaoshoudanhao)
	private TextView tv_xiaoshoudanhao;
	@ViewInject(R.id.tv_xiaoshouriqi)
	private TextView tv_xiaoshouriqi;
	@ViewInject(R.id.tv_xiaoshoujine)
	private TextView tv_xiaoshoujine;
	@ViewInject(R.id.tv_shangbaoren)
	private TextView tv_shangbaoren;
	@ViewInject(R.id.tv_beizhu)
	private TextView tv_beizhu;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.ly_photo)
	private GridView ly_photo;
	@ViewInject(R.id.lv_cominfo)
	private LinearLayout lv_cominfo;
	/**
	 * Created in init and used only from the background thread started by getDetail.
	 */
	private ISalesBiz iSalesBiz;
	private LoadingDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_sales_detail);
		injectView();
		init();
		setListener();
	}
	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_sales_detail);
		iSalesBiz = new SalesBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		// With no id there is nothing to fetch, so the screen shows a toast and closes, and the
		// return keeps the dialog and request from starting.
		String salesId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(salesId)) {
			ToastUtils.showMsgShort(mContext, "没找到该条销量上报详情");
			finish();
			return;
		}
		String cusObject = LoginInfo.getCusObject(mContext);
		// Uses the customer term from the login info as the label prefix when one is set, and
		// otherwise the default "customer name" label.
		if(StringUtils.isNotEmpty(cusObject)){
			tv_kehumingcheng_title.setText(cusObject+"名称：");
		}else{
			tv_kehumingcheng_title.setText("客户名称：");
		}
		loadingDialog.show();
		getDetail(salesId);
	}
	private void  getDetail(final String salesId){
		// Copies the current session id into the static URLs.jsessionId before the request thread
		// starts.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// arg1 tells handler which request this is. what holds 1000 on success, or the
				// exception's status code on failure.
				msg.arg1 = NOTICE_DETAIL;
				try {
					salesInfoDto = iSalesBiz.getSalesDetail(salesId);
					msg.what = 1000;
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}
			}
		}).start();
	}
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.arg1) {
			case NOTICE_DETAIL:
				// Only status 1000 counts as success. Any other status closes the screen after a
				// toast.
				if (msg.what == 1000) {
					initView();
				} else {
					ToastUtils.showMsgLong(mContext, "没找到该条销量上报详情");
					finish();
				}
				break;
			default:
				break;
			}
	    }
	};
	/**
	 * Written by the background thread and read by initView only after the success message
	 * arrives.
	 */
	private SalesDto salesInfoDto;
	private final int NOTICE_DETAIL = 1;
	/**
	 * Fills every view from salesInfoDto. It reads the getters directly, so it relies on the fetch
	 * having returned a populated object.
	 */
	private void initView(){
		tv_kehumingcheng.setText(salesInfoDto.getCustomerName());
		tv_xiaoshoudanhao.setText(salesInfoDto.getSaleNo());
		tv_xiaoshouriqi.setText(salesInfoDto.getSalesDate());
		try {
			// Parses the sales date as yyyy-MM-dd and appends the weekday in parentheses. If
			// parsing fails, the plain date set just above stays.
			String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd").parse(salesInfoDto.getSalesDate()));
			tv_xiaoshouriqi.setText(salesInfoDto.getSalesDate()+"("+xingqi+")");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Shows the total price with the yuan sign, followed by the number of product types in
		// parentheses.
		tv_xiaoshoujine.setText(salesInfoDto.getTotalPrice()+"元("+salesInfoDto.getTypeNum()+"种)");
		// Keeps createTime up to its last colon, so a time ending in "10:25:30" is shown as
		// "10:25".
		String shortTime=salesInfoDto.getCreateTime().substring(0, salesInfoDto.getCreateTime().lastIndexOf(":"));	
		tv_shangbaoren.setText(salesInfoDto.getUploadUserName()+" "+shortTime);
		tv_beizhu.setText(salesInfoDto.getRemark());
		
		//image
		List<ImageDataCard> photos = salesInfoDto.getPicList();
		if(photos != null && photos.size() > 0){
			ImageAdapter imageAdapter = new ImageAdapter(mContext, photos);
			// Each photo tile is a fifth of the screen width minus 16 pixels. For a 1080-pixel
			// screen, 1064 / 5 gives 212 through integer division, before Math.round sees it.
			int width = ActivityUtils.getWidth(mContext)-16;
			int widths = Math.round(width / 5);
			imageAdapter.setWidHig(widths,widths);
			ly_photo.setAdapter(imageAdapter);
			ly_photo.setVisibility(LinearLayout.VISIBLE);
		}else{
			ly_photo.setVisibility(LinearLayout.GONE);
		}
		
		// Audit state "0" shows as awaiting confirmation, "2" as rejected and "1" as confirmed,
		// each in its own colour. Any other value leaves tv_status unchanged.
		if(salesInfoDto.getAuditState().equals("0")){
			tv_status.setText("待确认");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
		}else if(salesInfoDto.getAuditState().equals("2")){
			tv_status.setText("已驳回");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
		}else if(salesInfoDto.getAuditState().equals("1")){
			tv_status.setText("已确认");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.top_title));
		}
		
		// Adds one product row to lv_cominfo for each product. The row layout's delete, edit,
		// quantity and checkbox controls are hidden because this screen only displays data.
		List<ProductInfoDto> csInfoList = salesInfoDto.getProductList();
		if (csInfoList != null && csInfoList.size() > 0) {
			for (int i = 0; i < csInfoList.size(); i++) {
				ProductInfoDto pd = csInfoList.get(i);
				View view = getLayoutInflater().inflate(R.layout.modular_sales_product_item, null);
				// 产品名称和规格
				TextView themetitle = (TextView) view.findViewById(R.id.tv_phone_themetitle);
				// 价格和数量
				TextView date = (TextView) view.findViewById(R.id.tv_xiaoshoudan);
				// 总价
				TextView time = (TextView) view.findViewById(R.id.tv_person_time);
				view.findViewById(R.id.iv_delete).setVisibility(View.GONE);
				view.findViewById(R.id.btn_xiugai).setVisibility(View.GONE);
				view.findViewById(R.id.ly_shuliang).setVisibility(View.GONE);
				view.findViewById(R.id.cb_content).setVisibility(View.GONE);
				
				themetitle.setText(pd.getProductName()+" "+ pd.getNorm());
				date.setText("价格:"+pd.getSalesPrice()+"元/"+pd.getUnit()+ "   数量:" + pd.getProductNum()+pd.getUnit());
				time.setText("￥" + pd.getPriceSum());
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Leaves a 10dp gap below each product row.
				param.setMargins(0, 0, 0, ViewUtils.dip2px(mContext, 10));
				view.setLayoutParams(param);
				view.setBackgroundResource(R.drawable.rectangle);
				
				lv_cominfo.addView(view);
			}
		}
	}
	@Override
	public void injectView() {
		// Injects against the view set by setContentLayout, so onCreate must call setContentLayout
		// first.
		com.lidroid.xutils.ViewUtils.inject(this, getLayoutContentView());
	}
	@Override
	protected void onPause() {
		// The activity class name is passed to the pause and resume analytics calls so they are
		// recorded as the same page.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
}
