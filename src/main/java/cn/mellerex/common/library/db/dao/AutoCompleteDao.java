/*
 * Gives the autoCompleteItem table BaseDao's generic operations for AutoCompleteItem rows keyed by
 * Long, using the helper obtained from the given context.
 */
package cn.mellerex.common.library.db.dao;

import android.content.Context;

import cn.mellerex.common.library.db.entity.AutoCompleteItem;
import cn.mellerex.common.library.db.helper.DatabaseHelper;

/**
 * 自动填写表操作
 */
public class AutoCompleteDao extends BaseDao<AutoCompleteItem, Long> {

    public AutoCompleteDao(Context context) {
        super(DatabaseHelper.getHelper(context), "autoCompleteItem", AutoCompleteItem.class);
    }
}
