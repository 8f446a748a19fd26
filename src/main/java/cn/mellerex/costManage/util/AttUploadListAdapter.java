/*
 * Lists attachment paths with a delete button per row and removes an entry after the user
 * confirms. An entry containing "(" counts as uploaded: the text between "(" and ")" is sent as an
 * id in a delete request, and the row goes only when mHandler receives the success code. Any other
 * entry is removed at once. Either way the entry is dropped from the list, the OnRemoveFile
 * listener gets the position and the view refreshes.
 */
package cn.mellerex.costManage.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.util.List;

public class AttUploadListAdapter extends BaseAdapter {	

	private Activity context;
	private List<String> list = null;
	private LayoutInflater inflater = null;
	/**
	 * Position of the entry being deleted. It is set before the request and read by mHandler, and
	 * a later deletion overwrites it.
	 */
	public int pos;
	private OnRemoveFile listener;
	
	public AttUploadListAdapter(Activity context,List<String> list,OnRemoveFile listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.billaudit_att_upload_item,null);
			holder.delete_att = (ImageView) convertView.findViewById(R.id.att_upload_delete);
			holder.att_name = (TextView) convertView.findViewById(R.id.att_upload_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String name = list.get(position);
		
		// For "(42)report.pdf" the text after the first ")" is shown, giving "report.pdf".
		// Otherwise the part after the last "/" is shown, so "/a/b/c.jpg" gives "c.jpg".
		if(name.contains("(")){
			name = name.substring(name.indexOf(")")+1, name.length());
		}else{
			name = name.substring(name.lastIndexOf("/")+1, name.length());
		}
		holder.att_name.setText(name);
		// A new listener is set on each bind, so a recycled row deletes its current position
		// rather than the one it was built for.
		holder.delete_att.setOnClickListener(new OnDeleteAttListener(position));
		return convertView;
	}
	
	class ViewHolder {
		TextView att_name;
		ImageView delete_att;
	}
	
	class OnDeleteAttListener implements View.OnClickListener{

		private int position;
		
		public OnDeleteAttListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			showAlertDialog("确定要删除该附件？",position);
		}	
	}
	
	private void showAlertDialog(String msg,final int position) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pos = position;
						String path = list.get(position);
						if(path.contains("(")){
							// The id runs from just after the first "(" up to the first ")".
							String pid = path.substring(path.indexOf("(")+1, path.indexOf(")"));
							deleteAttach(pid,position);
						}else{
							// The list is changed first so the listener and the refresh both see
							// the new contents.
							list.remove(position);
							listener.onRemove(position);
							notifyDataSetChanged();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	private void deleteAttach(String photoid,int position){

		pos = position;
		ProgressDialogTools.create(context, "正在删除附件");
		ProgressDialogTools.show();
		// The URL format receives the session id and the attachment id, in that order.
		String url = String.format(Constant.DeleteAtta_URL,LoginInfo.getSessionId(context), photoid);
		DebugLog.d("删除附件url="+url);
		HttpClient httpClient=new HttpClient(context);
		// SUCESS maps to 600, and FAILED maps to 601 with the response text attached. Any other
		// result leaves what at 0, which mHandler ignores. The finally block stops the progress
		// dialog and posts the message in every case, including after the catch sets 605 and
		// returns.
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				DebugLog.d("删除附件result="+content);
				Message msg=new Message();
				
				try {
					switch (httpResultCode) {
					case SUCESS:
						msg.what = 600;
						break;
					case FAILED:
						msg.what = 601;
						msg.obj = content;
						break;
					default:
						break;
					}
					
				} catch (Exception e) {
					msg.what = 605;
					return;
				} finally{
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Handles messages on the thread that created the adapter. On 600 it removes the entry at pos,
	 * informs the listener and refreshes. On 601 it shows the server text in a toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 600:
				ToastUtils.showMsgShort(context, "图片删除成功");
				list.remove(pos);
				listener.onRemove(pos);
				notifyDataSetChanged();
				break;
			case 601:
				ToastUtils.showMsgShort(context, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
}
