package cn.pelderix.meetoftuhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 底部导航窗口的基类，负责刷新红点
 */
public abstract class BaseWithRedActivity extends BaseActivity {
	public MainBottomBar navViews;

	// 刷新本窗口的红点
	public abstract void checkDateChange();

	// 配置更新后刷新内容
	public abstract void refreshContent();

	// 状态、配置、新消息的广播
	private BroadcastReceiver redReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkDateChange();
			refreshContent();
			refreshUnreadBadge();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Strings.text(""));
		filter.addAction(Strings.text(""));
		filter.addAction(Strings.text(""));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(redReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(redReceiver, filter);
		}
		refreshUnreadBadge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(redReceiver);
	}

	// 底部消息按钮上的未读红点

	public void refreshUnreadBadge() {
		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
				@Override
				public void onSuccess(Integer count) {
					showUnreadBadge(count);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					showUnreadBadge(null);
				}
			});
		} else {
			showUnreadBadge(null);
		}
	}

	private void showUnreadBadge(final Integer count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (navViews != null) {
					navViews.messageNewsText.setVisibility(count == null || count <= 0 ? View.GONE : View.VISIBLE);
				}
			}
		});
	}
}
