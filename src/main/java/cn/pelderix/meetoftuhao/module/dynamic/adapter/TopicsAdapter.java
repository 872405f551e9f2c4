/*
 * Shows topic banners from a plain List<Topic>, without the paging and caching of
 * TopicPageAdapter. Each image height uses the same 176 to 718 ratio of the screen width less 16
 * dp, and only the first row gets a top margin. A tap sends message 100 with the position and the
 * topic. setTopics swaps in a new list and refreshes.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {
    private List<Topic> topics;
    private Context context;
    private Handler handler;
    private int topMargin;
    private int itemHeight;
    private DensityScale density;

    public TopicsAdapter(Context context, List<Topic> topics, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        // A null list becomes an empty one, so getCount returns 0.
        if (topics == null) {
            topics = new ArrayList<Topic>();
        }
        this.topics = topics;
        density = MyApplication.deviceInfo;
        // toPixels(16) is subtracted from the DensityScale width before the ratio is applied, and
        // the integer division rounds down.
        itemHeight = (density.width - density.toPixels(16)) * 176 / 718;
        topMargin = density.toPixels(8);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicListHolder para;
        // The topic is read by position before the view is recycled, and the click listener
        // captures it.
        final Topic topic = topics.get(position);
        if (convertView == null) {
            para = new TopicListHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_topics_item, null);
            para.layout = (LinearLayout) convertView.findViewById(R.id.dynamic_topics_ll);
            para.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_topics_img);
            convertView.setTag(para);
        } else {
            para = (TopicListHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) para.layout.getLayoutParams();
        // The top margin is set back to 0 for other rows, because a recycled first-row view keeps
        // its own params.
        if (position == 0) {
            topLp.topMargin = topMargin;
        } else {
            topLp.topMargin = 0;
        }

        para.image.getLayoutParams().height = itemHeight;
        // The banner image URI comes from the topic's content field after
        // CommonUtils.sanitizePrefix.
        para.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(topic
                .getContent())));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is always 0, arg2 is the position and obj is the topic.
                handler.obtainMessage(100, 0, position, topic).sendToTarget();
            }
        });
        return convertView;
    }

    public void setTopics(List<Topic> list) {
        // A null list keeps the current one, but notifyDataSetChanged still runs, so the call then
        // only redraws.
        if (list != null) {
            topics = list;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Holds the banner image and its container, whose top margin getView adjusts.
     */
    private class TopicListHolder {
        private SimpleDraweeView image;
        private LinearLayout layout;
    }

}
