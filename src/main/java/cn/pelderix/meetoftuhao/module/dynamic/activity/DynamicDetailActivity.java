/*
 * Shows a swipeable pager of dynamic entries passed in through the intent, starting at the
 * requested position. Any video playing in the shared VideoCache is paused when the page changes
 * or the screen pauses. Completion can come from two places: a what-1 message posted to the
 * handler given to the adapter, or a matching result from a launched screen. Either one sets
 * resultOk, so finish reports RESULT_OK to the caller.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicFragmentAdapter;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.VideoCache;

import java.util.ArrayList;

/**
 * ******************************************
 * 类描述：动态详细界面
 * <p>
 * ******************************************
 */

public class DynamicDetailActivity extends BaseActivity {


    ViewPager viewPager;//显示详细动态的界面

    ArrayList<Dynamic> dynamics;//动态数据

    DynamicFragmentAdapter adapter;//适配数据

    private boolean resultOk = false;//是否完成

    private final int requestCode = 200;//请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_detail);
        // Both shared fields are reset on every creation, so nothing an earlier screen left in
        // them carries into this one.
        MyApplication.dynamicCache = null;
        MyApplication.dynamic = null;
        viewPager = (ViewPager) findViewById(R.id.dynamic_detail_viewpage);
        // The unchecked cast relies on the sender putting an ArrayList of Dynamic under this key;
        // a missing position defaults to the first page.
        dynamics = (ArrayList<Dynamic>) getIntent().getSerializableExtra(Strings.text("dynamics"));
        int pos = getIntent().getIntExtra(Strings.text("position"), 0);
        adapter = new DynamicFragmentAdapter(this, dynamics, handler);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When a new page settles, only the video registered as current is paused, and
                // only if it is playing.
                if (VideoCache.currentVideo != null && VideoCache.currentVideo.isPlaying())
                    VideoCache.currentVideo.pause();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 接收界面发送过来的消息，
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message stateMsg) {
            // Codes other than 1 are ignored.
            switch (stateMsg.what) {
                case 1:
                    resultOk = true;//完成
                    break;
            }
        }

        ;
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent for later getIntent calls; the pager built in onCreate is not
        // rebuilt from it.
        setIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (VideoCache.currentVideo != null)
            VideoCache.currentVideo.pause();
    }


    @Override
    public void onActivityResult(int request, int resultCode, Intent intent) {
        super.onActivityResult(request, resultCode, intent);
        // Counts only a RESULT_OK answer to request code 200 whose boolean extra is true; the
        // adapter then reloads its pages.
        if (resultCode == RESULT_OK && request == requestCode) {
            if (intent != null
                    && intent.getBooleanExtra(Strings.text(""),
                    false)) {
                resultOk = true;
                if (adapter != null)
                    adapter.refresh();

            }
        }

    }


    @Override
    public void finish() {
        // Without the flag no result is set, so the caller receives the default RESULT_CANCELED.
        if (resultOk)
            setResult(RESULT_OK);

        super.finish();
    }


}
