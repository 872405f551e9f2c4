/*
 * Subclass of HorizontalListView that exposes the protected scrollable flag and scrollTo publicly,
 * so dragging can be switched off when it is hosted inside a vertical list.
 */
package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;

/**
 * 放在纵向列表里的横向图片列表；图片放得下时不需要拖动
 */
public class HVListView extends HorizontalListView {

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsNeedScroll(boolean needScroll) {
		scrollable = needScroll;
	}

	public void scrollToOffset(int x) {
		scrollTo(x);
	}
}
