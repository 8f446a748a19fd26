/*
 * Caches one form submission for later upload. save2 first builds a FormCache from the
 * FileItemList, so a JSON failure stops it before anything is touched. It then deletes any cached
 * form with the same record id, stores the new form and stores one FileCache per ticket file.
 * Last, it marks the item's cache id as "true" in the JSON map kept under LoginInfo.FORMCACHE.
 * Each instance holds its own CacheBizImpl, which it uses for every cache call.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.util.Log;

import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SaveDataUtils {
    private static final String TAG = "SaveDataUtils";
    private ICacheBiz iCacheBiz = new CacheBizImpl();

    /**
     * Returns false on CommonException or unconvertible form data. Other runtime exceptions
     * propagate to the caller.
     */
    public boolean save2(FileItemList fiList, Context context) {
        boolean flag = true;

        try {
            FormCache fCache = getFormCache(fiList);
            if (fCache == null) {
                return false;
            }
            //删除已有的表单
            FormCache formCache = iCacheBiz.getFormCacheByCacheId(fiList.getRecordId(), context);

            // Only an existing row is deleted; a first save for this record id goes straight on to
            // storing.
            if (formCache != null) {
                iCacheBiz.deleteFormCache(formCache.getCacheId(), context);
            }


            //缓存文件
            // Iterates fiList.getTicketFile() without a null check, so that list must be non-null.
            Set<FileCache> fileCaches = getFileCache(fiList);

            //缓存该表单
            iCacheBiz.saveFormCache(fCache, context);

            // getFileCache always returns a set, so only the size test matters here; with no
            // ticket files the loop is skipped and only the form row is stored.
            if (fileCaches != null && fileCaches.size() != 0) {
                //缓存表单里的所有文件
                for (FileCache fileCache : fileCaches) {
                    // getFileCache builds every entry with uploading false; each is switched to
                    // true here just before it is stored, so stored file rows carry true.
                    fileCache.setUploading(true);
                    iCacheBiz.saveFileCache(fileCache, context);
                }
            }

            //在sp中存入该缓存

            saveMap(fiList, context);

            Log.e(TAG, fiList.getModular() + ",缓存表单数据成功");
        } catch (CommonException e) {
            e.printStackTrace();
            Log.e(TAG, fiList.getModular() + ",缓存表单数据失败");

            flag = false;
        }

        return flag;
    }

    /**
     * Returns null if the form data cannot be turned into JSON; save2 then keeps the existing form
     * and returns false.
     */
    private FormCache getFormCache(FileItemList fiList) {
        FormCache formCache = new FormCache();
        String formDataJson;
        formCache.setCacheId(fiList.getRecordId());
        try {
            formDataJson = JsonUtils.getJsonFromObject(fiList.getFormdata());
            formCache.setFormData(formDataJson);
        } catch (Exception e) {
            formCache.setFormData("");
            e.printStackTrace();
            return null;
        }
        // Both flags are set to true whatever the number of ticket files, zero included.
        formCache.setHasFiles(true);
        formCache.setHasUploadForm(true);
        formCache.setModelId(fiList.getResourcesId());
        formCache.setModelName(fiList.getModular());

        formCache.setCodeTable(fiList.getCodeTable());

        // The item's own creation time wins; only an empty one falls back to the current time in
        // yyyy-MM-dd HH:mm:ss form.
        if (StringUtils.isNotEmpty(fiList.getCreateTime())) {
            formCache.setUpdateTime(fiList.getCreateTime());
        } else {
            formCache.setUpdateTime(DateUtils.toTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }

        return formCache;
    }

    private Set<FileCache> getFileCache(FileItemList fiList) {
        Set<FileCache> fileCaches = new HashSet<FileCache>();
        Log.e(TAG, "getFileCache.fiList.getTicketFile().size()=" + fiList.getTicketFile().size());
        for (FileItemInfo fi : fiList.getTicketFile()) {
            FileCache fileCache = new FileCache();
            fileCache.setCacheId(fiList.getRecordId());
            fileCache.setFileId(CommonUtils.getSysTimeId());
            fileCache.setFileName(fi.getFileName());
            // The extension is the text after the last dot, compared case-sensitively:
            // "a.photo.png" gives "png", "IMG.JPG" gives "JPG" and becomes an attachment, and a
            // name with no dot gives lastIndexOf -1, so the whole name is taken.
            String filenameString = fi.getFileName().substring(fi.getFileName().lastIndexOf(".") + 1,
                    fi.getFileName().length());
            // jpeg, png and bmp are all stored under the single type "jpg"; mp4 keeps its own
            // type, and anything else is an attachment.
            if (filenameString.equals("jpg") || filenameString.equals("jpeg") || filenameString.equals("png")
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
            // Every file row of one form gets the same ticket string, taken from the list rather
            // than from the file.
            fileCache.setTicket(fiList.getUrlFileString());
            fileCache.setUpdateTime(DateUtils.toTime(new Date(), "yyyy-MM-dd HH:mm:ss"));

            fileCaches.add(fileCache);
        }

        return fileCaches;
    }

    /**
     * 本地缓存，加入当前表单
     *
     * @param fiList 表单文件
     * @param context 上下文
     */
    private void saveMap(FileItemList fiList, Context context) {
        // LoginInfo.getFormCache reads and decrypts the map through the cn.mellerex.appworkassist
        // package context, while setValue below writes encrypted JSON into the caller's own
        // context; both use the userInfoMenu preferences file.
        String form = LoginInfo.getFormCache(context);
        Map<String, Object> maps = JsonUtils.getMapFromJson(form);
        // When no map comes back from the JSON, the cache id is not recorded and nothing is
        // written.
        if (maps != null) {
            Object id = maps.get(fiList.getCacheId());
            // Whatever the key held before, it ends up mapped to the string "true"; the key here
            // is getCacheId, not the record id used for the database rows.
            if (id != null && !id.equals("")) {
                maps.remove(fiList.getCacheId());
            }

            maps.put(fiList.getCacheId(), "true");
            LoginInfo.setValue(context, LoginInfo.FORMCACHE, JsonUtils.mapToJson(maps));
        }
    }
}
