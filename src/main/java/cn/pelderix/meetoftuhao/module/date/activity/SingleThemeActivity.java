/*
 * Lists the places under one theme in a fragment and keeps each place's liked flag, rank and list
 * of liking users in step, editing the shared places list. The adapter reports taps through the
 * handler. Message 11 opens the detail screen for a result and remembers the row index, 12 opens
 * SameThemeDatesActivity, 13 stores the place's fields and opens InterestListActivity, and 14
 * toggles the like locally and sends a want-to-go request. onActivityResult applies a like change
 * made on the detail screen to the remembered row. Request 201 answers arrive in onSuccess2.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.adapter.HotPlaceAdapter;
import cn.pelderix.meetoftuhao.module.date.datelist.SingleThemeListFragment;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;
import frame.util.PrefsStore;
import frame.util.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 单主题列表
 */
public class SingleThemeActivity extends BaseActivity {

    /**
     * Read from the intent extra, or from saved state after recreation; onSaveInstanceState writes
     * it back.
     */
    private String themeKey;
    private SingleThemeListFragment themeFragment;
    private HotPlaceAdapter themeAdapter;
    private android.support.v4.app.FragmentTransaction transaction;
    private RelativeLayout listLayout;
    private LinearLayout backLayout;
    private ImageView backImage;

    /**
     * A single list shared with the adapter; the handler and onActivityResult edit its items in
     * place.
     */
    private PageList<HotPlace> places = new PageList<HotPlace>();

    /**
     * Request code 1 matches the detail launch in message 11. The row index stored then is read
     * back from preferences, with -1 meaning none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://详情点赞
                if (resultCode == RESULT_OK) {
                    boolean isLike = data.getBooleanExtra(Strings.text(""), false);
                    String action = "";
                    int placeIndex = PrefsStore.getInt(Strings.text(""), -1);
                    // Both -1 and an index beyond the current list size are ignored.
                    if (placeIndex != -1 && places.getItems().size() > placeIndex) {
                        HotPlace place = (HotPlace) places.getItems().get(placeIndex);
                        // An unchanged flag means nothing to update.
                        if (isLike == place.isLiked()) {
                            return;
                        }
                        // Example: detail returns liked true for row 3 of 5, which is not liked;
                        // the place is taken out, flagged, given the current user at the front and
                        // rank +1, then put back at 3.
                        places.removeItem(placeIndex);
                        place.setLiked(isLike);
                        Logger.log(Strings.text(""), isLike + "  " + placeIndex);
                        // Each branch passes the action value that updateLikers tests; that value
                        // alone decides whether the current user is added or removed.
                        if (isLike) {
                            action = Strings.text("");
                            Logger.log(Strings.text(""), action);
                            places.getItems().add(placeIndex, updateLikers(place, action));
                        } else {
                            action = Strings.text("");
                            Logger.log(Strings.text(""), action);
                            places.getItems().add(placeIndex, updateLikers(place, action));
                        }
                        // The page list is set again and the adapter notified so the changed row
                        // redraws.
                        themeAdapter.setPageList(places);
                        themeAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * setContentView must come before checkDateChange looks up views; the theme key must be known
     * before initThemeList builds the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeKey = getIntent().getStringExtra(Strings.text(""));
        if (themeKey == null) {
            themeKey = savedInstanceState.getString(Strings.text(""));
        }
        setContentView(R.layout.yh_date_single_theme);
        initHooks();
        checkDateChange();
        initThemeList(themeKey);
    }

    /**
     * Turns the action into a want-to-go request for the place with flag 1 or 0; any other action
     * sends nothing. Id 201 routes the answer to onSuccess2.
     */
    protected void sendFollow(String action, long placeId) {
        if (Strings.text("").equals(action)) {
            ApiRequests.buildWantToGoRequest(placeId, 1)
                    .send(getActivity(), 201);
        } else if (Strings.text("").equals(action)) {
            ApiRequests.buildWantToGoRequest(placeId, 0)
                    .send(getActivity(), 201);
        }
    }

