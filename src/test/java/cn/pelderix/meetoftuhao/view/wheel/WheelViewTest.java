/*
 * Checks WheelView with a four-item adapter holding a to d. One test sets the current item
 * directly. The others drag the wheel with synthetic touch events so it settles on an item and
 * reports it to its listener. Before each test the wheel is placed in a plain activity and the
 * main looper is idled so it has a laid-out size. The drag helper takes a fifth of that height as
 * one item's height.
 */
package cn.pelderix.meetoftuhao.view.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	/**
	 * Values the wheel reports through onNowItemClick, in order.
	 */
	private final List<String> reported = new ArrayList<>();

	@Before
	public void showWheel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelView(activity, null);
		wheel.setAdapter(new ArrayWheelAdapter(new String[] {"a", "b", "c", "d"}));
		// An overshooting interpolator for the settle; the drag helper idles 2 s so it finishes
		// before the wheel is read.
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		wheel.setNowitemClickListener(new WheelView.NowItemClickListener() {
			@Override
			public void onNowItemClick(String value) {
				reported.add(value);
			}
		});
		// Full width, height wrapping its content; the tests read getHeight() after the looper
		// idles this layout.
		activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setCurrentItemSelectsThatItem() {
		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("c", wheel.getCurrentItemValue());
		// HometownDialog passes the array's length: the wheel comes back to its first item
		wheel.setCurrentItem(4);
		// Index 4 on a four-item list wraps back to index 0, a, and setting the item directly
		// reports nothing to the listener.
		assertEquals("a", wheel.getCurrentItemValue());
		assertEquals(Arrays.asList(), reported);
	}

	@Test
	public void dragStopsOnTheNearestItemAndReportsIt() {
		// With five item heights in the wheel, a drag of 2.25 items moves two steps, from a to c,
		// and the quarter left over settles back; for a height of 500, the drag is 225 pixels.
		int itemHeight = wheel.getHeight() / 5;
		drag(2 * itemHeight + itemHeight / 4);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("c", wheel.getCurrentItemValue());
		assertEquals(Arrays.asList("c"), reported);
	}

	@Test
	public void wheelStopsAtItsLastItemUnlessCyclic() {
		final List<String> clicked = new ArrayList<>();
		// Replaces the listener with one that overrides onItemClick, so what the wheel reports
		// there is recorded in clicked.
		wheel.setNowitemClickListener(new WheelView.NowItemClickListener() {
			@Override
			public void onItemClick(String currentItemValue) {
				clicked.add(currentItemValue);
			}
		});
		int itemHeight = wheel.getHeight() / 5;
		// Ten items up on a non-cyclic wheel stops at the last item, d; once cyclic, one more item
		// up wraps past d to a.
		drag(10 * itemHeight);
		assertEquals(Arrays.asList("d"), clicked);

		wheel.setCyclic(true);
		drag(itemHeight);
		assertEquals(Arrays.asList("d", "a"), clicked);
	}

	private void drag(int up) {
		// All events share one down time; x stays at the centre, and y moves up from the centre by
		// the given distance.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - up, 0));
		// held still before lifting: no fling
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - up, 0));
		// Idling 2 s lets the settle animation and its report finish before the test reads the
		// wheel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - up, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
