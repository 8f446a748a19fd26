package cn.mellerex.sales.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Gallery adapter for photo paths; a path holding "(" carries a server photo id, others are local
 * files.
 */
public class ImageAdapter extends BaseAdapter {
	private List<String> mPicList;
	private Activity context;
	/**
	 * Default thumbnail size in pixels until SetSize is called.
	 */
	private int width = 160;
	private int height = 160;
	private String sign;
	private String typeid;
	public int pos;
	String imgFile;
	/** Inflater. */
	private LayoutInflater mInflater;
	private Gallery gallery ;
	
	public ImageAdapter(Activity context, List<String> picList, Gallery gallery, String sign,String typeid) {
		this.mPicList = picList;
		this.context = context;
		this.gallery = gallery;
		this.sign = sign;
		this.typeid = typeid;
		this.mInflater = LayoutInflater.from(context);
	}

	public void SetSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return mPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
			holder.btn_deletephoto = (Button) convertView.findViewById(R.id.btn_deletephoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept as a field, so it holds only the path of the last bound row.
		imgFile = mPicList.get(position);
		// 加载图片
		try {
			// Paths are turned into file URIs; a failure to start loading is ignored and the
			// default image stays.
			ImageLoader.getInstance().displayImage("file:///" + imgFile, holder.image,ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
			
		} catch (Exception e) {
		}
		// Sign "3" hides the delete button, but nothing shows it again on a recycled row.
		if(sign.equals("3")){
			holder.btn_deletephoto.setVisibility(View.GONE);
		}
		
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		holder.btn_deletephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(context)
				.setTitle(R.string.str_tishi)
				.setMessage(R.string.delphoto)
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pos = position;
						String path = mPicList.get(position);
						if(path.contains("(")){
							// For "(7)x.jpg" the id is "7" and the file name "x.jpg", both sent to
							// the server.
							String pid = path.substring(path.indexOf("(")+1, path.indexOf(")"));
							String fileName = path.substring(path.indexOf(")")+1, path.length());
							deletePhoto(pid,typeid,fileName,position);						
						}else{
							File file = new File(path);
							// A local entry is removed from the list only if its file still exists
							// on disk.
							if (file.exists()) {
								file.delete();
								// Removes from Constant.photoList, not mPicList; the count only
								// updates when both are the same list.
								Constant.photoList.remove(position);
								notifyDataSetChanged();
							}
						}
					}
				}).show();
			}
		});

		return convertView;
	}
	
	private void deletePhoto(String photoid,String typeid,String fileName,int position){

		pos = position;
		ProgressDialogTools.create(context, "正在删除图片");
		ProgressDialogTools.show();
		String url = String.format(Constant.DELETEPHOTO_URL,LoginInfo.getSessionId(context), photoid, typeid, fileName);
		DebugLog.d("删除图片url="+url);
		HttpClient httpClient=new HttpClient(context);
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				DebugLog.d("删除图片result="+content);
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
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 600:
				// After the server confirms, the local copy is deleted and the entry removed,
				// again only when the file exists.
				String path = mPicList.get(pos);
				ToastUtils.showMsgShort(context, "图片删除成功");
				File file = new File(path);
				if (file.exists()) {
					file.delete();
					Constant.photoList.remove(pos);
					notifyDataSetChanged();
				}
				break;
			case 601:
				ToastUtils.showMsgShort(context, (String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	public class ViewHolder {
		public ImageView image;
		public Button btn_deletephoto;
	}
}
