/*
 * Gives a ViewPager one DynamicDetailFragment for each Dynamic in a list, built on
 * FragmentStatePagerAdapter. getItem stores two tags on each fragment: its list index and an
 * identity string, which is the id when that is positive and the creation time otherwise. After
 * notifyDataSetChanged, getItemPosition reads these tags back and checks them against the current
 * list. A match keeps the page; a mismatch makes the pager rebuild it.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicDetailFragment;
import frame.util.Logger;

import java.util.ArrayList;

/**
 * 每条动态对应一个动态详情 fragment
 */

public class DynamicPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Dynamic> dynamics;
    private FragmentActivity activity;

    public DynamicPagerAdapter(FragmentActivity fa, ArrayList<Dynamic> dynamics) {
        super(fa.getSupportFragmentManager());
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (dynamics == null) {
            dynamics = new ArrayList<Dynamic>();
        }
        this.activity = fa;
        this.dynamics = dynamics;
    }

    @Override
    public Fragment getItem(int i) {
        //动态详情fragment
        DynamicDetailFragment fragment = new DynamicDetailFragment(dynamics.get(i), null);
        // The index and the identity string set here are the only data getItemPosition later uses
        // to match this fragment.
        fragment.setListPosition(i);
        // The id is used only when it is non-null and above zero. An id of 0 or null falls back to
        // the creation time as text, which becomes "null" if that is null too.
        if (dynamics.get(i).getDynamicId() != null && dynamics.get(i).getDynamicId() > 0) {
            fragment.setExtraText(dynamics.get(i).getDynamicId() + "");
        } else {
            fragment.setExtraText(dynamics.get(i).getCreateTime() + "");
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object method) {
        DynamicDetailFragment fragment = (DynamicDetailFragment) method;
        int currentIndex = fragment.getListPosition();
        // If the list has shrunk past the stored index (for example, index 5 with size 3), the
        // page is dropped before get() could go out of range.
        if (currentIndex > dynamics.size() - 1) {
            return POSITION_NONE;
        }

        Dynamic dynamic = dynamics.get(currentIndex);
        // The page is kept if the dynamic now at that index has the same positive id or the same
        // creation-time text as the stored tag.
        if ((dynamic.getDynamicId() != null && dynamic.getDynamicId() > 0 && (dynamic.getDynamicId() + "").equals(fragment.getExtraText())) ||
                (dynamic.getCreateTime() + "").equals(fragment.getExtraText())) {
            //如果本条动态中id相同
            Logger.log(Strings.text(""), Strings.text(""));
            return POSITION_UNCHANGED;
        }

        Logger.log(Strings.text(""), Strings.text(""));
        // A different dynamic now sits at this index, so the pager destroys this fragment and
        // calls getItem again.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }
}
