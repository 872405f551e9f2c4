/*
 * Drives the daily sign-in screen and the coin-to-phone-bill exchange under Robolectric, with a
 * Loopback server that records each request and answers with the JSON it was built with. Each test
 * opens a screen through the shared open and fromMine helpers, lets Loopback.nextStarted settle
 * the screen's pending work, then taps views and checks either the views or the requests the
 * server received. The tests replace MyApplication.currentUser, a static, so later tests see
 * whatever user the last one set. Each test stops its server in finally, so a failed assertion
 * does not leave it running.
 */
package cn.pelderix.meetoftuhao.module.find;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.ONE_ITEM;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static cn.pelderix.meetoftuhao.module.user.AccountJobsTest.answered;
import static cn.pelderix.meetoftuhao.module.user.AccountJobsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.find.activity.ExchangeBillActivity;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SignActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Daily sign-in, earning coins and exchanging them for phone bill. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {

	@Test
	public void signingADayAsksTheServer() throws Exception {
		// today, not yet signed: the state reads 0 and the today flag true from one blanked key
		Loopback server = new Loopback("{\"\":[{\"\":true}]}");
		try {
			SignActivity sign = open(SignActivity.class, fromMine(R.id.user_mine_sign_btn));
			Loopback.nextStarted(sign);
			GridView days = (GridView) sign.findViewById(R.id.find_sign_gridview);
			assertEquals(1, days.getAdapter().getCount());
			// The count is taken before the tap so the assertion proves that the click itself
			// added a request, not the screen's opening.
			int before = server.requests.size();
			days.getAdapter().getView(0, null, days).performClick();
			// The request is sent off the main thread, so the loop alternates idling the main
			// looper with a real 20 ms sleep, at most 100 rounds, about 2 s of real waiting, and
			// stops as soon as a new request arrives.
			for (int i = 0; i < 100 && server.requests.size() == before; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertTrue(server.requests.size() > before);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aMissedDaysMarkStaysWithItsDay() throws Exception {
		// a missed day, a signed one, then today (the state and the today flag read one blanked key)
		Loopback server = new Loopback("{\"\":[{\"\":0},{\"\":1},{\"\":true}]}");
		try {
			SignActivity sign = open(SignActivity.class, fromMine(R.id.user_mine_sign_btn));
			Loopback.nextStarted(sign);
			GridView days = (GridView) sign.findViewById(R.id.find_sign_gridview);
			// Each cell is drawn straight from the adapter, so its visibility is set by getView
			// alone.
			View cell = days.getAdapter().getView(0, null, days);
			assertEquals(View.VISIBLE, cell.findViewById(R.id.find_sign_miss_rl).getVisibility());
			// the grid hands the same cell on to the signed day
			cell = days.getAdapter().getView(1, cell, days);
			assertEquals(View.GONE, cell.findViewById(R.id.find_sign_miss_rl).getVisibility());
			// drawn again after today's cell, the missed day keeps its mark
			days.getAdapter().getView(2, null, days);
			cell = days.getAdapter().getView(0, null, days);
			assertEquals(View.VISIBLE, cell.findViewById(R.id.find_sign_miss_rl).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aMonthWithoutLogsCountsNoDays() throws Exception {
		Loopback server = new Loopback("{\"\":[]}");
		try {
			SignActivity sign = open(SignActivity.class, fromMine(R.id.user_mine_sign_btn));
			Loopback.nextStarted(sign);
			// An empty log list yields a grid of zero cells, and the day counter shows "0" rather
			// than staying blank.
			assertEquals(0, ((GridView) sign.findViewById(R.id.find_sign_gridview)).getAdapter().getCount());
			assertEquals("0", ((TextView) sign.findViewById(R.id.yh_find_sign_main_numday)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void billExchangeWithTooFewCoinsOrNoMembershipShowsItsTip() throws Exception {
		// the user has 1 coin, fewer than the 10000 an exchange needs
		Loopback server = new Loopback("{\"\":0,\"balance\":1}");
		try {
			GainFcionActivity gain = open(GainFcionActivity.class, fromMine(R.id.user_mine_gain_fcion_rl));
			gain.findViewById(R.id.task_exchange_bill_btn).performClick();
			// A refused exchange must not start any screen; a dialog holding the reason is shown
			// instead.
			assertNull(shadowOf(gain).getNextStartedActivity());
			TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_exchange_bill_tips_tv);
			assertEquals("You need 10 thousand coins to exchange them for phone bill", tip.getText().toString());
			// enough coins, but not a member (every number of this user reads 0)
			MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":0}"));
			// Only the balance is raised past the threshold, so membership is the sole reason left
			// for the second tip.
			MyApplication.currentUser.setBalance(20000);
			gain.findViewById(R.id.task_exchange_bill_btn).performClick();
			assertNull(shadowOf(gain).getNextStartedActivity());
			tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_exchange_bill_tips_tv);
			assertEquals("Top up & be a VIP to exchange bill", tip.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void coinsOfAFullMemberAreExchangedForBillOnAMobileNumber() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			GainFcionActivity gain = open(GainFcionActivity.class, fromMine(R.id.user_mine_gain_fcion_rl));
			// 10000 coins or more, and a valid profile
			MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":10000}"));
			gain.findViewById(R.id.task_exchange_bill_btn).performClick();
			Intent next = shadowOf(gain).getNextStartedActivity();
			assertEquals(ExchangeBillActivity.class.getName(), next.getComponent().getClassName());
			ExchangeBillActivity bill = open(ExchangeBillActivity.class, next);
			int before = server.requests.size();
			// a number that is not a mobile number asks no exchange
			((EditText) bill.findViewById(R.id.exchange_bill_phone_et)).setText("1380000");
			bill.findViewById(R.id.exchange_bill_submit_btn).performClick();
			// An unchanged request count shows the seven-digit number was rejected before any call
			// to the server.
			assertEquals(before, server.requests.size());
			((EditText) bill.findViewById(R.id.exchange_bill_phone_et)).setText("13800000000");
			bill.findViewById(R.id.exchange_bill_submit_btn).performClick();
			// answered and sent come from AccountJobsTest; the phone field of the request that was
			// sent must be the eleven-digit number typed.
			answered(bill);
			assertEquals("13800000000", sent(server, "phone"));
		} finally {
			server.stop();
		}
	}
}
