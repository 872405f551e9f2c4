/*
 * Signs the user in with phone and password. A tap on the login button checks both fields and
 * sends an auth request tagged 111, and handleResponse acts only on that tag. On success it stores
 * the parsed user globally, starts the session listeners and service, saves the phone and reports
 * events. Unless the come-back flag was set, it then opens the pending MyApplication.launchClass
 * (used once) or NearbyActivity, and it always closes the page.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

import org.json.JSONObject;

/**
 * 登录页：手机号和密码登录，成功后进入 MyApplication.launchClass（没有则进附近的人），
 * 带返回标记时直接回到调用的窗口
 */
public class LoginActivity extends BaseActivity {
	private LinearLayout backLayout;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private String phone;
	private boolean comeBack;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_back_ly:
				finish();
				break;
			case R.id.login_btn:
				phone = getInputText(phoneEdit);
				String password = getInputText(passwordEdit);
				// The phone is checked first, so with both fields empty only the phone prompt
				// shows.
				if (TextUtils.isEmpty(phone)) {
					showToast(Strings.text(""));
				} else if (TextUtils.isEmpty(password)) {
					showToast(Strings.text(""));
				} else {
					showLoading(Strings.text(""));
					ApiRequests.buildAuthRequest(phone, password, "").send(getSelf(), 111, Strings.text(""));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_login);
		comeBack = getIntent().getBooleanExtra(Strings.text(""), false);

		backLayout = (LinearLayout) findViewById(R.id.login_back_ly);
		phoneEdit = (EditText) findViewById(R.id.login_phone_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		loginButton = (Button) findViewById(R.id.login_btn);
		backLayout.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}

	@Override
	public void handleResponse(JSONObject json, int code, int requestCode) {
		// Only the login request's responses are handled here.
		if (requestCode != 111) {
			return;
		}
		dismissLoading();
		// A non-zero code is a failure: the server's message from the JSON is shown and nothing is
		// stored.
		if (code != 0) {
			showToast(json.optString(Strings.text("")));
			return;
		}
		User user = JsonBeanParser.parseUser2(json);
		user.setUuid(json.optString(Strings.text("")));
		user.setLastLogin(json.optString(Strings.text("")));
		// The user becomes the global current user before it is saved and before the listeners,
		// broadcast and service start.
		MyApplication.currentUser = user;
		MyApplication.saveUserData();
		MyApplication.setupRongListeners();
		MyApplication.getInstance2().sendLoginBroadcast();
		MyApplication.getInstance2().startBackService();
		// The phone saved is the one read at click time and kept in the field until the response
		// arrives.
		PrefsStore.putString(Strings.text("phone"), phone);
		MyApplication.sessionFlag = true;
		EventReporter.reportLaunch();
		EventReporter.reportState();

		Class<?> target = MyApplication.launchClass;
		// launchClass is cleared right after it is read, so a later login does not reopen the same
		// page.
		MyApplication.launchClass = null;
		// With the come-back flag, the page only finishes, so the caller underneath is shown
		// again.
		if (!comeBack) {
			startActivityClearTop(target != null ? target : NearbyActivity.class);
		}
		finish();
	}
}
