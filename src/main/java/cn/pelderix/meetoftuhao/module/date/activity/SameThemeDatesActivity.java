/*
 * Shows the appointments that match a theme passed in the intent, hosted in a list fragment, with
 * a panel that slides down to pick a sex filter. The top bar's right icon opens the panel. The
 * finish text saves the checked radio into preferences and posts message 30, which hands the
 * stored code to the fragment and refreshes its list. floatShown records whether the panel is open
 * and decides what the back key, the left button and a background tap do. Filter codes are 2 for
 * all, 1 for male and 0 for female, stored under sexKey.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TopMainBar;
import cn.pelderix.meetoftuhao.module.date.datelist.AppointmentPageFragment;
import cn.pelderix.meetoftuhao.module.date.adapter.PushListDateAdapter;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.util.PrefsStore;

/**
 * @description 同兴趣列表
 */
public class SameThemeDatesActivity extends BaseActivity {
    private PushListDateAdapter adapter;
    private PageList<AppointmentMessage> pageList;
    private AppointmentPageFragment dateFragment;
    private android.support.v4.app.FragmentTransaction transaction;

    private String theme;

    private TopMainBar topBar;

    private RelativeLayout overflowFloat, overflowFloatBg;
    private LinearLayout selectLayout;
    private RadioGroup sexGroup;
    private RadioButton allRadio, maleRadio, femaleRadio;

    /**
     * Preference key for the filter code; onCreate, restoreSex and message 30 read it, and saveSex
     * writes it.
     */
    private String sexKey = Strings.text("");

