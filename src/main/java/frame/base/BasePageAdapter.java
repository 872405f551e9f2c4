/*
 * List adapter backed by a PageList. setData, appendData and prependData change the list through
 * replaceWith, appendFrom or prependFrom, then drop items whose getItemKey value repeats and
 * refresh the views. When a cache key was given, each of them also writes the whole list out with
 * JsonParser.save under that key.
 */
package frame.base;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.Strings;

import frame.base.bean.PageList;
import frame.util.JsonParser;
import frame.util.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public abstract class BasePageAdapter<T> extends BaseAdapter {
	protected Context context;
	public PageList<T> pageList;

	/**
	 * Stays null with the two-argument constructor, in which case no list is ever saved.
	 */
	private String cacheKey;

	public abstract String getCacheTag();

	public abstract String getCacheName();

	public abstract String getItemKey(T item);

	public BasePageAdapter(Context context, PageList<T> pageList) {
		this.pageList = pageList;
		this.context = context;
	}

	public BasePageAdapter(Context context, PageList<T> pageList, String cacheKey) {
		this.pageList = pageList;
		this.context = context;
		this.cacheKey = cacheKey;
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	public T getItemAt(int position) {
		return pageList.getItem(position);
	}

	@Override
	public Object getItem(int position) {
		return pageList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	public void setData(PageList<T> newList) {
		// All three data methods do nothing when pageList is null.
		if (pageList != null) {
			pageList.replaceWith(newList);
			removeDuplicates(newList);
			notifyDataSetChanged();
			if (cacheKey != null) {
				Logger.log(Strings.text(""), Strings.text("") + cacheKey);
				JsonParser.save(cacheKey, pageList);
			}
		}
	}

	public void appendData(PageList<T> newList) {
		if (pageList != null) {
			pageList.appendFrom(newList);
			removeDuplicates(newList);
			notifyDataSetChanged();
			if (cacheKey != null) {
				Logger.log(Strings.text(""), Strings.text("") + cacheKey);
				JsonParser.save(cacheKey, pageList);
			}
		}
	}

	public void prependData(PageList<T> newList) {
		if (pageList != null) {
			pageList.prependFrom(newList);
			removeDuplicates(newList);
			if (cacheKey != null) {
				Logger.log(Strings.text(""), Strings.text("") + cacheKey);
				JsonParser.save(cacheKey, pageList);
			}
			notifyDataSetChanged();
		}
	}

	public void removeDuplicates(PageList<T> newList) {
		if (pageList != null && pageList.size() > 0) {
			// Only the first item's key is tested; if it is null, deduplication is skipped for the
			// whole list.
			if (getItemKey(pageList.getItem(0)) != null) {
				Set<String> set = new HashSet<String>();
				Vector<T> items = pageList.getItems();
				// Walking backwards keeps the last occurrence of each key and keeps unvisited
				// indices valid after removal; keys [a,b,a] become [b,a]. Items whose key is null
				// are always kept.
				for (int i = items.size() - 1; i >= 0; i--) {
					T item = items.get(i);
					String key = getItemKey(item);
					if (key != null) {
						if (set.contains(key)) {
							items.remove(i);
						} else {
							set.add(key);
						}
					}
				}
			}
		}
	}

	public PageList<T> getPageList() {
		return pageList;
	}

	/**
	 * Does not call notifyDataSetChanged, so the view shows the old list until a refresh.
	 */
	public void setPageList(PageList<T> pageList) {
		this.pageList = pageList;
	}

}
