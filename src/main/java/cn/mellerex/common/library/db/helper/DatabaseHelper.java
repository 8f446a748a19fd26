/*
 * Opens the app's ORMLite SQLite database through one shared helper and creates a table for each
 * of seven entity classes. On a version change it re-runs table creation, and onClearAll empties
 * the table of any entity class it is given.
 */
package cn.mellerex.common.library.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.common.library.db.entity.ContactCustomGroup;
import cn.mellerex.common.library.db.entity.ContactGroup;
import cn.mellerex.common.library.db.entity.ContactUser;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.db.entity.Product;
import cn.mellerex.common.library.db.entity.ProductSort;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Single shared helper handed out by getHelper; created on the first call and reused
	 * afterwards.
	 */
	private static DatabaseHelper instance;

	public synchronized static DatabaseHelper getHelper(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// Activity or other short-lived context.
		Context appContext = context.getApplicationContext();
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(appContext);
				}
			}
		}
		return instance;
	}

	private final static String DATABASE_NAME = "mellerex_waigin_db";
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs.
	 */
	private final static int DATABASE_VERSION = 5;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource source) {
		// createTableIfNotExists leaves existing tables untouched, so this block can run again on
		// an existing database; an SQLException stops the remaining creations and is only printed.
		try {
			TableUtils
					.createTableIfNotExists(connectionSource,
							ContactCustomGroup.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ContactGroup.class);
			TableUtils
					.createTableIfNotExists(connectionSource, ContactUser.class);
			TableUtils
					.createTableIfNotExists(connectionSource, FormCache.class);
			TableUtils
					.createTableIfNotExists(connectionSource, FileCache.class);
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils
					.createTableIfNotExists(connectionSource, ProductSort.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource source,
			int oldVersion, int newVersion) {
		try {
			// Re-running onCreate adds tables for entity classes that lack one; tables that
			// already exist keep their old columns and rows.
			onCreate(db, source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table mapped to clazz but keeps the table itself; a failure is
	 * printed and not rethrown.
	 */
	public void onClearAll(@SuppressWarnings("rawtypes") Class clazz) {
		try {
			TableUtils.clearTable(connectionSource, clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
