/*
 * Pages through nearby users for a list screen by overriding PageListFragment hooks.
 * createRequester turns a cursor and the current user's sex into a request, and parsePage turns
 * each response into a page of User objects. initViews adds a clickable header above the list, and
 * onLoadStart shows or hides it from app-wide profile and config state each time it runs. onResume
 * refreshes the list once whenever a stored boolean flag is found set, clearing the flag first.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.nearby;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventHelper;
import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.listener.ThrottleClickListener;
import frame.page.PageListFragment;
import frame.util.PrefsStore;

/**
 * The suppression covers the constructor with arguments. The system only uses the no-argument one
 * when it recreates a fragment, so the adapter and request type passed here are not supplied again
 * on recreation.
 */
@SuppressLint("ValidFragment")
public class NearbyListFragment extends PageListFragment<User> implements View.OnClickListener {


    private View headerView;
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    /**
     * Holds the most recently parsed page; every parsePage call replaces it.
     */
    private PageList<User> userPage;

    public NearbyListFragment() {
        super();
    }

    public NearbyListFragment(BasePageAdapter<User> adapter, String requestType) {
        super(adapter, requestType);
    }

    @Override
    public int getListId() {
        return R.id.nearby_lv;
    }

    @Override
    public int getTitleId() {
        return R.id.nearby_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_nearby_listview;
    }

    @Override
    public HttpRequest createRequester(String cursor) {
        // With no current user the value defaults to 2, which the mapping below passes through
        // unchanged; a null sex from an existing user also ends up as 2.
        Integer sexType =
                MyApplication.currentUser == null ? Integer.valueOf(2) : MyApplication.currentUser.getSex();
        // swap 0 and 1, anything else becomes 2
        Integer hisSex = sexType != null && sexType.intValue() == 0 ? Integer.valueOf(1)
                : sexType != null && sexType.intValue() == 1 ? Integer.valueOf(0) : Integer.valueOf(2);
        // The cursor must parse as a long, or Long.parseLong throws NumberFormatException. For
        // example, a current sex of 0 sends 1, and a missing user sends 2. The last argument is
        // always 0.
        return ApiRequests.buildNearbyUsersRequest(Long.parseLong(cursor), hisSex.intValue(), 0);
    }


    @Override
    public PageList<User> parsePage(ResponseWrapper response) {
        userPage = JsonBeanParser.parseUserPageWithCount(response.getJson());
        return userPage;
    }


    @Override
    public void initViews() {
        super.initViews();
        // Inflated without a parent. This runs after super.initViews, and listView is used further
        // down to attach the header.
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.yh_nearby_main_header_layout, null);


        headerLayout = (RelativeLayout) headerView.findViewById(R.id.yh_nearby_main_header_rl);
        headerImage = (ImageView) headerView.findViewById(R.id.yh_nearby_main_header_iv);


        // Header clicks reach this fragment's onClick through a ThrottleClickListener built with a
        // value of 1000.
        headerLayout.setOnClickListener(new ThrottleClickListener(this, 1000));
        listView.addHeaderView(headerView);
    }


    @Override
    public void onLoadStart() {
        super.onLoadStart();

        // All three conditions must hold for the header to show. Short-circuit evaluation means
        // userConfig is only read after the profile check and the config flag check both pass, and
        // a header state of 0 hides the header.
        headerLayout
                .setVisibility(MyApplication.hasValidProfile()
                        && MyApplication.isConfigFlagSet()
                        && MyApplication.userConfig.getHeaderState() != 0 ? View.VISIBLE
                        : View.GONE);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.yh_nearby_main_header_rl:
                // The event is logged before the host activity is asked to register its receiver.
                // The cast requires the fragment to sit in a NearbyActivity and throws
                // ClassCastException otherwise.
                EventHelper.logEventAd();
                ((NearbyActivity) getActivity()).ensureReceiverRegistered();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set back to false before the refresh, so each time it is set the list
        // refreshes once, on the next resume only.
        if (PrefsStore.getBoolean(Strings.text(""))) {
            PrefsStore.putBoolean(Strings.text(""),
                    false);
            listView.refresh();
        }
    }

}
