/*
 * Feeds a grid of mall categories, one square cell per MallActivity.GarmentItem, showing the
 * item's icon resource and label. Cell size follows the brand rule, a third of the screen width
 * minus 16 dp. Tapping a cell saves a JumpMall of type 1 with the category's label and id in
 * MyApplication, then starts MallDetailActivity.
 */
package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryAdapter extends BaseAdapter {

    private List<MallActivity.GarmentItem> categories;
    private Context context;
    private int itemWidth;

    public MallCategoryAdapter(Context context, List<MallActivity.GarmentItem> categories) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (categories == null) {
            this.categories = new ArrayList<>();
        } else {
            this.categories = categories;
        }
        this.context = context;
        int itemPadding = MyApplication.deviceInfo.toPixels(16);
        itemWidth = MyApplication.deviceInfo.width / 3 - itemPadding;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.yh_mall_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.category_item_img);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.category_item_name_tx);
            viewHolder.vipText = (TextView) convertView.findViewById(R.id.category_item_vip_tx);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.category_item_rl);
            // Here the square size is set only when a view is first inflated. Recycled views keep
            // it, which holds because itemWidth never changes after construction.
            viewHolder.layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MallActivity.GarmentItem item = categories.get(position);
        // For a null entry, neither the icon nor the name is set.
        if (item != null) {
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.nameText.setText(item.label);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Appending an empty string turns the label into a String, giving "null" for a
                // null label. The JumpMall is saved before the activity starts.
                MyApplication.saveJumpMall(new JumpMall(1, item.label + "", Long.valueOf(item.id)));
                ActivityNavigator.startActivity(context, MallDetailActivity.class);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView nameText;
        TextView vipText;
    }
}
