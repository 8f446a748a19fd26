/*
 * Generic base for per-entity DAOs whose element type is read from the subclass's declared type
 * argument at construction, with Integer as the id type. Each protected method logs a debug line
 * and delegates to the single ORMLite Dao fetched then. Unlike BaseDao, these methods let
 * SQLException propagate. Lookups and deletes by id come in int and String forms, and the String
 * forms query the "id" column directly. The collection saveOrUpdate wraps all its writes in one
 * committed transaction.
 */
package cn.mellerex.common.library.db.dao;

import android.util.Log;

import cn.mellerex.common.library.db.helper.DatabaseHelper;
import cn.mellerex.common.library.utils.Logger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class BaseEntityDao<T> {

    private static final String CLASSNAME = BaseEntityDao.class.getSimpleName();

    private Logger logger = Logger.getLogger();

    /** 数据操作 */
    private DatabaseHelper dataBaseHelper;

    /** 实体对象 */
    private Class<T> clazz;

    /**
     * Integer-keyed Dao for clazz. It stays null if getDao fails in the constructor.
     */
    private Dao<T, Integer> entityDao;

    /**
     * 构造函数，传入实体子类
     *
     */
    @SuppressWarnings("unchecked")
    public BaseEntityDao(DatabaseHelper dataBaseHelper) {
        try {
            this.dataBaseHelper = dataBaseHelper;
            // getClass() gives the runtime subclass, so this works only when a subclass declares a
            // concrete type, e.g. class UserDao extends BaseEntityDao<User>. A direct instance has
            // no ParameterizedType superclass, so the cast throws ClassCastException, which the
            // SQLException catch does not handle.
            clazz = (Class<T>) ((ParameterizedType) super.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            Log.d("BaseEntityDao", "create BaseEntityDao");
            entityDao = this.dataBaseHelper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有数据
     *
     * @throws SQLException
     *
     */
    protected List<T> findAll() throws SQLException {
        logger.debug("获取所有数据");
        return entityDao.queryForAll();
    }

    /**
     * 根据字段查询数据
     *
     * @param propertyName
     * @param value
     * @throws SQLException
     *
     */
    protected List<T> findBy(String propertyName, Object value) throws SQLException {
        return entityDao.queryForEq(propertyName, value);
    }

    /**
     * 查询字段大于指定值的数据
     *
     * @param propertyName
     * @param value
     * @throws SQLException
     *
     */
    protected List<T> findByGt(String propertyName, Object value, long pageSize) throws SQLException {
        logger.debug("查询>" + propertyName + "的对象集合");
        QueryBuilder<T, Integer> qb = entityDao.queryBuilder();
        // Pages by value: up to pageSize rows with the field strictly above value, largest first.
        // For value 100 and pageSize 20 it returns at most 20 rows above 100, in descending order.
        qb.limit(pageSize);
        qb.orderBy(propertyName, false);
        qb.where().gt(propertyName, value);
        return qb.query();
    }

    /**
     * 查询字段小于指定值的数据
     *
     * @param propertyName
     * @param value
     * @throws SQLException
     *
     */
    protected List<T> findByLt(String propertyName, Object value, long pageSize) throws SQLException {
        logger.debug("查询<" + propertyName + "的对象集合");
        QueryBuilder<T, Integer> qb = entityDao.queryBuilder();
        qb.limit(pageSize);
        // Also descending, so the first row is the nearest value below the bound. Passing the
        // smallest value of one page returns the next page further down.
        qb.orderBy(propertyName, false);
        qb.where().lt(propertyName, value);
        return qb.query();
    }



    /**
     * 根据id获取对象
     *
     **/
    protected T load(int id) throws SQLException {
        logger.debug("根据id获取对象");
        return entityDao.queryForId(id);
    }

    /**
     * 根据id获取对象
     *
     **/
    protected T load(String id) throws SQLException {
        logger.debug("根据id获取对象");
        // Returns null when no row has this id.
        List<T> rows = entityDao.queryForEq("id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * 根据id删除对象
     *
     **/
    protected void remove(int id) throws SQLException {
        logger.debug("根据id删除对象");
        entityDao.deleteById(id);
    }

    /**
     * 根据id删除对象
     *
     **/
    protected void remove(String id) throws SQLException {
        logger.debug("根据id删除对象");
        // Deletes through a builder on the "id" column so a String id works with this
        // Integer-keyed Dao.
        DeleteBuilder<T, Integer> deletebBuilder = entityDao.deleteBuilder();
        deletebBuilder.where().eq("id", id);
        deletebBuilder.delete();
    }

    /**
     * 删除对象
     *
     * @throws SQLException
     *
     */
    protected void remove(T entity) throws SQLException {
        logger.debug("删除对象");
        entityDao.delete(entity);
    }

    /**
     * 根据id集合批量删除对象
     *
     * @throws SQLException
     *
     */
    protected void removeBatchIds(Collection<Integer> ids) throws SQLException {
        logger.debug("根据id集合删除对象");
        // Deletes every row whose id is in the collection in one call.
        entityDao.deleteIds(ids);
    }

    /**
     * 根据id集合批量删除对象
     *
     * @throws SQLException
     *
     */
    protected void removeBatchStringIds(Collection<String> strings) throws SQLException {
        logger.debug("根据id集合删除对象");
        DeleteBuilder<T, Integer> deleteBuilder = entityDao.deleteBuilder();
        // An IN clause on "id": ids ["a","b"] remove both rows in a single delete.
        deleteBuilder.where().in("id", strings);
        deleteBuilder.delete();
    }

    /**
     * 批量删除对象
     *
     * @throws SQLException
     *
     */
    protected void removeBatch(Collection<T> entitys) throws SQLException {
        logger.debug("删除对象集合");
        entityDao.delete(entitys);
    }

    /**
     * 更新对象
     *
     * @throws SQLException
     *
     */
    protected void update(T entity) throws SQLException {
        logger.debug("更新对象");
        entityDao.update(entity);
    }

    /**
     * 保存对象
     *
     * @throws SQLException
     *
     */
    protected void save(T entity) throws SQLException {
        logger.debug("保存对象");
        entityDao.create(entity);
    }

    /**
     * 保存或者更新对象
     *
     * @throws SQLException
     *
     */
    protected void saveOrUpdate(T entity) throws SQLException {
        logger.debug("保存或者更新对象");
        // Inserts when no row has the entity's id, otherwise updates that row.
        entityDao.createOrUpdate(entity);
    }

    /**
     * 批量保存或者更新对象
     *
     * @throws SQLException
     *
     */
    protected void saveOrUpdate(Collection<T> entityList) throws SQLException {
        logger.debug("批量保存或者更新对象");
        // Same batching as BaseDao: one connection, auto-commit off, a single commit at the end; a
        // failure rolls the batch back.
        DatabaseConnection conn = entityDao.startThreadConnection();
        boolean committed = false;
        try {
            entityDao.setAutoCommit(conn, false);
            // Both the Dao-level and the connection-level auto-commit are disabled so every
            // createOrUpdate joins the one transaction.
            conn.setAutoCommit(false);

            for (T entity : entityList) {
                entityDao.createOrUpdate(entity);
            }
            entityDao.commit(conn);
            committed = true;
        } finally {
            try {
                if (!committed) {
                    entityDao.rollBack(conn);
                }
                // Auto-commit is always set back to true, not to whatever it was before this call.
                entityDao.setAutoCommit(conn, true);
            } finally {
                // Releases the thread connection even if rollback or the auto-commit reset throws.
                entityDao.endThreadConnection(conn);
            }
        }
    }


}
