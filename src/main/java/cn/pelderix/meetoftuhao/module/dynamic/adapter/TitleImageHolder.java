/*
 * Plain view holder pairing a title TextView with a SimpleDraweeView image.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class TitleImageHolder {
    public TextView titleText;
    public SimpleDraweeView image;
}
