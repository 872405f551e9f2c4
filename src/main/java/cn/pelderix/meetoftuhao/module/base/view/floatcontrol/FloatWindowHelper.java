/*
 * Keeps a static reference to the unread-count window, refreshes its text and visibility from a
 * stored count, and removes a window from the WindowManager it was attached to.
 */
package cn.pelderix.meetoftuhao.module.base.view.floatcontrol;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Strings;

import frame.util.PrefsStore;

/**
 * 显示未读消息数的悬浮窗
 */
public class FloatWindowHelper {

	/** 当前显示的悬浮窗，没有时为 null */
	public static TextView floatWindow;

	/** 按保存的未读数刷新悬浮窗 */
	public static void updateFloatWindow(final TextView window) {
		if (window == null)
			return;
		// Posting runs the update on the view's UI thread, so callers on other threads can use it.
		window.post(new Runnable() {
			@Override
			public void run() {
				int unread = PrefsStore.getInt(Strings.text(""), 0);
				window.setText(String.valueOf(unread));
				// A zero count hides the window rather than showing "0".
				window.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static void removeFloatWindow(View window) {
		// A view without a parent is not attached, and removeView would fail on it.
		if (window != null && window.getParent() != null) {
			WindowManager manager = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(window);
		}
	}
}
