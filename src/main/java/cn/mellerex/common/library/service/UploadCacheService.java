/*
 * Runs each queued intent on a worker thread and, based on its "flag" extra, saves a form and its
 * attached files to the local cache or deletes a cached form through ICacheBiz. The save paths
 * build a FormCache with getFormCache and a set of FileCache records with getFileCache, delete any
 * form already stored under the same record id, then store both. Status-bar notifications are
 * built with the manager, builder and pending intent prepared in onCreate. The
 * "cn.mellerex.uploadfile" broadcasts and the JSON map that LoginInfo keeps under "formCache" tell
 * other components which forms are still pending.
 */
package cn.mellerex.common.library.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.InitEvn;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 保存后台智能表单上传缓存数据
 */
public class UploadCacheService extends IntentService {
	private static final String TAG = "UploadCacheService";
	/**
	 * DELETE and SAVE are values of the "flag" extra; an intent with no flag reads as -1 and goes
	 * to save2.
	 */
	public static final int DELETE=1;
	public static final int SAVE=2;
	private ICacheBiz iCacheBiz;
	
	public NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
    private PendingIntent pendingintent;
	/**
	 * Every notification from this service uses id 100, so each new one replaces the one before
	 * it.
	 */
	int notifyId = 100;

	public UploadCacheService() {
		super("UploadCacheService");
	}

	/**
	 * The name argument is ignored; the worker thread is always named "UploadCacheService".
	 */
	public UploadCacheService(String name) {
		super("UploadCacheService");
	}
	
