/*
 * Full-screen confirmation dialog for deleting a video. The constructor inflates the layout, makes
 * the window fill the screen and builds one click listener, which initViews attaches to both
 * buttons. Cancel only dismisses the dialog; confirm dismisses it and then notifies the
 * OnConfirmListener.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class DeleteVideoDialog extends Dialog {

	private Window window = null;
	private TextView promptText;
	private Button confirmButton, cancelButton;
	private View contentView;
	private ButtonClickListener clickListener;
	private OnConfirmListener confirmListener;
	
	
	public DeleteVideoDialog(Context context, int styleResId) {
		super(context, styleResId);
		setCanceledOnTouchOutside(false);
		contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yh_base_deletevideo, null);
		setContentView(contentView);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Must be created before initViews, which passes it to both buttons; in the other order
		// the buttons would receive null and clicks would do nothing.
		clickListener = new ButtonClickListener();
		initViews();
	}

	void initViews() {
		promptText = (TextView) contentView
				.findViewById(R.id.date_prompt_prompt_tx);
		
		cancelButton = (Button) contentView
				.findViewById(R.id.date_prompt_cancel_btn);
		cancelButton.setOnClickListener(clickListener);
		confirmButton = (Button) contentView
				.findViewById(R.id.date_prompt_confirm_btn);
		confirmButton.setOnClickListener(clickListener);
	}

	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_prompt_cancel_btn:
				dismiss();
				break;
			// Dismisses before calling back, and calls confirmListener without a null check, so
			// setOnConfirmListener has to be called before the dialog is shown.
			case R.id.date_prompt_confirm_btn:
				dismiss();
				confirmListener.onConfirm();
				break;
			}
		}
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
