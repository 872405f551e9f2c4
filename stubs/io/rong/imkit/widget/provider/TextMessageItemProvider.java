// Stand-in for the RongCloud IM SDK (not served by any registry): shows a text message as a TextView.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

	@Override
	public View newView(Context context, ViewGroup group) {
		return new TextView(context);
	}

	/**
	 * Only the text is set. The SDK's provider also picks a left or right bubble by message
	 * direction and handles emoji and links.
	 */
	@Override
	public void bindView(View v, int position, TextMessage content, UIMessage message) {
		((TextView) v).setText(message.getTextMessageContent());
	}

	@Override
	public Spannable getContentSummary(TextMessage data) {
		return new SpannableString(data.getContent() == null ? "" : data.getContent());
	}

	@Override
	public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
	}
}
