/*
 * Looks up cached form rows in the formCache table: either the single row for a cache id, or every
 * row of one module, on top of BaseDao's generic operations.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.db.helper.DatabaseHelper;
import cn.mellerex.common.library.utils.Logger;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存表操作
 *
 */
public class FormCacheDao extends BaseDao<FormCache, Long> {

    private Logger logger = Logger.getLogger();

    public FormCacheDao(Context context) {
        super(DatabaseHelper.getHelper(context), "formCache", FormCache.class);
    }

    /**
     * 根据缓存表唯一标识获取缓存
     */
    public FormCache getFormCacheByCacheId(String cacheid) {
        FormCache formCache = null;
        QueryBuilder<FormCache, Long> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("cacheId", cacheid);
            // First row with this cacheId, or null when none matches or the query fails.
            formCache = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return formCache;

    }

    /**
     * 根据模块唯一标识获取所有缓存
     */
    public List<FormCache> getFormCacheByModularId(String modularId) {
        // Empty, not null, when the query fails.
        List<FormCache> formCaches = new ArrayList<>();
        QueryBuilder<FormCache, Long> queryBuilder = dao.queryBuilder();
        try {
            // The modularId argument is matched against the modelId column, and rows come back in
            // descending updateTime order.
            queryBuilder.where().eq("modelId", modularId);
            queryBuilder.orderBy("updateTime", false);
            formCaches = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return formCaches;
    }
}
