/*
 * Feeds a grid of brand images, one square cell per LabelInfo, each cell a third of the screen
 * width minus 16 dp. getView reuses recycled rows through a ViewHolder and loads the image URI
 * from the label text. On a tap it saves a JumpMall of type 2, carrying the brand's name parsed as
 * a long, in MyApplication, and only then starts MallDetailActivity.
 */
package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.LabelInfo;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 品牌
 */
public class MallBrandAdapter extends BaseAdapter {

    private List<LabelInfo> brands;
    private Context context;
    private int itemWidth;

    public MallBrandAdapter(Context context, List<LabelInfo> brands) {
        this.context = context;
        // The list is kept as given rather than copied, and it must not be null because getCount
        // calls size on it.
        this.brands = brands;
        int itemPadding = MyApplication.deviceInfo.toPixels(16);
        // For example, on a 1080-pixel-wide screen where 16 dp is 48 pixels, each cell is 1080 / 3
        // - 48 = 312 pixels; integer division drops any remainder.
        itemWidth = MyApplication.deviceInfo.width / 3 - itemPadding;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to a brand when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_mall_main_item, null);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.mall_brand_item_img);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.mall_brand_item_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Applied on every bind, recycled views included, so every cell stays square at itemWidth.
        viewHolder.layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        final LabelInfo brand = brands.get(position);
        // The label field supplies the image address, which passes through
        // CommonUtils.sanitizePrefix before it is parsed as a Uri.
        viewHolder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(brand.getLabel())));
        // A fresh listener per bind replaces the old one on a recycled view, so a tap always uses
        // the brand now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // brand.name must be numeric text, or Long.valueOf throws NumberFormatException at
                // tap time.
                JumpMall jumpMall = new JumpMall(2, "", Long.valueOf(brand.name));
                MyApplication.saveJumpMall(jumpMall);
                ActivityNavigator.startActivity(context, MallDetailActivity.class);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout layout;
        SimpleDraweeView image;
    }
}
