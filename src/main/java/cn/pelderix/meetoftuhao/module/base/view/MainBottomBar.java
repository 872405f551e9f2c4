/*
 * Drives the main screen's bottom tab bar inside a given root view. It looks up five tab radio
 * buttons and three badge texts, registers itself as the click listener on each tab, and tracks
 * the current tab id in selectedId. A tap on the current tab is reported to the OnTabClickListener
 * as a reselect. A tap on another tab records its id, logs analytics for most tabs and opens that
 * tab's activity. selectTab lets the hosting screen mark its own tab so that later taps on it
 * count as reselects.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventHelper;
import frame.base.BaseClickListener;
import frame.util.Logger;
import frame.util.PrefsStore;

public class MainBottomBar extends BaseClickListener {

	public TextView miniNewsText, findNewsText, messageNewsText;
	public View rootView;
	public RadioGroup radioGroup;
	public RadioButton mineButton, newsButton, dateButton, homeButton, cityButton;

	/**
	 * -1 matches no view id, so until selectTab or a click sets it, every tab tap opens its
	 * activity.
	 */
	public int selectedId = -1;

	/**
	 * When null, taps on the already selected tab do nothing.
	 */
	OnTabClickListener tabListener;

	public MainBottomBar(Context context, View rootView) {
		super(context);
		this.rootView = rootView;
		initViews();
	}

	void initViews() {
		radioGroup = (RadioGroup) rootView
				.findViewById(R.id.main_bottom_radioGroup);
		cityButton = (RadioButton) rootView.findViewById(R.id.main_bottom_city_btn);
		dateButton = (RadioButton) rootView.findViewById(R.id.main_bottom_btn1);
		newsButton = (RadioButton) rootView.findViewById(R.id.main_bottom_btn2);
		homeButton = (RadioButton) rootView.findViewById(R.id.main_bottom_btn3);
		mineButton = (RadioButton) rootView.findViewById(R.id.main_bottom_btn4);

		messageNewsText = (TextView) rootView.findViewById(R.id.main_bottom_message_news_tx);
		findNewsText = (TextView) rootView.findViewById(R.id.main_bottom_find_news_tx);
		miniNewsText = (TextView) rootView.findViewById(R.id.main_bottom_mini_news_tx);
		cityButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		mineButton.setOnClickListener(this);
		
		// In tab mode 1 the date tab and the container holding findNewsText are hidden; with no
		// userConfig all tabs stay visible.
		if(MyApplication.userConfig!=null&&MyApplication.userConfig.getTabMode()==1){
			dateButton.setVisibility(View.GONE);
			((View)findNewsText.getParent()).setVisibility(View.GONE);
		}
	}

	public void selectTab(RadioButton btn) {
		radioGroup.check(btn.getId());
		selectedId = btn.getId();
		// The home tab label is chosen by whether AppStateChecker reports active, and it is set
		// again on every selectTab call.
		if (AppStateChecker.isActive())
			homeButton.setText(Strings.text(""));
		else
			homeButton.setText(Strings.text(""));
	}

	@Override
	public void onClick(View view) {
		// Checked first, so tapping the selected tab never restarts its activity.
		if (selectedId == view.getId()) {
			if (tabListener != null)
				tabListener.onTabReselected();
		} else if (view.getId() == R.id.main_bottom_btn1) {
			Logger.log(Strings.text(""), Strings.text(""));
			selectedId = view.getId();
			EventHelper.logDateTab();
			startActivityClearTask(DateListActivity.class);
		} else if (view.getId() == R.id.main_bottom_btn2) {
			selectedId = view.getId();
			EventReporter.reportInvite();
			EventHelper.logNewsTab();
			Logger.log(Strings.text(""), Strings.text(""));
			// A stored flag picks how the news screen opens. When the flag is set, it is cleared
			// and NewsActivity opens with clear-top; otherwise it opens with clear-task. The
			// clear-top path therefore runs once for each time the flag is set.
			if (PrefsStore.getBoolean(Strings.text(""))) {
				PrefsStore.putBoolean(Strings.text(""), false);
				startActivityClearTop(NewsActivity.class);
			} else
				startActivityClearTask(NewsActivity.class);
		} else if (view.getId() == R.id.main_bottom_btn3) {
			selectedId = view.getId();
			EventHelper.logHomeTab();
			Logger.log(Strings.text(""), Strings.text(""));
			startActivityClearTask(HomeActivity.class);
		} else if (view.getId() == R.id.main_bottom_btn4) {
			Logger.log(Strings.text(""), Strings.text(""));
			selectedId = view.getId();
			startActivityClearTask(MineActivity.class);
		} else if (view.getId() == R.id.main_bottom_city_btn) {
			Logger.log(Strings.text(""), Strings.text(""));
			selectedId = view.getId();
			EventHelper.logNearbyTab();
			startActivityClearTask(NearbyActivity.class);
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		tabListener = listener;
	}

	public interface OnTabClickListener {
		void onTabReselected();
	}
}
