/*
 * Feeds a list of DateTheme items to a ListView, inflating yh_date_theme_items rows and reusing
 * them through a ViewHolder stored as the row's tag. Each row shows the theme's image (loaded from
 * its title through CommonUtils.sanitizePrefix), its count, its description and a badge when the
 * theme is selected. Row taps are not handled here; they go to the owner's Handler as message 666.
 * setThemes swaps in a new list and redraws.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DateThemeAdapter2 extends BaseAdapter {

	private Context context;

	private List<DateTheme> themes;

	private DensityScale config;

	private Handler handler;

	/**
	 * Derived from the screen width in MyApplication.deviceInfo minus a 20-unit gutter, at a
	 * 300:710 ratio; e.g. width 1080 and toPixels(20)=60 give (1080-60)*300/710 = 430 after
	 * integer division.
	 */
	private int itemHeight;
	private int topMargin;

	/**
	 * 构造函数
	 */
	public DateThemeAdapter2(Context context, List<DateTheme> list,
			Handler handler) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.themes = list == null ? new ArrayList<DateTheme>() : list;
		this.handler = handler;
		config = MyApplication.deviceInfo;
		itemHeight = (config.width - config.toPixels(20)) * 300 / 710;
		topMargin = config.toPixels(10);
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DateTheme; callers that need the theme get it from
		// the 666 message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final DateTheme theme = themes.get(position);
		// Child views are inflated and looked up only for a fresh row; recycled rows carry their
		// ViewHolder as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yh_date_theme_items, null);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.date_theme_item_rl);
			viewHolder.bgImage = (SimpleDraweeView) convertView.findViewById(R.id.date_theme_bg_img);
			viewHolder.maxText = (TextView) convertView.findViewById(R.id.date_theme_max_tx);
			viewHolder.newImage = (ImageView) convertView.findViewById(R.id.date_theme_new_img);
			viewHolder.hotImage = (ImageView) convertView.findViewById(R.id.date_theme_hot_img);
			viewHolder.minText = (TextView) convertView.findViewById(R.id.date_theme_min_tx);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.date_theme_title_tx);
			viewHolder.cityText = (TextView) convertView.findViewById(R.id.date_theme_city_tx);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
		if (position == 0) {
			params.topMargin = topMargin;
		}

		viewHolder.bgImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(theme
				.getTitle())));
		viewHolder.maxText.setVisibility(View.GONE);
		viewHolder.minText.setText(Strings.text("")+theme.getCount());
		
		// Visibility is set in both cases, so a recycled row never keeps the badge of the theme it
		// showed before.
		viewHolder.newImage.setVisibility(theme.getSelected()?View.VISIBLE:View.GONE);
		
		viewHolder.titleText.setText(theme.getDescription());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 is always 0, arg2 carries the row position, and obj is the theme.
				handler.obtainMessage(666, 0, position, theme).sendToTarget();
			}
		});

		return convertView;
	}

	/**
	 * 刷新适配器
	 * 
	 * @param themes
	 */
	public void setThemes(List<DateTheme> themes) {
		// A null argument keeps the current list, but the view is still redrawn.
		if (themes != null) {
			this.themes = themes;
		}
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public RelativeLayout itemLayout;
		public SimpleDraweeView bgImage;
		public TextView maxText, minText, titleText, cityText;
		public ImageView newImage, hotImage;
	}
}
