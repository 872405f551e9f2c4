/*
 * Runs the app's launch screen. onCreate finishes at once when the intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, or when checkLaunchState or autoLogin takes over; otherwise it
 * builds the views, sends the server-date (121) and settings (122) requests and shows the splash.
 * Half a second after creation it checks permissions, then stores a start time, starts the request
 * on locationManager and starts a Timer countdown. The flags locationSuccess, splashFinished and
 * animationEnded are written from the location callback, the timer thread and the animation
 * listener, and they decide when jumpToNearby opens NearbyActivity. The bottom buttons lead to
 * registration, login, terms or an age dialog whose confirm sends a quick-register request (111).
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.SettingsBean;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.user.activity.IdentityAttestationActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundCheckActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.FileDownloader;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.a.a.d;
import com.tencent.a.a.e;

import frame.analytics.service.MyBackService;
import frame.util.AppUtils;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.image.ImagePipelineUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 开屏启动页
 */
public class LoadingActivity extends BaseActivity implements d {

    /**
     * Bottom-panel images; clicks go to clickListener, where the register image opens
     * RegistActivity with extra 1 and the login image opens LoginActivity.
     */
    private ImageView registImage, loginImage;

    /**
     * Created and registered on the first onResume only, so repeated resumes do not register a
     * second receiver; onDestroy unregisters it.
     */
    private RefreshReceiver refreshReceiver;

    /**
     * Assigned in startLocation; onDestroy, the handler and the result callback all call a(this)
     * on it.
     */
    private e locationManager;

    /**
     * Becomes true only at the end of the error == 0 branch of a(c, int, String), after the place
     * values are stored; it is read by the countdown task, onAnimationEnd and jumpToNearby, which
     * also passes it on as an extra.
     */
    private boolean locationSuccess;

    private SimpleDraweeView splashImage;
    private RelativeLayout bottomRelative;
    private Button girlButton;
    private Button boyButton;
    private TextView loginText;
    private TextView agreementText;
    private WheelView ageWheel;
    private Button confirmButton;
    /**
     * Built lazily on the first showAgeDialog call and reused on later calls.
     */
    private AlertDialog ageDialog;
    /**
     * Value sent by submitAge; it can come from the first entry of the settings list (tag 122), or
     * else submitAge picks a random ageOptions entry.
     */
    private String ageValue;

    /**
     * Starts as the current time in the zone given to initCalendar and is replaced by the server
     * date when tag 121 parses; the age confirm handler shifts it for one submit and then restores
     * it.
     */
    private Calendar calendar;
    private LinearLayout bottomContainer;
    /**
     * At most one countdown timer is kept; startCountdown cancels any previous one before making a
     * new one.
     */
    private Timer timer = null;
    /**
     * Set by the timer task when the countdown stops; onAnimationEnd cancels the timer only while
     * this is still false.
     */
    private Boolean splashFinished = false;
    /**
     * Set when the splash scale animation ends; message 333 navigates only after this is true.
     */
    private boolean animationEnded = false;
    /**
     * The task decrements before testing, so from 2 it reads 1 at 5 s, 0 at 6 s and -1 at 7 s, and
     * it stops at 7 s unless locationSuccess ends it sooner.
     */
    private int countdown = 2;
    /**
     * Eighteen fallback entries; submitAge picks one at random when ageValue is still empty.
     */
    private String[] ageOptions = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * Shared by submitAge to format the birthday and by tag 121 to parse the server date, so both
     * sides use the same pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"), Locale.getDefault());
    /**
     * Filled from the settings response (tag 122); the boy button opens RegistActivity instead of
     * the age dialog when this is true.
     */
    private boolean needsRegist = false;
    private boolean needsLogin = false;
    /**
     * True when the settings response reports 1; the boy button then opens PhoneBoundCheckActivity
     * before checking anything else.
     */
    private boolean phoneBound = false;

