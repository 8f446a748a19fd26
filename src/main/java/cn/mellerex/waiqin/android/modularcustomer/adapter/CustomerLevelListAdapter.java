/*
 * Feeds a list of customer option entries, such as levels or types, into an AdapterView, with each
 * row showing only the entry's name. Rows are recycled, and a ViewHolder stored in each view's tag
 * keeps the text view found when the row was first inflated.
 */
package cn.mellerex.waiqin.android.modularcustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import java.util.List;

/**
 * 客户等级/类型等选项列表
 */
public class CustomerLevelListAdapter extends BaseAdapter {

    private List<CustomerLevelListDto.CustomerLevelDto> list;
    private LayoutInflater inflater;

    public CustomerLevelListAdapter(Context mContext, List<CustomerLevelListDto.CustomerLevelDto> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The adapter keeps the list it was given, so a null list fails here and later edits to
        // that list show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        final ViewHolder vh;
        if (converView == null) {
            // Inflating with a null parent drops the layout root's own layout params.
            converView = inflater.inflate(R.layout.modular_customer_level_item, null);
            vh = new ViewHolder();
            vh.textStr = (TextView) converView.findViewById(R.id.tv_theme);
            converView.setTag(vh);
        } else {
            // A recycled row already carries its holder, which skips another findViewById.
            vh = (ViewHolder) converView.getTag();
        }
        vh.textStr.setText(list.get(position).name);
        return converView;
    }

    private class ViewHolder {
        private TextView textStr;
    }
}
