// Stand-in for the RongCloud IM SDK (not served by any registry): sends into the client's in-process store, keeps the kit's listeners and providers, and starts the conversation screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Sends, stores and reports within the process on one shared instance: a send takes its sender,
 * time and a SENT or FAILED status from the connection state, and its callbacks are heard before
 * the call returns, unlike the real kit, which sends through its server and answers later.
 * Listeners, message providers and the user info cache are static and shared by all callers.
 */
public class RongIM extends RongIMClient {
	private static final RongIM instance = new RongIM();
	private static final Map<Class<?>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
	private static final Map<String, UserInfo> userInfos = Collections.synchronizedMap(new HashMap<String, UserInfo>());
	private static final Set<String> askedUsers = Collections.synchronizedSet(new HashSet<String>());
	private static UserInfoProvider userInfoProvider;
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static ConversationListBehaviorListener conversationListBehaviorListener;
	private OnSendMessageListener sendMessageListener;

	public enum SentMessageErrorCode {
		NOT_CONNECTED
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (RongContext.getInstance() == null) {
			RongContext.init(context);
			RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
			registerMessageTemplate(new TextMessageItemProvider());
		}
	}

	// Contents stay objects in the store, so there is nothing to decode.
	public static void registerMessageType(Class<? extends MessageContent> type) {
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		messageTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
	}

	public static IContainerItemProvider.MessageProvider getMessageTemplate(MessageContent content) {
		return content == null ? null : messageTemplates.get(content.getClass());
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	/**
	 * The isCacheUserInfo flag is ignored here, and found users always go into the in-memory
	 * cache; in the real kit the flag decides whether the kit caches user info.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfos.put(userInfo.getUserId(), userInfo);
		changed();
	}

	// The user's name when known, else the id; an unknown user is asked of the provider once, off the main thread.
	public String getConversationTitle(final String targetId) {
		UserInfo info = userInfos.get(targetId);
		if (info == null && userInfoProvider != null && askedUsers.add(targetId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfo found = userInfoProvider.getUserInfo(targetId);
					if (found != null) {
						getInstance().refreshUserInfoCache(found);
					}
				}
			}).start();
		}
		return info != null && info.getName() != null ? info.getName() : targetId;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendMessageListener = listener;
	}

	public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer, final Conversation.ConversationType... types) {
		Runnable watcher = new Runnable() {
			private int last = -1;

			@Override
			public void run() {
				int count = getUnreadCount(types);
				if (count != last) {
					last = count;
					observer.onCountChanged(count);
				}
			}
		};
		watch(watcher);
		watcher.run();
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendMessageCallback callback) {
		sendMessage(type, targetId, content, pushContent, pushData, callback, null);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
	}

	public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
		Message sent = send(message);
		if (sent == null) {
			return;
		}
		done(resultCallback, sent);
		if (callback != null) {
			if (sent.getSentStatus() == Message.SentStatus.SENT) {
				callback.onSuccess((Object) sent.getMessageId());
			} else {
				callback.onError(sent.getMessageId(), ErrorCode.NOT_CONNECTED);
			}
		}
		afterSend(sent);
	}

	public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		Message sent = send(message);
		if (sent == null) {
			return;
		}
		if (callback != null) {
			callback.onAttached(sent);
			if (sent.getSentStatus() == Message.SentStatus.SENT) {
				callback.onSuccess(sent);
			} else {
				callback.onError(sent, ErrorCode.NOT_CONNECTED);
			}
		}
		afterSend(sent);
	}

	// Sender, time and status are set; the send listener may alter the message (or drop it, returning null); then it is stored.
	private Message send(Message message) {
		message.setSenderUserId(getCurrentUserId());
		message.setMessageDirection(Message.MessageDirection.SEND);
		message.setSentTime(System.currentTimeMillis());
		if (sendMessageListener != null) {
			message = sendMessageListener.onSend(message);
		}
		if (message == null) {
			return null;
		}
		boolean connected = getCurrentConnectionStatus() == ConnectionStatusListener.ConnectionStatus.CONNECTED;
		message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
		if (connected) {
			message.setUId(UUID.randomUUID().toString());
		}
		return keep(message);
	}

	// The send listener hears the result, and the receive listener gets the message once sent.
	private void afterSend(Message message) {
		boolean sent = message.getSentStatus() == Message.SentStatus.SENT;
		if (sendMessageListener != null) {
			sendMessageListener.onSent(message, sent ? null : SentMessageErrorCode.NOT_CONNECTED);
		}
		// Unlike the real kit, which gives the receive listener only incoming messages, this stub
		// also hands it each message sent here.
		if (sent && receiveListener != null) {
			receiveListener.onReceived(message, 0);
		}
	}

	// Starts the conversation screen through the URI its manifest entry filters; the query keys are written as the program's own conversation URIs write them.
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("", targetId).appendQueryParameter("", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}
}
