/*
 * Shows a full-width prompt dialog whose header, tips line and button captions depend on an
 * integer type given once, at construction. The constructor inflates the layout, looks up the
 * views, wires both buttons to this dialog and then applies the type. Either button dismisses the
 * dialog and then reports which one was tapped to a PromptListener, if one was set through
 * setListener.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;

public class PayPromptDialog extends Dialog implements View.OnClickListener {

    private  ImageView titleImage;
    private  TextView titleText;
    private  TextView contentText;
    private  Button exitButton;
    private  Button stayButton;
    /**
     * Optional: while null, a button tap only dismisses the dialog.
     */
    private PromptListener listener;
    private  TextView tipsText;



    public PayPromptDialog(Context context, int type) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_prompt_dialog);
        // Called after setContentView so the dialog spans the full width and is only as tall as
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        // Must come after initViews, because setPromptType writes to the view fields that
        // initViews fills; with the calls reversed, those fields would still be null.
        setPromptType(type);
    }


    private void initViews() {
        titleImage=(ImageView) findViewById(R.id.yh_pay_prompt_dialog_title_iv);
        titleText=(TextView) findViewById(R.id.yh_pay_prompt_dialog_title_tv);
        contentText=(TextView) findViewById(R.id.yh_pay_prompt_dialog_content_tv);
        tipsText=(TextView) findViewById(R.id.yh_pay_prompt_dialog_tips_tv);
        exitButton=(Button) findViewById(R.id.yh_pay_prompt_dialog_exit_btn);
        stayButton=(Button) findViewById(R.id.yh_pay_prompt_dialog_stay_btn);

        exitButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);

    }



    /**
     * 设置提示内容
     * @param type 提示类型（1、2、3）
     **/
    private void setPromptType(int type){
        // Type 1 shows the image header and hides the text header; types 2 and 3 do the reverse.
        // Any other value matches no branch, so every view keeps what the layout defines.
        if(type==1){
            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            contentText.setText(text(""));
            exitButton.setText(text(""));
            stayButton.setText(text(""));
        }else if(type==2){
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
            contentText.setText(text(""));
            exitButton.setText(text(""));
            stayButton.setText(text(""));
        }else if(type==3){
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            // Only type 3 sets the title text; types 1 and 2 leave titleText with its layout text.
            titleText.setText(text(""));
            contentText.setText(text(""));
            // Only type 3 can show the tips line, and only when AppStateChecker returns non-empty
            // text; null or empty hides it.
            String info= AppStateChecker.getTipsText(getContext());
            if (!TextUtils.isEmpty(info)){
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(info);
            }else{
                tipsText.setVisibility(View.GONE);
            }
            exitButton.setText(text(""));
            stayButton.setText(text(""));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_pay_prompt_dialog_exit_btn:
                // Dismissed before the callback, so a listener that opens another dialog or screen
                // does so with this one already closed.
                dismiss();
                if (listener != null) {
                    listener.onExitClick();
                }
                break;
            case R.id.yh_pay_prompt_dialog_stay_btn:
                dismiss();
                if (listener != null) {
                    listener.onStayClick();
                }
                break;
        }

    }

    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    public interface PromptListener {
        void onStayClick();

        void onExitClick();
    }
}
