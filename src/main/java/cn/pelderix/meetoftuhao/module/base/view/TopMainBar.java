/*
 * Top bar with two tabs for the main screens. It looks up the bar's layouts, texts and images
 * inside the root view and listens for clicks on the two tab buttons. onClick compares the clicked
 * id with selectedId: a tap on the already selected tab goes to the optional OnTopMainTabListener.
 * Any other tab tap records its id and opens HomeActivity or DateListActivity with clear-task.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;

import frame.base.BaseClickListener;

public class TopMainBar extends BaseClickListener {

    /** for layout */

    public View rootView;
    public RadioButton firstButton, secondButton;
    public LinearLayout leftLayout, rightLayout, centerLayout;
    public RadioGroup tabGroup;
    public TextView finishText, centerText, globalCenterText;
    public RelativeLayout rootLayout;
    public ImageView leftImage;
    public ImageView createDateImage;

    /**
     * -1 matches no view id, so the first tap on either tab always navigates.
     */
    public int selectedId = -1;
    /**
     * When null, taps on the selected tab do nothing.
     */
    OnTopMainTabListener listener;

    public TopMainBar(Context context, View rootView) {
        super(context);
        this.rootView = rootView;
        initViews();
    }

    void initViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.title_top_main_rl);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.top_mian_radioGroup);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.top_main_left_ll);
        firstButton = (RadioButton) rootView.findViewById(R.id.top_mian_btn1);
        secondButton = (RadioButton) rootView.findViewById(R.id.top_mian_btn2);
        createDateImage = (ImageView) rootView.findViewById(R.id.top_main_cratedate_img);
        rightLayout = (LinearLayout) rootView.findViewById(R.id.top_main_right_ll);
        leftImage = (ImageView) rootView.findViewById(R.id.top_main_left_iv);
        finishText = (TextView) rootView.findViewById(R.id.top_main_finish_tx);
        centerText = (TextView) rootView.findViewById(R.id.top_main_center_tx);
        centerLayout = (LinearLayout) rootView.findViewById(R.id.top_main_centen_ly);
        globalCenterText = (TextView) rootView.findViewById(R.id.top_main_global_center_tx);
        // Only the two tab buttons get this listener here; the other views receive click handling
        // only if the host attaches it.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check sits outside the if-else chain below. After starting CreateDateActivity, the
        // click still passes through the tab checks, which do not match this id unless selectedId
        // was set to it.
        if (v.getId() == R.id.top_main_cratedate_img) {
            startActivity(CreateDateActivity.class);
        }
        if (selectedId == v.getId()) {
            if (listener != null)
                listener.onTabReselected();
        } else if (v.getId() == R.id.top_mian_btn1) {
            selectedId = v.getId();
            startActivityClearTask(HomeActivity.class);
        } else if (v.getId() == R.id.top_mian_btn2) {
            selectedId = v.getId();
            startActivityClearTask(DateListActivity.class);
        }
    }

    public interface OnTopMainTabListener {
        void onTabReselected();
    }
}
