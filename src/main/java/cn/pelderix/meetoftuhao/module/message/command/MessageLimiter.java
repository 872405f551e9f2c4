/*
 * Tracks a free-tier messaging quota for the current VIP id: how many distinct targets have been
 * messaged and how many messages each has received, checked against getFreeChatUserLimit and
 * getFreeMessageLimit. Counts live in a JSON map stored through JsonParser under limitFilePrefix
 * plus the VIP id, keyed by limitKeyPrefix plus VIP id plus target id. isLimited only reads that
 * map, while applyLimit increments it, saves it and tags the outgoing content's extra;
 * isLimitEnabled gates both.
 */
package cn.pelderix.meetoftuhao.module.message.command;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.module.base.view.FreeLimitPromptDialog;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.JsonParser;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageLimiter {
    public static final String limitFilePrefix = Strings.text("");
    public static final String limitKeyPrefix = Strings.text("");

    /**
     * Starts as exempt, and an id that fails to parse keeps uid at 0 and so stays exempt, as does
     * the special user while the special mode is 1; otherwise ids up to 10000 are exempt, so
     * "10001" gives false.
     */
    public static boolean isExempt(String userId) {
        boolean ret = true;
        if (!TextUtils.equals(userId, Strings.text(""))) {
            long uid = 0;
            try {
                uid = Long.parseLong(userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(MyApplication.userConfig.getSpecialUserMode() != 1 || !TextUtils.equals(userId, "" + MyApplication.userConfig.getSpecialUserId())){
                ret = uid <= 10000;
            }
        }

        return ret;
    }

    public static boolean isLimitEnabled(String userId) {
        // All five conditions must hold: both limits positive, the chat-limit flag equal to 1, no
        // valid profile, and a target that is not exempt.
        if (MyApplication.userConfig.getFreeChatUserLimit() > 0 && MyApplication.userConfig.getFreeMessageLimit() > 0 &&
                MyApplication.currentUser.getChatLimitFlag() == 1 && !MyApplication.hasValidProfile() && !isExempt(userId)) {
            return true;
        }
        return false;
    }

    public static boolean isLimited(String targetId) {
        if (!isLimitEnabled(targetId)) return false;

        JsonParser<Map<String, Integer>> jsonParser = new JsonParser<>(Map.class);
        Map<String, Integer> limitMap = jsonParser.load(limitFilePrefix + MyApplication.getCurrentVipId());
        if (limitMap == null) {
            limitMap = new HashMap<>();
        }

        String limitKey = limitKeyPrefix + MyApplication.getCurrentVipId() + targetId;
        // True while the quota still has room: a known target below the per-target message limit,
        // or a new target while fewer targets are stored than allowed; with a target limit of 3,
        // two stored targets let a new one through (3 - 2 > 0), three do not.
        return limitMap.containsKey(limitKey) && limitMap.get(limitKey) < MyApplication.userConfig.getFreeMessageLimit() ||
                !limitMap.containsKey(limitKey) && MyApplication.userConfig.getFreeChatUserLimit() - limitMap.size() > 0;
    }

    public static Message applyLimit(Message message) {
        String messageExtra = ImMessageHelper.extractMessageExtra(message);
        // A null return leaves the message untouched and means it already had an extra, the quota
        // is off, or the quota is used up.
        if (!TextUtils.isEmpty(messageExtra) || !isLimitEnabled(message.getTargetId())) return null;

        MessageContent messageContent =  message.getContent();
        JsonParser<Map<String, Integer>> jsonParser = new JsonParser<>(Map.class);
        Map<String, Integer> limitMap = jsonParser.load(limitFilePrefix + MyApplication.getCurrentVipId());
        if (limitMap == null) {
            limitMap = new HashMap<>();
        }
        String limitKey = limitKeyPrefix + MyApplication.getCurrentVipId() + message.getTargetId();
        // Same room test as isLimited, but it also records the send: with a message limit of 5 a
        // stored count of 4 becomes 5, and a new target starts at 1.
        if (limitMap.containsKey(limitKey) && limitMap.get(limitKey) < MyApplication.userConfig.getFreeMessageLimit()) {
            limitMap.put(limitKey, limitMap.get(limitKey) + 1);
        } else if (!limitMap.containsKey(limitKey) && MyApplication.userConfig.getFreeChatUserLimit() - limitMap.size() > 0) {
            limitMap.put(limitKey, 1);
        } else {
            return null;
        }
        JsonParser.save(limitFilePrefix + MyApplication.getCurrentVipId(), limitMap);
        String conversationPrefsKey = Strings.text("") + MyApplication.getCurrentVipId() + message.getTargetId();
        String prevDraftText = PrefsStore.getString( conversationPrefsKey);
        if (new JsonParser<>().load(prevDraftText) != null) {
            JsonParser.remove(prevDraftText);
        }
        // The UI reacts only when this send reached the per-target limit while the chat screen is
        // showing: text hides the keyboard first, text and voice dispatch the stored draft string,
        // and an image closes the chat and reopens the private chat with the target.
        if (limitMap.get(limitKey) >= MyApplication.userConfig.getFreeMessageLimit() &&
                (TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), ChatFragmentActivity.class.getCanonicalName())
                        || BaseActivity.currentActivity instanceof ChatFragmentActivity)) {
            if (messageContent instanceof TextMessage) {
                hideKeyboard((Activity) ChatFragmentActivity.instance);
                MessageDispatcher.getInstance().onMessage(prevDraftText);
            } else if (messageContent instanceof VoiceMessage) {
                MessageDispatcher.getInstance().onMessage(prevDraftText);
            } else if (messageContent instanceof ImageMessage) {
                ((ChatFragmentActivity)(BaseActivity.currentActivity)).finish();
                RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity, "" + message.getTargetId(),
                        PrefsStore.getString( Strings.text("")));
            }
        }
        String extra = JsonBuilder.buildTokenJson(Strings.text(""));
        if (messageContent instanceof TextMessage) {
            ((TextMessage)messageContent).setExtra(extra);
        } else if (messageContent instanceof VoiceMessage) {
            ((VoiceMessage)messageContent).setExtra(extra);
        } else if (messageContent instanceof ImageMessage) {
            ((ImageMessage)messageContent).setExtra(extra);
        }
        message.setContent(messageContent);

        return message;
    }

    /**
     * peekDecorView returns null before the window has a decor view, and nothing is hidden in that
     * case.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().peekDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showLimitNotice(Activity activity) {
        // The flag is cleared before the threshold check, so the notice is attempted once per VIP
        // id, even when a limit of 100 or more skips the dialog.
        if (PrefsStore.getBoolean(Strings.text("") + MyApplication.getCurrentVipId(), true)) {
            PrefsStore.putBoolean(Strings.text("") + MyApplication.getCurrentVipId(), false);
            if (MyApplication.userConfig.getFreeChatUserLimit() >= 100 || MyApplication.userConfig.getFreeMessageLimit() >= 100) return;
            FreeLimitPromptDialog freeLimitPromptDialog = new FreeLimitPromptDialog(activity);
            freeLimitPromptDialog.setPromptContent(MyApplication.userConfig.getFreeChatUserLimit(), MyApplication.userConfig.getFreeMessageLimit());
            freeLimitPromptDialog.show();
        }
    }
}
