/*
 * Forwards connection events to one registered ResultCallback: a message goes to
 * onMessageReceived, a close to resendPendingMessages, an error to onTitleChanged and a user
 * update to onCallUser.
 */
package cn.pelderix.meetoftuhao.dispatch;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback.ResultCallback;

public class MessageDispatcher {

    private static MessageDispatcher dispatcher;
    private ResultCallback listener;

    /**
     * Created on the first call and reused after that, so every caller shares the same listener.
     */
    public static MessageDispatcher getInstance() {
        if (dispatcher == null) {
            dispatcher = new MessageDispatcher();
        }
        return dispatcher;
    }

    /**
     * Replaces any earlier listener; while none is set, every event is dropped.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessageReceived(message);
        }
    }

    public void onClose() {
        if (listener != null) {
            listener.resendPendingMessages();
        }
    }

    public void onError(String error) {
        if (listener != null) {
            listener.onTitleChanged(error);
        }
    }

    public void onUserUpdate(User user) {
        if (listener != null) {
            listener.onCallUser(user);
        }
    }
}
