/*
 * Shows a non-cancelable, full-width dialog with caller-supplied text and two buttons. Each button
 * dismisses the dialog and then calls the matching TipsListener method. The caller picks the
 * theme, and setContent can change the text at any time, because the views are bound in the
 * constructor.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class PayTipsDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;
    private Button dismissButton;
    private Button boundButton;

    private TipsListener listener;

    public PayTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.pay_tips_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With cancel turned off, the back key and touches outside the dialog do not close it, so
        // only the two buttons do.
        setCancelable(false);
        initViews();
        bindListeners();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.pay_tips_bound_content);
        dismissButton = (Button) findViewById(R.id.pay_tips_dismiss_btn);
        boundButton = (Button) findViewById(R.id.pay_tips_bound_btn);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    private void bindListeners(){
        dismissButton.setOnClickListener(this);
        boundButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_tips_dismiss_btn:{
                dismiss();
                // The listener is called without a null check, so setListener must have been given
                // a listener before either button is tapped.
                listener.onDismiss();
                break;
            }
            case R.id.pay_tips_bound_btn:{
                dismiss();
                listener.onBoundClick();
                break;
            }
            // Ids other than the two buttons are ignored.
            default:
                break;
        }
    }

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    public interface TipsListener {
        void onDismiss();
        void onBoundClick();
    }

}
