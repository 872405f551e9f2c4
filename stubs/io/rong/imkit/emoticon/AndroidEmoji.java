// Stand-in for the RongCloud IM SDK (not served by any registry): emoji text, passed through as it is.
package io.rong.imkit.emoticon;

public class AndroidEmoji {

	public static CharSequence ensure(String input) {
		return input;
	}
}
