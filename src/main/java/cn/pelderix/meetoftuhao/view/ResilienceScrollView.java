/*
 * Adds rubber-band overscroll to a ScrollView by moving its single child's own scroll position
 * rather than the ScrollView's. Moves at the top or bottom edge nudge the child, stopping near 100
 * px either way; on release a Handler loop steps the child's offset back to 0 every 5 ms.
 * lastTouchY is seeded on down in onInterceptTouchEvent and advanced in handleTouch, and
 * isReleasing lets a new drag halt a running pull-back.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/***
 * 带弹性回拉动画的scrollView
 */
public class ResilienceScrollView extends ScrollView {
    private View scrollChild;

    private float lastTouchY;

    private int scrollOffset = 0;

    private boolean isReleasing = false;

    private int step = 0;

    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the loop once the offset reaches 0 or a new drag has cleared isReleasing.
            if (scrollOffset == 0 || !isReleasing) {
                return;
            }
            scrollOffset -= step;

            // Clamps an overshoot past 0 so the last step lands exactly at rest.
            if ((step < 0 && scrollOffset > 0) || (step > 0 && scrollOffset < 0)) {
                scrollOffset = 0;
            }
            scrollChild.scrollTo(0, scrollOffset);

            // 重复发送消息，完成弹性回拉
            this.sendEmptyMessageDelayed(0, 5);
        };
    };

    // ——————————构造方法——————————

    public ResilienceScrollView(Context context) {
        super(context);
        this.context=context;
    }

    public ResilienceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ResilienceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    // ——————————具体实现——————————
    Context context;
    /**
     * ScrollView只能有一个子View，所以获取该view对象
     */
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            scrollChild = getChildAt(0);
        }

    }

    /**
     * 按下时记录触摸点的Y坐标
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 捕捉手机触摸
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollChild == null) {
            return super.onTouchEvent(event);
        } else {
            handleTouch(event);
            return super.onTouchEvent(event);
        }
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                // Positive when the finger moves up.
                int deltaY = (int) (lastTouchY - currentY);
                lastTouchY = currentY;

                if (isAtEdge()) {
                    int offset = scrollChild.getScrollY();
                    // Only 30% of the finger movement is applied, e.g. a 20 px drag moves the
                    // child 6 px; nothing more is added once the offset reaches 100 or -100.
                    if (offset < 100 && offset > -100) {
                        scrollChild.scrollBy(0, (int) (deltaY * 0.3f));
                        isReleasing = false;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scrollChild.getScrollY() != 0) {
                    isReleasing = true;
                    startRelease();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 判断ScrollView是否已滚动到边缘
     */
    private boolean isAtEdge() {
        // The ScrollView's own scroll range; at 0 or this value a content edge is showing.
        int maxScrollY = scrollChild.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        if (scrollY == 0 || scrollY == maxScrollY) {
            return true;
        } else return false;
    }

    /**
     * 重新开始弹性回拉动画
     */
    private void startRelease() {
        scrollOffset = scrollChild.getScrollY();
        // A tenth of the offset per tick, or the whole offset when it is under 10. E.g. 57 gives
        // step 5: 52, 47 ... 2, then -3 is clamped to 0; 7 returns to 0 in one tick.
        step = scrollOffset / 10 != 0 ? scrollOffset / 10 : scrollOffset;
        scrollHandler.sendEmptyMessage(0);
    }
}
