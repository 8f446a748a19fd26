/*
 * Binds leave request summaries to list rows: the result text, the creation time, the description,
 * and a state icon. A row whose form is not yet uploaded hides the result text and instead offers
 * a resend icon or a "sending" label. Which of the two it shows depends on a JSON map of leave ids
 * kept in `LoginInfo`'s form cache. Tapping resend marks the id in that cache, posts a message to
 * the owner's handler, and refreshes the list so the row turns into the sending label.
 */
package cn.mellerex.waiqin.android.modularleave.adapter;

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

public class LeaveListAdapter extends BaseAdapter {
	private List<LeaveDto> list;// 数据源

	private Context mContext;

	/**
	 * Receives resend requests as messages with `arg1` 10004, `arg2` the row position and `obj`
	 * the leave id.
	 */
	private Handler mhandler;
	
	public LeaveListAdapter(Context context, List<LeaveDto> list, Handler handler) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_leaverecord_item, null);
			vh = new ViewHolder();
			vh.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
			vh.tv_notice_date= (TextView) convertView.findViewById(R.id.tv_notice_date);
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final LeaveDto pd = list.get(position);
		vh.tv_notice_date.setText(pd.getResultDes());
		// The grey colour is reset on every bind, because the pending branch below switches a
		// recycled view to orange.
		vh.tv_notice_date.setTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
		vh.time.setText(pd.getCreateDate());
		// The description is HTML-escaped so its own characters are not read as markup. Only the
		// appended image tag is real HTML; its `src` is a drawable resource id turned into a
		// string.
		String sText1 = pd.getHolidayDes() != null ? TextUtils.htmlEncode(pd.getHolidayDes()) : null;// 内容字符串
		String picCount = pd.getHavePic();
		if(picCount !=null && picCount.equals("1")){
			String imgId= "<img src=\""+R.drawable.lvyou_photo+"\" />";
			sText1=sText1+imgId;
		}
		
		Html.ImageGetter imgGetter = new Html.ImageGetter() {    
		    public Drawable getDrawable(String source) {  
		    	// Turns the `src` string back into the resource id that was written into the tag
		    	// above. The bounds then offset the icon 10 pixels right and 15 up from its
		    	// intrinsic size.
		    	int rId = Integer.parseInt(source);  
	            Drawable drawable = mContext.getResources().getDrawable(rId);  
	            drawable.setBounds(10,-15, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());	           
	            return  drawable;  
		    }    
		}; 
		vh.themetitle.setText(Html.fromHtml(sText1, imgGetter, null));
		// "1", "3" and "2" each get their own icon. Any other state is treated as awaiting
		// approval and also turns the result text orange.
		if (pd.getState().equals("1")) {
			vh.iv_head_img.setImageResource(R.drawable.tongyi);
		} else if (pd.getState().equals("3")) {
			vh.iv_head_img.setImageResource(R.drawable.chehui);
		} else if (pd.getState().equals("2")) {
			vh.iv_head_img.setImageResource(R.drawable.bohui);
		}else{
			vh.iv_head_img.setImageResource(R.drawable.dengdaishenpi);
			vh.tv_notice_date.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
		}
		// Only an explicit "false" enters the upload branch; null or any other value shows the
		// normal result text.
		if(pd.getHasUploadForm() !=null && pd.getHasUploadForm().equals("false")){
			vh.tv_notice_date.setVisibility(View.GONE);
			final String forms = LoginInfo.getFormCache(mContext);
			if(forms != null && !forms.equals("")){
				// The cache maps leave id to "true" once a resend was requested. A marked row
				// shows "发送中..." in place of the resend icon.
				final Map<String, Object> map =JsonUtils.getMapFromJson(forms);
				Object id = map.get(pd.getId());
				if(id !=null && id.equals("true")){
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
							// The cache is re-read at tap time rather than reusing the copy from
							// binding, so marks added since then by other rows are kept.
							String forms = LoginInfo.getFormCache(mContext);
							Map<String, Object> maps;
							if(forms !=null && !forms.equals("")){
								maps =JsonUtils.getMapFromJson(forms);
							}else{
								maps = new HashMap<String, Object>();
							}
							
							// Marks the id before notifying, so the refresh that follows binds
							// this row as sending and a second tap cannot be made on it.
							maps.put(pd.getId(), "true");
							LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
							Message msg = new Message();
							msg.arg1 = 10004;
							msg.arg2 = position; 
							msg.obj = pd.getId();
							mhandler.sendMessage(msg);
							notifyDataSetChanged();
						}
					});
				}
			}else{
				// With no cache yet, every unuploaded row offers resend. The listener here does
				// the same work as the one above.
				vh.tv_sign.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(mContext);
						Map<String, Object> maps;
						if(forms !=null && !forms.equals("")){
							maps =JsonUtils.getMapFromJson(forms);
						}else{
							maps = new HashMap<String, Object>();
						}
						
						maps.put(pd.getId(), "true");
						LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = position; 
						msg.obj = pd.getId();
						mhandler.sendMessage(msg);
						notifyDataSetChanged();
					}
				});
			}
		}else{
			// Uploaded or unknown rows hide both resend views, since a recycled row may have shown
			// them.
			vh.tv_notice_date.setVisibility(View.VISIBLE);
			vh.iv_xuchuan.setVisibility(View.GONE);
			vh.tv_sign.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Shared across calls and set from each row's tag in `getView`, so it only points at the row
	 * being bound.
	 */
	private ViewHolder vh = null;
	private class ViewHolder {
		private ImageView iv_head_img;
		private ImageView iv_xuchuan;
		private TextView tv_notice_date;
		private TextView   themetitle; // 标题
		private TextView time; // 时间
		private TextView tv_sign;
		
	}

}
