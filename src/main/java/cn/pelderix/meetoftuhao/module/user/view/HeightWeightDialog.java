/*
 * Collects height and, unless hidden, weight as free text in a full-width dialog, then hands both
 * strings to an OnConfirmListener. The layout is inflated and set as content before initViews
 * looks up its widgets. The four-argument constructor runs initViews a second time, after storing
 * title and hideWeight, so that those settings reach the title and the weight row. Cancel and
 * confirm both close the soft keyboard before dismissing, but only confirm calls the listener.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

/**
 * 个人资料中选择身高体重的弹窗
 *
 */
public class HeightWeightDialog extends Dialog {
    private Window window = null;
    private View contentView;
    private Context context;

    /**
     * Public so callers can prefill the fields or read them directly.
     */
    public EditText heightEdit;
    public EditText weightEdit;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Called directly by the confirm handler with no null check, so setListener must run before
     * the user can tap confirm.
     */
    private OnConfirmListener listener;

    private TextView titleText;
    private String title;

    private LinearLayout heightLayout;
    private LinearLayout weightLayout;
    /**
     * When true the weight row is hidden, but confirm still reports whatever text the weight field
     * holds.
     */
    private boolean hideWeight;

    public HeightWeightDialog(Context context, int defStyle, String title, boolean hideWeight) {
        this(context, defStyle);
        this.title = title;
        this.hideWeight = hideWeight;
        // The delegated constructor already ran initViews while title was null and hideWeight was
        // false; this second pass applies the real values.
        initViews();
    }

    public HeightWeightDialog(final Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);
        this.context = context;

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_heightweightdialog, null);
        this.setContentView(contentView);
        window = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and
        // its height fits its content.
        window.setLayout(-1, -2);
        initViews();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from hiding the keyboard is swallowed so that the dialog still
                // dismisses.
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
                } catch (Exception munException) {
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
                } catch (Exception munException) {
                }
                // Values arrive as raw, unvalidated text; an empty field gives an empty string.
                listener.onConfirm(heightEdit.getText().toString(), weightEdit.getText().toString());
                dismiss();
            }
        });

    }

    void initViews() {
        heightEdit = (EditText) findViewById(R.id.personaldetail_heightdialog_edt);
        weightEdit = (EditText) findViewById(R.id.personaldetail_weightdialog_edt);

        cancelButton = (Button) findViewById(R.id.personaldetail_heightweightdialog_cancel_btn);
        confirmButton = (Button) findViewById(R.id.personaldetail_heightweightdialog_true_btn);

        titleText = (TextView) findViewById(R.id.personaldetail_title);

        heightLayout = (LinearLayout) findViewById(R.id.personaldetail_heightdialog_ll);
        weightLayout = (LinearLayout) findViewById(R.id.personaldetail_weightdialog_ll);

        // A null or empty title falls back to the default text from Strings.
        titleText.setText(!TextUtils.isEmpty(title) ? title : Strings.text(""));
        weightLayout.setVisibility(hideWeight ? View.GONE : View.VISIBLE);

    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(String height, String weight);
    }

}
