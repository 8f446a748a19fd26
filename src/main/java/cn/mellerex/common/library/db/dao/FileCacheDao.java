/*
 * Reads and clears the file cache metadata table. Rows are fetched by their cacheId column, and
 * the whole table can be emptied through the helper.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.helper.DatabaseHelper;
import cn.mellerex.common.library.utils.Logger;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FileCacheDao extends BaseDao<FileCache, Long> {
	private Logger logger = Logger.getLogger();
	private Context mContext;
	public FileCacheDao(Context context) {
		super(DatabaseHelper.getHelper(context), "fileCache",
				FileCache.class);
		mContext = context;
	}
	
	/**
	 * @功能描述 根据缓存标识cacheId获取文件缓存元数据表列表
	 */
	public List<FileCache> getFileCacheListByCacheId(String cacheid) {
		// Starts as an empty list so a query failure returns empty rather than null. The error is
		// both printed and logged.
		List<FileCache> fileCacheList = new ArrayList<FileCache>();
		QueryBuilder<FileCache, Long> queryBuilder = dao.queryBuilder();
		try {
			queryBuilder.where().eq("cacheId", cacheid);
			fileCacheList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(e);
		}
		return fileCacheList;
	}
	
	public boolean deleteFileCacheAll() {
		boolean result = false;
		try {
			// True when onClearAll completes. Any Exception is printed and gives false.
			DatabaseHelper.getHelper(mContext).onClearAll(FileCache.class);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
