/*
 * Lets the user edit a sales or stock-count record filter and returns it to the caller as the
 * "salesFilterDto" extra with RESULT_OK. onCreate binds the views, reads the incoming filter from
 * the intent and copies it into the views through initData. Each date field opens a calendar
 * screen and the reporter field opens a customer picker, and their results arrive in
 * onActivityResult keyed by the request codes below. A customer can also be found from a returned
 * JSON result on a background thread, which posts the name back through the handler. On confirm,
 * setData builds a new filter from the views, checks both date ranges and finishes.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 销售记录筛选Activity
 */
public class SalesRecordFilterActivity extends ImageTitleActivity implements View.OnClickListener {

	private Context mContext;
	private ISalesBiz iSalesBiz;

	/**
	 * Mode taken from the "type" extra in init: "2" switches the labels to stock count and hides
	 * the sales-number row, and any other value keeps the sales labels.
	 */
	private String type = "1";
	private String typeString = "销售";

	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;

	@ViewInject(R.id.tv_shangbaoren_title)
	private TextView tv_shangbaoren_title;
	@ViewInject(R.id.et_xiaoshoudanhao)
	private EditText et_xiaoshoudanhao;

	// 销售日期起
	@ViewInject(R.id.tv_xiaoshouriqiqi)
	private TextView tv_xiaoshouriqiqi;
	// 销售日期止
	@ViewInject(R.id.tv_xiaoshouriqizhi)
	private TextView tv_xiaoshouriqizhi;
	// 上报日期起
	@ViewInject(R.id.tv_shangbaoriqiqi)
	private TextView tv_shangbaoriqiqi;
	// 上报日期止
	@ViewInject(R.id.tv_shangbaoriqizhi)
	private TextView tv_shangbaoriqizhi;
	// 上报人或客户
	@ViewInject(R.id.tv_shangbaoren)
	private TextView tv_shangbaoren;

	/**
	 * Holds the filter passed in by the caller, or an empty one, and reset replaces it; the result
	 * returned on confirm is a new object built by setData.
	 */
	private VisitRecordFilterDto visitRecordFilterDto;

	private LoadingDialog loadingDialog;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to pick which
	 * view receives the returned value, so they must stay distinct.
	 */
	private final int DATE_XIAOSHOURIQIQI = 0x1001;
	private final int DATE_XIAOSHOURIQIZHI = 0x1002;
	private final int DATE_SHANGBAORIQIQI = 0x1003;
	private final int DATE_SHANGBAORIQIZHI = 0x1004;
	private final int SHANGBAOREN = 0x1005;

