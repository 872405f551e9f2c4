/*
 * A LinearLayout that shows every adapter row as a direct child, with no recycling, so it can sit
 * inside a scrolling parent. Setting the adapter rebuilds all rows; after data changes the caller
 * must call rebuildViews again.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.Strings;

import frame.util.Logger;

public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;
	private OnClickListener itemClickListener = null;
	private View footerView;

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs a non-null adapter. Each call drops all children and asks the adapter for every row
	 * with a null convertView, so cost grows with the item count.
	 */
	public void rebuildViews() {
		this.removeAllViews();

		int item_count = adapter.getCount();
		Logger.error(Strings.text(""), Strings.text("")+item_count);
		
		for (int i = 0; i < item_count; i++) {
			View v = this.adapter.getView(i, null, null);
			// Every row shares the one listener and gets no position from it; a null listener
			// leaves rows without a click handler.
			v.setOnClickListener(itemClickListener);
			this.addView(v,i);
		}
		if (footerView != null) {
			//在listview不为空时候需要在最后增加loading view
			this.addView(footerView);
		}
		Logger.debug(Strings.text(""), ""+item_count);
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		rebuildViews();
	}

	public OnClickListener getOnclickListner() {
		return itemClickListener;
	}

	/**
	 * Applies only to rows built by later rebuildViews calls, not to rows already shown.
	 */
	public void setOnclickLinstener(OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
