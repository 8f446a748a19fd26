/*
 * Shows a chosen employee's location track for one day, either as a list or as markers joined by a
 * line on a map. The fragment loads a saved contact list into a side list, and tapping a contact
 * runs getEmpTrajectory on a worker thread. That thread posts its result to the handler, which
 * fills the list adapter and calls GpsToBaidu to draw the markers, line and map centre. The sign
 * field switches between list and map mode, and the visibility blocks in the click handlers,
 * onActivityResult and deleteEmp read it together with contactList and contactUserDto. A broadcast
 * changes the day, and deleteEmp passes list edits on to a peer IEmp given through setEmpLocation.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.mellerex.common.library.utils.OverlayManager;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularlocation.adapter.EmpListViewAdapter;
import cn.mellerex.waiqin.android.modularlocation.adapter.EmpTrajectoryLVAdapter;
import cn.mellerex.waiqin.android.modularlocation.biz.ILocationBiz;
import cn.mellerex.waiqin.android.modularlocation.biz.impl.LocationBizImpl;
import cn.mellerex.waiqin.android.modularlocation.dto.IEmp;
import cn.mellerex.waiqin.android.modularlocation.dto.LastLocationDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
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

/**
 * ValidFragment is suppressed because of the extra constructor. Without it the fragment cannot be
 * rebuilt from that constructor, so a fragment made by the system starts with mContext null and
 * picks it up in onActivityCreated.
 */
