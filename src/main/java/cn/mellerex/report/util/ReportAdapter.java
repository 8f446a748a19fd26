/*
 * Shows a list of ReportInfo rows, each with its item, place and begin time and an icon chosen
 * from the row's state. Rows use the view-holder pattern: a row layout is inflated only when no
 * recycled view is offered, and its child views are cached in the view's tag.
 */
package cn.mellerex.report.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import java.util.List;

/**
 * 外勤报备列表适配器：state 0 待签到，1 待签退，2 已完成
 */
public class ReportAdapter extends BaseAdapter {
	private List<ReportInfo> list = null;
	private LayoutInflater inflater;

	public ReportAdapter(Activity context, List<ReportInfo> list) {
		// The list is kept by reference, so the caller's later changes appear after
		// notifyDataSetChanged.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position rather than the report.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.cost_item, null);

			holder.item = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.place = (TextView) convertView.findViewById(R.id.tvText);
			holder.time = (TextView) convertView.findViewById(R.id.tvText2);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReportInfo report = list.get(position);

		// Putting the literal first avoids a call on a null state; any state other than "0" or
		// "1", null included, gets the tick icon.
		if ("0".equals(report.state)) {
			holder.icon.setBackgroundResource(R.drawable.btn_singin);
		} else if ("1".equals(report.state)) {
			holder.icon.setBackgroundResource(R.drawable.btn_singout);
		} else {
			holder.icon.setBackgroundResource(R.drawable.icon_tick);
		}
		holder.item.setText(report.item);
		holder.place.setText(report.place);
		holder.time.setText(report.beginTime);

		return convertView;
	}

	private class ViewHolder {
		TextView item;
		TextView place;
		TextView time;
		ImageView icon;
	}
}
