/*
 * Wraps one ORMLite Dao fetched from the helper at construction, and every other method goes
 * through that shared dao field. Most methods absorb SQLException and report failure as null, 0 or
 * a silent no-op, so callers check results instead of catching. Lookups build a QueryBuilder, add
 * an optional where clause and raw ordering, then query. The saveOrUpdate pair and load pass
 * SQLException on, and the collection form groups its writes into one transaction on a thread
 * connection.
 */
package cn.mellerex.common.library.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 基类dao
 */
public class BaseDao<T, ID> implements IBaseDao<T, ID> {


    /** 表名称 */
    protected String tableName;

    protected  String entityClassName;

    /** Dao操作类 */
    protected Dao<T, ID> dao;

    /**
     * 初始化公共方法
     *
     * @param dbHelper
     * @param tableName
     * @param clazz
     */
    public BaseDao(OrmLiteSqliteOpenHelper dbHelper, String tableName, Class<T> clazz) {
        // With a null helper, tableName, entityClassName and dao all stay null. If getDao throws,
        // dao stays null while the two names are still set.
        if (dbHelper != null) {
            this.tableName = tableName;
            try {
                this.dao = dbHelper.getDao(clazz);
            } catch (SQLException e) {
            }
            this.entityClassName = clazz.getName();
        }
    }

    @Override
    public String getTableName() {
        return tableName;
    }
    /** 设置代理的table表名称 */
    public void setTableName(String tablename) {
        this.tableName = tablename;
    }
    /** 获取所有实体 */
    @Override
    public List<T> findAll(String orderBy) {
        QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
        // The order string goes in as raw SQL, for example "updateTime DESC". Unlike the where
        // variants, it is applied without an emptiness check.
        queryBuilder.orderByRaw(orderBy);
        List<T> list = null;
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {

        }
        // Null, not an empty list, when the query fails.
        return list;
    }

    public List<T> findAllByWhere(String whereType, String WhereSubName, String orderBy) {
        QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq(whereType, WhereSubName);
            if (!TextUtils.isEmpty(orderBy)) {
                queryBuilder.orderByRaw(orderBy);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<T> list = null;
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {

        }
        return list;
    }
    public List<T> findAllByWherelike(String whereType, String WhereSubName, String orderBy) {
        QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
        try {
            // LIKE matches the value as given, so the caller supplies wildcards: "%abc%" finds any
            // row whose column contains abc.
            queryBuilder.where().like(whereType, WhereSubName);
            if (!TextUtils.isEmpty(orderBy)) {
                queryBuilder.orderByRaw(orderBy);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<T> list = null;
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {

        }
        return list;
    }

    /**
     * Class class name
     */
    @Override
    public String getEntityClassName() {
        return entityClassName;
    }


    // 删除全部
    public void deteleAll(List<T> list) {
        try {
            // Deletes the rows for the given entities in one call. A failure is only printed.
            dao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除
    @Override
    public void detele(T t) {
        try {
            dao.delete(t);
        } catch (SQLException e) {
        }
    }

    /** 获取指定实体根据id */
    @Override
    public T findById(ID id) {
        T t = null;
        try {
            t = dao.queryForId(id);
        } catch (SQLException e) {

        }
        return t;
    }

    /** 获取所有实体 */
    @Override
    public List<T> findAll() {
        List<T> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
        }
        return list;
    }

    /** 获取实体总数 */
    public int findTotalCount() {
        int count = 0;
        try {
            // Counts by loading every row and taking the list size. A failure yields 0.
            count = dao.queryForAll().size();
        } catch (SQLException e) {
        }
        return count;
    }


    /** detele By Id */
    @Override
    public void deteleById(ID id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
        }
    }

    /** insert Entity */
    @Override
    public T insert(T t) {
        try {
            // dao.create returns a row count. On success the same object passed in is returned,
            // and null means the insert failed.
            if (dao.create(t) != -1) {
                return t;
            }
        } catch (SQLException e) {
        }
        return null;
    }

    /** update Entity */
    @Override
    public T update(T t) {
        try {
            // Same contract as insert: the argument comes back on success, and null means failure.
            if (dao.update(t) != -1) {
                return t;
            }
        } catch (SQLException e) {
        }
        return null;
    }


    /**
     * 执行原生sql语句
     */
    public void executeSql(String sql, String... later) {
        try {
            // Values in later fill the ? placeholders of sql in order.
            dao.executeRaw(sql, later);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void saveOrUpdate(T entity) throws SQLException {
        // Unlike most methods here, this lets SQLException reach the caller.
        dao.createOrUpdate(entity);
    }

    @Override
    public void saveOrUpdate(Collection<T> entityList) throws SQLException {
        DatabaseConnection conn = dao.startThreadConnection();
        boolean committed = false;
        // Remembers the connection's previous auto-commit setting so the finally block can restore
        // it whatever the outcome.
        boolean autoCommit = true;
        try {
            autoCommit = dao.isAutoCommit(conn);
            // Auto-commit is turned off through both the Dao and the connection so every
            // createOrUpdate below joins one transaction.
            dao.setAutoCommit(conn, false);
            conn.setAutoCommit(false);

            for (T entity : entityList) {
                dao.createOrUpdate(entity);
            }
            // If any createOrUpdate throws, commit is skipped, the batch is rolled back and the
            // exception propagates to the caller.
            dao.commit(conn);
            committed = true;
        } finally {
            try {
                if (!committed) {
                    dao.rollBack(conn);
                }
                dao.setAutoCommit(conn, autoCommit);
            } finally {
                dao.endThreadConnection(conn);
            }
        }
    }

    /**
     * 根据id获取对象
     *
     **/
    @Override
    public T load(String id) throws SQLException {
        // Returns the first row whose id column equals the string, or null. The same query runs up
        // to three times, and SQLException propagates.
        return dao.queryForEq("id", id) != null && dao.queryForEq("id", id).size() > 0 ? dao.queryForEq("id", id).get(0)
                : null;
    }

}
