/*
 * Gates a wrapped OnClickListener by time. The last passed click time is kept per instance, so one
 * instance shared across views throttles all of them together.
 */
package frame.listener;

import android.view.View;

/**
 * 防止重复点击：距上一次被处理的点击不足 interval 毫秒的点击被丢弃
 */
public class ThrottleClickListener implements View.OnClickListener {

	/** 调用方多数取 1000 毫秒 */
	public static final int DEFAULT_INTERVAL = 1000;

	private final View.OnClickListener listener;
	private final int interval;
	/**
	 * Starts at 0, so the first click always passes.
	 */
	private long lastClickTime;

	public ThrottleClickListener(View.OnClickListener listener) {
		this(listener, DEFAULT_INTERVAL);
	}

	public ThrottleClickListener(View.OnClickListener listener, int interval) {
		this.listener = listener;
		this.interval = interval;
	}

	@Override
	public void onClick(View view) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < interval) {
			return;
		}
		// Only passed clicks update the time. With interval 1000, clicks at t, t+400 and t+1100
		// pass, drop, then pass, because the window counts from t, not from t+400.
		lastClickTime = now;
		listener.onClick(view);
	}
}
