/*
 * Guide dialog with an image, an optional message and one confirm control. show and dismiss are
 * overridden to keep the static isShowing flag in step, so other code can check whether this
 * prompt is up without holding an instance. Confirm calls the optional listener and then
 * dismisses.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class PhoneBoundGuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance; it reflects the most recent show or
     * dismiss call on any of them.
     */
    public static boolean isShowing = false;

    private ImageView imageView;
    private TextView contentText;
    private LinearLayout confirmButton;
    private OnPhoneBoundConfirmListener listener;

    public PhoneBoundGuideDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_phone_bound_guide_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.yh_phone_bound_guide_prompt_dialog_img);
        contentText = (TextView) findViewById(R.id.yh_phone_bound_guide_prompt_dialog_content_tv);
        confirmButton = (LinearLayout) findViewById(R.id.yh_phone_bound_guide_prompt_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    public void setContent(String text) {
        // Empty or null text hides the message view with GONE instead of showing a blank line.
        if (!TextUtils.isEmpty(text)) {
            contentText.setText(text);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yh_phone_bound_guide_prompt_dialog_confirm_btn:
            if (listener != null)
                listener.onConfirm();
            dismiss();
            break;
        }
    }

    public void setOnConfirmListener(OnPhoneBoundConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Set before super.show(), so the flag already reads true while the dialog is being shown.
        isShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        isShowing = false;
        super.dismiss();
    }

    public interface OnPhoneBoundConfirmListener {
        void onConfirm();
    }

}
