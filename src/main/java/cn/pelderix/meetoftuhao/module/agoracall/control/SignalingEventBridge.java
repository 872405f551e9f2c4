/*
 * Relays signaling events to a single EventListener held by one shared bridge object. Event
 * sources call the on... methods on getInstance(), and each one forwards its arguments unchanged
 * and in the same order to the listener method of the same name. With no listener set, the event
 * is dropped, so setListener has to run before events arrive for them to be seen.
 * onPermissionsResult and onNetworkChanged have empty bodies, so those events never reach the
 * listener.
 */
package cn.pelderix.meetoftuhao.module.agoracall.control;

import cn.pelderix.meetoftuhao.Strings;

public class SignalingEventBridge {
    private static final String tag = Strings.text("");
    /**
     * This field is public and static, so other code can read or overwrite it directly without
     * going through getInstance.
     */
    public static SignalingEventBridge instance;

    /**
     * Only one listener is held at a time; a later setListener replaces the previous one, and
     * passing null silences every event.
     */
    private EventListener listener;

    private SignalingEventBridge() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the bridge exists, and
     * the second test inside the lock stops two threads that both saw null from each creating a
     * bridge.
     */
    public static SignalingEventBridge getInstance() {
        if (instance == null) {
            synchronized (SignalingEventBridge.class) {
                if (instance == null) {
                    instance = new SignalingEventBridge();
                }
            }
        }
        return instance;
    }

    public void onLastmileQuality(int quality) {
        if (listener != null) listener.onLastmileQuality(quality);
    }

    public void onLocalStatus(int status) {
        if (listener != null) listener.onLocalStatus(status);
    }

    /**
     * The volume level and the total are passed as two separate ints, with no scaling applied.
     */
    public void onVolumeChanged(int v, int total) {
        if (listener != null) listener.onVolumeChanged(v, total);
    }

    public void onRecording(int sec) {
        if (listener != null) listener.onRecording(sec);
    }

    public void onError(int errId) {
        if (listener != null) listener.onError(errId);
    }

    /**
     * Empty: permission results are accepted but never passed on, and EventListener has no
     * matching method.
     */
    public void onPermissionsResult(String[] s, int[] i) {
    }

    public void onStatusChanged(String status) {
        if (listener != null) listener.onStatusChanged(status);
    }

    public void onRemoteStatus(String peer, int status) {
        if (listener != null) listener.onRemoteStatus(peer, status);
    }

    public void onDeviceChange(String peer, int status) {
        if (listener != null) listener.onDeviceChange(peer, status);
    }

    public void onUserOnline(String uid, int result) {
        if (listener != null) listener.onUserOnline(uid, result);
    }

    public void onUserStatusChanged(String uid, int status) {
        if (listener != null) listener.onUserStatusChanged(uid, status);
    }

    public void onChannelEventWithCode(String channel, int event, int code) {
        if (listener != null) listener.onChannelEventWithCode(channel, event, code);
    }

    /**
     * Also empty: the four network arguments are discarded, and EventListener has no matching
     * method.
     */
    public void onNetworkChanged(String channel, String flag, String s4, String s5) {
    }

    ////////////////////////////////////////////////// 消息回调 /////////////////////////////////////

    public void onRequestReceived(String channel, String inviter, int sequence, String content) {
        // Argument order differs between callbacks: here channel comes before inviter, but in
        // onSessionUpdate and the others below inviter comes first. The order is forwarded as
        // given, so callers must follow each signature.
        if (listener != null) listener.onRequestReceived(channel, inviter, sequence, content);
    }

    public void onSessionUpdate(String inviter, String channel, int sequence) {
        if (listener != null) listener.onSessionUpdate(inviter, channel, sequence);
    }

    public void onTimeout(String inviter, String channel, int sequence, String content) {
        if (listener != null) listener.onTimeout(inviter, channel, sequence, content);
    }

    public void onBusy(String inviter, String channel, int sequence, String content) {
        if (listener != null) listener.onBusy(inviter, channel, sequence, content);
    }

    /**
     * This callback carries an event code in addition to the sequence, unlike the neighbouring
     * invite callbacks.
     */
    public void onDetailedEvent(String inviter, String channel, int sequence, int event, String content) {
        if (listener != null) listener.onDetailedEvent(inviter, channel, sequence, event, content);
    }

    public void onUserOffline(String inviter, String channel, int sequence, String content) {
        if (listener != null) listener.onUserOffline(inviter, channel, sequence, content);
    }

    public void onAccept(String inviter, String channel, int sequence) {
        if (listener != null) listener.onAccept(inviter, channel, sequence);
    }

    /**
     * All six values, including inviterName and type, pass straight through without being checked
     * or defaulted.
     */
    public void onInviteReceived(String channel, String account, int sequence, String extra, String inviterName, String type) {
        if (listener != null) listener.onInviteReceived(channel, account, sequence, extra, inviterName, type);
    }

    public void onWarning(String warning, int status) {
        if (listener != null) listener.onWarning(warning, status);
    }

    public void onReject(String channel) {
        if (listener != null) listener.onReject(channel);
    }

    public void onCancel(String inviter) {
        if (listener != null) listener.onCancel(inviter);
    }

    ////////////////////////////////////////////////// 消息回调 /////////////////////////////////////

    public void onMessageWithExtra(String msg, int errorCode, String extraMsg) {
        if (listener != null) listener.onMessageWithExtra(msg, errorCode, extraMsg);
    }

    public void onMessageDelivered(String account, String content, int state, String module) {
        if (listener != null) listener.onMessageDelivered(account, content, state, module);
    }

    public void onPairReceived(String channel, String uid) {
        if (listener != null) listener.onPairReceived(channel, uid);
    }


    /**
     * Returns this so the call can be chained after getInstance(), as in
     * getInstance().setListener(l).
     */
    public SignalingEventBridge setListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Lists every callback the bridge can deliver. An implementor must supply all of them, even
     * for events it ignores, because the interface declares no default methods.
     */
    public interface EventListener {

        void onVolumeChanged(int v, int total);

        void onStatusChanged(String status);

        void onChannelEventWithCode(String channel, int event, int code);

        void onMessageWithExtra(String msg, int errorCode, String extraMsg);

        void onPairReceived(String channel, String uid);

        void onSessionUpdate(String inviter, String channel, int sequence);

        void onDetailedEvent(String inviter, String channel, int sequence, int event, String content);

        void onRequestReceived(String channel, String inviter, int sequence, String content);

        void onInviteReceived(String channel, String account, int sequence, String extra, String inviterName, String type);

        void onReject(String channel);

        void onRemoteStatus(String peer, int status);

        void onAccept(String inviter, String channel, int sequence);

        void onTimeout(String inviter, String channel, int sequence, String content);

        void onCancel(String inviter);

        void onDeviceChange(String peer, int status);

        void onBusy(String inviter, String channel, int sequence, String content);

        void onLastmileQuality(int quality);

        void onUserOnline(String uid, int result);

        void onUserOffline(String inviter, String channel, int sequence, String content);

        void onLocalStatus(int status);

        void onUserStatusChanged(String uid, int status);

        void onMessageDelivered(String account, String content, int state, String module);

        void onRecording(int sec);

        void onWarning(String warning, int status);

        void onError(int errId);
    }
}
