package cn.pelderix.meetoftuhao.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.Loopback;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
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

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs (JOBS.md §2 A1-A9), each from the screen a user reaches it from. Every toast text and every
 * format pattern (phone, e-mail, password, ID number, dates) is blanked, so a check is seen as its toast and
 * a non-empty field never passes a format check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Loopback server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	static LoadingActivity launch() {
		LoadingActivity loading = open(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName("cn.pelderix.meetoftuhao", LoadingActivity.class.getName()));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		loading.onRequestPermissionsResult(4, new String[0], new int[0]);
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		return loading;
	}

	static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks the control and returns how many toasts it showed. */
	static int toasts(Activity screen, int id) {
		int before = ShadowToast.shownToastCount();
		assertNull(click(screen, id));
		return ShadowToast.shownToastCount() - before;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void loggedIn() throws Exception {
		MyApplication.currentUser = JsonBeanParser.parseUser2(new JSONObject("{\"\":1}"));
		MyApplication.saveUserData();
	}

	// A1
	@Test
	public void quickRegistrationPicksAnAgeFrom18To70AndReachesNearby() throws Exception {
		server = new Loopback("{\"\":0}");
		LoadingActivity loading = launch();
		loading.findViewById(R.id.yh_user_regist_btn_boy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView ages = (WheelView) picker.findViewById(R.id.yh_user_age_picker);
		assertEquals(53, ages.getAdapter().getItemsCount());
		assertEquals("18", ages.getAdapter().getItem(0));
		assertEquals("70", ages.getAdapter().getItem(52));

		picker.findViewById(R.id.yh_user_age_picker_confirm).performClick();
		Intent next = Loopback.nextStarted(loading);
		open(NearbyActivity.class, next);
		assertNotNull(MyApplication.currentUser);
	}

	// A2
	@Test
	public void fullRegistrationShowsTheServersNamesAndChecksItsFields() throws Exception {
		server = new Loopback("{\"\":[\"Ann\",\"Bea\"]}");
		LoadingActivity loading = launch();
		RegistActivity regist = open(RegistActivity.class, click(loading, R.id.loading_bottom_regist_img));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Loopback.nextStarted(regist);
		EditText name = (EditText) regist.findViewById(R.id.regist_editor_name_edt);
		assertEquals("Ann", name.getText().toString());
		regist.findViewById(R.id.regist_editor_rand_name_btn).performClick();
		assertEquals("Bea", name.getText().toString());

		// the age reads "" (its date pattern is blanked): the age toast
		assertEquals(1, toasts(regist, R.id.regist_editor_regist_btn));
		name.setText("");
		assertEquals(1, toasts(regist, R.id.regist_editor_regist_btn));
	}

	// A3
	@Test
	public void loginFromATabReturnsToThatTab() throws Exception {
		server = new Loopback("{\"\":0}");
		MyApplication.currentUser = null;
		// it finishes in onCreate, so (as on a device) it is only created
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).create().get();
		LoginActivity login = open(LoginActivity.class, shadowOf(mine).getNextStartedActivity());
		assertEquals(1, toasts(login, R.id.login_btn));
		type(login, R.id.login_phone_et, "13800000000");
		assertEquals(1, toasts(login, R.id.login_btn));
		type(login, R.id.login_password_et, "secret");
		login.findViewById(R.id.login_btn).performClick();
		open(MineActivity.class, Loopback.nextStarted(login));
		assertNotNull(MyApplication.currentUser);
	}

	// A5
	@Test
	public void changePasswordChecksOldNewAndFormat() throws Exception {
		loggedIn();
		CashSetActivity settings = open(CashSetActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", CashSetActivity.class.getName()));
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				click(settings, R.id.pay_account_set_password_rl));
		assertEquals(1, toasts(change, R.id.setting_changepassword_change_btn));
		type(change, R.id.change_pass_old_et, "old");
		assertEquals(1, toasts(change, R.id.setting_changepassword_change_btn));
		type(change, R.id.change_pass_new_et, "new123");
		assertEquals(1, toasts(change, R.id.setting_changepassword_change_btn));
	}

	// A4
	@Test
	public void forgottenPasswordVerifiesTheCodeThenChecksTheNewPassword() throws Exception {
		server = new Loopback("{\"\":0}");
		loggedIn();
		ChangePasswordActivity change = open(ChangePasswordActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", ChangePasswordActivity.class.getName()));
		FindPassActivity find = open(FindPassActivity.class, click(change, R.id.setting_changepassword_forgetpaw_tx));
		assertEquals(1, toasts(find, R.id.yh_find_pass_verification_code_tv));
		assertEquals(1, toasts(find, R.id.yh_find_pass_next_btn));
		type(find, R.id.yh_find_pass_phone_number_edt, "13800000000");
		assertEquals(1, toasts(find, R.id.yh_find_pass_verification_code_tv));
		assertEquals(1, toasts(find, R.id.yh_find_pass_next_btn));
		type(find, R.id.yh_find_pass_verification_code_edt, "1234");
		find.findViewById(R.id.yh_find_pass_next_btn).performClick();
		ResetPassActivity reset = open(ResetPassActivity.class, Loopback.nextStarted(find));

		assertEquals(1, toasts(reset, R.id.resetpass_submit_btn));
		type(reset, R.id.find_new_pwd, "new123");
		assertEquals(1, toasts(reset, R.id.resetpass_submit_btn));
		type(reset, R.id.find_confirm_new_pwd, "new123");
		assertEquals(1, toasts(reset, R.id.resetpass_submit_btn));
	}

	// A6
	@Test
	public void phoneBindingChecksThePhone() throws Exception {
		loggedIn();
		MineActivity mine = open(MineActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", MineActivity.class.getName()));
		PhoneBoundActivity bound = open(PhoneBoundActivity.class, click(mine, R.id.user_mine_phone_rl));
		assertEquals(1, toasts(bound, R.id.phone_bound_verification_btn));
		assertEquals(1, toasts(bound, R.id.phone_bound_complete_btn));
		type(bound, R.id.phone_bound_phone_edt, "13800000000");
		assertEquals(1, toasts(bound, R.id.phone_bound_verification_btn));
		assertEquals(1, toasts(bound, R.id.phone_bound_complete_btn));
	}

	// A6: LoadingActivity starts it when the settings answer code 0 and bound flag 1, one blanked key
	@Test
	public void phoneCheckNamesFromTheServerAndChecksItsFields() throws Exception {
		server = new Loopback("{\"\":[\"Ann\"]}");
		PhoneBoundCheckActivity check = open(PhoneBoundCheckActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", PhoneBoundCheckActivity.class.getName()));
		Loopback.nextStarted(check);
		assertEquals("Ann", ((EditText) check.findViewById(R.id.phone_bound_editor_name_edt)).getText().toString());
		((EditText) check.findViewById(R.id.phone_bound_editor_name_edt)).setText("");
		assertEquals(1, toasts(check, R.id.phone_bound_complete_btn));
	}

	// A7
	@Test
	public void invitationCodeIsRequiredThenBindsAndOpensDates() throws Exception {
		server = new Loopback("{\"\":0}");
		loggedIn();
		// the intent PhoneBoundActivity starts after switching accounts
		BindInvitationCodeActivity bind = open(BindInvitationCodeActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", BindInvitationCodeActivity.class.getName())
						.putExtra("", true));
		assertEquals(1, toasts(bind, R.id.bind_invitation_code_btn));
		type(bind, R.id.bind_invitation_code_edt, "ABC123");
		bind.findViewById(R.id.bind_invitation_code_btn).performClick();
		open(DateListActivity.class, Loopback.nextStarted(bind));
		assertEquals("ABC123", MyApplication.currentUser.getAvatar());
	}

	// A8
	@Test
	public void identityCheckOpensFromTheStartAndChecksNameAndId() throws Exception {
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
		assertEquals(1, toasts(identity, R.id.identity_attestation_complete_bt));
		type(identity, R.id.identity_attestation_name_edt, "Li Lei");
		assertEquals(1, toasts(identity, R.id.identity_attestation_complete_bt));
		type(identity, R.id.identity_attestation_id_et, "110101199003071234");
		assertEquals(1, toasts(identity, R.id.identity_attestation_complete_bt));

		// the face check, as the identity screen starts it: the host has no camera, so completing gives its toast
		FaceAttestationActivity face = open(FaceAttestationActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", FaceAttestationActivity.class.getName())
						.putExtra("", "110101199003071234"));
		assertEquals(1, toasts(face, R.id.face_attestation_complete_bt));
	}

	// A9
	@Test
	public void firstProfileNeedsAnAvatar() throws Exception {
		// the intent PhoneBoundCheckActivity starts when its fields pass
		AlterPortraitActivity portrait = open(AlterPortraitActivity.class,
				new Intent().setClassName("cn.pelderix.meetoftuhao", AlterPortraitActivity.class.getName())
						.putExtra("", "13800000000").putExtra("", 1));
		assertEquals(1, toasts(portrait, R.id.personal_data_editor_complete_btn));
	}
}
