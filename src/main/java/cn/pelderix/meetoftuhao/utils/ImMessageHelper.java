/*
 * Routes RongIM instant messages through per-conversation state and screen launches. Incoming
 * messages go through handleIncomingMessage: markRead runs first, then extractMessageExtra pulls
 * the extra JSON from the content, and the JSON is handed to applyMessageExtra or applyUserUpdate.
 * Per-conversation state is a map saved by JsonParser.save under a key made of a prefix, the
 * current VIP id and the sender id. Each state method rereads that map through stateCache into the
 * shared conversationState field, merges its own fields, and writes the whole map back.
 * handlePushPayload turns tapped payload JSON into activity launches, and the send methods post a
 * handler message on success.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.InterestListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.VipH5DateListActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.user.activity.GiftActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MyFollowsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PersonalDetailsEditorActivity;

import frame.analytics.EventHelper;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云消息 extra 的解析、会话状态的存取与点击后的界面跳转。
 *
 * conversationState 是共享的静态字段，每次使用前都会按会话重新从 stateCache 读取。
 */
public class ImMessageHelper {
    /**
     * Holds whichever conversation map was read last. Every state method reassigns it from
     * stateCache before using it, so it carries nothing between calls. A map returned by
     * getConversationState stays the old object after a later call replaces this field.
     */
    private static ConcurrentHashMap<String, Object> conversationState;
    /**
     * Reads stored state back as a ConcurrentHashMap. Writes go through the static JsonParser.save
     * with a key built the same way.
     */
    private static JsonParser<ConcurrentHashMap<String,Object>> stateCache = new JsonParser<>(ConcurrentHashMap.class);

    /** 标记已读：若状态为未读，改回 false；若当前在该对话页则通知 MessageDispatcher 触发 UI 刷新。 */
    public static synchronized void markRead(String sendId) {
        // The key is a prefix, then the VIP id, then the sender id, concatenated as text. For
        // example, VIP id 1001 and sender "88" end in "100188". The string stored in PrefsStore
        // under this key is the value later handed to MessageDispatcher.
        String sendExtraKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        String chatUserKey = PrefsStore.getString(sendExtraKey);
        Boolean unreadFlag;
        conversationState = stateCache.read(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId) ;
        // A missing map gives null. The cast assumes the stored value is a Boolean.
        unreadFlag = (conversationState == null) ? null : (Boolean) conversationState.get(Strings.text("unread"));
        // Only a stored true triggers anything; null and false leave the state untouched.
        if(unreadFlag != null && unreadFlag) {
            // saveFlag rereads the map and writes false back, replacing conversationState again.
            ImMessageHelper.saveFlag(sendId,false);
            String name = CommonUtils.getTopActivityName(MyApplication.getInstance2());
            // The dispatcher is notified only while ChatFragmentActivity is the top activity.
            // Otherwise the flag is cleared with no refresh.
            if(TextUtils.equals(name, ChatFragmentActivity.class.getCanonicalName())) {
                MessageDispatcher.getInstance().onMessage(chatUserKey);
            }
        }
    }

