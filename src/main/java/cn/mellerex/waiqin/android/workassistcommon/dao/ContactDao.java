/*
 * Stores contacts in the SQLite table contact inside contact.db and maps rows to and from Contact
 * objects. When the file is first made, the helper creates both contact and GroupDao's user_group
 * table. On any version change it drops both and recreates them empty. Rows carry a rightConfig
 * string: insert stamps it, and getContactList, getContact, query and deleteRightConfig filter on
 * it, while the other readers span all values. Each single-statement method opens a database
 * handle, runs its statement, copies results into new objects and closes the handle before
 * returning, so no state is held between calls.
 */
package cn.mellerex.waiqin.android.workassistcommon.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactDao extends SQLiteOpenHelper {

    public final static String TABLE_NAME = "contact";

    // 表结构字段
    public final static String ID = "_id";
    public final static String USER_NAME = "userName";
    public final static String EMAIL = "email";
    public final static String MOBILE_TEL = "mobileTel";
    public final static String PINYIN = "pinyin";
    public final static String GROUP_NAME = "groupName";
    public final static String GROUP_ID = "groupID";
    public final static String USER_ID = "userID";
    public final static String POSITION = "position";
    /**
     * Column that scopes rows; queryByAlpha, queryByGroupID and getGroupName ignore it and read
     * across all values.
     */
    public final static String RIGHTCONFIG = "rightConfig";

    /**
     * Same file name and version as GroupDao, so both helpers open one database; a higher version
     * here makes the next open run onUpgrade, which discards every stored contact and group.
     */
    private final static String DATABASE_NAME = "contact.db";
    private final static int DATABSE_VERSION = 2;

    public ContactDao(Context context) {
        this(context, DATABASE_NAME, null, DATABSE_VERSION);
    }

    public ContactDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created here because they share contact.db; SQLiteOpenHelper runs
        // onCreate once, when the file is first created.
        ContactDao.createTable(db);

        GroupDao.createTable(db);
    }

    // 建表
    public static void createTable(SQLiteDatabase db) {
        // 表创建sql
        String sql = "Create table %1$s( " + "%2$s integer primary key autoincrement, " + "%3$s text, "
                + "%4$s text, %5$s text, %6$s text, %7$s text, " + "%8$s text, "
                + "%9$s text, %10$s text, %11$s text);";

        // Fills the placeholders in order, giving: Create table contact( _id integer primary key
        // autoincrement, userName text, email text, mobileTel text, pinyin text, groupName text,
        // groupID text, userID text, position text, rightConfig text);
        sql = String.format(sql, TABLE_NAME, ID, USER_NAME, EMAIL, MOBILE_TEL, PINYIN, GROUP_NAME, GROUP_ID, USER_ID,
                POSITION, RIGHTCONFIG);

        // The statement has no IF NOT EXISTS, so it throws SQLiteException when the table already
        // exists.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: every version change drops both tables, losing
        // all rows, before recreating them.
        ContactDao.upgrade(db);

        GroupDao.upgrade(db);

        // Must come after both drops, since the CREATE TABLE statements in onCreate would fail on
        // tables that still exist.
        this.onCreate(db);
    }

    /**
     * 升级数据库
     */
    public static void upgrade(SQLiteDatabase db) {
        // Static so it can run on any open database; IF EXISTS keeps the drop from failing when
        // the table is absent.
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);

        Log.d("ContactDao.sql", sql);
    }

    /**
     * 按rightConfig查询联系人列表
     */
    public List<Contact> getContactList(String rightConfig) {
        List<Contact> contactList = new ArrayList<Contact>();
        Contact contact;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { "*" };
        String selection = String.format("%1$s = ?", RIGHTCONFIG);
        String[] selectionArgs = { rightConfig };

        Cursor cursor;
        try {
            // Sorted by userName with SQLite's default binary collation, so for example "Zhao"
            // comes before "li" because uppercase letters have lower code points.
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, USER_NAME + " asc");

            // An empty result yields an empty list; the getColumnIndex lookups below rely on "*"
            // returning every column.
            while (cursor != null && cursor.moveToNext()) {
                contact = new Contact();

                contact.id = cursor.getLong(cursor.getColumnIndex(ID));
                contact.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
                contact.mobileTel = cursor.getString(cursor.getColumnIndex(MOBILE_TEL));
                contact.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                contact.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                contact.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                contact.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
                contact.position = cursor.getString(cursor.getColumnIndex(POSITION));
                contact.rightConfig = cursor.getString(cursor.getColumnIndex(RIGHTCONFIG));
                contactList.add(contact);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return contactList;
    }

    /**
     * 插入
     * 
     * @param contact Contact对象
     * @return 返回新创建行数据的id
     */
    public long insert(Contact contact, String rightConfig) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(USER_NAME, contact.userName);
        cv.put(EMAIL, contact.email);
        cv.put(MOBILE_TEL, contact.mobileTel);
        cv.put(PINYIN, contact.pinyin);
        cv.put(GROUP_NAME, contact.groupName);
        cv.put(GROUP_ID, contact.groupID);
        cv.put(USER_ID, contact.userID);
        cv.put(POSITION, contact.position);
        // The row's scope comes from the rightConfig argument, not contact.rightConfig; _id is
        // left out so SQLite assigns the next autoincrement value.
        cv.put(RIGHTCONFIG, rightConfig);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
        long rowid = db.insert(TABLE_NAME, null, cv);
        db.close();

        return rowid;
    }

    /**
     * 插入List数据集
     * 
     * @return 插入成功的个数
     */
    public int insert(List<Contact> contactList, String rightConfig) {
        int tempCount = 0;

        // Each element opens, writes and closes on its own with no enclosing transaction, so
        // earlier rows stay stored if a later one fails; for three contacts where the second
        // returns -1, the result is 2.
        for (Contact s : contactList) {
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

        // Removes at most one row because _id is the primary key; this method has no catch, so an
        // SQLiteException reaches the caller.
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
        // Rows under other rightConfig values are untouched.
        db.delete(TABLE_NAME, whereClause, whereArgs);

        db.close();
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // A null where clause removes every contact under every rightConfig; user_group is not
            // touched.
            db.delete(TABLE_NAME, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        db.close();
    }

    /**
     * 更新
     * 
     * @param contact Contact对象
     */
    public void update(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = ID + "=?";
        // The row is chosen only by contact.id, so the Contact must carry an id read back from
        // this table or returned by insert.
        String[] whereArgs = { Long.toString(contact.id) };

        ContentValues cv = new ContentValues();
        cv.put(USER_NAME, contact.userName);
        cv.put(EMAIL, contact.email);
        cv.put(MOBILE_TEL, contact.mobileTel);
        cv.put(PINYIN, contact.pinyin);
        cv.put(GROUP_NAME, contact.groupName);
        cv.put(GROUP_ID, contact.groupID);
        cv.put(USER_ID, contact.userID);
        // rightConfig is not written, so an update never moves a row to another scope.
        cv.put(POSITION, contact.position);

        try {
            db.update(TABLE_NAME, cv, whereClause, whereArgs);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        db.close();
    }

    /**
     * 获取一个联系人
     */
    public Contact getContact(String id, String rightConfig) {
        Contact contact = null;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { "*" };
        // The id string is compared with the integer key; SQLite applies numeric affinity to the
        // bound text, so "5" matches row 5.
        String selection = String.format("%1$s = ? and %2$s = ? ", ID, RIGHTCONFIG);
        String[] selectionArgs = { id, rightConfig};

        Cursor cursor;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            // Only the first matching row is read; the result stays null when no row has both this
            // id and rightConfig, or when the query fails.
            if (cursor != null && cursor.moveToNext()) {
                contact = new Contact();

                contact.id = cursor.getLong(cursor.getColumnIndex(ID));
                contact.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
                contact.mobileTel = cursor.getString(cursor.getColumnIndex(MOBILE_TEL));
                contact.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                contact.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                contact.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                contact.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
                contact.position = cursor.getString(cursor.getColumnIndex(POSITION));
                contact.rightConfig = cursor.getString(cursor.getColumnIndex(RIGHTCONFIG));
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        
        db.close();

        return contact;
    }

    /**
     * 搜索
     * 
     * @param keyword 按姓名、拼音或手机号模糊匹配
     * @return 以参数keyword、返回的联系人列表
     */
    public List<Contact> query(String keyword, String rightConfig) {
        List<Contact> contactList = new ArrayList<Contact>();
        Contact contact;

        SQLiteDatabase db = getReadableDatabase();

        // Wraps the keyword so it matches anywhere: "138" becomes "%138%". A % or _ typed in the
        // keyword also acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
        keyword = "%" + keyword + "%";
        String[] selectionArgs = { rightConfig, keyword, keyword, keyword };

        // The inner select applies the rightConfig filter first; since AND binds tighter than OR,
        // a flat "rightConfig = ? and a like ? or b like ? or c like ?" would return pinyin or
        // phone matches from every scope. The arguments follow the placeholders: rightConfig, then
        // the same pattern three times.
        String sql = "select * from (select * from " + TABLE_NAME + " where " + RIGHTCONFIG + "=?) "
                + " where " + USER_NAME + " like ? or " + PINYIN + " like" + " ? or " + MOBILE_TEL
                + " like ?";

        Cursor cursor;
        try {
            // There is no ORDER BY, so rows come back in whatever order SQLite produces.
            cursor = db.rawQuery(sql, selectionArgs);

            while (cursor != null && cursor.moveToNext()) {
                contact = new Contact();

                contact.id = cursor.getLong(cursor.getColumnIndex(ID));
                contact.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
                contact.mobileTel = cursor.getString(cursor.getColumnIndex(MOBILE_TEL));
                contact.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                contact.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                contact.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                contact.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
                contact.position = cursor.getString(cursor.getColumnIndex(POSITION));
                contact.rightConfig = cursor.getString(cursor.getColumnIndex(RIGHTCONFIG));
                contactList.add(contact);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return contactList;
    }

    /**
     * 按拼音首字母查询联系人
     */
    public List<Contact> queryByAlpha(String alpha) {
        List<Contact> contactList = new ArrayList<Contact>();
        Contact contact;

        SQLiteDatabase db = getReadableDatabase();

        // RIGHTCONFIG is not selected, so returned contacts keep Contact's default rightConfig,
        // and rows from every rightConfig are searched.
        String[] columns = { ID, USER_NAME, EMAIL, MOBILE_TEL, PINYIN, GROUP_NAME, GROUP_ID, USER_ID, POSITION };
        // Compares the first pinyin character case-insensitively: alpha "z" matches pinyin
        // "Zhangsan" and "zhaoliu"; a null pinyin makes substr return null and never matches.
        String selection = String.format("substr(%1$s,1,1) = ? COLLATE NOCASE", PINYIN);
        String[] selectionArgs = { alpha };

        Cursor cursor;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, USER_NAME + " asc");

            while (cursor != null && cursor.moveToNext()) {
                contact = new Contact();

                contact.id = cursor.getLong(cursor.getColumnIndex(ID));
                contact.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
                contact.mobileTel = cursor.getString(cursor.getColumnIndex(MOBILE_TEL));
                contact.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                contact.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                contact.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                contact.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
                contact.position = cursor.getString(cursor.getColumnIndex(POSITION));
                contactList.add(contact);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return contactList;
    }

    /**
     * 按小组id查询联系人
     */
    public List<Contact> queryByGroupID(String groupID) {
        List<Contact> contactList = new ArrayList<Contact>();
        Contact contact;

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { ID, USER_NAME, EMAIL, MOBILE_TEL, PINYIN, GROUP_NAME, GROUP_ID, USER_ID, POSITION };
        // Filters on groupID alone, across every rightConfig, ordered by userName.
        String selection = String.format("%1$s = ?", GROUP_ID);
        String[] selectionArgs = { groupID };

        Cursor cursor;
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, USER_NAME + " asc");

            while (cursor != null && cursor.moveToNext()) {
                contact = new Contact();

                contact.id = cursor.getLong(cursor.getColumnIndex(ID));
                contact.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
                contact.mobileTel = cursor.getString(cursor.getColumnIndex(MOBILE_TEL));
                contact.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                contact.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
                contact.groupID = cursor.getString(cursor.getColumnIndex(GROUP_ID));
                contact.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
                contact.position = cursor.getString(cursor.getColumnIndex(POSITION));
                contactList.add(contact);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        db.close();

        return contactList;
    }

    /**
     * 获取所有不重复的小组名称
     */
    public List<String> getGroupName() {
        List<String> contactList = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        String[] columns = { GROUP_NAME };
        // Grouping by groupName returns one row per distinct name across all rightConfig values,
        // with rows whose name is null collapsing into one null entry; no ORDER BY is given.
        String groupby = GROUP_NAME;

        try {
            Cursor cursor = db.query(TABLE_NAME, columns, null, null, groupby, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Index 0 is groupName, the only column requested.
                contactList.add(cursor.getString(0));

            }
            cursor.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        db.close();
        return contactList;
    }

}
