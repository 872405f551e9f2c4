/*
 * Binds a paged list of date themes into cards of fixed height. Each card shows the theme's image,
 * a count label and two badge images driven by getSelected and getRecommended. A tap posts message
 * 666 to the supplied Handler, with the row position in arg2 and the DateTheme as obj. The card
 * height is computed once in the constructor from the screen width, so binding needs no measuring.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

public class DateThemeAdapter extends BasePageAdapter<DateTheme> {
	
	private PageList<DateTheme> pageList2;
	private Handler handler;
	private int itemHeight;
	private int topSpacing;
	private Context context3;

	/**
	 * The context must be an Activity, because its window manager supplies the screen width.
	 * itemHeight is 300/710 of the width less 20dp, multiplied before dividing to keep integer
	 * precision, e.g. width 1080 at density 3 gives (1080 - 60) * 300 / 710 = 430.
	 */
	public DateThemeAdapter(Context context, PageList<DateTheme> pageList, Handler handler, String cacheName) {
		super(context, pageList, cacheName);
		context3 = context ;
		pageList2 = pageList;
		this.handler = handler;
		int leftMargin = dpToPx(context, 20);
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		itemHeight = 300 * (screenWidth - leftMargin) / 710;
		topSpacing = dpToPx(context, 10);
	}

	@Override
	public int getCount() {
		return pageList2.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		public RelativeLayout itemLayout;
		public SimpleDraweeView backgroundImage;
		public TextView maxText;
		public ImageView newImage;
		public ImageView hotImage;
		public TextView minText;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final DateTheme theme = pageList2.getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context3).inflate(R.layout.yh_date_theme_items, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.date_theme_item_rl);
			holder.backgroundImage = (SimpleDraweeView) convertView.findViewById(R.id.date_theme_bg_img);
			holder.maxText = (TextView) convertView.findViewById(R.id.date_theme_max_tx);
			holder.newImage = (ImageView) convertView.findViewById(R.id.date_theme_new_img);
			holder.hotImage = (ImageView) convertView.findViewById(R.id.date_theme_hot_img);
			holder.minText = (TextView) convertView.findViewById(R.id.date_theme_min_tx);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fresh params on each bind give only position 0 the top spacing; a recycled view from row
		// 0 would otherwise carry the margin to other rows.
		LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
		if (position == 0) {
			myLayoutParams.topMargin = topSpacing;
		}
		holder.itemLayout.setLayoutParams(myLayoutParams);
		holder.backgroundImage.
				setImageURI(Uri.parse(CommonUtils.sanitizePrefix(theme.getTitle())));
		holder.maxText.setVisibility(View.GONE);
		String minString = Strings.text("")+theme.getCount();
		holder.minText.setText(minString);
		// Badge visibility is set both ways on every bind, so a recycled row does not keep another
		// theme's badges.
		holder.newImage.setVisibility(theme.getSelected() ? View.VISIBLE : View.GONE);
		holder.hotImage.setVisibility(theme.getRecommended() ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(666,0,position,theme).sendToTarget();
			}
		});
		return convertView;
	}
	
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 20dp at density 1.33 gives
	 * 26.6 + 0.5, which truncates to 27 instead of 26.
	 */
	public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

	/**
	 * Themes are keyed by their id, rendered as a decimal string.
	 */
	@Override
	public String getItemKey(DateTheme dateTheme) {
		return dateTheme.getThemeId()+"";
	}

	@Override
	public String getCacheName() {
		return getPageList().cursor;
	}

	@Override
	public String getCacheTag() {
		return Strings.text("0");
	}

}
