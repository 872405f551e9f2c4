/*
 * Starts the app as a launcher would and follows the first screens. It runs from LoadingActivity
 * through its bottom panel to either the terms screen, or the login screen and then
 * NearbyActivity. open builds each activity through setup and prints its simple name, so the run
 * shows the path of screens. launch adds the timing LoadingActivity needs before its panel is
 * checked. Each next screen is built from the intent the previous click started.
 */
package cn.pelderix.meetoftuhao.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start as a launcher starts it: MyApplication, then LoadingActivity, then the screens it reaches
 * (each printed as "screen: ...").
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Generic so callers get the activity's own type back without a cast; setup runs the lifecycle
	 * through resume.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	static LoadingActivity launch() {
		LoadingActivity loading = open(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// the permissions asked after 500 ms are granted, and the location and its 5 s timer run
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The permission result is delivered by calling the callback directly with request code 4
		// and empty permission and result arrays.
		loading.onRequestPermissionsResult(4, new String[0], new int[0]);
		// Seven seconds of idling covers the five-second timer with two to spare.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		return loading;
	}

	@Test
	public void newUserGetsTheRegisterOrLoginPanelAndItsAgreement() throws Exception {
		LoadingActivity loading = launch();
		// After launch the bottom register-or-login panel is visible, and its agreement link
		// starts TermsServiceActivity.
		assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_bottom_rl).getVisibility());
		loading.findViewById(R.id.yh_user_regist_agreement).performClick();
		Intent next = Loopback.nextStarted(loading);
		assertEquals(TermsServiceActivity.class.getName(), next.getComponent().getClassName());
		TermsServiceActivity terms = open(TermsServiceActivity.class, next);
		String shown = ((TextView) terms.findViewById(R.id.terms_service_content_tv)).getText().toString();
		// The agreement screen's text must begin with "The registration agreement".
		assertTrue(shown.startsWith("The registration agreement"));
	}

	@Test
	public void savedUserLogsInFromThePanelAndReachesNearby() throws Exception {
		Loopback server = new Loopback("{\"\":0}");
		try {
			LoadingActivity loading = launch();
			loading.findViewById(R.id.yh_user_regist_login).performClick();
			Intent next = Loopback.nextStarted(loading);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

			LoginActivity login = open(LoginActivity.class, next);
			((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000000");
			((EditText) login.findViewById(R.id.login_password_et)).setText("secret");
			// Logging in with the typed phone and password against the Loopback answer must start
			// NearbyActivity and set MyApplication.currentUser.
			login.findViewById(R.id.login_btn).performClick();
			next = Loopback.nextStarted(login);
			assertEquals(NearbyActivity.class.getName(), next.getComponent().getClassName());
			assertNotNull(MyApplication.currentUser);

			// Building Nearby from the login's intent checks that the screen opens with the new
			// user.
			open(NearbyActivity.class, next);
		} finally {
			server.stop();
		}
	}
}
