/*
 * Adds nothing to PLA_AbsListView and only passes the constructor through.
 */
package cn.pelderix.meetoftuhao.module.base.view.internal;

import android.content.Context;
import android.util.AttributeSet;

public class PLA_ListView extends PLA_AbsListView {

	public PLA_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
