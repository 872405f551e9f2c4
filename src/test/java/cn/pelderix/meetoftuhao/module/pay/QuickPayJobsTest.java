package cn.pelderix.meetoftuhao.module.pay;

import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.ONE_ITEM;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.fromMine;
import static cn.pelderix.meetoftuhao.module.pay.PayJobsTest.open;
import static cn.pelderix.meetoftuhao.module.pay.RechargeJobsTest.assertScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Quick recharge, the embedded page it opens, and the WeChat mini-program page (G8). */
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
		// The config is applied before the screens open, so the quick recharge reads it.
		JsonBeanParser.applyConfig(new JSONObject("{\"\":1}"), false);
		// Called only to log the test user in; the returned intent is ignored.
		fromMine(R.id.user_mine_vip_Ll);
		QuickPayFcoinActivity quick = open(QuickPayFcoinActivity.class,
				new Intent(MyApplication.getInstance2(), QuickPayFcoinActivity.class).putExtra("", 1));
		GridView packages = (GridView) quick.findViewById(R.id.quick_pay_fcoin_type_gv);
		// The package grid gets its adapter only once the package list arrives, so this polls up
		// to 100 rounds, about 2 s of real sleep, instead of waiting a fixed time.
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
			// ONE_ITEM's single list item gives exactly one package.
			assertEquals(1, ((GridView) quick.findViewById(R.id.quick_pay_fcoin_type_gv)).getAdapter().getCount());
			// the pay config turns no channel off: both are shown
			assertEquals(View.VISIBLE, quick.findViewById(R.id.quick_pay_type_alipay_fl).getVisibility());
			assertEquals(View.VISIBLE, quick.findViewById(R.id.quick_pay_type_wechatpay_fl).getVisibility());
			// the Alipay row sends its order; the server's -1 answer sends the user to the page it names
			server.answer = "{\"\":-1,\"url\":\"https://pay.example/order\"}";
			quick.findViewById(R.id.quick_pay_type_alipay_fl).performClick();
			Intent next = Loopback.nextStarted(quick);
			// The Alipay order carries channel 1's code as its cardType.
			assertEquals(PayActivity1.getChannelCode(1), server.sent("cardType").getInt("cardType"));
			assertScreen(EmbedHtmlActivity.class, next);
			// The controller is kept so the page can be paused and resumed below.
			ActivityController<EmbedHtmlActivity> control = Robolectric.buildActivity(EmbedHtmlActivity.class, next).setup();
			EmbedHtmlActivity page = control.get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals("https://pay.example/order", shadowOf(web).getLastLoadedUrl());
			// a link followed in the page goes to the system (the pay-app prefix is blanked, so every link does)
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/h5");
			assertEquals("https://pay.example/h5", shadowOf(page).getNextStartedActivity().getDataString());
			// Coming back after the link went to the system finishes the page.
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
			// Counted after the order is sent, so only requests that follow the Alipay result are
			// compared.
			int before = server.requests.size();
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// the stand-in answers unpaid: no pay-done broadcast, no report, the page stays
			assertEquals(before, server.requests.size());
			assertFalse(quick.isFinishing());
			// The real wait keeps the WeChat tap from being taken as a repeat of the Alipay tap.
			Thread.sleep(1600);
			// Without the WeChat shadow no WeChat app is found, so no order is sent and a toast is
			// shown instead.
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
			// Stay only closes the dialog; the next close tap opens it again.
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_dialog_stay_btn).performClick();
			assertFalse(quick.isFinishing());
			quick.findViewById(R.id.quick_pay_fcoin_close_iv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_dialog_exit_btn).performClick();
			assertTrue(quick.isFinishing());
		} finally {
			server.stop();
		}
	}

	/** The page as the IM's mini-program command opens it, with the sender its onCreate reads. */
	static LaunchMiniProActivity miniProgram() {
		// The extra is the current user, so a login such as fromMine must run first.
		return open(LaunchMiniProActivity.class, new Intent(MyApplication.getInstance2(), LaunchMiniProActivity.class)
				.putExtra("", MyApplication.currentUser));
	}

	/** WeChat's part: the host has no WeChat app, so the request the SDK would hand it is kept here. */
	@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
	public static class WeChat {
		static String appId;
		static String registered;
		static BaseReq sent;

		@Implementation
		protected static IWXAPI createWXAPI(Context context, String appId) {
			// sent is cleared on every createWXAPI so a request from an earlier screen is not read
			// as this one's; registered is not cleared.
			WeChat.appId = appId;
			sent = null;
			// Every call on the proxy answers true, so the screen's boolean checks pass. Only
			// registerApp's id and sendReq's request are kept.
			return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
					(proxy, method, args) -> {
						if (method.getName().equals("registerApp")) {
							registered = (String) args[0];
						} else if (method.getName().equals("sendReq")) {
							sent = (BaseReq) args[0];
						}
						return true;
					});
		}

		/** The pay request that reached WeChat once the order's answer came back. */
		static PayReq payRequest() throws InterruptedException {
			// Polls up to 50 rounds for the order's answer, then returns whatever was sent, which
			// may be null or a non-pay request.
			for (int i = 0; i < 50 && !(sent instanceof PayReq); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			return (PayReq) sent;
		}
	}

	/** A WeChat order's answer: the pay request WeChat is handed. */
	static final String WECHAT_ORDER = "{\"\":0,\"orderNo\":\"A1\",\"payInfo\":{\"appid\":\"wx5f2c\",\"partnerid\":\"1900\","
			+ "\"prepayid\":\"wx1211\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1765400000\",\"sign\":\"s1\"}}";
	/** A WeChat order's answer that sends the user to WeChat's H5 pay page. */
	static final String WECHAT_H5_ORDER = "{\"\":0,\"payInfo\":{\"type\":\"h5\",\"url\":\"https://pay.example/h5\","
			+ "\"referer\":\"https://shop.example/\"}}";

	/** The embedded page an H5 answer opened shows the answered link with its referer. */
	static void assertH5Page(Intent next) {
		assertScreen(EmbedHtmlActivity.class, next);
		WebView web = (WebView) open(EmbedHtmlActivity.class, next).findViewById(R.id.webview);
		assertEquals("https://pay.example/h5", shadowOf(web).getLastLoadedUrl());
		// The referer from WECHAT_H5_ORDER must be sent as the Referer header with the page load.
		assertEquals("https://shop.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
	}

	@Test
	@Config(shadows = WeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
	public void weChatAnswerReachesWeChatOrItsH5Page() throws Exception {
		Loopback server = new Loopback(ONE_ITEM);
		try {
			QuickPayFcoinActivity quick = quickPay();
			server.answer = WECHAT_ORDER;
			quick.findViewById(R.id.quick_pay_type_wechatpay_fl).performClick();
			assertEquals("wx1211", WeChat.payRequest().prepayId);
			assertEquals("wx5f2c", WeChat.registered);
			assertEquals(PayActivity1.getChannelCode(2), server.sent("cardType").getInt("cardType"));

			server.answer = WECHAT_H5_ORDER;
			Thread.sleep(1600);
			quick.findViewById(R.id.quick_pay_type_wechatpay_fl).performClick();
			assertH5Page(Loopback.nextStarted(quick));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(shadows = WeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
	public void miniProgramIsAskedForOnceThenThePageJustCloses() throws Exception {
		// Every request gets this answer, which names the app id, user name and path the launch
		// request must carry.
		Loopback server = new Loopback("{\"\":0,\"appId\":\"wx5f2c\",\"userName\":\"gh_3a1b\",\"path\":\"pages/pay\"}");
		try {
			fromMine(R.id.user_mine_vip_Ll);
			LaunchMiniProActivity mini = miniProgram();
			assertEquals(View.VISIBLE, mini.findViewById(R.id.yh_launch_mini_pro_rl).getVisibility());
			int before = server.requests.size();
			mini.findViewById(R.id.yh_launch_mini_pro_btn).performClick();
			Loopback.nextStarted(mini);
			// the answer names a mini program: WeChat is asked to open it, and the page closes
			assertEquals(before + 1, server.requests.size());
			assertEquals("wx5f2c", WeChat.appId);
			assertEquals("gh_3a1b", ((WXLaunchMiniProgram.Req) WeChat.sent).userName);
			assertEquals("pages/pay", ((WXLaunchMiniProgram.Req) WeChat.sent).path);
			assertTrue(mini.isFinishing());

			// A second page whose other button is tapped sends no request: the count stays at
			// before + 1 and the page still closes.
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
