/*
 * Hashing helpers: hash and digest return hex strings of a MessageDigest over the text's bytes,
 * and encode returns the Base64 of the text.
 */
package frame.util;

import android.util.Base64;

import cn.pelderix.meetoftuhao.Strings;

import java.security.MessageDigest;

/**
 * 摘要工具：请求签名、缓存文件名
 */
public class HashUtil {

	public static String hash(String text) {
		return hex(text, Strings.text("MD5"));
	}

	public static String digest(String text) {
		return hex(text, Strings.text("SHA-1"));
	}

	public static String encode(String text, boolean noWrap) {
		// getBytes() uses the platform default charset. NO_WRAP leaves out the line breaks that
		// DEFAULT inserts.
		return Base64.encodeToString(text.getBytes(), noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
	}

	private static String hex(String text, String algorithm) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(Strings.text("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a signed byte such as -1 into 255, so it prints as two
				// hex digits.
				sb.append(String.format(Strings.text("%02x"), b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked failures, such as an unknown algorithm, become unchecked.
			throw new IllegalStateException(e);
		}
	}
}
