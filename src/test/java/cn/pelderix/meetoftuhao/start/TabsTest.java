/*
 * Walks the tab bar from NearbyActivity with a saved user. It clicks each of the five tab buttons
 * in turn, checks that the started intent names the paired activity, and builds that activity so
 * the next button is clicked on the new screen. The tabs and screens arrays are paired by index,
 * so they must keep the same length and order.
 */
package cn.pelderix.meetoftuhao.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tab bar: each of the five tabs opens its activity, and each tab screen opens. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Test
	public void eachTabOpensItsActivity() throws Exception {
		// a user as the server sends it (every key is blanked, so each field reads the same value)
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();

		int[] tabs = { R.id.main_bottom_btn1, R.id.main_bottom_btn2, R.id.main_bottom_btn3, R.id.main_bottom_btn4,
				R.id.main_bottom_city_btn };
		Class<?>[] screens = { DateListActivity.class, NewsActivity.class, HomeActivity.class, MineActivity.class,
				NearbyActivity.class };
		// The walk starts on Nearby, and its last tab, the city button, leads back to Nearby.
		Activity current = StartTest.open(NearbyActivity.class, new Intent());
		for (int i = 0; i < tabs.length; i++) {
			current.findViewById(tabs[i]).performClick();
			Intent next = shadowOf(current).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The unchecked cast is needed because screens holds Class<?>; each built screen
			// becomes current, so the next tab is clicked on it.
			current = StartTest.open((Class<? extends Activity>) screens[i], next);
		}
	}
}
