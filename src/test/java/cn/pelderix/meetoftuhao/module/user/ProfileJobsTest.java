/*
 * Exercises the profile screens under Robolectric with a logged-in user set before each test. Most
 * tests open the Mine tab with mine() or the settings screen, then follow a row to the screen
 * under test through SettingJobsTest.open. They check views, toasts, dialogs and the requests a
 * Loopback recorded. Static state is set straight from the tests before the screens that read it
 * are built: config through JsonBeanParser.applyConfig, preferences through PrefsStore, the user
 * through MyApplication. mine() is also used by PhotoJobsTest to reach my home page.
 */
package cn.pelderix.meetoftuhao.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.setting.SettingJobsTest;
import cn.pelderix.meetoftuhao.module.user.activity.BlackListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MyFollowsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PersonalDetailsEditorActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;

import frame.util.PrefsStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: the Mine tab, my home page, another user's page, editing details, follows and fans, and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void loggedIn() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
	}

	/**
	 * Builds a fresh Mine tab on each call, so a second call reflects config applied after the
	 * first.
	 */
	static MineActivity mine() {
		return Robolectric.buildActivity(MineActivity.class, new Intent()).setup().get();
	}

	@Test
	public void mineShowsItsRowsAndVipHidesThePaidOnes() throws Exception {
		MineActivity mine = mine();
		// Before any config is applied, the paid rows are visible.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_mine_vip_Ll).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_mine_prepaid_rl).getVisibility());

		// the server's config marks the user VIP (every flag reads the same value)
		JsonBeanParser.applyConfig(new JSONObject("{\"\":true}"), false);
		// A new Mine screen is built to see the config just applied. The loop then checks that
		// each of the four paid rows is gone.
		mine = mine();
		for (int row : new int[] { R.id.user_mine_vip_Ll, R.id.user_mine_prepaid_rl, R.id.user_mine_gain_fcion_rl,
				R.id.user_mine_bookstore_rl }) {
			assertEquals(View.GONE, mine.findViewById(row).getVisibility());
		}
	}

	@Test
	public void mineShowsTheBalanceTheServerAnswers() throws Exception {
		// The balance field carries 12, which Mine must show as its coin text.
		Loopback server = new Loopback("{\"\":0,\"balance\":12}");
		try {
			MineActivity mine = mine();
			SettingJobsTest.idle(1500);
			assertEquals("12", ((TextView) mine.findViewById(R.id.user_mine_fcoin_tx)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void myHomePageShowsMyCountsFromTheServer() throws Exception {
		// the user sits under the answer's data object, each field reading 3, with the hometown my stored user lacks
		Loopback server = new Loopback("{\"\":{\"\":{\"\":3,\"extra\":\"北京\",\"remark\":\"朝阳\"}}}");
		try {
			MeHomeActivity home = SettingJobsTest.open(mine(), R.id.user_mine_personal_rl, MeHomeActivity.class);
			SettingJobsTest.idle(1500);
			assertEquals("3", ((TextView) home.findViewById(R.id.user_me_home_fans_no_tx)).getText().toString());
			assertEquals(View.VISIBLE, home.findViewById(R.id.user_me_home_hometown_rl).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void detailsEditorChecksTheNicknameThenSendsTheEditedDetailsShownOnMineAndMyHome() throws Exception {
		// the server's answer confirms the user as saved, with the name and hometown it was sent
		Loopback server = new Loopback("{\"\":\"Ann\",\"nickname\":\"Ann\",\"remark\":\"北京\",\"extra\":\"北京\"}");
		try {
			// Mine is held through its controller so the test can pause and resume it around the
			// editor.
			ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class, new Intent()).setup();
			PersonalDetailsEditorActivity editor = SettingJobsTest.open(mine.get(), R.id.user_mine_account_setting_rl,
					PersonalDetailsEditorActivity.class);
			// Pausing Mine while the editor is on top lets the later resume show the saved
			// details.
			mine.pause();
			SettingJobsTest.idle(500);
			TextView sex = (TextView) editor.findViewById(R.id.personaldetail_editor_sex_text);
			// the sex is fixed at registration: the row shows it, and the save keeps it
			assertEquals("男", sex.getText().toString());
			// the user has no nickname yet: the save is refused
			int before = server.requests.size();
			// Comparing with the count taken before shows the refusal happens before any request
			// is sent.
			editor.findViewById(R.id.personaldetail_editor_finish_ll).performClick();
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(before, server.requests.size());
			editor.findViewById(R.id.personaldetail_editor_nickname_rl).performClick();
			((EditText) editor.findViewById(R.id.personaldetail_editor_nickname_edt)).setText("Ann");

			// Height 168 and weight 55 are confirmed through the dialog. The hometown dialog is
			// confirmed as it opens.
			editor.findViewById(R.id.personaldetail_editor_heightweight_rl).performClick();
			Dialog heightWeight = ShadowDialog.getLatestDialog();
			((EditText) heightWeight.findViewById(R.id.personaldetail_heightdialog_edt)).setText("168");
			((EditText) heightWeight.findViewById(R.id.personaldetail_weightdialog_edt)).setText("55");
			heightWeight.findViewById(R.id.personaldetail_heightweightdialog_true_btn).performClick();
			editor.findViewById(R.id.personaldetail_editor_hometown_rl).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
			editor.findViewById(R.id.personaldetail_editor_finish_ll).performClick();
			// Waits at most 50 × 100 ms = 5 seconds for the editor to finish after a successful
			// save, stopping as soon as it does.
			for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
				SettingJobsTest.idle(100);
			}
			assertEquals(before + 1, server.requests.size());
			// Loopback.part pulls the params field from the last recorded request, a JSON object
			// of the user as sent.
			JSONObject saved = new JSONObject(Loopback.part(server.requests.get(server.requests.size() - 1), "params"));
			// The sent names differ from the screen's: the nickname goes under school, the height
			// under money and the weight under credit. The registered sex is sent as 1.
			assertEquals("Ann", saved.getString("school"));
			assertEquals(1, saved.getInt("sexType"));
			assertEquals(168, saved.getDouble("money"), 0);
			assertEquals(55, saved.getInt("credit"));
			assertEquals("北京", saved.getString("extra"));
			assertEquals("北京", saved.getString("remark"));
			// Resuming Mine must show the new nickname and start its city, age and education line
			// with the hometown.
			mine.resume();
			assertEquals("Ann", ((TextView) mine.get().findViewById(R.id.user_mine_nickname_tx)).getText().toString());
			assertTrue(((TextView) mine.get().findViewById(R.id.user_mine_city_age_education_tx)).getText().toString()
					.startsWith("北京"));

			// my home page shows the details as the server keeps them (its user under the answer's data object)
			server.answer = "{\"\":{\"\":" + saved + "}}";
			MeHomeActivity home = SettingJobsTest.open(mine.get(), R.id.user_mine_personal_rl, MeHomeActivity.class);
			SettingJobsTest.idle(1500);
			// The height comes back as a double, so 168 reads "168.0". The hometown text joins the
			// two 北京 fields.
			assertEquals("168.0", ((TextView) home.findViewById(R.id.user_me_home_info_height_tx)).getText().toString());
			assertEquals("北京北京", ((TextView) home.findViewById(R.id.user_me_home_hometown_text)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void othersPageFollowsGreetsAndRefusesACallWithoutTheCallService() throws Exception {
		// the page's data object: counts read 0 (not yet followed); its user's fields read "1.0"
		Loopback server = new Loopback("{\"\":{\"\":{\"\":\"1.0\",\"nickname\":\"1.0\"}}}");
		try {
			// The page's user is looked up later under "2", which matches the value stored here.
			PrefsStore.saveLong("", 2L);
			OthersHomeActivity others = Robolectric.buildActivity(OthersHomeActivity.class,
					new Intent(MyApplication.getInstance2(), OthersHomeActivity.class)).setup().get();
			SettingJobsTest.idle(1500);
			int before = server.requests.size();
			others.findViewById(R.id.user_others_home_attend_img).performClick();
			SettingJobsTest.idle(1500);
			// Following sends exactly one request.
			assertEquals(before + 1, server.requests.size());

			others.findViewById(R.id.user_others_home_chat_say_hello_ly).performClick();
			// Saying hello caches the page's user in UserInfoDao under the name the server sent.
			assertEquals("1.0", UserInfoDao.getUserInfo("2").getName());
			int toasts = ShadowToast.shownToastCount();
			others.findViewById(R.id.user_others_home_chat_voice_call_ll).performClick();
			// The call is refused with exactly one toast, counted against the total taken just
			// before.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());

			// with no limit on accepting dates (every number of the config reads -1), accepting the user's date tells
			// the user, though the two have no conversation yet, and keeps its state
			JsonBeanParser.applyConfig(new JSONObject("{\"\":-1}"), false);
			// The answer is swapped before accepting the date, so the accept request gets it.
			server.answer = "{\"\":0}";
			others.findViewById(R.id.user_others_home_personal_buttom_agreeAm_rl).performClick();
			SettingJobsTest.idle(1500);
			assertNotNull(ImMessageHelper.getConversationState("1"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void followsListShowsTheUsersTheServerSends() throws Exception {
		Loopback server = new Loopback("{\"\":[{\"\":2}]}");
		try {
			MyFollowsActivity follows = SettingJobsTest.open(mine(), R.id.user_mine_myfriment_rl, MyFollowsActivity.class);
			ListView list = (ListView) follows.findViewById(R.id.nearby_lv);
			SettingJobsTest.idle(1500);
			// Header and footer views are subtracted so that the count is only the users the
			// server sent.
			assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void blacklistShowsTheBlockedUsersAndRemovesOne() throws Exception {
		Loopback server = new Loopback("{\"\":[{\"\":2}]}");
		try {
			// The blacklist opens from the settings screen, not from Mine.
			BlackListActivity blacklist = SettingJobsTest.open(SettingJobsTest.settings(), R.id.setting_mian_black,
					BlackListActivity.class);
			ListView list = (ListView) blacklist.findViewById(R.id.user_blacklist_listview);
			SettingJobsTest.idle(1500);
			assertEquals(1, list.getAdapter().getCount());

			// a tap opens the user's page; a long press offers removal
			shadowOf(list).populateItems();
			list.getChildAt(0).performClick();
			SettingJobsTest.idle(100);
			// A tap starts the user's page for a result, so the for-result capture is the one
			// read.
			assertEquals(OthersHomeActivity.class.getName(),
					shadowOf(blacklist).getNextStartedActivityForResult().intent.getComponent().getClassName());
			list.getChildAt(0).performLongClick();
			SettingJobsTest.idle(100);
			// Item 0 of the long-press dialog removes the user. After the wait, the adapter must
			// be empty.
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			SettingJobsTest.idle(1500);
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}
}
