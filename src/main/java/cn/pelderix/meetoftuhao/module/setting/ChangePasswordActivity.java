/*
 * Screen for changing the signed-in user's password. When MyApplication.currentUser is null,
 * onCreate hands off through ActivityNavigator and finishes. Otherwise it inflates the layout, and
 * checkDateChange binds the views to one shared click listener. That listener goes back, toggles
 * whether the new password is masked, opens FindPassActivity, or validates both fields and sends a
 * change request under code 111, whose reply arrives in onSuccess2.
 */
package cn.pelderix.meetoftuhao.module.setting;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;

public class ChangePasswordActivity extends BaseActivity {
	private LinearLayout backLayout;
	private Button backButton;
	private Button changeButton;
	private EditText newPasswordEdit;
	private EditText oldPasswordEdit;
	private ImageView toggleImage;
	private TextView forgetPasswordText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a current user the layout is never inflated and the view fields stay null, so
		// this instance only hands off and closes.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					ChangePasswordActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_setting_changepassword);
			checkDateChange();
		}
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	void checkDateChange(){
		backLayout = (LinearLayout) findViewById(R.id.setting_changepassword_back_ly);
		backLayout.setOnClickListener(clickListener);
		toggleImage=(ImageView)findViewById(R.id.change_pass_new_img);
		newPasswordEdit=(EditText)findViewById(R.id.change_pass_new_et);
		oldPasswordEdit=(EditText)findViewById(R.id.change_pass_old_et);
		toggleImage.setOnClickListener(clickListener);
		backButton=(Button)findViewById(R.id.setting_changepassword_back_btn);
		backButton.setOnClickListener(clickListener);
		changeButton=(Button)findViewById(R.id.setting_changepassword_change_btn);
		changeButton.setOnClickListener(clickListener);
		forgetPasswordText=(TextView)findViewById(R.id.setting_changepassword_forgetpaw_tx);
		forgetPasswordText.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves five views and dispatches on the id of the clicked view.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_changepassword_back_ly:
				finish();
				break;
			case R.id.setting_changepassword_back_btn:
				finish();
				break;
			case R.id.change_pass_new_img:
				// The tag holds the masking state and starts as null. First tap: null takes the
				// else branch, the tag becomes true and the text is masked. Second tap: true takes
				// the first branch, the tag becomes false and the text is shown.
				Boolean ispic=(Boolean) toggleImage.getTag();
				if(ispic!=null&&ispic==true){//显示密码
					toggleImage.setTag(false);	
					newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}else{//隐藏密码										
					toggleImage.setTag(true);
					newPasswordEdit.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the current text.
				newPasswordEdit.setSelection(newPasswordEdit.getText().length());
				break;
			case R.id.setting_changepassword_change_btn:{
				
				String str2=newPasswordEdit.getText().toString().trim();
				// Checks run in order: old password non-empty, new password non-empty, then the
				// new password must pass CommonUtils.isPhoneNumber. The first failed check shows
				// its toast, and no request is sent.
				if(oldPasswordEdit.getText().toString().trim().equals("")){
					showToast2(text(""));
				}else{
					if(str2.equals("")){
						showToast2(text(""));
					}else if(!CommonUtils.isPhoneNumber(str2)){
						showToast2(text(""));
					}else{
						showLoading(text(""), text(""));
						// Both values are trimmed before sending. Code 111 is the key that
						// onSuccess2 matches.
						ApiRequests.buildChangePasswordRequest(oldPasswordEdit.getText().toString().trim(),newPasswordEdit.getText().toString().trim()).execute(getSelf(), 111, text(""));
					}
				}
				break;
			}
			case R.id.setting_changepassword_forgetpaw_tx:
				startActivity2(FindPassActivity.class);
				// Finishing after starting FindPassActivity means Back from that screen does not
				// return to this form.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess2(ResponseWrapper data, int code) {
		// Closes the loading dialog shown before the request, whatever the outcome.
		dismissDialog();
		switch (code) {
		case 111:
			// optInt returns 0 when the field is absent, so a reply without it counts as a 0
			// result: toast, then close. Any other value shows the reply's message field and keeps
			// the form open.
			if (data.getJson().optInt(text("")) == 0) {
				showToast2(text(""));
				finish();
			} else {
				showToast2(data.getJson().optString(text("")));
			}
			break;
		}
	}
}
