/*
 * List adapter that shows each WaterInfoDto's name and place, plus a rounded distance in meters
 * when the type is 1. Row views are recycled through a ViewHolder kept in the view tag, and the
 * row at selectedPosition is highlighted. setSelectedPosition and setType only store values; the
 * list redraws with them once the adapter is notified of a data change.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularwatermanagement.dto.WaterInfoDto;

import java.util.List;

public class WaterListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<WaterInfoDto> list;
	private LayoutInflater inflater;
	/**
	 * Shared across calls and reassigned on every getView, so it always refers to the row being
	 * bound.
	 */
	private ViewHolder vh = null;
	/**
	 * 1 shows the distance line; any other value hides it.
	 */
	private int mType = 1;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public WaterListAdapter(Context context, List<WaterInfoDto> list, int type)
	{
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mType = type;
		this.mContext = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.modular_water_item, null);
			vh = new ViewHolder();
			vh.tv_water_name = (TextView) convertView.findViewById(R.id.tv_water_name);
			vh.tv_water_address = (TextView) convertView.findViewById(R.id.tv_water_address);
			vh.tv_water_distance = (TextView) convertView.findViewById(R.id.tv_water_distance);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		// 设置选中
		if (selectedPosition == position)
		{
			convertView.setBackgroundResource(R.color.divider);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.white);
		}

		// 设置内容
		WaterInfoDto pd = list.get(position);
		vh.tv_water_name.setText(pd.getName());
		vh.tv_water_address.setText(pd.getPlace());
		if (mType == 1)
		{
			// The distance is a numeric string; for example, "152.6" rounds to 153 and shows as
			// "距离：153m". A non-numeric value throws NumberFormatException.
			vh.tv_water_distance.setText("距离：" + Math.round(Double.parseDouble(pd.getDistance())) + "m");
			vh.tv_water_distance.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so the row takes no space for the distance.
			vh.tv_water_distance.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setSelectedPosition(int position)
	{
		this.selectedPosition = position;
	}

	public void setType(int types)
	{
		mType = types;
	}

	private class ViewHolder
	{
		private TextView tv_water_name;
		private TextView tv_water_address;
		private TextView tv_water_distance;
	}

}