	private String customerId;
	/**
	 * Put in msg.arg1 to mark the customer-name reply, while msg.what carries the status, 1000 or
	 * 8008.
	 */
	private final int GETCUSTOMER_NAME_HANDLER = 4102;

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * can update views even when the message is sent from the worker thread in getCustomerName.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case GETCUSTOMER_NAME_HANDLER:
				// 1000: 获取成功; 8008: 获取失败
				if (msg.what == 1000) {
					tv_shangbaoren.setText(msg.obj.toString());
				} else if (msg.what == 8008) {
					// On failure the text comes from the CommonException status text; when it is
					// null or empty a generic message is shown instead.
					if (msg.obj != null
							&& StringUtils.isNotEmpty(msg.obj.toString())) {
						ToastUtils.showMsgShort(mContext, msg.obj.toString());
					} else {
						ToastUtils.showMsgShort(mContext, "信息获取失败，请稍后再试");
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_sales_record_filter);
		// injectView must run after setContentLayout and before init and setListener, because both
		// use the @ViewInject fields it fills in.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {
		setTitle("筛选");
		loadingDialog = new LoadingDialog(mContext);
		iSalesBiz = new SalesBizImpl();
		type = getIntent().getStringExtra("type");
		if (type.equals("2")) {
			typeString = "盘点";
			findViewById(R.id.ry_xiaoshoudanhao).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_xiaoshouriqiqi_title))
					.setText(typeString + "日期起");
			((TextView) findViewById(R.id.tv_xiaoshouriqizhi_title))
					.setText(typeString + "日期止");
		}
		String cusObject = LoginInfo.getCusObject(mContext);
		if (StringUtils.isNotEmpty(cusObject)) {
			tv_shangbaoren_title.setText(cusObject);
		} else {
			tv_shangbaoren_title.setText("客户");
		}

		visitRecordFilterDto = (VisitRecordFilterDto) getIntent()
				.getSerializableExtra("salesFilterDto");
		if (visitRecordFilterDto == null) {
			visitRecordFilterDto = new VisitRecordFilterDto();
		}
		initData(visitRecordFilterDto);
	}

	@Override
	public void setListener() {
		tv_xiaoshouriqiqi.setOnClickListener(this);
		tv_xiaoshouriqizhi.setOnClickListener(this);
		tv_shangbaoriqiqi.setOnClickListener(this);
		tv_shangbaoriqizhi.setOnClickListener(this);
		tv_shangbaoren.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 重置
		case R.id.btn_reset:
			reset();
			break;
		// 筛选
		case R.id.btn_sure:
			VisitRecordFilterDto vrf = setData();
			// Each range is checked only when both of its ends are filled, so a range with one end
			// passes. The sales or count range is checked first, only the first failing range is
			// reported, and the screen stays open. Report dates travel in the DTO's typeId (start)
			// and typeName (end) fields.
			if (StringUtils.isNotEmpty(vrf.getCreateDate())
					&& StringUtils.isNotEmpty(vrf.getEndDate())
					&& DateUtils.compareDate(vrf.getEndDate(),
							vrf.getCreateDate(), "yyyy-MM-dd")) {
				ToastUtils.showMsgShort(mContext, typeString + "日期起必须小于"
						+ typeString + "日期止");
			} else if (StringUtils.isNotEmpty(vrf.getTypeId())
					&& StringUtils.isNotEmpty(vrf.getTypeName())
					&& DateUtils.compareDate(vrf.getTypeName(),
							vrf.getTypeId(), "yyyy-MM-dd")) {
				ToastUtils.showMsgShort(mContext, "上报日期起必须小于上报日期止");
			} else {
				Intent intentn = new Intent();
				intentn.putExtra("salesFilterDto", vrf);
				setResult(RESULT_OK, intentn);
				finish();
			}
			break;
		// 上报人或客户
		case R.id.tv_shangbaoren:
			Intent intent = new Intent(mContext, CustomerMainActivity.class);
			intent.putExtra("SHOW_TYPE", 2);
			startActivityForResult(intent, SHANGBAOREN);
			break;
		// 上报时间起
		case R.id.tv_shangbaoriqiqi:
			Intent intent3 = new Intent(mContext, CalendarActivity.class);
			intent3.putExtra("TYPE", -1);
			startActivityForResult(intent3, DATE_SHANGBAORIQIQI);
			break;
		// 上报时间止
		case R.id.tv_shangbaoriqizhi:
			Intent intent4 = new Intent(mContext, CalendarActivity.class);
			intent4.putExtra("TYPE", -1);
			startActivityForResult(intent4, DATE_SHANGBAORIQIZHI);
			break;
		// 销售时间起
		case R.id.tv_xiaoshouriqiqi:
			Intent intent1 = new Intent(mContext, CalendarActivity.class);
			intent1.putExtra("TYPE", -1);
			startActivityForResult(intent1, DATE_XIAOSHOURIQIQI);
			break;
		// 销售时间止
		case R.id.tv_xiaoshouriqizhi:
			Intent intent2 = new Intent(mContext, CalendarActivity.class);
			intent2.putExtra("TYPE", -1);
			startActivityForResult(intent2, DATE_XIAOSHOURIQIZHI);
			break;
		}
	}

	private void reset() {
		// Loads a blank DTO, which clears every view and customerId; nothing is returned to the
		// caller until confirm.
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}

	/**
	 * Field mapping shared with setData: createDate and endDate hold the sales or count dates,
	 * typeId and typeName the report dates, cusName and cusId the reporter or customer, and
	 * followName the sales number. Keep both methods in step when changing it.
	 */
	private void initData(VisitRecordFilterDto visitRecordFilterDto) {
		tv_xiaoshouriqiqi.setText(visitRecordFilterDto.getCreateDate());
		tv_xiaoshouriqizhi.setText(visitRecordFilterDto.getEndDate());
		tv_shangbaoriqiqi.setText(visitRecordFilterDto.getTypeId());
		tv_shangbaoriqizhi.setText(visitRecordFilterDto.getTypeName());
		tv_shangbaoren.setText(visitRecordFilterDto.getCusName());
		et_xiaoshoudanhao.setText(visitRecordFilterDto.getFollowName());
		customerId = visitRecordFilterDto.getCusId();
	}

	private VisitRecordFilterDto setData() {
		VisitRecordFilterDto vrfDto = new VisitRecordFilterDto();
		vrfDto.setCreateDate(tv_xiaoshouriqiqi.getText().toString());
		vrfDto.setEndDate(tv_xiaoshouriqizhi.getText().toString());
		vrfDto.setTypeId(tv_shangbaoriqiqi.getText().toString());
		vrfDto.setTypeName(tv_shangbaoriqizhi.getText().toString());
		vrfDto.setCusName(tv_shangbaoren.getText().toString());
		// customerId is set by a customer picked in onActivityResult. It is restored by initData
		// from an earlier filter and cleared by reset, so it may be null.
		vrfDto.setCusId(customerId);
		vrfDto.setFollowName(et_xiaoshoudanhao.getText().toString());
		return vrfDto;
	}

	private void getCustomerName(final String customerId) {
		loadingDialog.setContent("正在获取信息");
		loadingDialog.show();
		// The lookup runs off the main thread, and its result or error is handed to handler, which
		// updates the view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = GETCUSTOMER_NAME_HANDLER;
				try {
					Map<String, Object> obj = iSalesBiz
							.getCustomerInfoById(customerId);
					// A name counts as found only when the key is present and its text is
					// non-empty; otherwise 8008 is sent with no text, so the generic failure toast
					// appears.
					if (obj.containsKey("cusName")
							&& StringUtils
									.isNotEmpty(obj.get("cusName").toString())) {
						msg.what = 1000;
						msg.obj = obj.get("cusName");
						// customerId changes only after a successful lookup, so a failed lookup
						// keeps the customer chosen before.
						SalesRecordFilterActivity.this.customerId = customerId;
					} else {
						msg.what = 8008;
					}
				} catch (CommonException e) {
					msg.what = 8008;
					msg.obj = e.statusText;
					msg.arg2 = e.getStatus();
				} finally {
					// Runs after success, an empty result and CommonException alike, so the
					// handler always gets a reply and the dialog is dismissed.
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DATE_XIAOSHOURIQIQI:
			// A date screen that is cancelled or returns no data leaves the field as it was.
			if (data != null && resultCode == RESULT_OK) {
				String visitDate = data.getStringExtra("DATE");
				tv_xiaoshouriqiqi.setText(visitDate);
			}
			break;
		case DATE_XIAOSHOURIQIZHI:
			if (data != null && resultCode == RESULT_OK) {
				String visitDate = data.getStringExtra("DATE");
				tv_xiaoshouriqizhi.setText(visitDate);
			}
			break;
		case DATE_SHANGBAORIQIQI:
			if (data != null && resultCode == RESULT_OK) {
				String visitDate = data.getStringExtra("DATE");
				tv_shangbaoriqiqi.setText(visitDate);
			}
			break;
		case DATE_SHANGBAORIQIZHI:
			if (data != null && resultCode == RESULT_OK) {
				String visitDate = data.getStringExtra("DATE");
				tv_shangbaoriqizhi.setText(visitDate);
			}
			break;
		case SHANGBAOREN:
			if (data != null && resultCode == RESULT_OK) {
				// The picker can answer with a customer list or with a "result" JSON string, and
				// the list is used when it has at least one entry.
				List<CustomersDto> new_customerList = (List<CustomersDto>) data
						.getSerializableExtra("customerList");
				if (new_customerList != null && new_customerList.size() > 0) {
					// Only the first customer is used: its id is kept for setData and its name is
					// shown directly.
					customerId = new_customerList.get(0).getCustomerId();
					String cusomerName = new_customerList.get(0).getCusName();
					tv_shangbaoren.setText(cusomerName);
				} else {
					String result = data.getStringExtra("result");
					if (StringUtils.isNotEmpty(result)) {
						Map<String, Object> mapResult = JsonUtils
								.getMapFromJson(result);
						// The JSON payload is accepted only when its orgId equals the logged-in
						// org id, and then the name is fetched by its customerId. An empty
						// "result" leaves the field unchanged.
						if (mapResult.containsKey("orgId")
								&& mapResult.get("orgId").equals(
										LoginInfo.getOrgId(mContext))) {
							getCustomerName(mapResult.get("customerId")
									.toString());
						} else {
							ToastUtils.showMsgShort(mContext, "无效二维码，请确认！");
						}
					}
				}
			}
			break;
		}
	}
}
