/*
 * Shows the users who praised a dynamic as rows of six avatars, backed by the paged user list in
 * BasePageAdapter. getCount turns the user count into a row count. getView binds up to six users
 * in a row into a recycled row view and hides the cells past the end of the list. bindItem loads
 * each avatar, sets the badge, and adds a click that writes the user's id to PrefsStore. The click
 * then opens the user's own home, another user's home, or goes through ActivityNavigator when
 * nobody is logged in.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.image.ImagePipelineUtil;
import frame.util.PrefsStore;

/**
 * desc  : 动态点赞列表 adapter
 */

public class DynamicPraiseAdapter extends BasePageAdapter<User> {

    /**
     * Side length of each avatar cell and the height of each row, in pixels: screen width minus 5,
     * divided by 6. A 1080-wide screen gives 179.
     */
    private int itemSize;

    public DynamicPraiseAdapter(Context context, PageList<User> users) {
        super(context, users);
        // Used by getView for inflation and by the click listeners to start activities.
        this.context = context;
        itemSize = (MyApplication.deviceInfo.width - 5) / 6;
    }

    // 每行显示6个用户
    @Override
    public int getCount() {
        // Rounds up to whole rows: 13 users give 3 rows, 12 give 2, and 0 gives 0.
        return (pageList.size() + 5) / 6;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not a user; users are fetched with getItemAt inside bindItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PraiseHolder para;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            para = new PraiseHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.yh_dynamic_praise_item, null);
            para.firstLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_first_rl);
            para.secondLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_second_rl);
            para.thirdLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_third_rl);
            para.fourthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_fourth_rl);
            para.fifthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_fifth_rl);
            para.sixthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_sixth_rl);
            para.itemLayout = (LinearLayout) convertView.findViewById(
                    R.id.dynamic_praise_item_ly);
            // The row height matches the cell side, so each cell is about square.
            para.itemLayout.getLayoutParams().height = itemSize;

            para.firstImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_first_img);
            para.secondImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_second_img);
            para.thirdImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_third_img);
            para.fourthImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_fourth_img);
            para.fifthImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_fifth_img);
            para.sixthImg = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_sixth_img);

            para.firstVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_first_Img);
            para.secondVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_second_Img);
            para.thirdVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_third_Img);
            para.fourthVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_fourth_Img);
            para.fifthVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_fifth_Img);
            para.sixthVip = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_sixth_Img);
            convertView.setTag(para);
        } else {
            para = (PraiseHolder) convertView.getTag();
        }
        // Row p covers users 6p to 6p+5; for example, row 2 covers users 12 to 17.
        int index = 6 * position;
        // The first cell needs no bounds check, because the round-up in getCount means every row
        // has at least one user. It is never hidden, so it never needs to be made visible again.
        bindItem(index, para.firstImg, para.firstLayout, para.firstVip);
        index++;
        // Cells past the list end are set INVISIBLE, so they keep their space in the row. Each
        // visible branch sets VISIBLE again, because a recycled row may have hidden that cell
        // earlier.
        if (index >= pageList.size())
            para.secondLayout.setVisibility(View.INVISIBLE);
        else {
            para.secondLayout.setVisibility(View.VISIBLE);
            bindItem(index, para.secondImg, para.secondLayout, para.secondVip);
        }
        index++;
        if (index >= pageList.size())
            para.thirdLayout.setVisibility(View.INVISIBLE);
        else {
            para.thirdLayout.setVisibility(View.VISIBLE);
            bindItem(index, para.thirdImg, para.thirdLayout, para.thirdVip);
        }
        index++;
        if (index >= pageList.size())
            para.fourthLayout.setVisibility(View.INVISIBLE);
        else {
            para.fourthLayout.setVisibility(View.VISIBLE);
            bindItem(index, para.fourthImg, para.fourthLayout, para.fourthVip);
        }
        index++;
        if (index >= pageList.size())
            para.fifthLayout.setVisibility(View.INVISIBLE);
        else {
            para.fifthLayout.setVisibility(View.VISIBLE);
            bindItem(index, para.fifthImg, para.fifthLayout, para.fifthVip);
        }
        index++;
        if (index >= pageList.size())
            para.sixthLayout.setVisibility(View.INVISIBLE);
        else {
            para.sixthLayout.setVisibility(View.VISIBLE);
            bindItem(index, para.sixthImg, para.sixthLayout, para.sixthVip);
        }
        return convertView;
    }


    private void bindItem(int position, SimpleDraweeView img, RelativeLayout user_ly, ImageView vip_flag) {
        final User user = getItemAt(position);
        // The avatar URL goes through CommonUtils.sanitizePrefix and is decoded at itemSize by
        // itemSize.
        com.facebook.drawee.interfaces.DraweeController cont = ImagePipelineUtil.loadImage(img,
                Uri.parse(CommonUtils.sanitizePrefix(user.getHeadImage())), itemSize, itemSize);
        img.setController(cont);
        Integer age = user.getAge();
        // The badge depends on the age field: it shows with the vip label drawable when age is
        // non-null and above zero, and is GONE otherwise.
        if (age != null && age > 0) {
            vip_flag.setVisibility(View.VISIBLE);
            vip_flag.setBackgroundResource(R.drawable.vip_label_vip);
        } else vip_flag.setVisibility(View.GONE);

        // Each bind replaces the listener, so a recycled cell always acts on the user bound to it
        // now.
        user_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // This id write happens before the login check, so it runs even when nobody is
                // logged in.
                PrefsStore.putString(Strings.text(""), user.getVipId() + "");
                // With no current user the click goes to startActivityIfLoggedIn. A matching vipId
                // (compared with longValue, not as Long objects) opens MeHomeActivity. Any other
                // user goes to OthersHomeActivity.
                if (MyApplication.currentUser == null) {
                    // 没有登陆
                    ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
                } else if (user.getVipId().longValue() == MyApplication.currentUser.getVipId().longValue()) {
                    intent.setClass(context, MeHomeActivity.class);
                    context.startActivity(intent);
                } else {
                    // 进入到他人的家
                    PrefsStore.putLong(Strings.text(""), user.getVipId().longValue());
                    // The other user's vipId is also stored as a long before the activity starts.
                    intent.setClass(context, OthersHomeActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public String getCacheName() {
        // The cache name is the page list's current cursor.
        return getPageList().cursor;
    }

    @Override
    public String getCacheTag() {
        // This adapter has no cache tag.
        return null;
    }


    @Override
    public String getItemKey(User n) {
        // Users are keyed by their vipId as text; a null vipId gives "null".
        return "" + n.getVipId();
    }

    /**
     * Holds one row: the row container plus six cell layouts, avatars and badges, matched by their
     * ordinal names.
     */
    public static class PraiseHolder {
        public LinearLayout itemLayout;
        public RelativeLayout firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout, sixthLayout;

        public SimpleDraweeView firstImg, secondImg, thirdImg, fourthImg, fifthImg, sixthImg;
        public ImageView firstVip, secondVip, thirdVip, fourthVip, fifthVip, sixthVip;
    }

}
