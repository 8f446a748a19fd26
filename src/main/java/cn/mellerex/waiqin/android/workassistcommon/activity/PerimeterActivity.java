/*
 * Shows a Baidu map centred on a location passed in the launching Intent, asks the server for
 * nearby places, customers or outlets around it, lists them with single-choice radio buttons, and
 * returns the chosen entry to the caller as the activity result. onCreate reads the extras, and
 * initMap converts the GPS coordinates and posts message 2012 to draw the marker. layoutlist
 * builds an empty list, then perimeterNear sends the request. Its callback stores the parsed list
 * in a field and posts 600, so the handler rebuilds rows through getData and
 * NearItemView.updateList, which posts 1001 to refresh the adapter. Tapping a radio button posts
 * 1002, which records the current choice that the OK button packs into the result.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.Customer;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PoiInfo;
import cn.mellerex.waiqin.android.workassistcommon.xml.CustomerInfoListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutletsListParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.PoiListParser;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 查看周边
 */
public class PerimeterActivity extends Activity {
    private Button btn_OK;
    private LinearLayout layoutNearList;
    private Button imgiv;
    /**
     * Handler message code with value 2, matched by the LOCATION_FAIL case in mHandler, where it
     * shows a conversion-failure toast.
     */
    public final int LOCATION_FAIL = 2;
    private Customer curCustomer; // 当前客户
    private OutletsInfo curOutletsInfo; // 当前网点
    private String type; // 查看类型 1：查看位置 2：周边客户 3：周边网点 4：周边网点（仅查看）
    private String name;// 位置名称
    private String longitude, latitude; // 经纬度信息
    private List<Customer> customerList = null; // 客户列表
    private List<OutletsInfo> outletsList = null; // 网点列表
    private List<PoiInfo> poiList = null; // 地图poi列表
    private NearItemView nearItemList;// List构造

    private View viewCache = null;
    private MapView mMapView;
    BaiduMap mBaiduMap;

    private InfoWindow mInfoWindow;

