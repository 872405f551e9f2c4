/*
 * Runs the dating list screen. It has a top bar with two segment buttons, a ViewPager of two list
 * pages, a bottom navigation bar, a filter panel inflated from a ViewStub and a floating publish
 * entry. onCreate either shows a location dialog or posts message 50 right away; the handler then
 * fills the location label and builds the pages. The pager, the segment buttons and selectTab keep
 * each other in step through their listeners. Scroll listeners share one set of counters to hide
 * or show the publish entry. Each resume may send a daily sign-in request, guarded by a date-keyed
 * preference.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.base.view.TopSegmentBar;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.base.view.internal.PLA_AbsListView;
import cn.pelderix.meetoftuhao.module.date.adapter.DateFragmentPagerAdapter;
import cn.pelderix.meetoftuhao.module.date.datelist.DateListFragment;
import cn.pelderix.meetoftuhao.module.date.datelist.DateListFragment2;
import cn.pelderix.meetoftuhao.module.date.datelist.VipCityDateFragment;
import cn.pelderix.meetoftuhao.module.date.view.TypeListDialog;
import cn.pelderix.meetoftuhao.module.find.dialog.SignDialog;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.module.user.view.CityPickerDialog;
import cn.pelderix.meetoftuhao.module.user.view.LoginDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.umeng.analytics.MobclickAgent;

import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;
import frame.listener.ThrottleClickListener;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for its own views, watches the filter stub's inflation, and receives
 * position callbacks from both list fragments.
 */
