/*
 * Shows videos one per square cell, with an "add" cell ahead of them only while there are one to
 * five videos. getCount adds that extra slot, and getView shifts each position down by one to find
 * the video index, so position 0 becomes the add cell. Taps go to the caller's Handler: message 35
 * for the add cell, and 36 with the index and Video for a video outside edit mode. In edit mode,
 * which needs both editable and showAddButton, taps set or clear the Video's favorite flag and its
 * overlay.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Video;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int itemWidth;
    /**
     * editable has no default and, like showAddButton, is unboxed in conditions, so the
     * constructor must not receive null for either.
     */
    private Boolean editable;
    private Boolean showAddButton = false;
    private Handler handler;
    private List<Video> videos = new ArrayList<Video>();

    /**
     * The list is stored by reference; a null list keeps the empty default.
     */
    public VideoAdapter(Handler handler, Context context, List<Video> videos, Boolean editable, Boolean showAddButton) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.editable = editable;
        this.showAddButton = showAddButton;
        if (videos != null) this.videos = videos;

        DensityScale deviceInfo = MyApplication.deviceInfo;
        // Same cell size as in PhotoAdapter: a third of the screen width less toPixels(20).
        this.itemWidth = (deviceInfo.width - deviceInfo.toPixels(10 * 2)) / 3;
    }

    @Override
    public int getCount() {
        // With 0 videos nothing is shown, and at 6 or more the add slot disappears; 4 videos with
        // the add button give 5 cells.
        if (showAddButton  &&  videos.size() > 0 && videos.size() < 6) {
            return videos.size() + 1;
        } else {
            return videos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Uses the raw adapter position as the list index.
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoHolder holder;

        // Views and the square size are set up once per new view; recycled views reuse the holder
        // from the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.yh_user_videoandphoto_video, null);
            holder = new VideoHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.user_videoandphoto_video_video_rl);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.user_videoandphoto_video_video_img);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.user_videoandphoto_video_addvideo_img);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.user_videoandphoto_video_play_img);
            holder.shadow = (LinearLayout) convertView.findViewById(R.id.user_videoandphoto_video_shadow_ly);
            holder.auditText = (TextView) convertView.findViewById(R.id.user_videoandphoto_video_audit_tv);

            holder.container.getLayoutParams().width = itemWidth;
            holder.container.getLayoutParams().height = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        // Hides the overlay on every bind, whatever the item's favorite flag, so a recycled view
        // starts without one.
        holder.shadow.setVisibility(View.GONE);
        // This must match the getCount condition exactly, or positions and video indexes drift
        // apart. With 3 videos, positions 0 to 3 map to -1 (the add cell), 0, 1 and 2.
        if (showAddButton && videos.size() > 0 && videos.size() < 6){
            position--;
        }
        if (position < 0) {
            holder.image.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);

            holder.addIcon.setVisibility(View.VISIBLE);

            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 35;
                    VideoAdapter.this.handler.sendMessage(msg);
                }
            });
        } else {
            // Resets the visibility that a recycled add cell may have changed.
            holder.addIcon.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            final int index = position;
            final LinearLayout shadow = holder.shadow;
            // The thumbnail address comes from getTitle and is passed through
            // CommonUtils.sanitizePrefix.
            holder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(videos.get(index).getTitle())));
            // The audit label is shown only when getSortOrder() is 1.
            holder.auditText.setVisibility(videos.get(index).getSortOrder() == 1 ? View.VISIBLE : View.GONE);
            // In edit mode, tapping the image sets the favorite flag and shows the overlay, and
            // tapping the overlay clears both.
            if (editable && showAddButton) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videos.get(index).setFavorite(true);
                        shadow.setVisibility(View.VISIBLE);
                        shadow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                videos.get(index).setFavorite(false);
                                shadow.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            } else {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // arg1 and arg2 both hold the video index, and obj is the Video.
                        VideoAdapter.this.handler.obtainMessage(36, index, index, videos.get(index)).sendToTarget();
                    }
                });
            }
        }

        return convertView;
    }
    /**
     * 设置数据源
     */
    public void setData(List<Video> data, boolean editable) {
        // Null data keeps the current list while editable still updates; showAddButton is never
        // changed here.
        if (data != null) this.videos = data;
        this.editable = editable;
        notifyDataSetChanged();
    }

    class VideoHolder {
        RelativeLayout container;
        SimpleDraweeView image;
        ImageView addIcon;
        ImageView playIcon;
        LinearLayout shadow;
        TextView auditText;
    }
}
