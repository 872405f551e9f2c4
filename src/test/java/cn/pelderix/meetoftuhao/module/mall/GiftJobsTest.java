/*
 * Tests the backpack and the user's own gift list, both reached from the Mine tab, against a
 * Loopback server whose canned answer is swapped between taps so each later request gets its own
 * reply. backpack() applies a config, opens PackageActivity from the Mine button and settles it
 * before a test taps the sell button or the kind filter. MyApplication.userConfig and partnerUser
 * are statics that these screens read, so resetConfig restores them after each test. assertScreen
 * checks only the class name of an intent's component.
 */
package cn.pelderix.meetoftuhao.module.mall;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.user.activity.GiftActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PackageActivity;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My gifts and the backpack, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

	/** The server's config and the visited user are statics: leave them as the next test expects. */
	@After
	public void resetConfig() {
		// A fresh UserDataConfig undoes what applyConfig set, so a test that skips the config
		// starts from defaults.
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.partnerUser = null;
	}

	/** A gift list of one item worth 3. */
	static final String ONE_GIFT = "{\"\":[{\"\":3}]}";

	static void assertScreen(Class<?> screen, Intent intent) {
		// The intent must name a component; an implicit intent makes getComponent return null and
		// the check throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** The backpack, opened from the Mine tab with the server's config (start hour set, so the row shows). */
	static PackageActivity backpack() throws Exception {
		JsonBeanParser.applyConfig(new JSONObject("{\"\":1}"), false);
		Intent next = fromMine(R.id.user_mine_cloakroom_rl);
		assertScreen(PackageActivity.class, next);
		PackageActivity pack = open(PackageActivity.class, next);
		Loopback.nextStarted(pack);
		return pack;
	}

	@Test
	public void backpackSellsAtTheResalePrice() throws Exception {
		Loopback server = new Loopback(ONE_GIFT);
		try {
			PackageActivity pack = backpack();
			// the resale rate 0.5: 3 - floor(0.5 * 3) = 2
			server.answer = "{\"\":0.5}";
			pack.findViewById(R.id.package_sell_btn).performClick();
			Loopback.nextStarted(pack);
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertEquals("2", ((TextView) dialog.findViewById(R.id.jm_main_prompt_tx)).getText().toString());
			// The count is taken right before confirming, so it counts only the sale and the list
			// reload that follows it.
			int before = server.requests.size();
			server.answer = "{\"\":0}";
			dialog.findViewById(R.id.jm_main_prompt_confirm_btn).performClick();
			Loopback.nextStarted(pack);
			// the sale goes out, and the list is asked for again
			assertEquals(before + 2, server.requests.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void backpackFilterAsksForThePickedKind() throws Exception {
		Loopback server = new Loopback(ONE_GIFT);
		try {
			PackageActivity pack = backpack();
			pack.findViewById(R.id.package_black_main_title_ll).performClick();
			// The kind list lives in a popup window, not in the activity's views, so it is found
			// through the application's latest popup.
			ListView kinds = (ListView) shadowOf(pack.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yh_market_main_pop_lv);
			assertEquals(13, kinds.getAdapter().getCount());
			kinds.getAdapter().getView(3, null, kinds).performClick();
			Loopback.nextStarted(pack);
			// The row at position 3 sends orderBy 3, so the row index is passed on as the value.
			assertEquals(3, server.sent("orderBy").getInt("orderBy"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void anEmptyBackpackSellsNothing() throws Exception {
		Loopback server = new Loopback("{\"\":[]}");
		try {
			PackageActivity pack = backpack();
			int before = server.requests.size();
			int toasts = ShadowToast.shownToastCount();
			pack.findViewById(R.id.package_sell_btn).performClick();
			// Selling with no items shows exactly one toast and sends nothing.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(before, server.requests.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void myGiftsListWithoutTheStore() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":1}}}");
		try {
			JsonBeanParser.applyConfig(new JSONObject("{\"\":1}"), false);
			MeHomeActivity home = open(MeHomeActivity.class, fromMine(R.id.user_mine_personal_rl));
			Loopback.nextStarted(home);
			home.findViewById(R.id.yh_personal_me_home_gift_rl).performClick();
			Intent next = Loopback.nextStarted(home);
			assertScreen(GiftActivity.class, next);
			// Set before GiftActivity opens, so its first list request gets one gift while the
			// home screen's earlier requests got the first answer.
			server.answer = ONE_GIFT;
			GiftActivity gift = open(GiftActivity.class, next);
			Loopback.nextStarted(gift);
			ListView list = (ListView) gift.findViewById(R.id.package_lv);
			// Header and footer views are subtracted so that only gift rows are counted.
			assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
			// one's own gifts offer no way to the store
			assertEquals(View.GONE, gift.findViewById(R.id.personal_gift_ent_store_iv).getVisibility());
		} finally {
			server.stop();
		}
	}
}
