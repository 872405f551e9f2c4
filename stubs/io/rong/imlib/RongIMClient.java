// Stand-in for the RongCloud IM SDK (not served by any registry): the client, an in-process message store with no server.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {
	private static final RongIMClient instance = new RongIMClient();
	private static final List<Message> store = new ArrayList<>();
	private static final Set<String> tops = ConcurrentHashMap.newKeySet();
	private static final List<Runnable> watchers = new CopyOnWriteArrayList<>();
	private static Handler mainHandler;
	private static int lastId;
	private static String userId;
	private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private static ConnectionStatusListener statusListener;
	protected static OnReceiveMessageListener receiveListener;

	public enum ErrorCode {
		NOT_CONNECTED
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	// Callers override either form of onSuccess; the Object form hands on to the Integer one.
	public static abstract class SendMessageCallback {
		public void onSuccess(Object messageId) {
			onSuccess((Integer) messageId);
		}

		public void onSuccess(Integer messageId) {
		}

		public abstract void onError(Integer messageId, ErrorCode e);
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	// No token server: a non-empty token connects, and stands for the user id.
	public static void connect(String token, ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return;
		}
		userId = token;
		setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		if (callback != null) {
			callback.onSuccess(userId);
		}
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		statusListener = listener;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	private static void setStatus(ConnectionStatusListener.ConnectionStatus s) {
		status = s;
		if (statusListener != null) {
			statusListener.onChanged(s);
		}
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public String getCurrentUserId() {
		return userId;
	}

	public void disconnect() {
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	public void logout() {
		disconnect();
		userId = null;
	}

	// Runs on the main thread after each change of the store.
	public void watch(Runnable watcher) {
		watchers.add(watcher);
	}

	public void unwatch(Runnable watcher) {
		watchers.remove(watcher);
	}

	protected static void changed() {
		for (Runnable watcher : watchers) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				watcher.run();
			} else {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
				mainHandler.post(watcher);
			}
		}
	}

	protected static <T> void done(ResultCallback<T> callback, T result) {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

	// Gives the message its id and keeps it under its conversation.
	protected static Message keep(Message message) {
		synchronized (store) {
			message.setMessageId(++lastId);
			store.add(message);
		}
		changed();
		return message;
	}

	private static boolean in(Message m, Conversation.ConversationType type, String targetId) {
		return m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId);
	}

	// The messages of a conversation, oldest first.
	public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = new ArrayList<>();
		synchronized (store) {
			for (Message m : store) {
				if (in(m, type, targetId)) {
					list.add(m);
				}
			}
		}
		Collections.sort(list, new Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				return a.getSentTime() != b.getSentTime() ? Long.compare(a.getSentTime(), b.getSentTime()) : a.getMessageId() - b.getMessageId();
			}
		});
		return list;
	}

	public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
		List<Message> all = getMessages(type, targetId);
		List<Message> list = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
			if (oldestMessageId <= 0 || all.get(i).getMessageId() < oldestMessageId) {
				list.add(all.get(i));
			}
		}
		done(callback, list);
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
		getHistoryMessages(type, targetId, -1, count, callback);
	}

	private Message insert(Conversation.ConversationType type, String targetId, String senderId, MessageContent content, long sentTime, Message.ReceivedStatus receivedStatus) {
		Message message = Message.obtain(targetId, type, content);
		message.setSenderUserId(senderId);
		message.setSentTime(sentTime);
		message.setSentStatus(Message.SentStatus.SENT);
		boolean mine = TextUtils.equals(senderId, userId) && receivedStatus == null;
		message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
		message.setReceivedStatus(receivedStatus != null ? receivedStatus : new Message.ReceivedStatus(1));
		return keep(message);
	}

	public void insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content, ResultCallback<Message> callback) {
		insertMessage(type, targetId, senderId, content, System.currentTimeMillis(), callback);
	}

	public void insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content, long sentTime, ResultCallback<Message> callback) {
		done(callback, insert(type, targetId, senderId, content, sentTime, null));
	}

	public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId, Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
		insertIncomingMessage(type, targetId, senderId, receivedStatus, content, System.currentTimeMillis(), callback);
	}

	public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId, Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime, ResultCallback<Message> callback) {
		done(callback, insert(type, targetId, senderId, content, sentTime, receivedStatus != null ? receivedStatus : new Message.ReceivedStatus(0)));
	}

	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		boolean removed = false;
		synchronized (store) {
			for (int id : messageIds) {
				for (int i = store.size() - 1; i >= 0; i--) {
					if (store.get(i).getMessageId() == id) {
						store.remove(i);
						removed = true;
					}
				}
			}
		}
		if (removed) {
			changed();
		}
		done(callback, removed);
	}

	// A recalled message leaves the store.
	public void recallMessage(Message message, String pushContent) {
		deleteMessages(new int[]{message.getMessageId()}, null);
	}

	public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
		boolean found = false;
		synchronized (store) {
			for (Message m : store) {
				if (m.getMessageId() == messageId) {
					m.setSentStatus(sentStatus);
					found = true;
				}
			}
		}
		if (found) {
			changed();
		}
		done(callback, found);
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean cleared = false;
		synchronized (store) {
			for (Message m : store) {
				if (in(m, type, targetId) && !m.getReceivedStatus().isRead()) {
					m.getReceivedStatus().setRead();
					cleared = true;
				}
			}
		}
		if (cleared) {
			changed();
		}
		done(callback, true);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		synchronized (store) {
			for (int i = store.size() - 1; i >= 0; i--) {
				if (in(store.get(i), type, targetId)) {
					store.remove(i);
				}
			}
			tops.remove(type + "/" + targetId);
		}
		changed();
		done(callback, true);
	}

	public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
		if (isTop) {
			tops.add(type + "/" + targetId);
		} else {
			tops.remove(type + "/" + targetId);
		}
		changed();
		done(callback, true);
	}

	// Conversations with at least one message: the top ones first, then the latest first.
	public List<Conversation> getConversations() {
		Map<String, List<Message>> byKey = new LinkedHashMap<>();
		synchronized (store) {
			for (Message m : store) {
				String key = m.getConversationType() + "/" + m.getTargetId();
				if (!byKey.containsKey(key)) {
					byKey.put(key, getMessages(m.getConversationType(), m.getTargetId()));
				}
			}
		}
		List<Conversation> list = new ArrayList<>();
		for (Map.Entry<String, List<Message>> e : byKey.entrySet()) {
			List<Message> messages = e.getValue();
			Message latest = messages.get(messages.size() - 1);
			int unread = 0;
			for (Message m : messages) {
				if (!m.getReceivedStatus().isRead()) {
					unread++;
				}
			}
			list.add(new Conversation(latest.getConversationType(), latest.getTargetId(), latest, unread, tops.contains(e.getKey())));
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				if (a.isTop() != b.isTop()) {
					return a.isTop() ? -1 : 1;
				}
				return Long.compare(b.getLatestMessage().getSentTime(), a.getLatestMessage().getSentTime());
			}
		});
		return list;
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback) {
		done(callback, getConversations());
	}

	// Unread messages in conversations of the given types (all types when none given).
	public int getUnreadCount(Conversation.ConversationType... types) {
		int count = 0;
		for (Conversation c : getConversations()) {
			if (types.length == 0 || Arrays.asList(types).contains(c.getConversationType())) {
				count += c.getUnreadMessageCount();
			}
		}
		return count;
	}

	public void getTotalUnreadCount(ResultCallback<Integer> callback) {
		done(callback, getUnreadCount());
	}
}
