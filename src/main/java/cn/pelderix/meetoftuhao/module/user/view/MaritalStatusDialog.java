/*
 * Offers five marital-status rows and reports the tapped one as a label with a code from 1 to 5,
 * then dismisses. initViews binds the rows from the inflated layout before the constructor wires
 * up their click handlers. Every handler calls the listener without a null check, so setListener
 * must run before the user taps a row. Touching outside the dialog dismisses it with no callback.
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
 * 个人资料中选择婚恋状况的弹窗
 */
public class MaritalStatusDialog extends Dialog {
    private Window window = null;
    private View contentView;

    private LinearLayout unmarriedLayout;
    private LinearLayout loveLayout;
    private LinearLayout marriedLayout;
    private LinearLayout divorceLayout;
    private LinearLayout secretLayout;


    private OnMaritalStatusSelectedListener listener;

    public MaritalStatusDialog(Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_maritalstatusdialog, null);
        this.setContentView(contentView);
        window = getWindow();
        // The dialog is full width, and its height wraps the five rows.
        window.setLayout(-1, -2);

        initViews();

        unmarriedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes follow the field order: unmarriedLayout reports 1, loveLayout 2,
                // marriedLayout 3, divorceLayout 4 and secretLayout 5.
                listener.onSelected(Strings.text(""), 1);
                dismiss();
            }
        });
        loveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 2);
                dismiss();
            }
        });
        marriedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 3);
                dismiss();
            }
        });
        divorceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 4);
                dismiss();
            }
        });
        secretLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected(Strings.text(""), 5);
                dismiss();
            }
        });
    }

    /**
     * Lookups go through the dialog, so they depend on setContentView having run first.
     */
    void initViews() {
        unmarriedLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_maritalstatusdialog_unmarried_ll);
        loveLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_maritalstatusdialog_love_ll);
        marriedLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_maritalstatusdialog_married_ll);
        divorceLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_maritalstatusdialog_divorce_ll);
        secretLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_maritalstatusdialog_secret_ll);
    }
    public void setListener(OnMaritalStatusSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMaritalStatusSelectedListener {
        /**
         * Unlike the temperament dialogs, the code here is a primitive int.
         */
        void onSelected(String maritalStatus, int value);
    }

}
