/*
 * Grid adapter for the pictures picked for a new post. While fewer than maxCount are picked, it
 * adds one extra trailing cell for adding more. Each picture cell loads its stored path. Taps go
 * to the Handler as messages: 1177 for the add cell, 114 with the position for a picture, and 115
 * with the position for its clear button. The list passed in is stored as a reference, so changes
 * the caller makes to it appear after notifyDataSetChanged.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.image.ImagePipelineUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class PublishPicAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<String> items;
    private Handler handler;
    private int maxCount;
    private int itemSize;

    public PublishPicAdapter(Context context, Handler handler,
                             LinkedList<String> items, int maxCount) {
        this.context = context;
        this.handler = handler;
        // A null list becomes an empty one, so the grid then shows only the add cell.
        if (items == null) {
            items = new LinkedList<String>();
        }
        this.items = items;
        this.maxCount = maxCount;
        DensityScale ds = MyApplication.deviceInfo;
        // Cell side: screen width minus toPixels(78), divided by 4. If toPixels(78) is 234 on a
        // 1080-wide screen, each cell is 211 pixels.
        itemSize = (ds.width - ds.toPixels(78)) / 4;
    }

    @Override
    public int getCount() {
        int count;
        // 这里如果当前图片不到maxCount就展示多1个用于上传
        if (items.size() < (maxCount)) {
            count = items.size() + 1;
        } else {
            // For example, with maxCount 9 and 3 pictures there are 4 cells, the last being the
            // add cell; with 9 pictures there are 9 cells and no add cell.
            count = items.size();
        }
        return count;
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
        PublishPicHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PublishPicHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_publish_pic_item, null);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_publish_pic_item_img);
            viewHolder.clearButton = (ImageView) convertView.findViewById(R.id.dynamic_publish_pic_item_clear);
            // The square size is set once at inflation, and recycled cells keep it.
            viewHolder.image.getLayoutParams().width = itemSize;
            viewHolder.image.getLayoutParams().height = itemSize;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PublishPicHolder) convertView.getTag();
        }

        // Any position at or past the list size is the add cell, which shows a local URI built
        // around the package name.
        if (position >= items.size()) {
            viewHolder.image.setImageURI(Uri.parse(Strings.text("")
                    + context.getPackageName() + Strings.text("") + ""));
        } else {

            // A picked picture is decoded at half the cell side, for example 105 for a 211-pixel
            // cell, after a prefix is put in front of its stored path.
            com.facebook.drawee.interfaces.DraweeController cont = ImagePipelineUtil.loadImage(viewHolder.image,
                    Uri.parse(Strings.text("") + items.get(position)),
                    itemSize / 2, itemSize / 2);
            viewHolder.image.setController(cont);

        }
        // The listeners are made again on each bind and capture the final position, so a recycled
        // cell reports the position it shows now.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= items.size()) {
                    // The add cell sends an empty message 1177; a picture sends 114 with the
                    // position in both arg1 and arg2.
                    handler.sendEmptyMessage(1177);
                } else {
                    handler.obtainMessage(114, position, position).sendToTarget();
                }
            }
        });
        viewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除
                if (handler != null) {
                    // The delete message 115 carries the position in both args, and is sent only
                    // when a handler was supplied.
                    handler.obtainMessage(115, position, position).sendToTarget();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the picture view and its clear button for one grid cell.
     */
    class PublishPicHolder {
        private SimpleDraweeView image;
        private ImageView clearButton;
    }

}
