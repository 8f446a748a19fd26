/*
 * Binds a list of photo records to list rows: theme title, date and time taken from the upload
 * time, uploader, remark, address, comment, a single-row thumbnail grid and action buttons. The
 * buttons do not act themselves. They post messages to the Handler supplied by the owner: arg1
 * 4100 to 4103 with the row position in what, or arg1 10004 with the position in arg2 and the
 * record id in obj. mRecord_type decides whether the uploader and the note bar appear. Rows for
 * records whose form still needs uploading read, and on click write, a JSON form cache kept in the
 * stored login info.
 */
package cn.mellerex.waiqin.android.modularphoto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAdapter extends BaseAdapter {
	private List<PhotoDto> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared holder field that getView reassigns on every call; setdata receives it as a parameter
	 * and does not read this field.
	 */
	ViewHolder vh = null;
	private Handler mHandler;

	// 拍照记录类型
	private int mRecord_type;

	/**
	 * Keeps the given list reference, so getCount and getItem reflect later changes to that list
	 * once the owner refreshes the adapter.
	 */
	public PhotoAdapter(Context context, List<PhotoDto> list, Handler mHandler, int mRecord_type) {
		this.list = list;
		this.context = context;
		this.mHandler = mHandler;
		this.mRecord_type = mRecord_type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder pattern: child views are looked up once when a row is inflated, then fetched
		// from the tag when the row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.modular_photorecord_item, null);
			vh = new ViewHolder();
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.date = (TextView) convertView.findViewById(R.id.tv_photo_date);
			vh.time = (TextView) convertView.findViewById(R.id.tv_photo_time);
			vh.person = (TextView) convertView.findViewById(R.id.tv_photo_person);
			vh.ly_photo = (GridView) convertView.findViewById(R.id.ly_photo);
			vh.description = (TextView) convertView.findViewById(R.id.tv_photo_description);
			vh.im_photo_description = (ImageView) convertView.findViewById(R.id.im_photo_description);
			vh.location = (TextView) convertView.findViewById(R.id.tv_photo_location);
			vh.im_photo_location = (ImageView) convertView.findViewById(R.id.im_photo_location);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
			vh.notes_layout = (LinearLayout) convertView.findViewById(R.id.notes_layout);
			vh.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
			vh.tv_change2task = (TextView) convertView.findViewById(R.id.tv_change2task);
			vh.tv_quzheli = (TextView) convertView.findViewById(R.id.tv_quzheli);
			vh.tv_photo_note = (TextView) convertView.findViewById(R.id.tv_photo_note);
			vh.im_photo_note = (ImageView) convertView.findViewById(R.id.im_photo_note);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call, and each branch in setdata sets visibility both
		// ways, because a recycled row still carries the previous record's state.
		setdata(vh, position);
		return convertView;
	}

	/**
	 * Only stores the new type; rows change after the owner triggers a redraw, for example with
	 * notifyDataSetChanged.
	 */
	public void setmRecord_type(int mRecord_type) {
		this.mRecord_type = mRecord_type;
	}

	private class ViewHolder {
		private TextView themetitle;
		private TextView person;
		private TextView date;
		private TextView time;
		private GridView ly_photo;
		private TextView description;
		private ImageView im_photo_description;
		private TextView location;
		private ImageView im_photo_location;
		private ImageView iv_xuchuan;
		private TextView tv_upload_status;
		private LinearLayout notes_layout;
		private TextView tv_note;
		private TextView tv_change2task;
		private TextView tv_quzheli;
		private TextView tv_photo_note;
		private ImageView im_photo_note;
	}

	private void setdata(ViewHolder vh, final int position) {
		final PhotoDto pd = list.get(position);
		vh.themetitle.setText(pd.getTitle());
		// The upload time is split on spaces: the first part goes to the date view and the second
		// to the time view.
		String[] strings = pd.getUploadTime().split(" ");
		vh.date.setText(strings[0]);
		vh.time.setText(strings[1]);
		// 记录类型为0时显示上传人
		if (mRecord_type == 0) {
			vh.person.setVisibility(View.VISIBLE);
			vh.person.setText(pd.getUploadName());
		} else {
			vh.person.setVisibility(View.GONE);
		}
		final String remark = pd.getRemark();
		// An empty remark hides both the text and its icon; the address and comment blocks below
		// follow the same rule.
		if (StringUtils.isEmpty(remark)) {
			vh.description.setVisibility(View.GONE);
			vh.im_photo_description.setVisibility(View.GONE);
		} else {
			vh.description.setVisibility(View.VISIBLE);
			vh.im_photo_description.setVisibility(View.VISIBLE);
			vh.description.setText(remark);
		}
		String address = pd.getAddress();
		if (StringUtils.isEmpty(address)) {
			vh.location.setVisibility(View.GONE);
			vh.im_photo_location.setVisibility(View.GONE);
		} else {
			vh.location.setVisibility(View.VISIBLE);
			vh.im_photo_location.setVisibility(View.VISIBLE);
			vh.location.setText(address);
		}
		String comment = pd.getComment();
		if (StringUtils.isEmpty(comment)) {
			vh.tv_photo_note.setVisibility(View.GONE);
			vh.im_photo_note.setVisibility(View.GONE);
		} else {
			vh.tv_photo_note.setVisibility(View.VISIBLE);
			vh.im_photo_note.setVisibility(View.VISIBLE);
			vh.tv_photo_note.setText(comment);
		}
		// 如果拍照记录支持点评并且记录类型为0，那么显示点评栏
		if (pd.isCanNote() && mRecord_type == 0) {
			vh.notes_layout.setVisibility(View.VISIBLE);
		} else {
			vh.notes_layout.setVisibility(View.GONE);
		}
		// isChangeToTask返回是否已经转任务
		final String isChangeToTask = pd.getIsChangeToTask();
		// 如果已转任务，返回给该任务的id编号（存在：表示进入任务详情；不存在弹出提示：“该记录已转任务”）
		final String whTaskId = pd.getWhTaskId();
		// Posts arg1 4100 with the row position in what; the owner decides what to do with that
		// record.
		vh.tv_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 4100;
				msg.what = position;
				mHandler.sendMessage(msg);
			}
		});
		// The label has three states: flag "1" with a task id, flag "1" without one, and any other
		// flag value.
		if (StringUtils.isNotEmpty(isChangeToTask) && "1".equals(isChangeToTask)) {
			if (StringUtils.isNotEmpty(whTaskId)) {
				vh.tv_change2task.setText("查看任务");
			} else {
				vh.tv_change2task.setText("已转任务");
			}
		} else {
			vh.tv_change2task.setText("转任务");
		}
		vh.tv_change2task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a flag of exactly "0" posts 4101. Any other value, including null or empty,
				// goes to the else branch, which posts 4102 when a task id exists and otherwise
				// shows a toast.
				if (StringUtils.isNotEmpty(isChangeToTask) && "0".equals(isChangeToTask)) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = 4101;
					msg.what = position;
					mHandler.sendMessage(msg);
				} else {
					if (StringUtils.isNotEmpty(whTaskId)) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = 4102;
						msg.what = position;
						mHandler.sendMessage(msg);
					} else {
						ToastUtils.showMsgShort(context, "该记录已转任务");
					}
				}
			}
		});
		// Posts arg1 4103 with the row position in what.
		vh.tv_quzheli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 4103;
				msg.what = position;
				mHandler.sendMessage(msg);
			}
		});

		// Cell size is (screen width − 24dp) / 5. For example, on a 1080 px screen where 24dp is
		// 72 px, a cell is about 201 px. Each image is then 16dp (48 px) narrower, so about 153 by
		// 201.
		ImageAdapter adapters = new ImageAdapter(context, pd.getPicLists());
		int px = ViewUtils.dip2px(context, 24);
		int widths = Math.round((ActivityUtils.getWidth(context) - px) / 5);
		int heights = Math.round((ActivityUtils.getWidth(context) - px) / 5);
		int px2 = ViewUtils.dip2px(context, 16);
		adapters.setWidHig(widths - px2, heights);
		// One column per picture keeps all thumbnails on a single row. The grid is as wide as the
		// cells combined, for example 3 × 201 = 603 px, with 12dp side margins.
		vh.ly_photo.setNumColumns(pd.getPicLists().size());
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(widths * pd.getPicLists().size(), LinearLayout.LayoutParams.WRAP_CONTENT);
		int px3 = ViewUtils.dip2px(context, 12);
		params.setMargins(px3, 0, px3, 0);
		vh.ly_photo.setLayoutParams(params);

		vh.ly_photo.setAdapter(adapters);

		// 表单缓存
		if (pd.getHasUploadForm() != null && pd.getHasUploadForm().equals("false")) {
			// 将缓存转换为map
			String forms = LoginInfo.getFormCache(context);
			// The cache is a JSON map from record id to "true"; an id present with "true" means
			// its form has already been resubmitted.
			if (forms != null && !forms.equals("")) {
				Map<String, Object> map = JsonUtils.getMapFromJson(forms);
				// 如果缓存中有此id，说明表单已经补传
				Object id = map.get(pd.getId());
				if (id != null && id.toString().equals("true")) {
					vh.tv_upload_status.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setVisibility(View.GONE);
				} else {
					vh.tv_upload_status.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					// Re-reads the cache at click time rather than reusing the copy parsed while
					// binding, so ids added by other rows are kept when this one is saved.
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 将缓存转换为map
							String forms = LoginInfo.getFormCache(context);
							Map<String, Object> maps = null;
							if (forms != null && !forms.equals("")) {
								maps = JsonUtils.getMapFromJson(forms);
							} else {
								maps = new HashMap<String, Object>();
							}
							maps.put(pd.getId(), "true");
							// Writes the updated map back under "formCache", the same store that
							// LoginInfo.getFormCache reads during binding.
							LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
							Message msg = new Message();
							// Posts arg1 10004 with the position in arg2 and the record id in obj,
							// so the owner can start the upload for that record.
							msg.arg1 = 10004;
							msg.arg2 = position;
							// 记录id
							msg.obj = pd.getId();
							mHandler.sendMessage(msg);
							// Forces a rebind; this row now finds its id in the cache and shows
							// the status text instead of the icon.
							notifyDataSetChanged();
						}
					});
				}
			} else {
				// With no cache yet, the record counts as not resubmitted: the icon is shown, and
				// a click creates a new map holding just this id.
				vh.tv_upload_status.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 将缓存转换为map
						String forms = LoginInfo.getFormCache(context);
						Map<String, Object> maps = null;
						if (forms != null && !forms.equals("")) {
							maps = JsonUtils.getMapFromJson(forms);
						} else {
							maps = new HashMap<String, Object>();
						}
						maps.put(pd.getId(), "true");
						LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = position;
						// 记录id
						msg.obj = pd.getId();
						mHandler.sendMessage(msg);
						notifyDataSetChanged();
					}
				});

			}
		} else {
			vh.tv_upload_status.setVisibility(View.GONE);
			vh.iv_xuchuan.setVisibility(View.GONE);
		}

	}
}
