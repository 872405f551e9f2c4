// Stand-in for the RongCloud IM SDK (not served by any registry): a stored message as a conversation row shows it.
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class UIMessage {
	private final Message message;
	private Message.SentStatus sentStatus;
	private SpannableStringBuilder textMessageContent;

	public UIMessage(Message message) {
		this.message = message;
		this.sentStatus = message.getSentStatus();
	}

	public Message getMessage() {
		return message;
	}

	public MessageContent getContent() {
		return message.getContent();
	}

	public String getTargetId() {
		return message.getTargetId();
	}

	public String getSenderUserId() {
		return message.getSenderUserId();
	}

	public long getSentTime() {
		return message.getSentTime();
	}

	public Message.MessageDirection getMessageDirection() {
		return message.getMessageDirection();
	}

	public Message.SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(Message.SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	// The text a TextMessage row shows; providers may style it before it is shown.
	public SpannableStringBuilder getTextMessageContent() {
		if (textMessageContent == null) {
			String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : null;
			textMessageContent = new SpannableStringBuilder(text == null ? "" : text);
		}
		return textMessageContent;
	}
}
