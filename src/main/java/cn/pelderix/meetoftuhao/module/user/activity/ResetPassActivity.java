/*
 * Sets a new password for the account identified by a phone number and verification code that are
 * read from PrefsStore when the screen opens. Submit checks the two fields locally, then sends the
 * reset request with code 200; onSuccess2 reads the reply's status and on 0 opens HomeActivity
 * through the login navigation helper, otherwise it shows the server's message.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

public class ResetPassActivity extends BaseActivity {
    
    private EditText newPasswordEdit;//新密码
    private EditText confirmPasswordEdit;//确认新密码
    private Button submitButton;//提交
    private String phone;
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_resetpass);
        
        newPasswordEdit = (EditText) findViewById(R.id.find_new_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.find_confirm_new_pwd);
        submitButton = (Button) findViewById(R.id.resetpass_submit_btn);

        // Read once at creation and sent unchanged with the new password; both must already be
        // stored under these keys when the screen starts.
        phone = PrefsStore.getString(Strings.text("findPassPhone"));
        verificationCode = PrefsStore.getString(Strings.text("findPassCode"));
        
        TopDefaultBar topBar = new TopDefaultBar(getSelf(), findViewById(R.id.yh_top));
        topBar.setTopContent(R.drawable.x_yh_top_back, Strings.text(""));
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks run in order: new password non-empty, confirmation non-empty, new
                // password passes the CommonUtils format check, then both are equal; the first
                // failure shows a toast and sends nothing.
                String newPass = getTextOf(newPasswordEdit);
                if(newPass.length() == 0) {
                    showToast2(Strings.text(""));
                } else {
                    String confirmPass = getTextOf(confirmPasswordEdit);
                    if(confirmPass.length() == 0) {
                        showToast2(Strings.text(""));
                    } else if(!CommonUtils.isPhoneNumber(newPass)) {
                        showToast2(Strings.text(""));
                    } else if(!newPass.equals(confirmPass)) {
                        showToast2(Strings.text(""));
                    } else {
                        showWaitDialog(Strings.text(""));
                        ApiRequests.buildResetPasswordRequest(phone, verificationCode, newPass).send(getSelf(), 200, Strings.text(""));
                    }
                }
            }
        });
    }
    
    @Override
    public void onSuccess2(ResponseWrapper res, int reqCode) {
        // The wait dialog is dismissed for every reply, but only request code 200 is acted on.
        dismissDialog();
        
        if (reqCode == 200) {
            // A status of 0 in the reply means the password was changed.
            if (res.getJson().optInt(Strings.text("")) == 0) {// 更新成功
                showToast2(Strings.text(""));
                
                ActivityNavigator.startActivityLoginNewTask(getSelf(), HomeActivity.class);
            } else {
                showToast2(res.getString3(Strings.text("")));
            }
        }
    }
}
