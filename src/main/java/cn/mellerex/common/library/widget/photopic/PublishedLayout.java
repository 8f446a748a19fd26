/*
 * Manages a form's picture grid, with state in static fields shared across instances: PhotoBimp
 * lists plus cameraFilePath, signKey and bmpPaths, where bmpPaths[i] is the path of
 * PhotoBimp.bmp[i]. A tap goes through startTakeThePhoto, which opens the viewer or a
 * camera/gallery dialog, and the screen then forwards the result to handleActivityResultForList.
 * That method turns the result into file paths, compresses them, appends them to PhotoBimp.drr and
 * calls loading(). loading() decodes thumbnails on the calling thread and then, on the main
 * thread, replaces bmp and bmpPaths together, refreshes the grid and visibility, and calls the
 * FinishBitmapLoadingListener. Grid positions run over server pictures first, then new pictures,
 * then an optional add cell.
 */
package cn.mellerex.common.library.widget.photopic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.BitmapUtils;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a form: takes photos with the camera or picks them from the gallery, keeps the
 * new pictures' paths in PhotoBimp.drr (PhotoBimp.bmp holds their thumbnails) and shows the
 * record's server pictures (PhotoBimp.pictures) in front of them. The screen passes its
 * onActivityResult for TAKE_PICTURE and TAKE_PHOTO to handleActivityResult.
 */
public class PublishedLayout extends LinearLayout {

	/** 拍照的请求码 */
	public final int TAKE_PICTURE = 0x5301;
	/** 从相册选择的请求码 */
	public final int TAKE_PHOTO = 0x5302;

	/** 拍照中的照片文件（Activity 可能在拍照时被回收） */
	private static String cameraFilePath;
	/** 本次拍照的标识，回调时作为 "sign" 返回 */
	private static String signKey;
	/** PhotoBimp.bmp 中各缩略图对应的路径 */
	private static List<String> bmpPaths = new ArrayList<String>();

