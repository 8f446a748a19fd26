/*
 * Builds and submits a stock-count report: the user picks a customer, a count date and products
 * (from a picker or by barcode scan), adjusts each product's count, and can add photos and a
 * remark. Picker, calendar, scanner and camera results come back through onActivityResult. Lookups
 * run on worker threads and post to the main-thread handler, which updates currentPInfoList and
 * redraws through showChanpin. showChanpin and rebuildProductGroup keep productGroup, the encoded
 * id/count list that uploadData sends. Submission goes judge, then an UPLOAD_HANDLER message, then
 * the upload service, then onReceiveResult. onCreate must inject views before init, and init
 * before setListener, because each step uses fields the previous one assigns.
 */
package cn.mellerex.waiqin.android.modularinventory.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesProductListActivity;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.mellerex.common.library.scan.mipca.MipcaActivityCapture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存上报数据上传
 */
public class InventoryAddActivity extends ImageTitleActivity implements
		FormResultReceiver.Receiver {

	@ViewInject(R.id.pub_layout_new_cus)
	private PublishedLayout pubLayout;

	@ViewInject(R.id.tv_kehumingcheng)
	private TextView tv_kehumingcheng;
	@ViewInject(R.id.tv_xiaoshouriqi)
	private TextView tv_xiaoshouriqi;
	@ViewInject(R.id.tv_saomiaotiaoma)
	private TextView tv_saomiaotiaoma;
	@ViewInject(R.id.tv_tianjiashangpin)
	private TextView tv_tianjiashangpin;

	@ViewInject(R.id.imagetop2)
	private ImageButton imagetop2;
	@ViewInject(R.id.et_beizhu)
	private EditText et_beizhu;
	@ViewInject(R.id.tv_phone_themetitle)
	private TextView tv_phone_themetitle;
	private LoadingDialog loadingDialog;

	@ViewInject(R.id.ly_chanpin_list)
	private LinearLayout ly_chanpin_list;

	/**
	 * Set by the customer picker, or by getCustomerName's worker thread only after the lookup
	 * returns a name. Scanning and adding products are refused while it is empty, and reset sets
	 * it to "".
	 */
	private String customerId;

	/**
	 * Encoded "id,num|id,num" payload with the trailing separator removed. It is rebuilt by
	 * showChanpin on each redraw and by rebuildProductGroup after plus or minus taps, and is empty
	 * when there are no products.
	 */
	private String productGroup;

	private Context mContext;
	private FormResultReceiver mFormReceiver;
	/**
	 * True from the moment the upload service is started until onReceiveResult gets a success or
	 * failure code. While it is true the commit button shows a wait message instead of submitting
	 * again.
	 */
	private boolean isLoading = false;
	@ViewInject(R.id.iv_return_top)
	private ImageView iv_return_top;
	@ViewInject(R.id.iv_return_bottom)
	private ImageView iv_return_bottom;
	@ViewInject(R.id.sv_sales)
	private GoTopOrBottomScrollView sv_sales;

	/**
	 * Count date as yyyy-MM-dd. It defaults to today in init and reset, is replaced by the
	 * calendar's "DATE" extra, and is sent as stockDate.
	 */
	private String visitDate = "";
	private Button commitBtn;

	private SysInfo sysInfo;
	/**
	 * Label for the customer object used in prompts and the header. init replaces it with the
	 * login value unless that value is empty.
	 */
	private String cusObject = "客户";
	private List<ProductInfoDto> currentPInfoList = new ArrayList<ProductInfoDto>();// 产品列表合计
	private TextView tv_zongjine;
	private ImageView rightImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_sales_add);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		et_beizhu.addTextChangedListener(new MyTextWatcher(200, et_beizhu,
				mContext) {
			@Override
			public void handleAfterTextChanged(Editable editable) {

			}
		});
		// The title bar's right icon opens the list of submitted stock reports.
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						InventoryListActivity.class);
				startActivity(intent);
			}
		});
		tv_kehumingcheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CustomerMainActivity.class);
				intent.putExtra("SHOW_TYPE", 2);
				// The chosen customer returns to the CHOOSECUSTOMER_HANDLER branch of
				// onActivityResult.
				startActivityForResult(intent, CHOOSECUSTOMER_HANDLER);
			}
		});
		tv_xiaoshouriqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent createIntent = new Intent(mContext,
						CalendarActivity.class);
				startActivityForResult(createIntent, DATE_HANDLER);
			}
		});

		tv_saomiaotiaoma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A customer must be chosen before scanning, and the same rule applies when adding
				// products below.
				if (StringUtils.isNotEmpty(customerId)) {
					Intent intent = new Intent(mContext,
							MipcaActivityCapture.class);
					startActivityForResult(intent, SCANCODE_HANDLER);

				} else {
					ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0,
							getTitleView().getHeight());
				}

			}
		});
		tv_tianjiashangpin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(customerId)) {
					Intent intent = new Intent(mContext,
							SalesProductListActivity.class);
					// The current list is handed to the picker. The list it returns replaces
					// currentPInfoList entirely, in the CHOOST_PRODUCE_HANDLER branch.
					intent.putExtra("currentPInfoList",
							(Serializable) currentPInfoList);
					intent.putExtra("TYPE", 2);
					startActivityForResult(intent, CHOOST_PRODUCE_HANDLER);
				} else {
					ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0,
							getTitleView().getHeight());
				}

			}
		});

		imagetop2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo result is handled by pubLayout through the TAKE_PICTURE or TAKE_PHOTO
				// branch of onActivityResult.
				pubLayout.startTakeThePhoto(0);
			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Prevents a second submission while an upload is still in flight.
				if (!isLoading) {
					MobclickAgent.onEvent(mContext, "photo_main_submit_btn",
							"库存上报-新建-提交按钮");

					judge();
				} else {
					ToastUtils.showMsgLong(mContext, "正在提交，请稍后再操作");
				}
			}
		});
	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_inventoryReport);
		((TextView) findViewById(R.id.tv_kaishishijian_title)).setText("盘点日期");
		// The receiver is built with a Handler created here, and setReceiver routes the upload
		// service's results to this activity's onReceiveResult.
		mFormReceiver = new FormResultReceiver(new Handler());
		mFormReceiver.setReceiver(this);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		iSalesBiz = new SalesBizImpl();

		setDialog(true);
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.photo_record);

		// parseInt throws if the stored photo type is not a decimal integer.
		pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
		pubLayout.setChoose_original("0");
		pubLayout.setHideView(0);
		pubLayout.setRelatedView(imagetop2);
		// tv_zongjine and commitBtn exist only in this bottom layout. They must be found before
		// showChanpin, which writes tv_zongjine, and before setListener, which uses commitBtn.
		View bottomView = setBottomLayout(R.layout.modular_sales_commit_btn);
		tv_zongjine = (TextView) bottomView.findViewById(R.id.tv_zongjine);
		commitBtn = (Button) bottomView.findViewById(R.id.btn_commit_fullscreen);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		visitDate = sdf.format(new Date());
		// The date is reparsed so DateUtils can add the weekday. If parsing fails, the plain date
		// is shown instead.
		try {
			String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat(
					"yyyy-MM-dd").parse(visitDate));
			tv_xiaoshouriqi.setText(visitDate + "(" + xingqi + ")");

		} catch (ParseException e) {
			tv_xiaoshouriqi.setText(visitDate);
		}
		sysInfo = SysInfo.getInstance();
		sv_sales.setImgeViewOnClickGoToFirst(iv_return_top, iv_return_bottom);
		int screenHeight = sysInfo.getHeight();
		sv_sales.setScreenHeight(screenHeight);
		cusObject = LoginInfo.getCusObject(mContext);
		if (StringUtils.isEmpty(cusObject))
			cusObject = "客户";
		tv_phone_themetitle.setText(cusObject + "名称");
		// With the empty starting list this clears the container, leaves productGroup empty and
		// shows a kind count of 0.
		showChanpin(currentPInfoList);
	}

	// 显示产品列表
	private void showChanpin(final List<ProductInfoDto> productList) {
		// Every call rebuilds all rows from scratch. Each row's listeners capture its own
		// ProductInfoDto and the shared list, so edits change the DTOs in place and later redraws
		// or rebuilds pick them up.
		ly_chanpin_list.removeAllViews();
		productGroup = "";
		for (int i = 0; i < productList.size(); i++) {
			final ProductInfoDto pd = productList.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.modular_inventory_add_product_item, null);
			TextView themetitle = (TextView) view
					.findViewById(R.id.tv_phone_themetitle);
			final TextView date = (TextView) view
					.findViewById(R.id.tv_xiaoshoudan);

			final LinearLayout ly = (LinearLayout) view
					.findViewById(R.id.ly_shuliang);
			TextView delete = (TextView) view.findViewById(R.id.iv_delete);
			final Button xiugai = (Button) view.findViewById(R.id.btn_xiugai);

			final TextView tv_shuliang_jian = (TextView) view
					.findViewById(R.id.tv_shuliang_jian);
			final TextView tv_shuliang_jia = (TextView) view
					.findViewById(R.id.tv_shuliang_jia);
			final EditText tv_shuliang_zhi = (EditText) view
					.findViewById(R.id.tv_shuliang_zhi);
			themetitle.setText(pd.getProductName() + " " + pd.getNorm());
			if (StringUtils.isNotEmpty(pd.getUnit())) {
				date.setText("库存数:" + pd.getProductNum() + pd.getUnit());
			} else {
				date.setText("库存数:" + pd.getProductNum());
			}
			tv_shuliang_zhi.setText(pd.getProductNum() + "");
			// Minus stops at 0: a tap at 0 writes 0 again. It updates the DTO, the edit box and
			// productGroup, but not the row's stock label, which changes on the next redraw.
			tv_shuliang_jian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int currentCount = pd.getProductNum();
					if (currentCount > 0) {
						currentCount--;

					}
					pd.setProductNum(currentCount);
					tv_shuliang_zhi.setText(currentCount + "");
					rebuildProductGroup(productList);
				}
			});
			tv_shuliang_jia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int currentCount = pd.getProductNum();
					// Plus stops at 99999999. A tap at that value changes nothing, and one tap at
					// 99999998 reaches it.
					if (currentCount != 99999999) {
						currentCount++;
						pd.setProductNum(currentCount);
						tv_shuliang_zhi.setText(currentCount + "");
						rebuildProductGroup(productList);
					}
				}
			});
			// Typed digits are not written to the DTO here. They are only read when the finish tap
			// runs in the button handler below.
			tv_shuliang_zhi.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// 多位数字以0开头时清空输入
					String text = s.toString();
					int len = s.toString().length();
					// Any input longer than one character that starts with "0" is cleared whole.
					// For example, "05" becomes empty, while a lone "0" stays.
					if (len > 0) {
						String s1 = text.substring(0, 1);
						if (len > 1) {
							if (s1.equals("0")) {
								s.clear();
							}
						}
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal uses the DTO's equals, then a full redraw rebuilds productGroup and
					// the kind count.
					productList.remove(pd);
					showChanpin(productList);

				}
			});

			// The button's own text holds the state. The first tap shows the stepper row and
			// blanks the count label. The second tap hides it, commits the typed number (empty
			// counts as 0) and redraws.
			xiugai.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (xiugai.getText().toString().equals("修改")) {
						xiugai.setText("完成");
						ly.setVisibility(View.VISIBLE);
						date.setText("库存数:");
					} else {
						ly.setVisibility(View.GONE);
						xiugai.setText("修改");
						if (StringUtils.isNotEmpty(tv_shuliang_zhi.getText()
								.toString()))
							pd.setProductNum(Integer.parseInt(tv_shuliang_zhi
									.getText().toString()));
						else
							pd.setProductNum(0);
						if (StringUtils.isNotEmpty(pd.getUnit())) {
							date.setText("库存数:" + pd.getProductNum()
									+ pd.getUnit());
						} else {
							date.setText("库存数:" + pd.getProductNum());
						}
						// The redraw rebuilds productGroup so the committed count reaches the
						// upload payload.
						showChanpin(productList);
					}

				}
			});
			// Each product adds "id,num|". For example, product 12 with 3 in stock and product 15
			// with 0 give "12,3|15,0|" before the trim below. The string is rebuilt on every
			// render and after each plus or minus tap.
			productGroup += pd.getProductId() + "," + pd.getProductNum() + "|";
			ly_chanpin_list.addView(view);
		}
		if (StringUtils.isNotEmpty(productGroup)) {
			// Drops only the final "|", so an empty list keeps productGroup as "".
			productGroup = productGroup.substring(0, productGroup.length() - 1);
		}
		// Shows the number of product kinds, not the total quantity.
		tv_zongjine.setText("种类:" + productList.size());
		// Compares the scroll content's height with the viewport. The bottom arrow appears only
		// when the content is taller; otherwise both arrows are hidden.
		if (sv_sales.getChildAt(0).getHeight() > sv_sales.getHeight()) {
			iv_return_bottom.setVisibility(View.VISIBLE);
		} else {
			iv_return_top.setVisibility(View.GONE);
			iv_return_bottom.setVisibility(View.GONE);
		}

	}

	/**
	 * Same encoding as showChanpin but without touching any views. Plus and minus taps use it so
	 * the payload follows the counts without redrawing the rows.
	 */
	private void rebuildProductGroup(List<ProductInfoDto> productList) {
		productGroup = "";
		for (ProductInfoDto p : productList) {
			productGroup += p.getProductId() + "," + p.getProductNum() + "|";
		}
		if (StringUtils.isNotEmpty(productGroup)) {
			productGroup = productGroup.substring(0, productGroup.length() - 1);
		}
	}

	/**
	 * 判断一切符合提交条件
	 */
	private void judge() {
		// Checks are made in order: the displayed customer name first, then a non-empty product
		// list. Each failure shows a prompt and stops there.
		if (StringUtils.isEmpty(tv_kehumingcheng.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择" + cusObject, 0,
					getTitleView().getHeight());
		} else if (currentPInfoList == null || currentPInfoList.size() == 0) {
			ToastUtils.toastStyle(mContext, "请添加产品", 0, getTitleView()
					.getHeight());
		} else {
			loadingDialog.setContent("正在提交信息...");
			loadingDialog.show();
			// The upload is started through the handler instead of directly, after the loading
			// dialog is shown.
			Message msg = new Message();
			msg.arg1 = UPLOAD_HANDLER;
			handler.sendMessage(msg);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo request codes are read through the pubLayout instance, which is why
		// static-access warnings are suppressed.
		if (requestCode == pubLayout.TAKE_PICTURE
				|| requestCode == pubLayout.TAKE_PHOTO) {

			pubLayout.handleActivityResult(this, requestCode, resultCode, data);

		} else if (requestCode == SCANCODE_HANDLER
				&& resultCode == RESULT_OK) {
			// The scanner's "result" string is used as a product code and looked up on a worker
			// thread.
			String result = data.getStringExtra("result");
			if (StringUtils.isNotEmpty(result)) {
				productByCode(result);
			} else {
				ToastUtils.showMsgShort(mContext, "无效条码，请确认！");
			}
		} else if (requestCode == CHOOSECUSTOMER_HANDLER
				&& resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<CustomersDto> new_customerList = (List<CustomersDto>) data
					.getSerializableExtra("customerList");
			// Only the first returned customer is used. Without a list, the "result" extra is read
			// as JSON and accepted only when its orgId equals the logged-in org. The name lookup
			// then sets customerId.
			if (new_customerList != null && new_customerList.size() > 0) {

				customerId = new_customerList.get(0).getCustomerId();
				String cusomerName = new_customerList.get(0).getCusName();
				tv_kehumingcheng.setText(cusomerName);
			} else {
				String result = data.getStringExtra("result");
				if (StringUtils.isNotEmpty(result)) {
					Map<String, Object> mapResult = JsonUtils
							.getMapFromJson(result);
					if (mapResult.containsKey("orgId")
							&& mapResult.get("orgId").equals(
									LoginInfo.getOrgId(mContext))) {
						getCustomerName(mapResult.get("customerId").toString());
					} else {
						ToastUtils.showMsgShort(mContext, "无效二维码，请确认！");
					}

				}
			}

		} else if (requestCode == CHOOST_PRODUCE_HANDLER
				&& resultCode == RESULT_OK) {

			@SuppressWarnings("unchecked")
			List<ProductInfoDto> pInfoList = (List<ProductInfoDto>) data
					.getSerializableExtra("currentPInfoList");
			// A null or empty result leaves the current list as it was, so the picker cannot clear
			// it.
			if (pInfoList != null && pInfoList.size() != 0) {
				currentPInfoList = pInfoList;
				showChanpin(currentPInfoList);
			}

		} else if (requestCode == DATE_HANDLER && data != null
				&& resultCode == RESULT_OK) {

			// On a parse failure the raw string is shown without the weekday.
			visitDate = data.getStringExtra("DATE");
			try {
				String xingqi = DateUtils.getWeekOfDate(new SimpleDateFormat(
						"yyyy-MM-dd").parse(visitDate));
				tv_xiaoshouriqi.setText(visitDate + "(" + xingqi + ")");

			} catch (ParseException e) {
				e.printStackTrace();
				tv_xiaoshouriqi.setText(visitDate);
			}

		}
	}

	@Override
	public void onDestroy() {

		pubLayout.delDate();
		super.onDestroy();
	}

	/**
	 * SCANCODE_HANDLER, CHOOSECUSTOMER_HANDLER, CHOOST_PRODUCE_HANDLER and DATE_HANDLER serve as
	 * activity request codes. UPLOAD_HANDLER, SCANCODE_HANDLER and GETCUSTOMER_NAME_HANDLER serve
	 * as Message.arg1 tags, so SCANCODE_HANDLER is used both ways.
	 */
	private static final int UPLOAD_HANDLER = 10002;
	private static final int CHOOST_PRODUCE_HANDLER = 10003;
	private final static int UPDATE_HANDLER = 10004;
	private final static int SCANCODE_HANDLER = 10005;
	private final static int CHOOSECUSTOMER_HANDLER = 10006;
	private final static int DATE_HANDLER = 10007;
	private final static int GETCUSTOMER_NAME_HANDLER = 10008;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case GETCUSTOMER_NAME_HANDLER:
				// 1000 is set by getCustomerName only when a name was found; customerId was
				// already assigned on the worker thread. 8008 shows the exception text when
				// present, otherwise a generic failure toast.
				if (msg.what == 1000) {
					tv_kehumingcheng.setText(msg.obj.toString());
				} else if (msg.what == 8008) {
					if (msg.obj != null
							&& StringUtils.isNotEmpty(msg.obj.toString()))
						ToastUtils.showMsgShort(mContext, msg.obj.toString());
					else
						ToastUtils.showMsgShort(mContext, "信息获取失败，请稍后再试");
				}
				break;
			case SCANCODE_HANDLER:
				if (msg.what == 1000) {
					ProductInfoDto pid = (ProductInfoDto) msg.obj;
					// contains relies on ProductInfoDto equals, so a product scanned again is not
					// added twice. A new product goes to the top, and the list is redrawn either
					// way.
					if (!currentPInfoList.contains(pid))
						currentPInfoList.add(0, pid);
					showChanpin(currentPInfoList);
				} else {
					ToastUtils.showMsgShort(mContext, "无效条码，请确认");
				}
				break;
			case UPLOAD_HANDLER:

				// The service receives the form map, the photo list, fixed resource, module and
				// path values, and mFormReceiver for reporting back. isLoading is set only after
				// startService returns.
				Intent sIntent = new Intent(mContext,
						CopyOfFormHttpUploadService.class);

				FileItemList parameter = new FileItemList();
				parameter.setFormdata(uploadData());
				parameter.setFileLists(pubLayout.getBimpDrr());
				parameter.setResourcesId("36");
				parameter.setModular("库存上报");
				parameter.setCodeTable("priv/product/stockUpload");
				sIntent.putExtra("parcel", parameter);
				sIntent.putExtra("receiver", mFormReceiver);
				sIntent.putExtra("flag", "1");
				startService(sIntent);
				isLoading = true;
				break;

			}
		}
	};
	private ISalesBiz iSalesBiz;

	/**
	 * 封装上传数据
	 * 
	 * @return
	 */
	private Map<String, Object> uploadData() {
		// All values are strings except the map itself. picNum and typeNum are counts, and
		// productGroup holds the counts as last committed by plus, minus or a finish tap.
		Map<String, Object> maps = new HashMap<String, Object>();

		maps.put("customerId", customerId);
		maps.put("customerName", tv_kehumingcheng.getText().toString());

		maps.put("remark", et_beizhu.getText().toString());
		maps.put("picNum", pubLayout.getBimpDrr().size() + "");
		maps.put("typeNum", currentPInfoList.size() + "");
		maps.put("stockDate", visitDate);
		maps.put("uploadUserName", LoginInfo.getuserRealName(mContext));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createTime is the submission moment, separate from the chosen stockDate.
		maps.put("createTime", sdf.format(new Date()));
		maps.put("productGroup", productGroup);
		return maps;
	}

	/**
	 * Runs the lookup on a new thread. The finally block sends the message and dismisses the
	 * dialog whether the lookup succeeds, finds no name, or throws CommonException, in which case
	 * statusText and status travel in obj and arg2.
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
					Map<String, Object> obj = iSalesBiz
							.getCustomerInfoById(customerId);
					if (obj.containsKey("cusName")
							&& StringUtils.isNotEmpty(obj.get("cusName")
									.toString())) {
						msg.what = 1000;
						msg.obj = obj.get("cusName");
						InventoryAddActivity.this.customerId = customerId;

					} else {
						msg.what = 8008;
					}

				} catch (CommonException e) {
					msg.what = 8008;
					msg.obj = e.statusText;
					msg.arg2 = e.getStatus();
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Same pattern as getCustomerName. A null product gives what 4004 and an exception gives its
	 * status, and the handler treats any what other than 1000 as an invalid barcode.
	 */
	private void productByCode(final String code) {
		loadingDialog.setContent("正在获取信息");
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = SCANCODE_HANDLER;
				try {
					ProductInfoDto vpDto = iSalesBiz.getProductInfoByCode(
							mContext, code);
					if (vpDto != null) {
						msg.obj = vpDto;
						msg.what = 1000;

					} else {
						msg.what = 4004;
					}

				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}

			}
		}).start();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		// 20006 falls through to 20005, so both show the same failure. Other codes change nothing,
		// leaving the dialog and isLoading as they were.
		switch (resultCode) {
		case 20004:// 文件上传成功

			loadingDialog.dismiss();
			isLoading = false;
			// The success message depends on whether any photos were attached.
			if (pubLayout.getBimpDrr().size() == 0)
				ToastUtils.showMsgShort(mContext, "信息提交成功");
			else
				ToastUtils.showMsgShort(mContext, "信息提交成功，图片在后台上传");
			Intent intent = new Intent(mContext, InventoryListActivity.class);
			startActivity(intent);
			// The form is cleared after the list screen is started, ready for a new report.
			reset();
			break;
		case 20006:// 无网络
		case 20005:// 文件上传失败
			loadingDialog.dismiss();
			isLoading = false;
			ToastUtils.showMsgShort(mContext, "信息上传失败");
			break;

		default:
			break;
		}

	}

	/**
	 * Clears every input back to its starting state. currentPInfoList is emptied in place rather
	 * than replaced, and the kind label is set directly because showChanpin is not called here.
	 */
	private void reset() {
		customerId = "";
		tv_kehumingcheng.setText("");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Resets visitDate to today and shows it without the weekday suffix.
		visitDate = sdf.format(new Date());
		tv_xiaoshouriqi.setText(visitDate);
		productGroup = "";
		currentPInfoList.clear();
		ly_chanpin_list.removeAllViews();
		et_beizhu.setText("");
		pubLayout.delDateAndShowView();
		tv_zongjine.setText("种类:0");
	}
}
