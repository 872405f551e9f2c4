package cn.pelderix.meetoftuhao.module.user;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.PLAIN;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.user.activity.ExchangeCodeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** G10: a redeem code from the Mine tab; an empty code gives a toast and asks nothing. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeJobTest {

	@Test
	public void codeIsRedeemedAndAnEmptyOneIsRefused() throws Exception {
		Loopback server = new Loopback(PLAIN);
		try {
			ExchangeCodeActivity exchange = open(ExchangeCodeActivity.class, fromMine(R.id.user_mine_exchange_code_rl));
			int before = server.requests.size();
			exchange.findViewById(R.id.yh_user_exchange_code_btn).performClick();
			assertTrue(ShadowToast.shownToastCount() > 0);
			assertEquals(before, server.requests.size());

			((EditText) exchange.findViewById(R.id.yh_user_exchange_code_et)).setText("GIFT2024");
			exchange.findViewById(R.id.yh_user_exchange_code_btn).performClick();
			for (int i = 0; i < 50 && !exchange.isFinishing(); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertEquals(before + 1, server.requests.size());
			assertTrue(exchange.isFinishing());
		} finally {
			server.stop();
		}
	}
}
