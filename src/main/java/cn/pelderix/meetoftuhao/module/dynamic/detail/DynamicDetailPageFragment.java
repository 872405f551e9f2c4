/*
 * Shows one dynamic post in detail: a header with its cover media, its text with topic spans and
 * its likes, a pageable comment list, and a bottom bar for commenting, liking and greeting the
 * author. onCreateView wires the views and sends request 211 for the full post. onResponseData
 * routes server results by request code: on 211 it replaces `dynamic` and calls bindData, and on
 * 212 it appends a page of comments. Clicks from the adapter, the popup and the bottom bar go
 * through `handler` message codes (510–513, 601, 602, 124, 1). Comment, delete and like edits
 * change the shared `dynamic` before the server answers, and for gender 1 each refresh passes the
 * object back to the host activity through replaceDynamic.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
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

import frame.AppContext.Logger;
import frame.AppContext.PrefsStore;
import frame.analytics.EventHelper;
import frame.base.BaseFragment;
import frame.http.model.ResponseWrapper;
import frame.image2.BitmapUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes a Dynamic; the no-argument constructor
 * passes null, and onCreateView then reads the post back from saved state.
 */
@SuppressLint("ValidFragment")
public class DynamicDetailPageFragment extends BaseFragment{

	private View rootView;
	private DynamicHeaderView headerView;
	private DetailListView detailList;
	LinearLayout backLayout,backButtonLayout,topRightLayout;
	private ListDialog deleteDialog;
	private RelativeLayout loadingLayout;
	private TextView loadingText,topPromptText;
	private ProgressBar loadingBar;
	private Dynamic dynamic;
	/**
	 * itemSize is the side of each thumbnail in the multi-picture strip, in pixels, set in the
	 * constructor. listPosition is this post's index in the host's list, used by replaceDynamic
	 * and bindImage.
	 */
	private int itemSize,listPosition;//绑定出来的size
	/**
	 * Returned to the caller in the result Intent when the owner deletes a gender-0 post (request
	 * 115).
	 */
	private String extraText;//给一览返回的文本
	private PhotoDetailDialog photoDialog;
	private DensityScale screenInfo;
	private Button commentBtn,sendBtn,zanBtn;
	private LinearLayout commentBtnLayout,zanLayout , sayHelloLayout;
	private RelativeLayout  coverLayout;
	private EditText commentInput;
	private DynamicCommentAdapter commentAdapter;
	/**
	 * Conversation state for the greeted user, loaded or built in handler case 1 and then saved
	 * through ImMessageHelper.
	 */
	private ConcurrentHashMap<String, Object> cachedState;
	/**
	 * Set true 100 ms after showSoftInput posts, and cleared by hideInput or by the layout
	 * listener once the keyboard area drops below 100 px; hideInput only toggles the keyboard
	 * while this is true.
	 */
	private boolean inputOpen;
	/**
	 * Read once when the field is created and compared with MyApplication.getCurrentVipId() to
	 * decide the slide and comment permissions.
	 */
	private Long myUserId = PrefsStore.getLong(Strings.text(""));
	/**
	 * Taken from arg1 and arg2 of message 511 and used by scrollToReply to place the replied-to
	 * row.
	 */
	private int replyPosition,replyOffset;
	private DetailButtomScrollView scrollView;//滚动布局
	/**
	 * Top of the first visible list child, saved by scrollListener and read 150 ms later by
	 * scrollCheckRunnable.
	 */
	private int scrollOffset;
	private ImageView greetImage;
	/**
	 * Parsed from the greet response (118) and read by handler case 1 when the conversation state
	 * is written.
	 */
	private Greet greet;
	/**
	 * Thumbnail side = (screen width − 78 dp) / 4 + 2 dp. For example, with width 1080 and
	 * toPixels(78)=234, toPixels(2)=6: (1080−234)/4 = 211 (integer division) + 6 = 217 px.
	 */
	public DynamicDetailPageFragment(Dynamic passedItem){
		dynamic = passedItem;
		screenInfo = MyApplication.deviceInfo;
		itemSize = screenInfo.toPixels(78);
		itemSize = (screenInfo.width - itemSize)/4 + screenInfo.toPixels(2);
	}

	/**
	 * Used when the system re-creates the fragment; `dynamic` stays null until onCreateView reads
	 * it from the saved Bundle.
	 */
	public DynamicDetailPageFragment() {
		this(null);
	}
	
