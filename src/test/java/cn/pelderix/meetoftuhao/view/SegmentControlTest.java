package cn.pelderix.meetoftuhao.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.view.TopSegmentBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentControlTest {

	@Test
	public void choosingASegmentIsReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View screen = LayoutInflater.from(activity).inflate(R.layout.yh_activity_date_list, null);
		SegmentControl segments = new TopSegmentBar(activity, screen.findViewById(R.id.yh_top)).segmentControl;
		RadioButton first = new RadioButton(activity);
		first.setId(View.generateViewId());
		RadioButton second = new RadioButton(activity);
		second.setId(View.generateViewId());
		segments.addView(first);
		segments.addView(second);
		final List<Integer> reported = new ArrayList<Integer>();
		segments.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				reported.add(checkedId);
			}
		});

		second.performClick();
		first.performClick();

		assertEquals(2, reported.size());
		assertEquals(second.getId(), (int) reported.get(0));
		assertEquals(first.getId(), (int) reported.get(1));
		assertEquals(first.getId(), segments.getCheckedRadioButtonId());
		assertEquals(RadioGroup.HORIZONTAL, segments.getOrientation());
	}
}