    private Animation showAnim, hideAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dates_same_theme);

        theme = getIntent().getStringExtra(Strings.text(""));

        // Must run before initList reads the filter, because it builds the top bar and calls
        // initViews, which restores the radio selection.
        checkDateChange();

        // With nothing stored, the filter falls back to defaultSex, 2 (all).
        initList(PrefsStore.getInt(sexKey, defaultSex));
    }

    /**
     * Builds a fresh empty page list and adapter, gives both to a new fragment and swaps it into
     * the container; the commit is queued, not run at once. Message 30 calls this only when no
     * fragment exists yet.
     */
    private void initList(int sex) {
        pageList = new PageList<AppointmentMessage>();
        adapter = new PushListDateAdapter(getActivity(),
                pageList, Strings.text("") + theme);
        dateFragment = new AppointmentPageFragment(adapter,
                Strings.text("") + theme, theme, sex);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.date_sameTheme_cont_rl,
                dateFragment);
        transaction.commit();
    }

    /**
     * Sets up the top bar: title shown, tabs hidden, and the create-date icon reused as the filter
     * button. Its three clickable parts share clickListener, and showFloat and dismissFloat later
     * swap the icon with finishText.
     */
    void checkDateChange() {
        topBar = new TopMainBar(getActivity(), findViewById(R.id.yh_top));
        topBar.centerText.setText(Strings.text(""));
        topBar.centerText.setVisibility(View.VISIBLE);
        topBar.tabGroup.setVisibility(View.GONE);
        topBar.rightLayout.setVisibility(View.VISIBLE);
        topBar.leftLayout.setVisibility(View.VISIBLE);
        topBar.createDateImage.setVisibility(View.VISIBLE);
        topBar.createDateImage.setImageResource(R.drawable.btn_bar_icon_default_normal);
        topBar.finishText.setText(Strings.text(""));

        topBar.leftLayout.setOnClickListener(clickListener);
        topBar.createDateImage.setOnClickListener(clickListener);
        topBar.finishText.setOnClickListener(clickListener);
        initViews();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // While the panel is open, any key only closes it and returns false without reaching the
        // base class.
        if (floatShown) {
            dismissFloat(selectLayout);// anim
            return false;
        }
        return super.handleKeyDown(keyCode, event);
    }

    private void initViews() {
        overflowFloat = (RelativeLayout) findViewById(R.id.same_theme_overflow_float_rl);
        overflowFloatBg = (RelativeLayout) findViewById(R.id.same_theme_overflow_float_bg_rl);
        selectLayout = (LinearLayout) findViewById(R.id.same_theme_select_ll);
        sexGroup = (RadioGroup) findViewById(R.id.same_theme_float_sex_rg);
        allRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_all_rb);
        maleRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_male_rb);
        femaleRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_female_rb);

        // Checks the radio that matches the stored code before the panel is ever shown.
        restoreSex();

        overflowFloatBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatShown) {
                    dismissFloat(selectLayout);
                }
            }
        });
        // Setting even a null listener makes the view clickable, so touches on the panel are
        // consumed by it rather than passing on.
        selectLayout.setOnClickListener(null);

        initAnimations();
    }

    private void initAnimations() {
        // Slides down from one parent height above to its resting place in 200 ms.
        showAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        showAnim.setDuration(200);

        // Slides back up by one parent height in 150 ms.
        hideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f);
        hideAnim.setDuration(150);
        // The container is hidden only when the slide-out ends, so it stays visible while the
        // panel moves up.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overflowFloat.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the container visible before animating, so the slide-in can be seen, and shows
     * finishText in place of the icon.
     */
    void showFloat(View listView) {
        floatShown = true;
        topBar.finishText.setVisibility(View.VISIBLE);
        topBar.createDateImage.setVisibility(View.GONE);
        overflowFloat.setVisibility(View.VISIBLE);
        listView.startAnimation(showAnim);
    }

    /**
     * Clears the flag at once, though the container stays visible until hideAnim finishes.
     */
    public void dismissFloat(View listView) {
        floatShown = false;
        topBar.finishText.setVisibility(View.GONE);
        topBar.createDateImage.setVisibility(View.VISIBLE);
        listView.startAnimation(hideAnim);
    }

    /**
     * Reverse of saveSex: 2 checks all, 1 checks male, and any other value checks female.
     */
    private void restoreSex() {
        int sex = PrefsStore.getInt(sexKey, defaultSex);
        if (sex == 2) {
            allRadio.setChecked(true);
        } else if (sex == 1) {
            maleRadio.setChecked(true);
        } else {
            femaleRadio.setChecked(true);
        }
    }

    /**
     * Maps the checked radio to its code; with nothing checked (id -1) the default branch stores
     * 2.
     */
    public void saveSex() {
        int sex;
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.same_theme_float_sex_all_rb:
                sex = 2;
                break;
            case R.id.same_theme_float_sex_male_rb:
                sex = 1;
                break;
            case R.id.same_theme_float_sex_female_rb:
                sex = 0;
                break;
            default:
                sex = 2;
                break;
        }
        PrefsStore.put(sexKey, sex);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The icon only opens a closed panel; the left button closes an open panel or else
            // leaves the screen.
            switch (v.getId()) {
                case R.id.top_main_cratedate_img:
                    if (!floatShown) {
                        showFloat(selectLayout);
                    }
                    break;

                case R.id.top_main_left_ll:
                    if (floatShown) {
                        dismissFloat(selectLayout);
                    } else {
                        finish();
                    }
                    break;

                case R.id.top_main_finish_tx:
                    // 完成 查找志趣相投
                    if (floatShown) {
                        dismissFloat(selectLayout);
                        saveSex();
                        // Queued on the main thread, so it runs after this click returns, when
                        // saveSex has already stored the new code.
                        messageHandler.obtainMessage(30).sendToTarget();
                    }
                    break;
            }
        }
    };

    private boolean floatShown = false;

    /**
     * Message 11 opens the user's home page and 30 reloads the list with the saved filter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {// 查看个人信息
                    User u = (User) msg.obj;
                    // Compares the unboxed values, because == on two Long objects compares
                    // references.
                    if (u.getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
                        jumpTo(MeHomeActivity.class);
                    } else {
                        // Stores the other user's id in preferences before the jump, where the
                        // next screen can read it.
                        PrefsStore.put(Strings.text(""), u.getVipId().longValue());
                        jumpTo(OthersHomeActivity.class);
                    }
                    break;

                }

                case 30://根据选择查找
                    // The fragment receives the stored filter code through setPageIndex; then
                    // refresh reloads the list.
                    if (dateFragment != null) {
                        dateFragment.setPageIndex(PrefsStore.getInt(sexKey, defaultSex));
                        dateFragment.listView.refresh();
                    } else {
                        initList(defaultSex);
                    }
                    break;
            }
        }
    };

    /**
     * 2 means no sex filter (all).
     */
    private int defaultSex = 2;


}
