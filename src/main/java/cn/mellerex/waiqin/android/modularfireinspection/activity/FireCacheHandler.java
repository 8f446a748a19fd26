/*
 * Reads a module's cached forms through ICacheBiz, turns those tied to one task into FileItemList
 * upload parameters, and starts QiLiuHttpUploadFileService for each one to send. The usual order
 * is getFormCacheList, then getFileItemList with a task id, then the list form of
 * uploadFileItemList. The list upload relies on the status "1"/"0" that getFileItemList writes
 * into each item. One context and one CacheBizImpl are kept for the handler's lifetime and shared
 * by every cache query.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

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
import cn.mellerex.common.library.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FireCacheHandler {
	private Context mContext;
	/**
	 * Shared by all lookups here; created once with the handler.
	 */
	private ICacheBiz iCacheBiz = new CacheBizImpl();
	public FireCacheHandler(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * 获取消防巡检模块下的所有缓存详细列表. 
	 * @param modularId 模块id
	 * @return
	 */
	public List<FormCache> getFormCacheList(String modularId) {
		List<FormCache> formCaches = null;
		try {
			// If the cache layer throws CommonException, the exception is only printed and null is
			// returned, so callers must check for null.
			formCaches = iCacheBiz.getModularFormCacheList(modularId, mContext);
			Log.e("FireCacheHandler", "getFormCacheList.fCaches="+formCaches.toString());
		} catch (CommonException e) {
			e.printStackTrace();
		}
		return formCaches;
	}
	
	
	/**
	 * 获取上传文件列表和参数. 缓存数据与网络相关的数据相关联的, 只管包装数据
	 * @param formCaches 详细表单的列表
	 * @param taskId 任务id或者缓存的id
	 * @return
	 */
	public List<FileItemList> getFileItemList(List<FormCache> formCaches, String taskId) {
		// Never null: it is empty for null or empty input, and items added before a
		// CommonException stay in the list.
		List<FileItemList> fileItemLists = new ArrayList<FileItemList>();
		try {
			if (formCaches != null && formCaches.size() > 0) {
				for (FormCache currentFCache : formCaches) {
					if (currentFCache != null) {
						String cacheId = currentFCache.getCacheId();//缓存id
						String formData = currentFCache.getFormData();//表单数据, 是一个map的字符串
						// Only forms whose JSON "superId" equals taskId are packaged; for taskId
						// "42", {"superId":"42"} is kept while {"superId":"7"} and forms without
						// superId are skipped.
						Map<String, Object> fromMap = JsonUtils.getMapFromJson(formData);
						if (fromMap.containsKey("superId")) {
							String superId = fromMap.get("superId").toString();//关联的任务id
							// 如果superId跟缓存的id是相等的, 表明这条缓存的数据是跟这个任务对应的
							if (taskId.equals(superId)) {
								// 只有superId跟任务id是相等的, 才可以放入列表
								FileItemList parameter = new FileItemList();
								List<String> fileDrrList = new ArrayList<String>();
								// File caches are only queried when the form is flagged as having
								// files; otherwise the item gets an empty file list and no upload
								// status from this method.
								if (currentFCache.isHasFiles()) {
									Set<FileItemInfo> fis = new HashSet<FileItemInfo>();
									// true， 有文件缓存
									List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId,mContext);
									if (fileCaches != null && fileCaches.size() != 0) {
										// Any file cache present starts at status "0"; the per-file
										// check below sets "1" when a file still needs uploading.
										parameter.setfireCacheUploadStatus("0");
										for (int i = 0; i < fileCaches.size(); i++) {
											FileCache fileCache = fileCaches.get(i);
											// Files already uploaded and returned are left out of
											// the ticket set and path list. For A (uploaded,
											// returned) and B (not uploaded, not uploading), only
											// B is added and the status becomes "1"; if B were
											// uploading it would still be added but the status
											// would stay "0".
											if (!fileCache.isHasUploadFile() || !fileCache.isReturn()) {
												if (!fileCache.isUploading()) {
													// 1状态未上传的, 0上传中和上传完成
													parameter.setfireCacheUploadStatus("1");
												}
												FileItemInfo fi = new FileItemInfo();
												fi.setFileName(fileCache.getFileName());
												fi.setFilePath(fileCache.getFileUrl());
												fi.setUploadFile(fileCache.isHasUploadFile());
												fi.setReturn(fileCache.isReturn());
												fis.add(fi);
												fileDrrList.add(fileCache.getFileUrl());
											}
											// When several files carry a non-empty ticket, the
											// last one in list order overwrites the earlier ones.
											if (fileCache.getTicket() != null && !fileCache.getTicket().equals("")) {
												parameter.setUrlFileString(fileCache.getTicket());//返回的文件id
											}
										}
										// The record id and ticket set are only filled when at
										// least one file cache exists.
										parameter.setRecordId(currentFCache.getCacheId());
										parameter.setTicketFile(fis);
									}
								}
								parameter.setFileLists(fileDrrList);
								// Parses the form JSON again, so the item gets its own map
								// separate from fromMap.
								parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
								parameter.setCacheId(currentFCache.getCacheId());
								parameter.setResourcesId(currentFCache.getModelId());
								parameter.setModular(currentFCache.getModelName());
								parameter.setCodeTable(currentFCache.getCodeTable());
								fileItemLists.add(parameter);
							}
						}
					}
				}
			}
		} catch (CommonException e) {
			e.printStackTrace();
		}
		Log.e("FireCacheHandler", "getFileItemList.fileItemLists="+fileItemLists.toString());
		return fileItemLists;
	}
	
	
	/** 
	 * 上传单条缓存的文件信息, 以及缓存的表单信息
	 * @param item
	 */
	public void uploadFileItemList(FileItemList item) {
		// Sends one item with no status check; the service receives it under the "parcel" extra.
		Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
		intent.putExtra("parcel", item);
		mContext.startService(intent);
	}
	
	/**
	 * 上传缓存的file文件列表信息
	 * @param list
	 */
	public void uploadFileItemList(List<FileItemList> list) {
		for (FileItemList item : list) {
			// Only items with status "1" are sent. Setting "0" before starting the service means
			// calling this again on the same list does not resend them.
			if ("1".equals(item.getfireCacheUploadStatus())) {
				// 这里只能上传为准备上传的缓存信息, 也是判断是否在上传的标志
				item.setfireCacheUploadStatus("0");
				uploadFileItemList(item);
			}
		}
	}
	
	/**
	 * Unlike getFormCacheList, this method passes CommonException on to the caller.
	 */
	public FormCache getCacheDetail(String cacheId) throws CommonException {
		return iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
	}

	
}
