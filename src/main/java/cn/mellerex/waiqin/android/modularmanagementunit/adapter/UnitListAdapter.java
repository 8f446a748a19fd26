/*
 * Binds a list of UnitDto items to rows of modular_customer_item. Each row shows the name, the
 * address or a placeholder, and a labelled marker; in type 2 it shows the distance from a given
 * point instead of the marker. The first constructor supplies a Handler and a shared selection
 * map, and only then are the checkbox, row-click and delete-button behaviours wired. Each
 * selection toggle updates the map, posts a Message to the Handler and redraws the list. The
 * second constructor supplies the reference coordinates instead and leaves the Handler null, so
 * its rows are display-only.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LatitudeAndLongitudeCalculation;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import java.util.List;
import java.util.Map;

/**
 * 单位 列表 Adapter
 * mSign  1.查看列表  2.选择列表  3.可删除列表
 */
public class UnitListAdapter extends BaseAdapter {

    private List<UnitDto> list;
    private LayoutInflater inflater;
    /**
     * Holder of the row being bound. It is reassigned on every getView call, so it refers to the
     * current row only during that call.
     */
    private ViewHolder vh = null;
    /**
     * Display type: 1 shows the labelled marker and hides the distance; 2 hides the marker and
     * shows the distance when the item has coordinates.
     */
    private int mType = 1;
    /**
     * Selection map keyed by unit id, with the UnitDto as value. It is shared with the caller,
     * which sees the same additions and removals. It is read only when a Handler was given.
     */
    private Map<String, Object> maps;

    private Double mLat;//需求的 纬度
    private Double mLng;//需求的 经度

    private Handler mHandler;
    private Context mContext;
    /**
     * Row mode from the first constructor: 1 view, 2 select with checkbox, 3 delete button. It is
     * ignored when mHandler is null.
     */
    private int mSign = 1;

    public UnitListAdapter(Context context, List<UnitDto> list, int type, Handler mHandler, Map<String, Object> maps, int mSign) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mType = type;
        this.mHandler = mHandler;
        this.mContext = context;
        this.mSign = mSign;
        this.maps = maps;
    }

    /**
     * Display-only constructor: mHandler and maps stay null, so getView skips all selection and
     * delete wiring.
     */
    public UnitListAdapter(Context context, List<UnitDto> list, int type, Double lat, Double lng) {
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

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and gets its view lookups cached in a ViewHolder tag. A
        // recycled convertView reuses its tag, so each field set below must be set for every
        // position, or the row would show a previous item's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.modular_customer_item, null);

            vh = new ViewHolder();
            vh.layout_customer_item = (LinearLayout) convertView.findViewById(R.id.layout_customer_item);
            vh.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
            vh.tv_customer_address = (TextView) convertView.findViewById(R.id.tv_customer_address);
            vh.tv_customer_isLabel = (TextView) convertView.findViewById(R.id.tv_customer_isLabel);
            vh.chk_contact = (CheckBox) convertView.findViewById(R.id.chk_contact);
            vh.tv_customer_distance = (TextView) convertView.findViewById(R.id.tv_customer_distance);
            vh.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final UnitDto pd = list.get(position);
        vh.tv_customer_name.setText(pd.getName());
        if (pd.getAddress() != null && !pd.getAddress().equals("")) {
            vh.tv_customer_address.setText(pd.getAddress());
        } else {
            vh.tv_customer_address.setText("暂无地址");
        }

        // An isLabel value of "1" means labelled; any other value, including null or empty, clears
        // the text.
        if (StringUtils.isNotEmpty(pd.getIsLabel()) && pd.getIsLabel().equals("1")) {
            vh.tv_customer_isLabel.setText("已标注");
        } else {
            vh.tv_customer_isLabel.setText("");
        }

        if (mType == 1) {
            vh.tv_customer_isLabel.setVisibility(View.VISIBLE);//显示[已标注]的 标志
            vh.tv_customer_distance.setVisibility(View.GONE);
        } else if (mType == 2) {
            vh.tv_customer_isLabel.setVisibility(View.GONE);//不显示[已标注]的 标志

            // Distance is only shown when the item has a longitude and a latitude. Without them,
            // the distance view is hidden. A non-numeric value still throws here.
            if (pd.getLongitude() != null && !pd.getLongitude().equals("")
                    && pd.getLatitude() != null && !pd.getLatitude().equals("")) {
                // The item's longitude and latitude are passed first, then mLng and mLat. The int
                // cast truncates the result: 152.8 becomes 152 and is shown as 距离152米.
                int m = (int) LatitudeAndLongitudeCalculation.getDistance(Double.parseDouble(pd.getLongitude()), Double.parseDouble(pd.getLatitude()), mLng, mLat);
                vh.tv_customer_distance.setVisibility(View.VISIBLE);//显示[当前位置]的距离
                vh.tv_customer_distance.setText("距离" + m + "米");
            } else {
                vh.tv_customer_distance.setVisibility(View.GONE);
            }
        }

        if (mHandler != null) {
            if (mSign == 2) {
                vh.chk_contact.setVisibility(View.VISIBLE);//选择 时显示[Checkbox]
                vh.btn_delete.setVisibility(View.GONE);
            } else if (mSign == 1) {
                vh.btn_delete.setVisibility(View.GONE);
                vh.chk_contact.setVisibility(View.GONE);
            } else if (mSign == 3) {
                vh.btn_delete.setVisibility(View.VISIBLE);
                vh.chk_contact.setVisibility(View.GONE);
            }
            // The checkbox listener is set in every mode, even when the box is hidden. It is reset
            // on each bind so a recycled row acts on the current pd. A click toggles the id in
            // maps and sends a Message with arg1 = 1 when added or 2 when removed, and obj = the
            // id.
            vh.chk_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    if (maps.containsKey(pd.getId())) {
                        maps.remove(pd.getId());
                        msg.arg1 = 2;
                    } else {
                        maps.put(pd.getId(), pd);
                        msg.arg1 = 1;
                    }
                    msg.obj = pd.getId();
                    mHandler.sendMessage(msg);
                    // Redraws all rows so every checkbox state is re-read from maps.
                    notifyDataSetChanged();
                }
            });
//判断是否已勾选
            if (maps.containsKey(pd.getId())) {
                // The checked state comes from maps, not from the recycled CheckBox, which may
                // still hold another row's state.
                vh.chk_contact.setChecked(true);
            } else {
                vh.chk_contact.setChecked(false);
            }


            //选择列表项  点击事件
            if (mSign == 2) {
                // In select mode, a tap anywhere on the row toggles the selection with the same
                // map update and Message as the checkbox.
                vh.layout_customer_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        Message msg = new Message();
                        if (maps.containsKey(pd.getId())) {
                            maps.remove(pd.getId());
                            msg.arg1 = 2;
                        } else {
                            maps.put(pd.getId(), pd);
                            msg.arg1 = 1;
                        }

                        msg.obj = pd.getId();
                        mHandler.sendMessage(msg);
                        notifyDataSetChanged();
                    }
                });
            }

            if (mSign == 3) {
                vh.btn_delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // The Message's what field carries the row position captured at bind time;
                        // the receiving Handler uses it to find the list entry.
                        mHandler.sendEmptyMessage(position);//删除  点击事件
                    }
                });
            }

        }
        return convertView;
    }


    private class ViewHolder {
        private LinearLayout layout_customer_item;
        private TextView tv_customer_name;
        private TextView tv_customer_address;
        private CheckBox chk_contact;
        private TextView tv_customer_isLabel;
        private TextView tv_customer_distance;
        private ImageView btn_delete;

    }
}
