package cn.pelderix.meetoftuhao.module.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.module.date.activity.*;
import cn.pelderix.meetoftuhao.module.date.datelist.DateListFragment;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The date jobs (issue 12, JOBS.md §2 D), each from the screen a user reaches it from. */
@RunWith(RobolectricTestRunner.class)
public class DateJobsTest {

	private Loopback server;

	@Before
	public void logIn() throws Exception {
		server = new Loopback("{\"\":0}");
		// a user who is not VIP (age 0): the VIP gates stay in force
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":0}"));
		MyApplication.saveUserData();
	}

	@After
	public void stop() {
		server.stop();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	static Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The stored city and location: one pref under the blank key, which holds whatever was written last. The region
	 * dialog can't set it here: its city table is an asset whose name is blanked.
	 */
	static void storedCity() {
		PrefsStore.putString(Strings.text(""), "1");
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
	}

	@Test
	public void d1DateTabListsCityDatesAndThemes() throws Exception {
		Activity nearby = open(NearbyActivity.class, new Intent());
		Intent next = click(nearby, R.id.main_bottom_btn1);
		storedCity();
		DateListActivity tab = open(DateListActivity.class, next);
		settle();
		// no city dates: the empty text shows (a listed date can't render here: its colours are blanked literals)
		assertEquals(View.VISIBLE, tab.findViewById(R.id.date_lv_nullTx).getVisibility());

		// the themes page, refreshed by tapping the date tab again: one theme, and tapping it opens its detail
		tab.findViewById(R.id.top_center_segment_red_second_rb).performClick();
		server.answer = "{\"\":{\"\":[{\"\":1}]}}";
		Thread.sleep(600);
		tab.findViewById(R.id.main_bottom_btn1).performClick();
		settle();
		ListView themes = (ListView) tab.findViewById(R.id.topics_lv);
		assertEquals(View.GONE, tab.findViewById(R.id.topics_lv_nullTx).getVisibility());
		themes.getChildAt(themes.getHeaderViewsCount()).performClick();
		ShadowLooper.idleMainLooper();
		next = shadowOf(tab).getNextStartedActivity();
		assertEquals(DateThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		open(DateThemeDetailActivity.class, next);
		settle();
	}

	static DateListActivity dateTab() throws Exception {
		Intent next = click(open(NearbyActivity.class, new Intent()), R.id.main_bottom_btn1);
		storedCity();
		return open(DateListActivity.class, next);
	}

	static void set(Object target, String field, Object value) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	public void d2CreateDateGoesToPaidCreateAndPays() throws Exception {
		DateListActivity tab = dateTab();
		Intent next = click(tab, R.id.datelist_publish_date_yue_rl);
		CreateDateActivity create = open(CreateDateActivity.class, next);
		create.findViewById(R.id.yh_date_createdate_submit_btn).performClick();
		assertNotNull(ShadowToast.getLatestToast());

		create.findViewById(R.id.yh_date_createdate_type_tx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.createdate_type_dining_tx).performClick();
		create.findViewById(R.id.yh_date_createdate_time_tx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yh_date_time_select_confirm_btn).performClick();
		((EditText) create.findViewById(R.id.yh_date_createdate_title_et)).setText("dinner");
		((EditText) create.findViewById(R.id.yh_date_createdate_address_et)).setText("here");
		// the cost and sex pickers (TypeListDialog) can't draw here: their colours are blanked literals
		Object form = field(create, "createDate");
		set(form, "costType", 1);
		set(form, "gender", 1);
		next = click(create, R.id.yh_date_createdate_submit_btn);
		// no free creations left: the paid page
		assertEquals(ChargeCreateDateActivity.class.getName(), next.getComponent().getClassName());

		MyApplication.userConfig.setCreateDatePrice(5);
		ChargeCreateDateActivity charge = open(ChargeCreateDateActivity.class, next);
		assertEquals("5", text(charge, R.id.yh_date_charge_createdate_actualpay_num_tx));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());
		charge.findViewById(R.id.yh_date_charge_createdate_payorcharge_btn).performClick();
		next = Loopback.nextStarted(charge);
		assertEquals(CreateDateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, MyApplication.userConfig.getCreatedCount());
	}

	static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void d2DeductibleAndPayOrRechargeOrVip() throws Exception {
		MyApplication.userConfig.setCreateDatePrice(5);
		// bonus 23 covers 2 coins of the 5; coins 2 are enough for neither 5 nor 3
		MyApplication.currentUser.setBonusBalance(23.0);
		MyApplication.currentUser.setCoinBalance(2.0);
		ChargeCreateDateActivity charge = open(ChargeCreateDateActivity.class, new Intent());
		assertEquals("2", text(charge, R.id.yh_date_charge_createdate_deductible_coin_tx));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_balance_low_tx).getVisibility());
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());
		charge.findViewById(R.id.yh_date_charge_createdate_open_vip_tx).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());

		// bonus 100 covers the whole price; 5 coins pay it; a VIP sees no VIP offer
		MyApplication.currentUser.setBonusBalance(100.0);
		MyApplication.currentUser.setCoinBalance(5.0);
		MyApplication.currentUser.setAge(20);
		charge = open(ChargeCreateDateActivity.class, new Intent());
		assertEquals("5", text(charge, R.id.yh_date_charge_createdate_deductible_coin_tx));
		assertEquals(View.GONE, charge.findViewById(R.id.yh_date_charge_createdate_balance_low_tx).getVisibility());
		assertEquals(View.GONE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());
	}

	/** The plain intent the list screens start a date's pages with; the date is named in the prefs ("" = held locally). */
	static Intent dateIntent() {
		PrefsStore.putString(Strings.text(""), Strings.text(""));
		return new Intent();
	}

	@Test
	public void d3DateDetailOpensFromAList() throws Exception {
		DetailTestActivitiy detail = open(DetailTestActivitiy.class, dateIntent());
		settle();
		assertNotNull(detail.findViewById(R.id.listview));
	}

	@Test
	public void d4ReplyScreensAndTheirGates() throws Exception {
		FreeReplyDateActivity free = open(FreeReplyDateActivity.class, dateIntent());
		settle();
		// a voice under a second is refused
		shadowOf(free.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View record = free.findViewById(R.id.date_replydate_record_btn);
		ShadowToast.reset();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNotNull(ShadowToast.getLatestToast());
		// paid reply: a non-VIP sees the VIP offer
		MyApplication.userConfig.setReplyLimitLevel(1);
		ChargeReplyDateActivity charge = open(ChargeReplyDateActivity.class, dateIntent());
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_replydate_open_vip_rl).getVisibility());
	}

	@Test
	public void d5RepliesToMyDate() throws Exception {
		open(ReplyListActivity.class, dateIntent());
		settle();
	}

	@Test
	public void d6DateManagementFromMine() throws Exception {
		Intent next = click(open(NearbyActivity.class, new Intent()), R.id.main_bottom_btn4);
		MineActivity mine = open(MineActivity.class, next);
		next = click(mine, R.id.user_mine_datemanage_rl);
		assertEquals(CreateDateListActivity.class.getName(), next.getComponent().getClassName());
		CreateDateListActivity mineDates = open(CreateDateListActivity.class, next);
		settle();
		next = click(mineDates, R.id.top_datemanage_replydate_btn);
		assertEquals(ReplyDateListActivity.class.getName(), next.getComponent().getClassName());
		open(ReplyDateListActivity.class, next);
		settle();
	}

	@Test
	public void d7ThemesAndInterests() throws Exception {
		DateListActivity tab = dateTab();
		tab.findViewById(R.id.top_center_segment_red_second_rb).performClick();
		Intent next = click(tab, R.id.datelist_right_mywantgo);
		assertEquals(WantGoActivity.class.getName(), next.getComponent().getClassName());
		open(WantGoActivity.class, next);
		open(DateThemeListActivity.class, new Intent());
		open(SingleThemeActivity.class, new Intent().putExtra(Strings.text(""), "1"));
		open(SameThemeDatesActivity.class, new Intent().putExtra(Strings.text(""), "1"));
		PrefsStore.putString(Strings.text(""), "1");
		open(InterestListActivity.class, new Intent());
		settle();
	}

	@Test
	public void d8DateMap() throws Exception {
		open(DateMapActivity.class, dateIntent());
		settle();
	}

	@Test
	public void d9VipCityDatesAndGiftBenefits() throws Exception {
		open(VipH5DateListActivity.class, new Intent());
		open(GiftbenefitsActivity.class, new Intent());
		settle();
	}

	@Test
	public void d1PricedDateSendsANonVipToVip() throws Exception {
		DateListActivity tab = dateTab();
		settle();
		AppointmentMessage date = new AppointmentMessage();
		date.setPrice(10.0);
		java.lang.reflect.Method apply = DateListFragment.class.getDeclaredMethod("applyAppointment", AppointmentMessage.class);
		apply.setAccessible(true);
		apply.invoke(field(tab, "dateListFragment"), date);
		assertEquals(VipActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
