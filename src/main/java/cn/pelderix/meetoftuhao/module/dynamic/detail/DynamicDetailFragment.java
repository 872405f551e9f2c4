/*
 * Shows the detail page of one post held in `dynamic`: a header with author, title text, pictures
 * or a media preview, a like bar, and a paged comment list inside a scroll view that can collapse
 * to the bottom bar. onCreateView wires the views, binds the header from the post passed in, and
 * sends request 211 for the full detail. onSuccess2 then replaces `dynamic` and rebuilds the
 * header and adapter through refreshList, while request 212 appends further comment pages. Taps on
 * comments, menus and the input are routed as message codes through uiHandler. Comment, like and
 * delete changes are applied to `dynamic` at once, before the server answers, and each such change
 * is mirrored into MyApplication.dynamicCache by cacheComments. `dynamic` must be non-null by the
 * end of onCreateView, because its id is read there to send the detail request.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.DynamicTextSpan;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicCommentAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.MultiPictureAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.DynamicHeaderView;
import cn.pelderix.meetoftuhao.module.dynamic.view.PhotoDetailDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.DetailButtomScrollView;
import cn.pelderix.meetoftuhao.view.DetailListView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.EventHelper;
import frame.base.BaseFragment;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.image2.BitmapUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 文章详情页
 *
 */
@SuppressLint("ValidFragment")
public class DynamicDetailFragment extends BaseFragment {

	/**
	 * 多图列表item尺寸
	 */
	private int itemSize;
	/**
	 * 文章信息
	 */
	private Dynamic dynamic;

	/**
	 * Handler supplied by the creator; it receives message what 1 after a successful greet
	 * (request 118) and may be null, which the sender checks.
	 */
	private Handler callbackHandler;

	/**
	 * Screen metrics taken from MyApplication.deviceInfo; its width and toPixels conversions size
	 * the picture list and the picture frame.
	 */
	private DensityScale screenInfo;

	/**
	 * Built anew by each refreshList with uiHandler, so later comment edits only need
	 * notifyDataSetChanged or setComments on this instance.
	 */
	private DynamicCommentAdapter commentAdapter;

	/**
	 * Created once, on the first multi-picture bind; later binds only notify it.
	 */
	private MultiPictureAdapter pictureAdapter;

	/**
	 * Outer scroller that moves between a resting position and the end; the scroll listener,
	 * switchImg and the input messages toggle it through isPastThreshold, scrollToEnd and
	 * scrollBack.
	 */
	private DetailButtomScrollView scrollView;
	/**
	 * Transparent overlay shown while the keyboard is open; tapping it closes the keyboard through
	 * hideInput.
	 */
	private RelativeLayout coverLayout;

	/**
	 * Its tag selects top-level comment or reply when sending: message 510 sets it to one
	 * constant, while 511 and openReplyToUser end with the reply target's id in it.
	 */
	private EditText commentInput;
	private Button sendBtn;
	
	private LinearLayout backLayout;
	
	private DetailListView detailList;
	
	/**
	 * Background switches between two drawables according to dynamic.getTop(), which this class
	 * uses as the liked-by-me flag.
	 */
	private Button zanBtn;
	
	/**
	 * Hidden in review mode; when tapped it passes the same profile check as switchImg before
	 * opening the input.
	 */
	private LinearLayout commentBtnLayout;
	private Button commentBtn;
	
	LinearLayout backLayout2;
	LinearLayout backButtonLayout;
	
	LinearLayout topRightLayout;
	
	private LinearLayout sayHelloBtnLayout;
	private LinearLayout sayHelloLayout;
	private ImageView switchImg;
	private ImageView sayHelloImg;
	private TextView sayHelloText;
	private Greet greet;

	/**
	 * Blocking overlay shown while request 211 is pending; on failure its bar is hidden and
	 * backLayout2 is shown so the user can leave.
	 */
	private RelativeLayout loadingLayout;
	private TextView loadingText;
	private ProgressBar loadingBar;

	/**
	 * List row and pixel offset of the comment being replied to, taken from message 511's arg1 and
	 * arg2 and consumed by scrollToReply.
	 */
	private int replyPosition;
	private int replyOffset;

	/**
	 * True while the list shows its header row (first visible item 0); when true, a successful
	 * comment post jumps the list to the first row below the header.
	 */
	private boolean autoScroll = true;
	private DynamicHeaderView headerView;
	/**
	 * Whether the soft keyboard is considered open. showSoftInput sets it after its delay, and
	 * hideInput or the layout listener clear it. hideInput's toggle call depends on this flag
	 * being accurate.
	 */
	private boolean inputOpen;
	/**
	 * Index in dynamic.getComments() where new comments are inserted and where the cached slice
	 * starts. It is 0 by default, and becomes sectionSize + 1 for long posts (kind -2), whose
	 * section rows sit at the front of the list.
	 */
	private int replyIndex;
	/**
	 * 图片预览
	 */
	private PhotoDetailDialog pictureViewDialog;
	/**
	 * Per-conversation state map read from or built for the post author after a greet, then saved
	 * back through ImMessageHelper in message case 1.
	 */
	private ConcurrentHashMap<String, Object> conversationCache;
	private View rootView;
	
	private ListDialog deleteDialog;
	/**
	 * Set by the host and passed to headerView.bindSummary for picture posts of kind 0.
	 */
	private int listPosition;
	private String extraText;
	
	private User targetUser;
	/**
	 * Request code for starting OthersHomeActivity from the avatar.
	 */
	private final int requestCode = 200;
	/**
	 * Read from the hosting activity's intent in onAttach. It decides how request 211 merges the
	 * pictures already held with the freshly parsed ones.
	 */
	private boolean fromIntent;

	/**
	 * The no-argument form lets the framework re-create the fragment. `dynamic` is then null and
	 * onCreateView restores it from the saved state.
	 */
	public DynamicDetailFragment() {
		this(null, null);
	}

	public DynamicDetailFragment(Dynamic dynamic, Handler callbackHandler) {
		this.dynamic = dynamic;
		this.callbackHandler = callbackHandler;
		this.screenInfo = MyApplication.deviceInfo;
		// Width of one thumbnail in the picture strip: a quarter of the screen width minus a 78dp
		// margin, plus 2dp. For example, at density 3 on a 1080px screen: (1080 − 234) / 4 + 6 =
		// 211 + 6 = 217px.
		this.itemSize = (screenInfo.width - screenInfo.toPixels(78)) / 4 + screenInfo.toPixels(2);
	}
	
