/*
 * Turns Rong IM command messages into UI actions: incoming call screens, local notifications,
 * opening a private chat, inserting text into a conversation, and coupon and mini-program screens.
 * handleCommand picks a branch by the command name, and most branches parse the command's data as
 * JSON and hand it to a private helper. A parse failure is only printed, and that command is
 * dropped. The helpers share static state: BaseActivity.currentActivity,
 * MyApplication.getInstance2() and the name of the top activity. They start activities from the
 * current activity when there is one, otherwise from the application context with
 * FLAG_ACTIVITY_NEW_TASK. The call and coupon helpers first test the top activity against a list
 * of screens they must not cover, and only log when it matches one.
 */
package cn.pelderix.meetoftuhao.module.message.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.base.view.PhoneBoundGuideDialog;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.GainCouponActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipRenewActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.recevier.RongIMNotificationReceiver;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.alipay.sdk.app.H5PayActivity;

import frame.analytics.EventHelper;
import frame.util.PrefsStore;
import frame.util.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Has no fields and every method is static. The helpers marked synchronized share the class lock,
 * so handleVideoCall, openPrivateChat and showIncomingCall never run at the same time. The
 * download thread that handleVideoCall starts runs outside that lock.
 */
public class CommandMessageHandler {

    /**
     * Names are compared with TextUtils.equals. A null name or an unknown name matches no branch,
     * and the command is ignored without any log.
     */
    public static void handleCommand (Message message, CommandMessage commandMessage) {
        String name = commandMessage.getName();
        if (TextUtils.equals(name, Strings.text("videoCall"))) {
            // Logged for every videoCall command, before the choice between the plugin call screen
            // and the video screen.
            EventHelper.logCallCommand();

            // With the call plugin ready and calls enabled in the user config, the video command
            // is rebuilt as a call and shown through showIncomingCall. Otherwise handleVideoCall
            // shows VideoCallActivity with the raw data.
            if (CallManager.isPluginReady() && MyApplication.userConfig.isCallEnabled()) {
                try {
                    JSONObject json = new JSONObject(commandMessage.getData());
                    json.put(Strings.text("callType"), 1);
                    // showIncomingCall and JsonBeanParser.parseUser read userId, so peerId is
                    // copied into it. optLong gives 0 when peerId is missing or not a number.
                    json.put(Strings.text("userId"), json.optLong(Strings.text("peerId")));
                    // Writing nickname back through optString leaves an empty string under the key
                    // when the data has no nickname.
                    json.put(Strings.text("nickname"), json.optString(Strings.text("nickname")));
                    json.put(Strings.text(""), 0);
                    json.put(Strings.text(""), 22);
                    json.put(Strings.text(""), json.optString(Strings.text("")));
                    json.put(Strings.text(""), MyApplication.getStoredStringI());

                    // The sender's user id becomes the conversation that receives the call record.
                    showIncomingCall(json, message.getSenderUserId());
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            } else {
                try {
                    handleVideoCall(new JSONObject(commandMessage.getData()));
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(name, Strings.text("push"))) {
            // The raw string is passed on. Parsing happens inside showPushNotification, so data
            // that is not valid JSON still produces a notification, with the default content.
            showPushNotification(commandMessage.getData());
        } else if (TextUtils.equals(name, Strings.text("chat"))) {
            try {
                openPrivateChat(new JSONObject(commandMessage.getData()));
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(name, Strings.text("voiceCall"))) {
            // Unlike videoCall, this branch has no fallback: when the plugin is not ready the
            // command is dropped.
            if (CallManager.isPluginReady()) {
                try {
                    showIncomingCall(new JSONObject(commandMessage.getData()), message.getSenderUserId());
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(name, Strings.text("text"))) {
            // Empty data is logged. Data that CommonUtils.isValidJson rejects is skipped without a
            // log.
            if (TextUtils.isEmpty(commandMessage.getData())) {
                Logger.log(Strings.text(""), Strings.text(""));
            } else if (CommonUtils.isValidJson(commandMessage.getData())) {
                try {
                    handleIncomingText(message, new JSONObject(commandMessage.getData()));
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(name, Strings.text("coupon"))) {
            try {
                // The coupon JSON goes to showCouponActivity, which caches it whether or not the
                // screen is shown.
                showCouponActivity(new JSONObject(commandMessage.getData()));
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(name, Strings.text("miniProgram"))) {
            try {
                showMiniProgram(new JSONObject(commandMessage.getData()));
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
    }

    // The mini-program page, with the sender's profile
    private static void showMiniProgram(JSONObject json) {
        // Starting from the current activity keeps the new screen in its task. The application
        // context is not an activity, so that path needs FLAG_ACTIVITY_NEW_TASK. With neither
        // available, nothing is shown.
        if (BaseActivity.currentActivity != null) {
            BaseActivity.currentActivity.startActivity(new Intent(BaseActivity.currentActivity, LaunchMiniProActivity.class)
                    .putExtra(Strings.text(""), JsonBeanParser.parseUser(json)));
        } else if (MyApplication.getInstance2() != null) {
            MyApplication.getInstance2().startActivity(new Intent(MyApplication.getInstance2(), LaunchMiniProActivity.class)
                    .putExtra(Strings.text(""), JsonBeanParser.parseUser(json)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The top activity is read once here and reused later. On the download path it is used after
     * the download and a 3-second wait, so it can be out of date by then.
     */
    private synchronized static void handleVideoCall(final JSONObject json) {
        final String topActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());

        // All conditions must hold: a stored preference flag is true, the top activity is none of
        // the listed payment, call, loading, mini-program, coupon or terms screens, and the
        // phone-bound guide dialog is not showing. PhoneBoundActivity blocks only when the user
        // already has a valid profile. showIncomingCall and showCouponActivity repeat this list,
        // so a change to one should be made in all three.
        if (PrefsStore.getBoolean(Strings.text(""))
                && !TextUtils.equals(topActivity, H5PayActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, MyApplication.getInstance2().getPackageName() + Strings.text(""))
                && !TextUtils.equals(topActivity, QuickPayFcoinActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipRenewActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, PayActivity1.class.getCanonicalName())
                && !TextUtils.equals(topActivity, EventDetailsActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, TermsServiceActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VideoCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, ChatSingleCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LoadingActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, GainCouponActivity.class.getCanonicalName())
                && (!TextUtils.equals(topActivity, PhoneBoundActivity.class.getCanonicalName()) || !MyApplication.hasValidProfile())
                && !PhoneBoundGuideDialog.isShowing
        ) {
            // Any callType other than 2 opens the screen with no media path. That includes a
            // missing callType, because optInt gives 0.
            if (json.optInt(Strings.text("callType")) != 2) {
                startVideoCallActivity(topActivity, json, null);
            } else {
                EventHelper.logVoiceCallCommand();

                // A missing videoUrl gives an empty string, which takes the no-media branch just
                // below.
                final String fileUrl = json.optString(Strings.text("videoUrl"));
                if (TextUtils.isEmpty(fileUrl)) {
                    startVideoCallActivity(topActivity, json, null);
                } else {
                    // A file already in the cache is used at once through its local path.
                    // Otherwise it is fetched on a new thread so the caller is not blocked.
                    final MessageFileCache cache = new MessageFileCache();
                    if (cache.isCached(fileUrl)) {
                        startVideoCallActivity(topActivity, json, cache.getFilePath(fileUrl));
                    } else {
                        // Fetch the file off the main thread, then open the call screen
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Whatever path downloadFile returns is passed on as the media
                                // path.
                                String filePath = cache.downloadFile(fileUrl);
                                try {
                                    // The screen opens 3000 ms after the download finishes, and it
                                    // is started from this worker thread. An interrupt during the
                                    // wait skips the screen entirely.
                                    Thread.sleep(3000);
                                    startVideoCallActivity(topActivity, json, filePath);
                                } catch ( InterruptedException e ) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        } else {
            // When the guard blocks, only the top activity name is logged and the call is not
            // shown.
            Logger.log(Strings.text(""), Strings.text("") + topActivity);
        }
    }

    /**
     * Copies the JSON fields into intent extras. Missing strings become empty strings and missing
     * ints become 0. peerId is sent as a string even when the JSON holds a number. voicePath may
     * be null and is stored under videoPath.
     */
    private static void startVideoCallActivity(String topActivity, JSONObject json, String voicePath) {
        Intent intent = new Intent()
                .putExtra(Strings.text("avatar"), json.optString(Strings.text("avatar")))
                .putExtra(Strings.text("nickname"), json.optString(Strings.text("nickname")))
                .putExtra(Strings.text("peerId"), json.optString(Strings.text("peerId")))
                .putExtra(Strings.text("timeout"), json.optInt(Strings.text("timeout")))
                .putExtra(Strings.text("callType"), json.optInt(Strings.text("callType")))
                .putExtra(Strings.text(""), json.optInt(Strings.text("")))
                .putExtra(Strings.text("videoPath"), voicePath)
                .putExtra(Strings.text("coverUrl"), json.optString(Strings.text("coverUrl")));

        if (BaseActivity.currentActivity != null) {
            // Wakes the screen without vibrating, so the call screen is visible on a dark device.
            wakeScreenAndVibrate(BaseActivity.currentActivity, false);

            // The private chat with the peer is started first, so the call screen lands on top of
            // it.
            RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                    json.optString(Strings.text("peerId")), json.optString(Strings.text("nickname")));
            intent.setClass(BaseActivity.currentActivity, VideoCallActivity.class);
            BaseActivity.currentActivity.startActivity(intent);
        } else {
            if (MyApplication.getInstance2() != null) {
                wakeScreenAndVibrate(MyApplication.getInstance2(), false);

                // Without an activity, the conversation is opened through an implicit intent. Its
                // URI is built from a prefix and the package name, plus a path segment, the
                // lowercase private conversation type, and query parameters holding the peer id
                // and nickname.
                MyApplication.getInstance2().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse(Strings.text("") + MyApplication.getInstance2().getPackageName()).buildUpon()
                                .appendPath(Strings.text(""))
                                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter(Strings.text(""), json.optString(Strings.text("peerId")))
                                .appendQueryParameter(Strings.text(""), json.optString(Strings.text("nickname")))
                                .build()));

                // setFlags replaces any flags on the intent, which had none, so only NEW_TASK is
                // set.
                intent.setClass(MyApplication.getInstance2(), VideoCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance2().startActivity(intent);
            }
        }
    }

    /**
     * Does nothing when AppStateChecker reports notifications as disabled.
     */
    private static void showPushNotification(String data) {

        if(  AppStateChecker.isNotificationEnabled() ){
            PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
            // The NONE conversation type means the notification belongs to no Rong conversation.
            pushNotificationMessage.setConversationType(RongPushClient.ConversationType.NONE);

            // This default stays as the content when the data cannot be parsed as JSON.
            String content = Strings.text("");
            try {
                content = new JSONObject(data).optString(Strings.text(""));
            } catch ( JSONException e ) {
                e.printStackTrace();
            }

            pushNotificationMessage.setPushContent(content);
            // The whole raw string is attached as push data, next to the one field taken out as
            // content.
            pushNotificationMessage.setPushData(data);
            pushNotificationMessage.setSenderName(Strings.text(""));


            if (BaseActivity.currentActivity != null) {
                // Both branches pass the same message. Only the context differs, and with no
                // context at all nothing is shown.
                RongIMNotificationReceiver.CustomRongNotificationInterface.showNotification(BaseActivity.currentActivity, pushNotificationMessage);
            } else {
                if (MyApplication.getInstance2() != null) {
                    RongIMNotificationReceiver.CustomRongNotificationInterface.showNotification(MyApplication.getInstance2(), pushNotificationMessage);
                }
            }
        }
    }

    /**
     * The screen is woken and the device vibrates even when the chat screen is already on top.
     * Only the chat launch is skipped in that case.
     */
    private synchronized static void openPrivateChat(JSONObject json) {
        // Read before waking the screen. It decides whether a new chat screen is needed.
        String topActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());

        if (BaseActivity.currentActivity != null) {
            wakeScreenAndVibrate(BaseActivity.currentActivity, true);

            if (!TextUtils.equals(topActivity, ChatFragmentActivity.class.getCanonicalName())) {
                RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                        json.optString(Strings.text("")), json.optString(Strings.text("")));
            }
        } else {
            if (MyApplication.getInstance2() != null) {
                wakeScreenAndVibrate(MyApplication.getInstance2(), true);

                if (!TextUtils.equals(topActivity, ChatFragmentActivity.class.getCanonicalName())) {
                    MyApplication.getInstance2().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(Uri.parse(Strings.text("") + MyApplication.getInstance2().getPackageName()).buildUpon()
                                    .appendPath(Strings.text(""))
                                    .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                    .appendQueryParameter(Strings.text(""), json.optString(Strings.text("")))
                                    .appendQueryParameter(Strings.text(""), json.optString(Strings.text("")))
                                    .build()));
                }
            }
        }
    }

    /**
     * Used by the chat and call paths. Only openPrivateChat passes true for vibration.
     */
    private static void wakeScreenAndVibrate(Context context, boolean shouldVibrate) {
        PowerManager pm = (PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, instead of only
        // keeping it on.
        final PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, Strings.text(""));

        // Acquiring and releasing at once just turns the screen on
        if (!pm.isScreenOn()) {
            wl.acquire();
            wl.release();
        }

        if (shouldVibrate) {
            Vibrator vib = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            // Vibrator.hasVibrator exists only from API 11. Older devices are asked to vibrate
            // without the check.
            if (Build.VERSION.SDK_INT >= 11) {
                if (vib.hasVibrator()) {
                    // A 200 ms pulse.
                    vib.vibrate(200);
                }
            } else {
                vib.vibrate(200);
            }
        }
    }

    /**
     * First writes a call record into the sender's private conversation, then shows
     * ChatSingleCallActivity if the guard allows. The record is inserted even when the screen is
     * suppressed. If the put throws, the insert is skipped but the screen logic still runs.
     */
    private synchronized static void showIncomingCall(JSONObject json, String senderId) {


        try {
            // Added before serialization, so the key ends up in the record's extra.
            json.put(Strings.text(""), Strings.text(""));
            RichContentMessage richContentMessage = RichContentMessage.obtain(
                    Strings.text(""), Strings.text(""), null);
            // The whole call JSON is kept as the rich message's extra.
            richContentMessage.setExtra(json.toString());
            // senderId is both the target and the sender, so the record appears as sent by the
            // caller in that caller's conversation.
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
                    senderId, senderId, richContentMessage, null);
        } catch ( JSONException e ) { e.printStackTrace(); }

        String topActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());

        // The same screen list as handleVideoCall, without the stored preference check.
        if (!TextUtils.equals(topActivity, H5PayActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, MyApplication.getInstance2().getPackageName() + Strings.text(""))
                && !TextUtils.equals(topActivity, QuickPayFcoinActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipRenewActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, PayActivity1.class.getCanonicalName())
                && !TextUtils.equals(topActivity, EventDetailsActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, TermsServiceActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VideoCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, ChatSingleCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LoadingActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, GainCouponActivity.class.getCanonicalName())
                && (!TextUtils.equals(topActivity, PhoneBoundActivity.class.getCanonicalName()) || !MyApplication.hasValidProfile())
                && !PhoneBoundGuideDialog.isShowing
                ) {

            if (BaseActivity.currentActivity != null) {
                // The chat with the caller opens first, so the call screen starts above it.
                RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                        json.optString(Strings.text("userId")), json.optString(Strings.text("nickname")));

                // Marked as an incoming call. The user comes from parseUser on the same JSON, and
                // callMode 1002 is passed as is. Both branches send the same extras.
                BaseActivity.currentActivity.startActivity(new Intent(BaseActivity.currentActivity, ChatSingleCallActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Strings.text("user"), JsonBeanParser.parseUser(json))
                        .putExtra(Strings.text("incoming"), true)
                        .putExtra(Strings.text("callMode"), 1002));
            } else {
                if (MyApplication.getInstance2() != null) {
                    // Without an activity, the chat opens through the same implicit conversation
                    // URI as startVideoCallActivity, keyed by userId.
                    MyApplication.getInstance2().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(Uri.parse(Strings.text("") + MyApplication.getInstance2().getPackageName()).buildUpon()
                                    .appendPath(Strings.text(""))
                                    .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                    .appendQueryParameter(Strings.text(""), json.optString(Strings.text("userId")))
                                    .appendQueryParameter(Strings.text(""), json.optString(Strings.text("nickname")))
                                    .build()));

                    MyApplication.getInstance2().startActivity(new Intent(MyApplication.getInstance2(), ChatSingleCallActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Strings.text("user"), JsonBeanParser.parseUser(json))
                            .putExtra(Strings.text("incoming"), true)
                            .putExtra(Strings.text("callMode"), 1002));
                }
            }
        } else {
            Logger.log(Strings.text(""), Strings.text("") + topActivity);
        }
    }

    private static void handleIncomingText(final Message message, JSONObject json) {
        // Name of the activity currently on top, checked against the chat screen below.
        String name = CommonUtils.getTopActivityName(MyApplication.getInstance2());

        // When that chat is on screen, the text is inserted as a plain message at its original
        // send time. Otherwise it is inserted as an incoming message and then marked received.
        if (TextUtils.equals(name, ChatFragmentActivity.class.getCanonicalName())
                && TextUtils.equals(message.getTargetId(), MyApplication.pendingTarget)) {
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
                    message.getTargetId(), message.getTargetId(),
                    TextMessage.obtain(json.optString(Strings.text(""))),
                    message.getSentTime(), null);
        } else {
            // ReceivedStatus(0) is passed as is. The insert runs asynchronously, and the callback
            // sees its result.
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE,
                    message.getTargetId(), message.getTargetId(), new Message.ReceivedStatus(0),
                    TextMessage.obtain(json.optString(Strings.text(""))), message.getSentTime(),
                    new RongIMClient.ResultCallback() {

                        @Override
                        public void onSuccess (Object o) {
                            // The raw ResultCallback hands back an Object, which is cast to the
                            // inserted Message before its status is updated.
                            markMessageReceived((Message) o);
                        }

                        public void markMessageReceived (Message message) {
                            RongIM.getInstance().setMessageSentStatus(message.getMessageId(),
                                    Message.SentStatus.RECEIVED, null);
                        }

                        @Override
                        public void onError (RongIMClient.ErrorCode errorCode) {}
                    });
        }

        // Runs right after the insert is requested, without waiting for it to finish.
        startRecallActivity(json.optString(Strings.text("")), json.optString(Strings.text("")));
    }

    /**
     * Shows the recall screen only when the keyguard is locked or MyApplication.readyFlag is set,
     * and only when uid is not empty. The locked state is passed to the screen as an extra.
     */
    public static void startRecallActivity(String uid, String content) {
        boolean keyguardLocked = CommonUtils.isKeyguardLocked(MyApplication.getInstance2());
        // With uid empty nothing happens, even on a locked device.
        if ((keyguardLocked || MyApplication.readyFlag) && !TextUtils.isEmpty(uid)) {
            if (BaseActivity.currentActivity != null) {
                BaseActivity.currentActivity.startActivity(new Intent(BaseActivity.currentActivity, RecallActivity.class)
                        .putExtra(Strings.text("uid"), uid)
                        .putExtra(Strings.text("content"), content)
                        .putExtra(Strings.text("locked"), keyguardLocked));
            } else {
                if (MyApplication.getInstance2() != null) {
                    MyApplication.getInstance2().startActivity(new Intent(MyApplication.getInstance2(), RecallActivity.class)
                            .putExtra(Strings.text("uid"), uid)
                            .putExtra(Strings.text("content"), content)
                            .putExtra(Strings.text("locked"), keyguardLocked).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    public static void showCouponActivity(JSONObject json) {
        // Cached before the guard, so the coupon is saved even when the screen is blocked.
        GainCouponActivity.saveCouponCache(json.toString());

        // Passed to the guard below and printed in the log when the screen is blocked.
        String topActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());
        // The same preference flag and screen list as handleVideoCall. GainCouponActivity is on
        // the list, so a second coupon does not stack a new screen on the first.
        if (PrefsStore.getBoolean(Strings.text(""))
                && !TextUtils.equals(topActivity, H5PayActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, MyApplication.getInstance2().getPackageName() + Strings.text(""))
                && !TextUtils.equals(topActivity, QuickPayFcoinActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VipRenewActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, PayActivity1.class.getCanonicalName())
                && !TextUtils.equals(topActivity, EventDetailsActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, TermsServiceActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, VideoCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, ChatSingleCallActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LoadingActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(topActivity, GainCouponActivity.class.getCanonicalName())
                && (!TextUtils.equals(topActivity, PhoneBoundActivity.class.getCanonicalName()) || !MyApplication.hasValidProfile())
                && !PhoneBoundGuideDialog.isShowing
                ) {

            if (BaseActivity.currentActivity != null) {
                // NEW_TASK is set even though an activity context is used.
                BaseActivity.currentActivity.startActivity(new Intent(BaseActivity.currentActivity, GainCouponActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                if (MyApplication.getInstance2() != null) {
                    // Without an activity, the screen is reached through an implicit intent built
                    // from an action and a category, not by naming GainCouponActivity.
                    MyApplication.getInstance2().startActivity(new Intent().setAction(Strings.text(""))
                            .addCategory(Strings.text("")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } else {
            // Only the top activity name is logged. The cached coupon stays stored.
            Logger.log(Strings.text(""), Strings.text("") + topActivity);
        }
    }
}
