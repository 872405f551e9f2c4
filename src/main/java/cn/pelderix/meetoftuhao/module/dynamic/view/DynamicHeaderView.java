/*
 * Builds the header of a dynamic's detail list from one inflated layout and keeps its views in
 * fields. Its bind methods fill the poster's name, the like and reply counts and the like avatars;
 * callers fill the other public views directly. A video starts only when its footer is tapped: the
 * tap hides the footer and hands the url to VideoCache, together with the progress text, the video
 * view and the progress bar. The inner Player shares a stopped flag with callers, so a video that
 * finishes preparing after the flag is set is stopped at once. When playback ends, Player shows
 * the footer again and rewinds.
 */
package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicPraiseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.ZanAvatarAdapter;
import cn.pelderix.meetoftuhao.utils.VideoCache;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 动态详情列表的头部：发布者、正文、图片/视频、长文、点赞和评论数
 */
public class DynamicHeaderView {
	private Activity activity;
	public View rootView;

	/** 发布者 */
	public SimpleDraweeView avatarView;
	private TextView nameText;
	public TextView tagText;
	public ImageView verifiedIcon;
	public TextView titleText;

	/** 图片、视频 */
	public RelativeLayout pictureLayout;
	public SimpleDraweeView pictureImage;
	public TextureVideoView mediaHolder;
	public LinearLayout footerLayout;//播放按钮
	private ProgressBar progressBar;
	public TextView noticeText;//下载进度
	public HVListView pictureListView;
	/**
	 * Created by the field initializer, which runs before the constructor body, so it already
	 * exists when initViews registers it as the video view's listener.
	 */
	public Player player = new Player();

	/** 长文 */
	public LinearLayout infoLayout;
	public SimpleDraweeView coverImage;
	public TextView summaryText;
	public LinearLayout actionLayout;
	public TextView sectionMark;

	/** 其他类型的封面 */
	public RelativeLayout unclickLayout;
	public SimpleDraweeView playImage;
	public LinearLayout statusLayout;
	public TextView unclickText;

	private TextView likeText;
	private GridView likeGrid;
	private TextView replyText;

	public DynamicHeaderView(Activity activity) {
		this.activity = activity;
		// Inflated with no parent, so nothing attaches it here: the caller must add rootView
		// itself, and the layout root's layout attributes have no parent to apply to.
		rootView = LayoutInflater.from(activity).inflate(R.layout.yh_dynamic_detail_header, null);
		initViews();
	}

	private void initViews() {
		avatarView = (SimpleDraweeView) rootView.findViewById(R.id.dynamic_detail_header_avatar_img);
		nameText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_name_tx);
		tagText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_tag_tx);
		verifiedIcon = (ImageView) rootView.findViewById(R.id.dynamic_detail_header_verified_img);
		titleText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_title_tx);
		// Without a movement method, click spans in the title would not react to taps.
		titleText.setMovementMethod(LinkMovementMethod.getInstance());

		pictureLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_header_picture_rl);
		pictureImage = (SimpleDraweeView) rootView.findViewById(R.id.dynamic_detail_header_picture_img);
		mediaHolder = (TextureVideoView) rootView.findViewById(R.id.dynamic_detail_header_video);
		// Player receives this view's prepared and end events; see its stopped flag.
		mediaHolder.setListener(player);
		footerLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_header_footer_ll);
		progressBar = (ProgressBar) rootView.findViewById(R.id.dynamic_detail_header_video_pb);
		noticeText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_notice_tx);
		pictureListView = (HVListView) rootView.findViewById(R.id.dynamic_detail_header_picture_hlv);

		infoLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_header_info_ll);
		coverImage = (SimpleDraweeView) rootView.findViewById(R.id.dynamic_detail_header_cover_img);
		summaryText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_summary_tx);
		actionLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_header_action_ll);
		sectionMark = (TextView) rootView.findViewById(R.id.dynamic_detail_header_section_tx);

		unclickLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_header_unclick_rl);
		playImage = (SimpleDraweeView) rootView.findViewById(R.id.dynamic_detail_header_play_img);
		statusLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_header_status_ll);
		unclickText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_unclick_tx);

		likeText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_like_tx);
		likeGrid = (GridView) rootView.findViewById(R.id.dynamic_detail_header_like_gv);
		replyText = (TextView) rootView.findViewById(R.id.dynamic_detail_header_reply_tx);
	}

	public void bindUser(User user) {
		nameText.setText(user.getNickname());
	}

	/** 视频动态：点击播放按钮后下载（已缓存则直接）并播放 */
	public void bindSummary(final String videoUrl, final int position) {
		footerLayout.setVisibility(View.VISIBLE);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before each play, so a stop set earlier does not cancel the video the
				// user has just asked for.
				player.stopped = false;
				// Hidden while the video plays; Player.onVideoEnd shows it again.
				footerLayout.setVisibility(View.GONE);
				// The second argument joins the url and the list position, so the same url at
				// positions 2 and 3 gives two different strings.
				new VideoCache(videoUrl, videoUrl + position).play(noticeText, mediaHolder, progressBar);
			}
		});
	}

	/** 点赞头像：点击打开这条动态的点赞用户列表 */
	public void bindLikes(List<User> users, int likeCount, final Long dynamicId) {
		// The count is shown even when no avatars are, because the grid's visibility is decided
		// separately.
		likeText.setText(String.valueOf(likeCount));
		if (users == null || users.isEmpty()) {
			// The grid is only hidden, so an adapter set by an earlier bind stays in place.
			likeGrid.setVisibility(View.GONE);
		} else {
			likeGrid.setVisibility(View.VISIBLE);
			likeGrid.setAdapter(new ZanAvatarAdapter(activity, users));
			// Every avatar opens the same list, because the tapped position is not used.
			likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(activity, DynamicPraiseActivity.class);
					// dynamicId is unboxed only when an avatar is tapped, so a null id fails at
					// that tap rather than at bind time.
					intent.putExtra(Strings.text(""), dynamicId.longValue());
					activity.startActivity(intent);
				}
			});
		}
	}

	public void setReplyCount(int replyCount) {
		replyText.setText(String.valueOf(replyCount));
	}

	/** 视频播放回调；页面停止后（stopped）才准备好的视频不再播放 */
	public class Player implements TextureVideoView.MediaPlayerListener {
		/**
		 * Set by callers and reset by the footer tap; it is read only when a video finishes
		 * preparing.
		 */
		public boolean stopped;

		@Override
		public void onVideoPrepared() {
			if (stopped)
				mediaHolder.stop();
		}

		@Override
		public void onVideoEnd() {
			footerLayout.setVisibility(View.VISIBLE);
			// Returns the finished video to its first frame.
			mediaHolder.seekTo(0);
		}
	}
}
