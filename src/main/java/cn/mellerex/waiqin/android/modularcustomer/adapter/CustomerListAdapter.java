/*
 * Binds customer records to rows showing name, address and either a marked flag or a distance. In
 * selection mode it also lets the user tick customers. The selection lives in the map given to the
 * first constructor, keyed by customer id. Each tick adds or removes an entry, posts a Message to
 * the caller's Handler, and rebinds the list so every checkbox is redrawn from that map. The
 * second constructor supplies the reference coordinates for distances and leaves the Handler null,
 * which turns all selection handling off.
 */
package cn.mellerex.waiqin.android.modularcustomer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LatitudeAndLongitudeCalculation;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import java.util.List;
import java.util.Map;

/**
 * 选择客户界面
 * 
 */
public class CustomerListAdapter extends BaseAdapter {
    private List<CustomersDto> list;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound; it is reassigned on every getView call and only meaningful
     * during that call.
     */
    private ViewHolder vh = null;
    // 列表类型，1：显示标注状态；2：显示距离
    private int mType = 1;
    private Handler mHandler;
    private boolean mSign;
    /**
     * Selected customers keyed by customer id, with the record as value. The caller's map is
     * changed in place, so the caller sees every toggle.
     */
    private Map<String, Object> maps;
    private Context mContext;
    /**
     * Reference point for distances, set only by the second constructor and unboxed when a type 2
     * row has coordinates.
     */
    private Double mLat;
    private Double mLng;

    public CustomerListAdapter(Context context, List<CustomersDto> list, int type, Handler handler, 
            Map<String, Object> maps, boolean mSign) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mType = type;
        this.mHandler = handler;
        this.mSign = mSign;
        this.maps = maps;
        this.mContext = context;
    }
    
    public CustomerListAdapter(Context context, List<CustomersDto> list, int type, Double lat, Double lng) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mType = type;
        this.mContext = context;
        this.mLat = lat;
        this.mLng = lng;
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its views are looked up once, then cached in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.modular_customer_item, null);
            vh = new ViewHolder();
            vh.layout_customer_item = (LinearLayout) convertView
                    .findViewById(R.id.layout_customer_item);
            vh.tv_customer_name = (TextView) convertView
                    .findViewById(R.id.tv_customer_name);
            vh.tv_customer_address = (TextView) convertView
                    .findViewById(R.id.tv_customer_address);
            vh.tv_customer_isLabel = (TextView) convertView
                    .findViewById(R.id.tv_customer_isLabel);
            vh.chk_contact = (CheckBox) convertView
                    .findViewById(R.id.chk_contact);
            vh.tv_customer_distance = (TextView)convertView.findViewById(R.id.tv_customer_distance);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        
        final CustomersDto pd = list.get(position);
        vh.tv_customer_name.setText(pd.getCusName());
        
        
        // Missing or empty addresses show a placeholder, so a recycled row never keeps the
        // previous customer's address.
        if(( pd.getCusAddress() != null) && ( ! pd.getCusAddress().equals("")) ){
            vh.tv_customer_address.setText(pd.getCusAddress());
        }else{
            vh.tv_customer_address.setText("暂无地址");;
        }
        
        // Both branches rewrite the label text, so a recycled row cannot show a stale mark.
        if ( pd.getIsLabel().equals("1")) {
            // 已标注
            vh.tv_customer_isLabel.setText("已标注");
        } else {
            // 未标注
            vh.tv_customer_isLabel.setText("");
        }
        
        // Types 1 and 2 each set both visibilities; any other type leaves them as the recycled row
        // had them.
        if(mType == 1){
            vh.tv_customer_isLabel.setVisibility(View.VISIBLE);
            
            vh.tv_customer_distance.setVisibility(View.GONE);
        }else if(mType == 2){
            vh.tv_customer_isLabel.setVisibility(View.GONE);
            
            // Longitude and latitude are both checked for empty values. A malformed value still
            // makes parseDouble throw. Casting to int drops the fraction, so 123.9 shows as 123.
            if(( pd.getLongitude() != null) && (!pd.getLongitude().equals(""))
                    && ( pd.getLatitude() != null) && (!pd.getLatitude().equals(""))){
                // Customer longitude and latitude are passed before the reference mLng and mLat,
                // longitude first in each pair.
                int m = (int) LatitudeAndLongitudeCalculation.getDistance(Double.parseDouble(pd.getLongitude()), 
                        Double.parseDouble(pd.getLatitude()), mLng, mLat);
                vh.tv_customer_distance.setVisibility(View.VISIBLE);
                vh.tv_customer_distance.setText("距离"+m+"米");
            } else {
                // 复用的条目不能保留上一个客户的距离
                vh.tv_customer_distance.setVisibility(View.GONE);
            }
        }
        
        // Without a Handler the checkbox is never shown, hidden or wired, so selection is off for
        // adapters built by the second constructor.
        if (mHandler != null) {
            if (mSign) {
                vh.chk_contact.setVisibility(View.VISIBLE);
            } else {
                vh.chk_contact.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so the captured pd is the customer now shown,
            // not the one the recycled row held before.
            vh.chk_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    // A present id is removed and reported with arg1 2; an absent one is added and
                    // reported with arg1 1. In both cases obj carries the id.
                    if (maps.containsKey(pd.getCustomerId())) {
                        maps.remove(pd.getCustomerId());
                        msg.arg1 = 2;
                    } else {
                        maps.put(pd.getCustomerId(), pd);
                        msg.arg1 = 1;
                    }
                    msg.obj = pd.getCustomerId();
                    mHandler.sendMessage(msg);
                    // Rebinding redraws every checkbox from maps, keeping the ticks consistent
                    // after the change.
                    notifyDataSetChanged();
                }

            });

            // Checked state is set only from maps, so a recycled checkbox never carries over
            // another customer's tick.
            if (maps.containsKey(pd.getCustomerId())) {
                vh.chk_contact.setChecked(true);
            } else {
                vh.chk_contact.setChecked(false);
            }

            // In sign mode the whole row acts like the checkbox and sends the same toggle
            // messages.
            if (mSign) {
                vh.layout_customer_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Message msg = new Message();
                        if (maps.containsKey(pd.getCustomerId())) {
                            maps.remove(pd.getCustomerId());
                            msg.arg1 = 2;
                        } else {
                            maps.put(pd.getCustomerId(), pd);
                            msg.arg1 = 1;
                        }
                        msg.obj = pd.getCustomerId();
                        mHandler.sendMessage(msg);
                        notifyDataSetChanged();
                    }

                });
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ViewHolder {
        private LinearLayout layout_customer_item;
        private TextView tv_customer_name;
        private TextView tv_customer_address;
        private TextView tv_customer_isLabel; // 是否标注
        private CheckBox chk_contact;
        private TextView tv_customer_distance;
    }
}
