/*
 * Builds the header of a theme detail screen: cover image, title, want-go count, a collect toggle,
 * a map label and a row of participant avatars. It reports to its host only through the Handler
 * passed to the constructor, with message what 10 (obj 1 or 0) when the collect toggle flips, 16
 * when the map label is tapped and 12 when an avatar is tapped. bindData must run first, because
 * it stores the count, the collected flag and the user list that addAvatar later reads when
 * avatars are added or removed. The row holds at most six children, and when more than six people
 * want to go, the sixth child is a show-all tile in place of an avatar.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DateThemeDetail;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 约吧主题详情Header
 */
public class DateThemeDetailHeader {
    private Context context;
    private Handler handler;
    public View rootView;
    public SimpleDraweeView coverImage;//主题封面
    private TextView titleText;//主题文字
    private RelativeLayout wantGoCountLayout;//想去人数区域
    private LinearLayout wantGoNumLayout;//想去人数区域
    private TextView wantGoCountText;//想去人数
    private LinearLayout defaultNumLayout;
    private TextView defaultNumText;
    public LinearLayout reportLayout;//参与人
    private LinearLayout wantGoImgLayout;//圆形头像想去布局
    private ImageView wantGoImage;//圆形头像想去
    private View divider;//多出来的一小块
    private TextView mapText;//地图显示
    /**
     * Refers to the very list given to bindData, after reordering, not to a copy; removal through
     * addAvatar indexes it to fill emptied slots.
     */
    private List<User> users;//头像信息集合
    /**
     * Public so the host can adjust it before calling addAvatar, which uses it to decide between a
     * sixth avatar and the show-all tile.
     */
    public long wantGoCount;//想去人数
    /**
     * Set only by bindData; when true, users holds the current user at index 0, which shifts the
     * indices used to refill slots.
     */
    private boolean collected;//是否收藏
    private int pageIndex = 1;//分页索引

