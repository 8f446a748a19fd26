/*
 * Binds the leave request's processing log to list rows, one row per log entry, with a status icon
 * and text colour chosen from each entry's state. An empty list still yields one row, which shows
 * the `empty_view` stub instead of content. Rows reuse inflated views through a `ViewHolder`
 * stored in the view tag.
 */
package cn.mellerex.waiqin.android.modularleave.adapter;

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

public class LeaveDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<LeaveDetailLogDto> list;
	/**
	 * Reassigned on every `getView` call from the row being bound, so it only holds meaning during
	 * that call.
	 */
	private ViewHolder viewHolder;

	public LeaveDetailAdapter(Context mContext,
			List<LeaveDetailLogDto> whTasRecordLogs) {
		this.mContext = mContext;
		this.list = whTasRecordLogs;
	}

	public int getCount() {
		// Reports one row for an empty list, so the placeholder appears. `getView` tests the list
		// size rather than the position to tell the two cases apart.
		return list.size() == 0 ? 1 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.modular_leave_detail_item_layout, null);
			viewHolder.name_tv = (ImageView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			viewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.type_tv = (TextView) convertView
					.findViewById(R.id.type_tv);
			viewHolder.fullname_tv = (TextView) convertView
					.findViewById(R.id.fullname_tv);
			viewHolder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			viewHolder.flayout = (FrameLayout) convertView.findViewById(R.id.flayout);
			viewHolder.empty_view = (ViewStub) convertView.findViewById(R.id.empty_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every visibility is set explicitly on both branches, because a recycled row may have
		// been used in the other state before.
		if (list.size()>0) {
			viewHolder.empty_view.setVisibility(View.GONE);
			final LeaveDetailLogDto whTasRecordLog = list.get(position);
			viewHolder.content_layout.setVisibility(View.VISIBLE);
			// The `flayout` is hidden only on the final entry; for example, with 3 entries,
			// positions 0 and 1 show it and position 2 does not.
			if (position==list.size()-1) {
				viewHolder.flayout.setVisibility(View.GONE);
			}else {
				viewHolder.flayout.setVisibility(View.VISIBLE);
			}
			String name = whTasRecordLog.getRecordMessage();
			// The record message is optional; when empty, its view is both cleared and hidden so
			// recycled text cannot show.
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
			// State "0" shows `leave_dengdai`. State "1" shows `leave_zhuanjiao` only when the
			// description is "已转交". State "2" shows `leave_butongguo` and "3" shows
			// `leave_chexiao`. Every other case, including state "1" with any other description,
			// falls to `leave_tongguo`.
			if(whTasRecordLog.getRecordState().equals("0")){
				viewHolder.name_tv.setImageResource(R.drawable.leave_dengdai);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.notice_person_number));
			}else if(whTasRecordLog.getRecordState().equals("1") && whTasRecordLog.getRecordDes().equals("已转交")){
				viewHolder.name_tv.setImageResource(R.drawable.leave_zhuanjiao);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
			}else if(whTasRecordLog.getRecordState().equals("2")){
				viewHolder.name_tv.setImageResource(R.drawable.leave_butongguo);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.contact_user_bg_light_red));
			}else if(whTasRecordLog.getRecordState().equals("3")){
				viewHolder.name_tv.setImageResource(R.drawable.leave_chexiao);
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
			}else{
				viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
				viewHolder.name_tv.setImageResource(R.drawable.leave_tongguo);
			}
		}else {
			viewHolder.empty_view.setVisibility(View.VISIBLE);
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.flayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView name_tv;
		private TextView content_tv, fullname_tv, type_tv;
		private TextView tv_status;
		private LinearLayout content_layout;
		private FrameLayout flayout;
		private ViewStub empty_view;
	}

}
