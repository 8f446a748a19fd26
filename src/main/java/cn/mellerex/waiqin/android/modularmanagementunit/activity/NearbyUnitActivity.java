/*
 * Finds units near the user's location and shows them in a two-page pager, with the list at index
 * 0 and the map at index 1. onResume starts the location control when it has no address yet, and
 * its "loationBroadcast" then drives the flow. With sign 1 the activity fetches nearby units on a
 * worker thread; with sign 2 it keeps the units passed in the intent. Both paths end at handler
 * code 10001, which refreshes the count text. On the first result it builds the fragments; after
 * that it broadcasts the new list and position to them.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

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
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.NoScrollViewPager;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitListDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearbyUnitActivity extends ImageTitleActivity {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@ViewInject(R.id.common_noscrollviewpager)
	private NoScrollViewPager viewPager;
	private NearbyMapUnitFragment mapFragment;
	private NearbyListUnitFragment listFragment;
	private int type = 1;// 切换标记,1为列表,2为地图
	private int sign = 1; // 1 默认，显示附近单位列表，2 只显示单位位置
	private List<UnitDto> customerLists = new ArrayList<UnitDto>();
	private CustomerReceiver customerReceiver; // 动态注册接收广播
	/**
	 * Message code that starts the network fetch. It is kept separate from 10001, which renders
	 * the results.
	 */
	private final int TRANSLATE_HANDLER = 2000;
	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;
	/**
	 * Stays true until the first 10001 message builds the fragments. Until then the right-hand
	 * toggle does nothing.
	 */
	private boolean isFirst = true;
	private String address = "";
	private Context mContext;
	private Double lat, lng;
	private IUnitBiz iUnitBizImpl;
	private TextView tvwd;
	private TextView rightTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_customer_near_listtitle);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_nearby_unit);
		sign = this.getIntent().getIntExtra("nearbyUnitSign", 1);
		// The intent's list is the one shown when sign is 2, because that path never fetches.
		customerLists = (List<UnitDto>) this.getIntent().getSerializableExtra("UnitLabel");
		if (customerLists == null) {
			customerLists = new ArrayList<UnitDto>();
		}
		showRightTextView();
		rightTextView = getRightTextView();
		rightTextView.setText("地图");
		View mView = location_layout.getView();
		tvwd = (TextView) mView.findViewById(R.id.tvdw);
		TextView tv_location1 = (TextView) mView.findViewById(R.id.tv_location1);

		if (sign == 1) {
			String s1 = "仅显示3公里内单位，共";
			String s2 = "0";
			String s3 = s1 + s2 + "个单位";
			int start = s1.length(); // 数字开始的位置
			// The count shows 0 until data arrives. The prefix is 11 characters, so the span
			// covers only the digit, over [11, 12).
			int end = start + s2.length();
			ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number)); // 要显示的字体高亮颜色
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s3); // 这个类是可以用来拼接字符串,改变字符串某个字符的外观
			TextAppearanceSpan highSpan = new TextAppearanceSpan(null, Typeface.NORMAL, 0, redColors, null);
			spanBuilder.setSpan(highSpan, start, end, 0); // 设置指定位置textView的样式
			tvwd.setText(spanBuilder);
		} else {
			rightTextView.setVisibility(View.GONE);
			tvwd.setVisibility(View.GONE);
			tv_location1.setPadding(0, 0, 0, 30);
			setTitle("单位位置");
		}
		iUnitBizImpl = new UnitBizImpl();
		customerReceiver = new CustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("loationBroadcast");
		filter.addAction("customer_list_to_main_action");
		// One receiver handles both the location result and the row-tap relay from the list
		// fragment.
		registerReceiver(customerReceiver, filter);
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

	private void initFragment() {
		if (listFragment == null) {
			// The coordinates and address from the last location broadcast are fixed into the
			// fragments here. Later changes reach them only through the update broadcast.
			listFragment = new NearbyListUnitFragment((FragmentActivity) mContext, customerLists, lat, lng);
		}
		if (mapFragment == null) {
			mapFragment = new NearbyMapUnitFragment((FragmentActivity) mContext, customerLists, sign, lat, lng, address);
		}
		// The order of adding sets the page indices used by switchContent: 0 is the list and 1 is
		// the map.
		fragments.add(listFragment);
		fragments.add(mapFragment);
		viewPager.setAdapter(new NearbyUnitActivity.MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// With only two pages, a limit of 1 keeps the other page created while one is on screen.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageTransformer(true, new NearbyUnitActivity.DepthPageTransformer());
		// With sign 2 the pager opens on the map, since the toggle and count are hidden in that
		// mode.
		if (sign == 2) {
			switchContent(1);
		}
	}

	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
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
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				// For position 0.5 the page gets alpha 0.5 and is moved back by half its width.
				// Its scale is 0.75 + 0.25 × 0.5 = 0.875.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	class MyFrageStatePagerAdapter extends FragmentPagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances already built rather than creating new ones, so the pager
			// shows exactly the fragments in the list.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	public void switchContent(int index) {
		viewPager.setCurrentItem(index);
	}

	private class CustomerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("loationBroadcast")) {
				Double latitude = location_layout.getLatitude();
				// A null or zero latitude counts as no fix and is ignored, so 0.0 starts neither a
				// fetch nor a redraw.
				if (latitude != null && latitude != 0) {
					lat = location_layout.getLatitude();
					lng = location_layout.getLongitude();
					address = location_layout.getAddress();
					if (sign == 1) {// 查询附近单位
						handler.sendEmptyMessage(TRANSLATE_HANDLER);
					} else {// 直接显示
						// Goes straight to rendering with no message object, so the intent's list
						// stays as it is.
						handler.sendEmptyMessage(10001);
					}
				}
			} else if (action.equals("customer_list_to_main_action")) {
				int index = intent.getIntExtra("index", 0);
				Intent intents = new Intent("customer_list_to_map_action");
				intents.putExtra("index", index);
				// The tapped row's index is passed on as "customer_list_to_map_action" before the
				// pager switches to the map.
				sendBroadcast(intents);
				// type and the toggle label are updated to match the switch, so the next tap on
				// the toggle returns to the list.
				type = 2;
				switchContent(1);
				rightTextView.setText("列表");
			}
		}
	}

	private void getData() {
		// The current login session id is copied into the shared URLs field before the worker
		// thread starts its request.
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 10001;
				try {
					// Longitude is passed before latitude, and the third argument is "3000". The
					// count text describes the result as units within 3 km.
					UnitListDto pld = iUnitBizImpl.getNearByUnitList("" + String.valueOf(lng), "" + String.valueOf(lat), "3000");
					// The result goes to the UI thread, where the same list object is cleared and
					// refilled so fragments holding that reference see the new data.
					msg.obj = new ArrayList<UnitDto>(pld.fireFightingPositionList);
				} catch (CommonException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after a failure. In that case msg.obj is null, so the
				// handler keeps the old list but still refreshes the text and views.
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSLATE_HANDLER:
				getData();
				break;
			case 10001:
				if (msg.obj != null) {
					customerLists.clear();
					customerLists.addAll((List<UnitDto>) msg.obj);
				}
				String s1 = "仅显示3公里内单位，共";
				// For example, 12 units give the prefix followed by "12", with characters 11 to 13
				// highlighted.
				String s2 = "" + customerLists.size();
				String s3 = s1 + s2 + "个单位";
				int start = s1.length(); // 数字开始的位置
				int end = start + s2.length();
				ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.notice_person_number)); // 要显示的字体高亮颜色
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s3); // 这个类是可以用来拼接字符串,改变字符串某个字符的外观
				TextAppearanceSpan highSpan = new TextAppearanceSpan(null,Typeface.NORMAL, 0, redColors, null);
				spanBuilder.setSpan(highSpan, start, end, 0); // 设置指定位置textView的样式
				tvwd.setText(spanBuilder);
				// The first result creates the fragments with the current list and position. Later
				// results reach the existing fragments through the update broadcast instead.
				if (isFirst) {
					initFragment();
					isFirst = false;
				} else {
					Intent intents = new Intent("customer_update_list_action");
					// The list fragment replaces its own list with this one and redraws.
					intents.putExtra("unitListAll", (Serializable) customerLists);
					intents.putExtra("latitude", lat);
					intents.putExtra("longitude", lng);
					intents.putExtra("address", address);
					sendBroadcast(intents);
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		System.out.println("onDestory()");
		// The receiver is unregistered once and nulled so a repeated call skips this.
		if (customerReceiver != null) {
			unregisterReceiver(customerReceiver);
			customerReceiver = null;
		}
		location_layout.stopRefreshViewAnimation();
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		// The refresh animation is stopped while the screen is hidden.
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(NearbyUnitActivity.this, getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		UmengAnalyticsUtils.onResumeActivityAnalytics(NearbyUnitActivity.this, getClass().getName());
		// Location is started only when no address is known yet, so resuming after a fix keeps the
		// existing one.
		if (location_layout.getAddress() == null || location_layout.getAddress().equals("")) 
		{
			location_layout.startLocation();
		}
		super.onResume();
	}
	
}
