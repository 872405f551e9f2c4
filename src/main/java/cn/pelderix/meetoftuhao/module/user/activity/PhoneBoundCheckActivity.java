/*
 * Collects a nickname, birthday, phone number, verification code and password for phone sign-up
 * and, once every field passes validation, forwards them as extras to AlterPortraitActivity with
 * loginType 1, sending no registration request itself. On creation it shows a birthday 20 years
 * before the device date, asks for the server date (request 121) to recompute it, and fetches a
 * list of random nicknames (request 122) that is used up one name per tap. The code button uses a
 * Timer on a background thread that counts down from 61 and posts messages 144 and 145 to a
 * main-thread Handler, with request 111 for the code itself.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.user.view.AgeDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.http.model.ResponseWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机号验证界面
 */
public class PhoneBoundCheckActivity extends BaseActivity {
	private LinearLayout backLayout;
	private EditText phoneEdit;
	private EditText verificationEdit;
	private EditText passwordEdit;
	private int countdown;
	private Button verificationButton;
	private Button completeButton;
	private String phone;
	private LinearLayout verificationLayout;// 验证码视图
	private Timer countdownTimer = null;
	/**
	 * Used both to display dates and to parse the server date, so a server date in another pattern
	 * throws ParseException and the device-based default stays.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			Strings.text("yyyy-MM-dd"),
			Locale.getDefault());
	private String currentDate = Strings.text("");
	/**
	 * Handed to AgeDialog only when the dialog is first built; a later server-date update changes
	 * the text field but not an already created dialog.
	 */
	private String defaultBirthday;
	/**
	 * Queue of fetched nicknames, taken from the head; null until the first reply 122 arrives.
	 */
	LinkedList<String> randomNames;
	private TextView randomNameButton;
	private EditText nameEdit;
	private LinearLayout ageLayout;
	private TextView ageText;// 年龄
	private AgeDialog ageDialog;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 144:
				if (countdown > 0) {
					// Only the text differs between branches; the color is set the same way in
					// every case.
					verificationButton.setText(Strings.text("") + countdown + Strings.text(""));
					verificationButton.setTextColor(Color.parseColor(Strings.text("#333333")));
				} else {
					verificationButton.setText(Strings.text(""));
					verificationButton.setTextColor(Color.parseColor(Strings.text("#333333")));
				}
				break;
			case 145:
				verificationButton.setEnabled(true);
				verificationButton.setText(Strings.text(""));
				verificationButton.setTextColor(Color.parseColor(Strings.text("#333333")));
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
			case R.id.phone_bound_editor_rand_name_btn: // 随机昵称
				// A null or empty queue triggers a new fetch; otherwise the next name is taken
				// locally with no request.
				if (randomNames == null || randomNames.isEmpty()) {
					requestRandomNames();
				} else {
					fillRandomName();
				}
				break;
			case R.id.phone_bound_editor_age_ll: // 年龄
				// Built lazily once with the current dates; its listener writes the chosen value
				// into ageText, which the completion check reads.
				if (ageDialog == null) {
					ageDialog = new AgeDialog(PhoneBoundCheckActivity.this, R.style.Dialog, currentDate, defaultBirthday);
					ageDialog.setOnAgeSelectListener(new AgeDialog.OnAgeSelectListener() {
						@Override
						public void onAgeSelected(StringBuffer age) {
							ageText.setText(age);
						}
					});
				}
				// Guards against calling show on a dialog that is already visible.
				if (!ageDialog.isShowing()) {
					ageDialog.show();
				}
				break;
			case R.id.phone_bound_verification_btn:
				String inputPhone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(inputPhone)) {
					showToast(Strings.text(""));
				} else {
					if (CommonUtils.isMobileNumber(inputPhone)) {
						// 获取验证码
						ApiRequests.sendVerificationCode(inputPhone).send(getActivity(), 111);
						// The Timer runs immediately and decrements before display, so the first
						// visible count is 60 and message 145 arrives after 61 runs.
						countdown = 61;
						verificationButton.setEnabled(false);
						startCountdown(); // 开启倒计时
					} else {
						showToast(Strings.text(""));
					}
				}
				break;
			case R.id.phone_bound_complete_btn: // 完成操作
				phone = phoneEdit.getText().toString();
				String verification = verificationEdit.getText().toString();// 验证码
				String password = passwordEdit.getText().toString();
				String name = nameEdit.getText().toString();
				String age = ageText.getText().toString();
				// Fields are checked in this order, and the first failing one shows its toast and
				// stops the flow without starting the next screen.
				if (TextUtils.isEmpty(name)) {
					showToast(Strings.text(""));
				} else if (TextUtils.isEmpty(age)) {
					showToast(Strings.text(""));
				} else if (TextUtils.isEmpty(phone)) {
					showToast(Strings.text(""));
				}  else if (!CommonUtils.isMobileNumber(phone)) {
					showToast(Strings.text(""));
				} else if (TextUtils.isEmpty(verification)) {
					showToast(Strings.text(""));
				} else if (TextUtils.isEmpty(password)) {
					showToast(Strings.text(""));
				} else {
					// All collected values, the password included, travel to AlterPortraitActivity
					// as intent extras.
					Intent intent = new Intent();
					intent.putExtra(Strings.text("name"), name);
					intent.putExtra(Strings.text("age"), age);
					intent.putExtra(Strings.text("loginType"), 1);
					intent.putExtra(Strings.text("phone"), phone);
					intent.putExtra(Strings.text("verification"), verification);
					intent.putExtra(Strings.text("password"), password);

					intent.setClass(PhoneBoundCheckActivity.this, AlterPortraitActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_bound_check_main);
		initViews();
		// loadDefaults runs first so the birthday field already holds a local default while the
		// server date is pending.
		loadDefaults();
		requestRandomNames();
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
		randomNameButton = (TextView) findViewById(R.id.phone_bound_editor_rand_name_btn);
		randomNameButton.setOnClickListener(clickListener);
		nameEdit = (EditText) findViewById(R.id.phone_bound_editor_name_edt);
		ageLayout = (LinearLayout) findViewById(R.id.phone_bound_editor_age_ll);
		ageLayout.setOnClickListener(clickListener);
		ageText = (TextView) findViewById(R.id.phone_bound_editor_age_tx);
	}

	private void loadDefaults() {
		Date date = new Date();
		currentDate = dateFormat.format(date);
		showDefaultAge(date);
		ApiRequests.getServerDate().send(getActivity(), 121);
	}

	// 默认出生日期为给定日期的20年前
	private void showDefaultAge(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add on the year keeps the month and day, moving a leap day to the 28th when the
		// target year has none.
		calendar.add(Calendar.YEAR, -20);
		defaultBirthday = dateFormat.format(calendar.getTime());
		ageText.setText(defaultBirthday);
	}

	private void requestRandomNames() {
		showLoading(null);
		ApiRequests.getRandomNames().sendWithKey(getActivity(), 122, Strings
				.text(""));
		// The button stays disabled until reply 122 or onProgress for 122 enables it, so repeated
		// taps do not stack requests.
		setRandomNameEnabled(false);
	}

	private void setRandomNameEnabled(boolean enabled) {
		if (enabled) {
			randomNameButton.setText(Strings.text(""));
			randomNameButton.setEnabled(true);
		} else {
			randomNameButton.setText(Strings.text(""));
			randomNameButton.setEnabled(false);
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int reqCode) {
		JSONObject json = wrapper.getJson();
		switch (reqCode) {
		case 111: // 获取验证码
			showToast(wrapper.getString3(Strings
					.text("")));
			int flag111 = json.optInt(Strings.text(""));
			if (flag111 != 0) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				verificationButton.setEnabled(true);
				verificationButton.setText(Strings.text(""));
				verificationButton.setTextColor(Color.parseColor(Strings.text("#333333")));
			}
			break;
		case 121: // 服务器日期
			int flag121 = json.optInt(Strings.text(""));
			// Only a zero flag replaces currentDate; if parsing fails, currentDate keeps the
			// server string while the shown default is not recomputed.
			if (flag121 == 0) {
				currentDate = json.optString(Strings
						.text(""));
				try {
					showDefaultAge(dateFormat.parse(currentDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		case 122:
			dismissLoading();
			// Re-enabled on every reply, whether or not names came back.
			setRandomNameEnabled(true);
			int flag = json.optInt(Strings.text(""));
			if (flag == 0) {
				randomNames = JsonBeanParser.parseStringList(json);
				// An empty list leaves the queue empty, so the next tap on the button requests
				// names again.
				if (!randomNames.isEmpty()) {
					fillRandomName();
				} else {
					showToast(Strings.text(""));
				}
			} else {
				showToast(json.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}
	}

	private void fillRandomName() {
		// getFirst throws on an empty queue, so both callers check for emptiness first; the cursor
		// then moves to the end of the inserted name.
		nameEdit.setText(randomNames.getFirst());
		nameEdit.setSelection(nameEdit.getText().length());
		// Removing the head means each tap shows a different name until the queue runs out.
		randomNames.pollFirst();
	}

	@Override
	public void onProgress(int reqCode) {
		super.onProgress(reqCode);
		switch (reqCode) {
		case 111: // 获取验证码
			verificationButton.setEnabled(true);
			verificationButton.setText(Strings.text(""));
			verificationButton.setTextColor(Color.parseColor(Strings.text("#333333")));
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			break;
		case 122:
			// Restores the random-name button so a pending fetch does not leave it disabled for
			// good.
			setRandomNameEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread so it cannot post to the Handler after the activity is
		// destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	public void startCountdown() {

		// Cancelling the old timer before creating a new one keeps a single task decrementing the
		// shared counter.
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
					countdownTimer.cancel();
					handler.sendEmptyMessage(145);
				} else {
					handler.sendEmptyMessage(144);
				}
			}
		}, 0, 1000); // 立即执行,之后每1000毫秒执行一次
	}


}
