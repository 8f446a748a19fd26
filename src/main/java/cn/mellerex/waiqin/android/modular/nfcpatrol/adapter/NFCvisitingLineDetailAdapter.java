/*
 * Shows the points of a route as a vertical timeline, one row per VisitingLineDetailDto, with the
 * point name, finish time, finisher and a marker whose selected state shows completion. getView
 * reuses recycled rows through a ViewHolder tag. It resets every field on each bind, so values
 * from an earlier position don't leak into a recycled row.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDetailDto;

import java.util.ArrayList;
import java.util.List;

public class NFCvisitingLineDetailAdapter extends BaseAdapter{
	private List<VisitingLineDetailDto> infos = new ArrayList<VisitingLineDetailDto>();
	private Context mContext;
	
	public NFCvisitingLineDetailAdapter(Context context, List<VisitingLineDetailDto> infos) {
		this.mContext = context;
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vhHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.visiting_line_item_layout, null);
			vhHolder = new ViewHolder();
			
			vhHolder.tv_name = (TextView) convertView.findViewById(R.id.visitint_name);
			vhHolder.tv_time = (TextView) convertView.findViewById(R.id.visitint_time);
			vhHolder.tv_visiter = (TextView) convertView.findViewById(R.id.visitint_visitor);
			vhHolder.img_isSign = (ImageView) convertView.findViewById(R.id.point);
			vhHolder.tv_up = (TextView) convertView.findViewById(R.id.time_axis_up);
			vhHolder.tv_down = (TextView) convertView.findViewById(R.id.time_axis_down);
			
			convertView.setTag(vhHolder);
		} else {
			vhHolder = (ViewHolder) convertView.getTag();
		}
		VisitingLineDetailDto vld= infos.get(position);
		
        // The axis line below the marker is hidden on the last row so the timeline ends at the
        // final point, while the line above always shows, even on the first row. Both lines are
        // set on every bind because a recycled last row may be reused at another position.
        if(position == infos.size() - 1){
        	vhHolder.tv_up.setVisibility(View.VISIBLE);
        	vhHolder.tv_down.setVisibility(View.GONE);
        }else{
        	vhHolder.tv_up.setVisibility(View.VISIBLE);
        	vhHolder.tv_down.setVisibility(View.VISIBLE);
        }
		
		if(StringUtils.isNotEmpty(vld.patrolPointName)){
			vhHolder.tv_name.setText(vld.patrolPointName);
		}else{
			vhHolder.tv_name.setText("");
		}
		
		if(StringUtils.isNotEmpty(vld.patrolPointFinishDate)){
			vhHolder.tv_time.setText(vld.patrolPointFinishDate);
		}else{
			vhHolder.tv_time.setText("");
		}
		
		if(StringUtils.isNotEmpty(vld.patrolPointFinishUserName)){
			vhHolder.tv_visiter.setText(vld.patrolPointFinishUserName);
		}else{
			vhHolder.tv_visiter.setText("");
		}
		
		// Only status "1" marks the point as selected. Any other value, including empty or null,
		// clears the mark, which also resets a recycled row.
		if(StringUtils.isNotEmpty(vld.patrolPointStatus)&&"1".equals(vld.patrolPointStatus)){
			vhHolder.img_isSign.setSelected(true);
		}else {
			vhHolder.img_isSign.setSelected(false);
		}

		return convertView;
	}
	/**
	 * Holds the row's views, found once when the row is inflated.
	 */
	class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_visiter;
		public TextView tv_up;
		public TextView tv_down;
		public ImageView img_isSign;
	}

}
