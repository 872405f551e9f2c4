/*
 * Presents six female temperament rows and reports the tapped one as a label with a code, then
 * dismisses. The rows map to codes 1 to 6 in row order, while ManTemperamentDialog uses 7 to 12
 * for its six rows, so the two ranges do not overlap. Each handler calls the listener directly
 * without a null check, so setListener must be called before the dialog is shown. Tapping outside
 * dismisses the dialog with no callback.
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
 * 个人资料中选择女生气质的弹窗
 */
public class WomanTemperamentDialog extends Dialog {
    private Window window = null;
    private View contentView;

    private LinearLayout temperament1Layout;
    private LinearLayout temperament2Layout;
    private LinearLayout temperament3Layout;
    private LinearLayout temperament4Layout;
    private LinearLayout temperament5Layout;
    private LinearLayout temperament6Layout;


    private OnWomanTemperamentSelectedListener listener;

    public WomanTemperamentDialog(Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_womanpiontdialog, null);
        this.setContentView(contentView);
        window = getWindow();
        // The dialog spans the full screen width, and its height wraps the six rows.
        window.setLayout(-1, -2);

        initViews();

        temperament1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // temperament1Layout reports 1 and each later row reports one more, so the sixth
                // reports 6.
                listener.onSelected(Strings.text(""), 1);
                dismiss();
            }
        });
        temperament2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 2);
                dismiss();
            }
        });
        temperament3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 3);
                dismiss();
            }
        });
        temperament4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 4);
                dismiss();
            }
        });
        temperament5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 5);
                dismiss();
            }
        });
        temperament6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highest code here; the male dialog's first row continues at 7.
                listener.onSelected(Strings.text(""), 6);
                dismiss();
            }
        });
    }

    /**
     * Looked up on the dialog itself, which works only because setContentView ran first in the
     * constructor.
     */
    void initViews() {
        temperament1Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament1_ll);
        temperament2Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament2_ll);
        temperament3Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament3_ll);
        temperament4Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament4_ll);
        temperament5Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament5_ll);
        temperament6Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament6_ll);
    }
    public void setListener(OnWomanTemperamentSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnWomanTemperamentSelectedListener {
        /**
         * Same signature as OnManTemperamentSelectedListener, but the two interfaces are distinct
         * types.
         */
        void onSelected(String temperament, Integer value);
    }

}
