/*
 * Holds the inflated views of one feed item and turns taps on them into messages for a
 * caller-supplied Handler. The constructor inflates the item layout and looks up every child view
 * once. The caller then sets position, handler and dynamic and calls the bind and listener
 * methods. Listeners read those three fields when a tap happens, not when they are attached, so
 * calling the setters again retargets listeners that are already attached. When no user is logged
 * in, taps go to ActivityNavigator's login-gated start of DynamicTopicActivity instead of sending
 * a message.
 */
package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserProfileSpan;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.util.Logger;

import java.util.ArrayList;

/**
 * Plain holder rather than a View subclass: the item's root is the public view field, and the
 * other fields are its children, kept public so an adapter can set them directly.
 */
public class DynamicItemView {
	
	/**
	 * Index of the bound item in the list; it is sent as a message argument, sometimes as position
	 * + 1.
	 */
	private int position;
	/**
	 * Receiver of every click message; when it is null, most taps do nothing beyond the login
	 * check.
	 */
	private Handler handler;
	/**
	 * Item the comment listeners act on; it must be set before a comment tap or Enter key, because
	 * those paths call dynamic.getUser() without a null check.
	 */
	private Dynamic dynamic;
	

	public void setPosition(int position) {
		this.position = position;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	/** -----------header图片部分------------- */
	public TextView nameTx;
	public TextView timeTx;// 动态时间
	public TextView locCityTx;
	public SimpleDraweeView headImg;// 头像
	public ImageView vipImg;
	public Button videoPlayBtn;
	public TextView videoTx;
	public ProgressBar videoProgressBar;
	public TextureVideoView videoView = null;
	public RelativeLayout videoSvRl;

	/** -----------content-tx------------- */
	public ImageView charmImg; // icon
	public RelativeLayout sexRl;
	public ImageView sexImg;
	public TextView contentTx;
	public TextView contentEllipsisTx;// 展开按钮
	public RelativeLayout contentPicRl;
	public SimpleDraweeView contentPicImg;
	public ImageView contentVideoImg;
	public HVListView imgHListView;

	/** -----------content-tx-发帖------------- */
	public TextView temperamentTx;
	public TextView ageTx;
	public SimpleDraweeView pictureImg;
	public RelativeLayout imgRl;
	public RelativeLayout contentRl;
	public RelativeLayout topRl;
	public TextView commentTx;

	// 长文
	/** -----------longtext------------- */
	public RelativeLayout longTextRl;
	public SimpleDraweeView longTextPic;
	public TextView longTextTitle;// title

	// 话题推广
	/** -----------topicpush------------- */
	public LinearLayout allLl;
	public RelativeLayout topicPushRl;
	public LinearLayout topicPushTipLl;// tip
	public SimpleDraweeView topicPushPic;
	public TextView topicPushContent;// content
	public TextView topicPushDescription;// description
	public TextView topicPushCoin;// coin
	public Button topicPushBtn;

	/** -----------commentally------------- */
	public LinearLayout commentLy;
	public LinearLayout commentAllLy;
	public LinearLayout commentBtnLy;

	public TextView zanNoTx;
	public TextView commentNoTx;
	public Button zanBtn; // zan 图标
	public Button commentBtn; // comment 图标
	public LinearLayout zanLy;
	public TextView auditTv;// 动态审核
	public EditText commentEditText;// edittext

	public View view;
	public Context context;

	public DynamicItemView(Context context) {
		// Inflated with a null parent, so the root's layout attributes only take effect once a
		// list or container adds the view.
		view = LayoutInflater.from(context).inflate(
				R.layout.yh_dynamic_item, null);
		this.context = context;
		initViews();
	}

	/**
	 * 
	 * 描述：初始化views
	 */
	private void initViews() {
		ageTx = (TextView) view.findViewById(R.id.dynamic_item_age_tx);
		temperamentTx = (TextView) view
				.findViewById(R.id.dynamic_item_temperament_tx);
		sexRl = (RelativeLayout) view.findViewById(R.id.dynamic_item_sex_rl);
		sexImg = (ImageView) view.findViewById(R.id.dynamic_item_sex_img);
		contentTx = (TextView) view.findViewById(R.id.dynamic_item_content_tx);
		contentEllipsisTx = (TextView) view
				.findViewById(R.id.dynamic_item_content_ellipsis_tx);
		// LinkMovementMethod is what lets ClickableSpan ranges in this TextView react to taps.
		contentTx.setMovementMethod(LinkMovementMethod.getInstance());
		zanNoTx = (TextView) view.findViewById(R.id.dynamic_item_zan_no_tx);
		commentNoTx = (TextView) view
				.findViewById(R.id.dynamic_item_comment_no_tx);
		commentTx = (TextView) view.findViewById(R.id.dynamic_item_comment_tx);

		headImg = (SimpleDraweeView) view
				.findViewById(R.id.dynamic_item_head_img);
		auditTv = (TextView) view.findViewById(R.id.dynamic_item_audit_tv);
		zanBtn = (Button) view.findViewById(R.id.dynamic_item_zan_btn);
		commentBtn = (Button) view.findViewById(R.id.dynamic_item_comment_btn);
		zanLy = (LinearLayout) view.findViewById(R.id.dynamic_item_zan_ly);
		commentBtnLy = (LinearLayout) view
				.findViewById(R.id.dynamic_item_comment_btn_ly);
		/** -----------longtext------------- */
		longTextRl = (RelativeLayout) view
				.findViewById(R.id.dynamic_item_longtext_rl);
		longTextPic = (SimpleDraweeView) view
				.findViewById(R.id.dynamic_item_longtext_pic);
		longTextTitle = (TextView) view
				.findViewById(R.id.dynamic_item_longtext_title);

		/** -----------topicpush------------- */
		allLl = (LinearLayout) view.findViewById(R.id.dynamic_item_all_ll);
		topicPushRl = (RelativeLayout) view
				.findViewById(R.id.dynamic_item_topicpush_rl);
		topicPushTipLl = (LinearLayout) view
				.findViewById(R.id.dynamic_item_topicpush_tip_ll);
		topicPushPic = (SimpleDraweeView) view
				.findViewById(R.id.dynamic_item_topicpush_pic);
		topicPushContent = (TextView) view
				.findViewById(R.id.dynamic_item_topicpush_content);
		topicPushDescription = (TextView) view
				.findViewById(R.id.dynamic_item_topicpush_description);
		topicPushCoin = (TextView) view
				.findViewById(R.id.dynamic_item_topicpush_coin);
		topicPushBtn = (Button) view
				.findViewById(R.id.dynamic_item_topicpush_btn);

		/********* content-tx-发帖部分 **********/
		contentPicRl = (RelativeLayout) view
				.findViewById(R.id.dynamic_item_content_pic_rl);
		pictureImg = (SimpleDraweeView) view
				.findViewById(R.id.dynamic_item_img);
		imgRl = (RelativeLayout) view.findViewById(R.id.dynamic_item_img_rl);
		imgHListView = (HVListView) view
				.findViewById(R.id.dynamic_item_img_hlistview);
		charmImg = (ImageView) view.findViewById(R.id.dynamic_item_charm_img);

		contentRl = (RelativeLayout) view
				.findViewById(R.id.dynamic_item_content_rl);
		topRl = (RelativeLayout) view.findViewById(R.id.dynamic_item_top_rl);
		commentLy = (LinearLayout) view
				.findViewById(R.id.dynamic_item_comment_ly);
		commentAllLy = (LinearLayout) view
				.findViewById(R.id.dynamic_item_comment_qubu_ly);

		vipImg = (ImageView) view.findViewById(R.id.dynamic_item_vip_img);
		contentPicImg = (SimpleDraweeView) view
				.findViewById(R.id.dynamic_item_content_pic_img);
		contentVideoImg = (ImageView) view
				.findViewById(R.id.dynamic_item_content_video_img);
		// Same need as contentTx: the spans placed in the comment text are clickable only with
		// this movement method.
		commentTx.setMovementMethod(LinkMovementMethod.getInstance());

		locCityTx = (TextView) view
				.findViewById(R.id.dynamic_item_locCity_tx);
		timeTx = (TextView) view.findViewById(R.id.dynamic_item_time_tx);
		nameTx = (TextView) view.findViewById(R.id.dynamic_item_name_tx);

		videoPlayBtn = (Button) view
				.findViewById(R.id.dynamic_detail_videoplay_btn);
		videoTx = (TextView) view.findViewById(R.id.dynamic_detail_video_tx);
		videoProgressBar = (ProgressBar) view
				.findViewById(R.id.dynamic_detail_video_pb);
		videoSvRl = (RelativeLayout) view
				.findViewById(R.id.dynamic_detail_video_sv_rl);
		// The video container starts hidden and is shown only inside the try below, on API levels
		// that can build a TextureVideoView.
		videoSvRl.setVisibility(View.GONE);
		commentEditText = (EditText) view.findViewById(R.id.editText);
		// Places the cursor after any existing text before focus is requested.
		commentEditText.setSelection(commentEditText.getText().length());
		commentEditText.requestFocus();
		commentEditText.setFocusable(true);

		// videoView stays null on older API levels or if loading the class fails with
		// NoClassDefFoundError, so any caller that plays video has to check it for null first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				videoSvRl.setVisibility(View.VISIBLE);
				videoView = new TextureVideoView(context);
				videoSvRl.addView(videoView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				videoView.setListener(new TextureVideoView.VideoListener() {

					@Override
					public void onVideoStart() {

					}

					@Override
					public void onVideoComplete() {
						videoPlayBtn.setVisibility(View.VISIBLE);
						// After playback ends, the play button comes back and the video rewinds to
						// the start, so the next tap plays from the beginning.
						videoView.seekTo(0);
					}

				});
				videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
			} catch (NoClassDefFoundError e) {
			}
		}

	}