	private Context mContext;
	private TextView titleView;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Bound to the main looper so runOnMain can post work from any thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Picks the default limit in getMaxPhoto: 2 gives nine photos, any other value gives five.
	 */
	private int sign = 1;
	/**
	 * A value of zero or less means no explicit limit, so sign decides.
	 */
	private int maxPhoto = -1;
	private String choose_original = "0";
	/**
	 * Only 0 has an effect: with no photos, refreshNow hides this view and shows relatedView.
	 */
	private int hideView = -1;
	private boolean alwaysHide = false;
	/**
	 * Set by the last handleActivityResultForList call; false keeps the view GONE on every later
	 * refresh.
	 */
	private boolean showView = true;
	private View relatedView;
	/**
	 * Counted by getPhotoCount toward the limit, but never shown in this grid.
	 */
	private List<ImageDataCard> selectedImageItems;
	private FinishBitmapLoadingListener finishListener;
	/**
	 * When false, the add cell and delete buttons are hidden and no new photos can be added, but
	 * existing ones can still be opened.
	 */
	private boolean enabled = true;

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
		setOrientation(HORIZONTAL);
		titleView = new TextView(context);
		titleView.setTextColor(getResources().getColor(R.color.duanhei));
		titleView.setVisibility(View.GONE);
		addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		gridView = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 放在 ScrollView 中时全部展开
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
		// Width 0 with weight 1 gives the grid all the room left after the title.
		addView(gridView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public List<String> getBimpDrr() {
		return PhotoBimp.drr;
	}

	/**
	 * 照片类型：2 最多9张，其他最多5张（setMAX_PHOTO 优先）
	 */
	public void setSign(int sign) {
		this.sign = sign;
		// Refreshes because the limit decides whether the add cell is shown.
		refresh();
	}

	public void setMAX_PHOTO(int max) {
		this.maxPhoto = max;
		refresh();
	}

	/**
	 * "1" 保留原图，其他压缩后保存
	 */
	public void setChoose_original(String choose_original) {
		this.choose_original = choose_original;
	}

	/**
	 * 0：没有照片时隐藏本控件并显示关联的按钮
	 */
	public void setHideView(int hideView) {
		this.hideView = hideView;
		refresh();
	}

	/**
	 * 关联的拍照按钮：有照片时隐藏
	 */
	public void setRelatedView(View relatedView) {
		this.relatedView = relatedView;
		refresh();
	}

	/**
	 * 始终不显示本控件（照片由调用者自己显示）
	 */
	public void setAlwaysHide(boolean alwaysHide) {
		this.alwaysHide = alwaysHide;
		refresh();
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 调用者已有的照片，计入最多张数
	 */
	public void setSelectedImageItems(List<ImageDataCard> items) {
		this.selectedImageItems = items;
	}

	public void setFinishListener(FinishBitmapLoadingListener listener) {
		this.finishListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
		refresh();
	}

	private int getMaxPhoto() {
		// For example, setMAX_PHOTO(3) gives 3 whatever sign is, while with maxPhoto -1 and sign 2
		// the limit is 9.
		if (maxPhoto > 0) {
			return maxPhoto;
		}
		return sign == 2 ? 9 : 5;
	}

	private int getPhotoCount() {
		// Example: 2 server pictures, 1 new one and 2 selected items give 5, which already reaches
		// the default limit of 5.
		int count = PhotoBimp.pictures.size() + PhotoBimp.drr.size();
		if (selectedImageItems != null) {
			count += selectedImageItems.size();
		}
		return count;
	}

	/**
	 * 点击第 position 张：已有照片时查看，否则拍照或从相册选择
	 */
	public void startTakeThePhoto(int position) {
		startTakeThePhoto(position, null);
	}

	public void startTakeThePhoto(int position, String key) {
		// The check leaves out selectedImageItems because only server and new pictures have grid
		// positions; it runs before the enabled check, so viewing still works when disabled.
		if (position < PhotoBimp.pictures.size() + PhotoBimp.drr.size()) {
			showPicture(position);
			return;
		}
		if (!enabled) {
			return;
		}
		if (getPhotoCount() >= getMaxPhoto()) {
			ToastUtils.showMsgShort(mContext, "最多只能添加" + getMaxPhoto() + "张照片");
			return;
		}
		// Stored statically so it can be returned as "sign" after the camera or gallery result
		// arrives.
		signKey = key;
		new AlertDialog.Builder(mContext).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							takePicture();
						} else {
							pickPhoto();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void takePicture() {
		File dir = new File(WorkAssistConstant.TAKE_PHOTOS_IMAGE);
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		cameraFilePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) mContext).startActivityForResult(intent, TAKE_PICTURE);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multiple selection is offered only on API 18 and up and only when more than one slot is
		// free: with a limit of 9 and a count of 7 there are 2 free slots, so it is allowed.
		if (Build.VERSION.SDK_INT >= 18 && getMaxPhoto() - getPhotoCount() > 1) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		((Activity) mContext).startActivityForResult(intent, TAKE_PHOTO);
	}

	private void showPicture(int position) {
		List<ImageDataCard> cards = new ArrayList<ImageDataCard>();
		// The cards follow the grid order (server pictures, then new ones), so imagePosition
		// points at the tapped picture.
		for (MediaImageItem item : PhotoBimp.pictures) {
			ImageDataCard card = new ImageDataCard();
			card.id = item.imageId;
			card.fileName = item.imagePath;
			cards.add(card);
		}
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

	/**
	 * 拍照、选图返回：照片加入 PhotoBimp.drr 并显示
	 */
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		handleActivityResultForList(activity, requestCode, resultCode, data, true);
	}

	/**
	 * 同 handleActivityResult；isShowView 为 false 时照片只交给 FinishBitmapLoadingListener，不在本控件显示
	 */
	public void handleActivityResultForList(Activity activity, int requestCode, int resultCode, Intent data,
			boolean isShowView) {
		// Cancelled results return without any toast.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		if (requestCode == TAKE_PICTURE) {
			if (cameraFilePath != null && new File(cameraFilePath).exists()) {
				paths.add(cameraFilePath);
			}
			// The path is cleared whether or not the file exists, so each capture is handled once.
			cameraFilePath = null;
		} else if (requestCode == TAKE_PHOTO && data != null) {
			List<Uri> uris = new ArrayList<Uri>();
			// ClipData holds a multiple selection on API 16 and up; otherwise the single getData()
			// Uri is used.
			ClipData clipData = Build.VERSION.SDK_INT >= 16 ? data.getClipData() : null;
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
			for (Uri uri : uris) {
				// Uris that cannot be turned into a path are dropped; the toast below appears only
				// if all of them fail.
				String path = getPath(activity, uri);
				if (path != null) {
					paths.add(path);
				}
			}
		}
		if (paths.isEmpty()) {
			ToastUtils.showMsgShort(activity, activity.getString(R.string.str_get_photo_error_tip));
			return;
		}
		// The free room is worked out once: with a limit of 5, 3 photos and 4 picked, only the
		// first 2 are added and the limit toast is shown.
		int room = getMaxPhoto() - getPhotoCount();
		for (int i = 0; i < paths.size() && i < room; i++) {
			String path = paths.get(i);
			if (!"1".equals(choose_original)) {
				path = compress(path);
			}
			if (path != null && !PhotoBimp.drr.contains(path)) {
				PhotoBimp.drr.add(path);
			}
		}
		if (paths.size() > room) {
			ToastUtils.showMsgShort(activity, "最多只能添加" + getMaxPhoto() + "张照片");
		}
		// Remembered so later refreshes keep the choice made here.
		showView = isShowView;
		loading();
	}

