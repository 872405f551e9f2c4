/*
 * Lists topic banners from a paged topic list handled by BasePageAdapter. Each image has a fixed
 * width-to-height ratio, and only the first row gets a top margin. A tap sends message 666 to the
 * handler with the position and the topic. getItemKey, getCacheName and getCacheTag give the base
 * class the item key, a cache name taken from the cursor, and a fixed tag.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.Logger;

public class TopicPageAdapter extends BasePageAdapter<Topics> {

    private Context activityContext;
    private PageList<Topics> topicPageList;
    private Handler handler;
    private int topMargin;
    private int itemHeight;

    public TopicPageAdapter(Context activityContext, PageList<Topics> topicPageList, Handler handler, String key) {
        super(activityContext, topicPageList, key);
        this.activityContext = activityContext;
        this.topicPageList = topicPageList;
        this.handler = handler;

        // The cast requires activityContext to be an Activity, or a ClassCastException is thrown.
        // The usable width is the display width minus 16 dp.
        int width = ((Activity) activityContext).getWindowManager().getDefaultDisplay().getWidth()
                - dpToPx(activityContext, 16.0f);
        // Height keeps the ratio 176 to 718 with integer division. For example, a width of 1064
        // gives 187264 / 718 = 260.
        itemHeight = width * 176 / 718;
        topMargin = dpToPx(activityContext, 8.0f);
    }

    @Override
    public int getCount() {
        // The count comes from the same PageList object that was passed to the base class.
        return topicPageList.size();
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
        // The topic is read before the view is recycled, and the click listener captures it.
        final Topics topics = topicPageList.getItem(position);
        TopicPageHolder para;
        if (convertView == null) {// if it's not recycled, initialize some
            // attributes
            para = new TopicPageHolder();
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.yh_topics_item, null);
            para.layout = (LinearLayout) convertView.findViewById(R.id.dynamic_topics_ll);
            para.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_topics_img);
            convertView.setTag(para);
        } else {
            para = (TopicPageHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) para.layout.getLayoutParams();
        // The margin is set back to 0 on other rows, because a recycled first-row view would
        // otherwise keep its top margin.
        if (position == 0) {
            topLp.topMargin = topMargin;
        }else {
            topLp.topMargin = 0;
        }

        para.image.getLayoutParams().height = itemHeight;
        // The banner image URI comes from the topic's title after CommonUtils.sanitizePrefix.
        para.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(topics
                .getTitle())));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is always 0, arg2 is the position and obj is the topic; the listener is
                // replaced on each bind, so recycled rows send their current topic.
                handler.obtainMessage(666, 0, position, topics).sendToTarget();
            }
        });
        return convertView;
    }

    @Override
    public String getItemKey(Topics i) {
        return i.getTopicsId() + "";
    }

    @Override
    public String getCacheName() {
        Logger.log(Strings.text(""), getPageList().cursor);
        // Adding "" turns a null cursor into the text "null" instead of returning null.
        return getPageList().cursor + "";
    }

    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }

    private class TopicPageHolder {
        private SimpleDraweeView image;
        private LinearLayout layout;
    }

    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives 12.5, truncated to 12.
        return (int) (dp * scale + 0.5f);
    }
}
