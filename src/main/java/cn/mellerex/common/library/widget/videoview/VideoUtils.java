/*
 * Starts video capture, either through the system camera intent or through ShootVideoActivity,
 * creates output files, plays videos, and reads video metadata and thumbnails from the MediaStore.
 * A lazily created singleton holds three lists that callers get by reference. getAllVideoInfo
 * fills videoInfos on a new thread and then signals the caller's Handler. getThumnail looks up one
 * entry of that list by index, so the scan must have finished first. The static helpers need no
 * instance.
 */
package cn.mellerex.common.library.widget.videoview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class VideoUtils {

	private static final String TAG = "VideoUtils";
	/**
	 * Shared instance, created on the first getInstance call and then reused.
	 */
	private static VideoUtils videoUtils;
	public static int max = 0;
	public static int MAX_VIDEO = 5;
	/************************** 拍摄视频 调用系统相机 *************************************************/
	public static final int SystemVideoRecord = 201;	// 调用系统相机拍摄视频
	
	/************************** 拍摄视频 调用自定义相机 *************************************************/
	public static final String CUSTOM_VIDEO_FILE_FLAG = "customVideoFile";	// 自定义相机，保存地址
	public static final String CUSTOM_DURATION = "customHowLong";	// 自定义相机，拍摄时长

	/**
	 * The getters return these lists themselves, not copies, so any change a caller makes is seen
	 * by every other holder of the singleton.
	 */
	private List<VideoInfo> drrInfos;
	private List<VideoInfo> videoInfos;
	private List<VideoInfo> selectedVideoInfos;
	private VideoUtils() {
		initvideoInfos();

		if (null == drrInfos) {
			drrInfos = new ArrayList<VideoInfo>();
		} else {
			drrInfos.clear();
		}
	}

	public static VideoUtils getInstance() {
		if (null == videoUtils) {
			videoUtils = new VideoUtils();
		}

		return videoUtils;
	}

	/**
	 * Existing lists are cleared rather than replaced, so references already handed out by the
	 * getters stay valid and now see an empty list.
	 */
	private void initvideoInfos() {

		if (null == videoInfos) {
			videoInfos = new ArrayList<VideoInfo>();
		} else {
			videoInfos.clear();
		}

		if (null == selectedVideoInfos) {
			selectedVideoInfos = new ArrayList<VideoInfo>();
		} else {
			selectedVideoInfos.clear();
		}

	}

	public List<VideoInfo> getVideoInfos() {
		return videoInfos;
	}

	public List<VideoInfo> getSelectedVideoInfos() {
		return selectedVideoInfos;
	}

	public List<VideoInfo> getDrrInfos() {
		return drrInfos;
	}

	/**
	 * 打开摄像头
	 * 
	 * @param activity
	 * @param outputFile  保存视频的文件
	 * @param requestCode 用于获取摄像头返回的结果
	 */
	public static void openSystemVideo(final Activity activity, File outputFile, int requestCode,int VIDEO_QUALITY) {
		// The capture app writes into outputFile through the file Uri. The result comes back to
		// the activity's onActivityResult with requestCode.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(outputFile));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, VIDEO_QUALITY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开自定义的相机
	 * @param activity
	 * @param outputFile
	 * @param requestCode
	 */
	public static void openCustomVideo(final Activity activity, File outputFile, int requestCode) {
		Intent intent = new Intent(activity, ShootVideoActivity.class);
		// File is Serializable, so it goes into the Intent as-is under CUSTOM_VIDEO_FILE_FLAG.
		intent.putExtra(CUSTOM_VIDEO_FILE_FLAG, outputFile);
		activity.startActivityForResult(intent, requestCode);
	}



	/**
	 * 打开自定义的相机，并指定拍摄时长
	 * @param activity
	 * @param requestCode
	 * @param duration
	 */
	public static void openCustomVideo(final Activity activity, int requestCode, int duration) {
		// This overload sends no output file, only the duration under CUSTOM_DURATION.
		Intent intent = new Intent(activity, ShootVideoActivity.class);
		intent.putExtra(CUSTOM_DURATION, duration);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 获取视频文件存储路径
	 */
	public static String getDirPath() {
		String dirPath = WorkAssistConstant.TAKE_VIDEO;
		File file = new File(dirPath);
		if (!file.exists()) {
			// The result of mkdirs is not checked, so the absolute path is returned whether or not
			// the directory could be created.
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 获取文件
	 * @param mContext
	 */
	public static File getVideoFile(Context mContext) {

		File file = null;
		String dirPath = getDirPath();
		if (dirPath != null) {
			String phoneNum = LoginInfo.getMobile(mContext);
			String date = DateUtils.toTime(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
			// The name is the logged-in mobile number, an underscore, a 17-digit timestamp down to
			// the millisecond, then ".mp4". Two calls in the same millisecond under the same login
			// therefore give the same name.
			file = new File(dirPath, phoneNum+"_"+date+".mp4");
			if (!file.exists()) {
				try {
					// Creates an empty file for the camera to write into. An IOException is only
					// printed, and the File is still returned.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static  int getRandom() {
		Random random = new Random();
		// nextInt(9999) gives 0 to 9998 inclusive, from a new Random on each call.
		int n = random.nextInt(9999);
		return n;
	}

	// 播放视频
	public static void playVideo(String path, Context context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(path);
		// Checking first keeps a missing file from being sent to a player and shows a toast
		// instead.
		if (file.exists()) {
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			context.startActivity(intent);
		} else {
			ToastUtils.showMsgShort(context, "该视频不存在");
		}

	}

	public static void playVideo(Uri uri, Context context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// There is no existence check here. Any exception from startActivity, for example when no
		// activity handles the intent, shows the same toast.
		try {
			intent.setDataAndType(uri, "video/*");
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showMsgShort(context, "该视频不存在");
		}

	}

	/**
	 * 判断是否是视频文件
	 */
	public static boolean isVideo(String path) {
		// The match is case-sensitive on the exact suffixes listed: ".mp4" and ".MP4" pass, but
		// ".Mp4" does not. The method returns true only if the file also exists on disk.
		boolean isVideoType = path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3GP")
				|| path.endsWith(".3gp") || path.endsWith(".MOV") || path.endsWith(".WMV") || path.endsWith(".mov")
				|| path.endsWith(".wmv");

		boolean isExists = (new File(path)).exists();

		return isVideoType && isExists;

	}

	// 根据地址获得视频对象VideoInfo
	public static VideoInfo getVideoInfoFromPath(Context context, String path) {
		VideoInfo videoInfo = null;
		if (isVideo(path)) {
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

			ContentResolver contentResolver = context.getContentResolver();
			// Matches MediaStore rows whose DATA column equals the path exactly. A file the media
			// scanner has not indexed yet (see RefreshSDCard) gives no rows, and the method
			// returns null.
			Cursor cursor = contentResolver.query(uri, null, MediaStore.Video.Media.DATA+"=?", new String[]{path}, null);
			Log.e(TAG,"1");
			if (cursor != null) {
				Log.e(TAG,"2");
				if(!cursor.moveToFirst()){
					int cursorCount = cursor.getCount(); //获得结果集条数
					Log.e(TAG,"cursorCount="+cursorCount);
				}
				if (cursor.moveToFirst()) {
					Log.e(TAG,"3");
					// Each matching row builds a new VideoInfo, so when several rows match, the
					// last one wins.
					do {


						videoInfo = new VideoInfo();

							int id = cursor.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
							videoInfo.setId(id);

							String fileLocatePath = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

							videoInfo.setFileLocatePath(fileLocatePath);
						String fileAliasName = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
							videoInfo.setFileAliasName(fileAliasName);


						String videoSize = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
							// id, path and display name are set for every row. Size, type,
							// modified time and duration are set only when SIZE parses to more
							// than zero. A null SIZE makes parseLong throw NumberFormatException.
							if (Long.parseLong(videoSize) > 0) {
								Log.e(TAG,"4");
								long videoTime = cursor.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

								videoInfo.setVideoSize(videoSize);


								String videoType = cursor.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
								videoInfo.setVideoType(videoType);


								int modified = cursor.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
								videoInfo.setModified(modified);


								// DURATION is in milliseconds and formatted as a time of day in
								// GMT. For example, 83500 ms becomes "00:01:23". HH is the hour of
								// the day, so durations of 24 hours or more wrap around.
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
								sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
								String time = sdf.format(videoTime);
								videoInfo.setTime(time);

							}



					} while (cursor.moveToNext());



				}
				cursor.close();
			}
		}
		Log.e(TAG,"5");
		return videoInfo;

	}

	public void initAndgetAllVideoInfo(final Context context, final Handler handler, final int msgCode, final int msgArg1) {
		// Clearing first stops a repeated scan from appending duplicates. Calling getAllVideoInfo
		// directly adds to whatever the list already holds.
		initvideoInfos();
		getAllVideoInfo(context, handler,msgCode,msgArg1);
	}

	public void getAllVideoInfo(final Context context, final Handler handler, final int msgCode, final int msgArg1) {

		// videoInfos is written from this worker thread. Read it only after the handler message
		// arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {


				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

				ContentResolver contentResolver = context.getContentResolver();
				// Newest-added videos come first, so list order follows DATE_ADDED descending.
				String order = MediaStore.Video.Media.DATE_ADDED + " DESC";
				Cursor cursor = contentResolver.query(uri, null, null, null,order);

				if (cursor != null) {
					String[] thumbColumns = {
							MediaStore.Video.Media.DATA,
							MediaStore.Video.Thumbnails.VIDEO_ID};
					if(cursor.moveToFirst()) {
						do {

							VideoInfo videoInfo = null;

							long id = cursor.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

							String fileLocatePath = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

							String videoSize = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

							if (Long.parseLong(videoSize) > 0) {
								long videoTime = cursor.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

								// Only rows with both a positive size and a positive duration are
								// added to the list.
								if (videoTime > 0) {

									videoInfo = new VideoInfo();
									videoInfo.setId(id);
									videoInfo.setVideoSize(videoSize);

									videoInfo.setFileLocatePath(fileLocatePath);

									String fileAliasName = cursor.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
									videoInfo.setFileAliasName(fileAliasName);

									String videoType = cursor.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
									videoInfo.setVideoType(videoType);


									int modified = cursor.getInt(cursor
											.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
									videoInfo.setModified(modified);


									SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
									sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
									String time = sdf.format(videoTime);
									videoInfo.setTime(time);


									String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
									String[] selectionArgs = {videoInfo.getId()+""};
									// Runs one extra thumbnail query per kept video. The thumbnail
									// path is left null when the video has no thumbnail row.
									Cursor thumbcursor = contentResolver.query(
											MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
											thumbColumns, selection, selectionArgs, null);



									if (thumbcursor.moveToFirst()) {
										String thumnailFileName = thumbcursor.getString(thumbcursor
												.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
										videoInfo.setThumbnailFileName(thumnailFileName);
									}else {

										videoInfo.setThumbnailFileName(null);

									}

									videoInfos.add(videoInfo);
									thumbcursor.close();
								}
							}



						} while (cursor.moveToNext());
					}

					cursor.close();

				}



				// The message is sent after the scan, even when the main cursor was null. It
				// carries msgCode in what and msgArg1 in arg1, and runs on the handler's own
				// thread.
				Message msgMessage = handler.obtainMessage();
				msgMessage.what = msgCode;
				msgMessage.arg1 = msgArg1;
				handler.sendMessage(msgMessage);

			}
		}).start();
	}

	/**
	 * position is an index into videoInfos, so it must be in range for the list the last scan
	 * filled.
	 */
	public void getThumnail(final Context context, final Handler handler, final int position, final int msgCode) {

		final int id1 = position;
		final ContentResolver contentResolver = context.getContentResolver();
		final String[] thumbColumns1 = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The returned Bitmap is discarded. The call blocks until MediaStore has generated
				// the mini thumbnail, so the query below can find its row.
				MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoInfos.get(id1).getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);

				String selection = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
				String[] selectionArgs = {videoInfos.get(id1).getId()+""};

				Cursor thumbcursor = contentResolver.query(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns1, selection, selectionArgs, null);

				if (thumbcursor.moveToFirst()) {
					String thumnailFileName = thumbcursor.getString(thumbcursor
							.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					videoInfos.get(id1).setThumbnailFileName(thumnailFileName);
					Log.e("adapter", videoInfos.get(id1).getThumbnailFileName());

					// The message is sent only when a thumbnail row was found. It always uses what
					// 4097 and carries the position in arg2.
					Message msgMessage = handler.obtainMessage();
					msgMessage.what = 4097;
					msgMessage.arg2 = id1;
					handler.sendMessage(msgMessage);
				}
				thumbcursor.close();

			}
		}).start();

	}

	/**
	 * Runs on the calling thread and blocks while the thumbnail is generated. It returns the
	 * thumbnail file path, or null when there is no thumbnail row.
	 */
	public static String asyncSetThumnail(final Context context, final long id) {

		ContentResolver contentResolver = context.getContentResolver();
		String[] thumbColumns1 = {MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID};
		String ss = null;

		MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);

		String selection1 = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
		String[] selectionArgs1 = {id+""};

		Cursor thumbcursor = contentResolver.query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				thumbColumns1, selection1, selectionArgs1, null);

		if (thumbcursor.moveToFirst()) {
			ss = thumbcursor.getString(thumbcursor
					.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));

			Log.e(TAG, ss);
		}

		thumbcursor.close();

		return ss;

	}



	public static void RefreshSDCard(Context co,Uri path)
	{
		// Asks the media scanner to index the file, so later MediaStore queries such as
		// getVideoInfoFromPath can find it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path);
		co.sendBroadcast(intent);
	}

	public static  List<String> getFilePathFromVideoInfos(List<VideoInfo> videoInfos){

		List<String> filePaths = null;
		// Returns null, not an empty list, for null or empty input. Otherwise the paths keep the
		// input order.
		if(videoInfos != null&&videoInfos.size()>0){
			filePaths = new ArrayList<String>();
			for(VideoInfo videoInfo:videoInfos){
				filePaths.add(videoInfo.getFileLocatePath());
			}
		}
		return filePaths;
	}

	public static void recordVideo(Activity context, int limit_time, int size,File videoFile,int CAPTURE_VIDEO_CODE) {
		Intent intent = new Intent(); // 调用照相机
		intent.setAction("android.media.action.VIDEO_CAPTURE");
		// The literal 1 requests high quality, as in MediaStore.EXTRA_VIDEO_QUALITY.
		intent.putExtra("android.intent.extra.videoQuality", 1);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (size != 0) {
			// size is in MB. For example, 10 gives 10 × 1024 × 1024 = 10485760 bytes, and the last
			// multiplication is done as a long. A size or limit_time of 0 means that limit is not
			// sent.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size*1024*1024L); // 单位 MB
		}
		if (limit_time != 0) {
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limit_time);
		}
		// Without a videoFile nothing is launched, and the method returns silently.
		if (videoFile != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
			context.startActivityForResult(intent, CAPTURE_VIDEO_CODE);
		}
	}
}
