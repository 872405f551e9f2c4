/*
 * Builds a ViewPager of theme cards, inflating one yh_date_list_theme_push_item page per DateTheme
 * up front and keeping them in pageViews for the adapter's lifetime. instantiateItem binds image,
 * description and label into the stored page each time it is shown and adds it to the container;
 * destroyItem only detaches it. Taps on a card reach the owner's Handler as message 34 with the
 * theme.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DateThemePagerAdapter extends PagerAdapter {
	private List<View> pageViews;

	private Handler handler;

	/**
	 * Overwritten on every instantiateItem call, so these refer to the last page bound, not to any
	 * particular position.
	 */
	private RelativeLayout itemLayout;
	private SimpleDraweeView bgImage;
	private TextView titleText, cityText;

	private List<DateTheme> themes;

	public DateThemePagerAdapter(Context context, Handler handler,
			List<DateTheme> themes) {
		this.handler = handler;
		// Must be non-null, because initPages reads its size right away.
		this.themes = themes;
		initPages(context);
	}

	/**
	 * 初始化各个子view
	 */
	private void initPages(Context context) {
		// The page count is fixed here: later changes to the themes list add or remove no pages.
		pageViews = new ArrayList<View>();
		LayoutInflater mLi = LayoutInflater.from(context);
		for (int i = 0; i < themes.size(); i++) {
			// 创建item
			View view = mLi.inflate(R.layout.yh_date_list_theme_push_item, null);
			pageViews.add(view);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		final View view = pageViews.get(position);

		itemLayout = (RelativeLayout) view.findViewById(R.id.date_theme_item_rl);
		bgImage = (SimpleDraweeView) view.findViewById(R.id.date_theme_bg_img);
		titleText = (TextView) view.findViewById(R.id.date_theme_title);
		cityText = (TextView) view.findViewById(R.id.date_theme_city);

		bgImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(themes.get(position)
				.getTitle())));

		titleText.setText(themes.get(position).getDescription());

		cityText.setText(themes.get(position).getLabel());

		// 跳转相关主题
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 34 carries the theme for this page's position as obj.
				handler.obtainMessage(34,
						themes.get(position)).sendToTarget();
			}
		});

		// The same view is added and returned, which is what the identity check in
		// isViewFromObject relies on.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in pageViews, so returning to this position rebinds and re-adds the same
		// instance.
		container.removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		// Counted from the inflated pages, not from themes.
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
