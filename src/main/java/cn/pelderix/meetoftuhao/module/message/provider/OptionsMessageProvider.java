/*
 * Draws a chat message with three options as a bubble of three tappable text rows, and turns a tap
 * into a local incoming text message. The chat kit calls newView to inflate the layout and attach
 * a ViewHolder, then bindView for each item, which hands off to bindMessage to fill the rows and
 * route their clicks to this provider's onClick. bindMessage stores the conversation target in a
 * field that onClick reads later, so an item must be bound before any tap can insert a reply.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.message.message.OptionsMessage;

import frame.listener.ThrottleClickListener;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * The tag links this provider to OptionsMessage content, so the kit sends those messages here for
 * drawing and summaries.
 */
@ProviderTag(messageContent = OptionsMessage.class)
public class OptionsMessageProvider extends IContainerItemProvider.MessageProvider implements View.OnClickListener{
    /**
     * Every bind overwrites this field, so it holds the target of the most recently bound item,
     * which is not always the one tapped.
     */
    private String targetId;
    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        bindMessage(v,position,(OptionsMessage) content,message);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((OptionsMessage) data);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        onMessageClick(view,position,(OptionsMessage) content,message);
    }

    public void bindMessage(View v, int position, OptionsMessage content, UIMessage uiMessage){
        targetId = uiMessage.getTargetId();
        // The holder comes from the tag set in newView. A view not made there has a null tag, and
        // the next line then throws a NullPointerException.
        OptionsMessageProvider.ViewHolder holder = (OptionsMessageProvider.ViewHolder) v.getTag();
        // Sent messages get the right-hand bubble and received ones the left.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.backLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.backLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // The option list needs at least three entries, or get throws IndexOutOfBoundsException.
        // Entries after the third are not shown.
        holder.firstText.setText(content.getOptions().get(0));
        holder.secondText.setText(content.getOptions().get(1));
        holder.thirdText.setText(content.getOptions().get(2));

        // Each row gets a ThrottleClickListener that forwards to onClick. A recycled view receives
        // new wrappers on each bind, and these replace the earlier listeners.
        holder.firstText.setOnClickListener(new ThrottleClickListener(this));
        holder.secondText.setOnClickListener(new ThrottleClickListener(this));
        holder.thirdText.setOnClickListener(new ThrottleClickListener(this));
    }

    public Spannable buildSummary(OptionsMessage message){
        return new SpannableString(Strings.text(""));
    }

    public void onMessageClick(View v, int position, OptionsMessage content, UIMessage uiMessage){

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with no parent means the layout's root layout parameters are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_options_message, null);
        OptionsMessageProvider.ViewHolder holder = new ViewHolder();
        holder.backLayout = (LinearLayout) view.findViewById(R.id.back);
        holder.firstText = (TextView) view.findViewById(R.id.text1);
        holder.secondText = (TextView) view.findViewById(R.id.text2);
        holder.thirdText = (TextView) view.findViewById(R.id.text3);
        // Storing the holder in the tag lets bindMessage reuse these lookups instead of calling
        // findViewById on every bind.
        view.setTag(holder);
        return view;
    }

    // Each option inserts a local incoming reply once, guarded by a stored flag.
    @Override
    public void onClick(View view) {
        // The three ids match the rows wired in newView. Any other id matches no case and does
        // nothing.
        switch (view.getId()){
            case R.id.text1:
                if(PrefsStore.getBoolean(Strings.text(""),true)){
                    TextMessage textMessage = new TextMessage(Strings.text(""));
                    // The text is inserted as a received message in a private conversation, with
                    // targetId as both target and sender, so it appears to come from the other
                    // party. The null callback means the result is not observed.
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, new Message.ReceivedStatus(8), textMessage, null);
                    PrefsStore.putBoolean(Strings.text(""),false);
                }
                break;
            case R.id.text2:
                if(PrefsStore.getBoolean(Strings.text(""),true)){
                    TextMessage textMessage = new TextMessage(Strings.text(""));
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, new Message.ReceivedStatus(8), textMessage, null);
                    PrefsStore.putBoolean(Strings.text(""),false);
                }
                break;
            case R.id.text3:
                if(PrefsStore.getBoolean(Strings.text(""),true)){
                    TextMessage textMessage = new TextMessage(Strings.text(""));
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, new Message.ReceivedStatus(8), textMessage, null);
                    PrefsStore.putBoolean(Strings.text(""),false);
                }
                break;
        }
    }

    /**
     * A non-static inner class that caches the bubble layout and the three option rows found in
     * newView.
     */
    class ViewHolder {
        private LinearLayout backLayout;
        private TextView firstText;
        private TextView secondText;
        private TextView thirdText;

    }
}
