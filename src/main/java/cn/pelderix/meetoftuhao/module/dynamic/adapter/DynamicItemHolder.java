/*
 * Plain view holder for a dynamic item row: an avatar, name, time and content texts, plus the
 * layouts that hold its images.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class DynamicItemHolder {
    public SimpleDraweeView avatar;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public LinearLayout imageLayout;
    public RelativeLayout firstLayout;
    public RelativeLayout secondLayout;
}
