/*
 * Supplies a ViewPager with fragments from a caller-owned list, and makes a data change rebuild
 * fragments that FragmentStatePagerAdapter would otherwise keep.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class DateFragmentPagerAdapter extends FragmentStatePagerAdapter{
	
	private List<Fragment> fragments;
	private int pendingRefreshCount = 0;
	
	public DateFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments==null || fragments.size()<2) {
			return null;
		}
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments==null?0:fragments.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		pendingRefreshCount = getCount();
		super.notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged sets a countdown equal to the item count. Each later call answers
	 * POSITION_NONE, so the ViewPager drops and recreates that fragment, until the count reaches
	 * zero and the default answer returns.
	 */
	@Override
	public int getItemPosition(Object object) {
		int position;
		if (pendingRefreshCount>0) {
			pendingRefreshCount--;
			position = FragmentStatePagerAdapter.POSITION_NONE;
		}else {
			position = super.getItemPosition(object);
		}
		return position;
	}

}
