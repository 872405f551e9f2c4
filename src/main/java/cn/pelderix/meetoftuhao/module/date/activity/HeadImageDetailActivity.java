/*
 * Shows a user's head image and further photos in a swipeable, dialog-style window, with actions
 * to close, open the user's home page, start a paid voice call or send a greeting. onCreate reads
 * the User from the intent, binds views, seeds the pager with one Pic built from that user, then
 * requests more photos. Responses come back to onSuccess2/onFailure2, keyed by the request code
 * passed to execute (110, 111, 118 or 331). pageViews is shared by the activity and
 * HeadImagePagerAdapter, so refilling it and calling notifyDataSetChanged updates the pager. Each
 * page loads through Fresco, and a postprocessor hands a rescaled bitmap to a main-thread handler
 * that puts it into a zoomable PhotoView.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog2;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.image2.BitmapUtils;
import frame.listener.ThrottleClickListener;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HeadImageDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private HackyViewPager viewPager;
	private LinearLayout cancelLayout;
	/**
	 * Filled by initPageViews with one inflated page per entry of pics. The same list instance is
	 * given to the adapter, so it must be cleared and refilled in place, not replaced.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Index 0 is built from the user's own fields in initPics; photos from the detail request are
	 * appended after it.
	 */
	private List<Pic> pics;
	/**
	 * Zero-based index of the page on screen, kept in step by onPageSelected and shown one-based
	 * by updatePageCounter.
	 */
	private int currentPage;

	private TextView titleText;
	private Button homeButton;
	private RelativeLayout progressContainer;
	private View progressView;
	private LinearLayout voiceCallLayout;
	private ImageView voiceCallIcon;
	private LinearLayout sayHelloLayout;
	private ImageView sayHelloIcon;
	private TextView sayHelloText;

	private HeadImagePagerAdapter pagerAdapter;

	private User user;
	/**
	 * Parsed from a successful voice call response (code 331) and passed on to
	 * ChatSingleCallActivity.
	 */
	private cn.pelderix.meetoftuhao.bean.Agora agora;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_head_photo_detail);
		Window window = getWindow();
		// Full width with height wrapped to content, plus a dialog-style window animation.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.photo_detail_dialog_style);

		// Every later step dereferences user, so the intent must carry a User under this key; a
		// null value fails first in updateCallAndGreetButtons.
		user = (User) getIntent().getSerializableExtra(text(""));

		// Order matters: views must be bound before initPics writes the page counter, and
		// pageViews must be filled before setupViewPager hands it to the adapter.
		checkDateChange();
		initPics();
		setupViewPager();
		loadPhotoDetail();
	}

	private void checkDateChange() {
		viewPager = (HackyViewPager) findViewById(R.id.photo_detail_viewpager);
		cancelLayout = (LinearLayout) findViewById(R.id.photo_detail_cancel);
		titleText = (TextView) findViewById(R.id.photo_detail_top_tx);
		homeButton = (Button) findViewById(R.id.photo_detail_home);
		progressContainer = (RelativeLayout) findViewById(R.id.photo_detail_progress_rl);
		progressView = findViewById(R.id.photo_detail_progress);
		voiceCallLayout = (LinearLayout) findViewById(R.id.photo_detail_voice_call_ll);
		voiceCallIcon = (ImageView) findViewById(R.id.photo_detail_voice_call_iv);
		sayHelloLayout = (LinearLayout) findViewById(R.id.photo_detail_sayhello_ll);
		sayHelloIcon = (ImageView) findViewById(R.id.photo_detail_sayhello_iv);
		sayHelloText = (TextView) findViewById(R.id.photo_detail_sayhello_tv);

		viewPager.setOnPageChangeListener(this);
		cancelLayout.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		sayHelloLayout.setOnClickListener(this);

		// Voice call clicks go through a ThrottleClickListener that wraps this activity, so they
		// reach onClick via that wrapper rather than directly.
		voiceCallLayout.setOnClickListener(new ThrottleClickListener(this, 1000));

		updateCallAndGreetButtons();
	}

	/**
	 * Also rerun after a successful greeting, because that changes the audit status the greeting
	 * button depends on.
	 */
	private void updateCallAndGreetButtons() {
		// The call button is shown only when the call plugin is ready and the user config enables
		// calls.
		if (CallManager.isPluginReady() && MyApplication.userConfig.isCallEnabled()) {
			voiceCallLayout.setVisibility(View.VISIBLE);
			voiceCallIcon.setVisibility(View.VISIBLE);
		} else {
			voiceCallLayout.setVisibility(View.GONE);
			voiceCallIcon.setVisibility(View.GONE);
		}
		// Greeting is disabled when the age limit is positive, or is zero with audit status 1. For
		// example, limit 0 and status 1 disables it, and limit 0 and status 0 enables it. A
		// negative limit always leaves it enabled.
		if (user.getAgeLimit() > 0 || (user.getAgeLimit() == 0 && user.getAuditStatus() == 1)) {
			sayHelloIcon.setVisibility(View.GONE);
			sayHelloText.setText(text(""));
			sayHelloText.setTextColor(getResources().getColor(R.color.font_gray));
			sayHelloLayout.setEnabled(false);
		} else {
			sayHelloIcon.setVisibility(View.VISIBLE);
			sayHelloText.setText(text(""));
			sayHelloLayout.setEnabled(true);
		}
	}

	/**
	 * Seeds one Pic, taking the thumb URL from getHeadImage and the small URL from getInterest, so
	 * the pager has a page before the detail request returns.
	 */
	private void initPics() {
		pics = new ArrayList<Pic>();
		Pic pic = new Pic();
		pic.setThumbUrl(user.getHeadImage());
		pic.setSmallUrl(user.getInterest());
		pics.add(pic);

		initPageViews();
		updatePageCounter();
	}

	/**
	 * Only inflates empty pages, one per Pic; images are bound later, in instantiateItem.
	 */
	private void initPageViews() {
		pageViews.clear();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < pics.size(); i++) {
			View view = inflater.inflate(
					R.layout.yh_user_photo_detail_page_item, null);
			pageViews.add(view);
		}
	}

	private void updatePageCounter() {
		// One-based position, then a separator, then the total. For example, currentPage 0 with 3
		// pics shows 1 followed by 3.
		titleText.setText((currentPage + 1) + text("") + pics.size());
	}

	private void setupViewPager() {
		// Keeps one page alive on each side, with a 1 pixel margin between pages.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);
		pagerAdapter = new HeadImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
	}

	/**
	 * Asks for the user's photos with request code 111. The progress animation runs until
	 * onSuccess2 or onFailure2 handles that code.
	 */
	private void loadPhotoDetail() {
		ApiRequests
				.buildUserPhotosRequest(
						user.getVipId(),
						0).execute(this,
										111, text(""));
		progressView.startAnimation(createLoadingAnimation());
	}

	/**
	 * The bar slides from the left edge across the full parent width while its horizontal scale
	 * grows from 0 to 1. It repeats forever, 2000 ms per pass, and AnimationSet(true) makes both
	 * parts share the accelerating interpolator.
	 */
	private Animation createLoadingAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setRepeatCount(Animation.INFINITE);

		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 1f, 1f);
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setDuration(2000);

		return animationSet;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_cancel:
			finish();
			break;
		case R.id.photo_detail_home:
			// Opens the home page first, then finishes this activity so that going back skips the
			// photo view.
			openUserHome(user.getVipId());
			finish();
			break;
		case R.id.photo_detail_voice_call_ll:
			if (CallManager.isUserReady()) {
				// Compares MyApplication.currentUser.getLatitude() with the configured voice call
				// price. At or above the price, a type 1 dialog leads to the call; below it, an
				// event is logged and a type 2 dialog leads to recharge.
				if (MyApplication.currentUser.getLatitude() >= MyApplication.userConfig.getVoiceCallPrice()) {
					showPaymentDialog(1, 1);
				} else {
					EventHelper.logEventUpperK();
					showPaymentDialog(2, 1);
				}
			} else {
				showToast2(text(""));
			}
			break;
		case R.id.photo_detail_sayhello_ll:
			// The wait dialog is dismissed in onSuccess2 under code 118.
			showWaitDialog(null);
			// Sends the user's id and sex as strings together with 1, using response code 118.
			ApiRequests
					.buildScoreRequest(
							"" + user.getVipId().longValue(),
							"" + user.getSex().intValue(), 1).execute(
							self(), 118, text(""));
			break;
		}
	}

	/**
	 * type 为 1 时直接发起语音通话，为 2 时跳转充值页面
	 */
	private void showPaymentDialog(final int type, final int rechargeId) {
		final PayDialog2 dialog = new PayDialog2(self(), type);
		// onCancel only dismisses. onConfirm acts by type and then dismisses at the end for every
		// type, including unknown ones. rechargeId goes in as the amount argument of
		// requestVoiceCall.
		dialog.setOnRechargeListener(new PayDialog2.OnRechargeListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm() {
				switch (type) {
				case 1:
					requestVoiceCall(rechargeId, 0);
					dialog.dismiss();
					break;
				case 2:
					// Opens the recharge screen with payType 1.
					startActivityWithExtra(RechargeVoiceActivity.class,
							text("payType"), 1);
					dialog.dismiss();
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing while signaling is offline. Otherwise it shows a wait dialog and sends the call
	 * request with code 331, and onSuccess2 dismisses the dialog.
	 */
	private void requestVoiceCall(int amount, int type) {
		if (CallManager.isSignalingOnline()) {
			showWaitDialog(text(""));
			ApiRequests.startVoiceCall(user.getVipId(), amount, type)
					.execute(self(), 331, text(""));
		}
	}

	/**
	 * For the user's own id it opens MeHomeActivity. For another id it stores that id under a
	 * preference key and opens OthersHomeActivity. With no logged-in user it goes through
	 * ActivityNavigator, passing this activity class and a true extra. The slide transition is
	 * applied in every case.
	 */
	private void openUserHome(long id) {
		if(MyApplication.currentUser != null){
			if(id == MyApplication.getCurrentVipId()){
				startActivity2(MeHomeActivity.class);
			}else {
				PrefsStore.putLong(text(""), id);
				startActivity2(OthersHomeActivity.class);
			}
		} else{
			ActivityNavigator.startActivityIfLoggedInWithExtra(this, HeadImageDetailActivity.class, text(""), true);
		}
		this.overridePendingTransition(R.anim.push_left_in_no_alpha,
				R.anim.push_left_out_no_alpha);

	}

	/**
	 * Only the photo request (111) is handled here: the progress bar is stopped and hidden so it
	 * does not run forever.
	 */
	@Override
	public void onFailure2(int what) {
		super.onFailure2(what);
		switch (what) {
		case 111:
			progressView.clearAnimation();
			progressContainer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int what) {
		super.onSuccess2(wrapper, what);
		// Each case below first checks a result code field for 0.
		JSONObject json = wrapper.getJson();
		switch (what) {
		// Result of the call status report sent after a failed call request; it only logs the uid.
		case 110:
			if (json.optInt(text("")) == 0) {
				cn.pelderix.meetoftuhao.bean.Agora server = JsonBeanParser
						.parseAgora2(wrapper.getJson());
				int serverUID = server.getUid();
				Logger.log(
						text(""),
						text("") + serverUID);
			}
			break;
		// 详情
		case 111:
			// Progress is hidden whether or not the result code is 0.
			progressView.clearAnimation();
			progressContainer.setVisibility(View.GONE);
			if (json.optInt(text("")) == 0) {
				List<Pic> picList = JsonBeanParser.parsePicList(json);

				// Appends the new photos after the seed Pic, rebuilds every page view in the
				// shared list, then notifies the adapter and refreshes the counter. An empty list
				// leaves only the seed page.
				if (!picList.isEmpty()) {
					pics.addAll(picList);
					initPageViews();
					pagerAdapter.notifyDataSetChanged();
					updatePageCounter();
				}
			}
			break;
		// 打招呼
		case 118:
			dismissDialog();
			if (json.optInt(text("")) == 0) {
				showToast2(text(""));

				// Marks the user as greeted locally, so updateCallAndGreetButtons disables the
				// button when the age limit is zero.
				user.setAuditStatus(1);
				updateCallAndGreetButtons();

				// The parsed Greet supplies the content, extra and sort used for the chat message.
				Greet greet = JsonBeanParser.parseGreet(wrapper.getJson());
				sendGreetMessage(greet);
				EventHelper.logEventUpperR();
			} else {
				showToast2(json.optString(text("")));
			}
			break;
		// 请求语音通话
		case 331:
			dismissDialog();
			if (json.optInt(text("")) == 0) {
				// Status 1 means the call may proceed. Any other status shows the server message,
				// or a fixed text if that message is empty.
				if (json.optInt(text("status")) == 1) {
					EventHelper.logEventUpperA();
					agora = JsonBeanParser.parseAgora(wrapper.getJson());

					// When token equals channel, a toast is shown and break skips both the call
					// screen and the balance update.
					if (TextUtils.equals(agora.getToken(), agora.getChannel())) {
						showToast2(text(""));
						break;
					} else {
						// Starts ChatSingleCallActivity as an outgoing call (incoming false) with
						// callMode 1002, passing the user and the parsed call data.
						user.setLoginType(1);
						startActivityWithFourExtras(
								ChatSingleCallActivity.class, text("user"),
								user, text("agora"), agora,
								text("incoming"), false, text("callMode"), 1002);
					}
				} else {
					EventHelper.logEventUpperB();
					String msg = json.optString(text(""));
					showToast2(TextUtils.isEmpty(msg) ? text("") : msg);
				}
				// Updates the balance from the response when the field is present, for both
				// allowed and refused calls.
				if (!json.isNull(text(""))) {
					MyApplication.updateBalance(null,
							json.optDouble(text("balance")));
				}
			} else {
				// On a non-zero result code, reports call status 2 and 4 with the current time and
				// two zeros, using request code 110.
				showToast2(text(""));
				ApiRequests.reportCallStatus(2, 4, System.currentTimeMillis(),
						0, 0).execute(self(), 110, text(""));
			}
			break;
		}
	}

	/**
	 * Sends the greeting as a private text message, but only while the IM connection is CONNECTED.
	 * On success it records local conversation state, then removes the conversation if it holds at
	 * most one message.
	 */
	protected void sendGreetMessage(Greet greet) {
		final Integer sort = greet.getSort();
		final TextMessage message = TextMessage.obtain(greet.getContent());
		message.setExtra(greet.getExtra());

		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
					"" + user.getVipId().longValue(), message, null,
					null, new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer integer) {
							PrefsStore.putBoolean(text(""), true);
							// With no stored state for this conversation, a new map is saved;
							// otherwise the existing state is updated through saveFullState. A
							// null income, sort or sex falls back to a fixed text.
							if (ImMessageHelper
									.getConversationState("" + user.getVipId().longValue()) == null) {
								ConcurrentHashMap<String, Object> stateMap = new ConcurrentHashMap<String, Object>();
								stateMap.put(
										text("entryId"),
										user.getIncome() == null ? text("")
												: "" + user.getIncome().intValue());
								stateMap.put(text("chatState"), text(""));
								stateMap.put(
										text("result"),
										sort == null ? text("")
												: "" + sort.intValue());
								stateMap.put(text("finished"), true);
								stateMap.put(
										text("timeState"),
										user.getSex() == null ? text("")
												: "" + user.getSex().intValue());
								ImMessageHelper.saveStateMap("" + user.getVipId().longValue(),
										stateMap);
							} else {
								ImMessageHelper
										.saveFullState(
												"" + user.getVipId().longValue(),
												null,
												sort == null ? text("")
														: "" + sort.intValue(),
												true,
												user.getIncome() == null ? text("")
														: "" + user.getIncome()
																.intValue(),
												user.getSex() == null ? text("")
														: "" + user.getSex()
																.intValue(), null,
												null, null);
							}
							// Stores a count of 1 only when none is stored yet.
							ImMessageHelper.saveCountIfAbsent(
									"" + user.getVipId().longValue(), 1);
							// Fetches at most the 2 latest messages. A null list or a single
							// message means the greeting stands alone, and the conversation is
							// removed through runOnUiThread.
							RongIM.getInstance()
									.getLatestMessages(
											Conversation.ConversationType.PRIVATE,
											"" + user.getVipId().longValue(),
											2,
											new RongIMClient.ResultCallback<List<Message>>() {
												@Override
												public void onSuccess(
														List<Message> messages) {
													if (messages == null
															|| messages
																	.size() <= 1) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																RongIM.getInstance().removeConversation(
																		Conversation.ConversationType.PRIVATE,
																		"" + user.getVipId()
																				.longValue(),
																		null);
															}
														});
													}
												}

												@Override
												public void onError(
														RongIMClient.ErrorCode errorCode) {
												}
											});
						}

						@Override
						public void onError(Integer integer,
								RongIMClient.ErrorCode errorCode) {
						}
					}, null);

		} else {
			showToast2(text(""));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the pager on every scroll step.
		if (viewPager != null) {
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		updatePageCounter();
	}

	/**
	 * Adapter over the shared page list. Each page view is its own key, so isViewFromObject
	 * compares identity and destroyItem only detaches the view.
	 */
	class HeadImagePagerAdapter extends PagerAdapter {
		private List<View> views;

		public HeadImagePagerAdapter(List<View> views) {
			// A null list is replaced by an empty one, so getCount returns 0 rather than throwing.
			if (views == null) {
				views = new ArrayList<View>();
			}

			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println(text("") + position);
			// Reads the activity's pageViews rather than views; here both refer to the same list.
			View page = pageViews.get(position);

			ImageView loadingIcon = (ImageView) page
					.findViewById(R.id.yh_user_photo_detail_item_loading);
			PhotoView photoView = (PhotoView) page
					.findViewById(R.id.yh_user_photo_detail_item_img);
			SimpleDraweeView draweeView = (SimpleDraweeView) page
					.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			// Made visible again because the handler hides the drawee once a PhotoView bitmap
			// arrives, and a re-instantiated page must show it while loading.
			draweeView.setVisibility(View.VISIBLE);

			// The main request loads the thumb URL. The small URL serves as the low-res
			// placeholder and as the fallback after a failure.
			Uri thumbUri = Uri.parse(CommonUtils.sanitizePrefix(pics.get(
					position).getThumbUrl()));
			Uri uri = Uri.parse(CommonUtils.sanitizePrefix(pics.get(position)
					.getSmallUrl()));

			// The decode target is half the screen, e.g. 1080x1920 gives 540x960.
			int half1Width = MyApplication.deviceInfo.width / 2;
			int half1Height = MyApplication.deviceInfo.height / 2;

			ImageRequest fullRequest = ImageRequestBuilder.newBuilderWithSource(thumbUri)
					.setResizeOptions(new ResizeOptions(half1Width, half1Height))
					.setPostprocessor(new ThumbnailPostprocessor(photoView, draweeView, loadingIcon))
					.build();
			// The old controller is passed in so the drawee's existing controller can be reused
			// for the new request.
			AbstractDraweeController controller = Fresco
					.newDraweeControllerBuilder()
					.setControllerListener(new PhotoControllerListener(loadingIcon, draweeView,
							uri, photoView))
					.setLowResImageRequest(ImageRequest.fromUri(uri)).setImageRequest(fullRequest)
					.setOldController(draweeView.getController()).build();
			draweeView.setController(controller);

			container.addView(page);

			return page;
		}

		/**
		 * Created while the adapter is built in onCreate, so it handles messages on the main
		 * thread. Message 100 carries a map holding the photo view, bitmap, drawee and loading
		 * icon.
		 */
		private Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 100:
					ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) msg.obj;

					if (map != null) {
						PhotoView photoView = (PhotoView) map.get(text(""));
						Bitmap bitmap = (Bitmap) map.get(text(""));
						// The bitmap goes to the PhotoView only when both the view and the bitmap
						// are present; then the drawee is cleared and hidden.
						if (photoView != null && bitmap != null) {
							photoView.setImageBitmap(bitmap);

							SimpleDraweeView draweeView = (SimpleDraweeView) map.get(text(""));
							if (draweeView != null) {
								draweeView.setImageBitmap(null);
								draweeView.setVisibility(View.GONE);
							}
						}

						// The loading icon is stopped and hidden whether or not the bitmap was
						// applied; its drawable must be an AnimationDrawable.
						ImageView loadingView = (ImageView) map
								.get(text(""));
						if (loadingView != null) {
							AnimationDrawable one = (AnimationDrawable) loadingView
									.getDrawable();
							one.stop();
							loadingView.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
			};
		};

		/**
		 * Leaves the decoded image as it is, and instead sends a scaled copy to uiHandler for the
		 * PhotoView.
		 */
		class ThumbnailPostprocessor extends BasePostprocessor {
			private PhotoView photoView;
			private SimpleDraweeView draweeView;
			private ImageView loadingView;

			public ThumbnailPostprocessor(PhotoView photoView,
					SimpleDraweeView draweeView, ImageView loadingView) {
				this.photoView = photoView;
				this.draweeView = draweeView;
				this.loadingView = loadingView;
			}

			@Override
			public String getName() {
				return text("");
			}

			@Override
			public void process(Bitmap bitmap) {
				// The default target is two thirds of the screen in integer math, e.g. width 1080
				// gives 1080/3*2 = 720.
				int cutWidth = MyApplication.deviceInfo.width / 3 * 2;
				int cutHeight = MyApplication.deviceInfo.height / 3 * 2;
				// If either side exceeds deviceInfo.spacing, one target becomes spacing: the width
				// for a wider bitmap, otherwise (square included) the height.
				if (bitmap.getWidth() > MyApplication.deviceInfo.spacing
						|| bitmap.getHeight() > MyApplication.deviceInfo.spacing) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						cutWidth = MyApplication.deviceInfo.spacing;
					} else {
						cutHeight = MyApplication.deviceInfo.spacing;
					}
				}

				Bitmap resultBitmap = BitmapUtils.scaleBitmap(bitmap, cutWidth,
						cutHeight);
				ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
				map.put(text(""), photoView);
				map.put(text(""), resultBitmap);
				map.put(text(""), draweeView);
				map.put(text(""), loadingView);
				uiHandler.obtainMessage(100, map).sendToTarget();
			}
		}

		/**
		 * Runs the loading icon animation and, when the main request fails, retries with the small
		 * URL.
		 */
		class PhotoControllerListener extends BaseControllerListener<ImageInfo> {

			private ImageView loadingIcon;
			private SimpleDraweeView draweeView;
			private Uri uri;
			private PhotoView photoView;
			private AnimationDrawable now;

			public PhotoControllerListener(ImageView loadingIcon,
					SimpleDraweeView draweeView, Uri uri, PhotoView photoView) {
				this.loadingIcon = loadingIcon;
				this.draweeView = draweeView;
				this.uri = uri;
				this.photoView = photoView;

				// The icon's drawable must be an AnimationDrawable; the animation starts only if
				// the icon is visible.
				now = (AnimationDrawable) loadingIcon.getDrawable();
				if (loadingIcon.getVisibility() == View.VISIBLE) {
					now.start();
				}
			}

			@Override
			public void onFinalImageSet(String id,
					ImageInfo imageInfo,
					Animatable anim) {
				now.stop();
				loadingIcon.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				// After stopping the icon, loads the small URL as the main request with the same
				// half-screen resize and postprocessor, replacing the controller.
				now.stop();
				loadingIcon.setVisibility(View.GONE);

				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
						.setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width / 2, MyApplication.deviceInfo.height / 2))
						.setPostprocessor(new ThumbnailPostprocessor(photoView, draweeView, loadingIcon))
						.build();

				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request).setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}

		}

	}
}
