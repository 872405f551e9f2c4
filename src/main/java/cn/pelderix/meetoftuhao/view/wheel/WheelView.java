/*
 * Draws a vertical text wheel centered on currentItem and moves it by drags, flings and taps.
 * Touches go through the GestureDetector, whose callbacks either shift offset directly through
 * move or start the Scroller. The scrollStep runnable then feeds Scroller deltas into move each
 * frame. Motions settle through justify or a direct scrollBy and end in finishScrolling, which
 * resets offset and reports a changed item. startItem remembers where an interaction began, so the
 * listener fires once per settled change.
 */
package cn.pelderix.meetoftuhao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮选择器：上下滑动或点击选择一项，停下时回调停住的那一项
 */
public class WheelView extends View {

	/**
	 * Rows fully shown. onMeasure sizes the view to this many item heights, and onDraw paints one
	 * extra row above and below so rows sliding in are drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration in ms of the snap animations started by scrollBy for taps and justify; flings use
	 * the Scroller's own duration.
	 */
	private static final int JUSTIFY_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int itemColor = 0xFF999999;
	private int valueColor = 0xFF333333;
	/**
	 * Text sizes in pixels for the other rows and for the centered row; the larger of the two sets
	 * the row height through getItemHeight.
	 */
	private float itemSize;
	private float valueSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private NowItemClickListener listener;

	private Scroller scroller;
	private final GestureDetector gestureDetector;
	// 当前项偏离中心的距离，正值表示内容向上移动
	private int offset;
	/**
	 * Scroller Y already applied through move, so each frame passes only the new delta. It is
	 * reset to 0 whenever a fling or snap starts from 0.
	 */
	private int lastScrollY;
	/**
	 * True when the running animation is a snap to center, so scrollStep ends with
	 * finishScrolling. It is false for a fling, which still needs justify afterwards.
	 */
	private boolean justifying;
	// 手势开始时的选中项，-1表示静止
	private int startItem = -1;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default sizes are 14sp and 16sp, converted to pixels for this display.
		itemSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		valueSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch halts any animation. startItem is taken only at rest, so touching
				// during a fling keeps the item the whole interaction started from.
				stopScrolling();
				if (startItem < 0) {
					startItem = currentItem;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current Y, positive when the finger moves
				// up, which matches the sign of offset.
				move((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				justifying = false;
				lastScrollY = 0;
				// Velocity is negated to match the sign of offset. The huge Y bounds leave the
				// fling unclamped, because move itself stops at the ends of a non-cyclic wheel.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(scrollStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rows from the center to the tap, rounded. With height 320 and item height 64, a
				// tap at y=250 gives round(90/64)=1, the row below.
				int rows = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
				if (rows == 0) {
					// Tapping the center row returns false, so onTouchEvent treats the ACTION_UP
					// as unhandled and calls justify.
					return false;
				}
				// Subtracting offset makes the scroll land exactly on the tapped row's center.
				scrollBy(rows * getItemHeight() - offset);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		offset = 0;
		// Keeps the previous index inside the new adapter; with zero items the result is 0.
		currentItem = Math.max(0, Math.min(currentItem, getCount() - 1));
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		stopScrolling();
		startItem = -1;
		offset = 0;
		// Wraps any int into range: index -1 with 5 items gives ((-1%5)+5)%5 = 4, and 7 gives 2.
		// No listener call happens here.
		currentItem = (index % count + count) % count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemValue() {
		return getCount() == 0 ? null : adapter.getItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 滚动停到某一项时的动画插值 */
	public void setInterpolator(Interpolator interpolator) {
		stopScrolling();
		// The old scroller is halted first so no pending step reads it; later flings and snaps use
		// the new one.
		scroller = new Scroller(getContext(), interpolator);
	}

	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	public void setValueColor(int color) {
		valueColor = color;
		invalidate();
	}

	public void setItemSize(int size) {
		itemSize = size;
		requestLayout();
	}

	public void setValueSize(int size) {
		valueSize = size;
		requestLayout();
	}

	public void setNowitemClickListener(NowItemClickListener listener) {
		this.listener = listener;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Row height is twice the larger of the two text sizes, so sizes of 42 and 48 px give 96
		// px rows.
		return (int) (Math.max(itemSize, valueSize) * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Width treats each character of the longest item as valueSize pixels wide, so 4
		// characters at 48 px give 192 px plus padding.
		int width = (int) (length * valueSize) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// With 5 visible rows this runs i from -3 to 3.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Cyclic wheels wrap their neighbours around, so item 0 is drawn below the last
				// item. Otherwise rows past either end are left blank.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? valueColor : itemColor);
			paint.setTextSize(i == 0 ? valueSize : itemSize);
			// offset shifts all rows up together. The baseline is then moved by half of ascent
			// plus descent so the text is vertically centered on y.
			float y = centerY + i * itemHeight - offset;
			canvas.drawText(text, getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			// Consumes touches even with no items, so the gesture is not passed on, but does
			// nothing with them.
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A release that neither tapped nor flung, or any cancel, snaps the wheel to the nearest
		// row.
		if ((!handled && action == MotionEvent.ACTION_UP) || action == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	// 移动dy像素，越过半项时切换当前项；不循环时停在两端
	private void move(int dy) {
		int count = getCount();
		int itemHeight = getItemHeight();
		offset += dy;
		// Each half row of offset past center advances one item and pulls offset back by a full
		// row. With row 64, offset 20 and dy 30, offset 50 > 32 becomes -14 and currentItem goes
		// up by one.
		while (offset > itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			offset -= itemHeight;
			currentItem = (currentItem + 1) % count;
		}
		while (offset < -itemHeight / 2 && (cyclic || currentItem > 0)) {
			offset += itemHeight;
			currentItem = (currentItem - 1 + count) % count;
		}
		// At the ends of a non-cyclic wheel, offset is pinned to 0 and a running fling is stopped,
		// so scrollStep then goes on to justify.
		if (!cyclic && (currentItem == count - 1 && offset > 0 || currentItem == 0 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	private void scrollBy(int distance) {
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postOnAnimation(scrollStep);
	}

	// 滚回到最近一项的中心
	private void justify() {
		if (offset != 0) {
			scrollBy(-offset);
		} else {
			// Already centered, so the gesture ends at once.
			finishScrolling();
		}
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
	}

	private void finishScrolling() {
		justifying = false;
		offset = 0;
		invalidate();
		// Reports only when an interaction was tracked and ended on a different item. Both
		// listener methods receive the same value.
		if (startItem >= 0 && startItem != currentItem && listener != null) {
			listener.onItemClick(getCurrentItemValue());
			listener.onNowItemClick(getCurrentItemValue());
		}
		startItem = -1;
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				move(scroller.getCurrY() - lastScrollY);
				lastScrollY = scroller.getCurrY();
			}
			// Keeps stepping while the scroller runs. A finished fling is followed by justify, and
			// a finished snap by finishScrolling.
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/** 滚轮停在新的一项上时回调，参数为该项的值 */
	public static abstract class NowItemClickListener {
		/**
		 * Empty defaults let a subclass override either callback. finishScrolling calls
		 * onItemClick and then onNowItemClick.
		 */
		public void onItemClick(String currentItemValue) {
		}

		public void onNowItemClick(String value) {
		}
	}
}
