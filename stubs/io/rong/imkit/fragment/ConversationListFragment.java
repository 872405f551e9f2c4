// Stand-in for the RongCloud IM SDK (not served by any registry): the stored conversations in a ListView, each row made by the provider of its type.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final IContainerItemProvider.ConversationProvider<UIConversation> defaultProvider = new PrivateConversationProvider();
	private final List<UIConversation> list = new ArrayList<>();
	private Uri uri;
	private BaseAdapter adapter;
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	// The URI's query names are the types shown; with none, all are.
	public void setUri(Uri uri) {
		this.uri = uri;
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				IContainerItemProvider.ConversationProvider<UIConversation> provider = providerOf(list.get(position));
				View v = provider.newView(parent.getContext(), parent);
				provider.bindView(v, position, list.get(position));
				return v;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		RongIM.getInstance().watch(reload);
		load();
		return listView;
	}

	@Override
	public void onDestroyView() {
		RongIM.getInstance().unwatch(reload);
		adapter = null;
		super.onDestroyView();
	}

	private static IContainerItemProvider.ConversationProvider<UIConversation> providerOf(UIConversation conversation) {
		IContainerItemProvider.ConversationProvider<UIConversation> provider = RongContext.getInstance() == null ? null
				: RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName());
		return provider != null ? provider : defaultProvider;
	}

	private void load() {
		if (adapter == null) {
			return;
		}
		// Only the query names are read here. In the SDK, a type's value "true" also folds all of
		// that type's conversations into one aggregated row, which this stub never does.
		Set<String> types = uri == null ? null : uri.getQueryParameterNames();
		list.clear();
		for (Conversation conversation : RongIM.getInstance().getConversations()) {
			if (types == null || types.isEmpty() || types.contains(conversation.getConversationType().getName())) {
				list.add(new UIConversation(conversation));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UIConversation conversation = list.get(position);
		RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
		if (listener != null && listener.onConversationClick(getActivity(), view, conversation)) {
			return;
		}
		String targetId = conversation.getConversationTargetId();
		RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(), targetId, RongIM.getInstance().getConversationTitle(targetId));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
		return listener != null && listener.onConversationLongClick(getActivity(), view, list.get(position));
	}
}
