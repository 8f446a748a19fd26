/*
 * Renders ListView rows from a list whose element class depends on a string code given at
 * construction: "1" patrol records, "2" and "5" outlets, "3" sales records, "4" competition
 * records and "6" visit plans. getView inflates one shared row layout, caches its child views in a
 * ViewHolder, then fills or hides fields for that code. For patrol records not yet uploaded, it
 * reads a JSON form cache through LoginInfo to show either a sending label or a resend button.
 * Tapping the button marks the record in that cache, posts message 10004 to the caller's Handler
 * and redraws, so the row then shows the sending label.
 */
package cn.mellerex.sales.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.Patrol;
import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.SalesInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListInfoAdapter extends BaseAdapter {

	/**
	 * Backing rows; each element must be of the DTO class that matches type, because getView casts
	 * it without checking.
	 */
	private List<?> list = null;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Row kind code tested in getView; a value outside "1" to "6" runs no branch, so a recycled
	 * row keeps whatever it last showed.
	 */
	private String type;
	/**
	 * Receives message 10004 when a resend button is tapped; it is dereferenced without a null
	 * check for type "1".
	 */
	private Handler mhandler;

	public ListInfoAdapter(Activity context, List<?> list, String type,  Handler mhandle) {
		this.list = list;
		this.context = context;
		this.type = type;
		this.mhandler = mhandle;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listinfo_item, null);
			
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.person = (TextView) convertView.findViewById(R.id.tv_person);
			holder.data = (TextView) convertView.findViewById(R.id.tv_date);
			holder.ivImage = ((ImageView) convertView.findViewById(R.id.ivImage));
            holder.ivRightImage = ((ImageView) convertView.findViewById(R.id.ivRightImage));
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
            holder.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		//修改显示结果
		Object obj = list.get(position);
		// Branches set visibility explicitly where it matters, since a recycled row keeps the
		// visibility its previous record left.
		if(type.equals("1")){
			final Patrol p = (Patrol) obj;
			holder.title.setText(p.shopName+"-"+p.visitTypeName);
			holder.data.setText(p.createDate);
			
			// Only a hasUploadForm of exactly "false" gets the resend controls; null or any other
			// value counts as uploaded and shows the right image instead.
			if(p.hasUploadForm != null && p.hasUploadForm.equals("false")){
				holder.ivRightImage.setVisibility(View.GONE);
				// The form cache is a JSON object keyed by patrol id, where the value "true" means
				// a resend was requested for that record.
				String formCache = LoginInfo.getFormCache(context);
				if(formCache != null && !formCache.equals("")){
					Map<String, Object> map = JsonUtils.getMapFromJson(formCache);
					Object xuChuandId = map.get(p.id);
					// Example: with the cache {"p7":"true"} and p.id "p7", the orange sending
					// label is shown and the button hidden; any other id falls to the button
					// branch.
					if(xuChuandId != null && xuChuandId.equals("true")){
						holder.tv_sign.setVisibility(View.VISIBLE);
						holder.tv_sign.setTextColor(context.getResources().getColor(R.color.orange_sign));
						holder.tv_sign.setText("发送中...");
						holder.iv_xuchuan.setVisibility(View.GONE);
					} else {
						holder.tv_sign.setVisibility(View.GONE);
						holder.iv_xuchuan.setVisibility(View.VISIBLE);
						holder.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The cache is read again at click time rather than reusing the
								// map from binding, so marks added by other rows in the meantime
								// are kept.
								String formCache = LoginInfo.getFormCache(context);
								Map<String,Object> maps = null;
								if(formCache != null && !formCache.equals("")){
									maps= JsonUtils.getMapFromJson(formCache);
								}else{
									// A missing or empty cache starts a new map, so the first mark
									// creates the JSON object.
									maps = new HashMap<String, Object>();
								}

								maps.put(p.id, "true");
								LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
								
								// The handler gets the row position in arg2 and the patrol id in
								// obj; the redraw that follows rebinds this row, which now finds
								// its id in the cache and shows the sending label.
								Message msg = new Message();
								msg.what = 10004;
								msg.arg2 = position;
								msg.obj = p.id;
								mhandler.sendMessage(msg);
								ListInfoAdapter.this.notifyDataSetChanged();
							}
						});
					}
				} else {//点击续传按钮
					// With no cache at all, every pending record shows the resend button, and a
					// tap stores and reports the mark the same way.
					holder.tv_sign.setVisibility(View.GONE);
					holder.iv_xuchuan.setVisibility(View.VISIBLE);
					holder.iv_xuchuan.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String formCache = LoginInfo.getFormCache(context);
							Map<String,Object> maps = null;
							if(formCache != null && !formCache.equals("")){
								maps= JsonUtils.getMapFromJson(formCache);
							}else{
								maps = new HashMap<String, Object>();
							}

							maps.put(p.id, "true");
							LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
							
							Message msg = new Message();
							msg.what = 10004;
							msg.arg2 = position;
							msg.obj = p.id;
							mhandler.sendMessage(msg);
							ListInfoAdapter.this.notifyDataSetChanged();
						}
					});
				}
			} else {
				// Uploaded records hide both resend controls that a recycled row may still show.
				holder.iv_xuchuan.setVisibility(View.GONE);
				holder.tv_sign.setVisibility(View.GONE);
				holder.ivRightImage.setVisibility(View.VISIBLE);
			}
		}else if(type.equals("2")){
			OutletsInfo c = (OutletsInfo) obj;
			holder.title.setText(c.shopName);
			holder.data.setVisibility(View.GONE);
			// isLabel picks the right image background: "true" shows the marked image, while any
			// other value, null or empty shows the unmarked one.
			if (c.isLabel != null && !c.isLabel.equals("")) {
				if (c.isLabel.equals("true"))
					holder.ivRightImage.setBackgroundResource(R.drawable.label_mark);
				else
					holder.ivRightImage.setBackgroundResource(R.drawable.label_nomark);
			}
			else {
				holder.ivRightImage.setBackgroundResource(R.drawable.label_nomark);
			}
		}else if(type.equals("3")){
			SalesInfo s = (SalesInfo) obj;
			String str = "";
			for (int i = 0; i < s.products.size(); i++) {
				Product p = s.products.get(i);
				str += p.productName + ",";
			}
			// The loop leaves a trailing comma, which is cut here: products A and B give "A,B,"
			// and then "A,B". An empty product list gives an empty string, which is shown as is.
			holder.title.setText(str.isEmpty() ? str : str.substring(0, str.length() - 1));
			holder.data.setText(s.createDate);
			holder.person.setText("网点："+s.shopName);
			holder.person.setVisibility(View.VISIBLE);
		}else if(type.equals("4")){
			CompetitionInfo s = (CompetitionInfo) obj;
			holder.title.setText(s.compProductName + "-" + s.compSalesTitleName);
			holder.data.setText(s.createDate);
		}else if(type.equals("5")){
			OutletsInfo c = (OutletsInfo) obj;
			holder.title.setText(c.shopName);
			holder.data.setVisibility(View.GONE);
		}else if(type.equals("6")){
			VisitPlan v = (VisitPlan) obj;
			holder.title.setText(v.shopName);
			holder.person.setText(v.userRealName);
			holder.person.setVisibility(View.VISIBLE);
			holder.data.setText(v.planDate);
			// Status "0", "1" and "2" select the sandglass, arrow and tick icons, and any other
			// status keeps the icon the recycled row had; planType "1" labels the row as a planned
			// visit, any other value as sign-in and sign-out.
			holder.ivImage.setVisibility(View.VISIBLE);
			holder.ivImage.setPadding(30,0,0,0);
			//图标
			if(v.status.equals("0"))
				holder.ivImage.setImageResource(R.drawable.icon_sandglass);
			else if(v.status.equals("1"))
				holder.ivImage.setImageResource(R.drawable.icon_rightarrow);
			else if(v.status.equals("2"))
				holder.ivImage.setImageResource(R.drawable.icon_tick);
			//文本
			if(v.planType.equals("1"))
				holder.type.setText("计划拜访");
			else
				holder.type.setText("签到签退");
			holder.ivRightImage.setVisibility(View.GONE);
			holder.type.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row needs no
	 * further findViewById calls.
	 */
	private class ViewHolder {
		TextView title;
		TextView person;
		TextView data;
		TextView type;
		ImageView ivImage;
		ImageView ivRightImage;
		private ImageView iv_xuchuan;//续传按钮
		private TextView tv_sign;
	}

}
