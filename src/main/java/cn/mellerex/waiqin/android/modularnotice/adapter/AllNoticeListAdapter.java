/*
 * Binds notices to list rows that show the title, a shortened time, an unread mark, an attachment
 * icon and a selection checkbox. mSign switches between plain mode, where the unread mark shows
 * and the checkbox is invisible, and selection mode, where the checkbox shows and the unread mark
 * is hidden. Checked state is kept in the shared set NoticeContant.noticeIds rather than in the
 * rows. A checkbox click toggles the notice id there, posts a message with arg1 3 and the id to
 * the caller's handler, and redraws the list.
 */
package cn.mellerex.waiqin.android.modularnotice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.utils.NoticeContant;

import java.util.List;

/**
 * @ClassName: 全部公告列表
 * 
 */
@SuppressLint("ResourceAsColor")
public class AllNoticeListAdapter extends BaseAdapter {
	private Activity context;
	private List<NoticeInfoDto> list;
	private Handler mHandler;
	private LayoutInflater inflater;
	/**
	 * false for plain mode, true for selection mode; set by the constructor or setmRecord_type.
	 */
	private boolean mSign;

	public AllNoticeListAdapter(Activity context, List<NoticeInfoDto> list, Handler handler, boolean sign) {
		this.list = list;
		this.context = context;
		mHandler = handler;
		mSign = sign;
		inflater = LayoutInflater.from(context);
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.modular_noticerecord_allitem, null);
			vh = new ViewHolder();
			vh.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
			vh.cb_notice = (CheckBox) convertView.findViewById(R.id.cb_notice);
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			vh.iv_attach = (ImageView) convertView.findViewById(R.id.iv_attach);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final NoticeInfoDto pd = list.get(position);
		String dateString = (pd.getCreateDate());
		// Cuts from the last colon onward, so a time such as 12:30:45 becomes 12:30; createDate
		// must contain a colon.
		dateString = dateString.substring(0, dateString.lastIndexOf(":"));
		vh.time.setText(dateString);

		if (mSign == false) {
			// A read value of "0" marks the notice as unread.
			if (pd.getRead().equals("0")) {
				vh.iv_new.setVisibility(android.view.View.VISIBLE);
			} else {
				vh.iv_new.setVisibility(android.view.View.GONE);
			}
		} else {
			vh.iv_new.setVisibility(android.view.View.GONE);
		}
		if (mSign == true) {
			vh.cb_notice.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the checkbox's space, so the row layout does not shift between
			// modes.
			vh.cb_notice.setVisibility(View.INVISIBLE);
		}
		vh.cb_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// arg1 is 3 whether the id was added or removed; the receiver can tell which by
				// checking noticeIds.
				if (NoticeContant.noticeIds.contains(pd.getId())) {
					NoticeContant.noticeIds.remove(pd.getId());
					msg.arg1 = 3;
				} else {
					NoticeContant.noticeIds.add(pd.getId());
					msg.arg1 = 3;
				}
				msg.obj = pd.getId();
				mHandler.sendMessage(msg);
				notifyDataSetChanged();
			}
		});
		// The checked state is set on every bind because recycled rows keep the previous notice's
		// state.
		if (NoticeContant.noticeIds.contains(pd.getId())) {
			vh.cb_notice.setChecked(true);
		} else {
			vh.cb_notice.setChecked(false);
		}

		// 附件
		if (pd.getAttachmentCount().equals("0")) {
			vh.iv_attach.setVisibility(View.GONE);
		} else {
			vh.iv_attach.setVisibility(View.VISIBLE);
		}
		// 标题（图标）
		String picCount = pd.getPictureCount();
		// The picture mark is added unless picCount is exactly "0", so a null count still gets the
		// mark. The title is HTML-escaped so its text is not read as markup, and the img src
		// carries the drawable resource id in decimal, which getDrawable parses back.
		if (picCount != null && picCount.equals("0")) {
			vh.themetitle.setText(pd.getTitle());
		} else {
			String sText1 = TextUtils.htmlEncode(String.valueOf(pd.getTitle())) + "<img src=\"" + R.drawable.list_pic_mark + "\" />";
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				/**
				 * src 为图片的资源 id
				 */
				@Override
				public Drawable getDrawable(String source) {
					int IcoID = Integer.parseInt(source);
					Drawable drawable = context.getResources().getDrawable(IcoID);
					drawable.setBounds(10, -15, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			vh.themetitle.setText(Html.fromHtml(sText1, imageGetter, null));
		}
		return convertView;
	}

	/**
	 * Takes effect on rows bound after this call.
	 */
	public void setmRecord_type(boolean mRecord_type) {
		this.mSign = mRecord_type;
	}

	private class ViewHolder {
		private TextView themetitle;
		private TextView time;
		private ImageView iv_new;
		private ImageView iv_attach;
		private CheckBox cb_notice;
	}

}
