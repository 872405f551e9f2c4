/*
 * Binds a list of Comments to rows of a ListView and turns taps on those rows into navigation or
 * like toggles. getView builds or reuses a row through CommentViewHolder and fills in the author,
 * floor number, time field and content. Content is styled in two colours when the comment is a
 * reply. A tap on the avatar opens either the viewer's own home or another user's home. A tap on
 * the whole row toggles the comment's like state in place and reports it to the supplied Handler.
 * Both the comments list and the Handler are owned by the caller and are read directly, never
 * copied.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class CommentAdapter extends BaseAdapter {
    /**
     * Reused across getView calls. It is rebuilt each time a reply row is bound, so it only holds
     * the prefix of the last reply drawn.
     */
    private String replyPrefix = "";
    private Context context;
    public Handler handler;
    public List<Comments> comments;
    private LayoutInflater inflater;
    /**
     * Passed to the login navigator when a like tap comes from a user who is not logged in.
     */
    public Class targetClass;
    private  String headUrl;

    /**
     * Stores the list by reference, so getCount and getItem see the caller's later changes once
     * the list is refreshed.
     */
    public CommentAdapter(Context mContext,Class targetClass,List<Comments> comments,Handler handler){
        this.context = mContext;
        this.handler = handler;
        this.targetClass = targetClass;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so it changes whenever items are inserted or removed before
        // it.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CommentViewHolder holder = null;
        // A new row is inflated and its looked-up views are cached in the tag. A recycled row
        // reuses that holder, so every field below must be set on each bind.
        if (view == null)
        {
            view = inflater.inflate(R.layout.yh_detail_hotcomment_item,null);
            holder = new CommentViewHolder();
            holder.leftLayout = (RelativeLayout)view.findViewById(R.id.detail_hot_comment_left_rl);
            holder.allLayout = (RelativeLayout)view.findViewById(R.id.detail_hot_comment_all_rl);
            holder.nameText = (TextView)view.findViewById(R.id.detail_hot_comment_item_name_tx);
            holder.timeText = (TextView)view.findViewById(R.id.detail_hot_comment_item_time_tx);
            holder.contentText = (TextView)view.findViewById(R.id.detail_hot_comment_item_content_tx);
            holder.headImage = (ImageView)view.findViewById(R.id.detail_hot_comment_item_head_img);
            holder.floorNumText = (TextView)view.findViewById(R.id.detail_hot_comment_item_floorNum_tx);
            view.setTag(holder);
        }
        else {
            holder = (CommentViewHolder)view.getTag();
        }
        final Comments comment = comments.get(position);
        holder.nameText.setText(comment.getUser().getNickname());
        // The comment_floor resource is a format string, and the comment's position is passed into
        // it as text.
        String floorNum = String.format(context.getResources().getString(R.string.comment_floor),comment.getPosition()+"");
        holder.floorNumText.setText(floorNum);
        holder.timeText.setText(comment.getNickname());
        String commentWords = comment.getContent();
        // Any commentId other than -1 marks a reply. The content is prefixed with text built
        // around getTime, and the whole string is coloured in two spans.
        if (comment.getCommentId() != -1){
            replyPrefix = Strings.text("")+comment.getTime()+Strings.text("");
            holder.contentText.setText("");
            String reply = replyPrefix+commentWords;

            SpannableStringBuilder spannable = new SpannableStringBuilder(reply);
            // The first colour runs from the start through the first occurrence of the marker in
            // the prefix. The second runs from that same index to the end, so the two spans share
            // one character.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meet_tag_font_narmal)),0,replyPrefix.indexOf(Strings.text(""))+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.default_text)),replyPrefix.indexOf(Strings.text("")),reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(spannable);
        }
        else{
            holder.contentText.setText(commentWords);
        }
        headUrl = comment.getUser().getHead();
        // The avatar cache key joins the nickname field and the position, so the same user on
        // different rows gets separate entries.
        ImageLoader imageLoader = new ImageLoader(headUrl, comment.getNickname() + position, 100);
        imageLoader.display(holder.headImage, R.drawable.login_avatar_default,100);
        //监听
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final long userId = comment.getUser().getUserId();
                if(userId==MyApplication.getCurrentVipId().longValue()){
                    Intent intent = new Intent(context, MeHomeActivity.class);
                    context.startActivity(intent);
                }else{
                    // The other user's id is handed over through PrefsStore rather than as an
                    // Intent extra.
                    PrefsStore.put(Strings.text(""), userId);
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Strings.text(""), Strings.text(""));
            }
        });

        // Toggles the like state. With likeCount 0 and replyCount 5, the counts become 1 and 6,
        // and 6 is sent as arg2. A second tap sets them back to 0 and 5. Any other likeCount
        // leaves both counts as they are, but the message is still sent.
        holder.allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Strings.text(""), Strings.text(""));
                if (MyApplication.currentUser != null){
                    if(comment.getLikeCount()==0){
                        comment.setReplyCount(comment.getReplyCount()+1);
                        comment.setLikeCount(1);
                    }else if(comment.getLikeCount()==1){
                        comment.setReplyCount(comment.getReplyCount()-1);
                        comment.setLikeCount(0);
                    }
                    // Message what is 100. arg1 carries the position, obj the mutated comment,
                    // arg2 the new reply count, and the bundle the new like count.
                    Message message = handler.obtainMessage(100);
                    message.arg1 = position;
                    message.obj = comment;
                    message.arg2 = comment.getReplyCount();
                    Bundle bundle = new Bundle();
                    bundle.putString(Strings.text(""), Strings.text(""));
                    bundle.putInt(Strings.text(""), comment.getLikeCount());
                    message.setData(bundle);
                    handler.sendMessage(message);
                    notifyDataSetChanged();
                }else{
                    // Without a current user, the tap opens login with targetClass instead of
                    // changing any counts.
                    ActivityNavigator.startActivityLoginWithFlag(context, targetClass);
                }
            }
        });

        return view;
    }
    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    public class CommentViewHolder {
        public RelativeLayout leftLayout;//整个左边的布局，用于点击
        public RelativeLayout allLayout;//整个item的布局
        public ImageView headImage;
        public TextView nameText;
        public TextView timeText;
        public TextView floorNumText;
        public TextView contentText;
    }

}
