/*
 * Shows the dynamics of the user whose id is stored in PrefsStore, hosting a DynamicFragment for
 * that id under the publish-state banner inherited from DynamicShowStateActivity. With no
 * logged-in user it hands off to ActivityNavigator and finishes without building any views. The
 * publish button starts visible only when that id is the current user's own. scrollListener fades
 * the button out after a few downward scroll steps and shows it again after a few upward ones.
 * initFadeAnimation and initStateViews run in onCreate after setContentView, because the scroll
 * listener and the inherited refreshState use the fields they set.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicFragment;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.VideoCache;

import frame.util.PrefsStore;

/**
 * ******************************************
 * 类描述：个人动态
 * <p>
 * ******************************************
 */

public class DynamicMyselfActivity extends DynamicShowStateActivity {

    private LinearLayout backLayout, topLayout;//返回界面
    private RelativeLayout publishLayout;//发布动态
    private long userId;//用户id
    private FragmentTransaction transaction;//处理事务
    private DynamicFragment dynamicFragment;//显示动态的fragment

    /**
     * Time of the last accepted back-to-top tap; taps within 500 ms of it are dropped.
     */
    private long lastClickTime;//上次点击的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.currentUser == null) {
            ActivityNavigator.startActivityIfLoggedIn(getSelf(), DynamicMyselfActivity.class);
            finish();
        } else {
            MyApplication.selectedDynamic = null;
            MyApplication.dynamic = null;
            setContentView(R.layout.yh_dynamic_myself);
            // The id comes from preferences rather than the intent, and it decides both which
            // dynamics the fragment loads and whether publishing is offered.
            userId = PrefsStore.getLong(Strings.text(""));
            initViews();
            transaction = getSupportFragmentManager().beginTransaction();
            dynamicFragment = new DynamicFragment(userId);
            transaction.replace(R.id.yh_dynamic_myself_content_rl, dynamicFragment);
            transaction.commit();
            initFadeAnimation();
            initStateViews();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the fragment's list from its current data when the user comes back from another
        // screen.
        if (dynamicFragment != null && dynamicFragment.adapter != null) {
            dynamicFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 控件的页面点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yh_dynamic_myself_back_ly:
                    finish();
                    break;

                //回到顶部
                case R.id.yh_dynamic_myself_top_ly: {
                    long clickTime = System.currentTimeMillis();
                    // Example: an accepted tap at 1000 ms, then taps at 1300 and 1600. 300 is
                    // ignored and lastClickTime stays 1000, so 1600 gives 600 and scrolls.
                    // Math.abs also lets a tap through after the clock moves backwards by more
                    // than 500 ms.
                    long diff = Math.abs(clickTime - lastClickTime);
                    if (diff > 500) {
                        lastClickTime = clickTime;
                        if (dynamicFragment != null)
                            dynamicFragment.scrollToTop();
                    }
                }
                break;
                case R.id.yh_dynamic_publish_rl:
                    // A logged-out user is sent through the navigator's login path with a boolean
                    // extra; otherwise PublishDynamicActivity opens directly.
                    if (MyApplication.currentUser == null)
                        ActivityNavigator.startActivityIfLoggedInWithExtra(getSelf(),
                                DynamicMyselfActivity.class,
                                Strings.text(""), true);
                    else
                        startActivityWithExtra(PublishDynamicActivity.class,
                                Strings.text(""), Strings.text(""));
                    break;
            }
        }
    };


    /**
     * 初始化控件并设置点击事件
     */
    void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_dynamic_myself_back_ly);
        topLayout = (LinearLayout) findViewById(R.id.yh_dynamic_myself_top_ly);
        publishLayout = (RelativeLayout) findViewById(R.id.yh_dynamic_publish_rl);
        backLayout.setOnClickListener(clickListener);
        topLayout.setOnClickListener(clickListener);
        publishLayout.setOnClickListener(clickListener);
        // currentUser is non-null here because onCreate reaches initViews only in the logged-in
        // branch; on another user's page the button starts hidden.
        if (MyApplication.currentUser.getVipId() != userId)
            publishLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStateUpdated() {
        super.onStateUpdated();
        // Called by the inherited refreshState after every banner update; the fragment rebinds
        // only on the user's own page.
        if (MyApplication.currentUser.getVipId() == userId) {
            dynamicFragment.bindViews();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (VideoCache.currentVideo != null)
            VideoCache.currentVideo.pause();
        // Closes the keyboard whenever the screen leaves the foreground, after pausing any current
        // video.
        hideSoftInput();
    }


    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument checks whether any view is active for input; topLayout only
        // supplies this window's token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(topLayout.getApplicationWindowToken(), 0);
        }
    }


    /**
     * Position and on-screen top of the first visible row from the previous onScroll call,
     * compared on each call to tell the scroll direction.
     */
    private int lastFirstVisibleItem = 0;
    private int lastTopOffset = 0;
    /**
     * Whether the scroll logic currently treats the publish button as hidden.
     */
    private boolean publishHidden = false;
    /**
     * Net count of direction steps since the last decision: a downward step adds one, an upward
     * step subtracts one.
     */
    private int scrollDelta = 0;
    /**
     * animating is true while the fade runs; pendingShow records a show request made during it, so
     * the end callback leaves the button visible.
     */
    private boolean animating = false;
    private boolean pendingShow = false;

    /**
     * Hiding fades over 500 ms; showing is immediate, with no animation.
     */
    private void animatePublishButton(boolean hide) {
        if (hide) {
            fadeOutPublish();
        } else {
            makePublishVisible();
        }
    }

    /**
     * Sets the button and the flag together, without animation, so the scroll logic's next
     * decision starts from the real state.
     */
    public void showPublishButton() {
        publishHidden = false;
        publishLayout.setVisibility(View.VISIBLE);
    }

    public void hidePublishButton() {
        publishHidden = true;
        publishLayout.setVisibility(View.GONE);
    }

    /**
     * If a fade is running, pendingShow keeps the end callback from setting GONE, and clearing the
     * animation stops the fade.
     */
    private void makePublishVisible() {
        if (animating) {
            pendingShow = true;
            publishLayout.clearAnimation();
        }
        publishLayout.setVisibility(View.VISIBLE);
    }

    private void fadeOutPublish() {
        publishLayout.startAnimation(fadeAnimation);
    }

    private Animation fadeAnimation;

    private void initFadeAnimation() {
        // Fades from fully opaque to transparent over 500 ms; AlphaAnimation leaves visibility
        // unchanged, so the end callback sets GONE.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Starting a new fade drops any show request left over from an earlier one.
                pendingShow = false;
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (!pendingShow) {
                    publishLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Each call with movement counts one step. A new first visible position is compared by
            // position; otherwise the first row's on-screen y is compared, and a smaller y means
            // the list scrolled down. Example: three downward calls take scrollDelta to 1, 2, 3; 3
            // exceeds 2, so the count resets and scrollState is 1. If the button is shown, it
            // fades out and publishHidden becomes true.
            if (view.getChildCount() > 0) {
                View child = view.getChildAt(0);
                if (child != null) {
                    int[] location = new int[2];
                    child.getLocationOnScreen(location);
                    int scrollState = 0;
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        if (firstVisibleItem > lastFirstVisibleItem) {
                            scrollState = 1;
                            scrollDelta++;
                        } else {
                            scrollState = -1;
                            scrollDelta--;
                        }
                        lastFirstVisibleItem = firstVisibleItem;
                        // After a position change the offset is re-based on the new first row,
                        // without counting a second step.
                        lastTopOffset = location[1];
                    } else {
                        if (lastTopOffset > location[1]) {
                            scrollState = 1;
                            scrollDelta++;
                        } else if (lastTopOffset < location[1]) {
                            scrollState = -1;
                            scrollDelta--;
                        }
                        lastTopOffset = location[1];
                    }
                    // scrollDelta changes only on a counted step, so it crosses the threshold on a
                    // call whose scrollState matches the net direction.
                    if (Math.abs(scrollDelta) > 2) {
                        scrollDelta = 0;
                        if (publishHidden != (scrollState > 0)) {
                            // Passing !publishHidden fades out a shown button and shows a hidden
                            // one.
                            animatePublishButton(!publishHidden);
                            publishHidden = scrollState > 0;
                        }
                    }
                }
            }
        }
    };

}
