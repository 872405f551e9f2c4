/*
 * Reads an action from an incoming message's extra JSON and carries it out: show notifies and
 * later recalls the message, delete removes it at once and inserts its content again after a
 * delay, and recall does delete and then show on the reinserted copy. Delays are in seconds and
 * run on one-shot java.util.Timer tasks. When the chat with the sender is on screen, effects
 * happen at once or through MessageDispatcher; otherwise the message and delay are kept with
 * ImMessageHelper.saveMessageState, and processPending replays and resets that stored state.
 */
package cn.pelderix.meetoftuhao.module.message.command;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecallHelper {

    public static final String ACTION_SHOW = Strings.text("show");
    public static final String ACTION_DELETE = Strings.text("delete");
    public static final String ACTION_RECALL = Strings.text("recall");

    /**
     * Returns true when the extra named a handled action, so the caller can treat the message as
     * consumed; left is only passed on to notifyIfNeed. Missing delays default to 3 seconds for
     * recall and 5 for delete.
     */
    public static boolean handleCommand(Message message, int left) {
        String extra = ImMessageHelper.extractMessageExtra(message);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (!jsonObject.isNull(Strings.text(""))) {
                    String actionType = jsonObject.optString(Strings.text(""));
                    if (TextUtils.equals(actionType, ACTION_SHOW)) {
                        int recallDelay = jsonObject.optInt(Strings.text(""), 3);
                        showNotification(message, left, -1, recallDelay);
                        return true;
                    } else if (TextUtils.equals(actionType, ACTION_DELETE)) {
                        int deleteDelay = jsonObject.optInt(Strings.text(""), 5);
                        deleteMessage(message, left, deleteDelay, -1);
                        return true;
                    } else if (TextUtils.equals(actionType, ACTION_RECALL)) {
                        int deleteDelay = jsonObject.optInt(Strings.text(""), 5);
                        int recallDelay = jsonObject.optInt(Strings.text(""), 3);
                        deleteThenNotify(message, left, deleteDelay, recallDelay);
                        return true;
                    } else if (TextUtils.equals(actionType, Strings.text(""))) {
                        if (MyApplication.userConfig != null && MyApplication.userConfig.isFilterEnabled() && Arrays.asList(Constants.constantArray).contains(Constants.umengChannel)) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Passing recallDelay on makes insertDelayed chain into showNotification after reinserting;
     * the plain delete action passes -1, so no recall follows.
     */
    private static void deleteThenNotify(final Message message, final int left, int deleteDelay, final int recallDelay) {
        deleteMessage(message, left, deleteDelay, recallDelay);
    }

    private static void showNotification(final Message message, final int left, final int deleteDelay, final int recallDelay) {
        // A positive deleteDelay means the call comes from insertDelayed, which has already
        // notified, so this step is skipped to avoid a second alert.
        if (deleteDelay <= 0) {
            ImMessageHelper.markRead(message.getSenderUserId());
            if (MyApplication.userConfig != null && MyApplication.userConfig.isRecallActivityEnabled() && message.getContent() instanceof TextMessage) {
                CommandMessageHandler.startRecallActivity(message.getTargetId(), ((TextMessage) message.getContent()).getContent());
            } else {
                MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), message, left);
            }
        }
        // The chat counts as open only when ChatFragmentActivity is the top activity and its
        // pending target is this sender; otherwise the recall waits in saved state for
        // processPending.
        if (TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), ChatFragmentActivity.class.getCanonicalName()) &&
                TextUtils.equals(message.getSenderUserId(), MyApplication.pendingTarget)) {
            recallAfterDelay(message, recallDelay);
        } else {
            ImMessageHelper.saveMessageState(message.getSenderUserId(), message, ACTION_SHOW, recallDelay);
        }
    }

    /**
     * Here deleteDelay holds the recall delay in seconds.
     */
    private static void recallAfterDelay(final Message message, int deleteDelay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A non-empty UId means the message exists on the server, so it is recalled there;
                // a local-only message is deleted and replaced by an information notice with the
                // same sent time.
                if (!TextUtils.isEmpty(message.getUId())) {
                    RongIM.getInstance().recallMessage(message, Strings.text(""));
                } else {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(Strings.text(""));
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), MyApplication.getCurrentVipId() + "", notificationMessage,
                            message.getSentTime(), new RongIMClient.ResultCallback<Message>() {
                                @Override
                                public void onSuccess(final Message message1) {
                                    // Up to five latest messages are fetched and sorted oldest
                                    // first; each one sent after the notice is deleted and
                                    // inserted again, keeping its side by using the target or the
                                    // current VIP id as sender.
                                    RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, message1.getTargetId(), 5, new RongIMClient.ResultCallback<List<Message>>() {

                                        @Override
                                        public void onSuccess(List<Message> messages) {
                                            Collections.sort(messages, new Comparator<Object>() {
                                                @Override
                                                public int compare(Object o1, Object o2) {
                                                    return compareSentTime((Message) o1, (Message) o2);
                                                }

                                                public int compareSentTime(Message lhs, Message rhs) {
                                                    return lhs.getSentTime() < rhs.getSentTime() ? -1 : lhs.getSentTime() > rhs.getSentTime() ? 1 : 0;
                                                }
                                            });
                                            if (messages == null || messages.isEmpty()) return;

                                            for (Message msg : messages) {
                                                if (msg.getMessageId() != message1.getMessageId() && msg.getSentTime() > message1.getSentTime()
                                                        && msg.getSentTime() > message1.getSentTime()) {
                                                    RongIM.getInstance().deleteMessages(new int[]{msg.getMessageId()}, null);
                                                    if (msg.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                                                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, msg.getTargetId(), msg.getTargetId(),
                                                                msg.getContent(), msg.getSentTime(), null);
                                                    } else {
                                                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, msg.getTargetId(), MyApplication.getCurrentVipId() + "",
                                                                msg.getContent(), msg.getSentTime(), null);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                }
                            });
                }
                // 取消当前的计时器
                cancel();
                // Cancelling the Timer itself ends its background thread, which would otherwise
                // outlive this single task.
                timer.cancel();
            }
        }, deleteDelay * 1000);
    }

    /**
     * Deletes the message at once, then either tells the open chat through
     * MessageDispatcher.onError with a token chosen by voice or not, or saves delete state; in
     * both cases the reinsert is scheduled.
     */
    private static void deleteMessage(final Message message, final int left, final int deleteDelay, final int recallDelay) {
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        if (TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), ChatFragmentActivity.class.getCanonicalName()) &&
                TextUtils.equals(message.getSenderUserId(), MyApplication.pendingTarget)) {
            String prevToken;
            if (message.getContent() instanceof VoiceMessage) {
                prevToken = Strings.text("");
            } else {
                prevToken = Strings.text("");
            }
            MessageDispatcher.getInstance().onError(prevToken);
        } else {
            ImMessageHelper.saveMessageState(message.getSenderUserId(), message, ACTION_DELETE, recallDelay);
        }
        insertDelayed(message.getSenderUserId(), message.getContent(), left, deleteDelay, recallDelay);
    }

    /**
     * The content object comes from the original message, so its extra is cleared first and the
     * reinserted copy carries no action; the copy is inserted as sent by senderId in senderId's
     * private conversation.
     */
    private static void insertDelayed(final String senderId, final MessageContent content, final int left, final int deleteDelay, final int recallDelay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (content instanceof TextMessage) {
                    ((TextMessage) content).setExtra(null);
                } else if (content instanceof VoiceMessage) {
                    ((VoiceMessage) content).setExtra(null);
                } else if (content instanceof ImageMessage) {
                    ((ImageMessage) content).setExtra(null);
                } else  if (content instanceof RichContentMessage) {
                    ((RichContentMessage) content).setExtra(null);
                }
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, senderId, senderId, content,
                        new RongIMClient.ResultCallback<Message>() {

                            @Override
                            public void onSuccess(final Message newMessage) {
                                ImMessageHelper.markRead(senderId);
                                if (MyApplication.userConfig != null && MyApplication.userConfig.isRecallActivityEnabled() && content instanceof TextMessage) {
                                    CommandMessageHandler.startRecallActivity(senderId, ((TextMessage) content).getContent());
                                } else {
                                    MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), newMessage, left);
                                }
                                // For the recall action with a positive delay the copy goes on to
                                // the show step with a positive deleteDelay, so it is not
                                // announced twice; the delete action passes -1 and stops here.
                                if (recallDelay > 0) {
                                    showNotification(newMessage, left, deleteDelay, recallDelay);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });
                // These steps run right after insertMessage is started, not from its callback, so
                // they do not wait for the insert to succeed.
                if (TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), ChatFragmentActivity.class.getCanonicalName())
                        && TextUtils.equals(senderId, MyApplication.pendingTarget)) {
                    MessageDispatcher.getInstance().onError(null);
                }
                // Stores null as the pending delete message, the same reset processPending uses
                // after replaying.
                ImMessageHelper.saveMessageState(senderId, null, Strings.text("delete"), -1);
                // 取消当前的计时器
                cancel();
                timer.cancel();
            }
        }, deleteDelay * 1000);
    }

    /**
     * Replays state saved while the chat was closed: a stored recall message is recalled after its
     * stored delay, and a stored delete message is reported to MessageDispatcher, each being reset
     * afterwards. A null state map is handled as empty.
     */
    public static void processPending(String senderId) {
        ConcurrentHashMap<String, Object> pendingState = ImMessageHelper.getConversationState(senderId);
        if (pendingState == null) {
            pendingState = new ConcurrentHashMap<>();
        }
        Message pendingMessage = (Message)pendingState.get(Strings.text("recallMessage"));
        if (pendingMessage != null) {
            Integer recallDelay = (Integer)pendingState.get(Strings.text("recallDelay"));
            // A saved -1 or a missing delay becomes 3, so the recall fires 3000 ms after
            // scheduling.
            if (recallDelay == null || recallDelay < 0) {
                recallDelay = 3;
            }
            recallAfterDelay(pendingMessage, recallDelay);
            ImMessageHelper.saveMessageState(senderId, null, ACTION_SHOW, -1);
        }
        pendingMessage = (Message)pendingState.get(Strings.text("deleteMessage"));
        if (pendingMessage != null) {
            String recall;
            if (pendingMessage.getContent() instanceof VoiceMessage) {
                recall = Strings.text("");
            } else {
                recall = Strings.text("");
            }
            MessageDispatcher.getInstance().onError(recall);
            ImMessageHelper.saveMessageState(senderId, null, ACTION_DELETE, -1);
        }
    }

}
