package cn.mellerex.waiqin.android.modulartask.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends BaseAdapter {
	private ViewHolder vh = null;
	private List<TaskDto> list;
	private Context mContext;
	private Handler mhandler;
	private int mType = 1;// 列表类型，2和7时显示未读标识

	public TaskListAdapter(Context context, List<TaskDto> mlist, int type, Handler handler) {
		list = mlist;
		mType = type;
		this.mContext = context;
		this.mhandler = handler;

	}

	@Override
	public int getCount() {
		// Unlike the detail adapter, an empty list produces no rows.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_taskrecord_item, null);
			vh = new ViewHolder();
			vh.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);

			vh.tv_notice_date = (TextView) convertView.findViewById(R.id.tv_notice_date);

			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			vh.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final TaskDto pd = list.get(position);
		vh.tv_sign.setText(pd.getTaskStatusName());
		vh.tv_notice_date.setText(pd.getUsername() + " " + pd.getFromTime());
		if (StringUtils.isEmpty(pd.getEndTime())) {
			vh.time.setVisibility(View.GONE);
		} else {
			vh.time.setVisibility(View.VISIBLE);
			// An unfinished task (status "0") whose deadline is now or already past gets the
			// deadline part in red; the "截止时间：" prefix stays in the normal color.
			if ("0".equals(pd.getTaskStatus())) {//未完成且已过截止时间的，截止时间标红

				try {
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date endTime = sdf.parse(pd.getEndTime());
					long time = endTime.getTime();
					if(time <=new Date().getTime()){
						String pre="截止时间：";
						String str=pre+pd.getEndTime();
						// The span starts right after the prefix, so only the time text is
						// colored.
						int start=pre.length();
						int end=str.length();

						ColorStateList red=ColorStateList.valueOf(mContext.getResources().getColor(R.color.light_red));
						SpannableStringBuilder ssb=new SpannableStringBuilder(str);
						ssb.setSpan(new TextAppearanceSpan(null, 0, 0, red, null), start, end, 0);
						vh.time.setText(ssb);
						
					}else{
						vh.time.setText("截止时间：" + pd.getEndTime());
					}
				} catch (ParseException e) {
					vh.time.setText("截止时间：" + pd.getEndTime());
				}
			} else {
				vh.time.setText("截止时间：" + pd.getEndTime());	
			}
		}
		
		String sText1 = TextUtils.htmlEncode(String.valueOf(pd.getTitle())) ;   
        String picCount = pd.getHavePic();
		// Icons are added as img tags whose src holds a resource id, read back by the ImageGetter
		// below.
		if (picCount != null && picCount.equals("1"))
            sText1 = sText1 +"<img src=\"" + R.drawable.list_pic_mark + "\" />";    			  		 
        
        // getAttachCount must not be null here, or this throws.
        if(pd.getAttachCount().equals("1"))
            
            sText1 = sText1 +"<img src=\"" + R.drawable.list_attach_mark + "\"/>";    			  		 
     
        
        // img标签的src为资源id
        Html.ImageGetter imgGetter=new Html.ImageGetter(){   
          
       
         @Override
         public Drawable getDrawable(String source) { 
        	 int rId = Integer.parseInt(source);
             Drawable drawable = mContext.getResources().getDrawable(rId); 
             // The left bound of 10 shifts the icon right, leaving a small gap after the title
             // text.
             drawable.setBounds(10, -1, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());   
             return drawable;     
          }    
       }; 
       vh.themetitle.setText(Html.fromHtml(sText1,imgGetter,null));
       
		Log.e("TaskListAdapter", (pd.getHasUploadForm()!=null)+","+(pd.getHasUploadForm()!=null&&pd.getHasUploadForm().equals("false")));
		// Tasks with an unsent form show the resume icon unless the form cache already marks that
		// task id as "true", which means a send is in progress.
		if (pd.getHasUploadForm()!=null&&pd.getHasUploadForm().equals("false")){
			vh.iv_new.setVisibility(View.GONE);
			String forms = LoginInfo.getFormCache(mContext);
			if(forms == null || forms.equals("")){
				vh.tv_sign.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(mContext);
						Map<String,Object> maps;
						if(forms == null || forms.equals("")){
							maps = new HashMap<String, Object>();
						}else{
							maps = JsonUtils.getMapFromJson(forms);
						}
						// Marking the id before sending makes the row show "发送中..." after
						// notifyDataSetChanged, and a second tap cannot send again.
						maps.put(pd.getId(), "true");
						String formsJson = JsonUtils.mapToJson(maps);
						LoginInfo.setValue(mContext, "formCache", formsJson);
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = position;
						msg.obj = pd.getId();
						// The handler receives arg1 10004, the position in arg2 and the task id in
						// obj.
						mhandler.sendMessage(msg);
						
						notifyDataSetChanged();
					}
				});
			}else{
				Map<String,Object> maps = JsonUtils.getMapFromJson(forms);
				Object obj = maps.get(pd.getId());
				if(obj == null || ! obj.equals("true")){
					vh.tv_sign.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String forms = LoginInfo.getFormCache(mContext);
							Map<String,Object> maps;
							if(forms == null || forms.equals("")){
								maps = new HashMap<String, Object>();
							}else{
								maps = JsonUtils.getMapFromJson(forms);
							}
							maps.put(pd.getId(), "true");
							String formsJson = JsonUtils.mapToJson(maps);
							LoginInfo.setValue(mContext, "formCache", formsJson);
							Message msg = new Message();
							msg.arg1 = 10004;
							msg.arg2 = position;
							msg.obj = pd.getId();
							mhandler.sendMessage(msg);
							
							notifyDataSetChanged();
						}
					});
				}else{
					vh.tv_sign.setVisibility(View.VISIBLE);
					vh.tv_sign.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
					vh.tv_sign.setText("发送中...");
					vh.iv_xuchuan.setVisibility(View.GONE);
				}
			}
			
		}else{
			// getTaskStatus must not be null on this path.
			if (pd.getTaskStatus().equals("0"))// 状态为0的任务显示桔色的字
				vh.tv_sign.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
			else
				vh.tv_sign.setTextColor(mContext.getResources().getColor(R.color.top_title));
			vh.iv_xuchuan.setVisibility(View.GONE);
		}
		
		// Only list types 2 and 7 show the unread icon; this overrides the earlier GONE set for
		// unsent forms.
		if (mType == 2 || mType == 7) {// 未读标记为0时显示新消息标识
			if (pd.getReadFlag().equals("0"))
				vh.iv_new.setVisibility(View.VISIBLE);
			else
				vh.iv_new.setVisibility(View.GONE);
		} else {
			vh.iv_new.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_new;

		private TextView tv_notice_date;
		private ImageView iv_xuchuan;

		private TextView tv_sign;

		private TextView themetitle;

		private TextView time;

		
	}

	

}
