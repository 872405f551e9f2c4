/*
 * Entry screen with back, login and register buttons. Login and register open their page and
 * finish this one, so pressing back there does not return here.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

/**
 * 登录入口：选择登录或注册
 */
public class LoginEnterActivity extends BaseActivity {

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_enter_back_ly:
				finish();
				break;
			case R.id.login_enter_login_btn:
				startActivity2(LoginActivity.class);
				finish();
				break;
			case R.id.login_enter_regist_btn:
				// The register page gets an int extra of 1, which the login page is not given.
				startActivityWithExtra(RegistActivity.class, Strings.text(""), 1);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_login_enter);
		findViewById(R.id.login_enter_back_ly).setOnClickListener(clickListener);
		findViewById(R.id.login_enter_login_btn).setOnClickListener(clickListener);
		findViewById(R.id.login_enter_regist_btn).setOnClickListener(clickListener);
	}
}
