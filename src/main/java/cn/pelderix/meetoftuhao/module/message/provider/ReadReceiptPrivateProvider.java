/*
 * Renders private entries in the conversation list. When read receipts are enabled and the current
 * user sent the latest message more than 30 seconds ago, it first changes that entry's status from
 * sent to read. The drawing itself is then left to PrivateConversationProvider.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.view.View;

import cn.pelderix.meetoftuhao.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class ReadReceiptPrivateProvider extends PrivateConversationProvider {
    @Override
    public void bindView(View v, int position, UIConversation data) {
        boolean readRece = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        // Age in milliseconds of the conversation's latest message. For example, a message sent
        // 31000 ms ago gives 31000, which passes the 30000 check below.
        long l = System.currentTimeMillis() - data.getUIConversationTime();
        // 自己发出超过30秒的私聊消息显示为已读
        if (readRece && data.getSentStatus() == Message.SentStatus.SENT
                && data.getConversationType().getName().equals(Conversation.ConversationType.PRIVATE.getName())
                && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId()) && l > 30000) {
            data.setSentStatus(Message.SentStatus.READ);
        }
        // Runs after the status change so the parent provider draws the entry with the updated
        // read state.
        super.bindView(v, position, data);
    }
}
