/*
 * Extends ListView with a pull-down header and a load-more footer. Touches at the top of the list
 * drag the header in through its top padding and move it through idle, pull, release and
 * refreshing states. Releasing past the header's height calls OnRefreshListener, and
 * onRefreshComplete hides the header again. The footer is attached by setCanLoadMore and calls
 * OnLoadListener on a click or, in auto mode, when scrolling stops at the last row; the loading
 * flag blocks further calls until onLoadMoreComplete. The list is its own scroll listener and
 * forwards every scroll event to the optional listeners.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 下拉刷新、底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Idle hides the header with negative top padding and refreshing shows it fully. Pull and
	 * release only change the label, because the touch code sets the padding for them.
	 */
	private static final int HEAD_IDLE = 0;// 头部隐藏
	private static final int HEAD_PULL = 1;// 下拉刷新
	private static final int HEAD_RELEASE = 2;// 松开刷新
	private static final int HEAD_REFRESHING = 3;// 正在刷新

	/** 0: 点击底部加载更多; 1: 滑到底部自动加载更多 */
	public int loadMoreMode = 0;
	/** 1: 刷新完成后回到第一项 */
	public int refreshMode = 0;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private AbsListView.OnScrollListener myScrollListener;
	private OnMyScrollListener myScroll;
	private OnMyScrollStateChangedListener myScrollStateChanged;

	/**
	 * Pull to refresh stays off until setCanRefresh(true), and load more stays off until
	 * setCanLoadMore(true).
	 */
	private boolean canRefresh;
	private boolean canLoadMore;
	/**
	 * True from notifyLoad until onLoadMoreComplete or reset; while true, further load calls are
	 * blocked.
	 */
	private boolean loading;
	/**
	 * Whether footerView is currently attached, so setCanLoadMore adds or removes it only once.
	 */
	private boolean footerAdded;
	private int headState = HEAD_IDLE;
	private LinearLayout headerView;
	private TextView headerText;
	private View headerProgress;
	/**
	 * Measured once in the constructor. It is both the negative padding that hides the header and
	 * the pull distance needed to reach release.
	 */
	private int headerHeight;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * Y where the current pull started, or -1 when the touch did not begin at the top of the list.
	 */
	private float downY = -1;
	/**
	 * Last visible position and total count as reported by onScroll; both include the header and
	 * footer rows.
	 */
	private int lastVisible;
	private int totalCount;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.refresh_list_header, this, false);
		headerView.setGravity(Gravity.CENTER);
		headerText = (TextView) headerView.findViewById(R.id.tv_load_more);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		// Measured unconstrained because it is not attached yet, which gives its natural height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// Added as a non-selectable header.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.listfooter_more, this, false);
		footerText = (TextView) footerView.findViewById(R.id.tv_load_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyLoad();
			}
		});
		// The list listens to its own scroll to track the last row. Outside listeners go through
		// setOnMyScrollListener and the other setters.
		super.setOnScrollListener(this);
		// Runs after the footer views exist, because updateFooter sets their visibility and text.
		reset();
	}

	public void setCanRefresh(boolean flag) {
		canRefresh = flag;
	}

	public void setCanLoadMore(boolean flag) {
		canLoadMore = flag;
		if (flag && !footerAdded) {
			addFooterView(footerView, null, false);
		} else if (!flag && footerAdded) {
			removeFooterView(footerView);
		}
		// footerAdded becomes flag in both branches, so calling twice with the same value changes
		// nothing.
		footerAdded = flag;
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setOnMyScrollListener(AbsListView.OnScrollListener listener) {
		myScrollListener = listener;
	}

	public void setOnMyScroll(OnMyScrollListener listener) {
		myScroll = listener;
	}

	public void setOnMyScrollStateChanged(OnMyScrollStateChangedListener listener) {
		myScrollStateChanged = listener;
	}

	/** 回到初始状态：头部隐藏，底部可加载 */
	public void reset() {
		loading = false;
		setHeadState(HEAD_IDLE);
		updateFooter();
	}

	public void init() {
		reset();
	}

	public void setup() {
		reset();
	}

	public void initRefresh() {
		reset();
	}

	/** 显示刷新头部并通知刷新 */
	public void refresh() {
		// Ignored while already refreshing, so the listener is not called twice for one refresh.
		if (headState == HEAD_REFRESHING) {
			return;
		}
		setHeadState(HEAD_REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void startRefresh() {
		refresh();
	}

	public void startRefreshing() {
		refresh();
	}

	public void triggerRefresh() {
		refresh();
	}

	public void onRefreshComplete() {
		if (headState == HEAD_REFRESHING && refreshMode == 1) {
			// The list jumps back to its first row only when a refresh was running and refreshMode
			// is 1.
			setSelection(0);
		}
		setHeadState(HEAD_IDLE);
	}

	public void finishRefresh() {
		onRefreshComplete();
	}

	public void onLoadMoreComplete() {
		loading = false;
		updateFooter();
	}

	public void finishLoadMore() {
		onLoadMoreComplete();
	}

	private void notifyLoad() {
		// Needs load more enabled, no load running and a listener. loading is set before onLoad,
		// so a click or idle event during the callback is ignored.
		if (canLoadMore && !loading && loadListener != null) {
			loading = true;
			updateFooter();
			loadListener.onLoad();
		}
	}

	private void updateFooter() {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// The text shows the loading message, the auto-load hint when loadMoreMode is 1, or the
		// click hint otherwise.
		footerText.setText(loading ? R.string.p2refresh_doing_end_refresh
				: loadMoreMode == 1 ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
	}

	private void setHeadState(int state) {
		headState = state;
		headerProgress.setVisibility(state == HEAD_REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == HEAD_RELEASE ? R.string.p2refresh_release_refresh
				: state == HEAD_REFRESHING ? R.string.p2refresh_doing_head_refresh : R.string.p2refresh_pull_to_refresh);
		// Only idle and refreshing set the padding; for pull and release, the touch handler has
		// already set it.
		if (state == HEAD_IDLE) {
			headerView.setPadding(0, -headerHeight, 0, 0);
		} else if (state == HEAD_REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
		}
	}

	/** 在列表顶部下拉时拉出头部，拉过头部高度后松开即刷新 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped while refreshing or when disabled, and the list scrolls
		// normally either way.
		if (canRefresh && headState != HEAD_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull starts only if the first row is showing at touch down.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top during the drag, the pull starts from that point.
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					// The header moves half the finger distance. A 200 px drag gives pull 100, and
					// with an 80 px header the padding is 20 and the state becomes release.
					int pull = (int) (ev.getY() - downY) / 2;
					if (pull > 0) {
						headerView.setPadding(0, pull - headerHeight, 0, 0);
						setHeadState(pull >= headerHeight ? HEAD_RELEASE : HEAD_PULL);
					} else if (headState != HEAD_IDLE) {
						// Dragging back up above the start point hides the header again.
						setHeadState(HEAD_IDLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go in release state starts a refresh, while a short pull just hides the
				// header.
				if (headState == HEAD_RELEASE) {
					refresh();
				} else if (headState == HEAD_PULL) {
					setHeadState(HEAD_IDLE);
				}
				downY = -1;
				break;
			}
		}
		// The event always reaches ListView, so scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last visible row: a first row of 10 with 6 visible gives 15.
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount;
		if (myScrollListener != null) {
			myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (myScroll != null) {
			myScroll.onMyScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (myScrollListener != null) {
			myScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (myScrollStateChanged != null) {
			myScrollStateChanged.onMyScrollStateChanged(view, scrollState);
		}
		// In auto mode, loading starts when scrolling stops with the last row on screen, which is
		// the footer when it is attached.
		if (loadMoreMode == 1 && scrollState == SCROLL_STATE_IDLE && lastVisible == totalCount - 1) {
			notifyLoad();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** 以onLoadMore()回调的加载监听 */
	public static abstract class OnLoadMoreListener implements OnLoadListener {
		@Override
		public void onLoad() {
			onLoadMore();
		}

		public abstract void onLoadMore();
	}

	public interface OnMyScrollListener {
		void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public interface OnMyScrollStateChangedListener {
		void onMyScrollStateChanged(AbsListView view, int scrollState);
	}
}
