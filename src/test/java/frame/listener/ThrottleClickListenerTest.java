package frame.listener;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThrottleClickListenerTest {

	private int clicks;

	@Test
	public void dropsASecondClickInsideTheInterval() throws Exception {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setOnClickListener(new ThrottleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks++;
			}
		}, 200));

		view.performClick();
		view.performClick();
		assertEquals(1, clicks);

		Thread.sleep(250);
		view.performClick();
		assertEquals(2, clicks);
	}
}
