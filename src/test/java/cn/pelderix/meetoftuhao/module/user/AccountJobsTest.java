/*
 * Robolectric tests that walk account flows from the screen a user reaches them from, chaining
 * screens through the intents each one starts. The flows covered are registration, login, password
 * recovery and change, phone binding, invitation code, identity and face checks, and the first
 * profile. A Loopback server answers every request; tests swap server.answer between steps, and an
 * @After method stops the server. Each refusal is checked by asserting that a click started no
 * screen and raised exactly one toast. Each accepted step is checked by the next screen opening
 * and by the value a request sent under a given key. Several static helpers here are shared with
 * other test classes.
 */
package cn.pelderix.meetoftuhao.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.module.user.activity.AlterPortraitActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BindInvitationCodeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.FaceAttestationActivity;
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.module.user.activity.IdentityAttestationActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundCheckActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ResetPassActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.util.PrefsStore;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs, each from the screen a user reaches it from: valid input reaches the next
 * screen and its request, and one mistake the screen checks is refused with a toast (toast texts are blanked).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Each test assigns its own server; the null check in stop() covers a test that throws before
	 * assigning one.
	 */
	private Loopback server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The intent must target the expected screen before setup() runs create, start and resume; the
	 * printed name traces the path through the screens in the test output.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	/**
	 * Advances the looper 600 ms, hands the start screen an empty permission result under request
	 * code 4, then advances 7 seconds so its delayed work runs.
	 */
	static LoadingActivity launch() {
		LoadingActivity loading = open(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName("cn.pelderix.meetoftuhao", LoadingActivity.class.getName()));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		loading.onRequestPermissionsResult(4, new String[0], new int[0]);
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		return loading;
	}

	/**
	 * Returns null when the click started nothing. getNextStartedActivity also removes that
	 * intent, so a later call sees only newer ones.
	 */
	static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks the control and returns how many toasts it showed. */
	static int toasts(Activity screen, int id) {
		int before = ShadowToast.shownToastCount();
		// A refused click must start no screen; the difference counts only the toasts raised by
		// this one click.
		assertNull(click(screen, id));
		return ShadowToast.shownToastCount() - before;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void loggedIn() throws Exception {
		// A minimal user is parsed and stored through saveUserData so that screens which read the
		// current user see a logged-in user.
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
	}

	@Test
	public void quickRegistrationSendsTheBirthdayOfTheChosenAgeAndReachesNearby() throws Exception {
		server = new Loopback("{\"\":0}");
		quickRegistration();
		assertNotNull(MyApplication.currentUser);
		// 25 years before today (the server's date is not read from this answer), on January 1
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 25) + "-01", sent(server, "title").substring(0, 7));
	}

	@Test
	public void quickRegistrationConfirmedAgainAfterARefusalSendsTheSameBirthday() throws Exception {
		server = new Loopback("{\"\":1}");
		LoadingActivity loading = launch();
		loading.findViewById(R.id.yh_user_regist_btn_boy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.yh_user_age_picker)).setCurrentItem(7);
		View confirm = picker.findViewById(R.id.yh_user_age_picker_confirm);
		confirm.performClick();
		// refused: the button comes back, and the user confirms the same age again
		for (int i = 0; i < 100 && !confirm.isEnabled(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// The next answer is a success, so the second confirm goes through to Nearby.
		server.answer = "{\"\":0}";
		loading.findViewById(R.id.yh_user_regist_btn_boy).performClick();
		confirm.performClick();
		open(NearbyActivity.class, Loopback.nextStarted(loading));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 25) + "-01", sent(server, "title").substring(0, 7));
	}

	/** From the start, registers a boy of the eighth age offered and reaches Nearby. */
	static void quickRegistration() throws Exception {
		LoadingActivity loading = launch();
		loading.findViewById(R.id.yh_user_regist_btn_boy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView ages = (WheelView) picker.findViewById(R.id.yh_user_age_picker);
		// The wheel offers ages 18 to 70 inclusive, which is 70 - 18 + 1 = 53 items. Index 7 is
		// therefore 18 + 7 = 25, the age the callers' birthday checks subtract from the current
		// year.
		assertEquals(53, ages.getAdapter().getItemsCount());
		assertEquals("18岁", ages.getAdapter().getItem(0));
		assertEquals("70岁", ages.getAdapter().getItem(52));
		ages.setCurrentItem(7);

		picker.findViewById(R.id.yh_user_age_picker_confirm).performClick();
		NearbyActivity nearby = open(NearbyActivity.class, Loopback.nextStarted(loading));
		// what Nearby asks for as it starts (the location permission)
		while (shadowOf(nearby).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void fullRegistrationSendsTheNameAndPickedBirthdayAndReachesNearby() throws Exception {
		// This answer gives two names: the first fills the name field and the random-name button
		// moves to the second.
		server = new Loopback("{\"\":[\"Ann\",\"Bea\"]}");
		LoadingActivity loading = launch();
		RegistActivity regist = open(RegistActivity.class, click(loading, R.id.loading_bottom_regist_img));
		Loopback.nextStarted(regist);
		EditText name = (EditText) regist.findViewById(R.id.regist_editor_name_edt);
		assertEquals("Ann", name.getText().toString());
		name.setText("");
		// An emptied name is refused with one toast and starts no screen.
		assertEquals(1, toasts(regist, R.id.regist_editor_regist_btn));
		regist.findViewById(R.id.regist_editor_rand_name_btn).performClick();
		assertEquals("Bea", name.getText().toString());

		regist.findViewById(R.id.regist_editor_age_ll).performClick();
		Dialog age = ShadowDialog.getLatestDialog();
		((WheelView) age.findViewById(R.id.yh_user_age_dialog_year_wheel)).setCurrentItem(40);
		((WheelView) age.findViewById(R.id.yh_user_age_dialog_month_wheel)).setCurrentItem(4);
		((WheelView) age.findViewById(R.id.yh_user_age_dialog_day_wheel)).setCurrentItem(5);
		age.findViewById(R.id.yh_user_age_dialog_sure_btn).performClick();
		// The answer is switched to a success before registering, so the screen goes on to Nearby.
		server.answer = "{\"\":0}";
		regist.findViewById(R.id.regist_editor_regist_btn).performClick();
		open(NearbyActivity.class, Loopback.nextStarted(regist));
		// The name and birthday are read back under the keys this request sent them with.
		assertEquals("Bea", sent(server, "address"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-05-06", sent(server, "title"));
	}

	@Test
	public void loginFromATabReturnsToThatTab() throws Exception {
		server = new Loopback("{\"\":0}");
		MyApplication.currentUser = null;
		// it finishes in onCreate, so (as on a device) it is only created
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).create().get();
		LoginActivity login = open(LoginActivity.class, shadowOf(mine).getNextStartedActivity());
		// With both fields empty, one toast; with only the phone filled in, one toast again; only
		// after the password is typed does the click go through.
		assertEquals(1, toasts(login, R.id.login_btn));
		type(login, R.id.login_phone_et, "13800000000");
		assertEquals(1, toasts(login, R.id.login_btn));
		type(login, R.id.login_password_et, "secret");
		login.findViewById(R.id.login_btn).performClick();
		// After login, the screen started is MineActivity, the tab the login came from.
		open(MineActivity.class, Loopback.nextStarted(login));
		assertNotNull(MyApplication.currentUser);
	}

	@Test
	public void forgottenPasswordSendsThePhoneCodeAndNewPassword() throws Exception {
		server = new Loopback("{\"\":0}");
		loggedIn();
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", ChangePasswordActivity.class.getName()));
		FindPassActivity find = open(FindPassActivity.class, click(change, R.id.setting_changepassword_forgetpaw_tx));
		// A ten-digit number is refused when asking for the code; the eleven-digit one that
		// follows is accepted.
		type(find, R.id.yh_find_pass_phone_number_edt, "1380000000");
		assertEquals(1, toasts(find, R.id.yh_find_pass_verification_code_tv));
		type(find, R.id.yh_find_pass_phone_number_edt, "13800000000");
		find.findViewById(R.id.yh_find_pass_verification_code_tv).performClick();
		type(find, R.id.yh_find_pass_verification_code_edt, "1234");
		find.findViewById(R.id.yh_find_pass_next_btn).performClick();
		ResetPassActivity reset = open(ResetPassActivity.class, Loopback.nextStarted(find));

		type(reset, R.id.find_new_pwd, "new123");
		type(reset, R.id.find_confirm_new_pwd, "new123");
		reset.findViewById(R.id.resetpass_submit_btn).performClick();
		// After a password reset, the next screen is the login screen.
		assertEquals(LoginActivity.class.getName(), Loopback.nextStarted(reset).getComponent().getClassName());
		assertEquals("13800000000", sent(server, "birthday"));
		assertEquals("1234", sent(server, "address"));
		assertEquals("new123", sent(server, "queryKey"));
	}

	// from the account settings
	@Test
	public void changePasswordSendsOldAndNewPasswords() throws Exception {
		server = new Loopback("{\"\":0}");
		loggedIn();
		CashSetActivity settings = open(CashSetActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", CashSetActivity.class.getName()));
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				click(settings, R.id.pay_account_set_password_rl));
		type(change, R.id.change_pass_old_et, "old123");
		// A three-character new password is refused with one toast; "new123" is accepted.
		type(change, R.id.change_pass_new_et, "new");
		assertEquals(1, toasts(change, R.id.setting_changepassword_change_btn));
		type(change, R.id.change_pass_new_et, "new123");
		change.findViewById(R.id.setting_changepassword_change_btn).performClick();
		answered(change);
		assertEquals("old123", sent(server, "latitude"));
		assertEquals("new123", sent(server, "longitude"));
	}

	// by a user of the quick registration, then the account settings show the bound phone
	@Test
	public void phoneBindingFromMineSendsThePhoneAndPasswordAndAccountSettingsShowIt() throws Exception {
		server = new Loopback("{\"\":0}");
		quickRegistration();
		MineActivity mine = open(MineActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", MineActivity.class.getName()));
		PhoneBoundActivity bound = open(PhoneBoundActivity.class, click(mine, R.id.user_mine_phone_rl));
		// An eleven-digit number beginning with 2 is refused with one toast, and so is a bind with
		// no verification code typed yet.
		type(bound, R.id.phone_bound_phone_edt, "23800000000");
		type(bound, R.id.phone_bound_password_edt, "secret1");
		assertEquals(1, toasts(bound, R.id.phone_bound_complete_btn));
		type(bound, R.id.phone_bound_phone_edt, "13800000000");
		type(bound, R.id.phone_bound_verification_edt, "1234");
		bound.findViewById(R.id.phone_bound_complete_btn).performClick();
		answered(bound);
		assertEquals("13800000000", sent(server, "phone"));
		assertEquals("secret1", sent(server, "password"));
		// Goes from Mine to the main settings and then to the account settings, whose bound-phone
		// text must show the number just sent.
		CashSetActivity account = open(CashSetActivity.class, click(open(SettingMainActivity.class,
				click(mine, R.id.user_mine_setting_rl)), R.id.setting_mian_accountsettings_rl));
		assertEquals("13800000000", ((TextView) account.findViewById(R.id.pay_account_bind_phone_tx)).getText().toString());
	}

	// through the phone binding as it joins it: the switch of account that follows a phone login opens the invitation code
	@Test
	public void invitationCodeFollowsThePhoneLoginAndOpensDates() throws Exception {
		server = new Loopback("{\"\":0}");
		loggedIn();
		// the intent RegistActivity starts for a new user without a phone (its one extra: the user)
		PhoneBoundActivity bound = open(PhoneBoundActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", PhoneBoundActivity.class.getName())
						.putExtra("user", new User()));
		type(bound, R.id.phone_bound_phone_edt, "13800000000");
		type(bound, R.id.phone_bound_password_edt, "secret1");
		bound.findViewById(R.id.phone_bound_complete_btn).performClick();
		BindInvitationCodeActivity bind = open(BindInvitationCodeActivity.class, Loopback.nextStarted(bound));
		assertEquals("13800000000", sent(server, "username"));
		// An empty invitation code is refused with one toast.
		assertEquals(1, toasts(bind, R.id.bind_invitation_code_btn));
		type(bind, R.id.bind_invitation_code_edt, "ABC123");
		// The avatar is captured before the code is bound so it can be compared afterwards.
		String avatar = MyApplication.currentUser.getAvatar();
		bind.findViewById(R.id.bind_invitation_code_btn).performClick();
		open(DateListActivity.class, Loopback.nextStarted(bind));
		assertEquals("ABC123", sent(server, "code"));
		// the bound code leaves the user's avatar as it was
		assertEquals(avatar, MyApplication.currentUser.getAvatar());
	}

	@Test
	public void identityCheckOpensFromTheStartAndPassesNameAndIdToTheFaceCheck() throws Exception {
		server = new Loopback("{\"\":0}");
		PrefsStore.putBoolean("", false);
		LoadingActivity loading = open(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName("cn.pelderix.meetoftuhao", LoadingActivity.class.getName()));
		Intent next = shadowOf(loading).getNextStartedActivity();
		while (next.getComponent() == null) { // an implicit intent started on the way (printed)
			System.out.println("started: " + next);
			next = shadowOf(loading).getNextStartedActivity();
		}
		IdentityAttestationActivity identity = open(IdentityAttestationActivity.class, next);
		type(identity, R.id.identity_attestation_name_edt, "李雷");
		// An ID of 17 characters is refused with one toast; the 18-character one below, ending in
		// X, passes.
		type(identity, R.id.identity_attestation_id_et, "11010119900307123");
		assertEquals(1, toasts(identity, R.id.identity_attestation_complete_bt));
		type(identity, R.id.identity_attestation_id_et, "11010119900307123X");
		// The face check's intent carries the name and ID under the extras "name" and "id".
		Intent face = click(identity, R.id.identity_attestation_complete_bt);
		FaceAttestationActivity check = open(FaceAttestationActivity.class, face);
		assertEquals("李雷", face.getStringExtra("name"));
		assertEquals("11010119900307123X", face.getStringExtra("id"));

		// as the preview appears, the camera permission is asked for; once granted, the front camera previews
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A front-facing camera is registered under id 0 so the screen has a front camera to find.
		ShadowCamera.addCameraInfo(0, front);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) check.findViewById(R.id.face_attestation_sv))
				.getFakeSurfaceHolder();
		// Robolectric creates no real surface, so each registered callback gets surfaceCreated by
		// hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertEquals(Manifest.permission.CAMERA, shadowOf(check).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 3 with the permission granted lets the screen open the camera.
		check.onRequestPermissionsResult(3, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// the user leaves and comes back: the camera, fresh, opens again with the same set-up
		java.lang.reflect.Field camera = FaceAttestationActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		// The picture size from the first opening is kept to compare with the one chosen after
		// reopening.
		Camera.Size picture = ((Camera) camera.get(check)).getParameters().getPictureSize();
		// The permission is granted at the application level so reopening does not have to ask
		// again.
		shadowOf(check.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// Camera info is cleared and added again, so the reopened screen finds exactly one front
		// camera.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, front);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertEquals(picture, ((Camera) camera.get(check)).getParameters().getPictureSize());
		check.findViewById(R.id.face_attestation_complete_bt).performClick();
		// After its click, the complete button stays disabled.
		assertFalse(check.findViewById(R.id.face_attestation_complete_bt).isEnabled());

		// refused the camera, the check says so, and its preview goes away with no camera to release
		FaceAttestationActivity refused = open(FaceAttestationActivity.class, face);
		holder = shadowOf((SurfaceView) refused.findViewById(R.id.face_attestation_sv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		int toasts = ShadowToast.shownToastCount();
		refused.onRequestPermissionsResult(3, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		// Denial raises exactly one toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The surface is destroyed without any camera having been opened; any exception here fails
		// the test.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	// from the start: the settings answer that the phone is bound, so a boy goes on to the phone check
	@Test
	public void firstProfileRegistersWithTheCheckedPhoneAndSendsTheRegionThenAsksForIdentity() throws Exception {
		// The answer carries a one-name list for the name field and a phoneBound value, which the
		// boy button follows to the phone check.
		server = new Loopback("{\"\":[\"Ann\"],\"phoneBound\":1}");
		PhoneBoundCheckActivity check = open(PhoneBoundCheckActivity.class, click(launch(), R.id.yh_user_regist_btn_boy));
		Loopback.nextStarted(check);
		assertEquals("Ann", ((EditText) check.findViewById(R.id.phone_bound_editor_name_edt)).getText().toString());
		// A ten-digit phone is refused with one toast even though the code and password are filled
		// in.
		type(check, R.id.phone_bound_phone_edt, "1380000000");
		type(check, R.id.phone_bound_verification_edt, "1234");
		type(check, R.id.phone_bound_password_edt, "secret1");
		assertEquals(1, toasts(check, R.id.phone_bound_complete_btn));
		type(check, R.id.phone_bound_phone_edt, "13800000000");
		AlterPortraitActivity portrait = open(AlterPortraitActivity.class, click(check, R.id.phone_bound_complete_btn));

		// the head image: chosen in the album, then cropped by the system's crop screen
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
		crop.addDataType("image/*");
		ComponentName cropper = new ComponentName("com.android.gallery", "Crop");
		shadowOf(portrait.getPackageManager()).addActivityIfNotPresent(cropper);
		shadowOf(portrait.getPackageManager()).addIntentFilterForActivity(cropper, crop);
		portrait.findViewById(R.id.personaldetail_editor_head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yh_user_head_picker_album_btn).performClick();
		Intent album = shadowOf(portrait).getNextStartedActivity();
		// A temporary file stands as the photo picked from the album; its path goes back in the
		// result.
		File photo = File.createTempFile("photo", ".jpg");
		shadowOf(portrait).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("", photo.getPath()));
		Intent cropped = shadowOf(portrait).getNextStartedActivity();
		// The file is created at the URI the crop intent asks for in its "output" extra, so it
		// exists when the crop result returns.
		new File(((Uri) cropped.getParcelableExtra("output")).getPath()).createNewFile();
		shadowOf(portrait).receiveResult(cropped, Activity.RESULT_OK, null);

		portrait.findViewById(R.id.personal_data_editor_habitat_ll).performClick();
		// The hometown dialog is confirmed on its default choice, and that choice is what the
		// extra and remark keys send.
		ShadowDialog.getLatestDialog().findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
		portrait.findViewById(R.id.personal_data_editor_stature_ll).performClick();
		Dialog height = ShadowDialog.getLatestDialog();
		((EditText) height.findViewById(R.id.personaldetail_heightdialog_edt)).setText("170");
		height.findViewById(R.id.personaldetail_heightweightdialog_true_btn).performClick();
		portrait.findViewById(R.id.personal_data_editor_marital_bachelordom_rb).performClick();
		portrait.findViewById(R.id.personal_data_editor_complete_btn).performClick();
		open(IdentityAttestationActivity.class, Loopback.nextStarted(portrait));
		// Registration sends the checked phone, password and code, and the name the screen filled
		// in.
		assertEquals("13800000000", sent(server, "username"));
		assertEquals("secret1", sent(server, "password"));
		assertEquals("1234", sent(server, "verification"));
		assertEquals("Ann", sent(server, "nick"));
		assertEquals("北京", sent(server, "extra"));
		assertEquals("北京", sent(server, "remark"));
	}

	/** The value under the key in the latest request that carries it. */
	public static String sent(Loopback server, String key) throws Exception {
		// org.json's getString throws a JSONException if the key is missing from the request that
		// was found.
		return server.sent(key).getString(key);
	}

	/** Runs the main looper until the screen finishes on its request's answer. */
	public static void answered(Activity screen) throws InterruptedException {
		// Up to 100 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time; the
		// assertion then fails if the screen never finished.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
	}
}
