/*
 * Robolectric tests that walk the recharge, pay order, prepaid bill, VIP renewal, coupon, terms
 * and event screens, each opened from the intent the previous screen started. Each test creates
 * its own Loopback server with a first answer and stops it in a finally block. Before any step
 * whose request needs a different reply, the test swaps server.answer. Screens are opened and
 * entry intents built with helpers imported from PayJobsTest, while AccountJobsTest's helpers wait
 * for a screen to finish and read the values a request sent.
 */
package cn.pelderix.meetoftuhao.module.pay;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.ONE_ITEM;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.PLAIN;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static cn.pelderix.meetoftuhao.module.user.AccountJobsTest.answered;
import static cn.pelderix.meetoftuhao.module.user.AccountJobsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.pay.QuickPayJobsTest.WeChat;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.GainCouponActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.PrepaidActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipRenewActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingJobsTest;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recharge, prepaid bill, coupons, and the terms and event pages. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

	/**
	 * Only the target class name is compared, so extras are ignored; an implicit intent with no
	 * component fails with a NullPointerException, not an assertion error.
	 */
	static void assertScreen(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void rechargePackageLeadsToThePayOrderAndItsTerms() throws Exception {
		// ONE_ITEM answers the recharge screen's requests; it is switched to PLAIN just before the
		// pay order opens.
		Loopback server = new Loopback(ONE_ITEM);
		try {
			RechargeVoiceActivity recharge = open(RechargeVoiceActivity.class, fromMine(R.id.user_mine_recharge_Ll));
			Loopback.nextStarted(recharge);
			ListView tags = (ListView) recharge.findViewById(R.id.yh_pay_voice_silver_lv);
			// Row 0's view is built straight from the adapter, so the click does not depend on the
			// ListView having laid out any children.
			tags.getAdapter().getView(0, null, tags).findViewById(R.id.finance_recharge_voice_item_price_btn)
					.performClick();
			Intent next = Loopback.nextStarted(recharge);
			assertScreen(PayActivity1.class, next);
			server.answer = PLAIN;
			PayActivity1 pay = open(PayActivity1.class, next);
			ListView list = (ListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			// The terms link is looked up in the pay list's last adapter row, at index getCount()
			// - 1.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
					.findViewById(R.id.yh_pay_main_terms_tx).performClick();
			// The terms screen is read directly from the shadow, with no wait for a server answer.
			next = shadowOf(pay).getNextStartedActivity();
			assertScreen(TermsServiceActivity.class, next);
			TermsServiceActivity terms = open(TermsServiceActivity.class, next);
			assertEquals(terms.getString(R.string.terms_service_content),
					((TextView) terms.findViewById(R.id.terms_service_content_tv)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(shadows = WeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
	public void paidRechargeFromEarningCoinsShowsTheAnsweredBalanceAndTheMiniProgramStillLaunches() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			GainFcionActivity gain = open(GainFcionActivity.class, fromMine(R.id.user_mine_gain_fcion_rl));
			gain.findViewById(R.id.task_recharge_silver_btn).performClick();
			// This uses an ActivityController instead of open() so the same recharge screen can be
			// paused before the payment and resumed after it.
			ActivityController<RechargeVoiceActivity> control = Robolectric.buildActivity(RechargeVoiceActivity.class,
					shadowOf(gain).getNextStartedActivity()).setup();
			Loopback.nextStarted(control.get());
			ListView tags = (ListView) control.get().findViewById(R.id.yh_pay_voice_silver_lv);
			tags.getAdapter().getView(0, null, tags).findViewById(R.id.finance_recharge_voice_item_price_btn)
					.performClick();
			Intent next = Loopback.nextStarted(control.get());
			server.answer = PLAIN;
			// The recharge screen goes to the background while the pay order is in front; the
			// resume() further down brings it back to ask for the balance.
			control.pause();
			PayActivity1 pay = open(PayActivity1.class, next);
			// the Alipay order is paid: the pay-done broadcast marks the recharge done
			server.answer = "{\"\":0,\"coins\":5,\"balance\":30}";
			// This arms the payment SDK's test hook with a success result, so the order reports
			// paid without a real payment; the finally block resets the hook to null so later
			// tests do not inherit it.
			PayTask.answerPaidForTest("resultStatus={9000};memo={};result={}", null);
			ExpandableListView list = (ExpandableListView) pay.findViewById(R.id.yh_pay_main_yypay_lv);
			int before = server.requests.size();
			// WeChat is installed: its row comes first, then Alipay's
			list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
			// Waits up to 50 rounds for two more requests than were counted before the click;
			// nothing fails here if they never arrive, because the later assertions catch it.
			for (int i = 0; i < 50 && server.requests.size() < before + 2; i++) {
				SettingJobsTest.idle(100);
			}
			// a user who has paid is still sent to the mini program
			server.answer = "{\"\":0,\"appId\":\"wx5f2c\",\"userName\":\"gh_3a1b\",\"path\":\"pages/pay\"}";
			// The mini program screen reads the answer set just above, and its userName must reach
			// the shadowed WeChat API.
			LaunchMiniProActivity mini = QuickPayJobsTest.miniProgram();
			mini.findViewById(R.id.yh_launch_mini_pro_btn).performClick();
			Loopback.nextStarted(mini);
			assertEquals("gh_3a1b", ((WXLaunchMiniProgram.Req) WeChat.sent).userName);
			// back on the recharge screen, it asks the balance and shows the answer
			server.answer = "{\"\":0,\"coins\":5,\"balance\":30}";
			control.resume();
			TextView balance = (TextView) control.get().findViewById(R.id.yh_pay_voice_balance_silver_tv);
			// This polls until the balance reads "30" or 50 rounds pass; the assertion below then
			// reports any mismatch.
			for (int i = 0; i < 50 && !"30".equals(balance.getText().toString()); i++) {
				SettingJobsTest.idle(100);
			}
			assertEquals("30", balance.getText().toString());
		} finally {
			// The paid hook is cleared even when the test fails.
			PayTask.answerPaidForTest(null, null);
			server.stop();
		}
	}

	@Test
	public void prepaidBillOrdersAConfirmedMobileNumber() throws Exception {
		Loopback server = new Loopback(PLAIN);
		try {
			PrepaidActivity prepaid = open(PrepaidActivity.class, fromMine(R.id.user_mine_prepaid_rl));
			Loopback.nextStarted(prepaid);
			// The request count taken here proves that the short number below sends nothing.
			int before = server.requests.size();
			// a number that is not a mobile number sends no order
			((EditText) prepaid.findViewById(R.id.prepaid_phone_et)).setText("1380000");
			prepaid.findViewById(R.id.prepaid_bill_btn).performClick();
			assertEquals(before, server.requests.size());
			((EditText) prepaid.findViewById(R.id.prepaid_phone_et)).setText("13800000000");
			prepaid.findViewById(R.id.prepaid_bill_btn).performClick();
			// An order goes out only after the confirm button in the latest dialog is clicked;
			// answered then waits for the screen to finish.
			ShadowDialog.getLatestDialog().findViewById(R.id.date_prompt_confirm_btn).performClick();
			answered(prepaid);
			assertEquals("13800000000", sent(server, "phone"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void prepaidBillNamesScrollOnlyWhileTheScreenIsOpen() throws Exception {
		// one bill name to scroll through
		Loopback server = new Loopback(ONE_ITEM);
		try {
			ActivityController<PrepaidActivity> prepaid = Robolectric.buildActivity(PrepaidActivity.class,
					fromMine(R.id.user_mine_prepaid_rl)).setup();
			// The private field is read by reflection, so renaming scrollTimer breaks this test.
			Field scrollTimer = PrepaidActivity.class.getDeclaredField("scrollTimer");
			scrollTimer.setAccessible(true);
			// The timer appears only after asynchronous work, so this polls up to 100 rounds, each
			// advancing the looper 100 ms and sleeping 20 ms of real time.
			for (int i = 0; i < 100 && scrollTimer.get(prepaid.get()) == null; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			Timer timer = (Timer) scrollTimer.get(prepaid.get());
			// This runs the full teardown so that onPause, onStop and onDestroy all get their
			// chance to cancel the timer.
			prepaid.pause().stop().destroy();
			// closed, the screen's timer takes no more turns
			try {
				// java.util.Timer.schedule throws IllegalStateException once the timer is
				// cancelled, so reaching fail() means the timer is still live. If the field stayed
				// null, this call throws a NullPointerException instead.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 0);
				fail("the scroll timer outlives its screen");
			} catch (IllegalStateException cancelled) {
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void prepaidBillOffersVipAndEvents() throws Exception {
		Loopback server = new Loopback(PLAIN);
		try {
			PrepaidActivity prepaid = open(PrepaidActivity.class, fromMine(R.id.user_mine_prepaid_rl));
			Loopback.nextStarted(prepaid);
			prepaid.findViewById(R.id.prepaid_details_tx).performClick();
			// The event details screen is read straight from the shadow, with no wait for the
			// server.
			Intent next = shadowOf(prepaid).getNextStartedActivity();
			assertScreen(EventDetailsActivity.class, next);
			open(EventDetailsActivity.class, next);
			prepaid.findViewById(R.id.prepaid_vip_btn).performClick();
			next = shadowOf(prepaid).getNextStartedActivity();
			assertScreen(VipRenewActivity.class, next);
			// The renew screen's package list is filled from ONE_ITEM, so row 0 exists.
			server.answer = ONE_ITEM;
			VipRenewActivity renew = open(VipRenewActivity.class, next);
			Loopback.nextStarted(renew);
			ListView packages = (ListView) renew.findViewById(R.id.vip_renew_package_lv);
			// Here the row view itself takes the click, not a button inside it.
			packages.getAdapter().getView(0, null, packages).performClick();
			assertScreen(PayActivity1.class, Loopback.nextStarted(renew));
		} finally {
			server.stop();
		}
	}

	@Test
	public void savedCouponIsOfferedOnNearbyAndLeadsToVip() throws Exception {
		Loopback server = new Loopback(PLAIN);
		try {
			// The intent this returns is thrown away.
			fromMine(R.id.user_mine_vip_Ll);
			// The coupon cache is saved before Nearby opens so that Nearby can find it as it
			// starts.
			GainCouponActivity.saveCouponCache("{\"\":5}");
			NearbyActivity nearby = open(NearbyActivity.class, new Intent());
			// a user with no place yet picks the region first
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_user_login_dialog_sure_btn).performClick();
			Intent next = Loopback.nextStarted(nearby);
			assertScreen(GainCouponActivity.class, next);
			GainCouponActivity coupon = open(GainCouponActivity.class, next);
			coupon.findViewById(R.id.yh_pay_coupon_gain).performClick();
			assertScreen(VipActivity.class, Loopback.nextStarted(coupon));
		} finally {
			server.stop();
		}
	}
}
