/*
 * Thin wrappers over android.util.Log. log, debug and print write at debug level, while info and
 * error use their own levels. log(msg) uses the fixed TAG.
 */
package frame.util;

import android.util.Log;

import cn.pelderix.meetoftuhao.Strings;

/**
 * 日志输出，经由 android.util.Log
 */
public class Logger {

	private static final String TAG = Strings.text("");

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void print(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
