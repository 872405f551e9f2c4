/*
 * Single-action guide dialog whose confirm control is a LinearLayout used as a button. Tapping it
 * calls the optional OnGuideConfirmListener and then dismisses, so with no listener set it only
 * closes. The window spans the full width, wraps its height and ignores outside touches.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

public class OpenNoticeGuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Typed as LinearLayout to match the layout; a different view type under this id would fail
     * the cast in initViews.
     */
    private LinearLayout confirmButton;
    private OnGuideConfirmListener listener;

    public OpenNoticeGuideDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_open_notice_guide_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        confirmButton = (LinearLayout) findViewById(R.id.yh_open_notice_guide_prompt_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yh_open_notice_guide_prompt_dialog_confirm_btn:
            // The callback runs before dismiss, while the dialog is still on screen.
            if (listener != null)
                listener.onGuideConfirm();
            dismiss();
            break;
        }
    }

    public void setOnGuideConfirmListener(OnGuideConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnGuideConfirmListener {
        void onGuideConfirm();
    }
}