    /** 统一的收消息入口。解析 message 的 extra JSON，按其中的字段分派处理。 */
    public static synchronized void handleIncomingMessage(Message message) {
        // Runs before the extra is examined, so any incoming message clears the sender's unread
        // flag, even one without usable JSON.
        markRead(message.getSenderUserId());
        // Yields null for content types other than text, image, voice and rich content, and those
        // messages stop at the empty check.
        String messageJsonValue = extractMessageExtra(message);
        if (TextUtils.isEmpty(messageJsonValue)) {
            Logger.log(Strings.text(""), Strings.text(""));
            return;
        }
        if (CommonUtils.isValidJson(messageJsonValue)) {
            JSONObject json = null;
            try {
                // A JSONException is only printed and json stays null.
                json = new JSONObject(messageJsonValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When the outer key is null, the JSON goes to applyMessageExtra if the first inner
            // key is present, otherwise to applyUserUpdate if the second is. If neither is
            // present, nothing happens.
            if(json.isNull(Strings.text(""))) {
                if(!json.isNull(Strings.text(""))) {
                    Logger.log(Strings.text("") + message.getSenderUserId() + Strings.text("")  , json.toString());
                    ImMessageHelper.applyMessageExtra(json, message.getSenderUserId());
                } else if(!json.isNull(Strings.text(""))) {
                    applyUserUpdate(json);
                }
            }
        }
    }

    /** 按 extra 的 title 写对应状态字段，保存 extra 并通知对话页。 */
    private static synchronized void applyMessageExtra(JSONObject json, String sendId) {
        // Converts the JSON into a MessageExtra bean whose title selects the branch below.
        MessageExtra extra = JsonBeanParser.parseMessageExtra(json);
        String title = extra.getTitle();

        // keyWd is the storage-key prefix chosen per title. It is later joined with the VIP id and
        // sender id.
        String keyWd;
        if(TextUtils.equals(title, Strings.text(""))) {
            // Seeds the notice count with 0 only if the conversation has none yet. An earlier
            // count is kept.
            ImMessageHelper.saveCountIfAbsent(sendId,0);
            // The event fires only when the extra's count is exactly 2.
            if(extra.getCount() == 2) {
                EventHelper.trackDetailCountTwo();
            }
            EventReporter.reportDetailView();
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            // Reports the pending notice event at most once per conversation, based on the count
            // seeded above.
            ImMessageHelper.flushPendingNotice(sendId);
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            keyWd = Strings.text("");
            Logger.log(Strings.text(""), Strings.text(""));
        } else if(TextUtils.equals(title, Strings.text(""))) {
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            // Sets entryDate to true and agreeDate to false through saveFullState. This runs
            // before flushPendingNotice, so the flush rereads a map that already holds these
            // values.
            ImMessageHelper.saveStateFlags(sendId, null, true, false, null);
            ImMessageHelper.flushPendingNotice(sendId);
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            ImMessageHelper.saveCountIfAbsent(sendId,0);
            if(extra.getCount() == 2) {
                EventHelper.trackDetailCountTwo();
            }
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))) {
            keyWd = Strings.text("");
        } else if(TextUtils.equals(title, Strings.text(""))){
            keyWd = Strings.text("");
        }
        else  {
            // An unrecognised title saves nothing, notifies no screen and skips checkExtraNotice.
            return;
        }

        // For example, prefix keyWd, VIP id 1001 and sender "88" give keyWd + "1001" + "88". This
        // key stores the whole extra bean.
        String keySaveJsonExtra = keyWd + MyApplication.currentUser.getVipId().longValue()  + sendId;
        JsonParser.save(keySaveJsonExtra, extra);
        Logger.log(Strings.text(""), "" + CommonUtils.getTopActivityName(MyApplication.getInstance2()));

        // Records the extra's storage key under the VIP and sender key, which is where markRead
        // later reads it from.
        PrefsStore.putString(Strings.text("") + MyApplication.currentUser.getVipId().longValue() + sendId , keySaveJsonExtra);
        Logger.log(Strings.text("") + sendId + Strings.text("") , keySaveJsonExtra);
        String name = CommonUtils.getTopActivityName(MyApplication.getInstance2());
        // The chat screen is told which stored extra to reload, but only when it is on top.
        if(TextUtils.equals(name, ChatFragmentActivity.class.getCanonicalName())) {
            MessageDispatcher.getInstance().onMessage(keySaveJsonExtra);
        }

        // Runs after the extra is saved and dispatched, so event reporting never delays the UI
        // notice.
        checkExtraNotice(extra,title);
    }

    /** 未登录时按 extra 的内容决定是否上报事件。 */
    private static void checkExtraNotice(MessageExtra extra,String title) {
        // A null extra reports nothing.
        if(extra != null) {
            if(TextUtils.equals(title, Strings.text(""))) {
                // For the first title, the event is reported only when the extra has no options
                // and the user is not a VIP.
                if(extra.getOptions() == null) {
                    if (!MyApplication.isVip()){
                        EventReporter.reportSearchView();
                    }
                }
            } else if(TextUtils.equals(title,Strings.text(""))) {
                // id starts as a fixed text. It becomes the type's string form only when both
                // answer and type are set. The event then fires for non-VIP users whenever id
                // differs from the text it is compared with.
                String id = Strings.text("");
                if(extra.getAnswer()!= null && extra.getType() != null) {
                    id = "" + extra.getType();
                }
                if(!MyApplication.isVip()){
                    if(!TextUtils.equals(id,Strings.text(""))){
                        EventReporter.reportSearchView();
                    }
                }
            }
        }
    }

