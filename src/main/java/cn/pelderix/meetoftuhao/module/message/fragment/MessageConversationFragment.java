/*
 * Supplies the chat screen with a FilteredMessageAdapter in place of the default message list
 * adapter, through the adapter hook of RongIM's ConversationFragment.
 */
package cn.pelderix.meetoftuhao.module.message.fragment;

import android.content.Context;

import cn.pelderix.meetoftuhao.module.message.adapter.FilteredMessageAdapter;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * Description: 消息聊天页面
 */
public class MessageConversationFragment extends ConversationFragment {

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new FilteredMessageAdapter(context);
    }
}
