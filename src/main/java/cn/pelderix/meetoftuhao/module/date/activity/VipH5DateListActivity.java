/*
 * Hosts a VipCityDateFragment built with argument 0 in its container. A back button finishes the
 * screen at once, while the system back key needs two presses within two seconds.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.datelist.VipCityDateFragment;

public class VipH5DateListActivity extends BaseActivity {

    private VipCityDateFragment dateFragment;

    private LinearLayout backLayout;

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_activity_viph5_date_list);
        checkDateChange();
        initFragment();
    }

    private void checkDateChange() {
        backLayout = (LinearLayout) findViewById(R.id.vip_h5_date_list_back_ly);

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment() {
        dateFragment = VipCityDateFragment.newInstance(0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.vip_h5_date_list_content_rl, dateFragment);
        // The commit proceeds even after state has been saved, but the change can then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: a press at t shows the toast; a second press before t+2000 ms runs the default
     * back; a later press shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        // 双击退出
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            showToast(Strings.text(""));
        } else {
            super.onBackPressed();
        }
    }
}
