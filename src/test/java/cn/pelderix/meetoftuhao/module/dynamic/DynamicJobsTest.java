/*
 * Robolectric tests drive the dynamics screens by real clicks against a Loopback server, whose
 * answer field each test sets before the request it should serve. onHomeTab runs before every
 * test: it stores a logged-in user, empties the static PublishQueue.pendingPublishes list, opens
 * HomeActivity and refreshes its feed, so each test starts from the same two-row feed; stop shuts
 * the server afterwards. The helpers publisher, publish, topics, topic and detail chain screens
 * the same way: click a control, take the next started Intent from the shadow activity, open it
 * with open, then call idle before anything is read. Static state on MyApplication, PublishQueue
 * and PrefsStore carries data between screens and is what several assertions read.
 */
package cn.pelderix.meetoftuhao.module.dynamic;

import static cn.pelderix.meetoftuhao.module.freshfeel.NearbyJobsTest.idle;
import static cn.pelderix.meetoftuhao.module.freshfeel.NearbyJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.DynamicTopicPush;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicPraiseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicListActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicUploadStateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.PublishQueue;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import java.io.File;
import java.io.RandomAccessFile;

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

/** The home feed, publishing, a dynamic's detail, my and a topic's dynamics, the topic list, the likers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/** Two dynamics by user 1 under the home answer's data (the code reads 0 from an object). */
	static final String FEED = "{\"\":{\"\":{\"\":[{\"\":{\"\":1}},{\"\":{\"\":1}}]}}}";
	/**
	 * Opened in onHomeTab; feed() reads its list, and publisher, topics and detail all start from
	 * its controls.
	 */
	HomeActivity home;
	/**
	 * Built after the home screen opens and before the refresh; tests change answer before an
	 * action and read posted bodies back through sent(key).
	 */
	Loopback server;

	/**
	 * Works for any TextView, EditText included, so the publish editor's content can be read;
	 * callers pass a row or a window's decor view to search the whole page.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A logged-in user (vipId 2; "002" as text, as a row's place name needs three characters) on the home tab, whose feed the server answers. */
	@Before
	public void onHomeTab() throws Exception {
		// The user is stored and saved before HomeActivity opens, so the home screen starts signed
		// in.
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":\"002\"}"));
		MyApplication.saveUserData();
		// The queue is static, so without this a test's failed publishes would still be there in
		// the next test and break its size and emptiness checks.
		PublishQueue.pendingPublishes.clear();
		home = open(HomeActivity.class, new Intent());
		idle();
		server = new Loopback(FEED);
		// the user pulls the feed down
		((HomeListView) feed()).beginRefreshing();
		idle();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Unwraps the HeaderViewListAdapter so counts and positions leave out header and footer views;
	 * a list whose adapter isn't wrapped fails the cast, which is why the upload-state list is
	 * read through getAdapter directly.
	 */
	static ListAdapter rows(AbsListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Passing a null convertView builds a fresh view from the item's current data, so tests call
	 * this again after each click instead of keeping an older view.
	 */
	static View row(AbsListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	AbsListView feed() {
		return (AbsListView) home.findViewById(R.id.list);
	}

	@Test
	public void homeFeedListsDynamicsAndTakesALikeAndAComment() throws Exception {
		AbsListView feed = feed();
		assertEquals(2, rows(feed).getCount());
		// the answer's notice has text: its bar shows
		assertEquals(View.VISIBLE, home.findViewById(R.id.yh_home_header_notice_ll).getVisibility());
		// Each click is followed by idle so the like request is answered before the row is
		// rendered again: 0 goes to 1, and the second click brings it back to 0.
		row(feed, 0).findViewById(R.id.home_dynamic_item_love_tx).performClick();
		idle();
		assertEquals("1", text(row(feed, 0), R.id.home_dynamic_item_love_tx));
		// a second tap takes the like back
		row(feed, 0).findViewById(R.id.home_dynamic_item_love_tx).performClick();
		idle();
		assertEquals("0", text(row(feed, 0), R.id.home_dynamic_item_love_tx));

		row(feed, 1).findViewById(R.id.home_dynamic_item_comment_tx).performClick();
		idle();
		// a blank comment is refused; a typed one is posted and kept as typed
		((EditText) home.findViewById(R.id.editText)).setText("  ");
		// No idle here: the count must stay "0", so the blank text must not even start a send.
		home.findViewById(R.id.dynamic_frament_send_btn).performClick();
		assertEquals("0", text(row(feed, 1), R.id.home_dynamic_item_comment_tx));
		((EditText) home.findViewById(R.id.editText)).setText("lovely view");
		home.findViewById(R.id.dynamic_frament_send_btn).performClick();
		idle();
		assertEquals("1", text(row(feed, 1), R.id.home_dynamic_item_comment_tx));
		assertEquals("lovely view", ((Dynamic) rows(feed).getItem(1)).getComments().get(0).getContent());
		// sent returns the posted body that carries the given key, here the typed comment
		// unchanged.
		assertEquals("lovely view", server.sent("content").getString("content"));
	}

	/**
	 * Opens the publish editor from the home screen's top-right button by starting the intent that
	 * click produced.
	 */
	PublishDynamicActivity publisher() {
		home.findViewById(R.id.yh_dynamic_main_top_right_public_btn).performClick();
		return open(PublishDynamicActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Whether the send succeeds depends on the answer the caller set on the server beforehand.
	 */
	void publish(String content) throws Exception {
		PublishDynamicActivity publish = publisher();
		((EditText) publish.findViewById(R.id.yh_dynamic_publish_content_et)).setText(content);
		publish.findViewById(R.id.yh_dynamic_publish_send_tx).performClick();
		idle();
	}

	@Test
	public void publishedTextLeavesTheQueue() throws Exception {
		// With this answer the publish is expected to leave the queue, while the answer set in the
		// next test keeps entries queued.
		server.answer = "{\"\":0}";
		publish("hello");
		assertTrue(PublishQueue.pendingPublishes.isEmpty());
		assertEquals("hello", MyApplication.selectedDynamic.getNickname());
	}

	@Test
	public void failedPublishesStayInTheQueueNewestFirstAndCanBeEditedAgain() throws Exception {
		// Both publishes get this answer, so both stay queued.
		server.answer = "{\"\":1}";
		publish("first");
		publish("second");
		assertEquals(2, PublishQueue.pendingPublishes.size());
		DynamicUploadStateActivity states = open(DynamicUploadStateActivity.class, new Intent());
		AbsListView list = (AbsListView) states.findViewById(R.id.dynamic_upload_state_listview);
		// Position 0 holds "second", the later publish, so the list shows the newest entry first;
		// endsWith is used because the row's text has more before the content.
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(text(first, R.id.upload_state_item_text_tx).endsWith("second"));
		// The row tap opens a ListDialog; clicking its custom option starts a
		// PublishDynamicActivity that reopens the entry with its text.
		list.performItemClick(first, 0, 0);
		((ListDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.date_listdialog_custom_ly).performClick();
		PublishDynamicActivity again = open(PublishDynamicActivity.class, shadowOf(states).getNextStartedActivity());
		assertEquals("second", text(again.getWindow().getDecorView(), R.id.yh_dynamic_publish_content_et));
	}

	/**
	 * Only the length is set, kb * 1024 bytes (150 gives 153600); the long literal keeps the
	 * product in long arithmetic.
	 */
	static String picture(int kb) throws Exception {
		File file = File.createTempFile("pic", ".jpg");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(kb * 1024L);
		}
		return file.getPath();
	}

	@Test
	public void picturesOver100KbAreRecompressedWithAQualityBySize() throws Exception {
		PublishDynamicActivity publish = publisher();
		GridView grid = (GridView) publish.findViewById(R.id.yh_dynamic_publish_pic_gv);
		// Each pass taps the image in the grid's last cell, lets the main looper start the picker
		// activity, then returns RESULT_OK with a new file's path; 50 stays under 100 KB while
		// 150, 300 and 500 are above it.
		for (int kb : new int[] { 50, 150, 300, 500 }) {
			grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
					.findViewById(R.id.dynamic_publish_pic_item_img).performClick();
			ShadowLooper.idleMainLooper();
			shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("", picture(kb)));
		}
		server.answer = "{\"\":0}";
		publish.findViewById(R.id.yh_dynamic_publish_send_tx).performClick();
		// Taken before idle, because once the publish succeeds the entry leaves the queue, and
		// get(0) on the emptied list would throw.
		PublishStateBean state = PublishQueue.pendingPublishes.get(0);
		idle();
		idle();
		PublishImgFileBean small = state.getImages().get(0);
		// The 50 KB picture has no local path, so it was not recompressed.
		assertNull(small.getLocalPath());
		// Quality falls as size grows: 150 KB gets 80, 300 KB gets 50 and 500 KB gets 30, and each
		// recompressed file must be non-empty.
		int[] qualities = { 80, 50, 30 };
		for (int i = 0; i < 3; i++) {
			assertEquals(qualities[i], state.getImages().get(i + 1).getQuality());
			assertTrue(new File(state.getImages().get(i + 1).getLocalPath()).length() > 0);
		}
		assertTrue(PublishQueue.pendingPublishes.isEmpty());
	}

	/** A page of one dynamic by the current user. */
	static final String PAGE = "{\"\":[{\"\":{\"\":\"002\"}}]}";

	@Test
	public void myDynamicsListFromMyHomeAndOpenTheUploadState() throws Exception {
		// A failed publish leaves an entry in the queue, which the state bar on the user's own
		// list shows later.
		server.answer = "{\"\":1}";
		publish("failed");
		// The route runs through the bottom tab to MineActivity, its personal row to
		// MeHomeActivity, then the dynamics area to DynamicMyselfActivity.
		home.findViewById(R.id.main_bottom_btn4).performClick();
		MineActivity mine = open(MineActivity.class, shadowOf(home).getNextStartedActivity());
		mine.findViewById(R.id.user_mine_personal_rl).performClick();
		MeHomeActivity me = open(MeHomeActivity.class, shadowOf(mine).getNextStartedActivity());
		idle();
		// Set before the click because the user's list is requested once the screen opens.
		server.answer = PAGE;
		me.findViewById(R.id.user_me_home_dynamic_ly).performClick();
		// Kept so a second instance can be built from the same intent.
		Intent mine2 = shadowOf(me).getNextStartedActivity();
		DynamicMyselfActivity mySelf = open(DynamicMyselfActivity.class, mine2);
		idle();
		// the system recreates the screen (a turn): it comes back with its list
		ActivityController<DynamicMyselfActivity> turned = Robolectric.buildActivity(DynamicMyselfActivity.class, mine2).setup();
		turned.recreate();
		idle();
		assertEquals(1, rows((AbsListView) turned.get().findViewById(R.id.dynamic_lv)).getCount());
		AbsListView list = (AbsListView) mySelf.findViewById(R.id.dynamic_lv);
		assertEquals(1, rows(list).getCount());
		assertEquals(View.VISIBLE, mySelf.findViewById(R.id.yh_dynamic_publish_rl).getVisibility());
		// the failed publish shows in the state bar, which opens the upload states
		mySelf.findViewById(R.id.dynamic_publish_status_notifi).performClick();
		assertEquals(DynamicUploadStateActivity.class.getName(),
				shadowOf(mySelf).getNextStartedActivity().getComponent().getClassName());
	}

	DynamicTopicListActivity topics() throws Exception {
		// One topic whose value 7 later shows as both the stored id and the topic's name.
		server.answer = "{\"\":[{\"\":7}]}";
		// the header's "more topics" (shown only with topics, which the blanked keys keep out of a feed answer)
		home.findViewById(R.id.yh_home_header_dynamic_sift_more_ll).performClick();
		DynamicTopicListActivity topics = open(DynamicTopicListActivity.class, shadowOf(home).getNextStartedActivity());
		idle();
		return topics;
	}

	@Test
	public void topicListOpensATopicsDynamics() throws Exception {
		DynamicTopicListActivity topics = topics();
		AbsListView list = (AbsListView) topics.findViewById(R.id.yh_dynamic_topics_list_lv);
		assertEquals(1, rows(list).getCount());
		// idleMainLooper lets the tap's work run before the next started activity is read.
		row(list, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DynamicTopicActivity.class.getName(),
				shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
		// the topic's id and name went through the (one) long and string prefs
		assertEquals(7, PrefsStore.getLong(""));
		assertEquals("7", PrefsStore.getString(""));
	}

	/**
	 * The answer becomes PAGE before the topic screen opens, since the screen requests its
	 * dynamics as it opens.
	 */
	DynamicTopicActivity topic() throws Exception {
		DynamicTopicListActivity topics = topics();
		row((AbsListView) topics.findViewById(R.id.yh_dynamic_topics_list_lv), 0).performClick();
		ShadowLooper.idleMainLooper();
		server.answer = PAGE;
		DynamicTopicActivity topic = open(DynamicTopicActivity.class, shadowOf(topics).getNextStartedActivity());
		idle();
		return topic;
	}

	@Test
	public void topicDynamicsListUnderTheTopicsName() throws Exception {
		DynamicTopicActivity topic = topic();
		// The theme shows "7", the name the list tap stored.
		assertEquals("7", text(topic.getWindow().getDecorView(), R.id.dynamic_topics_theme_tx));
		AbsListView list = (AbsListView) topic.findViewById(R.id.dynamic_lv);
		assertEquals(1, rows(list).getCount());
		// signed in, the press and release of an Enter in the row's comment box post the comment once
		EditText box = (EditText) row(list, 0).findViewById(R.id.editText);
		box.setText("nice view");
		// Both halves of the key press are sent; the comment layout then holding one child shows
		// it was added once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("nice view", server.sent("content").getString("content"));
		assertEquals(1, ((ViewGroup) row(list, 0).findViewById(R.id.dynamic_item_comment_ly)).getChildCount());
		// signed out, a visitor reads another user's comment on it (as the page's answer carries one)
		DynamicComment comment = new DynamicComment();
		comment.setTime("Amy");
		comment.setNickname("3");
		comment.setAvatar("nice");
		comment.setDefaultText("");
		((Dynamic) rows(list).getItem(0)).getComments().add(comment);
		MyApplication.logout2();
		assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.dynamic_item_comment_ly)).getChildCount());
		// the visitor's Enter in the row's comment box leads to the login
		row(list, 0).findViewById(R.id.editText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		// a topic push among them (kind 400) shows its own row instead of a dynamic's
		DynamicTopicPush push = new DynamicTopicPush();
		push.setTitle("Weekend hikes");
		((Dynamic) rows(list).getItem(0)).setGender(400);
		((Dynamic) rows(list).getItem(0)).setTopicPush(push);
		View pushRow = row(list, 0);
		assertEquals(View.GONE, pushRow.findViewById(R.id.dynamic_item_all_ll).getVisibility());
		assertEquals(View.VISIBLE, pushRow.findViewById(R.id.dynamic_item_topicpush_rl).getVisibility());
	}

	@Test
	public void aLikeTogglesTheCountAndTheLikers() throws Exception {
		DynamicTopicActivity topic = topic();
		AbsListView list = (AbsListView) topic.findViewById(R.id.dynamic_lv);
		// A like adds the current user to likeUsers and raises the count; the second click removes
		// both again.
		row(list, 0).findViewById(R.id.dynamic_item_zan_ly).performClick();
		idle();
		assertEquals("1", text(row(list, 0), R.id.dynamic_item_zan_no_tx));
		assertEquals(1, ((Dynamic) rows(list).getItem(0)).getLikeUsers().size());
		row(list, 0).findViewById(R.id.dynamic_item_zan_ly).performClick();
		idle();
		assertEquals("0", text(row(list, 0), R.id.dynamic_item_zan_no_tx));
		assertEquals(0, ((Dynamic) rows(list).getItem(0)).getLikeUsers().size());
	}

	/**
	 * Kept so the recreate check can open a second detail screen from the same intent.
	 */
	Intent detailPage;

	/** The detail of the feed's first dynamic, opened by a tap on its picture; the server answers the dynamic by user 1. */
	DynamicDetailActivity detail() throws Exception {
		// Set before the picture tap because the detail screen fetches its dynamic when it opens;
		// the header then shows nickname "1".
		server.answer = "{\"\":{\"\":{\"\":1,\"nickname\":\"1\"}}}";
		row(feed(), 0).findViewById(R.id.home_dynamic_item_picture_img).performClick();
		ShadowLooper.idleMainLooper();
		detailPage = shadowOf(home).getNextStartedActivity();
		DynamicDetailActivity detail = open(DynamicDetailActivity.class, detailPage);
		idle();
		return detail;
	}

	@Test
	public void detailFromTheFeedTakesACommentAndALike() throws Exception {
		DynamicDetailActivity detail = detail();
		View page = detail.getWindow().getDecorView();
		assertEquals("1", text(page, R.id.dynamic_detail_header_name_tx));
		// This answer serves the comment and the like; the comment raises the header's reply count
		// to 1.
		server.answer = "{\"\":0}";
		detail.findViewById(R.id.dynamic_detail_editText).performClick();
		((EditText) detail.findViewById(R.id.dynamic_detail_editText)).setText("lovely view");
		detail.findViewById(R.id.dynamic_detail_send_btn).performClick();
		idle();
		assertEquals("1", text(page, R.id.dynamic_detail_header_reply_tx));
		assertEquals("lovely view", server.sent("content").getString("content"));
		detail.findViewById(R.id.dynamic_detail_zan_ly).performClick();
		idle();
		assertEquals("1", text(page, R.id.dynamic_detail_header_like_tx));
		assertEquals(0, server.sent("limit").getInt("limit"));
		// the system recreates the screen (a turn): the page comes back with its dynamic
		server.answer = "{\"\":{\"\":{\"\":1,\"nickname\":\"1\"}}}";
		ActivityController<DynamicDetailActivity> turned = Robolectric.buildActivity(DynamicDetailActivity.class, detailPage).setup();
		idle();
		turned.recreate();
		idle();
		assertEquals("1", text(turned.get().getWindow().getDecorView(), R.id.dynamic_detail_header_name_tx));
	}

	@Test
	public void likersOfADynamicFromItsDetail() throws Exception {
		DynamicDetailActivity detail = detail();
		// the user likes the dynamic, and taps the likers' avatars
		detail.findViewById(R.id.dynamic_detail_zan_ly).performClick();
		GridView avatars = (GridView) detail.findViewById(R.id.dynamic_detail_header_like_gv);
		avatars.performItemClick(avatars.getAdapter().getView(0, null, avatars), 0, 0);
		// Set after the click but before the likers screen opens, since that screen requests its
		// list on open.
		server.answer = "{\"\":[{\"\":1}]}";
		Intent likersPage = shadowOf(detail).getNextStartedActivity();
		DynamicPraiseActivity likers = open(DynamicPraiseActivity.class, likersPage);
		idle();
		// the screen stays for the dynamic it was given (it closes without one) and lists the server's likers
		assertFalse(likers.isFinishing());
		assertEquals(1, rows((AbsListView) likers.findViewById(R.id.dynamic_praise_lv)).getCount());
		// seven likers: a full row of six, then one; the second row, drawn in the first's view, hides its empty slots
		server.answer = "{\"\":[{\"\":1},{\"\":2},{\"\":3},{\"\":4},{\"\":5},{\"\":6},{\"\":7}]}";
		likers = open(DynamicPraiseActivity.class, likersPage);
		idle();
		AbsListView list = (AbsListView) likers.findViewById(R.id.dynamic_praise_lv);
		View last = rows(list).getView(1, row(list, 0), list);
		assertEquals(View.VISIBLE, last.findViewById(R.id.dynamic_praise_first_rl).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.dynamic_praise_second_rl).getVisibility());
	}
}
