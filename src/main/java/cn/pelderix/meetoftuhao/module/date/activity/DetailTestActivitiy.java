/*
 * Shows one date post in detail and lets the viewer reply to it, comment, like, send gifts, share
 * it, postpone it or delete it. onCreate binds the views and, when the stored dateId is nonzero,
 * asks the server for the detail. Every server answer comes back through onSuccess2, chosen by an
 * action number; the 222 answer fills appointment and calls bindAll, which draws the header,
 * comments, cover and bottom buttons. Adapters, dialogs, the downloader and the IM helper report
 * back through the shared handler with message codes. Most click paths read appointment, and the
 * isInputReady flag, the commentEdit tag and the appointLayout tag carry the current mode between
 * listeners.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyData;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.adapter.CommentAdapter;
import cn.pelderix.meetoftuhao.module.date.adapter.CommentListAdapter;
import cn.pelderix.meetoftuhao.module.date.adapter.GoodsAdapter;
import cn.pelderix.meetoftuhao.module.date.view.GiftDialog;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.TimeSelectDialog;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.PhotoDetailDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.FileDownloader;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.StackBlur;
import cn.pelderix.meetoftuhao.view.DetailButtomScrollView;
import cn.pelderix.meetoftuhao.view.DetailListView;
import cn.pelderix.meetoftuhao.view.LinearLayoutForListView;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;
import frame.image2.ImageLoader;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the gift dialog buttons and desireOkLayout; every other view
 * is wired to the clickListener field. The NewApi suppression covers newer-API calls, some of
 * which are guarded by SDK checks in header inflation and the video download button.
 */
@SuppressLint("NewApi")
public class DetailTestActivitiy extends BaseActivity implements View.OnClickListener {

    /**
     * One instance is registered in setupListView, and registered again after each page of
     * comments (action 444) when the server says more remain.
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener();// 加载更多

    /**
     * Set only by handleOwnerState: true when the stored id string is the literal "local", in
     * which case no detail request is sent and appointment stays null.
     */
    private boolean isLocalOnly = false;
    private LinearLayout topLeftLayout;
    private ImageView topRightImage;
    private LinearLayout topRightLayout;
    private LinearLayout cancelGiveLayout;
    private View headerView;// headerview
    private DetailListView listView;// listview
    private RelativeLayout bottomLayout;// 底部布局
    private LinearLayout desireOkLayout;// 相识，相恋成功布局
    private Button cancelHasGiftButton;// 有收到礼物时显示的那个取消赴约按钮
    private Button cancelNoGiftButton;// 未收到礼物时显示的取消赴约按钮
    private ListDialog confirmDialog;// 确认dialog
    private Button addGiftButton;// 打赏按钮
    private TextView nameText;// 用户昵称
    private TextView distanceText;// 用户距离
    private TextView cityText;// 用户所在城市
    private ImageView headImage;// 用户头像
    private ImageView onlineImage;
    private ImageView vipImage;// vip图片
    private RelativeLayout sketchBgLayout;// 用户信息背景
    private ImageView sexImage;// 用户性别图片
    private TextView ageText;// 用户年龄
    private TextView temperamentText;// 用户脾气
    private RatingBar creditRating;// 用户信誉星
    private RatingBar creditLowRating;// 低信誉星
    private TextView consumptionText;// 用户消费模式
    private TextView auditText;// 用户是否认证徽章

    /**
     * Friend picked in ChoiceFollowActivity (request 101); handler case 1 reads it again once the
     * share message to that friend is sent.
     */
    private User chosenUser;// 选中的用户
    /**
     * Taken from the launching intent; when present, openTargetReply opens the reply box addressed
     * to this user half a second after the detail is bound.
     */
    private User targetUser;
    private LinearLayout appointLayout;
    private TextView appointText;

    private TextView themeText;// 约个段落主题
    private LinearLayout byCarLayout;// 是否需要车接的布局
    private ImageView paobaImage;// 跑吧类型图片
    private TextView paobaText;// 跑吧类型文字
    private LinearLayout descriptionLayout;// 描述布局
    private TextView descriptionText;// 描述
    private TextView publishDateText;// 发布时间
    private TextView browseNumText;// 浏览数
    private TextView dateTimeText;// 约个时间
    private ImageView dateTimeImage;

    private TextView addressText;// 约个地点
    private ImageView addressImage;
    private LinearLayout msgLayout;
    private TextView mapText;
    private ImageView mapImage;// 查看我的位置
    private LinearLayout mapLayout;

    private TextView dateTypeText;// 约吧类型
    private LinearLayout replyLayout;// 赴约布局
    private LinearLayout replyMsgLayout;
    private TextView replyNumText;// 赴约人数

    private SimpleDraweeView replyerFirstImage;// 赴约用户1
    private SimpleDraweeView replyerSecondImage;// 赴约用户2
    private SimpleDraweeView replyerThirdImage;// 赴约用户3
    private SimpleDraweeView replyerFourthImage;// 赴约用户4
    private SimpleDraweeView replyerFifthImage;// 赴约用户5
    private SimpleDraweeView replyerSixthImage;// 赴约用户6

    private TextView commentsNumText;// 评论数
    private TextView commentPromptText;// 留言提示文字
    /**
     * The six avatar views in display order, filled by bindViews; updateReplyers indexes them from
     * 0 to 5, so its maximum of 6 has to match this list's size.
     */
    private List<SimpleDraweeView> replyerImages;// 赴约记录
    /**
     * Replyer list taken from appointment in bindHeaderInfo; it is the same list object that
     * moveCurrentUserFirst reorders in place.
     */
    private List<User> users;// 赴约记录列表用户集合
    private LinearLayout commentTextLayout;// 评论入口
    private List<Comments> comments;// 评论集合
    private CommentListAdapter commentAdapter;// 评论适配器
    private Button videoDownButton;
    private Button videoPlayButton;
    private ProgressBar videoProgressBar;
    private TextureVideoView videoView;
    private View videoView2;
    private RelativeLayout videoUpLayout;// 视频上方背景布局
    private RelativeLayout videoBelowLayout;
    private ImageView videoBgImage;// 视频背景图片
    private TextView videoText;// 视频下载进度文字
    /**
     * Copied from handler message 100 (arg2 and a bundle int) and later passed to
     * updateCommentStatus as the reply count and like count of the edited comment once request 999
     * succeeds.
     */
    private int commentIndex;
    private int commentOffset;

    private RelativeLayout defaultLayout;// 默认布局
    private RelativeLayout coverLayout;// 遮罩布局
    private LinearLayout replyerLayout;// 赴约人头像人布局
    private AppointmentMessage appointment;// 相识约吧对象
    /**
     * Local path or URL handed back by FileDownloader; handler case 112 plays it.
     */
    private String videoUrl = "";// 视频下载地址
    private View bigDividerOneView;// 分割线

    /**
     * Formats days as yyyy-MM-dd, both for the postpone day list and for the one-week-later date
     * in submitDateRequest.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
    private SimpleDateFormat timeFormat = new SimpleDateFormat(Strings.text(""));
    private SimpleDateFormat myFormat2 = new SimpleDateFormat(Strings.text(""));
    private String[] choiceLabels = {Strings.text(""), Strings.text("")};
    /**
     * Built by prepareDateOptions and passed to TimeSelectDialog the first time the postpone
     * dialog is created.
     */
    private String[] dayOptions;
    private String[] pickOptions;
    private List<String> dayList;
    private List<String> pickList;
    private TimeSelectDialog dateOptionDialog;// 延期日期选择框
    private String replyOption;
    /**
     * Outcome reported when the screen closes: 1 after a successful free reply (request 100), -1
     * after a successful cancel (action 113). finish turns 1 into RESULT_OK and -1 into 507, and 0
     * sets no result.
     */
    private int resultCode = 0;
    /**
     * A new one is created for each download; onStop, handleKeyDown and the back button set its
     * cancelled flag.
     */
    private FileDownloader videoDownloader;
    private RelativeLayout wholeLayout;
    /**
     * Date type index to color resource for paobaText, filled for keys 0 to 11 and 13 to 17 by
     * initDateTypeColors.
     */
    private HashMap<Integer, Integer> dateTypeColors;

    private DetailButtomScrollView bottomScrollView;
    private LinearLayout switchLayout;
    private TextView checkAllText;// 查看全部用户按钮
    private LinearLayout hotCommentLayout;
    private LinearLayoutForListView hotCommentList;
    private List<Comments> hotComments;
    private CommentAdapter hotCommentAdapter;
    /**
     * Copy of the replyers taken before the current user is moved to the front; it is cleared and
     * refilled on every updateReplyers call.
     */
    private List<User> replyUsers;
    private Button sendButton;
    private EditText commentEdit;
    /**
     * List index of the comment that handler message 100 reported, used by updateCommentStatus.
     */
    private Integer commentPosition;
    private int commentCount;
    /**
     * Text of the last comment or reply sent, already passed through formatComment; results 333
     * and 666 build the local list entry from it.
     */
    private String commentText;
    /**
     * Name and id of the person being replied to, set by scrollToComment or openTargetReply.
     * replyToUserId goes into the reply request and into fillCommentUser.
     */
    private String replyToName;
    private long replyToUserId;
    /**
     * Set from the tapped comment's parentId in scrollToComment.
     */
    private Long replyCommentId;
    /**
     * Set to true when the loaded detail has gender 0.
     */
    private boolean isWaiting = false;
    /**
     * True while the soft keyboard is treated as open. It starts true, so the first global layout
     * with no keyboard resets the comment box. showKeyboard sets it after its delay, and hideInput
     * and the layout listener clear it. hideInput acts only when it is true, because
     * toggleSoftInput would otherwise open the keyboard instead of closing it.
     */
    private boolean isInputReady = true;
    /**
     * Bundle string from handler message 100. replaceEditedComment compares it with two keys to
     * tell whether the edited comment came from the hot list or the main list.
     */
    private String pendingAction; // 编辑动作

    /**
     * Updated comment carried in message 100; after request 999 succeeds it replaces the entry
     * with the same position in the other list.
     */
    private Comments pendingComment;

