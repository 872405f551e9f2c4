/*
 * Shows a free-use limit prompt with one button that only closes it. The window spans the full
 * width and wraps its height, touches outside do not close it, and setPromptContent fills in the
 * message after construction.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class FreeLimitPromptDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;
    private Button confirmButton;

    public FreeLimitPromptDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_free_limit_prompt_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.prompt_dialog_content_tv);
        confirmButton = (Button) findViewById(R.id.prompt_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    public void setPromptContent( int count1, int count2) {
    	// Joins fixed text pieces with count1, count2 and then count1 again into one HTML string
    	// and renders it through Html.fromHtml, so markup in the pieces takes effect.
    	contentText.setText(Html.fromHtml(Strings.text("")+count1+Strings.text("")+count2 + Strings.text("")+count1+Strings.text("")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.prompt_dialog_confirm_btn:
            dismiss();
            break;
        }
    }


}
