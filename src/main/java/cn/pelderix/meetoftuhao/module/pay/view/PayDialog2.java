/*
 * Two-button payment prompt whose message and confirm label depend on type: 1 selects one text
 * pair, and any other value selects the other. Both buttons report to the OnRechargeListener the
 * caller sets. Neither button dismisses the dialog, so closing it is left to the listener.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 语音通话的付费提示框
 * type 为 1 时确认发起通话，为 2 时提示去充值
 */
public class PayDialog2 extends Dialog implements View.OnClickListener {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;
    private OnRechargeListener listener;

    public PayDialog2(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_dialog2);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageText = (TextView) findViewById(R.id.yh_pay_dialog2_message_tx);
        cancelButton = (Button) findViewById(R.id.yh_pay_dialog2_cancel_btn);
        confirmButton = (Button) findViewById(R.id.yh_pay_dialog2_confirm_btn);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (type == 1) {
            messageText.setText(text(""));
            confirmButton.setText(text(""));
        } else {
            messageText.setText(text(""));
            confirmButton.setText(text(""));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the listener method for that button.
        switch (v.getId()) {
            case R.id.yh_pay_dialog2_cancel_btn:
                listener.onCancel();
                break;
            case R.id.yh_pay_dialog2_confirm_btn:
                listener.onConfirm();
                break;
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnRechargeListener(OnRechargeListener listener) {
        this.listener = listener;
    }

    public interface OnRechargeListener {
        void onCancel();

        void onConfirm();
    }
}
