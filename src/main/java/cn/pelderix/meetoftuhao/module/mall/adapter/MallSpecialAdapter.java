/*
 * Feeds a grid of topic banners, one image per ItemLabel, each cell half the screen width minus 18
 * dp wide and 4/9 of that width tall. getView reuses rows through a ViewHolder and loads each
 * image from the label's title. On a tap it saves a JumpMall of type 3, carrying the label's name
 * parsed as a long, in MyApplication, then starts MallDetailActivity.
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
import cn.pelderix.meetoftuhao.bean.ItemLabel;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 专题
 */
public class MallSpecialAdapter extends BaseAdapter {

    private List<ItemLabel> specials;
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public MallSpecialAdapter(Context context, List<ItemLabel> specials) {
        this.context = context;
        // Kept as given rather than copied; it must be non-null because getCount calls size on it.
        this.specials = specials;
        int itemPadding = MyApplication.deviceInfo.toPixels(18);
        itemWidth = MyApplication.deviceInfo.width / 2 - itemPadding;
        // Multiplying before dividing keeps the integer result close to the true ratio. For
        // example, 1080 pixels with 18 dp as 54 pixels gives a width of 486 and a height of 486 *
        // 4 / 9 = 216.
        itemHeight = itemWidth * 4 / 9;
    }

    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public Object getItem(int position) {
        return specials.get(position);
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
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_mall_special_item, null);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.mall_special_item_img);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.mall_special_item_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Applied on every bind, so recycled views keep the banner proportions.
        viewHolder.layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        final ItemLabel special = specials.get(position);
        // The title field supplies the image address, which passes through
        // CommonUtils.sanitizePrefix first.
        viewHolder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(special.getTitle())));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // special.name must be numeric text, or Long.valueOf throws NumberFormatException
                // at tap time.
                JumpMall jumpMall = new JumpMall(3, "", Long.valueOf(special.name));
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
