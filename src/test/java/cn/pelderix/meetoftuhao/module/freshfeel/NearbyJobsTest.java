package cn.pelderix.meetoftuhao.module.freshfeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.SettingsBean;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.HeadImageDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.DynamicJobsTest;
import cn.pelderix.meetoftuhao.module.find.activity.SearchActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.view.LoginDialog;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.BasePageAdapter;
import frame.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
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

/** Nearby users, their head-image quick actions, and the user search. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	static final String USERS = "{\"\":[{\"\":1},{\"\":1},{\"\":1}]}";
	HomeActivity home;
	Loopback server;

	/**
	 * setup() runs create, start and resume and makes the window visible, so views can take
	 * clicks.
	 */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Fifteen rounds advance the main looper 1.5 s in all and sleep about 300 ms of real time.
	 * Background requests reach the server and their answers get posted back.
	 */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** A logged-in user (vipId 2, a VIP) on the home tab; the server answers from then on. */
	@Before
	public void onHomeTab() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":2}"));
		// a fresh config (it is static: an earlier test's answers would stay in it)
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.saveUserData();
		// connected to IM, as a logged-in user is from the start
		MyApplication.setupRongListeners();
		home = open(HomeActivity.class, new Intent());
		idle();
		// Started after the home screen settles; from here every request gets USERS until a test
		// sets another answer.
		server = new Loopback(USERS);
	}

	@org.junit.After
	public void stop() {
		server.stop();
	}

	/** Nearby, reached through the tab bar's city button. */
	NearbyActivity nearby() throws Exception {
		// The click only records the intent. The pref is stored before the screen is built, so the
		// screen finds it while opening.
		home.findViewById(R.id.main_bottom_city_btn).performClick();
		// a stored location (every string pref shares the blanked key)
		PrefsStore.putString("", "located");
		NearbyActivity nearby = open(NearbyActivity.class, shadowOf(home).getNextStartedActivity());
		idle();
		return nearby;
	}

	/**
	 * The first data row sits after the header views, at getHeaderViewsCount().
	 */
	static View row(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.nearby_lv);
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Counts the adapter's loaded users, leaving headers out.
	 */
	static int users(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.nearby_lv);
		return ((BasePageAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getPageList()
				.size();
	}

	@Test
	public void nearbyListsTheServersUsersAndOpensAChat() throws Exception {
		MyApplication.userConfig.setFansCount(1);
		NearbyActivity nearby = nearby();
		View row = row(nearby);
		// the row's chat button: the IM stand-in opens the conversation with the listed user (vipId 1) by rong:// URI
		row.findViewById(R.id.nearby_gird_left_btn_ll).performClick();
		idle();
		Intent chat = shadowOf(nearby).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("1", chat.getData().getQueryParameter(""));
	}

	@Test
	public void aGreetFromTheListSendsTheGreeting() throws Exception {
		// a user not greeted yet (every field reads 0: audit status 0, user id 0)
		server.answer = "{\"\":[{\"\":0}]}";
		NearbyActivity nearby = nearby();
		server.answer = "{\"\":0}";
		row(nearby).findViewById(R.id.nearby_gird_left_btn_ll).performClick();
		idle();
		// The greeting names the listed user, whose id reads 0.
		assertEquals("0", server.sent("param1").getString("param1"));
		// the greeting message went out in the user's conversation
		assertEquals(true, ImMessageHelper.getConversationState("0").get("finished"));
	}

	@Test
	public void withoutALocationTheRegionPickerShows() throws Exception {
		home.findViewById(R.id.main_bottom_city_btn).performClick();
		// Stored before the screen is built, so it opens without a location and shows the picker.
		PrefsStore.putBoolean("", false);
		NearbyActivity nearby = open(NearbyActivity.class, shadowOf(home).getNextStartedActivity());
		LoginDialog picker = (LoginDialog) ShadowDialog.getLatestDialog();
		// confirming the first province and city finds the city's place and lists the users there
		picker.findViewById(R.id.yh_user_login_dialog_sure_btn).performClick();
		idle();
		assertFalse(picker.isShowing());
		assertTrue(users(nearby) > 0);
	}

	@Test
	public void theDailySignInIsAskedOnceADay() throws Exception {
		// a user of sex type 1 (every field reads 1): the sign-in check goes out, and its answer stores today's key
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.settings = new SettingsBean();
		server.answer = "{\"\":0}";
		nearby();
		assertTrue(MyApplication.settings.isSigned());
		// the key is today's date and the vipId; opened again the same day (the key, in the one blanked string pref,
		// also stands for the location), nearby asks no more
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "1", PrefsStore.getString(""));
		// A fresh settings object, so only a second sign-in check could set signed again.
		MyApplication.settings = new SettingsBean();
		open(NearbyActivity.class, new Intent());
		idle();
		// Today's key is already stored, so no check is made and signed stays false.
		assertFalse(MyApplication.settings.isSigned());
	}

	@Test
	public void headImageQuickActionOpensTheUsersHome() throws Exception {
		MyApplication.userConfig.setFansCount(1);
		NearbyActivity nearby = nearby();
		row(nearby).findViewById(R.id.nearby_gird_leftRl).performClick();
		idle();
		Intent next = shadowOf(nearby).getNextStartedActivity();
		assertEquals(HeadImageDetailActivity.class.getName(), next.getComponent().getClassName());
		HeadImageDetailActivity detail = open(HeadImageDetailActivity.class, next);
		detail.findViewById(R.id.photo_detail_home).performClick();
		assertEquals(OthersHomeActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFindsUsersAndAsksForAKeyword() throws Exception {
		home.findViewById(R.id.yh_dynamic_main_top_left_search_ly).performClick();
		SearchActivity search = open(SearchActivity.class, shadowOf(home).getNextStartedActivity());
		// Opens the search page, whose confirm button is tapped next.
		search.findViewById(R.id.find_search_search_ly).performClick();
		// Counted first, so only the empty-keyword tap's toast is measured.
		int toasts = ShadowToast.shownToastCount();
		search.findViewById(R.id.find_search_searchpage_confirm_ly).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		((EditText) search.findViewById(R.id.find_search_searchpage_et)).setText("Li");
		search.findViewById(R.id.find_search_searchpage_confirm_ly).performClick();
		idle();
		// the three answered users are one user (one id): the list holds it once
		assertEquals(1, users(search));
	}
}
