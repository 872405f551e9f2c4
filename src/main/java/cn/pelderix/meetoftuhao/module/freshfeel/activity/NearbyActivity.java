/*
 * Runs a nearby-users screen: a one-page ViewPager whose list fragment uses a card or grid
 * adapter, plus a bottom bar and dialogs for daily sign-in rewards, region login, appointment
 * detail, matchmaker contact and call payment. Adapters and dialogs get the shared handler, and
 * its cases check login, throttle clicks, then start chats, greetings, calls or appointment
 * sign-ups. Each network request is sent with an integer code, and its reply reaches onSuccess2,
 * which switches on that code. Fields such as targetUser, clickedPosition and appointment carry
 * state from a handler case to the matching reply, and preferences carry flags and the clicked row
 * between screens.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.HeadImageDetailActivity;
import cn.pelderix.meetoftuhao.module.find.dialog.SignDialog;
import cn.pelderix.meetoftuhao.module.freshfeel.adapter.NearbyCardAdapter;
import cn.pelderix.meetoftuhao.module.freshfeel.adapter.NearbyGridAdapter;
import cn.pelderix.meetoftuhao.module.freshfeel.dialog.NearbyDialog;
import cn.pelderix.meetoftuhao.module.freshfeel.nearby.NearbyListFragment;
import cn.pelderix.meetoftuhao.module.pay.activity.GainCouponActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog2;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;
import cn.pelderix.meetoftuhao.module.user.view.LoginDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatter;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.EventHelper;
import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Screen that shows nearby users and handles greeting, chat, voice call and appointment actions on
 * them; it needs a logged-in user and otherwise closes at once in onCreate.
 */
public class NearbyActivity extends BaseWithRedActivity {

    /**
     * Message.what codes matched by the handler's switch. The card and grid adapters and
     * NearbyDialog are given the handler, so each code must stay distinct, because the switch
     * matches on the value alone.
     */
    private static final int HANDLER_INIT_FRAGMENT = 50;
    private static final int HANDLER_CHAT = 33;
    private static final int HANDLER_GREETS = 34;
    private static final int HANDLER_HEAD_CLICK = 35;
    private static final int HANDLER_APPOINTMENT = 41;
    private static final int HANDLER_CALL = 32;
    private static final int HANDLER_LOGIN = 456;
    private static final int HANDLER_LOGIN1 = 789;
    private static final int HANDLER_ADD_APPOINTMENT_LIST = 51;
    private static final int HANDLER_MESSAGE_SENT = 28;
    private static final int HANDLER_SET_LISTVIEW = 30;

    /**
     * Built once by showPermissionDialog and shown again on later calls. Its button listeners read
     * targetUser when clicked, so a reshown dialog acts on the user from the latest message.
     */
    private Dialog matchmakerDialog;

    /**
     * The single list fragment from initFragments. It stays null until HANDLER_INIT_FRAGMENT runs,
     * which is why the message-sent and scroll cases null-check it and its adapter and list view.
     */
    private NearbyListFragment nearbyFragment;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    /**
     * Starts empty and is handed to the list adapter in initFragments, which fills it.
     */
    PageList<User> userPage = new PageList<>();
    private String listTag = Strings.text("");

    private JsonParser<ConcurrentHashMap<String, Object>> userHolder = new JsonParser<>(ConcurrentHashMap.class);
    /**
     * Conversation state map for targetUser, read from ImMessageHelper. A null value means no
     * state is stored yet, and the greeting case then keeps its default greeting type.
     */
    private ConcurrentHashMap<String, Object> userExtras;

    /**
     * User from the most recent chat, greeting, avatar, call or appointment message. Later steps
     * such as sendGreetMessage, startVoiceCall, reply 331 and the matchmaker dialog read this
     * field instead of keeping their own copy.
     */
    private User targetUser;
    private Sign signInfo;
    private SignDialog signViews;
    private LoginDialog loginDialog;
    private Agora agoraInfo;
    /**
     * Region entry looked up in configMapQ at login; its elements 1 and 0 are each written to
     * preferences.
     */
    private String[] regionInfo;
    /**
     * Set from reply 222. HANDLER_LOGIN, HANDLER_LOGIN1, handleSignUpClick, showPromoDialog,
     * signUpAppointment and reply 401 all read it, so those paths depend on an appointment detail
     * reply having arrived first.
     */
    public AppointmentMessage appointment;

    /**
     * Created fresh by HANDLER_CALL before its detail request goes out. showAppointmentDialog
     * fills its views when reply 222 arrives.
     */
    private NearbyDialog callDialog;

    private boolean skipLogin;
    /**
     * List row index taken from msg.arg1, and -1 before any click. Reply 118 writes it to
     * preferences as text so HANDLER_MESSAGE_SENT can find the row to update.
     */
    private int clickedPosition = -1;
    /**
     * Time of the last accepted greeting click, used only by the 1500 ms guard in HANDLER_GREETS.
     * It is kept apart from lastThrottleTime, so the two guards do not affect each other.
     */
    private long lastClickTime = 0l;
    /**
     * Preference value read in showPromoDialog under a key ending in the appointment send time.
     * Reply 401 compares it again before clearing that key.
     */
    private String pendingAction;

    /**
     * Starts at 1 and is set to 0 when the region login dialog is shown.
     */
    private int loginState = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every case below runs on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Initialize user list data
                case HANDLER_INIT_FRAGMENT:
                    // Order matters: the pager adapter reads the fragments list, so initFragments
                    // must run first. The coupon screen is opened only after the list is set up.
                    initFragments();
                    initPagerAdapter();
                    showCouponIfAvailable();
                    break;

