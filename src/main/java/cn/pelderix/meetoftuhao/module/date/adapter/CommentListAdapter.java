/*
 * Binds a list of Comments to ListView rows and reuses inflated rows through a view holder kept in
 * each row's tag. Each row shows a name, a formatted floor number, an avatar and content. The
 * content is replaced by other text depending on who is logged in (MyApplication.currentUser), the
 * home user id given to the constructor, and the comment's own ids. Reply and like taps do not act
 * on their own: they post messages 125 and 100 to the caller's Handler and redraw the list, or
 * open loginClass when no user is logged in. updateComments swaps the backing list and redraws.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.image2.ImageLoader;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	public List<Comments> comments;
	private LayoutInflater inflater;
	/**
	 * Owner id compared with the current user to decide whether content is shown; null is treated
	 * as 0 in that comparison.
	 */
	private Long homeUserId; // 用于判断是否显示评论
	/**
	 * Activity that ActivityNavigator opens when a tap needs a logged-in user.
	 */
	public Class loginClass;
	/**
	 * Shared by all rows and rewritten by each reply row's bind just before use, so it only ever
	 * holds the prefix of the last reply row drawn.
	 */
	private String replyPrefix = "";
	/**
	 * Receives the reply (what 125) and like (what 100) messages, so it must be set before any row
	 * can be clicked.
	 */
	public Handler handler;
	private String headUrl;
	/**
	 * The list is kept by reference and must not be null, because getCount calls size() on it
	 * directly.
	 */
	public CommentListAdapter(Context _context,Class loginClass, List<Comments> _comments, Handler handler, Long homeUserId) {
		super();
		this.loginClass=loginClass;
		this.handler = handler;
		context = _context;
		this.comments = _comments;
		this.homeUserId = homeUserId;
		inflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches the row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	public class CommentViewHolder {
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
		public ImageView avatar;
		public TextView floorText;
		private LinearLayout entityLayout;
		private RelativeLayout leftLayout;
		private RelativeLayout allLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 缓存
		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_detail_comment_item, null);
			holder = new CommentViewHolder();
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.detail_comment_left_rl);
			holder.allLayout = (RelativeLayout) convertView.findViewById(R.id.detail_comment_all_rl);
			holder.entityLayout = (LinearLayout) convertView.findViewById(R.id.detail_comment_entity_ll);
			holder.nameText = (TextView) convertView.findViewById(R.id.detail_comment_name_tx);
			holder.timeText = (TextView) convertView.findViewById(R.id.detail_comment_time_tx);
			holder.contentText = (TextView) convertView.findViewById(R.id.detail_comment_content_tx);
			holder.avatar = (ImageView) convertView.findViewById(R.id.detail_comment_head_img);
			holder.floorText = (TextView) convertView.findViewById(R.id.detail_comment_whichFloor_tx);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		final Comments comment = comments.get(position);
		holder.nameText.setText(comment.getUser().getNickname());
		// The comment position is turned into a string and placed into the comment_floor format,
		// so position 3 fills the placeholder with "3".
		String floor = String.format(context.getResources().getString(R.string.comment_floor), comment.getPosition()+"");
		
		holder.floorText.setText(floor);
		holder.timeText.setText(comment.getNickname());
		String content = comment.getContent();
		// The checks run in this order: with no login the text is replaced; if the viewer is the
		// home user, the full text is kept; otherwise the author id and then a further id match
		// are tried before the text is replaced.
		if (MyApplication.currentUser == null) {// 未登录
			content = Strings.text("");
		} else if (MyApplication.currentUser.getUserId() == (homeUserId == null ? 0 : homeUserId.longValue())) {// 登陆的是自己
			content = comment.getContent();
		} else {
			if (MyApplication.currentUser.getUserId().longValue() == comment.getUser().getUserId().longValue()) {// 别人的或者自己给别人回复
				content = comment.getContent();
			} else {
				if (comment.getCommentId().longValue() == MyApplication.currentUser.getUserId().longValue()) {// 别人回复给自己
					content = comment.getContent();
				} else {
					content = Strings.text("");
				}
			}

		}
		// A commentId of -1 marks a plain comment; any other value is drawn as a reply with a
		// coloured prefix before the content.
		if (comment.getCommentId() != -1) {
			// 有回复
			replyPrefix = Strings.text("") + comment.getTime() + Strings.text("");
			holder.contentText.setText("");
			String replyName = replyPrefix + content;
			SpannableStringBuilder style = new SpannableStringBuilder(replyName);
			// The first span colours the prefix from its start through the marker found by
			// indexOf. The second span uses the default text colour from that same index to the
			// end of the text.
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meet_tag_font_narmal)), 0, replyPrefix.indexOf(Strings.text("")) + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//评论内容字体颜色设置
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.default_text)),
					replyPrefix.indexOf(Strings.text("")), replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(style);
		} else {
			holder.contentText.setText(content);
		}

		/** 头像显示 **/
		headUrl = comment.getUser().getHeadUrl();
		// The cache key joins nickname and position, so the same avatar at two positions is loaded
		// and cached separately, at size 100.
		new ImageLoader(headUrl, comment.getNickname()+""+position,100).display(holder.avatar, R.drawable.login_avatar_default,100);
        
		// 回复监听
		holder.leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log(Strings.text(""), Strings.text(""));
		
				if(MyApplication.currentUser != null){
					// arg1 carries the row position and arg2 the clicked view's height, for the
					// handler's positioning.
					int y = v.getHeight();// 位置处理
					handler.obtainMessage(125, position, y).sendToTarget();
					notifyDataSetChanged();
				}else{
					ActivityNavigator.startActivityLoginWithFlag(context,loginClass);
				}
				
			}
		});
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Long userId = comment.getUser().getUserId();
				/** 跳转到自己的主页 **/
				if (userId == MyApplication.getCurrentVipId()) {
					Intent intent = new Intent(context, MeHomeActivity.class);
					context.startActivity(intent);
				} else {
					PrefsStore.putLong(Strings.text(""), userId.longValue());
					Intent intent = new Intent(context, OthersHomeActivity.class);
					context.startActivity(intent);
				}

			}
		});
		
		// 点赞监听
		holder.allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.currentUser != null){
					// Like count toggles between 0 and 1, and the reply count moves with it. For
					// example, like 0 and reply 5 become like 1 and reply 6, and arg2 is sent as
					// 6. Any other like value changes nothing, but the message is still sent.
					if (comment.getLikeCount() == 0) {
						// 喜欢数量+1
						comment.setReplyCount(comment.getReplyCount() + 1);
						comment.setLikeCount(1);
					} else if (comment.getLikeCount() == 1) {
						comment.setReplyCount(comment.getReplyCount() - 1);
						comment.setLikeCount(0);
					}
					// 更新该评论点赞数量---查询喜欢状态
					Message msg = handler.obtainMessage(100);
					msg.arg1 = position;
					msg.obj = comment;
					msg.arg2 = comment.getReplyCount();
					Bundle data = new Bundle();
					data.putString(Strings.text(""), Strings.text(""));
					data.putInt(Strings.text(""), comment.getLikeCount());
					msg.setData(data);
					handler.sendMessage(msg);
					// Redraws right away with the values changed locally above, without waiting
					// for the handler.
					notifyDataSetChanged();
				}else{
					ActivityNavigator.startActivityLoginWithFlag(context,loginClass);
				}

			}
		});
		return convertView;
	}

	/**
	 * 更新评论列表
	 * 
	 */
	public void updateComments(List<Comments> comments) {
		// Replaces the reference rather than copying, so later edits to the caller's list appear
		// on the next redraw.
		this.comments = comments;
		notifyDataSetChanged();
	}
}