    public DateThemeDetailHeader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        rootView = LayoutInflater.from(context).inflate(R.layout.yh_date_theme_detail_head, null);
        initViews();
    }

    private void initViews() {
        coverImage = (SimpleDraweeView) rootView.findViewById(R.id.yh_theme_detail_pic);
        titleText = (TextView) rootView.findViewById(R.id.yh_theme_detail_title_tx);
        wantGoCountLayout = (RelativeLayout) rootView.findViewById(R.id.yh_theme_detail_header_num_rl);
        wantGoNumLayout = (LinearLayout) rootView.findViewById(R.id.yh_theme_detail_header_num_ll);
        wantGoCountText = (TextView) rootView.findViewById(R.id.yh_theme_detail_wantgo_num_tx);
        defaultNumLayout = (LinearLayout) rootView.findViewById(R.id.yh_theme_detail_header_num_default_ll);
        defaultNumText = (TextView) rootView.findViewById(R.id.yh_theme_detail_wantgo_num_default_tx);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.report);
        wantGoImgLayout = (LinearLayout) rootView.findViewById(R.id.yh_theme_detail_wantgo_img_ll);
        wantGoImage = (ImageView) rootView.findViewById(R.id.yh_theme_detail_wantgo_img);
        divider = rootView.findViewById(R.id.yh_theme_detail_view);
        mapText = (TextView) rootView.findViewById(R.id.yh_theme_detail_map);
        // Gives the tag a starting value so the click handler compares against a known state even
        // before bindData runs.
        wantGoImage.setTag(Strings.decode(""));
        wantGoImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, the tap opens navigation gated on login and does not
                // change the toggle or send a message.
                if(MyApplication.currentUser==null){
                    ActivityNavigator.startActivityIfLoggedInWithExtra(context,DateThemeDetailActivity.class,Strings.decode(""),true);
                }else {
                    // The image tag holds the toggle state. Each tap flips the image and the tag
                    // and sends what 10 with obj 1 for collected or 0 for not collected; any
                    // persisting is left to the handler's owner.
                    if(Strings.decode("").equals(wantGoImage.getTag())){
                        wantGoImage.setImageResource(R.drawable.place_icon_collect);
                        wantGoImage.setTag(Strings.decode(""));
                        handler.obtainMessage(10, Integer.valueOf(1)).sendToTarget();
                    }else {
                        wantGoImage.setImageResource(R.drawable.place_icon_uncollect);
                        wantGoImage.setTag(Strings.decode(""));
                        handler.obtainMessage(10, Integer.valueOf(0)).sendToTarget();
                    }
                }

            }
        });

        mapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(16, Integer.valueOf(0)).sendToTarget();
            }
        });
    }

    /**
     * 拼接用户头像视图
     */
    public void addAvatar(int flag, User user, int location) {
        // flag 1 inserts a fresh avatar item at location, while flag 0 removes the leading avatar
        // and refills the end of the row from users. A null user with flag 1 and six children
        // turns the new item into the show-all tile. Avatars added while the row has one to five
        // children get a right margin of 10; the first one added gets none, because it ends up
        // last.
        View v = LayoutInflater.from(context).inflate(R.layout.imageview, null);
        SimpleDraweeView avatarImage = (SimpleDraweeView) v.findViewById(R.id.add_img);
        RelativeLayout allLayout = (RelativeLayout) v.findViewById(R.id.all_rl);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (1 == flag) {
            // Ordinary insert at the caller's location, e.g. bindData passes 0 so each new avatar
            // goes to the front.
            if (reportLayout.getChildCount() > 0 && reportLayout.getChildCount() < 6) {
                if (user != null)
                    avatarImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(user.getHeadImage())));
                lp.setMargins(0, 0, MyApplication.deviceInfo.toPixels(10), 0);
            } else if (reportLayout.getChildCount() == 6) {//显示全部
                if (user != null) {//第六个头像还在
                    // With seven or more people the show-all tile stays. Removing index 4 leaves
                    // five children, so the recursive call takes the ordinary insert branch and
                    // puts the user at the front. The return skips adding this call's own item.
                    if (wantGoCount >= 7) {
                        frame.util.Logger.log(Strings.decode(""), Strings.decode(""));
                        //删除前一个
                        reportLayout.removeViewAt(4);
                        addAvatar(1, user, 0);
                        return;
                    } else {
                        //删除前两个
                        frame.util.Logger.log(Strings.decode(""), Strings.decode(""));
                        // Below seven people, indices 4 and 5 are removed and the user is inserted
                        // at the front, leaving five children. Execution then falls through to add
                        // this call's item as the show-all tile at index 5.
                        reportLayout.removeViews(4, 2);
                        addAvatar(1, user, 0);
                    }
                } else
                    reportLayout.removeViewAt(5);
                allLayout.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.GONE);
                lp.setMargins(0, 0, 0, 0);
                location = 5;
            } else {
                if (user != null)
                    avatarImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(user.getHeadImage())));
                lp.setMargins(0, 0, 0, 0);
                location = 0;
            }
            v.setLayoutParams(lp);
            reportLayout.addView(v, location);
        } else if (flag == 0) {//删除用户头像
            // The leading avatar is the current user's, since bindData moves it to the front when
            // collected.
            if (reportLayout.getChildCount() > 0 && reportLayout.getChildCount() < 6) {
                //不存在第六个头像
                reportLayout.removeViewAt(0);
            } else if (reportLayout.getChildCount() == 6) {//存在第六个头像
                // Exactly seven left: both the tile and the first avatar are removed, and the two
                // end slots are refilled with real avatars, because six people now fit without the
                // tile. For example, when collected, users.get(5) and users.get(6) become slots 4
                // and 5.
                if (wantGoCount == 7) {//顶替第五个
                    reportLayout.removeViewAt(5);
                    reportLayout.removeViewAt(0);
                    if (collected) {//已经收藏 头像位置往后移一位
                        addAvatar(1, users.get(5), 4);
                        addAvatar(1, users.get(6), 5);
                    } else {
                        addAvatar(1, users.get(4), 4);
                        addAvatar(1, users.get(5), 5);
                    }
                } else if (wantGoCount > 7) {//顶替第五个
                    reportLayout.removeViewAt(0);
                    if (collected) {//已经收藏 头像位置往后移一位
                        addAvatar(1, users.get(5), 4);
                    } else {
                        addAvatar(1, users.get(4), 4);
                    }
                } else {
                    reportLayout.removeViewAt(0);
                }
            }
        }
        // Also runs for flag 0, where v is never added to the row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(12).sendToTarget();
            }
        });
    }

    /**
     * 绑定数据常规显示
     */
    public void bindData(String title, List<User> u, boolean isCollect, long count) {
        // The count is stored before the avatar loop, because addAvatar reads wantGoCount when the
        // row fills up.
        wantGoCount = count;
        updateWantGoCount(count);
        collected = isCollect;
        if (isCollect) {
            wantGoImage.setImageResource(R.drawable.place_icon_collect);
            wantGoImage.setTag(Strings.decode(""));
        } else {
            wantGoImage.setImageResource(R.drawable.place_icon_uncollect);
            wantGoImage.setTag(Strings.decode(""));
        }
        if (u != null && u.size() > 0) {
            //设置第一个头像是自己
            if (isCollect && MyApplication.currentUser != null) {
                int c = -1;
                for (int i = 0; i < u.size(); i++) {
                    if (MyApplication.getCurrentVipId().longValue() == u.get(i).getVipId().longValue()) {
                        c = i;
                        break;
                    }
                }
                if (-1 != c) {
                    if (c > 0) {
                        User userTemp = u.get(c);
                        u.remove(c);
                        u.add(0, userTemp);
                    }
                }
            }
            users = u;
            // Starts at index min(5, size-1) and walks back, inserting each avatar at 0, so the
            // row keeps list order; with three users the row ends up u0, u1, u2.
            for (int i = u.size() > 6 ? 5 : u.size() - 1; i >= 0; i--) {
                addAvatar(1, u.get(i), 0);
                // After the front avatar is in place, a count above six adds the show-all tile,
                // which replaces the sixth avatar; for example, with count 7 and seven users, the
                // row becomes u0 to u4 plus the tile.
                if (0 == i && count > 6) {
                    addAvatar(1, null, 0);
                }
            }
        }
        titleText.setText(title);
    }

    /**
     * 点赞 更新点赞人数
     */
    public void updateWantGoCount(long wantGoCount) {
        // A zero count hides the count areas and the divider; defaultNumLayout keeps whatever
        // visibility it had.
        if (0 == wantGoCount) {
            wantGoCountLayout.setVisibility(View.GONE);
            wantGoNumLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            wantGoCountText.setText(wantGoCount + "");
            defaultNumLayout.setVisibility(View.GONE);
            wantGoCountLayout.setVisibility(View.VISIBLE);
            wantGoNumLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新收藏
     */
    public void updateCollectState(Integer b) {
        // Changes only the image and tag, and only when the tag is not already in the requested
        // state. It neither sets collected nor sends a handler message, and values other than 0 or
        // 1 are ignored.
        if (b == 1) {
            if (!Strings.decode("").equals(wantGoImage.getTag())) {
                wantGoImage.setImageResource(R.drawable.place_icon_collect);
                wantGoImage.setTag(Strings.decode(""));
            }
        } else if (b == 0) {
            if (!Strings.decode("").equals(wantGoImage.getTag())) {
                wantGoImage.setImageResource(R.drawable.place_icon_uncollect);
                wantGoImage.setTag(Strings.decode(""));
            }
        }
    }

    /**
     * 更新地图圆圈标签可见性
     */
    public void updateMapVisibility(DateThemeDetail d) {
        // The map label shows only when the original price is present and a number and the price
        // is non-zero and a number; d must be non-null.
        if (d.getOriginalPrice() == null || d.getOriginalPrice().isNaN() || d.getPrice() == 0 || d.getPrice().isNaN()) {
            mapText.setVisibility(View.GONE);
        } else {
            mapText.setVisibility(View.VISIBLE);
        }
    }
}
