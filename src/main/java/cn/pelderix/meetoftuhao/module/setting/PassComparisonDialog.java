/*
 * Shows a password prompt whose confirm button trims the entry, encodes and digests it, and
 * compares the result with a fixed stored hash. Only a match opens ShowAppInfoActivity and closes
 * the dialog. Cancel closes the dialog. An empty or wrong entry leaves it open and shows a toast.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import frame.util.HashUtil;

public class PassComparisonDialog extends Dialog implements View.OnClickListener {

    /**
     * Expected digest. The comparison ignores letter case, so the case of the digest output does
     * not matter.
     */
    private static final String PASSWORD_HASH = Strings.text("");
    private EditText passwordInput;
    private Button cancelButton, confirmButton;

    public PassComparisonDialog(Activity activity) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.yh_setting_pass_comparison_dialog);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog spans the full window width and
        // its height fits the content.
        getWindow().setLayout(-1, -2);
        initViews();
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.yh_setting_pass_comparison_edit);
        cancelButton = (Button) findViewById(R.id.yh_setting_pass_comparison_cancel);
        confirmButton = (Button) findViewById(R.id.yh_setting_pass_comparison_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_setting_pass_comparison_cancel:
                dismiss();
                break;
            case R.id.yh_setting_pass_comparison_confirm:
                // Surrounding spaces are dropped, so "  abc " is checked as "abc", and an entry of
                // only spaces counts as empty.
                String promoChannel = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(promoChannel)) {
                    Toast.makeText(getContext(), Strings.text(""), Toast.LENGTH_SHORT).show();
                } else if (PASSWORD_HASH.equalsIgnoreCase(HashUtil.digest(HashUtil.encode(promoChannel, true)))) {
                    Intent intent = new Intent(getContext(), ShowAppInfoActivity.class);
                    getContext().startActivity(intent);
                    // Closed only on success. A wrong entry keeps the dialog and its text for
                    // another try.
                    dismiss();
                } else {
                    Toast.makeText(getContext(), Strings.text(""), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
