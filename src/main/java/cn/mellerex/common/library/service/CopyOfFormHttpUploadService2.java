/*
 * Submits a form on the worker thread and, for each photo group the server reply gives an upload
 * ticket for, caches that group's form and files locally and starts the file upload service for
 * it. onHandleIntent reads the list, photo groups and ResultReceiver from the intent, checks the
 * network, then calls uploadForm. uploadForm reports progress as Messages to mHandler, which turns
 * each code into a ResultReceiver result code or a service start. save2 builds rows through
 * getFormCache and getFileCache, writes them through ICacheBiz, then flags the cache id in the
 * stored form map via saveMap.
 */
package cn.mellerex.common.library.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 备份
 * 提交表单并缓存表单数据，再启动图片和视频上传service
 */
public class CopyOfFormHttpUploadService2  extends IntentService{
	private static String TAG = "QiLiuHttpUploadFileService2";
	/**
	 * receiver and fiList are overwritten on each intent; currentData copies them into each
	 * message's bundle, so the handler reads the values from the time the message was built.
	 */
	private ResultReceiver receiver;
	private ICommonBiz iCommonBiz;
	private FileItemList fiList; 
	private Context mContext;
	private final static int UPDATE_FORM = 1;
	private final static int NETWORK = 3;
	private Map<String,FileItemList> photoGrounp;
	private ICacheBiz iCacheBiz;
	/**
	 * Built with the no-argument Handler constructor when the service object is created, so
	 * handleMessage runs on that thread's looper, not on the worker thread. Codes map as: NETWORK
	 * to 20006, 8008 to 20005 with the exception and status, 1001 to 20004, and 1000 to starting
	 * QiLiuHttpUploadFileService with the group in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultReceiver receiver = msg.getData().getParcelable("receiver");
			FileItemList fiList = (FileItemList) msg.getData().getSerializable("parcel");
			switch (msg.what) {
				case UPDATE_FORM:
					Bundle bundle = new Bundle();
					bundle.putSerializable("parcel", fiList);
					if (msg.arg1 == 1000) {
						Log.e(TAG, "CommonStatusEnum.NOERROR");

						// Messages with 1000 carry no data bundle, so the receiver read above is
						// null here; this branch only uses msg.obj.
						FileItemList sfiList = (FileItemList) msg.obj;
						//开启照片后台上传
						Intent service = new Intent(mContext, QiLiuHttpUploadFileService.class);
						service.putExtra("parcel", sfiList);
						startService(service);

					} else if (msg.arg1 == 8008) {// 异常
						CommonException e = (CommonException) msg.obj;
						if (e != null) {
							bundle.putSerializable("CommonException", e);
							bundle.putInt("e.getStatus", msg.arg2);
						}
						receiver.send(20005, bundle);
					} else if (msg.arg1 == 1001) {
						receiver.send(20004, bundle);
					}
					break;
				case NETWORK:
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("parcel", fiList);
					receiver.send(20006, bundle1);
					break;
				default:
					break;
			}
		}
	};
	public CopyOfFormHttpUploadService2() {
		super(TAG);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		this.mContext= this;
		this.iCommonBiz = new CommonBizImpl();
		Bundle bundle = intent.getExtras();
		receiver = intent.getParcelableExtra("receiver");
		fiList= (FileItemList) intent.getSerializableExtra("parcel");
		photoGrounp=(Map<String,FileItemList>)intent.getSerializableExtra("photoGrounp");
		// With no "parcel" extra nothing is sent, so the caller's receiver gets no result.
		if(fiList!=null){
			if (!NetworkUitls.isConnected(mContext)) {
				Message msg = new Message();
				msg.what = NETWORK;
				msg.setData(currentData());
				mHandler.sendMessage(msg);
			} else {
				uploadForm(fiList.getCodeTable(), fiList.getFormdata(),photoGrounp);
			}

		}
	}
	/**
	 * 提交表单信息
	 * @param maps
	 * @param photoGrounp 
	 */
	private void uploadForm(String code,Map<String, Object> maps, Map<String, FileItemList> photoGrounp) {
		Log.e(TAG, "maps=" + maps.toString());

		Message msg = new Message();
		msg.what = UPDATE_FORM;
		msg.setData(currentData());
		Map<String, Object> formReturnMap;
		try {
			// The session id is copied into the shared URLs field before the request, so the call
			// uses the current login.
			URLs.jsessionId = LoginInfo.getSessionId(mContext);
			// A CommonException thrown here or while caching skips the rest and ends in the 8008
			// path below.
			formReturnMap = this.iCommonBiz.newuploadForm(code,maps);
			if (formReturnMap == null || formReturnMap.get("id") == null) {
				Log.e(TAG, "formReturnMap has no id");
				msg.arg1 = 8008;
				mHandler.sendMessage(msg);
				return;
			}
			Log.e(TAG, "formReturnMap=" + formReturnMap.toString());
			// The response must contain "id"; a reply without it is reported as 8008 with no
			// exception.
			String taskId = formReturnMap.get("id").toString();
			List<Map<String, Object>> ticketLists = (List<Map<String, Object>>) formReturnMap.get("firePhotoList");
			if (ticketLists != null && ticketLists.size() > 0) {
				for(Map<String, Object> ticketList:ticketLists){
					if (ticketList != null) {
						if (ticketList.containsKey("token")) {
							String idString = ticketList.get("id").toString();
							// An id that comes back as a number can read "42.0"; cutting at the
							// last dot leaves "42", which keys both cache rows and the upload.
							if (idString.contains(".")) {
								int lastIndex = idString.lastIndexOf(".");
								idString = idString.substring(0, lastIndex);
							}
							String token = ticketList.get("token").toString();
							List<String> names = (List<String>) ticketList.get("names");
							List<String> files = new ArrayList<String>();
							if (names != null && names.size() > 0) {
								files.addAll(0, names);
							}
							Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
							// The group is matched by the reply's photoType. The i-th local path
							// is paired with the i-th server name, so names must hold at least as
							// many entries as the group's fileLists.
							if (photoGrounp.containsKey(ticketList.get("photoType"))) {
								FileItemList sfiList = photoGrounp.get(ticketList.get("photoType"));
								for (int i = 0; i < sfiList.getFileLists().size(); i++) {
									FileItemInfo fileInfo = new FileItemInfo();
									fileInfo.setFilePath(sfiList.getFileLists().get(i));
									fileInfo.setFileName(files.get(i));
									fileInfo.setUploadFile(false);
									fileInfo.setReturn(false);
									fiInfos.add(fileInfo);
								}
								// cacheId and recordId both take the ticket id, while taskId is
								// passed to save2 and stored as superId to link the group to the
								// submitted form.
								sfiList.setCacheId(idString + "");
								sfiList.setRecordId(idString + "");
								sfiList.setUrlFileString(token);
								sfiList.setTicketFile(fiInfos);

								//缓存数据表
								boolean result = this.save2(sfiList,taskId);
								if(result){
									Message msg2 = new Message();
									msg2.what = UPDATE_FORM;
									msg2.arg1 = 1000;
									msg2.obj = sfiList;
									mHandler.sendMessage(msg2);
								}
								
							}
						}
					}
				}
				// 1001 is set even when no returned group matched a local photo group or every
				// save failed.
				msg.arg1 = 1001;
			} else {
				Log.e(TAG, "没有返回数据");
				msg.arg1 = 1001;
			}

		} catch (CommonException e) {
			Log.e(TAG, e.toString());
			msg.obj = e;
			msg.arg1 = 8008;
			msg.arg2 = e.getStatus();
		}
		// Exactly one final message per submission: 1001 on success, 8008 on CommonException or
		// a reply without id.
		mHandler.sendMessage(msg);
		
		
	}
	private Bundle currentData() {
		Bundle data = new Bundle();
		data.putSerializable("parcel", fiList);
		data.putParcelable("receiver", receiver);
		return data;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Replaces any existing cache row with the same record id, then stores form and files; returns
	 * false on CommonException, or when the form data cannot be turned into JSON (the existing row
	 * is then kept).
	 */
	private boolean save2(FileItemList fiList,String superId) {
		boolean result = true;
		iCacheBiz = new CacheBizImpl();
		try {
			// 保存缓存表单
			FormCache fCache = getFormCache(fiList,superId);
			// getFormCache returns null only when the form data cannot be serialised, and the
			// method returns before any cache row is touched.
			if (fCache == null) {
				Log.e(TAG, fiList.getModular() + ",缓存表单数据失败");
				return false;
			}
			FormCache formCache = iCacheBiz.getFormCacheByCacheId(fiList.getRecordId(), this);
			if (formCache != null) {
				// 删除缓存表单
				iCacheBiz.deleteFormCache(formCache.getCacheId(), this);
			}
			// 保存缓存文件
			Set<FileCache> fileCaches = getFileCache(fiList);
			iCacheBiz.saveFormCache(fCache, this);
			if (fileCaches != null && fileCaches.size() != 0) {
				for (FileCache fileCache : fileCaches) {
					// getFileCache builds each row with uploading false; it is set true here
					// because a true result makes uploadForm start the upload service for this
					// list.
					fileCache.setUploading(true);
					iCacheBiz.saveFileCache(fileCache, this);
				}
			}
			saveMap(fiList);
			Log.e(TAG, fiList.getModular() + ",缓存表单数据成功");
		} catch (CommonException e) {
			e.printStackTrace();
			Log.e(TAG, fiList.getModular() + ",缓存表单数据失败");
			result = false;
		}
		return result;
	}
	private void saveMap(FileItemList fiList) {
		// The stored form cache is a JSON map keyed by cache id. If it does not parse to a map,
		// nothing is written; otherwise the entry for this id ends up as "true".
		String form = LoginInfo.getFormCache(this);
		Map<String, Object> maps = JsonUtils.getMapFromJson(form);
		if (maps != null) {
			Object id = maps.get(fiList.getCacheId());
			if (id != null && !id.equals("")) {
				maps.remove(fiList.getCacheId());
			}
			maps.put(fiList.getCacheId(), "true");
			LoginInfo.setValue(this, "formCache", JsonUtils.mapToJson(maps));
		}
	}
	private FormCache getFormCache(FileItemList fiList, String superId) {
		FormCache formCache = new FormCache();
		formCache.setCacheId(fiList.getRecordId());
		// superId is written into the list's own form data map before it is serialised, so the
		// cached JSON carries the parent task id.
		fiList.getFormdata().put("superId", superId);
		String formDataJson;
		try {
			formDataJson = JsonUtils.getJsonFromObject(fiList.getFormdata());
			formCache.setFormData(formDataJson);
		} catch (Exception e) {
			formCache.setFormData("");
			e.printStackTrace();
			return null;
		}
		formCache.setHasFiles(true);
		formCache.setHasUploadForm(true);
		formCache.setModelId(fiList.getResourcesId());
		formCache.setModelName(fiList.getModular());
		formCache.setCodeTable(fiList.getCodeTable());
		// The list's createTime is used as the update time when set; otherwise the current time in
		// the same pattern.
		if (StringUtils.isNotEmpty(fiList.getCreateTime())) {
			formCache.setUpdateTime(fiList.getCreateTime());
		} else {
			formCache.setUpdateTime(DateUtils.toTime(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
		}

		return formCache;
	}
	
	private Set<FileCache> getFileCache(FileItemList fiList) {
		Set<FileCache> fileCaches = new HashSet<FileCache>();
		Log.e(TAG, "getFileCache.fiList.getTicketFile().size()="
				+ fiList.getTicketFile().size());
		for (FileItemInfo fi : fiList.getTicketFile()) {
			FileCache fileCache = new FileCache();
			fileCache.setCacheId(fiList.getRecordId());
			fileCache.setFileId(CommonUtils.getSysTimeId());
			fileCache.setFileName(fi.getFileName());
			// The extension is the text after the last dot, or the whole name when there is no
			// dot. Matching is case-sensitive: "a.jpeg" gives "jpg", "a.mp4" gives "mp4", while
			// "a.PNG" or "notes" give "attachment".
			String filenameString = fi.getFileName().substring(
					fi.getFileName().lastIndexOf(".") + 1,
					fi.getFileName().length());
			if (filenameString.equals("jpg") || filenameString.equals("jpeg")
					|| filenameString.equals("png")
					|| filenameString.equals("bmp")) {
				fileCache.setFileType("jpg");
			} else if (filenameString.equals("mp4")) {
				fileCache.setFileType("mp4");
			} else {
				fileCache.setFileType("attachment");
			}
			fileCache.setUploading(false);
			fileCache.setHasUploadFile(fi.isUploadFile());
			fileCache.setReturn(fi.isReturn());
			fileCache.setFileUrl(fi.getFilePath());
			// Each file row stores the group's token from the reply as its ticket.
			fileCache.setTicket(fiList.getUrlFileString());
			fileCache.setUpdateTime(DateUtils.toTime(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			fileCaches.add(fileCache);
		}
		return fileCaches;
	}
	
}
