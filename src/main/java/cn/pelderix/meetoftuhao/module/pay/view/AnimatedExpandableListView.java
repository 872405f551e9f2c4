/*
 * Animates group expand and collapse by scaling child rows vertically from their top edge. To
 * expand, it marks the group on its AnimatedExpandableListAdapter, whose final getChildView starts
 * a grow animation on each child view it returns while the mark lasts. To collapse, it shrinks the
 * visible child rows first and calls collapseGroup only after the animation ends. Expand
 * animations happen only with adapters that extend the nested adapter class.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开、收起分组时子项带有下拉、上收动画的 ExpandableListView
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int DURATION = 250;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 子项自上而下展开（expand）或向上收起的动画 */
	private static Animation createAnimation(boolean expand) {
		// Scales only the Y axis, pivoted at the top edge: 0 to 1 when expanding, 1 to 0 when
		// collapsing.
		Animation animation = new ScaleAnimation(1f, 1f, expand ? 0f : 1f, expand ? 1f : 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION);
		// Collapsing rows keep their shrunk state until it is cleared, so they do not jump back to
		// full height before collapseGroup runs.
		animation.setFillAfter(!expand);
		return animation;
	}

	public boolean expandGroupWithAnimation(final int groupPosition) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter instanceof AnimatedExpandableListAdapter) {
			final AnimatedExpandableListAdapter animated = (AnimatedExpandableListAdapter) adapter;
			// The group is marked before expandGroup so the child views built in the following
			// layout get the animation.
			animated.expandingGroup = groupPosition;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clears the mark after one animation length, unless another expand has
					// replaced it, so later rebinds of these rows do not animate.
					if (animated.expandingGroup == groupPosition)
						animated.expandingGroup = -1;
				}
			}, DURATION);
		}
		return expandGroup(groupPosition);
	}

	public boolean collapseGroupWithAnimation(final int groupPosition) {
		final List<View> children = new ArrayList<View>();
		Animation animation = null;
		for (int i = 0; i < getChildCount(); i++) {
			// Maps each visible row to its packed position to find the child rows of this group.
			long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(packed) == groupPosition) {
				View child = getChildAt(i);
				animation = createAnimation(false);
				child.startAnimation(animation);
				children.add(child);
			}
		}
		// With no visible child rows, the group collapses at once without animation.
		if (animation == null)
			return collapseGroup(groupPosition);
		// Only the last animation created gets the listener; all of them have the same duration
		// and start in the same pass.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				// Posted so the animations are cleared and the group collapsed after the current
				// animation callback returns.
				post(new Runnable() {
					@Override
					public void run() {
						for (View child : children)
							child.clearAnimation();
						collapseGroup(groupPosition);
					}
				});
			}
		});
		// Redraws so the started animations begin.
		invalidate();
		// Returns true before collapseGroup has run, since the collapse happens later.
		return true;
	}

	/**
	 * 子项改由 getRealChildView 等方法提供，正在展开的分组的子项带下拉动画
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		private int expandingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract int getRealChildType(int groupPosition, int childPosition);

		public abstract int getRealChildTypeCount();

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// A view that already carries an animation is left alone, so a recycled row does not
			// restart it.
			if (groupPosition == expandingGroup && view.getAnimation() == null)
				view.startAnimation(createAnimation(true));
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getRealChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount();
		}
	}
}
