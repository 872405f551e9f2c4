// Stand-in for the RongCloud IM SDK (not served by any registry): a conversation's stored messages in a ListView, kept current with the store.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Locale;

/**
 * Refills a plain ListView from the in-process store on each store change or resume, without the
 * kit fragment's input bar and paged loading of older messages.
 */
public class ConversationFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
	private String targetId;
	private MessageListAdapter adapter;
	private boolean loading;
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	// The type is the URI's last path segment and the target id its first query value, as the program's conversation URIs hold them.
	public void setUri(Uri uri) {
		String type = uri.getLastPathSegment();
		if (type != null) {
			conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
		}
		targetId = uri.getQueryParameter("");
		load();
	}

	public MessageListAdapter onResolveAdapter(Context context) {
		return new MessageListAdapter(context);
	}

	public MessageListAdapter getMessageAdapter() {
		return adapter;
	}

	/**
	 * Always false here, so back is never consumed; the kit's fragment returns true when it closes
	 * an open input panel.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = onResolveAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		RongIM.getInstance().watch(reload);
		load();
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	public void onDestroyView() {
		RongIM.getInstance().unwatch(reload);
		adapter = null;
		super.onDestroyView();
	}

	// Shown messages count as read while the fragment is resumed.
	private void load() {
		if (adapter == null || loading) {
			return;
		}
		loading = true;
		if (isResumed()) {
			RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
		}
		adapter.clear();
		for (Message message : RongIM.getInstance().getMessages(conversationType, targetId)) {
			adapter.add(new UIMessage(message));
		}
		adapter.notifyDataSetChanged();
		loading = false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UIMessage message = (UIMessage) adapter.getItem(position);
		RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
		if (listener != null && listener.onMessageClick(getActivity(), view, message.getMessage())) {
			return;
		}
		IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent());
		if (provider != null) {
			provider.onItemClick(view, position, message.getContent(), message);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
		return listener != null && listener.onMessageLongClick(getActivity(), view, ((UIMessage) adapter.getItem(position)).getMessage());
	}
}
