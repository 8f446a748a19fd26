/*
 * Binds cost records to list rows: date, budget as a two-decimal yuan amount, HTML-escaped
 * description with an optional picture marker, and a status icon. A record whose hasUploadForm is
 * "false" hides its date and shows either a "发送中..." tag or a resend button. Which one depends on
 * whether its id maps to "true" in the JSON form cache read through LoginInfo. Tapping resend
 * writes that mark into the cache, sends a message to the host handler and redraws, so the row
 * switches to the tag.
 */
package cn.mellerex.waiqin.android.modularcost.adapter;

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
import cn.mellerex.waiqin.android.modularcost.dto.CostDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 费用记录列表的适配器
 * 
 */
public class CostListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Host handler that receives resend requests tagged with arg1 10004.
	 */
	private Handler mhandler;
	private ViewHolder vh = null;
	private List<CostDto> list;

	public CostListAdapter(Context context, List<CostDto> list, Handler handler) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_leaverecord_item,
					null);
			vh = new ViewHolder();
			vh.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
			vh.tv_notice_date = (TextView) convertView.findViewById(R.id.tv_notice_date);
			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final CostDto pd = list.get(position);

		vh.tv_notice_date.setText(pd.getCreateDate());

		// 保留2位小数
		Double d = Double.parseDouble(pd.getBudget());
		// For example, a budget of "12.5" shows as "￥12.50"; parseDouble throws if the budget is
		// null or not numeric.
		vh.time.setText("￥" + String.format("%.2f", d));
		vh.time.setTextColor(mContext.getResources().getColor(R.color.contact_user_bg_gray_green));
		// Escapes the description so its own characters are not read as markup once the img tag is
		// appended; a null description becomes the text "null".
		String sText1 = TextUtils.htmlEncode(String.valueOf(pd.getCostDes()));
		String picCount = pd.getHavePic();
		// The img src is the drawable resource id as a decimal string, which imageGetter parses
		// back into a resource id.
		if (picCount != null && picCount.equals("1")) {
			sText1 = sText1 + "<img src=\"" + R.drawable.list_pic_mark + "\" />";
		}
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = mContext.getResources().getDrawable(rId);
				// The bounds run from left 10 and top -15 to the intrinsic width and height, so
				// the drawn box is width-10 wide and height+15 tall.
				drawable.setBounds(10, -15, drawable.getIntrinsicWidth(), drawable
						.getIntrinsicHeight());
				return drawable;
			}
		};
		vh.themetitle.setText(Html.fromHtml(sText1, imageGetter, null));
		// Status "1" uses tongyi, "3" uses chehui, "2" uses bohui, and any other value uses
		// dengdaishenpi.
		if (pd.getStatus().equals("1")) {
			vh.iv_head_img.setImageResource(R.drawable.tongyi);
		} else if (pd.getStatus().equals("3")) {
			vh.iv_head_img.setImageResource(R.drawable.chehui);
		} else if (pd.getStatus().equals("2")) {
			vh.iv_head_img.setImageResource(R.drawable.bohui);
		} else {
			vh.iv_head_img.setImageResource(R.drawable.dengdaishenpi);
		}

		// A null hasUploadForm takes the uploaded branch below.
		if (pd.getHasUploadForm() != null && pd.getHasUploadForm().equals("false")) {
			vh.tv_notice_date.setVisibility(View.GONE);
			String forms = LoginInfo.getFormCache(mContext);
			if (forms != null && !forms.equals("")) {
				Map<String, Object> map = JsonUtils.getMapFromJson(forms);
				Object b = map.get(pd.getId());

				// A "true" mark, written by a resend tap, means the send has been requested, so
				// the button is hidden.
				if (b != null && b.equals("true")) {
					vh.tv_sign.setVisibility(View.VISIBLE);
					vh.tv_sign.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
					vh.tv_sign.setText("发送中...");
					vh.iv_xuchuan.setVisibility(View.GONE);
				} else {
					vh.tv_sign.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Re-reads the cache at tap time rather than using the value read
							// while binding, so marks written by taps on other rows are kept.
							String forms = LoginInfo.getFormCache(mContext);
							Map<String, Object> maps;
							if (forms != null && !forms.equals("")) {
								maps = JsonUtils.getMapFromJson(forms);
							} else {
								maps = new HashMap<String, Object>();
							}
							// Marks this id, so that notifyDataSetChanged redraws the row with the
							// sending tag.
							maps.put(pd.getId(), "true");
							LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));

							Message msg = new Message();
							msg.arg1 = 10004;
							// The host receives the row position in arg2 and the record id in obj.
							msg.arg2 = position;
							msg.obj = pd.getId();
							mhandler.sendMessage(msg);
							notifyDataSetChanged();
						}
					});
				}
			} else {
				// With no cache stored at all, every not-uploaded row offers the resend button.
				vh.tv_sign.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(mContext);
						Map<String, Object> maps;
						if (forms != null && !forms.equals("")) {
							maps = JsonUtils.getMapFromJson(forms);
						} else {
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
		} else {
			// Uploaded rows reset the date and both send views, since recycled rows may carry a
			// previous row's state.
			vh.tv_notice_date.setVisibility(View.VISIBLE);
			vh.iv_xuchuan.setVisibility(View.GONE);
			vh.tv_sign.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private ImageView iv_head_img; // 审批状态图标
		private TextView tv_notice_date; // 创建日期
		private TextView themetitle; // 费用说明
		private TextView time; // 金额
		private ImageView iv_xuchuan;
		private TextView tv_sign;
	}
}
