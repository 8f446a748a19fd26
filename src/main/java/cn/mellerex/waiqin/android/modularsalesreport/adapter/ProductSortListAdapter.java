/*
 * Shows product categories as a list of centred names, styling each row by its record's checked
 * flag. Rows are recycled through a holder kept in the view tag. The highlight follows each
 * checked flag at bind time, so it changes only when the list is redrawn.
 */
package cn.mellerex.waiqin.android.modularsalesreport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDto;

import java.util.ArrayList;
import java.util.List;

public class ProductSortListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/*系统加载数据*/
	private List<ProductSortDto> list;
	private int mType;
	private Handler mHandler;
	
	public ProductSortListAdapter(Context context, List<ProductSortDto> list, Handler handler, int type) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 rather than throwing.
		this.list = list != null ? list : new ArrayList<ProductSortDto>();
		this.inflater = LayoutInflater.from(context);
		this.mHandler = handler;
		this.mType = type;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contact_dept_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.contact_dept_select_img);
			holder.dept = (TextView) convertView.findViewById(R.id.contact_dept_tv);
			holder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.contact_dept_ly);
			holder.lineView=convertView.findViewById(R.id.contact_department_lsit_item_line);
			
			// Centring is set only at inflation; recycled rows keep these params and this padding.
			RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			holder.dept.setLayoutParams(param);
			holder.dept.setPadding(0, 0, 0, 0);
			holder.dept.setGravity(Gravity.CENTER);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductSortDto item = list.get(position);
		if (null != item) {
			holder.dept.setText(item.getProductTypeName());
		}

		// A checked row gets a white background, its own text colour and a visible line. An
		// unchecked row uses the app background and an INVISIBLE line, which still takes up its
		// space, so row height does not change.
		if (item.isChecked()) {
			holder.linearLayout.setBackgroundResource(R.color.pure_white);
			holder.dept.setTextColor(context.getResources().getColor(R.color.notice_person_number));
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayout.setBackgroundResource(R.color.app_background);
			holder.dept.setTextColor(context.getResources().getColor(R.color.duanhei));
			holder.lineView.setVisibility(View.INVISIBLE);
		}
		
		// The icon is hidden on every bind.
		holder.img.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView dept;
		RelativeLayout linearLayout;
		View lineView;
	}
}
