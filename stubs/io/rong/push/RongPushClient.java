// Stand-in for the RongCloud IM SDK (not served by any registry): the conversation type of a push.
package io.rong.push;

public class RongPushClient {

	public enum ConversationType {
		NONE
	}
}
