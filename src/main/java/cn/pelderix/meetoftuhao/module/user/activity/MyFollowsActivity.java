/*
 * Shows two swipeable lists of users, the ones the current user follows and the user's fans. Each
 * list has its own FollowsAdapter and fragment. When no current VIP id exists, onCreate sends the
 * user through the login-gated navigator and finishes; otherwise it builds the views, then the
 * data, then the pager, an order the pager needs because it reads the fragment list. Row actions
 * from the adapters arrive as Handler messages that remember the chosen user and send a follow or
 * unfollow request, and onSuccess2 applies the replies. Tabs and pages are kept in step in both
 * directions.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.user.adapter.FollowsAdapter;
import cn.pelderix.meetoftuhao.module.user.list.GoodsUserListFragment;
import cn.pelderix.meetoftuhao.module.user.list.NearbyUserListFragment;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

public class MyFollowsActivity extends BaseActivity {
	private List<Fragment> fragments;// 页面列表
	private FragmentPagerAdapter pagerAdapter;
	private RadioButton followsTab;
	private RadioButton fansTab;
	private LinearLayout backLayout;
	private ViewPager viewPager;
	private GoodsUserListFragment myFollowsFragment;
	private NearbyUserListFragment fansFragment;
	/**
	 * The user from the latest handler message; onSuccess2 updates or removes this user when a
	 * reply arrives.
	 */
	private User selectedUser;
	private PageList<User> followsList;
	private PageList<User> fansList;
	private FollowsAdapter followsAdapter;
	private FollowsAdapter fansAdapter;
	/**
	 * Both adapters share this handler, and msg.obj must be a User. Messages 226 and 228 both
	 * unfollow but under action codes 122 and 124: 122 removes the user from the follows list,
	 * while 124 only updates the user. Message 227 follows under 123.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 226:
				selectedUser = (User) msg.obj;
				// The wait dialog is dismissed in every onSuccess2 branch.
				showWaitDialog(Strings.text(""));
				ApiRequests.buildUnfollowUserRequest(selectedUser.getVipId())
						.send(getSelf(), 122, Strings.text(""));
				break;
			case 227:

				selectedUser = (User) msg.obj;
				showWaitDialog(Strings.text(""));
				ApiRequests.buildFollowUserRequest(selectedUser.getVipId())
						.send(getSelf(), 123, Strings.text(""));
				break;
			case 228:
				selectedUser = (User) msg.obj;
				showWaitDialog(Strings.text(""));
				ApiRequests.buildUnfollowUserRequest(selectedUser.getVipId())
						.send(getSelf(), 124, Strings.text(""));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no current VIP id, the content is never set up and the activity finishes.
		if (MyApplication.getCurrentVipId() == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), MyFollowsActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_user_follows);
			initViews();
			initData();
			initPager();
		}
	}

	/**
	 * Since fragment state is not saved, a recreated activity builds fresh fragments in initData
	 * instead of restoring old ones.
	 */
	@Override
	protected void onSaveInstanceState(Bundle b) {
		// 不调用super，不保存Fragment的实例状态
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.follows_back_ly);
		followsTab = (RadioButton) findViewById(R.id.follows_myfollows_btn);
		fansTab = (RadioButton) findViewById(R.id.follows_myfans_btn);
		viewPager = (ViewPager) findViewById(R.id.follows_viewpager);
		followsTab.setText(Strings.text(""));
		fansTab.setText(Strings.text(""));
		backLayout.setOnClickListener(clickListener);
		followsTab.setOnClickListener(clickListener);
		fansTab.setOnClickListener(clickListener);
	}

	/**
	 * 加载要显示的数据
	 */
	private void initData() {
		// 获取用户id
		long userId = MyApplication.getCurrentVipId();
		// Each owner id is a prefix string followed by the user id; each one is passed to its own
		// adapter and fragment.
		String followsOwnerLogEntryId = Strings.text("") + userId;
		String fansOwnerLogEntryId = Strings.text("") + userId;
		fragments = new ArrayList<Fragment>();
		followsList = new PageList<User>();
		fansList = new PageList<User>();
		followsAdapter = new FollowsAdapter(getSelf(), followsList,
				handler, followsOwnerLogEntryId);
		fansAdapter = new FollowsAdapter(getSelf(), fansList,
				handler, fansOwnerLogEntryId);
		myFollowsFragment = new GoodsUserListFragment(followsAdapter,
				userId, followsOwnerLogEntryId);
		fansFragment = new NearbyUserListFragment(fansAdapter,
				userId, fansOwnerLogEntryId);
		// Order sets the page indexes: 0 is the follows list and 1 the fans list, matching
		// setCurrentItem and pageListener.
		fragments.add(myFollowsFragment);
		fragments.add(fansFragment);
	}

	/**
	 * 填充各标签的布局
	 */
	private void initPager() {
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// A boolean intent extra, false by default, picks the starting page: true checks the fans
		// tab and opens page 1, false opens the follows page 0.
		if (Boolean.valueOf(getIntent().getBooleanExtra(Strings.text(""), false))) {
			fansTab.setChecked(true);
			viewPager.setCurrentItem(1);
		} else {
			followsTab.setChecked(true);
			viewPager.setCurrentItem(0);
		}
		// 页面监听
		viewPager.setOnPageChangeListener(pageListener);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			// Checks the tab for the page swiped to, while tab clicks move the pager the other
			// way.
			switch (pos) {
			case 0:
				followsTab.setChecked(true);
				break;
			case 1:
				fansTab.setChecked(true);
				break;
			}
		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int pos) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.follows_back_ly:
				finish();
				break;
			case R.id.follows_myfollows_btn:
				viewPager.setCurrentItem(0);
				break;
			case R.id.follows_myfans_btn:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据请求结果刷新列表
	 */
	@Override
	public void onSuccess2(ResponseWrapper wrapper, int action) {

		// Each branch dismisses the wait dialog first. A zero status field means success; any
		// other value shows the server message as a toast.
		switch (action) {
		case 122:
			dismissDialog();
			if (wrapper.getJson().optInt(Strings.text("")) == 0) {
				// After an unfollow from the follows tab, the user is removed from the follows
				// list, the adapter is refreshed and the follows fragment rebinds its views.
				followsAdapter.pageList.removeItem(selectedUser);
				followsAdapter.notifyDataSetChanged();
				myFollowsFragment.bindViews();
			} else {
				showToast2(wrapper.getString3(Strings.text("")));
			}
			break;
		case 123:
			dismissDialog();
			if (wrapper.getJson().optInt(Strings.text("")) == 0) {
				int fanid = (wrapper.getJson().optInt(Strings.text("")));

				// The integer from the reply is stored as the user's visit count, and both lists
				// are refreshed.
				selectedUser.setVisitCount(fanid);
				followsAdapter.notifyDataSetChanged();
				fansAdapter.notifyDataSetChanged();
			} else {
				showToast2(wrapper.getString3(Strings.text("")));
			}
			break;
		case 124:
			dismissDialog();
			if (wrapper.getJson().optInt(Strings.text("")) == 0) {
				int fanid = (wrapper.getJson().optInt(Strings.text("")));

				// Handled like action 123: the reply's integer goes into the user's visit count,
				// and nothing is removed from either list.
				selectedUser.setVisitCount(fanid);
				followsAdapter.notifyDataSetChanged();
				fansAdapter.notifyDataSetChanged();
			} else {
				showToast2(wrapper.getString3(Strings.text("")));
			}
			break;
		}
	}

}