	/**
	 * Set in onAttach; used for checkDateChange on back and for replaceDynamic on gender-1 posts.
	 */
	private DynamicVideoPicDetailActivity detailActivity;

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		detailActivity = (DynamicVideoPicDetailActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the post as a Serializable lets the no-argument constructor path restore it in
		// onCreateView.
		outState.putSerializable(Strings.text(""), dynamic);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The restore path needs the Bundle written by onSaveInstanceState.
		if (dynamic == null){
			dynamic = (Dynamic) savedInstanceState.getSerializable(Strings.text(""));
		}
		// EDGE_MARGIN is static, so this setting applies to every DetailButtomScrollView, not just
		// this one.
		DetailButtomScrollView.EDGE_MARGIN = 0;
		rootView = inflater.inflate(R.layout.yh_dynamic_detail_list, container,false);
		topPromptText = (TextView) rootView.findViewById(R.id.yh_prompt_top_tx);
		topPromptText.setText(Strings.text(""));
		scrollView = (DetailButtomScrollView) rootView.findViewById(R.id.ac_myscrollview);
		Logger.log(Strings.text(""), Strings.text("") +myUserId+MyApplication.getCurrentVipId());
		// Sliding is set from hasValidProfile only when the stored id differs from the current vip
		// id; otherwise the scroll view keeps its default.
		if(myUserId.longValue() != MyApplication.getCurrentVipId().longValue()) {
			scrollView.setSlide(MyApplication.hasValidProfile());			
		}
		// bindSayHello needs rootView inflated and `dynamic` set, so it runs after the inflate.
		bindSayHello();
		backLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For picture posts the host checks for changes before the activity finishes.
				if(dynamic.getGender()==1){
					detailActivity.checkDateChange();
				}
				getActivity().finish();
			}
		});
		backButtonLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back11_ly);
		backButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		topRightLayout = (LinearLayout) rootView.findViewById(R.id.user_dynamic_detail_top_right_ly);
		topRightLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The popup is offered only when the post has an author; buildMorePopup picks the
				// delete or other action by comparing that author with the current user.
				if (dynamic.getUser()!=null) {
					PopupWindow popupWindow = buildMorePopup(dynamic.getUser().getVipId());
					popupWindow.showAsDropDown(topRightLayout);
				}
			}});
		sendBtn = (Button) rootView.findViewById(R.id.dynamic_detail_send_btn);
		zanBtn = (Button) rootView.findViewById(R.id.dynamic_detail_zan_btn);
		zanLayout=(LinearLayout) rootView.findViewById(R.id.dynamic_detail_zan_ly);
		detailList = (DetailListView) rootView.findViewById(R.id.listview);
		commentBtn = (Button) rootView.findViewById(R.id.dynamic_item_comment_btn);
		commentBtnLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_item_comment_btn_ly);
		commentInput = (EditText) rootView.findViewById(R.id.dynamic_detail_editText);
		commentInput.setTag(Strings.text(""));
		// The field starts unfocusable, so a tap reaches the click listener and opens input
		// through message 510, which makes it focusable.
		commentInput.setFocusable(false);
		commentInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(Strings.text(""), Strings.text(""));
				if (!inputOpen) {
					handler.obtainMessage(510).sendToTarget();
				}
			}
		});
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.unclick_rl);
		loadingText = (TextView) rootView.findViewById(R.id.unclick_tx);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.unclick_pb);
		// setOnClickListener marks the view clickable even with a null listener, so the loading
		// overlay absorbs touches meant for views below it while it is visible.
		loadingLayout.setOnClickListener(null);
		loadingLayout.setVisibility(View.GONE);//先关掉
		// The cover overlay is shown while typing; tapping it closes the keyboard.
		coverLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_cover_rl);
		coverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideInput();
			}
		});
		headerView = new DynamicHeaderView(getActivity());
		// The header is added before any adapter is set; the real comment adapter is attached
		// later in bindData.
		detailList.addHeaderView(headerView.rootView);
		detailList.setAdapter(null);
		initListView();
		// Used by the multi-picture cover click to page through the pictures.
		photoDialog = new PhotoDetailDialog(getActivity(), null,false);
		// Binds the cover from the post that was passed in; bindData binds it again after request
		// 211 returns the full post.
		bindCover();
		// With a restricted config the button becomes INVISIBLE, which keeps its layout space.
		commentBtnLayout.setVisibility((MyApplication.userConfig != null && MyApplication.userConfig.isRestricted()) ? View.INVISIBLE
				: View.VISIBLE);
		commentBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commenting needs a valid profile or a stored id equal to the current vip id;
				// otherwise message 513 shows a toast.
				if(MyApplication.hasValidProfile() || myUserId.longValue() == MyApplication.getCurrentVipId().longValue()){
					handler.obtainMessage(510).sendToTarget();
				}else {
					handler.obtainMessage(513).sendToTarget();
				}
			}
		});
		///输入框变化的监听
		final View rootLayout = rootView.findViewById(R.id.rl);
		rootLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Keyboard height = root view height − visible frame height. For example,
						// root 1920 with frame 0..1880 gives 40 < 100, so input counts as closed;
						// a frame bottom of 1100 gives 820, so it stays open.
						if (inputOpen) {
							Rect r = new Rect();
							rootLayout.getWindowVisibleDisplayFrame(r);

							int screenHeight = rootLayout.getRootView().getHeight();
							int keypadHeight = screenHeight - (r.bottom - r.top);
							if (keypadHeight < 100) { // hide
								coverLayout.setVisibility(View.GONE);
								inputOpen = false;
							}
						}
					}
				});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed and normalized before the empty check, so input made only of
				// whitespace counts as empty.
				String input = normalizeText(commentInput.getText().toString().trim());
				if (input.equals("")) {
					showToast(Strings.text(""));
				} else {
					// Message 510 sets the tag to this fixed value, and message 511 ends by
					// setting it to the selected comment's nickname, so the else branch sends a
					// reply.
					if (commentInput.getTag().equals(Strings.text(""))) {
						// The local comment goes in at index 0 with no commentId; the 111 response
						// fills in the id on item 0 if it is still null.
						ApiRequests.buildCommentRequest(dynamic.getDynamicId(), input, null).send(getSelf(), 111);
						DynamicComment comment = new DynamicComment();
						comment.setAvatar(input);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname(""+MyApplication.currentUser.getVipId());
						comment.setContent(MyApplication.currentUser.getHeadImage());
						comment.setReplyTo(Strings.text(""));
						dynamic.getComments().add(0, comment);
						// getStatus serves as the comment count here; refreshCount passes it to
						// bindReplyCount.
						dynamic.setStatus(dynamic.getStatus() + 1);
						commentAdapter.notifyDataSetChanged();
						refreshCount();
						hideInput();
						commentInput.setText("");
					} else {
						// The reply passes the selected comment's nickname as the third argument
						// and uses request code 112.
						ApiRequests
								.buildCommentRequest(dynamic.getDynamicId(), input,
										selectedComment.getNickname())
								.send(getSelf(), 112);
						DynamicComment comment = new DynamicComment();
						comment.setAvatar(input);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname(""+MyApplication.currentUser.getVipId());
						comment.setContent(MyApplication.currentUser.getHeadImage());
						// The local reply copies the target's nickname and time so the adapter can
						// show which comment it answers.
						comment.setDefaultText(selectedComment.getNickname());
						comment.setQuote(selectedComment.getTime());
						comment.setReplyTo(Strings.text(""));
						dynamic.getComments().add(0, comment);
						dynamic.setStatus(dynamic.getStatus() + 1);
						refreshCount();
						commentAdapter.notifyDataSetChanged();
						hideInput();
						commentInput.setText("");
					}
				}
			}
		 });
		 
		//赞
		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like state changes at once; the request is sent 100 ms later.
				takeLikeAction();
			}
		});
		//第一次调用接口，获得封面数据
		loadingLayout.setVisibility(View.VISIBLE);
		// Request 211 fetches the cover data and the first comments, passing the post's create
		// time and comment count.
		ApiRequests.buildDynamicDetailRequest(dynamic.getDynamicId(), null, true,
				dynamic.getCreateTime(), dynamic.getCommentCount()).send(
						getSelf(), 211);
		return rootView;
	}

	/**
	 * Shows the greet button only when the author is someone other than MyApplication.currentUser,
	 * which must be non-null here.
	 */
	private void bindSayHello() {
		greetImage = (ImageView) rootView.findViewById(R.id.detail_ac_buttom_sayhello_img);
		sayHelloLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_buttom_sayhello_ll);
		if(dynamic != null && dynamic.getUser()!=null && dynamic.getUser().getVipId().longValue()!= MyApplication.currentUser.getVipId().longValue()){
			sayHelloLayout.setVisibility(View.VISIBLE);
			sayHelloLayout.setOnClickListener(new View.OnClickListener() {
				//一键打招呼
				@Override
				public void onClick(View v) {
					Integer greeStat = dynamic.getUser().getGreetState();//获取当前用户的状态
					// A null or zero greet state does nothing on tap; bindData shows state 0 as
					// already greeted.
					if(greeStat != null && greeStat != 0){
						EventReporter.reportEntry();
						sayHello();
					}
				}
			});
			
		}else{
			sayHelloLayout.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Sends request 118 with the author's id, sex and greet state; the loading dialog is dismissed
	 * in the 118 response.
	 */
	protected void sayHello() {
		if(dynamic.getUser()!=null){
			showLoadingDialog(null);
			ApiRequests.buildScoreRequest(dynamic.getUser().getVipId()+"", dynamic.getUser().getSex().intValue()+"", dynamic.getUser().getGreetState()).send(getSelf(), 118,Strings.text(""));
		}
	}

	/**
	 * Picks the cover layout by getGender(): 0 video, 1 pictures, 2 hidden. Any other value leaves
	 * the container visible with the play icon and the extra layouts hidden.
	 */
	private void bindCover(){//绑定封面
		headerView.pictureContainer.setVisibility(View.VISIBLE);
		headerView.playIcon.setVisibility(View.GONE);
		headerView.secondLayout.setVisibility(View.GONE);
		headerView.thirdLayout.setVisibility(View.GONE);
		switch (dynamic.getGender()) {
			case 0:// 视频
			// The video cover is a square as wide as the screen.
			headerView.pictureContainer.getLayoutParams().height = MyApplication.deviceInfo.width;
			Uri uri_dynamic0 = Uri.parse(CommonUtils.sanitizePrefix(dynamic.getTitle()));
			Logger.log(Strings.text(""), dynamic.getTitle()+"");
			Uri uri_location = Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation()));
			// 先显示位置封面模糊图
			com.facebook.drawee.a.a controller =
					((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) com.facebook.drawee.backends.pipeline.a.a()
							.c(ImageRequest.a(uri_dynamic0))).b(ImageRequest.a(uri_location))).a(
							headerView.mainImage.getController())).j();
			headerView.mainImage.setController(controller);
			// The header gets the subtitle and the list position to bind the video cover.
			headerView.bindImage(dynamic.getSubtitle(), listPosition);
				
			break;
			case 1:// 多图
				final List<MultiPictureBean> pictures = dynamic.getPictures();
				// With no pictures the container stays visible but gets no image and no click
				// listener.
				if (pictures == null || pictures.isEmpty())
					break;
				headerView.pictureContainer.setVisibility(View.VISIBLE);
				if(pictures.size()!=1){
					headerView.scrollList.setVisibility(View.VISIBLE);
					// Strip width = (itemSize + 8 dp) × count, capped at the screen width, and the
					// cap turns on scrolling. With itemSize 217 and 8 dp = 24, each slot is 241:
					// four pictures give 964 (no scroll), five give 1205, capped to 1080 (scroll).
					int width =(itemSize + screenInfo.toPixels(8)) * pictures.size();
					if(width >screenInfo.width){
						width = screenInfo.width;
						headerView.scrollList.setIsNeedScroll(true);
					}else{
						headerView.scrollList.setIsNeedScroll(false);
					}
					headerView.scrollList.getLayoutParams().width = width;
					headerView.scrollList.getLayoutParams().height = itemSize;
					int i;
					// Finds the first picture flagged as cover, falls back to index 0, and flags
					// it, so at least one picture is marked.
					for(i = 0;i<pictures.size();i++){
						if(pictures.get(i).getCover()){
							break;
						}
					}
					if(i >= pictures.size()){
						i = 0;
					}
					pictures.get(i).setCover(true);
					//设置headercover高度
					headerView.pictureContainer.getLayoutParams().height = screenInfo.width;
					// The adapter is created only on the first multi-picture bind; later binds
					// only call notifyDataSetChanged.
					if(pictureAdapter==null){
						pictureAdapter = new MultiPictureAdapter(getActivity(), headerView.mainImage, pictures, itemSize);
						headerView.scrollList.setAdapter(pictureAdapter);
						// When the cover index is above 3, the strip scrolls (itemSize + 8 dp) ×
						// (i − 2) px so the cover is in view; for i = 5 that is 3 × 241 = 723.
						if(i>3){
							headerView.scrollList.scrollTo((itemSize + screenInfo.toPixels(8))* (i-2));
						}
					}else{
						pictureAdapter.notifyDataSetChanged();
					}
				}else{
					// A single picture keeps its aspect ratio at screen width, with the screen
					// width as the minimum height. For 800×1200 on a 1080-wide screen:
					// 1200×1080/800 = 1620. For 1200×600: 540, raised to 1080. Missing sizes give
					// 0, raised to 1080.
					int width = (int) pictures.get(0).getWidth();
					int height = (int) pictures.get(0).getHeight();
					
					int newHeight;
					if (width > 0 && height > 0) {
						newHeight = height * screenInfo.width / width;
					} else {
						newHeight = 0;
					}
					if (newHeight < screenInfo.width) {
						newHeight = screenInfo.width;
					}
					headerView.pictureContainer.getLayoutParams().height = newHeight;
					headerView.pictureContainer.requestLayout();
					
					// The thumbnail URI is the fallback in the listener below; loadUri is the full
					// picture.
					final Uri uri = Uri.parse(CommonUtils.sanitizePrefix(pictures.get(0)
									.getThumbUrl()));
					Uri loadUri = Uri.parse(CommonUtils.sanitizePrefix(pictures.get(0)
							.getUrl()));
					com.facebook.imagepipeline.request.a bitmapProcessor = new com.facebook.imagepipeline.request.a() {

						@Override
						public String a() {
							return Strings.text("");
						}

						@Override
						public void a(Bitmap bitmap) {
							// If either side of the loaded bitmap exceeds deviceInfo.spacing, each
							// target side defaults to half the screen, and a side that exceeds
							// spacing is capped to spacing. With spacing 2048, a 4000×1000 bitmap
							// and a 1080×1920 screen, the target is 2048×960; a non-null result
							// replaces the mainImage bitmap.
							if(bitmap.getWidth()>MyApplication.deviceInfo.spacing || bitmap.getHeight()>MyApplication.deviceInfo.spacing){
								Logger.log(Strings.text(""), Strings.text(""));
								Bitmap thumbnail = null;
								int targetWidth = MyApplication.deviceInfo.width/2;
								int targetHeight = MyApplication.deviceInfo.height/2;
								if(bitmap.getWidth()>MyApplication.deviceInfo.spacing){
									targetWidth = MyApplication.deviceInfo.spacing;
								}
								if(bitmap.getHeight()>MyApplication.deviceInfo.spacing){
									targetHeight = MyApplication.deviceInfo.spacing;
								}
								thumbnail = BitmapUtils.scaleBitmap(bitmap, targetWidth, targetHeight);
								if(thumbnail != null){
									headerView.mainImage.setImageBitmap(thumbnail);
								}
							}
						}
					};
					// Built from half the screen width and half the computed container height.
					com.facebook.imagepipeline.common.c resizeOption = new com.facebook.imagepipeline.common.c(screenInfo.width/2,newHeight/2);
					ImageRequest request = ImageRequestBuilder.a(loadUri)
							.a(bitmapProcessor)
							.a(resizeOption)
							.l();
					// 先显示位置封面模糊图
					com.facebook.drawee.a.c listener = new com.facebook.drawee.a.c<com.facebook.imagepipeline.f.e>(){
						// When this callback receives a Throwable, mainImage falls back to the
						// thumbnail URI.
						@Override
						public void a(String id,
								Throwable throwable) {
							headerView.mainImage.setImageURI(uri);
						}
					};
					com.facebook.drawee.a.a locationCtl =
							((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) com.facebook.drawee.backends.pipeline.a.a()
									.a(listener)).c(
									ImageRequest.a(uri))).b(request)).a(
											headerView.mainImage.getController())).j();
					headerView.mainImage.setController(locationCtl);
				}
				// The cover index is looked up again at click time, since the strip adapter holds
				// the same pictures list and may move the flag; the dialog opens at that index.
				headerView.mainImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int i;
						for(i = 0;i<pictures.size();i++){
							if(pictures.get(i).getCover()){
								break;
							}
						}
						if(i >= pictures.size()){
							i = 0;
						}
						photoDialog.showPhotos(i,pictures);
						photoDialog.show();
					}
				});
				break;
			case 2:// 照片墙
				// Photo-wall posts show no picture header.
				headerView.pictureContainer.setVisibility(View.GONE);					
				break;
		}
	}
	
	/**
	 * Load-more sends request 212 only while dynamic.getVisible() is true; otherwise it ends the
	 * load at once. Pull-to-refresh is off.
	 */
	private void initListView() {
		// 设置事件监听
		detailList.setOnLoadListener(new DetailListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (dynamic.getVisible()) {
					ApiRequests.buildDynamicDetailRequest(dynamic.getDynamicId(),
							dynamic.getUserId(), false, null, null).send(
									getSelf(), 212);
				} else {
					detailList.onLoadComplete();
				}
			}
		});

		// 设置相应监听
		detailList.setCanLoadMore(true);
		detailList.setCanRefresh(false);
		detailList.setOnRefreshListener(null);
		// The list forwards its scroll events to scrollListener, which drives the outer scroll
		// view.
		detailList.externalScrollListener = scrollListener;
	}
	
	private MultiPictureAdapter pictureAdapter;
	/**
	 * Created on the thread that builds the fragment, so messages and delayed posts run on that
	 * looper. onPause clears everything posted to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// New top-level comment: focus is enabled, the tag marks a plain comment, and
				// replyPosition is reset; after 500 ms the outer view scrolls to its end unless it
				// is already past its threshold.
				case 510://点评论按钮
					coverLayout.setVisibility(View.VISIBLE);
					commentInput.setFocusable(true);//设置可以获取焦点
					commentInput.requestFocus();//请求获取焦点
					commentInput.setHint(Strings.text(""));//回复信息
					commentInput.setTag(Strings.text(""));
					showSoftInput();
					replyPosition = 0;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!scrollView.isPastThreshold()) {
								scrollView.scrollToEnd();
							}
						}
					}, 500);
					break;
				case 511://回复回复
					// msg.obj is the comment being answered, arg1 its list position and arg2 its
					// offset; the final tag is that comment's nickname, which the send button
					// passes as the reply target.
					selectedComment = (DynamicComment) msg.obj;
					coverLayout.setVisibility(View.VISIBLE);
					//获取焦点
					commentInput.setFocusable(true);//设置可以获取焦点
					commentInput.requestFocus();//请求获取焦点
					commentInput.setTag(Strings.text(""));
					commentInput.setHint(Strings.text("")+selectedComment.getTime()+Strings.text(""));//回复信息
					commentInput.setTag(selectedComment.getNickname());
					showSoftInput();
					replyPosition = msg.arg1;
					replyOffset = msg.arg2;
					scrollToReply();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!scrollView.isPastThreshold()) {
								scrollView.scrollToEnd();
							}
						}
					}, 500);
					
					break;
				case 512:// 删除评论
					// deleteComment is a field, so the listener reads the latest selection when
					// the item is chosen. The dialog is created once; if it is already showing, a
					// new delete request is ignored. The count and list change before the 333
					// response.
					deleteComment = (DynamicComment) msg.obj;
					if (deleteDialog == null) {
						deleteDialog = new ListDialog(getActivity(),R.style.Dialog);
						deleteDialog.setFirstText(Strings.text(""));
						deleteDialog.setFirstListener(new ListDialog.FirstItemListener() {
							@Override
							public void onSelected() {
								ApiRequests.buildDeleteDynamicCommentRequest(deleteComment.getCommentId()).send(getSelf(), 333);
								dynamic.setStatus(dynamic.getStatus() - 1);
								dynamic.getComments().remove(deleteComment);
								commentAdapter.notifyDataSetChanged();
								refreshCount();
							}
						});
						deleteDialog.show();
					}else{
						if(!deleteDialog.isShowing()){
							deleteDialog.setFirstText(Strings.text(""));
							deleteDialog.setFirstListener(new ListDialog.FirstItemListener() {
								@Override
								public void onSelected() {
									ApiRequests.buildDeleteDynamicCommentRequest(deleteComment.getCommentId()).send(getSelf(), 333);
									dynamic.setStatus(dynamic.getStatus() - 1);
									dynamic.getComments().remove(deleteComment);
									commentAdapter.notifyDataSetChanged();
									refreshCount();
								}
							});
							deleteDialog.show();
						}
					}
					break;
				case 513:
					// MyApplication.userConfig must be non-null here; the toast text depends on
					// isTrialOnly().
					showToast(MyApplication.userConfig.isTrialOnly() ? Strings
							.text("") : Strings.text(""));
					break;
				case 601:
					// Sent from the popup for another user's post; it sends request 114, whose
					// response only shows a toast.
					dynamic = (Dynamic) msg.obj;
					showLoadingDialog(null);
					ApiRequests.buildRemoveRequest(dynamic.getDynamicId()).send(getSelf(), 114);
					break;
				case 602:
					// Owner delete: asks for confirmation with text chosen by gender, then sends
					// the delete with second argument 2 as request 115, which finishes the
					// activity on success.
					final PromptDialog dialog = new PromptDialog(getActivity(), R.style.Dialog);
					if(dynamic.getGender()==0){
						dialog.setPromptText(Strings.text(""));
					}else{
						dialog.setPromptText(Strings.text(""));
					}
					dialog.cancelButton.setText(Strings.text(""));
					dialog.confirmButton.setText(Strings.text(""));
					dialog.setConfirmListener(new PromptDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							dialog.dismiss();
							showLoadingDialog(null);
							ApiRequests.buildDeleteDynamicRequest(dynamic.getDynamicId(),2).send(getSelf(), 115);
						}
					});
					dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case 124:
					// The count text is hidden when msg.obj's string form equals a fixed
					// Strings.text value.
					headerView.commentCountText.setText(String.valueOf(msg.obj));	
					if(String.valueOf(msg.obj).equals(Strings.text(""))){
						headerView.commentCountText.setVisibility(View.GONE);
					}
					break;
				case 1:
					// ImMessageHelper.sendTextMessage is handed this handler and code 1 after a
					// successful greet (118). When both author and greet exist, the conversation
					// state is built fresh if none is stored, or saved through saveFullState
					// otherwise, and a count of 1 is saved if absent.
					final User user_greet = dynamic.getUser();
					if(user_greet != null && greet!=null){
						greet.getType();
						
						Integer sort = greet.getSort();
						cachedState = ImMessageHelper.getConversationState(user_greet.getVipId()+"");
						if (cachedState == null) {
							cachedState = new ConcurrentHashMap<String, Object>();

							cachedState.put(Strings.text(""), user_greet.getIncome() == null ? Strings
									.text("") : (user_greet.getIncome() + ""));
							cachedState.put(Strings.text(""), Strings
									.text(""));
							cachedState.put(Strings.text(""), sort == null ?
									Strings.text("") : sort + "");
							cachedState.put(Strings.text(""), true);
							cachedState.put(Strings.text(""), user_greet
									.getSex() == null ? Strings.text("") : user_greet.getSex() + "");

							ImMessageHelper.saveStateMap(user_greet.getVipId()+"", cachedState);
						} else {
							ImMessageHelper
									.saveFullState(user_greet.getVipId()+"", null,
											sort == null ? Strings
													.text("") : sort + "",
											true,
											user_greet.getIncome() == null ? Strings.text("")
													: user_greet.getIncome() + "",
											user_greet.getSex() == null ? Strings.text("")
													: user_greet.getSex() + "",
									null, null, null);
						}
						//保存整数，标志状态
						ImMessageHelper.saveCountIfAbsent(user_greet.getVipId()+"", 1);
						// Reads up to the two latest private messages with the author.
						RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, user_greet.getVipId()+"", 2, new RongIMClient.ResultCallback() {

							@Override
							public void onSuccess(Object object) {
								handleMessages((List<io.rong.imlib.model.Message>) object);
							}

							public void handleMessages(List<io.rong.imlib.model.Message> messages) {
								// If there is at most one message, or none is returned, the
								// conversation is removed from the list.
								if (messages == null || messages.size() <= 1) {
									RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, user_greet.getVipId()+"", null);
								}

							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
					}
				break;
			}
		};
	};
	/**
	 * selectedComment is set by message 511 and read by the send button; deleteComment is set by
	 * message 512 and read by the delete dialog.
	 */
	DynamicComment selectedComment,deleteComment;
	
	//滚动事件监听
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int arg2, int arg3) 
		{
			if (firstVisibleItem > 0 && 
					(MyApplication.hasValidProfile() || 
							(dynamic !=null && dynamic.getUser() !=null &&
							dynamic.getUser().getVipId().longValue()==MyApplication.currentUser.getVipId().longValue()))){
				
				if (!scrollView.isPastThreshold()) {
					scrollView.scrollToEnd();	
				}
			}else if (view.getChildAt(0) != null && (MyApplication.hasValidProfile() || (dynamic !=null &&
					dynamic.getUser() !=null && dynamic.getUser().getVipId().longValue()==MyApplication.currentUser.getVipId().longValue()))
					)
				{
				Rect outRect = new Rect();
				scrollOffset = view.getChildAt(0).getTop();
				// Removing the pending runnable first means only the last scroll event within 150
				// ms runs the check.
				handler.removeCallbacks(scrollCheckRunnable);
				handler.postDelayed(scrollCheckRunnable, 150);
			}
		
		}
	};
	
	/**
	 * If the header has scrolled more than half its measured height, the outer view goes to its
	 * end; otherwise it scrolls back, unless input is open. With a 900 px header and a top of
	 * −500: 500 > 450, so it scrolls to the end.
	 */
	Runnable scrollCheckRunnable = new Runnable() {
		@Override
		public void run() {
			int cover = Math.abs(scrollOffset);
			if (cover > headerView.rootView.getMeasuredHeight()/2) {
				if (!scrollView.isPastThreshold()) {
					scrollView.scrollToEnd();
				}
			} else {
				if (scrollView.isPastThreshold()&&!inputOpen) {
					scrollView.scrollBack();
				}
			}
		}
	};
	
	/**
	 * Each branch reads a status integer with optInt and treats 0 as success; failures show the
	 * server's message string.
	 */
	@Override
	public void onResponseData(ResponseWrapper response,final int requestCode) {
		super.onResponseData(response, requestCode);
		JSONObject jsonObject = response.getJson();
		switch (requestCode) {
			case 111:// 评论
				if (jsonObject.optInt(Strings.text("")) == 0) {
					showToast(Strings.text(""));
					// Fills only the first comment's id, which is the local comment inserted at
					// index 0 by the send button.
					if(dynamic.getComments().size()>0 && dynamic.getComments().get(0).getCommentId() == null){
						dynamic.getComments().get(0).setCommentId(jsonObject.optLong(Strings.text("")));
					}
				} else {
					showToast(jsonObject.optString(Strings.text("")));
				}
				break;
			case 112:// 点评论或回复
				if (jsonObject.optInt(Strings.text("")) == 0) {
					showToast(Strings.text(""));
					if(dynamic.getComments().size()>0 && dynamic.getComments().get(0).getCommentId() == null){
						dynamic.getComments().get(0).setCommentId(jsonObject.optLong(Strings.text("")));
					}
				} else {
					showToast(jsonObject.optString(Strings.text("")));
				}
				break;
			case 114:
				dismissDialog();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					showToast(Strings.text(""));
				} else {
					showToast(jsonObject.optString(Strings.text("")));
				}
				break;
			case 115:// 删除自己的动态
				dismissDialog();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					showToast(Strings.text(""));
					// For gender-0 posts the caller gets RESULT_OK and extraText before the
					// activity finishes.
					if(dynamic.getGender() == 0){
						Intent intent = new Intent();
						intent.putExtra(Strings.text(""), getExtraText());
						getActivity().setResult(getActivity().RESULT_OK, intent);
					}
					getActivity().finish();
				} else {
					showToast(jsonObject.optString(Strings.text("")));
				}
				break;
			case 118:// 打招呼
				dismissDialog();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					// A successful greet sets the author's rank to 0, switches the icon to greeted
					// and sends the greet text to the author through ImMessageHelper.
					dynamic.getUser().setRank(0);
					greetImage.setImageResource(R.drawable.dynamic_btn_greeted);
					greet = JsonBeanParser.parseGreet(response.getJson());
					ImMessageHelper.sendTextMessage(
							greet.getTitle(),
							dynamic.getUser().getVipId() + "",
							greet.getContent(), handler,
							1);
					EventHelper.logGreet();
				} else {
					showToast(response.getJson().optString(Strings.text("")));
				}
				break;
			case 211:// 封面信息获取
				if(jsonObject.optInt(Strings.text(""))==0){
					loadingLayout.setVisibility(View.GONE);
					// The parsed post takes its title from the old post's location. The picture
					// whose sortIndex matches the old post's first picture is flagged as cover
					// before `dynamic` is replaced and rebound.
					Dynamic temp = JsonBeanParser.parseDynamic(jsonObject);
					temp.setTitle(dynamic.getLocation());
					if(temp.getPictures()!=null && !temp.getPictures().isEmpty() && dynamic.getPictures()!=null && !dynamic.getPictures().isEmpty()){//如果子对象有图片数组，且数量大于0
						int firstIndex = dynamic.getPictures().get(0).getSortIndex();//选择一个激活的图片
						for(int i=0; i<temp.getPictures().size();i++){
							MultiPictureBean pojo = temp.getPictures().get(i);
							if(pojo.getSortIndex() == firstIndex){
								pojo.setCover(true);
								break;
							}
						}
					}
					dynamic = temp;
					bindData();

				}else{
					showToast(jsonObject.optString(Strings.text("")));
					//获取失败时显示返回按钮，隐去进度条
					backButtonLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
				break;
			case 212:// 评论请求
				// The load is ended whatever the result, so the list can page again.
				detailList.onLoadComplete();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					Dynamic temp = JsonBeanParser.parseDynamic(jsonObject);
					dynamic.getComments().addAll(temp.getComments());
					// The visible flag decides whether onLoad keeps paging, and userId is sent as
					// the paging argument of the next 212 request.
					dynamic.setVisible(temp.getVisible());
					dynamic.setUserId(temp.getUserId());
					refreshComments();
				} else {
					showToast(jsonObject.optString(Strings.text("")));
				}
				break;
		}
	}
	
	@Override
	public void onProgress(int progress) {
		super.onProgress(progress);
		backButtonLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	};
	
	/**
	 * Rebinds the whole page from `dynamic`. It needs a non-null author, since the adapter and
	 * avatar use getUser() directly. A restricted config leaves the list without an adapter.
	 */
	void bindData() {
		bindCover();
		refreshCount();
		refreshLikes();
		commentAdapter = new DynamicCommentAdapter(getActivity(), dynamic, handler,dynamic.getUser().getVipId());
		detailList.setAdapter((MyApplication.userConfig != null && MyApplication.userConfig
				.isRestricted()) ? null : commentAdapter);
		if(dynamic.getTop()){//已经点过赞
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan2);
		}else{
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan1);
		}
		headerView.tagText.setText(dynamic.getTag());
		headerView.bindUser(dynamic.getUser());
		// getNickname() holds the post text here; when topics exist, every occurrence of each
		// topic's description gets a DynamicTextSpan.
		if(dynamic.getNickname()!=null && !dynamic.getNickname().equals("")){//有文字
			headerView.contentText.setVisibility(View.VISIBLE);
			if (dynamic.getTopics() != null) {
				SpannableString styledText = new SpannableString(dynamic.getNickname());
				for (Topics topic : dynamic.getTopics()) {
					List<Integer> currentIndex = new ArrayList<Integer>();
					int temp = 0;
					// Each search starts at the end of the previous match, so matches do not
					// overlap. In "#a# x #a#" with "#a#" the starts are 0 and 6.
					while (true) {
						if (dynamic.getNickname().contains(topic.getDescription())) {
							int index = dynamic.getNickname().indexOf(topic.getDescription(), temp);
							if (index >= 0) {
								currentIndex.add(index);
								temp = index + topic.getDescription().length();
							} else
								break;
						} else
							break;
					}
					if (currentIndex.size() > 0) {
						for (int i = 0; i < currentIndex.size(); i++) {
							styledText.setSpan(new DynamicTextSpan(getActivity(),
									dynamic, getResources().getColor(R.color.subject_color),topic),
									currentIndex.get(i),
									currentIndex.get(i) + topic.getDescription().length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				headerView.contentText.setText(styledText);
			} else {
				headerView.contentText.setText(dynamic.getNickname());
			}
		}else{
			headerView.contentText.setVisibility(View.GONE);
			headerView.contentLayout.setVisibility(View.GONE);
		}
		headerView.avatarView.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getUser().getHeadImage())));//绑定头像图片
		headerView.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(MyApplication.currentUser!=null){
					// Ids are compared as strings. The own profile opens MeHomeActivity; another
					// user's id is stored in PrefsStore before OthersHomeActivity opens. Nothing
					// happens while currentUser is null.
					if((dynamic.getUser().getVipId()+"").equals(MyApplication.currentUser.getVipId()+"")){
						intent.setClass(getActivity(),MeHomeActivity.class);
						getActivity().startActivity(intent);
					}else {
						PrefsStore.putLong(Strings.text(""), Long.valueOf(dynamic.getUser().getVipId()));
						intent.setClass(getActivity(),OthersHomeActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});
		// The badge shows only when getShareCount() equals 1.
		headerView.badgeView.setVisibility(dynamic.getShareCount() != 1 ? View.GONE : View.VISIBLE);
		//1：可以打招呼,0:打过招呼了
		if(dynamic.getUser().getGreetState()!=null && dynamic.getUser().getGreetState() == 0){
			greetImage.setImageResource(R.drawable.dynamic_btn_greeted);
		}else{
			greetImage.setImageResource(R.drawable.dynamic_btn_greet);
		}
	}

	/**
	 * Called after a 212 page is appended, so the adapter gets the merged list.
	 */
	void refreshComments() {
		commentAdapter.setComments(dynamic.getComments());
	}
	
	/**
	 * toggleSoftInput reverses the current keyboard state, so it runs only while inputOpen says
	 * the keyboard is up.
	 */
	public void hideInput() {
		if (inputOpen) {
			coverLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Strings.text(""));
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			inputOpen = false;
		}
	}
	
	/**
	 * Both focusable flags are set because the field starts unfocusable, and touch mode needs
	 * focusableInTouchMode.
	 */
	private void focusCommentInput() {
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		commentInput.requestFocusFromTouch();
	}
	
	/**
	 * The keyboard is shown 100 ms after focus is requested; inputOpen becomes true only then, so
	 * the layout listener ignores the frames in between.
	 */
	private void showSoftInput() {
		Logger.log("",Strings.text(""));
		focusCommentInput();
		// 延迟弹出软键盘
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Strings.text(""));
				inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
				inputOpen = true;
			}
		}, 100);
	}
	
	/**
	 * After 400 ms, when the list has been measured, the reply row's top is placed at list height
	 * − replyOffset. With height 1200 and offset 300, the row's top sits 900 px down.
	 */
	private void scrollToReply() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int h = detailList.getMeasuredHeight();
				Logger.log(Strings.text(""), Strings.text("")+h+Strings.text("")+replyOffset+"  "+replyPosition);
				detailList.setSelectionFromTop(replyPosition, h - replyOffset);
			}
		}, 400);
	}

	//返回列表位置
	public int getListPosition() {
		// Read by the host to return to this post's place in its list.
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
		rootView.requestFocus();
		// Drops every pending handler post and message, including the delayed keyboard, scroll and
		// like-request runnables.
		handler.removeCallbacksAndMessages(null);
		if (headerView.videoPlayer != null) {
			headerView.videoPlayer.pause();
			// Pausing the video brings back the cover icon on video posts.
			if(dynamic!=null && dynamic.getGender()==0){
				headerView.coverIcon.setVisibility(View.VISIBLE);
			}
		}
		
		hideInput();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (headerView.videoPlayer != null) {
			headerView.videoPlayer.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (headerView.photoDialog != null) {
			headerView.photoDialog.pageViews = true;
		}
	}
	
	/**
	 * Newlines become spaces, then every match of the pattern from Strings.text is replaced with a
	 * space.
	 */
	protected String normalizeText(String input) {
		return input.replace('\n', ' ').replaceAll(Strings.text(""), " ");
	}
	
	private PopupWindow buildMorePopup(final Long userId) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_dynamic_pop, null, false);
		// A focusable popup, together with the background drawable set below, lets a touch outside
		// dismiss it.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout tempLayout = (LinearLayout) contentView.findViewById(R.id.dynamic_pop_ll);
		TextView titleTV = (TextView) contentView.findViewById(R.id.dynamic_pop_tx);
		if(userId.longValue() == MyApplication.getCurrentVipId().longValue()){
			titleTV.setText(Strings.text(""));
		}else{
			titleTV.setText(Strings.text(""));
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		tempLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// For the owner's own post the action sends 602 (delete after confirmation); for
				// anyone else's it sends 601 (request 114).
				if(userId.longValue() == MyApplication.getCurrentVipId().longValue()){
					handler.obtainMessage(602,dynamic).sendToTarget();
				}else{
					handler.obtainMessage(601,dynamic).sendToTarget();
				}
			}
		});
		return popupWindow;
	}
	
	/**
	 * getType() acts as the like count in bindLikes; takeLikeAction changes it by one. Picture
	 * posts are also pushed back to the host list.
	 */
	private void refreshLikes(){//刷新赞界面
		headerView.bindLikes(dynamic.getLikeUsers(), dynamic.getType(),dynamic.getDynamicId());
		if(dynamic.getGender()==1){//图片动态
			detailActivity.replaceDynamic(listPosition,dynamic);
		}
		
	}
	
	/**
	 * Flips getTop(), moves the count by one, and adds the current user at index 0 or removes them
	 * from likeUsers; then it refreshes the likes and the button background.
	 */
	private void takeLikeAction(){//赞接口
		//改变值
		if(dynamic.getTop()){//原来点过赞
			dynamic.setTop(false);
			dynamic.setType(dynamic.getType()-1);
			for(int i=0;i<dynamic.getLikeUsers().size();i++){
				if(dynamic.getLikeUsers().get(i).getVipId().longValue() == MyApplication.getCurrentVipId().longValue()){//原来就在赞列表中
					dynamic.getLikeUsers().remove(i);
				}
			}
		}else{
			dynamic.setTop(true);
			dynamic.setType(dynamic.getType()+1);
			User temp = new User();
			temp.setVipId(MyApplication.getCurrentVipId());
			temp.setNickname(MyApplication.currentUser.getNickname());
			temp.setHeadImage(MyApplication.currentUser.getHeadImage());
			dynamic.getLikeUsers().add(0,temp);
		}
		//刷新赞列表
		refreshLikes();
		detailList.requestLayout();
		//更改赞按钮的颜色
		if(dynamic.getTop()){//已经点过赞
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan2);
		}else{
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan1);
		}
		
		// The runnable reads getTop() when it runs: 0 is sent when the post is now liked, 1 when
		// unliked, both as request 113.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(dynamic.getTop()){
					ApiRequests.buildLikeDynamicRequest(dynamic.getDynamicId(),0).send(getSelf(), 113);
				}else{
					ApiRequests.buildLikeDynamicRequest(dynamic.getDynamicId(),1).send(getSelf(), 113);
				}
			}
		}, 100);
	}
	
	/**
	 * getStatus() is the comment count shown in the header; picture posts are also pushed to the
	 * host so its list matches.
	 */
	public void refreshCount(){//刷新评论的数量
		headerView.bindReplyCount(dynamic.getStatus());
		if(dynamic.getGender() == 1){
			detailActivity.replaceDynamic(listPosition,dynamic);
		}
	}
}
