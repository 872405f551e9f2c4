/*
 * Shows the list of date themes in a pull-to-refresh list. It first fills the list from a locally
 * cached ThemeList and then asks the server for the first page. Replies reach onSuccess2 keyed by
 * request code: 21 replaces the whole list and rewrites the cache, and 22 appends another page.
 * Both then update the adapter and switch load-more according to the reply's hasMore flag. Tapping
 * a theme reaches the fragment as a message on its Handler, which clears the host's selected
 * position and opens a theme screen. The host activity must be a DateListActivity that also
 * implements PositionCallback.
 */
package cn.pelderix.meetoftuhao.module.date.datelist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.ThemeList;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.date.adapter.ThemeListAdapter;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import frame.util.JsonParser;
import frame.util.Logger;
import frame.http.model.ResponseWrapper;
import frame.view.RefreshListView;

import org.json.JSONObject;

public class DateListFragment2 extends BaseFragment {

    /**
     * The host activity, set in onAttach. initListView uses its scrollListener, so onAttach must
     * have run before the views are built.
     */
    private DateListActivity activity;
    public RefreshListView listView;
    private TextView emptyTextView;

    /**
     * Starts empty so the adapter built in initViews has a list before the cache or the network
     * fills it. A refresh replaces this object, and load-more appends to its themes in place.
     */
    private ThemeList themeList = new ThemeList();
    private ThemeListAdapter adapter;

    private View rootView;
    private JsonParser<ThemeList> themeCache;
    private PositionCallback callback;

    /**
     * Implemented by the host activity. The handler calls selectPosition(-1) before it opens a
     * theme.
     */
    public interface PositionCallback {
        void selectPosition(int position);
    }


