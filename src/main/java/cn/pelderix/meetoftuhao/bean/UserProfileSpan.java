/*
 * Clickable span for a user's name. When no user is logged in, a tap hands HomeActivity to
 * ActivityNavigator.startActivityIfLoggedIn and stops. Otherwise, a userId equal to the current
 * user's id opens MeHomeActivity; any other id is stored as a long in PrefsStore and opens
 * OthersHomeActivity. The text is drawn in the colorHex color without underline.
 */
package cn.pelderix.meetoftuhao.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

/**
 * 用户名称点击ClickableSpan实现
 */
public class UserProfileSpan extends ClickableSpan {

    public static long lastClickTime = 0; //上一次点击ClickableSpan的时间
    private String userId; //用户id
    private String nickname; //用户名称
    /**
     * Color.parseColor reads this on every draw, so the value must stay a valid #RRGGBB or
     * #AARRGGBB string or drawing throws IllegalArgumentException.
     */
    private String colorHex = Strings.text("#333333"); //颜色值
    private Context context; //context

    public UserProfileSpan(Context context, String userId, String nickname){
        super();
        this.userId = userId;
        this.nickname = nickname;
        this.context = context;
    }

    //ClickableSpan点击后的回调
    @Override

    public void onClick(View view) {

        // This runs before the login check, so the shared static time is updated even when no user
        // is logged in.
        lastClickTime = System.currentTimeMillis();

        Intent intent = new Intent();
        if (MyApplication.currentUser == null){
            ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
            return;
        }
        // The current id is a Long turned into its decimal string, so userId must use the same
        // form to match: id 42 matches "42" but not "042".
        String currentUserId = "" + MyApplication.currentUser.getId().longValue();
        if (userId.equals(currentUserId)){
            intent.setClass(context, MeHomeActivity.class);
            context.startActivity(intent);
        }else{
            // Long.valueOf throws NumberFormatException for a non-numeric userId; that parse
            // happens only on this branch, after the id has failed to match the current user.
            PrefsStore.put(Strings.text(""), Long.valueOf(userId).longValue());
            intent.setClass(context, OthersHomeActivity.class);
            context.startActivity(intent);
        }
    }

    //设置点击字体颜色，不然会默认为蓝色
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor(colorHex));
        ds.setUnderlineText(false); // 设置下划线
    }
}