    private void jumpToNearby() {
        // The stored string is copied into preferences only when the location succeeded or the
        // string is non-empty.
        if (locationSuccess || !TextUtils.isEmpty(MyApplication.getStoredStringI())) {
            PrefsStore.putString(Strings.text(""), MyApplication.getStoredStringI());
        }
        // Starts NearbyActivity with locationSuccess as a boolean extra, slides it in from the
        // left and closes this screen.
        startActivityWithExtra(NearbyActivity.class, Strings.text(""), locationSuccess);
        overridePendingTransition(R.anim.push_left_in_no_alpha,
                R.anim.push_left_out_no_alpha);
        finish();
    }

    /**
     * Slides the view up from one own-height below its place into place, linearly over 800 ms,
     * once; used for the bottom registration panel.
     */
    private TranslateAnimation createTranslateAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setDuration(800);
        return animation;
    }

    /**
     * Grows the view from 1.0 to 1.2 around its centre over 2 s, and fillAfter keeps the enlarged
     * frame afterwards instead of snapping back.
     */
    private ScaleAnimation createScaleAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recorded before the location test so message 333 can still navigate later if the
                // countdown finishes after the animation.
                animationEnded = true;
                if (locationSuccess) {
                    // A timer still counting (splashFinished false) is cancelled so its task
                    // cannot post 333 after this path has already left the screen.
                    if (!splashFinished) {
                        timer.cancel();
                        timer = null;
                    }
                    Logger.log(Strings.text(""), Strings.text(""));
                    jumpToNearby();
                }
            }
        });
        return animation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity was brought to front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else if (checkLaunchState() || autoLogin()) {
            finish();
        } else {
            // initViews must run before loadSplashImage, which uses splashImage and
            // bottomRelative; initCalendar must run before any age submit reads calendar.
            setContentView(R.layout.yh_base_loading);
            initViews();
            initCalendar();
            fetchSettings();
            loadSplashImage();
        }
    }

    private void initCalendar() {
        // Local time in the given zone is the fallback; request 121 later overwrites it with the
        // server date if that date parses.
        calendar = Calendar.getInstance(TimeZone.getTimeZone(Strings.text("")));
        ApiRequests.buildServerDateRequest()
                .send(getSelf(), 121);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The 500 ms delay is skipped when the screen is already finishing, for example after
        // loadSplashImage opened another activity; if permissions are already granted the flow
        // starts here, otherwise onRequestPermissionsResult continues it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    if (checkDateChange()) {
                        MyApplication.initDeviceInfo();
                        startLoadingFlow();
                    }
                }

            }
        }, 500);
    }

    /**
     * Holds the permissions found not granted by the last checkPermissions call; only its size
     * decides whether a request is made.
     */
    private List<String> permissionsRequested = new ArrayList<>();

    /**
     * Checks four permissions under request code 4 and returns true only when all are already
     * granted.
     */
    protected boolean checkDateChange() {
        String[] permission = new String[]{
                Strings.text(""),
                Strings.text(""),
                Strings.text(""),
                Strings.text(""),
        };
        int checkCode = 4;
        return checkPermissions(permission, checkCode);
    }

    /**
     * Returns true when every listed permission is granted; otherwise it asks for the whole array
     * and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissions(String[] permission, int checkCode) {
        boolean granted = false;
        permissionsRequested.clear();
        for (String aPermission : permission) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionsRequested.add(aPermission);
            }
        }
        if (permissionsRequested.size() > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, permission, checkCode);
        } else {
            granted = true;
        }
        return granted;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Starts at true and breaks at the first denial, so an empty grantResults array counts as
        // success; requestCode is not checked.
        boolean success = true;
        for (int result : grantResults) {
            success = (result == PackageManager.PERMISSION_GRANTED);
            if (!success) {
                break;
            }
        }

        if (success) {
            // Same continuation as the delayed runnable in onPostCreate when the permissions were
            // already granted.
            MyApplication.initDeviceInfo();
            startLoadingFlow();
        } else {
            // Any denied permission closes the launch screen.
            finish();
        }
    }

    /**
     * Binds the layout views and routes every click to the single clickListener.
     */
    private void initViews() {
        splashImage = (SimpleDraweeView) findViewById(R.id.start_id_img);
        bottomContainer = (LinearLayout) findViewById(R.id.loading_bottom_ll);
        registImage = (ImageView) findViewById(R.id.loading_bottom_regist_img);
        loginImage = (ImageView) findViewById(R.id.loading_bottom_login_img);
        registImage.setOnClickListener(clickListener);
        loginImage.setOnClickListener(clickListener);
        bottomRelative = (RelativeLayout) findViewById(R.id.loading_bottom_rl);
        girlButton = (Button) findViewById(R.id.yh_user_regist_btn_girl);
        boyButton = (Button) findViewById(R.id.yh_user_regist_btn_boy);
        loginText = (TextView) findViewById(R.id.yh_user_regist_login);
        agreementText = (TextView) findViewById(R.id.yh_user_regist_agreement);

        // 给登录TextView加下划线
        loginText.getPaint()
                .setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText.getPaint()
                .setAntiAlias(true);

        girlButton.setOnClickListener(clickListener);
        boyButton.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
    }

    /**
     * 加载、显示SplashImage
     */
    private void loadSplashImage() {
        // With the flag set, the splash is shown with the scale animation, whose end is one way to
        // NearbyActivity; otherwise a boolean that defaults to true chooses between
        // IdentityAttestationActivity and the splash with the bottom registration panel.
        if (PrefsStore.getFlag(Strings.text(""))) {
            // 压缩一下再绘制
            com.facebook.drawee.interfaces.DraweeController controller = ImagePipelineUtil.loadImage(splashImage,
                    Uri.parse(Strings.text("")),
                    MyApplication.deviceInfo.width / 2,
                    MyApplication.deviceInfo.height / 2);
            splashImage.setController(controller);
            splashImage.startAnimation(createScaleAnimation());

        } else {
            boolean reviewMode = PrefsStore.getBoolean(Strings.text(""), true);
            // When the stored value is false, the splash is never shown and the identity screen
            // replaces this one.
            if (!reviewMode) {
                startActivity2(IdentityAttestationActivity.class);
                finish();
                return;
            }
            // 压缩一下再绘制
            com.facebook.drawee.interfaces.DraweeController controller = ImagePipelineUtil.loadImage(splashImage,
                    Uri.parse(Strings.text("")),
                    MyApplication.deviceInfo.width / 2,
                    MyApplication.deviceInfo.height / 2);
            splashImage.setController(controller);
            // This branch starts no scale animation, so animationEnded stays false and message 333
            // never navigates; the user leaves through the panel buttons.
            bottomRelative.setVisibility(View.VISIBLE);
            bottomRelative.startAnimation(createTranslateAnimation());
        }
    }

    /**
     * 记录启动时间，开始定位和倒计时
     */
    private void startLoadingFlow() {
        // A zero delay still defers the work to a later pass of the main message loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored start time is also what RefreshReceiver compares against for its
                // 10-minute gap.
                long time = System.currentTimeMillis();
                // 记录启动时间
                PrefsStore.putLong(Strings.text(""), time);
                startLocation();
                startCountdown();
            }
        }, 0);
    }

    private void startLocation() {
        // The activity passes itself as the listener (it implements d), so results arrive in a(c,
        // int, String); any exception from the call is caught and printed, leaving locationSuccess
        // false.
        locationManager = e.a((Context) this);
        com.tencent.a.a.g request = com.tencent.a.a.g.a();
        request.a(0L);
        request.a(3);
        // 启动定位
        try {
            Logger.log(Strings.text(""), Strings.text(""));
            locationManager.a(request, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交年龄数据
     * */
    private void submitAge() {
        // Falls back to a random ageOptions entry when settings supplied no value.
        if (TextUtils.isEmpty(ageValue)) {
            ageValue = ageOptions[new Random().nextInt(ageOptions.length)];
        }
        // By this point the confirm handler has moved calendar back by the chosen age and to
        // January 1, so the birthday is that day of that year.
        String birthday = dateFormat.format(calendar.getTime());
        // 调用接口
        showWaitDialog(null);
        // Sent with tag 111; the confirm button is disabled until onRequestSuccess or
        // onRequestFailure for 111 turns it back on.
        ApiRequests.buildQuickRegisterRequest(ageValue, 1, birthday, null)
                .sendWithLabel(getSelf(), 111, Strings.text(""));
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.age_picker_gray_btn);
        confirmButton.setText(Strings.text(""));
    }

    /**
     * 获取设置数据
     */
    private void fetchSettings() {
        // This wait dialog is dismissed by the tag 122 branch of onRequestSuccess.
        showWaitDialog(null);
        ApiRequests.buildSettingsRequest()
                .sendWithLabel(getSelf(), 122, Strings.text(""));
    }

    @Override
    public void onRequestSuccess(ResponseWrapper responseWrapper, final int requestTag) {
        // Tags: 111 quick register, 121 server date, 122 settings; the device-info request (666)
        // has no case and falls to default.
        JSONObject jSONObject = responseWrapper.getJson();
        switch (requestTag) {
            case 111:
                dismissDialog();

                // A status of 0 means success: the user is built from the response, saved,
                // broadcasts and a service are started, NearbyActivity opens with clear-top and
                // this screen finishes.
                if (jSONObject.optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    String nickname = jSONObject.optString(Strings.text(""));
                    String city = jSONObject.optString(Strings.text(""));
                    User user = JsonBeanParser.parseUser2(jSONObject);
                    user.setNickname(nickname);
                    user.setCity(city);
                    MyApplication.currentUser = user;
                    MyApplication.saveUserData();
                    MyApplication.setupRongListeners();
                    Intent intent1 = new Intent(LoadingActivity.this, Receiver.class);
                    intent1.setAction(Strings.text(""));
                    sendBroadcast(intent1);
                    // 广播接收者
                    Intent intent2 = new Intent(LoadingActivity.this, Receiver.class);
                    intent2.setAction(Strings.text(""));
                    Logger.log(Strings.text(""), Strings.text(""));
                    sendBroadcast(intent2);
                    Intent intent3 = new Intent(LoadingActivity.this, Receiver.class);
                    intent3.setAction(Strings.text(""));
                    sendBroadcast(intent3);
                    PrefsStore.putLong(Strings.text(""), System
                            .currentTimeMillis());
                    Intent intent = new Intent(this, MyBackService.class)
                            .setAction(Strings.text(""))
                            .putExtra(Strings.text(""), Strings.text(""));
                    startService(intent);
                    // The int is written only when the current channel is one of the entries in
                    // Constants.constantArray.
                    if (Arrays.asList(Constants.constantArray)
                            .contains(Constants.umengChannel)) {
                        PrefsStore.putInt(Strings.text(""), 1);
                    }
                    startActivityClearTop(NearbyActivity.class);
                    MyApplication.otherUser = null;
                    PrefsStore.putBoolean(Strings.text(""), true);
                    // The alarm is scheduled from now only while this stored flag is unset.
                    if (!PrefsStore.getFlag(Strings.text(""))) {
                        PrefsStore.putBoolean(Strings.text(""), true);
                        AlarmHelper.scheduleAlarm(getSelf(), System.currentTimeMillis());
                    }
                    saveLoginInfo();
                    finish();
                } else {
                    // A non-zero status shows the server's message and restores the confirm button
                    // so the user can try again.
                    showToast2(jSONObject.optString(Strings.text("")));
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                    confirmButton.setText(Strings.text(""));
                }
                break;
            case 121:
                // A failed parse only prints the error and leaves calendar at local time.
                if (jSONObject.optInt(Strings.text("")) == 0) {
                    String date = jSONObject.optString(Strings.text(""));
                    try {
                        Date dateObj = dateFormat.parse(date);
                        calendar.setTime(dateObj);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 122:
                dismissDialog();
                if (jSONObject.optInt(Strings.text("")) == 0) {
                    LinkedList<String> arr = JsonBeanParser.parseStringList(jSONObject);
                    // The first element of the returned list becomes ageValue; an empty list
                    // leaves ageValue as it was.
                    if (!arr.isEmpty()) {
                        ageValue = arr.get(0);
                    }
                    needsRegist = jSONObject.optBoolean(Strings.text(""));
                    needsLogin = jSONObject.optBoolean(Strings.text(""));
                    // Only the integer 1 counts as bound; userConfig is updated only when it
                    // exists, and the value uses the given default when the key is absent.
                    phoneBound = jSONObject.optInt(Strings.text("phoneBound")) == 1;
                    if (phoneBound) {
                        if (MyApplication.userConfig != null) {
                            // 调整标记为，该手机已绑定
                            MyApplication.userConfig.setPhoneBoundState(1);
                            MyApplication.userConfig.setPhoneBoundValue((long) jSONObject.optInt(Strings.text(""), 54887137));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestTag) {
        // Only the quick-register failure needs local handling: it re-enables the confirm button.
        super.onRequestFailure(requestTag);
        switch (requestTag) {
            case 111:
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                confirmButton.setText(Strings.text(""));
                break;
            default:
                break;
        }
    }

    /**
     * Formats today once and writes the same string under two keys, then marks the session and
     * reports two events.
     */
    private void saveLoginInfo() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text(""), Locale.getDefault());
        String date = dateFormat.format(new Date());
        PrefsStore.putString(Strings.text(""), date);
        PrefsStore.putString(Strings.text(""), date);
        MyApplication.sessionFlag = true;
        EventReporter.reportLaunch();
        EventReporter.reportState();
    }

    /**
     * The first call builds the wheel and dialog; later calls re-show the same dialog, so the
     * wheel keeps its last position.
     */
    private void showAgeDialog() {
        if (ageDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.yh_age_picker_content, null);
            ageWheel = (WheelView) layout.findViewById(R.id.yh_user_age_picker);
            confirmButton = (Button) layout.findViewById(R.id.yh_user_age_picker_confirm);
            ageWheel.setAdapter(new WheelAdapter() {

                // 18 to 70 inclusive is 53 values; each label is the number plus one suffix
                // character, which the confirm handler strips again, and index 17 is age 35.
                private String[] ageLabels = new String[53];
                {
                    int i = 0;
                    for (int j = 18; j <= 70; j ++ ) {
                        ageLabels[i ++ ] = j + Strings.text("岁");
                    }
                }

                @Override
                public int getItemsCount() {
                    return ageLabels.length;
                }

                @Override
                public String getItem(int index) {
                    return ageLabels[index];
                }

                @Override
                public int getMaximumLength() {
                    return 194;
                }
            });
            ageWheel.setCyclic(false);
            ageWheel.setCurrentItem(17);
            ageWheel.setItemColor(Color.parseColor(Strings.text("#999999")));
            ageWheel.setValueColor(Color.parseColor(Strings.text("#333333")));
            ageWheel.setItemSize(CommonUtils.spToPx(this, 12.0F));
            ageWheel.setValueSize(CommonUtils.spToPx(this, 15.0F));
            confirmButton.setOnClickListener(clickListener);
            // show() comes before setContentView because AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier; width and gravity are applied
            // afterwards.
            ageDialog = builder.create();
            ageDialog.setCanceledOnTouchOutside(true);
            ageDialog.setCancelable(true);
            Window window = ageDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            ageDialog.show();
            ageDialog.setContentView(layout);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = CommonUtils.dpToPx(this, 198.0F);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            ageDialog.show();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loading_bottom_regist_img:
                    startActivityWithExtra(RegistActivity.class, Strings.text(""), 1);
                    break;
                case R.id.loading_bottom_login_img:
                    startActivity2(LoginActivity.class);
                    break;
                case R.id.yh_user_regist_btn_girl:
                    startActivityWithExtra(RegistActivity.class, Strings.text(""), 0);
                    break;
                case R.id.yh_user_regist_btn_boy:
                    // Order of checks: bound phone first, then needsRegist, and only otherwise the
                    // age dialog.
                    if (phoneBound) {
                        startActivity2(PhoneBoundCheckActivity.class);
                    } else {
                        if (needsRegist) {
                            startActivityWithExtra(RegistActivity.class, Strings.text(""), 1);
                        } else {
                            showAgeDialog();
                        }
                    }
                    break;
                case R.id.yh_user_regist_login:
                    startActivity2(LoginActivity.class);
                    break;
                case R.id.yh_user_regist_agreement:
                    startActivityWithTwoExtras(TermsServiceActivity.class, Strings.text(""),
                            Strings.text(""), Strings.text(""),
                            getString(R.string.terms_service_content_register_agreement));
                    break;
                case R.id.yh_user_age_picker_confirm:
                    // For a label such as 35 plus the suffix, removing the last character leaves
                    // "35"; calendar is cloned, moved back 35 years to January 1 for submitAge,
                    // then the clone is restored.
                    String ageSuffixStr = ageWheel.getAdapter().getItem(ageWheel.getCurrentItem());
                    String ageStr = ageSuffixStr.substring(0, ageSuffixStr.length() - 1);
                    Calendar today = (Calendar) calendar.clone();
                    calendar.add(Calendar.YEAR, -Integer.valueOf(ageStr));
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    submitAge();
                    // Restoring the unshifted date means a second confirm starts again from the
                    // server date instead of shifting twice.
                    calendar = today;
                    ageDialog.dismiss();
                    break;
            }
        }
    };

    public void startCountdown() {
        // Cancels and replaces any existing timer so only one task can post 333.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // 首次延迟5秒，之后每秒执行一次
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // Stops either when the countdown passes zero or as soon as the location
                // succeeded, then posts to the main thread.
                if (countdown < 0 || locationSuccess) {
                    timer.cancel();
                    splashFinished = true;
                    handler.sendEmptyMessage(333);
                }
            }
        }, 5000, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(Strings.text(""), Strings.text(""));
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();

            // 过滤器
            IntentFilter filter = new IntentFilter();
            filter.addAction(Strings.text(""));
            // 注册广播接收者
            registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (locationManager != null) {
            locationManager.a(this);// 回收
        }
        if (refreshReceiver != null) {
            Logger.log(Strings.text(""), Strings.text(""));
            unregisterReceiver(refreshReceiver);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Navigation needs all three: the countdown finished, the scale animation ended and
            // the stored flag set; otherwise the message is dropped and nothing retries it.
            switch (msg.what) {
                case 333:
                    if (splashFinished && animationEnded && PrefsStore.getFlag(Strings.text(""))) {
                        locationManager.a(LoadingActivity.this);// 回收
                        jumpToNearby();
                    }
                    break;
            }
        }
    };

    @Override
    public void a(com.tencent.a.a.c result, int error, String reason) {
        // 定位回调
        if (error == 0) {
            Logger.log(Strings.text(""), Strings.text(""));
            // 保存当前位置
            PrefsStore.putString(Strings.text(""), result.b() + "");
            PrefsStore.putString(Strings.text(""), result.c() + "");

            String city = result.g();
            String district = result.h();
            String province = result.f();

            // The place values are normalised first; if any of province, district or city matches
            // the rejected value, the request is stopped and the method returns with
            // locationSuccess false and nothing more stored.
            if (!TextUtils.isEmpty(city)) {
                if (!city.endsWith(Strings.text(""))) {
                    city = city + Strings.text("");
                }
                if (province.equalsIgnoreCase(Strings.text(""))) {
                    province = Strings.text("");
                }
                if (district.equalsIgnoreCase(Strings.text(""))) {
                    district = Strings.text("");
                }
                if (city.startsWith(Strings.text(""))) {
                    city = Strings.text("");
                }
                if (Strings.text("").equals(province) || Strings.text("").equals(district)
                        || Strings.text("").equals(city)) {
                    locationSuccess = false;
                    locationManager.a(this);
                    return;
                }
                PrefsStore.putString(Strings.text(""), province);
                PrefsStore.putString(Strings.text(""), city);
                PrefsStore.putString(Strings.text(""), city);
                PrefsStore.putString(Strings.text(""), district);
                Logger.log("", Strings.text("") + province + Strings.text("") + city + Strings.text("") + district + "  "
                        + new Date().toString());
            }
            // 停止定位
            locationManager.a(this);
            // A stored number from 1 to 14 selects a preset for saveCityData; 0 (the default) or
            // any other number skips it.
            int screen = PrefsStore.getInt(Strings.text(""), 0);
            if (screen > 0) {
                saveCityData(screen);
            }
            // The device-info request goes out only when a current VIP id exists.
            if (MyApplication.getCurrentVipId() != null) {
                ApiRequests.buildDeviceInfoRequest()
                        .send(getSelf(), 666);
            }
            // Set last, so the countdown task and onAnimationEnd see true only after all
            // preferences above are written.
            locationSuccess = true;
        } else {
            Logger.log(Strings.text(""), Strings.text(""));
            locationSuccess = false;
        }
    }

    /**
     * This second callback of the interface is left empty.
     */
    @Override
    public void a(String name, int status, String desc) {

    }
    /**
     * 根据配置编号写入预设数据*/
    private void saveCityData(int screen) {
        // Each number from 1 to 14 passes its own five strings to savePreferences; any other
        // number writes nothing.
        switch (screen) {
            case 1:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 2:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 3:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 4:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 5:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 6:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 7:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 8:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 9:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 10:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 11:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 12:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 13:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            case 14:
                savePreferences(Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""));
                break;
            default:
                break;
        }
    }

    private void savePreferences(String province, String city1, String dc, String randomCity, String fakeCity) {
        // Writes six preferences; randomCity is stored under two keys.
        PrefsStore.putString(Strings.text(""), province);
        PrefsStore.putString(Strings.text(""), city1);
        PrefsStore.putString(Strings.text(""), dc);
        PrefsStore.putString(Strings.text(""), randomCity);
        PrefsStore.putString(Strings.text(""), randomCity);
        PrefsStore.putString(Strings.text(""), fakeCity);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed: handleBackPress runs and true is returned whatever keyCode is.
        handleBackPress();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same short-circuit as onCreate: autoLogin runs only if checkLaunchState returns
        // false, and the empty body ignores the result, so only their side effects matter.
        if (!checkLaunchState() && autoLogin()) {

        }
    }

    /**
     * 检查启动状态，需要退出时返回true
     */
    private boolean checkLaunchState() {
        // 如果SD卡不可写，退出
        if (!CommonUtils.isExternalStorageMounted()) {
            // When external storage is not mounted, a toast is shown, the screen finishes and the
            // app exits; the method then returns true.
            showToast2(Strings.text(""));
            finish();
            MyApplication.exitApp(getApplicationContext());
        } else {
            Logger.log(Strings.text(""), Strings.text(""));
            // With this flag set the download directory is cleared and the app exits (true); only
            // when it is unset does the method return false.
            if (PrefsStore.getFlag(Strings.text(""))) {
                Logger.log(Strings.text(""), Strings.text(""));
                AppUtils.clearDirectory(FileDownloader.DOWNLOAD_DIR);
                finish();
                MyApplication.exitApp(getApplicationContext());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 自动登录,若成功则返回true
     */
    private boolean autoLogin() {
        boolean hasLogin = false;
        // When the flag is set it is cleared, settings are reset, logout2 runs and NearbyActivity
        // starts as a new login task, returning true.
        if (PrefsStore.getFlag(Strings.text(""))) {
            Logger.log(Strings.text(""), Strings.text(""));
            PrefsStore.putBoolean(Strings.text(""), false);
            MyApplication.settings = new SettingsBean();
            MyApplication.logout2();
            hasLogin = true;
            ActivityNavigator.startActivityLoginNewTask(getSelf(), NearbyActivity.class);
        }
        return hasLogin;
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Strings.text(""), Strings.text(""));
            // For the registered action, startLocation reruns only when more than 10 minutes
            // (600000 ms) have passed since the stored time; Math.abs also lets a clock set
            // backwards trigger it, and with no stored time (0) it runs at once.
            if (intent.getAction().equals(Strings.text(""))) {
                long cur = System.currentTimeMillis();
                long last = PrefsStore.getLong(
                        Strings.text(""), 0L);
                long diff = Math.abs(cur - last);
                // 10分钟间隔
                if (diff > 10 * 60 * 1000) {
                    PrefsStore.putLong(Strings.text(""), cur);
                    startLocation();
                }

            }
        }
    }

}