    /**
     * Edits the place's own user list and rank and returns the same object. One action removes the
     * first user whose vip id equals the current user's and lowers rank; the other puts the
     * current user first and raises rank. Example: rank 7, users [A, me, B] becomes [A, B] with
     * rank 6.
     */
    protected HotPlace updateLikers(HotPlace place, String action) {
        List<User> users = place.getUsers();

        if (Strings.text("").equals(action)) {
            for (int i = 0; i < users.size(); i++) {
                if (MyApplication.currentUser.getVipId().longValue() == users.get(i).getVipId().longValue()) {
                    // Stopping right after the removal keeps the loop from reading past the
                    // shortened list.
                    users.remove(i);
                    place.setRank(place.getRank() - 1);
                    Logger.log(Strings.text(""), Strings.text("") + users.size());
                    break;
                }
            }
        } else if (Strings.text("").equals(action)) {
            users.add(0, MyApplication.currentUser);
            place.setRank(place.getRank() + 1);
        }
        place.setUsers(users);
        return place;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Strings.text(""), themeKey);
    }

    /**
     * The parameter goes to the fragment while the field is joined into the strings; from onCreate
     * both hold the same value.
     */
    private void initThemeList(String themeKey) {
        themeAdapter = new HotPlaceAdapter(getActivity(), places, handler,
                Strings.text("") + this.themeKey);
        themeFragment = new SingleThemeListFragment(themeAdapter, themeKey,
                Strings.text("") + this.themeKey);

        transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.yh_date_theme_single_lv_rl,
                themeFragment);
        // Lets the commit go through even after state has been saved, at the cost that the change
        // can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only the back layout gets a listener; the other two views are just stored.
     */
    private void checkDateChange() {
        listLayout = (RelativeLayout) findViewById(R.id.yh_date_theme_single_lv_rl);
        backImage = (ImageView) findViewById(R.id.yh_date_theme_single_back_img);
        backLayout = (LinearLayout) findViewById(R.id.yh_date_theme_single_back_ll);
        backLayout.setOnClickListener(backListener);
    }

    private void initHooks() {
    }

    private BackClickListener backListener = new BackClickListener();

    @Override
    public void onSuccess2(ResponseWrapper data, int requestId) {
        JSONObject obj = data.getJson();
        switch (requestId) {
            case 201:
                dismissLoading();
                // A status of 0 is only logged; otherwise the response's message text is shown as
                // a toast.
                if (obj.optInt(Strings.text("")) == 0) {
                    Logger.log(Strings.text(""), Strings.text(""));
                } else {
                    showToast(obj.optString(Strings.text("")));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Finishes the screen only for the back layout; other ids do nothing.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.yh_date_theme_single_back_ll:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private Handler handler = new Handler() {

        // Holds the id from the last message that set it.
        private String themeId;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {
                    themeId = (String) msg.obj;
                    int index = msg.arg1;
                    // The row index goes to preferences so onActivityResult can find the row
                    // again.
                    PrefsStore.put(Strings.text(""), index);
                    Intent intent = new Intent(getActivity(), DateThemeDetailActivity.class);
                    intent.putExtra(Strings.text(""), themeId);
                    startActivityForResult(intent, 1);
                    break;
                }

                case 12: {// 同兴趣人列表
                    themeId = (String) msg.obj;
                    openActivity(SameThemeDatesActivity.class, Strings.text(""), themeId);
                    break;
                }

                case 13: {
                    HotPlace h = (HotPlace) msg.obj;
                    // Id, name, address and cover are put into preferences for
                    // InterestListActivity to read.
                    themeId = h.getId() + "";
                    PrefsStore.put(Strings.text(""), themeId);
                    PrefsStore.put(Strings.text(""), h.getName());
                    PrefsStore.put(Strings.text(""), h.getAddress());
                    PrefsStore.put(Strings.text(""), h.getCover());

                    openActivity(InterestListActivity.class);
                    break;
                }

                case 14: {
                    // With no logged-in user, it hands off to ActivityNavigator and returns before
                    // any like state changes.
                    if (MyApplication.currentUser == null) {
                        ActivityNavigator.startActivityIfLoggedInWithExtra(getActivity(), SingleThemeActivity.class, Strings.text(""), true);
                        return;
                    }
                    int index = msg.arg1;
                    HotPlace place = (HotPlace) msg.obj;
                    String action;
                    // The flag is toggled first, and the chosen action carries the direction to
                    // updateLikers and sendFollow. Example: liked at rank 4 becomes not liked, the
                    // current user is removed, and rank becomes 3.
                    if (place.isLiked()) {
                        place.setLiked(false);
                        action = Strings.text("");
                    } else {
                        place.setLiked(true);
                        action = Strings.text("");
                    }
                    Logger.log(Strings.text(""), Strings.text(""));
                    // The updated place goes back in at the same index so the row keeps its
                    // position.
                    places.removeItem(index);
                    places.getItems().add(index, updateLikers(place, action));
                    themeAdapter.setPageList(places);
                    themeAdapter.notifyDataSetChanged();
                    // The list changes before the server answers; onSuccess2 only logs or shows
                    // the returned message.
                    sendFollow(action, place.getId());

                    break;
                }
            }
        }
    };
}
