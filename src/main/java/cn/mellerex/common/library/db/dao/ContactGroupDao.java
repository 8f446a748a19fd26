/*
 * Table access for ContactGroup rows, adding an existence check by id and a full-table clear to
 * BaseDao's generic operations.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.ContactGroup;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * 联系人群组
 */

public class ContactGroupDao extends BaseDao<ContactGroup, Long> {
	private Context mContext;
	public ContactGroupDao(Context context) {
		super(DatabaseHelper.getHelper(context), "contactGroup",ContactGroup.class);
		this.mContext = context;
	}
	
	public boolean isAlreadyHas(String id) {
		QueryBuilder<ContactGroup, Long> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			ContactGroup deliveryEntity = queryBuilder.queryForFirst();
			// A matching row gives true. No row or a SQLException gives false.
			if (deliveryEntity != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean deleteContactGroupAll() {
		boolean result = false;
		try {
			// Clears the whole table through the helper. The result is true unless any Exception
			// is thrown, which is printed and leaves the result false.
			DatabaseHelper.getHelper(mContext).onClearAll(ContactGroup.class);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
}
