/*
 * An IntentService that uploads one form taken from a FileItemList and, when the server reply
 * holds a token, caches the form and its files locally and starts QiLiuHttpUploadFileService to
 * send the files. onHandleIntent copies the receiver, flag and parcel extras into fields, then
 * either reports that there is no network or calls uploadForm on the service's worker thread.
 * uploadForm posts its outcome as a message to mHandler, whose handleMessage turns it into a
 * result code sent to the caller's ResultReceiver. save2 replaces any cached form with the same
 * record id, saves its file rows marked as uploading, and flags the id in the formCache preference
 * map.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上传表单数据
 */
public class CopyOfFormHttpUploadService extends IntentService {

	/**
	 * Also used as the name of the IntentService worker thread through super(TAG).
	 */
	private static String TAG = "QiLiuHttpUploadFileService";
	private Context mContext;
	private FileItemList fiList;
	private ICommonBiz iCommonBiz;
	private ResultReceiver receiver;
	private ICacheBiz iCacheBiz;
	private String flag;

	// 表单上传是否成功的flag
	private static final int UPDATE_FORM = 0x01;
	private static final int NETWORK = 3;

	public CopyOfFormHttpUploadService() {
		super(TAG);
	}

	/**
	 * Created with the no-argument constructor while the service object is built, so it posts to
	 * that thread's looper, the main thread for services.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			Bundle bundle;
			// Both senders store Object[]{fiList, receiver} in obj, so these casts hold for every
			// message.
			Object[] args = (Object[]) msg.obj;
			FileItemList fiList = (FileItemList) args[0];
			ResultReceiver receiver = (ResultReceiver) args[1];

			switch (msg.what) {
			case UPDATE_FORM:
				bundle = new Bundle();
				bundle.putSerializable("parcel", fiList);
				// 1000 means the form was sent and cached: report 20004 and start the file upload.
				// 8008 means any failure: report 20005. 1001 means the form was sent but no token
				// came back: report 20004 without starting file uploads.
				if (msg.arg1 == 1000) {

					receiver.send(20004, bundle);
					// 启动文件上传服务

					Intent intent = new Intent(mContext,
							QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", fiList);
					startService(intent);

				} else if (msg.arg1 == 8008) {

					receiver.send(20005, bundle);

				} else if (msg.arg1 == 1001) {
					receiver.send(20004, bundle);
				}
				break;
			// No connection at intent time: report 20006 with the untouched list.
			case NETWORK:
				bundle = new Bundle();
				bundle.putSerializable("parcel", fiList);
				receiver.send(20006, bundle);
				break;

			}
		}

	};

	@Override
	protected void onHandleIntent(Intent intent) {
		// Fields are reset per intent; IntentService handles one intent at a time on a single
		// worker, so they are not overwritten during an upload.
		mContext = this;
		iCommonBiz = new CommonBizImpl();

		intent.getExtras();
		receiver = intent.getParcelableExtra("receiver");

		// A flag of exactly "1" selects newuploadForm; any other value or none uses uploadForm.
		flag = intent.getStringExtra("flag");

		fiList = (FileItemList) intent.getSerializableExtra("parcel");

		// A missing parcel ends the intent without sending anything back to the receiver.
		if (fiList != null) {

			if (!NetworkUitls.isConnected(mContext)) {
				Message msg = new Message();
				msg.what = NETWORK;
				msg.obj = new Object[] { fiList, receiver };
				mHandler.sendMessage(msg);

			} else {
				uploadForm(fiList.getCodeTable(), fiList.getFormdata());
			}

		}

	}

	/**
	 * Runs synchronously on the worker thread; every branch and the catch set arg1 to 1000, 1001
	 * or 8008 before the single send at the end.
	 */
	private void uploadForm(String codeTable, Map<String, Object> formdata) {

		Message msg = new Message();
		msg.what = UPDATE_FORM;
		msg.obj = new Object[] { fiList, receiver };

		try {
			Map<String, Object> map = null;

			// The stored session id is copied into the shared static URLs.jsessionId before the
			// network call.
			URLs.jsessionId = LoginInfo.getSessionId(mContext);

			if (StringUtils.isNotEmpty(flag) && flag.equals("1")) {
				map = iCommonBiz.newuploadForm(codeTable, formdata);
			} else {
				map = iCommonBiz.uploadForm(codeTable, formdata);
			}
			if (map != null) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("result", (Serializable) map);
				bundle.putSerializable("parcel", fiList);
				// The raw result map goes to the receiver as 2007 right away, before the handler
				// later sends its own code.
				receiver.send(2007, bundle);
				if (map.containsKey("token")) {
					// 返回数据
					String id = map.get("id").toString();
					// Drops a fractional part, for example "123.0" becomes "123".
					if (id.contains(".")) {
						int me = id.lastIndexOf(".");
						id = id.substring(0, me);
					}

					String token = map.get("token").toString();
					List<String> namesList = (List<String>) map.get("names");
					List<String> attachList = (List<String>) map
							.get("attachments");

					List<String> listId = new ArrayList<String>();

					// Names come first, then attachments; file j is paired by position with
					// listId.get(j), so fewer ids than files throws IndexOutOfBoundsException,
					// which the catch turns into 8008.
					if (namesList != null && namesList.size() > 0) {
						listId.addAll(0, namesList);
					}
					if (attachList != null && attachList.size() > 0) {
						listId.addAll(attachList);
					}

					Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
					for (int j = 0; j < fiList.getFileLists().size(); j++) {
						FileItemInfo f = new FileItemInfo();
						f.setFilePath(fiList.getFileLists().get(j));
						f.setFileName(listId.get(j));
						f.setUploadFile(false);
						f.setReturn(false);
						fiInfos.add(f);
					}

					// The server id becomes both cache id and record id, linking the form cache to
					// its file rows.
					fiList.setCacheId(id + "");
					fiList.setRecordId(id + "");
					fiList.setUrlFileString(token);
					fiList.setTicketFile(fiInfos);

					// The cache result alone decides between 1000 (start file upload) and 8008.
					boolean b = save2(fiList);

					if (b) {// 表单数据缓存sqllite

						msg.arg1 = 1000;

					} else {
						msg.arg1 = 8008;
					}

				} else {
					msg.arg1 = 1001;
				}

			} else {
				msg.arg1 = 8008;

			}
		}

