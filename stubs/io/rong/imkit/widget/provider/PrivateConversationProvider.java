// Stand-in for the RongCloud IM SDK (not served by any registry): shows a conversation as its title, unread count and last message.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

	@Override
	public View newView(Context context, ViewGroup group) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new TextView(context));
		layout.addView(new TextView(context));
		return layout;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void bindView(View v, int position, UIConversation data) {
		ViewGroup layout = (ViewGroup) v;
		String title = RongIM.getInstance().getConversationTitle(data.getConversationTargetId());
		int unread = data.getUnReadMessageCount();
		((TextView) layout.getChildAt(0)).setText(unread > 0 ? title + " (" + unread + ")" : title);
		IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(data.getMessageContent());
		((TextView) layout.getChildAt(1)).setText(provider == null ? null : provider.getContentSummary(v.getContext(), data.getMessageContent()));
	}
}
