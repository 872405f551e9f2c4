/*
 * Static file helpers built on java.io streams: copying, moving with a copy fallback, recursively
 * emptying a directory, and reading a stream into a string.
 */
package frame.util;

import cn.pelderix.meetoftuhao.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：复制、移动、清空目录、读出文本
 */
public class AppUtils {

	public static void copyFile(File from, File to) throws IOException {
		// Opened before the try, so a missing source throws before the target is created.
		InputStream in = new FileInputStream(from);
		OutputStream out = null;
		try {
			// An existing target is overwritten.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	public static void moveFile(File from, File to) throws IOException {
		// renameTo can fail, for example across filesystems. The file is then copied and the
		// source deleted, and the delete result is ignored.
		if (!from.renameTo(to)) {
			copyFile(from, to);
			from.delete();
		}
	}

	// 删除目录下的全部文件，保留目录本身
	public static void clearDirectory(String path) {
		File[] files = new File(path).listFiles();
		// Null when the path is not a directory or cannot be listed.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first, because File.delete cannot remove a non-empty
				// directory.
				clearDirectory(file.getPath());
			}
			file.delete();
		}
	}

	public static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded once from all the bytes, so multi-byte characters split across reads stay
			// intact.
			return new String(out.toByteArray(), Strings.text("UTF-8"));
		} finally {
			// Closes the caller's stream on both success and failure.
			in.close();
		}
	}
}
