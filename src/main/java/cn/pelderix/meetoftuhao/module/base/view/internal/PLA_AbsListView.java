/*
 * Subclasses RefreshListView so that scroll position and state changes, after the inherited
 * handling, are forwarded to a public listener that receives this view typed as PLA_AbsListView.
 */
package cn.pelderix.meetoftuhao.module.base.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import frame.view.RefreshListView;

/**
 * 首页信息流列表的基类：可刷新列表，滚动事件以PLA_AbsListView回调给外部
 */
public class PLA_AbsListView extends RefreshListView {

	// 外部设置的滚动监听
	public OnScrollListener outerScrollListener;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Calling super first keeps RefreshListView's own scroll handling ahead of the outer
		// listener.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(this, scrollState);
		}
	}

	/**
	 * Receives this view as PLA_AbsListView rather than as AbsListView.
	 */
	public interface OnScrollListener {
		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
