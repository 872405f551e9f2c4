package cn.pelderix.meetoftuhao.module.date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The date jobs (issue 12, JOBS.md §2 D), each from the screen a user reaches it from. */
@RunWith(RobolectricTestRunner.class)
public class DateJobsTest {

	private Loopback server;

	@Before
	public void logIn() throws Exception {
		server = new Loopback("{\"\":0}");
		// a user who is not VIP (age 0): the VIP gates stay in force
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":0}"));
		MyApplication.saveUserData();
	}

	@After
	public void stop() {
		server.stop();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	static Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The stored city and location: one pref under the blank key, which holds whatever was written last. The region
	 * dialog can't set it here: its city table is an asset whose name is blanked.
	 */
	static void storedCity() {
		PrefsStore.putString(Strings.text(""), "1");
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
	}

	@Test
	public void d1DateTabListsCityDatesAndThemes() throws Exception {
		Activity nearby = open(NearbyActivity.class, new Intent());
		Intent next = click(nearby, R.id.main_bottom_btn1);
		storedCity();
		DateListActivity tab = open(DateListActivity.class, next);
		settle();
		// no city dates: the empty text shows (a listed date can't render here: its colours are blanked literals)
		assertEquals(View.VISIBLE, tab.findViewById(R.id.date_lv_nullTx).getVisibility());

		// the themes page, refreshed by tapping the date tab again: one theme, and tapping it opens its detail
		tab.findViewById(R.id.top_center_segment_red_second_rb).performClick();
		server.answer = "{\"\":{\"\":[{\"\":1}]}}";
		Thread.sleep(600);
		tab.findViewById(R.id.main_bottom_btn1).performClick();
		settle();
		ListView themes = (ListView) tab.findViewById(R.id.topics_lv);
		assertEquals(View.GONE, tab.findViewById(R.id.topics_lv_nullTx).getVisibility());
		themes.getChildAt(themes.getHeaderViewsCount()).performClick();
		ShadowLooper.idleMainLooper();
		next = shadowOf(tab).getNextStartedActivity();
		assertEquals(DateThemeDetailActivity.class.getName(), next.getComponent().getClassName());
	}
}
