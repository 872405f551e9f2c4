/*
 * Feedback form for the signed-in user. When MyApplication.currentUser is null, onCreate hands off
 * through ActivityNavigator and finishes. Otherwise it binds the views, fills the tips and contact
 * lines from local state, and asks the server for tips text under code 110. Submitting sends the
 * trimmed suggestion under code 111, and handleResponse routes both replies by that code.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ReviewInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout backLayout;
	private LinearLayout submitLayout;
	private EditText suggestionEdit;
	private TextView tipsText;
	private TextView contactText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					FeedBackActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_setting_feedback);
			checkDateChange();
			requestFeedbackTips();
		}
	}
	
	private void checkDateChange(){
		backLayout = (LinearLayout) findViewById(R.id.setting_feedback_back_ly);
		submitLayout = (LinearLayout)findViewById(R.id.setting_feedback_submit_ly);
        suggestionEdit=(EditText)findViewById(R.id.setting_feedback_suggestion_et);
		tipsText = (TextView) findViewById(R.id.setting_feedback_tips_tv);
		contactText=(TextView) findViewById(R.id.setting_feedback_contact_tv);
		
		backLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		
		// Tips text chosen locally by hasValidProfile, shown until a code 110 reply supplies a
		// non-empty replacement.
		tipsText.setText(new StringBuilder(String.valueOf(text(""))).append(MyApplication.hasValidProfile() ? text("") : text("")).append(text("")).toString());
		
		// The contact line is visible only when the flag is exactly 1, but its text is formatted
		// in either case.
		boolean isShow=MyApplication.userConfig.getContactShowFlag()==1;
		contactText.setVisibility(isShow?View.VISIBLE:View.GONE);
		contactText.setText(String.format(text(""), MyApplication.userConfig.getContactInfo()));
	}
	
	private void requestFeedbackTips() {
		// The second argument is 1 when hasValidProfile is true and 2 otherwise. No wait dialog is
		// shown for this request, so its reply does not dismiss one.
		ApiRequests.buildFeedbackTipsRequest(10,MyApplication.hasValidProfile() ? 1 : 2).execute(getSelf(), 110, text(""));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback_back_ly:
			finish();
			break;
		case R.id.setting_feedback_submit_ly:
			// isEmpty tests the untrimmed text, so input made only of spaces passes this check and
			// is sent as its trimmed value.
			if (TextUtils.isEmpty(suggestionEdit.getText())) {
				showToast2(text(""));
			} else {
				showWaitDialog(text(""));
				ApiRequests.buildSubmitFeedbackRequest(suggestionEdit.getText().toString().trim()).execute(getSelf(), 111, text(""));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleResponse(JSONObject data, int status, int code) {
		switch(code){
		case 110:
			// The tips are replaced only when status is 0 and the parsed reviewer text is
			// non-empty; otherwise the local text from checkDateChange stays.
			if (status == 0) {
				ReviewInfo bean = JsonBeanParser.parseStats(data);
				if (!TextUtils.isEmpty(bean.getReviewer()))
					tipsText.setText(bean.getReviewer());
			}
			break;
		case 111:
			// Closes the wait dialog opened by the submit tap, before either outcome is handled.
			dismissDialog();
			// Status 0 shows a toast and closes the screen. Any other status shows the reply's
			// message field and leaves the form open to try again.
			if (status == 0) {
				showToast2(text(""));
				finish();
			} else {
				showToast2(data.optString(text("")));
			}
			break;
		}
	}
}
