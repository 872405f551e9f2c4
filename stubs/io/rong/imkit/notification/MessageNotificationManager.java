// Stand-in for the RongCloud IM SDK (not served by any registry): message notifications; the stand-in posts none.
package io.rong.imkit.notification;

import android.content.Context;

import io.rong.imlib.model.Message;

public class MessageNotificationManager {
	private static final MessageNotificationManager instance = new MessageNotificationManager();

	public static MessageNotificationManager getInstance() {
		return instance;
	}

	public void notifyIfNeed(Context context, Message message, int left) {
	}
}
