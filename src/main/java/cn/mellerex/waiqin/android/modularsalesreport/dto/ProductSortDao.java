/*
 * Checks for and clears productSort rows: isAlreadyHas takes the first row whose id equals the
 * argument from the inherited dao, and deleteProductSortAll asks the DatabaseHelper from the
 * stored context to clear the ProductSort class.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import android.content.Context;

import cn.mellerex.common.library.db.dao.BaseDao;
import cn.mellerex.common.library.db.entity.ProductSort;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class ProductSortDao extends BaseDao<ProductSort, Long> {

	private Context mContext;

	public ProductSortDao(Context context) {
		super(DatabaseHelper.getHelper(context), "productSort",ProductSort.class);
		this.mContext = context;
	}

	/**
	 * 检查主键id是否已经存在
	 */
	public boolean isAlreadyHas(String id) {

		QueryBuilder<ProductSort, Long> qb = dao.queryBuilder();
		boolean isAlreadyHas = false;
		try {
			qb.where().eq("id", id);
			ProductSort t = qb.queryForFirst();
			if (t != null) {
				isAlreadyHas = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isAlreadyHas;
	}

	public boolean deleteProductSortAll() {

		boolean isSuc = false;
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(mContext);
			helper.onClearAll(ProductSort.class);
			// Reached only if onClearAll does not throw; any exception is printed and the method
			// returns false.
			isSuc = true;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return isSuc;
	}
}
