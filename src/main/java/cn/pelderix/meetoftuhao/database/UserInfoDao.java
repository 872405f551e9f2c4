/*
 * Static helpers that store UserInfo objects from io.rong.imlib in the user_info table and read
 * them back. saveUserInfo calls exists first and then either updates the row through
 * updateUserInfo or inserts a new one. getUserInfo rebuilds a UserInfo from the name and portrait
 * columns. Each branch closes its cursor through closeCursor, and the database comes from
 * getDatabase inherited from DbUtils.
 */
package cn.pelderix.meetoftuhao.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.pelderix.meetoftuhao.Strings;

import frame.db.DbUtils;
import frame.util.Logger;

import io.rong.imlib.model.UserInfo;

/**
 * 对用户信息数据表的数据访问类
 */
public class UserInfoDao extends DbUtils
{
	public static final String TABLE_NAME = Strings.text("user_info");
	public static final String COLUMN_USER_ID = Strings.text("user_id");
	public static final String COLUMN_NAME = Strings.text("name");
	public static final String COLUMN_PORTRAIT = Strings.text("portrait");
	public static final String COLUMN_EXTRA = Strings.text("extra");

	/**
	 * Returns the affected row count from update when the user exists, otherwise the new row id
	 * from insert, which is -1 if SQLite rejects the insert.
	 */
	public static long saveUserInfo(final UserInfo user)
	{
		long result;
		if (exists(user))
		{
			Logger.log(Strings.text(""), Strings.text(""));
			result = updateUserInfo(user);
		}
		else
		{
			Logger.log(Strings.text(""), Strings.text(""));
			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_USER_ID, user.getUserId());
			cv.put(COLUMN_NAME, user.getName());
			// The portrait URI is stored percent-decoded and parsed back with Uri.parse in
			// getUserInfo; getPortraitUri() must be non-null or toString throws.
			cv.put(COLUMN_PORTRAIT, Uri.decode(user.getPortraitUri().toString()));
			result = UserInfoDao.getDatabase().insert(TABLE_NAME, null, cv);
		}
		return result;
	}

	public static long updateUserInfo(final UserInfo user)
	{
		// Stays -1 when no row has this user id, since nothing is then updated.
		long result = -1;
		if (exists(user))
		{
			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_USER_ID, user.getUserId());
			cv.put(COLUMN_NAME, user.getName());
			cv.put(COLUMN_PORTRAIT, Uri.decode(user.getPortraitUri().toString()));
			// The row is matched by user_id through a bound argument, so the id needs no quoting.
			result = UserInfoDao.getDatabase().update(TABLE_NAME, cv, COLUMN_USER_ID + " = ?", new String[] { user.getUserId() });
		}
		return result;
	}

	public static UserInfo getUserInfo(final String userId)
	{
		final SQLiteDatabase db = UserInfoDao.getDatabase();
		final Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_USER_ID, COLUMN_NAME, COLUMN_PORTRAIT }, Strings.text("user_id = ?"), new String[] { userId }, null,
				null, null);
		UserInfo userInfo = null;
		// Leaves userInfo null when no row matches; the extra column is neither written nor read
		// by these methods.
		if (cursor.getCount() != 0 && cursor.moveToFirst())
		{
			cursor.moveToFirst();

			final String nameStr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			final String portraitUriStr = cursor.getString(cursor.getColumnIndex(COLUMN_PORTRAIT));
			userInfo = new UserInfo(userId, nameStr, Uri.parse(portraitUriStr));
			closeCursor(cursor);
		}
		else
		{
			closeCursor(cursor);
		}

		return userInfo;
	}

	public static boolean exists(final UserInfo user)
	{
		boolean result;
		final SQLiteDatabase db = UserInfoDao.getDatabase();
		// A count(*) query gives one row, so the result depends on whether that count is above
		// zero.
		final Cursor cursor = db.query(TABLE_NAME, new String[] { Strings.text("count(*)") }, Strings.text("user_id = ?"), new String[] { user.getUserId() }, null, null, null);
		if (cursor.getCount() == 0 || !cursor.moveToFirst())
		{
			closeCursor(cursor);
			result = false;
		}
		else if (cursor.moveToPosition(0) && cursor.getInt(0) > 0)
		{
			closeCursor(cursor);
			result = true;
		}
		else
		{
			closeCursor(cursor);
			result = false;
		}
		return result;
	}
}
