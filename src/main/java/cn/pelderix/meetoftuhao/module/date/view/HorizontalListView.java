/*
 * Lays out every adapter item side by side in one row and scrolls them horizontally by tracking a
 * single offset. fillChildren rebuilds the children whenever the data-changed flag is set, either
 * by setAdapter or by the observer. onMeasure sizes the children, and onLayout clamps the offset
 * to [0, maxOffset] and places them. Drags and flings from the GestureDetector shift children in
 * place through moveTo without a relayout, and computeScroll advances flings frame by frame.
 * dispatchTouchEvent feeds every event to the detector and forwards events to the children only
 * until a horizontal drag begins.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：适配器的各项从左到右排开，可左右拖动，点击项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int dividerWidth;
	/** 内容向左滚动的距离 */
	private int offset;
	/**
	 * Largest allowed offset: content width minus inner width, never below zero; it is computed in
	 * onLayout.
	 */
	private int maxOffset;
	/**
	 * Set by setAdapter and the observer, and cleared by fillChildren, so the children are rebuilt
	 * only once per change.
	 */
	private boolean dataChanged;
	/**
	 * True from the first mostly-horizontal scroll until ACTION_UP or ACTION_CANCEL; while it is
	 * true, events no longer reach the children.
	 */
	private boolean dragging;
	/**
	 * When false, onScroll ignores movement, so no drag starts; flings are then ignored too,
	 * because onFling requires a drag.
	 */
	protected boolean scrollable = true;
	private final Scroller scroller;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling so the content halts under the finger.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scrollable || e1 == null)
					return false;
				if (!dragging) {
					// A drag starts only once the gesture has moved at least as far sideways as up
					// or down. For example, 30 px across and 40 px down is left to the parent.
					if (Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY()))
						return false;
					startDrag(e2);
				}
				// distanceX is positive when the finger moves left, so adding it to the offset
				// reveals content further right.
				moveTo(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!dragging)
					return false;
				// Velocity is negated because a finger moving right (positive velocity) must lower
				// the offset; the fling stays within [0, maxOffset].
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests the children by their bounds. The child index serves as the item
				// position, which holds because fillChildren adds one child per adapter item in
				// order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
		detector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves to the new adapter, so changes in the old adapter no longer trigger
		// rebuilds.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// Old children are dropped so none is reused as a convertView for the new adapter, and
		// scrolling restarts at the left edge.
		removeAllViewsInLayout();
		offset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 相邻两项之间的间距 */
	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	/** 把内容滚动到横向偏移 x 处 */
	public void scrollTo(int x) {
		// Stops any fling first; otherwise computeScroll would overwrite the new offset. onLayout
		// later clamps x into range.
		scroller.forceFinished(true);
		offset = x;
		requestLayout();
	}

	/** 按适配器重建子项，已有的子项作为 convertView 复用 */
	private void fillChildren() {
		if (!dataChanged)
			return;
		dataChanged = false;
		// Existing children are reused by index: child i becomes the convertView for item i, and
		// items beyond the old count get null.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++)
			old.add(getChildAt(i));
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Adapter views without layout params get WRAP_CONTENT on both axes, because onMeasure
			// reads params.width and params.height.
			if (params == null)
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The children must exist before measuring; fillChildren does nothing unless the data
		// changed.
		fillChildren();
		int childHeight = 0;
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is measured exactly, while MATCH_PARENT or WRAP_CONTENT widths are
			// measured unconstrained, so each child takes its natural width.
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
					params.height);
			child.measure(widthSpec, heightSpec);
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
			// Dividers go only between items: three 100 px items with a 10 px divider give 320 px.
			contentWidth += child.getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(childHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillChildren();
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
		}
		// Example: 320 px of content in a 200 px inner width gives maxOffset 120. Content narrower
		// than the view gives 0, so nothing scrolls.
		maxOffset = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));
		// Re-clamps the offset, since a data or size change may have shrunk maxOffset.
		offset = Math.max(0, Math.min(offset, maxOffset));
		int x = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + dividerWidth;
		}
	}

	/** 不重新布局，直接平移子项 */
	private void moveTo(int x) {
		// Clamps the target, then shifts every child by the difference instead of relaying out;
		// moving the offset from 50 to 80 moves the children 30 px left.
		x = Math.max(0, Math.min(x, maxOffset));
		int delta = offset - x;
		offset = x;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetLeftAndRight(delta);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the fling runs; each frame moves to the new
		// position and requests another frame.
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	/** 开始横向拖动：取消子项的按下状态，并不让外层列表截走事件 */
	private void startDrag(MotionEvent ev) {
		dragging = true;
		// The children get a synthetic ACTION_CANCEL, so a pressed item is released once the
		// gesture becomes a drag.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// wasDragging is read before the detector runs, so the event that starts a drag is not
		// also sent to the children, which have just received a cancel.
		boolean wasDragging = dragging;
		detector.onTouchEvent(ev);
		if (!wasDragging && !dragging)
			super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		// The drag ends with the gesture, only after the detector has seen the final event, which
		// may trigger a fling.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			dragging = false;
		// Always claims the event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
