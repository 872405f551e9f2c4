/*
 * Static key-value access where each value type lives in its own SharedPreferences file, named
 * prefsName plus the type's simple name. The same key can therefore hold a String, an Integer, a
 * Long and a Boolean at once. Getters and puts pick the file from the method's type, and many
 * methods are aliases forwarding to getString, getInt, getLong, getBoolean or the matching put.
 * contains and remove are the only calls that look at all four files.
 */
package frame.util;

import android.content.SharedPreferences;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.FrameApplication;

/**
 * 键值存储：FrameApplication 的 SharedPreferences 上的 get/put/contains/remove，每种值类型一份
 */
public class PrefsStore {

	private static String prefsName = Strings.text("");

	/**
	 * The four files that contains and remove walk through. A new value type needs an entry here
	 * for those two methods to find it.
	 */
	private static final Class<?>[] types = { String.class, Integer.class, Long.class, Boolean.class };

	private static SharedPreferences prefs(Class<?> type) {
		// Mode 0 is Context.MODE_PRIVATE. Int values, for example, go to a file named prefsName
		// followed by "Integer".
		return FrameApplication.getInstance().getSharedPreferences(prefsName + type.getSimpleName(), 0);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String getString(String key) {
		// Missing keys return null here, 0 from getInt and getLong, and false from the boolean
		// getters.
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		// Reads only the String file, so an int saved under the same key is not seen and cannot
		// cause the ClassCastException that a shared file would give.
		return prefs(String.class).getString(key, defaultValue);
	}

	public static String getStringOrDefault(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		return prefs(Integer.class).getInt(key, defaultValue);
	}

	public static int getIntOrDefault(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public static long getLong(String key) {
		return getLong(key, 0L);
	}

	public static long getLong(String key, long defaultValue) {
		return prefs(Long.class).getLong(key, defaultValue);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs(Boolean.class).getBoolean(key, defaultValue);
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
		for (Class<?> type : types) {
			// True if the key exists in any of the four files, whatever its type.
			if (prefs(type).contains(key)) {
				return true;
			}
		}
		return false;
	}

	public static void remove(String key) {
		for (Class<?> type : types) {
			// Runs four separate commits, one per type file, each writing before it returns.
			prefs(type).edit().remove(key).commit();
		}
	}

	public static void putString(String key, String value) {
		// Saved with commit, which writes before returning, rather than with apply.
		prefs(String.class).edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		prefs(Integer.class).edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		prefs(Long.class).edit().putLong(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		prefs(Boolean.class).edit().putBoolean(key, value).commit();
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
