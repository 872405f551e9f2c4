/*
 * Lists date themes inside a DateTopicFragment placed in the page's list container. The adapter is
 * built over an initially empty page list and given the handler, which receives what 666 with the
 * tapped DateTheme. Hot themes open SingleThemeActivity and the rest open DateThemeDetailActivity,
 * each receiving the theme id as a string extra. The "want" link is shown only when a current VIP
 * id exists, and the back link finishes the page.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.module.date.adapter.DateThemeAdapter;
import cn.pelderix.meetoftuhao.module.date.datelist.DateTopicFragment;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;

/** 约会主题列表界面 */
public class DateThemeListActivity extends BaseActivity {

	/**
	 * One listener instance serves both the back and the "want" views, dispatching on view id.
	 */
	private DateThemeListActivity.BackAndWantClickListener clickListener = new BackAndWantClickListener();

	class BackAndWantClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.yh_date_theme_back_ly:
					finish();
					break;
				case R.id.yh_date_theme_want_tx:
					startActivity2(WantGoActivity.class);
					break;
			}
		}
	}

	private LinearLayout backLayout;
	private TextView wantTextView;
	/**
	 * Starts empty and is handed to the adapter, which shares this list object.
	 */
	private PageList<DateTheme> themes = new PageList<DateTheme>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) { // 创建页面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_theme_main);

		initViews();
		checkDateChange();
	}

	/**
	 * Builds the adapter and fragment and swaps the fragment into the container;
	 * commitAllowingStateLoss lets the commit go through even after state is saved, at the cost of
	 * the change being lost if the activity is restored.
	 */
	protected void checkDateChange() {
		themeAdapter = new DateThemeAdapter(getSelf(), themes, handler, Strings.text(""));
		themeFragment = new DateTopicFragment(themeAdapter, Strings.text(""));

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.yh_date_theme_lv_rl, themeFragment);
		transaction.commitAllowingStateLoss();
	}

	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.yh_date_theme_back_ly); // 后退
		backLayout.setOnClickListener(clickListener);
		wantTextView = (TextView)findViewById(R.id.yh_date_theme_want_tx); // 我要活动
		wantTextView.setOnClickListener(clickListener);

		// A null VIP id hides the "want" link, so WantGoActivity is reachable only with a current
		// VIP id.
		if (MyApplication.getCurrentVipId() != null)
			wantTextView.setVisibility(View.VISIBLE);
		else
			wantTextView.setVisibility(View.GONE);
	}

	private DateTopicFragment themeFragment;
	private DateThemeAdapter themeAdapter;

	Handler handler = new Handler() { // 接受消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 666: // 主题点击
					// The message object must be a DateTheme, or the cast throws
					// ClassCastException.
					selectedTheme = (DateTheme) msg.obj;
					if (selectedTheme.getHot()) { // 如果是热的话
						startActivityNoHistoryWithExtra(
								SingleThemeActivity.class, Strings.text(""), ""
										+ selectedTheme.getThemeId());
					} else {
						startActivityNoHistoryWithExtra(
								DateThemeDetailActivity.class, Strings.text(""),
								"" + selectedTheme.getThemeId());
					}
					break;
			}
		}
	};

	/**
	 * Holds the last tapped theme; it is written by the handler and used only there.
	 */
	private DateTheme selectedTheme; // 选择的活动主题

}
