/*
 * Collects a phone number, an SMS verification code and a password, then either registers by phone
 * or, when a User extra was passed in, logs in by phone and switches to that account. Tapping the
 * code button sends request 111 and starts a Timer whose background thread decrements countdown
 * each second and posts messages 144 and 145 to the main-thread Handler that redraws the button.
 * Server replies come back through onSuccess2, keyed by request code: 222 ends registration, 333
 * stores the new user in MyApplication and chains request 444, and 444 rebuilds currentUser and
 * opens the invitation-code screen.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PhoneBoundActivity extends BaseActivity {
	private LinearLayout backLayout;
	private EditText phoneEdit;
	private EditText verificationEdit;
	private EditText passwordEdit;
	/**
	 * Seconds left on the code button; the Timer thread writes it and the Handler reads it on the
	 * main thread.
	 */
	private int countdown;
	private Button verificationButton;
	private Button completeButton;
	private String phone;
	private LinearLayout verificationLayout;
	private User user;
	private Timer countdownTimer = null;

	private int sourceType;
	/**
	 * Filled from getBooleanExtra with default false in onCreate, so it is non-null when unboxed
	 * in reply 222.
	 */
	private Boolean boundFlag;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so the Timer
	 * thread can change views only by sending messages here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Periodic tick: while seconds remain, the button shows the count and the ash
			// background; at zero it shows the green background.
			case 144:
				if (countdown > 0) {
					verificationButton.setText(Strings.text("") + countdown
							+ Strings.text(""));
					verificationButton
							.setBackgroundResource(R.drawable.verification_code_ash_bg);
				} else {
					verificationButton.setText(Strings.text(""));
					verificationButton
							.setBackgroundResource(R.drawable.verification_code_green_bg);
				}
				break;
			// Sent once the counter drops below 1, the button becomes tappable again.
			case 145:
				verificationButton.setEnabled(true);
				verificationButton.setText(Strings.text(""));
				verificationButton
						.setBackgroundResource(R.drawable.verification_code_green_bg);
				break;
			}
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.phone_bound_back_ly:
				finish();
				break;
			case R.id.phone_bound_verification_btn:
				String inputPhone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(inputPhone)) {
					showToast(Strings.text(""));
				} else {
					if (CommonUtils.isMobileNumber(inputPhone)) {
						// 获取验证码
						ApiRequests.sendVerificationCode(inputPhone).send(getActivity(), 111);
						// The Timer's first run fires with no delay and decrements before anything
						// is shown, so 61 makes the first visible count 60; after the 61st run
						// countdown is 0, the timer cancels itself and message 145 follows.
						countdown = 61;
						// Stays disabled until message 145, a failed 111 reply or onProgress for
						// 111 enables it again, so one tap cannot send several code requests.
						verificationButton.setEnabled(false);
						startCountdown(); // 开启倒计时
					} else {
						showToast(Strings.text(""));
					}
				}
				break;
			case R.id.phone_bound_complete_btn: // 完成操作
				// Kept in a field because replies 222 and 333 save this number to PrefsStore after
				// the request returns.
				phone = phoneEdit.getText().toString();
				String verification = verificationEdit.getText().toString();// 验证码
				String password = passwordEdit.getText().toString();
				if (phone.length() == 0) {
					showToast(Strings.text(""));
				} else if (!CommonUtils.isMobileNumber(phone)) {
					showToast(Strings.text(""));
				} else if (verificationLayout.getVisibility() == View.VISIBLE
						&& verification.length() == 0) {
					showToast(Strings.text(""));
				} else if (password.length() == 0) {
					showToast(Strings.text(""));
				} else {
					// A User passed in the intent selects the login-and-switch path (333 then
					// 444); without one the number is registered (222).
					if (user != null) {
						// 获取用户数据
						showLoading(null);
						ApiRequests.phoneLogin(phone, password, verification)
								.send(getActivity(), 333);
					} else {
						showLoading(null);
						// 手机号注册
						ApiRequests.registerByPhone(phone, verification, password)
								.send(getActivity(), 222);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_bound_main);

		Intent intent = getIntent();
		boundFlag = intent.getBooleanExtra(Strings.text("boundFlag"),
				false);
		// Null when the caller attached no user, which is what sends the completion tap down the
		// registration branch.
		user = (User) intent.getSerializableExtra(Strings.text("user"));
		sourceType = intent.getIntExtra(Strings.text("sourceType"), 0);

		initViews();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.phone_bound_back_ly);
		backLayout.setOnClickListener(clickListener);
		phoneEdit = (EditText) findViewById(R.id.phone_bound_phone_edt);
		verificationEdit = (EditText) findViewById(R.id.phone_bound_verification_edt);
		passwordEdit = (EditText) findViewById(R.id.phone_bound_password_edt);
		verificationButton = (Button) findViewById(R.id.phone_bound_verification_btn);
		verificationButton.setOnClickListener(clickListener);
		completeButton = (Button) findViewById(R.id.phone_bound_complete_btn);
		completeButton.setOnClickListener(clickListener);
		verificationLayout = (LinearLayout) findViewById(R.id.phone_bound_verification_ll);
		// Hiding this layout also removes the code check from the completion validation.
		if (MyApplication.currentUser != null
				&& MyApplication.currentUser.getSex() == 1) {
			verificationLayout.setVisibility(View.GONE);
		}

		// 来源为 2 时不允许返回
		if (sourceType == 2) {
			backLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int reqCode) {
		JSONObject json = wrapper.getJson();
		switch (reqCode) {
		case 111: // 获取验证码
			showToast(wrapper.getString3(Strings
					.text("")));
			// A non-zero flag cancels the countdown and restores the button at once, so the user
			// can ask for another code without waiting.
			int flag111 = json.optInt(Strings.text(""));
			if (flag111 != 0) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				verificationButton.setEnabled(true);
				verificationButton.setText(Strings.text(""));
				verificationButton
						.setBackgroundResource(R.drawable.verification_code_green_bg);
			}
			break;
		case 222: // 手机号注册
			dismissLoading();
			int flag222 = json.optInt(Strings.text(""));
			if (flag222 == 0) {
				showToast(Strings.text(""));
				PrefsStore.putString(Strings.text("phone"), phone);
				// FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP brings an existing home activity to the
				// front and finishes the activities above it, this one included; homeClass is
				// cleared so it is used only once.
				if (boundFlag && MyApplication.homeClass != null) {
					Intent intent = new Intent(getActivity(),
							MyApplication.homeClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);
					MyApplication.homeClass = null;
				} else {
					finish();
				}
			} else {
				String msg = wrapper.getString3(Strings
						.text(""));
				showToast(msg);
			}
			break;
		case 333: // 用户登录之后通过换绑手机数据
			dismissLoading();
			int flag333 = json.optInt(Strings.text(""));

			if (flag333 == 0) {
				// uuid and last login come from the top level of the reply and overwrite what
				// parseUser2 produced.
				String uuid = json.optString(Strings.text(""));
				String last_login = json.optString(Strings.text(""));

				User parseUser2 = JsonBeanParser.parseUser2(json);
				parseUser2.setUuid(uuid);
				parseUser2.setLastLogin(last_login);

				MyApplication.currentUser = parseUser2;
				MyApplication.saveUserData();
				MyApplication.setupRongListeners();
				
				Intent intent = new Intent(this,Receiver.class);
				intent.setAction(Strings.text(""));
				sendBroadcast(intent);
				
				Logger.log(Strings.text(""), Strings.text(""));
				Intent logoutInt = new Intent(this,Receiver.class);
				logoutInt.setAction(Strings.text(""));
				sendBroadcast(logoutInt);
				
				// Parked here so reply 444 can copy this user's id and uuid onto the rebuilt
				// currentUser; 444 then clears it.
				MyApplication.otherUser = parseUser2;
				PrefsStore.putString(Strings.text("phone"), phone);
				PrefsStore.putBoolean(Strings.text(""), true);

				recordLoginTime(); // 记录登录时间

				// Loading is shown again because it was dismissed at the top of this case; the
				// switch request carries the new id, the uuid and the user from the intent.
				showLoading(null);
				ApiRequests.switchAccount(parseUser2.getUserId(), uuid, user)
						.send(getActivity(), 444);

			} else {// 通过手机号换取用户数据失败
				String msg = wrapper.getString3(Strings
						.text(""));
				showToast(msg);
			}
			break;
		case 444: // 切换帐号
			dismissLoading();
			int flag444 = json.optInt(Strings.text(""));
			if (flag444 == 0) {
				showToast(Strings.text(""));
				// Depends on reply 333 having set otherUser, since the id and uuid are taken from
				// it rather than from this reply.
				MyApplication.currentUser = JsonBeanParser.parseUser2(json);
				MyApplication.currentUser.setUserId(MyApplication.otherUser.getUserId());
				MyApplication.currentUser.setUuid(MyApplication.otherUser.getUuid());
				MyApplication.currentUser.setLastLogin(json.optString(Strings
						.text("")));
				MyApplication.saveUserData();
				MyApplication.setupRongListeners();
				MyApplication.otherUser = null;

			} else {
				// 切换帐号 失败
				String msg = wrapper.getString3(Strings
						.text(""));
				showToast(msg);
			}
			// Runs after both success and failure, so the invitation-code screen opens either way.
			openActivity(BindInvitationCodeActivity.class, Strings
					.text(""), true);
			break;

		default:
			break;
		}
	}

	/**
	 * Formats the current time once and stores the same string under two preference keys, marks
	 * the session active, then sends the launch and state reports.
	 */
	private void recordLoginTime() {

		SimpleDateFormat sdf = new SimpleDateFormat(Strings.text(""),
				Locale.getDefault());
		String nowData = sdf.format(new Date());
		PrefsStore.putString(Strings.text(""),
				nowData);
		PrefsStore.putString(Strings.text(""),
				nowData);

		MyApplication.sessionFlag = true;
		EventReporter.reportLaunch(); // 激活事件上报
		EventReporter.reportState(); // 状态事件上报

	}

	@Override
	public void onProgress(int reqCode) {
		super.onProgress(reqCode);
		// For the code request the button is restored and the timer stopped, matching the failure
		// path of reply 111.
		if (reqCode == 111) { // 获取验证码
			verificationButton.setEnabled(true);
			verificationButton.setText(Strings.text(""));
			verificationButton
					.setBackgroundResource(R.drawable.verification_code_green_bg);
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its thread does not keep posting messages after the activity is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	public void startCountdown() {

		// Cancelling an earlier timer first keeps two tasks from each decrementing countdown every
		// second.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdown = countdown - 1;
				if (countdown < 1) {
					// Cancelling from inside the task lets this run finish and stops every later
					// run.
					countdownTimer.cancel();
					handler.sendEmptyMessage(145);
				} else {
					handler.sendEmptyMessage(144);
				}
			}
		}, 0, 1000); // 立即执行,之后每1000毫秒执行一次
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so with sourceType 2 the screen can only be
			// left by completing it.
			if (sourceType == 2) {
				return true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
