/*
 * Holds an interface whose static showNotification posts a push message's sender name and content
 * through NotificationHelper under its secondary notification id.
 */
package cn.pelderix.meetoftuhao.recevier;

import android.content.Context;

import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送通知。这里没有推送服务向它发广播，代码只用到它的 CustomRongNotificationInterface
 */
public class RongIMNotificationReceiver {

    public interface CustomRongNotificationInterface {

        /** 以应用自己的通知样式显示一条推送，点击打开应用 */
        static void showNotification(Context context, PushNotificationMessage message) {
            NotificationHelper.showNotification(context, message.getSenderName(), message.getPushContent(),
                    NotificationHelper.secondaryNotifyId, 2);
        }
    }
}