    /** 处理账号资料更新推送：更新当前用户信息并保存。 */
    private static void applyUserUpdate(JSONObject json) {
        // optString returns an empty string for a missing key.
        String key = json.optString(Strings.text(""));
        if(TextUtils.equals(key, Strings.text(""))) {
            String valueOccupation = json.optString(Strings.text(""));
            // The age is set to 1 together with the new occupation, then both are persisted.
            MyApplication.currentUser.setAge(1);
            MyApplication.currentUser.setOccupation(valueOccupation);
            MyApplication.saveUserData();
        } else if(TextUtils.equals(key,Strings.text(""))) {
            // optDouble yields NaN when the field is missing or not numeric.
            Double lng = json.optDouble(Strings.text(""));
            Double lat = json.optDouble(Strings.text(""));
            // Skipping NaN and 0 keeps the old coordinate. For example, lng 116.4 with lat missing
            // updates only the longitude before saving.
            if(!Double.isNaN(lng) && lng != 0) {
                MyApplication.currentUser.setLongitude(lng);
            }
            if(!Double.isNaN(lat) && lat != 0) {
                MyApplication.currentUser.setLatitude(lat);
            }
            MyApplication.saveUserData();
        }
    }

    /** 用传入的参数更新并保存 conversationState（null 或空参数不写入）。 */
    public static void saveFullState(String sendId, String strJsonExtra, String strJsonLast, Boolean hasUnreadNotice, String lastDateId, String keyPre, Boolean showShare, Boolean canShare,String note) {
        // Read, merge, write: the stored map is loaded, or a new one is created, then only the
        // supplied values are put in.
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            conversationState = new ConcurrentHashMap<>();
        }

