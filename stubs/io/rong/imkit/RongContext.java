// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's context, with the conversation providers.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

public class RongContext extends ContextWrapper {
	private static RongContext instance;
	private final Map<String, IContainerItemProvider.ConversationProvider<UIConversation>> conversationTemplates = new HashMap<>();

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context);
		}
	}

	public static RongContext getInstance() {
		return instance;
	}

	public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<UIConversation> provider) {
		conversationTemplates.put(provider.getClass().getAnnotation(ConversationProviderTag.class).conversationType(), provider);
	}

	public IContainerItemProvider.ConversationProvider<UIConversation> getConversationTemplate(String conversationType) {
		return conversationTemplates.get(conversationType);
	}
}
