/*
 * Shows a home feed: a pull-to-refresh list of posts under a header that holds an ad carousel, a
 * top topic banner, a scrolling notice and a topic label. onCreateView builds the list and header
 * once, then loadHomeData fills them from the cached Home and, 300 ms later, sends request 114.
 * For request 114, onComplete parses and caches the response into the home field, and onSuccess2
 * then renders the header and list from that field. Load-more sends request 115 and appends its
 * page. One Handler, shared with the host activity and both adapters, turns list and ad clicks
 * into messages and also drives the carousel's 5-second auto-advance.
 */
package cn.pelderix.meetoftuhao.module.base.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Home;
import cn.pelderix.meetoftuhao.bean.HomeDynamicList;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.adapter.AdPagerAdapter;
import cn.pelderix.meetoftuhao.module.base.adapter.DynamicAdapter;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.base.download.DownloadProgressListener;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.base.view.internal.PLA_AbsListView;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicListActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayPromptDialog;
import cn.pelderix.meetoftuhao.module.setting.FeedBackActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.AppUtil;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.StackBlur;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HomeFirstFragment extends BaseFragment implements DownloadProgressListener {
	/**
	 * Bundle key for the tab position. newInstance writes it and onCreateView reads it into
	 * tabIndex.
	 */
	private static final String ARG_POSITION = Strings.text("");
	/**
	 * Stays -1 when the fragment was created without arguments.
	 */
	private int tabIndex = -1;
	private HomeActivity homeActivity;
	private View rootView;
	/**
	 * Set only on the first view creation. It gates the delayed network request at the end of
	 * loadHomeData.
	 */
	private boolean firstLoad;
	private ImageView backTopView;
	private TextView emptyText;

	private LinearLayout dynamicsAboveLayout;
	private HomeListView listView;
	private DynamicAdapter listAdapter;
	private View headerView;

	private ViewPager adViewPager;
	private LinearLayout adDotsLayout;
	private AdPagerAdapter adPagerAdapter;
	private RelativeLayout adClickLayout;
	private SimpleDraweeView adClickImage;
	private ProgressBar adProgressBar;
	private TextView adProgressText;

	private TextView topicText;
	private RelativeLayout topDynamicLayout;
	private SimpleDraweeView topDynamicImage;
	private LinearLayout noticeLayout;
	private TextView noticeText;
	private LinearLayout siftMoreLayout;

	private DensityScale screenInfo;
	/**
	 * Replaced in loadHomeData by the cached value, which the code treats as possibly null.
	 * Request 114 replaces it again in onComplete.
	 */
	private Home home = new Home();
	/**
	 * Backs the adapter. Request 114 replaces it, and request 115 appends to its dynamics and
	 * copies over its paging state.
	 */
	private HomeDynamicList dynamicList = new HomeDynamicList();
	private List<Topic> topics = new ArrayList<Topic>();
	/**
	 * Copy of home's topics without the first topic when that topic became the image banner.
	 */
	private List<Topic> topicList;

	/**
	 * Set to true once a cached Home was read.
	 */
	private boolean hasHomeData;
	/**
	 * Stays true until a first page is shown, from the cache or from request 114. While it is
	 * true, load-more asks for page 1 instead of the next page.
	 */
	private boolean listNeedsLoad = true;
	private JsonParser<Home> homeCache;

	private HomeTabListener tabListener;
	/**
	 * Index of the post opened through message 701. onActivityResult uses it to find the same
	 * post.
	 */
	private int clickedPosition;
	/**
	 * Post targeted by follow (703), greet result (704) and love toggle (705). The delayed love
	 * request reads it 100 ms later.
	 */
	private Dynamic selectedDynamic;
	/**
	 * Post being commented on. The 111 response writes the server comment id into its newest
	 * comment.
	 */
	private Dynamic commentDynamic;
	/**
	 * Parsed from the 118 response and read again when message 704 arrives.
	 */
	private Greet greetInfo;
	private ConcurrentHashMap<String, Object> conversationExtras;
	private LinearLayout commentLayout;
	private EditText commentEdit;
	private Button sendButton;
	/**
	 * Adapter index of the post whose comment box is open, set by message 510.
	 */
	private int commentPosition;
	/**
	 * Tracks whether showCommentInput has opened the keyboard, so hideCommentInput toggles it only
	 * once.
	 */
	private boolean commentInputShown;
	/**
	 * Pixel offset sent with message 510. scrollToComment subtracts it from the list height.
	 */
	private int commentOffset;
	/**
	 * True only when more than one ad is shown. The pager then holds a copy at each end, and the
	 * page listener remaps positions.
	 */
	private boolean adLooping = false;

	/**
	 * Request code for the detail screen opened from message 701. onActivityResult checks for it.
	 */
	private final int REQUEST_DETAIL = 201;
	/**
	 * Message code for carousel auto-advance. Each handled message schedules the next one 5000 ms
	 * later.
	 */
	private final int adScrollMessage = 35;

	/**
	 * Launches the advertised app if it is installed and stops tracking it. Otherwise it installs
	 * an APK already in the public Downloads folder, or starts a download when the network is up.
	 * Every other case only shows a toast.
	 */
	private void openOrDownloadApp(String packageName, String downloadUrl) {
		if (AppUtil.isPackageInstalled(getContext(), packageName)) {
			AppUtil.launchPackage(getActivity(), packageName);
			AppUtil.removeTracked(packageName);
			return;
		}

		// The file name is built from the package name, so a later click finds the file that an
		// earlier download saved.
		File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 
				packageName + Strings.text(""));
		if (AppUtil.fileExists(apkFile)) {
			// The file is checked as a real APK before installing. A file that fails the check
			// only gives a toast.
			if (AppUtil.isApkFile(getContext(), apkFile.getPath())) {
				AppUtil.installApk(getContext(), Uri.fromFile(apkFile));
				AppUtil.addTracked(packageName);
			} else {
				showToast(Strings.text(""));
			}
		} else if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// The download is saved under the same name built above, so the next click takes the
			// install branch.
			AppUtil.downloadFile(getContext(), downloadUrl, apkFile.getName());
			AppUtil.addTracked(packageName);
			EventHelper.onAppDownload(packageName);
			showToast(Strings.text(""));
		} else {
			showToast(Strings.text(""));
		}
	}

	/**
	 * Stores the position under ARG_POSITION. onCreateView reads it back the first time the view
	 * is built.
	 */
	public static HomeFirstFragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		HomeFirstFragment fragment = new HomeFirstFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hands the fragment's handler to HomeActivity so the activity posts into the same queue. The
	 * host must be a HomeActivity and must implement HomeTabListener. A failed second cast is
	 * rethrown with the activity's description.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
		homeActivity.setHandler(handler);
		try {
			tabListener = (HomeTabListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + Strings.text(""));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The root view is kept across view recreation, so the list, header and loaded data
		// survive. Only the first call inflates, wires views and loads data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.yh_base_home_first_frag, container, false);

			Bundle args = getArguments();
			if (args != null) {
				tabIndex = args.getInt(ARG_POSITION);
			}

			// initListView must run first, because it inflates headerView, and initViews looks up
			// header children in it.
			initListView();
			initViews();

			firstLoad = true;
			loadHomeData();
		}

		// A cached view may still sit in its old container. Android refuses to add a view that
		// already has a parent, so it is removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A one-shot preference flag. It is cleared before acting, so the list refresh runs once
		// per setting.
		if (PrefsStore.getBoolean(Strings.text(""))) {
			PrefsStore.putBoolean(Strings.text(""), false);
			AppStateChecker.resumePending(getActivity());
			listView.triggerRefresh();
		}
		// onStop drops pending scroll messages, so the loop restarts here. Removing first keeps
		// two chains from running, which would advance the carousel twice as often.
		if (adLooping) {
			handler.removeMessages(adScrollMessage);
			handler.sendEmptyMessageDelayed(adScrollMessage, 5000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the carousel while the fragment is not visible. onResume restarts it if adLooping
		// is set.
		handler.removeMessages(adScrollMessage);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Enables pull-to-refresh and load-more, and adds the header before the adapter is attached.
	 * The adapter starts empty and gets the shared handler, so item actions come back as messages.
	 */
	@SuppressLint("InflateParams")
	private void initListView() {
		listView = (HomeListView) rootView.findViewById(R.id.list);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadListener(loadMoreListener);
		listView.outerScrollListener = scrollListener;
		listView.loadMoreMode = 1;
		listView.refreshMode = 1;

		headerView = getActivity().getLayoutInflater().inflate(R.layout.yh_base_home_header_yk, null);
		initHeaderViews();
		listView.addHeaderView(headerView);

		listAdapter = new DynamicAdapter(getActivity(), handler, new ArrayList<Dynamic>());
		listView.setAdapter(listAdapter);
	}

	HomeListView.RefreshListener refreshListener = new HomeListView.RefreshListener() {
		@Override
		public void onRefresh() {
			Logger.log(Strings.text(""), Strings.text(""));
			listView.finishLoadMore();
			// Uses id 114 like the first load, so a refresh replaces the header and the whole list
			// instead of appending.
			requestDynamicList(1, 3, 114);
		}
	};

	HomeListView.LoadListener loadMoreListener = new HomeListView.LoadListener() {
		@Override
		public void onLoad() {
			Logger.log(Strings.text(""), Strings.text(""));
			// Any running refresh is ended so that only the load-more indicator stays active.
			listView.finishRefresh();
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (listNeedsLoad) {
					// Nothing has been shown yet, so the first page is fetched instead of the next
					// one.
					requestDynamicList(1, 3, 114);
				} else if (dynamicList.hasMore()) {
					// Id 115 makes onSuccess2 append this page to dynamicList.
					requestDynamicList(dynamicList.getNextPage(), 3, 115);
				} else {
					showToast(Strings.text(""));
					listView.finishLoadMore();
				}
			} else {
				// When offline, the footer is closed and the toast shown 500 ms later, not at
				// once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.finishLoadMore();
						showToast(Strings.text(""));
					}
				}, 500);
			}
		}
	};

	private PLA_AbsListView.OnScrollListener scrollListener = new PLA_AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position 0 is the header added in initListView. The back-to-top button appears once
			// the header and the first post have scrolled past.
			if (firstVisibleItem > 1) {
				backTopView.setVisibility(View.VISIBLE);
			} else {
				backTopView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Keeps the dot row in step with the ad pager. pageCount is the pager's size, including the
	 * two padding copies when looping.
	 */
	class DotPageChangeListener implements ViewPager.OnPageChangeListener {
		private int pageCount;
		private int currentPage;
		private List<ImageView> dotViews;

		public DotPageChangeListener(int size, List<ImageView> imagePageDots) {
			pageCount = size;
			dotViews = imagePageDots;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Once scrolling settles, it jumps without animation to currentPage. After landing on
			// a padding copy, that is the real page the copy mirrors, so the carousel wraps
			// unseen.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				adViewPager.setCurrentItem(currentPage, false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Example with ads A, B, C padded to C A B C A (pageCount 5). Selecting page 4 gives arg0
		 * 1 and dot 0. Selecting page 0 gives arg0 3 and dot 2. Without looping, the page is the
		 * dot index.
		 */
		@Override
		public void onPageSelected(int arg0) {
			int position = arg0;
			if (adLooping) {
				// the first and last pages are copies used for wrapping around
				if (arg0 < 1) {
					arg0 = pageCount - 2;
				} else if (arg0 > pageCount - 2) {
					arg0 = 1;
				}
				position = arg0 - 1;
			}

			currentPage = arg0;
			// dotViews holds one dot per real ad, so position must stay within 0 to ad count minus
			// 1.
			dotViews.get(position).setImageResource(R.drawable.home_dot_focused);
			for (int i = 0; i < dotViews.size(); i++) {
				if (i != position) {
					dotViews.get(i).setImageResource(R.drawable.home_dot_normal);
				}
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.yh_newhome_back_top_iv:
					// Resets the custom list's scroll state before jumping to the top. It acts
					// only when the 500 ms interval check passes.
					if (CommonUtils.checkTimeInterval(500)) {
						CommonUtils.resetPlaListViewScroll(listView);
						listView.setSelectionFromTop(0, 0);
					}
					break;
				case R.id.yh_home_header_top_dynamic_rl:
					// Acts only when the first topic has an image, the same test setupTopicTop
					// uses to show the banner. Type 1 selects tab -3, stores the topic id and name
					// in preferences and opens the topic screen. Type 2 posts message 702 with the
					// topic id.
					if (home.getTopics().size() > 0 && !TextUtils.isEmpty(home.getTopics().get(0).getImage())) {
						if (1 == home.getTopics().get(0).getType()) {
							tabListener.selectTab(-3);
							PrefsStore.putLong(Strings.text(""), home.getTopics().get(0).getId());
							PrefsStore.putString(Strings.text(""), home.getTopics().get(0).getName());
							Logger.log(Strings.text(""), home.getTopics().get(0).getName()+"");
							startActivityOf(DynamicTopicActivity.class);
						} else if(2 == home.getTopics().get(0).getType()){
							handler.obtainMessage(702, home.getTopics().get(0).getId()).sendToTarget();
						}
					}
					break;
				case R.id.yh_home_header_dynamic_sift_more_ll:
					startActivityOf(DynamicTopicListActivity.class);
					break;
				case R.id.yh_home_header_notice_ll:
					// Notice type 1 opens the notice URL in the embedded HTML screen. Type 2 does
					// nothing. Any other case falls through, where VIP users get no action and
					// other users are sent to VipActivity.
					if (home != null && home.getNotice() != null) {
						if (1 == home.getNotice().getType()) {
							startActivityWithExtras(EmbedHtmlActivity.class,
									Strings.text(""), home.getNotice().getUrl(),
									Strings.text("title"), Strings.text(""));
							return;
						} else if (2 == home.getNotice().getType()) {
							return;
						}
					}
					if (MyApplication.userConfig != null && MyApplication.userConfig.isVip()) {
						return;
					}
					startActivityWithExtraNoHistory(VipActivity.class, 
							Strings.text(""), Strings.text(""));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void loadData() {
	}

	/**
	 * Cache-first load. Whatever Home was saved last fills the header and list at once, before any
	 * network reply.
	 */
	private void loadHomeData() {
		Logger.log(Strings.text(""), Strings.text(""));
		homeCache = new JsonParser<Home>(Home.class);
		home = homeCache.read(Strings.text(""));
		if (home != null) {
			hasHomeData = true;
			setupNotice();
			// Topics and ads are set up only when present, so a cached Home without them leaves
			// those header parts as they were.
			if (home.getTopics() != null) setupTopicTop();
			if (home.getAds() != null) setupAds();
			dynamicList = home.getDynamicList();
			if (dynamicList != null && dynamicList.getDynamics() != null) {
				// Cached posts count as a loaded first page, so load-more will ask for the next
				// page.
				listNeedsLoad = false;
				listAdapter.setData(dynamicList.getDynamics());
				listView.outerScrollListener = scrollListener;
			}
		}

		if (firstLoad) {
			// The first network request waits 300 ms and asks for 5 items, while refresh and
			// load-more ask for 3.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestDynamicList(1, 5, 114);
				}
			}, 300);
		}
	}

	/**
	 * Every feed request passes through here. The request id picks the handling: 114 replaces the
	 * header and list, and 115 appends.
	 */
	private void requestDynamicList(int page, int pageSize, int requestId) {
		ApiRequests.buildHomeDynamicsRequest(page, pageSize).send(self(), requestId);
	}

	private void initHeaderViews() {
		adViewPager = (ViewPager) headerView.findViewById(R.id.yh_newhome_ad_rl);
		adDotsLayout = (LinearLayout) headerView.findViewById(R.id.yh_newhome_aads_ly);
		adClickLayout = (RelativeLayout) headerView.findViewById(R.id.yh_newhome_ad_click_view);
		adClickImage = (SimpleDraweeView) headerView.findViewById(R.id.yh_newhome_ad_click_view_sv);
		adProgressBar = (ProgressBar) headerView.findViewById(R.id.yh_newhome_ad_click_view_progress);
		adProgressText = (TextView) headerView.findViewById(R.id.yh_newhome_ad_click_view_progress_tv);
		topicText = (TextView) headerView.findViewById(R.id.yh_home_header_topic_tx);

		// The ad area keeps a 720 by 540 ratio of the screen width. For example, a width of 1080
		// gives 1080 * 540 / 720 = 810 px.
		int imageHeight = MyApplication.deviceInfo.width * 540 / 720;
		ViewGroup.LayoutParams params = adClickLayout.getLayoutParams();
		adClickImage.getLayoutParams().height = imageHeight;
		params.height = imageHeight;
		adViewPager.getLayoutParams().height = imageHeight;

		// The ad views stay hidden until setupAds finds at least one ad to show.
		adClickLayout.setVisibility(View.GONE);
		adViewPager.setVisibility(View.GONE);
		adDotsLayout.setVisibility(View.GONE);
	}

	/**
	 * For request 114 with error code 0, it parses the response into the home field and saves it
	 * as the cache that loadHomeData reads next time. onSuccess2 then reads this field without
	 * parsing again.
	 */
	@Override
	public void onComplete(ResponseWrapper response, int requestId) {
		JSONObject json = response.getJson();
		switch (requestId) {
			case 114:
				int err = json.optInt(Strings.text(""));
				if (err == 0) {
					home = JsonBeanParser.parseHome(json);
					JsonParser.save(Strings.text(""), home);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper res, int requestId) {
		Logger.log(Strings.text(""), Strings.text(""));
		JSONObject json = res.getJson();

		int err;
		switch (requestId) {
			case 114:
				// Both indicators are finished whatever the outcome, so a failed request does not
				// leave a spinner running.
				emptyText.setVisibility(View.GONE);
				listView.finishRefresh();
				listView.finishLoadMore();
				err = json.optInt(Strings.text(""));
				if (err == 0) {
					listNeedsLoad = false;
					// Tells the host activity to select tab 1 after a successful first page.
					tabListener.selectTab(1);
					setupNotice();
					setupTopicTop();
					setupAds();

					// The list comes from the home parsed in onComplete, so this relies on
					// onComplete having run for the same response.
					dynamicList = home.getDynamicList();
					listAdapter.setData(dynamicList.getDynamics());
					listView.outerScrollListener = scrollListener;

					// Renumbered after every replace and every append, so stored indexes always
					// match adapter positions.
					setDynamicIndexes(dynamicList.getDynamics());

				} else {
					showToast(json.optString(Strings.text("")));
				}
				break;
			case 115:
				listView.finishLoadMore();
				err = json.optInt(Strings.text(""));
				if (err == 0) {
					// A local Home that hides the field. Load-more pages leave the header data and
					// the cache untouched.
					Home home = JsonBeanParser.parseHome(json);
					HomeDynamicList moreDynamicList = home.getDynamicList();
					dynamicList.getDynamics().addAll(moreDynamicList.getDynamics());
					// Paging state comes from the newest page, so hasMore and getNextPage move
					// forward each time.
					dynamicList.setHasMore(moreDynamicList.hasMore());
					dynamicList.setPage(moreDynamicList.getPage());
					listAdapter.setData(dynamicList.getDynamics());
					setDynamicIndexes(dynamicList.getDynamics());
				} else {
					showToast(json.optString(Strings.text("")));
				}
				break;
			case 111:
				err = json.optInt(Strings.text(""));
				if (err == 0) {
					// The newest comment was inserted at index 0 with no id. If it still has none,
					// it takes the id the server returned.
					if (commentDynamic.getComments().size() > 0 && commentDynamic.getComments().get(0).getCommentId() == null) {
						commentDynamic.getComments().get(0).setCommentId(json.optLong(Strings.text("")));
					}

					showToast(Strings.text(""));
				} else {
					showToast(json.optString(Strings.text("")));
				}
				break;
			case 118:
				// Closes the loading shown in followUser.
				dismissLoading();
				err = json.optInt(Strings.text(""));
				if (err == 0) {
					showToast(Strings.text(""));
					greetInfo = JsonBeanParser.parseGreet(json);
					// Sends the greet text to the post's author over IM. Message 704 arrives
					// afterwards to record the conversation state.
					ImMessageHelper.sendTextMessage(greetInfo.getContent(),
							selectedDynamic.getUser().getId().longValue() + "", greetInfo.getMessageType(), handler, 704);
					EventHelper.logEventUpperR();
					// Sets the author's greet state to 0 and redraws the list.
					selectedDynamic.getUser().setGreetState(0);
					listAdapter.notifyDataSetChanged();
				} else {
					showToast(json.optString(Strings.text("")));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stores each post's list index in its playCount field: 0, 1, 2 and so on. After an append of
	 * 3 posts to 5, indexes run 0 to 7.
	 */
	private void setDynamicIndexes(List<Dynamic> dynamicList) {
		for (int i = 0; i < dynamicList.size(); i++) {
			dynamicList.get(i).setPlayCount((long)i);
		}
	}

	@Override
	public void onProgress(int progress) {
		// Ends both indicators before the base class handles the progress update.
		listView.finishRefresh();
		listView.finishLoadMore();
		super.onProgress(progress);
	}

	/**
	 * Rebuilds the carousel from home.getAds(). VIP users never see it. Audience 0 means everyone,
	 * 1 means non-privileged users and 2 means privileged users, and this rule applies to the
	 * whole block first and then to each ad.
	 */
	private void setupAds() {
		if (MyApplication.userConfig != null && MyApplication.userConfig.isVip()) {
			adViewPager.setVisibility(View.GONE);
			adDotsLayout.setVisibility(View.GONE);
			return;
		}

		if (home.getAdAudience() == 0 ||
				(home.getAdAudience() == 1 && !MyApplication.isPrivileged()) ||
				(home.getAdAudience() == 2 && MyApplication.isPrivileged())) {
			List<Ad> ads = new ArrayList<Ad>();
			for (int i = 0; i < home.getAds().size(); i++) {
				Ad ad = home.getAds().get(i);

				if (ad.getAudience() == 0 ||
						(ad.getAudience() == 1 && !MyApplication.isPrivileged()) ||
						(ad.getAudience() == 2 && MyApplication.isPrivileged())) {
					// if app, skip if already installed
					if (ad.getType() == 18 && AppUtil.isPackageInstalled(getContext(), ad.getName())) {
						continue;
					}
					// Fields are copied into new Ad objects, so the list built here shares no Ad
					// instance with home's list.
					Ad newAd = new Ad();
					newAd.setType(ad.getType());
					newAd.setLink(ad.getLink());
					newAd.setName(ad.getName());
					newAd.setOpenMode(ad.getOpenMode());
					newAd.setImage(ad.getImage());
					newAd.setAudience(ad.getAudience());
					ads.add(newAd);
				}
			}

			if (!ads.isEmpty()) {
				adViewPager.setVisibility(View.VISIBLE);
				adDotsLayout.setVisibility(View.VISIBLE);

				int pageCount = ads.size();
				// Dots are made for the real ad count before any padding is added.
				List<ImageView> imagePageDots = createDots(pageCount, adDotsLayout);

				if (pageCount > 1) {
					adLooping = true;
					// pad both ends with copies so the pager can wrap around
					Ad firstAd = ads.get(0);
					Ad lastAd = ads.get(ads.size() - 1);
					ads.add(0, lastAd);
					ads.add(firstAd);

					handler.removeMessages(adScrollMessage);
					handler.sendEmptyMessageDelayed(adScrollMessage, 5000);
				} else {
					adLooping = false;
				}

				adPagerAdapter = new AdPagerAdapter(getActivity(), handler, ads);
				adViewPager.setAdapter(adPagerAdapter);
				adViewPager.setCurrentItem(adLooping ? 1 : 0);
				// setupAds runs once for the cache and again for each network load. Clearing first
				// stops the dot listeners from piling up.
				adViewPager.clearOnPageChangeListeners();
				// Gets the padded size (5 in the example), so its wrap bounds of 1 and pageCount -
				// 2 match the pager.
				adViewPager.addOnPageChangeListener(new DotPageChangeListener(ads.size(), imagePageDots));
			} else {
				adViewPager.setVisibility(View.GONE);
				adDotsLayout.setVisibility(View.GONE);
			}

		} else {
			adViewPager.setVisibility(View.GONE);
			adDotsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * If the first topic has an image, it becomes the banner and is left out of topicList. With no
	 * topics at all, the whole area above the posts is hidden.
	 */
	private void setupTopicTop() {
		topics = home.getTopics();
		List<Topic> topicList = new ArrayList<Topic>();
		topicList.addAll(topics);
		boolean hasTop = false;
		if (topics.size() > 0) {
			if (!TextUtils.isEmpty(topics.get(0).getImage())) {
				topicList.remove(0);
				hasTop = true;
				topDynamicLayout.setVisibility(View.VISIBLE);
			} else {
				topDynamicLayout.setVisibility(View.GONE);
				hasTop = false;
			}
			dynamicsAboveLayout.setVisibility(View.VISIBLE);
		} else {
			dynamicsAboveLayout.setVisibility(View.GONE);
			hasTop = false;
		}
		this.topicList = new ArrayList<Topic>();
		this.topicList.addAll(topicList);
		if (hasTop) {
			// The banner keeps a 718 by 176 ratio of the width minus 16 dp. For example, if the
			// width is 1080 and toPixels(16) is 48, the height is 1032 * 176 / 718 = 252.
			int topHeight = (screenInfo.width - screenInfo.toPixels(16)) * 176 / 718;
			topDynamicImage.getLayoutParams().height = topHeight;
			topDynamicImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(topics.get(0).getImage())));
			topDynamicLayout.setOnClickListener(clickListener);
		}
	}

	/**
	 * Shows the notice text as a scrolling marquee, or hides the notice row when the text is
	 * empty. The topic label shows the first topic's name.
	 */
	private void setupNotice() {
		Logger.log(Strings.text(""), Strings.text(""));
		if (!TextUtils.isEmpty(home.getNotice().getText())) {
			noticeText.setText(home.getNotice().getText());
			noticeLayout.setVisibility(View.VISIBLE);
			// A TextView marquee scrolls only while the view is selected, hence focusable plus
			// setSelected. A repeat limit of -1 makes it scroll without end.
			noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			noticeText.setMarqueeRepeatLimit(-1);
			noticeText.setFocusable(true);
			noticeText.setFocusableInTouchMode(true);
			noticeText.setSelected(true);
		} else {
			noticeLayout.setVisibility(View.GONE);
		}

		if (home.getTopics() != null && home.getTopics().size() > 0) {
			topicText.setVisibility(View.VISIBLE);
			topicText.setText(home.getTopics().get(0).getName());
		} else {
			topicText.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the old dots and adds one ImageView per page, with the first one focused. The size of
	 * 7 goes through deviceInfo.toPixels, while the margins of 8 are raw pixels.
	 */
	private List<ImageView> createDots(int size, LinearLayout dotsLayout) {
		final List<ImageView> imagePageDots = new ArrayList<ImageView>();
		dotsLayout.removeAllViews();

		int dotSize = MyApplication.deviceInfo.toPixels(7);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getActivity());
			if (i == 0) {
				imageView.setImageResource(R.drawable.home_dot_focused);
			} else {
				imageView.setImageResource(R.drawable.home_dot_normal);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(8, 0, 8, 0);
			layoutParams.width = dotSize;
			layoutParams.height = dotSize;

			imageView.setLayoutParams(layoutParams);
			dotsLayout.addView(imageView);
			imagePageDots.add(imageView);
		}
		return imagePageDots;
	}

	/**
	 * Reads children of headerView, so it must follow initListView. The send button posts a
	 * comment on the post chosen by message 510.
	 */
	private void initViews() {
		backTopView = (ImageView) rootView.findViewById(R.id.yh_newhome_back_top_iv);
		emptyText = (TextView) rootView.findViewById(R.id.yh_newhome_null_tx);
		dynamicsAboveLayout = (LinearLayout) headerView.findViewById(R.id.yh_home_dynamicsabove_ly);
		topDynamicLayout = (RelativeLayout) headerView.findViewById(R.id.yh_home_header_top_dynamic_rl);
		topDynamicImage = (SimpleDraweeView) headerView.findViewById(R.id.yh_home_header_top_dynamic_img);
		noticeText = (TextView) headerView.findViewById(R.id.yh_home_header_notice_tx);
		noticeLayout = (LinearLayout) headerView.findViewById(R.id.yh_home_header_notice_ll);
		siftMoreLayout = (LinearLayout) headerView.findViewById(R.id.yh_home_header_dynamic_sift_more_ll);
		siftMoreLayout.setOnClickListener(clickListener);
		noticeLayout.setOnClickListener(clickListener);

		screenInfo = MyApplication.deviceInfo;
		backTopView.setOnClickListener(clickListener);

		commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_ly);
		commentEdit = (EditText) rootView.findViewById(R.id.editText);
		sendButton = (Button) rootView.findViewById(R.id.dynamic_frament_send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed and run through sanitizeText. An empty result only shows a
				// toast.
				String comment = commentEdit.getText().toString().trim();
				comment = sanitizeText(comment);
				if (comment.equals("")) {
					showToast(Strings.text(""));
				} else if (commentEdit.getTag().equals(Strings.text(""))) {
					// Sends request 111, then at once inserts the comment at index 0 and raises
					// the count by one. The 111 response later gives that comment its id.
					ApiRequests.buildCommentRequest(dynamicList.getDynamics().get(commentPosition).getId(), comment, null).
					send(self(), 111);

					DynamicComment newComment = new DynamicComment();
					newComment.setContent(comment);
					newComment.setNickname(MyApplication.currentUser.getNickname());
					newComment.setUserId(MyApplication.currentUser.getId()+"");
					ArrayList<DynamicComment> commentArray = dynamicList.getDynamics().get(commentPosition).getComments();
					if (commentArray == null) {
						commentArray = new ArrayList<DynamicComment>();
					}
					commentArray.add(0, newComment);
					dynamicList.getDynamics().get(commentPosition).setComments(commentArray);
					dynamicList.getDynamics().get(commentPosition).setCommentCount(dynamicList.getDynamics().get(commentPosition).getCommentCount() + 1);

					listAdapter.notifyDataSetChanged();
					hideCommentInput();
					commentEdit.setText("");
				}
			}
		});
	}

	/**
	 * Replaces each newline with a space, then replaces every match of the whitespace pattern with
	 * a single space.
	 */
	protected String sanitizeText(String text) {
		text = text.replace('\n', ' ');
		text = text.replaceAll(Strings.text("\\s+"), " ");
		return text;
	}

	/**
	 * Implemented by the host activity, as onAttach requires. It is called with 1 after a
	 * successful first page and with -3 before a topic opens.
	 */
	public interface HomeTabListener {
		public void selectTab(int tabIndex);
	}

	/**
	 * Dispatches every UI action for this screen. The adapters and the host activity post to it,
	 * and requests started here come back through onSuccess2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case adScrollMessage:
					// Moves one page forward. After the last padding copy, the page listener's
					// settle jump brings the pager back to the real page, so the loop never ends.
					adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1);
					sendEmptyMessageDelayed(adScrollMessage, 5000);
					break;
				case 33:
					// Ad click from the carousel. The ad type decides how its link is read: a URI
					// (7), a number (2, 3, 12, 13, 14), a page URL (6), a theme id (10, 11) or a
					// package download URL (18).
					Ad ad = (Ad) msg.obj;
					Logger.log(Strings.text(""), "" + ad.getType());
					switch (ad.getType()) {
						case 7:
							// Errors from parsing the link or starting the activity are swallowed,
							// so a bad link does nothing.
							try {
								Uri uri = Uri.parse(ad.getLink());
								Intent intent = new Intent(Strings.text(""), uri);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} catch (Exception ignored) {
							}
							break;
						case 2:
							PrefsStore.putLong(Strings.text("dateId"), Long.valueOf(ad.getLink()));
							PrefsStore.putString(Strings.text(""), Strings.text(""));
							startActivitySingleTop(DetailTestActivitiy.class);
							break;
						case 3:
							MyApplication.saveJumpMall(new JumpMall(3, "", Long.valueOf(ad.getLink())));
							ActivityNavigator.startActivity(getActivity(), MallDetailActivity.class);
							break;
						case 16:
							startActivityNoHistory(RechargeVoiceActivity.class);
							break;
						case 14:
							PrefsStore.putLong(Strings.text(""), Long.parseLong(ad.getLink()));
							PrefsStore.putString(Strings.text(""), ad.getName());
							startActivityOf(DynamicTopicActivity.class);
							break;
						case 6:
							startActivityWithExtraNoHistory(EmbedHtmlActivity.class, Strings.text(""), ad.getLink());
							break;
						case 12:
						case 13:
							// A user who is not logged in goes through the login-gated navigation,
							// and the handler returns without opening the post.
							if (MyApplication.currentUser == null) {
								ActivityNavigator.startActivityIfLoggedInWithExtra(getActivity(), HomeActivity.class, Strings.text(""), true);
								return;
							}
							// The detail screen receives a one-item list holding a Dynamic that
							// carries only the id from the link.
							Dynamic dynamic = new Dynamic();
							dynamic.setId(Long.parseLong(ad.getLink()));
							Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
							List<Dynamic> list = new ArrayList<Dynamic>();
							list.add(dynamic);
							intent.putExtra(Strings.text("dynamics"), (Serializable) list);
							intent.putExtra(Strings.text("position"), 0);
							startActivity(intent);
							break;
						case 10:
							if (!TextUtils.isEmpty(ad.getLink())) {
								ActivityNavigator.startActivityWithExtra(getActivity(), SingleThemeActivity.class, Strings.text(""), ad.getLink());
							}
							break;
						case 11:
							if (!TextUtils.isEmpty(ad.getLink())) {
								ActivityNavigator.startActivityWithExtra(getActivity(), DateThemeDetailActivity.class, Strings.text(""), ad.getLink());
							}
							break;
						case 8:
							startActivityOf(FeedBackActivity.class);
							break;
						case 18:
							EventHelper.onAdClick(ad.getName());
							// When the open mode requires a prompt, it shows the image dialog,
							// which needs a network connection. Otherwise it launches, installs or
							// downloads the app directly.
							if (AppStateChecker.isPromptRequired(ad.getOpenMode())) {
								if (NetworkUtils.isNetworkAvailable(getActivity())) {
									showImageDialog(ad.getImage());
								} else {
									showToast(Strings.text(""));
								}
								break;
							}

							openOrDownloadApp(ad.getName(), ad.getLink());
							break;
						case 9:
							startActivityNoHistory(DateThemeListActivity.class);
							break;
						default:
							break;
					}
					break;
				case 34:
					// Theme click. Type 1 requires login and opens the single or detail screen.
					// Type 2 always opens the detail screen.
					DateTheme theme = (DateTheme) msg.obj;
					Logger.log("", theme.getName());
					switch (theme.getType()) {
						case 1:
							if (MyApplication.currentUser == null) {
								ActivityNavigator.startActivityIfLoggedInWithExtra(getActivity(), HomeActivity.class, Strings.text(""), true);
								return;
							}
							if (theme.isSingleTheme()) {
								ActivityNavigator.startActivityWithExtra(getActivity(), SingleThemeActivity.class, Strings.text(""), theme.getId() + "");
							} else {
								//跳到话题详情
								ActivityNavigator.startActivityWithExtra(getActivity(), DateThemeDetailActivity.class, Strings.text(""), theme.getId() + "");
							}
							break;
						case 2:
							//跳到话题详情
							ActivityNavigator.startActivityWithExtra(getActivity(), DateThemeDetailActivity.class, Strings.text(""), theme.getId() + "");
							break;
					}
					break;
				case 702:
					// Opens a post by id alone, using the same one-item list form as ad types 12
					// and 13.
					if (MyApplication.currentUser == null) {
						ActivityNavigator.startActivityIfLoggedInWithExtra(getActivity(), HomeActivity.class, Strings.text(""), true);
						return;
					}
					long dynamicId = (Long) msg.obj;
					Dynamic dynamic1 = new Dynamic();
					dynamic1.setId(dynamicId);
					Intent intent1 = new Intent(getActivity(), DynamicDetailActivity.class);
					List<Dynamic> list1 = new ArrayList<Dynamic>();
					list1.add(dynamic1);
					intent1.putExtra(Strings.text("dynamics"), (Serializable) list1);
					intent1.putExtra(Strings.text("position"), 0);
					startActivity(intent1);
					break;
				case 701:
					if (MyApplication.currentUser == null) {
						ActivityNavigator.startActivityIfLoggedInWithExtra(getActivity(), HomeActivity.class, Strings.text(""), true);
						return;
					}
					// The post's view count goes up locally before opening. Its picture and
					// thumbnail are wrapped as a one-item picture list, and the result comes back
					// to onActivityResult.
					clickedPosition = (Integer) msg.obj;
					Dynamic dy = dynamicList.getDynamics().get(clickedPosition);
					dy.setViewCount(dy.getViewCount() + 1);

					ArrayList<MultiPictureBean> pictureBeans = new ArrayList<MultiPictureBean>();
					MultiPictureBean pictureBean = new MultiPictureBean();
					pictureBean.setUrl(dy.getPicture());
					pictureBean.setThumbUrl(dy.getThumbnail());
					pictureBeans.add(pictureBean);
					dy.setPictures(pictureBeans);
					List<Dynamic> listD = new ArrayList<Dynamic>();
					listD.add(dy);
					Intent dyIntent = new Intent(getActivity(), DynamicDetailActivity.class);
					dyIntent.putExtra(Strings.text("dynamics"), (Serializable) listD);
					dyIntent.putExtra(Strings.text("position"), clickedPosition);
					dyIntent.putExtra(Strings.text("fromIntent"), true);
					startActivityForResult(dyIntent, REQUEST_DETAIL);
					break;
				case 703:
					int postion = (Integer) msg.obj;
					// Picks the post at the given index as the follow target. followUser then
					// sends request 118.
					selectedDynamic = dynamicList.getDynamics().get(postion);
					followUser();
					break;
				case 704:
					// Runs after the greet IM message is sent. It stops if there is no author or
					// no greet data.
					final User user = selectedDynamic.getUser();
					if (user == null || greetInfo == null) {
						break;
					}
					greetInfo.getTitle();
					Integer sex = greetInfo.getLevel();
					conversationExtras = ImMessageHelper.getConversationState(user.getId().longValue() + "");
					// With no saved conversation state, a new map is built and saved. Otherwise
					// the existing state is updated field by field.
					if (conversationExtras == null) {
						conversationExtras = new ConcurrentHashMap<String, Object>();
						conversationExtras.put(Strings.text("entryId"), user.getAge() == null ? Strings.text("") : "" + user.getAge());
						conversationExtras.put(Strings.text("chatState"), Strings.text(""));
						conversationExtras.put(Strings.text("result"), sex == null ? Strings.text("") : "" + sex);
						conversationExtras.put(Strings.text("finished"), true);
						conversationExtras.put(Strings.text("timeState"), user.getSex() == null ? Strings.text("") : "" + user.getSex());
						ImMessageHelper.saveStateMap(user.getId().longValue() + "", conversationExtras);
					} else {
						ImMessageHelper.saveFullState(user.getId().longValue() + "", null, sex == null ? Strings.text("") : "" + sex, true,
								user.getAge() == null ? Strings.text("") : "" + user.getAge(),
								user.getSex() == null ? Strings.text("") : "" + user.getSex(), null, null, null);
					}
					ImMessageHelper.saveCountIfAbsent(user.getId().longValue() + "", 1);
					// Fetches up to 2 recent messages. If the conversation holds at most one, it
					// is removed from the conversation list.
					RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE,
							user.getId().longValue() + "", 2, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
								@Override
								public void onSuccess(List<io.rong.imlib.model.Message> messages) {
									if (messages == null || messages.size() <= 1) {
										RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
												user.getId().longValue() + "", null);
									}
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
								}
							});
					break;
				case 603:
					// Comment sent from inside the adapter. arg1 is the post index and obj carries
					// the text. It gets the same optimistic insert as the send button.
					int position = msg.arg1;
					commentDynamic = (Dynamic) msg.obj;
					ApiRequests.buildCommentRequest(dynamicList.getDynamics().get(position).getId(),
							commentDynamic.getCommentContent(), null).send(self(), 111);
					DynamicComment newComment = new DynamicComment();
					newComment.setContent(commentDynamic.getCommentContent());
					newComment.setNickname(MyApplication.currentUser.getNickname());
					newComment.setUserId(MyApplication.currentUser.getId()+"");
					ArrayList<DynamicComment> commentArray = dynamicList.getDynamics().get(position).getComments();
					if (commentArray == null) {
						commentArray = new ArrayList<DynamicComment>();
					}
					commentArray.add(0, newComment);
					dynamicList.getDynamics().get(position).setComments(commentArray);
					dynamicList.getDynamics().get(position).setCommentCount(dynamicList.getDynamics().get(position).getCommentCount() + 1);

					listAdapter.notifyDataSetChanged();
					hideCommentInput();
					commentEdit.setText("");
					break;
				case 510:
					// Opens the comment box for the post at arg1 and records arg2 as the scroll
					// offset. The keyboard opens after 100 ms and the list scrolls after 400 ms.
					commentLayout.setVisibility(View.VISIBLE);
					commentEdit.setFocusable(true);
					commentEdit.requestFocus();
					commentEdit.setHint(Strings.text(""));
					commentEdit.setTag(Strings.text(""));
					showCommentInput();
					commentPosition = msg.arg1;
					commentOffset = msg.arg2;
					commentDynamic = ((List<Dynamic>) msg.obj).get(commentPosition);
					scrollToComment();
					break;
				case 705:
					// The like is toggled locally and the list redrawn at once. The current user
					// is added to or removed from the lovers list by id.
					int lovePosition = msg.arg1;
					selectedDynamic = (Dynamic) msg.obj;
					if (selectedDynamic.isLoved()) {
						selectedDynamic.setLoved(false);
						selectedDynamic.setLoveCount(selectedDynamic.getLoveCount() - 1);
						for (int i = 0; i < selectedDynamic.getLovers().size(); i++) {
							if (selectedDynamic.getLovers().get(i).getId().longValue() == MyApplication.getCurrentVipId().longValue()) {
								selectedDynamic.getLovers().remove(i);
							}
						}
					} else {
						selectedDynamic.setLoved(true);
						selectedDynamic.setLoveCount(selectedDynamic.getLoveCount() + 1);
						User loveUser = new User();
						loveUser.setId(MyApplication.getCurrentVipId());
						loveUser.setNickname(MyApplication.currentUser.getNickname());
						ArrayList<User> lovers = selectedDynamic.getLovers();
						if (lovers == null) {
							lovers = new ArrayList<User>();
						}
						lovers.add(loveUser);
						selectedDynamic.setLovers(lovers);
					}
					listAdapter.notifyDataSetChanged();
					// The server call follows 100 ms later as request 113, with flag 0 when the
					// post is now liked and 1 when it is now unliked.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (selectedDynamic.isLoved()) {
								ApiRequests.buildLoveRequest(selectedDynamic.getId(), 0).send(self(),
										113);
							} else {
								ApiRequests.buildLoveRequest(selectedDynamic.getId(), 1).send(self(),
										113);
							}
						}
					}, 100);
					break;
				case 513:
					showToast(MyApplication.userConfig.isChatEnabled() ? Strings.text("") : Strings.text(""));
					break;
			}
		}
	};

	/**
	 * On confirm, it starts the app task with this fragment as the progress listener. It then
	 * shows the ad image blurred in the ad area, with clicks on it turned off.
	 */
	private void showImageDialog(final String url) {
		final PayPromptDialog promptDialog = new PayPromptDialog(getContext(), 3);
		promptDialog.setListener(new PayPromptDialog.PromptListener() {
			@Override
			public void onExitClick() {
				promptDialog.dismiss();
			}

			@Override
			public void onStayClick() {
				AppStateChecker.startTask(getContext(), HomeFirstFragment.this);

				adClickLayout.setVisibility(View.VISIBLE);
				adClickLayout.setOnClickListener(null);
				loadBlurredImage(adClickImage, Uri.parse(CommonUtils.sanitizePrefix(url)));
				adProgressText.setText(Strings.text(""));

				promptDialog.dismiss();
			}
		});
		promptDialog.show();
	}

	/**
	 * A Fresco postprocessor blurs the decoded bitmap in place with radius 16. Passing the old
	 * controller lets the view reuse it instead of building a new one.
	 */
	public void loadBlurredImage(SimpleDraweeView imageView, Uri uri) {
		com.facebook.imagepipeline.request.BasePostprocessor postprocessor = new com.facebook.imagepipeline.request.BasePostprocessor() {
			@Override
			public String getName() {
				return Strings.text("");
			}

			@Override
			public void process(Bitmap bitmap) {
				Logger.log(Strings.text(""), Strings.text(""));
				StackBlur.blur(bitmap, 16, true);
			}
		};
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor).build();
		com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller =
				(com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
						.setImageRequest(imageRequest);
		controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) controller.setOldController(imageView.getController());
		imageView.setController(controller.build());
	}

	/**
	 * Posts without a user are skipped. The loading shown here is closed in the 118 branch of
	 * onSuccess2.
	 */
	protected void followUser() {
		if (selectedDynamic.getUser() != null) {
			showLoading(null);
			ApiRequests.buildScoreRequest(selectedDynamic.getUser().getId().longValue() + "",
					selectedDynamic.getUser().getSex().intValue() + "", selectedDynamic.getUser().getGreetType()).sendWithTag(self(), 118,
					Strings.text(""));
		}
	}

	/**
	 * Hides the comment box and toggles the keyboard only when showCommentInput marked it open, so
	 * it never toggles twice.
	 */
	public void hideCommentInput() {
		if (commentInputShown) {
			commentLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			commentInputShown = false;
		}
	}

	/**
	 * Waits 100 ms after the box becomes visible and focused, then opens the keyboard for the edit
	 * text.
	 */
	private void showCommentInput() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				commentInputShown = true;
			}
		}, 100);
	}

	/**
	 * Waits 400 ms, then places the commented post with its top at list height minus the offset.
	 * For example, a height of 1600 and an offset of 500 put its top at 1100 px.
	 */
	private void scrollToComment() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = listView.getHeight();
				Logger.log(Strings.text(""),
						Strings.text("") + height + Strings.text("") + commentOffset);
				listView.setSelectionFromTop(commentPosition, height - commentOffset);
			}
		}, 400);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(Strings.text(""),
				Strings.text("") + requestCode + Strings.text("") + resultCode);
		// A successful return from the detail screen marks the clicked post's author with greet
		// state 0 and reloads the adapter.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_DETAIL) {
				Logger.log(Strings.text(""),
						Strings.text(""));
				dynamicList.getDynamics().get(clickedPosition).getUser().setGreetState(0);
				listAdapter.setData(dynamicList.getDynamics());
			}
		}
	}
}
