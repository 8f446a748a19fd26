/*
 * Takes photos with the system camera, stores a downsampled and upright JPEG copy in a storage
 * folder, and shows FTP upload progress for subclasses that own the photo and thumbnail lists.
 * doCameraAction checks the SD card and the photo count, then starts the camera with a temp file
 * path held in lastCaptureFile. onPause and onResume keep that path and storageDir in shared
 * preferences. onActivityResult only posts TakePhotoDone to the main handler, which runs
 * PreparePhoto: it reads the EXIF rotation, decodes near PhotoSize pixels, rotates, saves into
 * storageDir, deletes the temp file, fills both lists and calls notifyPhotoCaptured. During an
 * upload, a Timer task measures this uid's sent bytes each second and posts progress back through
 * the same handler.
 */
package cn.mellerex.common.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.common.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePhotoActivity extends Activity implements
		FTPResultReceiver.Receiver {
	/**
	 * Non-null only between showDialog and destoryDialog; updateDialog checks it so progress
	 * messages arriving at other times do nothing.
	 */
	protected Dialog dialog;
	// 最大的图片数量
	private final int MaxPhotos = 5;
	// 生成高清照大小
	public final int PhotoSize = 768 * 1024;
	// 生成缩略图大小
	public final int ThumbnailSize = 240 * 320;
	// 存储图片路径，文件夹最后要加/
	protected String storageDir;
	// 保存最后一张照片的地址
	private String lastCaptureFile;
	// 相机拍摄
	private final int CaptureRequestCode = 1166;
	// 上传文件大小
	protected long uploadSize = 0;
	// FTP上传进度Dialog的文字
	protected TextView tv;
	// 进度条
	protected ProgressBar progressBar;

	// 程序uid
	protected int myUid;
	// 程序pid
	private int myPid;
	private int myTid;

	// 开始上传时已发送的流量
	protected long transferedSize = 0;
	// 拍照结束
	private final int TakePhotoDone = 33557;
	// 刷新
	private RefreshTimerTask st;
	// 刷新进度的时间间隔为1秒
	private final long refreshDialogTimer = 1000;
	// 上传进度提示的前缀
	private String fileIndex;
	// 刷新进度条
	private final int DoRefreshProgress = 72868;

	/**
	 * The uid is the one later given to TrafficStats to measure bytes sent during an upload.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到进程id
		myUid = android.os.Process.myUid();
		myPid = android.os.Process.myPid();
		myTid = android.os.Process.myTid();
	}

	/**
	 * The camera runs as a separate activity, so the storage folder and the pending capture path
	 * are written to preferences here and read back in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// 保存存储目录和最后拍摄的照片路径
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("storageDir", storageDir);
		editor.putString("lastCaptureFile", lastCaptureFile);
		// commit writes synchronously, so the values are on disk before the activity can be
		// stopped.
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// An empty default marks "nothing saved"; getFile treats an empty path as missing and
		// falls back to the newest MediaStore image.
		storageDir = prefs.getString("storageDir", "");

		lastCaptureFile = prefs.getString("lastCaptureFile", "");
	}

	/**
	 * 拍照响应
	 * 
	 * @param String
	 *            tempDirStr 保存原始拍摄照片的临时目录
	 * @param String
	 *            tempFileStr 保存原始拍摄照片的临时名称
	 * @param String
	 *            inStorageDirStr 保存照片的目录
	 */
	public String doCameraAction(String tempDirStr, String tempFileStr,
			String inStorageDirStr) {
		// Returns null once the camera has been launched, otherwise a user-facing error text from
		// resources; callers tell the two apart by null.
		String HttpPath = null;
		// 检测SDCard和空余空间
		String path = Environment.getExternalStorageState();
		if (path.equals(Environment.MEDIA_MOUNTED)) {

			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Free space in MB; e.g. 25000 available blocks of 4096 bytes give
			// 25000*4096/1024/1024 ≈ 97.7 MB.
			double sdFreeMemory = (double) statFs.getAvailableBlocks()
					* (double) statFs.getBlockSize() / 1024 / 1024;
			if (sdFreeMemory < 10D) {
				HttpPath = getResources().getString(
						R.string.str_sdcard_no_free_space_tip);
				return HttpPath;
			}

			// 检测图片数量，不能超过MaxPhotos张。
			if (getPhotoList().size() >= MaxPhotos) {
				HttpPath = getResources().getString(R.string.too_many_photos);
				return HttpPath;
			}

			// 保存照片的目录
			storageDir = inStorageDirStr;

			// 闯进一个Intent去拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(tempDirStr);
			dir.mkdirs();
			File file = new File(dir, tempFileStr);
			// 保存Uri路径，为了回调后进行图片压缩
			Uri outputFileUri = Uri.fromFile(file);
			// Kept so the handler-driven PreparePhoto can find the file after the camera returns,
			// since the camera writes to this path rather than returning data.
			lastCaptureFile = outputFileUri.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, CaptureRequestCode);
		} else {
			// 没有SDCard的情况下，HttpPath为“没有SDCard”。
			HttpPath = getResources().getString(R.string.str_no_sdcard_tip);
			return HttpPath;
		}
		return null;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture posts nothing, and lastCaptureFile keeps the path that was set for
		// it.
		if (resultCode == RESULT_OK) {
			// 获得返回码
			switch (requestCode) {
			case CaptureRequestCode:
				// 拍照完毕，通知处理照片
				Message message = new Message();
				message.what = TakePhotoDone;
				// Posting instead of calling PreparePhoto directly defers the work to a later pass
				// of the main loop, after the activity's resume steps have run.
				handler.sendMessage(message);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 处理拍摄的照片
	 */
	private void PreparePhoto() {
		// If the capture path is empty and the MediaStore has no image, imageId is null and the
		// error toast is shown.
		String imageId = getFile();
		Bitmap mPhoto = null;
		int degree = 0;
		if (!TextUtils.isEmpty(imageId)) {
			degree = readPictureDegree(imageId);
			System.out.println("degree=" + degree);
			// Downsampling happens before rotation, so the rotated copy is built from the smaller
			// bitmap.
			mPhoto = getResizedPhoto(imageId, PhotoSize);
		}
		if (mPhoto != null && !TextUtils.isEmpty(imageId)) {
			// 创建临时文件，然后拷贝到已发送文件夹
			// 如果degree不是0，则要进行图片旋转处理
			Bitmap bitmap = mPhoto;
			if (degree != 0) {
				bitmap = rotaingImageView(degree, mPhoto);
			}

			createGallery(bitmap, imageId);

		} else {
			Toast.makeText(BasePhotoActivity.this,
					getString(R.string.str_get_photo_error_tip),
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 处理相片文件
	 */
	private String getFile() {
		// The recorded capture path wins; the newest gallery image is only a fallback.
		String imageId = lastCaptureFile;
		if (TextUtils.isEmpty(imageId)) {
			imageId = getLastImageId();
			if (TextUtils.isEmpty(imageId)) {
				imageId = null;
			}
		}
		return imageId;
	}

	/**
	 * Reads only the image bounds first, then decodes either at full size or with inSampleSize.
	 * Example: 3264x2448 = 7,990,272 pixels against 786,432 gives integer 7990272/786432 = 10,
	 * sqrt ≈ 3.16, rounded to 3, raised to 4, giving about 816x612. The ratio is divided as ints
	 * before sqrt, so fractions are dropped.
	 */
	protected Bitmap getResizedPhoto(String filePath, int outputRequestedPixels) {
		try {
			int inputWidth, inputHeight, inputRequestedPixels;
			// 首先计算original分辨率
			InputStream is_original = new FileInputStream(filePath);
			BitmapFactory.Options opt_original = new BitmapFactory.Options();
			opt_original.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is_original, null, opt_original);
			is_original.close();

			inputWidth = opt_original.outWidth;
			inputHeight = opt_original.outHeight;
			inputRequestedPixels = inputWidth * inputHeight; // resolution in
																// pixels
			if (inputRequestedPixels < ((double) outputRequestedPixels * 1.5)) {
				InputStream is2 = new FileInputStream(filePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeStream(is2, null, options);
				is2.close();
				return bitmap;
			}

			// now, do the same to the original
			InputStream isOriginal = new FileInputStream(filePath);
			BitmapFactory.Options optionsOriginal = new BitmapFactory.Options();
			double scaleFactor = Math.sqrt(inputWidth * inputHeight
					/ outputRequestedPixels);
			// Any image past the 1.5x threshold is at least halved; e.g. 1600x1200 gives ratio 2,
			// sqrt ≈ 1.41, raised to 2.
			if (scaleFactor < 2.0)
				scaleFactor = 2.0;
			optionsOriginal.inSampleSize = (int) Math.round(scaleFactor);
			// 采样率为3时改用4
			if (optionsOriginal.inSampleSize == 3)
				optionsOriginal.inSampleSize = 4;
			Bitmap b = BitmapFactory.decodeStream(isOriginal, null,
					optionsOriginal);
			isOriginal.close();
			return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees; normal, mirrored or unknown orientations,
	 * and a failed EXIF read, all give 0.
	 */
	private static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// orientation属性，该属性表示文件中保存的图片方向
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:// 文件中保存的图片时竖直的，但是图片是顺时针旋转了90°。
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:// 文件中保存的图片时颠倒的，但是图片顺时针旋转了180°。
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:// 文件中保存的图片时逆时针旋转的，但是图片顺时针旋转了270°。
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 图片旋转处理
	private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Bitmap resizedBitmap = null;
		try {
			// postRotate turns the bitmap clockwise by the EXIF angle; createBitmap swaps width
			// and height for 90 and 270.
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			System.out.println("angle2=" + angle);
			// 创建新的图片
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/*
	 * 保存相片
	 */
	protected void savePhoto(Bitmap bitmap, String imageId) {
		try {
			FileOutputStream out = new FileOutputStream(imageId);
			// JPEG at quality 80; the output path is the full absolute path inside storageDir.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			if (!saved) {
				// compress returned false, so the possibly partial file is removed and
				// createGallery sees it as missing.
				new File(imageId).delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			new File(imageId).delete();
		}
	}

	/**
	 * savePhoto reports no errors, so success is judged by whether the new file exists afterwards;
	 * on failure the temp capture is kept and neither list changes.
	 */
	private void createGallery(Bitmap mPhoto, String pathTmp) {
		String p_id = pathTmp;
		File file = new File(p_id);
		String name = file.getName();
		File fileNew = new File(storageDir + name);

		try {
			// 保存大照片到发送目录里
			savePhoto(mPhoto, fileNew.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!fileNew.exists()) {
			Toast.makeText(BasePhotoActivity.this,
					getString(R.string.str_get_photo_error_tip),
					Toast.LENGTH_LONG).show();
			return;
		}
		// The temporary camera file is deleted only after the copy was written. A listed path can
		// still go missing later, which is what scanMediaSystem checks for.
		file.delete();
		// 将大照片路径保存在列表中
		getPhotoList().add(fileNew.getAbsolutePath());

		// 保存缩略图在列表里
		Bitmap mPhotoMicro = resizeBitmap(mPhoto, ThumbnailSize);
		// Thumbnails are appended right after their photo path, so index i in the thumbnail list
		// matches index i in the photo list; clearData empties both together.
		getThumbnailsList().add(mPhotoMicro);

		// Subclasses are notified only after both lists hold the new entry.
		notifyPhotoCaptured();
	}

	/**
	 * Sorting by _ID descending makes the first row the most recently added image; its DATA column
	 * is the file path, or null when the store is empty.
	 */
	private String getLastImageId() {
		final String[] imageColumns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		ContentResolver cr = getContentResolver();
		Cursor imageCursor = MediaStore.Images.Media.query(cr,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
				null, null, MediaStore.Images.Media._ID + " DESC");

		if (imageCursor.moveToFirst()) {
			imageCursor.getInt(imageCursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			String fullPath = imageCursor
					.getString(imageCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
			imageCursor.close();
			return fullPath;
		} else {
			imageCursor.close();
			return null;
		}
	}

	/*
	 * Function to resize a bitmap to some size, to ensure that it doesn't use
	 * too much heap.
	 * 
	 * @param input The Bitmap to resize
	 * 
	 * @param requestedPixels The desired size of the resized bitmap, measured
	 * in number of pixels.
	 * 
	 * @return The resized Bitmap. Note that you must release this reference
	 * yourself, as well as the reference to the original bitmap, when done
	 * with it.
	 */
	protected Bitmap resizeBitmap(Bitmap input, int requestedPixels) {
		// Keeps the aspect ratio while aiming at requestedPixels. Example with ThumbnailSize
		// 76,800: 816x612 = 499,392, integer ratio 6, sqrt ≈ 2.449, giving 333x250. Below 115,200
		// pixels the same bitmap object is returned.
		int inputWidth = input.getWidth();
		int inputHeight = input.getHeight();
		int inputRequestedPixels = inputWidth * inputHeight; // resolution in
																// pixels
		if (inputRequestedPixels < ((double) requestedPixels * 1.5)) {
			return input;
		}
		double scaleFactor = Math.sqrt(inputRequestedPixels
				/ requestedPixels);
		long newWidth = Math.round((double) inputWidth / scaleFactor);
		long newHeight = Math.round((double) inputHeight / scaleFactor);

		Bitmap output = Bitmap.createScaledBitmap(input, (int) newWidth,
				(int) newHeight, true);
		return output;
	}

	// 上传结束后处理
	public abstract void uploadFinish();

	// 拍照
	public abstract void notifyPhotoCaptured();

	// 取得缩略图算法
	public abstract List<Bitmap> getThumbnailsList();

	// 取得图片算法
	public abstract List<String> getPhotoList();

	// 处理FTP上传返回内容
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// 100，FTP服务器连接中...
		// 101，显示服务器返回内容
		// 103，开始监控上传进度。
		// 104，开始监控续传进度。
		// 105，显示上传进度。
		// 106，上传结束，开始监测校验。
		// 107，校验完毕。
		// 108，校验失败。
		// 109，上传流程正常结束，最终结果成功
		// 110、111，上传流程结束，最终结果失败
		// 112，FTP服务器终止连接
		String indexs = resultData.getString("Index");
		// Result text is built per code; 100 returns early, and the other handled codes fall out
		// of the switch.
		String texts = "";
		switch (resultCode) {
		case 100:
			texts = "FTP服务器连接中...";
			updateDialog(texts, 0);
			return;
		case 101:
			if (resultData != null) {
				texts = resultData.getString("ret");
			}
			if (texts == null) {
				texts = "";
			}
			updateDialog(texts, 0);
			break;
		case 103:
			// 开始监测上传进度。
			st = new RefreshTimerTask();
			new Timer().schedule(st, 0, refreshDialogTimer);
			// Baseline of bytes already sent by this uid; the timer task subtracts it to estimate
			// upload progress.
			transferedSize = TrafficStats.getUidTxBytes(myUid);
			// Total size used as the denominator for the percentage in code 105 and in the timer
			// task.
			uploadSize = resultData.getLong("size");
			if (indexs != null && !indexs.equals("")) {
				fileIndex = "上传" + indexs;
			} else {
				fileIndex = "正在上传";
			}
			updateDialog(fileIndex, 0);
			break;
		case 104:
			// 开始监测续传进度。
			st = new RefreshTimerTask();
			new Timer().schedule(st, 0, refreshDialogTimer);
			transferedSize = TrafficStats.getUidTxBytes(myUid);
			uploadSize = resultData.getLong("size");
			if (indexs != null && !indexs.equals("")) {
				fileIndex = "续传" + indexs;
			} else {
				fileIndex = "正在续传";
			}
			updateDialog(fileIndex, 0);
			break;
		case 105:
			// 显示上传进度。
			int progess = resultData.getInt("Progess");

			if (indexs != null && !indexs.equals("")) {
				fileIndex = "上传" + indexs;
				texts = fileIndex + "，已上传" + progess / 1000 + "K";
			} else {			
				texts = "，已上传" + progess / 1000 + "K";
			}

			// Percentage of bytes sent; e.g. Progess 512000 of size 2048000 gives 25, and the text
			// shows 512K.
			int intprogess = (int) (double) (progess * 100 / uploadSize);
			updateDialog(texts, intprogess);
			break;
		case 106:
			// 上传结束，开始监测校验
			st.cancel();
			st = null;
			updateDialog("文件上传完成，正在校验。", 100);
			break;
		case 107:
			// 校验完成
			updateDialog("文件校验完成。", 100);
			break;
		case 108:
			// 校验失败
			updateDialog("文件校验失败。", 100);
			break;
		case 109:
			// The dialog goes first so uploadFinish runs with no progress dialog showing.
			destoryDialog();
			uploadFinish();
			Toast.makeText(BasePhotoActivity.this, "文件上传成功！",
					Toast.LENGTH_LONG).show();
			break;
		case 110:
			// Codes 110 and 111 are handled the same way: close the dialog and toast the "fail"
			// text.
			String infos = resultData.getString("fail");
			destoryDialog();
			Toast.makeText(BasePhotoActivity.this, infos, Toast.LENGTH_LONG)
					.show();
			break;
		case 111:
			infos = resultData.getString("fail");
			destoryDialog();
			Toast.makeText(BasePhotoActivity.this, infos, Toast.LENGTH_LONG)
					.show();
			break;
		case 112:
			// FTP服务器终止连接
			destoryDialog();
			Toast.makeText(BasePhotoActivity.this,
					"FTP服务器终止连接，请稍候再重试。", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/*
	 * 清空发送文件夹和照片列表，并刷新手机图库缓存。
	 */
	protected void clearData() {
		// Deletes only plain files directly in storageDir; subfolders and their contents stay.
		if (storageDir != null) {
			File f = new File(storageDir);
			if (f != null) {
				File[] files = f.listFiles();
				if (files != null)
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							files[i].delete();
						}
					}
			}
		}

		// Runs before the lists are cleared so it can still see the listed paths that were just
		// deleted.
		scanMediaSystem();
		getPhotoList().clear();

		getThumbnailsList().clear();
	}

	/*
	 * 扫描手机图库，更新缓存
	 */
	protected void scanMediaSystem() {
		// The first listed path that no longer exists triggers one scan of the DCIM folder, then
		// the loop stops.
		List<String> fileList = getPhotoList();
		if (fileList != null) {
			for (String fileName : fileList) {
				File file = new File(fileName);
				// 有照片文件已不存在时刷新图库
				if (!file.exists()) {
					MediaScannerConnection.scanFile(
							BasePhotoActivity.this,
							new String[] { Environment
									.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_DCIM).getPath() },
							null, null);
					return;
				}
			}
		}
	}

	/*
	 * 显示Dialog
	 */
	protected void showDialog() {
		// The dialog is at least 60% of the screen width, cannot be dismissed by back or outside
		// touches, and its bar runs from 0 to 100.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog = new Dialog(this, R.style.LibPhotoDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.upload_progress, null);
		view.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setMinimumWidth((int) (width * 0.6));
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setMax(100);
		tv = (TextView) view.findViewById(R.id.progress_num);
		tv.setText("正在准备上传...");
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/*
	 * 改变Dialog上的内容
	 * 
	 * @param texts 改变Dialog上的文字
	 * 
	 * @param progess 改变Dialog上的进度条
	 */
	protected void updateDialog(String texts, int progess) {
		// tv and progressBar are set together with dialog in showDialog, so a non-null dialog
		// means both views exist.
		if (dialog != null) {
			tv.setText(texts);
			progressBar.setProgress(progess);
		}
	}

	/*
	 * 销毁Dialog
	 */
	protected void destoryDialog() {
		// Cancelling the task first stops new refresh messages; already queued ones reach
		// updateDialog after dialog is cleared and do nothing.
		if (st != null) {
			st.cancel();
			st = null;
		}
		if (dialog != null) {
			// dialog is cleared only when it was showing; a created but hidden dialog stays
			// referenced.
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only computes values and hands them to the main-thread
	 * handler. Progress counts every byte this uid sent since the baseline, not just the upload.
	 */
	class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			long progress = TrafficStats.getUidTxBytes(myUid)
					- transferedSize;
			String texts = fileIndex + "，已上传" + progress / 1000 + "K";
			int intProgess = 0;
			// With no known size the bar stays at 0 while the sent-K text still updates.
			if (uploadSize > 0) {

				intProgess = (int) (double) (progress * 100 / uploadSize);
			}
			// 因为涉及UI变化，用一个Message类型通知主页面
			Message message = new Message();
			message.what = DoRefreshProgress;
			message.arg1 = intProgess;
			message.obj = texts;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity
	 * and runs both photo processing and progress updates there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 拍照完成，处理照片
			case TakePhotoDone:
				PreparePhoto();
				break;
			// 更新进度
			case DoRefreshProgress:
				int intProgess = msg.arg1;
				String texts = (String) msg.obj;
				updateDialog(texts, intProgess);
				break;
			default:
				break;
			}
		}
	};
}