		catch (Exception e) {
			msg.arg1 = 8008;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns false without touching the cache when the form data cannot become JSON, and false on
	 * CommonException; other runtime exceptions reach uploadForm's catch and become 8008.
	 */
	private boolean save2(FileItemList fiList2) {
		boolean b = true;

		iCacheBiz = new CacheBizImpl();

		try {

			// getFormCache returns null when form data cannot become JSON; the existing cache is
			// then kept.
			FormCache fCache = getFormCache(fiList2);
			if (fCache == null) {
				return false;
			}
			// An existing form cache with this record id is deleted first, so saving replaces it
			// instead of adding a duplicate.
			FormCache formCache = iCacheBiz.getFormCacheByCacheId(
					fiList2.getRecordId(), this);
			if (formCache != null) {
				// 表单数据存在，先删除
				iCacheBiz.deleteFormCache(formCache.getCacheId(), this);
			}
			Set<FileCache> fileCaches = getFileCache(fiList2);
			iCacheBiz.saveFormCache(fCache, this);
			if (fileCaches != null && fileCaches.size() != 0) {
				Iterator<FileCache> l = fileCaches.iterator();
				while (l.hasNext()) {
					FileCache fileCache = l.next();
					// Overrides the false set in getFileCache, so rows are saved already marked as
					// uploading.
					fileCache.setUploading(true);
					iCacheBiz.saveFileCache(fileCache, this);
				}
			}
			saveMap(fiList2);

			Log.e(TAG, fiList2.getModular() + "" + ",缓存表单数据成功");
		} catch (CommonException e) {
			e.printStackTrace();
			b = false;
			Log.e(TAG, fiList2.getModular() + "" + ",缓存表单数据失败");
		}
		return b;
	}

	private void saveMap(FileItemList fiList) {
		// Reads the formCache preference as a JSON map; if parsing yields null, nothing is
		// written.
		String val = LoginInfo.getFormCache(this);

		Map<String, Object> map = JsonUtils.getMapFromJson(val);

		if (map != null) {

			Object myCount = map.get(fiList.getCacheId());

			if (myCount == null || myCount.equals("")) {
				// 没有旧值
			} else {

				map.remove(fiList.getCacheId());
			}

			// Remove followed by put leaves exactly one entry for the cache id, always the string
			// "true".
			map.put(fiList.getCacheId(), "true");
			LoginInfo.setValue(this, "formCache", JsonUtils.mapToJson(map));
		}
	}

	/**
	 * 创建FormCache
	 * 
	 * @param fiList
	 * @return 表单数据转换失败时返回null
	 */
	private FormCache getFormCache(FileItemList fiList) {
		FormCache formCache = new FormCache();
		// The record id is the cache id that the matching FileCache rows also carry.
		formCache.setCacheId(fiList.getRecordId());

		try {
			String json = JsonUtils.getJsonFromObject(fiList.getFormdata());
			formCache.setFormData(json);
		} catch (Exception e) {
			formCache.setFormData("");

			e.printStackTrace();

			// Null tells save2 to stop without changing the existing cache.
			return null;
		}
		formCache.setHasFiles(true);
		formCache.setHasUploadForm(true);
		formCache.setModelId(fiList.getResourcesId());
		formCache.setModelName(fiList.getModular());
		formCache.setCodeTable(fiList.getCodeTable());
		// Keeps the list's creation time when present, otherwise stamps the current time in
		// yyyy-MM-dd HH:mm:ss.
		if (StringUtils.isNotEmpty(fiList.getCreateTime())) {
			formCache.setUpdateTime(fiList.getCreateTime());
		} else {
			formCache
					.setUpdateTime(DateUtils.toTime(new Date(),
							"yyyy-MM-dd HH:mm:ss"));
		}
		return formCache;
	}

	/**
	 * 创建FileCache
	 * 
	 * @param fiList
	 * @return
	 */
	private Set<FileCache> getFileCache(FileItemList fiList) {

		Set<FileCache> fileCaches = new HashSet<FileCache>();

		Log.e(TAG, "getFileCache" + ".fiList.getTicketFile().size()="
				+ fiList.getTicketFile().size());

		for (FileItemInfo fi : fiList.getTicketFile()) {
			FileCache fileCache = new FileCache();
			fileCache.setCacheId(fiList.getRecordId());
			fileCache.setFileId(CommonUtils.getSysTimeId());
			fileCache.setFileName(fi.getFileName());

			// Takes the text after the last dot; a name without a dot gives lastIndexOf -1, so the
			// whole name is used.
			String filenameString = fi.getFileName().substring(
					fi.getFileName().lastIndexOf(".") + 1,
					fi.getFileName().length());
			// Matching is case-sensitive: "a.png" is stored as type "jpg", but "a.JPG" falls
			// through to "attachment".
			if (filenameString.equals("jpg") || filenameString.equals("jpeg")
					|| filenameString.equals("png")
					|| filenameString.equals("bmp")) {
				fileCache.setFileType("jpg");

			} else {

				if (filenameString.equals("mp4")) {
					fileCache.setFileType("mp4");
				} else {
					fileCache.setFileType("attachment");
				}

			}
			fileCache.setUploading(false);
			fileCache.setHasUploadFile(fi.isUploadFile());
			fileCache.setReturn(fi.isReturn());
			fileCache.setFileUrl(fi.getFilePath());
			// Each file row carries the upload token returned with the form.
			fileCache.setTicket(fiList.getUrlFileString());
			fileCache.setUpdateTime(DateUtils.toTime(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			fileCaches.add(fileCache);

		}
		return fileCaches;
	}

}
