package cn.pelderix.meetoftuhao.module.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicUploadStateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.PublishQueue;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** C1-C7: the home feed, publishing, a dynamic's detail, my and a topic's dynamics, the topic list, the likers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/** Two dynamics by user 1 under the home answer's data (the code reads 0 from an object). */
	static final String FEED = "{\"\":{\"\":{\"\":[{\"\":{\"\":1}},{\"\":{\"\":1}}]}}}";
	/** A dynamic's detail: one of the current user's (vipId 2). */
	static final String MINE = "{\"\":{\"\":{\"\":2}}}";
	HomeActivity home;
	Loopback server;

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A logged-in user (vipId 2) on the home tab, whose feed the server answers. */
	@Before
	public void onHomeTab() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":2}"));
		MyApplication.saveUserData();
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

	static ListAdapter rows(AbsListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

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
		row(feed, 0).findViewById(R.id.home_dynamic_item_love_tx).performClick();
		idle();
		assertEquals("1", text(row(feed, 0), R.id.home_dynamic_item_love_tx));
		// a second tap takes the like back
		row(feed, 0).findViewById(R.id.home_dynamic_item_love_tx).performClick();
		idle();
		assertEquals("0", text(row(feed, 0), R.id.home_dynamic_item_love_tx));

		row(feed, 1).findViewById(R.id.home_dynamic_item_comment_tx).performClick();
		idle();
		((EditText) home.findViewById(R.id.editText)).setText("nice");
		home.findViewById(R.id.dynamic_frament_send_btn).performClick();
		idle();
		assertEquals("1", text(row(feed, 1), R.id.home_dynamic_item_comment_tx));
	}

	PublishDynamicActivity publisher() {
		home.findViewById(R.id.yh_dynamic_main_top_right_public_btn).performClick();
		return open(PublishDynamicActivity.class, shadowOf(home).getNextStartedActivity());
	}

	void publish(String content) throws Exception {
		PublishDynamicActivity publish = publisher();
		((EditText) publish.findViewById(R.id.yh_dynamic_publish_content_et)).setText(content);
		publish.findViewById(R.id.yh_dynamic_publish_send_tx).performClick();
		idle();
	}

	@Test
	public void publishedTextLeavesTheQueue() throws Exception {
		server.answer = "{\"\":0}";
		publish("hello");
		assertTrue(PublishQueue.pendingPublishes.isEmpty());
		assertEquals("hello", MyApplication.selectedDynamic.getNickname());
	}

	@Test
	public void failedPublishesStayInTheQueueNewestFirstAndCanBeEditedAgain() throws Exception {
		server.answer = "{\"\":1}";
		publish("first");
		publish("second");
		assertEquals(2, PublishQueue.pendingPublishes.size());
		DynamicUploadStateActivity states = open(DynamicUploadStateActivity.class, new Intent());
		AbsListView list = (AbsListView) states.findViewById(R.id.dynamic_upload_state_listview);
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(text(first, R.id.upload_state_item_text_tx).endsWith("second"));
		list.performItemClick(first, 0, 0);
		((ListDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.date_listdialog_custom_ly).performClick();
		PublishDynamicActivity again = open(PublishDynamicActivity.class, shadowOf(states).getNextStartedActivity());
		assertEquals("second", text(again.getWindow().getDecorView(), R.id.yh_dynamic_publish_content_et));
	}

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
		for (int kb : new int[] { 50, 150, 300, 500 }) {
			grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
					.findViewById(R.id.dynamic_publish_pic_item_img).performClick();
			ShadowLooper.idleMainLooper();
			shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("", picture(kb)));
		}
		server.answer = "{\"\":0}";
		publish.findViewById(R.id.yh_dynamic_publish_send_tx).performClick();
		PublishStateBean state = PublishQueue.pendingPublishes.get(0);
		idle();
		idle();
		PublishImgFileBean small = state.getImages().get(0);
		assertNull(small.getLocalPath());
		int[] qualities = { 80, 50, 30 };
		for (int i = 0; i < 3; i++) {
			assertEquals(qualities[i], state.getImages().get(i + 1).getQuality());
			assertTrue(new File(state.getImages().get(i + 1).getLocalPath()).length() > 0);
		}
		assertTrue(PublishQueue.pendingPublishes.isEmpty());
	}

	DynamicDetailActivity detailFromFeed(String answer) throws Exception {
		row(feed(), 0).findViewById(R.id.home_dynamic_item_picture_img).performClick();
		idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		// the dynamics, the position and the from-feed flag all go under the one blanked key: the list is put back
		next.putExtra("", new ArrayList<Dynamic>(Arrays.asList((Dynamic) rows(feed()).getItem(0))));
		server.answer = answer;
		DynamicDetailActivity detail = open(DynamicDetailActivity.class, next);
		idle();
		return detail;
	}

	@Test
	public void detailTakesACommentAndDeletesTheUsersOwnDynamic() throws Exception {
		DynamicDetailActivity detail = detailFromFeed(MINE);
		detail.findViewById(R.id.dynamic_item_comment_btn_ly).performClick();
		idle();
		((EditText) detail.findViewById(R.id.dynamic_detail_editText)).setText("nice");
		detail.findViewById(R.id.dynamic_detail_send_btn).performClick();
		idle();
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.dynamic_detail_header_reply_tx));

		server.answer = "{\"\":0}";
		detail.findViewById(R.id.user_dynamic_detail_top_right_ly).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dynamic_pop_ll)
				.performClick();
		idle();
		((PromptDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		idle();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailLikeTogglesTheCountAndTheLikers() throws Exception {
		DynamicDetailActivity detail = detailFromFeed(MINE);
		View window = detail.getWindow().getDecorView();
		detail.findViewById(R.id.dynamic_detail_zan_ly).performClick();
		assertEquals("1", text(window, R.id.dynamic_detail_header_like_tx));
		assertEquals(View.VISIBLE, window.findViewById(R.id.dynamic_detail_header_like_gv).getVisibility());
		detail.findViewById(R.id.dynamic_detail_zan_ly).performClick();
		assertEquals("0", text(window, R.id.dynamic_detail_header_like_tx));
		assertEquals(View.GONE, window.findViewById(R.id.dynamic_detail_header_like_gv).getVisibility());
	}
}
