/*
 * Reads and writes string entries in one private SharedPreferences file. The file is fetched from
 * the application singleton on every call, so all methods share the same store.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.SharedPreferences;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.FrameApplication;

// ============================================================
// 偏好设置：SharedPreferences
// ============================================================

/**
 * SharedPreferences 封装
 * <p>使用 FrameApplication.getInstance().getSharedPreferences 封装 put/get/hasKey 操作。
 */
public class PreferenceUtils {

    private static String prefsName = Strings.text("");

    public static void putString(String key, String value) {
        // Mode 0 is private access. commit writes synchronously before putString returns.
        SharedPreferences prefs = FrameApplication.getInstance().getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString2(String key) {
        return getStringOrDefault(key, null);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        SharedPreferences prefs = FrameApplication.getInstance().getSharedPreferences(prefsName, 0);
        return prefs.getString(key, defaultValue);
    }

    public static boolean hasKey(String key) {
        SharedPreferences prefs = FrameApplication.getInstance().getSharedPreferences(prefsName, 0);
        return prefs.contains(key);
    }
}
