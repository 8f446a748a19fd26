/*
 * Shows customers near a point in a list, or a tip view when there are none. The list and
 * coordinates come from the constructor, or from saved state when the system recreates the
 * fragment. The first render and every later update post message 10001 to a main-thread handler,
 * which picks the tip or a new adapter. A receiver registered in init replaces the list whenever
 * "customer_update_list_action" arrives, and a row click broadcasts its position on
 * "customer_list_to_main_action". The receiver is registered on mContext and unregistered from it
 * in onDestroy.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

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
import cn.mellerex.waiqin.android.modularcustomer.adapter.CustomerListAdapter;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its data through a non-default constructor; the list and coordinates are kept in the
 * saved state, so a fragment the system recreates restores them.
 */
@SuppressLint("ValidFragment")
public class NearbyListCustomerFragment extends Fragment implements IBaseMethod {
    private ListView lv_nearby_list;
    private Context mContext;
    private View mView;
    private Double mLat;
    private Double mLng;
    /**
     * Starts as an empty list, but the constructor or a broadcast can replace it with null.
     */
    private List<CustomersDto> customerListAll = new ArrayList<CustomersDto>();
    private TextView xlistview_textview_click_tip;
    private CustomerListAdapter adapter;
    private CustomerReceiver customerReceiver;
    private Handler handler;

    public NearbyListCustomerFragment() {
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so changes the caller makes later
     * show up at the next render.
     */
    public NearbyListCustomerFragment(FragmentActivity mActivity,
                                      List<CustomersDto> mCustomerListAll, Double lat, Double lng) {
        this.mContext = mActivity;
        this.customerListAll = mCustomerListAll;
        this.mLat = lat;
        this.mLng = lng;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the default constructor was used, so the data has to come from the
        // bundle; a fragment built with arguments ignores saved state.
        if (mContext == null) {
            mContext = getActivity();
            if (savedInstanceState != null) {
                // These keys must match the ones written in onSaveInstanceState.
                customerListAll = (List<CustomersDto>) savedInstanceState.getSerializable("customerListAll");
                mLat = (Double) savedInstanceState.getSerializable("latitude");
                mLng = (Double) savedInstanceState.getSerializable("longitude");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (customerListAll != null) {
            // The list is copied into an ArrayList because the declared List type is not
            // Serializable, and putSerializable needs one.
            outState.putSerializable("customerListAll", new ArrayList<CustomersDto>(customerListAll));
        }
        outState.putSerializable("latitude", mLat);
        outState.putSerializable("longitude", mLng);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so it is returned as-is and the container adds
        // it.
        mView = inflater.inflate(R.layout.modular_customer_nearby_list, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up before init runs, because the 10001 message that init posts touches
        // both of them.
        injectView();
        init();
        setListener();
    }

    public void injectView() {
        lv_nearby_list = (ListView) mView.findViewById(R.id.lv_nearby_list);
        xlistview_textview_click_tip = (TextView) mView.findViewById(R.id.xlistview_textview_click_tip);

    }

    public void init() {
        customerReceiver = new CustomerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("customer_update_list_action");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; the RECEIVER_NOT_EXPORTED constant only exists from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(customerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(customerReceiver, filter);
        }
        initHandler();
        // The message is posted rather than handled directly, so the first render uses the same
        // path as later broadcast updates and runs after this callback returns.
        Message msgMessage = new Message();
        msgMessage.arg1 = 10001;
        handler.sendMessage(msgMessage);

    }

    public void setListener() {

        lv_nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intents = new Intent("customer_list_to_main_action");
                // The list position is sent as "index", which is the same as the index into
                // customerListAll because the adapter is built from that list.
                intents.putExtra("index", position);
                getActivity().sendBroadcast(intents);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 10001:
                        // A null list and an empty list both show the tip: null hides the list,
                        // and size 0 does the same.
                        if (customerListAll == null || (customerListAll) != null && customerListAll.size() == 0) {
                            lv_nearby_list.setVisibility(View.GONE);
                            xlistview_textview_click_tip.setVisibility(View.VISIBLE);
                        } else {
                            lv_nearby_list.setVisibility(View.VISIBLE);
                            xlistview_textview_click_tip.setVisibility(View.GONE);
                            // Builds a new adapter on every update instead of notifying the old
                            // one; mode 2 and the stored coordinates are passed along.
                            adapter = new CustomerListAdapter(mContext, customerListAll, 2, mLat, mLng);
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
            // Unregisters from the same context the receiver was registered on, then clears the
            // field so a second onDestroy does nothing.
            mContext.unregisterReceiver(customerReceiver);
            customerReceiver = null;
        }
    }

    private class CustomerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("customer_update_list_action")) {
                // A missing extra gives null, and the handler then shows the tip.
                List<CustomersDto> cusList = (List<CustomersDto>) intent.getSerializableExtra("customerListAll");
                customerListAll = cusList;
                Message msgMessage = new Message();
                msgMessage.arg1 = 10001;
                handler.sendMessage(msgMessage);

            }

        }

    }

}
