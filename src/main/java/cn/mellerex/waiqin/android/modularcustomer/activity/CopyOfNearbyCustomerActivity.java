/*
 * Shows customers near the device's location, or the customers passed in for one place, in a
 * two-page pager that holds a list fragment and a map fragment. Location broadcasts from the
 * LocationControl set lat, lng and address. In nearby mode, a background thread then fetches
 * customers, and the handler copies the result into the shared customerLists and rewrites the
 * count banner. On the first result the handler builds the fragments; on later results it
 * broadcasts the list to them. The title-bar toggle and a list-item broadcast switch between the
 * two pages.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.NoScrollViewPager;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CopyOfNearbyCustomerActivity extends ImageTitleActivity {
	private Context mContext;
	private TextView rightTextView;
	private ICustomerBiz iCustomerBiz;
	private Double lat, lng;
	private NearbyListCustomerFragment listFragment;
	private NearbyMapCustomerFragment mapFragment;
	private CustomerReceiver customerReceiver;
	private TextView tvwd;

	/**
	 * Index 0 holds the list fragment and index 1 the map fragment, so switchContent(1) always
	 * means the map page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@ViewInject(R.id.common_noscrollviewpager)
	private NoScrollViewPager viewPager;
	//1-显示列表,2-显示地图
	private int type = 1;
	//1-附近客户列表,2-作为某个位置的客户列表
	private int sign = 1;


	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_customer_near_listtitle);
		injectView();
		init();
		setListener();
	}
	
	
	/**
	 * Both fragments receive this same instance, so the handler clears and refills it in place
	 * instead of assigning a new list.
	 */
	private List<CustomersDto> customerLists = new ArrayList<CustomersDto>();

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_nearby_customer);
		cusObject = LoginInfo.getCusObject(mContext);
		if (StringUtils.isNotEmpty(cusObject)) {
			setTitle("附近" + cusObject);
		} else {
			setTitle(R.string.modular_nearby_customer);
		}
		// Without the extra, sign is 1 (nearby mode). In mode 2 the list comes from the
		// "CustomerLabel" extra and is never fetched.
		sign = getIntent().getIntExtra("nearbyCustomerSign", 1);
		customerLists = (List<CustomersDto>) getIntent().getSerializableExtra("CustomerLabel");
		if (customerLists == null) {
			customerLists = new ArrayList<CustomersDto>();
		}
		showRightTextView();
		rightTextView = getRightTextView();
		rightTextView.setText("地图");
		final View mView = location_layout.getView();

		tvwd = (TextView) mView.findViewById(R.id.tvdw);
		final TextView tv_location1 = (TextView) mView.findViewById(R.id.tv_location1);
		// Before any data arrives the banner shows a count of "0". With cusObject "客户", str01 has
		// 10 characters, so the colour span covers [10,11), just the digit.
		if (sign == 1) {
			String str01 = "仅显示3公里内" + cusObject + "共";
			String str02 = "0";
			String str03 = "个" + cusObject;
			String all = str01 + str02 + str03;
			int one = str01.length();
			int two = one + str02.length();
			ColorStateList colors = ColorStateList.valueOf
					(getResources().getColor(R.color.notice_person_number));
			SpannableStringBuilder builder = new SpannableStringBuilder(all);
			builder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0, colors, null), one, two,
					0);
			tvwd.setText(builder);
		} else {
			// In mode 2 there is no page toggle or count banner, and the title names the single
			// position instead.
			rightTextView.setVisibility(View.GONE);
			tvwd.setVisibility(View.GONE);
			tv_location1.setPadding(0, 0, 0, 30);
			if (StringUtils.isNotEmpty(cusObject)) {
				setTitle(cusObject + "位置");
			} else {
				setTitle("客户位置");
			}
		}


		// The receiver registered here is unregistered in onDestroy.
		iCustomerBiz = new CustomerBizImpl();
		customerReceiver = new CustomerReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("loationBroadcast");
		filters.addAction("customer_list_to_main_action");
		registerReceiver(customerReceiver, filters);

	}


	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		rightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the first result builds the fragments, the pager has no adapter, so clicks
				// are ignored.
				if (!isFirst) {
					if (type == 1) {
						type = 2;
						switchContent(1);
						rightTextView.setText("列表");
					} else {
						type = 1;
						switchContent(0);
						rightTextView.setText("地图");
					}
				}
			}
		});
	}

	/**
	 * This must run once only, because fragments.add appends and a second call would duplicate
	 * both pages. The handler ensures this through isFirst. The fragments receive the coordinates
	 * of the first accepted fix.
	 */
	private void initFragment() {
		if (listFragment == null) {
			listFragment = new NearbyListCustomerFragment((FragmentActivity) mContext, customerLists, lat, lng);
		}
		if (mapFragment == null) {
			mapFragment = new NearbyMapCustomerFragment((FragmentActivity) mContext, customerLists, sign, lat, lng, address);
		}
		fragments.add(listFragment);
		fragments.add(mapFragment);
		viewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// With two pages, a limit of 1 keeps both fragments alive while either one is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		// Mode 2 opens directly on the map page.
		if (sign == 2) {
			switchContent(1);
		}
	}

	class MyFrageStatePagerAdapter extends FragmentPagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}


		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * 处理当切换fragment的更换
	 */
	public void switchContent(int item) {
		viewPager.setCurrentItem(item);
	}

	/**
	 * 数据获取
	 */
	private void getData() {
		// The session id is set on the UI thread before the request thread starts.
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Message 10001 is sent even when the request throws. obj then stays null, so the
				// handler keeps the old list but still redraws the banner and, on the first run,
				// builds the fragments.
				msg.what = 10001;
				try {
					// Coordinates are turned into strings by concatenation. The radius argument is
					// passed as the string "3000".
					CustomerListDto pld = iCustomerBiz.getNearByCustomersList(lng + "", lat + "", "3000");
					// This list is shared with the fragments, so the result is handed to the UI
					// thread to replace its contents. The refresh broadcast afterwards sends a
					// serialized copy.
					msg.obj = pld.customerList;
				} catch (CommonException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}


	/**
	 * 主线程（UI线程）
	 * 对于显示控件的界面更新只是由UI线程负责。
	 * Android提供自带的Handler和UI线程交互。
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// TRANSLATE_HANDLER only starts a fetch. The fetch result comes back later as
				// 10001.
				case TRANSLATE_HANDLER: {
					getData();
					break;
				}
				case 10001: {
					if (msg.obj != null) {
						customerLists.clear();
						customerLists.addAll((List<CustomersDto>) msg.obj);
					}
					// Example: with 12 customers, str02 is "12" and the span covers [10,12) for
					// the default cusObject.
					String str01 = "仅显示3公里内" + cusObject + "共";
					String str02 = "" + customerLists.size();
					String str03 = "个" + cusObject;
					String all = str01 + str02 + str03;
					int one = str01.length();
					int two = one + str02.length();
					ColorStateList colors = ColorStateList.valueOf
							(getResources().getColor(R.color.notice_person_number));
					SpannableStringBuilder builder = new SpannableStringBuilder(all);
					builder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0, colors, null), one, two,
							0);
					tvwd.setText(builder);
					// Later results reach the fragments through a broadcast restricted to this
					// app's package. It carries the list and the current position.
					if (isFirst) {
						initFragment();
						isFirst = false;
					} else {
						Intent intents = new Intent("customer_update_list_action");
						intents.putExtra("customerListAll", (Serializable) customerLists);
						intents.putExtra("latitude", lat);
						intents.putExtra("longitude", lng);
						intents.putExtra("address", address);
						intents.setPackage(getPackageName());
						sendBroadcast(intents);
					}
					break;
				}
			}
		}
	};

	private class CustomerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The new position is read from the control itself, not from the intent.
			if (action.equals("loationBroadcast")) {
				Double latitude = location_layout.getLatitude();
				if (latitude != null) {
					// Both a null latitude and a latitude of exactly 0.0 are treated as no fix and
					// change nothing.
					if (latitude == 0.0) return;
					lat = location_layout.getLatitude();
					lng = location_layout.getLongitude();
					address = location_layout.getAddress();
					// Mode 1 fetches fresh data. Mode 2 posts 10001 with no obj, so the intent's
					// list is kept and only the position and banner are applied.
					if (sign == 1) {
						handler.sendEmptyMessage(TRANSLATE_HANDLER);
					} else {
						handler.sendEmptyMessage(10001);
					}
				}

			} else if (action.equals("customer_list_to_main_action")) {//切换到地图
				// The tapped index is relayed to the map side, and then the pager switches to the
				// map, doing the same as the toggle's list-to-map branch.
				int index = intent.getIntExtra("index", 0);
				Intent intents = new Intent("customer_list_to_map_action");
				intents.putExtra("index", index);
				intents.setPackage(getPackageName());
				sendBroadcast(intents);
				type = 2;
				switchContent(1);
				rightTextView.setText("列表");

			}
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestory()");
		// The null check and reset keep a repeated destroy from unregistering twice.
		if (customerReceiver != null)
			unregisterReceiver(customerReceiver);
		customerReceiver = null;
		location_layout.stopRefreshViewAnimation();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this,this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this,this.getClass().getName());
		// Locating restarts on resume only while the control holds no address.
		if (location_layout.getAddress() == null || location_layout.getAddress().equals("")) {
			location_layout.startLocation();
		}
		super.onResume();
	}

	/**
	 * As a final int with a constant initializer, this can serve as a case label in the handler
	 * above.
	 */
	private final int TRANSLATE_HANDLER = 2000;

	/**
	 * Cleared in the handler right after initFragment, so it also enables the toggle.
	 */
	private boolean isFirst = true;

	/**
	 * The page leaving to the left stays in place at full size. The page on the right is held in
	 * place by a counter-translation while it fades and shrinks to MIN_SCALE.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]

				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE
						+ (1 - MIN_SCALE) * (1 - Math.abs(position));
				// Example: at position 0.5 the alpha is 0.5, the translation is minus half the
				// width, and the scale is 0.75 + 0.25 × 0.5 = 0.875.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * cusObject keeps "客户" only when the login info yields nothing. address is replaced on each
	 * accepted location fix.
	 */
	private String cusObject = "客户", address = "";
}
