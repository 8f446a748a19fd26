/*
 * Feeds a month grid of attendance days, one cell per AttSchedulDto in the list it is given. Each
 * cell shows the day number over a short remark. The remark picks the text color and, for some
 * remarks, a background. A flagged day gets its own highlight, and a marker appears on today's
 * cell. getDateByClickItem turns a clicked position back into its day number.
 */
package cn.mellerex.appworkassist.attendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttSchedulDto;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤日历
 * @Title ：AttendanceCalendarAdapter
 */
public class AttendanceCalendarAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * The calendar is read once, when the adapter is built, so the today marker follows the date
	 * at that moment, not at draw time.
	 */
	private Calendar calendar=Calendar.getInstance();
	private List<AttSchedulDto> mAttSchedulDtos ;//考勤日程
	private int mMonth;//考勤月
	
	public AttendanceCalendarAdapter(Context context,List<AttSchedulDto> attSchedulDtos,int month){
		this.context = context;
		this.mAttSchedulDtos = attSchedulDtos;
		mMonth = month;
	}
	
	@Override
	public int getCount() {
		return mAttSchedulDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return mAttSchedulDtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.attendance_calendar_item, null);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		ImageView ivimage = (ImageView) convertView.findViewById(R.id.ivimage);
		AttSchedulDto attSchDto = mAttSchedulDtos.get(position);
		// Background and marker are reset on every call because recycled views keep what an
		// earlier position set.
		textView.setBackgroundColor(Color.TRANSPARENT);
		ivimage.setVisibility(View.GONE);
		
		// A calendarDate of 0 marks a cell with no day. It is shown empty.
		if(attSchDto.calendarDate != 0){
			String d = attSchDto.calendarDate + "";
			String dv = attSchDto.calendarRem;
			int color = Color.BLACK;	//默认颜色
			// calendarRem must be non-null for any cell with a day number, or equals throws.
			if(dv.equals("休")){
				color = context.getResources().
						getColor(R.color.divider);
			}else if(dv.equals("外") || dv.equals("差") || dv.equals("假")){
				color = context.getResources().
						getColor(R.color.notice_person_number);
				textView.setBackgroundColor(context.getResources()
									.getColor(R.color.attendance_rippleview_background_color));
			}
			
			
			// day == 1 overrides the color and background chosen from the remark.
			if(attSchDto.day == 1){
				
				color = context.getResources()
						.getColor(R.color.login_yanzhen_color);
				
				textView.setBackgroundColor(context.getResources()
									.getColor(R.color.attendance_calendar_color));
			}
			
			// For d = "15" and remark "休", the text is "15\n休". Characters 0–2 are drawn at 1.6×,
			// and from index 2, including the line break, at 0.75×.
			SpannableString sp = new SpannableString(d+"\n"+dv);
			//日期样式
			sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, d.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//日期大小
			sp.setSpan(new RelativeSizeSpan(1.6f), 0, d.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//备注大小
			sp.setSpan(new RelativeSizeSpan(0.75f), d.length(), sp.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(sp);
			textView.setTextColor(color);		//显示备注颜色
			
			// mMonth is 1-based, while Calendar.MONTH is 0-based, hence the +1. The year is not
			// compared.
			if(mMonth == calendar.get(Calendar.MONTH) + 1){	//月份是系统当前月份
				//日期是系统当前日期,则显示ivimage标记
				if(attSchDto.calendarDate == calendar.get(Calendar.DAY_OF_MONTH)){
					ivimage.setVisibility(View.VISIBLE);
				}
			}
		}else{
			textView.setText("");
		}
		return convertView;
	}
	
	/**
	 * 点击GridView获取点击item日期
	 */
	public String getDateByClickItem(int position){
        // Blank cells return "0".
        return mAttSchedulDtos.get(position).calendarDate+"";  
    }

}
