/*
 * SQLiteOpenHelper that creates the user_info table read and written by UserInfoDao, keyed by
 * user_id, with name, portrait and extra text columns.
 */
package cn.pelderix.meetoftuhao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelderix.meetoftuhao.Strings;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement do nothing when the table is already present.
		final String CREATE_TABLE_USERS = Strings.text("CREATE TABLE IF NOT EXISTS user_info (user_id TEXT PRIMARY KEY, name TEXT, portrait TEXT, extra TEXT)");
		db.execSQL(CREATE_TABLE_USERS);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version increase drops the table and recreates it empty, so every stored user row is
		// lost on upgrade.
		final String alter = Strings.text("DROP TABLE IF EXISTS user_info");
		db.execSQL(alter);
		onCreate(db);
	}
}
