/*
 * Table access for ContactCustomGroup rows. It adds an existence check by id and a wipe of the
 * whole table through the shared helper to BaseDao's generic operations.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.ContactCustomGroup;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * 自定转发群组
 */

public class ContactCustomDao extends BaseDao<ContactCustomGroup, Long> {
	/**
	 * Kept so deleteContactCustomAll can obtain the helper again.
	 */
	private Context mContext;
	public ContactCustomDao(Context context) {
		super(DatabaseHelper.getHelper(context), "contactCustomGroup",ContactCustomGroup.class);
		this.mContext = context;
	}
	
	public boolean isAlreadyHas(String id) {
		QueryBuilder<ContactCustomGroup, Long> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			// True only when a row with this id exists. No match and a query failure both give
			// false.
			ContactCustomGroup deliveryEntity = queryBuilder.queryForFirst();
			if (deliveryEntity != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteContactCustomAll() {
		boolean result = false;
		try {
			DatabaseHelper.getHelper(mContext).onClearAll(ContactCustomGroup.class);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
