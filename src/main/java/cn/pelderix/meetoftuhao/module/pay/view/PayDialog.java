/*
 * Full-width notice dialog: the caller sets the message, optionally its size in sp, and the button
 * label, and tapping the button dismisses the dialog.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 支付提示框：一段提示文字和一个确定按钮
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    private TextView messageText;
    private Button confirmButton;

    public PayDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_dialog);
        // The window spans the screen width and fits its height to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageText = (TextView) findViewById(R.id.yh_pay_dialog_message_tx);
        confirmButton = (Button) findViewById(R.id.yh_pay_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * @param textSize 提示文字大小（sp）
     */
    public void setMessage(String message, int textSize) {
        messageText.setText(message);
        // COMPLEX_UNIT_SP makes the size follow the user's font scale, so 14 means 14 sp rather
        // than 14 px.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The button only dismisses the dialog; no result is reported to the caller.
        dismiss();
    }
}