                // Handle message sent result, update UI state
                case HANDLER_MESSAGE_SENT: {
                    // Marks the clicked row after a greeting. msg.obj holds a status text, and the
                    // row index comes from preferences as a decimal string written by reply 118
                    // from clickedPosition. For example, a stored "3" with 10 items updates item
                    // 3. One status sets the age limit to 2 and another sets the audit status to
                    // 1, which sends the next greeting click on that row straight to chat.
                    Logger.log(Strings.text(""), Strings.text(""));
                    String status = (String) msg.obj;
                    String posStr = PrefsStore.getString(Strings.text(""));
                    Logger.log(Strings.text(""), "");
                    if (!TextUtils.isEmpty(posStr) && nearbyFragment != null
                            && nearbyFragment.adapter != null) {
                        if (nearbyFragment.adapter.getPageList() != null) {
                            // The stored text must be a decimal integer, because parseInt has no
                            // fallback here.
                            int pos = Integer.parseInt(posStr);
                            Vector<User> items = nearbyFragment.adapter.getPageList()
                                    .getItems();
                            // The list can be reloaded and shrink between the click and this
                            // message, so an index past the end is skipped.
                            if (items != null && items.size() > pos) {
                                User u = items
                                        .get(pos);
                                if (TextUtils.equals(status, Strings.text(""))) {
                                    u.setAgeLimit(2);
                                } else if (TextUtils.equals(status, Strings.text(""))) {
                                    u.setAuditStatus(1);
                                }
                                // The same object is written back and the list reassigned so that
                                // notifyDataSetChanged redraws the row with its new flags.
                                items.set(pos, u);
                                nearbyFragment.adapter.getPageList()
                                        .setItems(items);
                                nearbyFragment.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    PrefsStore.getStringOrDefault(Strings.text(""), null);
                }
                break;

                // Reset list to top on tab reselect
                case HANDLER_SET_LISTVIEW:
                    // Scrolls to the top only when the list is scrolled down, and refreshes the
                    // list in every case once the list view exists.
                    if (nearbyFragment != null && nearbyFragment.listView != null) {
                        if (nearbyFragment.listView.getFirstVisiblePosition() > 0) {
                            CommonUtils.resetListViewScroll(nearbyFragment.listView);
                            nearbyFragment.listView.setSelectionFromTop(0, 0);// Scroll to top
                        }
                        nearbyFragment.listView.refresh();
                    }
                    break;

                // Open chat conversation with user
                case HANDLER_CHAT:
                    // Logged-out users are sent to login. Chat opens only while the IM connection
                    // reports CONNECTED; otherwise a toast is shown. Matchmaker mode 1 shows the
                    // contact dialog instead of opening the chat directly.
                    if (!isLoggedIn()) {
                        goToLogin();
                    } else {
                        // The chat target id is the user's vip id written as a decimal string, the
                        // same form used by every IM call in this class.
                        targetUser = (User) msg.obj;
                        if (RongIM.getInstance().getCurrentConnectionStatus()
                                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            if (MyApplication.userConfig != null
                                    && MyApplication.userConfig
                                    .getMatchmakerMode() == 1) {
                                showPermissionDialog();
                            } else {
                                RongIM.getInstance().startPrivateChat(getSelf(),
                                        "" + targetUser.getVipId().longValue(),
                                        targetUser.getNickname());
                            }
                        } else {
                            showToast2(Strings.text(""));
                        }
                    }
                    break;

                // Send greeting message to user
                case HANDLER_GREETS:
                    if (!isLoggedIn()) {
                        goToLogin();
                    } else {
                        // A click counts only if more than 1500 ms have passed since the last
                        // accepted one. With lastClickTime starting at 0, the first click always
                        // passes. A click at 10000 ms is accepted, one at 11000 ms is dropped
                        // (difference 1000), and one at 11600 ms is accepted (difference 1600).
                        long currentClickTime = System.currentTimeMillis();
                        // Prevent rapid repeated clicks
                        if (currentClickTime - lastClickTime > 1500) {
                            lastClickTime = currentClickTime;
                            targetUser = (User) msg.obj;
                            clickedPosition = msg.arg1;
                            // Reads the stored chat state for this user. A missing map or an empty
                            // chatState keeps the default greeting type.
                            userExtras = ImMessageHelper
                                    .getConversationState("" + targetUser.getVipId().longValue());
                            String greetType = Strings.text("");
                            if (userExtras != null) {
                                greetType = (String) userExtras
                                        .get(Strings.text("chatState"));
                                if (TextUtils.isEmpty(greetType)) {
                                    greetType = Strings.text("");
                                }
                            }

                            // Check if this is a regular (non-paywall) conversation
                            if (TextUtils.equals(greetType, Strings.text(""))
                                    && TextUtils.equals(
                                    "" + targetUser.getAuditStatus(),
                                    Strings.text("0"))) {
                                // Reached only when the greeting type matches the plain-greeting
                                // value and the audit status prints as "0". A user already greeted
                                // has audit status 1 after HANDLER_MESSAGE_SENT, so later clicks
                                // take the else branch and open the chat. Matchmaker mode 1 again
                                // diverts to the contact dialog.
                                if (MyApplication.userConfig != null
                                        && MyApplication.userConfig
                                        .getMatchmakerMode() == 1) {
                                    showPermissionDialog();
                                } else {
                                    EventReporter.reportGreet();
                                    sendGreeting(targetUser);
                                }
                            } else {
                                // Non-greeting states open the private chat directly, with the
                                // same connection check as HANDLER_CHAT.
                                if (RongIM.getInstance().getCurrentConnectionStatus()
                                        .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                                    RongIM.getInstance().startPrivateChat(getSelf(),
                                            "" + targetUser.getVipId().longValue(),
                                            targetUser.getNickname());
                                } else {
                                    showToast2(Strings.text(""));
                                }
                            }
                        }
                    }
                    break;

                // Open user detail/avatar view
                case HANDLER_HEAD_CLICK:
                    if (!isLoggedIn()) {
                        goToLogin();
                    } else {
                        targetUser = (User) msg.obj;
                        // msg.arg1 carries the row index. It is stored as text next to two flags
                        // reset to false before the detail screen opens.
                        int childPosition = msg.arg1;
                        PrefsStore.putBoolean(Strings.text(""), false);
                        PrefsStore.putBoolean(Strings.text(""), false);
                        PrefsStore.putString(Strings.text(""),
                                "" + childPosition);
                        // The user object goes in as an intent extra, so User must be a
                        // Serializable or Parcelable type for this putExtra call to compile.
                        Intent intent = new Intent(NearbyActivity.this,
                                HeadImageDetailActivity.class);
                        intent.putExtra(Strings.text(""), targetUser);
                        startActivity(intent);
                    }
                    break;

                // Voice call click, ignored when repeated within one second
                case HANDLER_APPOINTMENT:
                    // isClickTooFast(1000) drops repeat taps within one second, before the login
                    // check. When the call service is ready, the balance is compared with the
                    // configured voice call price: a balance of 50 against a price of 30 shows the
                    // confirm dialog (type 1), while 20 shows the recharge dialog (type 2).
                    if (!isClickTooFast(1000)) {
                        if (!isLoggedIn()) {
                            goToLogin();
                        } else {
                            targetUser = (User) msg.obj;
                            clickedPosition = msg.arg1;
                            if (CallManager.isUserReady()) {
                                if (MyApplication.currentUser.getBalance() >= MyApplication.userConfig
                                        .getVoiceCallPrice()) {
                                    // The second argument, 1, is later passed as the first
                                    // argument of startVoiceCall when the user confirms.
                                    showRechargeDialog(1, 1);
                                } else {
                                    EventHelper.logEventUpperK();
                                    showRechargeDialog(2, 1);
                                }
                            } else {
                                showToast2(Strings.text(""));
                            }
                        }
                    }
                    break;

                // Show appointment dialog for the user
                case HANDLER_CALL:
                    // Opens the appointment dialog for the user. The user id is written to
                    // preferences and read straight back as the id for the detail request. The
                    // request goes out with code 222, and the dialog and a wait dialog are shown
                    // before the reply. Reply 222 closes the wait dialog and fills callDialog.
                    EventReporter.reportAppointmentView();
                    targetUser = (User) msg.obj;
                    callDialog = new NearbyDialog(NearbyActivity.this,
                            R.style.Dialog, handler);
                    PrefsStore.putLong(Strings.text(""), targetUser.getUserId().longValue());
                    ApiRequests
                            .buildDateDetailRequest(
                                    PrefsStore.getLong(Strings.text("")), MyApplication.getStoredLatitude(),
                                    MyApplication.getStoredLongitude(), 5, true)
                            .execute(getSelf(), 222, Strings.text(""));
                    callDialog.show();
                    NearbyActivity.this.showWaitDialog(Strings.text(""));
                    break;

                // Open appointment detail
                case HANDLER_LOGIN:
                    // Does nothing until reply 222 has set appointment. The send time is stored
                    // under the dateId key and the owner's vip id in another preference before
                    // DetailTestActivitiy starts; the intent itself carries no extras.
                    if (appointment != null) {
                        Intent intent = new Intent();
                        // CLEAR_TOP reuses an existing DetailTestActivitiy in the task by
                        // finishing the activities above it, instead of stacking a second copy.
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);// Clear top activity
                        intent.setClass(NearbyActivity.this,
                                DetailTestActivitiy.class);
                        PrefsStore.putLong(Strings.text("dateId"),
                                appointment.getSendTime().longValue());
                        PrefsStore.putLong(Strings.text(""),
                                appointment.getUser().getVipId().longValue());
                        PrefsStore.putString(Strings.text(""),
                                Strings.text(""));
                        startActivity(intent);
                    }
                    break;

                // Handle appointment click with login check
                case HANDLER_LOGIN1:
                    // Sign-up entry: needs a logged-in user and a loaded appointment, reports the
                    // click, and passes on to handleSignUpClick for the state checks.
                    if (!isLoggedIn()) {
                        goToLogin();
                    } else {
                        if (appointment != null) {
                            EventReporter.reportSignUpClick(1);
                            handleSignUpClick();
                        }
                    }
                    break;

                default:
                    break;

            }

        }

    };

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            view.getId();
        }

    };

    /**
     * Lazily builds the matchmaker contact dialog from a custom layout with a transparent,
     * centered window. Later calls only reshow the cached dialog.
     */
    private void showPermissionDialog() {
        // Show dialog to contact matchmaker/service
        if (matchmakerDialog == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.yh_contact_matchmaker, null);
            TextView cancelButton = (TextView) dialogView.findViewById(R.id.yh_contract_matchmaker_cancel);
            TextView okButton = (TextView) dialogView.findViewById(R.id.yh_contract_matchmaker_ok);
            TextView messageText = (TextView) dialogView.findViewById(R.id.yh_contract_matchmaker_tv);

            // Cancel - chat with target user directly
            cancelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog and opens a private chat with targetUser as it
                    // stands at click time.
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                    RongIM.getInstance().startPrivateChat(getSelf(),
                            "" + targetUser.getVipId().longValue(),
                            targetUser.getNickname());

                }
            });

            // OK - contact matchmaker user
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                    // OK chats with the matchmaker id from userConfig instead of the target user.
                    RongIM.getInstance().startPrivateChat(getSelf(),
                            "" + MyApplication.userConfig.getMatchmakerId(), Strings.text(""));

                }
            });
            // Window settings are applied after create() because the window exists from then on.
            matchmakerDialog = alertDialog.create();
            Window window = matchmakerDialog.getWindow();
            window.setGravity(Gravity.CENTER);// Set gravity to center
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Set background to transparent
            matchmakerDialog.show();
            // setContentView comes after show() because AlertDialog installs its own content when
            // first shown, which would replace a view set earlier. The layout and background are
            // set again afterwards so the custom view wraps its content.
            matchmakerDialog.setContentView(dialogView);
            matchmakerDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            matchmakerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// Set background to transparent
        } else {
            matchmakerDialog.show();
        }
    }

    /**
     * When the config flag is set, sends request 301 with the channel code for option 2 and the
     * configured pay channel. Reply 301 may then launch a WeChat mini program.
     */
    public void ensureReceiverRegistered() {
        if (MyApplication.isConfigFlagSet()) {
            ApiRequests.buildAmountPairRequest((long) PayActivity1.getChannelCode(2), 1, (long) MyApplication.userConfig.getPayChannel()).execute(getSelf(), 301, Strings.text(""));
        }
    }

    /**
     * Shows PayDialog2 in mode type. Confirming type 1 starts the call with amount as its first
     * argument, and type 2 opens RechargeVoiceActivity with payType 1. The trailing dismiss closes
     * the dialog for any other type value too.
     */
    private void showRechargeDialog(final int type, final int amount) {
        // Show call confirmation or recharge dialog
        final PayDialog2 rechargeDialog = new PayDialog2(getSelf(), type);

        rechargeDialog.setOnRechargeListener(new PayDialog2.OnRechargeListener() {
            @Override
            public void onCancel() {
                // Cancel
                rechargeDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Confirm - start the call or go to recharge based on type
                switch (type) {
                    case 1:
                        startVoiceCall(amount, 0);
                        rechargeDialog.dismiss();
                        break;
                    case 2:
                        startActivityWithExtra(RechargeVoiceActivity.class,
                                Strings.text("payType"), 1);
                        rechargeDialog.dismiss();
                        break;
                    default:
                        break;
                }
                rechargeDialog.dismiss();
            }
        });
        rechargeDialog.show();
    }

    /**
     * Checks call readiness again, because time has passed since the dialog opened. Then sends the
     * call request for targetUser with code 331; reply 331 either opens the call screen or shows
     * an error.
     */
    private void startVoiceCall(int price, int durationMinutes) {
        // Start voice call
        if (CallManager.isUserReady()) {
            showWaitDialog(Strings.text(""));
            ApiRequests
                    .startVoiceCall(targetUser.getVipId().longValue(), price,
                            durationMinutes)
                    .execute(getSelf(), 331, Strings.text(""));
        }
    }

    /**
     * Time of the last click let through by isClickTooFast; shared by every caller of that method.
     */
    private long lastThrottleTime = 0;

    /**
     * Returns true to drop a click that comes within intervalMs of the last accepted one. Only
     * accepted clicks update the time, so the window is measured from the last accepted tap: with
     * a 1000 ms interval, an accept at 5000 drops 5600 and accepts 6100.
     */
    private boolean isClickTooFast(int intervalMs) {
        // Throttle by interval in milliseconds
        long now = System.currentTimeMillis();
        // Math.abs also treats a clock set backwards by less than the interval as too fast,
        // instead of yielding a negative difference that would always pass.
        if (Math.abs(now - lastThrottleTime) < intervalMs) {
            return true;
        } else {
            lastThrottleTime = now;
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if user is logged in
        if (MyApplication.currentUser == null) {
            // Without a current user the activity hands off to the navigator and finishes.
            // setContentView and initViews never run, so no view field is set in that case.
            ActivityNavigator.startActivityIfLoggedIn(getSelf(),
                    NearbyActivity.class);
            finish();
        } else {
            // Views must exist before initData, because its path can post HANDLER_INIT_FRAGMENT,
            // which fills the ViewPager.
            setContentView(R.layout.yh_nearby_main);// Set main layout

            initViews();
            initData();
            EventHelper.logNearbyOpen();// Log event
        }
    }

    /**
     * Opens GainCouponActivity only when a coupon is cached. Called last in HANDLER_INIT_FRAGMENT.
     */
    private void showCouponIfAvailable() {
        // Show coupon dialog if available
        if (GainCouponActivity.hasCouponCache()) {
            startActivity2(GainCouponActivity.class);
        }
    }

    /**
     * Fires a quiet refresh (reply 111), builds the sign-in dialog, then either loads the list or
     * asks for a region first.
     */
    private void initData() {
        ApiRequests.buildRefreshRequest().executeQuiet(getSelf(), 111);

        signViews = new SignDialog(R.style.Dialog, this);
        // An intent flag that lets the list load without the region check.
        skipLogin = getIntent().getBooleanExtra(Strings.text(""), false);

        // Check if user needs to login (no stored credentials)
        if (skipLogin
                || (!TextUtils.isEmpty(MyApplication.getStoredLatitude())
                || !TextUtils.isEmpty(MyApplication.getStoredLongitude()))
                && !TextUtils.isEmpty(MyApplication.getStoredStringI())) {
            // User is logged in, initialize data
            handler.obtainMessage(HANDLER_INIT_FRAGMENT).sendToTarget();
        } else {
            // Show login dialog if no credentials found
            showLoginDialog();
        }
    }

    /**
     * Shows the region login dialog and sets loginState to 0. The back key is handled on key-up
     * only and passed to handleBackPress, and key-down events fall through. On login the region is
     * stored and the list loads through HANDLER_INIT_FRAGMENT, the same path initData takes.
     */
    private void showLoginDialog() {
        loginState = 0;
        // Show login dialog with location selection
        MyApplication.getCachedMapQ();
        loginDialog = new LoginDialog(this, R.style.Dialog, Strings.text(""));
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Handle back button to dismiss dialog
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {// 放开返回键
                    handleBackPress();
                    return true;
                } else {
                    return false;// 默认返回 false
                }
            }
        });
        // Picks the region key: when phone equals either of two special values, the email argument
        // is used as the key; otherwise phone is. The key must exist in configMapQ, because
        // regionInfo is indexed without a null check.
        loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
            @Override
            public void onLogin(String phone, String email) {
                // Save the selected region
                if (phone.equals(Strings.text(""))
                        || phone.equals(Strings.text(""))) {
                    regionInfo = MyApplication.configMapQ.get(email);
                    PrefsStore.putString(Strings.text(""),
                            email);
                } else {
                    regionInfo = MyApplication.configMapQ.get(phone);
                    PrefsStore.putString(Strings.text(""),
                            phone);
                }
                // Element 1 is stored before element 0 under separate keys; both are read from the
                // same lookup.
                PrefsStore.putString(Strings.text(""),
                        regionInfo[1]);
                PrefsStore.putString(Strings.text(""),
                        regionInfo[0]);
                // Appends the suffix only when missing, so a value that already ends with it is
                // stored unchanged.
                if (!email.endsWith(Strings.text(""))) {
                    email = email
                            + Strings.text("");
                }
                PrefsStore.putString(Strings.text(""), email);
                PrefsStore.putString(Strings.text(""), "");
                PrefsStore.putString(Strings.text(""), email);
                // Device info (reply 666) is sent only once a vip id is known.
                if (MyApplication.getCurrentVipId() != null) {
                    ApiRequests.buildDeviceInfoRequest().executeQuiet(getSelf(),
                            666);
                }
                handler.obtainMessage(HANDLER_INIT_FRAGMENT).sendToTarget();
            }
        });
        loginDialog.show();
    }

    // 判断是否需要签到
    private void requestSignIn() {
        if (MyApplication.currentUser != null) {
            ApiRequests.buildDailySignInRequest().executeQuiet(getSelf(), 88);
        }
    }

    /**
     * Checks two preference flags on every resume. When the first is set, a message-sent update is
     * posted and the rest is skipped. Otherwise the second flag may post its own update, then the
     * city tab is selected, the daily sign-in runs if still due, and refreshContent may schedule
     * messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read before the if so that both branches see the value from the same moment.
        boolean isLoggedOut = PrefsStore.getBoolean(
                Strings.text(""), false);
        if (PrefsStore.getBoolean(Strings.text(""),
                false)) {
            handler.obtainMessage(HANDLER_MESSAGE_SENT,
                    Strings.text("")).sendToTarget();
        } else {
            if (isLoggedOut) {
                handler.obtainMessage(HANDLER_MESSAGE_SENT,
                        Strings.text("")).sendToTarget();
            }
            // Reselects the city tab on each resume that passes the first flag check.
            navViews.selectTab(navViews.cityButton);
            if (needsDailySignIn()) {
                requestSignIn();
            }
            refreshContent();
        }
    }

    /**
     * Due only for a logged-in user whose sex is 1, when the stored value differs from today's
     * yyyy-MM-dd text followed by the vip id (for vip id 1234, the date text then 1234). Reply 88
     * stores that same form, so after one reply it stays false until the date or the user changes.
     * The boxed result is unboxed in onResume.
     */
    private Boolean needsDailySignIn() {
        return MyApplication.currentUser != null
                && MyApplication.currentUser.getSex().intValue() == 1
                && !((new SimpleDateFormat(Strings.text("yyyy-MM-dd"))
                .format(new Date()) + MyApplication.currentUser.getVipId())
                .equals(PrefsStore
                        .getString(Strings.text(""))));

    }

    @Override
    public void checkDateChange() {
    }

    /**
     * Sends the score request with the vip id and sex as strings and a fixed 1, under code 118.
     * The wait dialog is closed in reply 118.
     */
    protected void sendGreeting(User user) {
        showWaitDialog(null);
        ApiRequests.buildScoreRequest("" + user.getVipId().longValue(),
                "" + user.getSex().intValue(), 1).execute(getSelf(), 118, Strings.text(""));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Receives replies by the code given to execute. Most cases close the wait dialog and read a
     * result field, where 0 means success.
     */
    @Override
    public void onSuccess2(ResponseWrapper json, int apiCode) {

        JSONObject jsonData = json.getJson();
        switch (apiCode) {
            // Sign-in reply: 0 shows the reward dialog, marks settings as signed and stores
            // today's date-plus-vip-id key. 2 stores the key without a dialog, so needsDailySignIn
            // stops asking. Any other value shows the server message.
            case 88:// Daily sign-in check
                dismissDialog();
                if (json.getJson().optInt(Strings.text("")) == 0) {
                    signInfo = JsonBeanParser.parseSign(json.getJson());
                    showSignResult(signInfo);
                    if (!MyApplication.settings.isSigned()) {
                        MyApplication.settings.setSigned(true);
                    }
                    String today = new SimpleDateFormat(Strings.text("yyyy-MM-dd"))
                            .format(new Date());
                    String key = today + MyApplication.currentUser.getVipId();
                    PrefsStore.putString(Strings.text(""), key);
                } else if (json.getJson().optInt(Strings.text("")) == 2) {
                    // Same key form as in needsDailySignIn, written so the check passes until the
                    // next day.
                    String today = new SimpleDateFormat(Strings.text("yyyy-MM-dd"))
                            .format(new Date());
                    String key = today + MyApplication.currentUser.getVipId();
                    PrefsStore.putString(Strings.text(""), key);
                } else {
                    showToast2(json.getJson().optString(
                            Strings.text("")));
                }
                break;

            // Call status reply, sent by the failure branch of 331. On success it keeps the parsed
            // Agora info and logs its id.
            case 110:
                if (jsonData.optInt(Strings.text("")) == 0) {
                    agoraInfo = JsonBeanParser.parseAgoraInfo(json.getJson());
                    int agoraId = agoraInfo.getId();
                    Logger.log(Strings.text(""), Strings.text("") + agoraId);
                }
                break;

            // Refresh reply from initData. A non-empty appointment id is stored; otherwise a
            // broadcast goes out with the unread message text (with a fallback when empty) and the
            // unread trade count.
            case 111:
                if (json.getJson().optInt(Strings.text("")) == 0) {
                    String appointmentId = json.getJson().optString(
                            Strings.text(""));
                    int unreadTrade = json.getJson().optInt(Strings.text(""));
                    String unreadMessages = json.getJson().optString(Strings.text(""));
                    if (TextUtils.isEmpty(unreadMessages)) {
                        unreadMessages = Strings.text("");
                    }
                    // Storing and broadcasting are exclusive: a stored appointment id means no
                    // broadcast goes out for this reply.
                    if (!TextUtils.isEmpty(appointmentId)) {
                        PrefsStore.putString(Strings.text(""),
                                appointmentId);
                    } else {
                        Intent intent = new Intent(Strings.text(""));
                        intent.putExtra(Strings.text(""), unreadMessages);
                        intent.putExtra(Strings.text(""), unreadTrade);
                        sendBroadcast(intent);
                    }
                }
                break;

            // Greeting reply. On success a flag is set and clickedPosition is stored as text
            // before HANDLER_MESSAGE_SENT is queued, so the handler finds the row when it runs;
            // then the IM greeting is sent.
            case 118:// Greeting request result
                dismissDialog();
                if (jsonData.optInt(Strings.text("")) == 0) {
                    showToast2(Strings
                            .text(""));
                    PrefsStore.putBoolean(Strings.text(""), true);
                    // Save clicked position
                    PrefsStore.putString(Strings.text(""), "" + clickedPosition);
                    // sendToTarget only queues the message, so the handler runs after this reply
                    // finishes, including sendGreetMessage.
                    handler.obtainMessage(HANDLER_MESSAGE_SENT,
                            Strings.text("")).sendToTarget();
                    sendGreetMessage(JsonBeanParser.parseGreet(json.getJson()));
                    EventHelper.logEventUpperR();
                } else {
                    showToast2(jsonData.optString(Strings.text("")));
                }
                break;

            // Appointment detail for callDialog. The dialog is filled for a logged-out user, or
            // when the appointment owner is not the current user. For the owner's own appointment
            // the dialog stays unfilled.
            case 222:// Appointment detail for the dialog
                dismissDialog();
                if (jsonData.optInt(Strings.text("")) == 0) {
                    appointment = JsonBeanParser.parseAppointment(json.getJson());
                    appointment.getRate().longValue();
                    // Short-circuit evaluation skips getCurrentVipId when logged out, so no vip id
                    // is read without a user.
                    if (!isLoggedIn()
                            || appointment.getUser().getVipId().longValue() != MyApplication.getCurrentVipId()
                            .longValue()) {
                        showAppointmentDialog(appointment);
                    }
                } else {
                    showToast2(json.getString3(Strings.text("")));
                }
                break;

            // On success, launches the WeChat mini program named by the reply, using the returned
            // app id. The request is sent only when both the app id and the user name are
            // non-empty.
            case 301:
                if (jsonData.optInt(Strings.text("")) == 0) {
                    String appId = jsonData.optString(Strings.text(""));
                    String userName = jsonData.optString(Strings.text(""));
                    String path = jsonData.optString(Strings.text(""));
                    // Launch the returned WeChat mini program
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userName)) {
                        IWXAPI api = WXAPIFactory.createWXAPI(getSelf(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName;
                        req.path = path;
                        // 0 is the SDK's release mini program type.
                        req.miniprogramType = 0;
                        api.sendReq(req);
                    }
                }
                break;

            // Voice call reply. Result 0 with status 1 grants the call: a token equal to the
            // channel is treated as unusable and shows a toast, and otherwise the call screen
            // opens. Any other status shows the server message or a fallback. A non-zero result
            // shows a toast and reports the failed call (reply 110).
            case 331:// Voice call request
                dismissDialog();
                if (jsonData.optInt(Strings.text("")) == 0) {
                    if (jsonData.optInt(Strings.text("status")) == 1) {
                        EventHelper.logEventUpperA();
                        agoraInfo = JsonBeanParser.parseAgoraCall(json.getJson());
                        // Token and channel are compared as text; TextUtils.equals also treats two
                        // nulls as equal, which takes this branch.
                        if (TextUtils.equals(agoraInfo.getToken(), agoraInfo.getChannel())) {
                            showToast2(Strings
                                    .text(""));
                            // This break leaves the whole switch, so the balance update below is
                            // skipped for this case.
                            break;
                        } else {
                            // Sets login type 1 on the user before it is passed, with the Agora
                            // data, incoming false and call mode 1002, to the call screen.
                            targetUser.setLoginType(1);
                            startActivityWithFourExtras(
                                    ChatSingleCallActivity.class, Strings
                                            .text("user"), targetUser,
                                    Strings.text("agora"),
                                    agoraInfo, Strings.text("incoming"),
                                    false,
                                    Strings.text("callMode"),
                                    1002);
                        }
                    } else {
                        EventHelper.logEventUpperB();
                        String errorMessage = jsonData.optString(Strings.text(""));
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = Strings.text("");
                        }
                        showToast2(errorMessage);
                    }
                    // isNull is true for both a missing key and a JSON null, so the balance
                    // changes only when the reply carries a value.
                    if (!jsonData.isNull(Strings.text(""))) {
                        MyApplication.updateBalance(null, jsonData.optDouble(Strings.text("balance")));
                    }
                } else {
                    showToast2(Strings
                            .text(""));
                    // Reports status 2 and 4 with the current time and zero values; the reply
                    // comes back as code 110.
                    ApiRequests.reportCallStatus(2,
                            4, System.currentTimeMillis(), 0, 0)
                            .execute(getSelf(), 110, Strings
                                    .text(""));
                }

                break;

            // Sign-up reply. On success a non-VIP user's usedCount goes up by one locally;
            // showPromoDialog logs it against the daily limit. Coins and balance are updated, an
            // appointment IM message goes to the owner, and the pending-action key for this send
            // time is cleared when it matches.
            case 401:// Appointment sign-up result
                dismissDialog();
                if (jsonData.optInt(Strings.text("")) == 0) {
                    if (!MyApplication.isVip()) {
                        MyApplication.userConfig
                                .setUsedCount(MyApplication.userConfig.getUsedCount() + 1);
                        Logger.log(Strings.text(""), Strings.text(
                                        "") + MyApplication.userConfig
                                .getUsedCount());
                    }
                    MyApplication.updateBalance(
                            jsonData.optDouble(Strings.text("coins")),
                            jsonData.optDouble(Strings.text("balance")));
                    EventReporter.reportSignUp(0);
                    String conversationId = Strings.text("");
                    // The id field is parsed with Long.parseLong, so the reply must carry it as a
                    // decimal number; a missing field gives an empty string that does not parse.
                    String greetingJson = JsonBuilder.buildAppointmentJson(Strings.text(""),
                            appointment.getSendTime().longValue(),
                            Long.parseLong(jsonData.optString(Strings
                                    .text(""))), MyApplication.currentUser.getVipId().longValue(),
                            Strings.text(""));
                    ImMessageHelper.sendTextMessage(conversationId, "" + appointment.getUser()
                            .getVipId().longValue(), greetingJson, null, 0);
                    ImMessageHelper.saveCountIfAbsent("" + appointment.getUser()
                            .getVipId().longValue(), 1);
                    ImMessageHelper
                            .flushPendingNotice("" + appointment.getUser().getVipId().longValue());
                    EventHelper.logSignUpSuccess();
                    // Clears the key showPromoDialog read, built from the same prefix plus the
                    // send time, only when the pending action matched.
                    if (TextUtils.equals(pendingAction, Strings.text(""))) {
                        PrefsStore.putString(
                                Strings.text("")
                                        + appointment.getSendTime().longValue(), null);
                    }
                    showToast2(Strings.text(""));
                } else {
                    showToast2(jsonData.optString(Strings.text("")));
                }
                break;

            // Device info reply from login; it only closes the wait dialog.
            case 666:
                dismissDialog();
                if (json.getJson().optInt(Strings.text("")) == 0) {
                }
                break;

            default:
                break;
        }
    }

    /**
     * Count -1 shows both the amount and the name with the coin icon, count 0 shows only the
     * amount, and any other count shows the name and loads the reward image from the remark at
     * size 300.
     */
    protected void showSignResult(Sign sign) {
        // Update sign-in dialog UI
        if (sign.getCount() == -1) {
            signViews.addedLayout.setVisibility(View.VISIBLE);
            signViews.nameText.setVisibility(View.VISIBLE);
            // The int cast drops the fraction, so an amount of 12.7 is shown as 12.
            signViews.addedText.setText((int) sign.getAmount()
                    + Strings.text(""));
            signViews.nameText.setText("" + sign.getName());
            signViews.coinIcon.setVisibility(View.VISIBLE);
            signViews.goodsImage.setVisibility(View.GONE);
        } else if (sign.getCount() == 0) {
            signViews.addedLayout.setVisibility(View.VISIBLE);
            signViews.nameText.setVisibility(View.GONE);
            signViews.addedText.setText((int) sign.getAmount()
                    + Strings.text(""));
            signViews.coinIcon.setVisibility(View.VISIBLE);
            signViews.goodsImage.setVisibility(View.GONE);
        } else {
            signViews.addedLayout.setVisibility(View.GONE);
            signViews.nameText.setVisibility(View.VISIBLE);
            signViews.nameText.setText("" + sign.getName());
            signViews.coinIcon.setVisibility(View.GONE);
            signViews.goodsImage.setVisibility(View.VISIBLE);
            // Update reward images
            ImageCacheLoader image2 = new ImageCacheLoader(
                    sign.getRemark(), null);
            image2.display(signViews.goodsImage, 300);
        }
    }

    /**
     * Sends the greeting as a private IM text message: the title is the text and the content is
     * the extra. It is sent only while connected; otherwise a toast is shown. The callback reads
     * targetUser when it fires, not when the message was sent.
     */
    protected void sendGreetMessage(final Greet greet) {
        // Send greeting message via Rong IM
        final Integer unread = greet.getSort();

        TextMessage txtMsg = TextMessage.obtain(greet.getTitle());
        txtMsg.setExtra(greet.getContent());
        // Same connection check as the chat cases.
        if (RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                    "" + targetUser.getVipId().longValue(), txtMsg,
                    null, null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer id) {
                            // After the send succeeds, creates a state map with avatar, chat
                            // state, sort value, a finished flag and sex when none exists, or
                            // otherwise updates the existing state with the same values.
                            userExtras = ImMessageHelper.getConversationState(""
                                    + targetUser.getVipId().longValue());
                            if (userExtras == null) {
                                userExtras = new ConcurrentHashMap<String, Object>();
                                userExtras.put(
                                        Strings.text("entryId"),
                                        targetUser.getAvatar() == null ? Strings
                                                .text("")
                                                : "" + targetUser.getAvatar());
                                userExtras.put(Strings.text("chatState"), Strings.text(""));
                                userExtras.put(
                                        Strings.text("result"),
                                        unread == null ? Strings.text("")
                                                : "" + unread.intValue());
                                userExtras.put(Strings.text("finished"), true);
                                userExtras.put(
                                        Strings.text("timeState"),
                                        targetUser.getSex() == null ? Strings
                                                .text("")
                                                : "" + targetUser.getSex().intValue());
                                ImMessageHelper.saveStateMap(
                                        "" + targetUser.getVipId().longValue(), userExtras);
                            } else {
                                ImMessageHelper.saveFullState("" + targetUser.getVipId().longValue(),
                                        null,
                                        unread == null ? Strings.text("")
                                                : "" + unread.intValue(),
                                        true,
                                        targetUser.getAvatar() == null ? Strings
                                                .text("") : "" + targetUser
                                                .getAvatar(),
                                        targetUser.getSex() == null ? Strings
                                                .text("") : "" + targetUser
                                                .getSex().intValue(),
                                        null, null, null);
                            }
                            // Records a count of 1 for this conversation when none is stored.
                            ImMessageHelper.saveCountIfAbsent("" + targetUser.getVipId().longValue(), 1);
                            // Asks for at most two latest messages. A null list or a single
                            // message means this greeting is the only one, and the conversation is
                            // then removed from the list on the UI thread.
                            RongIM.getInstance().getLatestMessages(
                                    Conversation.ConversationType.PRIVATE,
                                    "" + targetUser.getVipId().longValue(), 2,
                                    new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                                        @Override
                                        public void onSuccess(
                                                List<io.rong.imlib.model.Message> messages) {
                                            if (messages == null
                                                    || messages.size() <= 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RongIM.getInstance()
                                                                .removeConversation(
                                                                        Conversation.ConversationType.PRIVATE,
                                                                        "" + targetUser.getVipId().longValue(),
                                                                        null);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        }
                    }, null);

        } else {
            showToast2(Strings
                    .text(""));
        }
    }

    /**
     * Fills callDialog from the appointment. Age above 0 shows the VIP badge, sex 0 uses the woman
     * drawables and anything else the man drawables. Distance is divided by 1000 before
     * formatting, so 2500 gives 2.5 before the pattern is applied. A visit count of 1 greys out
     * the sign-up button and makes it unclickable.
     */
    private void showAppointmentDialog(AppointmentMessage appointment) {
        // Show appointment details in dialog
        callDialog.signUpButton.setTag(Strings.text(""));
        callDialog.avatar.setImageURI(Uri.parse(
                CommonUtils.sanitizePrefix(appointment.getUser().getHeadImage())));
        callDialog.nameText.setText(appointment.getUser().getNickname());
        if (appointment.getUser().getAge().intValue() > 0) {
            callDialog.vipImage.setVisibility(View.VISIBLE);
        } else {
            callDialog.vipImage.setVisibility(View.GONE);
        }
        if (appointment.getUser().getSex().intValue() == 0) {
            callDialog.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            callDialog.sexImage.setImageResource(R.drawable.icon_sex_woman);
        } else {
            callDialog.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            callDialog.sexImage.setImageResource(R.drawable.icon_sex_man);
        }
        callDialog.ageText.setText("" + appointment.getUser().getMarriage());
        DecimalFormat decimalFormat = new DecimalFormat(Strings.text(""));
        // Distance must be non-null here, because it is unboxed before dividing.
        String dis = decimalFormat.format(appointment.getUser().getDistance().doubleValue() / 1000.0);
        callDialog.distanceText.setText(dis + Strings.text(""));
        callDialog.contentText.setText("" + appointment.getNote());
        callDialog.themeText.setText("" + appointment.getAvatar());
        String time = DateFormatter.formatDateWithWeekday(appointment.getNickname(),
                Strings.text(""),
                null);// 格式化时间
        // maxPeople values 1 to 5 add a suffix after the formatted time, and 0 uses the formatter
        // with a second pattern. Any other value leaves the time text as the layout set it.
        int appointmentType = appointment.getMaxPeople();
        if (appointmentType == 1) {
            callDialog.timeText.setText(time
                    + Strings.text(""));
        } else if (appointmentType == 2) {
            callDialog.timeText.setText(time
                    + Strings.text(""));
        } else if (appointmentType == 3) {
            callDialog.timeText.setText(time
                    + Strings.text(""));
        } else if (appointmentType == 4) {
            callDialog.timeText.setText(time
                    + Strings.text(""));
        } else if (appointmentType == 5) {
            callDialog.timeText.setText(time
                    + Strings.text(""));
        } else if (appointmentType == 0) {
            // Type 0 is formatted with a second pattern instead of the null third argument used
            // above.
            callDialog.timeText.setText(DateFormatter.formatDateWithWeekday(
                    appointment.getNickname(),
                    Strings.text(""),
                    Strings.text("")));
        }
        callDialog.addressText.setText("" + appointment.getPhone());
        // Visit count 1 matches the already-signed branch in handleSignUpClick.
        if (appointment.getVisitCount().intValue() == 1) {
            callDialog.signUpButton
                    .setBackgroundResource(R.drawable.nearby_btn_is_bg);
            callDialog.signUpButton.setClickable(false);
            callDialog.signUpButton.setText(Strings.text(""));
        } else {
            callDialog.signUpButton.setBackgroundResource(R.drawable.nearby_btn_bg);
            callDialog.signUpButton.setClickable(true);
            callDialog.signUpButton.setText(Strings.text(""));
        }
    }

    /**
     * The default true also rewrites an absent key as false, so the flag is false after this
     * screen closes whether or not it was set.
     */
    @Override
    protected void onDestroy() {
        // Reset login flag if set
        if (PrefsStore.getBoolean(Strings.text(""),
                true)) {
            PrefsStore.putBoolean(Strings.text(""),
                    false);
        }
        super.onDestroy();
    }

    /**
     * Binds the pager and builds the bottom bar. Reselecting the current tab queues
     * HANDLER_SET_LISTVIEW, which scrolls to the top and refreshes.
     */
    void initViews() {
        viewPager = (ViewPager) findViewById(R.id.nearby_viewpager);
        // Create bottom navigation bar
        navViews = new MainBottomBar(this, findViewById(R.id.yh_bottom));
        navViews.setOnTabClickListener(new MainBottomBar.OnTabClickListener() {

            @Override
            public void onTabReselected() {
                // Scroll to top on tab reselect
                handler.obtainMessage(HANDLER_SET_LISTVIEW)
                        .sendToTarget();
            }
        });
    }

    /**
     * Creates the single list fragment with an adapter over userPage and keeps it in
     * nearbyFragment for the handler cases.
     */
    private void initFragments() {
        // Create the list fragment
        fragments = new ArrayList<>();
        NearbyListFragment fragment = new NearbyListFragment(
                this.createAdapter(this.userPage, this.listTag), this.listTag);
        this.fragments.add(fragment);
        // Record new fragment
        this.nearbyFragment = fragment;
    }

    /**
     * The adapter reads the fragments list on each call, so fragments must be set before the pager
     * asks for pages.
     */
    private void initPagerAdapter() {
        this.pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return NearbyActivity.this.fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return NearbyActivity.this.fragments.get(position);
            }
        };
        // Page 0 is the only page, since initFragments adds one fragment.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);// Default display first page
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Matchmaker mode 1 uses the card adapter and all other cases use the grid adapter. Both
     * receive the same list, tag and handler.
     */
    private BasePageAdapter<User> createAdapter(PageList<User> pageList, String listTag) {
        if (MyApplication.userConfig != null
                && MyApplication.userConfig
                .getMatchmakerMode() == 1) {
            return new NearbyCardAdapter(getSelf(), pageList, listTag, handler);
        } else {
            return new NearbyGridAdapter(getSelf(), pageList, listTag,
                    handler);
        }
    }

    /**
     * Ignores keyCode and routes every key passed in here to handleBackPress, returning true to
     * consume it.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Handle physical back button press
        handleBackPress();
        return true;
    }

    /**
     * Login here only means that a current user object exists.
     */
    private boolean isLoggedIn() {
        return MyApplication.currentUser != null;
    }

    private void goToLogin() {
        ActivityNavigator.startActivityLoginWithFlag(getSelf(),
                LoginEnterActivity.class);
    }

    /**
     * Checks run in this order: the owner gets a toast, then price 1 gets a toast, then the state
     * decides. State 0 with visit count 0 opens showPromoDialog and visit count 1 shows a toast.
     * States 1, 2 and 3 each show their own toast, 4 to 6 share one, and anything else does
     * nothing.
     */
    private void handleSignUpClick() {
        int shopService = appointment.getGender();// Appointment state
        int price = appointment.getAge();
        // Both vip ids are unboxed, so this path needs a logged-in user, which HANDLER_LOGIN1
        // ensures.
        if (appointment.getUser().getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
            showToast2(Strings
                    .text(""));
        } else {
            if (price == 1) {
                showToast2(Strings.text(""));
            } else {
                switch (shopService) {
                    case 0:
                        // Visit counts other than 0 or 1 fall through with no feedback.
                        if (appointment.getVisitCount().intValue() == 0) {
                            showPromoDialog();
                        } else if (appointment.getVisitCount().intValue() == 1) {
                            showToast2(Strings
                                    .text(""));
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
    }

    /**
     * Stores the theme, owner vip id and send time, logs used against daily counts, then decides.
     * A VIP always signs up. A non-VIP signs up directly when the price is 0.0 or the pending
     * action matches; otherwise, at a price such as 20.0, the VIP screen opens with this class as
     * an extra.
     */
    protected void showPromoDialog() {
        // Sign up for the appointment, or ask for VIP first
        Double rate = appointment.getPrice();
        PrefsStore.putString(Strings.text(""), appointment.getAvatar());
        PrefsStore.putLong(Strings.text(""), appointment.getUser().getVipId().longValue());
        PrefsStore.putLong(Strings.text(""), appointment.getSendTime().longValue());
        int pushSuccessCount = MyApplication.userConfig.getDailyLimit();
        int pushReadCount = MyApplication.userConfig.getUsedCount();
        Logger.log(Strings.text(""), Strings.text(
                        "") + pushReadCount + Strings.text(
                        "") + pushSuccessCount);
        // The key is a prefix plus the send time as text, matching the key reply 401 clears.
        pendingAction = PrefsStore
                .getString(Strings.text("") + appointment.getSendTime());
        if (MyApplication.isVip()) {
            signUpAppointment();
        } else if (rate.doubleValue() != 0.0 && !TextUtils.equals(pendingAction, Strings.text(""))) {
            // The class extra lets VipActivity know which screen opened it.
            startActivityWithClassExtra(VipActivity.class, Strings.text(""), NearbyActivity.class);
        } else {
            signUpAppointment();
        }
    }

    /**
     * Applies for the appointment by its send time, with the other arguments empty or zero; the
     * reply arrives as code 401.
     */
    private void signUpAppointment() {
        showWaitDialog(Strings.text(""));
        ApiRequests.buildApplyDateRequest(Long.valueOf(appointment.getSendTime().longValue()),
                null, null, null, 0L, 0)
                .execute(getSelf(), 401,
                        Strings.text(""));
    }

    /**
     * Runs once while the preference flag is unset, the config flag is on, auto greet is switched
     * on and the list exists. The flag is set before scheduling, so later resumes skip this. One
     * message is queued per list entry at i minutes, so three entries give delays of 0, 60000 and
     * 120000 ms.
     */
    @Override
    public void refreshContent() {
        // Schedule one message per minute for each configured entry
        if (!PrefsStore.getBooleanFlag(Strings.text(""))
                && MyApplication.isConfigFlagSet() && MyApplication.userConfig.getAutoGreetSwitch() != 0
                && MyApplication.userConfig.getAutoGreetList() != null) {
            // Set before the loop so that a resume during scheduling cannot schedule a second
            // batch.
            PrefsStore.putBoolean(Strings.text(""), true);
            for (int i = 0; i < MyApplication.userConfig.getAutoGreetList()
                    .size(); i++) {
                handler.sendEmptyMessageDelayed(HANDLER_ADD_APPOINTMENT_LIST, i * 1000 * 60);
            }
        }
    }

}
