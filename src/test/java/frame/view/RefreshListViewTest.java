/*
 * Tests RefreshListView's pull-to-refresh and tap-to-load-more on a 30-row list inside a plain
 * activity. Each test starts with the view laid out, refresh on, load-more off and a refresh
 * listener that counts. A synthetic pull-down gesture and direct calls drive it. A refresh or load
 * runs once until its complete call, so repeated triggers in between add nothing.
 */
package frame.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	private RefreshListView listView;
	/**
	 * refreshes counts onRefresh calls and loads counts onLoad calls; both start at zero for each
	 * test.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new RefreshListView(activity, null);
		String[] items = new String[30];
		for (int i = 0; i < items.length; i++) {
			items[i] = "item " + i;
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(listView);
		// Idled so the list is laid out before initRefresh and the listener setup.
		shadowOf(Looper.getMainLooper()).idle();
		// as PageListFragment sets it up
		listView.initRefresh();
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
	}

	@Test
	public void pullingDownAtTheTopRefreshesOnce() {
		pullDown();
		// One pull gives one refresh; a second pull or refresh() before onRefreshComplete adds
		// none, and refresh() after it adds the second.
		assertEquals(1, refreshes);
		pullDown();
		listView.refresh();
		assertEquals(1, refreshes);

		listView.onRefreshComplete();
		listView.refresh();
		assertEquals(2, refreshes);
	}

	@Test
	public void noRefreshWhenRefreshIsOff() {
		listView.setCanRefresh(false);
		pullDown();
		assertEquals(0, refreshes);
	}

	@Test
	public void tappingTheFooterLoadsTheNextPage() {
		listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
		// Turning load-more on adds the footer; two taps before onLoadMoreComplete give one load,
		// and a tap after it gives the second.
		listView.setCanLoadMore(true);
		footer().performClick();
		footer().performClick();
		assertEquals(1, loads);

		listView.onLoadMoreComplete();
		footer().performClick();
		assertEquals(2, loads);

		listView.setCanLoadMore(false);
		// Turning load-more off removes the footer, leaving no footer views.
		assertEquals(0, listView.getFooterViewsCount());
	}

	/**
	 * The footer sits at the adapter's last position, which counts header and footer views, so
	 * getView there returns the footer view to tap.
	 */
	private View footer() {
		return listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
	}

	private void pullDown() {
		// Down near the top at y 10, then moves to 400 and 800 over 300 ms and lifts at 800, a
		// 790-pixel pull downward.
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 800, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 800, 0));
	}
}
