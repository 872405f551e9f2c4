/*
 * Extends the refreshable list with a refresh trigger, a scroll-to-position helper and one extra
 * scroll listener. onScroll runs the inherited handling first, which also feeds
 * outerScrollListener, and then the ScrollListener, which receives this view. The refresh and load
 * listener types only rename those of RefreshListView.
 */
package cn.pelderix.meetoftuhao.module.base.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import frame.view.RefreshListView;

/**
 * 首页、约会列表：下拉刷新，加载更多
 */
public class HomeListView extends PLA_ListView {

	private ScrollListener scrollListener;

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void beginRefreshing() {
		refresh();
	}

	public void scrollToTop(int position, int y) {
		setSelectionFromTop(position, y);
	}

	public void setOnMyScroll(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The inherited handling runs first, so refresh and load behavior and the outer listener
		// see each scroll before this listener does.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollListener != null) {
			scrollListener.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface RefreshListener extends RefreshListView.OnRefreshListener {
	}

	public interface LoadListener extends RefreshListView.OnLoadListener {
	}

	public interface ScrollListener {
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
