/*
 * A two-child horizontal drawer. The first child fills the view, and the second is laid out just
 * past the right edge with a width of maxScroll. Raising scrollX slides the second child in over
 * the first. dispatchTouchEvent turns horizontal drags past a 50 px slop into scrolling clamped to
 * [-minScroll, maxScroll], and on release starts a Scroller animation to the nearer edge.
 * computeScroll advances that animation frame by frame. scrollBack and scrollToEnd start the same
 * kind of animation from code, and setSlide(false) turns dragging off.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;
import frame.util.Logger;

public class DetailButtomScrollView extends ViewGroup {

	private Scroller scroller;
	private int minScroll;
	private int maxScroll;
	private View bottomView;
	private View topView;
	/**
	 * Read only in init, so changing it affects views built afterwards, not existing ones.
	 */
	public static int EDGE_MARGIN = 36;
	
	private boolean isSlide = true;
	int scrollOffset;

	public DetailButtomScrollView(Context context) {
		super(context);
		init(context);
	}

	public DetailButtomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailButtomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);

		// 获取屏幕宽度
		int screenWidth = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		minScroll = 0;
		// The widest scroll, leaving the margin of the top view showing. For example, a 1080 px
		// screen with toPixels(36) returning 108 gives 972.
		maxScroll = screenWidth - MyApplication.deviceInfo.toPixels(EDGE_MARGIN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Here is for measuring the child view .
		topView = (View) getChildAt(0);
		topView.setVisibility(View.VISIBLE);
		topView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		// The second child must be a ViewGroup or this cast throws; both children must exist
		// before the first measure pass.
		bottomView = (ViewGroup) getChildAt(1);
		bottomView.setVisibility(View.VISIBLE);
		// The bottom view is exactly maxScroll wide, so at scrollX == maxScroll its right edge
		// meets the visible right edge.
		bottomView.measure(MeasureSpec.makeMeasureSpec(maxScroll, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//布局topview与bottomView
		topView.layout(0, 0, getWidth(), getHeight());
		// Placed beyond the right edge, so it is invisible until scrollX is positive.
		bottomView.layout(getWidth(), 0, getWidth() + maxScroll, getHeight());
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset()返回true表示动画还在计算偏移量
		if (scroller.computeScrollOffset()) {
			// getCurrX()获取当前偏移量
			scrollTo(scroller.getCurrX(), 0);
			// Requests another frame so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		}
	}

	// 平滑滚回到最初位置
	public void scrollBack() {
		int offsetY_abs = getScrollX();
		Logger.error(Strings.text(""), Strings.text("")+getScrollX()+Strings.text("")+offsetY_abs);
		//如果滑动距离不足20
		if (Math.abs(offsetY_abs) < 20) {
			return;
		}
		//使用动画
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 500);
		Logger.error(Strings.text(""), Strings.text("")+getScrollX()+Strings.text("")+offsetY_abs+Strings.text("")+getScrollY());
		invalidate();
	}
	
	public boolean isPastThreshold(){
		return getScrollX() > 20;
	}

	/**
	 * Animates from the current offset to maxScroll. For example, scrollX 300 with maxScroll 972
	 * gives dx 672.
	 */
	public void scrollToEnd() {
		int dx = -getScrollX() + maxScroll;
		scroller.startScroll(getScrollX(), 0, dx, 0, 500);
		Logger.error(Strings.text(""), Strings.text("")+getScrollX()+Strings.text("")+dx+Strings.text("")+getScrollY());
		invalidate();
	}

	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	boolean isDragged;
	/**
	 * A fixed 50 px, not the system touch slop, decides when a move becomes a drag.
	 */
	private int touchSlep = 50;
	private PointF startPoint = new PointF();
	private PointF prePoint = new PointF();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PrefsStore.putBoolean(Strings.text(""), true);
			isDragged = false;
			startPoint.set(event.getX(), event.getY());
			prePoint.set(event.getX(), event.getY());

			// DOWN always goes to the children, but the method returns true whatever they answer,
			// so this view keeps receiving MOVE and UP.
			super.dispatchTouchEvent(event);

			return true;
		case MotionEvent.ACTION_MOVE:
			if (isSlide) {
				if (Math.abs(startPoint.x - event.getX()) > touchSlep) {
					isDragged = true;
				}

				// Positive when the finger moves left, which raises scrollX and pulls the bottom
				// view in.
				float dx = prePoint.x - event.getX();
				prePoint.x = event.getX();

				if (isDragged) {
					// 当前已滑动的偏移量
					scrollOffset = (int) (dx + getScrollX());
					// minScroll is 0, so this holds scrollX at or above 0.
					if (scrollOffset < -minScroll) {
						scrollOffset = -minScroll;
					}
					if (scrollOffset > maxScroll) {
						scrollOffset = maxScroll;
					}

					scrollTo(scrollOffset, 0);
					
					// Cancels press feedback on children once the gesture is a drag.
					setPressed(false);
					invalidate();

					return true;
				}
			}

			return super.dispatchTouchEvent(event);

		case MotionEvent.ACTION_UP:
			
			postDelayed(new Runnable() {
                public void run() {
                    setPressed(false);
                }
            }, ViewConfiguration.getPressedStateDuration());
			
			if (isDragged) {
				isDragged = false;

				// 松手后滚动到最近的边界
				int dx = -getScrollX();
				// Because minScroll is 0, the first branch always returns to 0. In the second
				// branch, with maxScroll 972, a release at 500 (over 486) snaps to 972, while one
				// at 400 snaps back to 0.
				if (getScrollX() <= 0) { 
					if (-getScrollX() > minScroll / 2) {
						dx = -getScrollX() - minScroll;
					}
				} else {
					isDragged = false;
					if (getScrollX() > maxScroll / 2) {
						dx = -getScrollX() + maxScroll;
					}
				}
				
				scroller.startScroll(getScrollX(), 0, dx, 0, 100);
				
				 invalidate();

			} else {
				isDragged = false;
				invalidate();

				return super.dispatchTouchEvent(event);
			}
			// After a drag, UP is not passed to the children, so the drag does not also count as a
			// click.
			return false;
		}

		return super.dispatchTouchEvent(event);
	}

}