public class DateListActivity extends BaseWithRedActivity implements View.OnClickListener, ViewStub.OnInflateListener, DateListFragment.OnPositionListener, DateListFragment2.PositionCallback {
	/**
	 * Runs parallel to typeIds: entry i of one matches entry i of the other, so both arrays must
	 * keep the same length (13) and order for updateTypeLabel and TypeListDialog.
	 */
	public static final String[] typeNames = { Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text("") };
	/**
	 * The first id, -1, is the default filter; onCreate resets typeId to it.
	 */
	public static final int[] typeIds = { -1, 1, 2, 13, 14, 3, 15, 17, 16, 6, 9, 4, 0 };
	private String[] cityCurrent;
	private Sign sign;
	private boolean fromOutside;
	private LoginDialog loginDialog;
	private ViewPager contentPager;
	private DateFragmentPagerAdapter pagerAdapter;
	private DateListFragment dateListFragment;
	private DateListFragment2 dateFragment;
	private VipCityDateFragment yueFragment;
	private boolean overflowShown = false;
	private long resumeTime;
	private boolean floatInflated;
	private SignDialog signDialog;
	private View floatView;
	private RelativeLayout publishYueLayout;
	private ViewStub floatStub;
	private RelativeLayout overflowFloatLayout;
	private RelativeLayout overflowFloatBgLayout;
	private LinearLayout floatTypeLayout;
	private TextView floatTypeText;
	private LinearLayout wantGoLayout;
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	private TypeListDialog typeDialog;
	private CityPickerDialog cityDialog;
	private TopSegmentBar topBar;
	/**
	 * This read from preferences only lasts until onCreate, which sets typeId to -1 and stores
	 * that.
	 */
	private int typeId = PrefsStore.getInt(Strings.text(""), -1);
	private User currentUser = new User();
	private int state = 1;
	/**
	 * Slot 0 holds either a VipCityDateFragment or a DateListFragment, and slot 1 holds a
	 * DateListFragment2. openAppSettings rebuilds the list and onResume may replace slot 0.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * Updated only by pageChangeListener. Message 40 carries it in arg2 and message 30 in arg1.
	 */
	private int currentPage = 0;
	/**
	 * Created while the activity is being built on the main thread, so every message below runs on
	 * the UI thread and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Bottom tab reselected: jump the current list back to the top, or refresh it when already there
			case 40:
				// arg2 is the current page. Page 0 uses the waterfall list of dateListFragment and
				// page 1 uses the RefreshListView of dateFragment. onTabReselected sends this
				// message only when dateListFragment is non-null, so the page-0 branch can read
				// its list.
				int fromReset = msg.arg2;
				HomeListView targetListView = null;
				RefreshListView dateListView = null;
				if (fromReset == 0) {
					targetListView = dateListFragment.listView;
					setYueVisible(false);
					listScrolledDown = false;
				} else if (fromReset == 1) {
					dateListView = dateFragment.listView;
				}
				// The jump or refresh runs only when CommonUtils.checkTimeInterval(500L) returns
				// true.
				if (CommonUtils.checkTimeInterval(500L)) {
					if (targetListView != null) {
						// Already at the top, so pull a refresh. Otherwise clear the tracked
						// scroll state and move to item 0 without refreshing.
						if (targetListView.getFirstVisiblePosition() == 0) {
							targetListView.triggerRefresh();
						} else {
							CommonUtils.resetPlaListViewScroll(targetListView);
							targetListView.setSelection(0);
							targetListView.scrollToTop(0, 0);
						}
					}
					if (dateListView != null) {
						if (dateListView.getFirstVisiblePosition() == 0) {
							dateListView.triggerRefresh();
						} else {
							CommonUtils.resetListViewScroll(dateListView);
							dateListView.setSelection(0);
							dateListView.setSelectionFromTop(0, 0);
						}
					}
				}
				break;

			// Type filter confirmed: reload the date list from the top
			case 30:
				// Sent 250 ms after the filter panel's finish button. arg1 (the page) is not read,
				// and only the page-0 list is reloaded; the publish entry is shown again and the
				// scroll direction reset.
				if (dateListFragment != null && dateListFragment.listView != null) {
					if (dateListFragment.listView.getFirstVisiblePosition() > 0) {
						CommonUtils.resetPlaListViewScroll(dateListFragment.listView);
						dateListFragment.listView.scrollToTop(0, 0);
					}
					dateListFragment.listView.triggerRefresh();
					setYueVisible(false);
					listScrolledDown = false;
				}
				break;

			// City known: show it and build the pages
			case 50:
				// Posted either straight from onCreate or after the location dialog stores a city,
				// so the pages are never built before a city has been handled.
				updateLocation();
				openAppSettings();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen hands off to the navigator and closes before any
		// view is set up.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), DateListActivity.class);
			finish();
		} else {

			setContentView(R.layout.yh_activity_date_list);
			// initTopBar must run first because it finds the pager, the stub and publishYueLayout.
			// initViews then creates topBar, which updateLocation uses. openAppSettings needs
			// both, and message 50 only runs after onCreate returns.
			initTopBar();
			initViews();
			initFadeAnimation();
			signDialog = new SignDialog(R.style.Dialog, this);
			fromOutside = getIntent().getBooleanExtra(Strings.text(""), false);
			// The dialog opens only when the screen was not opened from outside and either both
			// stored coordinates are empty or the stored city string is empty. Example: latitude
			// empty, longitude present and city present gives false || false, so message 50 is
			// posted instead.
			if (!fromOutside && (TextUtils.isEmpty(MyApplication.getStoredLatitude()) && TextUtils.isEmpty(MyApplication.getStoredLongitude()) || TextUtils.isEmpty(MyApplication.getStoredStringI()))) {
				showPromoDialog();
			} else {
				handler.obtainMessage(50).sendToTarget();
			}
			// Each new screen starts with the "-1" filter, typeIds[0], and persists it so the list
			// fragments read the same value.
			typeId = -1;
			PrefsStore.put(Strings.text(""), typeId);
		}
	}

	/**
	 * Shows the location dialog. Back is routed to handleBackPress so the dialog cannot simply be
	 * dismissed. On a choice, the key for configMapQ is the first argument unless it equals one of
	 * two sentinel strings, in which case the region is used. Elements 1 and 0 of the looked-up
	 * pair and the region, suffixed if needed, are then stored before message 50 builds the pages.
	 */
	private void showPromoDialog() {
		state = 0;
		MyApplication.getCachedMapQ();
		loginDialog = new LoginDialog(this, R.style.Dialog, Strings.text(""));
		loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					handleBackPress();
					return true;
				}
				return false;
			}
		});
		loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
			@Override
			public void onLogin(String username, String region) {
				if (!username.equals(Strings.text("")) && !username.equals(Strings.text(""))) {
					cityCurrent = MyApplication.configMapQ.get(username);
					PrefsStore.put(Strings.text(""), username);
				} else {
					cityCurrent = MyApplication.configMapQ.get(region);
					PrefsStore.put(Strings.text(""), region);
				}
				PrefsStore.put(Strings.text(""), cityCurrent[1]);
				PrefsStore.put(Strings.text(""), cityCurrent[0]);
				if (!region.endsWith(Strings.text(""))) {
					region = region + Strings.text("");
				}
				PrefsStore.put(Strings.text(""), region);
				PrefsStore.put(Strings.text(""), "");
				PrefsStore.put(Strings.text(""), region);
				// The device info request (id 666) is sent only when a vip id exists; its reply
				// just closes the progress dialog.
				if (MyApplication.getCurrentVipId() != null) {
					ApiRequests.buildDeviceInfoRequest().send(getSelf(), 666);
				}
				handler.obtainMessage(50).sendToTarget();
			}
		});
		loginDialog.show();
	}

	/**
	 * Sends the daily sign-in request (id 88) only for a logged-in user with a valid profile;
	 * onSuccess2 handles the reply.
	 */
	private void showPermissionDialog() {
		if (MyApplication.currentUser != null && MyApplication.hasValidProfile()) {
			ApiRequests.buildDailySignInRequest().send(getSelf(), 88);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Builds the two pages from scratch. Slot 0 is the VIP city page when the user config enables
	 * it and the profile is valid; that case also relabels the first segment and hides the publish
	 * entry. Otherwise slot 0 is a new DateListFragment. Slot 1 is always a new DateListFragment2.
	 * A new adapter is set each call and the pager returns to page 0.
	 */
	private void openAppSettings() {
		fragments.clear();
		if (MyApplication.userConfig != null && MyApplication.userConfig.isVipCityEnabled() && MyApplication.hasValidProfile()) {
			yueFragment = VipCityDateFragment.newInstance(0);
			fragments.add(yueFragment);
			topBar.redFirstButton.setText(Strings.text(""));
			publishYueLayout.setVisibility(View.GONE);
		} else {
			dateListFragment = DateListFragment.newInstance(0);
			fragments.add(dateListFragment);
		}
		dateFragment = DateListFragment2.newInstance(1);
		fragments.add(dateFragment);
		pagerAdapter = new DateFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOnPageChangeListener(pageChangeListener);
		contentPager.setCurrentItem(0);
	}

	/**
	 * Handles request 88 by status code. 0 parses and shows the sign result, marks settings as
	 * signed and stores today's key. 2 stores the same key without a dialog. Any other code shows
	 * the server message. The key is today's yyyy-MM-dd text followed by the vip id, the same
	 * string needsSignUpdate builds, so one success or code 2 stops further requests that day for
	 * that user.
	 */
	@Override
	public void onSuccess2(ResponseWrapper responseWrapper, int requestId) {
		if (requestId == 666) {
			dismissDialog();
			if (responseWrapper.getJson().optInt(Strings.text("")) == 0) {
			}
		} else if (requestId == 88) {
			dismissDialog();
			if (responseWrapper.getJson().optInt(Strings.text("")) == 0) {
				sign = JsonBeanParser.parseSign(responseWrapper.getJson());
				showSignResult(sign);
				signDialog.show();
				if (!MyApplication.settings.isSigned()) {
					MyApplication.settings.setSigned(true);
				}
				SimpleDateFormat df = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
				String signTime = df.format(new java.util.Date());
				PrefsStore.put(Strings.text(""), (signTime + MyApplication.currentUser.getVipId()));
			} else if (responseWrapper.getJson().optInt(Strings.text("")) == 2) {
				SimpleDateFormat df = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
				String signTime = df.format(new java.util.Date());
				PrefsStore.put(Strings.text(""), (signTime + MyApplication.currentUser.getVipId()));
			} else {
				showToast2(responseWrapper.getJson().optString(Strings.text("")));
			}
		}
	}

	/**
	 * Fills the sign dialog by count. -1 shows the coin amount and the name; 0 shows only the
	 * amount; any other value hides the coin and loads the goods image from the remark URL. The
	 * amount is cast to int, which truncates, so 5.9 shows as 5.
	 */
	protected void showSignResult(Sign sign) {
		if (sign.getCount() == -1) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			signDialog.addedText.setText(((int) sign.getAmount()) + Strings.text(""));
			signDialog.nameText.setText("" + sign.getName());
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
		} else if (sign.getCount() == 0) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.GONE);
			signDialog.addedText.setText(((int) sign.getAmount()) + Strings.text(""));
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
		} else {
			signDialog.addedLayout.setVisibility(View.GONE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			signDialog.nameText.setText("" + sign.getName());
			signDialog.coinIcon.setVisibility(View.GONE);
			signDialog.goodsImage.setVisibility(View.VISIBLE);
			new ImageCacheLoader(sign.getRemark(), null).display(signDialog.goodsImage, 300);
		}
	}

	/**
	 * Sets up the top bar. The location entry on the left is visible and the plain left button
	 * hidden; both segment buttons feed checkedListener and the centre segment group stays hidden.
	 */
	private void initViews() {
		topBar = new TopSegmentBar(this, findViewById(R.id.yh_top));
		topBar.leftImageTextLayout.setVisibility(View.VISIBLE);
		topBar.leftImage2.setImageResource(R.drawable.icon_positioning);
		updateLocation();
		topBar.leftLayout.setVisibility(View.GONE);
		topBar.rightLayout.setVisibility(View.VISIBLE);
		topBar.redFirstButton.setText(Strings.text(""));
		topBar.redSecondButton.setText(Strings.text(""));
		topBar.segmentGroup.setVisibility(View.GONE);
		topBar.redLayout.setVisibility(View.VISIBLE);
		topBar.centerLayout.setVisibility(View.VISIBLE);
		topBar.leftImageTextLayout.setOnClickListener(this);
		topBar.finishText.setOnClickListener(this);
		topBar.rightImage.setOnClickListener(this);
		topBar.redFirstButton.setOnCheckedChangeListener(checkedListener);
		topBar.redSecondButton.setOnCheckedChangeListener(checkedListener);
		wantGoLayout = (LinearLayout) findViewById(R.id.datelist_right_mywantgo);
		wantGoLayout.setOnClickListener(this);
	}

	/**
	 * An empty display city leaves the label blank rather than showing a stripped value.
	 */
	private void updateLocation() {
		if (!TextUtils.isEmpty(MyApplication.getDisplayCity())) {
			topBar.leftText.setText(getLocationText());
		} else {
			topBar.leftText.setText("");
		}
	}

	/**
	 * Returns the display city with one trailing suffix character removed by stripSuffix.
	 */
	private String getLocationText() {
		if (MyApplication.currentUser.getSex() != null) {
		}
		String locationValue = MyApplication.getDisplayCity();
		String province = stripSuffix(locationValue);
		if (!TextUtils.isEmpty("")) {
			return province + Strings.text("");
		}
		return province;
	}

	/**
	 * Returns early when the tab is already selected. Because selectedTab is updated before
	 * setChecked(true), the listener's re-entrant call to selectTab stops at that check instead of
	 * looping. Choosing tab 1 clears the unread flag and marker and shows the "want go" entry,
	 * which tab 0 hides.
	 */
	protected void selectTab(int i) {
		if (selectedTab != i) {
			selectedTab = i;
			topBar.redFirstButton.setChecked(false);
			topBar.redSecondButton.setChecked(false);
			switch (selectedTab) {
			case 0:
				topBar.redFirstButton.setChecked(true);
				wantGoLayout.setVisibility(View.GONE);
				break;

			case 1:
				if (MyApplication.settings.getVisible()) {
					MyApplication.settings.setVisible(false);
					topBar.unreadImage.setVisibility(View.GONE);
				}
				topBar.redSecondButton.setChecked(true);
				wantGoLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Removes exactly one trailing character when it matches the suffix. Null or empty input comes
	 * back unchanged.
	 */
	private String stripSuffix(String locationValue) {
		if (!TextUtils.isEmpty(locationValue) && locationValue.endsWith(Strings.text(""))) {
			locationValue = locationValue.substring(0, locationValue.length() - 1);
		}
		return locationValue;
	}

	private void initTopBar() {
		contentPager = (ViewPager) findViewById(R.id.datelist_center_content_pager);
		overflowFloatLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_rl);
		overflowFloatBgLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_bg_rl);
		floatStub = (ViewStub) findViewById(R.id.yh_date_float_include);
		publishYueLayout = (RelativeLayout) findViewById(R.id.datelist_publish_date_yue_rl);
		// The publish entry's clicks pass through a ThrottleClickListener wrapping this activity,
		// with a 500 ms window.
		publishYueLayout.setOnClickListener(new ThrottleClickListener(this, 500));
		navViews = new MainBottomBar(this, findViewById(R.id.yh_bottom));
		navViews.setOnTabClickListener(new MainBottomBar.OnTabClickListener() {
			@Override
			public void onTabReselected() {
				if (dateListFragment != null) {
					// arg1 is 0 and arg2 is the current page, which the handler reads as the list
					// selector.
					handler.obtainMessage(40, 0, currentPage).sendToTarget();
				}
			}
		});
		setInflateListener();
	}

	/**
	 * Must be set before the stub is inflated, because floatInflated is only set from onInflate.
	 */
	private void setInflateListener() {
		floatStub.setOnInflateListener(this);
	}

	/**
	 * Wires the dark backdrop and the type row of the inflated panel. It must run after
	 * initFloatViews has found floatTypeLayout.
	 */
	private void initFloatListeners() {
		overflowFloatBgLayout.setOnClickListener(this);
		String locationValue;
		if (!TextUtils.isEmpty(MyApplication.getDisplayCity())) {
			locationValue = MyApplication.getDisplayCity();
		} else {
			locationValue = MyApplication.getStoredStringI();
		}
		if (!TextUtils.isEmpty(locationValue) && locationValue.endsWith(Strings.text(""))) {
			locationValue.substring(0, locationValue.length() - 1);
		}
		floatTypeLayout.setOnClickListener(this);
	}

	/**
	 * Only records an analytics event.
	 */
	protected void ensureReceiverRegistered() {
		MobclickAgent.onEvent(getSelf(), Strings.text(""));
	}

	/**
	 * Lazily inflates the filter panel and returns it. ViewStub calls onInflate during inflate(),
	 * which sets floatInflated, so later calls skip inflation; a second inflate() would fail
	 * because the stub has already left its parent. The floatView null check makes listener wiring
	 * and the label set-up run once. onPause and the close paths call this too, so the panel may
	 * be inflated just to be hidden.
	 */
	public View showCreateDateDialog() {
		if (!floatInflated) {
			floatStub.inflate();
			initFloatViews();
		}
		if (floatView == null) {
			floatView = findViewById(R.id.yh_date_float_inflate_id);
			initFloatListeners();
			updateTypeLabel(0);
		}
		return floatView;
	}

	private void initFloatViews() {
		floatTypeText = (TextView) findViewById(R.id.dateList_float_type_text);
		floatTypeLayout = (LinearLayout) findViewById(R.id.dateList_float_type_ll);
	}

	/**
	 * Shows the overlay and the top finish button, then slides the panel in.
	 */
	void showOverflow(View overflowView, float xfrom, float xto, float yfrom, float yto) {
		overflowFloatLayout.setVisibility(View.VISIBLE);
		topBar.finishText.setText(Strings.text(""));
		topBar.finishText.setVisibility(View.VISIBLE);
		slideIn(overflowView, xfrom, xto, yfrom, yto);
	}

	private void slideIn(View overflowView, float xfrom, float xto, float yfrom, float yto) {
		// Type 2 is Animation.RELATIVE_TO_PARENT, so the values are fractions of the parent's
		// size. Callers pass yfrom -1, yto 0 to drop the panel one parent height down into place
		// over 300 ms.
		slideInAnimation = new TranslateAnimation(2, xfrom, 2, xto, 2, yfrom, 2, yto);
		slideInAnimation.setDuration(300);
		overflowView.startAnimation(slideInAnimation);
	}

	private void slideOut(View overflowView, float xfrom, float xto, float yfrom, float yto) {
		// Same units. Callers pass 0 to -1 to slide the panel up over 200 ms; the overlay is set
		// to GONE only when the animation ends.
		slideOutAnimation = new TranslateAnimation(2, xfrom, 2, xto, 2, yfrom, 2, yto);
		slideOutAnimation.setDuration(200);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				overflowFloatLayout.setVisibility(View.GONE);
			}
		});
		overflowView.startAnimation(slideOutAnimation);
	}

	public void hideOverflow(View overflowView, float xfrom, float xto, float yfrom, float yto) {
		topBar.finishText.setVisibility(View.GONE);
		slideOut(overflowView, xfrom, xto, yfrom, yto);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume reads the extra from the newest launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (contentPager != null && contentPager.getCurrentItem() == 0) {
			MobclickAgent.onEvent(getSelf(), Strings.text(""));
		}
		// Start of the visible period; onPause turns it into elapsed seconds.
		resumeTime = System.currentTimeMillis();
		if (!TextUtils.isEmpty(getIntent().getStringExtra(Strings.text("")))) {
			topBar.firstButton.setChecked(true);
		}
		// Re-selects the date tab in the bottom bar each time the screen returns.
		navViews.selectTab(navViews.dateButton);
		checkDateChange();
		// Sends a sign-in request only when today's key differs from the stored one.
		if (needsSignUpdate()) {
			showPermissionDialog();
		}
		if (PrefsStore.contains(Strings.text(""))) {
			PrefsStore.put(Strings.text(""), false);
			// Swaps slot 0 to the VIP city page when the config now enables it and pages already
			// exist. The instanceof check prevents replacing it twice. Clearing dateListFragment
			// afterwards turns off tab-reselect scrolling and the filter toggle, which both
			// require it.
			if (MyApplication.userConfig != null && MyApplication.userConfig.isVipCityEnabled() && fragments != null && !fragments.isEmpty()) {
				if (!(fragments.get(0) instanceof VipCityDateFragment)) {
					yueFragment = VipCityDateFragment.newInstance(0);
					fragments.set(0, yueFragment);
					pagerAdapter.notifyDataSetChanged();
					topBar.redFirstButton.setText(Strings.text(""));
					publishYueLayout.setVisibility(View.GONE);
					dateListFragment = null;
				}
			}
		}
	}

	/**
	 * Builds today's yyyy-MM-dd text plus the vip id and compares it with the stored key. It
	 * returns false without a user or on a match, and true otherwise.
	 */
	private Boolean needsSignUpdate() {
		if (MyApplication.currentUser != null) {
			SimpleDateFormat df = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
			String currentTime = df.format(new java.util.Date());
			String cacheTime = currentTime + MyApplication.currentUser.getVipId();
			String storedTime = PrefsStore.getString(Strings.text(""));
			if (cacheTime.equals(storedTime)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Elapsed milliseconds are divided by 1000 as a long and parsed back as an int. Example:
		// 125400 ms gives 125.
		MobclickAgent.onEventValue(getSelf(), Strings.text(""), null, Integer.parseInt((System.currentTimeMillis() - resumeTime) / 1000 + ""));
		overflowShown = false;
		// The filter panel is always slid shut on pause.
		hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
		super.onPause();
	}

	@Override
	public boolean handleKeyDown(final int keyCode, KeyEvent event) {
		// An open panel is closed and false returned. Otherwise back goes to handleBackPress and
		// true is returned.
		if (overflowShown) {
			overflowShown = false;
			hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
			return false;
		} else {
			handleBackPress();
			return true;
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Swiping updates the segment buttons through selectTab and records the page for
			// messages 40 and 30.
			selectTab(position);
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored; only the newly checked button acts.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.top_center_segment_red_first_rb:
					selectTab(0);
					topBar.leftImageTextLayout.setVisibility(View.VISIBLE);
					// A DateListFragment is created into the field only when neither slot-0
					// fragment exists.
					if (yueFragment == null) {
						if (dateListFragment == null) {
							dateListFragment = DateListFragment.newInstance(0);
						}
					}
					contentPager.setCurrentItem(0);
					break;

				case R.id.top_center_segment_red_second_rb:
					MobclickAgent.onEvent(getSelf(), Strings.text(""));
					selectTab(1);
					// Leaving page 0 closes the filter panel, and the location entry is hidden on
					// page 1.
					if (overflowShown) {
						overflowShown = false;
						hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
					}
					topBar.leftImageTextLayout.setVisibility(View.GONE);
					if (dateFragment == null) {
						dateFragment = DateListFragment2.newInstance(1);
					}
					contentPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		}
	};
	private int selectedTab = 0;
	/**
	 * lastFirstVisible, lastTop and scrollDelta are shared by both scroll listeners, so counts
	 * carry over between the two lists.
	 */
	private int lastFirstVisible = 0;
	private int lastTop = 0;
	private Animation fadeOutAnimation;
	/**
	 * Last direction applied to the publish entry. It is compared so setYueVisible runs only when
	 * the direction flips.
	 */
	private boolean listScrolledDown = false;
	private int scrollDelta = 0;
	/**
	 * fadingOut and cancelFade let showYueEntry interrupt a running fade without the fade's end
	 * handler hiding the entry again.
	 */
	private boolean fadingOut = false;
	private boolean cancelFade = false;
	// Fades the publish entry out while the list moves forward and shows it again when it moves back
	public HomeListView.ScrollListener homeScrollListener = new HomeListView.ScrollListener() {
		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view.getChildCount() > 0) {
				View child = view.getChildAt(0);
				if (child != null) {
					int[] topLocation = new int[2];
					child.getLocationOnScreen(topLocation);
					boolean directionUp = false;
					if (firstVisibleItem != lastFirstVisible) {
						if (firstVisibleItem > lastFirstVisible) {
							directionUp = true;
							scrollDelta++;
						} else {
							scrollDelta--;
						}
						lastFirstVisible = firstVisibleItem;
						lastTop = topLocation[1];
					} else {
						if (lastTop > topLocation[1]) {
							directionUp = true;
							scrollDelta++;
						} else if (lastTop < topLocation[1]) {
							scrollDelta--;
						}
						lastTop = topLocation[1];
					}
					if (Math.abs(scrollDelta) > 2) {
						scrollDelta = 0;
						if (listScrolledDown != directionUp) {
							setYueVisible(directionUp);
							listScrolledDown = directionUp;
						}
					}
				}
			}
		}
	};
	/**
	 * Same step counting as homeScrollListener, for the plain AbsListView page, using the same
	 * shared counters.
	 */
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view.getChildCount() > 0) {
				View child = view.getChildAt(0);
				if (child != null) {
					int[] topLocation = new int[2];
					child.getLocationOnScreen(topLocation);
					boolean directionUp = false;
					if (firstVisibleItem != lastFirstVisible) {
						if (firstVisibleItem > lastFirstVisible) {
							directionUp = true;
							scrollDelta++;
						} else {
							scrollDelta--;
						}
						lastFirstVisible = firstVisibleItem;
						lastTop = topLocation[1];
					} else {
						if (lastTop > topLocation[1]) {
							directionUp = true;
							scrollDelta++;
						} else if (lastTop < topLocation[1]) {
							scrollDelta--;
						}
						lastTop = topLocation[1];
					}
					if (Math.abs(scrollDelta) > 2) {
						scrollDelta = 0;
						if (listScrolledDown != directionUp) {
							setYueVisible(directionUp);
							listScrolledDown = directionUp;
						}
					}
				}
			}
		}
	};

	/**
	 * true fades the publish entry out and false shows it again.
	 */
	private void setYueVisible(boolean isVisible) {
		Logger.log(Strings.text(""), isVisible ? Strings.text("") : Strings.text(""));
		if (isVisible) {
			fadeYueEntry();
		} else {
			showYueEntry();
		}
	}

	/**
	 * Setting cancelFade before clearing the animation makes a pending onAnimationEnd leave the
	 * entry visible.
	 */
	private void showYueEntry() {
		if (fadingOut) {
			cancelFade = true;
			publishYueLayout.clearAnimation();
		}
		publishYueLayout.setVisibility(View.VISIBLE);
	}

	private void fadeYueEntry() {
		publishYueLayout.startAnimation(fadeOutAnimation);
	}

	/**
	 * Fades over 500 ms. AlphaAnimation does not keep its end state by default, so the view is set
	 * to GONE at the end, unless cancelled, to keep it hidden.
	 */
	private void initFadeAnimation() {
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				cancelFade = false;
				fadingOut = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				fadingOut = false;
				if (!cancelFade) {
					publishYueLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void refreshContent() {
	}

	/**
	 * The unread marker shows only while the flag is set and the second segment is unchecked.
	 * Otherwise the flag is cleared, so viewing page 1 consumes it.
	 */
	@Override
	public void checkDateChange() {
		Logger.log(Strings.text(""), MyApplication.settings.getVisible() + Strings.text(""));
		if (MyApplication.settings.getVisible() && !topBar.redSecondButton.isChecked()) {
			topBar.unreadImage.setVisibility(View.VISIBLE);
		} else {
			MyApplication.settings.setVisible(false);
			topBar.unreadImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search of typeIds for typeId. No match leaves the label text unchanged.
	 */
	private void updateTypeLabel(int reset) {
		for (int i = 0; i < typeIds.length; i++) {
			if (typeId == typeIds[i]) {
				floatTypeText.setText(typeNames[i]);
			}
		}
	}

	/**
	 * -1 logs an event, 0 hides the unread marker, 1 shows it, and other values are ignored.
	 */
	@Override
	public void selectPosition(int from) {
		switch (from) {
		case -1:
			MobclickAgent.onEvent(getSelf(), Strings.text(""));
			break;

		case 0:
			topBar.unreadImage.setVisibility(View.GONE);
			break;

		case 1:
			topBar.unreadImage.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPosition(int reset) {
		// Only -1 has an effect, logging an event.
		switch (reset) {
		case -1:
			MobclickAgent.onEvent(getSelf(), Strings.text(""));
			break;

		default:
			break;
		}
	}

	@Override
	public void onInflate(ViewStub stub, View inflated) {
		switch (stub.getId()) {
		case R.id.yh_date_float_include:
			// Read by showCreateDateDialog to skip a second inflate().
			floatInflated = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datelist_right_mywantgo:
			MobclickAgent.onEvent(getSelf(), Strings.text(""));
			this.startActivity2(WantGoActivity.class);
			break;

		case R.id.datelist_publish_date_yue_rl:
			// Clears five stored values before opening CreateDateActivity.
			PrefsStore.put(Strings.text(""), null);
			PrefsStore.put(Strings.text(""), null);
			PrefsStore.put(Strings.text(""), null);
			PrefsStore.put(Strings.text(""), null);
			PrefsStore.put(Strings.text(""), null);
			this.startActivity2(CreateDateActivity.class);
			break;

		case R.id.top_segment_left_img_text_ll:
			// The filter panel toggles only while dateListFragment exists, which keeps it off the
			// VIP city page.
			if (dateListFragment != null) {
				if (!overflowShown) {
					overflowShown = true;
					showOverflow(showCreateDateDialog(), 0, 0, -1, 0);
				} else {
					overflowShown = false;
					hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
				}
			}
			break;

		case R.id.top_segment_finish_tx:
			if (overflowShown) {
				overflowShown = false;
				hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
				// The chosen type is persisted only on page 0. The 250 ms delay outlasts the 200
				// ms slide-out, so the reload starts after the panel has closed.
				if (currentPage == 0) {
					PrefsStore.put(Strings.text(""), typeId);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.obtainMessage(30, currentPage, 0).sendToTarget();
					}
				}, 250);
			}
			break;

		case R.id.dateList_overflow_float_bg_rl:
			overflowShown = false;
			hideOverflow(showCreateDateDialog(), 0, 0, 0, -1);
			break;

		case R.id.dateList_float_type_ll:
			// A new dialog each time. A pick updates the label and typeId but is only persisted
			// through the finish button.
			typeDialog = new TypeListDialog(this, R.style.Dialog, typeNames, typeIds);
			typeDialog.setItemListener(new TypeListDialog.ItemSelectedListener() {
				@Override
				public void onItemSelected(String name, int id) {
					floatTypeText.setText(name);
					typeId = id;
				}
			});
			typeDialog.show();
			break;

		case R.id.dateList_float_city_ll:
			// Created and shown once. Later taps re-show it after 100 ms if it is not already
			// showing. A pick stores province and city on the local currentUser and logs an event.
			if (cityDialog == null) {
				cityDialog = new CityPickerDialog(this, R.style.Dialog, Strings.text(""));
				cityDialog.setOnCitySelectedListener(new CityPickerDialog.OnCitySelectedListener() {
					@Override
					public void onCitySelected(String province, String city) {
						currentUser.setExtra(province);
						currentUser.setRemark(city);
						ensureReceiverRegistered();
					}
				});
				cityDialog.show();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!cityDialog.isShowing()) {
							cityDialog.show();
						}
					}
				}, 100);

			}
			break;

		default:
			break;
		}
	}
}
