/*
 * Offers two rows and reports the chosen one's text, obtained through Strings.text, to
 * OnSexSelectedListener, then dismisses. No numeric code is sent, so callers receive only the
 * string. The listener must be set before a row is tapped, since the handlers call it directly.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

/**
 * 个人资料中选择男生或者是女生的弹窗
 */
public class SexDialog extends Dialog {
    private Window window = null;
    private View contentView;

    private LinearLayout manLayout;
    private LinearLayout womanLayout;

    private OnSexSelectedListener listener;

    public SexDialog(Context context, int defStyle) {
        super(context, defStyle);
        // Tapping outside dismisses the dialog without a callback.
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_sexdialog, null);
        this.setContentView(contentView);
        window = getWindow();
        window.setLayout(-1, -2);

        initViews();

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The male row passes "男" through Strings.text; the female row below passes "女".
                listener.onSelected(Strings.text("男"));
                dismiss();
            }
        });
        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text("女"));
                dismiss();
            }
        });
    }

    void initViews() {
        manLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_sexdialog_manll);
        womanLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_sexdialog_womanll);
    }

    public void setListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSexSelectedListener {
        /**
         * This string is the only value a selection reports.
         */
        void onSelected(String sex);
    }

}
