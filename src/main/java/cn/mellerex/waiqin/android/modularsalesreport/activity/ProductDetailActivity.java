/*
 * Shows one product's name, code, spec and unit and lets the user edit its quantity, unit price
 * and total, keeping the three in step through num and price. The product comes from the
 * productInfo extra or, if that is absent, is fetched by the productByCode extra on a worker
 * thread and handed to the handler. All three edit fields share this activity as their
 * TextWatcher, and whoHasFocus tells it which field changed. Commit writes the values into the
 * product and returns it as the result.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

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
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductDetailActivity extends ImageTitleActivity implements
		View.OnFocusChangeListener, TextWatcher {

	/**
	 * Put in msg.arg1 so the handler can route the message; msg.what carries the status.
	 */
	public static final int SCANCODE_HANDLER = 0xc9;
	private Context mContext;
	private int num = 0;
	private double price = 0;
	/**
	 * Uses US locale with no grouping, so the totals shown use "." and no separators and can be
	 * parsed back as doubles.
	 */
	private NumberFormat nf;
	private Button commitBtn;
	@ViewInject(R.id.customer_cusname_tv)
	private TextView customer_cusname_tv;
	@ViewInject(R.id.customer_cusaddress_tv)
	private TextView customer_cusaddress_tv;
	@ViewInject(R.id.tv_shuliang_jian)
	private TextView tv_shuliang_jian;
	@ViewInject(R.id.tv_shuliang_xiang)
	private TextView tv_shuliang_xiang;
	@ViewInject(R.id.et_shuliang_zhi)
	private EditText et_shuliang_zhi;
	@ViewInject(R.id.tv_shuliang_jia)
	private TextView tv_shuliang_jia;
	@ViewInject(R.id.et_danjia)
	private EditText et_danjia;
	@ViewInject(R.id.tv_sales_bianma)
	private TextView tv_sales_bianma;
	@ViewInject(R.id.et_zonge)
	private EditText et_zonge;
	private ISalesBiz salesBizImpl;
	private LoadingDialog loadingDialog;
	/**
	 * 1 is quantity, 2 is unit price and 3 is total; with 0, afterTextChanged does nothing.
	 */
	private int whoHasFocus = 0;
	private ProductInfoDto mProduct;
	/**
	 * A value of 2 makes price and total read only.
	 */
	private int mType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_product_detail);
		injectView();
		// Must be read before init, which disables fields for type 2.
		mType = getIntent().getIntExtra("TYPE", 1);
		init();
		setListener();
		// A passed product takes precedence over a code; with neither, the screen closes at once.
		mProduct = (ProductInfoDto) getIntent().getSerializableExtra(
				"productInfo");
		String pByCode = getIntent().getStringExtra("productByCode");
		if (mProduct != null) {
			setData(mProduct);
		} else if (StringUtils.isNotEmpty(pByCode)) {
			productByCode(pByCode);
		} else {
			ToastUtils.showMsgShort(mContext, "无此产品信息，请确认");
			finish();
		}
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, this.getLayoutContentView());
	}

	@Override
	public void setListener() {
		tv_shuliang_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity never drops below 0.
				if (num != 0) {
					num--;
				}
				// Each programmatic setText detaches the watcher first, or afterTextChanged would
				// run the branch of whichever field has focus on this text.
				et_shuliang_zhi.removeTextChangedListener(ProductDetailActivity.this);
				et_shuliang_zhi.setText(num + "");
				et_shuliang_zhi.addTextChangedListener(ProductDetailActivity.this);
				et_zonge.removeTextChangedListener(ProductDetailActivity.this);
				et_zonge.setText(nf.format(price * num) + "");
				et_zonge.addTextChangedListener(ProductDetailActivity.this);
			}
		});

		tv_shuliang_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantity stops at 99999999.
				if(num != 99999999){
					num++;
				}
				et_shuliang_zhi.removeTextChangedListener(ProductDetailActivity.this);
				et_shuliang_zhi.setText(num + "");
				et_shuliang_zhi.addTextChangedListener(ProductDetailActivity.this);
				et_zonge.removeTextChangedListener(ProductDetailActivity.this);
				et_zonge.setText(nf.format(price * num) + "");
				et_zonge.addTextChangedListener(ProductDetailActivity.this);
			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The total is taken from the displayed text, not recomputed.
				mProduct.setChecked(true);
				mProduct.setProductNum(num);
				mProduct.setDealPrice(price + "");
				mProduct.setPriceSum(et_zonge.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("productInfo", mProduct);
				setResult(RESULT_OK, intent);
				ProductDetailActivity.this.finish();
			}
		});
	}

	@Override
	public void init() {
		this.mContext = this;
		this.setTitle(R.string.modular_produce_detail);
		loadingDialog = new LoadingDialog(mContext);
		commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn)
				.findViewById(R.id.btn_commit_fullscreen);
		this.salesBizImpl = new SalesBizImpl();
		// See nf.
		nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		et_shuliang_zhi.setOnFocusChangeListener(this);
		et_shuliang_zhi.addTextChangedListener(this);
		et_danjia.setOnFocusChangeListener(this);
		et_danjia.addTextChangedListener(this);
		et_zonge.setOnFocusChangeListener(this);
		et_zonge.addTextChangedListener(this);
		if (mType == 2) {
			et_danjia.setEnabled(false);
			et_zonge.setEnabled(false);
		}
	}

	private void setData(ProductInfoDto product) {
		num = product.getProductNum();
		// Rounds to two places by format then parse, for example "3.456" becomes 3.46.
		price = Double.parseDouble(String.format(Locale.US, "%.2f",
				Double.parseDouble(product.getDealPrice())));
		customer_cusname_tv.setText(product.getProductName());
		tv_sales_bianma.setText("编码:" + product.getProductCode());
		customer_cusaddress_tv.setText("规格:" + product.getNorm());
		et_shuliang_zhi.removeTextChangedListener(this);
		et_shuliang_zhi.setText(product.getProductNum() + "");
		et_shuliang_zhi.addTextChangedListener(this);
		et_danjia.removeTextChangedListener(this);
		et_danjia.setText(price + "");
		et_danjia.addTextChangedListener(this);
		et_zonge.removeTextChangedListener(this);
		// Shows the stored total rather than price times quantity.
		et_zonge.setText(product.getPriceSum());
		et_zonge.addTextChangedListener(this);
		tv_shuliang_xiang
				.setText(StringUtils.isNotEmpty(product.getUnit()) ? product
						.getUnit() : "");
	}

	private void productByCode(final String code) {
		loadingDialog.setContent("正在获取信息");
		loadingDialog.show();
		// The lookup runs off the UI thread, and the handler applies the result on the thread that
		// created it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = SCANCODE_HANDLER;
				try {
					ProductInfoDto vpDto = salesBizImpl
							.getProductInfoByCode(mContext, code);
					if (vpDto != null) {
						msg.obj = vpDto;
						// 1000 means found and 4004 means no product; an exception supplies its
						// own status.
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SCANCODE_HANDLER:
				// Any status other than 1000 closes the screen as an invalid code.
				if (msg.what == 1000) {
					mProduct = (ProductInfoDto) msg.obj;
					setData(mProduct);
				} else {
					ToastUtils.showMsgShort(mContext, "无效条码，请确认");
					ProductDetailActivity.this.finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void finish() {
		// Hides the keyboard before closing.
		cn.mellerex.common.library.utils.ViewUtils.hideSoftKeyboard(this);
		super.finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is ignored, so losing focus also sets the value.
		switch (v.getId()) {
		case R.id.et_shuliang_zhi:
			whoHasFocus = 1;
			break;
		case R.id.et_danjia:
			whoHasFocus = 2;
			break;
		case R.id.et_zonge:
			whoHasFocus = 3;
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		switch (whoHasFocus) {
		case 1:
			String str = s.toString();
			int sLength = s.toString().length();
			if (sLength > 0) {
				// A multi-character quantity starting with 0, such as "05", is cleared and counted
				// as 0.
				String substring = str.substring(0, 1);
				if (sLength > 1) {
					if (substring.equals("0")) {
						s.clear();
						str = "0";
					}
				}
				num = Integer.parseInt(str);
				et_zonge.removeTextChangedListener(this);
				// For example price 2.5 and quantity 4 give "10".
				et_zonge.setText(nf.format(price * num) + "");
				et_zonge.addTextChangedListener(this);
			}
			break;
		case 2:
			String danjia = s.toString();
			int danjiaLength = danjia.length();
			if (danjiaLength > 0) {
				String substring = danjia.substring(0, 1);
				// Clearing makes the nested callback see empty text, but danjia keeps the old
				// text, so "0.5" still sets price to 0.5.
				if (substring.equals("0")) {
					s.clear();
				} else if (substring.equals(".")) {
					s.clear();
					danjia = "0";
				} else if (s.toString().contains(".")) {
					int indexOf = s.toString().indexOf(".");
					// Cuts the input to two decimals: "1.239" has 3 digits after the point and
					// becomes "1.23".
					if ((s.toString().length() - 1 - indexOf) > 2) {
						danjia = s.subSequence(0, indexOf + 3).toString();
						et_danjia.removeTextChangedListener(this);
						et_danjia.setText(danjia);
						et_danjia.addTextChangedListener(this);
					}
				}
				price = Double.parseDouble(String.format(Locale.US, "%.2f",
						Double.parseDouble(danjia)));
				et_zonge.removeTextChangedListener(this);
				et_zonge.setText(nf.format(price * num) + "");
				et_zonge.addTextChangedListener(this);
			}
			break;
		case 3:
			String zonge = s.toString();
			int zongeLength = zonge.length();
			if (zongeLength > 0) {
				String substring = zonge.substring(0, 1);
				if (substring.equals("0")) {
					s.clear();
				} else if (substring.equals(".")) {
					s.clear();
					zonge = "0";
				} else if (s.toString().contains(".")) {
					int indexOf = s.toString().indexOf(".");
					if ((s.toString().length() - 1 - indexOf) > 2) {
						zonge = s.subSequence(0, indexOf + 3).toString();
						et_zonge.removeTextChangedListener(this);
						et_zonge.setText(zonge);
						et_zonge.addTextChangedListener(this);
					}
				}
				double price1 = Double.parseDouble(String.format(Locale.US, "%.2f",
						Double.parseDouble(zonge)));
				// Unit price is derived from the total only when quantity is at least 1; price
				// keeps three decimals while the field shows two, for example 10 / 3 gives 3.333
				// and shows 3.33.
				if (num >= 1) {
					price = Double.parseDouble(String.format(Locale.US, "%.3f", price1
							/ num));
					double dj = Double.parseDouble(String.format(Locale.US, "%.2f", price1
							/ num));
					et_danjia.removeTextChangedListener(this);
					et_danjia.setText("" + nf.format(dj));
					et_danjia.addTextChangedListener(this);
				}
			}
			break;
		}
	}
}
