package cn.pelderix.meetoftuhao.module.mall;

import static cn.pelderix.meetoftuhao.module.mall.GiftJobsTest.assertScreen;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.module.user.activity.GiftActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall, from another user's gifts, to buying a gift for that user or for a chosen follower. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

	/** The server's config and the visited user are statics: leave them as the next test expects. */
	@After
	public void resetConfig() {
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.partnerUser = null;
	}

	/** Another user's home (id 2, kept in the long pref as the list screens do), its gifts, the store, a category. */
	static MallDetailActivity mallDetail(Loopback server, String goods) throws Exception {
		JsonBeanParser.applyConfig(new JSONObject("{\"\":1}"), false);
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
		PrefsStore.putLong("", 2L);
		OthersHomeActivity home = open(OthersHomeActivity.class, new Intent());
		Loopback.nextStarted(home);
		home.findViewById(R.id.user_others_home_personal_gift_rl).performClick();
		Intent next = Loopback.nextStarted(home);
		assertScreen(GiftActivity.class, next);
		server.answer = goods;
		GiftActivity gift = open(GiftActivity.class, next);
		Loopback.nextStarted(gift);
		gift.findViewById(R.id.personal_gift_ent_store_iv).performClick();
		next = Loopback.nextStarted(gift);
		assertScreen(MallActivity.class, next);
		MallActivity mall = open(MallActivity.class, next);
		Loopback.nextStarted(mall);
		GridView categories = (GridView) mall.findViewById(R.id.mall_commodity_gridview);
		categories.getAdapter().getView(0, null, categories).performClick();
		next = Loopback.nextStarted(mall);
		assertScreen(MallDetailActivity.class, next);
		MallDetailActivity detail = open(MallDetailActivity.class, next);
		Loopback.nextStarted(detail);
		return detail;
	}

	/** Taps the first goods of the list: its give dialog. */
	static View giveDialog(MallDetailActivity detail) throws Exception {
		ListView list = (ListView) detail.findViewById(R.id.date_lv);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.detail_item_left_img)
				.performClick();
		Loopback.nextStarted(detail);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void giftIsBoughtForTheUserWhoseHomeLedToTheMall() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":1}}}");
		try {
			MallDetailActivity detail = mallDetail(server, "{\"\":[{\"\":1}]}");
			View dialog = giveDialog(detail);
			// the recipient is that user, and one coin is enough for a gift of one
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_mall_dialog_give_who).getVisibility());
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_mall_dialog_confirm).getVisibility());
			int before = server.requests.size();
			int toasts = ShadowToast.shownToastCount();
			server.answer = "{\"\":0}";
			dialog.findViewById(R.id.btn_mall_dialog_confirm).performClick();
			Loopback.nextStarted(detail);
			assertEquals(before + 1, server.requests.size());
			// the purchase is confirmed, and the gift message to that user reports its sending
			assertEquals(toasts + 2, ShadowToast.shownToastCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void categoryListsTheGoodsTheServerSends() throws Exception {
		// a visited user of the other sex: the home page stays and fills in its details (place line included)
		Loopback server = new Loopback("{\"\":{\"\":{\"\":2}}}");
		try {
			MallDetailActivity detail = mallDetail(server, "{\"\":[{\"\":1},{\"\":2}]}");
			ListView list = (ListView) detail.findViewById(R.id.date_lv);
			// two goods side by side in one row
			View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			assertEquals("1", ((TextView) row.findViewById(R.id.detail_item_left_name_text)).getText().toString());
			assertEquals("2", ((TextView) row.findViewById(R.id.detail_item_right_name_text)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.detail_item_right_ly).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void tooFewCoinsLeadToTheRecharge() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":1}}}");
		try {
			MallDetailActivity detail = mallDetail(server, "{\"\":[{\"\":5}]}");
			View dialog = giveDialog(detail);
			assertEquals(View.GONE, dialog.findViewById(R.id.btn_mall_dialog_confirm).getVisibility());
			dialog.findViewById(R.id.btn_mall_dialog_recharge).performClick();
			assertScreen(RechargeVoiceActivity.class, Loopback.nextStarted(detail));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutAPartnerTheRecipientIsChosenAmongFollowers() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":1}}}");
		try {
			MallDetailActivity detail = mallDetail(server, "{\"\":[{\"\":1,\"nickname\":\"1\"}]}");
			// as when the mall is entered from the home page's ad, no user is picked yet
			MyApplication.partnerUser = null;
			View dialog = giveDialog(detail);
			dialog.findViewById(R.id.btn_mall_dialog_select).performClick();
			Intent next = Loopback.nextStarted(detail);
			assertScreen(ChoiceFollowActivity.class, next);
			// the list of followers comes back from a recreate, as after a rotation
			Robolectric.buildActivity(ChoiceFollowActivity.class, next).setup().recreate();
			ChoiceFollowActivity choice = open(ChoiceFollowActivity.class, next);
			Loopback.nextStarted(choice);
			ListView users = (ListView) choice.findViewById(R.id.nearby_lv);
			users.getAdapter().getView(users.getHeaderViewsCount(), null, users).performClick();
			Loopback.nextStarted(choice);
			assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
			shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
			assertEquals("1", ((TextView) dialog.findViewById(R.id.text_mall_dialog_name)).getText().toString());
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_mall_dialog_confirm).getVisibility());
		} finally {
			server.stop();
		}
	}
}
