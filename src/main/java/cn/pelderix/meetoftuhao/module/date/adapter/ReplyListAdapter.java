/*
 * Binds ReplyMessage entries into rows of a reply list: a user header (avatar, nickname, VIP, sex
 * and age, temperament, credit stars, online icon), then either a voice clip or a collapsible text
 * message, then a status area chosen by the reply's level. Most taps are not acted on here; they
 * become Handler messages (33, 34, 35, 41, 42, 43) carrying the reply and often its position.
 * Voice playback uses static fields shared by every instance, so starting a clip in one row stops
 * the clip playing in any other, and the static stopVoice ends playback from outside.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.CacheDownloader;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.util.PrefsStore;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 回复列表页适配器类
 */
@SuppressLint("NewApi")
public class ReplyListAdapter extends BaseAdapter {

	/**
	 * Receives every row action as a Message; the owner decides what each code does.
	 */
	private Handler handler;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Must be non-null at construction, since getCount and getView read it directly; setReplies
	 * keeps this rule.
	 */
	private ArrayList<ReplyMessage> replies;

	private ReplyCallback callback = null;
	/**
	 * 构造函数
	 */
	public ReplyListAdapter(Handler handler, Context context,
			ArrayList<ReplyMessage> replies ) {
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.replies = replies;
		// The animation is static, so each new adapter replaces the drawable that playVoice and
		// stopVoice use for all instances.
		voicePlayAnimation=(AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_play_animation);
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows take their data from replies directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the reply's content parsed as a long, so content must be a decimal number or a
		// NumberFormatException is thrown.
		return Long.parseLong(replies.get(position).getContent());
	}