        // A null or empty argument leaves the existing entry as it is, so this method can add or
        // overwrite fields but never clear them.
        if(!TextUtils.isEmpty(strJsonExtra)) {
            conversationState.put(Strings.text("chatState"),strJsonExtra);
        }
        if(!TextUtils.isEmpty(strJsonLast)) {
            conversationState.put(Strings.text("result"),strJsonLast);
        }
        if(hasUnreadNotice != null) {
            // Note the mapping by code: hasUnreadNotice lands under finished, lastDateId under
            // entryId, keyPre under timeState, showShare under entryDate, canShare under agreeDate
            // and note under dateId.
            conversationState.put(Strings.text("finished"),hasUnreadNotice);
        }
        if(!TextUtils.isEmpty(lastDateId)) {
            conversationState.put(Strings.text("entryId"),lastDateId);
        }
        if(!TextUtils.isEmpty(keyPre)) {
            conversationState.put(Strings.text("timeState"),keyPre);
        }
        if(showShare != null) {
            conversationState.put(Strings.text("entryDate"),showShare);
        }
        if(canShare != null) {
            conversationState.put(Strings.text("agreeDate"),canShare);
        }
        if (!TextUtils.isEmpty(note)) {
            conversationState.put(Strings.text("dateId"), note);
        }
        // Saves the whole map under the same prefix, VIP id and sender key it was read from.
        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
    }

    /**
     * Forwards flag to chatState, unread to entryDate, shareCol to agreeDate and noteShareExtra to
     * dateId. The null arguments leave result, finished, entryId and timeState untouched.
     */
    public static void saveStateFlags(String sendId, String flag, Boolean unread, Boolean shareCol,String noteShareExtra) {
        saveFullState(sendId, flag, null, null,null,null,unread,shareCol,noteShareExtra);
    }

    /**
     * Uses the same read-merge-write pattern for requestId, chatIn and chatState. A null or empty
     * argument keeps the stored value.
     */
    public static void updateChatState(String sendId, String notice, String keyValue, Boolean hasUnreadNotice) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            conversationState = new ConcurrentHashMap<>();
        }
        if(!TextUtils.isEmpty(keyValue)) {
            conversationState.put(Strings.text("requestId"),keyValue);
        }
        if(hasUnreadNotice != null) {
            conversationState.put(Strings.text("chatIn"),hasUnreadNotice);
        }
        if(!TextUtils.isEmpty(notice)) {
            conversationState.put(Strings.text("chatState"),notice);
        }
        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
    }

    /**
     * A null flag still rewrites the map unchanged. If nothing was stored before, it saves an
     * empty map.
     */
    public static void saveFlag(String sendId, Boolean flag) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            conversationState = new ConcurrentHashMap<>();
        }
        if(flag != null) {
            conversationState.put(Strings.text("unread"),flag);
        }
        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
    }

    /** 按 keyValue 保存消息（message 为 null 时清除对应字段）。 */
    public static void saveMessageState(String sendId, Message message, String keyValue, Integer messageFlag) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            conversationState = new ConcurrentHashMap<>();
        }
        // Any other keyValue changes no field, but the map is still saved and created if absent.
        if(TextUtils.equals(keyValue, Strings.text("show"))) {
            if(message != null) {
                conversationState.put(Strings.text("recallMessage"),message);
                conversationState.put(Strings.text("recallDelay"),messageFlag);
            } else {
                conversationState.remove(Strings.text("recallMessage"));
                conversationState.remove(Strings.text("recallDelay"));
            }
        } else if(TextUtils.equals(keyValue,Strings.text("delete"))) {
            if(message != null) {
                conversationState.put(Strings.text("deleteMessage"),message);
            } else {
                conversationState.remove(Strings.text("deleteMessage"));
            }
        }

        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
    }

    /** 若状态内尚无计数字段，则写入（不会覆盖已有值）。 */
    public static void saveCountIfAbsent(String sendId, Integer countFlag) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            conversationState = new ConcurrentHashMap<>();
        }
        if(conversationState.get(Strings.text("noticeCount")) == null) {
            conversationState.put(Strings.text("noticeCount"),countFlag);
        }
        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
    }

    /** 若通知标记尚未置为 true 且已有计数，则按计数上报事件并将标记置为 true。 */
    public static void flushPendingNotice(String sendId) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        // A conversation with no stored state reports nothing and writes nothing.
        if (conversationState ==  null) {
            return;
        }
        Boolean unreadFlag = (Boolean) conversationState.get(Strings.text("noticeReported"));
        // Once noticeReported is true, later calls do nothing.
        if(unreadFlag == null || !unreadFlag) {
            Integer countFlag = (Integer) conversationState.get(Strings.text("noticeCount"));
            // With no count yet, the flag stays unset, so a later call can still report.
            if(countFlag != null) {
                // Counts 0 and 1 each fire their own event. Any other count, such as 2, fires none
                // but still marks the notice reported.
                if(countFlag.intValue() == 0) {
                    EventHelper.trackNoticeCountZero();
                } else if(countFlag.intValue() == 1) {
                    EventHelper.trackNoticeCountOne();
                }
                conversationState.put(Strings.text("noticeReported"),true);
                JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
            }
        }
    }

    /** 若尚未标记过，则上报事件并将标记置为 true。 */
    public static void markExtraRead(String sendId) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if (conversationState ==  null) {
            return;
        }
        Boolean unreadFlag = (Boolean) conversationState.get(Strings.text("extraReported"));
        if(unreadFlag == null || !unreadFlag) {
            EventHelper.trackFirstNotice();
            conversationState.put(Strings.text("extraReported"),true);
            JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, conversationState);
        }
    }

    /**
     * Returns the map now held in the shared field, or null when nothing is stored for this
     * sender.
     */
    public static ConcurrentHashMap<String, Object> getConversationState(String sendId) {
        String sendFlagKey = Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId;
        conversationState = stateCache.read(sendFlagKey) ;
        if(conversationState == null) {
            return null;
        }
        return conversationState;
    }

    /**
     * Replaces the stored map with m wholesale, without merging, and leaves conversationState
     * unchanged.
     */
    public static void saveStateMap(String sendId, ConcurrentHashMap<String, Object> m) {
        JsonParser.save(Strings.text("") + MyApplication.getCurrentVipId().longValue() + sendId, m);
    }

    /**
     * 解析点击时携带的 JSON，按其中的字段跳转到对应界面。
     *
     * @return true 表示已处理跳转；false 表示不匹配任何分支或解析失败。
     */
    public static boolean handlePushPayload(Context context, String jsonStr, Message message) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        boolean hasJump = false;
        // Every exception is caught here, including JSON errors and NumberFormatException from
        // Long.parseLong in openActivityWithMessage, and any of them leaves hasJump false.
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                // The first key selects the id-based launcher and the second the message-based
                // one. If neither key is present, the result is false.
                if (!json.isNull(Strings.text(""))) {
                    hasJump = openActivityFromJson(context, json);
                }  else if (!json.isNull(Strings.text(""))) {
                    hasJump = openActivityWithMessage(context, json, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasJump;
    }

    /** 按 JSON 中的类型跳转到对应界面。 */
    private static boolean openActivityFromJson(Context context, JSONObject json) {
        if (json == null || json.isNull(Strings.text(""))) {
            return false;
        }


        Intent intent = new Intent();
        String title = json.optString(Strings.text(""));
        // optLong gives 0 when the id is missing or not numeric.
        long extraLong = json.optLong(Strings.text("id"));
        // Some titles have empty branches; they launch nothing yet still return true.
        if (TextUtils.equals(title, Strings.text(""))) {
        } else if (TextUtils.equals(title, Strings.text("gift"))) {
            // Stores the current VIP id in PrefsStore before opening the gift screen.
            PrefsStore.putLong(Strings.text(""), MyApplication.getCurrentVipId().longValue());
            intent.setClass(context, GiftActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("date"))) {
            // The date id travels through PrefsStore under dateId rather than as an intent extra.
            PrefsStore.putLong(Strings.text("dateId"), extraLong);
            PrefsStore.putString(Strings.text(""), "");
            intent.setClass(context, DetailTestActivitiy.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text(""))) {
        } else if (TextUtils.equals(title,Strings.text("dynamic"))) {
            intent.setClass(context, DynamicDetailActivity.class);
            // Wraps the id in a one-item list of Dynamic that has only its id set, opened at
            // position 0.
            ArrayList<Dynamic> vector = new ArrayList<>();
            Dynamic dynamic = new Dynamic();
            dynamic.setDynamicId(extraLong);
            vector.add(dynamic);
            intent.putExtra(Strings.text("dynamics"), vector);
            intent.putExtra(Strings.text("position"), 0);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("reply"))) {
            PrefsStore.putLong(Strings.text("dateId"), extraLong);
            intent.setClass(context, ReplyListActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("follow"))) {
            Logger.log(Strings.text(""), Strings.text(""));
            intent.setClass(context, MyFollowsActivity.class);
            intent.putExtra(Strings.text(""), true);
            context.startActivity(intent);
        } else if (TextUtils.equals(title,Strings.text("home"))) {
            intent.setClass(context, MeHomeActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title,Strings.text("user"))) {
            String myId = MyApplication.getCurrentVipId().longValue() + "";
            // Ids are compared as text. For example, extraLong 1001 and current id 1001 open the
            // user's own home; any other id is stored and opens the other user's home.
            if (TextUtils.equals(extraLong + "", myId)) {
                intent.setClass(context, MeHomeActivity.class);
                context.startActivity(intent);
            } else {
                PrefsStore.putLong(Strings.text(""), extraLong);
                intent.setClass(context, OthersHomeActivity.class);
                context.startActivity(intent);
            }
        } else if (TextUtils.equals(title, Strings.text(""))
                || TextUtils.equals(title,Strings.text(""))) {
        } else if (TextUtils.equals(title,Strings.text("dateNotice"))) {
            PrefsStore.putLong(Strings.text("dateId"), extraLong);
            PrefsStore.putString(Strings.text(""), "");
            intent.setClass(context, DetailTestActivitiy.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("myReplies"))) {
            // Resets the settings index to 0 before opening the list.
            MyApplication.settings.setIndex(0);

            intent.setClass(context, ReplyDateListActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("myDates"))) {
            MyApplication.settings.setIndex(0);

            intent.setClass(context, CreateDateListActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title, Strings.text("interest"))) {
            // A missing id (0) launches nothing, but the method still returns true.
            if (extraLong != 0) {
                PrefsStore.putString(Strings.text(""), extraLong + "");
                intent.setClass(context, InterestListActivity.class);
                context.startActivity(intent);
            }
        } else if (TextUtils.equals(title, Strings.text("profile"))) {
            intent.setClass(context, PersonalDetailsEditorActivity.class);
            context.startActivity(intent);
        } else if (TextUtils.equals(title,Strings.text("vipDates"))){
            intent.setClass(context, VipH5DateListActivity.class);
            context.startActivity(intent);
        } else {
            // Unmatched titles show a long toast instead of navigating.
            Toast.makeText(context, Strings.text(""), Toast.LENGTH_LONG).show();
        }
        // Every path past the guard returns true, whether or not a screen opened.
        return true;
    }

    /**
     * 按 JSON 中的类型并结合消息内容跳转到对应界面。
     *
     * @return true 表示已处理跳转
     */
    private static boolean openActivityWithMessage(Context context, JSONObject json, Message message) {
        // Same guard as openActivityFromJson: false when the JSON is null or lacks the type key.
        if (json == null || json.isNull(Strings.text(""))) {
            return false;
        }


        String title = json.optString(Strings.text(""));
        if (TextUtils.equals(title, Strings.text(""))) {
            String vipIdStr = json.optString(Strings.text(""));
            if (!TextUtils.isEmpty(vipIdStr)) {
                // Long.parseLong throws on non-numeric text. The exception is caught by
                // handlePushPayload, which then returns false.
                PrefsStore.putLong(Strings.text("dateId"), Long.parseLong(vipIdStr));
                context.startActivity(new Intent(context, DetailTestActivitiy.class));
                return true;
            }
        } else if (TextUtils.equals(title, Strings.text(""))) {
            String vipIdStr = json.optString(Strings.text(""));
            String vipIdStrTo = json.optString(Strings.text(""));
            // There is no empty check here, so a missing id throws and the result becomes false.
            PrefsStore.putLong(Strings.text("dateId"), Long.parseLong(vipIdStr));
            PrefsStore.putString(Strings.text(""), "");
            context.startActivity(new Intent(context, DetailTestActivitiy.class));
            return true;
        } else if (TextUtils.equals(title, Strings.text(""))) {
            String vipIdStr = json.optString(Strings.text(""));
            String vipId = json.optString(Strings.text(""));
            String currentId = MyApplication.getCurrentVipId().longValue() + "";
            // Opens the reply list only when an id is present and the other id differs from the
            // current user's. Otherwise it falls through to the final true.
            if (!TextUtils.isEmpty(vipIdStr)
                    && !TextUtils.equals(vipId, currentId)) {
                PrefsStore.putLong(Strings.text("dateId"), Long.parseLong(vipIdStr));
                context.startActivity(new Intent(context, ReplyListActivity.class));
                return true;
            }
        } else if (TextUtils.equals(title, Strings.text(""))) {
            // Returns true even when the topic key is empty and nothing opens.
            String topkey = json.optString(Strings.text(""));
            if (!TextUtils.isEmpty(topkey)) {
                Intent intent = new Intent(context, DateThemeDetailActivity.class);
                intent.putExtra(Strings.text(""), topkey);
                context.startActivity(intent);
            }
            return true;
        } else if (TextUtils.equals(title,Strings.text(""))) {
            String vipIdStr = json.optString(Strings.text(""));
            String userId = message.getSenderUserId();
            // As in the other date branches, the parsed id goes to PrefsStore before
            // DetailTestActivitiy starts.
            PrefsStore.putLong(Strings.text("dateId"), Long.parseLong(vipIdStr));
            PrefsStore.putString(Strings.text(""), "");
            context.startActivity(new Intent(context, DetailTestActivitiy.class));
            return true;
        } else if (TextUtils.equals(title,Strings.text(""))) {
            String vipIdStr = json.optString(Strings.text(""));
            if (!TextUtils.isEmpty(vipIdStr)) {
                PrefsStore.putLong(Strings.text("dateId"), Long.parseLong(vipIdStr));
                PrefsStore.putString(Strings.text(""), "");
                context.startActivity(new Intent(context, DetailTestActivitiy.class));
                return true;
            }
        } else if (TextUtils.equals(title,Strings.text(""))) {
            PayTag tag = new PayTag();
            // optLong and optInt give 0 for missing keys. optDouble gives NaN, so the subject
            // becomes the text "NaN"; a value of 9.9 becomes "9.9".
            tag.setPayId(json.optLong(Strings.text("")));
            tag.setPayType(json.optInt(Strings.text("")));
            tag.setSubject(json.optDouble(Strings.text("")) + "");
            tag.setOrderNo("" + json.optString(Strings.text("")));
            tag.setDescription(Strings.text(""));

            // The pay event is reported before the payment screen starts.
            EventReporter.reportPay();
            Intent intent = new Intent(context, PayActivity1.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Strings.text(""), tag);
            intent.putExtras(bundle);
            context.startActivity(intent);
            return true;
        } else  if (TextUtils.equals(title, Strings.text(""))) {
            // Only rich content carries the URL. Any other content type opens nothing and falls
            // through to return true.
            if (message.getContent() instanceof RichContentMessage) {
                Intent intent = new Intent();
                intent.setAction(Strings.text(""));
                Uri content_url = Uri.parse(((RichContentMessage) message.getContent()).getUrl());
                intent.setData(content_url);
                context.startActivity(intent);
                return true;
            }
        } else if (TextUtils.equals(title, Strings.text(""))) {
            if (message.getContent() instanceof RichContentMessage) {
                // Opens the URL inside the app's embedded page, with a title taken from the JSON.
                Intent intent = new Intent(context, EmbedHtmlActivity.class);
                intent.putExtra(Strings.text(""), ((RichContentMessage) message.getContent()).getUrl());
                intent.putExtra(Strings.text("title"), json.optString(Strings.text("")));
                context.startActivity(intent);
            }
        }

        // Reached by every branch that did not return early, so after the guard this method always
        // returns true.
        return true;
    }

    public static void fetchLatestMessages(Message msg) {
        Logger.log(Strings.text(""), Strings.text("") + msg.getTargetId());
        // Requests at most the 2 latest messages of the private conversation with the message's
        // target. The result arrives asynchronously in the callback.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, msg.getTargetId(), 2, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // Casts the untyped result to a message list.
                onLatestMessages((List<Message>)o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            public void onLatestMessages(List<Message> object) {
                Logger.log(Strings.text(""), Strings.text(""));
                if (object != null && object.size() > 0) {
                    // The first list element is checked against the current user, matching the
                    // inline note that it is the newest message.
                    String jsonStr = extractMessageExtra(object.get(0));
                    if (object.size() > 1) {
                        String first = extractMessageExtra(object.get(1));
                        // The follow event fires only when the second message has no extra and the
                        // first was sent by someone other than the current user.
                        if (TextUtils.isEmpty(first) && !TextUtils.equals(object.get(0).getSenderUserId(), MyApplication.currentUser.getVipId().longValue() + "")) {//最新一条消息是对方发的
                            EventReporter.reportFollow();
                            Logger.log(Strings.text(""), Strings.text(""));
                        }
                    }

                    // parseJsonOrNull returns null for empty or invalid JSON, so only parseable
                    // extras reach the gift and share checks.
                    if (parseJsonOrNull(jsonStr) != null) {
                        JSONObject json = parseJsonOrNull(jsonStr);
                        // The gift event requires a matching field value, a null or absent second
                        // key, and a sender other than the current user.
                        if (json != null && TextUtils.equals(json.optString(Strings.text("")), Strings.text("")) && json.isNull(Strings.text("")) && !TextUtils.equals(object.get(0).getSenderUserId(), MyApplication.currentUser.getVipId().longValue() + "")) {
                            EventReporter.reportGift();
                            Logger.log(Strings.text(""), Strings.text(""));
                        }
                        // The share event checks the same field and sender, but not the second
                        // key, so one extra can trigger both events.
                        if (json != null && TextUtils.equals(json.optString(Strings.text("")), Strings.text("")) && !TextUtils.equals(object.get(0).getSenderUserId(), MyApplication.currentUser.getVipId().longValue() + "")) {
                            EventReporter.reportShare();
                            Logger.log(Strings.text(""), Strings.text(""));
                        }
                    }
                } else {
                    Logger.log(Strings.text(""), Strings.text(""));
                }
            }
        });
    }

    /**
     * Returns null for empty input, and also after printing the error for unparsable input.
     */
    protected static JSONObject parseJsonOrNull(String str) {
        JSONObject json = null;

        if (!TextUtils.isEmpty(str)) {
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /** 从融云 Message 的内容中取出 extra 字段。文本/图片/语音/富消息都兼容。 */
    public static String extractMessageExtra(Message msg) {
        // Stays null for any content type not listed below.
        String jsonStr = null;
        MessageContent msgContent = msg.getContent();
        if (msgContent instanceof TextMessage) {
            TextMessage textMessage = ((TextMessage) msgContent);
            jsonStr = textMessage.getExtra();
            // Text messages also log their body together with the extra.
            Logger.log(Strings.text(""), Strings.text("") + textMessage.getContent());
            Logger.log(Strings.text("") + msg.getSenderUserId(), Strings.text("") + textMessage.getContent() + Strings.text("") + jsonStr);
        } else if (msgContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) msgContent;
            jsonStr = imageMessage.getExtra();
            Logger.log(Strings.text(""), Strings.text(""));
        } else if (msgContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) msgContent;
            jsonStr = voiceMessage.getExtra();
        } else if (msgContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) msgContent;
            jsonStr = richContentMessage.getExtra();
            Logger.log(Strings.text(""), Strings.text(""));
        }

        return jsonStr;
    }

    /**
     * 发送富消息。仅在 IM 已连接，且 extra 含特定标记或标题、内容、图片都不为空时发送。
     */
    public static void sendRichContentMessage(Context context,  String title, String content, String imageUrl, User toUser, String theExtra, boolean reconnect, final Handler handler, final int what) {
        // Returns silently, without notifying the handler, when there is no recipient or RongIM is
        // not CONNECTED.
        if (toUser == null) {
            return;
        }
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            return;
        }

        // theExtra must not be null here. Unless it contains the marker text, title, content and
        // image URL must all be non-empty.
        if (!theExtra.contains(Strings.text(""))) {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(imageUrl)) {
                return;
            }
        }

        long theId = toUser.getVipId();
        // When reconnect is true, the private chat screen opens before the message is sent.
        if (reconnect) {
            RongIM.getInstance().startPrivateChat(context, theId + "", toUser.getNickname() + "");
        }

        // Empty content is sent as "". The extra is attached only when non-empty.
        RichContentMessage richContentMessage = RichContentMessage.obtain(title, TextUtils.isEmpty(content)? "" : content, imageUrl);
        if (!TextUtils.isEmpty(theExtra)) {
            richContentMessage.setExtra(theExtra);
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, theId + "", richContentMessage, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Object o) {
                // On success, `what` is posted to the handler. On error, the failure is only
                // logged and the handler hears nothing.
                onSent((Integer) o);
            }

            public void onSent(Integer i) {
                if (handler != null) {
                    handler.obtainMessage(what).sendToTarget();
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Logger.log(Strings.text(""), Strings.text("") + errorCode.toString());
            }
        }, null);
    }

    /** 发送纯文本消息。 */
    public static void sendTextMessage(String content, String theId, String theExtra, final Handler handler, final int what) {
        // Unlike the rich version, this one checks neither connection state nor recipient. It
        // posts `what` to the handler on success and only logs errors.
        TextMessage textMessage = TextMessage.obtain(content);
        if (!TextUtils.isEmpty(theExtra)) {
            textMessage.setExtra(theExtra);
            Logger.log(Strings.text(""), Strings.text(""));
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, theId, textMessage, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Object o) {
                onSent((Integer) o);
            }

            public void onSent(Integer i) {
                if (handler != null) {
                    handler.obtainMessage(what).sendToTarget();
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Logger.log(Strings.text(""), Strings.text("") + errorCode.toString());
            }
        }, null);
    }
}
