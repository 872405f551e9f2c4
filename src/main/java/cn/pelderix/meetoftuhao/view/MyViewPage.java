/*
 * Stops this ViewPager from taking over a gesture once a stored flag is set: each touch down
 * clears the flag, and while it later reads true, moves are left to child views instead of being
 * intercepted for paging.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.pelderix.meetoftuhao.Strings;
import frame.util.PrefsStore;

public class MyViewPage extends ViewPager {
	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				PrefsStore.putBoolean(Strings.text(""),false);
			}
			default:{
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	
	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			return super.onInterceptTouchEvent(ev);
		}
		default:{
			// A down is always handled normally, so clearing the flag never blocks the start of a
			// swipe.
			return !PrefsStore.getBoolean(Strings.text(""))? super.onInterceptTouchEvent(ev):false;
		}
	}
}
}
