// Stand-in for the RongCloud IM SDK (not served by any registry): shows a short video message as an empty view (no media).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.SightMessage;

@ProviderTag(messageContent = SightMessage.class)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

	@Override
	public View newView(Context context, ViewGroup group) {
		return new View(context);
	}

	@Override
	public void bindView(View v, int position, SightMessage content, UIMessage message) {
	}

	@Override
	public Spannable getContentSummary(SightMessage data) {
		return new SpannableString("");
	}

	@Override
	public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
	}
}
