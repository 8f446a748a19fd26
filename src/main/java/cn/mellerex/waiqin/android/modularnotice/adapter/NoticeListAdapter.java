/*
 * Binds notices to list rows that show the title, a shortened time, a read count, an attachment
 * icon and an upload state for forms. Row taps report to the caller's Handler through
 * Message.arg1: 1 with the notice id when the read count is tapped, and 10004 with the position
 * and id when the resend icon is tapped. Resend marks are saved through LoginInfo under
 * "formCache" as a JSON map from notice id to "true". A row whose hasUploadForm is "false" shows
 * the upload status text if its id is marked, and the resend icon otherwise.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: 公告列表
 * 
 */
@SuppressLint("ResourceAsColor")
public class NoticeListAdapter extends BaseAdapter {
	private Activity context;
	private List<NoticeInfoDto> list;
	private Handler mHandler;
	private LayoutInflater inflater;

	public NoticeListAdapter(Activity context, List<NoticeInfoDto> list, Handler handler) {
		this.list = list;
		this.context = context;
		mHandler = handler;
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
			convertView = inflater.inflate(R.layout.modular_noticerecord_item, null);
			vh = new ViewHolder();
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			vh.person = (TextView) convertView.findViewById(R.id.tv_notice_person);
			vh.iv_attach = (ImageView) convertView.findViewById(R.id.iv_attach);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final NoticeInfoDto pd = list.get(position);

		String dateString = (pd.getCreateDate());
		// Cuts from the last colon onward, so 12:30:45 becomes 12:30; createDate must contain a
		// colon.
		dateString = dateString.substring(0, dateString.lastIndexOf(":"));
		vh.time.setText(dateString);

		// With 3 of 5 members read, this shows "已阅：3/5 >".
		vh.person.setText("已阅：" + pd.getReadMemberCount() + "/" + pd.getTotalMemberCount() + " >");
		vh.person.setTextColor(context.getResources().getColor(R.color.notice_person_number));
		vh.person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = pd.getId();
				// arg1 1 tells the handler that the read count was tapped; obj holds the notice
				// id.
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		});

		// 附件
		if (pd.getAttachmentCount().equals("0")) {
			vh.iv_attach.setVisibility(View.GONE);
		} else {
			vh.iv_attach.setVisibility(View.VISIBLE);
		}
		// 标题（图标）
		String picCount = pd.getPictureCount();
		// The mark is added unless picCount is exactly "0". The escaped title is followed by an
		// img tag whose src is the resource id, which getDrawable parses back into a drawable.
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
		// 点击续传按钮后更改为续传中
		if (pd.getHasUploadForm() != null && pd.getHasUploadForm().equals("false")) {
			// The cache is read again on each bind, so marks saved by earlier clicks show when the
			// list redraws.
			String forms = LoginInfo.getFormCache(context);
			if (forms != null && !forms.equals("")) {
				Map<String, Object> map = JsonUtils.getMapFromJson(forms);
				Object id = map.get(pd.getId());
				// The stored value must be the string "true"; any other value leaves the resend
				// icon showing.
				if (id != null && id.equals("true")) {
					vh.tv_upload_status.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setVisibility(View.GONE);
				} else {
					vh.tv_upload_status.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The cache is read again at click time, not taken from the bind, so
							// marks saved since then are kept when the map is written back.
							String forms = LoginInfo.getFormCache(context);
							Map<String, Object> maps;
							if (forms != null && !forms.equals("")) {
								maps = JsonUtils.getMapFromJson(forms);
							} else {
								// 没有数据，进行保存
								maps = new HashMap<String, Object>();
							}
							maps.put(pd.getId(), "true");
							// Saves the merged map as JSON under "formCache".
							LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
							Message msg = new Message();
							msg.arg1 = 10004;
							msg.arg2 = position;
							msg.obj = pd.getId();
							mHandler.sendMessage(msg);
							// The redraw rebinds this row, which now finds its id marked and shows
							// the status text in place of the icon.
							notifyDataSetChanged();
						};
					});
				}
			} else {
				// An empty or missing cache means nothing is marked, so the resend icon shows and
				// the first click creates the map.
				vh.tv_upload_status.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(context);
						Map<String, Object> maps;
						if (forms != null && !forms.equals("")) {
							maps = JsonUtils.getMapFromJson(forms);
						} else {
							// 没有数据，进行保存
							maps = new HashMap<String, Object>();
						}
						maps.put(pd.getId(), "true");
						LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = position;
						msg.obj = pd.getId();
						mHandler.sendMessage(msg);
						notifyDataSetChanged();
					};
				});
			}
		} else {
			// Notices without a pending form show neither upload view.
			vh.tv_upload_status.setVisibility(View.GONE);
			vh.iv_xuchuan.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView themetitle;
		private TextView time;
		private TextView person;
		private ImageView iv_attach;
		private TextView tv_upload_status;
		private ImageView iv_xuchuan;
	}

}
