/*
 * Redeems a code from Mine against the Loopback server. An empty code gets a toast and leaves the
 * request count unchanged. A filled code sends exactly one request, and its screen finishes. Mine
 * is paused while the redeem screen is on top and resumed at the end, after which it shows the
 * balance from the answer.
 */
package cn.pelderix.meetoftuhao.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.setting.SettingJobsTest;
import cn.pelderix.meetoftuhao.module.user.activity.ExchangeCodeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A redeem code from the Mine tab; an empty code gives a toast and asks nothing. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeJobTest {

	@Test
	public void codeIsRedeemedIntoTheBalanceShownOnMineAndAnEmptyOneIsRefused() throws Exception {
		Loopback server = new Loopback("{\"\":0,\"balance\":50}");
		try {
			AccountJobsTest.loggedIn();
			ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class, new Intent()).setup();
			ExchangeCodeActivity exchange = SettingJobsTest.open(mine.get(), R.id.user_mine_exchange_code_rl,
					ExchangeCodeActivity.class);
			// Pausing Mine here lets resume() below run its resume step again, after which the
			// balance view reads 50.
			mine.pause();
			// Counting from here keeps the requests Mine made while opening out of both checks.
			int before = server.requests.size();
			exchange.findViewById(R.id.yh_user_exchange_code_btn).performClick();
			assertTrue(ShadowToast.shownToastCount() > 0);
			assertEquals(before, server.requests.size());

			((EditText) exchange.findViewById(R.id.yh_user_exchange_code_et)).setText("GIFT2024");
			exchange.findViewById(R.id.yh_user_exchange_code_btn).performClick();
			// Up to 50 rounds of 100 ms looper time plus 20 ms of real sleep let the answer arrive
			// and the screen finish.
			for (int i = 0; i < 50 && !exchange.isFinishing(); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertEquals(before + 1, server.requests.size());
			assertTrue(exchange.isFinishing());
			// back on Mine, the balance the redeem answered is shown
			mine.resume();
			assertEquals("50", ((TextView) mine.get().findViewById(R.id.user_mine_fcoin_tx)).getText().toString());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}