	/**
	 * Reads the hosting activity's intent extras before the view is built, so fromIntent and
	 * targetUser are known when request 211 returns.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fromIntent = activity.getIntent().getBooleanExtra(Strings.text("fromIntent"), false);
		// When non-null, openReplyToUser opens the reply box addressed to this user once the
		// detail has loaded.
		targetUser = (User) activity.getIntent().getSerializableExtra(Strings.text(""));
	}
	
	/**
	 * Stores the current post so that an instance re-created through the no-argument constructor
	 * can recover it in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Strings.text(""), dynamic);
	}

	/**
	 * Inflates the layout, attaches listeners, and binds the header from whatever post was passed
	 * in. It then shows the loading overlay and sends request 211 for the full post, whose answer
	 * rebuilds the header and comment list in onSuccess2.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restore path for re-creation, where the constructor left `dynamic` null.
		if (dynamic == null){
			dynamic = (Dynamic) savedInstanceState.getSerializable(Strings.text(""));
		}
		
		// EDGE_MARGIN is static, so this value applies to every DetailButtomScrollView, not just
		// this one.
		DetailButtomScrollView.EDGE_MARGIN = 0;
		rootView = inflater.inflate(R.layout.yh_dynamic_detail_list, container, false);
		backButtonLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back_ly);
		backButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		backLayout2 = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back11_ly);
		backLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		topRightLayout = (LinearLayout) rootView.findViewById(R.id.user_dynamic_detail_top_right_ly);
		topRightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu needs the author's id to choose between delete (own post, 602) and the
				// other action (601), so nothing opens while the author is unknown.
				if (dynamic.getUser() != null) {
					final PopupWindow popup = buildMorePopup(dynamic.getUser().getVipId());
					popup.showAsDropDown(topRightLayout);
				}
			}
		});
		
		scrollView = (DetailButtomScrollView) rootView.findViewById(R.id.ac_myscrollview);
		initSayHello();
		
		sendBtn = (Button) rootView.findViewById(R.id.dynamic_detail_send_btn);
		zanBtn = (Button) rootView.findViewById(R.id.dynamic_detail_zan_btn);
		backLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_zan_ly);
		detailList = (DetailListView) rootView.findViewById(R.id.listview);

		commentBtn = (Button) rootView.findViewById(R.id.dynamic_item_comment_btn);
		commentBtnLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_item_comment_btn_ly);

		commentInput = (EditText) rootView.findViewById(R.id.dynamic_detail_editText);
		commentInput.setTag(Strings.text(""));
		// Kept unfocusable so a tap reaches the click listener, which opens the input through
		// message 510. Focus is granted only by 510, 511 or openReplyToUser.
		commentInput.setFocusable(false);
		commentInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log(Strings.text(""), "" + inputOpen);
				if (!inputOpen) {
					// Message 510 makes the input focusable, shows the keyboard and moves the
					// scroll view to the end.
					uiHandler.obtainMessage(510).sendToTarget();
				}
			}
		});

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.unclick_rl);
		loadingText = (TextView) rootView.findViewById(R.id.unclick_tx);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.unclick_pb);
		// Setting any click listener makes the overlay clickable, so taps are consumed here
		// instead of reaching the views beneath while loading.
		loadingLayout.setOnClickListener(null);
		loadingLayout.setVisibility(View.GONE);

		coverLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_cover_rl);
		coverLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Logger.log(Strings.text(""), Strings.text("") + inputOpen);
				hideInput();
			}
		});

		headerView = new DynamicHeaderView(getActivity());
		
		// The header is added before any adapter is set, which older platform versions require for
		// ListView headers.
		detailList.addHeaderView(headerView.rootView);
		detailList.setAdapter(null);
		initListView();
		
		pictureViewDialog = new PhotoDetailDialog(getActivity(), null, false);

		// When the author is already known, the header is bound at once; otherwise every content
		// section is hidden until request 211 fills `dynamic`.
		if (dynamic != null && dynamic.getUser() != null) {
			bindHeader();
		} else {
			headerView.infoLayout.setVisibility(View.GONE);
			headerView.actionLayout.setVisibility(View.GONE);

			headerView.pictureLayout.setVisibility(View.GONE);
			headerView.pictureListView.setVisibility(View.GONE);
			headerView.unclickLayout.setVisibility(View.VISIBLE);
			headerView.unclickText.setVisibility(View.GONE);

			headerView.statusLayout.setVisibility(View.GONE);
		}
		
		// In review mode the comment button stays in the layout but is invisible.
		commentBtnLayout.setVisibility(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode() ? View.INVISIBLE : View.VISIBLE);
		commentBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user without a valid profile may comment only on their own post; anyone else
				// gets a toast whose text depends on VIP status.
				if (!MyApplication.hasValidProfile() && (dynamic == null || dynamic.getUser() == null || dynamic.getUser().getVipId().longValue() != MyApplication.currentUser.getVipId().longValue())) {
					showToast(MyApplication.userConfig.isVip() ? Strings.text("") : Strings.text(""));
				} else
					uiHandler.obtainMessage(510).sendToTarget();
			}
		});
		
		final View rlView = rootView.findViewById(R.id.rl);
		rlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Detects the keyboard being dismissed by the system, for example with the back
				// key, which never passes through hideInput.
				if (inputOpen) {
					Rect r = new Rect();
					// r will be populated with the coordinates of your view
					// that area still visible.
					rlView.getWindowVisibleDisplayFrame(r);
					int heightDifference = rlView.getRootView().getHeight() - (r.bottom - r.top);
					// A visible frame within 100px of the root height means no keyboard. For
					// example, root 1920 and frame 1880 give 40, so the overlay is hidden and
					// inputOpen cleared; an 800px keyboard gives about 800, so the state is kept.
					if (heightDifference < 100) {
						coverLayout.setVisibility(View.GONE);
						inputOpen = false;
					}
				}
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is trimmed and normalized first, so input made only of whitespace
				// counts as empty and is rejected.
				String text = normalizeText(commentInput.getText().toString().trim());
				if (text.equals(""))
					showToast(Strings.text(""));
				else {
					// This tag comparison separates a top-level comment from a reply. Any other
					// tag value, whether a String id from 511 or a Long from openReplyToUser,
					// takes the reply branch.
					if (commentInput.getTag().equals(Strings.text(""))) {
						// Request 111 is sent, and the comment is inserted locally without
						// waiting; its server id is filled in when the reply arrives.
						ApiRequests.buildCommentRequest(dynamic.getDynamicId(), text, (String) null).send(
								getSelf(), 111);
						DynamicComment comment = new DynamicComment();
						comment.setCreateTime(Strings.text(""));

						// Fields are filled in this class's slot convention: the avatar slot holds
						// the text, the time slot the author's nickname, the nickname slot the
						// author's vip id, and the content slot the head image. Message 511 reads
						// the target in the same convention.
						comment.setAvatar(text);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname("" + MyApplication.currentUser.getVipId());
						comment.setContent(MyApplication.currentUser.getHeadImage());
						comment.setReplyTo(Strings.text(""));

						// Inserting at replyIndex puts the newest comment right after any
						// long-post section rows, which is also where cacheComments starts its
						// slice.
						dynamic.getComments().add(replyIndex, comment);
						// getStatus() serves as the reply count here, so it is raised alongside
						// the insert and pushed to the header.
						dynamic.setStatus(dynamic.getStatus() + 1);
						commentAdapter.notifyDataSetChanged();
						headerView.setReplyCount(dynamic.getStatus());
						hideInput();
						commentInput.setText("");
						cacheComments();
					} else {
						// Request 112 carries selectedComment.getNickname(), which in this
						// convention holds the target's vip id.
						ApiRequests.buildCommentRequest(dynamic.getDynamicId(), text, selectedComment.getNickname()).send(
								getSelf(), 112);

						DynamicComment comment = new DynamicComment();
						comment.setCreateTime(Strings.text(""));

						comment.setAvatar(text);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname("" + MyApplication.currentUser.getVipId());
						comment.setContent(MyApplication.currentUser.getHeadImage());
						// The new reply records the target's id and display name, taken from the
						// selected comment.
						comment.setDefaultText(selectedComment.getNickname());
						comment.setQuote(selectedComment.getTime());
						comment.setReplyTo(Strings.text(""));

						dynamic.getComments().add(replyIndex, comment);
						dynamic.setStatus(dynamic.getStatus() + 1);
						headerView.setReplyCount(dynamic.getStatus());
						commentAdapter.notifyDataSetChanged();
						hideInput();
						commentInput.setText("");
						cacheComments();
					}
				}
			}
		});

		// Like toggle. getTop() is the liked flag and getType() the like count. Both are changed
		// and the like-user list edited locally, before the request is sent.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dynamic.getTop()) {
					dynamic.setTop(false);
					dynamic.setType(dynamic.getType() - 1);
					// Removes the current user's entries from the list of likers.
					for (int i = 0; i < dynamic.getLikeUsers().size(); i++) {
						if (dynamic.getLikeUsers().get(i).getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
							dynamic.getLikeUsers().remove(i);
						}
					}
				} else {
					// Liking puts the current user at the front of the liker list.
					dynamic.setTop(true);
					dynamic.setType(dynamic.getType() + 1);
					User user = new User();
					user.setVipId(MyApplication.getCurrentVipId());
					user.setNickname(MyApplication.currentUser.getNickname());
					user.setHeadImage(MyApplication.currentUser.getHeadImage());
					dynamic.getLikeUsers().add(0, user);
				}
				headerView.bindLikes(dynamic.getLikeUsers(), dynamic.getType(), dynamic.getDynamicId());

				// Only long posts (kind -2) also refresh the comment adapter after a like change.
				if (dynamic.getGender() == -2) {
					commentAdapter.notifyDataSetChanged();
				}
				detailList.requestLayout();
				if (dynamic.getTop()) {
					zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan2);
				} else {
					zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan1);
				}

				cacheComments();
				// The request is sent after 100ms and reads getTop() when it runs, not when
				// tapped. A post that has just become liked sends 0, one that has just been
				// un-liked sends 1.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dynamic.getTop()) {
							ApiRequests.buildLikeDynamicRequest(dynamic.getDynamicId(), 0).send(getSelf(), 113);
						} else {
							ApiRequests.buildLikeDynamicRequest(dynamic.getDynamicId(), 1).send(getSelf(), 113);
						}

					}
				}, 100L);
			}
		});
		// Request 211 fetches the full post; its answer replaces `dynamic` and calls refreshList.
		loadingLayout.setVisibility(View.VISIBLE);
		ApiRequests.buildDynamicDetailRequest(dynamic.getDynamicId(), null, true, null, null).send(getSelf(), 211);
		switchImg = (ImageView) rootView.findViewById(R.id.detail_ac_buttom_switch_img);
		// switchImg is shown unless review mode is on, and it toggles the outer scroll view
		// between its two positions.
		switchImg.setVisibility(MyApplication.userConfig == null || !MyApplication.userConfig.isReviewMode() ? View.VISIBLE : View.INVISIBLE);
		switchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same profile gate as the comment button: without a valid profile, only the
				// post's author may expand the scroll view.
				if (!MyApplication.hasValidProfile() && (dynamic == null || dynamic.getUser() == null || dynamic.getUser().getVipId().longValue() != MyApplication.currentUser.getVipId().longValue())) {
					showToast(MyApplication.userConfig.isVip() ? Strings.text("") : Strings.text(""));
				} else {
					if (scrollView.isPastThreshold()) {
						scrollView.scrollBack();
					} else {
						scrollView.scrollToEnd();
					}
				}
			}
		});

		return rootView;
	}
	
	/**
	 * The greet bar appears only on posts whose author is known and is not the current user.
	 */
	private void initSayHello() {
		sayHelloImg = (ImageView) rootView.findViewById(R.id.detail_ac_buttom_sayhello_img);
		sayHelloText = (TextView) rootView.findViewById(R.id.yh_home_dynamics_item_sayhello_tv);
		sayHelloLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_buttom_sayhello_ll);
		sayHelloBtnLayout = (LinearLayout) rootView.findViewById(R.id.yh_home_dynamics_item_sayhello_btn);
		if (dynamic != null && dynamic.getUser() != null && dynamic.getUser().getVipId().longValue() != MyApplication.currentUser.getVipId().longValue()) {
			sayHelloLayout.setVisibility(View.VISIBLE);
			sayHelloLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or zero author status leaves the tap with no effect. A status of 0 is
					// also the state that refreshList and markGreetRead render with
					// setGreetButton.
					if (dynamic.getUser().getStatus() != null && dynamic.getUser().getStatus() != 0){
						EventReporter.reportEntry();
						sayHello();
					}
				}
			});
		} else {
			sayHelloLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends request 118 with the author's id, sex and status while a loading dialog is shown.
	 * onSuccess2 case 118 dismisses the dialog and continues the greet flow.
	 */
	protected void sayHello() {
		if (dynamic.getUser() != null) {
			showLoadingDialog(Strings.text(""));
			ApiRequests
				.buildScoreRequest("" + dynamic.getUser().getVipId().longValue(),
						"" + dynamic.getUser().getSex().intValue(), dynamic.getUser().getStatus())
				.send(getSelf(), 118, Strings.text(""));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets the comment list to load more at the bottom only, with pull-to-refresh off, and routes
	 * its scroll events to scrollListener.
	 */
	private void initListView() {
		/**
		 * 加载更多时
		 */
		detailList.setOnLoadListener(new DetailListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// getVisible() decides whether another page exists, and getUserId() from the
				// previous page is sent back with the request. When there are no more pages, the
				// loading footer is closed at once.
				if (dynamic.getVisible())
					ApiRequests.buildDynamicDetailRequest(dynamic.getDynamicId(), dynamic.getUserId(), false, null, null)
							.send(getSelf(), 212);
				else
					detailList.onLoadComplete();
			}
		});
		detailList.setCanLoadMore(true);
		detailList.setCanRefresh(false);
		detailList.setOnRefreshListener(null);
		/**
		 * 滑动时
		 */
		detailList.externalScrollListener = scrollListener;
	}

	/**
	 * Top of the first visible list child, recorded on each scroll while the header row is showing
	 * and read by scrollCheckRunnable.
	 */
	private int scrollOffset;
	/**
	 * Links list scrolling to the outer scroll view. Once the header has scrolled away, the outer
	 * view moves to its end; while the header is visible, a check is queued 150ms after the latest
	 * scroll event.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem > 0 && (MyApplication.hasValidProfile() || dynamic != null && dynamic.getUser() != null && dynamic.getUser().getVipId().longValue() == MyApplication.currentUser.getVipId().longValue())) {
				autoScroll = false;
				if (!scrollView.isPastThreshold())
					scrollView.scrollToEnd();
			} else {
				autoScroll = true;
				// Users who fail the profile gate, as for the comment button, get no outer-scroll
				// adjustment while the header is visible.
				if (view.getChildAt(0) == null || !(MyApplication.hasValidProfile() || dynamic != null && dynamic.getUser() != null && dynamic.getUser().getVipId().longValue() == MyApplication.currentUser.getVipId().longValue()))
					return;
				new Rect();
				scrollOffset = view.getChildAt(0).getTop();
				// Removing before posting leaves only the last scroll event's check pending, so a
				// fling runs a single check.
				uiHandler.removeCallbacks(scrollCheckRunnable);
				uiHandler.postDelayed(scrollCheckRunnable, 150L);
			}
		}
	};

	/**
	 * Snaps the outer view based on how far the header has been scrolled. With a measured header
	 * of 800px, an offset of −450 (past 400) moves it to the end, while −300 returns it, unless
	 * the keyboard is open.
	 */
	Runnable scrollCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(scrollOffset) > headerView.rootView.getMeasuredHeight() / 2) {
				if (!scrollView.isPastThreshold())
					scrollView.scrollToEnd();
			} else if (scrollView.isPastThreshold() && !inputOpen)
				scrollView.scrollBack();
		}
	};

	/**
	 * Handles successful responses, dispatched by the request id chosen at the send site; each
	 * branch first checks the status field of the JSON.
	 */
	@Override
	public void onSuccess2(ResponseWrapper content, int requestId) {
		super.onSuccess2(content, requestId);
		JSONObject json = content.getJson();
		switch (requestId) {
		/** 留言 */
		case 111:
			if (json.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				// Fills in the server-assigned id on the comment inserted at replyIndex, if it
				// still has none; message 512 needs that id to delete it.
				if (dynamic.getComments().size() > 0 && dynamic.getComments().get(replyIndex).getCommentId() == null)
					dynamic.getComments().get(replyIndex).setCommentId(json.optLong(Strings.text("")));
				// Position 1 is the first row after the header, placed 50dp below the list top.
				if (autoScroll)
					detailList.setSelectionFromTop(1, MyApplication.deviceInfo.toPixels(50));
			} else
				showToast(json.optString(Strings.text("")));
			break;
		/** 留言回复 */
		case 112:
			if (json.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				if (dynamic.getComments().size() > 0 && dynamic.getComments().get(replyIndex).getCommentId() == null)
					dynamic.getComments().get(replyIndex).setCommentId(json.optLong(Strings.text("")));
				if (autoScroll)
					detailList.setSelectionFromTop(1, MyApplication.deviceInfo.toPixels(50));
			} else
				showToast(json.optString(Strings.text("")));
			break;
		case 114:
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
			} else
				showToast(json.optString(Strings.text("")));
			break;
		case 115:
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				// The removed post is published through MyApplication.dynamic before the activity
				// closes.
				MyApplication.dynamic = dynamic;
				getActivity().finish();
			} else
				showToast(json.optString(Strings.text("")));
			break;
		/** Hello */
		case 118:
			dismissDialog();
			if (json.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				if (callbackHandler != null) {
					callbackHandler.obtainMessage(1).sendToTarget();
				}
				// The greet button switches to its greeted look before the IM message is sent.
				markGreetRead();
				greet = JsonBeanParser.parseGreet(content.getJson());
				// uiHandler and what 1 are passed along; message case 1 below stores the
				// conversation state for this author.
				ImMessageHelper.sendTextMessage(greet.getTitle(), "" + dynamic.getUser().getVipId().longValue(), greet.getContent(), uiHandler, 1);
				EventHelper.logEventUpperR();
			} else {
				showToast(content.getJson().optString(Strings.text("")));
			}
			break;
			/** 加载文章内容 */
		case 211:
			if (json.optInt(Strings.text("")) == 0) {
				loadingLayout.setVisibility(View.GONE);
				// The freshly parsed post replaces the current one, but the pictures already held
				// locally are merged first.
				Dynamic parsed = JsonBeanParser.parseDynamic(json);
				//要处理一下封面
				if (fromIntent) {
					// When opened from an intent, the parsed picture that has the same URL as the
					// local first picture is marked as cover and given the local thumbnail. For
					// example, local first picture "a" with thumb "ta" and parsed [x, a, y] flag
					// index 1 with thumb "ta".
					if (parsed.getPictures() != null && !parsed.getPictures().isEmpty() && dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) {
						String ul = dynamic.getPictures().get(0).getUrl();
						String tu = dynamic.getPictures().get(0).getThumbUrl();
						if (!TextUtils.isEmpty(ul) && !TextUtils.isEmpty(tu)) {
							for (int i = 0; i < parsed.getPictures().size(); i++) {
								MultiPictureBean p = parsed.getPictures().get(i);
								if (ul.equals(p.getUrl())) {
									p.setCover(true);
									p.setThumbUrl(tu);
									break;
								}
							}
						}
					}
				} else {
					// Otherwise the local picture list replaces the parsed one whenever it is
					// non-empty.
					if (dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) {
						parsed.setPictures(dynamic.getPictures());
					}
					
				}
				dynamic = parsed;
				refreshList();
				// Runs after refreshList, so the reply box opens over a fully bound list.
				openReplyToUser();
			} else {
				showToast(json.optString(Strings.text("")));
				// On failure, the back button is revealed and the spinner stopped, but the overlay
				// remains.
				backLayout2.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}
			break;
		case 212:
			detailList.onLoadComplete();
			if (json.optInt(Strings.text("")) == 0) {
				Dynamic parsed = JsonBeanParser.parseDynamic(json);
				// Comments from the new page are appended, and the paging fields are carried over
				// for the next onLoad.
				dynamic.getComments().addAll(parsed.getComments());
				dynamic.setVisible(parsed.getVisible());
				dynamic.setUserId(parsed.getUserId());
				appendComments();
			} else
				showToast(json.optString(Strings.text("")));
			break;
		default:
			break;
		}
	}

	/**
	 * 打开回复框并回复目标用户。
	 */
	private void openReplyToUser() {
		// Prepares a reply to targetUser in the same slot convention as message 511: the nickname
		// slot holds the id and the time slot the name. The tag ends as a Long id, which steers
		// the send handler into its reply branch.
		if (targetUser != null) {
			DynamicComment comment = new DynamicComment();
			comment.setNickname("" + targetUser.getVipId());
			comment.setTime(targetUser.getNickname());
			selectedComment = comment;
			coverLayout.setVisibility(View.VISIBLE);
			commentInput.setFocusable(true);
			commentInput.requestFocus();
			commentInput.setTag(Strings.text(""));
			commentInput.setHint(Strings.text("") + targetUser.getNickname() + Strings.text(""));
			commentInput.setTag(Long.valueOf(targetUser.getVipId().longValue()));
			showSoftInput();
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!scrollView.isPastThreshold())
						scrollView.scrollToEnd();
				}
			}, 500L);
		}
	}

	/**
	 * Binds the header from `dynamic`. It builds the clickable title text, resets every content
	 * section to hidden, and then shows the section matching getGender(), which serves as the
	 * content kind: -2, 0, 1, 3, 4, 5 or 6.
	 */
	void bindHeader() {
		if (dynamic.getUser().getVipId().longValue() != MyApplication.currentUser.getVipId().longValue()) {
			// Sliding of the outer view is configured only for other users' posts, enabled when
			// the viewer has a valid profile.
			scrollView.setSlide(MyApplication.hasValidProfile());
		}
		headerView.bindUser(dynamic.getUser());
		headerView.tagText.setText(dynamic.getTag());
		if (dynamic.getNickname() != null && !dynamic.getNickname().equals("")) {
			headerView.titleText.setVisibility(View.VISIBLE);
			// Span markup is applied only when getCover() is non-empty or the topic list exists;
			// otherwise getNickname() is shown as plain text.
			if ((dynamic.getCover() != null && !dynamic.getCover().equals("")) || dynamic.getTopics() != null) {
				String str = dynamic.getNickname();
				List<Integer> sharpSignlist = new ArrayList<>();
				// Match positions are recorded in the text before the replacement below; each span
				// then starts at one of these positions and covers getCover().length() characters.
				Matcher slashNMatcher = Pattern.compile(Strings.text("")).matcher(str);
				while (slashNMatcher.find()) {
					sharpSignlist.add(slashNMatcher.start());
				}

				if (dynamic.getCover() != null && dynamic.getCover().length() > 0) {
					str = dynamic.getNickname().replace(Strings.text(""), dynamic.getCover());
				}
				SpannableString ss = new SpannableString(str);
				if (sharpSignlist.size() > 0) {
					for (int i = 0; i < sharpSignlist.size(); i++) {
						DynamicTextSpan dynamicTextSpan = new DynamicTextSpan(getActivity(), dynamic, Color.parseColor(Strings.text("#333333")), null);
						ss.setSpan(dynamicTextSpan, sharpSignlist.get(i), sharpSignlist.get(i) + dynamic.getCover().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				// For each topic, every non-overlapping occurrence of its description gets a
				// topic-colored span. For example, "ab #t# cd #t#" with "#t#" finds 3, then 10,
				// and the search from 13 returns −1, which ends the loop.
				for (Topics t : dynamic.getTopics()) {
					List<Integer> keywordsList = new ArrayList<>();
					int index = -1;
					String keywords = t.getDescription();
					int g = 0;
					while (str.contains(keywords)) {
						index = str.indexOf(keywords, g);
						if (index < 0) {
							break;
						}
						keywordsList.add(index);
						g = index + keywords.length();
					}

					if (keywordsList.size() > 0) {
						for (int i = 0; i < keywordsList.size(); i++) {
							DynamicTextSpan dynamicTextSpan = new DynamicTextSpan(getActivity(), dynamic, getResources().getColor(R.color.subject_color), t);
							ss.setSpan(dynamicTextSpan, keywordsList.get(i), keywordsList.get(i) + keywords.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
				}
				headerView.titleText.setText(ss);
			} else {
				headerView.titleText.setText(dynamic.getNickname());
			}
		} else {
			headerView.titleText.setVisibility(View.GONE);
		}

		// All sections are reset before the switch so that a second bind, as in refreshList, does
		// not keep sections shown by the first.
		headerView.infoLayout.setVisibility(View.GONE);
		headerView.actionLayout.setVisibility(View.GONE);

		headerView.pictureLayout.setVisibility(View.GONE);
		headerView.pictureListView.setVisibility(View.GONE);
		headerView.unclickLayout.setVisibility(View.VISIBLE);
		headerView.unclickText.setVisibility(View.GONE);
		
		headerView.statusLayout.setVisibility(View.GONE);
		headerView.avatarView.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getUser().getHeadImage())));
		headerView.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if (MyApplication.currentUser != null){
					// Both ids are compared as strings. Tapping one's own avatar opens
					// MeHomeActivity; any other author's id is stored in PrefsStore and
					// OthersHomeActivity is started for a result.
					if (("" + dynamic.getUser().getVipId()).equals("" + MyApplication.currentUser.getVipId().longValue())){
						intent.setClass(getActivity(), MeHomeActivity.class);
						getActivity().startActivity(intent);
					} else {
						PrefsStore.saveLong(Strings.text(""), dynamic.getUser().getVipId().longValue());
						intent.setClass(getActivity(), OthersHomeActivity.class);
						getActivity().startActivityForResult(intent, requestCode);
					}
						
				}
			}
		});
		
		// The verified icon is shown only when getShareCount() is exactly 1.
		headerView.verifiedIcon.setVisibility(dynamic.getShareCount() == 1 ? View.VISIBLE : View.GONE);

		switch (dynamic.getGender()) {
		// Long post: each section becomes a placeholder comment at the front of the list, followed
		// by one empty placeholder. With 3 sections, indices 0–2 hold sections, 3 the placeholder,
		// and replyIndex becomes 4.
		case -2:
			headerView.unclickLayout.setVisibility(View.GONE);
			headerView.infoLayout.setVisibility(View.VISIBLE);
			headerView.actionLayout.setVisibility(View.VISIBLE);
			headerView.coverImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
			if (dynamic.getNickname() != null)
				headerView.summaryText.setText(dynamic.getNickname());
			if (dynamic.getSections() != null && dynamic.getSections().size() > 0) {
				headerView.sectionMark.setVisibility(View.GONE);
				int sectionSize = dynamic.getSections().size();

				for (int j = 0; j < sectionSize; j++) {
					LongContentSection section = dynamic.getSections().get(j);
					DynamicComment comment = new DynamicComment();
					comment.setCreateTime(Strings.text(""));
					comment.setSection(section);
					dynamic.getComments().add(j, comment);
				}
				// 占位空Sections
				DynamicComment comment = new DynamicComment();
				comment.setCreateTime(Strings.text(""));
				dynamic.getComments().add(sectionSize, comment);
				replyIndex = sectionSize + 1;
			}
			break;
		case 0:
			headerView.pictureLayout.setVisibility(View.VISIBLE);
			// A single square picture whose height equals the screen width.
			headerView.pictureLayout.getLayoutParams().height = screenInfo.width;
			headerView.pictureImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
			headerView.bindSummary(dynamic.getSubtitle(), listPosition);
			headerView.tagText.setText(dynamic.getTag());
			if (dynamic.getNickname() == null || dynamic.getNickname().equals(""))
				headerView.unclickLayout.setVisibility(View.GONE);
			break;
		/** 图文类 */
		case 1:

			// Picture post. More than one picture shows the thumbnail strip plus a large image; a
			// single picture is sized from its own dimensions.
			final List<MultiPictureBean> list = dynamic.getPictures();
			if (list != null && !list.isEmpty()) {
				headerView.pictureLayout.setVisibility(View.VISIBLE);

				if (list.size() != 1) {
					headerView.pictureListView.setVisibility(View.VISIBLE);
					// Each thumbnail takes itemSize plus 8dp. With 217px and 24px, three pictures
					// need 723px and fit; five need 1205px, so the strip is clamped to the
					// screen's 1080px and made scrollable.
					int width = (itemSize + screenInfo.toPixels(8)) * list.size();
					if (width > screenInfo.width) {
						width = screenInfo.width;
						headerView.pictureListView.setIsNeedScroll(true);
					} else {
						headerView.pictureListView.setIsNeedScroll(false);
					}
					headerView.pictureListView.getLayoutParams().width = width;
					headerView.pictureListView.getLayoutParams().height = itemSize;

					// The cover is the first flagged picture, or index 0 if none is flagged; the
					// flag is then set so that exactly that index is marked.
					int coverIndex = 0;
					for (int k = 0; k < list.size(); k++) {
						MultiPictureBean temp = list.get(k);
						if (temp.getCover()) {
							coverIndex = k;
							break;
						}
					}
					list.get(coverIndex).setCover(true);

					headerView.pictureLayout.getLayoutParams().height = screenInfo.width;

					if (pictureAdapter == null) {
						pictureAdapter = new MultiPictureAdapter(getActivity(), headerView.pictureImage, list,
								itemSize);
						// In review mode the strip gets no adapter and so shows no thumbnails.
						headerView.pictureListView.setAdapter(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode() ? null : pictureAdapter);
						// A cover beyond the fourth thumbnail is brought into view by scrolling to
						// two slots before it. For example, cover 5 at 241px per slot scrolls by
						// 723px.
						if (coverIndex > 3)
							headerView.pictureListView.scrollToOffset((itemSize + screenInfo.toPixels(8)) * (coverIndex - 2));
					} else
						pictureAdapter.notifyDataSetChanged();
				} else {
					int actualWidth = (int) list.get(0).getWidth();
					int actualHeight = (int) list.get(0).getHeight();
					int portHeight = 0;
					if (actualWidth > 0 && actualHeight > 0) {
						// The frame height keeps the picture's aspect ratio at screen width, but
						// is never lower than the width. For example, a 1000×1500 picture on a
						// 1080px screen gets 1620; a 1500×1000 picture computes 720 and is raised
						// to 1080.
						portHeight = screenInfo.width * actualHeight / actualWidth;
					}
					
					if (portHeight < screenInfo.width)
						portHeight = screenInfo.width;
					headerView.pictureLayout.getLayoutParams().height = portHeight;

					final Uri thumbUri = Uri.parse(CommonUtils.sanitizePrefix(list.get(0).getThumbUrl()));
					final Uri normalUri = Uri.parse(CommonUtils.sanitizePrefix(list.get(0).getUrl()));
					
					// When the decoded bitmap is larger than deviceInfo.spacing on either side, it
					// is scaled: a side over the limit is capped at spacing, and the other side
					// becomes half the screen size.
					com.facebook.imagepipeline.request.BasePostprocessor processor = new com.facebook.imagepipeline.request.BasePostprocessor() {
						@Override
						public String getName() {
							return Strings.text("");
						}

						@Override
						public void process(Bitmap bitmap) {
							if (bitmap.getWidth() > MyApplication.deviceInfo.spacing || bitmap.getHeight() > MyApplication.deviceInfo.spacing) {
								Logger.log(Strings.text(""), Strings.text(""));
								
								int w = MyApplication.deviceInfo.width / 2;
								int h = MyApplication.deviceInfo.height / 2;
								Bitmap target = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() > MyApplication.deviceInfo.spacing ? MyApplication.deviceInfo.spacing : w, bitmap.getHeight() > MyApplication.deviceInfo.spacing ? MyApplication.deviceInfo.spacing : h);
								if (target != null)
									headerView.pictureImage.setImageBitmap(target);
							}
						}
					};
					// The full image is decoded at screen width and half the frame height, while
					// the thumbnail is shown first as the low-resolution request; setOldController
					// reuses the view's existing controller.
					ImageRequest post = ImageRequestBuilder.newBuilderWithSource(normalUri).setPostprocessor(processor).setResizeOptions(
							new com.facebook.imagepipeline.common.ResizeOptions(screenInfo.width, portHeight / 2)).build();

					com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setControllerListener(
							new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
								@Override
								public void onFailure(String s, Throwable throwable) {
									// If the full image fails, the view falls back to the
									// thumbnail URI.
									headerView.pictureImage.setImageURI(thumbUri);
								}
							}).setLowResImageRequest(ImageRequest.fromUri(thumbUri)).setImageRequest(post).setOldController(headerView.pictureImage.getController()).build();
					headerView.pictureImage.setController(controller);
				}
				
				headerView.pictureImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The cover index is recomputed at tap time from the flags at that moment,
						// and the preview dialog opens on that picture.
						int coverIndex = 0;
						for (int k = 0; k < list.size(); k++) {
							MultiPictureBean temp = list.get(k);
							if (temp.getCover()) {
								coverIndex = k;
								break;
							}
						}

						pictureViewDialog.showPhotos(coverIndex, list);
						pictureViewDialog.show();
					}
				});
				if (dynamic.getNickname() == null || dynamic.getNickname().equals(""))
					headerView.unclickLayout.setVisibility(View.GONE);
			}
			break;
		// Kinds 3 to 6 show a preview image with a play overlay when getLocation() is non-empty;
		// kind 4 shows it without that check.
		case 3:
			if (dynamic.getLocation() != null && !dynamic.getLocation().equals("")) {
				headerView.unclickLayout.setVisibility(View.VISIBLE);
				headerView.unclickText.setVisibility(View.VISIBLE);
				headerView.playImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));

			}
			break;
		case 4:
			headerView.unclickLayout.setVisibility(View.VISIBLE);

			headerView.unclickText.setVisibility(View.VISIBLE);
			headerView.playImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
			headerView.playImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			break;
		case 5:
			if (dynamic.getLocation() != null && !dynamic.getLocation().equals("")) {
				headerView.unclickLayout.setVisibility(View.VISIBLE);

				headerView.unclickText.setVisibility(View.VISIBLE);
				headerView.playImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
				headerView.playImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// getAvatar() must hold a decimal number here; it is stored under the date
						// key before DetailTestActivitiy opens, and Long.valueOf throws otherwise.
						PrefsStore.saveLong(Strings.text("dateId"), Long.valueOf(dynamic.getAvatar()).longValue());
						Intent intent = new Intent();
						intent.setClass(getActivity(), DetailTestActivitiy.class);
						getActivity().startActivity(intent);
					}
				});
				if (dynamic.getSubtitle() != null && !dynamic.getSubtitle().equals(""))
					headerView.statusLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			if (dynamic.getLocation() != null && !dynamic.getLocation().equals("")) {
				headerView.unclickLayout.setVisibility(View.VISIBLE);

				headerView.unclickText.setVisibility(View.VISIBLE);
				headerView.playImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
				headerView.playImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebinds everything after request 211: header, reply count, likes, a new comment adapter, the
	 * like button and the greet button.
	 */
	void refreshList() {
		bindHeader();
		headerView.setReplyCount(dynamic.getStatus());
		headerView.bindLikes(dynamic.getLikeUsers(), dynamic.getType(), dynamic.getDynamicId());
		// uiHandler is given to the adapter; messages 511 and 512, which carry a DynamicComment in
		// obj, are handled below.
		commentAdapter = new DynamicCommentAdapter(getActivity(), dynamic, uiHandler, dynamic.getUser().getVipId());
		// In review mode the comment list has no adapter and shows only the header.
		detailList.setAdapter(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode() ? null : commentAdapter);
		if (dynamic.getTop()) {
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan2);
		} else {
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan1);
		}
		// An author status of 0 gives the greyed greet button; any other value, including null,
		// gives the yellow icon.
		if (dynamic.getUser().getStatus() != null && dynamic.getUser().getStatus() == 0) {
			setGreetButton();
		} else {
			sayHelloImg.setImageResource(R.drawable.icon_greet_yellow);
		}
	}

	/**
	 * Pushes the whole, already extended comment list to the existing adapter after a page load.
	 */
	void appendComments() {
		commentAdapter.setComments(dynamic.getComments());
	}

	DynamicComment selectedComment;

	/**
	 * toggleSoftInput flips the keyboard state, so it is called only while inputOpen is true;
	 * otherwise it would open the keyboard instead of closing it.
	 */
	public void hideInput() {
		if (inputOpen) {
			Logger.log(Strings.text(""), Strings.text(""));
			coverLayout.setVisibility(View.GONE);
			((InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			inputOpen = false;
		}
	}
	
	/**
	 * Resets the author's rank to 0 and redraws the greet button from the author's status.
	 */
	protected void markGreetRead() {
		if (dynamic != null && dynamic.getUser() != null) {
			dynamic.getUser().setRank(0);
			if (dynamic.getUser().getStatus() != null && dynamic.getUser().getStatus() == 0) {
				setGreetButton();
			} else {
				sayHelloImg.setImageResource(R.drawable.icon_greet_yellow);	
			}
		}
	}

	/**
	 * All four focus calls are made so that the field takes focus both in touch mode and
	 * otherwise.
	 */
	private void focusInput() {
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		commentInput.requestFocusFromTouch();
	}

	/**
	 * Focuses the input now and shows the keyboard after 100ms. inputOpen is set only at that
	 * point, so the layout listener does not close the input in between.
	 */
	private void showSoftInput() {
		Logger.log("", Strings.text(""));
		focusInput();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				inputOpen = true;
			}
		}, 100L);
	}

	/**
	 * After 400ms, by which time the keyboard has resized the list, the replied-to row is placed
	 * so its top sits replyOffset above the list bottom. For example, a 1500px list and an offset
	 * of 300 give a top of 1200.
	 */
	private void scrollToReply() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int offset = detailList.getMeasuredHeight();
				detailList.setSelectionFromTop(replyPosition, offset - replyOffset);
			}
		}, 400L);
	}

	/**
	 * Central message switch for UI actions from the adapter, the popup menu and the IM helper. It
	 * runs on the looper of the thread that constructs the fragment.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 510 opens the input for a top-level comment: the tag is set so the send handler
			// picks request 111, and after 500ms the outer view is moved to its end.
			case 510:
				coverLayout.setVisibility(View.VISIBLE);
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				commentInput.setHint(Strings.text(""));
				commentInput.setTag(Strings.text(""));
				showSoftInput();
				replyPosition = 0;
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!scrollView.isPastThreshold())
							scrollView.scrollToEnd();
					}
				}, 500L);
				break;
			// 511 opens the input as a reply to the comment in obj. The hint names the comment's
			// author from the time slot, and the tag holds the author's id from the nickname slot.
			case 511:
				selectedComment = (DynamicComment) msg.obj;
				coverLayout.setVisibility(View.VISIBLE);
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				commentInput.setTag(Strings.text(""));
				commentInput.setHint(Strings.text("") + selectedComment.getTime() + Strings.text(""));
				commentInput.setTag(selectedComment.getNickname());
				showSoftInput();
				replyPosition = msg.arg1;
				replyOffset = msg.arg2;
				scrollToReply();
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!scrollView.isPastThreshold())
							scrollView.scrollToEnd();
					}
				}, 500L);
				break;
			// 512 asks to delete the comment in obj. The dialog is created once and reused, and
			// its listener is rebound on each show so that it acts on the latest deleteComment.
			case 512:
				
				deleteComment = (DynamicComment) msg.obj;
				
				if (deleteDialog == null) 
					deleteDialog = new ListDialog(getActivity(), R.style.Dialog);
				if (!deleteDialog.isShowing()) {

					deleteDialog.setFirstText(Strings.text(""));
					deleteDialog.setFirstListener(new ListDialog.FirstItemListener() {
						
						@Override
						public void onSelected() {
							// The delete is sent as request 333 and applied locally straight away.
							// The removal uses equals on the comment object, and the reply count
							// drops by one.
							ApiRequests.buildDeleteDynamicCommentRequest(deleteComment.getCommentId()).send(getSelf(), 333);
							dynamic.setStatus(dynamic.getStatus() - 1);
							dynamic.getComments().remove(deleteComment);
							commentAdapter.notifyDataSetChanged();
							headerView.setReplyCount(dynamic.getStatus());
							cacheComments();
						}
					});
					deleteDialog.show();
				}
				
				break;
			// 601 takes the post from obj and sends request 114 behind a loading dialog; the
			// answer only shows a toast.
			case 601:

				dynamic = (Dynamic) msg.obj;
				
					showLoadingDialog(null);
				ApiRequests.buildRemoveRequest(dynamic.getDynamicId()).send(getSelf(), 114);
				break;
			// 602 confirms before deleting one's own post. The prompt text depends on whether
			// getAvatar() is set and on kind 0 or 1. Confirming sends request 115, whose success
			// closes the activity.
			case 602:
				
				final PromptDialog dialog = new PromptDialog(getActivity(), R.style.Dialog);
				
				dialog.setPromptText(Strings.text(""));
				if (dynamic.getAvatar() != null && dynamic.getAvatar().length() > 0) {
					if (dynamic.getGender() == 0) {
						dialog.setPromptText(Strings.text(""));
					} else if (dynamic.getGender() == 1) {
						dialog.setPromptText(Strings.text(""));
					}
				}
				dialog.cancelButton.setText(Strings.text(""));
				dialog.confirmButton.setText(Strings.text(""));
				dialog.setConfirmListener(new PromptDialog.ConfirmListener() {
					
					@Override
					public void onConfirm() {
						dialog.dismiss();
						showLoadingDialog(null);
						ApiRequests.buildDeleteDynamicRequest(dynamic.getDynamicId(), 1).send(getSelf(), 115);
					}
				});
				dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				break;
			/** 缓存用户状态 */
			case 1:
				// After the greet message, the IM conversation state for the author is stored. A
				// new map is built and saved when none exists; otherwise the fields are updated in
				// place through saveFullState.
				final User user = dynamic.getUser();
				if (user != null && greet != null) {
					greet.getType();
					Integer sort = greet.getSort();
					conversationCache = ImMessageHelper.getConversationState("" + user.getVipId().longValue());
					if (conversationCache == null) {
						conversationCache = new ConcurrentHashMap<String, Object>();
						conversationCache.put(Strings.text("entryId"), user.getIncome() == null ? Strings.text("") : "" + user.getIncome().intValue());
						conversationCache.put(Strings.text("chatState"), Strings.text(""));
						conversationCache.put(Strings.text("result"), sort == null ? Strings.text("") : "" + sort.intValue());
						conversationCache.put(Strings.text("finished"), true);
						conversationCache.put(Strings.text("timeState"), user.getSex() == null ? Strings.text("") : "" + user.getSex().intValue());
						ImMessageHelper.saveStateMap("" + user.getVipId().longValue(), conversationCache);
					} else {
						ImMessageHelper.saveFullState("" + user.getVipId().longValue(),
								null,  sort == null ? Strings.text("") : "" + sort.intValue(), Boolean.valueOf(true), 
								user.getIncome() == null ? Strings.text("") : "" + user.getIncome().intValue(), 
										user.getSex() == null ? Strings.text("") : "" + user.getSex().intValue(),
										null, null, null);
					}
					// A count of 1 is saved for the author only if no count exists yet.
					ImMessageHelper.saveCountIfAbsent("" + user.getVipId().longValue(), Integer.valueOf(1));
					RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + user.getVipId().longValue(), 2, new RongIMClient.ResultCallback() {
						@Override
						public void onSuccess(Object arg0) {
							handleLatest((List) arg0);
						}
						@Override
						public void onError(RongIMClient.ErrorCode arg0) { }
						public void handleLatest(List<io.rong.imlib.model.Message> latest) {
							// Fetches up to two latest messages. If the private conversation holds
							// at most one, it is removed from the conversation list.
							if (latest == null || latest.size() <= 1) {
								RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "" + user.getVipId().longValue(), null);
							}
						}
					});
				}
				break;
			// 124 sets the notice text from obj and hides it when it equals a fixed text.
			case 124:
				headerView.noticeText.setText(String.valueOf(msg.obj));
				if (String.valueOf(msg.obj).equals(Strings.text("")))
					headerView.noticeText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(Strings.text(""), Strings.text(""));
		rootView.requestFocus();
		// Drops every pending runnable and message, such as delayed keyboard and scroll steps, so
		// none runs while the fragment is paused.
		uiHandler.removeCallbacksAndMessages(null);
		if (headerView.mediaHolder != null){
			headerView.mediaHolder.release();
			// After media is released, the footer is shown again for kind 0 posts.
			if (dynamic != null && dynamic.getGender() != null && dynamic.getGender() == 0)
				headerView.footerLayout.setVisibility(View.VISIBLE);
		}
		hideInput();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the header's media again, in case the view is destroyed without a pause
		// releasing it.
		if (headerView.mediaHolder != null)
			headerView.mediaHolder.release();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The player is only flagged as stopped here.
		if (headerView.player != null)
			headerView.player.stopped = true;
	}

	protected String normalizeText(String trim) {
		// Line breaks become spaces, then runs matched by the pattern are collapsed to a single
		// space, so the comment is sent as one line.
		return trim.replace('\n', ' ').replaceAll(Strings.text("\\s+"), " ");
	}
	private PopupWindow buildMorePopup(final Long userId) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.yh_dynamic_pop, null, false);
		// −2 is WRAP_CONTENT for both dimensions. The popup is focusable and gets a background
		// drawable so that a touch outside dismisses it, which older platform versions require.
		final PopupWindow popup = new PopupWindow(layout, -2, -2, true);
		LinearLayout ll = (LinearLayout) layout.findViewById(R.id.dynamic_pop_ll);
		TextView tx = (TextView) layout.findViewById(R.id.dynamic_pop_tx);
		if (userId.longValue() == MyApplication.getCurrentVipId().longValue())
			tx.setText(Strings.text(""));
		else
			tx.setText(Strings.text(""));
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
					// On one's own post the menu leads to delete confirmation (602); on another
					// user's post it leads to request 114 through 601.
					if (userId.longValue() == MyApplication.getCurrentVipId().longValue())
						uiHandler.obtainMessage(602, dynamic).sendToTarget();
                    else
                    	uiHandler.obtainMessage(601, dynamic).sendToTarget();
			}
		});
		return popup;
	}
	
	/**
	 * Stores a trimmed copy of the post under its id: like state, reply count, and at most six
	 * comments starting at replyIndex.
	 */
	private void cacheComments() {
		
		if (MyApplication.dynamicCache == null)
			MyApplication.dynamicCache = new ConcurrentHashMap<>();
		
		Dynamic cache = new Dynamic();
		
		List<DynamicComment> cacheComments = new ArrayList<>();
		
		// For example, replyIndex 4 with 20 comments caches indices 4 to 9, while with 7 comments
		// it caches indices 4 to 6.
		int max = dynamic.getComments().size() > (replyIndex + 6) ? (replyIndex + 6) : dynamic.getComments().size();
		for (int i = replyIndex; i < max; i++)
			cacheComments.add(dynamic.getComments().get(i));
		
		cache.setDynamicId(dynamic.getDynamicId());
		cache.setType(dynamic.getType());
		cache.setLikeUsers(dynamic.getLikeUsers());
		cache.setTop(dynamic.getTop());
		cache.setStatus(dynamic.getStatus());
		cache.setComments(cacheComments);
		
		MyApplication.dynamicCache.put(dynamic.getDynamicId(), cache);
	}
	
	@Override
	public void onError2(int requestId) {
		super.onError2(requestId);
		// For any failed request id, the back button is shown and the loading spinner hidden.
		backLayout2.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	}
	

    /**
     * Renders the greeted state: the icon is hidden, the text turns dark grey, and the button gets
     * the white background.
     */
    public void setGreetButton() {
    	sayHelloImg.setVisibility(View.GONE);
		sayHelloText.setText(Strings.text(""));
		sayHelloText.setTextColor(Color.parseColor(Strings.text("#333333")));
		sayHelloBtnLayout.setBackgroundResource(R.drawable.x_yh_home_find_white_bg);
    }

	/**
	 * Comment chosen in message 512, read by the delete dialog's listener when the user confirms.
	 */
	DynamicComment deleteComment;
}
