/*
 * List adapter for bill rows (ReimApp): each row shows the title, amount and apply date, with an
 * icon chosen from the status, and recycled rows reuse their looked-up views through a ViewHolder
 * stored in the view's tag.
 */
package cn.mellerex.expenses.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReimApp;

import java.util.List;

/**
 * 票据列表适配器
 */
public class ReimAdapter extends BaseAdapter {
	private List<ReimApp> list = null;
	private LayoutInflater inflater;

	public ReimAdapter(Activity context, List<ReimApp> list) {
		// The caller's list is held by reference, so its later changes show after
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
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.cost_item, null);

			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.money = (TextView) convertView.findViewById(R.id.tvText);
			holder.date = (TextView) convertView.findViewById(R.id.tvText2);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReimApp reim = list.get(position);

		// Status "1" shows a tick, "2" a cross, and any other value, null included, an hourglass.
		if ("1".equals(reim.status)) {
			holder.icon.setBackgroundResource(R.drawable.icon_tick);
		} else if ("2".equals(reim.status)) {
			holder.icon.setBackgroundResource(R.drawable.icon_cross);
		} else {
			holder.icon.setBackgroundResource(R.drawable.icon_sandglass);
		}
		holder.title.setText(reim.title);
		holder.money.setText(reim.money);
		// A null applyTime shows blank; longer values are cut to their first 10 characters.
		String date = reim.applyTime != null ? reim.applyTime : "";
		holder.date.setText(date.length() > 10 ? date.substring(0, 10) : date);

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView money;
		TextView date;
		ImageView icon;
	}
}
