/*
 * Shows the device's current position on a Baidu map and lets the user submit it. onCreate injects
 * the views, then init sets up the map, the biz object, the loading dialog and a receiver for the
 * "loationBroadcast" action, then setListener attaches the clicks. That order matters because init
 * reads the injected map view, and setListener uses the title image view that init fetches.
 * Position fixes start in onResume through the LocationControl, and each accepted broadcast moves
 * the map marker through the handler. Uploading runs on a worker thread and reports back through
 * the same handler, keyed by arg1, which is also the only place the loading dialog is dismissed.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.waiqin.android.modularlocation.biz.ILocationBiz;
import cn.mellerex.waiqin.android.modularlocation.biz.impl.LocationBizImpl;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyPositionActivity extends ImageTitleActivity {

    /**
     * Tag values put in Message.arg1 so one handler can tell upload results (UPLOAD_HANDLER) from
     * map updates (TRANSLATE_HANDLER); msg.what carries 1000 for success or an error status
     * otherwise.
     */
    private final int UPLOAD_HANDLER = 10002;
    private final int TRANSLATE_HANDLER = 10003;

    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    @ViewInject(R.id.location_layout)
    private LocationControl location_layout;
    @ViewInject(R.id.btn_upload_location)
    private Button btn_upload_location;

    //百度地图
    BaiduMap mBaiduMap;
    //位置上传，查询Biz类
    private ILocationBiz iLocationBiz;
    //自定义图标
    private BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.common_location_paopao);

    private Context mContext;
    /**
     * Baidu-coordinate latitude and longitude that the receiver copies from the location control
     * just before it posts a TRANSLATE_HANDLER message; the handler reads them to place the
     * marker.
     */
    private Double lat, lng;
    private LoadingDialog loadingDialog;
    private LocationReceiver locationReceiver;
    private ImageView rightImageView;
    /**
     * Set first thing in onDestroy; the handler checks it so that a result the upload thread posts
     * after destruction is ignored instead of touching a destroyed activity.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.modular_location);
        // Views must be injected before init, which dereferences mMapView and the other injected
        // fields.
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {

        setTitle(R.string.modular_location);
        showRightImageView();
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.photo_record);
        mContext = this;
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("loationBroadcast");
        // Registered here and unregistered in onDestroy, where the field is then nulled so the
        // receiver is unregistered at most once.
        registerReceiver(locationReceiver, filter);

        //获取sessionId
        URLs.jsessionId = LoginInfo.getSessionId(mContext);

        mBaiduMap = mMapView.getMap();

        //地图放大级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18f);
        // Zoom level 18 is applied once here; later marker updates only recenter the map and do
        // not change the zoom.
        mBaiduMap.setMapStatus(msu);
        //隐藏缩放控件
        mMapView.showZoomControls(false);

        iLocationBiz = new LocationBizImpl();
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");

        // Only shows an alert when GPS is off; init continues either way.
        if(!NetworkUitls.isOpenGps(mContext)){
            NetworkUitls.buildAlertMessageNoGps(mContext);
        }
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyPositionActivity.this,"mylocation_record_list_btn","我的位置—记录按钮");
                Intent intent = new Intent(MyPositionActivity.this, LocationRecordActivity.class);
                startActivity(intent);
            }
        });

        btn_upload_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyPositionActivity.this, "mylocation_submit_btn", "我的位置—提交按钮");
                uploadLocation();
            }
        });
    }

    private void uploadLocation() {
        // The check relies on the control's address text: "定位中..." means a fix is still in
        // progress and "定位失败" means it failed. Either one stops the upload and shows a toast
        // offset by the title bar's height.
        if (location_layout.getAddress().equals("定位中...")) {
            ToastUtils.toastStyle(this, "正在定位，请稍候提交", Gravity.NO_GRAVITY, getTitleView().getHeight());
        } else if (location_layout.getAddress().equals("定位失败")) {
            ToastUtils.toastStyle(this, "定位失败，请重新定位", Gravity.NO_GRAVITY, getTitleView().getHeight());
        } else if (location_layout.getLongitude() == null || location_layout.getLongitude().equals("") || location_layout.getLongitude().doubleValue() == 0) {
            ToastUtils.toastStyle(this, "定位失败，请重新定位", Gravity.NO_GRAVITY, getTitleView().getHeight());
        } else {

            // Values are copied into strings on the UI thread before the worker starts, so the
            // thread sends a snapshot even if the control updates meanwhile.
            final Map<String, String> maps = new HashMap<String, String>();
            maps.put("longitude", location_layout.getLongitude() + "");
            maps.put("latitude", location_layout.getLatitude() + "");
            maps.put("address", location_layout.getAddress());
            maps.put("locationMode", location_layout.getType() + "");

            // The dialog stays up until the handler processes the result message.
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = UPLOAD_HANDLER;
                    try {
                        iLocationBiz.uploadLocation(maps);
                        // 1000 is the success code the handler checks; on CommonException its
                        // status and message are forwarded instead, and the message becomes the
                        // toast text.
                        msg.what = 1000;
                    } catch (CommonException e) {
                        msg.what = e.getStatus();
                        msg.obj = e.message;
                    }

                    // 添加到异步处理Handler队列中
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {

        location_layout.stopRefreshViewAnimation();
        // The map view's lifecycle calls are forwarded with the activity's. Location restarts in
        // onResume via startLocation.
        mMapView.onPause();
        super.onPause();
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());

    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        location_layout.startLocation();
    }

    @Override
    public void onDestroy() {
        Log.d("MyPositionActivity", "onDestroy");
        destroyed = true;
        // Drops queued messages; together with the destroyed flag, this also covers messages the
        // upload thread sends later.
        handler.removeCallbacksAndMessages(null);
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        mMapView.onDestroy();
        location_layout.stopRefreshViewAnimation();
        super.onDestroy();
        // The marker bitmap is released last, after the map view has been destroyed.
        bdA.recycle();
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
     * even when the upload thread sends to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.arg1) {
                case UPLOAD_HANDLER:
                    if (msg.what == 1000) {
                        ToastUtils.showMsgShort(MyPositionActivity.this, "信息上传成功");
                        // On success the record list activity is opened on top of this one.
                        Intent intent = new Intent(MyPositionActivity.this,LocationRecordActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showMsgShort(MyPositionActivity.this, (String) msg.obj);
                    }
                    break;
                case TRANSLATE_HANDLER:
                    if (msg.what == 1000) {
                        LatLng ll = new LatLng(lat, lng);
                        //清除所有图层
                        mBaiduMap.clear();
                        mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(
                                bdA));
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                        mBaiduMap.setMapStatus(msu);
                    } else {
                        ToastUtils.showMsgShort(mContext, "定位失败，请稍候再试");
                    }
                    break;
                default:
                    break;
            }
            // Runs for every message that is not dropped, including map updates, so the dialog is
            // dismissed even when no upload was pending.
            loadingDialog.dismiss();
        }

    };

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loationBroadcast")) {

                Double bdlatitude = location_layout.getBdLatitude();
                Double bdlongitude = location_layout.getBdLongitude();
                // Only a non-null, non-zero Baidu latitude triggers a map update; otherwise the
                // broadcast is ignored and the old marker stays.
                if (bdlatitude != null && bdlatitude != 0) {
                    lat = location_layout.getBdLatitude();
                    lng = location_layout.getBdLongitude();

                    Message msg = new Message();
                    msg.arg1 = TRANSLATE_HANDLER;
                    msg.what = 1000;

                    handler.sendMessage(msg);
                }
            }
        }
    }
}
