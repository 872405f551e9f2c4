/*
 * Holds one lazily opened SQLiteDatabase for the whole process and reopens it once it has been
 * closed.
 */
package frame.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.database.DatabaseHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class DbUtils {
	private static final String dbName = Strings.text("user_info.db");

	/**
	 * Builds a new DatabaseHelper on every call with schema version 1 and no cursor factory.
	 */
	public static SQLiteOpenHelper getHelper() {
		SQLiteOpenHelper helper = new DatabaseHelper(
				MyApplication.getInstance2(), dbName, null, 1);
		return helper;
	}

	 private static SQLiteDatabase dbHelper;

	public static SQLiteDatabase getDatabase() {
		// Reuses the cached database only while it is still open.
		if (null != dbHelper && dbHelper.isOpen()) {
			return dbHelper;
		}
		try {
			dbHelper = getHelper().getWritableDatabase();
		} catch (SQLiteException e) {
			// Falls back to a read-only handle when opening for writing throws SQLiteException.
			dbHelper = getHelper().getReadableDatabase();
		}
		return dbHelper;
	}

	public static void closeCursor(Cursor cursor) {
		// Accepts null or already-closed cursors, so callers can call it unconditionally in
		// cleanup.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
