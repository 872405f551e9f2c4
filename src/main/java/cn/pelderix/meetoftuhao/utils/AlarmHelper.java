/*
 * Schedules and cancels one wake-up broadcast alarm for ALARM_ACTION. Both methods build an equal
 * Intent with request code 0, so cancelAlarm targets the alarm that scheduleAlarm set.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.pelderix.meetoftuhao.Strings;

public class AlarmHelper {

	public static final String ALARM_ACTION = Strings.text("cn.pelderix.meetoftuhao.action.DAILY_ALARM");

	public static void scheduleAlarm(Context context, long actionId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);

		Intent intent = new Intent(ALARM_ACTION);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this Intent, so a repeated call
		// replaces the earlier alarm rather than adding a second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// fire once, 24 hours after the given time
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// actionId is read as wall-clock milliseconds, and 60*60*24*1000 = 86,400,000, so
			// actionId 1,000 fires at 86,401,000. A window of length 0 asks for exact delivery,
			// because set() may be deferred from KitKat on.
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, actionId + (60 * 60 * 24 * 1000), 0, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, actionId + (60 * 60 * 24 * 1000), pendingIntent);
		}
	}

	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(ALARM_ACTION);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
