/*
 * Binds feed items into list cells showing a thumbnail, author name, like and comment counts and a
 * greet button, recycling each cell through a ViewHolder kept as its tag. Clicks become Handler
 * messages carrying the item position, so the owner of the handler does the actual work. Like,
 * comment and greet first pass through loggedIn, which redirects to HomeActivity when there is no
 * current user. setData swaps the whole list and redraws.
 */
package cn.pelderix.meetoftuhao.module.base.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页动态（瀑布流）的适配器，点击交给 HomeFirstFragment 的 handler：
 * 701 打开详情，703 打招呼，705 点赞，510 评论
 */
public class DynamicAdapter extends BaseAdapter {

    private Activity activity;
    private Handler handler;
    private List<Dynamic> dynamics;
    private int imageHeight;

    public DynamicAdapter(Activity activity, Handler handler, ArrayList<Dynamic> dynamics) {
        this.activity = activity;
        this.handler = handler;
        this.dynamics = dynamics;
        // Picture height is half the device width, computed once; for example, a 1080 px wide
        // screen gives 540 px.
        imageHeight = MyApplication.deviceInfo.width / 2;
    }

    /**
     * Keeps the given list itself and redraws; null is accepted because getCount then reports
     * zero.
     */
    public void setData(List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dynamics == null ? 0 : dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.yh_base_home_dynamic_item, null);
            holder.pictureImg = (SimpleDraweeView) convertView.findViewById(R.id.home_dynamic_item_picture_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.home_dynamic_item_name_tx);
            holder.loveText = (TextView) convertView.findViewById(R.id.home_dynamic_item_love_tx);
            holder.commentText = (TextView) convertView.findViewById(R.id.home_dynamic_item_comment_tx);
            holder.greetImg = (ImageView) convertView.findViewById(R.id.home_dynamic_item_greet_img);
            // The height is set only when a cell is first inflated; recycled cells keep it.
            holder.pictureImg.getLayoutParams().height = imageHeight;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final copies let the click listeners below capture this cell and item; listeners are
        // replaced on every bind, so a recycled cell reports its current position.
        final View itemView = convertView;
        final Dynamic dynamic = dynamics.get(position);
        final User user = dynamic.getUser();

        holder.pictureImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getThumbnail())));
        holder.nameText.setText(user == null ? "" : user.getNickname());
        // Concatenating with "" turns the count into text; passing a bare int to setText would be
        // read as a string resource id.
        holder.loveText.setText("" + dynamic.getLoveCount());
        holder.loveText.setCompoundDrawablesWithIntrinsicBounds(dynamic.isLoved() ? R.drawable.x_yh_dynamic_item_zan2
                : R.drawable.x_yh_dynamic_item_zan1, 0, 0, 0);
        holder.commentText.setText("" + dynamic.getCommentCount());

        // Because && binds tighter than ||, this is true when the item has no user, or when the
        // current user's id equals the author's id; in both cases the greet button is hidden.
        boolean self = user == null || MyApplication.currentUser != null
                && MyApplication.currentUser.getId() != null && MyApplication.currentUser.getId().equals(user.getId());
        holder.greetImg.setVisibility(self ? View.GONE : View.VISIBLE);
        // 1：可以打招呼，0：打过招呼了
        final boolean greeted = user != null && user.getGreetState() != null && user.getGreetState() == 0;
        holder.greetImg.setImageResource(greeted ? R.drawable.dynamic_btn_greeted : R.drawable.dynamic_btn_greet);

        holder.pictureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail needs no login; here the position goes into obj as an
                // Integer, while the other messages put it in arg1.
                handler.obtainMessage(701, position).sendToTarget();
            }
        });
        holder.loveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    // arg1 is the position and obj is the item itself.
                    handler.obtainMessage(705, position, 0, dynamic).sendToTarget();
                }
            }
        });
        holder.commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedIn()) {
                    // arg2 carries the cell's current height and obj the whole list.
                    handler.obtainMessage(510, position, itemView.getHeight(), dynamics).sendToTarget();
                }
            }
        });
        holder.greetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already greeted item sends nothing.
                if (loggedIn() && !greeted) {
                    handler.obtainMessage(703, position).sendToTarget();
                }
            }
        });
        return convertView;
    }

    /**
     * Returns false and starts navigation when no user is signed in, so callers only need to skip
     * their action.
     */
    private boolean loggedIn() {
        if (MyApplication.currentUser == null) {
            ActivityNavigator.startActivityIfLoggedInWithExtra(activity, HomeActivity.class, Strings.text(""), true);
            return false;
        }
        return true;
    }

    /**
     * Cached child views of one cell, found once at inflation.
     */
    class ViewHolder {
        SimpleDraweeView pictureImg;
        TextView nameText;
        TextView loveText;
        TextView commentText;
        ImageView greetImg;
    }
}
