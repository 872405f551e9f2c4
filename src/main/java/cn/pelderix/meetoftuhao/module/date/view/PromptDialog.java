/*
 * Shows a full-screen prompt with a message, cancel and confirm buttons and a public coin input
 * field that callers read. Cancel only dismisses. Confirm dismisses unless the confirm button's
 * tag equals a decoded marker string, and then always calls ConfirmListener. Tagging the button
 * therefore lets the listener run while the dialog stays open.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class PromptDialog extends Dialog {
    private View rootView;
    private Window window = null;
    private PromptClickListener clickListener;
    private TextView promptText;
    public Button cancelButton;
    public Button confirmButton;
    private LinearLayout coinLayout;
    /**
     * Public so the caller's confirm handler can read what was typed.
     */
    public EditText coinInput;
    private ConfirmListener confirmListener;
    public PromptDialog(Context context,int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.yh_date_promptdialog, null);
        setContentView(rootView);
        window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clickListener = new PromptClickListener();
        initViews();
    }

    void initViews(){
        promptText= (TextView) rootView.findViewById(R.id.date_top_prompt_tx);
        cancelButton= (Button) rootView.findViewById(R.id.date_prompt_cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        confirmButton= (Button) rootView.findViewById(R.id.date_prompt_confirm_btn);
        confirmButton.setOnClickListener(clickListener);
        coinLayout= (LinearLayout) rootView.findViewById(R.id.date_prompt_cion_ly);
        coinInput= (EditText) rootView.findViewById(R.id.date_prompt_cion_et);

    }

    public void setPromptText(String s){
        promptText.setText(s);
    }

    public class PromptClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.date_prompt_cancel_btn:
                    dismiss();
                    break;
                case R.id.date_prompt_confirm_btn:
                    // In the usual case dismiss runs first, so onConfirm runs after the dialog has
                    // started closing.
                    if(!Strings.decode("").equals(confirmButton.getTag())){
                        dismiss();
                    }
                    // Called on every confirm tap, tagged or not, so the listener has to be set
                    // before the dialog is shown.
                    confirmListener.onConfirm();
                    break;
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