    /**
     * Every list and map update is routed through this handler; the no-argument Handler binds to
     * the looper of the thread that constructs the activity. Codes: 600 data loaded, 601 request
     * failed with server text in obj, 605 parse exception, 1001 refresh adapter, 1002 row picked
     * with the ItemObject in obj, 2012 draw converted position.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 600: // 数据获取完成;
                    // getData builds every row unselected, so updateList also removes those ids
                    // from the view's selection map.
                    List<ItemObject> taskArrayList = getData();
                    nearItemList.updateList(taskArrayList, 1001);
                    break;
                case 601:
                    // 加载失败
                    ToastUtils.showMsgShort(PerimeterActivity.this, (String) msg.obj);
                    break;
                case 1001:
                    BaseAdapter apt = (BaseAdapter) nearItemList.getAdapter();
                    apt.notifyDataSetChanged();
                    break;
                case 1002:
                    ItemObject item2 = (ItemObject) msg.obj;
                    String id = item2.mId;
                    // For type "1" the row id is the POI's list index as a string, e.g. the third
                    // POI has id "2"; picking it copies its coordinates and place into the fields
                    // the OK button returns. The loops have no break, so for types "2" and "3" the
                    // last entry with a matching id wins.
                    if (type.equals("1")) {
                        for (int i = 0; i < poiList.size(); i++) {
                            if ((i + "").equals(id)) {
                                PoiInfo p = poiList.get(i);
                                longitude = p.longitude;
                                latitude = p.latitude;
                                name = p.place;
                            }
                        }
                    } else if (type.equals("2")) {
                        for (int i = 0; i < customerList.size(); i++) {
                            Customer c = customerList.get(i);
                            if (c.id.equals(id)) {
                                curCustomer = c;
                            }
                        }
                    } else if (type.equals("3")) {
                        for (int i = 0; i < outletsList.size(); i++) {
                            OutletsInfo c = outletsList.get(i);
                            if (c.Id.equals(id)) {
                                curOutletsInfo = c;
                            }
                        }
                    }
                    break;
                case 605:
                    String tipMsg = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(PerimeterActivity.this, tipMsg);
                    break;
                case LOCATION_FAIL:
                    ToastUtils.showMsgShort(PerimeterActivity.this, "位置转换失败，请稍候再重试。");
                    break;
                case 2012:
                    // bdlat and bdlng hold the converted Baidu coordinates set by updateMyLocation
                    // before it posts 2012; clear removes earlier overlays before the single
                    // marker is added and the map recentred.
                    LatLng ll = new LatLng(bdlat, bdlng);
                    mBaiduMap.clear();
                    mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.common_location_paopao)));
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Baidu-system coordinates derived from the GPS latitude and longitude extras.
     */
    private double bdlat, bdlng;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cus_perimeter);
        Intent intent = getIntent();
        if (intent != null) {
            // All extras arrive as strings; latitude and longitude must later parse as doubles in
            // updateMyLocation.
            type = intent.getStringExtra("type");
            name = intent.getStringExtra("address");
            latitude = intent.getStringExtra("latitude");
            longitude = intent.getStringExtra("longitude");
            // 确定按钮
            btn_OK = (Button) findViewById(R.id.btn_OK);
            btn_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent bundle = new Intent();
                    // Type "1" always returns name and coordinates, which are still the Intent
                    // values if no POI was picked; types "2" and "3" with no pick return RESULT_OK
                    // with an Intent carrying no extras.
                    if (type.equals("1")) {
                        bundle.putExtra("locationName", name);
                        bundle.putExtra("longitude", longitude);
                        bundle.putExtra("latitude", latitude);
                    } else if (type.equals("2")) {
                        if (curCustomer != null) {
                            bundle.putExtra("cusName", curCustomer.toString());
                            bundle.putExtra("cusid", curCustomer.id);
                        }
                    } else if (type.equals("3")) {
                        if (curOutletsInfo != null) {
                            bundle.putExtra("shopName", curOutletsInfo.toString());
                            bundle.putExtra("shopId", curOutletsInfo.Id);
                        }
                    }
                    setResult(RESULT_OK, bundle);
                    finish();
                }
            });
            // 切换显示
            imgiv = (Button) findViewById(R.id.imgiv);
            // Toggles the list panel and swaps the arrow: down while the list is shown, up while
            // hidden.
            imgiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutNearList.getVisibility() == View.GONE) {
                        imgiv.setBackgroundResource(R.drawable.arrow_down);
                        layoutNearList.setVisibility(View.VISIBLE);
                    } else if (layoutNearList.getVisibility() == View.VISIBLE) {
                        imgiv.setBackgroundResource(R.drawable.arrow_up);
                        layoutNearList.setVisibility(View.GONE);
                    }
                }
            });
            // 初始化百度地图
            initMap();
            // 列表
            layoutlist();
            // 周边查询
            perimeterNear();
            // 设置头部
            if (type.equals("1"))
                ((TextView) findViewById(R.id.ivTitle)).setText("查看位置");
            else if (type.equals("2"))
                ((TextView) findViewById(R.id.ivTitle)).setText("周边客户");
            else if (type.equals("3") || type.equals("4")) {
                ((TextView) findViewById(R.id.ivTitle)).setText("周边网点");
                // Type "4" is view-only, so the OK button is hidden and rows show no radio button.
                if (type.equals("4")) {
                    btn_OK.setVisibility(View.GONE);
                }
            }
        } else {
            // Without an Intent nothing can be shown, so the activity reports the failure and
            // closes.
            ToastUtils.showMsgShort(PerimeterActivity.this, "地图展现失败");
            PerimeterActivity.this.finish();
        }
    }

    /***
     * 显示数据列表（位置, 关联客户，关联销售网点）
     */
    private void layoutlist() {
        layoutNearList = (LinearLayout) findViewById(R.id.layoutNearList);
        // 获取数据信息
        List<ItemObject> itemObjectList = getData();
        // At this point the data lists are still null, so the view starts empty; it must exist
        // before perimeterNear runs because the 600 message calls updateList on it.
        nearItemList = new NearItemView(this, itemObjectList, 0, mHandler);
        nearItemList.setCacheColorHint(0);
        nearItemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // -1 is MATCH_PARENT for both width and height.
        layoutNearList.addView(nearItemList, new LinearLayout.LayoutParams(-1, -1));
    }

    /***
     * 获取列表数据
     *
     * @return List<ItemObject>
     */
    private List<ItemObject> getData() {
        // Converts the list for the current type into rows; any type other than "1" to "4" yields
        // an empty list. Types "3" and "4" share the outlets list.
        List<ItemObject> itemList = new ArrayList<ItemObject>();
        if (type.equals("1")) {
            if (poiList != null) {
                for (int i = 0; i < poiList.size(); i++) {
                    PoiInfo cus = poiList.get(i);
                    ItemObject item = new ItemObject("" + i, cus.place, false);
                    itemList.add(item);
                }
            }
        } else if (type.equals("2")) {
            if (customerList != null) {
                for (int i = 0; i < customerList.size(); i++) {
                    Customer cus = customerList.get(i);
                    ItemObject item = new ItemObject(cus.id, cus.cusName, false);
                    itemList.add(item);
                }
            }
        } else if (type.equals("3") || type.equals("4")) {
            if (outletsList != null) {
                for (int i = 0; i < outletsList.size(); i++) {
                    OutletsInfo cus = outletsList.get(i);
                    ItemObject item = new ItemObject(cus.Id, cus.shopName, false);
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /***
     * 周边参考查询
     */
    private void perimeterNear() {
        String url = "";
        if (type.equals("1")) { // 查看位置
            // Fills the constant URL template with session id, user id, longitude and latitude;
            // the outlet template for types "3" and "4" takes no user id, and an unrecognised type
            // leaves url empty.
            url = String.format(Constant.GET_NearPoi_List, LoginInfo.getSessionId(this), LoginInfo.getUserId(this), longitude, latitude, "");
            DebugLog.d("周边位置url=" + url);
        } else if (type.equals("2")) {// 周边客户
            url = String.format(Constant.GET_NearCustomer_List, LoginInfo.getSessionId(this), LoginInfo.getUserId(this), longitude, latitude, "");
            DebugLog.d("周边客户url=" + url);
        } else if (type.equals("3") || type.equals("4")) {// 周边网点
            url = String.format(Constant.NEARBYSHOP_URL, LoginInfo.getSessionId(this), longitude, latitude);
            DebugLog.d("周边网点url=" + url);
        }
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.HttpListener() {
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
                DebugLog.d("周边result=" + content);
                // One message is always posted from finally: 600 after parsing, 601 with the
                // server text, 605 if parsing throws, or what 0 for other result codes, which the
                // handler's default case ignores.
                Message msg = new Message();
                try {
                    switch (httpResultCode) {
                        // The parsed list replaces the field for the current type; the handler
                        // reads it through getData when it processes 600.
                        case SUCESS:// 解析
                            if (type.equals("1")) { // 查看位置
                                PoiListParser parser = new PoiListParser();
                                poiList = parser.parse(content);
                            } else if (type.equals("2")) {// 周边客户
                                CustomerInfoListParser parser = new CustomerInfoListParser();
                                customerList = parser.parse(content);
                            } else if (type.equals("3") || type.equals("4")) {// 周边网点
                                OutletsListParser parser = new OutletsListParser();
                                outletsList = parser.parse(content);
                            }
                            msg.what = 600;
                            break;
                        case FAILED:
                            msg.obj = content;
                            msg.what = 601;
                            break;
                        default:
                            // 不做处理
                            break;
                    }
                } catch (Exception e) {
                    msg.what = 605;
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /***
     * 周边列表控件
     */
    public class NearItemView extends ListView {
        /**
         * Rows backing the adapter; mSelectedMap keys are row ids of selected rows and the values
         * are always true.
         */
        protected List<ItemObject> itemInfoList = null;
        private Map<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();// 保存选中项
        private Context context;
        private Handler handler;

        public NearItemView(Context context) {
            super(context);
        }

        /**
         * iconId is accepted but not stored; the adapter reads itemInfoList and uses the outer
         * activity's type.
         */
        public NearItemView(Context context, List<ItemObject> itemList, int iconId, Handler handler) {
            super(context);
            this.context = context;
            this.handler = handler;
            itemInfoList = itemList;
            setAdapter(new EfficientAdapter(context));
        }

        /***
         * 更新列表
         */
        public void updateList(List<ItemObject> itemList, int what) {
            // The current list object is cleared before being replaced, so callers must pass a
            // different list object, as getData does by building a new one each time.
            itemInfoList.clear();
            itemInfoList = itemList;
            for (ItemObject item : itemList) {
                if (item.mIsSelected) {
                    mSelectedMap.put(item.mId, true);
                } else {
                    if (mSelectedMap.containsKey(item.mId)) {
                        mSelectedMap.remove(item.mId);
                    }
                }
            }
            // The caller supplies the message code, 1001 here, so the handler calls
            // notifyDataSetChanged on the UI thread.
            Message msg = new Message();
            msg.what = what;
            handler.sendMessage(msg);
        }

        private class EfficientAdapter extends BaseAdapter {
            private LayoutInflater mInflater;

            public EfficientAdapter(Context context) {
                // Cache the LayoutInflate to avoid asking for a new one each
                // time.
                mInflater = LayoutInflater.from(context);
            }

            public int getCount() {
                return itemInfoList.size();
            }

            public ItemObject getItem(int position) {
                return itemInfoList.get(position);
            }

            /**
             * Row ids are just positions; the string id used for selection is in ItemObject.mId.
             */
            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A ViewHolder keeps references to children views to avoid
                // unneccessary calls
                // to findViewById() on each row.
                ViewHolder holder;
                // Rows are read by position from itemInfoList, so getCount and getView stay
                // consistent only while that list is not swapped mid-layout.
                final ItemObject item = itemInfoList.get(position);
                // When convertView is not null, we can reuse it directly, there
                // is no need
                // to re-inflate it. We only inflate a new View when the
                // convertView supplied
                // by ListView is null.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.cus_perimeter_item, null);
                    // Creates a ViewHolder and store references to the two
                    // children views
                    // we want to bind data to.
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                    convertView.setTag(holder);
                } else {
                    // Get the ViewHolder back to get fast access to the
                    // TextView and the
                    // RadioButton.
                    holder = (ViewHolder) convertView.getTag();
                }

                // Bind the data efficiently with the holder.
                holder.tvTitle.setText(item.mTitle);
                // The item is stored as the tag so the click listener reads the row's current item
                // even after the view is recycled for another position.
                holder.radioButton.setTag(item);
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RadioButton rb = (RadioButton) v;
                        ItemObject item = (ItemObject) rb.getTag();
                        // Enforces one selection: the map is reset to the clicked id and every
                        // row's flag is rewritten, e.g. clicking id "7" sets only that row to
                        // true.
                        mSelectedMap.clear();
                        mSelectedMap.put(item.mId, true);
                        for (ItemObject obj : itemInfoList) {
                            if (obj.mId.equals(item.mId)) {
                                obj.mIsSelected = true;
                            } else {
                                obj.mIsSelected = false;
                            }
                        }
                        // Redraws the rows so other radio buttons show unchecked, then sends 1002
                        // so the activity records the pick.
                        notifyDataSetChanged();
                        // 传递
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                });

                // 判断选择模式
                int choiceMode = getChoiceMode();
                switch (choiceMode) {
                    case CHOICE_MODE_SINGLE:
                        // > 单选
                        if (type.equals("4"))
                            holder.radioButton.setVisibility(View.INVISIBLE);
                        else
                            holder.radioButton.setVisibility(View.VISIBLE);
                        // The radio button's view id becomes its row position, and its checked
                        // state mirrors the item's flag so recycled views show the right state.
                        holder.radioButton.setId(position);
                        holder.radioButton.setTag(item);
                        holder.radioButton.setChecked(item.mIsSelected);
                        break;
                }

                return convertView;
            }

            public class ViewHolder {
                public TextView tvTitle;
                public RadioButton radioButton;
            }
        }
    }

    /**
     * One list row: mId is a POI index string, customer id or outlet id depending on type, mTitle
     * is the displayed text, mIsSelected the radio state.
     */
    public static class ItemObject {
        public String mId;
        public String mTitle;

        public boolean mIsSelected = false;

        public ItemObject(String id, String title, boolean isSelected) {
            this.mId = id;
            this.mTitle = title;
            this.mIsSelected = isSelected;
        }

    }

    /********************************** 地图定位相关 **************************************************/

    /***
     * 初始化百度地图
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        // 地图初始化
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        mMapView.showZoomControls(false);
        // Listeners are installed before the location is converted and the marker message is
        // posted.
        createPaopao();
        updateMyLocation();
    }

    /***
     * 创建覆盖物
     */
    public void createPaopao() {
        // Tapping the marker opens a popup showing the current name, which changes when a type "1"
        // POI is picked.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                viewCache = getLayoutInflater().inflate(R.layout.cus_perimeter_overlay_pop, null);
                viewCache.setBackgroundResource(R.drawable.paopao_bg);
                TextView tvPop_place = (TextView) viewCache.findViewById(R.id.pop_place);
                tvPop_place.setText(name);
                LatLng ll = marker.getPosition();
                // 创建InfoWindow,传入 view， 地理坐标， y 轴偏移量
                mInfoWindow = new InfoWindow(viewCache, ll, -47);
                // 显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Returning false leaves map POI taps unconsumed.
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            public void onMapClick(LatLng latLng) {
                // Any tap on the map background closes the popup.
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    @Override
    protected void onPause() {
        // MapView lifecycle calls are forwarded so the map pauses, resumes and releases with the
        // activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void updateMyLocation() {

        // Converts the GPS coordinates from the Intent into Baidu's coordinate system;
        // Double.parseDouble throws NullPointerException on a missing extra and
        // NumberFormatException on non-numeric text.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        converter.coord(ll);
        LatLng desLatLng = converter.convert();

        bdlng = desLatLng.longitude;
        bdlat = desLatLng.latitude;
        Message msg = new Message();
        msg.what = 2012;
        // Drawing is posted instead of done inline, so the marker is placed when the handler
        // processes 2012 on the looper thread.
        mHandler.sendMessage(msg);
    }
}
