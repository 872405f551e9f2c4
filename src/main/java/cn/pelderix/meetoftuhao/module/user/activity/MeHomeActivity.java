/*
 * Shows the logged-in user's own home page. On create it hands off to startActivityIfLoggedIn and
 * finishes when there is no current user. Otherwise it binds views, renders the cached user and
 * requests the full profile with request code 111. The reply to that request (onSuccess2),
 * onRestart and both activity results (request code 1 for the picture wall, 2 for gifts) each
 * change the shared personalHome field and then call checkDateChange. checkDateChange rebuilds
 * every section from that field. onClick routes tapped sections to the editor, picture wall, date,
 * want-go, dynamic, gift and avatar viewer screens.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.ImageDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.PublishDateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 自己首页
 */
public class MeHomeActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    private LinearLayout backLayout;
    // 粉丝数
    private TextView fansNoText;
    // 粉丝
    private LinearLayout fansLayout;
    // 关注数
    private TextView followsNoText;
    // 关注
    private LinearLayout followsLayout;
    // 昵称
    private TextView nicknameText;

    // vip标签
    private ImageView vipImage;

    // 年龄
    private TextView womanAgeText;
    // 年龄
    private LinearLayout womanLayout;
    // 年龄
    private TextView manAgeText;
    // 年龄
    private LinearLayout manLayout;

    // 气质
    private TextView temperamentText;
    // 气质
    private RelativeLayout temperamentRelative;
    // 星座
    private TextView constellationText;
    // 编辑
    private ImageView editImage;
    // 个性签名
    private TextView signatureText;
    // 头像
    private SimpleDraweeView headImage;
    // 头像审核
    private TextView headAuditText;
    // 图片1
    private ImageView picImage1;
    // 播放1
    private ImageView picPlayImage1;
    // 图片2
    private ImageView picImage2;
    // 播放2
    private ImageView picPlayImage2;
    // 图片3
    private ImageView picImage3;
    // 播放3
    private ImageView picPlayImage3;
    // 照片墙部分
    private LinearLayout pictureWallLayout;

    // 照片墙背景
    private RelativeLayout pictureWallRelative;

    // 资料审核
    private TextView userDataAuditText;
    // ID
    private TextView userIdText;
    // ID
    private RelativeLayout userIdRelative;
    // 婚姻状况
    private TextView maritalStatusText;
    // 婚姻状况
    private RelativeLayout maritalStatusRelative;
    // 身高体重
    private TextView heightWeightText;
    // 身高体重
    private RelativeLayout heightWeightRelative;
    // 职业
    private TextView occupationText;
    // 职业
    private RelativeLayout occupationRelative;
    // 家乡
    private TextView hometownText;
    // 家乡
    private RelativeLayout hometownRelative;
    // 兴趣爱好
    private TextView interestText;
    // 兴趣爱好
    private RelativeLayout interestRelative;
    // 常住地
    private TextView oftenText;
    // 常住地
    private RelativeLayout oftenRelative;
    // 约会部分
    private RelativeLayout dateRelative;
    // 约会编号
    private TextView dateNoText;
    // 约会主题
    private TextView themeText;
    // 约会是否全免
    private TextView payTypeText;
    // 约会时间
    private TextView dateTimeText;
    // 约会地址
    private TextView addressText;
    // 约会类型
    private TextView dateTypeText;
    // 约会或想去
    private LinearLayout datePartLayout;
    // 想去部分
    private LinearLayout wantGoLayout;
    // 想去
    private ImageView wantGoImage;
    // 想感受的主题
    private TextView wantThemText;
    // 想去的地址
    private TextView wantAddressText;
    // 动态部分
    private LinearLayout dynamicLayout;
    // 动态头像
    private ImageView situationImage;
    // 动态内容
    private TextView situationContentText;
    // 动态时间
    private TextView situationTimeText;
    // 礼物
    private RelativeLayout giftRelative;
    // 礼物数
    private TextView giftNoText;
    /**
     * Three gift thumbnail slots filled from indexes 0, 1 and 2 of personalHome.getTags() in
     * checkDateChange; tags past the third are never drawn.
     */
    private ImageView gift1Image;
    private ImageView gift2Image;
    private ImageView gift3Image;

    // 礼物部分
    private LinearLayout giftPartLayout;
    // 详情
    private TextView detailText;
    // 详情
    private LinearLayout detailLayout;

    /**
     * Multiplies dp by the display density and adds 0.5 before the int cast, so the result rounds
     * to the nearest pixel instead of truncating; e.g. 94 dp at density 2.75 gives 258.5 + 0.5 =
     * 259.0, which casts to 259 px.
     */
    public int dpToPx(final Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Assigned only on the logged-in path of onCreate; UiHandler's switch has no cases, so a
     * message sent to it does nothing beyond Handler's default handling.
     */
    public Handler handler;

    // 学历标签
    private RelativeLayout educationRelative;
    /**
     * Filled in checkDateChange from User.labels indexed by getEducationIndex(); its row is shown
     * only when userConfig.getFansCount() is 1.
     */
    private TextView educationText;
    // 收入标签
    private RelativeLayout monthlyIncomeRelative;
    /**
     * Filled in checkDateChange from User.choices indexed by the user's getFansCount(); shown
     * under the same userConfig test as the education row.
     */
    private TextView monthlyIncomeText;

    // 个人信息
    public PersonalHome personalHome = new PersonalHome();

    // 星座分界日期
    private static final int[] zodiacDays = {};
    // 星座名称
    private static final String[] zodiacNames = {
            Strings.text(""),Strings.text(""),
            Strings.text(""),Strings.text(""),
            Strings.text(""),Strings.text(""),
            Strings.text(""),Strings.text(""),
            Strings.text(""),Strings.text(""),
            Strings.text(""),Strings.text(""),
            Strings.text("")};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_me_home);
        MyApplication.partnerUser = null;

        // Each creation of this screen replaces the shared goods list with a new empty Vector.
        MyApplication.goodsList = new Vector<>();
        // With no current user, navigation goes through startActivityIfLoggedIn with this class as
        // the target and this instance finishes, so no view field below is ever bound.
        if (MyApplication.currentUser == null) {
            ActivityNavigator.startActivityIfLoggedIn(getSelf(),
                    MeHomeActivity.class);
            finish();
        } else {
            // Handler, views and listeners are set up before checkDateChange because it writes to
            // nearly every view field; personalHome first takes the cached current user so the
            // page renders before the network reply.
            handler = new UiHandler();
            personalHome.setUser(MyApplication.currentUser);
            initViews();
            bindClickListeners();
            checkDateChange();

            // Filled from getCurrentVipId() here, once; checkDateChange never rewrites this text.
            userIdText.setText(MyApplication.getCurrentVipId() + "");
            // 获取个人信息
            showWaitDialog(null);
            // Request code 111 is what onSuccess2 matches; the wait dialog shown just before is
            // dismissed there when that code arrives.
            ApiRequests.getPersonalHome(MyApplication.getCurrentVipId()).send(getSelf(), 111, Strings.text("") + MyApplication.getCurrentVipId());
        }

    }

    // 初始化控件
    private void initViews() {
        // 返回
        backLayout = (LinearLayout) findViewById(R.id.user_me_home_back_ly);
        // 粉丝数
        fansNoText = (TextView) findViewById(R.id.user_me_home_fans_no_tx);
        // 粉丝
        fansLayout = (LinearLayout) findViewById(R.id.user_me_home_fans_ly);
        // 关注数
        followsNoText = (TextView) findViewById(R.id.user_me_home_follows_no_tx);
        // 关注
        followsLayout = (LinearLayout) findViewById(R.id.user_me_home_follows_ly);
        // 昵称
        nicknameText = (TextView) findViewById(R.id.user_me_home_nickname_tx);

        // vip
        vipImage = (ImageView) findViewById(R.id.user_me_home_vip_img);


        // 年龄
        womanAgeText = (TextView) findViewById(R.id.user_me_home_woman_age_tx);
        // 年龄
        womanLayout = (LinearLayout) findViewById(R.id.user_me_home_woman_ly);
        // 年龄
        manAgeText = (TextView) findViewById(R.id.user_me_home_man_age_tx);
        // 年龄
        manLayout = (LinearLayout) findViewById(R.id.user_me_home_man_ly);

        // 气质
        temperamentText = (TextView) findViewById(R.id.user_me_home_temperament_tx);

        // 气质
        temperamentRelative = (RelativeLayout) findViewById(R.id.user_me_home_temperament_rl);
        // 星座
        constellationText = (TextView) findViewById(R.id.user_me_home_constellation_tx);
        // 编辑
        editImage = (ImageView) findViewById(R.id.user_me_home_edit_img);
        // 个性签名
        signatureText = (TextView) findViewById(R.id.user_me_home_signature_tx);
        // 头像
        headImage = (SimpleDraweeView) findViewById(R.id.user_me_home_personal_detail_head_iv);
        // 头像
        headAuditText = (TextView) findViewById(R.id.user_me_home_personal_detail_head_audit_tv);
        // 图片
        picImage1 = (ImageView) findViewById(R.id.user_me_home_pic_img1);
        // 播放
        picPlayImage1 = (ImageView) findViewById(R.id.user_me_home_pic_play_img1);
        // 图片2
        picImage2 = (ImageView) findViewById(R.id.user_me_home_pic_img2);
        // 播放2
        picPlayImage2 = (ImageView) findViewById(R.id.user_me_home_pic_play_img2);
        // 图片3
        picImage3 = (ImageView) findViewById(R.id.user_me_home_pic_img3);
        // 播放3
        picPlayImage3 = (ImageView) findViewById(R.id.user_me_home_pic_play_img3);
        // 照片墙部分
        pictureWallLayout = (LinearLayout) findViewById(R.id.personal_me_home_picture_wall_ll);

        // 照片墙背景
        pictureWallRelative = (RelativeLayout) findViewById(R.id.user_me_home_picture_wall_pt_rl);

        // 资料审核
        userDataAuditText = (TextView) findViewById(R.id.user_me_home_user_data_audit_tv);
        // ID
        userIdText = (TextView) findViewById(R.id.user_me_home_user_id_tx);
        // ID
        userIdRelative = (RelativeLayout) findViewById(R.id.user_me_home_user_id_rl);
        // 婚姻状况
        maritalStatusText = (TextView) findViewById(R.id.user_me_home_maritalStatus_text);
        // 婚姻状况
        maritalStatusRelative = (RelativeLayout) findViewById(R.id.user_me_home_maritalStatus_rl);
        // 身高体重
        heightWeightText = (TextView) findViewById(R.id.user_me_home_height_weight_text);
        // 身高体重
        heightWeightRelative = (RelativeLayout) findViewById(R.id.user_me_home_height_weight_rl);
        // 职业
        occupationText = (TextView) findViewById(R.id.user_me_home_occupation_text);
        // 职业
        occupationRelative = (RelativeLayout) findViewById(R.id.user_me_home_occupation_rl);
        // 家乡
        hometownText = (TextView) findViewById(R.id.user_me_home_hometown_text);
        // 家乡
        hometownRelative = (RelativeLayout) findViewById(R.id.user_me_home_hometown_rl);
        // 兴趣爱好
        interestText = (TextView) findViewById(R.id.user_me_home_interest_text);
        // 兴趣爱好
        interestRelative = (RelativeLayout) findViewById(R.id.user_me_home_interest_rl);
        // 常住地
        oftenText = (TextView) findViewById(R.id.user_me_home_often_text);
        // 常住地
        oftenRelative = (RelativeLayout) findViewById(R.id.user_me_home_often_rl);
        // 约会编号
        dateNoText = (TextView) findViewById(R.id.user_me_home_date_no_tx);
        // 约会主题
        themeText = (TextView) findViewById(R.id.user_me_home_theme_tx);
        // 约会是否全免
        payTypeText = (TextView) findViewById(R.id.user_me_home_pay_type_tx);
        // 约会时间
        dateTimeText = (TextView) findViewById(R.id.user_me_home_date_time_tx);
        // 约会地址
        addressText = (TextView) findViewById(R.id.user_me_home_address_tx);
        // 约会类型
        dateTypeText = (TextView) findViewById(R.id.user_me_home_date_type_tx);
        // 约会或想去
        datePartLayout = (LinearLayout) findViewById(R.id.user_me_home_date_pt_ly);

        // 约会
        dateRelative = (RelativeLayout) findViewById(R.id.user_me_home_date_rl);
        // 想去
        wantGoImage = (ImageView) findViewById(R.id.user_me_home_want_go_img);
        // 想感受的主题
        wantThemText = (TextView) findViewById(R.id.user_me_home_want_them_tx);
        // 想去的地址
        wantAddressText = (TextView) findViewById(R.id.user_me_home_want_address_tx);
        // 想去
        wantGoLayout = (LinearLayout) findViewById(R.id.user_me_home_want_go_ly);

        // 动态部分
        dynamicLayout = (LinearLayout) findViewById(R.id.user_me_home_dynamic_ly);
        // 动态头像
        situationImage = (ImageView) findViewById(R.id.user_me_home_situation_img);
        // 动态内容
        situationContentText = (TextView) findViewById(R.id.user_me_home_situation_content_tx);
        // 动态时间
        situationTimeText = (TextView) findViewById(R.id.user_me_home_situation_time_tx);
        // 个人礼物
        giftNoText = (TextView) findViewById(R.id.user_me_home_gift_no_tx);
        gift1Image = (ImageView) findViewById(R.id.user_me_home_gift1_img);
        gift2Image = (ImageView) findViewById(R.id.user_me_home_gift2_img);
        gift3Image = (ImageView) findViewById(R.id.user_me_home_gift3_img);

        // 礼物部分
        giftPartLayout = (LinearLayout) findViewById(R.id.user_me_home_gif_tpt_ly);

        giftRelative = (RelativeLayout) findViewById(R.id.yh_personal_me_home_gift_rl);
        // 详情
        detailText = (TextView) findViewById(R.id.user_me_home_detail_tx);
        // 详情
        detailLayout = (LinearLayout) findViewById(R.id.user_me_home_detail_ly);

        // 照片墙高度
        // 94是padding和margin的值和
        int p = dpToPx(this, 94);
        // Each picture-wall cell is one third of the screen width after 94 dp is removed; e.g. a
        // 1080 px screen at density 3.0 gives (1080 - 282) / 3 = 266 px.
        WindowManager wm = getWindowManager();
        int pictureWallLayoutWidth = (wm.getDefaultDisplay().getWidth() - p) / 3;
        ViewGroup.LayoutParams parm = pictureWallLayout
                .getLayoutParams();
        // The same computed value is the height of both the wall row and its empty-state
        // background, so switching between them in checkDateChange keeps the height.
        parm.height = pictureWallLayoutWidth;

        ViewGroup.LayoutParams parm1 = pictureWallRelative
                .getLayoutParams();
        // The background takes the same height, so the page height does not change when
        // checkDateChange swaps it with the picture row.
        parm1.height = pictureWallLayoutWidth;

        // 是否开通礼物功能
        giftRelative.setVisibility(MyApplication.isConfigEmpty() == false ? View.VISIBLE : View.GONE);

        // 顶部背景
        headBackground = (SimpleDraweeView) findViewById(R.id.user_me_home_head_bg);
        // 昵称
        infoNicknameText = (TextView) findViewById(R.id.user_me_home_info_nickname_tx);

        // 体重
        infoWeightText = (TextView) findViewById(R.id.user_me_home_info_weight_tx);
        // 身高
        infoHeightText = (TextView) findViewById(R.id.user_me_home_info_height_tx);
        // These two rows are shown or hidden together in bindUser, on the same test as the
        // height/weight row.
        infoWeightRelative = (RelativeLayout) findViewById(R.id.user_me_home_info_weight_rl);
        // Toggled with infoWeightRelative in bindUser; never set on its own.
        infoHeightRelative = (RelativeLayout) findViewById(R.id.user_me_home_info_height_rl);


        // 学历标签
        educationRelative = (RelativeLayout) findViewById(R.id.user_me_home_education_rl);
        // Only filled in checkDateChange; its parent row is hidden unless the userConfig test
        // below passes.
        educationText = (TextView) findViewById(R.id.user_me_home_education_text);

        // 收入标签
        monthlyIncomeRelative = (RelativeLayout) findViewById(R.id.user_me_home_monthly_income_rl);
        // Only filled in checkDateChange from User.choices; hidden along with its row in the same
        // cases as education.
        monthlyIncomeText = (TextView) findViewById(R.id.user_me_home_monthly_income_text);

        // When userConfig.getFansCount() is 1, the education and income rows show and the date and
        // want-go sections hide. checkDateChange hides want-go again on the same test. It never
        // touches dateRelative, so the date section stays hidden for this screen's life.
        if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1) {
            educationRelative.setVisibility(View.VISIBLE);
            monthlyIncomeRelative.setVisibility(View.VISIBLE);
            dateRelative.setVisibility(View.GONE);
            wantGoLayout.setVisibility(View.GONE);
        } else {
            educationRelative.setVisibility(View.GONE);
            monthlyIncomeRelative.setVisibility(View.GONE);
        }
    }

    // 绑定点击事件
    private void bindClickListeners() {
        // Nine views share this activity as listener; onClick picks the action by view id, and a
        // view whose id has no case there, such as detailLayout, does nothing when tapped.
        headImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        editImage.setOnClickListener(this);
        pictureWallLayout.setOnClickListener(this);
        dateRelative.setOnClickListener(this);
        wantGoLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        giftRelative.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
    }

    /**
     * Every branch reads personalHome or shared MyApplication state at tap time, not values
     * captured when listeners were bound.
     */
    @Override
    public void onClick(View v) {
        // Ids not listed fall out of the switch with no action.
        switch (v.getId()) {
            case R.id.user_me_home_back_ly:
                // Only closes this screen; no result is set for a caller.
                finish();
                break;
            // The editor changes the shared current user; onRestart then copies that user into
            // personalHome and re-renders.
            case R.id.user_me_home_edit_img:
                // 编辑
                startActivity2(PersonalDetailsEditorActivity.class);
                break;
            // The current vip id is stored in preferences before the wall screen opens with
            // request code 1; onActivityResult turns the returned path arrays into the picture
            // list.
            case R.id.personal_me_home_picture_wall_ll:
                // 照片墙
                PrefsStore.putLong(Strings.text(""),
                        MyApplication.getCurrentVipId());
                // Opened for a result so the returned camera and local paths can update the wall
                // without a new profile request.
                startActivityForResult(new Intent(this, VideoAndPhotoActivity.class), 1);
                break;
            case R.id.user_me_home_date_rl:
                // 约会
                if (personalHome != null) {
                    if (personalHome.getWeight() != null
                            && personalHome.getWeight() > 0) {
                        PrefsStore.putLong(Strings.text(""),
                                MyApplication.getCurrentVipId());
                        startActivity2(PublishDateActivity.class);
                    } else
                        startActivity2(CreateDateActivity.class);
                }
                // Exits the date branch; falling through here would also open the want-go screen.
                break;
            case R.id.user_me_home_want_go_ly:
                // 我想去

                startActivity2(WantGoActivity.class);
                break;
            case R.id.user_me_home_dynamic_ly:
                // 动态
                PrefsStore.putLong(Strings.text(""),
                        MyApplication.currentUser.getVipId());
                // The dynamic screen is opened after the id is stored, so the stored value is in
                // place when it starts.
                startActivity2(DynamicMyselfActivity.class);
                break;

            case R.id.yh_personal_me_home_gift_rl:
                // 礼物
                if (!MyApplication.isConfigEmpty()) {
                    PrefsStore.putLong(Strings.text(""),
                            MyApplication.getCurrentVipId());
                    // currentIntent is kept in a field and reused by the avatar branch.
                    currentIntent = new Intent(this, GiftActivity.class);
                    startActivityForResult(currentIntent, 2);
                } else {
                    // Shown when the gift row is tapped while the config is empty; no screen
                    // opens.
                    showToast2(Strings.text(""));

                }
                break;
            case R.id.user_me_home_personal_detail_head_iv:// 头像：
                // Sends an analytics event, then opens the image viewer. The extras carry the head
                // image URI, an extra set only when personalHome.getAge() is 1 (the test that
                // shows headAuditText) and null otherwise, and a URI from getHeadPicUrl().
                MobclickAgent.onEvent(getSelf(), Strings.text(""));
                currentIntent = new Intent(getSelf(), ImageDetailActivity.class);
                // Both URIs pass through sanitizePrefix before Uri.parse, as headImage's own URI
                // does in checkDateChange.
                currentIntent.putExtra(Strings.text(""), Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser()
                        .getHeadImage())));
                // getAge() on personalHome is set from the nested response object in onSuccess2,
                // not from the user's own age field.
                currentIntent.putExtra(Strings.text(""), personalHome.getAge() == 1 ? Strings.text("") : null);
                currentIntent.putExtra(Strings.text(""), Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser().getHeadPicUrl())));
                // Started without a result; nothing on this page changes when the viewer closes.
                startActivity(currentIntent);
                break;
        }
    }

    /**
     * Coming back to this screen re-reads MyApplication.currentUser into personalHome, so edits
     * made on other screens show without a new request; pictures, gifts and date data stay as last
     * loaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // personalHome can be null only after a reply the parser turned into null; then only
        // checkDateChange runs, and it does nothing.
        if (personalHome != null) {
            personalHome.setUser(MyApplication.currentUser);
        }
        // Re-renders from the merged state; with a null personalHome this call does nothing.
        checkDateChange();
    }

    /**
     * Only request code 111 is handled; a reply with any other code is ignored.
     */
    @Override
    public void onSuccess2(ResponseWrapper wrapper, int requestCode) {
        // 设置个人信息
        if (requestCode == 111) {
            // The dialog is dismissed before the status test, so it closes on both the success and
            // error branches.
            dismissDialog();
            // optInt returns 0 for a missing key, so a reply without that status field takes the
            // success path; any other value shows the reply's message as a toast and leaves
            // personalHome unchanged.
            if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                JSONObject json = wrapper.getJson();
                // Replaces personalHome entirely, which drops any pictures or gift tags set
                // locally by onActivityResult.
                personalHome = JsonBeanParser.parsePersonalHome(json);

                // 头像审核状态

                // 因为审核不需要更新过来
                if (personalHome != null && personalHome.getUser() != null) {
                    // Nickname, coordinates, city, occupation and avatar are taken from the
                    // locally held currentUser over the parsed copy; the other user fields come
                    // from the server.
                    personalHome.getUser().setNickname(MyApplication.currentUser.getNickname());
                    personalHome.getUser().setLongitude(MyApplication.currentUser.getLongitude());
                    personalHome.getUser().setLatitude(MyApplication.currentUser.getLatitude());
                    personalHome.getUser().setCity(MyApplication.currentUser.getCity());
                    personalHome.getUser().setOccupation(MyApplication.currentUser.getOccupation());
                    personalHome.getUser().setAvatar(MyApplication.currentUser.getAvatar());


                    // Logs the occupation copied from the local user, after the merge above.
                    Logger.log(Strings.text(""), Strings.text("") + MyApplication.currentUser.getOccupation());
                    // 重新登录用户信息
                    MyApplication.currentUser = personalHome.getUser();
                    // The merged user becomes the shared currentUser and is saved, so onRestart
                    // and other screens read this version.
                    MyApplication.saveUserData();


                    // An optional nested object gives two ints: the first becomes
                    // personalHome.getAge(), which drives the avatar review label and the viewer
                    // extra; the second becomes getIncome(), which drives the data review label in
                    // bindUser. Without the object, both keep what the parser set.
                    JSONObject j = json.optJSONObject(Strings.text(""));
                    if (j != null) {
                        // optInt gives 0 when the key is absent, which hides the avatar review
                        // label.
                        personalHome.setAge(j.optInt(Strings.text("")));
                        personalHome.setIncome(j.optInt(Strings.text("")));
                    }
                }

                // Runs even when parsing gave null; checkDateChange then does nothing and the
                // earlier render stays.
                checkDateChange();

            } else {
                // The message key is read with optString, so a missing message shows an empty
                // toast, not an exception.
                showToast2(wrapper.getJson()
                        .optString(Strings.text("")));
            }

        }


    }

    // 顶部背景
    private SimpleDraweeView headBackground;
    // 昵称
    private TextView infoNicknameText;
    // 体重
    private TextView infoWeightText;
    // 身高
    private TextView infoHeightText;
    /**
     * Weight chip row in the info header; shown only when both getMoney() and getCredit() are set.
     */
    private RelativeLayout infoWeightRelative;
    /**
     * Height chip row; always toggled together with infoWeightRelative.
     */
    private RelativeLayout infoHeightRelative;

    /**
     * Each detail row is shown or hidden on every call by whether its source field is present, and
     * text is set only on shown rows, so a row hidden on one render can reappear on the next.
     * Needs a non-null user: checkDateChange passes getUser() untested.
     */
    private void bindUser(User user) {

        // 资料审核
        userDataAuditText.setVisibility(personalHome.getIncome() == 1 ? View.VISIBLE : View.GONE);

        // Only codes 1 to 5 have a label; null or any other code hides the row, so no earlier
        // label stays visible.
        if (user.getMaritalStatus() != null) {
            maritalStatusRelative.setVisibility(View.VISIBLE);
            // Unboxes getMaritalStatus() into the switch; safe because the null case was handled
            // just above.
            switch (user.getMaritalStatus()) {
                case 1:
                    maritalStatusText.setText(Strings.text(""));
                    break;
                case 2:
                    maritalStatusText.setText(Strings.text(""));
                    break;
                case 3:
                    maritalStatusText.setText(Strings.text(""));
                    break;
                case 4:
                    maritalStatusText.setText(Strings.text(""));
                    break;
                case 5:
                    maritalStatusText.setText(Strings.text(""));
                    break;
                default:
                    // Codes outside 1 to 5 hide the row instead of showing a blank label.
                    maritalStatusRelative.setVisibility(View.GONE);
                    break;
            }
        } else
            maritalStatusRelative.setVisibility(View.GONE);

        // The three rows need both getMoney() and getCredit(). The combined text puts getMoney()
        // first and getCredit() second, while the chips show getCredit() as weight and getMoney()
        // as height.
        if (user.getMoney() != null && user.getCredit() != null) {
            heightWeightRelative.setVisibility(View.VISIBLE);
            infoWeightRelative.setVisibility(View.VISIBLE);
            infoHeightRelative.setVisibility(View.VISIBLE);


            // The weight chip shows getCredit() plus a fixed suffix string.
            infoWeightText.setText(user.getCredit() + Strings.text(""));
            infoHeightText.setText(user.getMoney() + Strings.text(""));

            // The combined text has getMoney() first, then getCredit(), each followed by a fixed
            // string.
            heightWeightText.setText(Strings.text("") + user.getMoney()
                    + Strings.text("") + user.getCredit() + Strings.text(""));
        } else {
            // With either value null, all three rows hide together, so a half-filled chip is never
            // shown.
            heightWeightRelative.setVisibility(View.GONE);

            infoWeightRelative.setVisibility(View.GONE);
            infoHeightRelative.setVisibility(View.GONE);
        }

        // getTag() feeds the occupation row; null or empty hides it.
        if (!TextUtils.isEmpty(user.getTag())) {
            occupationRelative.setVisibility(View.VISIBLE);
            occupationText.setText(user.getTag());
        } else
            occupationRelative.setVisibility(View.GONE);

        // The hometown row needs both getExtra() and getRemark() non-empty; they are joined with a
        // fixed separator string.
        if (!TextUtils.isEmpty(user.getExtra()) && !TextUtils.isEmpty(user.getRemark())) {
            hometownRelative.setVisibility(View.VISIBLE);
            hometownText.setText(user.getExtra() + Strings.text("") + user.getRemark());
        } else
            hometownRelative.setVisibility(View.GONE);

        // getSignature() feeds the interest row, while the signature text itself is filled from
        // getPhoto() in checkDateChange.
        if (!TextUtils.isEmpty(user.getSignature())) {
            interestRelative.setVisibility(View.VISIBLE);
            interestText.setText(user.getSignature());
        } else
            interestRelative.setVisibility(View.GONE);

        // getAddress() feeds this row and also the detail text in checkDateChange.
        if (!TextUtils.isEmpty(user.getAddress())) {
            oftenRelative.setVisibility(View.VISIBLE);
            oftenText.setText(user.getAddress());
        } else
            oftenRelative.setVisibility(View.GONE);
    }

    /**
     * The one render path, called after creation, restart, the profile reply and both activity
     * results. It rebuilds every section from personalHome, setting visibility and content each
     * time. It does nothing when personalHome is null, but otherwise needs a non-null user.
     */
    void checkDateChange() {
        if (personalHome != null) {
            // Detail rows are filled first, then the header and sections below.
            bindUser(personalHome.getUser());
            // getEducationIndex() and getFansCount() index straight into User.labels and
            // User.choices, so both must stay within those arrays' bounds even when the rows are
            // hidden.
            educationText.setText(User.labels[personalHome.getUser().getEducationIndex()]);
            // Filled even when the income row is hidden, so an out-of-range getFansCount() throws
            // on every render.
            monthlyIncomeText.setText(User.choices[personalHome.getUser().getFansCount()]);

            // 设置背景
            headBackground.setImageURI(CommonUtils.sanitizePrefix(personalHome.getUser().getHeadImage()));
            // 头像
            headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser()
                    .getHeadImage())));
            // 头像审核状态

            headAuditText.setVisibility(personalHome.getAge() == 1 ? View.VISIBLE
                    : View.GONE);
            // 昵称
            nicknameText.setText(personalHome.getUser().getNickname());
            // 昵称
            infoNicknameText.setText(personalHome.getUser()
                    .getNickname());

            // The VIP badge shows for any non-null, non-zero getAge() on the user; this differs
            // from personalHome.getAge(), which controls the avatar review label.
            if (personalHome.getUser().getAge() != null
                    && personalHome.getUser().getAge() != 0) {
                vipImage.setVisibility(View.VISIBLE);
                // 开通VIP
                vipImage.setImageResource(R.drawable.vip_label_vip);
            } else
                vipImage.setVisibility(View.GONE);

            // Sex 0 shows the woman layout and any other value the man layout; both display
            // getMarriage() as their age text.
            if (personalHome.getUser().getSex() == 0) {
                manLayout.setVisibility(View.GONE);
                womanLayout.setVisibility(View.VISIBLE);
                womanAgeText.setText(personalHome.getUser()
                        .getMarriage() + "");
            } else {
                manLayout.setVisibility(View.VISIBLE);
                womanLayout.setVisibility(View.GONE);
                manAgeText.setText(personalHome.getUser()
                        .getMarriage() + "");
            }
            // Null or 0 hides the temperament chip and clears its text; any other value indexes
            // MyApplication.optionKeys, so it must be within that array's bounds.
            if (personalHome.getUser().getTemperament() != null
                    && personalHome.getUser().getTemperament() != 0) {
                // 气质
                temperamentRelative
                        .setVisibility(View.VISIBLE);
                // 男
                temperamentRelative.setBackgroundResource(R.drawable.x_yh_icon_sex_man_small_b);

                temperamentText.setText(MyApplication.optionKeys[personalHome.getUser().getTemperament()]);
            } else {
                // 气质
                temperamentRelative.setVisibility(View.GONE);
                temperamentText.setText("");
            }
            // An empty birthday clears the zodiac text; getZodiac itself returns an empty string
            // when the birthday does not parse.
            if (!TextUtils.isEmpty(personalHome.getUser()
                    .getBirthday()))
                // 星座
                constellationText
                        .setText(getZodiac(personalHome
                                .getUser().getBirthday()));
            else
                // 星座
                constellationText
                        .setText("");
            // 个性签名
            if (!TextUtils.isEmpty(personalHome.getUser().getPhoto())) {
                // 个性签名
                signatureText
                        .setText(personalHome.getUser().getPhoto());
            }
            // 粉丝数
            fansNoText.setText(personalHome.getUser().getLevel() + "");
            // 关注数
            followsNoText.setText(personalHome.getUser().getScore() + "");
            // 约会编号
            Integer no = personalHome.getWeight();
            // A null date number shows a fixed string instead; a number is shown as text even when
            // it is 0.
            dateNoText.setText(no == null ? Strings.text("") : no + "");
            // Date details are filled only when an appointment exists and the number is positive;
            // then the prompt layout is hidden. Otherwise the prompt shows and the detail fields
            // keep any earlier text.
            if (personalHome.getAppointment() != null
                    && no != null && no > 0) {
                datePartLayout.setVisibility(View.GONE);
                // 主题
                themeText.setText(personalHome
                        .getAppointment().getTitle());
                // 时间
                String dateSring = DateFormatter.formatDateWithWeekday(personalHome.getAppointment().getDateTime(), Strings.text(""), null);
                // Slots 1 to 5 append a slot label to the formatted date; slot 0 reformats with a
                // second argument instead; any other slot leaves the previous text.
                if (personalHome.getAppointment().getTimeSlot() == 1) {
                    dateTimeText.setText(dateSring + Strings.text(""));
                } else if (personalHome.getAppointment().getTimeSlot() == 2) {
                    dateTimeText.setText(dateSring + Strings.text(""));
                } else if (personalHome.getAppointment().getTimeSlot() == 3) {
                    dateTimeText.setText(dateSring + Strings.text(""));
                } else if (personalHome.getAppointment().getTimeSlot() == 4) {
                    dateTimeText.setText(dateSring + Strings.text(""));
                } else if (personalHome.getAppointment().getTimeSlot() == 5) {
                    dateTimeText.setText(dateSring + Strings.text(""));
                } else if (personalHome.getAppointment().getTimeSlot() == 0) {
                    // Unlike slots 1 to 5, this passes a non-null last argument to
                    // formatDateWithWeekday and appends no slot label.
                    dateTimeText.setText(DateFormatter.formatDateWithWeekday(personalHome.getAppointment().getDateTime(), Strings.text(""), Strings.text("")));
                }
                // 地址
                addressText.setText(personalHome
                        .getAppointment().getAddress());

                // 约会类型
                dateTypeText.setText(personalHome
                        .getAppointment().getTypeName());

                // 是否AA制
                switch (personalHome.getAppointment().getPayType()) {
                    // Pay types 0, 1 and 2 each set a label; any other value leaves the earlier
                    // label.
                    case 0:
                        payTypeText.setText(Strings.text(""));
                        break;
                    case 1:
                        payTypeText.setText(Strings.text(""));
                        break;
                    case 2:
                        payTypeText.setText(Strings.text(""));
                        break;
                }

                // Reads the screen width stored on the application instead of the WindowManager
                // width used in initViews.
                DensityScale deviceInfo = MyApplication.deviceInfo;

                // The theme's maximum width is the stored width minus 180 dp; e.g. width 1080 at
                // density 3.0 gives 1080 - 540 = 540 px.
                int themeWidth = deviceInfo.width
                        - dpToPx(getSelf(), 180);
                // 约会主题宽度
                themeText.setMaxWidth(themeWidth);

            } else {
                datePartLayout.setVisibility(View.VISIBLE);
            }

            // A non-zero rank means gifts exist: the count is shown, the empty part hidden, and
            // all three slots reset to GONE before the loop shows one per tag, so fewer tags than
            // before leave no old images.
            if (personalHome.getRank() != null && personalHome.getRank() != 0) {
                giftRelative
                        .setVisibility(MyApplication
                                .isConfigEmpty() == false ? View.VISIBLE
                                : View.GONE);
                // Hidden while gifts exist; the else branch shows it only when the config is not
                // empty.
                giftPartLayout.setVisibility(View.GONE);
                giftNoText.setText(personalHome.getRank() + "");

                gift1Image.setVisibility(View.GONE);
                gift2Image.setVisibility(View.GONE);
                gift3Image.setVisibility(View.GONE);

                // getTags() must be non-null whenever rank is non-zero. Indexes past 2 match no
                // case and draw nothing. Each cache key is the URL plus its index, e.g. a first
                // tag "g.png" caches as "g.png0".
                for (int i = 0; i < personalHome.getTags().length; i++) {
                    switch (i) {
                        case 0:
                            gift1Image.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome.getTags()[0], personalHome.getTags()[0] + i, 1000).display(gift1Image, 200);
                            break;
                        case 1:
                            gift2Image.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome.getTags()[1], personalHome.getTags()[1] + i, 1000).display(gift2Image, 200);
                            break;
                        case 2:
                            gift3Image.setVisibility(View.VISIBLE);
                            new ImageCacheLoader(personalHome.getTags()[2], personalHome.getTags()[2] + i, 1000).display(gift3Image, 200);
                            break;
                    }
                }

            } else {
                // With no gifts, the row and its empty part both follow the config test: both
                // shown when it is not empty, both hidden when it is.
                giftRelative
                        .setVisibility(MyApplication
                                .isConfigEmpty() == false ? View.VISIBLE
                                : View.GONE);
                giftPartLayout
                        .setVisibility(MyApplication
                                .isConfigEmpty() == false ? View.VISIBLE
                                : View.GONE);
            }
            // A null dynamic hides the section; otherwise the section shows and its text fields
            // are rewritten.
            if (personalHome.getDynamic() == null) {
                dynamicLayout.setVisibility(View.GONE);
            } else {
                dynamicLayout.setVisibility(View.VISIBLE);
                // A null image URL skips loading, so situationImage keeps whatever an earlier
                // render drew.
                if (personalHome.getDynamic().getImageUrl() != null) {
                    new ImageCacheLoader(personalHome.getDynamic().getImageUrl(), personalHome.getDynamic().getImageUrl() + Strings.text(""), 1000).display(situationImage, 450);
                }
                // When a replace text exists, each occurrence of a fixed substring in the content
                // is replaced by it; getContent() must then be non-null.
                if (personalHome.getDynamic().getReplaceText() != null) {
                    situationContentText.setText(personalHome.getDynamic().getContent().replace(Strings.text(""), personalHome.getDynamic().getReplaceText()));
                } else
                    // 动态内容
                    situationContentText.setText(personalHome.getDynamic().getContent());
                // 动态时间
                situationTimeText.setText(personalHome.getDynamic().getTimeText());
            }

            // The same getFansCount() == 1 test as initViews keeps want-go hidden whatever the
            // theme holds; otherwise the theme's presence decides.
            if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1) {
                wantGoLayout.setVisibility(View.GONE);
            } else {
                if (personalHome.getTheme() != null) {
                    wantGoLayout.setVisibility(View.VISIBLE);
                    wantAddressText.setText(personalHome.getTheme().getAddress());
                    wantThemText.setText(personalHome.getTheme().getTitle());
                    // Uses the two-argument cache constructor, unlike the gift and dynamic images,
                    // so no separate key is passed.
                    new ImageCacheLoader(personalHome.getTheme().getImageUrl(), 200).display(wantGoImage, 450);
                } else
                    wantGoLayout.setVisibility(View.GONE);

            }

            // A non-empty address is shown after a fixed prefix string; otherwise the detail text
            // is cleared.
            if (personalHome.getUser() != null && !TextUtils.isEmpty(personalHome.getUser().getAddress())) {
                // 详情
                detailText.setText(Strings.text("") + personalHome.getUser().getAddress());
            } else {
                // 详情
                detailText.setText("");
            }

            // Play icons and all three images are reset before loading, so slots left from an
            // earlier render with more pictures do not keep their old content.
            picPlayImage1.setVisibility(View.GONE);
            picPlayImage2.setVisibility(View.GONE);
            picPlayImage3.setVisibility(View.GONE);

            picImage1.setImageResource(R.drawable.yh_icon_default_pic_middle);
            picImage2.setImageResource(R.drawable.yh_icon_default_pic_middle);
            picImage3.setImageResource(R.drawable.yh_icon_default_pic_middle);
            // With at least one picture, the empty wall hides and all three slots show, and slots
            // past the list size keep the default drawable. With none, the wall shows and the
            // slots hide.
            if (personalHome.getPics() != null
                    && personalHome.getPics().size() > 0) {
                pictureWallRelative.setVisibility(View.GONE);
                picImage1.setVisibility(View.VISIBLE);
                picImage2.setVisibility(View.VISIBLE);
                picImage3.setVisibility(View.VISIBLE);
                // Only indexes 0 to 2 are drawn; type 1 shows the play icon on that slot, and
                // onActivityResult gives type 1 to camera paths and 0 to local ones.
                for (int i = 0; i < personalHome.getPics().size(); i++) {
                    switch (i) {
                        case 0:
                            new ImageCacheLoader(personalHome.getPics().get(0).getUrl(), personalHome.getPics().get(i).getUrl() + "").display(picImage1, R.drawable.yh_icon_default_pic_middle, 200);
                            if (personalHome.getPics().get(0)
                                    .getType() == 1) {
                                picPlayImage1.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            new ImageCacheLoader(personalHome.getPics().get(1).getUrl(), personalHome.getPics().get(i).getUrl() + "").display(picImage2, R.drawable.yh_icon_default_pic_middle, 200);
                            if (personalHome.getPics().get(1)
                                    .getType() == 1) {
                                picPlayImage2.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            new ImageCacheLoader(personalHome.getPics().get(2).getUrl(), personalHome.getPics().get(i).getUrl() + "").display(picImage3, R.drawable.yh_icon_default_pic_middle, 200);
                            if (personalHome.getPics().get(2)
                                    .getType() == 1) {
                                picPlayImage3.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            } else {
                // Also reached after onActivityResult sets an empty list, e.g. when the wall
                // screen returned no paths.
                pictureWallRelative.setVisibility(View.VISIBLE);
                picImage1.setVisibility(View.GONE);
                picImage2.setVisibility(View.GONE);
                picImage3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reused by the gift and avatar branches of onClick; only read right after being assigned.
     */
    private Intent currentIntent;

    /**
     * Only RESULT_OK is handled, so a cancelled wall or gift screen leaves personalHome unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Both arrays start null so that a failed read in the try below leaves nothing to
                // add.
                String[] camearPath = null;
                String[] localPath = null;
                List<Pic> temp = new ArrayList<Pic>();
                // Any failure while reading extras, including a null data intent, leaves both
                // arrays null, so the list stays empty and the empty-wall background shows.
                try {
                    camearPath = data.getExtras().getStringArray(Strings.text(""));
                    localPath = data.getExtras().getStringArray(Strings.text(""));
                } catch (Exception e) {
                }

                // Camera paths are added as type 1 with no cap, and local paths as type 0 only
                // while the list has fewer than three. E.g. 2 camera and 4 local paths give 3
                // entries; 4 camera paths give 4, of which three are drawn.
                if (camearPath != null && camearPath.length > 0) {
                    for (int i = 0; i < camearPath.length; i++) {
                        Pic pic = new Pic();
                        pic.setType(1);
                        pic.setUrl(camearPath[i]);
                        temp.add(pic);

                    }
                }
                if (localPath != null && localPath.length > 0) {

                    for (int i = 0; i < localPath.length; i++) {
                        Pic pic = new Pic();
                        pic.setType(0);
                        pic.setUrl(localPath[i]);
                        // The cap is checked before adding, so a list already at three or more
                        // from camera paths takes no local paths.
                        if (temp.size() >= 3)
                            break;
                        temp.add(pic);
                    }
                }

                // Replaces the picture list with the returned one; a later profile reply replaces
                // it again with the server's list.
                personalHome.setPics(temp);
                checkDateChange();

            } else if (requestCode == 2) {
                // The gift result carries an image array and a count, read below.
                String[] images = null;
                int realGiftCount = 0;
                // Unlike request code 1, these reads are outside any try block.
                images = data.getExtras().getStringArray(Strings.text(""));
                realGiftCount = data.getExtras().getInt(Strings.text(""));

                // personalHome is updated only when the array is non-null, so a missing array
                // keeps the old tags and rank.
                if (images != null && personalHome != null) {
                    personalHome.setTags(images);
                    // Setting a non-zero rank sends checkDateChange down the branch that draws
                    // these tags.
                    personalHome.setRank(realGiftCount);
                    checkDateChange();
                }

            }
        }
    }

    // 计算星座
    public static String getZodiac(String birthdayString) {
        // Parses the birthday with one pattern, then reformats the date with two others to read
        // month and day as numbers. For month m, the boundary day is read at index m-1 and the
        // name at m-1 when the day falls before it, else at m, so the name array needs one more
        // entry than the boundary array; it has 13.
        SimpleDateFormat f = new SimpleDateFormat(Strings.text(""));
        SimpleDateFormat df = new SimpleDateFormat(Strings.text(""));
        SimpleDateFormat formatter = new SimpleDateFormat(Strings.text(""));

        // Stays empty when parsing throws ParseException, which is caught and only printed, so
        // callers get an empty string.
        String zodiac = "";
        try {
            Date date = formatter.parse(birthdayString);
            int month = Integer.valueOf(f.format(date));
            int day = Integer.valueOf(df.format(date));
            // Only ParseException is caught; an exception from these array reads or from the
            // number conversion above reaches the caller.
            if (day < zodiacDays[month - 1]) {
                zodiac += zodiacNames[month - 1];
            } else {
                zodiac += zodiacNames[month];
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }

        // Either the one name picked above or the initial empty string.
        return zodiac;
    }

    /**
     * Its switch on msg.what has no cases, so every message gets only Handler's default handling.
     */
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The base handleMessage does nothing more here, so a message sent to this handler has
            // no visible effect.
            super.handleMessage(msg);
            switch (msg.what) {


            }
        }
    }
}
