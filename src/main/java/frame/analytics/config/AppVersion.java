/*
 * Builds the report base addresses from a version name parsed out of Constants.prefix. Static
 * initializers run in source order, so versionName is set before instance is created and the
 * constructor sees the parsed value.
 */
package frame.analytics.config;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.constants.Constants;

public class AppVersion {

	public static String versionName;
	static {
		versionName = readVersion();
	}
	public static AppVersion instance = new AppVersion();

	public String baseUrl;
	@Deprecated
	public String legacyBase;

	@Deprecated
	public static final String legacyKey = Strings.text("");

	public AppVersion() {
		legacyBase = versionName + Strings.text("");
		baseUrl = versionName + Strings.text("");
	}

	public static String readVersion() {
		String nameBase = parseVersion(Constants.prefix);
		// Reached when parseVersion finds no match and returns null, so versionName falls back to
		// fixed text.
		if (nameBase == null)
			nameBase = Strings.text("");
		return nameBase;
	}

	/**
	 * 去掉标记后的那一段，再把拆分出的前两段拼接起来；格式不符时返回 null
	 */
	private static String parseVersion(String prefix) {
		String base = null;
		if (!TextUtils.isEmpty(prefix)
				&& (prefix.toLowerCase().startsWith(Strings.text(""))
				|| prefix.toLowerCase().startsWith(
				Strings.text("")))) {
			// Marks the start of the segment just past the marker, which runs up to the next
			// delimiter.
			int channelIdIndex = prefix.indexOf(Strings.text("")) + Strings.text("").length();
			String channelId = prefix.substring(channelIdIndex,
					prefix.indexOf(Strings.text(""), channelIdIndex));
			// Removes every occurrence of that segment before splitting, and then only the first
			// two remaining pieces are joined.
			prefix = prefix.replace(channelId, Strings.text(""));
			String[] items = prefix.split(Strings.text(""));
			if (items.length >= 2)
				base = items[0] + Strings.text("") + items[1];
		}
		return base;
	}
}
