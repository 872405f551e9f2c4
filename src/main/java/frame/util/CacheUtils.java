/*
 * Measures and empties the app's internal and external cache directories, treating a missing
 * directory as empty.
 */
package frame.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 应用缓存目录（内部与外部）的大小与清理
 */
public class CacheUtils {

	public static String getCacheSize(Context context) {
		// getExternalCacheDir returns null when external storage is unavailable, and sizeOf counts
		// that as 0.
		long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
		return Formatter.formatFileSize(context, size);
	}

	public static void clearCache(Context context) {
		clear(context.getCacheDir());
		clear(context.getExternalCacheDir());
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// Regular files contribute their length; directories are summed recursively.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	private static void clear(File dir) {
		if (dir != null) {
			// Only the contents are deleted; the cache directory itself remains.
			AppUtils.clearDirectory(dir.getPath());
		}
	}
}