	/**
	 * Caches child view lookups; stored as the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView chatText, giftDescText, noExistText, audioLengthText,
				nameText, temperamentText, manageText, womanageText,messageText,moreText;
		public TextView message0Text, statusText;
		public LinearLayout  giftLayout,statusLayout, manLayout,
				womanLayout;
		public RelativeLayout chatLayout, itemLayout;
		public SimpleDraweeView headImage;
		public ImageView chatImage, chatBgImage, vipImage, worthImage,
				onlineImage;
		public ProgressBar audioProgress;
		public RatingBar creditRating, creditLowRating;
		public LinearLayout agreeLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReplyMessage reply;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_date_replylist_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.chatText = (TextView) convertView
					.findViewById(R.id.replylist_item_chat_tx);
			viewHolder.giftLayout = (LinearLayout) convertView
					.findViewById(R.id.replylist_item_hasgift_ll);
			viewHolder.giftDescText = (TextView) convertView
					.findViewById(R.id.replylist_item_hasgift_desc_tx);
			viewHolder.noExistText = (TextView) convertView
					.findViewById(R.id.replylist_item_status_noexist_tx);

			viewHolder.agreeLayout = (LinearLayout) convertView
					.findViewById(R.id.replylist_item_status_agree_ll);
			viewHolder.statusLayout = (LinearLayout) convertView
					.findViewById(R.id.replylist_item_status_ll);

			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.replylist_item_item_rl);
			viewHolder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.replylist_item_head_img);
			viewHolder.message0Text = (TextView) convertView.findViewById(R.id.replylist_item_message0_tx);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.replylist_item_message_tx);
			viewHolder.moreText = (TextView) convertView.findViewById(R.id.replylist_item_more_tx);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.replylist_item_name_tx);
			viewHolder.chatImage = (ImageView) convertView.findViewById(R.id.replylist_item_chat_img);
			viewHolder.chatBgImage = (ImageView) convertView.findViewById(R.id.replylist_item_chatbg_img);
			viewHolder.audioLengthText = (TextView) convertView.findViewById(R.id.replylist_item_audioLongth_tx);
			viewHolder.audioProgress = (ProgressBar) convertView.findViewById(R.id.replylist_item_audio_pb);
			viewHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.replylist_item_chat_rl);
			viewHolder.temperamentText = (TextView) convertView.findViewById(R.id.replylist_item_temperament_tx);
			viewHolder.vipImage = (ImageView) convertView.findViewById(R.id.replylist_item_vip_img);
			viewHolder.worthImage = (ImageView) convertView.findViewById(R.id.replylist_item_worth_img);
			viewHolder.manLayout = (LinearLayout) convertView.findViewById(R.id.replylist_item_man_ly);
			viewHolder.womanLayout = (LinearLayout) convertView.findViewById(R.id.replylist_item_woman_ly);
			viewHolder.manageText = (TextView) convertView.findViewById(R.id.replylist_item_manage_tx);
			viewHolder.womanageText = (TextView) convertView.findViewById(R.id.replylist_item_womanage_tx);
			viewHolder.creditRating = (RatingBar) convertView.findViewById(R.id.replylist_item_credit_ratingbar);
			viewHolder.creditLowRating = (RatingBar) convertView.findViewById(R.id.replylist_item_credit_lowratingbar);
			viewHolder.onlineImage = (ImageView) convertView.findViewById(R.id.replylist_item_online);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.replylist_item_status_tx);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 // Runs for new and recycled rows alike; a view left unset in some branch below keeps
		 // whatever the previous reply left on it.
		 reply = replies.get(position);
		 viewHolder.headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(reply.getUser().getHeadImage())));
		 viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 Intent it = new Intent();
		 // Saves the tapped user's id in PrefsStore before starting OthersHomeActivity from the
		 // adapter's context.
		 PrefsStore.putLong(Strings.text(""),
		 reply.getUser().getUserId());
		 it.setClass(context, OthersHomeActivity.class);
		 context.startActivity(it);
		 }
		 });
		 viewHolder.nameText.setText(reply.getUser().getNickname());
		//vip 标签
		if(reply.getUser().getVipLevel() > 0){
			// Any level above 0 shows the VIP badge; 0 or below hides it.
			viewHolder.vipImage.setVisibility(View.VISIBLE);
			viewHolder.vipImage.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			viewHolder.vipImage.setVisibility(View.GONE);
		}

		//性别与年龄显示
		if(reply.getUser().getSex() == 0){
			//0.女 1.男
			viewHolder.manLayout.setVisibility(View.GONE);
			// Sex 0 shows the female block and sex 1 the male block, each with the age as text;
			// any other value hides both blocks and the worth icon, and only that branch changes
			// the worth icon.
			viewHolder.womanLayout.setVisibility(View.VISIBLE);
			viewHolder.womanageText.setText(reply.getUser().getAge()+"");
		}else if(reply.getUser().getSex() == 1){
			viewHolder.womanLayout.setVisibility(View.GONE);
			viewHolder.manLayout.setVisibility(View.VISIBLE);
			viewHolder.manageText.setText(reply.getUser().getAge()+"");
		}else{
			viewHolder.manLayout.setVisibility(View.GONE);
			viewHolder.womanLayout.setVisibility(View.GONE);
			viewHolder.worthImage.setVisibility(View.GONE);
		}

		//性格测试显示
		viewHolder.temperamentText.setText(MyApplication.optionKeys[reply.getUser().getTemperament()]);
		//信誉设置
		if(reply.getUser().getCredit() != null ){
			// Before this, the temperament label is read from MyApplication.optionKeys by index,
			// so getTemperament must lie within that array. The rating set here is then refined by
			// the block below, which also decides which bar is visible.
			viewHolder.creditRating.setRating(reply.getUser().getCredit());
		}else{
			viewHolder.creditRating.setRating(5);
		}
		// Positive credit fills that many of five normal stars; e.g. 3 shows 3 of 5.
		if(reply.getUser().getCredit() != null ){
			if(reply.getUser().getCredit() > 0){
				viewHolder.creditRating.setVisibility(View.VISIBLE);
				viewHolder.creditLowRating.setVisibility(View.GONE);
				viewHolder.creditRating.setNumStars(5);
				viewHolder.creditRating.setRating(reply.getUser().getCredit());
			}else if(reply.getUser().getCredit() < 0){
				// Negative credit switches to the low rating bar, with as many stars as its
				// magnitude, all filled; e.g. -2 shows 2 of 2.
				viewHolder.creditRating.setVisibility(View.GONE);
				viewHolder.creditLowRating.setVisibility(View.VISIBLE);
				viewHolder.creditLowRating.setNumStars(-reply.getUser().getCredit());
				viewHolder.creditLowRating.setRating(-reply.getUser().getCredit());
			}else{
				// Zero credit shows one filled star of five.
				viewHolder.creditRating.setVisibility(View.VISIBLE);
				viewHolder.creditLowRating.setVisibility(View.GONE);
				viewHolder.creditRating.setNumStars(5);
				viewHolder.creditRating.setRating(1);
			}
		}else{
			// Null credit hides both bars.
			viewHolder.creditRating.setVisibility(View.GONE);
			viewHolder.creditLowRating.setVisibility(View.GONE);
		}
		//显示是否在线
		//1.在线 2 离线 3 一个月前
		if(reply.getUser().getOnlineStatus() != null ){
			// Status 1 shows the online icon, 2 the offline icon, and 3 or null clears the
			// background; any other value leaves the icon as it was.
			switch(reply.getUser().getOnlineStatus()){
			case 1:
				viewHolder.onlineImage.setBackgroundResource(R.drawable.icon_online);
				break;
			case 2:
				viewHolder.onlineImage.setBackgroundResource(R.drawable.icon_offline);
				break;
			case 3:
				viewHolder.onlineImage.setBackgroundDrawable(null);
				break;
			}
		}else{
			viewHolder.onlineImage.setBackgroundDrawable(null);
		}

		// A non-empty URL marks a voice reply: the text views are hidden and the bubble shows the
		// clip's length.
		if(!TextUtils.isEmpty(reply.getUrl())){
				viewHolder.chatBgImage.setVisibility(View.VISIBLE);
				viewHolder.chatImage.setVisibility(View.VISIBLE);
				viewHolder.message0Text.setVisibility(View.GONE);
				viewHolder.messageText.setVisibility(View.GONE);
				viewHolder.moreText.setVisibility(View.GONE);
				viewHolder.audioProgress.setVisibility(View.GONE);
				viewHolder.audioLengthText.setVisibility(View.VISIBLE);
				viewHolder.audioLengthText.setText(reply.getStatus()+Strings.text(""));
				if(reply.getStatus() != null){
					// The bubble widens with the length: 60 plus status, converted by toPixels;
					// e.g. status 15 gives toPixels(75).
					viewHolder.chatBgImage.getLayoutParams().width = MyApplication.deviceInfo.toPixels(60+reply.getStatus());
				}
				final TextView audioLengthText = viewHolder.audioLengthText ;
				final ProgressBar progressBar = viewHolder.audioProgress ;
				final ImageView chatImage = viewHolder.chatImage ;
				final ImageView chatBgImage = viewHolder.chatBgImage ;
				// A fresh downloader and click listener are made on each bind, capturing this
				// reply's URL and this row's views.
				final CacheDownloader downloader = new CacheDownloader();
				chatImage.setBackgroundResource(R.drawable.btn_chat_speak_normal);
				chatBgImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 加载期间置为不可点击，防止重复点击
						chatBgImage.setClickable(false);
						audioLengthText.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// When fetchFile reports back, the bubble becomes clickable again and the
						// length label returns; playback starts only for a non-empty path.
						downloader.fetchFile(reply.getUrl(),
								new CacheDownloader.CacheCallback() {
									@Override
									public void onCacheReady(
											final String filepath) {
										// 已缓存到本地
										chatBgImage
												.setClickable(true);
										audioLengthText
												.setVisibility(View.VISIBLE);
										progressBar
												.setVisibility(View.GONE);
										if (!"".equals(filepath)) {
											playVoice(filepath,
													chatImage);
										}

									}
								});

					}
				});
		}else{
			viewHolder.chatBgImage.setVisibility(View.GONE);
			viewHolder.chatImage.setVisibility(View.GONE);
			viewHolder.audioLengthText.setVisibility(View.GONE);
			viewHolder.audioProgress.setVisibility(View.GONE);
			// Text reply: the voice views are hidden, and an empty title clears both text views so
			// a recycled row shows no old text.
			if(TextUtils.isEmpty(reply.getTitle())){
				viewHolder.message0Text.setText("");
				viewHolder.messageText.setText("");
			}else{
				viewHolder.message0Text.setText(reply.getTitle());
				viewHolder.messageText.setText(reply.getTitle());
				final TextView message0Text = viewHolder.message0Text;
				final TextView messageText = viewHolder.messageText;
				final TextView moreText = viewHolder.moreText;
				message0Text.setVisibility(View.VISIBLE);
				messageText.setVisibility(View.VISIBLE);
				// The text is capped at 2 lines before measuring; the posted ExpandTextRunnable
				// then decides after layout whether the more toggle is needed.
				messageText.setLines(2);
				messageText.post(new ExpandTextRunnable(this, messageText, moreText,
						message0Text));
			}
		}
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap sends message 33 with the reply.
				handler.obtainMessage(33,
						reply).sendToTarget();
			}
		});
		viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press sends message 34 with the reply, and its position in arg1.
				Message msg = new Message();
				msg.obj = reply;
				msg.what = 34;
				msg.arg1 = position;
				handler.sendMessage(msg);
				// Returning true consumes the press, so the click listener above does not also
				// fire.
				return true;
			}
		});

		// 根据状态修改列表页显示内容
		switch (reply.getLevel()) {
		// The level picks the status area: 0 shows the agree button, 1 a payable status button, 3
		// and 9 a gray status, 4 and 5 an ended notice, and 8 a finished status; other levels
		// change none of these views.
		case 0:
			// 申请提醒
			viewHolder.statusLayout
					.setVisibility(View.GONE);
			viewHolder.agreeLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 同意约会 待付款
			viewHolder.agreeLayout.setVisibility(View.GONE);
			viewHolder.noExistText
					.setVisibility(View.GONE);
			viewHolder.giftDescText
					.setVisibility(View.VISIBLE);
			viewHolder.giftDescText
					.setText(Strings.text(""));
			viewHolder.statusLayout
					.setVisibility(View.VISIBLE);
			viewHolder.statusText.setTextAppearance(
					context,
					R.style.date_reply_list_status_btn_style_one);
			viewHolder.statusText
					.setBackgroundResource(R.drawable.date_btn_bg_yellow);
			viewHolder.statusText
					.setText(Strings.text(""));
			// The status click listener reads this tag; only 1 leads to message 42.
			viewHolder.statusText.setTag(1);
			break;

		case 3:
		case 9:
			// 确认约会
			viewHolder.agreeLayout.setVisibility(View.GONE);
			viewHolder.noExistText
					.setVisibility(View.GONE);
			viewHolder.giftDescText.setVisibility(View.GONE);
			viewHolder.statusLayout
					.setVisibility(View.VISIBLE);
			viewHolder.statusText.setTextAppearance(
					context,
					R.style.date_reply_list_status_btn_style_three);
			viewHolder.statusText
					.setBackgroundResource(R.drawable.date_btn_bg_gray);
			viewHolder.statusText
					.setText(Strings.text(""));
			// Tagged with the level itself (3 or 9), so tapping the button sends nothing.
			viewHolder.statusText.setTag(reply.getLevel());
			break;
		// Level 4 falls through to 5: both hide the buttons and show the notice texts.
		case 4:
			// 活动已结束
		case 5:
			// 约会已过期
			viewHolder.agreeLayout.setVisibility(View.GONE);
			viewHolder.statusLayout
					.setVisibility(View.GONE);
			viewHolder.noExistText
					.setText(Strings.text(""));
			viewHolder.giftDescText
					.setText(Strings.text(""));
			viewHolder.noExistText
					.setVisibility(View.VISIBLE);
			viewHolder.giftDescText
					.setVisibility(View.VISIBLE);
			break;
		case 8:
			// 完成订单
			viewHolder.agreeLayout.setVisibility(View.GONE);
			viewHolder.noExistText
					.setVisibility(View.GONE);
			viewHolder.giftDescText
					.setVisibility(View.VISIBLE);
			viewHolder.giftDescText
					.setText(Strings.text(""));
			viewHolder.statusLayout
					.setVisibility(View.VISIBLE);
			viewHolder.statusText.setTextAppearance(
					context,
					R.style.date_reply_list_status_btn_style_four);
			viewHolder.statusText
					.setBackgroundResource(R.drawable.date_btn_bg_gray);
			viewHolder.statusText
					.setText(Strings.text(""));
			viewHolder.statusText.setTag(8);
			break;
		}

		// The gift row shows only when the reply has goods.
		if (reply.getGoods() == null) {
			// 无人购买礼物
			viewHolder.giftLayout.setVisibility(View.GONE);
		} else {
			viewHolder.giftLayout.setVisibility(View.VISIBLE);
		}
		// Goods are checked again at tap time, and message 43 is sent with the reply only if they
		// are present.
		viewHolder.giftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reply.getGoods() != null) {
					handler.obtainMessage(
							43,
							reply).sendToTarget();
				}
			}
		});

		viewHolder.statusText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the tag set by the level switch; only 1 sends message 42, with the
				// position in arg1.
				if (((Integer) v.getTag()).intValue() == 1) {
					// 点击去付款
					handler.obtainMessage(
							42,
							position, 0, reply)
							.sendToTarget();
				}
			}
		});

		viewHolder.agreeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Agree sends 41 here and chat sends 35 below, both with the position in arg1 and
				// the reply as obj.
				handler.obtainMessage(
						41,
						position, 0, reply).sendToTarget();
			}
		});

		viewHolder.chatText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage(
						35,
						position, 0, reply).sendToTarget();
			}
		});
		return convertView;
	}

	/**
	 * 播放语音
	 * @param  filepath 文件路径
	 * @param  chatImage 话筒图标
	 */
	private void playVoice(String filepath, ImageView chatImage) {
		// Plays a local audio file and animates the row's microphone icon, first stopping any clip
		// that another row started.
		try {
			if (filepath != null) {
				// 播放前，将之前播放取消并消除动画
				if (mediaPlayer != null) {
					// The previous player is released and its icon reset before the shared fields
					// are pointed at the new row.
					mediaPlayer.release();
					if (currentVoiceView != null) {
						voicePlayAnimation.stop();
						currentVoiceView
								.setBackgroundResource(R.drawable.btn_chat_speak_normal);
					}
				}
				currentVoiceView = chatImage;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(filepath);
				// prepare blocks on the calling thread until the player is ready; only then does
				// start begin playback.
				mediaPlayer.prepare();
				mediaPlayer.start();
				chatImage
						.setBackgroundDrawable(voicePlayAnimation);
				voicePlayAnimation.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voicePlayAnimation
										.stop();
								// 恢复播放前图序
								currentVoiceView
										.setBackgroundResource(R.drawable.btn_chat_speak_normal);
							}
						});
			}
		} catch (Exception e) {
			// On any failure the player held in mediaPlayer is released and the stack trace
			// printed.
			mediaPlayer.release();
			e.printStackTrace();
		}
	}

	/**
	 * Static, so one player, one animation and one current icon are shared across every
	 * ReplyListAdapter.
	 */
	private static ImageView currentVoiceView;
	public static MediaPlayer mediaPlayer = null;
	private static AnimationDrawable voicePlayAnimation;

	/**
	 *  停止播放语音
	 */
	public static void stopVoice() {
		try {
			// 停止当前播放并消除动画
			if (mediaPlayer != null) {
				// Nulling the field lets a later playVoice skip the release step.
				mediaPlayer.release();
				mediaPlayer = null;
				voicePlayAnimation.stop();
				// Unlike completion, stopping sets the icon to the disabled microphone drawable;
				// exceptions here are ignored.
				currentVoiceView
						.setBackgroundResource(R.drawable.btn_chat_speak_disabled);
			}

		} catch (Exception e) {
		}

	}

	public interface ReplyCallback {

	}

	/**
	 * 刷新适配器
	 */
	public void setReplies(ArrayList<ReplyMessage> replies) {
		// A null list keeps the current replies, but the list is still redrawn.
		if (replies != null) {
			this.replies = replies;
		}
		this.notifyDataSetChanged();
	}


}
