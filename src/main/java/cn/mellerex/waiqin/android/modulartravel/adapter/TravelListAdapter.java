/*
 * Binds a list of LeaveDto records into rows of the modular_leaverecord_item layout, showing
 * status text, creation time, an HTML title with an optional picture mark and a state icon. Rows
 * whose form is not uploaded show either a resend button or a sending label. The choice comes from
 * a JSON map of record ids kept in LoginInfo's form cache. Clicking the button marks the id in
 * that cache, posts a message to the Handler given at construction and redraws the list.
 */
package cn.mellerex.waiqin.android.modulartravel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelListAdapter extends BaseAdapter{
	/**
	 * Holder of the row being bound; getView reassigns it on every call, so it only refers to the
	 * current row within one call.
	 */
	private ViewHolder vh = null;
	private Context mContext;
	private List<LeaveDto> list;
	/**
	 * Receives the resend message from row clicks, so it must be non-null before any resend button
	 * can be pressed.
	 */
	private Handler mhandler;
	public TravelListAdapter(Context context, List<LeaveDto> list,Handler handler) {
		this.list = list;
		this.mContext = context;
		this.mhandler = handler;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
		// Final copy so the click listeners created below can capture the row position.
		final int pos = position;
		// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.modular_leaverecord_item, null);
			vh = new ViewHolder();
			
			vh.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);//头像
			
			vh.tv_notice_date = (TextView) convertView.findViewById(R.id.tv_notice_date);//状态
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);//标题
			
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);//时间
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_sign = (TextView)convertView.findViewById(R.id.tv_sign);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final LeaveDto pd = list.get(position);
		
		vh.tv_notice_date.setText(pd.getResultDes());
		
		// Reset to gray on each bind because a recycled row may still carry the orange set below
		// for other states.
		vh.tv_notice_date.setTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
		vh.time.setText(pd.getCreateDate());
		// Escaping keeps the description's own markup as literal text, so the only img tag
		// Html.fromHtml parses is the one appended below.
		String sText1 = pd.getTravelDes() != null ? TextUtils.htmlEncode(pd.getTravelDes()) : null;
		
		String picCount = pd.getHavePic();
		// Only the exact string "1" adds the picture mark.
		if (picCount!=null && picCount.equals("1")) {
			// the src is a drawable resource id, resolved by the image getter below
			sText1 += "<img src=\"" + R.drawable.list_pic_mark + "\" />";
		}
		Html.ImageGetter ig = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// The source is the decimal resource id written into the img tag above.
				int rId = Integer.parseInt(source);
				drawable = mContext.getResources().getDrawable(rId);
				
				// Bounds run from (10, -10) to the intrinsic size, so a 40 by 30 drawable is drawn
				// 30 wide and 40 tall, shifted right and up.
				drawable.setBounds(10, -10, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); 
				return drawable;
			}
		};
		CharSequence builder = Html.fromHtml(sText1, ig, null);
		vh.themetitle.setText(builder);
		
		// States "1", "3" and "2" each pick their own icon; any other value gets the fourth icon
		// and orange status text.
		if(pd.getState().equals("1")){
			vh.iv_head_img.setImageResource(R.drawable.tongyi);
		}else if(pd.getState().equals("3")){
			vh.iv_head_img.setImageResource(R.drawable.chehui);
		}else if(pd.getState().equals("2")){
			vh.iv_head_img.setImageResource(R.drawable.bohui);
		}else{
			vh.iv_head_img.setImageResource(R.drawable.dengdaishenpi);
			vh.tv_notice_date.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
		}
		
		// Only an explicit "false" enters the resend handling; null or any other value shows the
		// status text and hides both resend views.
		if (pd.getHasUploadForm()!=null && pd.getHasUploadForm().equals("false")) {
			vh.tv_notice_date.setVisibility(View.GONE);
			String forms = LoginInfo.getFormCache(mContext);
			// The cache is a JSON object mapping record ids to "true" once a resend was requested
			// for them.
			if (forms!=null  && !forms.equals("") ) {
				Map<String,Object> map = JsonUtils.getMapFromJson(forms);
				
				Object id = map.get(pd.getId());
				// A cached "true" means a resend was already requested, so the label replaces the
				// button.
				if (id!=null && id.equals("true")) {
					vh.tv_sign.setVisibility(View.VISIBLE);
					vh.tv_sign.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
					vh.tv_sign.setText("发送中...");
					vh.iv_xuchuan.setVisibility(View.GONE);
				}else{
					vh.tv_sign.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The cache is reread at click time because other rows may have
							// changed it since this row was bound.
							String forms = LoginInfo.getFormCache(mContext);
							Map<String,Object> maps;
							if (forms!=null && !forms.equals("")) {
								maps = JsonUtils.getMapFromJson(forms);
							}else{
								maps = new HashMap<String,Object>();
							}
							// Marking the id before redrawing makes this row come back with the
							// sending label instead of the button.
							maps.put(pd.getId(),"true");
							
							LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
							Message msg = new Message();
							// The handler gets arg1 10004, the row position in arg2 and the record
							// id in obj.
							msg.arg1 = 10004;
							msg.arg2 = pos;
							msg.obj = pd.getId();
							mhandler.sendMessage(msg);
							notifyDataSetChanged();
						}
					});
				}
			}else {
				vh.tv_sign.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				// With no cache yet the button is shown, and its click starts a new map.
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(mContext);

						Map<String,Object> maps;
						if (forms!=null && !forms.equals("")) {
							maps = JsonUtils.getMapFromJson(forms);
						}else{
							maps = new HashMap<String,Object>();
						}
						maps.put(pd.getId(),"true");
						
						LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = pos;
						msg.obj = pd.getId();
						mhandler.sendMessage(msg);
						notifyDataSetChanged();
					}
				});
			}
		}else{
			// Each branch sets the visibility of all three views because recycled rows keep
			// whatever the previous bind left.
			vh.tv_notice_date.setVisibility(View.VISIBLE);
			vh.iv_xuchuan.setVisibility(View.GONE);
			vh.tv_sign.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
		private class ViewHolder {
			private TextView themetitle, time,tv_notice_date,tv_sign;
			private ImageView iv_head_img,iv_xuchuan;
		}
	
}
