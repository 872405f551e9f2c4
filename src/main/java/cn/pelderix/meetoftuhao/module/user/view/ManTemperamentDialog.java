/*
 * Presents six temperament rows and reports the tapped one as a label and a numeric code, then
 * dismisses. The rows map to fixed codes 7 to 12, continuing after the 1 to 6 used by
 * WomanTemperamentDialog, so both sets fit one numbering without clashing. initViews binds the
 * rows before the click handlers are attached. Each handler calls the listener directly, so
 * setListener must be called before the dialog is shown.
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
 * 个人资料中选择男生气质的弹窗
 *
 */
public class ManTemperamentDialog extends Dialog {
    private Window window = null;
    private View contentView;

    private LinearLayout temperament1Layout;
    private LinearLayout temperament2Layout;
    private LinearLayout temperament3Layout;
    private LinearLayout temperament4Layout;
    private LinearLayout temperament5Layout;
    private LinearLayout temperament6Layout;


    private OnManTemperamentSelectedListener listener;

    public ManTemperamentDialog(Context context, int defStyle) {
        super(context, defStyle);
        // Tapping outside closes the dialog without any callback, so the caller keeps its previous
        // value.
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_manpiontdialog, null);
        this.setContentView(contentView);
        window = getWindow();
        // The dialog spans the full screen width, and its height wraps the six rows.
        window.setLayout(-1, -2);

        initViews();

        temperament1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first row reports 7, and each following row adds one, up to 12 for the
                // sixth.
                listener.onSelected(Strings.text(""), 7);
                dismiss();
            }
        });
        temperament2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 8);
                dismiss();
            }
        });
        temperament3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 9);
                dismiss();
            }
        });
        temperament4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 10);
                dismiss();
            }
        });
        temperament5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 11);
                dismiss();
            }
        });
        temperament6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highest code this dialog produces.
                listener.onSelected(Strings.text(""), 12);
                dismiss();
            }
        });
    }

    /**
     * Uses findViewById on the dialog, which finds these rows only because setContentView ran
     * earlier in the constructor.
     */
    void initViews() {
        temperament1Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament1_ll);
        temperament2Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament2_ll);
        temperament3Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament3_ll);
        temperament4Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament4_ll);
        temperament5Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament5_ll);
        temperament6Layout = (LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament6_ll);
    }
    public void setListener(OnManTemperamentSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnManTemperamentSelectedListener {
        /**
         * value is a boxed Integer, although every handler passes a non-null constant.
         */
        void onSelected(String temperament, Integer value);
    }

}
