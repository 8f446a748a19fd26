/*
 * Renders a list of task record logs as a timeline: each row shows the editor's name and its last
 * character, the record time, the type, the content, the address, a photo grid and a resume-upload
 * marker. getView reuses inflated rows through ViewHolder and sets every widget's visibility on
 * each call, because recycled rows keep what the previous row left. isToday and transformData both
 * parse times with the pattern "yyyy-MM-dd HH:mm". An empty list still yields one row, which shows
 * the empty-state stub. Tapping the resume marker calls startResume, which posts a message with
 * the row position to the Handler given to the constructor.
 */
package cn.mellerex.waiqin.android.modulartask.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.waiqin.android.modulartask.dto.WhTasRecordLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskDetailAdapter extends BaseAdapter {
	private final String TAG = "TaskDetailAdapter";
	private Context mContext;
	private List<WhTasRecordLog> list;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder viewHolder;//ViewHolder作为辅助内部类，避免findViewById的过多执行


	private Handler mHandler;


	public TaskDetailAdapter(Context context, List<WhTasRecordLog> list2, Handler mHandler) {
		mContext = context;
		// The caller's list is kept by reference, so changes the caller makes to it show up the
		// next time rows are bound.
		list = list2;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so the empty-state row can be drawn; for example, 0
		// items give 1 row and 3 items give 3 rows.
		return list.size()==0?1:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so position must be below list.size(); the placeholder row of
		// an empty list has no item behind it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			Log.e(TAG, "1");
			viewHolder = new ViewHolder();//创建一个ViewHolder对象

			// Inflated without a parent, so the root layout parameters in the XML are not applied
			// here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_task_detail_item_layout, null);

			viewHolder.today_tv = (TextView) convertView.findViewById(R.id.today_tv);
			viewHolder.fullname_tv = (TextView) convertView.findViewById(R.id.fullname_tv);
			viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
			viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
			viewHolder.location_ly = (LinearLayout) convertView.findViewById(R.id.location_ly);
			viewHolder.photo_img = (GridView) convertView.findViewById(R.id.ly_photo);
			viewHolder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			viewHolder.flayout = (FrameLayout)convertView.findViewById(R.id.flayout);
			viewHolder.flayout2 = (FrameLayout)convertView.findViewById(R.id.flayout2);
			viewHolder.today_point = (ImageView)convertView.findViewById(R.id.today_point);
			viewHolder.today_layout = (LinearLayout)convertView.findViewById(R.id.today_layout);
			viewHolder.xu_chuan = (ImageView)convertView.findViewById(R.id.xuchuan_iv);
			viewHolder.xuchuan_tv = (TextView)convertView.findViewById(R.id.xuchuan_tv);
			viewHolder.empty_view = (ViewStub)convertView.findViewById(R.id.empty_view);
			convertView.setTag(viewHolder);//将ViewHolder与对应的View绑定在一起

		} else {
			//通过view的getTag()方法获取对应的Holder。将adapter和holder 建立联系
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the visibility of the shared widgets, because a recycled row may come
		// from the other case.
		if (list.size() > 0) {
			viewHolder.empty_view.setVisibility(View.GONE);
			WhTasRecordLog whTasRecordLog = list.get(position);

			Log.e(TAG, "position=" + position + "///whTasRecordLog="+ whTasRecordLog);
			// The today markers are reset to hidden here, and the time block below turns them back
			// on only for the first row.
			viewHolder.today_tv.setText("今天");
			viewHolder.today_tv.setVisibility(View.GONE);
			viewHolder.today_point.setVisibility(View.GONE);
			viewHolder.flayout2.setVisibility(View.GONE);
			viewHolder.content_layout.setVisibility(View.VISIBLE);
			viewHolder.today_layout.setVisibility(View.GONE);
			// With 4 items, only position 3 hides flayout; every other row shows it.
			if(position==(list.size()-1))
				viewHolder.flayout.setVisibility(View.GONE);
			else
				viewHolder.flayout.setVisibility(View.VISIBLE);



			//姓名
			String name = whTasRecordLog.getEditorName();
			if (StringUtils.isNotEmpty(name)) {
				viewHolder.fullname_tv.setVisibility(View.VISIBLE);
				viewHolder.name_tv.setVisibility(View.VISIBLE);
				viewHolder.fullname_tv.setText(name);
				// Shows only the final character, for example "张三" gives "三"; isNotEmpty
				// guarantees the string has at least one character.
				viewHolder.name_tv.setText(name.substring(name.length()-1));
			}else{
				viewHolder.fullname_tv.setText("");
				viewHolder.name_tv.setText("");
				viewHolder.fullname_tv.setVisibility(View.GONE);
				viewHolder.name_tv.setVisibility(View.GONE);
			}

			//时间
			String time = whTasRecordLog.getRecordTime();
			if (StringUtils.isNotEmpty(time)) {
				Log.e(TAG, "StringUtils.isNotEmpty(time)");
				viewHolder.time_tv.setVisibility(View.VISIBLE);
				// isToday succeeded with the same pattern that transformData uses, so the
				// shortened HH:mm text here is not null.
				if (isToday(time)) {
					viewHolder.time_tv.setText(transformData(time));
					if(position==0){
						viewHolder.today_tv.setVisibility(View.VISIBLE);
						viewHolder.today_point.setVisibility(View.VISIBLE);
						viewHolder.flayout2.setVisibility(View.VISIBLE);
						viewHolder.today_layout.setVisibility(View.VISIBLE);
					}else{
						viewHolder.today_tv.setVisibility(View.GONE);
						viewHolder.today_point.setVisibility(View.GONE);
						viewHolder.flayout2.setVisibility(View.GONE);
						viewHolder.today_layout.setVisibility(View.GONE);
					}
				}else{
					Log.e(TAG, "!isToday(time)");
					viewHolder.time_tv.setText(time);
					viewHolder.today_tv.setVisibility(View.GONE);
					viewHolder.today_point.setVisibility(View.GONE);
					viewHolder.flayout2.setVisibility(View.GONE);
					// A first row that is not from today still shows today_layout, but without the
					// label, the dot or flayout2.
					if(position==0){
						viewHolder.today_layout.setVisibility(View.VISIBLE);
					}else{
						viewHolder.today_layout.setVisibility(View.GONE);
					}
				}
			}else{
				viewHolder.time_tv.setVisibility(View.GONE);
				viewHolder.time_tv.setText("");
			}


			//记录类型
			String typeName = whTasRecordLog.getLogTypeName();
			if (StringUtils.isNotEmpty(typeName)) {
				viewHolder.type_tv.setText(typeName);
				viewHolder.type_tv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.type_tv.setText("");
				viewHolder.type_tv.setVisibility(View.GONE);
			}

			//内容
			String content = whTasRecordLog.getEditRecord();
			if (StringUtils.isNotEmpty(content)) {
				// Only the "&gt;" entity is turned back into ">"; other HTML entities are shown as
				// they are.
				viewHolder.content_tv.setText(content.replace("&gt;", ">"));
				viewHolder.content_tv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.content_tv.setText("");
				viewHolder.content_tv.setVisibility(View.GONE);
			}

			//位置
			String location = whTasRecordLog.getAddress();
			if (StringUtils.isNotEmpty(location)) {
				viewHolder.location_tv.setText(location);
				viewHolder.location_ly.setVisibility(View.VISIBLE);
			}else{
				viewHolder.location_tv.setText("");
				viewHolder.location_ly.setVisibility(View.GONE);
			}
			//图片
			List<ImageDataCard> list = whTasRecordLog.getReplyPhotos();
			// The local list hides the adapter's field inside this block. Photos are shown only
			// when the list is non-empty and the picture count is not "0".
			if (list != null && list.size() > 0 && ! "0".equals( whTasRecordLog.getPictureCount())) {
				viewHolder.photo_img.setVisibility(View.VISIBLE);
				ImageAdapter adapter = new ImageAdapter(mContext,
						list);
				int width = ActivityUtils.getWidth(mContext) - 16;
				// The integer division happens before the rounding, so a 1080-pixel width gives
				// (1080-16)/5 = 212 pixels per cell.
				int widths = Math
						.round(width / 5);
				adapter.setWidHig(widths, widths);
				viewHolder.photo_img.setAdapter(adapter);
			}else{
				viewHolder.photo_img.setVisibility(View.GONE);
			}
			
			//续传标识记录
			int status = whTasRecordLog.getStatusInCache();
			// Status 2 hides both markers, 1 shows the icon, and 0 shows the text. INVISIBLE keeps
			// the icon's space, while GONE removes it.
			if(status == 2){
				viewHolder.xu_chuan.setVisibility(View.INVISIBLE);
				viewHolder.xuchuan_tv.setVisibility(View.GONE);
			}else if(status == 1){
				viewHolder.xu_chuan.setVisibility(View.VISIBLE);
				viewHolder.xuchuan_tv.setVisibility(View.GONE);
			}else if(status == 0){
				viewHolder.xu_chuan.setVisibility(View.INVISIBLE);
				viewHolder.xuchuan_tv.setVisibility(View.VISIBLE);	
			}
			// A new listener is set on each bind, replacing the one left by the row's previous
			// position.
			viewHolder.xu_chuan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startResume(position);
				}
			});
		}else{
			//处理没有数据时，显示暂无数据
			viewHolder.empty_view.setVisibility(View.VISIBLE);
			viewHolder.today_tv.setVisibility(View.GONE);
			viewHolder.name_tv.setVisibility(View.GONE);
			viewHolder.fullname_tv.setVisibility(View.GONE);
			viewHolder.time_tv.setVisibility(View.GONE);
			viewHolder.type_tv.setVisibility(View.GONE);
			viewHolder.content_tv.setVisibility(View.GONE);
			viewHolder.location_ly.setVisibility(View.GONE);
			viewHolder.photo_img.setVisibility(View.GONE);
			viewHolder.content_layout.setVisibility(View.GONE);
			viewHolder.today_layout.setVisibility(View.GONE);
			viewHolder.flayout.setVisibility(View.GONE);
			viewHolder.flayout2.setVisibility(View.GONE);
			viewHolder.today_point.setVisibility(View.GONE);
			viewHolder.xu_chuan.setVisibility(View.GONE);
			viewHolder.xuchuan_tv.setVisibility(View.GONE);	
		}
		return convertView;
	}


	/**
	 * 通过传递的时间判断是否是今天
	 * @return
	 */
	private boolean isToday(String predate){
		// Returns false when parsing fails. The comparison uses year and day of year in the
		// default time zone and ignores hour and minute.
		boolean boo = false;
		//当前的时间
		Calendar pre = Calendar.getInstance();
		Date predates = new Date(System.currentTimeMillis());
		pre.setTime(predates);
		//传递的时间
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date xxdate = sdf.parse(predate);
			cal.setTime(xxdate);
			if(cal.get(Calendar.YEAR)==pre.get(Calendar.YEAR)){
				int day = cal.get(Calendar.DAY_OF_YEAR)-pre.get(Calendar.DAY_OF_YEAR);
				if(day==0){
					boo = true;//极为同一天
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return boo;
	}

	/**
	 * 将传递的时间转为HH:mm格式，解析失败时返回null
	 * @return
	 */
	private String transformData(String sourceTime){
		// Returns null on a parse failure, and otherwise keeps only the hour and minute, for
		// example "… 09:05" gives "09:05".
		String dotime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = sdf.parse(sourceTime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			dotime = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dotime;
	}

	/**
	 * Holds the widgets found once at inflation and stored as the row's tag.
	 */
	private class ViewHolder {// 弄一个ViewHolder来暂存这些控件的值
		private TextView today_tv;//标记今天
		private FrameLayout flayout,flayout2;//第三排线的布局
		private ImageView today_point;//标记今天的点
		private LinearLayout today_layout;//今天的标记
		private TextView fullname_tv, name_tv, time_tv, //
		type_tv, content_tv, location_tv;
		private LinearLayout location_ly,content_layout;
		private GridView photo_img;
		private ViewStub empty_view;
		private ImageView xu_chuan;//续传标识
		private TextView xuchuan_tv;//续传标识
	}
	
	/**
	 * Uses the adapter's list field, not the local photo list in getView. The status is checked
	 * again at click time, so only rows showing the icon send a message.
	 */
	private void startResume(int position) {
		WhTasRecordLog log = list.get(position);
		if(log.getStatusInCache() == 1){//只有显示续传标识的记录才发送续传消息
			// obtainMessage ties the message to mHandler. arg1 carries 10004 so the handler can
			// tell this message apart, and arg2 carries the row position.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 10004;
			msg.arg2 = position;
			mHandler.sendMessage(msg);						
		}
	}
}