    /**
     * Order matters here. The list view must exist before addHeaderView, and headerView must be
     * inflated before bindViews, which looks up msgLayout and byCarLayout inside it.
     * handleOwnerState comes after bindViews because loadAppointment may hide defaultLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EDGE_MARGIN is a static field, so the value 36 applies to every DetailButtomScrollView,
        // including the one inflated by the next call.
        DetailButtomScrollView.EDGE_MARGIN = 36;
        setContentView(R.layout.yh_activity_detail);
        // May be null; openTargetReply acts only when it is set.
        targetUser = (User) getIntent().getSerializableExtra(Strings.text(""));
        bindTopBar();
        listView = (DetailListView) findViewById(R.id.listview);
        addHeaderView();
        bindViews();
        setupListView();
        handleOwnerState(PrefsStore.getString(Strings.text("")));
        initDateTypeColors();
        EventHelper.logEvent();
    }

    /**
     * Fills the map that bindHeaderInfo reads with dateTypeColors.get(dateType).intValue(), so
     * each date type index the server sends needs a key here.
     */
    private void initDateTypeColors() {
        dateTypeColors = new HashMap<Integer, Integer>();
        dateTypeColors.put(0, R.color.date_type_custom);
        dateTypeColors.put(1, R.color.date_type_dining);
        dateTypeColors.put(2, R.color.date_type_movice);
        dateTypeColors.put(3, R.color.date_type_ktv);
        dateTypeColors.put(4, R.color.date_type_sport);
        dateTypeColors.put(5, R.color.date_type_game);
        dateTypeColors.put(6, R.color.date_type_bar);
        dateTypeColors.put(7, R.color.date_type_travel);
        dateTypeColors.put(8, R.color.date_type_savor);
        dateTypeColors.put(9, R.color.date_type_show);
        dateTypeColors.put(10, R.color.date_type_study);
        dateTypeColors.put(11, R.color.date_type_skill);
        dateTypeColors.put(13, R.color.date_type_shopping);
        dateTypeColors.put(14, R.color.date_type_play);
        dateTypeColors.put(15, R.color.date_type_holiday);
        dateTypeColors.put(16, R.color.date_type_beauty_health);
        dateTypeColors.put(17, R.color.date_type_adventure);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Chooses between local-only mode and loading from the server, based on the stored id string;
     * any value other than "local" triggers loadAppointment.
     */
    private void handleOwnerState(String dateId) {

        if (dateId.equals(Strings.text("local"))) {
            isLocalOnly = true;
        } else {
            isLocalOnly = false;
            loadAppointment();
        }
    }

    /**
     * The stored long dateId, not the string passed to handleOwnerState, decides the request. Zero
     * hides defaultLayout and sends nothing. Any other value shows the wait dialog and sends the
     * detail request, whose answer arrives as action 222.
     */
    private void loadAppointment() {
        if (PrefsStore.getLong(Strings.text("dateId")) != 0) {
            showWaitDialog(Strings.text(""));
            ApiRequests.buildDateDetailRequest(PrefsStore.getLong(Strings.text("dateId")), MyApplication.getStoredLatitude(),
                    MyApplication.getStoredLongitude(), 5, true).send(getSelf(), 222, Strings.text(""));

        } else {
            defaultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables paging through loadMoreListener, turns pull-to-refresh off, and hands scrollListener
     * to the list so that scrolling can move the bottom bar.
     */
    private void setupListView() {
        listView.setOnLoadListener(loadMoreListener);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(false);
        listView.setOnRefreshListener(null);
        listView.externalScrollListener = scrollListener;
    }

    /**
     * Picks the header layout by API level 14. setAdapter(null) follows addHeaderView because
     * ListView on older Android versions accepts headers only before an adapter is set;
     * bindComments sets the real adapter later.
     */
    private void addHeaderView() {
        if (Build.VERSION.SDK_INT >= 14) {
            headerView = getLayoutInflater().inflate(R.layout.yh_detail_header, null);
        } else {
            headerView = getLayoutInflater().inflate(R.layout.yh_detail_header2, null);
        }
        listView.addHeaderView(headerView);
        listView.setAdapter(null);
    }

    /**
     * 绑定头部按钮
     */
    private void bindTopBar() {
        // The right button stays hidden until updateTopRightButton shows it for a logged-in user;
        // only the left back button gets its listener here.
        topLeftLayout = (LinearLayout) findViewById(R.id.detail_top_main_left_ll);
        topRightImage = (ImageView) findViewById(R.id.detail_top_main_right_img);
        topRightImage.setVisibility(View.GONE);
        topRightLayout = (LinearLayout) findViewById(R.id.detail_top_main_right_ll);
        topLeftLayout.setOnClickListener(clickListener);
    }

    /**
     * Logged-out users go to login. The current user's own id opens MeHomeActivity. Any other id
     * is saved under a prefs key, and then OthersHomeActivity is started.
     */
    private void openUserHome(long vipId) {
        if (isLoggedIn()) {
            if (vipId == MyApplication.getCurrentVipId().longValue()) {
                startActivity2(MeHomeActivity.class);
            } else {
                PrefsStore.putLong(Strings.text(""), vipId);
                startActivity2(OthersHomeActivity.class);
            }
        } else {
            openLogin();
        }
    }

    /**
     * While the gift dialog is open, refreshGiftDialog re-reads the balances from
     * MyApplication.currentUser each time the screen returns. A ReplyData extra on the current
     * intent (see onNewIntent) is applied once: it marks the viewer as replied, copies the start
     * and end times, replaces the replyer list and clears the price. The extra is then set to
     * null, so a later resume does not apply it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (giftDialog != null && giftDialog.isShowing()) {
            refreshGiftDialog();
        }
        ReplyData replyData = (ReplyData) getIntent().getSerializableExtra(Strings.text(""));
        if (replyData != null) {
            Logger.log(Strings.text(""), Strings.text(""));
            appointment.setVisitCount(1);
            // The start time is the message's getSchool() string parsed as a long. The end time is
            // the message user's goods id, or 0 when there is no user, which updateBottomButtons
            // reads as no gift received.
            appointment.setStartTime(Long.parseLong(replyData.getMessage().getSchool()));
            appointment.setEndTime(replyData.getMessage().getUser() == null ? 0L : replyData.getMessage().getUser()
                    .getGoodsId());
            appointment.getReplyData().setUsers(replyData.getUsers());
            appointment.setPrice(0.00);
            // replyed is 1, so the reply count shown is one more than getSortIndex().
            updateReplyers(appointment.getReplyData().getUsers(), 1);
            updateBottomButtons();
            getIntent().putExtra(Strings.text(""), (Serializable) null);
        }
    }

    /**
     * Stops playback and closes the keyboard before the screen goes to the background; hideInput
     * runs only if the keyboard flag is set.
     */
    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.stop();
        }
        if (isInputReady) {
            hideInput();
        }
        super.onPause();
    }

    /**
     * Raises the cancelled flag of the most recently created downloader, if any, once the screen
     * is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoDownloader != null) {
            videoDownloader.cancelled = true;
        }
    }

    /**
     * Stops the video and turns a prefs flag that defaults to true into false, so the flag reads
     * true only until the first time this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stop();
        }

        if (PrefsStore.getBoolean(Strings.text(""), true)) {
            PrefsStore.putBoolean(Strings.text(""), false);
        }
        super.onDestroy();
    }

    /**
     * Any key routed through handleKeyDown, not only Back, raises the downloader's cancelled flag
     * before the base class handles the key.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (videoDownloader != null) {
            videoDownloader.cancelled = true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Decides which price refreshGiftDialog uses: a nonzero price selects the price branch,
     * otherwise the originalPrice branch. Example: price 0 with originalPrice 20 gives false.
     */
    private boolean hasPrice(double price, double voice) {
        return price == 0 ? false : true;
    }

    /**
     * Writes counts into the list item at commentPosition in place and returns the same list.
     * Callers pass commentIndex as the reply count and commentOffset as the like count.
     * commentPosition must be a valid index of the list given.
     */
    private List<Comments> updateCommentStatus(List<Comments> list, int replyCount, int likeCount) {
        list.get(commentPosition).setLikeCount(likeCount);
        list.get(commentPosition).setReplyCount(replyCount);
        return list;
    }

    /**
     * Drives the sliding bottom bar from list scrolling, but only for users with a valid profile
     * or for the post's owner. Once the header has scrolled fully off (firstVisibleItem > 0), the
     * bar moves to its end position at once. While the header is still the first row, its top is
     * recorded and scrollCheckTask is rescheduled 150 ms later, so only the position after the
     * last scroll event in a burst is judged.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Logger.log(Strings.text(""), Strings.text(""));

            if (firstVisibleItem > 0 && (MyApplication.hasValidProfile() || appointment != null && appointment.getUser() != null
                    && appointment.getUser().getVipId().longValue() == MyApplication.currentUser.getVipId().longValue())) {
                if (!bottomScrollView.isPastThreshold()) {
                    bottomScrollView.scrollToEnd();
                    Logger.log(Strings.text(""), "" + firstVisibleItem);
                }

            } else {

                if (view.getChildAt(0) != null && (MyApplication.hasValidProfile() || appointment != null
                        && appointment.getUser() != null
                        && appointment.getUser().getVipId().longValue() == MyApplication.currentUser.getVipId().longValue())) {

                    scrollRect = new Rect();
                    scrollTop = view.getChildAt(0).getTop();
                    Logger.log(Strings.text(""), Strings.text("") + scrollTop);
                    handler.removeCallbacks(scrollCheckTask);
                    handler.postDelayed(scrollCheckTask, 150);
                }

            }
        }
    };

    /**
     * Top of the list's first child in pixels; it becomes negative as the header scrolls up.
     */
    private int scrollTop;
    Rect scrollRect;

    /**
     * Compares how far the header has scrolled with half its measured height. Example: with a
     * header 800 px tall, scrollTop -450 gives 450 > 400, so the bar slides to its end. scrollTop
     * -300 slides it back, but only when the keyboard flag is off, so an open comment box stays in
     * place.
     */
    Runnable scrollCheckTask = new Runnable() {

        @Override
        public void run() {
            Logger.log(Strings.text(""), scrollTop + "  " + Math.abs(scrollTop) + Strings.text("")
                    + (headerView.getMeasuredHeight() / 2));
            if (Math.abs(scrollTop) > headerView.getMeasuredHeight() / 2) {
                if (!bottomScrollView.isPastThreshold()) {
                    Logger.log(Strings.text(""), lastScrollOffset + "");
                    bottomScrollView.scrollToEnd();
                }
            } else {
                if (bottomScrollView.isPastThreshold() && !isInputReady) {
                    bottomScrollView.scrollBack();
                }
            }

        }
    };
    private int lastScrollOffset;

    /**
     * Single callback for every request this screen sends, chosen by the action number given to
     * send. Each branch treats a zero status field as success and otherwise shows the server's
     * message in a toast. dismissDialog is called in the branches whose request showed the wait
     * dialog.
     */
    @Override
    public void onSuccess2(ResponseWrapper wrapper, int action_type) {

        switch (action_type) {
            // A cancelled reply resets the viewer to not replied and clears the start and end
            // times. It sets resultCode to -1 so that finish returns 507, and removes the current
            // user from the replyer list before the avatars and buttons are redrawn with replyed
            // 0. addOrRemoveUser edits appointment's list in place, so the call inside the log
            // line already acts on it.
            case 113:// 取消赴约
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    resultCode = -1;
                    appointment.setVisitCount(0);
                    appointment.setStartTime(0L);
                    appointment.setEndTime(0L);
                    Logger.log(Strings.text(""),
                            Strings.text("")
                                    + addOrRemoveUser(appointment.getReplyData().getUsers(), Strings.text(""))
                            .size());
                    updateReplyers(addOrRemoveUser(appointment.getReplyData().getUsers(), Strings.text("")), 0);
                    updateBottomButtons();
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            case 555:
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            case 118:// 延期
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            case 119:
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            case 777:
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // The gift dialog opens only for a non-empty parsed list; an empty or unparsable list
            // ends with no message after the wait dialog closes.
            case 201:// 请求赠送的礼物列表
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    ArrayList<Goods> list = JsonBeanParser.parseGoodsList(wrapper.getJson());
                    if (list != null && list.size() > 0) {
                        showGiftDialog(list);
                    }
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // After a gift is bought, the returned gift id goes into selectedGoods and into
            // appointment's end time, which updateBottomButtons then reads as gift received. The
            // two returned amounts update the stored balance; optDouble gives NaN when a field is
            // missing. A chat message about the gift goes to the owner only when a nonzero gift id
            // is known, and the handler's case 2 shows the toast for it.
            case 203:// 送礼
                dismissDialog();
                JSONObject json = wrapper.getJson();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    if (!json.isNull(Strings.text(""))) {
                        int dot = json.optInt(Strings.text(""));
                        MyApplication.currentUser.setHeight(dot);
                    }
                    if (!json.isNull(Strings.text(""))) {
                        json.optLong(Strings.text(""));
                    }
                    if (!json.isNull(Strings.text(""))) {// 礼物id
                        selectedGoods.setGoodsId(json.optLong(Strings.text("")));
                        appointment.setEndTime(selectedGoods.getGoodsId());
                    }
                    MyApplication.updateBalance(json.optDouble(Strings.text("coins")),
                            json.optDouble(Strings.text("balance")));
                    if (giftDialog != null) {
                        giftDialog.dismiss();
                    }
                    updateBottomButtons();
                    if (selectedGoods != null && selectedGoods.getGoodsId() != 0) {
                        ImMessageHelper.sendRichContentMessage(getSelf(), Strings.text(""),
                                selectedGoods.getName(), selectedGoods.getUnit(), appointment.getUser(),
                                buildReplyJson(), false, handler, 2);
                    }
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // Detail loaded: appointment is replaced by the parsed object, and bindAll draws
            // everything from it. defaultLayout is shown only after binding, and a failed status
            // closes the screen.
            case 222:// 显示详情
                dismissDialog();
                if (wrapper != null) {
                    if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                        appointment = JsonBeanParser.parseAppointmentDetail(wrapper.getJson());
                        if (appointment.getGender() == 0) {
                            isWaiting = true;
                        }
                        bindAll();
                        defaultLayout.setVisibility(View.VISIBLE);
                        listView.externalScrollListener = scrollListener;
                    } else {
                        showToast2(wrapper.getString3(Strings.text("")));
                        finish();
                    }
                }
                break;
            // Appends the next page to the shared comment list and keeps paging enabled only while
            // the page's isChecked flag is true.
            case 444:// 更多评论
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    AppointmentMessage temp = JsonBeanParser.parseAppointmentComments(wrapper.getJson());
                    List<Comments> commentList = temp.getComments();
                    comments.addAll(commentList);
                    commentAdapter.updateComments(comments);
                    listView.onLoadComplete();
                    if (temp.isChecked()) {
                        listView.setOnLoadListener(loadMoreListener);
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // Builds a local entry from the current user with the id and position the server
            // returned, puts it first and raises the count. After 500 ms it selects list position
            // 1, which is the first comment because position 0 is the header.
            case 333:// 发表评论
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    Comments tempcomment = newComment(MyApplication.currentUser, commentText,
                            wrapper.getJson().optLong(Strings.text("")), wrapper.getJson().optInt(Strings.text("")));
                    comments.add(0, tempcomment);
                    commentCount++;
                    commentsNumText.setText("" + commentCount);
                    commentAdapter.updateComments(comments);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(1);

                        }
                    }, 500);
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // Same steps as 333, but for a reply; fillCommentUser also clears the edit box.
            case 666:// 评论中回复
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    comments.add(0,
                            fillCommentUser(new Comments(MyApplication.currentUser, commentText, replyToName, replyToUserId,
                                    wrapper.getJson().optLong(Strings.text("")), wrapper.getJson().optInt(Strings.text("")))));
                    commentCount++;
                    commentsNumText.setText("" + commentCount);
                    commentAdapter.updateComments(comments);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(1);

                        }
                    }, 500);
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            // Like or edit result (request 999 from handler message 100): the stored
            // pendingComment is written into the lists.
            case 999:
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    replaceEditedComment();
                } else {
                    showToast2(wrapper.getString3(Strings.text("")));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Payload for the gift chat message: three string fields, the second holding appointment's
     * send time and the third the current user's id, both as decimal strings. A JSONException is
     * only printed, so any fields put before it are still returned.
     */
    private String buildReplyJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(Strings.text(""), Strings.text(""));
            json.put(Strings.text(""), "" + appointment.getSendTime().longValue());
            json.put(Strings.text(""), "" + MyApplication.getCurrentVipId().longValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Set by refreshGiftDialog to one of two keys; onClick compares it to choose payment 1 or 0
     * and which recharge screen to open.
     */
    private String giftCurrency;// 礼物支付类型
    private GiftDialog giftDialog;// 送礼物dialog
    /**
     * False when refreshGiftDialog's CommonUtils check flags the selected price; the give button
     * then opens a recharge screen instead of buying.
     */
    private boolean giftPaid;// 余额是否足够
    /**
     * Gift chosen in the grid (handler case 12); cleared when the dialog is dismissed.
     */
    private Goods selectedGoods;// 选择的礼物

    /**
     * A new dialog is built on each call. Its cancel and give buttons go to this activity's
     * onClick. The GoodsAdapter reports a tapped gift through handler message 12, which stores
     * selectedGoods and refreshes the dialog.
     */
    private void showGiftDialog(ArrayList<Goods> goods) {
        giftDialog = new GiftDialog(getSelf(), R.style.Dialog, goods);
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectedGoods = null;
            }
        });
        giftDialog.cancelButton.setOnClickListener(this);
        giftDialog.giveButton.setOnClickListener(this);
        GoodsAdapter adapter = new GoodsAdapter(this, handler, goods);
        giftDialog.goodsGrid.setAdapter(adapter);
        refreshGiftDialog();
        giftDialog.show();

    }

    /**
     * Rebuilds the balance line, the recharge tip and the give button for the current selection.
     * With a nonzero price, the price is checked with CommonUtils.isAboveMaxK and the balance
     * shown is currentUser's longitude field. Otherwise originalPrice is checked with isAboveMaxL
     * and the latitude field is shown. A true check shows the tip and sets giftPaid to false. With
     * nothing selected, only the latitude-based line is set, and giftPaid and giftCurrency keep
     * their values.
     */
    private void refreshGiftDialog() {
        if (selectedGoods != null) {
            if (hasPrice(selectedGoods.getPrice(), selectedGoods.getOriginalPrice())) {
                giftDialog.balanceText.setText(Strings.text("")
                        + CommonUtils.formatNumber(MyApplication.currentUser.getLongitude().doubleValue())
                        + Strings.text(""));
                giftCurrency = Strings.text("");
                if (CommonUtils.isAboveMaxK(selectedGoods.getPrice())) {
                    giftDialog.rechargeTip.setVisibility(View.VISIBLE);
                    giftPaid = false;
                    giftDialog.giveButton.setText(Strings.text(""));
                } else {
                    giftDialog.rechargeTip.setVisibility(View.GONE);
                    giftPaid = true;
                    giftDialog.giveButton.setText(Strings.text(""));
                }

            } else {

                giftDialog.balanceText.setText(Strings.text("")
                        + CommonUtils.formatNumber(MyApplication.currentUser.getLatitude().doubleValue())
                        + Strings.text(""));
                giftCurrency = Strings.text("");
                if (CommonUtils.isAboveMaxL(selectedGoods.getOriginalPrice())) {
                    giftDialog.rechargeTip.setVisibility(View.VISIBLE);
                    giftPaid = false;
                    giftDialog.giveButton.setText(Strings.text(""));
                } else {
                    giftDialog.rechargeTip.setVisibility(View.GONE);
                    giftPaid = true;
                    giftDialog.giveButton.setText(Strings.text(""));
                }
            }
        } else {
            giftDialog.balanceText.setText(Strings.text("")
                    + CommonUtils.formatNumber(MyApplication.currentUser.getLatitude().doubleValue())
                    + Strings.text(""));
        }
    }

    /**
     * Applies a successful like or edit to both comment lists. For the first key, the hot list
     * gets the counts at commentPosition and a new adapter, then the main-list entry with the same
     * position is replaced. For the second key, the main list gets the counts, then the matching
     * hot entry is replaced and the hot adapter rebuilt. Matching uses getPosition, not the list
     * index, and stops at the first match.
     */
    private void replaceEditedComment() {
        if (Strings.text("").equals(pendingAction)) {
            Logger.log(Strings.text(""), Strings.text(""));
            hotCommentAdapter = new CommentAdapter(getSelf(), DetailTestActivitiy.class, updateCommentStatus(
                    hotComments, commentIndex, commentOffset), handler);
            hotCommentList.setAdapter(hotCommentAdapter);
            int position = pendingComment.getPosition();
            for (int i = 0; i < comments.size(); i++) {
                if (position == comments.get(i).getPosition().intValue()) {
                    comments.set(i, pendingComment);
                    commentAdapter.notifyDataSetChanged();
                    return;
                }

            }
        } else if (Strings.text("").equals(pendingAction)) {
            updateCommentStatus(comments, commentIndex, commentOffset);
            if (hotComments.size() == 0) {
                return;
            } else {
                int position = pendingComment.getPosition();
                for (int i = 0; i < hotComments.size(); i++) {
                    Logger.log(Strings.text(""), "" + hotComments.get(i).getPosition());
                    if (position == hotComments.get(i).getPosition().intValue()) {
                        Logger.log(Strings.text(""), hotComments.get(i).getPosition() + Strings.text("") + position);
                        hotComments.set(i, pendingComment);
                        hotCommentAdapter = new CommentAdapter(getSelf(), DetailTestActivitiy.class, hotComments, handler);
                        hotCommentList.setAdapter(hotCommentAdapter);
                        return;
                    }
                }
                Logger.log(Strings.text(""), position + Strings.text("") + "");
                return;
            }
        }

    }

    /**
     * Prepares a reply for the local list. The user is copied into a fresh User holding only the
     * id, vip id, nickname and head image, so the entry does not share currentUser. replyToUserId
     * and replyToName are stored in commentId and time, both counts start at 0, and the edit box
     * is cleared as a side effect.
     */
    private Comments fillCommentUser(Comments comment) {
        User user = new User();
        user.setVipId(comment.getUser().getVipId());
        user.setUserId(comment.getUser().getUserId());
        user.setNickname(comment.getUser().getNickname());
        user.setHeadImage(comment.getUser().getHeadImage());
        comment.setUser(user);
        comment.setPosition(comment.getPosition());
        comment.setContent(comment.getContent());
        comment.setCommentId(replyToUserId);
        comment.setTime(replyToName);
        comment.setReplyCount(0);
        comment.setLikeCount(0);
        comment.setNickname(Strings.text(""));
        commentEdit.setText("");

        return comment;
    }

    /**
     * Builds a top-level comment for the local list. A commentId of -1 is what scrollToComment
     * treats as top-level, and parentId holds the server id, which LoadMoreListener uses as the
     * paging cursor when this entry is the last one.
     */
    private Comments newComment(User user2, String comment, Long targetId, Integer pos) {
        Comments comments2 = new Comments();
        User user = new User();
        user.setVipId(user2.getVipId());
        user.setUserId(user2.getUserId());
        user.setNickname(user2.getNickname());
        user.setHeadImage(user2.getHeadImage());
        comments2.setUser(user);
        comments2.setContent(comment);
        comments2.setParentId(targetId);
        comments2.setPosition(pos);
        comments2.setCommentId(-1L);
        comments2.setTime("");
        comments2.setNickname(Strings.text(""));
        comments2.setReplyCount(0);
        comments2.setLikeCount(0);
        return comments2;
    }

    /**
     * Runs after each successful detail load; every step reads appointment, so appointment must be
     * set first.
     */
    private void bindAll() {
        updateTopRightButton();
        updateBottomButtons();
        bindHeaderInfo();
        initComments();
        loadCoverImage();
        openTargetReply();
    }

    /**
     * Waits 500 ms before opening the reply box, and does nothing when the target is the current
     * user.
     */
    private void openTargetReply() {
        if (targetUser != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    replyToName = targetUser.getNickname();
                    replyToUserId = targetUser.getVipId();
                    if (replyToUserId != MyApplication.getCurrentVipId().longValue()) {
                        startReplyTo(targetUser);
                    }
                }
            }, 500);
        }
    }

    /**
     * Opens the comment box in reply mode. The bar moves to its end, and the hint names the user.
     * The tag value is what the send button later checks to send a reply rather than a new
     * comment. switchLayout clicks are disabled while typing, and coverLayout catches taps outside
     * the box to close it.
     */
    private void startReplyTo(User user) {
        if (!bottomScrollView.isPastThreshold()) {
            bottomScrollView.scrollToEnd();
        }
        commentEdit.setHint(Strings.text("") + user.getNickname() + Strings.text(""));
        commentEdit.setTag(Strings.text(""));
        commentEdit.requestFocus();
        showKeyboard();
        switchLayout.setOnClickListener(null);
        coverLayout.setVisibility(View.VISIBLE);
        Logger.log(Strings.text(""), Strings.text(""));
    }

    /**
     * 绑定右上角按钮
     */
    private void updateTopRightButton() {
        // Shows the "more" button only to logged-in users; the popup's entries depend on
        // ownership, which is decided at click time.
        if (isLoggedIn()) {
            // 用户登录
            topRightImage.setImageResource(R.drawable.detail_button_more);
            topRightImage.setVisibility(View.VISIBLE);
            topRightLayout.setOnClickListener(clickListener);
        } else {
            topRightImage.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定底部按钮
     */
    private void updateBottomButtons() {
        // Chooses the bottom controls from two status fields: getMaxCount (null read as 0) and
        // getGender (null read as -1). A value of 1 or 8 shows desireOkLayout and hides the bar;
        // otherwise the owner always gets the reply-list button. For other viewers, 3 or 9 gives
        // the cancel style. If not yet replied, gender 3 gives the cancel style and anything else
        // the default button. If replied, 4 gives the cancel style, while 5 or 0 choose by gift.
        // Example: maxCount 0, visitCount 1 and end time 0 show cancelGiveLayout.
        int gender = appointment.getMaxCount() != null ? appointment.getMaxCount() : 0;
        int replyingGender = appointment.getGender() != null ? appointment.getGender().intValue() : -1;

        if (gender == 1 || gender == 8) {
            desireOkLayout.setVisibility(View.VISIBLE);
            bottomScrollView.setVisibility(View.GONE);
        } else {

            desireOkLayout.setVisibility(View.GONE);
            bottomScrollView.setVisibility(View.VISIBLE);
            if (appointment != null && appointment.getUser() != null
                    && appointment.getUser().getVipId().longValue() != MyApplication.currentUser.getVipId().longValue()) {
                // The slide flag is set only for viewers who are not the owner, from whether their
                // profile is valid.
                bottomScrollView.setSlide(MyApplication.hasValidProfile());
            }

            appointment.getRate().longValue();
            // Owner branch: the tag later sends taps to the reply list, and the background shows
            // whether anyone has replied. Returning here skips the viewer states below.
            if (isLoggedIn() && appointment.getUser().getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
                appointLayout.setVisibility(View.VISIBLE);
                appointText.setText(Strings.text(""));
                if (appointment.getReplyData() != null
                        && appointment.getReplyData().getUsers() != null
                        && appointment.getReplyData().getUsers().size() > 0) {
                    appointLayout.setTag(Strings.text(""));
                    appointLayout.setBackgroundResource(R.drawable.additional_gift);
                } else {
                    appointLayout.setTag(Strings.text(""));
                    appointLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
                }
                return;
            }
            if (gender == 3 || gender == 9) {
                appointLayout.setVisibility(View.VISIBLE);
                appointLayout.setTag(Strings.text(""));
                appointText.setText(Strings.text(""));
                appointLayout.setBackgroundResource(R.drawable.cancle_reply);
            } else {
                if (appointment.getVisitCount().intValue() == 0) {
                    if (replyingGender == 3) {
                        appointLayout.setTag(Strings.text(""));
                        appointText.setText(Strings.text(""));
                        appointLayout.setBackgroundResource(R.drawable.cancle_reply);
                        appointLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Default state before replying: the tag sends taps to handleAppointClick,
                        // and both cancel controls are hidden.
                        appointLayout.setTag(Strings.text(""));
                        appointText.setText(Strings.text(""));
                        cancelGiveLayout.setVisibility(View.GONE);
                        cancelHasGiftButton.setVisibility(View.GONE);
                        appointLayout.setBackgroundColor(Color.parseColor(Strings.text("#333333")));
                        appointLayout.setVisibility(View.VISIBLE);
                    }
                } else if (appointment.getVisitCount().intValue() == 1) { // 已赴约

                    switch (gender) {
                        case 4:
                            appointLayout.setVisibility(View.VISIBLE);
                            appointLayout.setTag(Strings.text(""));
                            appointText.setText(Strings.text(""));
                            appointLayout.setBackgroundResource(R.drawable.cancle_reply);
                            break;
                        case 5:
                        case 0:
                            // The end time holds the gift id, so a positive value means a gift has
                            // been received.
                            if (appointment.getEndTime() > 0) {
                                // 已收到礼物
                                appointLayout.setVisibility(View.GONE);
                                cancelGiveLayout.setVisibility(View.GONE);
                                cancelHasGiftButton.setVisibility(View.VISIBLE);
                            } else {
                                // 未收到礼物
                                appointLayout.setVisibility(View.GONE);
                                cancelHasGiftButton.setVisibility(View.GONE);
                                cancelGiveLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only calls bindComments, as the comment step of bindAll.
     */
    private void initComments() {
        bindComments();
    }

    /**
     * 绑定Header信息
     */
    private void bindHeaderInfo() {
        // Fills the header from appointment and its user. Online states 1 and 2 set the online
        // icon, and the VIP label shows when getAge() is greater than 0. The distance is divided
        // by 1000 before CommonUtils.formatNumber; for example, 2350 becomes 2.35.
        User user = appointment.getUser();
        // 绑定用户信息
        if (user.getOnlineState().intValue() == 1 || user.getOnlineState().intValue() == 2) {
            onlineImage.setImageResource(R.drawable.icon_online);
        }
        // 用户昵称
        nameText.setText(user.getNickname());
        // 头像
        String pic = appointment.getUser().getHeadImage();
        ImageLoader mLoader = new ImageLoader(pic, appointment.getUser().getVipId(), 100);
        mLoader.display(headImage, R.drawable.login_avatar_default, 100);
        // 显示VIP
        if (user.getAge().intValue() > 0) {
            vipImage.setBackgroundResource(R.drawable.vip_label_vip);
            vipImage.setVisibility(View.VISIBLE);
        }
        String distance = String.format(
                getResources().getString(R.string.sponor_distance),
                user.getDistance() != null && user.getDistance().doubleValue() != Double.NaN
                        ? CommonUtils.formatNumber(user.getDistance().doubleValue() / 1000.0)
                        : Double.valueOf(0.00));

        distanceText.setText(distance);
        // 用户城市
        String city = user.getHobbyText();
        String province = user.getMood();
        // When both city and province equal the key from Strings.text, the stored location from
        // MyApplication is used instead. If either is still null, the city line is left blank.
        if (TextUtils.equals(city, Strings.text("")) && TextUtils.equals(province, Strings.text(""))) {
            city = MyApplication.getStoredStringI();
            province = MyApplication.getProvince();
        }
        if (city != null && province != null) {
            cityText.setText(CommonUtils.prefixName(province, city));
        } else {
            cityText.setText("");
        }
        // 性别
        if (user.getSex().intValue() == 0) {
            sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            sexImage.setImageResource(R.drawable.icon_sex_woman);
        } else {
            sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            sexImage.setImageResource(R.drawable.icon_sex_man);
        }
        // 年龄
        ageText.setText(user.getMarriage().toString());
        // 脾气
        if (user.getTemperament().intValue() != 0) {
            temperamentText.setVisibility(View.VISIBLE);
            temperamentText.setText(MyApplication.optionKeys[user.getTemperament().intValue()]);
        } else {
            temperamentText.setVisibility(View.GONE);
        }
        // 信誉星级
        int weight = user.getWeight().intValue();
        if (weight > 0) {
            creditRating.setVisibility(View.VISIBLE);
            creditLowRating.setVisibility(View.GONE);
            creditRating.setNumStars(5);
            creditRating.setRating((float) weight);
        } else if (weight < 0) {
            Logger.log(Strings.text(""), "" + weight);
            creditRating.setVisibility(View.GONE);
            creditLowRating.setVisibility(View.VISIBLE);
            creditLowRating.setNumStars(Math.abs(weight));
            creditLowRating.setRating((float) Math.abs(weight));

        } else {
            creditRating.setVisibility(View.VISIBLE);
            creditLowRating.setVisibility(View.GONE);
            creditRating.setNumStars(5);
            creditRating.setRating(1.0f);
        }
        // 消费模式
        if (appointment.getLevel().intValue() == 0) {
            consumptionText.setText(Strings.text(""));
        } else if (appointment.getLevel().intValue() == 1) {
            consumptionText.setText(Strings.text(""));
        } else {
            consumptionText.setText(Strings.text(""));
        }

        // 认证
        auditText.setVisibility(appointment.getJoinCount() == 1 ? View.VISIBLE : View.GONE);

        // 约个类型-段落主题
        String typeText = appointment.getAvatar();
        if (appointment.getCategory() != null) {
            themeText.setText(typeText + " " + appointment.getCategory());
        } else {
            themeText.setText(typeText);
        }
        // The type index, with null read as 0, selects the icon, label and color. Labels longer
        // than two characters are split after the second character, so a four-character label
        // becomes two lines of two.
        int dateType = appointment.getType() == null ? 0 : appointment.getType();
        paobaImage.setImageResource(MyApplication.categoryIcons.get(dateType).intValue());
        String pbText = MyApplication.optionValues[dateType];
        if (2 < pbText.length()) {
            StringBuilder sb = new StringBuilder(pbText.substring(0, 2));
            sb.append("\n");
            sb.append(pbText.substring(2, pbText.length()));
            pbText = sb.toString();
        }

        paobaText.setText(pbText);
        paobaText.setTextColor(getResources().getColor(dateTypeColors.get(dateType).intValue()));// 设置字体颜色
        // Rank 1 shows the pick-up row.
        if (1 == appointment.getRank().intValue()) {
            byCarLayout.setVisibility(View.VISIBLE);
        } else {
            byCarLayout.setVisibility(View.GONE);
        }

        String browseNumStr = String.format(getResources().getString(R.string.browse_num), appointment
                .getCommentNum());
        browseNumText.setText(browseNumStr);
        String publishDate = String.format(getResources().getString(R.string.publish_date),
                DateFormatter.formatDate(appointment.getImage(), Strings.text("")));
        publishDateText.setText(publishDate);

        String dateTime = DateFormatter.formatDateWithWeekday(appointment.getNickname(), Strings.text("yyyy-MM-dd"), null);

        // getMaxPeople values 1 to 5 append a suffix to the date, and 0 formats the date with an
        // HH:mm time instead. Any other value leaves dateTimeText unchanged.
        if (appointment.getMaxPeople() == 1) {
            dateTimeText.setText(dateTime + Strings.text(""));
        } else if (appointment.getMaxPeople() == 2) {
            dateTimeText.setText(dateTime + Strings.text(""));
        } else if (appointment.getMaxPeople() == 3) {
            dateTimeText.setText(dateTime + Strings.text(""));
        } else if (appointment.getMaxPeople() == 4) {
            dateTimeText.setText(dateTime + Strings.text(""));
        } else if (appointment.getMaxPeople() == 5) {
            dateTimeText.setText(dateTime + Strings.text(""));
        } else if (appointment.getMaxPeople() == 0) {
            dateTimeText
                    .setText(DateFormatter.formatDateWithWeekday(appointment.getNickname(), Strings.text("yyyy-MM-dd"), Strings.text("HH:mm")));
        }

        // 查看地图
        if (appointment.getLatitude() == null || appointment.getLongitude() == null) {
            mapImage.setImageResource(R.drawable.btn_content_icon_location_disabled);
        }

        // Caps the address width to what is left of the screen after the map button, the address
        // icon and deviceInfo.toPixels(78). Example: width 1080, map 200, icon 40 and a toPixels
        // value of 234 give 606. Views not yet laid out report a width of 0.
        int maxTextWidth = MyApplication.deviceInfo.width - mapLayout.getWidth() - addressImage.getWidth()
                - MyApplication.deviceInfo.toPixels(78);
        addressText.setMaxWidth(maxTextWidth);

        // A nonzero create time marks the address row as a link to DateThemeDetailActivity, so it
        // gets the link background and the msgLayout listener; zero removes both.
        if (appointment.getCreateTime() != 0) {
            addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
            addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            msgLayout.setOnClickListener(clickListener);
        } else {
            addressText.setBackgroundResource(0);
            addressText.setTextColor(Color.parseColor(Strings.text("#333333")));
            msgLayout.setOnClickListener(null);
        }

        addressText.setText(appointment.getPhone());
        addressText.setVisibility(View.VISIBLE);

        // 约个类型
        dateTypeText.setText(appointment.getNote());

        // 赴约人数
        users = appointment.getReplyData().getUsers();
        updateReplyers(users, 0);

        // 热点评论
        hotComments = appointment.getCommentList();
        System.out.println(Strings.text("") + hotComments.size());
        if (hotComments.size() != 0) {
            hotCommentLayout.setVisibility(View.VISIBLE);

            hotCommentAdapter = new CommentAdapter(getSelf(), DetailTestActivitiy.class, hotComments,
                    handler);
            hotCommentList.setAdapter(hotCommentAdapter);
        }
    }

    /**
     * The comment count comes from getLikeNum. When userConfig.isReviewMode() is true, the list
     * gets no adapter and no comments are shown. An empty list turns paging off, which also keeps
     * LoadMoreListener from reading the last element of an empty list.
     */
    private void bindComments() {

        comments = appointment.getComments();
        commentCount = appointment.getLikeNum();
        commentsNumText.setText("" + commentCount);

        commentAdapter = new CommentListAdapter(this, DetailTestActivitiy.class, comments, handler, appointment
                .getUser().getVipId());
        listView.setAdapter(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode() ? null
                : commentAdapter);
        if (comments.size() == 0) {
            listView.setCanLoadMore(false);
        } else {
            commentAdapter.updateComments(comments);
        }
    }

    /**
     * Draws the replyer section. The count shown is getSortIndex() plus replyed (1 right after the
     * viewer replied), and any value above 10 shows a fixed text instead. Up to six avatars appear
     * with the current user first; the owner sees them plainly, everyone else blurred through
     * loadReplyerImage. Example: 8 replyers fill slots 0 to 5, while 3 replyers hide slots 3 to 5.
     * An empty list hides the section, and "check all" shows only to the owner.
     */
    private void updateReplyers(List<User> users, int replyed) {
        final int maxAmount = 6;// 头像最大可显示数量
        // 当前用户是发布者时显示查看全部
        if (MyApplication.currentUser != null
                && MyApplication.currentUser.getVipId().longValue() == appointment.getUser().getVipId().longValue()) {
            checkAllText.setVisibility(View.VISIBLE);
        } else {
            checkAllText.setVisibility(View.GONE);
        }
        if (users.size() == 0) {
            bigDividerOneView.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            replyMsgLayout.setVisibility(View.GONE);

        } else {

            replyLayout.setVisibility(View.VISIBLE);
            replyMsgLayout.setVisibility(View.VISIBLE);

            int replyNum = appointment.getSortIndex().intValue() + replyed;
            replyNumText.setText(replyNum > 10 ? Strings.text("") : "" + replyNum);
            replyNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

            if (replyUsers != null) {
                replyUsers.clear();
            } else {
                replyUsers = new ArrayList<User>();
            }
            replyUsers.addAll(users);

            if (MyApplication.getCurrentVipId() != null) {
                users = moveCurrentUserFirst(users);
            }

            Logger.log(Strings.text(""), users.size() + Strings.text(""));
            int replyAmount = users.size() <= maxAmount ? users.size() : maxAmount;
            for (int i = 0; i < replyAmount; i++) {
                String pic = users.get(i).getHeadImage();
                Logger.log(Strings.text(""), pic + Strings.text(""));
                replyerImages.get(i).setVisibility(View.VISIBLE);
                if (MyApplication.currentUser != null
                        && MyApplication.currentUser.getVipId().longValue() == appointment.getUser().getVipId().longValue()) {
                    replyerImages.get(i).setImageURI(Uri.parse(CommonUtils.sanitizePrefix(pic)));
                } else {
                    loadReplyerImage(replyerImages.get(i), Uri.parse(CommonUtils.sanitizePrefix(pic)));
                }
            }

            for (int i = 0; i < replyerImages.size(); i++) {
                if (i < replyAmount) {
                    replyerImages.get(i).setVisibility(View.VISIBLE);
                } else {
                    replyerImages.get(i).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Moves the current user to the front of the given list in place; with several matches, the
     * last one found is moved. If the user is absent but marked as replied, currentUser is
     * inserted first. Example: [A, me, B] becomes [me, A, B].
     */
    private List<User> moveCurrentUserFirst(List<User> users2) {
        User target = new User();
        int index = -1;
        for (int i = 0; i < users2.size(); i++) {
            if (users2.get(i).getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
                index = i;
            }
        }
        if (index >= 0) {
            target = users2.get(index);
            users2.remove(index);
            users2.add(0, target);
        } else {
            if (appointment.getVisitCount().intValue() == 1) {
                users2.add(0, MyApplication.currentUser);
            }
        }
        return users2;
    }

    /**
     * 绑定所有控件
     */
    private void bindViews() {
        // 底部布局
        bottomLayout = (RelativeLayout) findViewById(R.id.detail_buttom_rl);
        // Looks up all views and wires their listeners. Most are found through the activity, while
        // msgLayout and byCarLayout are searched inside headerView.
        desireOkLayout = (LinearLayout) findViewById(R.id.detail_buttom_desire_ok_ll);
        // 取消赴约按钮(有礼物)
        cancelHasGiftButton = (Button) findViewById(R.id.detail_buttom_cancle_hasgift_reply_btn);
        // 取消赴约按钮(无礼物)
        cancelNoGiftButton = (Button) findViewById(R.id.jm_am_detail_cancle_nogift_reply_btn);
        // 打赏按钮
        addGiftButton = (Button) findViewById(R.id.jm_am_detail_add_gift_btn);

        cancelGiveLayout = (LinearLayout) findViewById(R.id.jm_am_detail_cancle_give_ll);

        msgLayout = (LinearLayout) headerView.findViewById(R.id.detail_header_msg_ll);
        // 整个数据部分
        defaultLayout = (RelativeLayout) findViewById(R.id.detail_default_rl);

        coverLayout = (RelativeLayout) findViewById(R.id.detail_cover_layout);
        // 留言提示文字
        commentPromptText = (TextView) findViewById(R.id.detail_header_comments_promt_tx);
        // 文字添加下划线
        commentPromptText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        commentTextLayout = (LinearLayout) findViewById(R.id.detail_header_commentText_ll);

        appointLayout = (LinearLayout) findViewById(R.id.detail_buttom_yueta_btn);
        appointText = (TextView) findViewById(R.id.dateList_item_date_text_new);
        // Initial tag before a detail arrives; updateBottomButtons sets the real one.
        appointLayout.setTag(Strings.text(""));

        addressImage = (ImageView) findViewById(R.id.detail_header_adress_img);
        // 赴约人头像人布局
        replyerLayout = (LinearLayout) findViewById(R.id.detail_header_replyer_img_ll);
        hotCommentLayout = (LinearLayout) findViewById(R.id.detail_header_hot_comment_ll);
        hotCommentList = (LinearLayoutForListView) findViewById(R.id.detail_header_hotCommnet_lv);

        checkAllText = (TextView) findViewById(R.id.detail_header_check_all_tx);
        sendButton = (Button) findViewById(R.id.detail_buttom_send_btn);
        commentEdit = (EditText) findViewById(R.id.detail_buttom_comment_et);
        // Initial tag for the comment box; the send button compares this tag to choose between a
        // reply and a new comment.
        commentEdit.setTag(Strings.text(""));
        bottomScrollView = (DetailButtomScrollView) findViewById(R.id.myscrollview);
        switchLayout = (LinearLayout) findViewById(R.id.detail_buttom_switch_ll);

        // 头部2,评论数
        commentsNumText = (TextView) findViewById(R.id.detail_header_commentsNum_tx);
        replyNumText = (TextView) findViewById(R.id.detail_header_replyNum_tx);

        bigDividerOneView = (View) findViewById(R.id.detail_header_bigDivider_one_view);
        // 用户昵称
        nameText = (TextView) findViewById(R.id.detail_header_name_tx);
        distanceText=(TextView)findViewById(R.id.detail_header_distance_tx);
        // 用户所在城市
        cityText = (TextView) findViewById(R.id.detail_header_city_tx);
        // 用户头像
        headImage = (ImageView) findViewById(R.id.detail_header_head_img);
        onlineImage = (ImageView) findViewById(R.id.detail_header_onlineState_img);
        // vip图片
        vipImage = (ImageView) findViewById(R.id.detail_header_vipLevel_img);
        // 用户信息背景
        sketchBgLayout = (RelativeLayout) findViewById(R.id.detail_header_sketch_bg_rl);
        // 用户性别图片
        sexImage = (ImageView) findViewById(R.id.detail_header_sex_img);
        // 用户年龄
        ageText = (TextView) findViewById(R.id.dateList_item_age_tx);
        // 用户脾气
        temperamentText = (TextView) findViewById(R.id.detail_header_temperament_tx);
        // 用户所在城市
        cityText = (TextView) findViewById(R.id.detail_header_city_tx);
        // 用户信誉星
        creditRating = (RatingBar) findViewById(R.id.detail_header_credit_rb);
        creditLowRating = (RatingBar) findViewById(R.id.detail_header_credit_low_rb);
        // 消费模式
        consumptionText = (TextView) findViewById(R.id.detail_header_consumptionPatterns_tx);
        // 是否认证
        auditText = (TextView) findViewById(R.id.detail_header_audit_tv);

        // 段落主题
        themeText = (TextView) findViewById(R.id.detail_header_theme_tx);
        // 跑吧类型图片
        paobaImage = (ImageView) findViewById(R.id.detail_header_paoba_img);
        // 跑吧类型文字
        paobaText = (TextView) findViewById(R.id.detail_header_paoba_tx);

        // 是否需要车接
        byCarLayout = (LinearLayout) headerView.findViewById(R.id.detail_header_byCar_tx_ll);

        // 描述
        descriptionLayout = (LinearLayout) findViewById(R.id.detail_header_dateDescription_ll);
        descriptionText = (TextView) findViewById(R.id.detail_header_dateDescription_tx);
        // 发布时间
        publishDateText = (TextView) findViewById(R.id.detail_header_publishDate_tx);
        // 浏览数
        browseNumText = (TextView) findViewById(R.id.detail_header_browseNum_tx);

        // 约个时间
        dateTimeText = (TextView) findViewById(R.id.detail_header_dateTime_tx);
        dateTimeImage = (ImageView) findViewById(R.id.detail_header_dateTime_img);

        // 约个地点
        addressText = (TextView) findViewById(R.id.detail_header_adress_tx);
        // 我的位置,
        mapText = (TextView) findViewById(R.id.detail_header_map_tx);
        mapImage = (ImageView) findViewById(R.id.detail_header_map_img);
        mapLayout = (LinearLayout) findViewById(R.id.detail_header_map_ll);
        // 约吧类型

        dateTypeText = (TextView) findViewById(R.id.detail_header_dateType_tx);
        replyLayout = (LinearLayout) findViewById(R.id.detail_header_reply_ll);

        replyMsgLayout = (LinearLayout) findViewById(R.id.detail_header_replyMsg_ll);

        replyerImages = new ArrayList<SimpleDraweeView>();
        replyerFirstImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_first_img);
        replyerSecondImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_second_img);
        replyerThirdImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_third_img);
        replyerFourthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_fourth_img);
        replyerFifthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_fifth_img);
        replyerSixthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_sixth_img);

        replyerImages.add(replyerFirstImage);
        replyerImages.add(replyerSecondImage);
        replyerImages.add(replyerThirdImage);
        replyerImages.add(replyerFourthImage);
        replyerImages.add(replyerFifthImage);
        replyerImages.add(replyerSixthImage);

        videoUpLayout = (RelativeLayout) findViewById(R.id.detail_header_videoup_rl);// 视频背景图布局
        videoUpLayout.setOnClickListener(clickListener);

        videoBgImage = (ImageView) findViewById(R.id.detail_header_videobg_img);
        videoBelowLayout = (RelativeLayout) findViewById(R.id.detail_header_videobelow_rl);
        // On devices where TextureVideoView cannot be loaded, the lookup throws
        // NoClassDefFoundError. videoView then stays null, and the code below checks it for null
        // before each use.
        try {
            videoView = (TextureVideoView) findViewById(R.id.detail_header_video_sv);
            videoView2 = (View) findViewById(R.id.detail_header_video_sv2);
        } catch (NoClassDefFoundError e) {

        }

        videoDownButton = (Button) findViewById(R.id.detail_header_videodwon_btn);
        videoDownButton.setOnClickListener(clickListener);
        videoPlayButton = (Button) findViewById(R.id.detail_header_videoplay_btn);
        videoPlayButton.setOnClickListener(clickListener);
        videoText = (TextView) findViewById(R.id.detail_header_video_tx);
        videoProgressBar = (ProgressBar) findViewById(R.id.detail_header_video_pb);
        if (videoView != null) {
            videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);

            // At the end of playback, the play button shows again and the video rewinds, so the
            // next tap starts from the beginning.
            videoView.setListener(new TextureVideoView.MediaPlayerListener() {

                @Override
                public void onVideoPrepared() {

                }

                @Override
                public void onVideoEnd() {
                    videoPlayButton.setVisibility(View.VISIBLE);
                    videoView.seekTo(0);
                }
            });
        }

        bindListeners();

        // Tapping the box while the keyboard flag is off reopens the keyboard in new-comment mode
        // with the cover shown.
        commentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isInputReady) {
                    showKeyboard();
                    switchLayout.setOnClickListener(null);
                    commentEdit.setTag(Strings.text(""));
                    coverLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // Tapping outside the box closes the keyboard and restores the default hint and tag, so
        // the next send is a new comment.
        coverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideInput();
                switchLayout.setOnClickListener(clickListener);
                commentEdit.setHint(Strings.text(""));
                commentEdit.setTag(Strings.text(""));
            }
        });

        wholeLayout = (RelativeLayout) findViewById(R.id.dateDetail_whole_rl);
        // Detects the keyboard closing by any route, such as the Back key, by comparing the root
        // height with the visible frame. Example: a root of 1920 with 1845 visible gives 75,
        // meaning closed; 1000 visible gives 920, meaning open. On closing, the box is emptied and
        // reset to new-comment mode. The check runs only while the flag is on, so it fires once
        // per opening.
        wholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (isInputReady) {
                    Rect r = new Rect();
                    // r will be populated with the coordinates of your view
                    // that area still visible.
                    wholeLayout.getWindowVisibleDisplayFrame(r);
                    int heightDiff = wholeLayout.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff < 100) { // 高度差小于100像素视为键盘已收起
                        coverLayout.setVisibility(View.GONE);
                        switchLayout.setOnClickListener(clickListener);
                        commentEdit.setText("");
                        commentEdit.setHint(Strings.text(""));
                        commentEdit.setTag(Strings.text(""));
                        isInputReady = false;
                        Logger.log(Strings.text(""), Strings.text(""));
                    }
                }
            }
        });
        // The gift button hides when the app config is empty. When isReviewMode() is true, the
        // comment toggle and entry become INVISIBLE and keep their space in the layout.
        addGiftButton.setVisibility(MyApplication.isConfigEmpty() ? View.GONE : View.VISIBLE);

        switchLayout.setVisibility(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode()
                ? View.INVISIBLE : View.VISIBLE);
        commentTextLayout.setVisibility(MyApplication.userConfig != null && MyApplication.userConfig.isReviewMode()
                ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * desireOkLayout goes to this activity's onClick, which opens the chat; every other control
     * goes to clickListener.
     */
    private void bindListeners() {
        commentTextLayout.setOnClickListener(clickListener);
        checkAllText.setOnClickListener(clickListener);
        appointLayout.setOnClickListener(clickListener);
        switchLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        headImage.setOnClickListener(clickListener);
        replyerLayout.setOnClickListener(clickListener);
        mapLayout.setOnClickListener(clickListener);
        cancelHasGiftButton.setOnClickListener(clickListener);
        cancelNoGiftButton.setOnClickListener(clickListener);
        addGiftButton.setOnClickListener(clickListener);
        desireOkLayout.setOnClickListener(this);
    }

    /**
     * Loads an avatar through Fresco with a postprocessor that blurs the decoded bitmap in place
     * with radius 16. setOldController lets the view reuse its current controller instead of
     * building a new one each time.
     */
    public void loadReplyerImage(SimpleDraweeView target, Uri uri) {
        BasePostprocessor postprocessor = new BasePostprocessor() {

            @Override
            public String getName() {
                return Strings.text("");
            }

            @Override
            public void process(Bitmap bitmap) {
                Logger.log(Strings.text(""), Strings.text(""));
                StackBlur.blur(bitmap, 16, true);
            }
        };

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor).build();
        target.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(target.getController()).build());
    }

    /**
     * pos is the list position, one past the comment index because of the header (handler case 125
     * adds the 1), so index = pos - 1. For example, the third comment arrives as pos 3 and reads
     * comments[2]. A comment with commentId -1 can be answered only by the owner; any other
     * comment only when its commentId equals the current user's id. The box never opens for
     * replying to oneself.
     */
    protected void scrollToComment(int pos, int offset) {
        Logger.log(Strings.text(""), pos + Strings.text(""));
        int index = pos - 1;

        Logger.log(Strings.text(""), Strings.text("") + offset);
        replyToName = comments.get(index).getUser().getNickname();
        replyCommentId = comments.get(index).getParentId();
        long pid = comments.get(index).getCommentId();
        replyToUserId = comments.get(index).getUser().getVipId();
        boolean daizhu = MyApplication.getCurrentVipId().longValue() == appointment.getUser().getVipId().longValue();
        boolean replyToDaiZhu = comments.get(index).getCommentId().longValue()
                == MyApplication.getCurrentVipId().longValue();
        if (pid == -1) {
            if (replyToUserId != MyApplication.getCurrentVipId().longValue() && daizhu) {
                scrollToCommentWithOffset(pos, offset);

            }
        } else {
          if (replyToUserId != MyApplication.getCurrentVipId().longValue() && replyToDaiZhu) {
                scrollToCommentWithOffset(pos, offset);
          }
        }
    }

    /**
     * Opens the box in reply mode. 500 ms later it scrolls so that the row's top sits offset
     * pixels above the bottom edge of the list.
     */
    private void scrollToCommentWithOffset(final int pos, final int offset) {
        commentEdit.setHint(Strings.text("") + replyToName + Strings.text(""));
        commentEdit.setTag(Strings.text(""));
        commentEdit.requestFocus();
        showKeyboard();
        switchLayout.setOnClickListener(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int listHeight = listView.getHeight();
                listView.scrollToPositionFromTop(pos, listHeight - offset);

            }
        }, 500);
        coverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The result arrives as action 201, which opens the gift dialog.
     */
    private void requestGiftList() {
        showWaitDialog(Strings.text(""));
        ApiRequests.buildGiftListRequest(appointment.getUser().getVipId().longValue()).send(getSelf(), 201,
                Strings.text(""));
    }

    /**
     * targetId is a decimal string parsed to a long, and a non-numeric value throws
     * NumberFormatException. The result arrives as action 203.
     */
    private void sendGiftRequest(int action, long goodsId2, int payment, String targetId, int videoSeconds, long appointmentId) {
        showWaitDialog(Strings.text(""));
        ApiRequests.buildBuyGoodsRequest(goodsId2, payment, videoSeconds, Long.parseLong(targetId),
                action, appointmentId).send(getSelf(), 203, Strings.text(""));

    }

    /**
     * Sends commentText as a reply to replyToUserId on this post (result 666); empty text only
     * shows a toast.
     */
    protected void checkDateChange() {
        if (!"".equals(commentText)) {
            ApiRequests
                    .buildReplyDateCommentRequest(appointment.getSendTime().longValue(), replyToUserId, commentText)
                    .send(getSelf(), 666, Strings.text(""));
        } else {
            showToast2(Strings.text(""));
        }
    }

    /**
     * The result arrives as action 113; the start time and send time are sent as strings.
     */
    protected void cancelReply() {
        showWaitDialog(Strings.text(""));
        ApiRequests.buildScoreRequest("" + appointment.getStartTime(),
                "" + appointment.getSendTime(), 1).send(getSelf(), 113, Strings.text(""));
    }

    /**
     * Turns newlines into spaces, then collapses each run of whitespace into one space. Example:
     * "hi\n\n  there" becomes "hi there".
     */
    protected String formatComment(String commentTmp) {
        StringBuilder sb = new StringBuilder();
        return commentTmp.replace((char) 10, ' ').replaceAll(Strings.text("\\s+"), " ");
    }

    /**
     * Posts orignalText as a new top-level comment (result 333); empty text only shows a toast.
     */
    private void postComment(String orignalText) {
        if (!"".equals(orignalText)) {
            ApiRequests.buildLabeledRequest(appointment.getSendTime().longValue(),
                    orignalText, -1).send(getSelf(), 333, Strings.text(""));
        } else {
            showToast2(Strings.text(""));
        }

    }

    /**
     * Handled only for RESULT_OK with a loaded appointment. Request 100 (free reply) applies the
     * returned ReplyData as onResume does, but also passes the users through addOrRemoveUser, and
     * sets resultCode to 1 so that finish returns RESULT_OK. Request 101 shares the post with the
     * chosen friend as a chat message, after which handler case 1 updates that friend's stored
     * chat state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && appointment != null) {
            if (requestCode == 100) {// 免费赴约
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Logger.log(Strings.text(""), Strings.text(""));
                    // The parameter named resultCode hides the field, so the field is reached
                    // through this.
                    this.resultCode = 1;
                    ReplyData replyData = (ReplyData) bundle.getSerializable(Strings.text(""));
                    appointment.setVisitCount(1);
                    appointment.setStartTime(Long.parseLong(replyData.getMessage().getSchool()));
                    appointment.setEndTime(replyData.getMessage().getUser() == null ? 0L : replyData
                            .getMessage().getUser().getGoodsId());
                    appointment.getReplyData().setUsers(
                            addOrRemoveUser(replyData.getUsers(), Strings.text("")));
                    Logger.log(Strings.text(""), replyData.getUsers().size() + Strings.text(""));
                    appointment.setPrice(0.00);
                    updateReplyers(appointment.getReplyData().getUsers(), 1);
                    updateBottomButtons();
                    Logger.log(Strings.text(""), ((User) replyData.getUsers().get(0)).getHeadImage() + Strings.text(""));
                }
            } else if (requestCode == 101) {// 选择好友后发送

                chosenUser = (User) data.getSerializableExtra(Strings.text(""));
                String time = null;
                String replyNup;
                // The level picks the first part of the summary text, and rank 1 adds a second
                // part. Both go into the record JSON with the owner's weight, the formatted date
                // and the type (null read as 0).
                if (appointment.getLevel().intValue() == 0) {
                    replyNup = Strings.text("");
                } else if (appointment.getLevel().intValue() == 1) {
                    replyNup = Strings.text("");
                } else {
                    replyNup = Strings.text("");
                }
                if (appointment.getRank().intValue() == 1) {
                    time = Strings.text("");
                } else {
                    time = "";
                }

                String  json2 = JsonBuilder
                        .buildRecordJson(Strings.text(""),
                                appointment.getSendTime().longValue(),
                                appointment.getUser().getWeight().intValue(),
                                DateFormatter.formatDate(appointment.getNickname(), Strings.text("")),
                                replyNup + time,
                                appointment.getType() == null ? 0 : appointment.getType().intValue());

                ImMessageHelper.sendRichContentMessage(getSelf(), appointment.getNote(),
                        appointment.getAvatar(), appointment.getSummary(), chosenUser, json2, false, handler, 1);

            }
        }
    }

    /**
     * Finds the first entry with the current user's id. It adds currentUser when the key means add
     * and the user is absent, or removes the entry when the key means remove and the user is
     * present; otherwise the list is unchanged. A null list becomes a new empty one, and the given
     * list is edited in place and returned.
     */
    private List<User> addOrRemoveUser(List<User> users2, String yes2) {
        if (users2 == null) {
            users2 = new ArrayList<User>();
        }
        int index = -1;
        for (int i = 0; i < users2.size(); i++) {
            if (users2.get(i).getVipId().longValue() == MyApplication.currentUser.getVipId().longValue()) {
                index = i;
                break;
            }
        }
        if (TextUtils.equals(yes2, Strings.text("")) && index == -1) {
            users2.add(MyApplication.currentUser);
        } else if (TextUtils.equals(yes2, Strings.text("")) && index != -1) {
            users2.remove(index);
        }
        return users2;
    }

    /**
     * 赴约
     */
    protected void openFreeReply() {

        // Saves the owner id, the send time and the owner's sex in prefs for the next screen. VIP
        // users, free posts (price 0) or a matching stored choice for this post open
        // FreeReplyDateActivity for request 100; everyone else is sent to VipActivity.
        Double price = appointment.getPrice();

        PrefsStore.putString(Strings.text(""), appointment.getAvatar());
        PrefsStore.putLong(Strings.text("ownerId"), appointment.getUser().getVipId().longValue());// 保存用户id
        PrefsStore.putLong(Strings.text("dateId"), appointment.getSendTime().longValue());
        PrefsStore.putLong(Strings.text("ownerSex"), (long) appointment.getUser().getSex().intValue());
        int p = MyApplication.userConfig.getDailyLimit();
        int q = MyApplication.userConfig.getUsedCount();
        Logger.log(Strings.text(""), Strings.text("") + q + Strings.text("") + p);

        EventReporter.reportChoiceAlt(3);

        // The choice is stored per post, under a key that ends with the post's send time.
        replyOption = PrefsStore.getString(Strings.text("") + appointment.getSendTime());

        if (MyApplication.isVip() || price.doubleValue() == 0 || TextUtils.equals(replyOption, Strings.text(""))) {
            Intent intent = new Intent(DetailTestActivitiy.this, FreeReplyDateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 100);
        } else {
            startActivityWithClassExtra(VipActivity.class, Strings.text(""), DetailTestActivitiy.class);
        }
    }

    /**
     * Labels shown in the options popup, read back from its views; handleOptionClick compares them
     * to pick an action.
     */
    private String optionOneText;
    private String optionTwoText;
    /**
     * Main click dispatcher; most of its cases read appointment and so assume the detail has
     * loaded.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Stops any download and closes the keyboard before leaving; finish also sets the
                // result.
                case R.id.detail_top_main_left_ll:// 左上角返回

                    if (videoDownloader != null) {
                        videoDownloader.cancelled = true;
                    }
                    hideInput();
                    finish();
                    break;
                // The owner and other viewers get different popup entries.
                case R.id.detail_top_main_right_ll:// 右上角按钮
                    if (MyApplication.currentUser.getVipId().longValue() != appointment.getUser().getVipId().longValue()) {
                        createOptionsPopup(false).showAsDropDown(topRightLayout);
                    } else {
                        createOptionsPopup(true).showAsDropDown(topRightLayout);
                    }
                    break;
                // The box's tag picks the mode: the first tag value sends a reply
                // (checkDateChange, result 666), the second a new comment (postComment, result
                // 333). The text is formatted and saved in commentText before the box is cleared,
                // because the result handlers rebuild the entry from it.
                case R.id.detail_buttom_send_btn:// 发送
                    if (isLoggedIn()) {

                        if (Strings.text("").equals(commentEdit.getTag())) {
                            commentText = formatComment(commentEdit.getText().toString().trim());

                            commentEdit.setText("");
                            commentEdit.setHint(Strings.text(""));
                            hideInput();
                            switchLayout.setOnClickListener(clickListener);
                            checkDateChange();
                        } else if (Strings.text("").equals(commentEdit.getTag())) {
                            commentText = formatComment(commentEdit.getText().toString().trim());

                            commentEdit.setText("");
                            commentEdit.setHint(Strings.text(""));
                            hideInput();
                            switchLayout.setOnClickListener(clickListener);
                            postComment(commentText);
                        }
                    } else {
                        hideInput();
                        switchLayout.setOnClickListener(clickListener);
                        openLogin();
                    }

                    break;
                case R.id.detail_header_head_img:
                    openUserHome(appointment.getUser().getVipId().longValue());
                    break;
                // appointLayout's tag, set by updateBottomButtons, decides between the reply
                // action and the owner's reply list; the list screen is handed its ids through
                // prefs.
                case R.id.detail_buttom_yueta_btn:
                    if (isLoggedIn()) {
                        if (Strings.text("").equals(appointLayout.getTag())) {
                            handleAppointClick();
                        } else if (Strings.text("").equals(appointLayout.getTag())) {// 打开赴约列表
                            PrefsStore.putLong(Strings.text("dateId"), appointment.getSendTime().longValue());
                            PrefsStore.putLong(Strings.text(""), appointment.getUser().getVipId().longValue());
                            PrefsStore.putString(Strings.text(""), Strings.text(""));
                            PrefsStore.putInt(Strings.text(""), appointment.getGender().intValue());
                            startActivity2(ReplyListActivity.class);

                        }
                    } else {
                        openLogin();
                    }

                    break;
                case R.id.jm_am_detail_cancle_nogift_reply_btn:
                case R.id.detail_buttom_cancle_hasgift_reply_btn: // 取消赴约
                    cancelReply();
                    break;
                case R.id.jm_am_detail_add_gift_btn:// 打赏
                    EventReporter.reportTag();
                    requestGiftList();

                    break;
                case R.id.detail_header_map_ll:// 查看我的位置
                    if (appointment.getLongitude() != null && appointment.getLatitude() != null) {
                        Intent intent = new Intent(DetailTestActivitiy.this, DateMapActivity.class);
                        intent.putExtra(Strings.text("longitude"), appointment.getLongitude());
                        intent.putExtra(Strings.text("latitude"), appointment.getLatitude());
                        intent.putExtra(Strings.text("address"), appointment.getPhone());
                        intent.putExtra(Strings.text("hint"), Strings.text(""));
                        startActivity(intent);
                    }
                    break;
                // Tapping the video area or the play button toggles playback.
                case R.id.detail_header_videoup_rl:
                case R.id.detail_header_videoplay_btn:
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            videoPlayButton.setVisibility(View.VISIBLE);
                        } else {
                            videoPlayButton.setVisibility(View.GONE);
                            videoView.play();
                        }
                    }
                    break;
                // Downloads the video named by appointment.getName() before playing it, with
                // progress arriving through handler case 124. An empty string in the callback
                // means failure and brings back the download button; any other value is saved in
                // videoUrl and played.
                case R.id.detail_header_videodwon_btn:
                    if (Build.VERSION.SDK_INT < 14) {
                        showVersionDialog();
                    } else {
                        if (appointment == null) {
                            showToast2(Strings.text(""));
                            return;
                        }
                        if (appointment.getName() == null || "".equals(appointment.getName())) {
                            showToast2(Strings.text(""));
                            return;
                        }
                        videoProgressBar.setVisibility(View.VISIBLE);
                        videoText.setVisibility(View.VISIBLE);
                        videoDownButton.setVisibility(View.GONE);
                        videoDownloader = new FileDownloader(handler);
                        videoDownloader.fetchFile(appointment.getName(), new FileDownloader.DownloadCallback() {
                            @Override
                            public void onDownloadReady(String videoData) {
                                if ("".equals(videoData)) {
                                    videoProgressBar.setVisibility(View.GONE);
                                    videoText.setVisibility(View.GONE);
                                    videoDownButton.setVisibility(View.VISIBLE);
                                    showToast2(Strings.text(""));
                                } else {
                                    videoProgressBar.setVisibility(View.GONE);
                                    videoText.setVisibility(View.GONE);
                                    videoUrl = videoData;
                                    if (videoView != null) {
                                        videoView.setDataSource(videoData);
                                        videoView.play();
                                        videoView.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        });
                    }
                    break;
                // Users without a valid profile who are not the owner get a toast instead of the
                // slide; otherwise the bar toggles between its two positions.
                case R.id.detail_buttom_switch_ll:
                    if (!MyApplication.hasValidProfile()
                            && (appointment == null || appointment.getUser() == null || appointment.getUser()
                            .getVipId().longValue() != MyApplication.currentUser.getVipId().longValue())) {
                        showToast2(MyApplication.userConfig.isVip() ? Strings.text("") : Strings.text(""));
                        return;
                    }
                    if (bottomScrollView.isPastThreshold()) {
                        bottomScrollView.scrollBack();
                    } else {
                        bottomScrollView.scrollToEnd();
                    }

                    break;
                case R.id.detail_header_commentText_ll:

                    if (!MyApplication.hasValidProfile()
                            && (appointment == null || appointment.getUser() == null || appointment.getUser()
                            .getVipId().longValue() != MyApplication.currentUser.getVipId().longValue())) {
                        showToast2(MyApplication.userConfig.isVip() ? Strings.text("") : Strings.text(""));
                        return;
                    }
                    if (bottomScrollView.isPastThreshold()) {
                        bottomScrollView.scrollBack();
                    } else {
                        bottomScrollView.scrollToEnd();
                    }
                    break;
                case R.id.detail_header_check_all_tx:
                    if (isLoggedIn()) {
                        PrefsStore.putLong(Strings.text("dateId"), appointment.getSendTime().longValue());
                        PrefsStore.putLong(Strings.text(""), appointment.getUser().getVipId().longValue());
                        PrefsStore.putString(Strings.text(""), Strings.text(""));
                        PrefsStore.putInt(Strings.text(""), appointment.getGender().intValue());
                        startActivity2(ReplyListActivity.class);
                    } else {
                        openLogin();
                    }
                    break;
                // Only the owner can open the reply list from the avatars.
                case R.id.detail_header_replyer_img_ll:

                    boolean isOwner = MyApplication.currentUser != null ? (MyApplication.currentUser.getVipId()
                            .longValue() == appointment.getUser().getVipId().longValue() ? true : false) : false;
                    if (isOwner) {
                        PrefsStore.putLong(Strings.text("dateId"), appointment.getSendTime().longValue());
                        PrefsStore.putLong(Strings.text(""), appointment.getUser().getVipId().longValue());
                        PrefsStore.putString(Strings.text(""), Strings.text(""));
                        PrefsStore.putInt(Strings.text(""), appointment.getGender().intValue());
                        startActivity2(ReplyListActivity.class);
                    }
                    break;
                // Opens the theme detail, passing the create time as a string.
                case R.id.detail_header_msg_ll:
                    startActivityWithExtra(DateThemeDetailActivity.class, Strings.text(""),
                            "" + appointment.getCreateTime());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the gift dialog buttons and desireOkLayout. Give with no selection shows a toast.
     * When giftPaid is false, it opens the recharge screen; otherwise it buys with action 3,
     * payment 1 if giftCurrency matches the key and 0 if not, the owner id as a string and the
     * post's start time. desireOkLayout opens a private chat only when the IM client reports
     * CONNECTED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jm_gifts_cancle_btn:// 隐藏礼物列表
                if (giftDialog != null && giftDialog.isShowing()) {
                    giftDialog.dismiss();
                    selectedGoods = null;
                }
                break;
            case R.id.jm_gifts_give_btn:// 赠送礼物
                if (selectedGoods == null) {
                    showToast2(Strings.text(""));
                    break;
                }
                if (!giftPaid) {
                    if (TextUtils.equals(giftCurrency, Strings.text(""))) {
                        startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""),
                                DetailTestActivitiy.class);
                    } else {
                        startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""),
                                DetailTestActivitiy.class);
                    }
                } else {

                    sendGiftRequest(3, selectedGoods.getGoodsId(), TextUtils.equals(giftCurrency,
                            Strings.text("")) ? 1 : 0, "" + appointment.getUser().getVipId().longValue(), 0, appointment
                            .getStartTime().longValue());
                }
                break;
            case R.id.detail_buttom_desire_ok_ll:

                if (RongIM.getInstance().getCurrentConnectionStatus().equals(
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                    // 启动私聊会话
                    RongIM.getInstance().startPrivateChat(getSelf(), "" + appointment.getUser().getVipId().longValue(),
                            appointment.getUser().getNickname());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Login is judged only by whether a current user is set.
     */
    private boolean isLoggedIn() {
        return MyApplication.currentUser != null;
    }

    private void openLogin() {
        ActivityNavigator.startActivityLoginWithFlag(getSelf(), DetailTestActivitiy.class);
    }

    /**
     * Builds a new popup on each call. The owner gets one of two label pairs depending on whether
     * gender is 3, and other viewers get a third pair. The labels are read back into optionOneText
     * and optionTwoText, and the row listeners pass them to handleOptionClick, so the visible text
     * also names the action. A non-null background is set because older Android versions dismiss a
     * PopupWindow on an outside touch only when it has one.
     */
    private PopupWindow createOptionsPopup(boolean isMine) {

        final View v = LayoutInflater.from(getSelf()).inflate(R.layout.yh_detail_options_pop, null, false);
        final PopupWindow popup = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        LinearLayout optionOneLayout = (LinearLayout) v.findViewById(R.id.detail_options_option_one_ll);
        LinearLayout optionTwoLayout = (LinearLayout) v.findViewById(R.id.detail_options_option_two_ll);

        TextView optionOneView = (TextView) v.findViewById(R.id.detail_options_option_one_tx);
        TextView optionTwoView = (TextView) v.findViewById(R.id.detail_options_option_two_tx);
        optionOneText = null;
        optionTwoText = null;
        if (isMine) {
            if (appointment.getGender() != null && appointment.getGender() == 3) {
                optionOneView.setText(Strings.text(""));
                optionTwoView.setText(Strings.text(""));
            } else {
                optionOneView.setText(Strings.text(""));
                optionTwoView.setText(Strings.text(""));
            }

        } else {
            optionOneView.setText(Strings.text(""));
            optionTwoView.setText(Strings.text(""));
        }

        optionOneText = optionOneView.getText().toString();
        optionTwoText = optionTwoView.getText().toString();

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        optionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                handleOptionClick(optionOneText);
            }
        });
        optionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                handleOptionClick(optionTwoText);
            }
        });
        return popup;
    }

    /**
     * Maps the chosen label to an action: pick a friend to share with (request 101), postpone
     * through the time dialog (action 118), confirm and send the quiet 119 request, send the 555
     * request directly, or confirm and delete (action 777). The delete path asks a logged-out user
     * to log in first, and empty text does nothing.
     */
    protected void handleOptionClick(String clickString2) {
        if (!TextUtils.isEmpty(clickString2)) {
            if (TextUtils.equals(clickString2, Strings.text(""))) {
                Intent intent = new Intent(getSelf(), ChoiceFollowActivity.class);
                intent.putExtra(Strings.text(""), Strings.text(""));
                startActivityForResult(intent, 101);
            } else if (TextUtils.equals(clickString2, Strings.text(""))) {
                // The day and pick arrays are prepared before the dialog, which is created once
                // and reused afterwards.
                prepareDateOptions();
                if (dateOptionDialog == null) {
                    dateOptionDialog = TimeSelectDialog.newInstance(getSelf(), R.style.Dialog, dayOptions[1],
                            dayOptions, pickOptions);
                    dateOptionDialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(String value, int version) {
                            submitDateRequest(value, version, appointment.getSendTime().longValue());
                        }
                    });
                }
                dateOptionDialog.show();
            } else if (TextUtils.equals(clickString2, Strings.text(""))) {
                confirmDialog = new ListDialog(getSelf(), R.style.Dialog);
                confirmDialog.setFirstText(Strings.text(""));
                confirmDialog.setFirstListener(new ListDialog.FirstItemListener() {
                    @Override
                    public void onSelected() {
                        showWaitDialog(null);
                        ApiRequests.buildScoreRequest(null, "" + appointment.getSendTime(),
                                0).sendQuietly(getSelf(), 119);
                    }
                });
                confirmDialog.show();
            } else if (TextUtils.equals(clickString2, Strings.text(""))) {
                ApiRequests.buildCountIdRequest(appointment.getSendTime()).send(getSelf(), 555,
                        Strings.text(""));
            } else if (TextUtils.equals(clickString2, Strings.text(""))) {

                // A new delete dialog is made only when none is showing, so repeated taps do not
                // stack dialogs.
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    confirmDialog = new ListDialog(getSelf(), R.style.Dialog);
                    confirmDialog.setFirstText(Strings.text(""));
                    confirmDialog.setFirstListener(new ListDialog.FirstItemListener() {
                        @Override
                        public void onSelected() {
                            if (MyApplication.currentUser == null) {
                                ActivityNavigator.startActivityLoginWithFlag(DetailTestActivitiy.this
                                        .getSelf(), DetailTestActivitiy.class);
                            } else {
                                ApiRequests.buildRemoveDateRequest(appointment.getSendTime().longValue(), 0).send(
                                        DetailTestActivitiy.this.getSelf(), 777, Strings.text(""));
                            }
                        }
                    });
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * Turns the dialog choice into a postpone request. Versions 0 to 3 map to time types 1, 3, 4
     * and 5, each with its suffix; any other version keeps -1 and no suffix. When value contains
     * the key, type 2 is used with a date seven days from today. The request goes out as action
     * 118.
     */
    private void submitDateRequest(String value, int version, long sendTime) {
        String formatedTime = null;
        int timeType = -1;
        String finalValue = null;

        switch (version) {
            case 0:
                timeType = 1;
                finalValue = Strings.text("");
                break;
            case 1:
                timeType = 3;
                finalValue = Strings.text("");
                break;
            case 2:
                timeType = 4;
                finalValue = Strings.text("");
                break;
            case 3:
                finalValue = Strings.text("");
                timeType = 5;
                break;

            default:
                break;
        }

        if (value.contains(Strings.text(""))) {
            timeType = 2;
            finalValue = Strings.text("");
            // Calendar is lenient by default, so a day past the month's end rolls into the next
            // month: day 28 of a 30-day month plus 7 gives day 5 of the next.
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, day + 7);
            String nextDay = dateFormat.format(cal.getTime());
            formatedTime = nextDay + finalValue;
        } else {
            formatedTime = value + finalValue;
        }

        showWaitDialog(Strings.text(""));
        ApiRequests.buildPostponeDateRequest(formatedTime, timeType, sendTime).send(getSelf(), 118,
                Strings.text(""));
    }

    /**
     * The day list holds a label, today and the next 13 days, so it has 15 entries on the first
     * call. Adding one to the day of the month relies on lenient rollover; for example, day 30 of
     * a 30-day month becomes the 1st of the next. The pick options are built once and kept.
     */
    protected void prepareDateOptions() {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        if (null == dayList) {
            dayList = new ArrayList<String>();
        }

        dayList.add(Strings.text(""));
        dayList.add(dateFormat.format(cal.getTime()));
        for (int k = 0; k < 13; k++) {
            int currentDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, currentDayOfMonth + 1);
            String nextDay = dateFormat.format(cal.getTime());
            dayList.add(nextDay);
        }
        int size = dayList.size();
        dayOptions = (String[]) dayList.toArray(new String[size]);

        if (null == pickOptions) {
            if (null == pickList) {
                pickList = new ArrayList<String>();
                pickList.add(Strings.text(""));
                pickList.add(Strings.text(""));
                pickList.add(Strings.text(""));
                pickList.add(Strings.text(""));
            }
            size = pickList.size();
            pickOptions = (String[]) pickList.toArray(new String[size]);
        }

    }

    /**
     * Either starts a reply or says why it is refused. The owner, and posts with age 1, get a
     * toast. Otherwise gender 0 opens the free reply when not yet replied and shows a toast when
     * already replied; genders 1, 2 and 3 each show a toast from their own branch, and 4 to 6
     * share one. Unboxing to int requires these fields to be non-null.
     */
    private void handleAppointClick() {
        int gender = appointment.getGender();
        int age = appointment.getAge();

        if (appointment.getUser().getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
            showToast2(Strings.text(""));

        } else if (age == 1) {
            showToast2(Strings.text(""));
        } else {
            switch (gender) {
                case 0:
                    if (appointment.getVisitCount().intValue() == 0) {
                        openFreeReply();
                    } else if (appointment.getVisitCount().intValue() == 1) {
                        showToast2(Strings.text(""));
                    }
                    break;
                case 1:
                    showToast2(Strings.text(""));
                    break;
                case 2:
                    showToast2(Strings.text(""));
                    break;
                case 3:
                    showToast2(Strings.text(""));
                    break;
                case 4:
                case 5:
                case 6:
                    showToast2(Strings.text(""));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paging callback. While appointment.isChecked() is true, it asks for comments after the last
     * one, using its parentId as the cursor (result 444); otherwise it ends the loading state at
     * once. It reads the last element, so it relies on bindComments turning paging off for an
     * empty list.
     */
    public class LoadMoreListener implements DetailListView.OnLoadListener {

        @Override
        public void onLoad() {
            if (appointment.isChecked()) {
                Long id = comments.get(comments.size() - 1).getParentId();
                ApiRequests.buildMoreDateCommentsRequest(appointment.getSendTime().longValue(), id, 0, false)
                        .send(getSelf(), 444, Strings.text(""));
            } else {
                listView.onLoadComplete();// 通知上拉加载完成
            }
        }
    }

    // 加载封面
    void loadCoverImage() {
        // Handles three cases. A post with a video name gets the download button, a square area as
        // tall as the display is wide, and the place image as its poster. A post with a summary
        // image shows it at screen width and opens it full screen on tap. Otherwise a built-in
        // picture is shown, chosen by type, or for type 0 or null by the owner's id modulo 3; for
        // example, id 14 picks index 2.
        if (appointment.getName() != null && !"".equals(appointment.getName())) {// 视频
            videoDownButton.setVisibility(View.VISIBLE);
            videoBelowLayout.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth();
            ImageCacheLoader imageCacheLoader = new ImageCacheLoader(appointment.getPlace(), appointment.getPlace() + Strings.text(""));

            imageCacheLoader.display(videoBgImage, getWindowManager().getDefaultDisplay().getWidth());
        } else if (!TextUtils.isEmpty(appointment.getSummary())) {// 有封面
            DensityScale scale = MyApplication.deviceInfo;
            int defaultWidth = scale.width;
            int originalWidth = (int) appointment.getScore();
            int originalHeight = (int) appointment.getRating();
            if (originalWidth > 0 && originalHeight > 0 && originalWidth > originalHeight) {
                int targetHeight = originalHeight * scale.width / originalWidth;
            }

            int height = scale.width;
            String pictureUrl = appointment.getSummary();
            ImageCacheLoader imageLoader = new ImageCacheLoader(pictureUrl,
                    appointment.getSummary());
            imageLoader.display(videoBgImage, height);

            // The dialog and the single-picture list are built once here and reused on each tap.
            final PhotoDetailDialog photoFeatureDialog = new PhotoDetailDialog(this, null, false);
            final List<MultiPictureBean> list = new ArrayList<MultiPictureBean>();
            MultiPictureBean bean = new MultiPictureBean();
            bean.setUrl(pictureUrl);
            list.add(bean);
            videoBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = 0;
                    photoFeatureDialog.showPhotos(i, list);
                    photoFeatureDialog.show();
                }
            });

        } else {// 无视频，无封面
            int defaultHeight = MyApplication.deviceInfo.width * 192 / 720;
            if (appointment.getType() == null || appointment.getType() == 0) {// 自定义
                int index = (int) (appointment.getUser().getVipId() % 3L);
                videoBgImage.setImageResource(MyApplication.customPictures.get(index).intValue());
            } else {
                videoBgImage.setImageResource(MyApplication.categoryPictures.get(appointment.getType()).intValue());
            }
        }
    }

    /**
     * Swaps the poster for the video view and starts playback of the given source; any exception
     * is caught and ignored.
     */
    public void playVideo(String videoData) {
        if (videoView != null) {
            try {
                videoBgImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setDataSource(videoData);
                videoView.play();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps resultCode to the activity result: 1 gives RESULT_OK, -1 gives 507, and 0 leaves the
     * result unset.
     */
    @Override
    public void finish() {
        if (resultCode == 1) {
            setResult(RESULT_OK);
        } else if (resultCode == -1) {
            setResult(507);
        }
        super.finish();

    }

    /**
     * toggleSoftInput flips the keyboard's state, so it is called only when the flag says the
     * keyboard is open; otherwise it would open it.
     */
    protected void hideInput() {

        if (isInputReady) {
            coverLayout.setVisibility(View.GONE);
            InputMethodManager methodManager = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            methodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            isInputReady = false;
        }

    }

    /**
     * Waits 100 ms, then asks for the keyboard on commentEdit and toggles it. The flag turns on
     * only after that, so taps in the meantime still see the keyboard as closed.
     */
    private void showKeyboard() {
        Logger.log("", Strings.text(""));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEdit, InputMethodManager.HIDE_NOT_ALWAYS);
                inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                isInputReady = true;
            }
        }, 100);

    }

    /**
     * setIntent makes getIntent return the new intent, so onResume can read a ReplyData extra
     * delivered to an existing instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Message codes: 100 is a like or edit from a comment adapter, 112 plays the downloaded video,
     * 124 is download progress, 125 is a tapped comment, 12 is a picked gift, 1 means the share
     * message was sent and 2 means the gift message was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Stores everything replaceEditedComment will need, then sends the request for
                    // the comment's parentId 1.5 s later; its result arrives as action 999.
                    commentPosition = msg.arg1;
                    commentIndex = msg.arg2;

                    pendingComment = (Comments) msg.obj;

                    pendingAction = msg.getData().getString(Strings.text(""));
                    commentOffset = msg.getData().getInt(Strings.text(""));
                    final long commentId = pendingComment.getParentId();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Logger.log(Strings.text(""), Strings.text(""));
                            ApiRequests.buildLikeDateCommentRequest(commentId).sendQuietly(getSelf(), 999);
                        }
                    }, 1500);
                    break;
                case 112: // 播放视频
                    playVideo(videoUrl);
                    break;
                // Text equal to the key hides the progress label.
                case 124:// 显示下载进度
                    videoText.setText(String.valueOf(msg.obj));
                    if (String.valueOf(msg.obj).equals(Strings.text(""))) {
                        videoText.setVisibility(View.GONE);
                    }
                    break;
                case 125:// 用户点击评论
                    // arg1 is the comment index; 1 is added for the header row before calling
                    // scrollToComment.
                    int pos = msg.arg1;
                    scrollToComment(pos + 1, msg.arg2);
                    break;
                case 12:
                    selectedGoods = (Goods) msg.obj;
                    refreshGiftDialog();
                    break;
                case 1:
                    showToast2(Strings.text(""));
                    EventReporter.reportCache();
                    // After the share message, marks the chat with the chosen friend in the IM
                    // helper's stored state.
                    if (chosenUser != null) {
                        ImMessageHelper.saveStateFlags("" + chosenUser.getVipId().longValue(), null, false,
                                false, null);
                        ImMessageHelper.saveCountIfAbsent("" + chosenUser.getVipId().longValue(), 1);
                    }
                    break;
                case 2:
                    showToast2(Strings.text(""));
                    break;
                default:
                    break;
            }
        }
    };

}
