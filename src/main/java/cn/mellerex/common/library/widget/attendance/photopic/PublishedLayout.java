/*
 * Keeps a camera-only photo list for an attendance punch, with paths in the static PhotoBimp.drr
 * and thumbnails in a static map keyed by path, so both outlive any one instance of this view.
 * photo() reserves a file and starts the camera, and the screen must then forward the result to
 * handleActivityResult, which compresses the capture and appends the new path. The grid adapter
 * reads PhotoBimp.drr directly on every bind, so each change is shown just by notifying the
 * adapter.
 */
package cn.mellerex.common.library.widget.attendance.photopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.BitmapUtils;
import cn.mellerex.common.library.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo grid of an attendance punch: photos come from the camera only, their paths are kept in
 * PhotoBimp.drr. The screen passes its onActivityResult for TAKE_PICTURE to handleActivityResult.
 */
public class PublishedLayout extends LinearLayout {

	/** 拍照的请求码 */
	public final int TAKE_PICTURE = 0x5311;
	/** 选图的请求码 */
	public final int TAKE_PHOTO = 0x5312;
	/** 最多照片数 */
	private static final int MAX_PHOTO = 5;

	/** 拍照中的照片文件（Activity 可能在拍照时被回收） */
	private static String cameraFilePath;

	/** 缩略图，按路径 */
	private static Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	private Context mContext;
	private GridAdapter adapter;

	public PublishedLayout(Context context) {
		super(context);
		init(context);
	}

	public PublishedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		GridView gridView = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// An AT_MOST spec with a huge size lets the grid measure every row instead of
				// scrolling inside itself; with at most five cells in four columns that means one
				// or two rows.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
			}
		};
		gridView.setNumColumns(4);
		gridView.setVerticalSpacing(8);
		gridView.setHorizontalSpacing(8);
		gridView.setSelector(R.color.transparent);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Shows any paths already left in the static list by an earlier instance.
		reload();
	}

	public List<String> getBimpDrr() {
		return PhotoBimp.drr;
	}

	/**
	 * 拍照
	 */
	public void photo() {
		// The limit counts only PhotoBimp.drr, so with five paths no camera is started.
		if (PhotoBimp.drr.size() >= MAX_PHOTO) {
			ToastUtils.showMsgShort(mContext, "最多只能拍" + MAX_PHOTO + "张照片");
			return;
		}
		File dir = new File(WorkAssistConstant.TAKE_PHOTOS_IMAGE);
		dir.mkdirs();
		// The capture is written to this timestamped file, because the camera is handed it as
		// EXTRA_OUTPUT below.
		File file = new File(dir, "ATT_" + System.currentTimeMillis() + ".jpg");
		// Kept static so the path is still there when the result comes back to a recreated screen;
		// if the process itself was lost it is null, and handleActivityResult shows the error
		// toast.
		cameraFilePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) mContext).startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * 拍照返回：照片压缩后加入 PhotoBimp.drr 并显示
	 */
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || requestCode != TAKE_PICTURE) {
			return;
		}
		String path = cameraFilePath;
		// The path is used up by one result, so a second result for the same request finds null
		// and shows the error toast.
		cameraFilePath = null;
		// A missing file means the camera wrote nothing, for example when it failed after
		// returning RESULT_OK.
		if (path == null || !new File(path).exists()) {
			ToastUtils.showMsgShort(activity, activity.getString(R.string.str_get_photo_error_tip));
			return;
		}
		// The path that BitmapUtils.compress returns is what gets stored, not the raw capture.
		String compressed = compress(path);
		// The size is checked again because the list may have changed while the camera was open,
		// and contains() keeps the same path from being listed twice.
		if (PhotoBimp.drr.size() < MAX_PHOTO && !PhotoBimp.drr.contains(compressed)) {
			PhotoBimp.drr.add(compressed);
		}
		reload();
	}

	/**
	 * 清除所有照片并回收缩略图
	 */
	public void delDate() {
		PhotoBimp.drr.clear();
		adapter.notifyDataSetChanged();
		// The map is static, so this frees the thumbnails of every instance; later binds decode
		// them again through getThumbnail.
		for (Bitmap bitmap : thumbnails.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		thumbnails.clear();
	}

	/**
	 * 显示 PhotoBimp.drr 中的照片
	 */
	private void reload() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 界面恢复时（如 onRestoreInstanceState 改了 PhotoBimp.drr）重新显示
		if (visibility == View.VISIBLE) {
			reload();
		}
	}

	/**
	 * Returns the cached thumbnail, or decodes and caches a new one when the entry is missing or
	 * was recycled by delDate.
	 */
	private static Bitmap getThumbnail(String path) {
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapUtils.decodeSampled(path, 240);
			thumbnails.put(path, bitmap);
		}
		return bitmap;
	}

	private static String compress(String path) {
		return BitmapUtils.compress(path,
				new File(new File(path).getParentFile(), "ATT_C" + System.currentTimeMillis() + ".jpg"));
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = PhotoBimp.drr.size();
			// Adds one trailing add cell while below MAX_PHOTO: three photos give four cells, the
			// last one the add button, while five photos give five cells and no add button.
			return count < MAX_PHOTO ? count + 1 : count;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_published_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.published_item_image);
			ImageView delete = (ImageView) convertView.findViewById(R.id.published_item_delete);
			// Positions inside the list are photo cells, and the one position past the end is the
			// add cell.
			if (position < PhotoBimp.drr.size()) {
				image.setImageBitmap(getThumbnail(PhotoBimp.drr.get(position)));
				delete.setVisibility(View.VISIBLE);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<ImageDataCard> cards = new ArrayList<ImageDataCard>();
						for (String path : PhotoBimp.drr) {
							ImageDataCard card = new ImageDataCard();
							card.fileName = "file:///" + path;
							cards.add(card);
						}
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putExtra("imageDataCards", (Serializable) cards);
						intent.putExtra("imagePosition", position);
						mContext.startActivity(intent);
					}
				});
			} else {
				image.setImageResource(R.drawable.lib_photo_add);
				delete.setVisibility(View.GONE);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						photo();
					}
				});
			}
			// The delete listener is set on every cell, but the add cell's button is GONE; the
			// size check covers a cell bound before the list shrank.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < PhotoBimp.drr.size()) {
						// remove(int) removes by index, and the notify drops the cell and brings
						// back the add cell if the list was full.
						PhotoBimp.drr.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}
}
