/*
 * Redeems a code the user types and applies the server's reply to the locally stored user.
 * onCreate binds the views, onClick validates the input and sends the redeem request with code
 * 110, and onSuccess2 updates the balance and user fields, saves them and closes the screen. The
 * activity itself is the click listener for both the back area and the submit button.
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
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {

    private String code;

    private LinearLayout backLayout;
    private EditText codeInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_exchange_code);
        checkDateChange();
    }

    /**
     * 控件初始化设置
     */
    private void checkDateChange() {
        // Binding has to follow setContentView in onCreate, since findViewById searches that
        // layout.
        backLayout = (LinearLayout) findViewById(R.id.yh_user_exchange_code_back);
        codeInput = (EditText) findViewById(R.id.yh_user_exchange_code_et);
        submitButton = (Button) findViewById(R.id.yh_user_exchange_code_btn);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yh_user_exchange_code_back: { //返回
                finish();
            }
            break;
            case R.id.yh_user_exchange_code_btn: { //提交
                code = codeInput.getText().toString();
                // An empty entry is refused with a toast and no request is sent; whitespace-only
                // text is not empty for TextUtils and is sent.
                if (TextUtils.isEmpty(code)) {
                    showToast2(Strings.text(""));
                    return;
                }
                // request
                showWaitDialog(Strings.text(""));
                // Request code 110 is matched in onSuccess2; the wait dialog stays open until that
                // reply.
                ApiRequests.buildRedeemCodeRequest(code).send(getSelf(), 110, Strings.text(""));
            }
            break;
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        JSONObject json = response.getJson();
        switch (requestCode) {
            case 110: { // request
                // Dismissing first closes the dialog on both success and failure.
                dismissDialog();
                if (json.optInt(Strings.text("")) == 0) {
                    // On success the balance, age and occupation from the reply overwrite the
                    // cached user, and saveUserData persists them before the screen closes.
                    MyApplication.updateBalance(null, json.optDouble(Strings.text("balance")));
                    MyApplication.currentUser.setAge(json.optInt(Strings.text("")));
                    MyApplication.currentUser.setOccupation(json.optString(Strings.text("")));
                    MyApplication.saveUserData();
                    if (!TextUtils.isEmpty(json.optString(Strings.text("")))) { //不為空時顯示返回信息
                        showToast2(json.optString(Strings.text("")));
                    } else {
                        showToast2(Strings.text(""));
                    }
                    finish();
                } else {
                    // On failure the screen stays open with the server message, so the user can
                    // correct the code and retry.
                    showToast2(json.optString(Strings.text("")));
                }
            }
            break;
        }
    }


}
