/*
 * Lists the customers already selected, each row with a name, an address and a delete button.
 * Pressing the button sends an empty message to the Handler given at construction, with the row
 * position as its what field. The adapter itself removes nothing from its list.
 */
package cn.mellerex.waiqin.android.modularcustomer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import java.util.List;

/**
 * <p>
 * 已选客户
 */
public class SelectedCustomersAdapter extends BaseAdapter {

    private Context mContext;
    private List<CustomersDto> cusDtos;
    private LayoutInflater inflater;
    private Handler handler;

    /**
     * The list is held by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public SelectedCustomersAdapter(Context mContext, List<CustomersDto> cusDto, Handler handler) {
        this.mContext = mContext;
        this.cusDtos = cusDto;
        this.handler = handler;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return cusDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return cusDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup viewGroup) {
        final ViewHolder vh;
        if (converView == null) {
            converView = inflater.inflate(R.layout.item_parent_simple_theme, null);
            vh = new ViewHolder();
            vh.textStr = (TextView) converView.findViewById(R.id.tv_theme);
            vh.tv_address = (TextView) converView.findViewById(R.id.tv_address);
            vh.deleteButton = (ImageButton) converView.findViewById(R.id.btn_delete);
            // Every row shows the delete button, so making it visible once at inflation covers
            // recycled rows too.
            vh.deleteButton.setVisibility(View.VISIBLE);
            converView.setTag(vh);
        } else {
            vh = (ViewHolder) converView.getTag();
        }
        CustomersDto pd = cusDtos.get(position);
        vh.textStr.setText(pd.getCusName());
        vh.tv_address.setText(pd.getCusAddress());
        // position is captured per bind, so a recycled row's button reports its current index.
        // After a removal, the indexes shift until the list is rebound.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handler.sendEmptyMessage(position);
            }
        });
        return converView;
    }

    private class ViewHolder {
        private TextView textStr;
        private TextView tv_address;
        private ImageButton deleteButton;
    }
}
