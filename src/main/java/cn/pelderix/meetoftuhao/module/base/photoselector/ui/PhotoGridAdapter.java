/*
 * Feeds square photo cells to a grid list. The constructor stores the cell edge length and builds
 * one layout-params object from it. getView then reuses a recycled PhotoItemView or creates one
 * with those params. It binds the PhotoModel at that position, mirrors the model's checked flag as
 * the view's selected state, and hands the shared handler to the cell for clicks.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import frame.util.Logger;

import java.util.ArrayList;

/**
 * 照片墙adapter
 * 
 */
public class PhotoGridAdapter extends PhotoBaseAdapter<PhotoModel> {

	private AbsListView.LayoutParams itemLayoutParams;

	private Handler handler;

	private int itemSize;

	public PhotoGridAdapter(Context context, ArrayList<PhotoModel> t, Handler handler, int itemSize) {
		super(context, t);
		this.handler = handler;
		this.itemSize = itemSize;
		Logger.log(Strings.text(""), itemSize + "");
		updateLayoutParams();
	}

	public void updateLayoutParams() {
		itemLayoutParams = new AbsListView.LayoutParams(
				itemSize, itemSize);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PhotoItemView itemView;
		if (view != null && view instanceof PhotoItemView) {
			itemView = (PhotoItemView) view;
		} else {
			itemView = new PhotoItemView(context);
			itemView.setLayoutParams(itemLayoutParams);
			view = itemView;
		}
		// The cell is bound with half the cell edge: a 240 px cell passes 120.
		itemView.bind(list.get(position), itemSize / 2);
		itemView.setSelected(list.get(position).isChecked());
		itemView.setOnClick(handler);
		return view;
	}

}
