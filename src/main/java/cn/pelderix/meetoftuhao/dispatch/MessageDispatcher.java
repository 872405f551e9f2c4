package cn.pelderix.meetoftuhao.dispatch;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback.ResultCallback;

public class MessageDispatcher {

    private static MessageDispatcher dispatcher;
    private ResultCallback listener;

    public static MessageDispatcher getInstance() {
        if (dispatcher == null) {
            dispatcher = new MessageDispatcher();
        }
        return dispatcher;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void onMessage(String message) {
        if (listener != null) {
            listener.onTextResult(message);
        }
    }

    public void onClose() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void onError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void onUserUpdate(User user) {
        if (listener != null) {
            listener.onUserSelected(user);
        }
    }
}
