/*
 * Drives the photo, video, gift and version-check screens under Robolectric against a local
 * Loopback server, whose answer each test sets before the screen that reads it loads. loggedIn
 * runs before each test, so every screen sees a logged-in user. Tests reach a screen in one of two
 * ways: through helpers that chain from the Mine tab (myHome, then photoWall), or by building the
 * activity directly from an intent. They then wait with idle and check the views, the next started
 * intent, toasts and dialogs. Answers are swapped mid-test so that later requests get a different
 * body. Each test that creates a Loopback stops it in a finally block, so a failed assertion does
 * not leave it running.
 */
package cn.pelderix.meetoftuhao.module.user;

import static cn.pelderix.meetoftuhao.module.setting.SettingJobsTest.idle;
import static cn.pelderix.meetoftuhao.module.setting.SettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.ChoiceVideoActivity;
import cn.pelderix.meetoftuhao.module.base.activity.ImageDetailActivity;
import cn.pelderix.meetoftuhao.module.base.activity.RecordVideoActivity;
import cn.pelderix.meetoftuhao.module.base.view.UpdateAppDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.setting.SettingJobsTest;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhotoDetailActivity;
import cn.pelderix.meetoftuhao.module.user.activity.VideoAndPhotoActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photos and videos from my home page, the camera and album screens, picking a friend for a gift, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/**
	 * Served while the wall loads. The number of array elements is what the wall tests count on,
	 * so changing it changes the expected row count and the cells that are clicked.
	 */
	static final String THREE_PICS = "{\"\":[{\"\":2},{\"\":2},{\"\":2}]}";

	/**
	 * Sets the static current user and also persists it, so the logged-in state exists both in
	 * memory and in storage before any screen starts.
	 */
	@Before
	public void loggedIn() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
	}

	/**
	 * Reaches my home page the way a user does, from the Mine tab's personal row, then waits 1.5
	 * seconds for its server load. Each caller starts a Loopback first.
	 */
	static MeHomeActivity myHome() throws Exception {
		MeHomeActivity home = open(ProfileJobsTest.mine(), R.id.user_mine_personal_rl, MeHomeActivity.class);
		idle(1500);
		return home;
	}

	/**
	 * The answer is switched to THREE_PICS only after the home page has loaded, so only the wall's
	 * load gets the photo list. populateItems lays out the list rows so that getChildAt can find
	 * the cells the tests click.
	 */
	static VideoAndPhotoActivity photoWall(Loopback server) throws Exception {
		MeHomeActivity home = myHome();
		server.answer = THREE_PICS;
		VideoAndPhotoActivity wall = open(home, R.id.personal_me_home_picture_wall_ll, VideoAndPhotoActivity.class);
		idle(1500);
		shadowOf((ListView) wall.findViewById(R.id.user_videoandphoto_lv)).populateItems();
		return wall;
	}

	@Test
	public void photoWallShowsMyPhotosAndOpensOneInTheViewer() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":3}}}");
		try {
			VideoAndPhotoActivity wall = photoWall(server);
			ListView list = (ListView) wall.findViewById(R.id.user_videoandphoto_lv);
			// my own wall: an add cell, then the three photos, three cells to a row
			assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
			assertEquals(View.VISIBLE, wall.findViewById(R.id.user_videoandphoto_addphoto_btn).getVisibility());
			// The wall already reports RESULT_OK to its caller before anything is picked.
			assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());

			// The first photo sits in the centre cell of the first row because the add cell takes
			// the left. That row is child 1 of the list.
			list.getChildAt(1).findViewById(R.id.user_videoandphoto_photo_photo_img_center).performClick();
			idle(100);
			Intent next = shadowOf(wall).getNextStartedActivity();
			assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
			// Robolectric records the intent instead of starting it, so the viewer is built from
			// the captured intent to carry its extras.
			PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, next).setup().get();
			assertEquals("13", ((TextView) detail.findViewById(R.id.yh_user_photo_detail_top_tx)).getText().toString());
			assertEquals("2", ((TextView) detail.findViewById(R.id.yh_user_photo_detail_praise_num)).getText().toString());
			// its comments: the photo opens as a one-picture dynamic
			detail.findViewById(R.id.yh_user_photo_detail_comment_ly).performClick();
			// the dynamic's detail as the server answers it, with its user (it may arrive while the screen starts)
			server.answer = "{\"\":{\"\":{\"\":1}}}";
			DynamicVideoPicDetailActivity comments = Robolectric.buildActivity(DynamicVideoPicDetailActivity.class,
					shadowOf(detail).getNextStartedActivity()).setup().get();
			assertEquals(1, ((ViewPager) comments.findViewById(R.id.dynamic_detail_viewpage)).getAdapter().getCount());
			detail.findViewById(R.id.yh_user_photo_detail_back_ly).performClick();
			// Leaving the viewer by its back button finishes it with RESULT_OK, the result the
			// wall gets back.
			assertTrue(detail.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

			// the third photo starts the second row, and opens as the third
			list.getChildAt(2).findViewById(R.id.user_videoandphoto_photo_photo_img_left).performClick();
			idle(100);
			// getNextStartedActivity hands out intents in order, and the first photo's intent was
			// taken earlier, so this one is the third photo's.
			detail = Robolectric.buildActivity(PhotoDetailActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
			assertEquals("33", ((TextView) detail.findViewById(R.id.yh_user_photo_detail_top_tx)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void addingAPhotoUploadsTheAlbumChoiceAndReloadsTheWall() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":3}}}");
		try {
			VideoAndPhotoActivity wall = photoWall(server);
			// The add button leads to the album picker, which is checked by class name below.
			wall.findViewById(R.id.user_videoandphoto_addphoto_btn).performClick();
			Intent next = shadowOf(wall).getNextStartedActivity();
			assertEquals(PhotoSelectorActivity.class.getName(), next.getComponent().getClassName());
			PhotoSelectorActivity album = Robolectric.buildActivity(PhotoSelectorActivity.class, next).setup().get();
			// nothing chosen: a toast, and the album stays
			album.findViewById(R.id.photo_selector_ok_btn).performClick();
			// Toast counts start from zero in each test, so 1 means this refusal is the only toast
			// so far.
			assertEquals(1, ShadowToast.shownToastCount());
			assertFalse(album.isFinishing());

			// An empty temporary .jpg gives the wall an existing path to upload.
			File photo = File.createTempFile("photo", ".jpg");
			int before = server.requests.size();
			// Rather than choosing in the album UI, the test hands the wall the album's result
			// directly: the original intent, RESULT_OK and the file path as an extra.
			shadowOf(wall).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("", photo.getPath()));
			idle(2000);
			// Counting from before the result leaves out the earlier wall load. The two new
			// requests match the upload and the wall reload named by the test.
			assertEquals(before + 2, server.requests.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void myHeadImageOpensTheImageViewer() throws Exception {
		Loopback server = new Loopback("{\"\":{\"\":{\"\":3}}}");
		try {
			MeHomeActivity home = myHome();
			home.findViewById(R.id.user_me_home_personal_detail_head_iv).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
			ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, next).setup().get();
			idle(300);
			// The viewer staying open with no toast is what marks a successful load here.
			assertFalse(viewer.isFinishing());
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void recordVideoOffersTheAlbumWhichIsEmptyOnTheHost() throws Exception {
		// No Loopback is started, because this flow needs no server answer.
		RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
				new Intent(MyApplication.getInstance2(), RecordVideoActivity.class)).setup().get();
		record.findViewById(R.id.base_recordvideo_local_btn).performClick();
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(ChoiceVideoActivity.class.getName(), next.getComponent().getClassName());
		ChoiceVideoActivity videos = Robolectric.buildActivity(ChoiceVideoActivity.class, next).setup().get();
		idle(500);
		// The device has no videos, so the picker shows its empty-state text.
		assertEquals(View.VISIBLE, videos.findViewById(R.id.nullTx).getVisibility());

		// back from the background (the surface goes and comes again), a camera switch previews on that surface
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registering a front camera at index 0 gives the switch button a camera to change to.
		ShadowCamera.addCameraInfo(0, front);
		SurfaceHolder holder = shadowOf((SurfaceView) record.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		record.surfaceDestroyed(holder);
		// The fake holder is the same object across both callbacks, so the later check compares
		// the preview display against it.
		record.surfaceCreated(holder);
		record.findViewById(R.id.camera_change).performClick();
		// camera is private, so reflection reads it; renaming that field breaks this check.
		java.lang.reflect.Field camera = RecordVideoActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		assertEquals(holder, shadowOf((Camera) camera.get(record)).getPreviewDisplay());

		// no video yet: the close button leaves
		record.findViewById(R.id.base_recordvideo_btn).performClick();
		assertTrue(record.isFinishing());
	}

	@Test
	public void aGiftIsSentToAFriendPickedFromTheFollows() throws Exception {
		Loopback server = new Loopback("{\"\":[{\"\":2}]}");
		try {
			// The mall screen starts with a bare intent, so what it shows rests on this saved
			// JumpMall.
			MyApplication.saveJumpMall(new JumpMall(3, "", 1L));
			MallDetailActivity mall = Robolectric.buildActivity(MallDetailActivity.class,
					new Intent(MyApplication.getInstance2(), MallDetailActivity.class)).setup().get();
			idle(1500);
			ListView goods = (ListView) mall.findViewById(R.id.date_lv);
			shadowOf(goods).populateItems();
			// The first goods item is the child just after the header rows.
			goods.getChildAt(goods.getHeaderViewsCount()).findViewById(R.id.detail_item_left_img).performClick();
			idle(100);
			// Choosing from the goods dialog is what starts the follow picker.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_mall_dialog_select).performClick();
			idle(100);
			Intent next = shadowOf(mall).getNextStartedActivity();
			assertEquals(ChoiceFollowActivity.class.getName(), next.getComponent().getClassName());

			// a friend above the goods' category is refused
			server.answer = "{\"\":[{\"\":3}]}";
			// The picker is built twice from the same intent, so each build loads with the answer
			// set just before it.
			ChoiceFollowActivity pick = Robolectric.buildActivity(ChoiceFollowActivity.class, next).setup().get();
			idle(1500);
			ListView friends = (ListView) pick.findViewById(R.id.nearby_lv);
			shadowOf(friends).populateItems();
			friends.getChildAt(friends.getHeaderViewsCount()).performClick();
			idle(100);
			// The refusal shows one toast and keeps the picker open, unlike the accepted pick
			// below.
			assertEquals(1, ShadowToast.shownToastCount());
			assertFalse(pick.isFinishing());

			server.answer = "{\"\":[{\"\":2}]}";
			pick = Robolectric.buildActivity(ChoiceFollowActivity.class, next).setup().get();
			idle(1500);
			friends = (ListView) pick.findViewById(R.id.nearby_lv);
			shadowOf(friends).populateItems();
			friends.getChildAt(friends.getHeaderViewsCount()).performClick();
			idle(100);
			// Accepting a friend finishes the picker with RESULT_OK for the mall.
			assertTrue(pick.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		} finally {
			server.stop();
		}
	}

	@Test
	public void versionCheckToastsTheServersErrorAndOffersANewerVersion() throws Exception {
		Loopback server = new Loopback("{\"\":1}");
		try {
			SettingMainActivity settings = SettingJobsTest.settings();
			settings.findViewById(R.id.setting_main_version_rl).performClick();
			idle(1500);
			// The first answer carries no update, so the check only toasts the server's error.
			assertEquals(1, ShadowToast.shownToastCount());

			// the update's fields sit under the answer's data object: its version code reads 99999
			server.answer = "{\"\":{\"\":99999}}";
			settings.findViewById(R.id.setting_main_version_rl).performClick();
			idle(1500);
			// The second check must show an UpdateAppDialog, and it must still be showing after
			// the wait.
			assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
		}
	}
}
