package frame.util;

import android.content.SharedPreferences;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.FrameApplication;

/**
 * 键值存储：FrameApplication 的 SharedPreferences 上的 get/put/contains/remove；
 * 键下存的值类型不符时，读取返回默认值
 */
public class PrefsStore {

	private static String prefsName = Strings.text("");

	private static SharedPreferences prefs() {
		return FrameApplication.getInstance().getSharedPreferences(prefsName, 0);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		Object value = prefs().getAll().get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public static String getStringOrDefault(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		Object value = prefs().getAll().get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public static int getIntOrDefault(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public static long getLong(String key) {
		return getLong(key, 0L);
	}

	public static long getLong(String key, long defaultValue) {
		Object value = prefs().getAll().get(key);
		return value instanceof Long ? (Long) value : defaultValue;
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		Object value = prefs().getAll().get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public static boolean getFlag(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBooleanFlag(String key) {
		return getBoolean(key, false);
	}

	public static boolean isSet(String key) {
		return getBoolean(key, false);
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void saveLong(String key, long value) {
		putLong(key, value);
	}

	public static void saveBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public static void put(String key, String value) {
		putString(key, value);
	}

	public static void put(String key, int value) {
		putInt(key, value);
	}

	public static void put(String key, long value) {
		putLong(key, value);
	}

	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}
}
