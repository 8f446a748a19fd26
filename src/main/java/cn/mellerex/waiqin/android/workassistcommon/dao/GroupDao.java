/*
 * Stores contact groups in the user_group table of the same contact.db that ContactDao uses,
 * mapping rows to and from Group objects. Each row holds a name, a groupID, a groupParent value
 * and a rightConfig scope, and queryByParentID lists the rows whose groupParent equals a given id.
 * This helper's own onCreate and onUpgrade touch only user_group. ContactDao also calls the static
 * createTable and upgrade, so this table is built and dropped together with contacts. Each
 * single-statement method opens a handle, runs one query or write and closes it before returning.
 */
package cn.mellerex.waiqin.android.workassistcommon.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.mellerex.waiqin.android.workassistcommon.dto.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录小组
 */
public class GroupDao extends SQLiteOpenHelper {

    public final static String TABLE_NAME = "user_group";

    // 表结构字段
    public final static String ID = "_id";
    public final static String GROUP_NAME = "groupName";
    public final static String GROUP_ID = "groupID";
    public final static String GROUP_PARENT = "groupParent";
    public final static String RIGHTCONFIG = "rightConfig";

    /**
     * Same file and version as ContactDao, so both helpers open one database under one schema
     * version.
     */
    public final static String DATABASE_NAME = "contact.db";
    public final static int DATABSE_VERSION = 2;

    public GroupDao(Context context) {
        this(context, DATABASE_NAME, null, DATABSE_VERSION);
    }

    public GroupDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates only user_group; the contact table is created by ContactDao.onCreate, which also
        // calls this method.
        GroupDao.createTable(db);
    }

    // 建表
    public static void createTable(SQLiteDatabase db) {
        // 表创建sql
        String sql = "Create table %1$s( " + "%2$s integer primary key autoincrement, " + "%3$s text, "
                +  "%4$s text, "
                + "%5$s text ," + "%6$s text);";

        // Produces: Create table user_group( _id integer primary key autoincrement, groupName
        // text, groupID text, groupParent text ,rightConfig text);
        sql = String.format(sql, TABLE_NAME, ID, GROUP_NAME, GROUP_ID, GROUP_PARENT, RIGHTCONFIG);

        db.execSQL(sql);
    }

    /**
     * Drops and recreates user_group; ContactDao.onUpgrade recreates both tables, while
     * opening through this helper after a version change recreates only user_group.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first, since createTable has no IF NOT EXISTS and would fail on the
        // existing table.
        GroupDao.upgrade(db);
        GroupDao.createTable(db);
    }

    /**
     * 升级数据库
     */
    public static void upgrade(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when user_group is absent.
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);

        Log.d("GroupDao.sql", sql);
    }

    public Group getById(String id, String rightConfig) {
        // id is bound as text against the integer key; numeric affinity makes "7" match row 7.
        return getByField(ID, id, rightConfig);
    }

    public Group getByGroup(String groupID, String rightConfig) {
        // Matches the groupID column rather than the local _id.
        return getByField(GROUP_ID, groupID, rightConfig);
    }

    public Group getByField(String field, String value, String rightConfig) {
        Group group = null;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { "*" };
        // field is written into the SQL text as a column name, while value and rightConfig are
        // bound; getById and getByGroup pass ID and GROUP_ID.
        String selection = String.format("%1$s = ? and %2$s = ?", field, RIGHTCONFIG);
        String[] selectionArgs = { value, rightConfig };
        
        Cursor cursor;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            // Only the first match is read; null is returned when nothing matches or the query
            // fails.
            if (cursor != null && cursor.moveToNext()) {
                group = new Group();

                group.id = cursor.getLong(cursor.getColumnIndex(ID));
                group.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                group.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                group.groupParent = cursor.getString(cursor.getColumnIndex(GROUP_PARENT));
                group.rightConfig = cursor.getString(cursor.getColumnIndex(RIGHTCONFIG));
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return group;
    }

    /**
     * 按rightConfig查询小组列表
     */
    public List<Group> getGroupList(String rightConfig) {
        List<Group> groupList = new ArrayList<Group>();
        Group group;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { "*" };
        String selection = String.format("%1$s = ?", RIGHTCONFIG);
        String[] selectionArgs = { rightConfig };

        Cursor cursor;
        try {
            // Ordered by _id, which with autoincrement follows insertion order.
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, " " + ID + " asc");

            while (cursor != null && cursor.moveToNext()) {
                group = new Group();

                group.id = cursor.getLong(cursor.getColumnIndex(ID));
                group.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                group.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                group.groupParent = cursor.getString(cursor.getColumnIndex(GROUP_PARENT));
                group.rightConfig = cursor.getString(cursor.getColumnIndex(RIGHTCONFIG));
                groupList.add(group);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return groupList;
    }

    /**
     * 按上级小组id查询子小组
     */
    public List<Group> queryByParentID(String parentID) {
        List<Group> groupList = new ArrayList<Group>();
        Group group;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { "*" };
        // Filters on groupParent alone, across every rightConfig, with no ORDER BY; rightConfig is
        // not copied into the returned groups.
        String selection = String.format("%1$s = ?", GROUP_PARENT);
        String[] selectionArgs = { parentID };

        Cursor cursor;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                group = new Group();

                group.id = cursor.getLong(cursor.getColumnIndex(ID));
                group.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                group.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                group.groupParent = cursor.getString(cursor.getColumnIndex(GROUP_PARENT));
                groupList.add(group);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return groupList;
    }

    /**
     * 插入
     * 
     * @param group Group对象
     * @return 返回新创建行数据的id
     */
    public long insert(Group group, String rightConfig) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(GROUP_NAME, group.groupName);
        cv.put(GROUP_ID, group.groupID);
        cv.put(GROUP_PARENT, group.groupParent);
        // The scope comes from the rightConfig argument, not group.rightConfig; the call returns
        // -1 when the row cannot be written.
        cv.put(RIGHTCONFIG, rightConfig);

        long rowid = db.insert(TABLE_NAME, null, cv);
        db.close();

        return rowid;
    }

    /**
     * 插入List数据集
     * 
     * @return 插入成功的个数
     */
    public int insert(List<Group> groupList, String rightConfig) {
        int tempCount = 0;

        // Each insert commits on its own, and only results other than -1 are counted.
        for (Group s : groupList) {
            long i = insert(s, rightConfig);

            if (i != -1) {
                tempCount++;
            }
        }

        return tempCount;
    }

    /**
     * 删除
     * 
     * @param id 行id
     */
    public void delete(int id) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = ID + "=?";
        String[] whereArgs = { Integer.toString(id) };
        db.delete(TABLE_NAME, whereClause, whereArgs);

        db.close();
    }
    
    /**
     * 删除某rightConfig的数据
     */
    public void deleteRightConfig(String rightConfig) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = RIGHTCONFIG + "=?";
        String[] whereArgs = { rightConfig };
        db.delete(TABLE_NAME, whereClause, whereArgs);

        db.close();
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Deletes all groups under every rightConfig; contact rows are left as they are.
            db.delete(TABLE_NAME, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        db.close();
    }

    /**
     * 更新
     * 
     * @param group Group对象
     */
    public void update(Group group) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = ID + "=?";
        String[] whereArgs = { Long.toString(group.id) };

        ContentValues cv = new ContentValues();
        cv.put(GROUP_NAME, group.groupName);
        cv.put(GROUP_ID, group.groupID);
        // rightConfig is not written, so the row keeps its original scope.
        cv.put(GROUP_PARENT, group.groupParent);

        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        db.close();
    }

}
