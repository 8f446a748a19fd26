/*
 * Shows a map alongside a list of chosen employees and displays where a selected employee was last
 * located or is located now. Tapping a row (or the first row once the map loads) starts a worker
 * thread that fetches the last location. The raw GPS coordinates are converted to Baidu
 * coordinates and drawn as a single marker at the map centre. Worker threads write shared fields
 * (coordinates, address, lastLocationDto) and then post a Message to handler, which reads those
 * fields on the UI thread. The list is restored from LoginInfo in init, kept sorted by
 * pinyinComparator, and saved back as JSON in onDestroyView.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularlocation.adapter.EmpListViewAdapter;
import cn.mellerex.waiqin.android.modularlocation.biz.ILocationBiz;
import cn.mellerex.waiqin.android.modularlocation.biz.impl.LocationBizImpl;
import cn.mellerex.waiqin.android.modularlocation.dto.IEmp;
import cn.mellerex.waiqin.android.modularlocation.dto.LastLocationDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class EmpLocationActivity extends Fragment implements IEmp {
    /**
     * Every path that changes this list sorts it, and deleteEmp may replace the reference
     * outright, so the adapter is always handed the current list through setList.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();// 好友列表

    /**
     * The currently selected employee. getEmpLocation refuses to start while this is null, and the
     * handler reads its userRealName for the header.
     */
    private ContactUserDto contactUserDto;// 好友
    private LoadingDialog loadingDialog;

    /**
     * The handler sets this to true when fetching the last location fails. A tap on tv_place then
     * starts one live request and clears the flag.
     */
    private boolean forthwith = false;// 无最近位置时，点击地址发起实时定位

    private View mView;
    private MapView mMapView;
    private ListView ly_emplist;
    private RelativeLayout btn_addemp;
    private ImageView iv_addemp;
    private TextView tv_name;
    private TextView tv_type;
    private TextView tv_modular;
    private TextView tv_place;
    private RelativeLayout ry_location;
    private ImageView btnLocations;
    private ImageView iv_emplocation_avigation;
    private RelativeLayout ry_emp;

    /**
     * These first hold the raw GPS values from the server or lastLocationDto. GpsToBaidu
     * overwrites them in place with Baidu coordinates, so they are map-ready only after that call.
     */
    private Double longitude;// 经度
    private Double latitude;// 纬度
    private String address;// 详细地址
    private String uploadDateString;

    /**
     * This is the collapse animation, which moves the view 80 px left over 500 ms. Its end
     * listener hides the add button and the list.
     */
    private TranslateAnimation animLayout_emplist;

    private LastLocationDto lastLocationDto;// 员工最后一次定位

    private ILocationBiz iLocationBiz;

    private EmpListViewAdapter empAdapter;// 好友列表adapter

    private BaiduMap mBaiduMap;

    private Context mContext;

    /**
     * These codes go in Message.arg1 and tell the handler which task finished. Message.what
     * carries 1000 on success, or LOCATIO_FAIL_HANDLER or an exception status otherwise.
     */
    private final int LOCATIO_SUCCESS_HANDLER = 0;// 定位成功
    private final int LOCATIO_FAIL_HANDLER = 1;// 定位失败
    private final int TRANSLATE_HANDLER = 2;// 转换
    private final int TRANSLATE_FAIL_HANDLER = 3;// 转换失败
    private final int LAST_LOCATION_HANDLER = 4;// 获取员工最后位置

    private PinyinComparator pinyinComparator;

    /**
     * Receives the updated list after a removal or addition; it is set through setEmpLocation.
     */
    private IEmp mEmpLocation;

    // 标记
    private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.common_location_paopao);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the child views are looked up later in injectView.
        mView = inflater.inflate(R.layout.modular_emplocation, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The FragmentActivity constructor may already have set mContext; otherwise the hosting
        // activity is used.
        if (mContext == null) {
            mContext = getActivity();
        }
        // The order matters: init needs the views from injectView, and setListener needs mBaiduMap
        // and animLayout_emplist from init.
        injectView();
        init();
        setListener();
    }

    /**
     * Used when the fragment is created without an activity argument; mContext is then filled in
     * by onActivityCreated.
     */
    public EmpLocationActivity() {

    }

    /**
     * 构造方法
     *
     * @param mActivity
     */
    public EmpLocationActivity(FragmentActivity mActivity) {
        mContext = mActivity;
    }

    /**
     * 绑定视图
     */
    @Override
    public void injectView() {
        // Requires mView from onCreateView, so this can only run after the view exists.
        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        ly_emplist = (ListView) mView.findViewById(R.id.ly_emplist);

        btn_addemp = (RelativeLayout) mView.findViewById(R.id.btn_addemp);
        iv_addemp = (ImageView) mView.findViewById(R.id.iv_addemp);

        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_type = (TextView) mView.findViewById(R.id.tv_type);
        tv_modular = (TextView) mView.findViewById(R.id.tv_modular);
        tv_place = (TextView) mView.findViewById(R.id.tv_place);

        ry_location = (RelativeLayout) mView.findViewById(R.id.ry_location);
        btnLocations = (ImageView) mView.findViewById(R.id.btnLocations);

        iv_emplocation_avigation = (ImageView) mView.findViewById(R.id.iv_emplocation_avigation);
        ry_emp = (RelativeLayout) mView.findViewById(R.id.ry_emp);

    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Copies the session id into the shared URLs.jsessionId before any request is made.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);

        iLocationBiz = new LocationBizImpl();

        mBaiduMap = mMapView.getMap();
        // Starts the map at zoom level 18 before any marker is placed.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.setMapStatus(msu);
        mMapView.showZoomControls(false);// 隐藏缩放控件

        animLayout_emplist = new TranslateAnimation(0, -80f, 0, 0);
        animLayout_emplist.setDuration(500);

        pinyinComparator = new PinyinComparator();

        // The background of iv_addemp must be an AnimationDrawable, or this cast throws.
        AnimationDrawable ad = (AnimationDrawable) iv_addemp.getBackground();
        ad.start();

        loadingDialog = new LoadingDialog(mContext);

        // 取已保存的员工列表
        String menuJson = LoginInfo.getEmpLocationList(mContext);
        // With no saved JSON, contactList stays the empty ArrayList and the map-loaded callback
        // selects nobody.
        if (StringUtils.isNotEmpty(menuJson)) {
            Type type = new TypeToken<List<ContactUserDto>>() {
            }.getType();
            contactList = JsonUtils.getListFromJson(menuJson, type);
            Collections.sort(contactList, pinyinComparator);
        }

        empAdapter = new EmpListViewAdapter(mContext, contactList);
        ly_emplist.setAdapter(empAdapter);
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        // Opens the contact picker with the current list and request code 10. The picker is only
        // opened when the stored current_contactUser flag is exactly "true".
        btn_addemp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 友盟统计
                MobclickAgent.onEvent(EmpLocationActivity.this.getActivity(), "emplocation_add_contact_btn", "员工位置—添加员工按钮");

                String current_contactUser = LoginInfo.getLoginInfo(mContext, "current_contactUser");
                if (current_contactUser.equals("true")) {
                    Intent intent = new Intent();
                    intent.setAction("cn.mellerex.modularcontact");
                    intent.putExtra("contactUserDtos", (Serializable) contactList);
                    intent.putExtra("listType", 4);
                    intent.putExtra("contact_authority_sign", 2);//显示全部下属联系人
                    // 清空联系人
                    ContactConstant.contactMap.clear();
                    startActivityForResult(intent, 10);
                } else {
                    ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
                }
            }
        });

        ry_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 友盟统计
                MobclickAgent.onEvent(EmpLocationActivity.this.getActivity(), "emplocation_relocation_btn", "员工位置—重新定位按钮");

                // Starts the spinner on the relocate icon; the handler clears it, or
                // getEmpLocation clears it when nobody is selected.
                btnLocations.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.location_refresh_anim));
                getEmpLocation();
            }
        });

        ly_emplist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles delete mode, in which the adapter shows delete markers and
                // a tap removes a row.
                if (empAdapter.getDelVisible()) {
                    empAdapter.setDelVisible(false);
                } else {
                    empAdapter.setDelVisible(true);
                }

                empAdapter.notifyDataSetChanged();
                return true;
            }
        });

        ly_emplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildCount counts only the visible rows, so only those are reset to white
                // before the tapped row is highlighted.
                for (int i = 0; i < ly_emplist.getChildCount(); i++) {
                    View vs = ly_emplist.getChildAt(i);
                    vs.setBackgroundColor(getResources().getColor(cn.mellerex.libupdater.R.color.white));
                }
                view.setBackgroundColor(getResources().getColor(R.color.photo_theme));

                // In delete mode, tapping position 2 of [A, B, C] leaves [A, B]. The removal
                // itself always happens, but deleteEmp refreshes the adapter and clears the
                // selection only when mEmpLocation is set.
                if (empAdapter.getDelVisible()) {
                    contactList.remove(position);
                    if (mEmpLocation != null) {
                        deleteEmp(contactList);
                        mEmpLocation.deleteEmp(contactList);
                        contactUserDto = null;
                    }

                } else {

                    // Outside delete mode, the tap selects the employee, marks that employee in
                    // the adapter and fetches the last location.
                    contactUserDto = contactList.get(position);
                    empAdapter.setCurrentContact(contactUserDto);
                    empAdapter.notifyDataSetChanged();

                    getEmpLastLocation();
                }
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {

                return false;
            }

            // Any tap on the map leaves delete mode.
            @Override
            public void onMapClick(LatLng arg0) {
                empAdapter.setDelVisible(false);
                empAdapter.notifyDataSetChanged();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {

            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // When a pan or zoom ends while the list is open, the list collapses; the
                // animation's end listener then hides it.
                if (btn_addemp.getVisibility() == View.VISIBLE) {
                    ry_emp.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg1);
                }
            }
        });

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // Once the map is ready, the first employee is selected automatically and located.
                // getChildAt(0) is the first visible row.
                if (contactList != null && contactList.size() != 0) {

                    contactUserDto = contactList.get(0);
                    ly_emplist.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.photo_theme));
                    empAdapter.setCurrentContact(contactUserDto);
                    empAdapter.notifyDataSetChanged();
                    getEmpLastLocation();
                }

            }
        });

        iv_emplocation_avigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // GONE means the list is collapsed. The list is shown first and then slides in
                // from -80 px and -75 px to 0 over 500 ms.
                if (btn_addemp.getVisibility() == View.GONE) {
                    btn_addemp.setVisibility(View.VISIBLE);
                    ly_emplist.setVisibility(View.VISIBLE);

                    //  获取位移动画
                    //  fromXDelta:这个参数表示动画开始的点离当前View 仲的x坐标上的差值；
                    //  toXDelta:这个参数表示动画结束的点离当前View 仲的x坐标上的差值；
                    //  fromYDelta:这个参数表示动画开始的点离当前View 仲的Y坐标上的差值；
                    //  toYDelta:这个参数表示动画结束的点离当前View 仲的Y坐标上的差值；
                    TranslateAnimation animLayout_emp = new TranslateAnimation(-80f, 0, 0, 0);
                    animLayout_emp.setDuration(500);

                    TranslateAnimation animLayout = new TranslateAnimation(-75f, 0, 0, 0);
                    animLayout.setDuration(500);

                    ry_emp.startAnimation(animLayout);
                    iv_emplocation_avigation.startAnimation(animLayout_emp);
                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg2);
                } else {
                    // Collapse reuses animLayout_emplist, so the views are hidden only in
                    // onAnimationEnd, after the slide.
                    ry_emp.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.startAnimation(animLayout_emplist);

                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg1);
                }
            }
        });

        tv_place.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This only has an effect after a failed last-location fetch has set forthwith.
                if (forthwith) {
                    btnLocations.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.location_refresh_anim));
                    getEmpLocation();
                    forthwith = false;
                }
            }
        });

        animLayout_emplist.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shared by the map-status listener and the toggle button, because both start this
                // same animation object.
                btn_addemp.setVisibility(View.GONE);
                ly_emplist.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取员工的实时位置
     */
    private void getEmpLocation() {
        // Without a selection no thread is started, so the spinner must be stopped here because
        // the handler will not run.
        if (contactUserDto == null) {
            btnLocations.clearAnimation();
            ToastUtils.showMsgShort(mContext, "请选择一位需要被定位的员工");
        } else {

            loadingDialog.setContent("正在获取位置信息...");
            loadingDialog.show();

            // The worker fills the coordinate fields and posts one message. The finally block
            // posts it even when the request throws, so the handler always stops the spinner and
            // the dialog.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    // arg1 is the live-location code in every outcome; success or failure is told
                    // apart only by what.
                    msg.arg1 = LOCATIO_SUCCESS_HANDLER;
                    try {
                        String type = LoginInfo.getEmpLocationtype(mContext);// 定位方式
                        Map<String, Object> result = iLocationBiz.get_location(type, contactUserDto.id + "");
                        // Success is decided by the longitude key alone. latitude, address and
                        // uploadTime are then read without checks.
                        if (result != null && result.containsKey("longitude")) {
                            longitude = Double.parseDouble(result.get("longitude").toString());
                            latitude = Double.parseDouble(result.get("latitude").toString());
                            address = result.get("address").toString();
                            uploadDateString = result.get("uploadTime").toString();

                            msg.what = 1000;
                        }
                        else {
                            msg.what = LOCATIO_FAIL_HANDLER;
                            // The server's errorStr, if present, becomes the text that the handler
                            // shows in tv_place.
                            if (result != null && result.containsKey("errorStr")) {
                                msg.obj = result.get("errorStr");
                            }
                        }
                    } catch (CommonException e) {
                        // The handler treats any what other than 1000 as a failure and shows
                        // msg.obj.
                        msg.what = e.getStatus();
                        msg.obj = e.message;
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取员工最后一次的定位信息
     */
    private void getEmpLastLocation() {

        loadingDialog.setContent("正在获取最后一次位置信息...");
        loadingDialog.show();

        // Refreshes the session id in case it changed since init.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = LAST_LOCATION_HANDLER;
                try {
                    // Overwrites the shared lastLocationDto, which the handler reads after this
                    // message arrives.
                    lastLocationDto = iLocationBiz.getEmpLocation(contactUserDto.id + "");

                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    // The exception is attached, but the last-location branch of the handler only
                    // checks what.
                    msg.obj = e;
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 将GPS坐标转换成百度坐标
     */
    private void GpsToBaidu() {

        // 将GPS设备采集
        // 的原始GPS坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        // Declares the input as raw GPS coordinates so that the converter outputs Baidu map
        // coordinates.
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng
        // 待转换坐标
        LatLng ll = new LatLng(latitude, longitude);
        converter.coord(ll);
        LatLng desLatLng = converter.convert();

        // The result replaces the fields in place. Each freshly fetched pair must be converted
        // exactly once.
        longitude = desLatLng.longitude;
        latitude = desLatLng.latitude;

        // Drawing is queued as a separate message rather than done here, so the marker is placed
        // in its own pass through handleMessage.
        Message msg = new Message();
        msg.arg1 = TRANSLATE_HANDLER;
        msg.what = 1000;
        handler.sendMessage(msg);

    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that builds the
     * fragment, so handleMessage runs on the UI thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case LAST_LOCATION_HANDLER:// 最后一次定位
                    tv_name.setText(contactUserDto.userRealName);
                    if (msg.what == 1000) {
                        // A null or empty business type falls back to a fixed locating-method
                        // label.
                        if (lastLocationDto.bussinessType != null && !lastLocationDto.bussinessType.equals("")) {
                            tv_name.setText(contactUserDto.userRealName);
                            tv_type.setText(lastLocationDto.bussinessType);
                        } else {
                            tv_name.setText(contactUserDto.userRealName);
                            tv_type.setText("基站定位");
                        }
                        tv_modular.setText(lastLocationDto.uploadTime);
                        tv_place.setText(lastLocationDto.address);

                        // The stored strings are parsed to raw GPS doubles and then converted;
                        // GpsToBaidu queues the marker redraw.
                        longitude = Double.parseDouble(lastLocationDto.longitude);
                        latitude = Double.parseDouble(lastLocationDto.latitude);
                        GpsToBaidu();

                        forthwith = false;
                    } else {
                        // On failure the placeholder text invites a tap, and forthwith makes that
                        // tap start a live request.
                        tv_place.setText("没有最近一次位置，请发起实时定位");
                        tv_modular.setText("");

                        forthwith = true;
                    }
                    break;
                case LOCATIO_SUCCESS_HANDLER:// 实时定位

                    // The current time is shown first, and on success it is replaced by the
                    // server's uploadTime.
                    tv_name.setText(contactUserDto.userRealName);
                    tv_type.setText("基站定位");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    tv_modular.setText(sdf.format(new Date()));

                    if (msg.what == 1000) {
                        GpsToBaidu();
                        tv_modular.setText(uploadDateString);
                        tv_place.setText(address);

                    } else {
                        // The fallback message is used when neither errorStr nor an exception
                        // message arrived.
                        if (msg.obj != null && !msg.obj.toString().equals("")) {
                            tv_place.setText(msg.obj.toString());
                        } else {
                            tv_place.setText("暂时无法获取该员工实时位置，请稍候重试");
                        }
                    }
                    break;
                case TRANSLATE_HANDLER:
                    if (msg.what == 1000) {
                        LatLng ll = new LatLng(latitude, longitude);

                        if (mBaiduMap != null) {
                            // Clearing removes the previous marker, so only the latest position is
                            // shown.
                            mBaiduMap.clear();
                            // 定义Maker坐标点

                            OverlayOptions option = new MarkerOptions().position(ll).icon(bdA);
                            // 在地图上添加Marker，并显示
                            mBaiduMap.addOverlay(option);

                            // 使用新经纬度更新地图中心点位置
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

                        }
                    } else {
                        ToastUtils.showMsgShort(mContext, "定位失败，请稍候再试");
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message, including a last-location message that has just queued a
            // TRANSLATE message.
            btnLocations.clearAnimation();
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 returns the picker's full selection, which replaces the list and is passed on
        // to the listener.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
            if (mEmpLocation != null) {
                deleteEmp(finalContactUserList);

                mEmpLocation.deleteEmp(finalContactUserList);
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            ContactUserDto cud = (ContactUserDto) data.getSerializableExtra("CONTACTUSERDTO");
            // contains uses ContactUserDto.equals, so an employee who is already listed is not
            // added again.
            if (!contactList.contains(cud)) {
                contactList.add(cud);

            }

            if (mEmpLocation != null) {
                mEmpLocation.deleteEmp(contactList);
            }

            // Resets the highlight on all visible rows; the newly added employee becomes the
            // selection below.
            for (int i = 0; i < ly_emplist.getChildCount(); i++) {
                View vs = ly_emplist.getChildAt(i);
                vs.setBackgroundColor(getResources().getColor(cn.mellerex.libupdater.R.color.white));
            }

            // The list is sorted before it is handed to the adapter, so the rows appear in
            // pinyinComparator order.
            Collections.sort(contactList, pinyinComparator);

            empAdapter.setList(contactList);
            empAdapter.setDelVisible(false);
            contactUserDto = cud;
            empAdapter.setCurrentContact(contactUserDto);
            empAdapter.notifyDataSetChanged();

            getEmpLastLocation();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the marker bitmap. bdA must not be used after this.
        bdA.recycle();
    }

    @Override
    public void onDestroyView() {

        // 保存员工列表
        String menuListJson = JsonUtils.getJsonFromList(contactList, ContactUserDto.class, new TypeToken<List<ContactUserDto>>() {
        }.getType());
        // Saves the list as JSON under empLocationList before the view and the map are torn down.
        LoginInfo.setValue(mContext, "empLocationList", menuListJson);

        // The map view is destroyed and both references are nulled, which is why TRANSLATE_HANDLER
        // checks mBaiduMap for null.
        mMapView.onDestroy();
        mBaiduMap = null;
        mMapView = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Dismisses any open progress dialog before the fragment pauses.
        loadingDialog.dismiss();
        // Forwards the pause to the MapView, as the map SDK requires.
        mMapView.onPause();

        // UMeng
        UmengAnalyticsUtils.onPauseActivityAnalytics(mContext, getClass().getName());

        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();

        // UMeng
        UmengAnalyticsUtils.onResumeActivityAnalytics(mContext, getClass().getName());

        super.onResume();
    }

    /**
     * Registers the listener that receives the updated list after each removal or addition.
     */
    public void setEmpLocation(IEmp empLocation) {
        this.mEmpLocation = empLocation;
    }

    @Override
    public void deleteEmp(List<ContactUserDto> finalContactUserList) {
        // Adopts the caller's list by reference and sorts that same list in place, so the caller's
        // list is reordered too.
        contactList = finalContactUserList;

        Collections.sort(contactList, pinyinComparator);
        empAdapter.setList(contactList);
        empAdapter.notifyDataSetChanged();
    }

}
