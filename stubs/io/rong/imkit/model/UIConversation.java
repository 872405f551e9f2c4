// Stand-in for the RongCloud IM SDK (not served by any registry): a conversation as a list row shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
	private final Conversation conversation;
	private Message.SentStatus sentStatus;

	public UIConversation(Conversation conversation) {
		this.conversation = conversation;
		this.sentStatus = conversation.getLatestMessage().getSentStatus();
	}

	public Conversation.ConversationType getConversationType() {
		return conversation.getConversationType();
	}

	public String getConversationTargetId() {
		return conversation.getTargetId();
	}

	public String getConversationSenderId() {
		return conversation.getLatestMessage().getSenderUserId();
	}

	public long getUIConversationTime() {
		return conversation.getLatestMessage().getSentTime();
	}

	public MessageContent getMessageContent() {
		return conversation.getLatestMessage().getContent();
	}

	public int getUnReadMessageCount() {
		return conversation.getUnreadMessageCount();
	}

	public Message.SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(Message.SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}
}
