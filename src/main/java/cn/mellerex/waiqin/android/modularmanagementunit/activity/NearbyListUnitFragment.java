/*
 * Shows the nearby-unit list as the pager's first page, or a tip view when there are no units. The
 * list and coordinates come from the constructor or, after the system recreates the fragment, from
 * the saved bundle. init registers a receiver for "customer_update_list_action" and posts code
 * 10001 to a handler that rebinds the adapter. Each update broadcast swaps the list and posts the
 * same code, so all rendering happens in one place on the main thread. Tapping a row broadcasts
 * its index for the host activity to pass on to the map.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.waiqin.android.modularmanagementunit.adapter.UnitListAdapter;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-default constructor is why ValidFragment is suppressed; a system-recreated instance
 * takes its list and coordinates from the saved state.
 */
@SuppressLint("ValidFragment")
public class NearbyListUnitFragment extends Fragment implements IBaseMethod {
	private ListView lv_nearby_list;
	private List<UnitDto> customerListAll = new ArrayList<UnitDto>();
	private Context mContext;
	private UnitListAdapter adapter;
	private Handler handler;// 刷新列表显示
	private CustomerReceiver customerReceiver;
	private TextView xlistview_textview_click_tip;
	private View mView;
	private Double mLat;
	private Double mLng;

	public NearbyListUnitFragment() {
	}

	public NearbyListUnitFragment(FragmentActivity mActivity, List<UnitDto> mCustomerListAll, Double lat, Double lng) {
		mContext = mActivity;
		customerListAll = mCustomerListAll;
		mLat = lat;
		mLng = lng;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is null only when the no-argument constructor ran, which means the system
		// recreated the fragment. Only in that case is state read back from the bundle.
		if (mContext == null) {
			mContext = getActivity();
			if (savedInstanceState != null) {
				customerListAll = (List<UnitDto>) savedInstanceState.getSerializable("customerListAll");
				mLat = (Double) savedInstanceState.getSerializable("latitude");
				mLng = (Double) savedInstanceState.getSerializable("longitude");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (customerListAll != null) {
			// A new ArrayList is stored because the bundle needs a Serializable value, and the
			// declared List type does not promise one.
			outState.putSerializable("customerListAll", new ArrayList<UnitDto>(customerListAll));
		}
		// The coordinates are saved even when they are null. onCreate casts them back to Double,
		// which accepts null.
		outState.putSerializable("latitude", mLat);
		outState.putSerializable("longitude", mLng);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.modular_customer_nearby_list, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		lv_nearby_list = (ListView) mView.findViewById(R.id.lv_nearby_list);
		xlistview_textview_click_tip = (TextView) mView.findViewById(R.id.xlistview_textview_click_tip);
	}

	@Override
	public void init() {
		customerReceiver = new CustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("customer_update_list_action");
		// From API 33 on, a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(customerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(customerReceiver, filter);
		}
		// The handler has to exist before the first message below and before the receiver can post
		// to it.
		initHandler();
		Message msgMessage = new Message();
		// Draws the list given at construction right away, instead of waiting for the first update
		// broadcast.
		msgMessage.arg1 = 10001;
		handler.sendMessage(msgMessage);
	}

	@Override
	public void setListener() {
		lv_nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intents = new Intent("customer_list_to_main_action");
				intents.putExtra("index", position);
				// The position is passed on unchanged. The activity forwards it to the map page
				// and switches the pager there.
				getActivity().sendBroadcast(intents);
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 10001:
					// A null or empty list hides the ListView and shows the tip in its place.
					if (customerListAll == null || customerListAll.size() == 0) {
						lv_nearby_list.setVisibility(View.GONE);
						xlistview_textview_click_tip.setVisibility(View.VISIBLE);
					} else {
						lv_nearby_list.setVisibility(View.VISIBLE);
						xlistview_textview_click_tip.setVisibility(View.GONE);
						// A new adapter is built on each refresh so it uses the list that was just
						// replaced and the current coordinates.
						adapter = new UnitListAdapter(mContext, customerListAll, 2, mLat, mLng);
						lv_nearby_list.setAdapter(adapter);
					}
					break;
				}
			}

		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (customerReceiver != null) {
			// The receiver is unregistered on the same context that registered it, and nulled so a
			// second call skips this.
			mContext.unregisterReceiver(customerReceiver);
			customerReceiver = null;
		}
	}

	private class CustomerReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("customer_update_list_action")) {
				// Whatever list arrives is stored, including null; in that case the handler shows
				// the empty tip.
				List<UnitDto> cusList = (List<UnitDto>) intent.getSerializableExtra("unitListAll");
				customerListAll = cusList;
				Message msgMessage = new Message();
				msgMessage.arg1 = 10001;
				handler.sendMessage(msgMessage);
			}
		}
	}
}
