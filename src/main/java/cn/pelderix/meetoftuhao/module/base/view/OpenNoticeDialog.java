/*
 * Two-button notice prompt that the caller fills through setContent and setButtonTexts. onClick
 * forwards a confirm or cancel tap to the optional OnNoticeClickListener and then dismisses, so
 * with no listener both buttons only close the dialog. Touches outside do not close it.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class OpenNoticeDialog extends Dialog implements View.OnClickListener {

    private ImageView titleImage;
    private TextView contentText, contentTipText;
    private Button cancelButton, confirmButton;
    private OnNoticeClickListener listener;

    public OpenNoticeDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_open_notice_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleImage = (ImageView) findViewById(R.id.yh_open_notice_prompt_dialog_title_iv);
        contentText = (TextView) findViewById(R.id.yh_open_notice_prompt_dialog_content_tv);
        contentTipText = (TextView) findViewById(R.id.yh_open_notice_prompt_dialog_content_tip_tv);
        cancelButton = (Button) findViewById(R.id.yh_open_notice_prompt_dialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.yh_open_notice_prompt_dialog_confirm_btn);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Each text view is shown only when its text is non-empty and is hidden with GONE otherwise,
     * so the layout collapses around a missing line. type is stored as the confirm button's tag.
     */
    public void setContent(Spanned text, String text2, Object type) {
        if (!TextUtils.isEmpty(text)) {
            contentText.setText(text);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(text2)) {
            contentTipText.setText(text2);
            contentTipText.setVisibility(View.VISIBLE);
        } else {
            contentTipText.setVisibility(View.GONE);
        }
        confirmButton.setTag(type);
    }
    
    /**
     * A null or empty label keeps the layout's default text for that button.
     */
    public void setButtonTexts(String s1, String s2) {
        if (!TextUtils.isEmpty(s1)) {
            cancelButton.setText(s1);
        }
        if (!TextUtils.isEmpty(s2)) {
            confirmButton.setText(s2);
            // Labels longer than four characters get 14sp and others get 16sp: a five-character
            // label drops to 14sp, while a four-character one stays at 16sp.
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, s2.length() > 4 ? 14 : 16);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yh_open_notice_prompt_dialog_cancel_btn:
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            if (listener != null)
                listener.onCancel();
            dismiss();
            break;
        case R.id.yh_open_notice_prompt_dialog_confirm_btn:
            if (listener != null)
                listener.onConfirm();
            dismiss();
            break;
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implementers receive exactly one of the two calls per button tap.
     */
    public interface OnNoticeClickListener {
        void onConfirm();

        void onCancel();
    }
}
