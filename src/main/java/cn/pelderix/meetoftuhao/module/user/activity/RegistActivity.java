/*
 * Runs the sign-up screen: it gathers a nickname, sex and birth date, plus a phone number,
 * verification code and password when the phone section shows, and then sends one of two
 * registration requests. Replies arrive in handleResponse keyed by request code: 111 for
 * registration, 121 for server time, 122 for random names and form flags, and 123 for the
 * verification code; onProgress resets controls for 122 and 123. The chosen sex and the flags from
 * the 122 reply decide, through refreshSexViews, which sections are visible, and that visibility
 * picks the registration path on submit. A Timer thread drives the resend countdown and hands each
 * label update to uiHandler on the main thread.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.user.view.AgeDialog;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.service.MyBackService;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

    private EditText nameEdit;
    private TextView randNameButton;
    private TextView ageText;
    private Button manButton;
    private Button womanButton;
    private Button registButton;
    private LinearLayout ageLayout;
    /**
     * Queue of suggested nicknames taken from the 122 reply; it is null until that reply arrives,
     * and each name is removed as it is shown, so none is offered twice.
     */
    LinkedList<String> randomNames;
    /**
     * Default birth date shown in ageText and passed to AgeDialog as its starting value; only
     * setBirthDate writes it.
     */
    private String birthDateText;
    /**
     * Reference date handed to AgeDialog; it starts as the device date and is replaced by the
     * server's value when the 121 reply succeeds.
     */
    private String serverTime = Strings.text("");
    /**
     * 1 takes the man branch of refreshSexViews and any other value the woman branch; onCreate may
     * override the default from the intent extra.
     */
    private int sex = 1;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"), Locale.getDefault());
    private AgeDialog ageDialog;
    /**
     * Both flags are set only from the 122 reply; together with sex they decide whether the phone
     * and invitation sections show.
     */
    private boolean hasPhoneBinding = false;
    private boolean hasInvitation = false;
    private LinearLayout phoneLayout;
    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private TextView sendCodeButton;
    private EditText passwordEdit;
    private LinearLayout invitationLayout;
    private EditText invitationEdit;
    private TextView termsText;
    /**
     * At most one countdown timer is kept; every place that stops it also sets it to null, so
     * checkDateChange and onDestroy can test for null.
     */
    private Timer countdownTimer = null;
    /**
     * Written by the timer thread and read by uiHandler on the main thread.
     */
    private int countdownSeconds;
    /**
     * Kept in a field because the 111 success branch of handleResponse stores it after the click
     * handler has returned.
     */
    private String phoneNumber;
    private String nickname;
    private String ageValue;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_regist);
        
        // Read before the views are refreshed, so the first refreshSexViews call already shows the
        // requested sex.
        sex = getIntent().getIntExtra(Strings.text(""), 1);
        
        bindViews();
        
        // Must follow bindViews because it touches the bound buttons and layouts; both flags are
        // still false here, so the phone section stays hidden until the 122 reply arrives.
        refreshSexViews();
        
        initData();
        
        loadRegistrationInfo();
        
        TopDefaultBar topBar = new TopDefaultBar(getSelf(), findViewById(R.id.yh_top));
        topBar.setTopContent(R.drawable.x_yh_top_back, Strings.text(""));
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void bindViews() {
        nameEdit = (EditText) this.findViewById(R.id.regist_editor_name_edt);
        randNameButton = (TextView) this.findViewById(R.id.regist_editor_rand_name_btn);
        ageText = (TextView) this.findViewById(R.id.regist_editor_age_tx);
        manButton = (Button) this.findViewById(R.id.regist_man_btn);
        womanButton = (Button) this.findViewById(R.id.regist_woman_btn);
        registButton = (Button) this.findViewById(R.id.regist_editor_regist_btn);
        ageLayout = (LinearLayout) this.findViewById(R.id.regist_editor_age_ll);
        phoneLayout = (LinearLayout) this.findViewById(R.id.register_phone_ly);
        phoneEdit = (EditText) this.findViewById(R.id.register_phone_number_edt);
        verificationCodeEdit = (EditText) this.findViewById(R.id.register_verification_code_edt);
        sendCodeButton = (TextView) this.findViewById(R.id.register_verification_code_tv);
        passwordEdit = (EditText) this.findViewById(R.id.register_password_edt);
        invitationLayout = (LinearLayout) this.findViewById(R.id.regist_invitation_code_ll);
        invitationEdit = (EditText) this.findViewById(R.id.regist_invitation_code_edt);
        termsText = (TextView) this.findViewById(R.id.register_terms_tv);

        RegistClickListener listener = new RegistClickListener();
        randNameButton.setOnClickListener(listener);
        manButton.setOnClickListener(listener);
        womanButton.setOnClickListener(listener);
        registButton.setOnClickListener(listener);
        ageLayout.setOnClickListener(listener);
        sendCodeButton.setOnClickListener(listener);
        termsText.setOnClickListener(listener);
    }
    
    private void initData() {
        // Fills the age field from the device date so it is never empty while the 121 request is
        // pending; the reply later overwrites both values.
        java.util.Date currentTime = new Date();
        serverTime = dateFormat.format(currentTime);
        setBirthDate(currentTime);
        
        ApiRequests.buildServerTimeRequest().send(getSelf(), 121);
    }
    
    /**
     * Gets the date twenty years before the given one as yyyy-MM-dd, so year Y gives year Y-20
     * with the same month and day; Calendar.add turns Feb 29 into Feb 28 when the target year is
     * not a leap year.
     */
    private void setBirthDate(java.util.Date date) {
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -20);
        
        birthDateText = dateFormat.format(calendar.getTime());
        ageText.setText(birthDateText);
    }
    
    /**
     * Shows a wait dialog and disables the random-name button until the 122 reply, or onProgress
     * for 122, enables it again; the random-name click also calls this once the name queue is used
     * up.
     */
    private void loadRegistrationInfo() {
        showWaitDialog(null);
        ApiRequests.buildRegistInfoRequest().send(getSelf(), 122, Strings.text(""));
        
        setRandNameEnabled(false);
    }
    
    private void setRandNameEnabled(boolean value) {
        if(value) {
            randNameButton.setText(Strings.text(""));
            randNameButton.setBackgroundResource(R.drawable.verification_code_green_bg);
            randNameButton.setEnabled(true);
        } else {
            randNameButton.setText(Strings.text(""));
            randNameButton.setBackgroundResource(R.drawable.nearby_btn_is_bg);
            randNameButton.setEnabled(false);
        }
    }
    
    /**
     * Requires a non-empty randomNames, since getFirst throws NoSuchElementException on an empty
     * list, so both callers check first; the cursor goes to the end of the text and the head is
     * then removed so the next click shows the following name.
     */
    private void fillRandomName() {
        nameEdit.setText(randomNames.getFirst());
        nameEdit.setSelection(nameEdit.getText().length());
        randomNames.pollFirst();
    }
    
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        finish();
        return true;
    }
    
    @Override
    public void handleResponse(JSONObject json, int statusCode, int reqCode) {
        // Each case matches the request code passed to send(...) elsewhere in this class.
        switch (reqCode) {
            case 111:// 注册返回数据
                dismissDialog();

                // On success the steps run in this order: store the session user, notify Receiver,
                // write prefs, start the background service, open NearbyActivity over a cleared
                // stack, record the registration, then finish this screen.
                if(statusCode == 0) {
                    showToast2(Strings.text(""));
                    String phpSessionId = json.optString(Strings.text(""));
                    String nickName = json.optString(Strings.text(""));
                    // The parsed user gets the session id and nickname read separately from the
                    // same reply before it becomes MyApplication.currentUser and is saved.
                    User curr = JsonBeanParser.parseUser2(json);
                    curr.setPhpSessionId(phpSessionId);
                    curr.setNickname(nickName);
                    MyApplication.currentUser = curr;
                    
                    MyApplication.saveUserData();
                    MyApplication.setupRongListeners();
                    
                    Intent mantoNet = new Intent(RegistActivity.this, Receiver.class);
                    mantoNet.setAction(Strings.text(""));
                    sendBroadcast(mantoNet);

                    Intent intent = new Intent(this, Receiver.class);
                    intent.setAction(Strings.text(""));
                    Logger.log(Strings.text(""), Strings.text(""));
                    sendBroadcast(intent);
                    
                    Intent ALnet = new Intent(RegistActivity.this, Receiver.class);
                    ALnet.setAction(Strings.text(""));
                    sendBroadcast(ALnet);
                    
                    // Written only when a phone number was entered on the phone path and passes
                    // the CommonUtils check; on the quick path phoneNumber stays null and nothing
                    // is stored.
                    if(!TextUtils.isEmpty(phoneNumber) && CommonUtils.isEmailAddress(phoneNumber)) {
                        PrefsStore.put(Strings.text("phone"),phoneNumber);
                    }
                    PrefsStore.put(Strings.text(""), System.currentTimeMillis());
                    
                    Intent intentL = new Intent(this, MyBackService.class).setAction(Strings.text("")).putExtra(Strings.text(""), Strings.text(""));
                    startService(intentL);
                    
                    // This pref flag is set only when the build's channel appears in
                    // Constants.constantArray.
                    if(Arrays.asList(Constants.constantArray).contains(Constants.umengChannel)) {
                        PrefsStore.put(Strings.text(""), 1);
                    }
                    
                    startActivityClearTop(NearbyActivity.class);
                    MyApplication.otherUser = null;

                    // The second flag guards the alarm: it is set before scheduling, so the alarm
                    // is scheduled at most once while that pref stays true.
                    PrefsStore.put(Strings.text(""), true);
                    if (!PrefsStore.getBoolean(Strings.text(""))) {
                        PrefsStore.put(Strings.text(""), true);
                        AlarmHelper.scheduleAlarm(getSelf(), System.currentTimeMillis());
                    }
                    
                    saveRegisterInfo();
                    
                    finish();
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
            
            // On success this replaces the device-based serverTime and default birth date; if the
            // server string does not parse as yyyy-MM-dd, serverTime keeps the raw string while
            // the birth date stays at the device-based default.
            case 121:
                if (statusCode == 0) {
                    serverTime = json.optString(Strings.text(""));
                    try {
                        setBirthDate(dateFormat.parse(serverTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            
            case 122:
                dismissDialog();
                
                // Enabled whether or not the request succeeded, so the user can click again, which
                // refetches when the queue is empty.
                setRandNameEnabled(true);
                if (statusCode == 0) {
                    // Replaces any earlier queue of names.
                    randomNames = JsonBeanParser.parseStringList(json);
                    if(!randomNames.isEmpty()) {
                        fillRandomName();
                    } else {
                        showToast2(Strings.text(""));
                    }
                    
                    hasPhoneBinding = json.optBoolean(Strings.text(""));
                    hasInvitation = json.optBoolean(Strings.text(""));
                    // Re-applies visibility because the two flags just changed.
                    refreshSexViews();
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
            
            case 123:
                // The server's message is shown in every case; on failure the countdown stops and
                // the button is reset so the user can ask for a new code at once.
                showToast2(json.optString(Strings.text("")));
                if(statusCode != 0) {
                    if(countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(Strings.text(""));
                }
                break;
        }
    }
    
    @Override
    public void onProgress(int reqCode) {
        // Applies the same resets as the failure branches of handleResponse for these two codes,
        // so neither control stays disabled.
        super.onProgress(reqCode);
        
        switch (reqCode) {
            case 122:
                setRandNameEnabled(true);
                break;
                
            case 123:
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(Strings.text(""));
                if(countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                    
                }
                break;
        }
    }
    
    /**
     * Created during construction on the main thread, so its messages run there; 0x90 refreshes
     * the countdown label and 0x91 re-enables the send-code button, the two things the timer
     * thread cannot do on views itself.
     */
    private Handler uiHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x90:
                    if(countdownSeconds > 0) {
                        sendCodeButton.setText(Strings.text("") + countdownSeconds + Strings.text(""));
                    } else {
                        sendCodeButton.setText(Strings.text(""));
                    }
                    break;
                    
                case 0x91:
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(Strings.text(""));
                    break;
            }
        }
    };
    
    /**
     * Writes the same timestamp to two prefs, sets MyApplication.sessionFlag and reports launch
     * and state events; it runs only in the 111 success branch.
     */
    private void saveRegisterInfo() {
        SimpleDateFormat sfd = new SimpleDateFormat(Strings.text(""), Locale.getDefault());
        String time = sfd.format(new Date());
        PrefsStore.put(Strings.text(""), time);
        PrefsStore.put(Strings.text(""), time);
        MyApplication.sessionFlag = true;
        EventReporter.reportLaunch();
        EventReporter.reportState();
    }
    
    /**
     * Man branch: the phone section follows hasPhoneBinding and the invitation section is always
     * hidden. Woman branch: the phone section shows if either flag is set, and the invitation
     * section shows only when hasInvitation is false.
     */
    private void refreshSexViews() {
        if(sex == 1) {
            manButton.setBackgroundResource(R.drawable.btn_personal_data_sex_bg_pressed);
            womanButton.setBackgroundResource(R.drawable.btn_personal_data_sex_bg_normal);
            manButton.setTextColor(getResources().getColor(R.color.default_text));
            womanButton.setTextColor(getResources().getColor(R.color.default_grey));
            phoneLayout.setVisibility(hasPhoneBinding ? View.VISIBLE : View.GONE);
            invitationLayout.setVisibility(View.GONE);
            
            womanButton.setEnabled(false);
        } else {
            womanButton.setBackgroundResource(R.drawable.btn_personal_data_sex_bg_pressed);
            manButton.setBackgroundResource(R.drawable.btn_personal_data_sex_bg_normal);
            womanButton.setTextColor(getResources().getColor(R.color.default_text));
            manButton.setTextColor(getResources().getColor(R.color.default_grey));
            
            phoneLayout.setVisibility((hasPhoneBinding || hasInvitation) ? View.VISIBLE : View.GONE);
            invitationLayout.setVisibility(hasInvitation ? View.GONE : View.VISIBLE);
            
            manButton.setEnabled(false);
        }
        
        // The terms link is shown exactly when the phone section is.
        termsText.setVisibility(phoneLayout.getVisibility());
    }
    /**
     * One listener shared by all clickable views and dispatched by view id.
     */
    public class RegistClickListener implements android.view.View.OnClickListener {

        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.regist_editor_rand_name_btn:// 随机取名
                    // Queued names are used before a new batch is fetched.
                    if (randomNames != null && !randomNames.isEmpty()) {
                        fillRandomName();
                    } else {
                        loadRegistrationInfo();
                    }
                    break;

                case R.id.regist_man_btn:
                    sex = 1;
                    refreshSexViews();
                    break;

                case R.id.regist_woman_btn:
                    sex = 0;
                    refreshSexViews();
                    break;

                case R.id.regist_editor_age_ll:// 年龄选择框

                    // A new dialog is built on each click, seeded with serverTime as the reference
                    // and birthDateText as the first choice; the pick goes only to ageText, which
                    // submit reads, while birthDateText keeps the default.
                    ageDialog = new AgeDialog(RegistActivity.this, R.style.Dialog, serverTime, birthDateText);
                    ageDialog.setOnAgeSelectListener(new AgeDialog.OnAgeSelectListener() {

                        @Override
                        public void onAgeSelected(StringBuffer result) {
                            ageText.setText(result);
                        }

                    });
                    
                    if(!ageDialog.isShowing()) {
                        ageDialog.show();
                    }
                    break;
                case R.id.register_verification_code_tv://获取验证码
                    String phone = phoneEdit.getText().toString();
                    if(TextUtils.isEmpty(phone)) {
                        showToast2(Strings.text(""));
                    } else if(!CommonUtils.isEmailAddress(phone)) {
                        showToast2(Strings.text(""));
                    } else {
                        ApiRequests.buildRegisterCodeRequest(phone).send(getSelf(), 123);
                        // With 61 and a first tick at delay 0, the first tick drops it to 60, the
                        // label counts from 60 down to 1, and the tick at 60 seconds reaches 0 and
                        // re-enables the button.
                        countdownSeconds = 61;
                        sendCodeButton.setEnabled(false);
                        checkDateChange();
                    }
                    break;
                case R.id.regist_editor_regist_btn:
                    // Checks run in order: nickname, sex, age, then the phone fields when the
                    // phone section is visible; the first failing check shows a toast and nothing
                    // is sent.
                    nickname = nameEdit.getText().toString();
                    ageValue = ageText.getText().toString();
                    if (TextUtils.isEmpty(nickname)) {
                        showToast2(Strings.text(""));
                    } else if (sex == -1) {
                        showToast2(Strings.text(""));
                    } else if (TextUtils.isEmpty(ageValue)) {
                        showToast2(Strings.text(""));
                    } else {
                        // A visible phone section means full registration with phone, verification
                        // code and password.
                        if(phoneLayout.getVisibility() == View.VISIBLE) {
                            phoneNumber = phoneEdit.getText().toString();
                            String verificationCode = verificationCodeEdit.getText().toString();
                            String password = passwordEdit.getText().toString();
                            
                            if(TextUtils.isEmpty(phoneNumber)) {
                                showToast2(Strings.text(""));
                            } else if(!CommonUtils.isEmailAddress(phoneNumber)) {
                                showToast2(Strings.text(""));
                            } else if(TextUtils.isEmpty(verificationCode)) {
                                showToast2(Strings.text(""));
                            } else if(TextUtils.isEmpty(password)) {
                                showToast2(Strings.text(""));
                            } else {
                                // For a woman with the invitation section showing, the invitation
                                // branch runs instead of the register request.
                                if(sex == 0 && invitationLayout.getVisibility() == View.VISIBLE) {
                                    if(TextUtils.isEmpty(invitationEdit.getText().toString().trim())) {
                                        showToast2(Strings.text(""));
                                    } else {
                                        showWaitDialog(null);
                                        new Handler().postDelayed(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                showToast2(Strings.text(""));
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    User user = new User();
                                    user.setNickname(nickname);
                                    user.setSex(sex);
                                    user.setBirthday(ageValue);
                                    
                                    showWaitDialog(null);
                                    // The reply is handled by case 111 of handleResponse.
                                    ApiRequests.buildRegisterRequest(phoneNumber, password, verificationCode, nickname, sex, ageValue).send(getSelf(), 111);
                                }
                            }
                        } else {
                            // Without the phone section, a woman goes on to PhoneBoundActivity
                            // carrying a User with nickname, sex and birthday, and a man registers
                            // directly through the quick request.
                            if(sex == 0) {
                                if(invitationLayout.getVisibility() == View.VISIBLE) {
                                    if(TextUtils.isEmpty(invitationEdit.getText().toString().trim())) {
                                        showToast2(Strings.text(""));
                                    } else {
                                        showWaitDialog(null);
                                        new Handler().postDelayed(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                showToast2(Strings.text(""));
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    User user = new User();
                                    user.setNickname(nickname);
                                    user.setSex(sex);
                                    user.setBirthday(ageValue);
                                    
                                    startActivityWithExtra(PhoneBoundActivity.class, Strings.text("user"), user);
                                }
                            } else {
                                showWaitDialog(null);
                                // The quick request also replies with code 111, so it shares the
                                // same success handling.
                                ApiRequests.buildQuickRegisterRequest(nickname, sex, ageValue, null).send(getSelf(), 111, Strings.text(""));
                            }
                        }
                    }
                    break;

                case R.id.register_terms_tv:
                    startActivityWithTwoExtras(TermsServiceActivity.class, Strings.text(""), Strings.text(""), Strings.text(""), getString(R.string.terms_service_content_register));
                    break;
            }
        }
    }
    
    // Counts the resend delay down once per second on a background timer
    public void checkDateChange() {
        // Any running timer is cancelled first, so repeated taps never leave two timers
        // decrementing the same counter.
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        
        countdownTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // Runs on the Timer thread; it changes only the counter and posts messages,
                // leaving view updates to uiHandler.
                countdownSeconds--;
                if(countdownSeconds < 1) {
                    // The task stops its own timer but leaves the field set; a later
                    // checkDateChange or onDestroy cancels it again, which Timer ignores.
                    countdownTimer.cancel();
                    uiHandler.sendEmptyMessage(0x91);
                } else {
                    uiHandler.sendEmptyMessage(0x90);
                }
            }
        }, 0, 1000);
    }

    /**
     * Stops the timer so no tick posts to uiHandler after the screen is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        switch (event.getKeyCode()) {
            // Enter and D-pad center are consumed here, so those keys never reach the focused
            // view.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
