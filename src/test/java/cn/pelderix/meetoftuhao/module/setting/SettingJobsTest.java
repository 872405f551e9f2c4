/*
 * Robolectric tests for the settings home reached from the Mine tab, feedback, the password gate
 * in front of the app-info screen, the app-info location preset and the account-settings entry.
 * loggedIn runs before every test and saves a parsed user, so the screens open as a logged-in
 * session. open(from, control, screen) clicks a control, checks which screen the click started and
 * builds that screen; settings() uses it from a fresh Mine tab. idle gives background work time to
 * post back by alternating looper time with real sleep. Only the feedback test starts a Loopback
 * server.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings: the settings home from the Mine tab, feedback, the hidden app-info screen and account settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Before
	public void loggedIn() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
	}

	/**
	 * This takes the started intent off the queue. It throws NullPointerException if the click
	 * started nothing, before the class check can run.
	 */
	public static <T extends Activity> T open(Activity from, int control, Class<T> screen) {
		from.findViewById(control).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		// Prints the opened screen's simple name to standard output, which traces the path taken
		// through the screens.
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	public static SettingMainActivity settings() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class, new Intent()).setup().get();
		return open(mine, R.id.user_mine_setting_rl, SettingMainActivity.class);
	}

	/**
	 * Each step advances the main looper by 100 ms and sleeps 20 ms of real time. Steps run at t =
	 * 0, 100, 200 and so on while t < ms: idle(250) runs three steps, and any ms from 1 to 100
	 * runs one.
	 */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
		SettingMainActivity settings = settings();
		File cached = new File(settings.getCacheDir(), "image");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 4096 zero bytes give the cache directory a nonzero size, so the "0 B" shown
			// afterwards proves the clearing actually ran.
			out.write(new byte[4096]);
		}
		settings.findViewById(R.id.setting_mian_cleaning_rl).performClick();
		// Ten idle steps give the clearing time to finish and post the new size to the screen.
		idle(1000);
		assertFalse(cached.exists());
		assertEquals("0 B", ((TextView) settings.findViewById(R.id.setting_main_cacheSize)).getText().toString());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneGetsAToast() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			FeedBackActivity feedback = open(settings(), R.id.setting_main_feedback_rl, FeedBackActivity.class);
			idle(500);
			int before = server.requests.size();
			feedback.findViewById(R.id.setting_feedback_submit_ly).performClick();
			// An empty submission shows exactly one toast and sends nothing, which the unchanged
			// request count confirms.
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(before, server.requests.size());

			((EditText) feedback.findViewById(R.id.setting_feedback_suggestion_et)).setText("加载太慢 slow");
			feedback.findViewById(R.id.setting_feedback_submit_ly).performClick();
			// Polls in idle(100) steps, for at most 50 rounds, until the screen finishes after the
			// server's reply.
			for (int i = 0; i < 50 && !feedback.isFinishing(); i++) {
				idle(100);
			}
			assertTrue(feedback.isFinishing());
			assertEquals(before + 1, server.requests.size());
			String params = Loopback.part(server.requests.get(before), "params");
			// The suggestion text comes back in the params field named location. The mix of
			// Chinese and ASCII text shows that non-ASCII characters reach the server unchanged.
			assertEquals("加载太慢 slow", new JSONObject(params).getString("location"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void appInfoGateStaysClosedToAnEmptyOrWrongPassword() {
		SettingMainActivity settings = settings();
		settings.findViewById(R.id.setting_main_show_channel_v).performClick();
		Dialog gate = ShadowDialog.getLatestDialog();
		// The first confirm is pressed with an empty field and the second with a wrong one. Each
		// shows one toast, which gives the count of 2, and the dialog stays open with no screen
		// started.
		gate.findViewById(R.id.yh_setting_pass_comparison_confirm).performClick();
		((EditText) gate.findViewById(R.id.yh_setting_pass_comparison_edit)).setText("guess");
		gate.findViewById(R.id.yh_setting_pass_comparison_confirm).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(gate.isShowing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void appInfoLocationPresetIsWrittenToPrefs() {
		ShowAppInfoActivity info = Robolectric.buildActivity(ShowAppInfoActivity.class,
				new Intent(MyApplication.getInstance2(), ShowAppInfoActivity.class)).setup().get();
		info.findViewById(R.id.setting_show_appinfo_location_hangz_rb).performClick();
		// The preset radio buttons write their value as soon as they are clicked, with no confirm
		// step: 7 for this one, then 0 for the default.
		assertEquals(7, PrefsStore.getInt(""));
		info.findViewById(R.id.setting_show_appinfo_location_default_rb).performClick();
		assertEquals(0, PrefsStore.getInt(""));
	}

	// with a phone bound they open the account settings (AccountJobsTest)
	@Test
	public void accountSettingsOpenPhoneBindingWhileNoPhoneIsBound() {
		// The open helper's class assertion is the whole check. It fails if the entry leads
		// anywhere but PhoneBoundActivity for the user that loggedIn saved.
		open(settings(), R.id.setting_mian_accountsettings_rl, PhoneBoundActivity.class);
	}
}
