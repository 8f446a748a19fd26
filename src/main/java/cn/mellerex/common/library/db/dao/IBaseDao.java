/*
 * Contract for generic entity DAOs typed by entity T and id ID. BaseDao implements it, and only
 * the saveOrUpdate pair and load declare SQLException.
 */
package cn.mellerex.common.library.db.dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 基类dao
 */

public interface IBaseDao<T, ID> {

	List<T> findAll(String orderBy);

    String getEntityClassName();

    String getTableName();

    T findById(ID id);

    List<T> findAll();

    void deteleById(ID id);

    void detele(T t);

    T insert(T t);

    T update(T t);

    public void saveOrUpdate(T entity) throws SQLException;

    public void saveOrUpdate(Collection<T> entityList) throws SQLException;

    public T load(String id) throws SQLException;
}
