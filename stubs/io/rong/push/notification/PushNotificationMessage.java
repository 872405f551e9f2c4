// Stand-in for the RongCloud IM SDK (not served by any registry): the data of a push notification.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
	private RongPushClient.ConversationType conversationType;
	private String pushContent;
	private String pushData;
	private String senderName;

	public void setConversationType(RongPushClient.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public void setPushData(String pushData) {
		this.pushData = pushData;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
}
