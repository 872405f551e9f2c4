package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.SoundPlayer;

import frame.http.model.ResponseWrapper;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsActivity extends BaseWithRedActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private LinearLayout titleMoreLayout;
	private ViewPager viewPager;
	private NewsActivity.ConversationPagerAdapter pagerAdapter;
	private RelativeLayout voiceButton;

	private boolean popupNotCreated = true;
	private View popupView;
	private PopupWindow popupWindow;

	private UnreadClearCallback unreadCallback;
	private int unreadCount;
	private Fragment currentFragment;

	private class ConversationPagerAdapter extends FragmentPagerAdapter {
		public ConversationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				if (currentFragment == null) {
					ConversationListFragment conversationListFragment = new ConversationListFragment();

					Uri uri = Uri.parse(Strings.text("") + getApplicationInfo().packageName).buildUpon()
							.appendPath(Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), Strings.text(""))
							.appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), Strings.text(""))
							.build();

					conversationListFragment.setUri(uri);

					return conversationListFragment;
				} else {
					return currentFragment;
				}
			default:
				break;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120:
				Integer unread = (Integer) msg.obj;
				if (unread == null || unread <= 0) {
					navViews.messageNewsText.setVisibility(View.GONE);
				} else {
					navViews.messageNewsText.setVisibility(View.VISIBLE);
				}

				break;
			case 100:
				if (RongIM.getInstance().getCurrentConnectionStatus()
						.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
					List<Conversation> conversationList = (List<Conversation>) msg.obj;
					if (unreadCallback == null) {
						unreadCallback = new UnreadClearCallback();
					}
					unreadCount = conversationList.size();
					for (int i = 0; i < unreadCount; i++) {// 清理会话的未读消息
						Conversation c = conversationList.get(i);

						if (Conversation.ConversationType.PRIVATE == c
								.getConversationType()) {
							RongIM.getInstance().clearMessagesUnreadStatus(
									Conversation.ConversationType.PRIVATE, c.getTargetId(),
									unreadCallback);

						} else if (Conversation.ConversationType.SYSTEM == c
								.getConversationType()) {
							RongIM.getInstance().clearMessagesUnreadStatus(
									Conversation.ConversationType.SYSTEM, c.getTargetId(),
									unreadCallback);
						}
					}
					ensureReceiverRegistered();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (MyApplication.getCurrentVipId() == null){
			ActivityNavigator.startActivityIfLoggedIn(getContext(), NewsActivity.class);
			finish();
			return;
		}
		
		setContentView(R.layout.yh_user_news);

		showCreateDateDialog();

		showPromoDialog();
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int id) {
		JSONObject jb = wrapper.getJson();
		int returnCode = jb.optInt(Strings.text(""));

		switch (id) {

		case 200:
			if (returnCode == 0) {
				String ccdate = jb.optString(Strings.text(""));

				String oldDate = PrefsStore.getString(Strings.text(""));

				Date d = CommonUtils.parseDate(oldDate, Strings.text(""));
				Date cdate = CommonUtils.parseDate(ccdate, Strings.text(""));

				boolean isSameDay = CommonUtils.isSameDay(d, cdate);

				if (isSameDay) {
				}

				PrefsStore.putString(Strings.text(""), ccdate);

			} else {
				showToast2(jb.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}
	}


	protected void ensureReceiverRegistered() {
		refreshUnreadBadge();
	}

	private void showCreateDateDialog() {
		navViews = new MainBottomBar(getContext(),
				findViewById(R.id.yh_bottom));
		titleMoreLayout = (LinearLayout) findViewById(R.id.news_title_more);
		voiceButton = (RelativeLayout) findViewById(R.id.yh_news_complaints_voice_btn);
		viewPager = (ViewPager) findViewById(R.id.yh_news_viewpager);

		voiceButton.setOnClickListener(this);
		voiceButton.setVisibility((MyApplication.hasValidProfile()&&MyApplication.userConfig.getStatus() == 1) ? View.VISIBLE : View.GONE);

	}

	private void showPromoDialog() {

		showPermissionDialog();

		viewPager.setOffscreenPageLimit(1);

		pagerAdapter = new NewsActivity.ConversationPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void showPermissionDialog() {
		titleMoreLayout.setVisibility(View.VISIBLE);
		showUnreadBadge(0);
		openAppSettings();
	}


	private void openAppSettings() {
		titleMoreLayout.setOnClickListener(this);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		if (!RongIM
				.getInstance()
				.getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			MyApplication.setupRongListeners();
		}
		super.onResume();
		navViews.selectTab(navViews.newsButton);

		checkDateChange();

		voiceButton.setVisibility((MyApplication.hasValidProfile()&&MyApplication.userConfig.getStatus() == 1) ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		handleBackPress();
		return true;
	}

	@Override
	public void checkDateChange() {
		int currentIdx = 0;
		if (viewPager != null) {
			currentIdx = viewPager.getCurrentItem();
			fetchTotalUnread(currentIdx);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundPlayer.release();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Logger.log(Strings.text(""), Strings.text(""));

		switch (position) {
		case 0:
			EventReporter.reportMap();
			titleMoreLayout.setVisibility(View.VISIBLE);
			showUnreadBadge(0);

			break;
		}

	}

	private void showUnreadBadge(int position) {
		fetchTotalUnread(position);
	}
	
	class UnreadClearCallback extends RongIMClient.ResultCallback {

		@Override
		public void onSuccess(Object result) {
			onUnreadCleared((Boolean) result);
		}
		
		public void onUnreadCleared(Boolean b) {
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
		}
	}

	/*** 统计未读消息数 ***/
	private void fetchTotalUnread(int position) {
		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					postUnread((Integer) result);
				}

				public void postUnread(Integer unreadcount) {
					messageHandler.obtainMessage(120,
							unreadcount).sendToTarget();

				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					messageHandler.obtainMessage(120)
							.sendToTarget();

				}
			});
		} else {
			messageHandler.obtainMessage(120)
					.sendToTarget();

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_title_more:
			toggleTitleMorePopup();
			break;
		case R.id.yh_news_complaints_voice_btn:
			showPayDialog(Strings.text("")+ MyApplication.userConfig.getPayInfo());
			break;
		
		case R.id.yh_user_news_lgnore_unread_ll:
			popupWindow.dismiss();
			if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				RongIM.getInstance().getConversationList(
						new RongIMClient.ResultCallback() {

							@Override
							public void onSuccess(Object conversations) {
								postConversations((List<Conversation>) conversations);
							}

							public void postConversations(
									List<Conversation> conversations) {
								if (conversations != null
										&& conversations.size() > 0) {
									messageHandler.obtainMessage(
											100,
											conversations).sendToTarget();
								}
							}

							@Override
							public void onError(RongIMClient.ErrorCode e) {

							}
						});
			}
			break;
		

		default:
			break;
		}
	}

	private void showPayDialog(String msg) {
		PayDialog dialog = new PayDialog(getContext());
		dialog.setMessage(msg, 20);
		dialog.setButtonText(Strings.text(""));
		dialog.show();
	}

	private void toggleTitleMorePopup() {
		Logger.log(Strings.text(""), Strings.text(""));

		if (popupNotCreated) {
			popupNotCreated = false;
			popupView = LayoutInflater.from(this).inflate(
					R.layout.yh_user_news_pop, null);

			LinearLayout ignoreUnreadLayout = (LinearLayout) popupView
					.findViewById(R.id.yh_user_news_lgnore_unread_ll);

			ignoreUnreadLayout.setOnClickListener(this);

			popupWindow = new PopupWindow(popupView,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		if (popupWindow == null) {
			popupNotCreated = true;
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(titleMoreLayout, 0, 0);
			}
		}

	}

	@Override
	public void refreshContent() {

	}
}
