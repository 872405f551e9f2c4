/*
 * Base class for dynamic screens that show a banner summarising queued publishes from
 * PublishQueue.pendingPublishes. The state receiver is registered in onResume and unregistered in
 * onPause, so broadcasts are handled only while the screen is in the foreground. Each resume and
 * each matching broadcast calls refreshState, which picks the banner variant and then calls the
 * onStateUpdated hook. Subclasses must call initStateViews after setContentView and before
 * onResume, because refreshState uses those views.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.PublishQueue;

/**
 * ******************************************
 * 类描述：显示动态的发布状态
 * <p>
 * ******************************************
 */

public class DynamicShowStateActivity extends BaseActivity {


    private LinearLayout notifyLayout;//发布状态提示栏，点击进入上传状态界面
    private ImageView failedIcon;//发布失败图标
    private TextView stateText;//显示动态的状态

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the action registered in onResume.
            if (intent.getAction().equals(Strings.text(""))) {
                refreshState();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Strings.text(""));
        registerReceiver(stateReceiver, filter);
        // Refreshes at once, because broadcasts sent while the screen was paused were not
        // received.
        refreshState();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    protected void initStateViews() {
        notifyLayout = (LinearLayout) findViewById(R.id.dynamic_publish_status_notifi);
        failedIcon = (ImageView) findViewById(R.id.dynamic_publish_failed_icon);
        stateText = (TextView) findViewById(R.id.dynamic_publish_state_tx);

        // Tapping the banner opens DynamicUploadStateActivity.
        notifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DynamicShowStateActivity.this,
                        DynamicUploadStateActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * 改变状态
     */
    private void checkDateChange() {
        // Shows the banner without the failure icon.
        notifyLayout.setVisibility(View.VISIBLE);
        failedIcon.setVisibility(View.GONE);
        stateText.setText(Strings.text(""));
    }


    private void showFailedState() {
        notifyLayout.setVisibility(View.VISIBLE);
        failedIcon.setVisibility(View.VISIBLE);
        stateText.setText(Strings.text(""));
    }

    protected void hideNotification() {
        notifyLayout.setVisibility(View.GONE);
    }

    public void refreshState() {
        // A null or empty queue hides the banner. Otherwise any entry whose getPrivacy() is 0
        // gives the plain banner, and only a queue with no such entry gives the failure banner.
        // For privacy values 1, 0, 2 the loop stops at the second entry.
        if (PublishQueue.pendingPublishes == null || PublishQueue.pendingPublishes.isEmpty()) {
            hideNotification();
        } else {
            boolean hasReady = false;
            for (PublishStateBean p : PublishQueue.pendingPublishes) {
                if (p.getPrivacy() == 0) {
                    hasReady = true;
                    break;
                }
            }
            if (hasReady) {
                checkDateChange();
            } else {
                showFailedState();
            }
        }
        // Runs after every refresh, whether the banner was hidden or shown.
        onStateUpdated();
    }

    /**
     * 当前状态被更新
     */
    protected void onStateUpdated() {
    }

}
