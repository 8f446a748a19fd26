/*
 * Shows a list of image file paths as fixed-size thumbnails in a gallery, each with a delete
 * button that asks for confirmation first. Paths of the form "(id)name" are deleted on the server
 * through deletePhoto, whose HTTP callback posts a result message to mHandler. Plain paths are
 * deleted from local storage at once. Both routes remove the entry from Constant.photoList at the
 * clicked index and refresh the adapter. The field pos carries that index from the dialog to the
 * handler, so it must be set before the request is sent.
 */
package cn.mellerex.report.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	String imgFile;
	private LayoutInflater mInflater;
	private List<String> mPicList;
	private int width = 160;
	private int height = 160;
	private Activity context;
	private String typeid;
	private Gallery gallery;
	private String sign;
	/**
	 * Index of the photo being deleted. The confirm callback sets it, and mHandler reads it when
	 * the server reply arrives.
	 */
	public int pos;
	/**
	 * Bound to the thread that created the adapter, so results posted from the HTTP callback touch
	 * the list and views there. Code 600 means success; 601 means failure and carries the server's
	 * text in obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 600: {
				// After the server confirms, the local copy at the stored path is removed too. The
				// list entry is dropped only if that file exists.
				String path = mPicList.get(pos);

				ToastUtils.showMsgShort(context, "图片删除成功");
				File file = new File(path);
				if (file.exists()) {
					file.delete();
					Constant.photoList.remove(pos);
					notifyDataSetChanged();
				}
			}
				break;
			case 601:
				ToastUtils.showMsgShort(context, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	public ImageAdapter(Activity context, List<String> picList,
			Gallery gallery, String sign, String typeid) {

		mPicList = picList;
		this.context = context;
		this.gallery = gallery;
		this.sign = sign;
		this.typeid = typeid;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Applies to thumbnails laid out by later getView calls.
	 */
	public void SetSize(int width, int height) {
		this.width = width;
		this.height = height;

	}

	public int getCount() {
		return mPicList.size();
	}

	/**
	 * Returns the index itself rather than the path.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.billaudit_image, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.thumbnailImageView);
			holder.btn_deletephoto = (Button) convertView
					.findViewById(R.id.btn_deletephoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imgFile = mPicList.get(position).toString();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image bounds. The second decode below, with sample size
		// 1, loads the full-resolution bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		// If decoding runs out of memory, the error is swallowed and a recycled view keeps the
		// bitmap it showed before.
		try {
			Bitmap bm = BitmapFactory.decodeFile(imgFile, opts);

			holder.image.setImageBitmap(bm);
		} catch (OutOfMemoryError err) {

		}
		// With sign "3" the delete button is hidden, so the gallery can only be viewed.
		if (sign.equals("3")) {
			holder.btn_deletephoto.setVisibility(View.GONE);
		}
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));

		holder.btn_deletephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.str_tishi)
						.setMessage(R.string.delphoto)
						.setNegativeButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Saved so the handler knows which entry to remove once
										// the server replies.
										pos = position;
										String path = mPicList.get(position);
										// A path like "(42)a.jpg" yields pid "42" and fileName
										// "a.jpg", which are sent to the server together with
										// typeid.
										if (path.contains("(")) {
											String pid = path.substring(path
													.indexOf("(") + 1, path
													.indexOf(")"));
											String fileName = path.substring(
													path.indexOf(")") + 1, path
															.length());
											deletePhoto(pid, typeid, fileName,
													position);
										} else {
											// Local-only photos are deleted without any network
											// call.
											File file = new File(path);
											if (file.exists()) {
												file.delete();
												Constant.photoList
														.remove(position);
												notifyDataSetChanged();
											}
										}

									}
								}).show();

			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public Button btn_deletephoto;
	}

	private void deletePhoto(String photoid, String typeid, String fileName,
			int position) {
		this.pos = position;
		ProgressDialogTools.create(context, "正在删除图片");
		ProgressDialogTools.show();
		// The format string takes the session id, photo id, type id and file name, in that order.
		String url = String.format(Constant.DELETEPHOTO_URL,
				LoginInfo.getSessionId(context), photoid, typeid, fileName);
		DebugLog.d("删除图片url=" + url);
		HttpClient httpClient = new HttpClient(context);

		httpClient.get(url, new HttpClient.HttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String result) {
				DebugLog.d("删除图片result=" + result);
				Message msg = new Message();
				// Any other result code leaves what at 0, which the handler ignores.
				try {
					switch (httpResultCode) {
					case SUCESS:
						msg.what = 600;
						break;
					case FAILED:
						msg.what = 601;
						msg.obj = result;
						break;
					default:
						break;
					}
				} catch (Exception e) {
					msg.what = 605;
				} finally {
					// Runs in every case, so the progress dialog closes and the handler always
					// receives a message.
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
				}
			}
		});
	}

}