    /**
     * This handler is given to the adapter in initViews. It acts only on what == 666 and casts
     * msg.obj to a DateTheme. Hot themes open SingleThemeActivity and all others open
     * DateThemeDetailActivity; both receive the theme id as a string extra.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    callback.selectPosition(-1);
                    DateTheme theme = (DateTheme) msg.obj;
                    Long themeId = theme.getThemeId();
                    if (theme.getHot()) {
                        startActivityWithExtra(SingleThemeActivity.class, Strings.text(""), themeId + "");
                    } else {
                        startActivityWithExtra(DateThemeDetailActivity.class, Strings.text(""), themeId + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The category goes into the arguments bundle, which lets it survive the framework recreating
     * the fragment through its no-argument constructor.
     */
    public static DateListFragment2 newInstance(int catagory) {
        Bundle args = new Bundle();
        args.putInt(Strings.text(""), catagory);

        DateListFragment2 fragment = new DateListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host is not a DateListActivity. The
        // PositionCallback cast below is wrapped so that its rethrown exception carries the
        // activity's description.
        this.activity = (DateListActivity) activity;

        try {
            callback = (PositionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + Strings.text(""));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is built and loaded only once. Later calls return the same view with its
        // list and adapter, and they start no new load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_topics_listview, container, false);
            initViews();
            loadThemeList();
        }

        // A kept view may still be attached to its previous parent. Adding a view that already has
        // a parent throws IllegalStateException, so the view is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化UI界面
     */
    private void initViews() {

        listView = (RefreshListView) rootView.findViewById(R.id.topics_lv);
        emptyTextView = (TextView) rootView.findViewById(R.id.topics_lv_nullTx);
        emptyTextView.setText(Strings.text(""));

        initListView();

        adapter = new ThemeListAdapter(getActivity(), themeList.getThemes(), handler);
        listView.setAdapter(adapter);

    }

    /**
     * 处理列表下拉刷新 加载更多
     */
    private void initListView() {
        // Only refresh is enabled at first. updateAfterRefresh attaches the load-more listener
        // once a reply reports more pages.
        listView.init();
        listView.setOnRefreshListener(refreshListener);//刷新列表数据,监听是否有刷新回调
        listView.setOnMyScrollListener(activity.scrollListener);
        listView.setCanRefresh(true);//设置为能刷新
        listView.setCanLoadMore(false);//是否能够加载更多
        listView.setOnLoadListener(null);
    }

    /**
     * A pull-to-refresh always asks for the first page under request code 21, after closing any
     * open load-more footer. Without a network, no request is sent and the refresh header is
     * closed after 200 ms.
     */
    public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            showToast(Strings.text(""));
            listView.onLoadMoreComplete();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                ApiRequests.buildDateThemesRequest(1).send(self(), 21, Strings.text(""));
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(Strings.text(""), Strings.text(""));
                        listView.onRefreshComplete();
                    }
                }, 200);
                showCenterToast(Strings.text(""));
            }
        }
    };
    /**
     * Asks for the next page under request code 22, passing the current total from the last reply.
     * Without a network, the footer is closed after 200 ms.
     */
    RefreshListView.OnLoadMoreListener loadMoreListener = new RefreshListView.OnLoadMoreListener() {//底部加载或下一页的监听回调
        @Override
        public void onLoadMore() {
            showToast(Strings.text(""));
            listView.onRefreshComplete();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                ApiRequests.buildDateThemesRequest(themeList.getTotal()).send(self(), 22, Strings.text(""));
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadMoreComplete();
                    }
                }, 200);
                showCenterToast(Strings.text(""));
            }
        }
    };

    /**
     * 加载主题列表
     */
    protected void loadThemeList() {
        // A cached list is shown at once through the adapter. The first-page request is sent
        // whether or not the cache held anything.
        themeCache = new JsonParser<ThemeList>(ThemeList.class);
        themeList = themeCache.load(Strings.text(""));
        if (themeList != null) {
            adapter.setThemes(themeList.getThemes());
        }
        ApiRequests.buildDateThemesRequest(1).send(self(), 21, Strings.text(""));
    }


    @Override
    public void onSuccess2(ResponseWrapper response, int statusCode) {
        super.onSuccess2(response, statusCode);
        JSONObject json = response.getJson();
        switch (statusCode) {
            case 21://刷新
                // A code of 0 in the reply means success. Any other code shows the reply's message
                // text and leaves the list unchanged.
                int code = json.optInt(Strings.text(""));
                if (code == 0) {
                    themeList = JsonBeanParser.parseThemeList(response.getJson());
                    // The empty text is visible only when the fresh first page holds no themes.
                    emptyTextView.setVisibility(themeList.getThemes().isEmpty() ? View.VISIBLE : View.GONE);
                    updateAfterRefresh();
                    //cache
                    JsonParser.save(Strings.text(""), themeList);
                } else {
                    showToast(json.optString(Strings.text("")));
                }
                break;
            case 22://加载更多
                int code2 = json.optInt(Strings.text(""));
                if (code2 == 0) {
                    ThemeList temp = JsonBeanParser.parseThemeList(response.getJson());
                    // Appends the new themes to the existing list in place and copies hasMore and
                    // total from the new page. The next load-more then starts from the updated
                    // total.
                    themeList.getThemes().addAll(temp.getThemes());
                    themeList.setHasMore(temp.isHasMore());
                    themeList.setTotal(temp.getTotal());
                    updateAfterLoadMore();
                } else {
                    showToast(json.optString(Strings.text("")));
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onProgress(int count) {
        super.onProgress(count);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    /**
     * When more pages remain, the load-more listener stays attached; otherwise load-more is
     * switched off.
     */
    private void updateAfterLoadMore() {
        adapter.setThemes(themeList.getThemes());
        listView.onLoadMoreComplete();
        if (themeList.isHasMore())
            listView.setOnLoadListener(loadMoreListener);
        else
            listView.setCanLoadMore(false);
    }

    /**
     * A refresh resets load-more: it is enabled with its listener when hasMore is true and
     * disabled otherwise. Refresh is re-enabled in both cases.
     */
    private void updateAfterRefresh() {
        adapter.setThemes(themeList.getThemes());
        listView.onRefreshComplete();
        if (themeList.isHasMore()) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);//是否能够加载更多
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);

    }


    @Override
    protected void loadData() {

    }

}
