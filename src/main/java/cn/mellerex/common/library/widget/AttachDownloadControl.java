/*
 * Shows a list of attachments with one row per entry and a file-type icon. Tapping a row opens the
 * file if it is already on disk, or asks FileLoadIntentService to download it. init inflates the
 * container once, and setFileData rebuilds all rows from the list it is given. Each row has its
 * own ResultReceiver that the service calls with a result code; this re-enables the row and shows
 * a toast. setAttachmentViewShow only takes effect on the next setFileData call.
 */
package cn.mellerex.common.library.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.common.library.service.FileLoadIntentService;
import cn.mellerex.common.library.utils.CallOtherOpeanFile;
import cn.mellerex.common.library.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class AttachDownloadControl extends LinearLayout {

	/**
	 * Result code for success; the row receiver checks for it to re-enable the row and show the
	 * finished toast.
	 */
	public static final int ATTACH_REQUEST = 11;
	private Activity mContext;
	private boolean isShow = true;
	private TextView tv_attachment;
	private LinearLayout ly_attachment;

	public AttachDownloadControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires an Activity context, because mContext is later used to start the
		// service and show toasts.
		init((Activity) context, attrs);
	}

	public AttachDownloadControl(Context context) {
		super(context);
	}

	/**
	 * 初始化
	 * 
	 * @param attrs
	 */
	private void init(Activity context, AttributeSet attrs) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.common_attach_download_notification, null);
		tv_attachment = (TextView) view.findViewById(R.id.tv_attachment);
		ly_attachment = (LinearLayout) view.findViewById(R.id.ly_attachment);
		addView(view);
	}

	/**
	 * 是否显示附件数量
	 * 
	 * @param flag
	 */
	public void setAttachmentViewShow(boolean flag) {
		this.isShow = flag;
	}

	/**
	 * 设置资料
	 * 
	 * @param filelist
	 */
	public void setFileData(List<AttachmentInfo> filelist) {
		// This flag only controls the count label; rows are built either way. With three entries
		// the label reads "附件:共3个".
		if (!this.isShow) {
			tv_attachment.setVisibility(View.GONE);
		} else {
			tv_attachment.setVisibility(View.VISIBLE);
			tv_attachment.setText("附件:" + "共" + filelist.size() + "个");
		}
		// Clearing first stops a repeated call from adding duplicate rows.
		ly_attachment.removeAllViews();
		for (int i = 0; i < filelist.size(); i++) {
			final AttachmentInfo attachment = filelist.get(i);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(
					R.layout.common_attachment_detailitem, null);
			TextView tv_filename = (TextView) view.findViewById(R.id.tv_filename);
			tv_filename.setText(attachment.getTitle());
			String filenameString = attachment.getTitle();
			// Takes the text after the last dot. With no dot, lastIndexOf is -1, so the whole
			// title becomes the suffix and gets the default icon. Matching is case-sensitive, so
			// "PDF" also gets the default icon.
			String suffix = filenameString.substring(
					filenameString.lastIndexOf(".") + 1, filenameString.length());
			Drawable rightDrawable = getResources().getDrawable(R.drawable.work);
			if (suffix.equals("pdf")) {
				rightDrawable = getResources().getDrawable(R.drawable.pdf);
			} else if (suffix.equals("doc") || suffix.equals("docx")) {
				rightDrawable = getResources().getDrawable(R.drawable.work);
			} else if (suffix.equals("ppt") || suffix.equals("pptx")) {
				rightDrawable = getResources().getDrawable(R.drawable.ppt);
			} else if (suffix.equals("xls") || suffix.equals("xlsx")) {
				rightDrawable = getResources().getDrawable(R.drawable.xls);
			} else if (suffix.equals("zip") || suffix.equals("rar")) {
				rightDrawable = getResources().getDrawable(R.drawable.zip);
			} else if (suffix.equals("bmp") || suffix.equals("jpg")
					|| suffix.equals("png") || suffix.equals("gif")) {
				rightDrawable = getResources().getDrawable(R.drawable.jpgpng);
			}
			// The left bound is 10, so the drawn icon is 10 pixels narrower than its minimum
			// width.
			rightDrawable.setBounds(10, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			tv_filename.setCompoundDrawables(rightDrawable, null, null, null);
			ResultReceiver receiver = new ResultReceiver(null) {	
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					switch (resultCode) {
					case ATTACH_REQUEST: // 请求相应
						view.setClickable(true);
						ToastUtils.showMsgShort(mContext, "附件"
								+ attachment.getTitle() + "下载完毕");
						break;
					// Code 12 shows the failure toast. Both handled codes make the row tappable
					// again; other codes are ignored.
					case 12:
						ToastUtils.showMsgShort(mContext, "附件"
								+ attachment.getTitle() + "下载失败");
						view.setClickable(true);
						break;
					default:
						break;
					}
				}
			};
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only the last path segment of the title is used as the save name, so a full
					// path and a bare name map to the same downloaded file.
					String downName = new File(attachment.getTitle()).getName();
					File file = new File(
							WorkAssistConstant.AttachmentDown,
							downName);
					// Checks the download folder first, then the title read as a path; a download
					// starts only if neither file exists.
					if (file.exists()) {
						CallOtherOpeanFile.openFile(mContext, file);
					} else {
						File localFile = new File(attachment.getTitle());
						if (localFile.exists()) {
							CallOtherOpeanFile.openFile(mContext, localFile);
						} else {
							Intent intent = new Intent(mContext,
									FileLoadIntentService.class);
							intent.putExtra("url", attachment.getFileName());
							intent.putExtra("fileName", downName);
							intent.putExtra("downPath",
									WorkAssistConstant.AttachmentDown);
							intent.putExtra("receiver", receiver);
							mContext.startService(intent);
							// Disabling the row blocks repeat taps until the receiver reports
							// success or failure.
							view.setClickable(false);
						}
					}
				}
			});
			ly_attachment.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
