/*
 * Renders the approval log of a cost item as list rows, each showing a record name, a date, a
 * status text and an icon chosen from the record state. An empty list is drawn as a single
 * placeholder row with the empty_view stub. Rows are recycled through a tag-stored ViewHolder, so
 * every branch resets the visibility it changes.
 */
package cn.mellerex.waiqin.android.modularcost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;

import java.util.List;

public class CostDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<LeaveDetailLogDto> list;
	/**
	 * Shared holder rebound on each getView call; it is only valid during that call.
	 */
	private ViewHolder viewHolder;

	public CostDetailAdapter(Context mContext, List<LeaveDetailLogDto> whTasRecordLogs) {
		this.mContext = mContext;
		this.list = whTasRecordLogs;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so the placeholder has a position to be drawn in.
		return (list.size() == 0) ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.modular_leave_detail_item_layout, null);
			viewHolder.name_tv = (ImageView) convertView.findViewById(R.id.name_tv);
			viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
			viewHolder.fullname_tv = (TextView) convertView.findViewById(R.id.fullname_tv);
			viewHolder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			viewHolder.flayout = (FrameLayout) convertView.findViewById(R.id.flayout);
			viewHolder.empty_view = (ViewStub) convertView.findViewById(R.id.empty_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With data, shows content_layout and hides the stub; the else branch does the reverse for
		// the placeholder row.
		if (list.size() > 0) {
			viewHolder.empty_view.setVisibility(View.GONE);
			LeaveDetailLogDto whTasRecordLog = list.get(position);
			viewHolder.content_layout.setVisibility(View.VISIBLE);

			// Hides flayout only on the last entry; the other rows set it visible again because a
			// recycled view may arrive with it hidden.
			if (position == list.size() - 1) {
				viewHolder.flayout.setVisibility(View.GONE);
			} else {
				viewHolder.flayout.setVisibility(View.VISIBLE);
			}

			String name = whTasRecordLog.getRecordMessage();
			// Clears the text as well as hiding it, so a recycled row does not keep an earlier
			// message.
			if (StringUtils.isNotEmpty(name)) {
				viewHolder.fullname_tv.setVisibility(View.VISIBLE);
				viewHolder.fullname_tv.setText(name);
			} else {
				viewHolder.fullname_tv.setText("");
				viewHolder.fullname_tv.setVisibility(View.GONE);
			}
			viewHolder.content_tv.setText(whTasRecordLog.getRecordName());
			viewHolder.type_tv.setText(whTasRecordLog.getRecordCreateDate());
			viewHolder.tv_status.setText(whTasRecordLog.getRecordDes());
			// State "0" uses leave_dengdai, "1" with description "已转交" uses leave_zhuanjiao, "2"
			// uses leave_butongguo and "3" uses leave_chexiao; anything else, including "1" with
			// another description, uses leave_tongguo.
			if (whTasRecordLog.getRecordState().equals("0")) {
				viewHolder.name_tv.setImageResource(R.drawable.leave_dengdai);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(
						R.color.notice_person_number));
			} else if (whTasRecordLog.getRecordState().equals("1")
					&& whTasRecordLog.getRecordDes().equals("已转交")) {
				viewHolder.name_tv.setImageResource(R.drawable.leave_zhuanjiao);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(
						R.color.leave_type_color));
			} else if (whTasRecordLog.getRecordState().equals("2")) {
				viewHolder.name_tv.setImageResource(R.drawable.leave_butongguo);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(
						R.color.contact_user_bg_light_red));
			} else if (whTasRecordLog.getRecordState().equals("3")) {
				viewHolder.name_tv.setImageResource(R.drawable.leave_chexiao);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(
						R.color.contact_detail_bg_gray));
			} else {
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(
						R.color.leave_type_color));
				viewHolder.name_tv.setImageResource(R.drawable.leave_tongguo);
			}
		} else {
			viewHolder.empty_view.setVisibility(View.VISIBLE);
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.flayout.setVisibility(View.GONE);

		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private ImageView name_tv; // 审批状态图标
		private TextView type_tv; // 记录时间
		private TextView content_tv;
		private TextView tv_status; // 审批状态
		private LinearLayout content_layout;
		private TextView fullname_tv;
		private ViewStub empty_view;
		private FrameLayout flayout;
	}
}
