/*
 * Wraps a generic top title bar inside a given container. The constructor looks up its buttons,
 * image and texts and makes the container visible. setTopContent configures the left button and
 * the centre title. Clicks are not handled here, since onClick is empty.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import frame.base.BaseClickListener;

public class TopDefaultBar extends BaseClickListener {

	/*********** for layout ***********/
	/** 根视图 */
	public View rootView;
	public TextView rightText;


	/** 左侧按钮 */
	public Button leftButton;

	public ImageView rightImage;
	/** 中央文字 */
	public TextView centerText;

	public Button rightButton;

	public TopDefaultBar(Context context, View container) {
		super(context);
		rootView = container;

		leftButton = (Button) container
				.findViewById(R.id.top_default_left_btn);
		rightButton = (Button) container
				.findViewById(R.id.top_default_right_btn);
		rightImage = (ImageView) container
				.findViewById(R.id.top_default_right_img);
		centerText = (TextView) container
				.findViewById(R.id.top_default_center_tx);
		rightText = (TextView) container
				.findViewById(R.id.top_default_rightTx);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Both views are hidden first, and each is shown again only if its argument is non-null, so
	 * passing null hides that part. leftButtonRes is used as a background drawable and
	 * centerTextRes as the literal title text.
	 */
	public void setTopContent(Integer leftButtonRes, String centerTextRes) {
		leftButton.setVisibility(View.GONE);
		centerText.setVisibility(View.GONE);
		if (leftButtonRes != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(leftButtonRes);
		}
		if (centerTextRes != null) {
			centerText.setVisibility(View.VISIBLE);
			centerText.setText(centerTextRes);
		}
	}
    
	@Override
	public void onClick(View v) {
	}
}
