/*
 * Binds a list of ProcessLog entries to rows of the process_log_item layout, one row per entry.
 * The constructor substitutes an empty list for null, so the count and item lookups always have a
 * list to read. getView reuses recycled rows through a ViewHolder kept in the row's tag. It fills
 * four text fields from the entry, then sets or hides the state image depending on sign.
 */
package cn.mellerex.costManage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;

import java.util.ArrayList;
import java.util.List;

public class ProcessLogAdapter extends BaseAdapter {

	private List<ProcessLog> list;
	private LayoutInflater inflater;
	private String sign;

	public ProcessLogAdapter(Context context, List<ProcessLog> list,String sign) {
		// A null list is logged and replaced, so getCount returns 0 instead of failing.
		if (list == null) {
			Log.v("ProcessLogAdapter", "流程日志过程为空");
			list = new ArrayList<ProcessLog>();
		}
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.sign=sign;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are inflated only when no recycled view is passed in. The holder stored in the tag
		// saves the findViewById lookups on later calls.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.process_log_item, null);
			vh = new ViewHolder();
			vh.stateImageView = (ImageView) convertView.findViewById(R.id.ivstate);
			vh.state = (TextView) convertView.findViewById(R.id.tvCheckState);
			vh.user = (TextView) convertView.findViewById(R.id.tvCheckUser);
			vh.date = (TextView) convertView.findViewById(R.id.tvCheckDate);
			vh.description = (TextView) convertView.findViewById(R.id.tvRemark1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ProcessLog processLog = this.list.get(position);
		if (processLog != null) {
			vh.state.setText(processLog.approveState);
			vh.user.setText(processLog.approveUser);
			vh.date.setText(processLog.approveTime);
			vh.description.setText(processLog.approveDescription);
			// Any sign other than "0" hides the state image. With "0", approveState "1" sets the
			// approve picture and "2" the reject picture. Any other state sets nothing, so a
			// recycled row keeps its earlier background.
			if (!sign.equals("0")) {
				vh.stateImageView.setVisibility(View.GONE);
			} else {
				if (processLog.approveState.equals("1")) {
					vh.stateImageView.setBackgroundResource(R.drawable.pic_approve);
				}

				if (processLog.approveState.equals("2")) {
					vh.stateImageView.setBackgroundResource(R.drawable.pic_reject);
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView date;
		ImageView stateImageView;
		TextView state;
		TextView user;
		TextView description;
	}

}
