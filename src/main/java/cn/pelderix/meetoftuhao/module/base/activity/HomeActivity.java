/*
 * Home screen for a logged-in user. onCreate sends a missing user through ActivityNavigator;
 * otherwise it binds the top and bottom bars, sends version-check request 112 and registers
 * AppStateChecker. Each resume logs an event, selects the home tab and posts message 7. It then
 * calls ensureReceiverRegistered, which uses AppStateChecker.isForeground and pageState to either
 * hide the fragments or show the top bar with a HomeFirstFragment. When request 112 succeeds,
 * onSuccess2 compares the server version with the app's and may show UpdateAppDialog.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.base.home.HomeFirstFragment;
import cn.pelderix.meetoftuhao.module.base.home.HomeFirstFragment.HomeTabListener;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.base.view.UpdateAppDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SearchActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.umeng.analytics.MobclickAgent;

import frame.http.model.ResponseWrapper;
import frame.util.Logger;

import org.json.JSONObject;

public class HomeActivity extends BaseWithRedActivity implements HomeTabListener {

	/**
	 * 0 means no choice made yet, 1 means the home fragment is shown, 2 means fragments are
	 * hidden.
	 */
	private int pageState = 0;

	private RelativeLayout topBar;
	private LinearLayout searchLayout;
	private RelativeLayout publishButton;

	// 更新内容对象
	private UpdateAppDialog updateDialog;
	private UpdateInfo updateInfo;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() inside onCreate makes the system skip onResume, so the views that onResume uses
		// are not touched on this path.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					HomeActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_base_home_yk);
			// Binds topBar, the click listeners and navViews; this must happen before onResume
			// uses them.
			showPromoDialog();
			// 检查版本更新
			ApiRequests.buildCheckUpdateRequest(Strings.text("")).send(
					getSelf(), 112, Strings.text(""));
			AppStateChecker.register(getSelf());
		}
	}

	public void ensureReceiverRegistered() {
		// Work is done only when the state changes. For example, the first resume with
		// isForeground false sees 0, replaces the fragment and sets 1. A second such resume sees 1
		// and does nothing.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (AppStateChecker.isForeground()) {
			if (pageState == 0 || pageState == 1) {
				topBar.setVisibility(View.GONE);
				// The transaction is handed to AppStateChecker.hideFragments here; this method
				// commits it itself only in the other branch.
				AppStateChecker.hideFragments(transaction);
			}
			pageState = 2;
		} else {
			if (pageState == 0 || pageState == 2) {
				topBar.setVisibility(View.VISIBLE);
				transaction.replace(R.id.yh_base_home_fragment,
						HomeFirstFragment.newInstance(0)).commitAllowingStateLoss();
			}
			pageState = 1;
		}
	}

	/**
	 * super is skipped, so no view or fragment state is saved. After recreation pageState starts
	 * at 0 again, and the next resume adds the fragment anew.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getSelf(),Strings.text(""));
		navViews.selectTab(navViews.homeButton);
		checkDateChange();
		this.ensureReceiverRegistered();
	}

	private void showPromoDialog() {
		topBar = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_rl);
		searchLayout = (LinearLayout) findViewById(R.id.yh_dynamic_main_top_left_search_ly);
		publishButton = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_right_public_btn);
		searchLayout.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		navViews = new MainBottomBar(getSelf(), findViewById(R.id.yh_bottom));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yh_dynamic_main_top_left_search_ly:
				startActivityClearTop(SearchActivity.class);
				break;
			case R.id.yh_dynamic_main_top_right_public_btn:
				startActivityWithExtra(PublishDynamicActivity.class,
						Strings.text(""), Strings.text(""));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess2(ResponseWrapper rw, int requestType) {
		super.onSuccess2(rw, requestType);
		final JSONObject json = rw.getJson();
		switch (requestType) {
		case 112:
			// Update info is parsed only when the response code is 0; any other code shows
			// nothing.
			int code = json.optInt(Strings.text(""));
			if (code == 0) { // 检查更新成功
				updateInfo = JsonBeanParser.parseUpdateInfo(rw.getJson());
				// 新版本号大于当前版本号时弹出更新
				if (Integer.valueOf(updateInfo.getUrl()) > MyApplication
						.getInstance2().getVersionCode()) {
					Logger.print(Strings.text(""),
							Strings.text(""));
					showCreateDateDialog();
				} else {
					Logger.print(Strings.text(""),
							Strings.text(""));
				}
			}
			break;
		}
	}

	/**
	 * The version text fills the content, and the right button opens getContent as a URI through
	 * an intent. With a forced update, the left button restarts the app to its loading screen, and
	 * the key listener consumes every key, including back.
	 */
	void showCreateDateDialog() {
		updateDialog = new UpdateAppDialog(getSelf(), R.style.Dialog);
		updateDialog.contentText.setText(updateInfo.getVersion());
		updateDialog.titleText.setText(Strings.text(""));
		updateDialog.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (updateInfo.getForceUpdate()) {
					MyApplication.restartToLoading(getSelf());
					updateDialog.dismiss();
				} else {
					updateDialog.dismiss();
				}
			}
		});
		updateDialog.rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any failure to start the activity, such as a bad URI or no matching app, is
				// swallowed, and the dialog is dismissed anyway.
				try {
					Uri uri = Uri.parse(updateInfo.getContent());
					Intent intent = new Intent(Strings.text(""), uri);
					startActivity(intent);
				} catch (Exception e) {
				}
				updateDialog.dismiss();
			}
		});
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return updateInfo.getForceUpdate();
			}
		});
		updateDialog.show();
	}

	@Override
	public void checkDateChange() {
		// 记录日志并通知处理器刷新
		Logger.log(Strings.text(""), Strings.text(""));
		// The default handler has no case for 7, so this message has an effect only after
		// setHandler has installed another handler.
		handler.obtainMessage(7).sendToTarget();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		handleBackPress();
		return true;
	}

	public void setHandler(Handler handler) {
		// The new handler receives message 7 at once through checkDateChange.
		this.handler = handler;
		checkDateChange();
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int s) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

		}
	};

	@Override
	public void refreshContent() {

	}

	@Override
	public void selectTab(int index) {
		// Negative indices only log an analytics event, 1 dismisses the dialog, and any other
		// index does nothing.
		switch (index) {
		case -1:
			MobclickAgent.onEvent(getSelf(),Strings.text(""));
			break;
		case -2:
			MobclickAgent.onEvent(getSelf(),Strings.text(""));
			break;
		case -3:
			MobclickAgent.onEvent(getSelf(),Strings.text(""));
			break;
		case 1:
			dismissDialog();
			break;
		default:
			break;
		}
	}
	
}
