/*
 * Shows a paged, pull-to-refresh list of WantGo entries for one user, defaulting to the signed-in
 * user. onCreate requires a current user, wires the RefreshListView and adapter, shows any cached
 * list for the signed-in user, then asks for page 1 after 500 ms. Every reply comes back through
 * onSuccess2. Request code 444 (refresh) replaces the list and 445 (load more) appends to it,
 * while handlePaging moves the shared page counter. A tapped row reaches the handler, which opens
 * the detail screen, and onResume drops a row whose index was left in preferences.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.user.adapter.WantGoAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.JsonParser;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.view.RefreshListView;

import java.util.Vector;

import org.json.JSONObject;

public class WantGoActivity extends BaseActivity {
    private LinearLayout backLayout;
    private RefreshListView listView;
    private TextView titleView;
    private WantGoAdapter adapter;
    private TextView emptyView;
    /**
     * Cache reader, used only when the list belongs to the signed-in user; onSuccess2 writes the
     * same key through JsonParser.save.
     */
    private JsonParser<Vector<WantGo>> listCache;
    /**
     * Launch extra read in onCreate; for another user's list, 0 picks one title and any other
     * value, including the default 1, picks the other.
     */
    private int from;
    /**
     * Whose list is shown; defaults to the current VIP id when the extra is absent. Equality with
     * that id gates the cached preview, cache writes and the row removal in onResume.
     */
    private long userId;
    /**
     * Backing list handed to the adapter; onSuccess2 replaces it on refresh and appends to it on
     * load more, passing it back through adapter.setData each time.
     */
    private Vector<WantGo> wantGos = new Vector<>();
    /**
     * Row index of the last tap, taken from the handler's message.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_wantgo_main);
        if (MyApplication.currentUser == null) {
            ActivityNavigator.startActivityIfLoggedIn(getSelf(), WantGoActivity.class);
            finish();
        } else {
            // Resets the removal marker to -1 so onResume removes nothing until a new index is
            // stored.
            PrefsStore.putInt(Strings.text(""), -1);
            // Has to run before the cache load below, because it creates the adapter that setData
            // is called on.
            checkDateChange();
            initView();
            Intent intent = getIntent();
            userId = intent.getLongExtra(Strings.text(""), MyApplication.getCurrentVipId());
            from = intent.getIntExtra(Strings.text(""), 1);
            if (userId == MyApplication.getCurrentVipId()) {
                titleView.setText(Strings.text(""));
                listCache = new JsonParser<>(Vector.class);
                // The key is a prefix plus the user id, the same key written after a successful
                // refresh, so each user has a separate cache.
                wantGos = listCache.load(Strings.text("") + userId);
                if (wantGos!=null&&!wantGos.isEmpty()) {
                    adapter.setData(wantGos);
                }
            } else {
                if (from == 0) {
                    titleView.setText(Strings.text(""));
                } else {
                    titleView.setText(Strings.text(""));
                }
            }
            // The first page is fetched 500 ms later through the handler; onDestroy removes this
            // callback if the screen closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestWantGo(userId, 1, 444);
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored value other than -1 is used as a row index, only on the signed-in user's own
        // list. For example, 2 removes the third entry. The marker is then reset so the same row
        // is not removed twice.
        if (PrefsStore.getInt(Strings.text("")) != -1&&userId== MyApplication.getCurrentVipId()) {
            wantGos.remove(PrefsStore.getInt(Strings.text("")));
            adapter.setData(wantGos);
            PrefsStore.putInt(Strings.text(""), -1);
        }
    }

    /**
     * Row taps from WantGoAdapter arrive here. Message 0x6f carries the row index in arg2, and the
     * detail screen receives that entry's id as a string plus the index.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x6f:
                    position = msg.arg2;
                    startActivityWithTwoExtras(DateThemeDetailActivity.class, Strings.text(""), wantGos.get(position).getWantGoId() + "", Strings.text(""), position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the list with both refresh and load-more listeners, and builds the adapter over the
     * current wantGos with the handler, so it must run before any setData call.
     */
    private void checkDateChange() {
        listView = (RefreshListView) findViewById(R.id.wantgo_listview);
        listView.setup();
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadListener(loadMoreListener);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        adapter = new WantGoAdapter(getSelf(), wantGos, handler);
        listView.setAdapter(adapter);
    }

    /**
     * Next page for load more; starts at 1 and is reset by handlePaging from the server's page
     * number.
     */
    private int page = 1;
    /**
     * Pull-down always asks for page 1 with code 444 and closes any load-more indicator still
     * showing.
     */
    public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {//下拉刷新
        @Override
        public void onRefresh() {
            showLoadingDialog(Strings.text(""));
            listView.onLoadMoreComplete();
            requestWantGo(userId, 1, 444);
        }

    };
    /**
     * Load more asks for the page held in page with code 445 and closes any refresh indicator.
     */
    RefreshListView.OnLoadListener loadMoreListener = new RefreshListView.OnLoadListener() {//加载更多
        @Override
        public void onLoad() {
            showLoadingDialog(Strings.text(""));
            listView.onRefreshComplete();
            requestWantGo(userId, page, 445);
        }
    };

    private void requestWantGo(long userId, int page, int requestCode) {
        // The request code is also appended to the tag string, so refresh and load-more calls
        // carry distinct tags.
        ApiRequests.buildWantGoListRequest(userId,page).send(getSelf(), requestCode, Strings.text("") + requestCode);
    }

    private void handlePaging(JSONObject json) {
        // When the reply's flag is true, the next page is the reply's page number plus one, so 2
        // gives 3. When the flag is false or missing, load more is switched off.
        if (json.optBoolean(Strings.text(""),false)) {
            page = json.optInt(Strings.text("")) + 1;
            listView.setOnLoadListener(loadMoreListener);
        } else {
            listView.setCanLoadMore(false);
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        dismissDialog();
        JSONObject json = response.getJson();
        // Status 0 means success; any other value shows the reply's message as a toast and leaves
        // the list as it was.
        if (json.optInt(Strings.text("")) == 0) {
            if (requestCode == 444) {
                handlePaging(json);
                listView.onRefreshComplete();
                // A refresh swaps in a freshly parsed Vector. Only this branch updates the empty
                // view and, for the signed-in user, rewrites the cache.
                wantGos = JsonBeanParser.parseWantGoList(json);
                adapter.setData(wantGos);
                updateEmptyView(wantGos);
                if (userId == MyApplication.getCurrentVipId()) {
                    JsonParser.save(Strings.text("") + userId,wantGos);
                }
            } else if (requestCode == 445) {
                handlePaging(json);
                listView.onLoadMoreComplete();
                Vector<WantGo>beans = JsonBeanParser.parseWantGoList(json);
                // Load more appends the parsed page to the existing list rather than replacing it.
                wantGos.addAll(beans);
                adapter.setData(wantGos);
            }
        }else{
            showToast2(json.optString(Strings.text(""))+"");
        }
    }

    /**
     * The parameter shadows the field; the empty text shows when the list has no entries and is
     * hidden otherwise.
     */
    private void updateEmptyView(Vector<WantGo> wantGos) {
        if (wantGos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText(Strings.text(""));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.wantgo_top_title_tx);
        backLayout = (LinearLayout) findViewById(R.id.wantgo_top_back_ly);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.wantgo_lv_nullTx);
    }

    @Override
    public void onProgress(int requestCode) {
        // Closes both list indicators whenever the base reports progress, whatever the request
        // code.
        super.onProgress(requestCode);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending first-page request and any queued tap message so neither runs after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
