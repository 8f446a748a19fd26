/*
 * Inflates a list layout with an add button that opens the system file chooser from the hosting
 * Activity. Picked content Uris are resolved to file paths, or copied into the attachment download
 * folder when no existing path is found. Each row's delete button edits the matching list and
 * rebuilds all rows through refresh, which also sets this control's and the related view's
 * visibility from the total count.
 */
package cn.mellerex.common.library.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Attachment list of a form: the record's server attachments (setOutFile) and local files the
 * user picks (getFileList); removing a server attachment keeps its id in getDelAttach. The screen
 * passes its onActivityResult for ATTACH_REQUEST to handleActivityResult.
 */
public class AttachmentControl extends LinearLayout {

	/** 选择附件的请求码 */
	public final int ATTACH_REQUEST = 0x5321;

	private Activity mContext;
	private LinearLayout ly_list;
	private TextView tv_add;
	private View relatedView;
	/**
	 * -1 by default, which leaves the control visible when it is empty; only 0 hides it.
	 */
	private int hideView = -1;
	/** 选择的本地文件路径 */
	private List<String> fileList = new ArrayList<String>();
	/** 服务器上已有的附件 */
	private List<AttachmentInfo> outFiles = new ArrayList<AttachmentInfo>();
	/** 删除的服务器附件 id */
	private List<String> delAttach = new ArrayList<String>();

	public AttachmentControl(Context context) {
		super(context);
		init(context);
	}

	public AttachmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity, since selection is started with startActivityForResult
		// on it; any other context fails this cast.
		mContext = (Activity) context;
		setOrientation(VERTICAL);
		View view = LayoutInflater.from(context).inflate(R.layout.lib_attachment_control, this, true);
		ly_list = (LinearLayout) view.findViewById(R.id.attachment_list);
		tv_add = (TextView) view.findViewById(R.id.attachment_add);
		tv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoFromWrapper(ATTACH_REQUEST);
			}
		});
	}

	public List<String> getFileList() {
		return fileList;
	}

	public List<String> getDelAttach() {
		return delAttach;
	}

	/**
	 * 关联的添加附件按钮：有附件时隐藏
	 */
	public void setRelatedView(View relatedView) {
		this.relatedView = relatedView;
		refresh();
	}

	/**
	 * 0：没有附件时隐藏本控件并显示关联的按钮
	 */
	public void setHideView(int hideView) {
		this.hideView = hideView;
		refresh();
	}

	/**
	 * 显示记录已有的附件
	 */
	public void setOutFile(List<AttachmentInfo> files) {
		// Replaces the server attachments but keeps local picks and recorded deletions.
		outFiles.clear();
		if (files != null) {
			outFiles.addAll(files);
		}
		refresh();
	}

	/**
	 * 打开文件选择
	 */
	public void selectPhotoFromWrapper(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The result comes back through the Activity's onActivityResult with this requestCode, and
		// handleActivityResult accepts it only when it equals ATTACH_REQUEST.
		mContext.startActivityForResult(Intent.createChooser(intent, "选择附件"), requestCode);
	}

	/**
	 * 选择文件返回：加入附件列表
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, cancelled picks and empty results, so the Activity can pass
		// every result through.
		if (requestCode != ATTACH_REQUEST || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		if (path == null) {
			ToastUtils.showMsgShort(mContext, "获取附件失败");
			return;
		}
		// Duplicates are found by resolved path, so picking the same file twice shows a toast and
		// adds no second row.
		if (fileList.contains(path)) {
			ToastUtils.showMsgShort(mContext, "该附件已添加");
			return;
		}
		fileList.add(path);
		refresh();
	}

	/**
	 * Uri 转为文件路径；取不到路径时复制到附件目录
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String name = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The DATA column gives a direct path on providers that expose it; DISPLAY_NAME is
				// kept as the file name for a copy.
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0) {
					path = cursor.getString(dataIndex);
				}
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex >= 0) {
					name = cursor.getString(nameIndex);
				}
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A listed path is used only if a file exists there; otherwise the content is copied.
		if (path != null && new File(path).exists()) {
			return path;
		}
		if (name != null) {
			// Keeps only the last path element of the display name, so "a/b.pdf" becomes "b.pdf"
			// and the copy lands directly in the attachment folder.
			name = new File(name).getName();
		}
		// Empty, "." and ".." names are replaced by the Uri's last segment, or by the current time
		// in milliseconds when the Uri has none.
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis())
					: new File(uri.getLastPathSegment()).getName();
		}
		try {
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = new File(new File(WorkAssistConstant.AttachmentDown), name);
			// FileUtils.copy creates the folder if needed and closes the stream; a failed copy
			// gives null, which the caller reports with a toast.
			return FileUtils.copy(in, file) ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 重新列出附件，按数量显示或隐藏本控件和关联按钮
	 */
	private void refresh() {
		// Rebuilds every row on each change, server attachments first and then local files.
		ly_list.removeAllViews();
		for (final AttachmentInfo info : outFiles) {
			addRow(info.getTitle(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is recorded only when present, so getDelAttach lists each removed
					// server attachment that has one.
					outFiles.remove(info);
					if (info.getId() != null) {
						delAttach.add(info.getId());
					}
					refresh();
				}
			});
		}
		for (final String path : fileList) {
			addRow(new File(path).getName(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					fileList.remove(path);
					refresh();
				}
			});
		}
		int count = outFiles.size() + fileList.size();
		// With attachments, the control shows and the related view hides; when it is empty, only
		// hideView 0 reverses this, and otherwise visibility is left unchanged.
		if (count > 0) {
			setVisibility(View.VISIBLE);
			if (relatedView != null) {
				relatedView.setVisibility(View.GONE);
			}
		} else if (hideView == 0) {
			setVisibility(View.GONE);
			if (relatedView != null) {
				relatedView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addRow(String name, OnClickListener deleteListener) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.lib_attachment_item, ly_list, false);
		((TextView) row.findViewById(R.id.attachment_item_name)).setText(name);
		((ImageView) row.findViewById(R.id.attachment_item_delete)).setOnClickListener(deleteListener);
		ly_list.addView(row);
	}
}
