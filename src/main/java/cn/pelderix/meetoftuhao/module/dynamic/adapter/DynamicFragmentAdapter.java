/*
 * Pages through posts, creating one detail fragment per entry of the dynamics list and tracking
 * which fragment is on screen. getItem tags each fragment with its list position and post id.
 * After notifyDataSetChanged, getItemPosition reads those tags to keep a fragment or drop it.
 * setPrimaryItem records the visible fragment so refresh updates only that one.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicDetailFragment;

import frame.util.Logger;

import java.util.ArrayList;

public class DynamicFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Dynamic> dynamics;
	private FragmentActivity activity;
	private Handler handler;
	private DynamicDetailFragment fragment;
	
	public DynamicFragmentAdapter(FragmentActivity activity,
			ArrayList<Dynamic> dynamics, Handler handler) {
		super(activity.getSupportFragmentManager());
		// A null list becomes empty, so getCount returns 0.
		if (dynamics == null)
			dynamics = new ArrayList<Dynamic>();
		this.activity = activity;
		this.dynamics = dynamics;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Also overwrites the fragment field; setPrimaryItem later resets it to the visible page.
		fragment = new DynamicDetailFragment(dynamics.get(position),
				handler);
		fragment.setListPosition(position);
		fragment.setExtraText("" + dynamics.get(position).getDynamicId());
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
		DynamicDetailFragment item = (DynamicDetailFragment) object;
		int position = item.getListPosition();
		
		// -2 is POSITION_NONE and -1 is POSITION_UNCHANGED. A stored position past the end, such
		// as 5 in a list of 5, drops the fragment.
		int index = -2;
		if (position > dynamics.size() - 1)
			return index;
		
		// A fragment is kept only when the post at its stored position still has the same id.
		if (("" + dynamics.get(position).getDynamicId()).equals(item.getExtraText())) {
			Logger.log(Strings.text(""), 
					Strings.text(""));
			index = -1;
		} else {
			Logger.log(Strings.text(""), 
					Strings.text(""));
			index = -2;
		}
		return index;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		fragment = (DynamicDetailFragment) object;
	}

	public void refresh() {
		if (fragment != null)
			fragment.setGreetButton();
	}
}
