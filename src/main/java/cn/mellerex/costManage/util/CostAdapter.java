/*
 * Shows CostApp records as rows of the cost_item layout. Each row's icon is chosen from the
 * record's status, and its texts according to action. For "record" a row shows the title, the
 * first ten characters of applyDate and the budget. For "check" it shows the proposer name, the
 * title and the budget. Rows are reused through a ViewHolder kept in the view tag.
 */
package cn.mellerex.costManage.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.dto.CostApp;

import java.util.List;

public class CostAdapter extends BaseAdapter {
	private List<CostApp> list = null;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's lifetime; selects which fields fill the three text views.
	 */
	private String action;

	public CostAdapter(Activity context, List<CostApp> list, String action) {
		this.list = list;
		this.context = context;
		this.action = action;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.cost_item, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.executor = (TextView) convertView.findViewById(R.id.tvText);
			holder.date = (TextView) convertView.findViewById(R.id.tvText2);
			holder.icon = (ImageView)convertView.findViewById(R.id.ivImage);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CostApp cost = list.get(position);

		
		
		// Status "0", "1", "2" and "4" pick the sandglass, tick, cross and go icons. Other values
		// set no background, so a recycled row keeps its previous icon.
		if(cost.status.equals("0")){
			holder.icon.setBackgroundResource(R.drawable.icon_sandglass);
		}else if(cost.status.equals("1")){
			holder.icon.setBackgroundResource(R.drawable.icon_tick);
		}else if(cost.status.equals("2")){
			holder.icon.setBackgroundResource(R.drawable.icon_cross);
		}else if(cost.status.equals("4")){
			holder.icon.setBackgroundResource(R.drawable.icon_go2);
		}
		// Any action other than "record" or "check" leaves the texts as the recycled row had them.
		if(action.equals("record")){
			holder.title.setText(cost.costTitle);
			// substring(0, 10) needs applyDate to be at least ten characters long, or it throws
			// StringIndexOutOfBoundsException. For a value in yyyy-MM-dd HH:mm form it keeps only
			// the date part.
			holder.date.setText(cost.applyDate.substring(0, 10));
			holder.executor.setText(cost.budget);
		}else if(action.equals("check")){
			holder.title.setText(cost.proposerName);
			holder.date.setText(cost.costTitle);
			holder.executor.setText(cost.budget);
		}
		
		return convertView;
	}
	private class ViewHolder {
		TextView title;
		TextView executor;
		TextView date;
		ImageView icon;
	}
}
