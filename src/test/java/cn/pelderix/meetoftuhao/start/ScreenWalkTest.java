/*
 * Walks the app's first screens by simulated touch and checks each control on the way. Each
 * control is checked for being shown, sized and on screen, and for taking a press at its middle.
 * touch() presses a list of controls but clicks only the last one. That click starts the next
 * screen, which next() then checks and opens. A Loopback server runs only until the screen after
 * login opens, so the tab screens are reached with it stopped.
 */
package cn.pelderix.meetoftuhao.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The walk from the start by touch on a phone of 360 by 740 dp: each control on the way shows, lies on the screen
 * with a size and takes a touch at its middle; the touches on the login, the login button and the tabs lead on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	/** Touches each control at its middle (scrolled into view), and taps the last one. */
	static void touch(Activity activity, int... ids) {
		// Touches go through the decor view so that normal hit-testing decides which view gets
		// them, and its size is the screen bound used in the check below.
		View root = activity.getWindow().getDecorView();
		for (int i = 0; i < ids.length; i++) {
			View view = activity.findViewById(ids[i]);
			String name = activity.getResources().getResourceEntryName(ids[i]);
			assertTrue(name + " is not shown", view.isShown());
			// The immediate request scrolls any scrolling parents so the whole view is visible,
			// and idling the looper lets that scroll and layout finish before the location is
			// read.
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			ShadowLooper.idleMainLooper();
			int[] at = new int[2];
			// Window coordinates match what the decor view's dispatchTouchEvent expects, since the
			// decor view fills the window.
			view.getLocationInWindow(at);
			assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
			assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
					&& at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
			// For example, a view at (20, 100) that is 80 by 40 px is touched at (60, 120).
			float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
			long now = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			// Views inside a scrolling parent show their pressed state only after a short tap
			// delay, so time is advanced before isPressed is checked.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			assertTrue(name + " is not reached by a touch", view.isPressed());
			// Every control but the last is cancelled, so it is pressed but never clicked; only
			// the final ACTION_UP clicks and can start another screen.
			int end = i == ids.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL;
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, end, x, y, 0));
		}
	}

	/**
	 * Takes the intent that the from screen started, checks that it targets the expected activity,
	 * and opens that activity with the same intent.
	 */
	static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent next = Loopback.nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return StartTest.open(expected, next);
	}

	@Test
	public void eachControlOnTheWayFromTheStartShowsAndTakesATouch() throws Exception {
		// The stop in the finally block runs even if an assertion fails, so the server never
		// outlives the login part.
		Loopback server = new Loopback("{\"\":0}");
		Activity screen;
		try {
			screen = StartTest.launch();
			touch(screen, R.id.yh_user_regist_btn_girl, R.id.yh_user_regist_btn_boy, R.id.yh_user_regist_agreement,
					R.id.yh_user_regist_login);
			screen = next(screen, LoginActivity.class);
			((EditText) screen.findViewById(R.id.login_phone_et)).setText("13800000000");
			((EditText) screen.findViewById(R.id.login_password_et)).setText("secret");
			// login_btn comes last so that it alone is clicked, after both fields are filled.
			touch(screen, R.id.login_back_ly, R.id.login_phone_et, R.id.login_password_et, R.id.login_btn);
			screen = next(screen, NearbyActivity.class);
		} finally {
			server.stop();
		}
		// the tabs as they open with no server: their requests fail
		touch(screen, R.id.main_bottom_city_btn, R.id.main_bottom_btn2, R.id.main_bottom_btn3,
				R.id.main_bottom_btn4, R.id.main_bottom_btn1);
		screen = next(screen, DateListActivity.class);
		touch(screen, R.id.top_segment_left_img_text_ll, R.id.top_center_segment_red_first_rb,
				R.id.top_center_segment_red_second_rb, R.id.top_segment_right_img, R.id.datelist_publish_date_yue_rl,
				R.id.main_bottom_btn2);
		screen = next(screen, NewsActivity.class);
		touch(screen, R.id.news_title_more, R.id.main_bottom_btn3);
		screen = next(screen, HomeActivity.class);
		touch(screen, R.id.yh_dynamic_main_top_left_search_ly, R.id.yh_dynamic_main_top_right_public_btn,
				R.id.main_bottom_btn4);
		screen = next(screen, MineActivity.class);
		// the first visit's guidance covers the screen until it is touched
		View root = screen.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 370, 0));
		touch(screen, R.id.user_mine_sign_btn, R.id.user_mine_personal_rl, R.id.user_mine_vip_Ll,
				R.id.user_mine_recharge_Ll, R.id.user_mine_gain_fcion_rl, R.id.user_mine_prepaid_rl,
				R.id.user_mine_datemanage_rl, R.id.user_mine_myfriment_rl, R.id.user_mine_identification_Ll,
				R.id.user_mine_phone_rl, R.id.user_mine_contact_rl, R.id.user_mine_account_setting_rl,
				R.id.user_mine_setting_rl, R.id.main_bottom_city_btn);
		// The returned activity is not used; only the intent's target class is checked.
		next(screen, NearbyActivity.class);
	}
}