	/**
	 * 相册返回的 Uri 转为文件路径；取不到路径时复制到拍照目录
	 */
	private String getPath(Context context, Uri uri) {
		// File Uris already carry a usable path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the media provider for the DATA column; any failure falls through to copying
			// the stream.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A path that is reported but missing on disk is treated like no path.
		if (path != null && new File(path).exists()) {
			return path;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File dir = new File(WorkAssistConstant.TAKE_PHOTOS_IMAGE);
			// The copy is named from the time and the current PhotoBimp.drr count.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + PhotoBimp.drr.size() + ".jpg");
			return FileUtils.copy(in, file) ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 压缩照片（长边不超过1280，按拍摄方向转正）后保存到拍照目录，返回新路径；失败时返回原路径
	 */
	private String compress(String path) {
		File dir = new File(WorkAssistConstant.TAKE_PHOTOS_IMAGE);
		dir.mkdirs();
		return BitmapUtils.compress(path,
				new File(dir, "IMG_C" + System.currentTimeMillis() + "_" + PhotoBimp.drr.size() + ".jpg"));
	}

	/**
	 * 生成 PhotoBimp.drr 中照片的缩略图并刷新显示，完成后通知 FinishBitmapLoadingListener；可在任意线程调用
	 */
	public void loading() {
		load(true);
	}

	private void load(final boolean notify) {
		// A snapshot of PhotoBimp.drr, so decoding works on a fixed list even if the static list
		// changes meanwhile.
		List<String> paths = new ArrayList<String>(PhotoBimp.drr);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String path : paths) {
			// bmpPaths lines up with PhotoBimp.bmp, so its index finds the thumbnail to reuse; the
			// bounds check covers the two lists being out of step.
			int index = bmpPaths.indexOf(path);
			Bitmap bitmap = index >= 0 && index < PhotoBimp.bmp.size() ? PhotoBimp.bmp.get(index) : null;
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapUtils.decodeSampled(path, 240);
			}
			bitmaps.add(bitmap);
		}
		final List<String> loadedPaths = paths;
		final List<Bitmap> loadedBitmaps = bitmaps;
		// The swap is done on the main thread because the adapter reads PhotoBimp.bmp while
		// binding.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// bmp and bmpPaths are replaced together so that removePicture's index lookup
				// stays valid.
				PhotoBimp.bmp.clear();
				PhotoBimp.bmp.addAll(loadedBitmaps);
				bmpPaths.clear();
				bmpPaths.addAll(loadedPaths);
				refreshNow();
				if (notify && finishListener != null) {
					Intent intent = new Intent();
					intent.putExtra("BimpDrr", new ArrayList<String>(PhotoBimp.drr));
					if (signKey != null) {
						intent.putExtra("sign", signKey);
					}
					finishListener.finishLoading(intent);
				}
			}
		});
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 界面恢复时（如 onRestoreInstanceState 改了 PhotoBimp.drr）重新显示
		if (visibility == View.VISIBLE && !bmpPaths.equals(PhotoBimp.drr)) {
			load(false);
		}
	}

	/**
	 * 清除所有照片并回收缩略图
	 */
	public void delDate() {
		// The lists are cleared on the calling thread, and the old bitmaps are recycled only after
		// refreshNow has told the adapter the lists are empty.
		final List<Bitmap> old = clearData();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				refreshNow();
				for (Bitmap bitmap : old) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		});
	}

	/**
	 * 清除所有照片，不回收缩略图
	 */
	public void delDateWithoutRecover() {
		// Unlike delDate, the dropped thumbnails are not recycled.
		clearData();
		refresh();
	}

	/**
	 * 清除所有照片并重新显示关联的拍照按钮
	 */
	public void delDateAndShowView() {
		delDate();
		// This runs after delDate's own main-thread work, because both either run inline or are
		// posted in order to the same handler.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (relatedView != null) {
					relatedView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private List<Bitmap> clearData() {
		// Copied before clearing so that delDate can still recycle the old bitmaps.
		List<Bitmap> old = new ArrayList<Bitmap>(PhotoBimp.bmp);
		PhotoBimp.drr.clear();
		PhotoBimp.bmp.clear();
		PhotoBimp.pictures.clear();
		PhotoBimp.picturesDel.clear();
		bmpPaths.clear();
		signKey = null;
		return old;
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private void refresh() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				refreshNow();
			}
		});
	}

	/**
	 * 按照片数量显示或隐藏本控件和关联按钮
	 */
	private void refreshNow() {
		adapter.notifyDataSetChanged();
		int count = PhotoBimp.pictures.size() + PhotoBimp.drr.size();
		// The checks are tried in order; with no pictures and hideView other than 0, visibility is
		// left as it was.
		if (alwaysHide || !showView) {
			setVisibility(View.GONE);
		} else if (count > 0) {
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

	private void removePicture(int position) {
		int serverCount = PhotoBimp.pictures.size();
		// Positions below serverCount are server pictures; for example, with 2 server pictures,
		// position 3 is drr index 1.
		if (position < serverCount) {
			MediaImageItem item = PhotoBimp.pictures.remove(position);
			if (item.imageId != null) {
				// A removed server picture's id is kept in picturesDel rather than simply lost.
				PhotoBimp.picturesDel.add(item.imageId);
			}
		} else {
			int index = position - serverCount;
			if (index < PhotoBimp.drr.size()) {
				String path = PhotoBimp.drr.remove(index);
				// The thumbnail is found by path, not by position, and removed along with its path
				// so bmp and bmpPaths stay aligned.
				int bmpIndex = bmpPaths.indexOf(path);
				if (bmpIndex >= 0) {
					bmpPaths.remove(bmpIndex);
					if (bmpIndex < PhotoBimp.bmp.size()) {
						PhotoBimp.bmp.remove(bmpIndex);
					}
				}
			}
		}
		refreshNow();
	}

	private class GridAdapter extends BaseAdapter {

		private boolean showAdd() {
			// The add cell is shown only when enabled and below the limit, and selectedImageItems
			// count toward that limit.
			return enabled && getPhotoCount() < getMaxPhoto();
		}

		@Override
		public int getCount() {
			// Uses bmp rather than drr, so new pictures appear once their thumbnails have loaded.
			int count = PhotoBimp.pictures.size() + PhotoBimp.bmp.size();
			return showAdd() ? count + 1 : count;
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
			int serverCount = PhotoBimp.pictures.size();
			if (position < serverCount) {
				// Server pictures are loaded by address through ImageLoader, with defulat_photo as
				// the placeholder.
				ImageLoader.getInstance().displayImage(PhotoBimp.pictures.get(position).imagePath, image,
						ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
				delete.setVisibility(enabled ? View.VISIBLE : View.GONE);
			} else if (position < serverCount + PhotoBimp.bmp.size()) {
				image.setImageBitmap(PhotoBimp.bmp.get(position - serverCount));
				delete.setVisibility(enabled ? View.VISIBLE : View.GONE);
			} else {
				image.setImageResource(R.drawable.lib_photo_add);
				delete.setVisibility(View.GONE);
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every cell goes through startTakeThePhoto: a picture cell opens the viewer,
					// and the add cell opens the dialog with the current signKey.
					startTakeThePhoto(position, signKey);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePicture(position);
				}
			});
			return convertView;
		}
	}
}
