/*
 * Holds references to the views of a top bar with a segmented centre: left and right image areas,
 * a left image-and-text group, a finish text, two pairs of segment radio buttons, an unread image
 * and a SegmentControl. The constructor only resolves these views from the container. It changes
 * no visibility and registers no listeners, and onClick is empty, so any behaviour comes from
 * handlers attached to the public fields.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.view.SegmentControl;

import frame.base.BaseClickListener;

public class TopSegmentBar extends BaseClickListener {

	/*********** for layout ***********/
	/** 根视图 */
	public View rootView;

	/** 左侧按钮 */
	public LinearLayout leftLayout;
	public ImageView leftImage;

	
	public LinearLayout rightLayout;
	public ImageView rightImage;
	
	public LinearLayout leftImageTextLayout;
	public ImageView leftImage2;
	public TextView leftText;

	/** 中央按钮 */
	public LinearLayout centerLayout;

	public TextView finishText;

	/** 中间分段 */
	public RadioGroup segmentGroup;
	
	public RelativeLayout segmentRelativeLayout;

	public RadioButton firstButton;
	
	public RadioButton secondButton;
	
	/**
	 * These are separate views from firstButton and secondButton, found under their own ids, so
	 * setting one pair leaves the other untouched.
	 */
	public RadioButton redFirstButton;
	
	public RadioButton redSecondButton;
	
	public ImageView unreadImage;

	public SegmentControl segmentControl;

	public LinearLayout redLayout;

	public TopSegmentBar(Context context, View container) {
		super(context);
		rootView = container;

		initViews();
	}

	/** 初始化控件 */
	void initViews() {
		// Each lookup searches only rootView. An id absent from that layout leaves the field null,
		// and an id bound to another view type fails the cast with ClassCastException.
		segmentRelativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.top_segment_rl);
		leftLayout = (LinearLayout) rootView
				.findViewById(R.id.top_segment_left_ll);
		rightLayout = (LinearLayout) rootView
				.findViewById(R.id.top_segment_right_ll);
		leftImage = (ImageView) rootView
				.findViewById(R.id.top_segment_left_iv);
		finishText = (TextView) rootView
				.findViewById(R.id.top_segment_finish_tx);
		centerLayout = (LinearLayout) rootView
				.findViewById(R.id.top_segment_centen_ly);
		segmentGroup = (RadioGroup) rootView
				.findViewById(R.id.top_center_segment_radiogroup);
		redLayout = (LinearLayout) rootView
				.findViewById(R.id.top_center_segment_withred_ll);
		firstButton = (RadioButton) rootView
				.findViewById(R.id.top_center_segment_first_rb);
		secondButton = (RadioButton) rootView
				.findViewById(R.id.top_center_segment_second_rb);
		redFirstButton = (RadioButton) rootView
				.findViewById(R.id.top_center_segment_red_first_rb);
		redSecondButton = (RadioButton) rootView
				.findViewById(R.id.top_center_segment_red_second_rb);
		unreadImage = (ImageView) rootView
				.findViewById(R.id.top_center_segment_unread_img);
		segmentControl = (SegmentControl) rootView
				.findViewById(R.id.top_center_segment_control);
		rightImage = (ImageView) rootView
				.findViewById(R.id.top_segment_right_img);
		leftImageTextLayout = (LinearLayout) rootView
				.findViewById(R.id.top_segment_left_img_text_ll);
		leftImage2= (ImageView) rootView
				.findViewById(R.id.top_segment_left_img);
		leftText = (TextView) rootView
				.findViewById(R.id.top_segment_left_img_tx);
	}

	/**
	 * Empty, so clicks routed to this object do nothing.
	 */
	@Override
	public void onClick(View v) {
	}

}
