// Stand-in for the RongCloud IM SDK (not served by any registry): a stored message of a conversation.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {

	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED, READ
	}

	public enum MessageDirection {
		SEND, RECEIVE
	}

	// Bit 1 of the flag marks the message read.
	public static class ReceivedStatus {
		private int flag;

		public ReceivedStatus(int flag) {
			this.flag = flag;
		}

		public boolean isRead() {
			return (flag & 1) != 0;
		}

		public void setRead() {
			flag |= 1;
		}
	}

	private Conversation.ConversationType conversationType;
	private String targetId;
	private MessageContent content;
	private int messageId;
	private String uId;
	private String senderUserId;
	private long sentTime;
	private MessageDirection messageDirection = MessageDirection.SEND;
	private SentStatus sentStatus = SentStatus.SENDING;
	private ReceivedStatus receivedStatus = new ReceivedStatus(1);

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.content = content;
		return message;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	// The content's @MessageTag name, else its class name.
	public String getObjectName() {
		if (content == null) {
			return null;
		}
		MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
		return tag != null ? tag.value() : content.getClass().getSimpleName();
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public ReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(ReceivedStatus receivedStatus) {
		this.receivedStatus = receivedStatus;
	}
}