	@Override 
	public void onCreate() {
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Notifications tapped open an empty Intent that cannot be altered; FLAG_CANCEL_CURRENT
		// replaces any earlier pending intent with request code 0 from this app.
		pendingintent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder = new NotificationCompat.Builder(this);
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e(TAG, "更新数据库"); 
		// A new CacheBizImpl is made for each intent, and save, save2 and deleteCache all use this
		// field, so it must be assigned before the switch.
		iCacheBiz = new CacheBizImpl();
		
		// An intent without fileItemList, or with a flag other than -1, 1 or 2, is dropped with no
		// database change, notification or broadcast.
		FileItemList fileItemList = (FileItemList) intent.getSerializableExtra("fileItemList");
		int flag=intent.getIntExtra("flag", -1);
		
		String modelTitle = intent.getStringExtra("title");
		if (null != fileItemList){
			switch (flag) {
			case -1:
				save2(fileItemList);
				break;
			case DELETE:
				deleteCache(fileItemList, modelTitle);
				break;
			case SAVE:
				save(fileItemList, modelTitle);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 保存上传数据库里面
	 * 
	 * @param fileItemList
	 * @param modelTitle 
	 */
	private void save(FileItemList fileItemList, String modelTitle) {
			try {
				// getFormCache returns null when the form data cannot be turned into JSON; the
				// cached record is then left untouched.
				FormCache fCache = getFormCache(fileItemList);
				if (fCache == null) {
					Log.e(TAG, fileItemList.getModular() + ",缓存表单数据失败");
					setStatusBar(fileItemList.getModular() +",缓存表单数据失败", R.drawable.send_fail, fileItemList.getModular() +",缓存表单数据失败");
					removeMap("false",fileItemList,modelTitle);//移除隐藏框
					return;
				}
				/**
				 * 判断缓存表单数据是否已储存在数据库中，若已存在先删除再保存
				 */
				FormCache form = iCacheBiz.getFormCacheByCacheId(
						fileItemList.getRecordId(), 
						this);
				if (form != null) {
					iCacheBiz.deleteFormCache(form.getCacheId(), this);
				}
				
				Set<FileCache> fCaches = getFileCache(fileItemList); 
				// The file records are built before the form is saved, so an empty ticket-file
				// list still saves the form with no files.
				iCacheBiz.saveFormCache(fCache,this);
				// Unlike save2, this path stores files as not uploading, so they stay in the cache
				// as saved-but-unsent records.
				boolean isUpLoading = false;
				if (fCaches != null && fCaches.size() != 0) {
					for(FileCache fFileCache : fCaches){
						fFileCache.setUploading(isUpLoading);
						iCacheBiz.saveFileCache(fFileCache,this);
					}
				}
					// The notice says the upload was interrupted and the data saved to the
					// module's records. It is shown after a successful save, not after a failure.
					setStatusBar(fileItemList.getModular()+"上传中断，已保存至"+fileItemList.getModular()+"记录", R.drawable.send_fail, fileItemList.getModular()+"上传中断，已保存至"+fileItemList.getModular()+"记录");
			} catch (CommonException e) {
				e.printStackTrace();
				Log.e(TAG, fileItemList.getModular() + ",缓存表单数据失败");
				setStatusBar(fileItemList.getModular() +",缓存表单数据失败", R.drawable.send_fail, fileItemList.getModular() +",缓存表单数据失败");
			}
		// This runs on both the success path and the CommonException path; the null-form branch
		// calls it itself before returning, so each save call broadcasts "false" once.
		removeMap("false",fileItemList,modelTitle);//移除隐藏框
	}
	
	
	/**
	 * 保存上传数据库里面
	 * @param fileItemList
	 */
	private void save2(FileItemList fileItemList) {
		// Silent variant used when no flag is given: no notifications and no broadcast, files are
		// marked as uploading, and on success saveMap records the cache id as pending.
		try {
			FormCache fCache = getFormCache(fileItemList);
			if (fCache == null) {
				Log.e(TAG, fileItemList.getModular() + ",缓存表单数据失败");
				return;
			}
			/**
			 * 判断缓存表单数据是否已储存在数据库中，若已存在先删除再保存
			 */
			FormCache form = iCacheBiz.getFormCacheByCacheId(
					fileItemList.getRecordId(),
					this);
			if (form != null) {
				iCacheBiz.deleteFormCache(form.getCacheId(), this);
			}
			Set<FileCache> fCaches = getFileCache(fileItemList); 
			iCacheBiz.saveFormCache(fCache,this);
			boolean isUpLoading = true;
			if (fCaches != null && fCaches.size() != 0) {
				for(FileCache fFileCache : fCaches){
					fFileCache.setUploading(isUpLoading);
					iCacheBiz.saveFileCache(fFileCache,this);
				}
			}
                saveMap(fileItemList);
				Log.e(TAG, fileItemList.getModular() + ",缓存表单数据成功");
		} catch (CommonException e) {
			e.printStackTrace();
			Log.e(TAG, fileItemList.getModular() + ",缓存表单数据失败");
		}
	}
	
	/**
	 * 根据缓存表单数据，创建缓存对象
	 * 
	 * @param fileItemList
	 * @return
	 */
	private FormCache getFormCache(FileItemList fileItemList) {
		FormCache formCache = new FormCache();

		// The form and every file record share the record id as their cache id, which ties the
		// files to the form.
		formCache.setCacheId(fileItemList.getRecordId());
		String formDataJson;
		try {
			formDataJson = JsonUtils.getJsonFromObject(fileItemList.getFormdata());
			formCache.setFormData(formDataJson);
		} catch (Exception e) {
			formCache.setFormData("");
			e.printStackTrace();
			return null;
		}
		// Both flags are set to true even when the list has no ticket files.
		formCache.setHasFiles(true);
		formCache.setHasUploadForm(true);
		formCache.setModelId(fileItemList.getResourcesId());
		formCache.setModelName(fileItemList.getModular());
		formCache.setCodeTable(fileItemList.getCodeTable());
		// A non-empty createTime is kept as the update time; otherwise the current time is used,
		// formatted like "2024-01-31 09:05:00".
		if(StringUtils.isNotEmpty(fileItemList.getCreateTime())){
			formCache.setUpdateTime(fileItemList.getCreateTime());
		}else{
			formCache.setUpdateTime(DateUtils.toTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}
		return formCache;
	}

	/**
	 * 根据缓存表单，创建缓存对象成员集合
	 * 
	 * @param fileItemList
	 * @return
	 */
	private Set<FileCache> getFileCache(FileItemList fileItemList) {
		Set<FileCache> fileCaches = new HashSet<FileCache>();
		// getTicketFile() must not be null, because both this log and the loop below dereference
		// it.
		Log.e("UploadCacheService","getFileCache.fiList.getTicketFile().size()=" + fileItemList.getTicketFile().size());

		for (FileItemInfo fi : fileItemList.getTicketFile()) {
			FileCache fileCache = new FileCache();
			fileCache.setCacheId(fileItemList.getRecordId());
			fileCache.setFileId(CommonUtils.getSysTimeId());
			fileCache.setFileName(fi.getFileName());
			// The extension is the text after the last dot, and the check is case-sensitive:
			// "photo.jpeg" becomes "jpg", "IMG.PNG" becomes "attachment", and "README", which has
			// no dot, yields the whole name and also becomes "attachment".
			String filenameString = fi.getFileName().substring(fi.getFileName().lastIndexOf(".") + 1,fi.getFileName().length());
			if (filenameString.equals("jpg")|| filenameString.equals("jpeg")|| filenameString.equals("png")|| filenameString.equals("bmp"))
				fileCache.setFileType("jpg");
			else if(filenameString.equals("mp4"))
				fileCache.setFileType("mp4");
			else
				fileCache.setFileType("attachment");
			fileCache.setUploading(false);
			fileCache.setHasUploadFile(fi.isUploadFile());
			fileCache.setReturn(fi.isReturn());
			fileCache.setFileUrl(fi.getFilePath());
			// Every file in the list gets the same list-wide URL string.
			fileCache.setTicket(fileItemList.getUrlFileString());
			fileCache.setUpdateTime(DateUtils.toTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
			fileCaches.add(fileCache);
		}
		return fileCaches;
	}
	
	private void deleteCache(FileItemList fileItemList, String title){
		Log.e(TAG, "deleteCache");
		String cacheId = fileItemList.getCacheId();
		try {
			// A true result is reported to the user as "sent successfully", because this path runs
			// once the form has been sent.
			boolean rfc = iCacheBiz.deleteFormCache(cacheId,this);
			if(!rfc){
				Log.e(TAG, fileItemList.getModular() +",删除表单数据失败");
				setStatusBar(fileItemList.getModular() + ",删除表单数据失败", R.drawable.send_fail, fileItemList.getModular() + ",删除表单数据失败");
			}else{
				setStatusBar(fileItemList.getModular() + "发送成功...", R.drawable.send_success, fileItemList.getModular() + "发送成功...");
			}
		} catch (CommonException e1) {
			e1.printStackTrace();
			Log.e(TAG, fileItemList.getModular() + ",删除表单数据失败===>"+ e1.message);
			setStatusBar(fileItemList.getModular() + ",删除表单数据失败", R.drawable.send_fail, fileItemList.getModular() + ",删除表单数据失败");
		}
		// The "true" broadcast is sent whether the delete succeeded, returned false or threw.
		removeMap("true",fileItemList,title);
	}
	
	/**
	 * title becomes the scrolling ticker text and contentText the body, while the heading is
	 * always InitEvn.app_name.
	 */
	private void setStatusBar(String title, int icon, String contentText) {
		mBuilder.setAutoCancel(true)  //true可 false不可 点击状态栏移除
		.setContentTitle(InitEvn.app_name)  //标题
		.setContentText(contentText)   //内容
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(icon) //通知的图标
		.setContentIntent(pendingintent)
		.setTicker(title);  //滚动弹出的文字
		
		Notification notification = mBuilder.build();
		mNotificationManager.notify(notifyId, notification);
		
		try{
			Thread	jm=new Thread();
			// sleep is static, so this pauses the worker thread for one second; cancelAll then
			// clears every notification of this app, so each notice shows for about a second and
			// each intent takes at least that long to handle.
			jm.sleep(1000);
			mNotificationManager.cancelAll();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		//通知完成上传
		Intent intents = new Intent();
		// IntentService is destroyed once its queue is empty, so this broadcast marks the end of a
		// batch of intents.
		intents.setAction("UploadCacheService.finish");
		sendBroadcast(intents);
		super.onDestroy();
	}

	private void removeMap(String formCache,FileItemList fileItemList, String title) {
		//保存不提交发送隐藏框
		Intent intents = new Intent();
		intents.setAction("cn.mellerex.uploadfile");
		// The extra is the string "true" after a delete and "false" after a save.
		intents.putExtra("formCache", formCache);
		intents.putExtra("formId", fileItemList.getCacheId());
		intents.putExtra("resourcesId", fileItemList.getResourcesId());
		if (StringUtils.isNotEmpty(title)) {
			intents.putExtra("title", title);
		}
		Log.e(TAG, fileItemList.toString());
		sendBroadcast(intents);
		String form = LoginInfo.getFormCache(this); // 未上传数据的formCache集合map
		Map<String, Object> maps = JsonUtils.getMapFromJson(form);

		if (maps != null) {
			// The entry is removed only if its value is non-empty; if the stored JSON parses to
			// null, nothing is written back.
			Object id = maps.get(fileItemList.getCacheId());
			if (null != id && !id.equals("")) {
				maps.remove(fileItemList.getCacheId());
				LoginInfo.setValue(this, "formCache", JsonUtils.mapToJson(maps));
			}
		}
	}
	
	/**
	 * 未上传数据的formCache集合map
	 * 
	 * @param fileItemList
	 */
	private void saveMap(FileItemList fileItemList) {
		String form = LoginInfo.getFormCache(this);
		Map<String, Object> maps = JsonUtils.getMapFromJson(form);

		if (maps != null) {
			Object id = maps.get(fileItemList.getCacheId());
			if (null != id && !id.equals("")) {
				maps.remove(fileItemList.getCacheId());
			}
			// Marks this cache id as pending with "true"; if getMapFromJson returns null, the id
			// is not recorded.
			maps.put(fileItemList.getCacheId(), "true");
			LoginInfo.setValue(this, "formCache", JsonUtils.mapToJson(maps));
		}
	}
}
