/*
 * Binds uploaded position records into list rows, each showing an address and its upload time. Row
 * views are reused through a ViewHolder kept in the view tag, so findViewById runs only when a row
 * is first inflated.
 */
package cn.mellerex.waiqin.android.modularlocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularlocation.dto.LocationDto;

import java.util.List;

/**
 * 位置记录列表：地址和上传时间
 */
public class LocationRecordAdapter extends BaseAdapter {

	private List<LocationDto> list;
	private LayoutInflater inflater;

	public LocationRecordAdapter(Context context, List<LocationDto> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list passed to the constructor fails here.
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids are not stable when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;
		if (view == null) {
			// Inflating with a null parent drops the row layout root's own layout params.
			view = inflater.inflate(R.layout.modular_location_record_item, null);
			vh = new ViewHolder();
			vh.address = (TextView) view.findViewById(R.id.tv_location_address);
			vh.time = (TextView) view.findViewById(R.id.tv_location_time);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		LocationDto dto = list.get(i);
		// Both texts are set on every bind, so a reused row never keeps text from its previous
		// item.
		vh.address.setText(dto.getAddress());
		vh.time.setText(dto.getUploadTime());
		return view;
	}

	private class ViewHolder {
		private TextView address, time;
	}
}
