/*
 * Lets a user bind an invitation code, with behaviour split by a boolean intent extra read into
 * isFromLogin. Coming from login, the back control is hidden, the hardware back key is swallowed
 * and a skip link opens DateListActivity. Otherwise skip is hidden and back finishes. A non-empty
 * code sends request 333, whose success stores the code on the cached user and then either opens
 * DateListActivity or finishes.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

/**
 * 绑定邀请码页面
 * 
 * 
 */
public class BindInvitationCodeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set once in onCreate before initViews, which reads it to choose which controls are visible.
	 */
	private boolean isFromLogin = false ;
	/** 返回 */
	private LinearLayout backLayout;
	/** 跳过 */
	private TextView skipText;
	/** 邀请码输入框 */
	private EditText codeInput;
	/** 提交 */
	private Button submitButton;
	/** 邀请码 */
	private String invitationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromLogin = getIntent().getBooleanExtra(Strings.text(""), false);
		setContentView(R.layout.yh_user_bind_invitation_code);
		initViews();
	}
	/**
	 * 找到需要操作的控件
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.bind_invitation_code_back_ly);
		skipText = (TextView) findViewById(R.id.bind_invitation_code_skip_tv);
		codeInput = (EditText) findViewById(R.id.bind_invitation_code_edt);
		submitButton = (Button) findViewById(R.id.bind_invitation_code_btn);
		backLayout.setOnClickListener(this);
		skipText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		if (isFromLogin) {
			backLayout.setVisibility(View.GONE);
		} else {
			skipText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_invitation_code_back_ly:
			finish();
			break;
		case R.id.bind_invitation_code_skip_tv:
			startActivity2(DateListActivity.class);
			break;
		case R.id.bind_invitation_code_btn:
			invitationCode = codeInput.getText().toString();
			// An empty code shows a toast without contacting the server.
			if (TextUtils.isEmpty(invitationCode)) {
				showToast2(Strings.text(""));
			} else {
				showWaitDialog(null);
				ApiRequests.buildBindInvitationCodeRequest(invitationCode).send(
						getSelf(), 333);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true when isFromLogin consumes the back press, so this screen cannot be
			// left that way.
			if (!isFromLogin) {
				result = super.onKeyDown(keyCode, event);
			} else {
				result = true;
			}
			break;

		default:

			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int requestType) {
		JSONObject json = wrapper.getJson();
		switch (requestType) {
		case 333:
			// The wait dialog closes before the status is read; a failure shows the server message
			// and keeps the screen open for another try.
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				MyApplication.currentUser.setInvitationCode(invitationCode);
				MyApplication.saveUserData();
				if (isFromLogin) {
					// From login, DateListActivity is started without finishing this screen.
					startActivity2(DateListActivity.class);
				} else {
					finish();
				}
			} else {
				showToast2(wrapper.getString3(Strings.text("")));
			}
			break;

		default:
			break;
		}
	}

}
