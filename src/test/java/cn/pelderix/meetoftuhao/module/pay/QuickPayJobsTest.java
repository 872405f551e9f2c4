package cn.pelderix.meetoftuhao.module.pay;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.ONE_ITEM;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static cn.pelderix.meetoftuhao.module.pay.RechargeJobsTest.assertScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** G3 quick recharge, the embedded page it opens (G7), and the WeChat mini-program page (G8). */
@RunWith(RobolectricTestRunner.class)
public class QuickPayJobsTest {

	/** The server's config and the visited user are statics: leave them as the next test expects. */
	@After
	public void resetConfig() {
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.partnerUser = null;
	}

	/** The quick recharge of a logged-in user, as the call screen's recharge control starts it (extra "" = 1). */
	static QuickPayFcoinActivity quickPay() throws Exception {
		JsonBeanParser.applyConfig(new JSONObject("{\"\":1}"), false);
		fromMine(R.id.user_mine_vip_Ll);
		QuickPayFcoinActivity quick = open(QuickPayFcoinActivity.class,
				new Intent(MyApplication.getInstance2(), QuickPayFcoinActivity.class).putExtra("", 1));
		GridView packages = (GridView) quick.findViewById(R.id.quick_pay_fcoin_type_gv);
		for (int i = 0; i < 100 && packages.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return quick;
	}

	@Test
	public void quickRechargeListsPackagesAndSendsALinkAnswerToTheEmbeddedPage() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			QuickPayFcoinActivity quick = quickPay();
			assertEquals(1, ((GridView) quick.findViewById(R.id.quick_pay_fcoin_type_gv)).getAdapter().getCount());
			// the channel switches share the blanked key with the package list: the list answer turns both off
			assertEquals(View.GONE, quick.findViewById(R.id.quick_pay_type_alipay_fl).getVisibility());
			assertEquals(View.GONE, quick.findViewById(R.id.quick_pay_type_wechatpay_fl).getVisibility());
			// the Alipay control as it would start the order: the server's -1 answer sends the user to its page
			server.answer = "{\"\":-1}";
			quick.findViewById(R.id.quick_pay_type_alipay_fl).performClick();
			Intent next = Loopback.nextStarted(quick);
			assertScreen(EmbedHtmlActivity.class, next);
			ActivityController<EmbedHtmlActivity> control = Robolectric.buildActivity(EmbedHtmlActivity.class, next).setup();
			EmbedHtmlActivity page = control.get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			// the page loads the link the server answered
			assertEquals("-1", shadowOf(web).getLastLoadedUrl());
			// a link followed in the page goes to the system (the pay-app prefix is blanked, so every link does)
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/h5");
			assertEquals("https://pay.example/h5", shadowOf(page).getNextStartedActivity().getDataString());
			control.pause().resume();
			assertTrue(page.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unpaidAlipayReportsNothingAndWeChatIsMissing() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			QuickPayFcoinActivity quick = quickPay();
			server.answer = "{\"\":{}}";
			quick.findViewById(R.id.quick_pay_type_alipay_fl).performClick();
			Loopback.nextStarted(quick);
			int before = server.requests.size();
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// the stand-in answers unpaid: no pay-done broadcast, no report, the page stays
			assertEquals(before, server.requests.size());
			assertFalse(quick.isFinishing());
			Thread.sleep(1600);
			quick.findViewById(R.id.quick_pay_type_wechatpay_fl).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(before, server.requests.size());
			assertTrue(ShadowToast.shownToastCount() > 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void closingAsksToStayOrLeave() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			QuickPayFcoinActivity quick = quickPay();
			quick.findViewById(R.id.quick_pay_fcoin_close_iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_dialog_stay_btn).performClick();
			assertFalse(quick.isFinishing());
			quick.findViewById(R.id.quick_pay_fcoin_close_iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_dialog_exit_btn).performClick();
			assertTrue(quick.isFinishing());
		} finally {
			server.stop();
		}
	}

	/** Nothing in the tree starts this page: it is opened with the user extra its onCreate reads. */
	static LaunchMiniProActivity miniProgram() {
		return open(LaunchMiniProActivity.class, new Intent(MyApplication.getInstance2(), LaunchMiniProActivity.class)
				.putExtra("", MyApplication.currentUser));
	}

	@Test
	public void miniProgramIsAskedForOnceThenThePageJustCloses() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			fromMine(R.id.user_mine_vip_Ll);
			LaunchMiniProActivity mini = miniProgram();
			assertEquals(View.VISIBLE, mini.findViewById(R.id.yh_launch_mini_pro_rl).getVisibility());
			int before = server.requests.size();
			mini.findViewById(R.id.yh_launch_mini_pro_btn).performClick();
			Loopback.nextStarted(mini);
			// the answer names a mini program: the WeChat SDK is asked to open it, and the page closes
			assertEquals(before + 1, server.requests.size());
			assertTrue(mini.isFinishing());

			mini = miniProgram();
			mini.findViewById(R.id.yh_launch_mini_pro_pro_btn).performClick();
			Loopback.nextStarted(mini);
			assertEquals(before + 1, server.requests.size());
			assertTrue(mini.isFinishing());
		} finally {
			server.stop();
		}
	}
}
