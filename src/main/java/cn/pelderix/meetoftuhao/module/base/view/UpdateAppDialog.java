/*
 * Update prompt dialog that fills the screen and is not closed by outside touches. It only
 * inflates its layout and exposes its title, content text and two buttons as public fields. No
 * click listeners are set here, so the buttons do nothing until the caller attaches handlers.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class UpdateAppDialog extends Dialog {

	private Window window = null;
	public TextView titleText, contentText;
	public Button leftButton, rightButton;
	private View contentView;

	public UpdateAppDialog(Context context, int styleResId) {
		super(context, styleResId);
		setCanceledOnTouchOutside(false);
		contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yh_base_updateappdialog, null);
		setContentView(contentView);
		// The layout is set before the window is sized, and both dimensions match the parent, so
		// the dialog covers the full window area.
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		initViews();
	}

	void initViews() {
		titleText = (TextView) contentView
				.findViewById(R.id.base_updateapp_prompt_tx);
		leftButton = (Button) contentView
				.findViewById(R.id.base_updateapp_left_btn);
		rightButton = (Button) contentView
				.findViewById(R.id.base_updateapp_right_btn);
		contentText = (TextView) contentView
				.findViewById(R.id.base_updateapp_cont_tx);
	}
}
