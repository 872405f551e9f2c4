/*
 * Inflates the header of the user's video and photo section and exposes its buttons, grid and
 * sections as public fields. It attaches no listeners and adds rootView to no parent; callers wire
 * up the clicks and place rootView themselves.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

/**
 * 用户视频和相册部分的头部视图
 *
 */
public class VideoAndPhotoHeader {
    public View rootView;
    public Context context;

    public Button addPhotoButton;
    public Button addVideoButton;
    public LinearLayout videoPlayLayout;
    public GridView videoGridView;
    public LinearLayout videoLayout;
    public LinearLayout photoLayout;

    public VideoAndPhotoHeader(Context context) {
        // Inflated with a null parent, so the root element's layout params are not applied until a
        // container adds rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.yh_user_videoandphoto_header, null);
        this.context = context;
        initViews();

    }

    /**
     * Runs after rootView is inflated, since every lookup goes through it.
     */
    private void initViews() {
        addPhotoButton = (Button) rootView.findViewById(R.id.user_videoandphoto_addphoto_btn);
        addVideoButton = (Button) rootView.findViewById(R.id.user_videoandphoto_addvideo_btn);

        //Video部分
        videoPlayLayout = (LinearLayout) rootView.findViewById(R.id.user_videoandphoto_vidoe_ply);
        videoGridView = (GridView) rootView.findViewById(R.id.user_videoandphoto_vidoe_gw);

        videoLayout = (LinearLayout) rootView.findViewById(R.id.user_videoandphoto_vidoe_ly);
        photoLayout = (LinearLayout) rootView.findViewById(R.id.user_videoandphoto_photo_ly);
    }
}
