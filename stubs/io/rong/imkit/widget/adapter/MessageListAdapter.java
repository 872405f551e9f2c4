// Stand-in for the RongCloud IM SDK (not served by any registry): the rows of a conversation, each made by the provider of its content class.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private final Context context;
	private final List<UIMessage> list = new ArrayList<>();

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	public void add(Object item) {
		list.add((UIMessage) item);
	}

	public void clear() {
		list.clear();
	}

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
		return list.get(position).getMessage().getMessageId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(list.get(position).getContent());
		View v = provider != null ? provider.newView(context, parent) : new TextView(context);
		bindView(v, position, list.get(position));
		return v;
	}

	protected void bindView(View v, int position, UIMessage data) {
		IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(data.getContent());
		if (provider != null) {
			provider.bindView(v, position, data);
		}
	}
}
