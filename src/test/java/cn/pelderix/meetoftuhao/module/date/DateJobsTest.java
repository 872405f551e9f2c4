package cn.pelderix.meetoftuhao.module.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.bean.AppointmentInfo;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.OrderInfo;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.module.date.activity.*;
import cn.pelderix.meetoftuhao.module.date.adapter.CommentAdapter;
import cn.pelderix.meetoftuhao.module.date.adapter.CommentListAdapter;
import cn.pelderix.meetoftuhao.module.date.view.DateThemeDetailHeader;
import cn.pelderix.meetoftuhao.view.DetailButtomScrollView;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.JsonParser;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The date jobs, each from the screen a user reaches it from. */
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

	/** Two city dates, 50 and 60, by users 005 and 006 (its other blanked keys all read the date's user object). */
	static final String TWO_DATES = "{\"\":[{\"\":{\"\":\"005\",\"nickname\":\"005\",\"userId\":5},\"sendTime\":50},{\"\":{\"\":\"006\",\"nickname\":\"006\",\"userId\":6},\"sendTime\":60}]}";

	/** The row of the date whose owner's name the row shows (the list also holds its header and a theme push per date). */
	static View dateRow(DateListActivity tab, String owner) {
		ListView list = (ListView) tab.findViewById(R.id.date_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.dateList_item_nickName_tx);
			if (name != null && owner.equals(name.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The date tab listing the two dates. */
	DateListActivity listedDates() throws Exception {
		server.answer = TWO_DATES;
		DateListActivity tab = dateTab();
		settle();
		return tab;
	}

	@Test
	public void applyingToAListedDateGreetsItsOwner() throws Exception {
		DateListActivity tab = listedDates();
		assertNotNull(dateRow(tab, "005"));
		// the owner's distance (5 m, read from the key the name shares) shows in km
		assertEquals("0.01", text(dateRow(tab, "005"), R.id.dateList_item_distance_tx));
		server.answer = "{\"\":0}";
		ShadowToast.reset();
		int sent = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "6").size();
		dateRow(tab, "006").findViewById(R.id.dateList_item_date_btn_new).performClick();
		settle();
		// the success toast, and the greeting sent to the date's owner (user 6)
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(sent + 1, RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "6").size());
	}

	@Test
	public void themeDetailAsksForTheTappedThemeAndItsMapShowsItsPlace() throws Exception {
		DateListActivity tab = dateTab();
		// the themes page, refreshed by tapping the date tab again: one theme (id 7), and tapping it opens its detail
		tab.findViewById(R.id.top_center_segment_red_second_rb).performClick();
		server.answer = "{\"\":{\"\":[{\"\":7}]}}";
		Thread.sleep(600);
		tab.findViewById(R.id.main_bottom_btn1).performClick();
		settle();
		ListView themes = (ListView) tab.findViewById(R.id.topics_lv);
		assertEquals(View.GONE, tab.findViewById(R.id.topics_lv_nullTx).getVisibility());
		themes.getChildAt(themes.getHeaderViewsCount()).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(DateThemeDetailActivity.class.getName(), next.getComponent().getClassName());
		// the detail's answer is refused: a want-go tapped in its header still counts
		server.answer = "{\"\":1}";
		DateThemeDetailActivity refused = open(DateThemeDetailActivity.class, next);
		settle();
		View header = ((DateThemeDetailHeader) field(refused, "headerView")).rootView;
		server.answer = "{\"\":0}";
		header.findViewById(R.id.yh_theme_detail_wantgo_img_ll).performClick();
		settle();
		assertEquals("1", text(header, R.id.yh_theme_detail_wantgo_num_tx));
		server.answer = "{\"\":{\"address\":\"Lake Pavilion\",\"latitude\":30.5,\"longitude\":114.25}}";
		DateThemeDetailActivity theme = open(DateThemeDetailActivity.class, next);
		settle();
		assertEquals(7, server.sent("uid").getLong("uid"));
		// from a theme: its map shows the theme's place
		DateMapActivity map = open(DateMapActivity.class, click(theme, R.id.yh_theme_detail_map_btn));
		assertEquals(30.5, (Double) field(map, "latitude"), 0);
		assertEquals(114.25, (Double) field(map, "longitude"), 0);
		assertEquals("Lake Pavilion", text(map, R.id.yh_date_datemap_addr_tx));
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
	public void createDateGoesToPaidCreateAndPays() throws Exception {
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
		Intent paidPage = next;

		MyApplication.userConfig.setCreateDatePrice(5);
		ActivityController<ChargeCreateDateActivity> paid = Robolectric.buildActivity(ChargeCreateDateActivity.class, next).setup();
		ChargeCreateDateActivity charge = paid.get();
		assertEquals("5", text(charge, R.id.yh_date_charge_createdate_actualpay_num_tx));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());
		// no coins: the button recharges and sends no date
		next = click(charge, R.id.yh_date_charge_createdate_payorcharge_btn);
		assertEquals(RechargeVoiceActivity.class.getName(), next.getComponent().getClassName());
		assertNull(server.sent("startTime"));
		// back with 10 coins, it pays and keeps the 5 coins the answer leaves
		MyApplication.currentUser.setCoins(10.0);
		paid.pause().resume();
		server.answer = "{\"\":0,\"coins\":5}";
		charge.findViewById(R.id.yh_date_charge_createdate_payorcharge_btn).performClick();
		next = Loopback.nextStarted(charge);
		assertEquals(CreateDateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, MyApplication.userConfig.getCreatedCount());
		assertEquals(5, MyApplication.currentUser.getCoins(), 0);
		// a second paid date pays with them
		charge = open(ChargeCreateDateActivity.class, paidPage);
		charge.findViewById(R.id.yh_date_charge_createdate_payorcharge_btn).performClick();
		assertEquals(CreateDateActivity.class.getName(), Loopback.nextStarted(charge).getComponent().getClassName());
		// the picker's first day (today) and second time slot (from 12 o'clock) reach the request
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.parse(day.format(new Date())).getTime() + 12 * 3600 * 1000L, server.sent("startTime").getLong("startTime"));
		// a third with a photo picked whose file is gone since: the upload can't start, and the wait ends
		JsonParser.save(Strings.text(""), new File(MyApplication.getInstance2().getFilesDir(), "gone.jpg"));
		charge = open(ChargeCreateDateActivity.class, paidPage);
		charge.findViewById(R.id.yh_date_charge_createdate_payorcharge_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void deductibleAndPayOrRechargeOrVip() throws Exception {
		MyApplication.userConfig.setCreateDatePrice(5);
		// bonus 23 covers 2 coins of the 5; coins 2 are enough for neither 5 nor 3
		MyApplication.currentUser.setBalance(23.0);
		MyApplication.currentUser.setCoins(2.0);
		ChargeCreateDateActivity charge = open(ChargeCreateDateActivity.class, new Intent());
		assertEquals("2", text(charge, R.id.yh_date_charge_createdate_deductible_coin_tx));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_balance_low_tx).getVisibility());
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());
		charge.findViewById(R.id.yh_date_charge_createdate_open_vip_tx).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());

		// bonus 100 covers the whole price; 5 coins pay it; a VIP sees no VIP offer
		MyApplication.currentUser.setBalance(100.0);
		MyApplication.currentUser.setCoins(5.0);
		MyApplication.currentUser.setAge(20);
		charge = open(ChargeCreateDateActivity.class, new Intent());
		assertEquals("5", text(charge, R.id.yh_date_charge_createdate_deductible_coin_tx));
		assertEquals(View.GONE, charge.findViewById(R.id.yh_date_charge_createdate_balance_low_tx).getVisibility());
		assertEquals(View.GONE, charge.findViewById(R.id.yh_date_charge_createdate_open_vip_rl).getVisibility());

		// a bonus and coins with a fractional part count their whole coins
		MyApplication.currentUser.setBalance(23.5);
		MyApplication.currentUser.setCoins(5.5);
		charge = open(ChargeCreateDateActivity.class, new Intent());
		assertEquals("2", text(charge, R.id.yh_date_charge_createdate_deductible_coin_tx));
		assertEquals(View.GONE, charge.findViewById(R.id.yh_date_charge_createdate_balance_low_tx).getVisibility());
	}

	/** The detail of the tapped date of user 006, as the server answers it. */
	DetailTestActivitiy tappedDate() throws Exception {
		DateListActivity tab = listedDates();
		dateRow(tab, "006").performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(DetailTestActivitiy.class.getName(), next.getComponent().getClassName());
		server.answer = "{\"\":{\"\":{\"\":\"006\",\"nickname\":\"006\",\"userId\":6},\"sendTime\":60,"
				+ "\"dateTime\":\"2026-12-24 20:00\",\"latitude\":30.5,\"longitude\":114.25,\"address\":\"Riverside Park\"}}";
		DetailTestActivitiy detail = open(DetailTestActivitiy.class, next);
		settle();
		return detail;
	}

	@Test
	public void tappedDateShowsItsDetail() throws Exception {
		// a user whose profile is complete (an age set) may swipe the page to the side
		MyApplication.currentUser.setAge(20);
		DetailTestActivitiy detail = tappedDate();
		assertEquals("006", text(detail, R.id.detail_header_name_tx));
		assertEquals("2026-12-24 Thursday 20:00", text(detail, R.id.detail_header_dateTime_tx));
		// the detail asked for the tapped date, not for its owner
		assertEquals(60, server.sent("autoReply").getLong("uid"));
		// a short swipe springs back, and the next swipe moves the page from where it rests
		DetailButtomScrollView page = (DetailButtomScrollView) detail.findViewById(R.id.myscrollview);
		for (int swipe = 0; swipe < 2; swipe++) {
			page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 440, 10, 0));
			assertEquals(60, page.getScrollX());
			page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 440, 10, 0));
			for (int frame = 0; frame < 20; frame++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				page.computeScroll();
			}
			assertEquals(0, page.getScrollX());
		}
		// the date has no comments yet: the first one sent shows in its list
		server.answer = "{\"\":0}";
		((EditText) detail.findViewById(R.id.detail_buttom_comment_et)).setText("see you there");
		detail.findViewById(R.id.detail_buttom_send_btn).performClick();
		settle();
		ListView list = (ListView) detail.findViewById(R.id.listview);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(1, rows.getWrappedAdapter().getCount());
		assertTrue(text(rows.getView(rows.getHeadersCount(), null, list), R.id.detail_comment_content_tx).endsWith("see you there"));
	}

	@Test
	public void aVisitorReadsADatesCommentsAndLogsInToLikeOne() throws Exception {
		DetailTestActivitiy detail = tappedDate();
		// a comment by user 6 (the blanked keys keep comments out of a detail answer that has its user)
		User author = new User();
		author.setNickname("Ann");
		author.setUserId(6L);
		List<Comments> comments = new ArrayList<Comments>();
		comments.add(new Comments(author, "nice", "", -1, 0, 1));
		MyApplication.currentUser = null;
		ListView parent = new ListView(detail);
		// the comment list and the hot comments, as the detail builds them
		View row = new CommentListAdapter(detail, DetailTestActivitiy.class, comments, new Handler(), 6L).getView(0, null, parent);
		assertEquals("Ann", text(row, R.id.detail_comment_name_tx));
		View hot = new CommentAdapter(detail, DetailTestActivitiy.class, comments, new Handler()).getView(0, null, parent);
		hot.findViewById(R.id.detail_hot_comment_all_rl).performClick();
		// a like sends the visitor to log in, and back to the detail after
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DetailTestActivitiy.class, MyApplication.launchClass);
	}

	@Test
	public void typedReplyIsSentAsText() throws Exception {
		DetailTestActivitiy detail = tappedDate();
		// a VIP replies for free
		MyApplication.currentUser.setAge(20);
		server.answer = "{\"\":0}";
		Intent next = click(detail, R.id.detail_buttom_yueta_btn);
		assertEquals(FreeReplyDateActivity.class.getName(), next.getComponent().getClassName());
		FreeReplyDateActivity reply = open(FreeReplyDateActivity.class, next);
		settle();
		((EditText) reply.findViewById(R.id.date_replydate_message_et)).setText("see you at eight");
		reply.findViewById(R.id.date_replydate_reply_btn).performClick();
		settle();
		assertEquals("see you at eight", server.sent("filter").getString("filter"));
		assertEquals(60, server.sent("filter").getLong("uid"));
		assertTrue(reply.isFinishing());
	}

	@Test
	public void replyScreensAndTheirGates() throws Exception {
		FreeReplyDateActivity free = open(FreeReplyDateActivity.class, new Intent());
		settle();
		// a voice under a second is refused
		shadowOf(free.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View record = free.findViewById(R.id.date_replydate_record_btn);
		ShadowToast.reset();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNotNull(ShadowToast.getLatestToast());
		// a longer one plays back with its animation
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/date_reply.amr"),
				new ShadowMediaPlayer.MediaInfo(1100, 0));
		free.findViewById(R.id.date_replydate_play_btn).performClick();
		assertTrue(((AnimationDrawable) free.findViewById(R.id.date_replydate_twinkle_img).getBackground()).isRunning());
		// a permission request that ends with no answer is refused, and records nothing
		ShadowToast.reset();
		free.onRequestPermissionsResult(7, new String[0], new int[0]);
		assertEquals(1, ShadowToast.shownToastCount());
		// paid reply: a non-VIP sees the VIP offer
		MyApplication.userConfig.setReplyLimitLevel(1);
		ChargeReplyDateActivity charge = open(ChargeReplyDateActivity.class, new Intent());
		assertEquals(View.VISIBLE, charge.findViewById(R.id.yh_date_charge_replydate_open_vip_rl).getVisibility());
	}

	/** Mine, then date management: my dates, with the two dates in the server's answer. */
	CreateDateListActivity dateManagement(String dates) throws Exception {
		server.answer = dates;
		Intent next = click(open(NearbyActivity.class, new Intent()), R.id.main_bottom_btn4);
		next = click(open(MineActivity.class, next), R.id.user_mine_datemanage_rl);
		assertEquals(CreateDateListActivity.class.getName(), next.getComponent().getClassName());
		CreateDateListActivity mine = open(CreateDateListActivity.class, next);
		settle();
		return mine;
	}

	/** The first row of a list (in the management lists, two dates side by side). */
	static View firstRow(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** A date of a management list, by its index among the dates. */
	static Object date(Activity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.date_lv);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(index);
	}

	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void datesIRepliedToShowTheirRows() throws Exception {
		Intent next = click(dateManagement(TWO_DATES), R.id.top_datemanage_replydate_btn);
		assertEquals(ReplyDateListActivity.class.getName(), next.getComponent().getClassName());
		ReplyDateListActivity replied = open(ReplyDateListActivity.class, next);
		settle();
		View row = firstRow(replied, R.id.date_lv);
		// each date with the icon of its category (5 and 6, as every number of a date reads its name)
		assertEquals("005", text(row, R.id.replydateList_item_theme_tx));
		assertEquals("006", text(row, R.id.replydateList_item_right_theme_tx));
		assertEquals(R.drawable.icon_game, icon(row, R.id.yh_replydateList_item_date_status_img));
		assertEquals(R.drawable.icon_bar, icon(row, R.id.yh_replydateList_item_right_date_status_img));
		// the right date awaits my answer (status 8): its own button answers it, and the left date's does not
		AppointmentInfo right = (AppointmentInfo) date(replied, 1);
		right.setStatus(8);
		row = firstRow(replied, R.id.date_lv);
		row.findViewById(R.id.replydateList_item_confirm_am_tx).performClick();
		settle();
		assertNull(server.sent("text"));
		row.findViewById(R.id.replydateList_item_right_confirm_am_tx).performClick();
		settle();
		assertEquals(right.getAddress(), server.sent("text").getString("text"));
		// the back icon closes the screens
		replied.findViewById(R.id.top_datemanage_back_img).performClick();
		assertTrue(replied.isFinishing());
	}

	@Test
	public void ratingAMetDateSendsTheChosenScore() throws Exception {
		CreateDateListActivity mine = dateManagement(TWO_DATES);
		// a date that took place (order 2), not rated yet
		((OrderInfo) date(mine, 0)).setOrderId(2);
		firstRow(mine, R.id.date_lv).findViewById(R.id.createDateList_item_btn_rl).performClick();
		ShadowLooper.idleMainLooper();
		Dialog credit = ShadowDialog.getLatestDialog();
		// the user gives three good stars: six presses of half a star each
		RatingBar good = (RatingBar) credit.findViewById(R.id.date_credit2_ratingbar);
		for (int i = 0; i < 6; i++) {
			good.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		credit.findViewById(R.id.date_prompt_confirm_btn).performClick();
		settle();
		// sent as 60 of 100
		assertEquals(60, server.sent("limit").getInt("limit"));
	}

	@Test
	public void typeFilterOffersTheDateTypesAndKeepsThePickedOne() throws Exception {
		DateListActivity tab = listedDates();
		tab.findViewById(R.id.top_segment_left_img_text_ll).performClick();
		tab.findViewById(R.id.dateList_float_type_ll).performClick();
		ViewGroup types = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.date_typedialog_ll);
		// all and the twelve kinds a date is created with, a divider between two
		assertEquals(25, types.getChildCount());
		// the third: kind 2
		types.getChildAt(4).performClick();
		tab.findViewById(R.id.top_segment_finish_tx).performClick();
		assertEquals(2, PrefsStore.getInt(Strings.text(""), -1));
	}

	@Test
	public void answeredDateOpensItsReplies() throws Exception {
		// my first date has two replies; one is by user 13
		CreateDateListActivity mine = dateManagement("{\"\":[{\"\":{\"\":\"005\"},\"status\":2},{\"\":{\"\":\"006\"}}]}");
		View row = firstRow(mine, R.id.date_lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.createDateList_item_btn_rl).getVisibility());
		assertEquals("2", text(row, R.id.createDateList_item_msg_Tx));
		server.answer = "{\"\":[{\"\":{\"\":13,\"userId\":13,\"nickname\":\"13\",\"temperament\":2}}]}";
		row.findViewById(R.id.createDateList_item_btn_rl).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(ReplyListActivity.class.getName(), next.getComponent().getClassName());
		ReplyListActivity replies = open(ReplyListActivity.class, next);
		settle();
		View reply = firstRow(replies, R.id.yh_reply_list_content_listview);
		assertEquals("13", text(reply, R.id.replylist_item_name_tx));
		// a text reply's row, handed on to a voice reply, shows the voice and none of the text's lines
		ListView list = (ListView) replies.findViewById(R.id.yh_reply_list_content_listview);
		ReplyMessage message = ((List<ReplyMessage>) field(
				((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "replies")).get(0);
		message.setUrl("");
		message.setTitle("see you");
		View textRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.VISIBLE, textRow.findViewById(R.id.replylist_item_message_tx).getVisibility());
		message.setUrl("voice.amr");
		View voiceRow = list.getAdapter().getView(list.getHeaderViewsCount(), textRow, list);
		assertEquals(View.GONE, voiceRow.findViewById(R.id.replylist_item_message_tx).getVisibility());
		assertEquals(View.GONE, voiceRow.findViewById(R.id.replylist_item_more_tx).getVisibility());
		// the reply's second action: its wait ends with the answer
		reply.findViewById(R.id.replylist_item_item_rl).performLongClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.date_listdialog_custom2_ly).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myDatesShowTheirRows() throws Exception {
		CreateDateListActivity mine = dateManagement(TWO_DATES);
		// both dates of a kind whose time the row shows (the blanked keys read the kind from the time)
		((OrderInfo) date(mine, 1)).getMessage().setDateType(5);
		View row = firstRow(mine, R.id.date_lv);
		assertEquals("005", text(row, R.id.createDateList_item_theme_tx));
		assertEquals("006", text(row, R.id.createDateList_item_right_theme_tx));
		assertEquals("005", text(row, R.id.createDateList_item_time_tx));
		assertEquals("006", text(row, R.id.createDateList_item_right_time_tx));
		assertEquals(R.drawable.icon_game, icon(row, R.id.yh_createDateList_item_date_status_img));
		assertEquals(R.drawable.icon_bar, icon(row, R.id.yh_createDateList_item_right_date_status_img));
	}

	@Test
	public void themesAndInterests() throws Exception {
		DateListActivity tab = dateTab();
		tab.findViewById(R.id.top_center_segment_red_second_rb).performClick();
		Intent next = click(tab, R.id.datelist_right_mywantgo);
		assertEquals(WantGoActivity.class.getName(), next.getComponent().getClassName());
		open(WantGoActivity.class, next);
		open(DateThemeListActivity.class, new Intent());
		open(SingleThemeActivity.class, new Intent().putExtra(Strings.text(""), "1"));
		// a listed date of the same theme: its date button, which no page handles here, leaves the page as it is
		server.answer = TWO_DATES;
		SameThemeDatesActivity same = open(SameThemeDatesActivity.class, new Intent().putExtra(Strings.text(""), "1"));
		settle();
		firstRow(same, R.id.date_lv).findViewById(R.id.dateList_item_date_btn_new).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(same).getNextStartedActivity());
		server.answer = "{\"\":0}";
		PrefsStore.putString(Strings.text(""), "1");
		open(InterestListActivity.class, new Intent());
		settle();
	}

	@Test
	public void mapShowsTheDatesPlace() throws Exception {
		DetailTestActivitiy detail = tappedDate();
		Intent next = click(detail, R.id.detail_header_map_ll);
		DateMapActivity map = open(DateMapActivity.class, next);
		assertEquals(30.5, (Double) field(map, "latitude"), 0);
		assertEquals(114.25, (Double) field(map, "longitude"), 0);
		assertEquals("Riverside Park", text(map, R.id.yh_date_datemap_addr_tx));
	}

	@Test
	public void vipCityDatesPushOpensTheirPage() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":\"2468\"}"));
		MyApplication.currentUser.setAge(0);
		MyApplication.saveUserData();
		NewsActivity news = open(NewsActivity.class, click(open(NearbyActivity.class, new Intent()), R.id.main_bottom_btn2));
		// a push in a conversation, whose extra names the VIP city dates
		TextMessage push = TextMessage.obtain("city dates");
		push.setExtra("{\"\":\"vipDates\"}");
		RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "10001", "10001", push, null);
		ShadowLooper.idleMainLooper();
		shadowOf((ListView) ((ViewGroup) news.findViewById(R.id.yh_news_viewpager)).getChildAt(0)).performItemClick(0);
		ChatFragmentActivity chat = open(ChatFragmentActivity.class, shadowOf(news).getNextStartedActivity());
		ListView messages = (ListView) ((ViewGroup) chat.findViewById(R.id.conversation_layout)).getChildAt(0);
		int at = 0;
		while (((UIMessage) messages.getAdapter().getItem(at)).getContent() != push) {
			at++;
		}
		shadowOf(messages).performItemClick(at);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(VipH5DateListActivity.class.getName(), next.getComponent().getClassName());
		VipH5DateListActivity page = open(VipH5DateListActivity.class, next);
		// the page is given the user's id and the server's host
		Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.fragment_vip_city_date_wb)).getLastLoadedUrl());
		assertEquals("https", url.getScheme());
		assertEquals("2468", url.getQueryParameter("uid"));
		assertEquals(Constants.prefix.substring(0, Constants.prefix.length() - 1), url.getQueryParameter("host"));
	}

	@Test
	public void giftBenefitsLinkOpensTheAnsweredPage() throws Exception {
		DetailTestActivitiy detail = tappedDate();
		// a VIP, and a config that offers gifts
		MyApplication.currentUser.setAge(20);
		MyApplication.userConfig.setStartHour(8);
		server.answer = "{\"goods\":[{\"\":1}],\"benefitsUrl\":\"https://h5.example.com/benefits\"}";
		FreeReplyDateActivity reply = open(FreeReplyDateActivity.class, click(detail, R.id.detail_buttom_yueta_btn));
		settle();
		reply.findViewById(R.id.date_replydate_additional_gift_tine_ll).performClick();
		Intent next = click(reply, R.id.date_replydate_additional_gift_promt_tx);
		assertEquals(GiftbenefitsActivity.class.getName(), next.getComponent().getClassName());
		GiftbenefitsActivity benefits = open(GiftbenefitsActivity.class, next);
		WebView page = (WebView) benefits.findViewById(R.id.webview);
		assertEquals("https://h5.example.com/benefits", shadowOf(page).getLastLoadedUrl());
		// a volume key leaves the page open
		benefits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(benefits.isFinishing());
	}

	@Test
	public void pricedDateSendsANonVipToVip() throws Exception {
		DateListActivity tab = listedDates();
		// a listed date with a price (the blanked keys can't give a date both a user and a price)
		ListView list = (ListView) tab.findViewById(R.id.date_lv);
		((AppointmentMessage) list.getAdapter().getItem(list.getHeaderViewsCount())).setPrice(10.0);
		dateRow(tab, "005").findViewById(R.id.dateList_item_date_btn_new).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(VipActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
