/*
 * Tracks app state in static fields fed by Activity lifecycle callbacks: a started-activity
 * counter tells whether anything is visible, and a weak reference to the last resumed activity is
 * compared with one registered activity. The system notification switch is cached and re-read on
 * every resume. onApplicationCreate must run to install the callbacks; onAttachBaseContext only
 * allows an earlier notification check. onApplicationExit unregisters the callbacks and resets all
 * tracked state except the notification flag.
 */
package cn.pelderix.meetoftuhao.module.base.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.download.DownloadProgressListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 应用状态：由 Activity 生命周期得出的前后台与最前的页面、首页的注册、通知开关、下载提示后的待续任务
 */
public class AppStateChecker {

	private static Application application;
	private static Context appContext;
	/**
	 * Started minus stopped activities; for example, A starts (1), B starts (2), A stops (1), so
	 * the app is still active.
	 */
	private static int startedCount;
	private static WeakReference<Activity> resumedActivity;
	private static WeakReference<FragmentActivity> registeredActivity;
	private static WeakReference<DownloadProgressListener> pendingTask;
	/**
	 * Assumed true until check first reads the real value.
	 */
	private static boolean notificationEnabled = true;

	private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumedActivity = new WeakReference<Activity>(activity);
			// Re-reading on each resume picks up a switch changed in system settings as soon as a
			// page returns.
			check();
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedCount--;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Cleared only when the destroyed activity is the tracked one, so destroying an older
			// page keeps the current reference.
			if (resumedActivity != null && resumedActivity.get() == activity) {
				resumedActivity = null;
			}
		}
	};

	public static void onAttachBaseContext(Context base) {
		// Gives check a context before onApplicationCreate, which later replaces it with the
		// application.
		appContext = base;
	}

	public static void onApplicationCreate(Application app) {
		application = app;
		appContext = app;
		app.registerActivityLifecycleCallbacks(callbacks);
		check();
	}

	public static void onApplicationExit() {
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(callbacks);
		}
		startedCount = 0;
		resumedActivity = null;
		registeredActivity = null;
		pendingTask = null;
	}

	// 应用有可见的页面
	public static boolean isActive() {
		return startedCount > 0;
	}

	public static void register(FragmentActivity activity) {
		registeredActivity = new WeakReference<FragmentActivity>(activity);
	}

	// 应用的另一个页面处于注册页面之前
	public static boolean isForeground() {
		Activity registered = registeredActivity == null ? null : registeredActivity.get();
		Activity resumed = resumedActivity == null ? null : resumedActivity.get();
		// False when either page is gone or the resumed page is the registered one itself.
		return registered != null && resumed != null && resumed != registered;
	}

	// 在 transaction 中隐藏注册页面的全部 Fragment 并提交
	public static void hideFragments(FragmentTransaction transaction) {
		FragmentActivity registered = registeredActivity == null ? null : registeredActivity.get();
		if (registered != null) {
			List<Fragment> fragments = registered.getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment != null) {
						transaction.hide(fragment);
					}
				}
			}
		}
		// Commits even when no page is registered, so any other operations already in the
		// transaction still apply.
		transaction.commit();
	}

	// 下载提示框的提示：不在 Wi-Fi 下时提醒将使用移动网络
	public static String getTipsText(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No active network and Wi-Fi both give null; only an active non-Wi-Fi connection yields
		// tip text.
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
			return Strings.text("");
		}
		return null;
	}

	// 广告的打开方式不为 0（直接打开）时，先弹出下载提示
	public static boolean isPromptRequired(int openMode) {
		return openMode != 0;
	}

	// 用户确认下载后开始的任务，记下它的回调
	public static void startTask(Context context, DownloadProgressListener listener) {
		// Held weakly, so the listener can still be collected while recorded here.
		pendingTask = new WeakReference<DownloadProgressListener>(listener);
	}

	// 页面回到前台并重新加载时，待续的任务由页面接手
	public static void resumePending(Activity activity) {
		pendingTask = null;
	}

	// 重新读取系统的通知开关
	public static void check() {
		if (appContext != null) {
			// Skipped until a context exists, leaving the previous value in place.
			notificationEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
		}
	}

	public static void refresh() {
		check();
	}

	public static boolean isNotificationEnabled() {
		return notificationEnabled;
	}
}
