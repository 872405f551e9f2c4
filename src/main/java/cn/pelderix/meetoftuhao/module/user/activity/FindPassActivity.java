/*
 * Lets a user request a reset code for an entered value, then submit that value with the code
 * before moving on to ResetPassActivity. Each request goes out through ApiRequests with an integer
 * type tag: 110 for the tips, 123 for the code and 101 for verification. handleResponse and
 * onProgress switch on that tag to update the screen. Sending a code starts a one-second Timer
 * whose background ticks post messages to the handler, which redraws the code button on the main
 * thread. The button stays disabled until the countdown ends or the code request fails.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ReviewInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.util.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class FindPassActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdt;
	private EditText codeEdt;
	private TextView verificationCodeTv;
	
	private TextView tipsTv;
	private Button nextBtn;
	
	/**
	 * The Timer thread decrements countdownSeconds, while the main thread sets it in onClick and
	 * reads it in the handler.
	 */
	public Timer countdownTimer = null;
	public int countdownSeconds;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Message 144 refreshes the countdown label, and 145 re-enables the button after the timer has
	 * stopped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 144:
				// At 0 the last tick shows the label without a number, and the next tick goes
				// negative and sends 145.
				if (countdownSeconds > 0) {
					verificationCodeTv.setText(Strings.text("") + countdownSeconds + Strings.text(""));
				}else{
					verificationCodeTv.setText(Strings.text(""));
				}
				break;
			case 145:
				verificationCodeTv.setEnabled(true);
				verificationCodeTv.setText(Strings.text(""));
				break; 
			}
		}
	};
	
	/**
	 * Any running timer is cancelled first, so two timers never decrement the same counter. With
	 * delay 0 the first tick runs at once, so starting from 61 the label shows 60, 59 and so on
	 * down to 0. The 62nd tick, at -1, cancels the timer and posts 145, roughly 61 seconds after
	 * the start.
	 */
	public void checkDateChange(){
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer  = null;
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownSeconds -- ;
				if(countdownSeconds < 0){
					countdownTimer.cancel();
					handler.sendEmptyMessage(145);
				}else{
					handler.sendEmptyMessage(144);
				}
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yh_user_findpass);
		bindViews();
		TopDefaultBar topBar = new TopDefaultBar(getSelf(), findViewById(R.id.yh_top));
		topBar.setTopContent(R.drawable.x_yh_top_back, Strings.text(""));
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadTips();
	}
	
	private void bindViews() {
		phoneEdt = (EditText) findViewById(R.id.yh_find_pass_phone_number_edt);
		codeEdt = (EditText) findViewById(R.id.yh_find_pass_verification_code_edt);
		verificationCodeTv = (TextView) findViewById(R.id.yh_find_pass_verification_code_tv);
		
		tipsTv = (TextView) findViewById(R.id.yh_find_pass_tips_tv);
		nextBtn = (Button) findViewById(R.id.yh_find_pass_next_btn);

		verificationCodeTv.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}
	
	private void loadTips() {
		// Sends the tips request with type 110. Its reply replaces tipsTv text only when the
		// parsed reviewer value is non-empty.
		ApiRequests.buildIntPairRequest(10, 5).execute(getSelf(), 110, Strings.text(""));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_find_pass_verification_code_tv:
			String tel = phoneEdt.getText().toString();
			// The entered value must be non-empty and must pass CommonUtils.isEmailAddress before
			// a code is requested.
			if (TextUtils.isEmpty(tel)) {
				showToast2(Strings.text(""));
			} else if (!CommonUtils.isEmailAddress(tel)) {
				showToast2(Strings.text(""));
			} else {
				ApiRequests.buildResetPasswordCodeRequest(tel).execute(getSelf(), 123);
				// Set before checkDateChange so that the first decrement yields 60.
				countdownSeconds = 61;
				verificationCodeTv.setEnabled(false);
				checkDateChange();
			}
			break;
		case R.id.yh_find_pass_next_btn:
			String val1 = getTextOf(phoneEdt);
			// Both fields are required, checked in this order. The wait dialog opened below is
			// closed in handleResponse for type 101.
			if(val1.length() == 0){
				showToast2(Strings.text(""));
				return;
			}
			String val2 = getTextOf(codeEdt);
			if(val2.length() == 0){
				showToast2(Strings.text(""));
				return;
			}
			showWaitDialog(Strings.text(""));
			ApiRequests.buildVerifyResetCodeRequest(val1, val2).execute(getSelf(), 101, Strings.text(""));
			break;
		}
	}
	
	@Override
	public void onProgress(int type) {
		super.onProgress(type);
		switch(type){
		// For the code request's type, this restores the button and stops the countdown, the same
		// cleanup as a response with a nonzero status.
		case 123:
			verificationCodeTv.setEnabled(true);
			verificationCodeTv.setText(Strings.text(""));
			if(countdownTimer != null){
				countdownTimer.cancel();
				countdownTimer  = null;
			}
			break;
		}
	}
	
	@Override
	public void handleResponse(JSONObject json, int code, int type) {
		switch (type) {
		case 123:
			showToast2(json.optString(Strings.text("")));
			int status = json.optInt(Strings.text(""));
			// On a nonzero status the countdown is cut short and the button restored; status 0
			// lets it keep running.
			if(status != 0){
				if(countdownTimer != null){
					countdownTimer.cancel();
					countdownTimer  = null;
				}
				verificationCodeTv.setEnabled(true);
				verificationCodeTv.setText(Strings.text(""));
			}
			break;
		case 101:
			dismissDialog();
			if(code == 0){
				// On code 0 the entered phone and code are passed on through PrefsStore, not
				// through intent extras, before ResetPassActivity starts.
				PrefsStore.putString(Strings.text("findPassPhone"),getTextOf(phoneEdt));
				PrefsStore.putString(Strings.text("findPassCode"),getTextOf(codeEdt));
				startActivity2(ResetPassActivity.class);
			}else{
				showToast2(json.optString(Strings.text("")));
			}
			break;
			
		case 110:
			if(code == 0){
				ReviewInfo info = JsonBeanParser.parseStats(json);
				if (!TextUtils.isEmpty(info.getReviewer())) {
					tipsTv.setText(info.getReviewer());
				}
			}
			break;
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Whatever key event reaches here closes the screen, and the method returns true.
		finish();
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
