/*
 * Handles the daily alarm broadcast. While a stored count is below 7, it schedules the next alarm
 * through AlarmHelper; once the count reaches 7, it cancels the alarm. When the app's package is
 * not the front task, it adds one to the count and posts a notification titled with the app label.
 * getPackageTaskState looks through at most 20 running tasks to tell the front task apart from
 * background tasks.
 */
package cn.pelderix.meetoftuhao.recevier;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import frame.util.PrefsStore;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Strings.text("cn.pelderix.meetoftuhao.action.DAILY_ALARM"))) {
            // The count is read before the increment below. Example: at 6 the alarm is rescheduled
            // and a notification raises the count to 7. The next firing cancels the alarm, but it
            // can still notify and raise the count to 8.
            if (PrefsStore.getInt(Strings.text(""), 0) < 7) {
                AlarmHelper.scheduleAlarm(context, System.currentTimeMillis());
            } else {
                AlarmHelper.cancelAlarm(context);
            }
            // Only state 1 (package is the front task) suppresses the notification and the
            // increment. States 2 and 0 both notify.
            if (getPackageTaskState(context, context.getPackageName()) != 1) {
                PrefsStore.putInt(Strings.text(""), PrefsStore.getInt(Strings.text(""), 0) + 1);
                String title = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
                NotificationHelper.showNotification(context, title, Strings.text(""), NotificationHelper.secondaryNotifyId, 2);
            }
        }
    }

    // 1: package is in the foreground task, 2: package is in another running task, 0: not running
    public static int getPackageTaskState(Context context, String pakageName) {
        List<RunningTaskInfo> appProcesses = ((ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningTasks(20);
        // Index 0 is taken as the front task. The isEmpty check keeps get(0) from failing on an
        // empty list.
        if (!appProcesses.isEmpty() && appProcesses.get(0).topActivity.getPackageName().equals(pakageName)) {
            return 1;
        }
        // Reaching this loop means index 0 did not match, so any match here is a background task.
        for (RunningTaskInfo appProcess : appProcesses) {
            if (appProcess.topActivity.getPackageName().equals(pakageName)) {
                return 2;
            }
        }
        return 0;
    }
}
