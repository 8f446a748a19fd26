/*
 * Shows recently chosen regions as a flat list, using the same row layout as SimpleTreeAdapter,
 * and reports a choice to the caller. Each row's checkbox and the layout around it post the same
 * Message to the Handler given at construction, with arg1 1 and the row's CityDto as obj. The
 * adapter keeps no selection state of its own.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * desc: 最近选择区域的adapter<br/>
 * </p>
 */
public class RecentChooseRegionListAdapter extends BaseAdapter {

    private Logger logger = Logger.getLogger();

    private Context context;
    private LayoutInflater inflater;
    private List<CityDto> mRcrList;
    private Handler mHandler;

    /**
     * Message code for a chosen region. SimpleTreeAdapter sends the same value 1, but with a Node
     * as obj instead of a CityDto.
     */
    private final int CHOOSE_PROVINCE = 1;

    public RecentChooseRegionListAdapter(Context context, List<CityDto> rcrList, Handler handler) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing. Only the
        // adapter's copy of the reference changes.
        if (rcrList == null) {
            rcrList = new ArrayList<CityDto>();
            logger.debug("传入的List为空");
        }
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mRcrList = rcrList;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        return mRcrList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRcrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.modular_customer_province_group_item, parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.city_item_arraw_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.city_item_name_tv);
            viewHolder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
            viewHolder.ly_cb_checked = (LinearLayout) convertView.findViewById(R.id.ly_cb_checked);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CityDto cdCityDao = mRcrList.get(position);
        // The arrow icon is hidden but keeps its space, and its padding is reapplied on every
        // bind, so names line up with tree rows built from the same layout.
        viewHolder.icon.setVisibility(View.INVISIBLE);
        viewHolder.icon.setPadding(10, 13, 5, 13);
        viewHolder.label.setText(cdCityDao.cityName);

        // Listeners are replaced on every bind so a recycled row reports the city it currently
        // shows. The checkbox and its surrounding area send identical messages.
        viewHolder.cb_checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = CHOOSE_PROVINCE;
                msg.obj = cdCityDao;

                mHandler.sendMessage(msg);
            }
        });
        
        viewHolder.ly_cb_checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = CHOOSE_PROVINCE;
                msg.obj = cdCityDao;

                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox cb_checked;
        LinearLayout ly_cb_checked;
    }
}
