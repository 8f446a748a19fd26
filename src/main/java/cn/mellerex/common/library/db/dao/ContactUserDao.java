/*
 * Table access for ContactUser rows. It adds an existence check by id, a lookup by mobile number
 * and a full-table clear to BaseDao's generic operations.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.ContactUser;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * ContactUser数据表操作
 */

public class ContactUserDao extends BaseDao<ContactUser, Long> {
	private Context mContext;
	public ContactUserDao(Context context) {
		super(DatabaseHelper.getHelper(context), "contactUser",ContactUser.class);
		this.mContext = context;
	}
	
	public boolean isAlreadyHas(String id) {
		QueryBuilder<ContactUser, Long> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("id", id);
			// False covers both no matching row and a query failure.
			ContactUser deliveryEntity = queryBuilder.queryForFirst();
			if (deliveryEntity != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public ContactUser getContactUserByMobile(String mobile) {
		ContactUser dbContactUser = null;
		QueryBuilder<ContactUser, Long> queryBuilder = dao
				.queryBuilder();
		try {
			queryBuilder.where().eq("mobile", mobile);
			// First row whose mobile column equals the argument, or null when none matches or the
			// query fails. With several matches, no order is set here.
			dbContactUser = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dbContactUser;
	}
	
	public boolean deleteContactUserAll() {
		boolean result = false;
		try {
			// Returns true unless onClearAll throws. Any Exception is printed and gives false.
			DatabaseHelper.getHelper(mContext).onClearAll(ContactUser.class);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