@SuppressLint("ValidFragment")
public class EmpTrajectoryActivity extends Fragment implements IEmp
{
    private ImageView iv_emplocation_avigation, iv_maporlist, iv_addemp;
    private TextView pop_time, pop_address, tv_toast;
    private RelativeLayout ry_emp, btn_addemp;
    private LinearLayout ly_emp_trajectory_type, ly_nocontact;
    private Button btns_addemp;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private ListView lv_emp_trajectory;
    private ListView ly_emplist;
    private EmpListViewAdapter empAdapter;
    private EmpTrajectoryLVAdapter emptraAdapter;
    /**
     * Track points of the selected employee for the current day. The worker thread replaces this
     * list, and the handler clears it or builds a new one when nothing comes back.
     */
    private List<LastLocationDto> etList = new ArrayList<LastLocationDto>();
    private MyOverlayManager overlay;
    private PinyinComparator pinyinComparator;
    /**
     * Employees shown in the side list, kept sorted by pinyinComparator after every change.
     * onDestroyView writes it back to login storage as JSON.
     */
    private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
    private ILocationBiz iLocationBiz;
    /**
     * These values go in Message.arg1 to tell handler which step sent the message, while
     * Message.what carries the outcome code.
     */
    private final int LOCATIO_SUCCESS_HANDLER = 0x0;
    private final int LOCATIO_FAIL_HANDLER = 0x1;
    private final int TRANSLATE_HANDLER = 0x2;
    private LoadingDialog loadingDialog;
    /**
     * Marker icons used by GpsToBaidu: bdA marks the first kept point, bdZD the last, and bdHuang
     * or bdLan the points between, picked by locationBusiType.
     */
    private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.qidian);
    private BitmapDescriptor bdZD = BitmapDescriptorFactory.fromResource(R.drawable.zhongdian);
    private BitmapDescriptor bdHuang = BitmapDescriptorFactory.fromResource(R.drawable.emp_trajectory_location_huang);
    private BitmapDescriptor bdLan = BitmapDescriptorFactory.fromResource(R.drawable.emp_trajectory_location_lan);
    private RefreshContactReceiver refreshReceiver;
    private View mView;
    /**
     * 1 means list mode and 2 means map mode. The list mode value is the starting value, but the
     * track list stays hidden until an employee is picked.
     */
    private int sign = 1;
    private Context mContext;
    private ContactUserDto contactUserDto;
    /**
     * Passed unchanged to getEmpTrajectoryList as its last argument on every request.
     */
    private String locationBusiType = "0";
    private TranslateAnimation animLayout_emplist;
    private IEmp mEmpLocation;
    /**
     * Inclusive time range of the day being shown, in the form "yyyy-MM-dd HH:mm:ss". init sets it
     * to today and RefreshContactReceiver changes it.
     */
    private String beginDate;
    private String endDate;

    public EmpTrajectoryActivity() {
    }

    /**
     * Keeps the host activity as the context so that init can use it even before getActivity would
     * be checked.
     */
    public EmpTrajectoryActivity(FragmentActivity mActivity) {
        mContext = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.modular_emptrajectory, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The no-argument constructor leaves mContext unset, so it falls back to the host activity
        // here. This has to happen before init, which needs a context for storage, dialogs and the
        // receiver.
        if (mContext == null)
        {
            mContext = getActivity();
        }
        // Order matters: init uses the views found by injectView, and setListener uses mBaiduMap
        // and animLayout_emplist created in init.
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView()
    {
        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        lv_emp_trajectory = (ListView) mView.findViewById(R.id.lv_emp_trajectory);
        ly_emplist = (ListView) mView.findViewById(R.id.ly_emplist);
        btn_addemp = (RelativeLayout) mView.findViewById(R.id.btn_addemp);
        iv_addemp = (ImageView) mView.findViewById(R.id.iv_addemp);
        iv_emplocation_avigation = (ImageView) mView.findViewById(R.id.iv_emplocation_avigation);
        ry_emp = (RelativeLayout) mView.findViewById(R.id.ry_emp);
        iv_maporlist = (ImageView) mView.findViewById(R.id.iv_maporlist);
        ly_emp_trajectory_type = (LinearLayout) mView.findViewById(R.id.ly_emp_trajectory_type);
        ly_nocontact = (LinearLayout) mView.findViewById(R.id.ly_nocontact);
        btns_addemp = (Button) mView.findViewById(R.id.btns_addemp);
        tv_toast = (TextView) mView.findViewById(R.id.tv_toast);
    }


    @Override
    public void init()
    {
        // Copies the stored session id into the shared request settings before any trajectory
        // request is sent.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        //百度地图
        iLocationBiz = new LocationBizImpl();
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        overlay = new MyOverlayManager(mBaiduMap, new ArrayList<OverlayOptions>());
        // Slides a view 80 pixels to the left over 500 ms. Its end listener in setListener then
        // hides the add button and the contact list, so the same object is reused every time the
        // panel is collapsed.
        animLayout_emplist = new TranslateAnimation(0f, -80f, 0f, 0f);
        animLayout_emplist.setDuration(500);
        pinyinComparator = new PinyinComparator();
        // The background of iv_addemp must be an AnimationDrawable, or this cast throws.
        AnimationDrawable ad = (AnimationDrawable) iv_addemp.getBackground();
        ad.start();
        //数据
        loadingDialog = new LoadingDialog(mContext);
        String menuJson = LoginInfo.getEmpLocationList(mContext);
        // With no saved JSON the list stays empty, and the "no contacts" layout is shown below.
        if (StringUtils.isNotEmpty(menuJson))
        {
            Type type = new TypeToken<List<ContactUserDto>>()
            {
            }.getType();
            contactList = JsonUtils.getListFromJson(menuJson, type);
            Collections.sort(contactList, pinyinComparator);
        }
        empAdapter = new EmpListViewAdapter(mContext, contactList);
        ly_emplist.setAdapter(empAdapter);
        emptraAdapter = new EmpTrajectoryLVAdapter(mContext, etList);
        lv_emp_trajectory.setAdapter(emptraAdapter);
        initReceiver();
        // Builds today's range: a day string D gives beginDate "D 00:00:00" and endDate "D
        // 23:59:59".
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sd = sdfDateFormat.format(new Date());
        beginDate = sd + " 00:00:00";
        endDate = sd + " 23:59:59";
        // Both branches keep the track list hidden at start. Only the hint shown changes: the
        // empty-contacts layout when there are no contacts, otherwise the toast asking the user to
        // pick one.
        if (contactList == null || contactList.size() == 0)
        {
            ly_nocontact.setVisibility(View.VISIBLE);
            lv_emp_trajectory.setVisibility(View.GONE);
            tv_toast.setVisibility(View.GONE);
        }
        else
        {
            tv_toast.setVisibility(View.VISIBLE);
            ly_nocontact.setVisibility(View.GONE);
            lv_emp_trajectory.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener()
    {
        // The add button in the side panel and btns_addemp below both open the contact picker with
        // request code 11 and the current list. The user may open it only when the
        // "current_contactUser" login value is "true".
        btn_addemp.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(mContext, "emplocation_add_contact_btn", "员工位置—添加员工按钮");
                if (LoginInfo.getLoginInfo(mContext, "current_contactUser").equals("true"))
                {
                    Intent intent = new Intent();
                    intent.setAction("cn.mellerex.modularcontact");
                    intent.putExtra("contactUserDtos", (Serializable) contactList);
                    intent.putExtra("listType", 4);
                    intent.putExtra("contact_authority_sign", 2);
                    ContactConstant.contactMap.clear();
                    // Started through the host activity, so the result goes to the activity's
                    // onActivityResult. This fragment's onActivityResult sees it only if the
                    // activity passes it on, while btns_addemp below calls the fragment's own
                    // startActivityForResult.
                    getActivity().startActivityForResult(intent, 11);
                }
                else
                {
                    ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
                }
            }
        });
        btns_addemp.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(mContext, "emplocation_add_contact_btn", "员工位置—添加员工按钮");
                if (LoginInfo.getLoginInfo(mContext, "current_contactUser").equals("true"))
                {
                    Intent intent = new Intent();
                    intent.setAction("cn.mellerex.modularcontact");
                    intent.putExtra("contactUserDtos", (Serializable) contactList);
                    intent.putExtra("listType", 4);
                    intent.putExtra("contact_authority_sign", 2);
                    ContactConstant.contactMap.clear();
                    startActivityForResult(intent, 11);
                }
                else
                {
                    ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
                }
            }
        });
        // A long press turns delete mode on or off for the whole list. Returning true consumes the
        // press, so the item click listener does not also fire.
        ly_emplist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                if (empAdapter.getDelVisible())
                {
                    empAdapter.setDelVisible(false);
                }
                else
                {
                    empAdapter.setDelVisible(true);
                }
                empAdapter.notifyDataSetChanged();
                return true;
            }
        });
        ly_emplist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the rows on screen are child views, so this clears the highlight on the
                // visible rows before marking the tapped one.
                for (int i = 0; i < ly_emplist.getChildCount(); i++)
                {
                    View vs = ly_emplist.getChildAt(i);
                    vs.setBackgroundColor(getResources().getColor(cn.mellerex.libupdater.R.color.white));
                }
                view.setBackgroundColor(getResources().getColor(R.color.photo_theme));
                // In delete mode a tap removes that contact. The adapter and the peer are
                // refreshed, and the selection cleared, only when a peer IEmp has been set.
                if (empAdapter.getDelVisible())
                {
                    contactList.remove(position);
                    if (mEmpLocation != null)
                    {
                        deleteEmp(contactList);
                        mEmpLocation.deleteEmp(contactList);
                        contactUserDto = null;
                    }
                }
                else
                {
                    // In normal mode a tap selects the employee and reloads its track. The track
                    // list is shown only in list mode (sign 1).
                    if (sign == 1)
                    {
                        lv_emp_trajectory.setVisibility(View.VISIBLE);
                    }
                    tv_toast.setVisibility(View.GONE);
                    ly_nocontact.setVisibility(View.GONE);
                    contactUserDto = contactList.get(position);
                    empAdapter.setCurrentContact(contactUserDto);
                    empAdapter.notifyDataSetChanged();
                    getEmpTrajectory();
                }
            }
        });
        animLayout_emplist.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Runs when the shared left-slide animation ends. A TranslateAnimation does not
                // keep its end position, so hiding the views here is what makes the panel stay
                // collapsed.
                btn_addemp.setVisibility(View.GONE);
                ly_emplist.setVisibility(View.GONE);
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
        {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus)
            {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus)
            {

            }

            // After the user pans or zooms the map, an open contact panel is collapsed with the
            // same animation the toggle button uses.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus)
            {
                if (btn_addemp.getVisibility() == View.VISIBLE)
                {
                    ry_emp.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg1);
                }

            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
        {

            public void onMapLoaded()
            {
                // Fits the map to the overlay present when the map finishes loading. At that point
                // this is the empty manager made in init.
                overlay.zoomToSpan();
            }
        });
        // Shows the address and upload time of a tapped marker in a pop-up. It needs the marker's
        // extra bundle to hold a LastLocationDto under "info", as GpsToBaidu sets.
        // showSearchResultInBaiduMap later puts the overlay manager in this listener's place.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {

            @Override
            public boolean onMarkerClick(Marker marker)
            {
                final LastLocationDto info = (LastLocationDto) marker.getExtraInfo().get("info");
                View viewCache = getActivity().getLayoutInflater().inflate(R.layout.emp_trajectory_overlay_pop, null);
                //设置标题和内容
                pop_time = (TextView) viewCache.findViewById(R.id.pop_time);
                pop_address = (TextView) viewCache.findViewById(R.id.pop_address);
                pop_address.setText(info.address);
                pop_time.setText(info.uploadTime);
                //获取当前覆盖物位置经纬度，修改经纬度高度，显示到以覆盖物的上方
                LatLng ll = marker.getPosition();
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                // Moves the anchor 47 screen pixels up. A marker at screen point (200, 300) gets
                // its window placed at the map position under (200, 253), above the icon.
                p.y -= 47;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(viewCache), llInfo, 0, new InfoWindow.OnInfoWindowClickListener()
                {
                    public void onInfoWindowClick()
                    {
                        mBaiduMap.hideInfoWindow();
                    }
                });
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });

        iv_emplocation_avigation.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Toggles the side panel. When it is hidden, it shows the button and list and
                // slides them in from 80 and 75 pixels to the left. Otherwise it starts the shared
                // collapse animation, whose end listener hides them.
                if (btn_addemp.getVisibility() == View.GONE)
                {
                    btn_addemp.setVisibility(View.VISIBLE);
                    ly_emplist.setVisibility(View.VISIBLE);
                    TranslateAnimation animLayout_emp = new TranslateAnimation(-80f, 0f, 0f, 0f);
                    animLayout_emp.setDuration(500);
                    TranslateAnimation animLayout = new TranslateAnimation(-75f, 0f, 0f, 0f);
                    animLayout.setDuration(500);
                    ry_emp.startAnimation(animLayout);
                    iv_emplocation_avigation.startAnimation(animLayout_emp);
                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg2);
                }
                else
                {
                    ry_emp.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.startAnimation(animLayout_emplist);
                    iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg1);
                }

            }
        });
        iv_maporlist.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Switches between map mode (sign 2) and list mode (sign 1). Going back to list
                // mode restores the hints: the toast if no employee is selected, and the
                // empty-contacts layout, which also hides the list, if there are no contacts.
                if (sign == 1)
                {
                    sign = 2;
                    mMapView.setVisibility(View.VISIBLE);
                    lv_emp_trajectory.setVisibility(View.GONE);
                    ly_emp_trajectory_type.setVisibility(View.INVISIBLE);
                    iv_maporlist.setBackgroundResource(R.drawable.emp_trajectory_list);
                    tv_toast.setVisibility(View.GONE);
                    ly_nocontact.setVisibility(View.GONE);
                }
                else
                {
                    sign = 1;
                    lv_emp_trajectory.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                    // The type bar is set VISIBLE only when it is not already INVISIBLE. Once map
                    // mode or a list drag has made it INVISIBLE, this branch leaves it that way.
                    if (ly_emp_trajectory_type.getVisibility() != View.INVISIBLE)
                    {
                        ly_emp_trajectory_type.setVisibility(View.VISIBLE);
                    }
                    iv_maporlist.setBackgroundResource(R.drawable.emp_trajectory_map);
                    if (contactUserDto == null)
                    {
                        tv_toast.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tv_toast.setVisibility(View.GONE);
                    }
                    if (contactList == null || contactList.size() == 0)
                    {
                        ly_nocontact.setVisibility(View.VISIBLE);
                        lv_emp_trajectory.setVisibility(View.GONE);
                        tv_toast.setVisibility(View.GONE);
                    }
                    else
                    {
                        ly_nocontact.setVisibility(View.GONE);
                    }
                }
            }
        });
        lv_emp_trajectory.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A drag over a non-empty track list hides the type bar and collapses an open
                // panel. Returning false lets the list still get the event and scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE && etList != null && etList.size() != 0)
                {
                    if (btn_addemp.getVisibility() == View.VISIBLE)
                    {
                        ly_emp_trajectory_type.setVisibility(View.INVISIBLE);
                        ry_emp.startAnimation(animLayout_emplist);
                        iv_emplocation_avigation.startAnimation(animLayout_emplist);
                        iv_emplocation_avigation.setBackgroundResource(R.drawable.emplocation_bg1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fetches the selected employee's track for beginDate to endDate off the main thread. It
     * reports back through handler with arg1 LOCATIO_SUCCESS_HANDLER and what set to 1000 for
     * data, 1 for none, or the exception status on failure.
     */
    private void getEmpTrajectory()
    {
        // Without a selected employee it only shows a toast, and no dialog or thread is started.
        if (contactUserDto == null)
        {
            ToastUtils.showMsgShort(mContext, "请选择一位需要被查看轨迹的员工");
            return;
        }
        loadingDialog.setContent("正在获取轨迹信息...");
        loadingDialog.show();
        new Thread(new Runnable()
        {
            public void run()
            {
                Message msg = new Message();
                msg.arg1 = LOCATIO_SUCCESS_HANDLER;
                try
                {
                    // The worker thread replaces etList directly, and the handler then reads that
                    // new list on the handler's thread.
                    etList = iLocationBiz.getEmpTrajectoryList(contactUserDto.id + "", beginDate, endDate, locationBusiType);
                    if (etList != null)
                    {
                        if (etList.size() < 1)
                        {
                            msg.what = 1;
                        }
                        else
                        {
                            msg.what = 1000;
                        }
                    }
                    else
                    {
                        msg.what = 1;
                    }
                }
                catch (CommonException e)
                {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                finally
                {
                    // Sent from finally so that every path, including a CommonException, reaches
                    // the handler, which dismisses the loading dialog.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Turns etList into map overlays. Each point not marked -1 is converted from GPS to the map's
     * coordinate system, gets a marker, and adds to the line and bounding box. The map is then
     * centred on the box, the overlays are drawn, and a follow-up message is posted.
     */
    private void GpsToBaidu()
    {
        if (mBaiduMap != null)
        {
            mBaiduMap.clear();
        }
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        List<OverlayOptions> overlayOption = new ArrayList<OverlayOptions>();
        LatLng desLatLng = null;
        List<LatLng> points = new ArrayList<LatLng>();//定义点点集合，画线用
        //定义地图中心点
        double minLatitude = 999, minLongitude = 999, maxLatitude = .1, maxLongitude = .1;
        boolean start = true;
        Bundle endBundle = null;
        for (int i = 0; i < etList.size(); i++)
        {
            LastLocationDto empTrajectoryDto = etList.get(i);
            // Entries with locationBusiType -1 are skipped completely: no marker, no line point
            // and no effect on the bounds.
            if (empTrajectoryDto.locationBusiType != -1)
            {
                LatLng ll = new LatLng(Double.parseDouble(empTrajectoryDto.latitude), Double.parseDouble(empTrajectoryDto.longitude));
                converter.coord(ll);
                desLatLng = converter.convert();
                OverlayOptions ooOptions = null;
                //构建Marker图标
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", empTrajectoryDto);
                endBundle = bundle;
                // The first kept point gets the start icon. Later points get bdHuang when their
                // type is 1 and bdLan otherwise.
                if (start)
                {
                    start = false;
                    //构建MarkerOption，用于在地图上添加Marker
                    ooOptions = new MarkerOptions().position(desLatLng).icon(bdA).zIndex(5)
                            .extraInfo(bundle);
                }
                else
                {
                    if (empTrajectoryDto.locationBusiType == 1)
                    {
                        ooOptions = new MarkerOptions().position(desLatLng).icon(bdHuang).zIndex(5)
                                .extraInfo(bundle);
                    }
                    else
                    {
                        ooOptions = new MarkerOptions().position(desLatLng).icon(bdLan).zIndex(5)
                                .extraInfo(bundle);
                    }
                }
                overlayOption.add(ooOptions);
                // Points are collected for the line only when etList has more than one entry. The
                // line is added further down only when at least two are kept.
                if (etList.size() > 1)
                {
                    points.add(desLatLng);
                }
                if (desLatLng.latitude < minLatitude)
                {
                    minLatitude = desLatLng.latitude;
                }
                if (desLatLng.longitude < minLongitude)
                {
                    minLongitude = desLatLng.longitude;
                }
                if (desLatLng.latitude > maxLatitude)
                {
                    maxLatitude = desLatLng.latitude;
                }
                if (desLatLng.longitude > maxLongitude)
                {
                    maxLongitude = desLatLng.longitude;
                }
            }
        }
        // The last marker is replaced by one with the end icon at the last converted point, with
        // the same info bundle. With only one kept point, its start marker becomes the end marker.
        // For points A, B and C the result is start A, middle B, end C, plus a line A-B-C.
        if (overlayOption.size() > 0)
        {
            OverlayOptions options = overlayOption.get(overlayOption.size() - 1);
            OverlayOptions ooOptions = new MarkerOptions().position(desLatLng).icon(bdZD).zIndex(5)
                    .extraInfo(endBundle);
            overlayOption.remove(overlayOption.size() - 1);
            overlayOption.add(ooOptions);
        }
        if (points.size() > 1)
        {
            OverlayOptions ooPolyline = new PolylineOptions().width(3).color(0xFF6CBFFF).points(points);
            overlayOption.add(ooPolyline);
        }
        // The centre is the middle of the bounding box. Latitudes 30.0 and 30.2 with longitudes
        // 120.0 and 120.4 give a centre of (30.1, 120.2).
        LatLng centreLatLng = new LatLng((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(centreLatLng));
        showSearchResultInBaiduMap(overlayOption);
        Message msg = new Message();
        msg.arg1 = TRANSLATE_HANDLER;
        // what is always 1000 here, so the handler does not show its failure toast for this
        // message and only dismisses the dialog.
        msg.what = 1000;
        handler.sendMessage(msg);
    }

    /**
     * 改变搜索覆盖物
     *
     * @param overlayOptions
     */
    private void showSearchResultInBaiduMap(List<OverlayOptions> overlayOptions)
    {
        // A new manager is built for each draw. It becomes the marker-click listener and is then
        // added and fitted to the map.
        overlay = new MyOverlayManager(mBaiduMap, overlayOptions);
        mBaiduMap.setOnMarkerClickListener(overlay);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 comes back from the contact picker with the final list, which is applied only
        // when a peer IEmp is set. Code 3 returns one contact, which is added if absent, selected,
        // and has its track loaded.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK)
        {
            List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
            if (mEmpLocation != null)
            {
                deleteEmp(finalContactUserList);
                mEmpLocation.deleteEmp(finalContactUserList);
            }
        }
        else if (requestCode == 3 && resultCode == Activity.RESULT_OK)
        {
            ContactUserDto cud = (ContactUserDto) data.getSerializableExtra("CONTACTUSERDTO");
            // Adding only when absent keeps a contact from being listed twice. The check depends
            // on how ContactUserDto defines equality.
            if (!contactList.contains(cud))
            {
                contactList.add(cud);
            }
            if (mEmpLocation != null)
            {
                mEmpLocation.deleteEmp(contactList);
            }
            for (int i = 0; i < ly_emplist.getChildCount(); i++)
            {
                View vs = ly_emplist.getChildAt(i);
                vs.setBackgroundColor(getResources().getColor(cn.mellerex.libupdater.R.color.white));
            }
            Collections.sort(contactList, pinyinComparator);
            empAdapter.setList(contactList);
            // Leaves delete mode so that the new contact is selected and not deleted on its next
            // tap.
            empAdapter.setDelVisible(false);
            if (sign == 1)
            {
                lv_emp_trajectory.setVisibility(View.VISIBLE);
            }
            tv_toast.setVisibility(View.GONE);
            ly_nocontact.setVisibility(View.GONE);
            contactUserDto = cud;
            empAdapter.setCurrentContact(contactUserDto);
            empAdapter.notifyDataSetChanged();
            getEmpTrajectory();
        }
    }

    /**
     * Receives the worker result and GpsToBaidu's follow-up on the thread whose looper the Handler
     * was bound to when the fragment was constructed. It dismisses the loading dialog after every
     * message, whatever the outcome.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
                case LOCATIO_SUCCESS_HANDLER:
                    // With data it draws the map first, then shows the same list in the track
                    // list. On empty data or an error it clears the map and the list, so the
                    // previous employee's track is not left on screen.
                    if (msg.what == 1000)
                    {
                        GpsToBaidu();
                        emptraAdapter.setList(etList);
                        emptraAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        ToastUtils.showMsgShort(mContext, "该用户当天无轨迹数据");
                        if (mBaiduMap != null)
                        {
                            mBaiduMap.clear();
                        }
                        if (etList != null)
                        {
                            etList.clear();
                        }
                        else
                        {
                            // etList is null when the request returned null, so a new empty list
                            // is made to keep the adapter from holding null.
                            etList = new ArrayList<LastLocationDto>();
                        }
                        emptraAdapter.setList(etList);
                        emptraAdapter.notifyDataSetChanged();
                    }
                    break;
                case TRANSLATE_HANDLER:
                    if (msg.what != 1000)
                    {
                        ToastUtils.showMsgShort(mContext, "定位失败，请稍候再试");
                    }
                    break;
                default:
                    break;
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * 注册切换日期的广播，收到后重新加载当前员工的轨迹
     */
    private void initReceiver()
    {
        // Registered on mContext here and removed in onDestroy. It must be unregistered on the
        // same context.
        refreshReceiver = new RefreshContactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_change_time_action");
        mContext.registerReceiver(refreshReceiver, filter);
    }

    // 定义广播
    public class RefreshContactReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null or empty date extra is ignored. Otherwise the range is moved to that whole
            // day, and the track is reloaded only if an employee is selected.
            if (intent.getAction().equals("location_change_time_action"))
            {
                String date = intent.getStringExtra("date");
                if (date == null || date.equals(""))
                {
                    return;
                }
                beginDate = date + " 00:00:00";
                endDate = date + " 23:59:59";
                if (contactUserDto != null)
                {
                    getEmpTrajectory();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the start-marker bitmap and unregisters the date receiver. Setting the receiver
        // to null keeps a second call from unregistering it again.
        bdA.recycle();
        if (refreshReceiver != null)
        {
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Stores the current contact list as JSON under "empLocationList" before the map view is
        // destroyed and the map fields are set to null.
        String menuListJson = JsonUtils.getJsonFromList(contactList, ContactUserDto.class, new TypeToken<List<ContactUserDto>>()
        {
        }.getType());
        LoginInfo.setValue(mContext, "empLocationList", menuListJson);
        mMapView.onDestroy();
        mBaiduMap = null;
        mMapView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        // The MapView has to be told about pause and resume. The loading dialog is closed here so
        // it does not outlive the visible screen.
        mMapView.onPause();
        loadingDialog.dismiss();
        UmengAnalyticsUtils.onPauseActivityAnalytics(mContext, this.getClass().getName());
        super.onPause();
    }
    @Override
    public void onResume()
    {
        mMapView.onResume();
        UmengAnalyticsUtils.onResumeActivityAnalytics(mContext, this.getClass().getName());
        super.onResume();
    }

    /**
     * Gives the inherited OverlayManager its list of overlay options. Both click callbacks return
     * false, so neither of them consumes a click.
     */
    private class MyOverlayManager extends OverlayManager
    {

        private List<OverlayOptions> mOverlayOptions;

        /**
         * This constructor leaves mOverlayOptions null, so getOverlayOptions returns null for an
         * instance built with it.
         */
        public MyOverlayManager(BaiduMap arg0)
        {
            super(arg0);
        }

        public MyOverlayManager(BaiduMap arg0, List<OverlayOptions> overlayOptions)
        {
            super(arg0);
            mOverlayOptions = overlayOptions;

        }

        @Override
        public boolean onMarkerClick(Marker marker)
        {
            return false;
        }

        @Override
        public List<OverlayOptions> getOverlayOptions()
        {
            return mOverlayOptions;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline)
        {
            return false;
        }

    }

    /**
     * Sets the peer that receives the same list changes through deleteEmp. Tapping a contact in
     * delete mode and applying a picker result both change nothing unless this has been called.
     */
    public void setEmpLocation(IEmp empLocation)
    {
        mEmpLocation = empLocation;
    }

    /**
     * Replaces the contact list with the given one, sorts it and refreshes the side list. It then
     * sets the hints: the empty-contacts layout (list mode only) when there are no contacts, the
     * toast when no employee is selected, otherwise the track list in list mode.
     */
    @Override
    public void deleteEmp(List<ContactUserDto> finalContactUserList)
    {
        contactList = finalContactUserList;
        Collections.sort(contactList, pinyinComparator);
        empAdapter.setList(contactList);
        empAdapter.notifyDataSetChanged();
        if (contactList == null || contactList.size() == 0)
        {
            if (sign == 1)
            {
                ly_nocontact.setVisibility(View.VISIBLE);
            }
            lv_emp_trajectory.setVisibility(View.GONE);
            tv_toast.setVisibility(View.GONE);
        }
        else
        {
            if (contactUserDto == null)
            {
                tv_toast.setVisibility(View.VISIBLE);
                ly_nocontact.setVisibility(View.GONE);
                lv_emp_trajectory.setVisibility(View.GONE);
            }
            else
            {
                tv_toast.setVisibility(View.GONE);
                ly_nocontact.setVisibility(View.GONE);
                if (sign == 1)
                {
                    lv_emp_trajectory.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
