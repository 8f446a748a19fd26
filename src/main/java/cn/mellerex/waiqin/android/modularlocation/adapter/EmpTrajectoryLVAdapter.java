/*
 * Adapter for a list of location records, where each row shows the upload time of day, the address
 * and a type icon. getView binds each LastLocationDto: the time is cut from uploadTime, a
 * non-empty bussinessType is prefixed in 【】, and locationBusiType picks the icon and, for -1, the
 * address text. setList swaps the backing list, which takes effect on the next redraw.
 */
package cn.mellerex.waiqin.android.modularlocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularlocation.dto.LastLocationDto;

import java.util.List;

public class EmpTrajectoryLVAdapter extends BaseAdapter {

	private List<LastLocationDto> list;
	private LayoutInflater inflater;
	private Context context;

	public EmpTrajectoryLVAdapter(Context context, List<LastLocationDto> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;
		if (view == null) {
			view = inflater.inflate(R.layout.modular_emptrajectorylv_item, null);
			vh = new ViewHolder();
			vh.tratype = (ImageView) view.findViewById(R.id.iv_emp_trjectory_type);
			vh.time = (TextView) view.findViewById(R.id.tv_emptime);
			vh.address = (TextView) view.findViewById(R.id.tv_empaddress);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		LastLocationDto pd = list.get(i);
		// Drops the first 11 characters of uploadTime, so a value shaped like "yyyy-MM-dd
		// HH:mm:ss" shows as "HH:mm:ss". A string shorter than 11 characters throws
		// StringIndexOutOfBoundsException.
		vh.time.setText(pd.uploadTime.substring(11, pd.uploadTime.length()));
		// For example, type "visit" with address "X" shows "【visit】X"; a null or empty type shows
		// the address alone.
		if (pd.bussinessType != null && !pd.bussinessType.equals("")) {
			vh.address.setText("【" + pd.bussinessType + "】" + pd.address);
		} else {
			vh.address.setText(pd.address);
		}
		// Type 1 uses one icon, and types 2 and -1 share the other.
		if (pd.locationBusiType == 1) {
			vh.tratype.setBackgroundResource(R.drawable.emp_huang);
		} else if ((pd.locationBusiType == 2) || (pd.locationBusiType == -1)) {
			vh.tratype.setBackgroundResource(R.drawable.emp_lan);
            // For -1, the address text set above is overwritten: the plain address without the
            // business-type prefix, or "用户关机" (user powered off) when the address is null or
            // empty.
            if(pd.locationBusiType == -1){
                if(pd.address != null && !pd.address.equals("")){
                    vh.address.setText(pd.address);
                }else{
                    vh.address.setText("用户关机");
                }
            }
        }
		return view;
	}

	public void setList(List<LastLocationDto> list) {
		this.list = list;
	}

	private class ViewHolder {
		private TextView time, address;
		private ImageView tratype;
	}
}
