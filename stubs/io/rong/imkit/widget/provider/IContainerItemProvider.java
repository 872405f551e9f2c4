// Stand-in for the RongCloud IM SDK (not served by any registry): makes and fills the view of a list row.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
	View newView(Context context, ViewGroup group);

	void bindView(View v, int position, T data);

	// Shows the messages whose content class its @ProviderTag names.
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<UIMessage> {

		@Override
		@SuppressWarnings("unchecked")
		public void bindView(View v, int position, UIMessage data) {
			bindView(v, position, (T) data.getContent(), data);
		}

		public abstract void bindView(View v, int position, T content, UIMessage message);

		public abstract Spannable getContentSummary(T data);

		public Spannable getContentSummary(Context context, T data) {
			return getContentSummary(data);
		}

		public abstract void onItemClick(View view, int position, T content, UIMessage message);
	}

	// Shows the conversations of the type its @ConversationProviderTag names.
	interface ConversationProvider<T> extends IContainerItemProvider<T> {
	}
}
