/*
 * Robolectric tests that drive the VIP purchase from the Mine tab, through the VIP screen, into
 * the pay order, and then press each pay row of that order against a Loopback server. The tests
 * set the server's answer field before each step that needs a particular reply. open and fromMine
 * build the common starting point: fromMine stores a parsed user in MyApplication's statics, opens
 * MineActivity, clicks one control and returns the intent that click started. payOrder extends
 * that chain to the first package's PayActivity1. Each test counts server.requests before an
 * action and compares the count afterwards to prove an order was, or was not, sent.
 */
package cn.pelderix.meetoftuhao.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.pay.QuickPayJobsTest.WeChat;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.AccountJobsTest;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** VIP purchase from the Mine tab, and the pay order it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * setup() takes the screen through create, start and resume with the given intent and returns
	 * the live instance. The other pay and recharge test classes import this helper.
	 */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The Mine tab of a logged-in user who is not VIP, and the screen its control opens. */
	public static Intent fromMine(int control) throws Exception {
		// MyApplication's fields are statics shared by every test run in the same class loader, so
		// each call sets them again instead of relying on what an earlier test left behind.
		MyApplication.homeClass = null;
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		// The user is saved before MineActivity is created, so the Mine tab opens on that stored
		// user.
		MyApplication.saveUserData();
		MineActivity mine = open(MineActivity.class, new Intent());
		mine.findViewById(control).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue and returns it. It
		// returns null if the click started nothing, and the caller's later open then fails.
		return shadowOf(mine).getNextStartedActivity();
	}

	/** An answer with one item in each list (every key is blanked). */
	public static final String ONE_ITEM = "{\"\":[{\"\":1}]}";
	/** Success whose flags read true (e.g. both pay channels shown). */
	public static final String PLAIN = "{\"\":true}";

	@Test
	public void vipPackageLeadsToThePayOrder() throws Exception {
		// ONE_ITEM puts exactly one entry in each list, which is what the package count of 1
		// asserted below relies on.
		Loopback server = new Loopback(ONE_ITEM);
		try {
			Intent next = fromMine(R.id.user_mine_vip_Ll);
			// a VIP until ten days from now: the page shows the days left
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// 10 * 86400000 ms is ten days. Formatting with yyyy-MM-dd drops the time of day, so
			// the end date means midnight at the start of that day.
			String end = day.format(new Date(System.currentTimeMillis() + 10 * 86400000L));
			// This is set after fromMine, because fromMine replaces currentUser, and before the
			// VIP screen is created, so the screen has the date when it builds its page.
			MyApplication.currentUser.setVipEndDate(end);
			VipActivity vip = open(VipActivity.class, next);
			// Parsing the string back gives that midnight, and the long division truncates. For
			// example, at 15:00 the gap is 9 days 9 hours, so left is 9, not 10. The screen has to
			// round the same way for the text to match.
			long left = (day.parse(end).getTime() - System.currentTimeMillis()) / 86400000L;
			assertEquals("" + left, ((TextView) vip.findViewById(R.id.vip_endtime_tx)).getText().toString());
			// The intent returned here is discarded. Only the intent started by the package click,
			// read further down, is checked.
			Loopback.nextStarted(vip);
			ListView packages = (ListView) vip.findViewById(R.id.vip_package_lv);
			assertEquals(1, packages.getAdapter().getCount());
			// getView inflates a fresh row for position 0. Clicking it only does something if the
			// adapter sets a click listener on the row itself, because the list's item listener is
			// not involved.
			packages.getAdapter().getView(0, null, packages).performClick();
			next = Loopback.nextStarted(vip);
			assertEquals(PayActivity1.class.getName(), next.getComponent().getClassName());
			// Opening the pay order shows only that it starts from this intent without throwing.
			// Nothing on it is asserted here.
			open(PayActivity1.class, next);
		} finally {
			server.stop();
		}
	}

	/** The pay order as the VIP screen opens it, its first package chosen. */
	static PayActivity1 payOrder(Loopback server) throws Exception {
		// The caller's server must already answer with a list such as ONE_ITEM, or the VIP screen
		// has no position 0 to click.
		VipActivity vip = open(VipActivity.class, fromMine(R.id.user_mine_vip_Ll));
		Loopback.nextStarted(vip);
		ListView packages = (ListView) vip.findViewById(R.id.vip_package_lv);
		packages.getAdapter().getView(0, null, packages).performClick();
		// The answer changes only after the package click and before PayActivity1 opens. The VIP
		// screen's requests therefore got ONE_ITEM, and any request the pay order makes while
		// opening gets this reply with both channel flags true.
		server.answer = "{\"\":0,\"alipay\":true,\"wxpay\":true}";
		return open(PayActivity1.class, Loopback.nextStarted(vip));
	}

	@Test
	public void rechargeCardOrderIsSentOnceAndAnEmptyNumberIsRefused() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			PayActivity1 pay = payOrder(server);
			// WeChat is not installed: Alipay, bank card and recharge card are offered
			ExpandableListView list = (ExpandableListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			// The three-group count fixes the flat order the next line depends on: index 0 is
			// Alipay, 1 the bank card and 2 the recharge card.
			assertEquals(3, list.getExpandableListAdapter().getGroupCount());
			// Passing a null convertView inflates a new child view that is not attached to the
			// list, yet its buttons' click handlers still run the pay order's code.
			View card = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
			// Requests made while the screens opened are counted first, so the equality checks
			// below measure only the commit taps.
			int before = server.requests.size();
			card.findViewById(R.id.content_rechange_card_data_commit_btn).performClick();
			// Running the main looper's queued tasks makes sure a toast that was posted rather
			// than shown directly has been recorded before it is read.
			ShadowLooper.idleMainLooper();
			assertEquals("Enter the card number", ShadowToast.getTextOfLatestToast());
			assertEquals(before, server.requests.size());

			((EditText) card.findViewById(R.id.content_rechange_card_num_et)).setText("12345678901234567");
			((EditText) card.findViewById(R.id.content_rechange_card_password_et)).setText("123456789012345678");
			card.findViewById(R.id.content_rechange_card_data_commit_btn).performClick();
			card.findViewById(R.id.content_rechange_card_data_commit_btn).performClick();
			// Polls for up to 50 rounds of 100 ms looper time plus 20 ms of real sleep, about one
			// second of wall time. It waits because the order's answer returns from another
			// thread, and it stops early once the screen finishes.
			for (int i = 0; i < 50 && !pay.isFinishing(); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertTrue(pay.isFinishing());
			// a second tap inside the minimum interval sends no second order
			assertEquals(before + 1, server.requests.size());
			// The first request after the earlier count is the card order. Its params part is
			// parsed as JSON so the card number it carried can be read back.
			JSONObject order = new JSONObject(Loopback.part(server.requests.get(before), "params"));
			assertEquals("12345678901234567", order.getString("cardNumber"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void bankCardOrderIsSentAndAShortNumberIsRefused() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			PayActivity1 pay = payOrder(server);
			ExpandableListView list = (ExpandableListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			// Index 1 is the bank card, following the three-group order checked in the
			// recharge-card test.
			View card = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
			((EditText) card.findViewById(R.id.content_bank_card_num_et)).setText("622202123456");
			((EditText) card.findViewById(R.id.content_bank_card_mobile_et)).setText("13800000000");
			((EditText) card.findViewById(R.id.content_bank_card_id_et)).setText("11010519491231002X");
			((EditText) card.findViewById(R.id.content_bank_card_name_et)).setText("Li Lei");
			int before = server.requests.size();
			// "622202123456" has 12 digits, below the 16-digit minimum the expected toast states,
			// so the request count must stay the same.
			card.findViewById(R.id.content_bank_card_data_commit_btn).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("The card number has 16 to 19 digits", ShadowToast.getTextOfLatestToast());
			assertEquals(before, server.requests.size());

			((EditText) card.findViewById(R.id.content_bank_card_num_et)).setText("6222021234567890");
			card.findViewById(R.id.content_bank_card_data_commit_btn).performClick();
			// answered waits for the pay order's reply. server.sent then returns the sent request
			// that carries cardNumber.
			AccountJobsTest.answered(pay);
			assertEquals("6222021234567890", server.sent("cardNumber").getString("cardNumber"));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(shadows = WeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
	public void weChatRowSendsItsAnswerToWeChatOrItsH5Page() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			PayActivity1 pay = payOrder(server);
			ExpandableListView list = (ExpandableListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			// WeChat is installed: its row comes first
			int weChatRow = list.getHeaderViewsCount();
			server.answer = QuickPayJobsTest.WECHAT_ORDER;
			// performItemClick goes through the list's item-click listener, not a row's own
			// listener as with the child views in the card tests.
			list.performItemClick(null, weChatRow, 0);
			// payRequest polls until the WeChat shadow holds a PayReq, which waits out the order's
			// answer from the server thread.
			assertEquals("wx1211", WeChat.payRequest().prepayId);
			assertEquals("1900", WeChat.payRequest().partnerId);
			assertEquals("wx5f2c", WeChat.registered);

			server.answer = QuickPayJobsTest.WECHAT_H5_ORDER;
			// The two taps are separated by real sleep rather than looper idling, so any
			// wall-clock spacing the screen needs between orders is met.
			Thread.sleep(1500);
			list.performItemClick(null, weChatRow, 0);
			QuickPayJobsTest.assertH5Page(Loopback.nextStarted(pay));
		} finally {
			server.stop();
		}
	}

	@Test
	public void alipayRowSendsTheOrderAndOnlyAPaidAnswerReportsThePayment() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			PayActivity1 pay = payOrder(server);
			ExpandableListView list = (ExpandableListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			int alipayRow = list.getHeaderViewsCount();
			int before = server.requests.size();
			list.performItemClick(null, alipayRow, 0);
			// the order's answer and the pay thread's result come back from other threads: let both arrive
			for (int i = 0; i < 25; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(40);
			}
			// the Alipay order (sub type 1) is sent; the stand-in answers unpaid, so nothing is reported
			assertEquals(before + 1, server.requests.size());
			// subType is read from the params of the first request sent after the tap.
			assertEquals(1, new JSONObject(Loopback.part(server.requests.get(before), "params")).getInt("subType"));

			// From here PayTask returns the given paid result string. The finally block passes
			// nulls so later tests get PayTask's usual answer back.
			PayTask.answerPaidForTest("resultStatus={9000};memo={};result={}", null);
			Thread.sleep(1500);
			list.performItemClick(null, alipayRow, 0);
			// before + 3 counts three requests: the first order, the second order, and the report
			// sent after the pay-done broadcast. The loop stops as soon as all three have arrived.
			for (int i = 0; i < 50 && server.requests.size() < before + 3; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			// a second order, then the pay-done broadcast reached the pay order, which reports to the server
			assertEquals(before + 3, server.requests.size());
		} finally {
			// This reset runs even when an assertion fails, so a failed test cannot leave the paid
			// answer in place.
			PayTask.answerPaidForTest(null, null);
			server.stop();
		}
	}

	@Test
	public void channelCodeOfWeChatDiffersFromTheOthers() {
		// Code 2, the WeChat channel, gives 1213100 and code 1 gives 1113100. The two differ only
		// by 100000, and QuickPayJobsTest compares these same values with the sent cardType.
		assertEquals(1213100, PayActivity1.getChannelCode(2));
		assertEquals(1113100, PayActivity1.getChannelCode(1));
	}
}
