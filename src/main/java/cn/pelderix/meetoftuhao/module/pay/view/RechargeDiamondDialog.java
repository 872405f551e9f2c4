/*
 * Full-width prompt with a fixed message plus cancel and recharge buttons, each forwarded to the
 * caller's OnRechargeListener. The buttons do not dismiss the dialog themselves; the listener
 * decides what follows.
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
 * 通话中余额不足时的充值提示框
 */
public class RechargeDiamondDialog extends Dialog implements View.OnClickListener {

    private TextView messageText;
    private Button cancelButton;
    private Button rechargeButton;
    private OnRechargeListener listener;

    public RechargeDiamondDialog(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_recharge_diamond_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageText = (TextView) findViewById(R.id.yh_pay_recharge_diamond_message_tx);
        cancelButton = (Button) findViewById(R.id.yh_pay_recharge_diamond_cancel_btn);
        rechargeButton = (Button) findViewById(R.id.yh_pay_recharge_diamond_recharge_btn);
        cancelButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        messageText.setText(text(""));
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to exactly one listener method; no other view is registered with
        // this click handler.
        switch (v.getId()) {
            case R.id.yh_pay_recharge_diamond_cancel_btn:
                listener.onCancel();
                break;
            case R.id.yh_pay_recharge_diamond_recharge_btn:
                listener.onRecharge();
                break;
        }
    }

    public void setOnRechargeListener(OnRechargeListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the cancel and recharge buttons, called from the click handler on the UI
     * thread.
     */
    public interface OnRechargeListener {
        void onCancel();

        void onRecharge();
    }
}
