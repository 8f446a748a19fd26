/*
 * Lists sales records with the customer name, a time-and-uploader line, and an upload or review
 * status. Records not yet uploaded are checked against a JSON map of sale numbers kept in the
 * login cache. A number marked "true" shows as sending, while any other number shows a retry icon.
 * Tapping the icon marks the number in that cache, sends a Message to the Handler passed in and
 * redraws the list, so the row then shows as sending. Uploaded records show a label chosen by
 * their audit state.
 */
package cn.mellerex.waiqin.android.modularsalesreport.adapter;

import android.content.Context;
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
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesListAdapter extends BaseAdapter {

	
	private Context context;
	private LayoutInflater inflater;
	/**系统加载数据*/
	private List<SalesDto> list;
	/** 声明控件对象 */
	ViewHolder vh = null;
	private Handler mHandler;
	/**
	 * "1" shows the sale-number and total-price line and "2" hides it; any other value leaves that
	 * label's visibility as it was.
	 */
	private String mType = "1"; 

	private class ViewHolder {
		private TextView themetitle, date, time,tv_upload_status;
		private ImageView iv_xuchuan;
	}

	public SalesListAdapter(Context context,
			List<SalesDto> list,Handler handler,String type) {
		this.list = list;
		this.context = context;
		this.mHandler = handler;
		this.inflater = LayoutInflater.from(context);
		this.mType = type;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.modular_salesrecord_item, null);
			vh = new ViewHolder();

			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.date = (TextView) convertView.findViewById(R.id.tv_xiaoshoudan);
			vh.time = (TextView) convertView.findViewById(R.id.tv_person_time);
			vh.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
			vh.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final SalesDto pd = list.get(position);
		vh.themetitle.setText(pd.getCustomerName()); 
		
		if(mType.equals("1"))
		{
			// An empty sale number prints as nothing, giving "销售单:   ￥" followed by the total
			// price.
			vh.date.setText("销售单:"+(StringUtils.isNotEmpty(pd.getSaleNo()) ? pd.getSaleNo(): "")+"   ￥"+pd.getTotalPrice());
			vh.date.setVisibility(View.VISIBLE);
		}
		else if(mType.equals("2"))
		{
			vh.date.setVisibility(View.GONE);
		}
		
		// Keeps the text between the first '-' and the last ':', so a time shaped "yyyy-MM-dd
		// HH:mm:ss" becomes "MM-dd HH:mm".
		String createTime = pd.getCreateTime().substring(pd.getCreateTime().indexOf("-")+1, pd.getCreateTime().lastIndexOf(":"));
		vh.time.setText(createTime + "   "+pd.getUploadUserName());
		// Only an exact "false" counts as not uploaded; null or any other value goes to the
		// audit-state branch.
		if (pd.getHasUploadForm() != null && pd.getHasUploadForm().equals("false")) {
			
			String forms = LoginInfo.getFormCache(context);
			if (forms != null && !forms.equals("")) {
				
				Map<String,Object> map = JsonUtils.getMapFromJson(forms);
				
				// Keys are sale numbers, and the value "true" marks an upload already started.
				Object id = map.get(pd.getSaleNo());
				if (null != id && id.equals("true")) {
					vh.tv_upload_status.setVisibility(View.VISIBLE);
					vh.tv_upload_status.setTextColor(context.getResources().getColor(R.color.orange_sign));
					vh.tv_upload_status.setText("发送中...");
					vh.iv_xuchuan.setVisibility(View.GONE);
				} else {
					vh.tv_upload_status.setVisibility(View.GONE);
					vh.iv_xuchuan.setVisibility(View.VISIBLE);
					// The cache is read again at click time rather than reused from the bind, so
					// marks made since then by other rows are kept when the map is written back.
					vh.iv_xuchuan.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							
							String forms = LoginInfo.getFormCache(context);
							Map<String,Object> maps; 
							if (forms != null && !forms.equals("")) {
								maps = JsonUtils.getMapFromJson(forms);
							} else {
								maps = new HashMap<String,Object>();
							}
							//添加/修改销售单号
							maps.put(pd.getSaleNo(), "true");
							//保存cache
							LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
							
							Message msg = new Message();
							// arg1 10004 asks the handler to send this record, with arg2 holding
							// the position and obj the sale number. notifyDataSetChanged then
							// rebinds the row, which finds "true" in the cache and shows the
							// sending status.
							msg.arg1 = 10004;
							msg.arg2 = position;
							msg.obj = pd.getSaleNo();
							mHandler.sendMessage(msg);
							notifyDataSetChanged();
						}
					});
				}
			} else {
				// With an empty or missing cache no sale is marked, so the retry icon shows; its
				// click builds a new map if the cache is still empty.
				vh.tv_upload_status.setVisibility(View.GONE);
				vh.iv_xuchuan.setVisibility(View.VISIBLE);
				vh.iv_xuchuan.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						String forms = LoginInfo.getFormCache(context);
						Map<String,Object> maps; 
						if (forms != null && !forms.equals("")) {
							maps = JsonUtils.getMapFromJson(forms);
						} else {
							maps = new HashMap<String,Object>();
						}
						
						//添加/修改销售单号
						maps.put(pd.getSaleNo(), "true");
						//保存cache
						LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));
						
						Message msg = new Message();
						msg.arg1 = 10004;
						msg.arg2 = position;
						msg.obj = pd.getSaleNo();
						mHandler.sendMessage(msg);
						notifyDataSetChanged();
					}
				});
			}
		} else {
			vh.iv_xuchuan.setVisibility(View.GONE);
			vh.tv_upload_status.setVisibility(View.VISIBLE);
			// Audit states "0", "2" and "1" each set a label and colour; any other value leaves
			// the text and colour the recycled row already had.
			if (pd.getAuditState().equals("0")) {
				vh.tv_upload_status.setText("待确认");
				vh.tv_upload_status.setTextColor(context.getResources().getColor(R.color.leave_type_color));
			} else if (pd.getAuditState().equals("2")) {
				vh.tv_upload_status.setText("已驳回");
				vh.tv_upload_status.setTextColor(context.getResources().getColor(R.color.orange_sign));
			} else if (pd.getAuditState().equals("1")) {
				vh.tv_upload_status.setText("已确认");
				vh.tv_upload_status.setTextColor(context.getResources().getColor(R.color.top_title));
			}
		}
		return convertView;
	}
}
