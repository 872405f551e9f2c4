/*
 * Base for the selector's adapters over an ArrayList: a null list counts as empty, positions serve
 * as ids, and subclasses supply only getView.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 照片选择器列表的基础adapter
 */
public abstract class PhotoBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected ArrayList<T> list;

	public PhotoBaseAdapter(Context context, ArrayList<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
