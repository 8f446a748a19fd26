/*
 * Retries uploads of cached form attachments that earlier attempts left unfinished. onHandleIntent
 * checks the network up to three times, one second apart, and calls getFormAll once it is
 * connected. getFormAll reads every cached form and drops forms that have no uploaded form, no
 * files, or are at least 30 days old, queuing those for deletion. For each remaining form it
 * collects the files still to send into a FileItemList and marks them uploading in the cache.
 * pushFileItemList2UploadList then hands each list to QiLiuHttpUploadFileService when online, or
 * to UploadCacheService when offline, and cleanFormCacheSet deletes the queued forms last.
 */
package cn.mellerex.waiqin.android.workassistcommon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FailedFileService extends IntentService {

	/**
	 * Created in onCreate; getFormAll and cleanFormCacheSet both depend on onCreate having run
	 * first.
	 */
	private ICacheBiz iCacheBiz;

	private static final String TAG = "FailedFileService";

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		iCacheBiz = new CacheBizImpl();
	}

	/**
	 * The name argument is ignored; the worker thread is always named TAG.
	 */
	public FailedFileService(String name) {
		super(TAG);
	}

	public FailedFileService() {
		super(TAG);
	}

	/**
	 * Builds one FileItemList per form with pending files, dispatches the batch, then deletes the
	 * forms collected in deleteFormCache.
	 */
	public void getFormAll() {
		Log.e(TAG, "getFormAll");
		List<FileItemList> parameterLists = new LinkedList<FileItemList>();
		Set<FormCache> deleteFormCache = new HashSet<FormCache>();
		try {

			List<FormCache> formCaches = iCacheBiz.getFormCacheList(context);
			// A null or empty cache returns here, before any dispatch or deletion.
			if( formCaches == null || formCaches.size() == 0 ) {
				return;
			}
			
			Log.e(TAG, "formCaches.size()="+formCaches.size() );
			
			// Removing through the iterator lets the list be filtered while it is walked without a
			// ConcurrentModificationException.
			Iterator<FormCache> iter = formCaches.iterator(); // 获得迭代器
			while (iter.hasNext()) {
				FormCache currentFormCache = iter.next();

				if (!currentFormCache.isHasUploadForm()) {
					iter.remove();
					deleteFormCache.add(currentFormCache);
					continue;
				}

				if (!currentFormCache.isHasFiles()) {
					iter.remove();
					deleteFormCache.add(currentFormCache);
					continue;
				}
				// Checked after the form and file flags, so an expired form that has pending files
				// is still deleted.
				if (isOverTime(currentFormCache.getUpdateTime())) {
					iter.remove();
					deleteFormCache.add(currentFormCache);
					continue;
				}
	
				Set<FileItemInfo> fis = new HashSet<FileItemInfo>();
	
				List<FileCache> fileCaches = iCacheBiz
						.getFileCacheListByCacheId(
								currentFormCache.getCacheId(), context);
	
				List<String> fileDrrList = new ArrayList<String>();
				
				
				String ticket = null;
	
				Iterator<FileCache> fileIter = fileCaches.iterator(); // 获得迭代器
				while (fileIter.hasNext()) {
					FileCache fileCache = fileIter.next();
					

					
					// Files both uploaded and returned are dropped from fileCaches, so a form
					// whose files are all in this state ends up empty and is deleted below.
					if (fileCache.isHasUploadFile() && fileCache.isReturn()) {
						fileIter.remove();
						continue;
					}

					if(fileCache.isUploading() &&!CommonUtils.isServiceRunning( context, QiLiuHttpUploadFileService.class
							.getName() )) {
						Log.e(TAG, "FailedFileService is running , but fileCache.isUploading()==true, because of SQLite update faile ");
						// upload service is not running, so the uploading flag is stale: resubmit the file
						iCacheBiz.saveFileCache(fileCache, this);
						FileItemInfo fi = new FileItemInfo();
						fi.setFileName(fileCache.getFileName());
						fi.setFilePath(fileCache.getFileUrl());
						fi.setUploadFile(fileCache.isHasUploadFile());
						fi.setReturn(fileCache.isReturn());
						fi.setUploading(true);
						fis.add(fi);

						fileDrrList.add(fileCache.getFileUrl());
						// The ticket comes from the first collected file with a non-empty ticket;
						// tickets on later files are ignored.
						if(ticket==null &&fileCache.getTicket() != null&&! fileCache.getTicket().equals("")) {
							ticket = fileCache.getTicket();
						}
						
						continue;
					}
					
					// A file flagged uploading while the upload service is running matches neither
					// branch: it stays in fileCaches but is not added to fis.
					if (!fileCache.isUploading()) {
						// The flag is saved before dispatch, so the next pass treats the file as
						// in progress.
						fileCache.setUploading(true);
						iCacheBiz.saveFileCache(fileCache, this);

						FileItemInfo fi = new FileItemInfo();
						fi.setFileName(fileCache.getFileName());
						fi.setFilePath(fileCache.getFileUrl());
						fi.setUploadFile(fileCache.isHasUploadFile());
						fi.setReturn(fileCache.isReturn());
						fi.setUploading(true);
						fis.add(fi);

						fileDrrList.add(fileCache.getFileUrl());
						
						if(ticket==null &&fileCache.getTicket() != null&&! fileCache.getTicket().equals("")) {
							ticket = fileCache.getTicket();
						}
					} 
					
				}
				
				if (fileCaches.size() <= 0) {
					iter.remove();
					deleteFormCache.add(currentFormCache);
					continue;
				}

				// The form is skipped but not deleted: its remaining files are still being
				// uploaded by the running service.
				if (fis.size() <= 0) {
					iter.remove();
					continue;
				}

				// package FileItemList
				FileItemList parameter = new FileItemList();
				// Stays null when no collected file carried a non-empty ticket.
				parameter.setUrlFileString(ticket);

				// Record id and cache id are both the form's cache id; the record id keys the
				// "formCache" map in pushFileItemList2UploadList.
				parameter.setRecordId(currentFormCache.getCacheId());
				parameter.setTicketFile(fis);
				parameter.setFileLists(fileDrrList);
				parameter.setFormdata(JsonUtils.getMapFromJson(currentFormCache
						.getFormData()));
				parameter.setCacheId(currentFormCache.getCacheId());
				parameter.setResourcesId(currentFormCache.getModelId());
				parameter.setModular(currentFormCache.getModelName());
				parameter.setCodeTable(currentFormCache.getCodeTable());

				
				parameterLists.add(parameter);
			}

			if( parameterLists.size() > 0 ){
				pushFileItemList2UploadList(parameterLists);
			}
			
		} catch (CommonException e1) {
			e1.printStackTrace();
			Log.e(TAG, "上传校验服务===》" + e1.message);
		}
		
		
		// Runs after the try block, so forms queued before a CommonException are still deleted.
		if (!deleteFormCache.isEmpty()) {
			cleanFormCacheSet(deleteFormCache);
		}
		
	}
	private Context context;

	/**
	 * Connectivity is checked once, so the whole batch goes to one service or the other.
	 */
	private void pushFileItemList2UploadList(List<FileItemList> parameterLists) {
		Log.e(TAG, "pushFileItemList2UploadList");
		if (NetworkUitls.isConnected(this.getApplicationContext())) {
			Log.e(TAG, "we catch a network ,yeah!");
			// 直接上传
			int i = 0;
			for (i = 0; i < parameterLists.size(); i++) {
				FileItemList parameter = parameterLists.get(i);
				
				Intent intent = new Intent(context, QiLiuHttpUploadFileService.class);

				// 记录现在已经开始执行上传文件动作的记录
				String forms = LoginInfo.getFormCache(context);

				// The map is re-read from LoginInfo on every pass, so entries written in earlier
				// iterations are kept.
				Map<String, Object> maps;
				if (forms != null && !forms.equals("")) {
					maps = JsonUtils.getMapFromJson(forms);
				} else {
					maps = new HashMap<String, Object>();
				}

				String idString = parameterLists.get(i).getRecordId();

				if (idString != null) {

					// A record id that appears twice simply overwrites its entry.
					maps.put(idString, "true");
					LoginInfo.setValue(context, "formCache",
							JsonUtils.mapToJson(maps));

				}

				// The list travels as the "parcel" extra; the offline branch uses the
				// "fileItemList" key instead.
				intent.putExtra("parcel", parameter);
				startService(intent);
			}
		} else {

			Log.e(TAG, "no web connected");
			// 写入缓存队列

			int i = 0;
			for (i = 0; i < parameterLists.size(); i++) {

				FileItemList parameter = parameterLists.get(i);
				Intent intent = new Intent(context, UploadCacheService.class);

				// 记录现在已经开始执行上传文件动作的记录
				String forms = LoginInfo.getFormCache(context);

				Map<String, Object> maps;
				if (forms != null && !forms.equals("")) {
					maps = JsonUtils.getMapFromJson(forms);
				} else {
					maps = new HashMap<String, Object>();
				}

				String idString = parameterLists.get(i).getRecordId();
				if (idString != null) {
					// Offline, the record id is removed from the map rather than marked.
					maps.remove(idString);
					LoginInfo.setValue(context, "formCache",
							JsonUtils.mapToJson(maps));

				}
				intent.putExtra("fileItemList", parameter);
				intent.putExtra("flag", 2);
				intent.putExtra("title", "存在上传未成功记录");

				startService(intent);

			}

		}
	}

	@Override
	public void onDestroy() {
		DebugLog.d("onDestory");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Trace: i=0 sleeps and checks; if offline, ++i gives 1 and the loop repeats; after i=2
		// ++i reaches 3 and it ends, so there are at most three checks. It stops early at the
		// first connected check.
		int i = 0;
			boolean isConnected = false;
			do {
				try {
					Thread.sleep(1000);
					isConnected = NetworkUitls.isConnected(this);
					if (isConnected) {
						// 判断网络可用
						getFormAll();
					} else {
						// 如果不可用
						if( i > 3 ) {
							Log.e(TAG, "NetworkUitls.isConnected()==false!!!");
							stopSelf();
						}
					}
				} catch (InterruptedException e) {
					// 线程中断此处不作处理
					e.printStackTrace();
				}
			} while (++i < 3 && !isConnected);
	}

	/**
	 * 判断时间是否过期(超过30天), true：过期 false:未过期
	 * 
	 * @param time
	 * @return
	 */
	private boolean isOverTime(String time) {
		// Whole days are counted by integer division, so 29 days 23 hours gives 29 (false) and
		// exactly 30 days gives 30 (true). A date in the future gives a negative count and returns
		// false.
		Date cacheDate = DateUtils.toDate(time, "yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		long subDate = (curDate.getTime() - cacheDate.getTime())
				/ (1000 * 60 * 60 * 24);
		if (subDate >= 30) {
			return true;
		} else {
			return false;

		}
	}

	/**
	 * Each deletion is tried on its own; a CommonException is logged and the loop continues. The
	 * finally block empties the set as it goes.
	 */
	private void cleanFormCacheSet(Set<FormCache> formCacheSet) {
		Iterator<FormCache> iterator = formCacheSet.iterator();

		while (iterator.hasNext()) {
			FormCache formCache = iterator.next();
			try {
				boolean bb = iCacheBiz
						.deleteFormCache(formCache.getCacheId(), context);
				Log.e(TAG, "cleanFormCacheSet.deleteFormCache===>" + bb);
			} catch (CommonException e) {
				e.printStackTrace();
				Log.e(TAG, "cleanFormCacheSet===>" + e.message);
			}finally {
				iterator.remove();
			}

		}
	}

}
