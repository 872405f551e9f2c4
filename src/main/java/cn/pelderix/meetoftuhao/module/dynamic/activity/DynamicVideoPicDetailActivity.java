/*
 * Pages through a list of Dynamic items passed in as a serializable extra, starting at the
 * requested position. A playing video in VideoCache.currentVideo is stopped on every page change
 * and on pause. On each key press, checkDateChange stores the current list as a RESULT_OK result.
 * Entries swapped through replaceDynamic therefore reach whoever started the screen for a result.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicPagerAdapter;
import cn.pelderix.meetoftuhao.utils.VideoCache;

import java.util.ArrayList;

public class DynamicVideoPicDetailActivity extends BaseActivity {
	ViewPager pager;
	ArrayList<Dynamic> dynamics;
	DynamicPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_detail);
		pager = (ViewPager) findViewById(R.id.dynamic_detail_viewpage);
		// The same list backs the pager adapter and is returned as the result.
		dynamics = (ArrayList<Dynamic>) getIntent().getSerializableExtra(Strings.text("dynamics"));
		// Falls back to the first page when no position extra is present.
		int current = getIntent().getIntExtra(Strings.text("position"), 0);
		pagerAdapter = new DynamicPagerAdapter(this, dynamics);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(current);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(VideoCache.currentVideo!=null&&VideoCache.currentVideo.isPlaying())
				{
					VideoCache.currentVideo.stop();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(VideoCache.currentVideo!=null&&VideoCache.currentVideo.isPlaying())
		{
			VideoCache.currentVideo.stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is rewritten before default key handling, so when back closes the screen it
		// carries the latest list.
		checkDateChange();
		return super.onKeyDown(keyCode, event);
	}
	public void replaceDynamic(int index,Dynamic dynamic){
		// Replaces the entry in place in the list shared with the adapter; the adapter is not
		// notified here.
		dynamics.set(index, dynamic);
	}
	public void checkDateChange(){
		Intent it = new Intent();
		it.putExtra(Strings.text(""), dynamics);
		DynamicVideoPicDetailActivity.this.setResult(Activity.RESULT_OK, it);
	}
}
