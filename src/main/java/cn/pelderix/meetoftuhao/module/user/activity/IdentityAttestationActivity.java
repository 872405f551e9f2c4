/*
 * Collects a name and an identity number and checks them in order: the name must be non-empty, the
 * number must be non-empty, and the number must pass CommonUtils.isIdNumber. If all checks pass,
 * it opens FaceAttestationActivity with both values as extras; otherwise the first failing check
 * shows a toast and nothing else happens.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.util.PrefsStore;

public class IdentityAttestationActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdt;
    private EditText idEdt;
    private Button completeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_attestation_main);
        initViews();
        checkDateChange();
        // Writes false to a boolean preference each time the screen is created.
        PrefsStore.putBoolean(Strings.text(""), false);
    }

    private void checkDateChange() {
        completeBtn.setOnClickListener(this);
    }

    private void initViews() {
        nameEdt = (EditText) findViewById(R.id.identity_attestation_name_edt);
        idEdt = (EditText) findViewById(R.id.identity_attestation_id_et);
        completeBtn = (Button) findViewById(R.id.identity_attestation_complete_bt);
    }
 
    /**
     * Only completeBtn is registered as a listener, so the click is not switched on the view id.
     */
    @Override
    public void onClick(View v) {
        String name = nameEdt.getText().toString();
        String id = idEdt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast2(Strings.text(""));
        } else if (TextUtils.isEmpty(id)) {
            showToast2(Strings.text(""));
        } else if (!CommonUtils.isIdNumber(id)) {
            showToast2(Strings.text(""));
        } else {
            startActivityWithTwoExtras(FaceAttestationActivity.class, Strings.text("name"), name, Strings.text("id"), id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed after handleBackPress, while other keys return super's result.
    	boolean f = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			break;
		default:
			f = super.onKeyDown(keyCode, event);
			break;
		}
		return f;
    }

}
