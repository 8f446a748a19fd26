/*
 * Keeps form caches and their file caches in a local database through FormCacheDao and
 * FileCacheDao. Most DAO failures become CommonException.database with a numeric code. Each method
 * builds a fresh DAO from the given Context and stores it in a field. Deleting a form also removes
 * the file rows fetched under its cacheId. After upload, a form is re-keyed to the server recordId
 * by a delete followed by an insert.
 */
package cn.mellerex.common.library.cache.biz.impl;

import android.content.Context;

import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.db.dao.FileCacheDao;
import cn.mellerex.common.library.db.dao.FormCacheDao;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 缓存类
 * 封装了缓存常用方法
 * 
 */
public class CacheBizImpl implements ICacheBiz {
	private Logger logger = Logger.getLogger();
	/**
	 * Overwritten on every call, so this field holds only the DAO of the latest call.
	 */
	private FormCacheDao formCacheDao;// 表单缓存
	private FileCacheDao fileCacheDao;// 文件缓存
	
	/**
	 * Inserts only when nothing is cached under the same cacheId. An existing row is left
	 * untouched and true is still returned.
	 */
	@Override
	public boolean saveFormCache(FormCache formCache,
			Context context)throws CommonException {
		logger.debug("保存业务表单开始");
		formCacheDao = new FormCacheDao(context);
		try {
			if (formCache == null
					|| getFormCacheByCacheId(formCache.getCacheId(), context) == null) {
				formCacheDao.saveOrUpdate(formCache);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error(e);
			throw CommonException.database(4001);
		}
	}

	/**
	 * The method never returns false; any failure throws database(4001).
	 */
	@Override
	public boolean saveFileCache(FileCache fileCache,
			Context context)throws CommonException {
		logger.debug("保存文件表单开始");
		boolean isSave = false;
		fileCacheDao = new FileCacheDao(context);
		try {
	
			fileCacheDao.saveOrUpdate(fileCache);
			isSave=true;

			return isSave;
		} catch (Exception e) {
		
			e.printStackTrace();
			logger.error(e);
			throw CommonException.database(4001);
		}
	}

	/**
	 * The form is written first. If saving the file then throws, the form row is already stored
	 * when database(4001) reaches the caller.
	 */
	@Override
	public boolean saveFileAndFile(FormCache formCache,
			FileCache fileCache, Context context)throws CommonException {
		logger.debug("保存业务表单与文件表单开始");
		try {
			boolean formFlag = saveFormCache(formCache, context);
			boolean fileFlag = saveFileCache(fileCache, context);
			return fileFlag && formFlag;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw CommonException.database(4001);
		}
	}

	/**
	 * Returns null both when no row matches and when the query throws, because the exception is
	 * only logged.
	 */
	@Override
	public FormCache getFormCacheByCacheId(String cacheId,
			Context context)throws CommonException {
		FormCache formCache = null;
		formCacheDao = new FormCacheDao(context);
		try {
			formCache = formCacheDao.getFormCacheByCacheId(cacheId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return formCache;
	}

	/**
	 * Query failures become database(4004); otherwise the DAO's list is returned as is.
	 */
	@Override
	public List<FileCache> getFileCacheListByCacheId(String cacheId,
			Context context)throws CommonException {
		fileCacheDao = new FileCacheDao(context);
		List<FileCache> list = new ArrayList<FileCache>();
		try {
			list = fileCacheDao.getFileCacheListByCacheId(cacheId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw CommonException.database(4004);
		}
		return list;
	}

	@Override
	public List<FormCache> getModularFormCacheList(String modelId,
			Context context)throws CommonException {
		List<FormCache> list = new ArrayList<FormCache>();
		formCacheDao = new FormCacheDao(context);
		try {
			list = formCacheDao.getFormCacheByModularId(modelId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw CommonException.database(4004);
		}
		return list;
	}

	/**
	 * File rows are deleted before the form row. Lookup errors are only printed, which leaves
	 * nothing to delete. True is returned even when nothing matched; only a failed delete throws
	 * database(4002).
	 */
	@Override
	public boolean deleteFormCache(String cacheId, Context context)throws CommonException {
		
		formCacheDao = new FormCacheDao(context);
		fileCacheDao = new FileCacheDao(context);
		FormCache cGroup=null;
		List<FileCache> fcCaches=null;
		try {//到关联表中取出缓存数据源
			fcCaches = fileCacheDao
					.getFileCacheListByCacheId(cacheId);
			cGroup = formCacheDao.getFormCacheByCacheId(""
					+ cacheId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
		if (fcCaches != null && fcCaches.size() != 0) {
			for (FileCache chCache : fcCaches) {
				fileCacheDao.detele(chCache);
			}
		}
		if (cGroup != null) {
			formCacheDao.detele(cGroup);
		}
		} catch (Exception e) {
			e.printStackTrace();
			throw CommonException.database(4002);
		}
		return true;
	}

	/**
	 * Copies the row under cacheId into a new FormCache keyed by recordId, marks it uploaded and
	 * stamps the current time. It then deletes the old row and inserts the new one. For cacheId c1
	 * and recordId r9, row c1 goes away and row r9 holds its data. If no row exists under cacheId,
	 * false is returned.
	 */
	@Override
	public boolean saveOrUpdateFormCache(final String cacheId, String recordId,
			Context context) throws CommonException {
		boolean isSave = false;
		// 从缓存中删除已上传的业务
		formCacheDao = new FormCacheDao(context);
		
		try {
			FormCache cAcGroup = new FormCache();
			FormCache cGroup=null;
			cAcGroup.setCacheId(recordId);
			try {//到关联表中取出缓存数据源
				cGroup = formCacheDao.getFormCacheByCacheId(cacheId);		
			} catch (Exception e) {
				e.printStackTrace();
				// The outer catch rewraps this exception, so the caller sees database(4001).
				throw CommonException.database(4004);
			}
			if (cGroup != null) {
				cAcGroup.setFormData(cGroup.getFormData());
				cAcGroup.setHasFiles(cGroup.isHasFiles());
				cAcGroup.setHasUploadForm(true);
				cAcGroup.setModelId(cGroup.getModelId());
				cAcGroup.setModelName(cGroup.getModelName());
				cAcGroup.setUpdateTime(DateUtils.toTime(new Date(),"yyyy-MM-dd HH:mm:ss"));
				formCacheDao.detele(cGroup);
				formCacheDao.insert(cAcGroup);
				isSave = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw CommonException.database(4001);
		}
		return isSave;
	}

	/**
	 * Finds file caches by the new entry's file name and replaces the first match with fileCache.
	 * If there is no match, nothing is written and false is returned.
	 */
	@Override
	public boolean saveOrUpdateFileCache(String cacheId, FileCache fileCache,
			Context context)throws CommonException {
		fileCacheDao = new FileCacheDao(context);
		boolean isSave = false;
		List<FileCache> fs = null;
		FileCache cGroup = null;
		try {
			try {
				fs = fileCacheDao.findAllByWhere("fileName", fileCache.getFileName(), "fileId");
				if (fs == null || fs.size() == 0) {
					isSave = false;
				} else {
					cGroup = fs.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// As in saveOrUpdateFormCache, the outer catch turns this into database(4001).
				throw CommonException.database(4004);
			}
			if (cGroup != null) {
				fileCacheDao.detele(cGroup);
				fileCacheDao.insert(fileCache);
				isSave = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw CommonException.database(4001);
		}
		return isSave;
	}

	/**
	 * Returns every cached form; failures become database(4004).
	 */
	@Override
	public List<FormCache> getFormCacheList(Context context)
			throws CommonException {
		List<FormCache> list = new ArrayList<FormCache>();
		formCacheDao = new FormCacheDao(context);
		try {
			list = formCacheDao.findAll();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw CommonException.database(4004);
		}
		return list;
	}

}
