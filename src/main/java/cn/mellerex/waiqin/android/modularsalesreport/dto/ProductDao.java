/*
 * Looks up and clears product rows through ORMLite: isAlreadyHas and getProductByCode each put one
 * equality condition on the inherited dao's query builder and take the first match, and
 * deleteProductAll passes the Product class to the shared DatabaseHelper. Errors are printed and
 * swallowed, so callers get false or null instead.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import android.content.Context;

import cn.mellerex.common.library.db.dao.BaseDao;
import cn.mellerex.common.library.db.entity.Product;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class ProductDao extends BaseDao<Product, Long> {

	private Context mContext;

	public ProductDao(Context context) {
		super(DatabaseHelper.getHelper(context), "product", Product.class);
		this.mContext = context;
	}

	/**
	 * 检查主键id是否已经存在
	 */
	public boolean isAlreadyHas(String id) {

		QueryBuilder<Product, Long> qb = dao.queryBuilder();
		boolean isAlreadyHas = false;
		try {
			qb.where().eq("id", id);
			// A null result means no row matched, which leaves the answer false.
			Product t = qb.queryForFirst();
			if (t != null) {
				isAlreadyHas = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isAlreadyHas;
	}

	/**
	 * 获得产品具体信息
	 */
	public Product getProductByCode(String code) {

		QueryBuilder<Product, Long> qb = dao.queryBuilder();
		Product t = null;
		try {
			qb.where().eq("code", code);
			t = qb.queryForFirst();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Null when no row has this code or when the query throws.
		return t;
	}

	public boolean deleteProductAll() {

		boolean isSuc = false;
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(mContext);
			helper.onClearAll(Product.class);
			isSuc = true;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return isSuc;
	}

}
