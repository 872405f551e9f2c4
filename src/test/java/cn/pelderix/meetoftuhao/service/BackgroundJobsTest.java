/*
 * Checks background work under Robolectric: a start-up broadcast and the polling service it
 * starts, a daily alarm and its notification, the WeChat refresh broadcast, event counting that
 * starts an upload service, and the user cache in UserInfoDao. Robolectric records started
 * services instead of running them, so tests capture the intent and build the service from it.
 * Alarms are read back from the shadow AlarmManager and fired by sending their PendingIntent. Work
 * on other threads is awaited with idleUntil.
 */
package cn.pelderix.meetoftuhao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventReporter;
import frame.analytics.config.AppVersion;
import frame.analytics.service.MyBackService;
import frame.util.PrefsStore;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The background work: the status loop, the daily notification, WeChat registration, analytics and the user cache. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new alarm shadow is taken for each test instance, so alarms scheduled in one test are not
	 * read in another.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Polls up to 100 times, each round running 100 ms of main-looper time and sleeping 20 ms of
	 * real time so background threads can progress. It returns quietly on timeout, so callers
	 * assert the condition again afterwards.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	@Test
	public void startupBroadcastStartsTheStatusLoopEveryFiveMinutes() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
			// settings is cleared so that seeing it non-null later shows the loop's request has
			// completed.
			MyApplication.settings = null;
			shadowOf(app).clearStartedServices();
			MyApplication.getInstance2().sendStartupBroadcast();
			ShadowLooper.idleMainLooper();
			// the start-up host check, on its own thread, may start the service for its login broadcast first
			Intent start;
			do {
				start = shadowOf(app).getNextStartedService();
			} while (!"".equals(start.getAction()));
			assertEquals(NewsService.class.getName(), start.getComponent().getClassName());

			long now = System.currentTimeMillis();
			Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1);
			ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
			// Starting the service schedules the next run 300000 ms, or 5 minutes, ahead. The 1000
			// ms tolerance covers time spent since now was read.
			assertEquals(now + 300000L, next.getTriggerAtMs(), 1000);
			idleUntil(() -> MyApplication.settings != null);
			assertNotNull(MyApplication.settings);
			// Exactly one request reaches the server during the loop's first run.
			assertEquals(1, server.requests.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void dailyNotificationRepeatsAfter24HoursUntilTheSeventh() throws Exception {
		// Scheduling from a fixed time makes the trigger exactly t + 86400000 ms, 24 hours later.
		long t = 1000000L;
		AlarmHelper.scheduleAlarm(app, t);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(t + 86400000L, alarm.getTriggerAtMs());

		// the app has no task, so the task list is empty: the alarm, fired by the system, counts and shows the
		// notification, then comes again
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		// Each firing adds one to the stored count, so the first makes it 1.
		assertEquals(1, PrefsStore.getInt(""));
		assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
		alarm = alarms.getNextScheduledAlarm();
		// so it does while another app is in the foreground
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("other.app", "other.app.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(2, PrefsStore.getInt(""));
		ShadowAlarmManager.ScheduledAlarm again = alarms.getNextScheduledAlarm();
		assertNotNull(again);

		// Setting the count to 7 makes this the last firing: no further alarm may be scheduled.
		PrefsStore.putInt("", 7);
		again.operation.send();
		ShadowLooper.idleMainLooper();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void weChatRefreshBroadcastRegistersTheAppWithWeChat() {
		ShadowLog.clear();
		app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
		ShadowLooper.idleMainLooper();
		// WeChat is not installed here: the SDK's registration runs and finds no WeChat app to register with
		boolean registered = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
			// Any log line from the SDK's tag that begins with "register app" counts as the
			// registration having run.
			registered |= item.msg.startsWith("register app");
		}
		assertTrue(registered);
	}

	@Test
	public void thirtyEventsStartTheUploadWhichSendsThem() throws Exception {
		EventReporter.recordStartTime();
		shadowOf(app).clearStartedServices();
		// Worked count: 29 events stay below the threshold and start nothing, and the 30th starts
		// the upload.
		for (int i = 0; i < 29; i++) {
			EventReporter.onEvent("event");
		}
		assertNull(shadowOf(app).getNextStartedService());
		EventReporter.onEvent("event");
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(MyBackService.class.getName(), upload.getComponent().getClassName());

		Loopback server = new Loopback("{\"\":0}");
		try {
			// Points the analytics endpoint at the Loopback's address through Constants.prefix,
			// and builds a new AppVersion after the change.
			AppVersion.versionName = cn.pelderix.meetoftuhao.constants.Constants.prefix;
			AppVersion.instance = new AppVersion();
			Robolectric.buildService(MyBackService.class, upload).create().startCommand(0, 1);
			// Waits until no stored events remain, which means the upload sent and cleared them.
			idleUntil(() -> EventReporter.loadMicrospot().getTotalCount() == 0);
			assertEquals(0, EventReporter.loadMicrospot().getTotalCount());
			assertTrue(server.requests.get(0).contains("event"));

			// with the proxy setting, the next upload goes through the proxy to a host that can't be reached directly
			PrefsStore.putString("proxyHost", "127.0.0.1");
			// The proxy port is read from the Loopback's URL, so the proxy is the test server
			// itself. The .invalid host cannot resolve, so the upload can arrive only through the
			// proxy.
			PrefsStore.putInt("proxyPort", java.net.URI.create(cn.pelderix.meetoftuhao.constants.Constants.prefix).getPort());
			AppVersion.versionName = "http://analytics.invalid/";
			AppVersion.instance = new AppVersion();
			EventReporter.onEvent("proxied");
			// The same upload intent starts a new service instance for the second upload.
			Robolectric.buildService(MyBackService.class, upload).create().startCommand(0, 1);
			idleUntil(() -> server.requests.size() == 2);
			assertTrue(server.requests.get(1).contains("proxied"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void thirtyMinutesStartTheUploadEvenWithFewEvents() {
		// Backdating the stored time by 31 minutes puts it past the 30-minute limit, so a single
		// event starts the upload.
		PrefsStore.putLong("", System.currentTimeMillis() - 31 * 60 * 1000L);
		shadowOf(app).clearStartedServices();
		EventReporter.onEvent("event");
		assertEquals(MyBackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void userCacheUpdatesAnExistingRowAndInsertsANewOne() {
		// Saving id 7 twice must update its row, and id 8 must add a row. Id 9 was never saved, so
		// its lookup reads null.
		UserInfoDao.saveUserInfo(new UserInfo("7", "first", Uri.parse("http://p/1")));
		UserInfoDao.saveUserInfo(new UserInfo("7", "second", Uri.parse("http://p/2")));
		UserInfoDao.saveUserInfo(new UserInfo("8", "other", Uri.parse("http://p/3")));
		assertEquals("second", UserInfoDao.getUserInfo("7").getName());
		assertEquals("http://p/2", UserInfoDao.getUserInfo("7").getPortraitUri().toString());
		assertEquals("other", UserInfoDao.getUserInfo("8").getName());
		assertNull(UserInfoDao.getUserInfo("9"));
	}
}
