/*
 * A RadioGroup that lays its buttons out in one horizontal row, whatever orientation the layout
 * attributes give.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择控件：子项（RadioButton）横向排成一行，同时只选中一段，
 * 选中的段通过 RadioGroup.OnCheckedChangeListener 报告
 */
public class SegmentControl extends RadioGroup {

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