	/** -----------留言部分------------- */
	public void setCommentBtnListener() {
		// A tap sends message 510 with position + 1 and the item's measured height when the
		// current user owns the dynamic or MyApplication.hasValidProfile() is true, and message
		// 513 otherwise.
		commentBtnLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.currentUser == null) {
					ActivityNavigator.startActivityIfLoggedInWithExtra(context,
							DynamicTopicActivity.class,
							Strings.text(""), true);
				} else {
					if (handler != null) {
						// The vip ids are compared with longValue(), because comparing the two
						// Long objects directly would test identity rather than value.
						if (dynamic.getUser().getVipId().longValue() == MyApplication.currentUser
								.getVipId().longValue() || MyApplication.hasValidProfile()) {
							handler.obtainMessage(
									510,
									position + 1, view.getMeasuredHeight())
									.sendToTarget();

						} else {
							handler.obtainMessage(
									513)
									.sendToTarget();
						}
					}
				}
			}

		});
	}

	public void setCommentEditListener() {
		// The tag acts as a gate: the Enter handler below only acts while the tag still equals
		// this value, and it resets the tag to the same value after acting.
		commentEditText.setTag(Strings.text(""));
		commentEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of an Enter press is handled, so one press sends at
				// most one message.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (handler != null) {
						if (commentEditText.getTag().equals(
								Strings.text(""))) {

							if (MyApplication.currentUser == null) {
								ActivityNavigator.startActivityIfLoggedInWithExtra(context,
										DynamicTopicActivity.class,
										Strings.text(""), true);
							} else if (dynamic.getUser().getVipId().longValue() == MyApplication.currentUser
									.getVipId().longValue() || MyApplication.hasValidProfile()) {
								// The text is trimmed before cleaning, so input made only of
								// spaces or newlines becomes empty and shows the toast instead of
								// sending a comment.
								if (cleanText(commentEditText.getText()
										.toString().trim()).equals("")) {
									Toast.makeText(context,
											Strings.text(""),
											Toast.LENGTH_SHORT).show();
								} else {
									// The raw text, not the cleaned form, travels to the handler
									// inside the dynamic as its extra, with message 603 and the
									// position.
									dynamic.setExtra(commentEditText.getText()
											.toString());
									handler.obtainMessage(603, position,
											0, dynamic).sendToTarget();
								}
							} else {
								handler.obtainMessage(513)
										.sendToTarget();
							}
							// 重置Tag
							commentEditText.setTag(Strings.text(""));
						}
					}
				}
				// Returning false lets the EditText go on with its normal handling of the key.
				return false;
			}
		});
	}

	// 去除换行符，并把匹配的内容替换为空格
	protected String cleanText(String toString) {
		// Newlines become spaces first, then each run of whitespace collapses to one space; for
		// example "a \n\n b" becomes "a b".
		char ch = '\n';
		String str = " ";
		String strs = toString.replace(ch, ' ').replaceAll(
				Strings.text("\\s+"), str);
		return strs;
	}

	public void bindUser(User profile) {
		// A sex value of 0 selects the woman drawables, and any other value selects the man
		// drawables; charmImg is hidden in both cases.
		if (profile.getSex() == 0) {
			charmImg.setVisibility(View.GONE);
			sexRl.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			sexImg.setImageResource(R.drawable.icon_sex_woman);
		} else {
			charmImg.setVisibility(View.GONE);
			sexRl.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			sexImg.setImageResource(R.drawable.icon_sex_man);
		}
		// The vip label appears only for a non-null age greater than zero.
		if (profile.getAge() == null || profile.getAge() <= 0) {
			vipImg.setVisibility(View.GONE);
		} else {
			vipImg.setVisibility(View.VISIBLE);
			vipImg.setBackgroundResource(R.drawable.vip_label_vip);
		}

		String hobbyText = profile.getHobbyText();
		String mood = profile.getMood();
		// 用户的值为默认值时，改用当前应用保存的值
		if (TextUtils.equals(hobbyText, Strings.text(""))
				&& TextUtils.equals(mood, Strings.text(""))) {
			hobbyText = MyApplication.getStoredStringI();
			mood = MyApplication.getProvince();
		}
		// The location text is filled only when both values are non-null after the fallback above;
		// otherwise it is cleared.
		if (hobbyText != null && mood != null) {
			locCityTx.setText(CommonUtils.prefixName(mood, hobbyText));
		} else {
			locCityTx.setText("");
		}

		// 描述动态部分年龄
		ageTx.setText("" + profile.getMarriage());

		// 0 表示未填写
		if (profile.getTemperament() == null || profile.getTemperament() == 0) {
			temperamentTx.setText("");
		} else {
			// The temperament value is used as a direct index into MyApplication.optionKeys, so a
			// non-zero value must lie within that array's bounds.
			temperamentTx.setText(MyApplication.optionKeys[profile.getTemperament()]);
		}
	}

	/** -----------zan留言部分------------- */
	/** change zan */
	public void setZanState(Boolean hasZan) {
		// Only the icon depends on hasZan; the click listener is attached the same way in both
		// cases and sends message 600 with the position boxed as an Integer.
		if (hasZan) {
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan2);
		} else {
			zanBtn.setBackgroundResource(R.drawable.x_yh_dynamic_item_zan1);
		}
		zanLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.currentUser == null) {
					ActivityNavigator.startActivityIfLoggedInWithExtra(context,
							DynamicTopicActivity.class,
							Strings.text(""), true);
				} else {
					if (handler != null) {
						handler.obtainMessage(600,
								Integer.valueOf(position)).sendToTarget();
					}
				}
			}

		});
	}

	/** comments */
	public void bindComments(final ArrayList<DynamicComment> comments,
			int pos, Long userId) {
		// The clickable prefix spans the whole of this text, from 0 to its length; a tap on it
		// sends message 411 with the position.
		String commentBtn = Strings
				.text("");
		int length = commentBtn.length();
		Long vipId = 0l;
		// A null user id becomes 0 so that showComments can take a primitive long.
		if (userId == null) {
			vipId = 0l;
		} else {
			vipId = userId;
		}
		SpannableStringBuilder spannableComment = new SpannableStringBuilder(
				commentBtn);
		spannableComment.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor(Strings
						.text("#333333")));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				if (MyApplication.currentUser == null) {
					ActivityNavigator.startActivityIfLoggedInWithExtra(context,
							DynamicTopicActivity.class,
							Strings.text(""), true);
				} else {
					handler.obtainMessage(411,
							Integer.valueOf(position)).sendToTarget();
				}

			}
		}, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		showComments(comments, vipId);

	}

	/**
	 * 显示评论区内容
	 * 
	 * @param comments
	 */

	private void showComments(ArrayList<DynamicComment> comments,
			final long vipId) {
		// Existing comment rows are cleared first, so binding the same holder again does not stack
		// rows; the addView calls that follow trigger the relayout.
		commentLy.removeAllViewsInLayout();
		// A null or empty list hides the whole comment area.
		if (comments != null && comments.size() > 0) {
			commentLy.setVisibility(View.VISIBLE);
			for (int i = 0; i < comments.size(); i++) {
				final DynamicComment comment = comments.get(i);
				View inflate = LayoutInflater.from(context).inflate(
						R.layout.yh_dynamic_item_commently, null);
				TextView commentContentTx = (TextView) inflate
						.findViewById(R.id.circle_item_commentContentTx);
				commentContentTx.setMovementMethod(LinkMovementMethod
						.getInstance());
				String replyText;
				if (comment.getAvatar() == null) {
					replyText = "";
				} else {
					replyText = comment.getAvatar();
				}
				// The reply text is replaced when no user is logged in, or when the current user
				// is neither the vipId passed in nor the id in the comment's nickname or default
				// text. For example, with user 7, vipId 9, nickname "3" and default text "5",
				// every test fails, so the text is replaced.
				if (MyApplication.currentUser == null || (MyApplication.currentUser.getVipId() != vipId)
						&& (!TextUtils.equals(""
								+ MyApplication.currentUser.getVipId(),
								comment.getNickname()))
						&& (!TextUtils.equals(""
								+ MyApplication.currentUser.getVipId(),
								comment.getDefaultText()))) {
					replyText = Strings
							.text("");
				}
				// When the default text matches this value, the row shows a single linked name. In
				// every other case it shows two linked names, from getTime() and getQuote(), each
				// opening a profile through UserProfileSpan.
				if (Strings.text("").equals(
						comment.getDefaultText())) {

					int firstStart = 0;
					// The first span covers exactly the characters of comment.getTime(), starting
					// at 0.
					int firstEnd = firstStart + comment.getTime().length();

					SpannableString firstSpan = new SpannableString(
							comment.getTime()
									+ Strings.text("") + replyText);
					firstSpan.setSpan(new UserProfileSpan(context, comment
							.getNickname(), comment.getTime()), firstStart,
							firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					commentContentTx.setText(firstSpan);
					commentLy.addView(inflate);

				} else {

					int firstStart = 0;
					int firstEnd = firstStart + comment.getTime().length();

					// The second span begins two characters after the first name ends. With a time
					// of "Ann" (length 3), firstEnd is 3, secondStart is 5, and a quote of "Bob"
					// gives secondEnd 8.
					int secondStart = firstEnd + 2;
					int secondEnd = secondStart + comment.getQuote().length();

					SpannableString firstSpan = new SpannableString(
							comment.getTime()
									+ Strings
											.text("")
							+ comment.getQuote()
							+ Strings
									.text("")
							+ replyText);
					firstSpan.setSpan(new UserProfileSpan(context, comment
							.getNickname(), comment.getTime()), firstStart,
							firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					firstSpan.setSpan(new UserProfileSpan(context, comment
							.getDefaultText(), comment.getQuote()),
							secondStart, secondEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					commentContentTx.setText(firstSpan);
					commentLy.addView(inflate);
				}

				// Every row gets its own listener, and each captures its own final comment.
				commentContentTx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.currentUser != null) {
							long tempTime = System.currentTimeMillis();
							// UserProfileSpan records lastClickTime when a name is tapped.
							// Comparing against it keeps a name tap from also counting as a row
							// tap: a name tapped 300 ms ago gives 300, which is below 500, so the
							// row tap is dropped.
							long oldNum = UserProfileSpan.lastClickTime;
							long timeChange = Math.abs(oldNum - tempTime);
							// 与昵称点击间隔过短时忽略
							if (timeChange >= 500L) {
								Logger.log(
										Strings.text(""),
										Strings.text(""));
								int[] location = new int[2];
								// Both positions are screen coordinates, so their difference is
								// the tapped row's vertical offset inside the item.
								view.getLocationOnScreen(location);
								int[] onClickLocation = new int[2];
								v.getLocationOnScreen(onClickLocation);
								Logger.log(
										Strings.text(""),
										Strings.text("")
												+ location[0] + "  "
												+ location[1]
												+ " ");
								Logger.log(
										Strings.text(""),
										Strings.text("")
												+ onClickLocation[0]
												+ "  "
												+ onClickLocation[1]
												+ "  "
												+ v.getMeasuredHeight());
								if (handler != null) {
									// A row whose nickname equals the current vip id sends message
									// 512 with the position, the item height and the comment, but
									// only when the comment has an id.
									if (comment.getNickname().equals(
											MyApplication.getCurrentVipId() + "")) {
										if (comment.getCommentId() != null) {
											handler.obtainMessage(
													512,
													position, view
															.getMeasuredHeight(),
													comment).sendToTarget();
										}
									} else {
										// For someone else's comment the second argument is the
										// offset of the row's bottom within the item plus 10. With
										// the item at y=400, the row at y=650 and a row height of
										// 40, it is 250 + 40 + 10 = 300.
										handler.obtainMessage(
												511,
												position + 1,
												(onClickLocation[1] - location[1])
														+ v.getMeasuredHeight()
														+ 10, comment)
												.sendToTarget();
									}
								}
							}
						}
					}
				});
			}
		} else {
			commentLy.setVisibility(View.GONE);
		}
	}
}
