/*
 * Shows the detail of one date theme: a header with cover image, participants and "want to go"
 * count, a sectioned content list, and a bottom bar for creating a date or toggling collection.
 * The theme id comes from the launching intent, or from the saved state when the activity is
 * recreated. loadData first shows a locally cached copy, then always requests fresh detail with
 * token 211. onComplete parses and caches that response into the theme field, and onSuccess2
 * redraws from it. Toggle requests use token 201 and update the header count and collect icon, and
 * messageHandler, which is also handed to the header, routes the user actions.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.DateThemeDetail;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.adapter.LongContentAdapter;
import cn.pelderix.meetoftuhao.module.date.view.DateThemeDetailHeader;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.DetailListView;

import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DateThemeDetailActivity extends BaseActivity {


    private DateThemeDetail theme; // 当前主题
    private LongContentAdapter themeAdapter; // 数据适配器
    private JsonParser<DateThemeDetail> themeLoader;
    /**
     * Bottom bar state; checkDateChange acts only when this is 2 and then resets it to 1.
     */
    private int pageState = 1; // 底部栏状态
    /**
     * Cover height scaled from screen width in the ratio 312:720, e.g. a 1080-pixel-wide screen
     * gives 1080 * 312 / 720 = 468.
     */
    private int imageHeight; // 封面图片高度
    private int mapButtonWidth; // 地图按钮宽度
    private String themeId; // 主题id
    private float touchDownX; // 按下时X坐标
    private float touchDownY; // 按下时Y坐标
    private float touchMoveX; // 移动时X坐标
    private float touchMoveY; // 移动时Y坐标
    /**
     * Direction of the pending toggle request, 1 for collect and 0 for uncollect; kept so
     * onSuccess2 knows which way the 201 response went.
     */
    private Integer selectedState; // 选择状态
    /**
     * Position passed in by the opener; after a successful toggle it is written to preferences,
     * unless it is -1.
     */
    private int listIndex; // 列表位置，-1表示无

    private DateThemeDetailHeader headerView; // 头部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras give -1 for the list position and null for the theme id.
        listIndex = getIntent().getIntExtra(Strings.text(""), -1);
        themeId = getIntent().getStringExtra(Strings.text(""));
        // Falls back to the id stored by onSaveInstanceState when the intent carries none.
        if (themeId == null)
            themeId = savedInstanceState.getString(Strings.text(""));

        setContentView(R.layout.yh_date_theme_detail_list);

        DensityScale di = MyApplication.deviceInfo;
        // Integer math multiplies before dividing, so precision is lost only once.
        imageHeight = di.width * 312 / 720;
        // Computed before initViews, which applies it to the map button's layout width.
        mapButtonWidth = di.toPixels(89);

        // Order matters: initListView needs listView from initViews, and loadData needs headerView
        // and themeAdapter from initListView because fillViews writes into the header.
        initViews();

        initListView(); // 初始化listView控件
        bindClickListeners(); // 绑定了点击事件
        loadData(); // 读取缓存并请求当前themeId对应的数据

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the id under the key onCreate reads when the intent has no id.
        savedInstanceState.putString(Strings.text(""), themeId);
    }

    private LinearLayout backLayout;
    private RelativeLayout topClickLayout;
    private TextView topTextView;
    private RelativeLayout mapButton;
    private DetailListView listView;
    private RelativeLayout createDateLayout;

    private LinearLayout bottomLayout;
    private LinearLayout wantGoLayout;
    private ImageView wantGoImage;

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_theme_detail_back_ly); // 后退按钮
        topClickLayout = (RelativeLayout) findViewById(R.id.yh_theme_detail_topclick_rl); // 最上面一条
        topTextView = (TextView) findViewById(R.id.yh_theme_detail_top_tx);
        mapButton = (RelativeLayout) findViewById(R.id.yh_theme_detail_map_btn);
        // Width is set on the layout params before the first layout pass, so no requestLayout is
        // needed.
        mapButton.getLayoutParams().width = mapButtonWidth;
        listView = (DetailListView) findViewById(R.id.yh_theme_detail_listview); // 主题详情页面的listView
        createDateLayout = (RelativeLayout) findViewById(R.id.yh_theme_detail_create_date_rl);

        bottomLayout = (LinearLayout) findViewById(R.id.yh_theme_detail_bottom_ll);
        wantGoLayout = (LinearLayout) findViewById(R.id.yh_theme_detail_wantgo_ll);
        wantGoImage = (ImageView) findViewById(R.id.yh_theme_detail_wantgo_img);
    }

    private void initListView() {
        // The header receives messageHandler so it can post actions back to this activity.
        headerView = new DateThemeDetailHeader(this, messageHandler); // 头布局
        // Added before setAdapter, since older ListView versions reject header views added after
        // an adapter is set.
        listView.addHeaderView(headerView.rootView); // 设置头布局
        // Starts empty; loadData and onSuccess2 later replace the items with the theme's sections.
        List<LongContentSection> items = new ArrayList<LongContentSection>();
        themeAdapter = new LongContentAdapter(this, items);
        if (MyApplication.userConfig != null && MyApplication.userConfig.getVipId()) {
            listView.setAdapter(null);
        } else {
            listView.setAdapter(this.themeAdapter);
        }
        listView.setCanLoadMore(false); // false表示不想加载更多
        listView.setCanRefresh(false); // false表示不想继续刷新
        listView.setOnRefreshListener(null); // 刷新处理器为null
        listView.setOnLoadListener(null); // 加载处理器为null
        // Records the down point and the latest move point, and on release treats a downward drag
        // of more than 25 pixels as a request to show the bottom bar again. E.g. down at y=100 and
        // last move at y=140 gives 40 > 25, so checkDateChange runs.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 点击
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        touchMoveX = event.getX(); // 移动的位置，实时更新
                        touchMoveY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP: // 抬起
                        if (touchMoveY - touchDownY > 0
                                && Math.abs(touchMoveY - touchDownY) > 25) // 手向下滑，差的绝对值大于25时
                            checkDateChange();
                        else if (touchMoveY - touchDownY < 0
                                && Math.abs(touchMoveY - touchDownY) > 25) { // 手向上滑，差的绝对值大于25时

                        }
                        break;
                }
                // Returning false leaves the event to the list, so scrolling still works.
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the bottom bar extra read
        // in fillViews, see the newest one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() { // 当Activity被屏幕遮挡或者不再前台时执行
        super.onPause();
    }

    /**
     * Shows the bottom bar again only if it is hidden and pageState is 2, then marks it shown.
     */
    public void checkDateChange() { // 重新显示底部栏
        if (pageState == 2 && bottomLayout != null
                && bottomLayout.getVisibility() == View.GONE) {
            pageState = 1;

            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(clickListener); // 后退监听
        topClickLayout.setOnClickListener(clickListener); // 顶部栏监听
        mapButton.setOnClickListener(clickListener); // 地图按钮监听
        createDateLayout.setOnClickListener(clickListener); // 创建约会监听
        wantGoLayout.setOnClickListener(clickListener); // 想去的地方监听
    }

    /**
     * The cached theme, keyed by a prefix plus themeId, is drawn at once so the page is not blank
     * while requestDetail runs; the network request is sent whether or not a cache hit occurred.
     */
    private void loadData() { // 加载数据
        themeLoader = new JsonParser<DateThemeDetail>(DateThemeDetail.class);
        theme = themeLoader.get(Strings.text("") + themeId);
        if (theme != null) {
            fillViews(); // 从数据中更新view
            themeAdapter.setItems(theme.getSections());
        }
        requestDetail();
    }

    /**
     * The tag set here is what clickListener compares to pick the toggle direction, so image and
     * tag must always change together; requires a non-null theme.
     */
    private void updateCollectIcon() { // 更新收藏小图标
        if (theme.isCollected()) { // 主题已经被收藏
            wantGoImage.setImageResource(R.drawable.place_icon_collect);
            wantGoImage.setTag(Strings.text(""));
        } else { // 主题未被收藏
            wantGoImage.setImageResource(R.drawable.place_icon_uncollect);
            wantGoImage.setTag(Strings.text(""));
        }
    }

    private void requestDetail() { // 进行request
        showWaitDialog(Strings.text(""));
        // Long.parseLong throws NumberFormatException if themeId is not numeric; token 211 routes
        // the reply to the detail branches of onComplete and onSuccess2.
        ApiRequests.buildThemeDetailRequest(Long.parseLong(themeId)).send(this,
                211, Strings.text(""));
    }

    /**
     * Performs the automatic collection: the per-user flag is set when the create-date screen is
     * opened on an uncollected theme, so on returning here the theme is collected through message
     * 111.
     */
    @Override
    protected void onResume() { // 获得用户操作的焦点，当前页面不被阻止可见时执行
        super.onResume();

        if (MyApplication.currentUser != null) {
            // The preference key is a prefix plus the current VIP id, so each user has a separate
            // flag; it defaults to false.
            boolean isAccept = PrefsStore.getBoolean(Strings.text("")
                    + MyApplication.getCurrentVipId(), false);
            if (isAccept && theme != null) {
                if (!theme.isCollected()) {
                    messageHandler.obtainMessage(111).sendToTarget();
                }
            }
        }
    }

    /**
     * Shared message router for the header, the click listener and onResume.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: // 切换想去状态
                    selectedState = (Integer) msg.obj;
                    // Maps selectedState 1 to request type 0 and 0 to type 1; any other value
                    // keeps type 1. E.g. tapping to collect posts obj 1 and sends type 0, the same
                    // type message 111 sends.
                    int type = 1;
                    if (selectedState == 1)
                        type = 0;
                    else if (selectedState == 0)
                        type = 1;
                    showWaitDialog(Strings.text(""));
                    ApiRequests.buildWantToGoRequest(
                            Long.parseLong(DateThemeDetailActivity.this.themeId), type)
                            .send(getSelf(), 201,
                                    Strings.text(""));
                    break;
                case 11: // 用户点击头像跳转
                    User user = (User) msg.obj;
                    // A guest is sent through the login navigator instead of to a profile.
                    if (MyApplication.currentUser == null) {
                        ActivityNavigator.startActivityIfLoggedInWithExtra(getSelf(),
                                DateThemeDetailActivity.class, Strings.text(""), true);
                    } else if (user.getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
                        startActivity2(MeHomeActivity.class);
                    } else {
                        // The other user's VIP id is passed through preferences, not intent
                        // extras, before OthersHomeActivity starts.
                        PrefsStore.put(Strings.text(""), user.getVipId().longValue());
                        startActivity2(OthersHomeActivity.class);
                    }
                    break;
                case 111: // 自动收藏
                    // Sets selectedState before sending so the 201 response is handled as a
                    // collect.
                    selectedState = 1;
                    showWaitDialog(Strings.text(""));
                    ApiRequests.buildWantToGoRequest(
                            Long.parseLong(DateThemeDetailActivity.this.themeId), 0)
                            .send(getSelf(), 201,
                                    Strings.text(""));
                    break;
                case 12: // 跳转到感兴趣列表
                    // The theme id is passed through preferences before the interest list starts.
                    PrefsStore.put(Strings.text(""), themeId);
                    startActivity2(InterestListActivity.class);
                    break;
                case 16: // 地图跳转
                    // Builds the same extras as the map button in clickListener; needs theme to be
                    // loaded.
                    Intent intent = new Intent(DateThemeDetailActivity.this,
                            DateMapActivity.class);
                    intent.putExtra(Strings.text("longitude"), theme.getPrice());
                    intent.putExtra(Strings.text("latitude"),
                            theme.getOriginalPrice());
                    intent.putExtra(Strings.text("address"), theme.getLocation());
                    intent.putExtra(Strings.text("title"), theme.getTitle());
                    intent.putExtra(Strings.text("hint"),
                            Strings.text(""));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void handleRequestCode(int requestCode) {
        super.handleRequestCode(requestCode);
    }

    @Override
    public void onComplete(ResponseWrapper response, int token) { // 请求回调
        // Parses and caches the detail so the next open of this theme can draw it before the
        // network replies; the view update itself happens in onSuccess2.
        switch (token) {
            case 211:
                // optInt yields 0 when the status field is absent, so a reply without it is
                // treated as success.
                if (response.getJson().optInt(Strings.text("")) == 0) {
                    theme = JsonBeanParser.parseDateThemeDetail(response
                            .getJson());
                    JsonParser.put(Strings.text("")
                            + themeId, theme);
                    List<LongContentSection> sections = theme.getSections();
                    PrefsStore.put(Strings.text(""), theme.getTitle());
                    PrefsStore.put(
                            Strings.text(""),
                            sections.size() == 0 ? null : sections
                                    .get(0).getTitle());
                    PrefsStore.put(Strings.text(""),
                            theme.getSubtitle());
                }
                break;
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int token) {
        JSONObject json = response.getJson();
        switch (token) {
            case 211:
                // On success redraws from the theme field set in onComplete, otherwise shows the
                // server message; the wait dialog is dismissed in both cases.
                if (json.optInt(Strings.text("")) == 0) {
                    Logger.log(Strings.text(""),
                            "" + theme.getDistance());

                    fillViews(); // 添加view
                    themeAdapter.setItems(theme.getSections());
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                dismissDialog();
                break;
            case 201:
                dismissDialog();
                // Only a confirmed 201 response changes the count and the theme's collected flag;
                // the icon was already flipped optimistically by the click.
                if (json.optInt(Strings.text("")) == 0) { // 如果正常发给服务器
                    headerView.addAvatar(selectedState, MyApplication.currentUser,
                            0); // 添加头像
                    if (1 == selectedState) {
                        headerView.wantGoCount++;
                        if (theme != null)
                            theme.setCollected(true);
                    } else if (selectedState == 0) {
                        headerView.wantGoCount--;
                        if (theme != null)
                            theme.setCollected(false);
                        // Uncollecting clears the automatic-collection flag, so onResume does not
                        // collect the theme again.
                        PrefsStore.put(Strings.text("")
                                + MyApplication.getCurrentVipId(), false);
                    }
                    // Example: count 5, collect, gives 6; uncollect, gives 4; the header redraws
                    // from the new value.
                    headerView.updateWantGoCount(headerView.wantGoCount);
                    headerView.updateCollectState(selectedState);
                    if (theme != null)
                        updateCollectIcon();
                    // An uncollect stores the opener's list position and a collect stores -1;
                    // nothing is written when the page was opened without a position.
                    if (selectedState == 0 && listIndex != -1) {
                        PrefsStore.put(Strings.text(""),
                                listIndex);
                    } else if (selectedState == 1 && listIndex != -1) {
                        PrefsStore.put(Strings.text(""),
                                -1);
                    }
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
            default:
                break;
        }
    }


    View.OnClickListener noOpClickListener = new View.OnClickListener() { // 没有操作监听器

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            }
        }

    };


    /**
     * Views are told apart by comparing ids with the fields bound in initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() { // 点击监听器

        @Override
        public void onClick(View v) {

            if (v.getId() == backLayout.getId()) { // 后退按钮
                // The result must be set before finish so the opener receives the collected state.
                finishWithResult();
                finish();
            } else if (v.getId() == topClickLayout.getId()) { // 最上面一条按钮
                listView.smoothScrollToPosition(0);
            } else if (v.getId() == mapButton.getId()) {
                Intent intent = new Intent(DateThemeDetailActivity.this,
                        DateMapActivity.class);
                // Reads theme without a null check, so this path needs the theme loaded.
                intent.putExtra(Strings.text("longitude"), theme.getPrice());
                intent.putExtra(Strings.text("latitude"),
                        theme.getOriginalPrice());
                intent.putExtra(Strings.text("address"), theme.getLocation());
                intent.putExtra(Strings.text("title"), theme.getTitle());
                intent.putExtra(Strings.text("hint"),
                        Strings.text(""));
                startActivity(intent);
            } else if (v.getId() == createDateLayout.getId()) { // 创建约会界面
                // Before the theme loads, the create-date button does nothing.
                if (theme != null) {
                    PrefsStore.put(Strings.text(""), "" + themeId);
                    PrefsStore.put(Strings.text(""), theme.getTitle());
                    // Prices are passed as strings, and a null price stays null instead of
                    // becoming the text "null".
                    PrefsStore.put(Strings.text(""), theme
                            .getOriginalPrice() == null ? null : ""
                            + theme.getOriginalPrice());
                    PrefsStore.put(Strings.text(""), theme
                            .getPrice() == null ? null : ""
                            + theme.getPrice());
                    PrefsStore.put(Strings.text(""), ""
                            + theme.getSubtitle());
                    PrefsStore.put(Strings.text(""), ""
                            + theme.getUpdateTime());

                    // Marks the theme for automatic collection when the user returns, see
                    // onResume.
                    if (MyApplication.currentUser != null
                            && !theme.isCollected())
                        PrefsStore.put(Strings.text("")
                                + MyApplication.getCurrentVipId(), true);
                    startActivity2(CreateDateActivity.class);
                }
            } else if (v.getId() == wantGoLayout.getId()) { // 收藏按钮
                if (MyApplication.currentUser == null) {
                    ActivityNavigator
                            .startActivityIfLoggedInWithExtra(
                                    DateThemeDetailActivity.this,
                                    DateThemeDetailActivity.class,
                                    Strings.text(""), true);
                } else {
                    // Flips the icon and tag at once for feedback, then posts message 10 with 1 to
                    // collect or 0 to uncollect; the count changes only after the server replies.
                    if (Strings.text("").equals(wantGoImage.getTag())) {
                        wantGoImage.setImageResource(R.drawable.place_icon_collect);
                        wantGoImage.setTag(Strings.text(""));
                        messageHandler.obtainMessage(10, 1).sendToTarget();
                    } else {
                        wantGoImage.setImageResource(R.drawable.place_icon_uncollect);
                        wantGoImage.setTag(Strings.text(""));
                        messageHandler.obtainMessage(10, 0).sendToTarget();
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;
    }

    /**
     * Returns the collected state to the opener, and sets no result when no theme was ever loaded.
     */
    protected void finishWithResult() {
        if (theme != null) {
            Intent intent = new Intent();
            intent.putExtra(Strings.text(""), theme.isCollected());
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) { // 键盘按下
        // Sets the result before the base handler, which may finish the activity.
        finishWithResult();
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Runs once from the cache when a cached copy exists and again after the network reply; the
     * first line needs a non-null theme.
     */
    private void fillViews() { // 初始化view

        topTextView.setText(theme.getTitle());

        if (theme != null)
            headerView.updateMapVisibility(theme);

        // Hides the map button when either value used for the map extras is null or NaN, or the
        // price is 0.
        if (theme.getOriginalPrice() == null
                || theme.getOriginalPrice().isNaN()
                || theme.getPrice() == 0 || theme.getPrice().isNaN())
            mapButton.setVisibility(View.GONE);

        // The bottom bar and create-date button are shown unless the opener passed false.
        if (getIntent().getBooleanExtra(Strings.text(""), true)) {
            bottomLayout.setVisibility(View.VISIBLE); // 全部显示
            createDateLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            createDateLayout.setVisibility(View.GONE);
        }

        headerView.coverImage.getLayoutParams().height = this.imageHeight; // headerView中的封面图片高度
        // The cover URI is built from the subtitle after CommonUtils.sanitizePrefix processes it.
        headerView.coverImage.setImageURI(Uri.parse(CommonUtils
                .sanitizePrefix(theme.getSubtitle())));

        List<User> participants = theme.getParticipants();
        long startTime = theme.getCreateTime();

        // Empties the report layout so a second fillViews pass does not start from the first
        // pass's children.
        if (headerView.reportLayout.getChildCount() > 0) {
            Logger.log(Strings.text(""), Strings.text(""));
            headerView.reportLayout.removeAllViews();
        }

        headerView.bindData(theme.getTitle(), participants,
                theme.isCollected(), startTime);
        updateCollectIcon();

    }
}
