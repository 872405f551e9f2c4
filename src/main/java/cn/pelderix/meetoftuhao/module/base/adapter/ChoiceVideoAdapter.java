/*
 * Lists video items as square thumbnails with a duration label, and reports taps to a handler as
 * messages. The tile size is worked out once in the constructor and applied to each newly inflated
 * row. Recycled rows reuse their ViewHolder. A thumbnail loads from the item's stored thumbnail
 * path when one exists; otherwise an ImageLoader builds it from the video path.
 */
package cn.pelderix.meetoftuhao.module.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.activity.ChoiceVideoActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.image.ImagePipelineUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class ChoiceVideoAdapter extends BaseAdapter {

    private ArrayList<ChoiceVideoActivity.VideoItem> videos;
    private Context context;
    private Handler handler;

    private int thumbSize;

    public ChoiceVideoAdapter(Context context, ArrayList<ChoiceVideoActivity.VideoItem> videos,final Handler handler){
        this.context = context;
        this.videos = videos;
        this.handler = handler;

        // Fits three tiles per row after taking off a 20-unit margin converted to pixels. For
        // example, a width of 1080 with toPixels(20) = 60 gives (1080 - 60) / 3 = 340 pixels per
        // side.
        this.thumbSize = (MyApplication.deviceInfo.width - MyApplication.deviceInfo.toPixels(20)) / 3;
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_base_choice_video_item,null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.video_rl);
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.video_img);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            // The size is set only when a row is first inflated; recycled rows keep it because
            // thumbSize never changes.
            holder.container.getLayoutParams().width = thumbSize;
            holder.container.getLayoutParams().height = thumbSize;
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final ChoiceVideoActivity.VideoItem item = videos.get(position);

        // A non-empty thumbnail path is loaded through the image pipeline at thumbSize square; an
        // empty or null path falls back to the loader below.
        if(!TextUtils.isEmpty(item.getThumbnailPath())){
            com.facebook.drawee.interfaces.DraweeController dc = ImagePipelineUtil
                    .loadImage(holder.thumbnail, Uri.parse(Strings.text("") + item.getThumbnailPath()), thumbSize, thumbSize);
            holder.thumbnail.setController(dc);
        }else{
            // The second argument appends the position to the path, so the same path at different
            // positions gives different values.
            ImageLoader imageLoader = new ImageLoader(item.getPath(),item.getPath()+position);
            imageLoader.displayResized(holder.thumbnail,-1,thumbSize,thumbSize);
        }

        holder.duration.setText(formatDuration(item.getId()));

        // The listener is replaced on every bind so it captures this row's current item rather
        // than the item a recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ids of 21000 or more post message 555 with no payload; all other ids post 444
                // carrying the video path.
                if (item.getId() >= 21000) {
                    handler.obtainMessage(555).sendToTarget();
                } else {
                    handler.obtainMessage(444, item.getPath()).sendToTarget();
                }
            }
        });

        return convertView;
    }

    /**
     * Chooses one of two patterns by whether the value reaches one hour (3,600,000 ms). It then
     * formats the value as milliseconds since the epoch in the time zone set below. If
     * SimpleDateFormat throws, for example on a bad pattern, it returns a fallback text instead.
     */
    private String formatDuration(long duration){
        String pattern;//播放时长小时和分钟
        if (duration >= 1000 * 60 * 60) {
            pattern = Strings.text("");
        }else{
            pattern = Strings.text("");
        }
        try {
            SimpleDateFormat fmt = new SimpleDateFormat(pattern);
            fmt.setTimeZone(TimeZone.getTimeZone(Strings.text("")));
            return fmt.format(new java.util.Date(duration));
        } catch (Exception e) {
            return Strings.text("");
        }

    }

    /**
     * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        RelativeLayout container;
        SimpleDraweeView thumbnail;
        TextView duration;
    }
}
