/*
 * Shows another member's profile and the actions the viewer can take on it. onCreate fetches the
 * profile with request code 111, and onSuccess2 handles every server reply by its request code,
 * then calls refreshUi to fill the views from the parsed PersonalHome and User. Clicks go through
 * onClick, which sends follow (113), block, unblock and report (115 to 117, from the popup),
 * greeting (118), date acceptance (119) and voice call (331) requests. The greeting and acceptance
 * replies send a RongIM text message and save conversation state through ImMessageHelper, and
 * checkLastMessage and updateChatButton set the say-hello tag that onClick reads. The target id
 * travels in PrefsStore, the caller's result in the intent field, and gift data in the
 * MyApplication partnerUser and goodsList statics, which onRestart merges back.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.base.activity.ImageDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.PublishDateActivity;
import cn.pelderix.meetoftuhao.module.date.view.BaseInfoDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog2;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.PreferenceUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventHelper;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;
import frame.listener.ThrottleClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for most views in initViews, so onClick tells them apart by
 * view id; the two call buttons reach the same onClick through a ThrottleClickListener built
 * around this activity.
 */
public class OthersHomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts as an empty PersonalHome so that personalHome != null checks pass before any reply
	 * arrives; the 111 reply replaces the whole object and the 113 to 119 replies change single
	 * fields of it.
	 */
	private PersonalHome personalHome = new PersonalHome();
	/**
	 * Null until the 111 reply succeeds, and refreshUi leaves the views untouched while it is
	 * null; it is the target's User taken from personalHome.getUser().
	 */
	private User user;
    private JsonParser<ConcurrentHashMap<String, Object>> pendingCache = new JsonParser<>(ConcurrentHashMap.class);
    /**
     * Overwritten inside the IM send callbacks with the ImMessageHelper state for the target's
     * conversation, or with a new map when no state is stored.
     */
    private ConcurrentHashMap<String, Object> conversationExtras;

    /**
     * Read from PrefsStore in onCreate, not from the Intent; it is the id used by every request,
     * the private chat and the id label.
     */
    private Long targetUserId;
    /**
     * payAmount, priceAmount, deductionUnit and deductedAmount are recomputed by
     * refreshDeductionDialog and updateDeductionView each time the deduction dialog is refreshed.
     */
    private long payAmount;
    private long priceAmount;
    private long deductionUnit;
    private long deductedAmount;

    /**
     * Only read in the code here: onResume refreshes it while it is showing, and the 119 reply
     * dismisses it.
     */
    private BaseInfoDialog deductionDialog;

    /**
     * Stays true, so a successful 119 reply always calls EventReporter.reportBanner.
     */
    private boolean needTrack = true;
    /**
     * From the launching Intent; when true, the say-hello button opens the private chat at once,
     * whatever tag updateChatButton has set.
     */
    private boolean fromChat;
    /**
     * Built the first time showMatchmakerDialog runs and shown again on later calls.
     */
    private Dialog matchmakerDialog;
    /**
     * Copied from the profile in the 111 reply and passed to WantGoActivity as an extra.
     */
    private int sex;

    /**
     * Set in onCreate to a MessageHandler, which handles message 33 by opening the mall.
     */
    private Handler handler;

    /**
     * Filled from the 110 reply and the successful 331 reply; the 331 path passes it to
     * ChatSingleCallActivity.
     */
    private Agora agoraInfo;

    /**
     * Result intent returned by finish; only the 115, 116 and 118 replies write extras into it.
     */
    Intent intent = new Intent() ;

    /**
     * Converts density-independent pixels to pixels by multiplying by the screen density and
     * adding 0.5 before the int cast, which rounds positive values half up; for example 94 dp at
     * density 2.75 gives 258.5, plus 0.5 is 259.0, so 259.
     */
    public int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return (int)(px + 0.5f);
    }

    /*************************************************************************************************/
	private ImageView chatIv;
	/**
	 * Its text, and in one branch its color, are set by updateChatButton after the recent messages
	 * have been checked.
	 */
	private TextView chatSayHelloTv;
	/**
	 * Its tag is set by updateChatButton and compared in onClick to decide between opening the
	 * chat and sending the greeting request.
	 */
	private LinearLayout chatSayHelloLy;
	/**
	 * Container for the chat bar; updateButtons hides it while a date is pending and for the
	 * matchmaker configuration.
	 */
	private LinearLayout chatLy;
	/**
	 * Icon beside the say-hello text; updateChatButton swaps it between the quick-reply icon, the
	 * greet icon and no image.
	 */
	private ImageView chatSayHelloIv;
	/** 聊天上方"语音通话"按钮*/
	private LinearLayout chatVoiceCallLl;

    /*-------------------------头部信息-----------------------*/
    //背景
    private SimpleDraweeView headBgIv;

    /*上方数据*/
    //更多点击层
    private RelativeLayout moreRl;
    //粉丝数
    private TextView fansNoTx;
    //粉丝数据点击层
    private LinearLayout fansLy;
    //关注数
    private TextView followsNoTx;
    //关注数据点击层
    private LinearLayout followsLy;
    //城市标签
    private TextView locCityTx;
    //距离
    private TextView distanceTx;
    //时间
    private TextView timeTx;
    //昵称
    private TextView nicknameTx;

    //VIP标签
    private ImageView vipImg;
    //正文数据
    //女性
    private LinearLayout womanLy;
    //女性年龄
    private TextView womanAgeTx;
    //男性
    private LinearLayout manLy;
    //男性年龄
    private TextView manAgeTx;

    /**
     * Hidden when the user's temperament is null or 0; otherwise shown with a fixed background.
     */
    private RelativeLayout temperamentRl;
    //气质标签
    private TextView temperamentTx;
    //星座标签
    private TextView constellationTx;
    //签名
    private TextView signatureTx;
    //关注
    private ImageView attendImg;
    //头像
    private SimpleDraweeView headIv;
    /**
     * Shown only when personalHome.getAge() is 1, a value the 111 reply copies from an optional
     * nested JSON object.
     */
    private TextView headAuditTv;

    /*图集*/
    //图片1
    private ImageView pic1Img;
    /**
     * Play overlay for the first picture; refreshUi shows it only when that Pic has getPicId()
     * equal to 1.
     */
    private ImageView pic1PlayImg;
    //图片2
    private ImageView pic2Img;
    /**
     * Play overlay for the second picture, under the same getPicId() rule.
     */
    private ImageView pic2PlayImg;
    //图片3
    private ImageView pic3Img;
    /**
     * Play overlay for the third picture, under the same getPicId() rule.
     */
    private ImageView pic3PlayImg;
    //图片外层
    private LinearLayout pictureWallLl;
    //暂无图片外层
    private RelativeLayout pictureWallPtRl;

    //个人资料
    private TextView userDataAuditTv;
    //用户ID标签
    private TextView userIdTx;
    //用户ID标签层
    private RelativeLayout userIdRl;
    //状态标签
    private TextView maritalStatusText;
    // 状态标签层
    private RelativeLayout maritalStatusRl;
    //身高标签
    private TextView heightWeightText;
    //身高标签层
    private RelativeLayout heightWeightRl;
    //职业标签
    private TextView occupationText;
    //职业标签外层
    private RelativeLayout occupationRl;
    //家乡标签
    private TextView hometownText;
    //家乡标签层
    private RelativeLayout hometownRl;
    //兴趣标签
    private TextView interestText;
    //兴趣数据层
    private RelativeLayout interestRl;
    //常出没标签
    private TextView oftenText;
    //常出没标签层
    private RelativeLayout oftenRl;

    //约会数
    private TextView dateNoTx;
    //主题
    private TextView themeTx;
    //支付类型
    private TextView payTypeTx;
    //约会时间
    private TextView datetimeTx;
    //约会地点
    private TextView addressTx;
    //约会类型
    private TextView dateTypeTx;
    //暂无约会
    private LinearLayout datePtLy;
    //约会外层
    private RelativeLayout dateRl;
    //想见这TA
    private ImageView wantGoImg;
    /**
     * Title of personalHome.getTheme(), shown only outside the matchmaker configuration.
     */
    private TextView wantThemTx;
    /**
     * Address of personalHome.getTheme().
     */
    private TextView wantAddressTx;
    /**
     * Clickable want-go row that opens WantGoActivity; hidden when there is no theme or for the
     * matchmaker configuration.
     */
    private LinearLayout wantGoLl;

    //动态数据
    //动态背景
    private ImageView situationImg;
    //动态说说
    private TextView situationContentTx;
    //动态时间
    private TextView situationTimeTx;
    //动态
    private LinearLayout dynamicLy;

    //礼物数据
    private TextView giftNoTx;
    //礼物图片
    private ImageView gift1Img;
    /**
     * Second gift slot, filled from tag index 1.
     */
    private ImageView gift2Img;
    /**
     * Third gift slot, filled from tag index 2; tags after the third are never shown.
     */
    private ImageView gift3Img;
    //礼物暂无礼物
    private LinearLayout giftPtLy;
    //礼物
    private RelativeLayout personalGiftRl;

    //简述
    private TextView detailTx;
    //简述层
    private LinearLayout detailLy;

    //底部同意按钮
    private RelativeLayout agreeAmRl;
    //底部约会详情
    private RelativeLayout dateDetailRl;
    //底部外层
    private LinearLayout agreeAmMainLl;

    //---------------- 小编信息 BEGIN
    //学历
    private RelativeLayout educationRl;
    /**
     * Text looked up in User.labels by the user's education index.
     */
    private TextView educationText;
    //月收入
    private RelativeLayout monthlyIncomeRl;
    /**
     * Text looked up in User.choices by the user's getFansCount().
     */
    private TextView monthlyIncomeText;

    //底部小编按钮层
    private LinearLayout matchmakerLl;
    //联系小编
    private FrameLayout contactMatchmakerFl;
    //给她留言
    private FrameLayout sendMassageFl;
    // 呼叫图标
    private FrameLayout dialingFl;
    //---------------- 小编信息 END

	private TextView infoNicknameTx;
	/**
	 * Shows user.getCredit() followed by a decoded suffix.
	 */
	private TextView infoWeightTx;
	/**
	 * Shows user.getMoney() followed by a decoded suffix.
	 */
	private TextView infoHeightTx;
	/**
	 * Hidden unless getMoney() and getCredit() are both non-null.
	 */
	private RelativeLayout infoWeightRl;
	/**
	 * Follows the same both-non-null rule as the weight row.
	 */
	private RelativeLayout infoHeightRl;
	/**
	 * Back row; its click only calls finish, which may attach the result intent.
	 */
	private LinearLayout backLy;

	/*************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout is set first, then the login check, then the self-view
        // check, and only then are views bound and the request sent, so the two early-exit paths
        // never fetch a profile.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_others_home);
        // With no logged-in user, control passes to ActivityNavigator with this class and the
        // screen closes at once.
        if (MyApplication.currentUser == null) {
            //如果用户未登录就跳转
            ActivityNavigator.startActivityIfLoggedIn(getSelf(),
                    OthersHomeActivity.class);
            finish();
        } else {
            // The target id comes from a PrefsStore key, so whoever opens this screen must store
            // the id there first; a missing value leaves targetUserId null and skips the self
            // check.
            targetUserId = PrefsStore.getLong(Strings.decode(""));
            // When the target is the viewer, MeHomeActivity opens instead and this screen
            // finishes.
            if (targetUserId != null && MyApplication.currentUser.getVipId().longValue()==targetUserId.longValue()) {
                startActivity2(MeHomeActivity.class);
                finish();
            } else {
                // The handler is created before the views so that message 33 can be handled as
                // soon as the screen is live.
                handler = new MessageHandler();
                // fromChat must be read before any click can be handled, because the say-hello
                // case in onClick depends on it.
                readIntentExtras();
                //UI
                initViews();

                //数据
                showWaitDialog(null);
                // Request code 111 sends the reply to case 111 in onSuccess2; the last argument
                // joins a decoded prefix with the current VIP id.
                ApiRequests.buildPersonalHomeRequest(targetUserId).send(getSelf(), 111,
                        Strings.decode("") + MyApplication.getCurrentVipId());
                //刷新UI
                refreshUi();
                // The refreshUi call just before this returns without changes on a fresh start,
                // because user is still null until reply 111 arrives.
                EventHelper.logEventE();
            }
        }
    }

    /**
     * 从Intent获取数据
     */
    private void readIntentExtras() {
        // Defaults to false when the launching Intent carries no such extra.
        fromChat = getIntent().getBooleanExtra(Strings.decode(""), false);
    }

    @Override
    protected void onResume() {
        // An analytics event is logged on every resume, not only on first display.
        super.onResume();
        MobclickAgent.onEvent(getSelf(), Strings.decode(""));
        // A deduction dialog left open is recomputed on return, so its price and the balance
        // comparison reflect personalHome and MyApplication.currentUser as they are now.
        if (deductionDialog != null && deductionDialog.isShowing()) {
            refreshDeductionDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when returning from the gift or mall flow: partnerUser must be the user shown
        // here and goodsList must be non-empty, both set before GiftActivity or MallActivity
        // starts.
        if (personalHome != null && MyApplication.goodsList != null
                && MyApplication.goodsList.size() > 0 && MyApplication.partnerUser != null
                && targetUserId != null && targetUserId.longValue()==MyApplication.partnerUser.getVipId().longValue()) {
            // Builds the new tag list with the goods images in reverse order, followed by the
            // existing tags; for example goodsList [A, B] and tags [X] give [B, A, X], so the
            // newest item fills the first gift slot.
            List<String> pendingIcons = new ArrayList<>();
            for (int i = 0; i < MyApplication.goodsList.size(); i++) {
                // The index size - 1 - i walks goodsList backwards, from its last entry to its
                // first.
                pendingIcons.add(MyApplication.goodsList.get(MyApplication.goodsList.size() - 1 - i).getImage());
            }
            // Existing tags are kept after the new ones; a null or empty array adds nothing.
            if (personalHome.getTags() != null && personalHome.getTags().length>0) {
                for (int i = 0; i < personalHome.getTags().length; i++) {
                    pendingIcons.add(personalHome.getTags()[i]);
                }
            }
            // Copies the list into the String[] that setTags takes.
            String[] ins = new String[pendingIcons.size()];
            for (int i = 0; i < pendingIcons.size(); i++) {
                ins[i] = pendingIcons.get(i);
            }
            personalHome.setTags(ins);
            // The gift count grows by the number of new items; for example rank 5 with two new
            // goods becomes 7.
            personalHome.setRank(personalHome.getRank()+MyApplication.goodsList.size());
            // Both statics are cleared, so the merge happens once and a later restart does not add
            // the same goods again.
            MyApplication.partnerUser = null;
            MyApplication.goodsList = new Vector<>();
            // refreshUi redraws the gift count and the first three tag images from the merged
            // data.
            refreshUi();
        }
    }

    /**
     * 弹出"更多"菜单
     */
    private PopupWindow createMorePopup() {
        // Builds a fresh popup each time it is opened; onClick calls it only after checking that
        // getFansCount() is non-null, which the label and action below depend on.
        final View view = LayoutInflater.from(getSelf()).inflate(
                R.layout.yh_user_othershome_pop, null, false);
        // The last argument makes the popup focusable, so it takes focus away from the screen
        // while it is open.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final LinearLayout blockLl = (LinearLayout) view
                .findViewById(R.id.user_othershome_pop_block_ll);
        LinearLayout reportLl = (LinearLayout) view
                .findViewById(R.id.user_othershome_pop_report_ll);
        TextView blockTx = (TextView) view
                .findViewById(R.id.user_othershome_pop_block_tx);
        // A getFansCount() of 0 picks one label, any other value the other; the same test picks
        // the request below, so the label always matches the action.
        if (personalHome.getFansCount() == 0) {
            blockTx.setText(Strings.decode(""));
        } else {
            blockTx.setText(Strings.decode(""));
        }
        // A non-null background is what lets the focusable popup close on an outside tap.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        blockLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before the wait dialog and request start.
                popupWindow.dismiss();
                // Sends block request 115 when getFansCount() is 0, otherwise unblock request 116;
                // their replies set the count to 1 and 0, so the next popup offers the other
                // action.
                if (personalHome.getFansCount() == 0) {
                    showWaitDialog(Strings.decode(""));
                    ApiRequests.buildBlockUserRequest(targetUserId.longValue()).send(getSelf(), 115,
                            Strings.decode(""));
                } else {
                    showWaitDialog(Strings.decode(""));
                    ApiRequests.buildUnblockUserRequest(targetUserId.longValue()).send(getSelf(), 116,
                            Strings.decode(""));
                }

            }
        });
        reportLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the popup, then sends report request 117, whose reply only shows a toast.
                popupWindow.dismiss();
                showWaitDialog(Strings.decode(""));
                ApiRequests.buildReportUserRequest(targetUserId.longValue()).send(getSelf(), 117,
                        Strings.decode(""));
            }
        });

        return popupWindow;
    }

    /**
     * Binds every view, registers click handling and sizes the picture wall; it must run before
     * refreshUi or updateButtons, which use these fields without null checks.
     */
    private void initViews(){
        /*-------------------------头部信息-----------------------*/
        //返回
        backLy = (LinearLayout) findViewById(R.id.user_others_home_back_ly);
        /*上方数据*/
        //城市标签
        locCityTx = (TextView) findViewById(R.id.user_others_home_loc_city_tx);
        //距离
        distanceTx = (TextView) findViewById(R.id.user_others_home_distance_tx);
        //时间
        timeTx = (TextView) findViewById(R.id.user_others_home_time_tx);
        //更多点击
        moreRl = (RelativeLayout) findViewById(R.id.user_others_home_top_main_more_img_rl);
        //粉丝数
        fansNoTx = (TextView) findViewById(R.id.user_others_home_fans_no_tx);
        //粉丝数据点击层
        fansLy = (LinearLayout) findViewById(R.id.user_others_home_fans_ly);
        //关注数
        followsNoTx = (TextView) findViewById(R.id.user_others_home_follows_no_tx);
        //关注数据点击层
        followsLy = (LinearLayout) findViewById(R.id.user_others_home_follows_ly);
        //昵称
        nicknameTx = (TextView) findViewById(R.id.user_others_home_nickname_tx);
        //VIP标签
        vipImg = (ImageView) findViewById(R.id.user_others_home_vip_img);
        //正文数据
        //女性
        womanLy = (LinearLayout) findViewById(R.id.user_others_home_woman_ly);
        //女性年龄
        womanAgeTx = (TextView) findViewById(R.id.user_others_home_woman_age_tx);
        //男性
        manLy = (LinearLayout) findViewById(R.id.user_others_home_man_ly);
        //男性年龄
        manAgeTx = (TextView) findViewById(R.id.user_others_home_man_age_tx);
        //气质背景
        temperamentRl = (RelativeLayout) findViewById(R.id.user_others_home_temperament_rl);
        //气质标签
        temperamentTx = (TextView) findViewById(R.id.user_others_home_temperament_tx);
        //星座标签
        constellationTx = (TextView) findViewById(R.id.user_others_home_constellation_tx);
        //关注
        attendImg = (ImageView) findViewById(R.id.user_others_home_attend_img);
        //签名
        signatureTx = (TextView) findViewById(R.id.user_others_home_signature_tx);
        //头像
        headIv = (SimpleDraweeView) findViewById(R.id.user_others_home_personal_detail_head_iv);
        // Audit label over the avatar, shown by refreshUi when the audit flag is 1.
        headAuditTv = (TextView) findViewById(R.id.user_others_home_personal_detail_head_audit_tv);

        /*图集*/
        //图片1
        pic1Img = (ImageView) findViewById(R.id.user_others_home_pic_img1);
        // Overlays are bound here and reset to GONE on every refreshUi.
        pic1PlayImg = (ImageView) findViewById(R.id.user_others_home_pic_play_img1);
        //图片2
        pic2Img = (ImageView) findViewById(R.id.user_others_home_pic_img2);
        pic2PlayImg = (ImageView) findViewById(R.id.user_others_home_pic_play_img2);
        //图片3
        pic3Img = (ImageView) findViewById(R.id.user_others_home_pic_img3);
        pic3PlayImg = (ImageView) findViewById(R.id.user_others_home_pic_play_img3);
        //图片外层
        pictureWallLl = (LinearLayout) findViewById(R.id.user_others_home_personal_picture_wall_ll);
        //暂无图片外层
        pictureWallPtRl = (RelativeLayout) findViewById(R.id.user_others_home_picture_wall_pt_rl);

        //个人资料
        userDataAuditTv = (TextView) findViewById(R.id.user_others_home_user_data_audit_tv);
        //用户ID标签
        userIdTx = (TextView) findViewById(R.id.user_others_home_user_id_tx);
        //用户ID标签层
        userIdRl = (RelativeLayout) findViewById(R.id.user_others_home_user_id_rl);
        //状态标签
        maritalStatusText = (TextView) findViewById(R.id.user_others_home_marital_status_text);
        // 状态标签层
        maritalStatusRl = (RelativeLayout) findViewById(R.id.user_others_home_marital_status_rl);
        //身高标签
        heightWeightText = (TextView) findViewById(R.id.user_others_home_height_weight_text);
        //身高标签层
        heightWeightRl = (RelativeLayout) findViewById(R.id.user_others_home_height_weight_rl);
        //职业标签
        occupationText = (TextView) findViewById(R.id.user_others_home_occupation_text);
        //职业标签外层
        occupationRl = (RelativeLayout) findViewById(R.id.user_others_home_occupation_rl);
        //家乡标签
        hometownText = (TextView) findViewById(R.id.user_others_home_hometown_text);
        //家乡标签层
        hometownRl = (RelativeLayout) findViewById(R.id.user_others_home_hometown_rl);
        //兴趣标签
        interestText = (TextView) findViewById(R.id.user_others_home_interest_text);
        //兴趣数据层
        interestRl = (RelativeLayout) findViewById(R.id.user_others_home_interest_rl);
        //常出没标签
        oftenText = (TextView) findViewById(R.id.user_others_home_often_text);
        //常出没标签层
        oftenRl = (RelativeLayout) findViewById(R.id.user_others_home_often_rl);

        //约会数
        dateNoTx = (TextView) findViewById(R.id.user_others_home_date_no_tx);
        //主题
        themeTx = (TextView) findViewById(R.id.user_others_home_theme_tx);
        //支付类型
        payTypeTx = (TextView) findViewById(R.id.user_others_home_pay_type_tx);
        //约会时间
        datetimeTx = (TextView) findViewById(R.id.user_others_home_datetime_tx);
        //约会地点
        addressTx = (TextView) findViewById(R.id.user_others_home_address_tx);
        //约会类型
        dateTypeTx = (TextView) findViewById(R.id.user_others_home_date_type_tx);

        //约会暂无约会
        datePtLy = (LinearLayout) findViewById(R.id.user_others_home_date_pt_ly);
        //约会外层
        dateRl = (RelativeLayout) findViewById(R.id.user_others_home_date_rl);
        //想见这TA
        wantGoImg = (ImageView) findViewById(R.id.user_others_home_want_go_img);
        // Filled only when the profile has a theme.
        wantThemTx =  (TextView) findViewById(R.id.user_others_home_want_them_tx);
        wantAddressTx =  (TextView) findViewById(R.id.user_others_home_want_address_tx);
        // Row whose click opens WantGoActivity with the target id and sex.
        wantGoLl = (LinearLayout) findViewById(R.id.user_others_home_want_go_ll);
        //动态背景
        situationImg = (ImageView) findViewById(R.id.user_others_home_situation_img);
        //动态说说
        situationContentTx = (TextView) findViewById(R.id.user_others_home_situation_content_tx);
        //动态时间
        situationTimeTx = (TextView) findViewById(R.id.user_others_home_situation_time_tx);
        //动态
        dynamicLy = (LinearLayout) findViewById(R.id.user_others_home_dynamic_ly);

        //礼物数据
        giftNoTx = (TextView) findViewById(R.id.user_others_home_gift_no_tx);
        //礼物图片
        gift1Img = (ImageView) findViewById(R.id.user_others_home_gift1_img);
        gift2Img = (ImageView) findViewById(R.id.user_others_home_gift2_img);
        gift3Img = (ImageView) findViewById(R.id.user_others_home_gift3_img);
        //礼物暂无礼物
        giftPtLy = (LinearLayout) findViewById(R.id.user_others_home_gift_pt_ly);
        //礼物
        personalGiftRl = (RelativeLayout) findViewById(R.id.user_others_home_personal_gift_rl);
        //简述
        detailTx = (TextView) findViewById(R.id.user_others_home_detail_tx);
        //简述层
        detailLy = (LinearLayout) findViewById(R.id.user_others_home_detail_ly);

        // Chat bar container; its own click id has no case in onClick.
        chatLy = (LinearLayout) findViewById(R.id.user_others_home_chat_ly);
        //对话图标
        chatIv = (ImageView) findViewById(R.id.user_others_home_chat_iv);
        chatSayHelloIv = (ImageView) findViewById(R.id.user_others_home_chat_say_hello_iv);
        chatSayHelloTv = (TextView) findViewById(R.id.user_others_home_chat_say_hello_tv);
        // 语音通话按钮
        chatVoiceCallLl = (LinearLayout) findViewById(R.id.user_others_home_chat_voice_call_ll);
        // The say-hello row whose tag drives the branch in onClick.
        chatSayHelloLy = (LinearLayout) findViewById(R.id.user_others_home_chat_say_hello_ly);
        //底部同意按钮层
        agreeAmRl = (RelativeLayout) findViewById(R.id.user_others_home_personal_buttom_agreeAm_rl);
        //底部约会详情层
        dateDetailRl = (RelativeLayout) findViewById(R.id.user_others_home_personal_buttom_date_detail_rl);

        //底部
        agreeAmMainLl = (LinearLayout) findViewById(R.id.user_others_home_personal_buttom_agreeAm_main_ll);

        //---------------- 小编信息 BEGIN
        //学历
        educationRl = (RelativeLayout) findViewById(R.id.user_others_home_education_rl);
        educationText = (TextView) findViewById(R.id.user_others_home_education_text);
        //月收入
        monthlyIncomeRl =  (RelativeLayout) findViewById(R.id.user_others_home_monthly_income_rl);
        monthlyIncomeText = (TextView) findViewById(R.id.user_others_home_monthly_income_text);

        //底部小编按钮层
        matchmakerLl = (LinearLayout) findViewById(R.id.user_others_home_personal_buttom_matchmaker_Ll);
        //联系小编
        contactMatchmakerFl = (FrameLayout) findViewById(R.id.user_others_home_personal_buttom_contact_matchmaker);
        //给她留言
        sendMassageFl = (FrameLayout) findViewById(R.id.user_others_home_personal_buttom_send_massage);

        // 呼叫图标
        dialingFl = (FrameLayout) findViewById(R.id.user_others_home_personal_buttom_dialing);
        //---------------- 小编信息 END

        //头像点击放大
        headIv.setOnClickListener(this);
        // Each listener added with this is dispatched by view id in onClick.
        backLy.setOnClickListener(this);
        //更多
        moreRl.setOnClickListener(this);
        //粉丝
        fansLy.setOnClickListener(this);
        //关注
        followsLy.setOnClickListener(this);
        //关注按钮
        attendImg.setOnClickListener(this);
        //照片墙
        pictureWallLl.setOnClickListener(this);
        //约会
        dateRl.setOnClickListener(this);
        //想见这TA
        wantGoLl.setOnClickListener(this);
        //动态
        dynamicLy.setOnClickListener(this);
        //礼物
        personalGiftRl.setOnClickListener(this);
        //简述
        detailLy.setOnClickListener(this);
        //对话
        chatLy.setOnClickListener(this);
        // 音频通话
        chatVoiceCallLl.setOnClickListener(new ThrottleClickListener(this, 1000));
        //对话
        chatSayHelloLy.setOnClickListener(this);
        //底部同意按钮
        agreeAmRl.setOnClickListener(this);
        //底部约会详情
        dateDetailRl.setOnClickListener(this);

        //---------------- 小编信息 BEGIN
        //联系小编
        contactMatchmakerFl.setOnClickListener(this);
        //给她留言
        sendMassageFl.setOnClickListener(this);
        // 打电话
        dialingFl.setOnClickListener(new ThrottleClickListener(this, 1000));
        //---------------- 小编信息 END

        //照片墙高度宽度相同
        int imgWidth = dpToPx(this, 94);
        // Makes each wall cell square: screen width minus 94 dp, divided by 3; for example a 1080
        // px screen at density 3 gives 1080 - 282 = 798, then 266 px, used as the height of both
        // the wall and its placeholder.
        int  pictureWidth = getWindowManager().getDefaultDisplay().getWidth() - imgWidth;
        pictureWidth = pictureWidth/3;
        pictureWallLl.getLayoutParams().height = pictureWidth;
        pictureWallPtRl.getLayoutParams().height = pictureWidth;

        // The gift section is hidden whenever MyApplication.isConfigEmpty() is true, and refreshUi
        // applies the same test again.
        personalGiftRl.setVisibility(MyApplication.isConfigEmpty() ? View.GONE : View.VISIBLE);
        headBgIv = (SimpleDraweeView) findViewById(R.id.user_others_home_head_bg);
        //昵称
        infoNicknameTx = (TextView) findViewById(R.id.user_others_home_info_nickname_tx);
        //体重
        infoWeightTx = (TextView) findViewById(R.id.user_others_home_info_weight_tx);
        //身高
        infoHeightTx = (TextView) findViewById(R.id.user_others_home_info_height_tx);
        //体重层
        infoWeightRl = (RelativeLayout) findViewById(R.id.user_others_home_info_weight_rl);
        //身高层
        infoHeightRl = (RelativeLayout) findViewById(R.id.user_others_home_info_height_rl);

        //如果是小编的话
        if(MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1){

            // The same userConfig getFansCount() == 1 test appears in updateButtons and refreshUi,
            // so a change to it has to be made in all three places.
            educationRl.setVisibility(View.VISIBLE);
            monthlyIncomeRl.setVisibility(View.VISIBLE);

            // In this configuration the date, want-go and often-seen sections are hidden;
            // refreshUi also keeps want-go hidden later.
            dateRl.setVisibility(View.GONE);
            wantGoLl.setVisibility(View.GONE);
            oftenRl.setVisibility(View.GONE);
        }else{

            // Otherwise education and income stay hidden, although refreshUi still fills their
            // text.
            educationRl.setVisibility(View.GONE);
            monthlyIncomeRl.setVisibility(View.GONE);

        }
    }

    /**
     * Sends the agree-date reply request with the date's update time as a string and its visit
     * time; every call here passes null for the two coordinates and 119 as the code, so the reply
     * lands in case 119.
     */
    protected void requestByLocation(String updateTime, long visitTime, Double latitude,Double altitude, int reqCode) {
        showWaitDialog(Strings.decode(""));
        ApiRequests.buildAgreeDateReplyRequest(updateTime, visitTime,
                latitude, altitude).send(getSelf(), reqCode, Strings.decode(""));
    }

    /**
     * 刷新包月对话的抵扣弹框
     */
    private void refreshDeductionDialog() {
        // Recomputes the dialog from personalHome.getScore(): the unit comes from
        // CommonUtils.computeLimit, and the price is the formatNumber string parsed as a double
        // and cast to long, which drops any fraction.
        deductionUnit = CommonUtils.computeLimit(personalHome.getScore());
        priceAmount = (long) Double.parseDouble(CommonUtils.formatNumber(personalHome
                .getScore()));
        // The subtitle gets the unit times ten and the unit itself; for example a unit of 3 fills
        // in "30" and "3".
        deductionDialog.subText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{deductionUnit * 10 + "", deductionUnit + ""},
                R.string.reply_date_deductible_desc));
        // payAmount is reset to the full price here so that updateDeductionView starts from it
        // when the icon tag matches neither branch.
        payAmount = priceAmount;
        deductionDialog.tipText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{priceAmount + ""},
                R.string.agree_date_novip_num));
        // The icon's tag holds the current checkbox state, so the pay amount is rebuilt from that
        // state rather than reset.
        updateDeductionView(deductionDialog.iconImg.getTag());
    }

    /**
     * 更新包月抵扣弹框
     *
     * @param tag
     */
    private void updateDeductionView(Object tag) {
        // Applies the checkbox state held in the tag: one value means no deduction and pays the
        // full price; the other pays price minus unit, for example 20 - 3 = 17 with deductedAmount
        // 3.
        String checked = (String) tag;
        if (TextUtils.equals(checked, Strings.decode(""))) {
            payAmount = priceAmount;
            deductedAmount = 0;
            deductionDialog.iconImg
                    .setImageResource(R.drawable.deduction_box);
            deductionDialog.titleText.setText(payAmount + Strings.decode(""));
        } else if (TextUtils.equals(checked, Strings.decode(""))) {
            payAmount = priceAmount - deductionUnit;
            deductedAmount = deductionUnit;
            deductionDialog.iconImg
                    .setImageResource(R.drawable.deduction_box_selct);
            deductionDialog.titleText.setText(payAmount + Strings.decode(""));
        }
        // The title is set again after both branches, so it also shows payAmount when the tag
        // matched neither value.
        deductionDialog.titleText.setText(payAmount + Strings.decode(""));
        // Compares the current user's getLongitude() value, truncated the same way as the price,
        // with payAmount; when it is at least payAmount the content text is hidden, and the action
        // button gets one of two text and tag pairs.
        if ((long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser
                .getLongitude().doubleValue())) >= payAmount) {
            deductionDialog.contentText.setVisibility(View.GONE);
            deductionDialog.actionBtn.setText(Strings.decode(""));
            deductionDialog.actionBtn.setTag(Strings.decode(""));
        } else {
            deductionDialog.contentText.setVisibility(View.VISIBLE);
            deductionDialog.actionBtn.setText(Strings.decode(""));
            deductionDialog.actionBtn.setTag(Strings.decode(""));
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper wrapper, int reqCode) {
        // Every reply first goes to the base class and closes the wait dialog, so each case below
        // runs with no dialog showing.
        super.onSuccess2(wrapper, reqCode);
        dismissDialog();
        JSONObject jo = wrapper.getJson();
        // ret is read once from the top-level JSON; cases 110 and 331 read their own status field
        // instead, and case 119 reads it again.
        int ret = jo.optInt(Strings.decode(""));
        switch (reqCode) {
            // Reply to reportCallStatus, which the failed 331 path sends; it only parses the Agora
            // data and logs its uid.
            case 110:
                //请求成功
                if (jo.optInt(Strings.decode(""))==0) {
                    agoraInfo = JsonBeanParser.parseAgora2(wrapper.getJson());
                    int uid = agoraInfo.getUid();
                    Logger.log(Strings.decode(""), Strings.decode("") + uid);
                }
                break;
            case 111: {
                //请求成功
                if (ret == 0) {
                    jo = wrapper.getJson();
                    personalHome = JsonBeanParser.parsePersonalHome(jo);
                    user = personalHome.getUser();
                    // When the viewer and the target both have sex 1, the screen shows a toast and
                    // closes, and the break leaves the switch before anything is saved or drawn.
                    if (MyApplication.currentUser.getSex() == 1
                            && user.getSex() == 1) {
                        showToast2(Strings.decode(""));
                        finish();
                        break;
                    }
                    // The nickname and avatar are stored for the IM UI before any chat can open
                    // from this screen.
                    UserInfoDao.saveUserInfo(new UserInfo("" + targetUserId, user
                            .getNickname(), Uri.parse(user.getHeadImage())));
                    // An update time above 0 shows the agree bar in place of the chat bar.
                    updateButtons(personalHome.getUpdateTime());
                    sex = user.getSex();

                    // The optional nested object supplies the two flags that refreshUi reads
                    // through getAge() and getIncome(), where 1 shows the avatar audit label and
                    // the data audit label.
                    JSONObject historyJson = jo.optJSONObject(Strings.decode(""));
                    if (historyJson != null) {
                        personalHome.setAge(historyJson.optInt(Strings.decode("")));
                        personalHome.setIncome(historyJson.optInt(Strings.decode("")));
                    }
                    // user is non-null from here on, so this refreshUi call fills the views and
                    // starts checkLastMessage.
                    refreshUi();

                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            case 112:
                //请求成功
                if (ret == 0) {
                    showToast2(Strings.decode(""));

                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
                break;
            case 113: {
                //请求成功
                if (ret == 0) {
                    // Follow succeeded: the follow flag becomes 1 and the user's level, shown as
                    // the fan count, goes up by one before the redraw.
                    personalHome.setFollowCount(1);
                    user.setLevel(user.getLevel() + 1);
                    refreshUi();
                    showToast2(Strings.decode(""));
                    attendImg.setImageResource(R.drawable.profile_btn_attended);
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            case 114: {
                //请求成功
                if (ret == 0) {
                    // Mirrors the follow case: flag 0 and level down by one.
                    personalHome.setFollowCount(0);
                    user.setLevel(user.getLevel() - 1);
                    refreshUi();
                    showToast2(Strings.decode(""));
                    attendImg.setImageResource(R.drawable.profile_btn_attend);
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            case 115: {
                //请求成功
                if (ret == 0) {
                    // Block succeeded: the count becomes 1, so the popup offers the other action
                    // next time, and false is written into the result intent.
                    personalHome.setFansCount(1);
                    intent.putExtra(Strings.decode(""), false) ;
                    showToast2(Strings.decode(""));
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            case 116: {
                //请求成功
                if (ret == 0) {
                    // Unblock succeeded: the count becomes 0 and true is written into the result
                    // intent.
                    personalHome.setFansCount(0);
                    intent.putExtra(Strings.decode(""), true) ;
                    showToast2(Strings.decode(""));
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            case 117: {
                //请求成功
                if (ret == 0) {
                    showToast2(Strings.decode(""));
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            // Greeting accepted: the result flag is set, the user's rank becomes 0, and the parsed
            // Greet is sent as an IM message to the target.
            case 118:
                if (ret == 0) {
                    intent.putExtra(Strings.decode(""), true) ;
                    user.setRank(0);
                    sendGreet(JsonBeanParser.parseGreet(wrapper
                            .getJson()));
                    EventHelper.logEventUpperR();
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
                break;
            case 119:
            {
                // This case reads its status from a fresh read of the reply JSON.
                jo = wrapper.getJson();
                ret = jo.optInt(Strings.decode(""));
                if (ret == 0) {
                    showToast2(Strings.decode(""));
                    // The pending date is cleared and updateButtons(0) brings the chat bar back;
                    // checkDateChange runs after this reset, so buildMessageExtra reads the visit
                    // time as 0.
                    personalHome.setUpdateTime(0L);
                    personalHome.setVisitTime(0L);
                    personalHome.setScore(0.0);
                    updateButtons(0);
                    if (deductionDialog != null
                            && deductionDialog.isShowing()) {
                        deductionDialog.dismiss();
                    }
                    // A limit of -1 means no limit and the count is left alone; any other limit
                    // counts this acceptance against it, matching the check in onClick.
                    if (MyApplication.userConfig.getAgreeDateLimit() != -1) {
                        MyApplication.userConfig.setAgreeDateUsed(MyApplication.userConfig
                                .getAgreeDateUsed() + 1);
                    }
                    if (needTrack) {
                        EventReporter.reportBanner();
                    }
                    // Both balances are refreshed from the reply before the IM notice is sent.
                    MyApplication.updateBalance(
                            jo.optDouble(Strings.decode("coins")),
                            jo.optDouble(Strings.decode("balance")));
                    checkDateChange();
                } else {
                    showToast2(jo.optString(Strings.decode("")));
                }
            }
                break;
            // 语音呼叫
            case 331: {
                dismissDialog();

                //响应成功
                jo = wrapper.getJson();
                if (jo.optInt(Strings.decode("")) == 0) {
                    // Status 1 means the call may start; any other status shows the server's
                    // message, or a decoded fallback when it is empty.
                    if (jo.optInt(Strings.decode("status")) == 1) {
                        EventHelper.logEventUpperA();
                        agoraInfo = JsonBeanParser.parseAgora(wrapper.getJson());
                        // When the token equals the channel, a toast is shown and the break leaves
                        // the switch, which also skips the balance update below.
                        if (TextUtils.equals(agoraInfo.getToken(), agoraInfo.getChannel())) {
                            showToast2(Strings.decode(""));
                            break;
                        }
                        user.setLoginType(1);
                        // Starts an outgoing call screen: the extras are the user, the Agora data,
                        // incoming set to false and call mode 1002.
                        startActivityWithFourExtras(ChatSingleCallActivity.class, Strings.decode("user"), user,
                                 Strings.decode("agora"), agoraInfo, Strings.decode("incoming"),  false, Strings.decode("callMode"), 1002);
                    } else {
                        EventHelper.logEventUpperB();
                        String content = jo.optString(Strings.decode(""));
                        if (TextUtils.isEmpty(content)) {
                            content = Strings.decode("");
                        }
                        showToast2(content);
                    }
                    // The balance is updated only when the reply includes the checked key.
                    if (!jo.isNull(Strings.decode(""))) {
                        MyApplication.updateBalance(null, jo
                                .optDouble(Strings.decode("balance")));
                    }
                } else {
                    // When the request itself fails, call status (2, 4, now, 0, 0) is reported,
                    // and its reply comes back as case 110.
                    showToast2(Strings.decode(""));
                    ApiRequests.reportCallStatus(2, 4, System.currentTimeMillis(), 0, 0).send(getSelf(), 110,
                            Strings.decode(""));
                }
            }
        }
    }

    /**
     * 向对方发送通知消息
     */
    protected void checkDateChange() {
        // Sends the target a text message whose extra is the JSON from buildMessageExtra; only the
        // success callback updates local state, and an error is ignored.
        TextMessage message = TextMessage.obtain(Strings.decode(""));
        message.setExtra(buildMessageExtra());
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                user.getVipId()+"", message, null, null,
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer integer) {
                        // A preference flag is set first, then the stored conversation state is
                        // read for the target's id.
                        PrefsStore.put(Strings.decode(""), true);
                        conversationExtras = ImMessageHelper
                                .getConversationState(user.getVipId()+"");
                        String conversationState = conversationExtras == null ? null : (String) conversationExtras
                                .get(Strings.decode("chatState"));
                        // When the stored chatState equals neither of the two compared values, a
                        // decoded chatState is written; otherwise null is passed in that position.
                        // Either way the user's sex and the two booleans are saved.
                        if (!TextUtils.equals(conversationState,
                                Strings.decode(""))
                                && !TextUtils
                                .equals(conversationState,
                                        Strings.decode(""))) {
                            ImMessageHelper.saveFullState(user.getVipId()+"", Strings.decode(""), null,
                                    null, null,
                                    user.getSex()+"", false,
                                    true, null);
                        } else {
                            ImMessageHelper.saveFullState(user.getVipId()+"", null, null,
                                    null, null,
                                    user.getSex()+"", false,
                                    true, null);
                        }

                    }

                    @Override
                    public void onError(Integer integer,
                                        RongIMClient.ErrorCode errorCode) {
                    }
                }, null);
    }

    /** 构建消息附加信息 */
    private String buildMessageExtra() {
        // Builds a two-field JSON string; if put throws, the exception is printed and the string
        // holds whatever fields were added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Strings.decode(""),
                    Strings.decode(""));
            jsonObject.put(Strings.decode(""), personalHome.getVisitTime()
                    + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 根据配置信息更新底部按钮
     *
     * @param lastWarnedTime
     */
    private void updateButtons(long lastWarnedTime) {
        //如果是小编
        if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1) {
            // For the matchmaker configuration, the agree bar and chat bar are hidden and the
            // matchmaker bar is shown whatever lastWarnedTime is.
            agreeAmMainLl.setVisibility(View.GONE);
            chatLy.setVisibility(View.GONE);
            matchmakerLl.setVisibility(View.VISIBLE);
            //隐藏给她留言，显示呼叫按钮
            if (CallManager.isPluginReady() && MyApplication.hasValidProfile()) {
                // Calling is offered only when CallManager.isPluginReady() and
                // MyApplication.hasValidProfile() are both true; otherwise the message button
                // takes its place.
                sendMassageFl.setVisibility(View.GONE);
                dialingFl.setVisibility(View.VISIBLE);
            } else {
                sendMassageFl.setVisibility(View.VISIBLE);
                dialingFl.setVisibility(View.GONE);
            }

        } else {
            matchmakerLl.setVisibility(View.GONE);
            // A pending date time above 0 shows only the agree bar; 0 or less shows the chat bar,
            // as after a 119 success, which passes 0.
            if (lastWarnedTime > 0) {
                chatLy.setVisibility(View.GONE);
                agreeAmMainLl.setVisibility(View.VISIBLE);
            } else {
                chatLy.setVisibility(View.VISIBLE);
                chatSayHelloLy.setVisibility(View.VISIBLE);
                if (CallManager.isPluginReady() && MyApplication.hasValidProfile()) {
                    // The voice call button and chat icon follow the same plugin and profile check
                    // as the matchmaker dial button.
                    chatVoiceCallLl.setVisibility(View.VISIBLE);
                    chatIv.setVisibility(View.VISIBLE);
                } else {
                    chatVoiceCallLl.setVisibility(View.GONE);
                    chatIv.setVisibility(View.GONE);
                }
                agreeAmMainLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发送问候消息
     *
     * @param payload
     */
    protected void sendGreet(Greet payload) {
        // The greeting's title becomes the message text and its content becomes the extra; sort is
        // captured as a final for the callbacks.
        payload.getType();
        final Integer sort = payload.getSort();
        TextMessage message = TextMessage.obtain(payload.getTitle());
        message.setExtra(payload.getContent());

        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                user.getVipId()+"", message, null, null,
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer integer) {
                        // Same preference flag as in checkDateChange, set once the send succeeds.
                        PrefsStore.put(Strings.decode(""), true);

                        //更新数据库
                        conversationExtras = ImMessageHelper.getConversationState(user.getVipId()+"");
                        // With no stored state, a new map is built with five entries: photo,
                        // chatState, sort as result, finished true, and the sex value under
                        // timeState. Null photo, sort or sex are replaced by decoded defaults.
                        if (conversationExtras == null) {// 本地会话没有数据
                            conversationExtras = new ConcurrentHashMap<>();
                            conversationExtras.put(
                                    Strings.decode("entryId"),
                                    user.getPhoto() == null ? Strings.decode("") : user.getPhoto()+"");
                            conversationExtras.put(
                                    Strings.decode("chatState"), Strings.decode(""));
                            conversationExtras.put(
                                    Strings.decode("result"), sort == null ? Strings.decode("")
                                            : sort+"");
                            conversationExtras
                                    .put(
                                            Strings.decode("finished"), true);
                            conversationExtras.put(Strings.decode("timeState"), user.getSex() == null ? Strings.decode("")
                                    : user.getSex()+"");
                            ImMessageHelper.saveStateMap(user.getVipId()+"", conversationExtras);
                        } else {
                            // With stored state, the same values are passed to saveFullState, with
                            // nulls in the positions not being set.
                            ImMessageHelper
                                    .saveFullState(
                                            user.getVipId()+"",
                                            null,
                                            sort == null ? Strings.decode("") : sort+"",
                                            true,
                                            user.getPhoto() == null ? Strings.decode("") : user
                                                    .getPhoto()+"",
                                            user.getSex() == null ? Strings.decode("")
                                                    : user.getSex()+"",
                                            null, null, null);
                        }

                        // The count is saved as 1 only when none is stored, so the greeting does
                        // not reset an existing count.
                        ImMessageHelper.saveCountIfAbsent(user.getVipId()+"", 1);

                        // 消息不足两条时删除会话
                        RongIM.getInstance().getLatestMessages(
                                Conversation.ConversationType.PRIVATE,
                                user.getVipId()+"",
                                2, new RongIMClient.ResultCallback<List<Message>>() {
                                    @Override
                                    public void onSuccess(
                                            List<Message> messages) {
                                        boolean hasUserMessage = false;
                                        if (messages != null
                                                && messages.size() > 1) {
                                            hasUserMessage = true;
                                        } else {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    RongIM.getInstance()
                                                            .removeConversation(
                                                                    Conversation.ConversationType.PRIVATE,
                                                                    user.getVipId()
                                                                            + "",
                                                            null);
                                                }
                                            });
                                        }
                                        updateChatButton(hasUserMessage);
                                    }

                                    @Override
                                    public void onError(
                                            RongIMClient.ErrorCode errorcode) {
                                        // If the history cannot be read, the button falls back to
                                        // the normal reply state.
                                        updateChatButton(true);
                                    }
                                });

                    }

                    @Override
                    public void onError(Integer integer,
                                        RongIMClient.ErrorCode errorCode) {
                        // A failed send only shows a toast; the result flag and rank changes made
                        // in case 118 stay in place.
                        showToast2(Strings.decode(""));
                    }
                }, null);
    }

    /**
     * 打招呼还是回复
     */
    protected void requestAgreeDate() {
        // Sends request 118 with the target's id, sex and reply status; the 118 reply parses the
        // Greet and sends it through sendGreet.
        showWaitDialog(null);
        ApiRequests.buildScoreRequest(user.getVipId()+"", user.getSex()+"",
                user.getReplyStatus()).send(getSelf(), 118,
                Strings.decode(""));
    }

    /**
     * 刷新UI
     */
    void refreshUi() {
        // Redraws the whole profile from personalHome and user and finishes with an asynchronous
        // checkLastMessage; it is a no-op until the 111 reply has set user, and it runs again
        // after follow changes and onRestart.
        if (null != personalHome && null != user) {
            //学历标签
            educationText.setText(User.labels[personalHome.getUser().getEducationIndex()]);
            //月收入标签
            monthlyIncomeText.setText(User.choices[personalHome.getUser().getFansCount()]);
            //头像背景
            headBgIv.setImageURI(CommonUtils.sanitizePrefix(personalHome.getUser()
                    .getHeadImage()));
            //头像
            headIv.setImageURI(CommonUtils.sanitizePrefix(personalHome.getUser().getHeadImage()));
            //头像标签
            headAuditTv.setVisibility(personalHome.getAge() == 1 ? View.VISIBLE : View.GONE);
            //用户昵称
            nicknameTx.setText(personalHome.getUser().getNickname());
            //昵称
            infoNicknameTx.setText(personalHome.getUser().getNickname());

            //vip标签
            if (personalHome.getUser().getAge() == null || personalHome.getUser().getAge() == 0) {
                vipImg.setVisibility(View.GONE);
            } else {
                vipImg.setVisibility(View.VISIBLE);
                vipImg.setImageResource(R.drawable.vip_label_vip);
            }

            //女性
            if (personalHome.getUser().getSex() == 0) {
                womanLy.setVisibility(View.VISIBLE);
                manLy.setVisibility(View.GONE);
                womanAgeTx.setText(personalHome.getUser().getMarriage()+"");

            } else {
                womanLy.setVisibility(View.GONE);
                manLy.setVisibility(View.VISIBLE);
                manAgeTx.setText(personalHome.getUser().getMarriage()+"");
            }

            if (personalHome.getUser().getTemperament() == null || personalHome.getUser().getTemperament()==0) {
                temperamentRl.setVisibility(View.GONE);
                temperamentTx.setText("");
            } else {
                temperamentRl.setVisibility(View.VISIBLE);
                temperamentRl.setBackgroundResource(R.drawable.x_yh_icon_sex_man_small_b);
                // A non-zero temperament is used as an index into MyApplication.optionKeys.
                temperamentTx.setText(MyApplication.optionKeys[personalHome.getUser().getTemperament()]);
            }

            if (!TextUtils.isEmpty(personalHome.getUser().getBirthday())) {
                constellationTx.setText(MeHomeActivity.getZodiac(personalHome.getUser().getBirthday()));
            } else {
                constellationTx.setText("");
            }

            // 是否已关注
            if (personalHome.getFollowCount() !=null && personalHome.getFollowCount()==0) {
                attendImg.setImageResource(R.drawable.profile_btn_attend);
            } else if (personalHome.getFollowCount() !=null && personalHome.getFollowCount()==1) {
                attendImg.setImageResource(R.drawable.profile_btn_attended);
            }
            String signature;
            // Each target gets one signature stored under its VIP id: the first visit picks a
            // random entry, for example an index 0 to 4 from a five-entry array, and saves it, so
            // later visits show the same text.
            if (PreferenceUtils.hasKey(Strings.decode("")+user.getVipId())) {
                signature = PreferenceUtils.getString2(Strings.decode("")
                        +user.getVipId()
                );
            } else {
                String[] signatures = getResources().getStringArray(R.array.signature);
                signature = signatures[(int) (Math.random() * signatures.length)];
                PreferenceUtils.putString(Strings.decode("")+user.getVipId()
                        , signature);
            }
            signatureTx.setText(signature);

            // The data audit label shows when getIncome() is 1, a value set from the nested object
            // in the 111 reply.
            userDataAuditTv.setVisibility(personalHome.getIncome() == 1 ? View.VISIBLE : View.GONE);
            userIdTx.setText(targetUserId+"");
            if (user.getMaritalStatus() != null) {
                maritalStatusRl.setVisibility(View.VISIBLE);
                // Statuses 1 to 5 each show their own text; any other value, or null, hides the
                // row.
                switch (user.getMaritalStatus()) {
                    case 1: {
                        maritalStatusText.setText(Strings.decode(""));
                    }
                    break;
                    case 2: {
                        maritalStatusText.setText(Strings.decode(""));
                    }
                    break;
                    case 3: {
                        maritalStatusText.setText(Strings.decode(""));
                    }
                    break;
                    case 4: {
                        maritalStatusText.setText(Strings.decode(""));
                    }
                    break;
                    case 5: {
                        maritalStatusText.setText(Strings.decode(""));
                    }
                    break;
                    default: {
                        maritalStatusRl.setVisibility(View.GONE);
                    }
                    break;
                }
            } else {
                maritalStatusRl.setVisibility(View.GONE);
            }

            // The height and weight rows need both getMoney() and getCredit(); the info height
            // shows money and the info weight shows credit.
            if (user.getMoney() == null || user.getCredit() == null) {
                heightWeightRl.setVisibility(View.GONE);
                infoWeightRl.setVisibility(View.GONE);
                infoHeightRl.setVisibility(View.GONE);
            } else {
                infoWeightRl.setVisibility(View.VISIBLE);
                infoHeightRl.setVisibility(View.VISIBLE);
                infoWeightTx.setText(user.getCredit() + Strings.decode(""));
                infoHeightTx.setText(user.getMoney() + Strings.decode(""));
                heightWeightText.setText(Strings.decode("") + user.getMoney() + Strings.decode("")
                        + user.getCredit() + Strings.decode(""));
            }
            if (!TextUtils.isEmpty(user.getTag())) {
                occupationRl.setVisibility(View.VISIBLE);
                occupationText.setText(user.getTag());
            } else {
                occupationRl.setVisibility(View.GONE);
            }
            // Hometown is shown only when both parts are non-empty, joined by a decoded separator.
            if (!TextUtils.isEmpty(user.getExtra())
                    && !TextUtils.isEmpty(user.getRemark())) {
                hometownText
                        .setText(user.getExtra() + Strings.decode("")
                                + user.getRemark());
            } else {
                hometownRl.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(user.getSignature())) {
                interestRl.setVisibility(View.VISIBLE);
                interestText.setText(user.getSignature());
            } else {
                interestRl.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(user.getAddress())) {
                oftenText.setText(user.getAddress());
            } else {
                oftenRl.setVisibility(View.GONE);
            }
            // getWeight() is shown as the invitation count; the date card appears only when an
            // appointment exists and the count is above 0.
            Integer invitationNo = personalHome.getWeight();
            dateNoTx.setText(invitationNo==null?Strings.decode(""):invitationNo+"");
            if (personalHome.getAppointment() != null && null != invitationNo && invitationNo>0) {
                datePtLy.setVisibility(View.GONE);

                themeTx.setText(personalHome.getAppointment().getTitle());
                String dateTime = DateFormatter.formatDateWithWeekday(
                        personalHome.getAppointment().getDateTime(), Strings.decode(""), null);
                // Time slots 1 to 5 append their own decoded suffix, and slot 0 is formatted with
                // a different pattern; any other slot leaves the old text.
                if (personalHome.getAppointment().getTimeSlot()==1) {
                    datetimeTx.setText(dateTime + Strings.decode(""));
                } else if (personalHome.getAppointment().getTimeSlot()==2) {
                    datetimeTx.setText(dateTime + Strings.decode(""));
                } else if (personalHome.getAppointment().getTimeSlot()==3) {
                    datetimeTx.setText(dateTime + Strings.decode(""));
                } else if (personalHome.getAppointment().getTimeSlot()==4) {
                    datetimeTx.setText(dateTime + Strings.decode(""));
                } else if (personalHome.getAppointment().getTimeSlot()==5) {
                    datetimeTx.setText(dateTime + Strings.decode(""));
                } else if (personalHome.getAppointment().getTimeSlot()==0) {
                    datetimeTx.setText(DateFormatter.formatDateWithWeekday(
                            personalHome.getAppointment().getDateTime(), Strings.decode(""),
                            Strings.decode("")));
                }

                addressTx.setText(personalHome.getAppointment().getAddress());
                dateTypeTx.setText(personalHome.getAppointment().getTypeName());
                // Pay types 0 to 2 each set a label; any other value leaves the previous text.
                switch (personalHome.getAppointment().getPayType()) {
                    case 0:
                        payTypeTx.setText(Strings.decode(""));
                        break;
                    case 1:
                        payTypeTx.setText(Strings.decode(""));
                        break;
                    case 2:
                        payTypeTx.setText(Strings.decode(""));
                        break;
                }

                DensityScale deviceInfo = MyApplication.deviceInfo;
                // 对屏幕宽度进行适配
                themeTx.setMaxWidth(deviceInfo.width - dpToPx(getSelf(), 180));
            } else {
                datePtLy.setVisibility(View.VISIBLE);
            }
            //礼物
            if (personalHome.getRank() != null && personalHome.getRank()!=0) {
                personalGiftRl.setVisibility(MyApplication.isConfigEmpty() ? View.GONE : View.VISIBLE);
                giftPtLy.setVisibility(View.GONE);
                giftNoTx.setText(personalHome.getRank()+"");

                gift1Img.setVisibility(View.GONE);
                gift2Img.setVisibility(View.GONE);
                gift3Img.setVisibility(View.GONE);
                for (int i = 0; i < personalHome.getTags().length; i++) {
                    switch (i) {
                        case 0: {
                            gift1Img.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome
                                    .getTags()[0], personalHome.getTags()[0]
                                    + i, 1000)
                                    .display(gift1Img, 200);
                        }
                        break;
                        case 1: {
                            gift2Img.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome
                                    .getTags()[1], personalHome.getTags()[1]
                                    + i, 1000)
                                    .display(gift2Img, 200);
                        }
                        break;
                        case 2: {
                            gift3Img.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome
                                    .getTags()[2], personalHome.getTags()[2]
                                    + i, 1000)
                                    .display(gift3Img, 200);
                        }
                        break;
                    }
                }
            } else {
                // With no rank, the placeholder shows, as long as isConfigEmpty() is false.
                personalGiftRl.setVisibility(MyApplication.isConfigEmpty() ? View.GONE : View.VISIBLE);
                giftPtLy.setVisibility(MyApplication.isConfigEmpty() ? View.GONE : View.VISIBLE);
            }
            //动态
            if (personalHome.getDynamic() == null) {
                dynamicLy.setVisibility(View.GONE);
            } else {
                dynamicLy.setVisibility(View.VISIBLE);
                // The image is loaded only when present; when a target name exists, a decoded
                // placeholder in the content is replaced with it.
                if (personalHome.getDynamic().getImage() != null) {
                    new ImageCacheLoader(personalHome.getDynamic().getImage(), personalHome
                            .getDynamic().getImage() + Strings.decode(""), 1000)
                            .display(situationImg, 450);
                }
                if (personalHome.getDynamic().getTargetName() != null) {
                    situationContentTx
                            .setText(personalHome.getDynamic().getContent()
                                            .replace(Strings.decode(""),
                                                    personalHome.getDynamic().getTargetName())
                            );
                } else {
                    situationContentTx.setText(personalHome.getDynamic()
                            .getContent());
                }
                situationTimeTx.setText(personalHome.getDynamic().getTimeText());
            }
            //如果是小编的话
            if(MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1){
                wantGoLl.setVisibility(View.GONE);
            }else{
                if (personalHome.getTheme() != null) {
                    wantGoLl.setVisibility(View.VISIBLE);
                    wantAddressTx.setText(personalHome.getTheme().getAddress());
                    wantThemTx.setText(personalHome.getTheme().getTitle());
                    new ImageCacheLoader(personalHome.getTheme().getImageUrl(), 200)
                            .display(wantGoImg, 450);
                } else {
                    wantGoLl.setVisibility(View.GONE);
                }
            }
            if (user != null
                    && !TextUtils.isEmpty(user.getAddress())) {
                detailTx.setText(Strings.decode("") + user.getAddress());
            } else {
                detailTx.setText("");
            }
            // Overlays and default backgrounds are reset before the pictures are applied, because
            // refreshUi runs more than once and older state would otherwise remain.
            pic1PlayImg.setVisibility(View.GONE);
            pic2PlayImg.setVisibility(View.GONE);
            pic3PlayImg.setVisibility(View.GONE);

            pic1Img.setBackgroundResource(R.drawable.yh_icon_default_pic_middle);
            pic2Img.setBackgroundResource(R.drawable.yh_icon_default_pic_middle);
            pic3Img.setBackgroundResource(R.drawable.yh_icon_default_pic_middle);
            // Indexes 0 to 2 are loaded, each cached under its URL, and the three views are made
            // visible whenever any picture exists; with one picture, slots two and three keep the
            // default background.
            if (personalHome.getPics() != null && personalHome.getPics().size() > 0) {
                for(int i = 0 ;i <personalHome.getPics().size() ; i ++){
                    pictureWallPtRl.setVisibility(View.GONE);
                    pic1Img.setVisibility(View.VISIBLE);
                    pic2Img.setVisibility(View.VISIBLE);
                    pic3Img.setVisibility(View.VISIBLE);
                    switch(i){
                        case 0:
                        {
                            new ImageCacheLoader(((Pic) personalHome
                                    .getPics().get(0)).getUrl(), ((Pic) personalHome
                                    .getPics().get(i)).getUrl() + "").display(pic1Img,
                                    R.drawable.yh_icon_default_pic_middle, 200);

                            if(((Pic) personalHome.getPics().get(0)).getPicId() == 1 ){
                                pic1PlayImg.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                        case 1:
                        {
                            new ImageCacheLoader(((Pic) personalHome.getPics().get(1)).getUrl(),((Pic) personalHome.getPics().get(i)).getUrl()+"").display(pic2Img, R.drawable.yh_icon_default_pic_middle, 200);

                            if(((Pic) personalHome.getPics().get(1)).getPicId() == 1 ){
                                pic2PlayImg.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                        case 2:
                        {
                            new ImageCacheLoader(((Pic) personalHome.getPics().get(2)).getUrl(),((Pic) personalHome.getPics().get(i)).getUrl()+"").display(pic3Img, R.drawable.yh_icon_default_pic_middle, 200);
                            if(((Pic) personalHome.getPics().get(2)).getPicId() == 1 ){
                                pic3PlayImg.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            }  else {
               pictureWallPtRl.setVisibility(View.VISIBLE);
               pic1Img.setVisibility(View.GONE);
               pic2Img.setVisibility(View.GONE);
               pic3Img.setVisibility(View.GONE);
            }

            if (null != user) {
                fansNoTx.setText(user.getLevel() + "");
                followsNoTx.setText(user.getScore() + "");
                String cityRap = user.getHobbyText();
                String locRap = user.getMood();
                // When both location fields equal the decoded comparison value, the city and
                // province stored in MyApplication are used instead.
                if (TextUtils.equals(cityRap, Strings.decode("")) && TextUtils.equals(locRap, Strings.decode(""))) {
                    cityRap = MyApplication.getStoredStringI();
                    locRap = MyApplication.getProvince();
                }
                // The location line needs both values non-null, combined by
                // CommonUtils.prefixName.
                if (cityRap != null && locRap != null) {
                    locCityTx.setText(CommonUtils.prefixName(locRap, cityRap));
                } else {
                    locCityTx.setText("");
                }
            }
            // With no hometown text, timeTx keeps whatever it showed before.
            if (user != null && !TextUtils.isEmpty(user.getHometown())) {
                timeTx.setText(user.getHometown());
            }
            if (user != null && user.getDistance() != null) {
                distanceTx.setVisibility(View.VISIBLE);
                // Distance is divided by 1000 before formatting; for example 2500 is formatted
                // from 2.5 and given a decoded suffix.
                distanceTx.setText(CommonUtils
                        .formatNumber(user.getDistance() / 1000.0) + Strings.decode(""));
            }
            // The say-hello button is settled asynchronously after the other views are drawn.
            checkLastMessage();
        }
    }

    /**
     * 检查最近的消息以更新对话按钮
     */
    private void checkLastMessage() {
        // Asks RongIM for up to two recent messages with the target and decides whether the viewer
        // has already greeted.
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.PRIVATE, user.getVipId()+"", 2,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // Starts as true; only one case sets it to false: exactly one message,
                        // sent by the viewer, a TextMessage, whose extra JSON field equals a
                        // decoded marker.
                        boolean userMessage = true;
                        if (messages != null && messages.size() == 1) {
                            Message m = messages.get(0);
                            if (m.getMessageDirection() == Message.MessageDirection.SEND && m
                                    .getContent() instanceof TextMessage) {
                                String extra = ((TextMessage) m.getContent())
                                        .getExtra();
                                try {
                                    JSONObject jsonObject = new JSONObject(extra);
                                    if (TextUtils
                                            .equals(
                                                    jsonObject.optString(Strings.decode("")),
                                                    Strings.decode(""))) {
                                        userMessage = false;
                                    }
                                } catch (JSONException e) {
                                    // A bad extra, or a null one that JSONObject rejects with a
                                    // NullPointerException, leaves the value true.
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        updateChatButton(userMessage);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        updateChatButton(true);
                    }
                }
        );
    }

    /**
     * 更新对话按钮
     *
     * @param userMessage
     */
    private void updateChatButton(boolean userMessage) {

        // With a reply status of 0, true gives the quick-reply look and one tag, and false gives
        // gray text with no icon and another tag; any other status gives the greet icon and its
        // own tag.
        if (null != user
                && null != user.getReplyStatus() && user.getReplyStatus() == 0) {
            if (userMessage) {
                chatSayHelloTv.setText(Strings.decode(""));
                chatSayHelloIv.setImageResource(R.drawable.talk_icon_quick_reply);
                chatSayHelloLy.setTag(Strings.decode(""));
            } else {
                chatSayHelloTv.setText(Strings.decode(""));
                chatSayHelloTv.setTextColor(getResources().getColor(
                        R.color.font_gray));
                chatSayHelloIv.setImageDrawable(null);
                chatSayHelloLy.setTag(Strings.decode(""));
            }
        } else {
            chatSayHelloTv.setText(Strings.decode(""));
            chatSayHelloIv.setImageResource(R.drawable.icon_greet_yellow);
            chatSayHelloLy.setTag(Strings.decode(""));
        }
    }

    /**
     * Handles every click by view id; only the say-hello case reads fromChat and the
     * chatSayHelloLy tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.user_others_home_back_ly:
                finish();
                break;
            //照片墙
            case R.id.user_others_home_personal_picture_wall_ll:
                // The picture wall, date, dynamic and gift cases pass the target id through
                // PrefsStore, not Intent extras, before starting the next screen.
                if (null != personalHome && null != personalHome.getPics() && personalHome.getPics().size() > 0) {
                    MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                    PrefsStore.put(Strings.decode(""), targetUserId.longValue());
                    startActivity2(VideoAndPhotoActivity.class);
                }
                break;
            //约会
            case R.id.user_others_home_date_rl:
                // Opens the published date only when an appointment exists and getWeight() is
                // above 0, the same rule refreshUi uses to show the card.
                if (null != personalHome && null != personalHome.getAppointment() && personalHome.getWeight() > 0) {
                    MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                    PrefsStore.put(Strings.decode(""), targetUserId.longValue());
                    startActivity2(PublishDateActivity.class);
                }
                break;
            //想去某地
            case R.id.user_others_home_want_go_ll:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                // WantGoActivity gets the target id and the sex saved from the 111 reply.
                startActivityWithTwoExtras(WantGoActivity.class, Strings.decode(""),
                        targetUserId, Strings.decode(""), sex);
                break;
            //动态
            case R.id.user_others_home_dynamic_ly:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                PrefsStore.put(Strings.decode(""), targetUserId.longValue());
                startActivity2(DynamicMyselfActivity.class);
                break;
            //更多
            case R.id.user_others_home_top_main_more_img_rl:
                // The popup needs a known non-null count for its label; otherwise a toast is
                // shown.
                if (personalHome != null && personalHome.getFansCount()!=null) {
                    PopupWindow popupWindow = createMorePopup();
                    popupWindow.showAsDropDown(moreRl);

                } else {
                    showToast2(Strings.decode(""));
                }
                break;
            //关注
            case R.id.user_others_home_attend_img:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                // Only an unfollowed flag of 0 sends request 113; a flag of 1 makes the button no
                // longer clickable, and a null flag shows a toast.
                if (personalHome != null && personalHome.getFollowCount() != null && personalHome.getFollowCount()==0) {
                    attendImg.setClickable(true);
                    showWaitDialog(Strings.decode(""));
                    ApiRequests.buildFollowUserRequest(targetUserId.longValue()).send(getSelf(),113,Strings.decode(""));
                } else if (personalHome != null && personalHome.getFollowCount() != null && personalHome.getFollowCount()==1) {
                    attendImg.setClickable(false);
                }else{
                    showToast2(Strings.decode(""));
                }
                break;
            //头像放大
            case R.id.user_others_home_personal_detail_head_iv:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                if (personalHome.getUser() != null) {
                    Intent intent = new Intent(getSelf(),
                            ImageDetailActivity.class);
                    // The image viewer gets two URIs, from getInterest() and the head image, plus
                    // an audit extra that is non-null only when the audit flag is 1.
                    intent.putExtra(Strings.decode(""), Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser().getInterest())));
                    intent.putExtra(Strings.decode(""), Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser().getHeadImage())));
                    //审核状态1通过
                    intent.putExtra(Strings.decode(""), personalHome.getAge() == 1 ?  Strings.decode("") : null);
                    startActivity(intent);
                } else {
                    showToast2(Strings.decode(""));

                }
                break;
            //礼物
            case R.id.user_others_home_personal_gift_rl:
                if (!MyApplication.isConfigEmpty()) {
                    MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                    PrefsStore.put(Strings.decode(""), targetUserId.longValue());
                    // Sets up the gift handoff: partnerUser names this user and goodsList starts
                    // empty, so onRestart can merge what GiftActivity adds.
                    MyApplication.partnerUser = user;
                    MyApplication.goodsList = new Vector<>();
                    startActivity2(GiftActivity.class);
                } else {
                    showToast2(Strings.decode(""));
                }
                break;
            // 语音通话
            case R.id.user_others_home_chat_voice_call_ll:
                // The current user's getLatitude() is compared with the configured voice call
                // price: at or above it, pay dialog mode 1 places the call; below it, mode 2 opens
                // recharge. For example 30 against a price of 20 gives mode 1.
                if (CallManager.isUserReady()) {
                    if (MyApplication.currentUser.getLatitude() >= MyApplication.userConfig.getVoiceCallPrice()) {
                        showCallPayDialog(1,1);
                    } else {
                        EventHelper.logEventUpperK();
                       showCallPayDialog(2,1);
                    }
                } else {
                    showToast2(Strings.decode(""));
                }
                break;
            //对话
            case R.id.user_others_home_chat_say_hello_ly:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                if (null != personalHome && null != user) {
                    UserInfoDao.saveUserInfo(new UserInfo(targetUserId+"", user
                            .getNickname(), Uri.parse(user.getHeadImage())));
                    // Opened from a chat, the button always goes back to the private chat.
                    if (fromChat) {
                        RongIM.getInstance().startPrivateChat(this,
                                targetUserId+"", user.getNickname());
                    } else {
                        // One tag opens the chat and the other sends the greeting request; any
                        // other tag does nothing.
                        if (Strings.decode("").equals(chatSayHelloLy.getTag())) {
                            RongIM.getInstance().startPrivateChat(this,
                                    targetUserId+"", user.getNickname());
                        } else if (Strings.decode("").equals(chatSayHelloLy.getTag())) {
                            EventReporter.reportEntry();
                            requestAgreeDate();
                        }
                    }
                } else {
                    showToast2(Strings.decode(""));
                }
                break;
            //同意
            case R.id.user_others_home_personal_buttom_agreeAm_rl:
                EventReporter.reportChoice(3);
                // A limit of -1 sends the acceptance at once; otherwise, when used has reached the
                // limit (for example 3 of 3), VipActivity opens with this class as an extra, and
                // below it the request is sent.
                if (MyApplication.userConfig.getAgreeDateLimit() == -1) {
                    requestByLocation(personalHome.getUpdateTime()+"", personalHome.getVisitTime(),
                            null, null, 119);
                } else {
                    if (MyApplication.userConfig.getAgreeDateUsed() >= MyApplication.userConfig.getAgreeDateLimit()) {
                        startActivityWithClassExtra(
                                VipActivity.class, Strings.decode(""),
                                OthersHomeActivity.class);
                    } else {
                        requestByLocation(personalHome.getUpdateTime()+"",
                                personalHome.getVisitTime(), null, null, 119);
                    }
                }
                break;
            //底部约会详情
            case R.id.user_others_home_personal_buttom_date_detail_rl:

                // The date detail screen reads the visit time under "dateId", the current user's
                // id and a decoded value from PrefsStore, so all three are written before it
                // starts.
                PrefsStore.put(Strings.decode("dateId"), personalHome.getVisitTime());
                PrefsStore.put(Strings.decode(""), MyApplication.currentUser.getVipId().longValue());
                PrefsStore.put(Strings.decode(""), Strings.decode(""));
                startActivity2(DetailTestActivitiy.class);
                break;

            //---------------- 小编信息 BEGIN
            //联系小编
            case R.id.user_others_home_personal_buttom_contact_matchmaker:
                showMatchmakerDialog();
                break;
            //给她留言
            case R.id.user_others_home_personal_buttom_send_massage:
                MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                if (null != personalHome && null != user) {
                    UserInfoDao.saveUserInfo(new UserInfo(targetUserId + "", user
                            .getNickname(), Uri.parse(user.getHeadImage())));
                    // This path opens the private chat directly, without the tag check used by the
                    // say-hello button.
                    RongIM.getInstance().startPrivateChat(this,
                            targetUserId + "", user.getNickname());
                } else {
                    showToast2(Strings.decode(""));
                }

                break;
            //---------------- 小编信息 END

            // 打电话
            case R.id.user_others_home_personal_buttom_dialing:
                // Same balance check and dialog modes as the voice call button.
                if (CallManager.isUserReady()) {
                    if (MyApplication.currentUser.getLatitude() >= MyApplication.userConfig.getVoiceCallPrice()) {
                        showCallPayDialog(1, 1);
                    } else {
                        EventHelper.logEventUpperK();
                        showCallPayDialog(2, 1);
                    }
                } else {
                    showToast2(Strings.decode(""));
                }
                break;


        }
    }

    /**
     * 显示付费dialog
     */
    private void showCallPayDialog(int value , int position) {
        // value picks the dialog mode and the confirm action; for example showCallPayDialog(1, 1)
        // calls requestCall(1, 0), which sends startVoiceCall(id, 1, 0).
        PayDialog2 dialog = new PayDialog2(getSelf(),value);
        dialog.setOnRechargeListener(new PayDialog2.OnRechargeListener() {
            @Override
            public void onCancel() {

                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (value) {
                    //点击确定打电话
                    case 1:
                        requestCall(position,0);
                        dialog.dismiss();
                        break;
                    //点击确定跳转到充值页面
                    case 2:
                        // Mode 2 opens RechargeVoiceActivity with payType 1 in place of the call.
                        startActivityWithExtra(RechargeVoiceActivity.class,Strings.decode("payType"),1);
                        dialog.dismiss();
                        break;
                }


                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 语音打电话
     */
    private void requestCall(int value, int position) {
        // Sends the call request (reply 331) only while CallManager reports signaling online;
        // otherwise the confirm does nothing visible.
        if (CallManager.isSignalingOnline()) {
            showWaitDialog(Strings.decode(""));
         ApiRequests.startVoiceCall(user.getVipId().longValue(), value, position).send(getSelf(), 331, Strings.decode(""));

        }
    }
    /**
     * Every exit goes through here, including the early finishes in onCreate and in the 111 reply,
     * so the result is attached whichever way the screen closes.
     */
    @Override
    public void finish() {
        // Returns -1 (RESULT_OK) with the intent only when either of the two checked boolean
        // extras is true.
        if(intent.getBooleanExtra(Strings.decode(""),false) || intent.getBooleanExtra(Strings.decode(""),false)){
            OthersHomeActivity.this.setResult(-1,intent);
        }
        super.finish();
    }
    //---------------- 小编信息 BEGIN
    /** 联系小编Dialog */
    private void showMatchmakerDialog() {
        // Built once and kept in matchmakerDialog; later calls only show it again.
        if (matchmakerDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.yh_contact_matchmaker, null);
            TextView cancel = (TextView) view.findViewById(R.id.yh_contract_matchmaker_cancel);
            TextView ok = (TextView) view.findViewById(R.id.yh_contract_matchmaker_ok);
            TextView matchmakerTv = (TextView) view.findViewById(R.id.yh_contract_matchmaker_tv);

            cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                }
            });

            ok.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                    // OK closes the dialog and opens a private chat with the matchmaker id from
                    // userConfig.
                    RongIM.getInstance().startPrivateChat(getSelf(), MyApplication.userConfig.getMatchmakerId() + "", Strings.decode(""));
                }
            });


            matchmakerDialog = builder.create();
            Window window = matchmakerDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // setContentView runs after show so that the custom view replaces the content the
            // AlertDialog installs while it is showing.
            matchmakerDialog.show();
            matchmakerDialog.setContentView(view);
            // The wrap-content size is set after the view is in place, so the dialog fits the
            // inflated layout.
            matchmakerDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            matchmakerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            matchmakerDialog.show();
        }
    }
    //---------------- 小编信息 END

    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 33 opens the mall with the same handoff as the gift button, so onRestart
            // merges the purchased goods; without a loaded user it shows a toast instead.
            switch (msg.what) {
                // 进入商城
                case 33:
                    MobclickAgent.onEvent(getSelf(), Strings.decode(""));
                    if (personalHome != null && user != null) {
                        MyApplication.partnerUser = user;
                        MyApplication.goodsList = new Vector<>();
                        startActivity2(MallActivity.class);
                    } else {
                        showToast2(Strings.decode(""));

                    }
                    break;
            }
        }
    }
}
