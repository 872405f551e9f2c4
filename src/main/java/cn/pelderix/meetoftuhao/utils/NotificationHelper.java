/*
 * Builds and posts app notifications, and checks whether the app may post them. showNotification
 * fills in a missing title and picks a tap intent by type. It then hands both to
 * buildNotification, which fills a legacy Notification by reflection before Honeycomb and
 * otherwise uses a RemoteViews custom layout through NotificationCompat. The result is posted
 * under the caller's id, and cancelNotification removes it by that same id. A static timer and
 * flag form a one-second cooldown shared by every caller.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// ============================================================
// 通知工具类
// ============================================================

/**
 * 通知工具类
 * <p>包含 NotificationManager、PendingIntent、RemoteViews、Notification 的构建与通知展示。
 */
public class NotificationHelper {

    /**
     * Resolved once at class load; areNotificationsEnabled uses this as the method name and the
     * next constant as the field name in its reflective lookups.
     */
    private static final String opCheckMethodName = Strings.text("");

    private static final String opFieldName = Strings.text("");

    /** 通知冷却状态标记 */
    private static boolean inCooldown = false;

    /**
     * Public, mutable ids that callers can pass to both showNotification and cancelNotification to
     * target the same notification.
     */
    public static int primaryNotifyId = 5555;

    public static int secondaryNotifyId = 6666;

    /** 冷却计时器 */
    private static Timer cooldownTimer = new Timer();

    /**
     * 通知展示方法
     *
     * @param context  应用上下文
     * @param title    通知标题，为空时自动使用应用名称
     * @param content  通知内容，为空时显示默认文本
     * @param notifyId 通知ID
     * @param type     通知类型：1=常驻通知，2=点击后自动取消
     */
    public static void showNotification(Context context, String title, String content, int notifyId, int type) {
        // Stays null for any type other than 1 or 2, so such notifications carry no tap action.
        PendingIntent pendingIntent = null;
        // A null or empty title falls back to the application label from the package manager.
        if (TextUtils.isEmpty(title)) {
            PackageManager pm = context.getPackageManager();
            title = (String) pm.getApplicationLabel(context.getApplicationInfo());
        }

        if(type == 1) {
            pendingIntent = buildActivityIntent(context);
        } else if(type == 2) {
            pendingIntent = buildLaunchIntent(context);
        }

        Notification notification = buildNotification(context, title, pendingIntent, content, type);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // buildNotification returns null when the pre-Honeycomb reflective path fails; nothing is
        // posted then, but the cooldown below still starts.
        if (notification != null) {
            notificationManager.notify(notifyId, notification);
        }

        // Schedules a reset only when no cooldown is active, so at most one reset task is pending.
        // The task clears the flag on the Timer's own thread after 1000 ms.
        if (!inCooldown) {
            cooldownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    inCooldown = false;
                }
            }, 1000);
            inCooldown = true;
        }
    }

    /**
     * 取消之前发出的通知
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    private static PendingIntent buildActivityIntent(Context context) {
        // Targets the runtime class of the given context, so a tap reopens that component only
        // when the caller passes an activity.
        Intent intent = new Intent(context, context.getClass());
        intent.setAction(Strings.text(""));
        intent.addCategory(Strings.text(""));
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one matching
        // PendingIntent and update it rather than creating new ones.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent buildLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed to start an activity from a notification; RESET_TASK_IF_NEEDED brings
        // an existing app task forward.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification buildNotification(Context context, String title, PendingIntent contentIntent, String content, int type) {
        Resources res = context.getResources();
        // The app name is looked up by resource name at run time and used as the ticker text in
        // both branches.
        String packageName = res.getString(res.getIdentifier(Strings.text("app_name"), Strings.text("string"), context.getPackageName()));

        Notification notification = null;

        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.custom_notification_default_content);
        }

        // Before Honeycomb, the content setter is called by reflection. Any exception is caught
        // and turns the result into null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                int icon = context.getApplicationInfo().icon;
                notification = new Notification(icon, packageName, System.currentTimeMillis());

                Method method = Notification.class.getMethod(Strings.text(""), Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                method.invoke(notification, context, title, content, contentIntent);

                if (type == 1) {
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.flags = Notification.FLAG_NO_CLEAR;
                } else if (type == 2) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }

                notification.defaults = Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
                notification = null;
            }
        } else {
            int icon = context.getApplicationInfo().icon;
            // The custom layout shows the app icon, the title, the content and a formatted current
            // time.
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
            view.setImageViewResource(R.id.custom_notification_icon_iv, icon);
            view.setTextViewText(R.id.custom_notification_title_tv, title);
            view.setTextViewText(R.id.custom_notification_content_tv, content);
            view.setTextViewText(R.id.custom_notification_when_tv, currentTimeText());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(view);
            builder.setSmallIcon(icon);
            builder.setTicker(packageName);
            builder.setContentIntent(contentIntent);
            if(Build.VERSION.SDK_INT >= 21) {
                builder.setFullScreenIntent(null, true);
            }

            // Type 1 stays in the shade as ongoing, type 2 disappears when tapped, and other types
            // set neither behaviour.
            if(type == 1) {
                builder.setOngoing(true);
            } else if(type == 2) {
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            }

            // Uses the same defaults bit as DEFAULT_LIGHTS in the legacy branch.
            builder.setDefaults(4);
            notification = builder.build();
        }

        return notification;
    }

    /**
     * Builds a new formatter per call, with the pattern in the default locale, so the time
     * reflects the moment the notification is built.
     */
    private static String currentTimeText() {
        return new SimpleDateFormat(Strings.text(""), Locale.getDefault()).format(new Date());
    }

    /**
     * 通过反射查询 AppOpsManager，判断本应用的通知是否被允许
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        // Below KitKat it returns false without any check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsMgr = (AppOpsManager) ctx.getSystemService(android.content.Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            String pkg = ctx.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsMgrCls = null;
            try {
                appOpsMgrCls = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMtd = appOpsMgrCls.getMethod(opCheckMethodName, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsMgrCls.getDeclaredField(opFieldName);
                // The op code read from the field is passed with the app's uid and package to the
                // check method. The result is true only when the mode equals MODE_ALLOWED.
                int value = (int)opPostNotificationValue.get(Integer.class);
                return ((int)checkOpNoThrowMtd.invoke(appOpsMgr, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached on older API levels and after any reflection failure, so an unknown state reads
        // as disabled.
        return false;
    }
}
