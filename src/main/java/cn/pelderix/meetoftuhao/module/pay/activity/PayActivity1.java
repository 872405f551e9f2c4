/*
 * Runs a recharge screen for the order carried in the launch intent. A header shows the order
 * details, and an expandable list offers the payment groups. A tap becomes a uiHandler message
 * (111, 112, 114 or 115), which submitPayment turns into an order request under the same flag.
 * onSuccess2 handles each response by that flag: it starts the WeChat SDK, an embedded HTML page
 * or PayResultHelper, then calls enablePayButtons to allow taps again. A receiver registered in
 * onCreate and unregistered in onDestroy handles the ACTION_PAY_DONE and ACTION_PAY_RESULT
 * broadcasts, which onSuccess2 sends after a status query; it reports analytics and fetches user
 * config. payTag must be present in the intent, because nearly every path reads it.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.bean.ReviewInfo;
import cn.pelderix.meetoftuhao.bean.UserCashCoupon;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.c.PluginInstaller;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.view.PhoneBoundGuideDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayTypeExpandableAdapter;
import cn.pelderix.meetoftuhao.module.pay.model.PayTypeGroup;
import cn.pelderix.meetoftuhao.module.pay.model.PayTypeOption;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PayPromptDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PayTipsDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.EventHelper;
import frame.analytics.UserAnalytics;
import frame.analytics.service.MyBackService;
import frame.http.model.ResponseWrapper;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝、微信、银行卡充值入口界面
 */
public class PayActivity1 extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Broadcast action sent by onSuccess2 when a status query reports completion;
     * payResultReceiver in this class listens for it too.
     */
    public static final String ACTION_PAY_DONE = Strings.text("payDone");
    /**
     * Broadcast action sent when a status query does not report completion; the receiver may then
     * post a form request for the current orderNo.
     */
    public static final String ACTION_PAY_RESULT = Strings.text("payResult");
    /**
     * Key of the int extra in ACTION_PAY_RESULT broadcasts; onSuccess2 sets it to 1 for query flag
     * 311 and to 2 for flags 212 and 312.
     */
    public static final String EXTRA_PAY_TYPE = Strings.text("");

    /**
     * Order being paid, read from the intent in readIntentExtras; its description, subject, payId,
     * orderNo and payType feed almost every branch, so a null here makes later calls throw.
     */
    private PayTag payTag;
    /**
     * Intent extra defaulting to 0; only the values 1 and 2 choose an analytics event pair in
     * submitPayment and in the receiver, and other values log none.
     */
    private int payType;
    /**
     * One PayReq reused for every WeChat client launch; onSuccess2 overwrites all of its fields
     * before each sendReq.
     */
    private PayReq payReq;
    // 微信支付
    private IWXAPI wxApi;

    // 服务器返回的用于拉起第三方支付的信息
    private String prepayInfo;
    // 服务器返回的订单号
    private String orderNo;

    private LinearLayout backLayout;

    /**
     * Visible only when payTag.getSuccess() is true; it holds prepaidEdit, whose email text
     * submitPayment checks and stores per user.
     */
    private LinearLayout prepaidLayout;
    private EditText prepaidEdit;
    private TextView prepaidText;

    private TextView payTitleText;
    private TextView payNumText;
    private TextView payPriceText;

    /**
     * Header and footer are added in bindViews, before buildPayOptions first sets the adapter.
     */
    private AnimatedExpandableListView payListView;

    /**
     * Created on the first buildPayOptions call around the payOptions list itself, so later
     * rebuilds of that list only need notifyDataSetChanged.
     */
    private PayTypeExpandableAdapter payAdapter;

    private LinearLayout activityDescLayout;
    private TextView activityDetailText;

    private TextView termsText;

    /**
     * Built lazily on the first 888 message and reused; its content text is fixed at creation, so
     * a couponText that arrives later does not reach it.
     */
    private PayTipsDialog payChoiceDialog;
    /**
     * Created at the first 212 message; its confirm listener is replaced on every 212 message, so
     * confirming always queries the most recent order number.
     */
    private PromptDialog loadingDialog2;

    /**
     * 212 is both the uiHandler message code that opens the status prompt and the request flag of
     * that query, whose response onSuccess2 handles in its 212/311/312 branch; onDestroy removes
     * pending 212 messages.
     */
    private final int pendingRequestCode = 212;
    private boolean openedFromNotice;
    /**
     * submitPayment drops any call within 1500 ms of the last accepted one: taps at 0 ms and 1200
     * ms send one order, and a tap at 1600 ms sends another.
     */
    private final int clickIntervalMs = 1500; // 两次发起支付的最小间隔（毫秒）
    /**
     * Starting at 0 lets the first tap pass the interval check.
     */
    private long lastClickTime = 0;

    /**
     * Rebuilt in place by buildPayOptions and shared with payAdapter; the coupon response in
     * onSuccess2 reverses it in place.
     */
    private List<PayTypeGroup> payOptions = new ArrayList<PayTypeGroup>();
    /**
     * Null until the coupon response (flag 110) fills it; used in the alipay hint and in the 888
     * dialog text.
     */
    private String couponText = null;
    /**
     * Set from the refresh response (flag 888); passed as the sourceType extra to
     * PhoneBoundActivity under flag 777.
     */
    private int rewardCount;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * messages from the adapter, onGroupClick and onSuccess2 run on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Alipay: depending on how the two configured texts compare, this sends either
                // channel 4 with method 1, or getChannelCode(1) = 1113100 with method -1; flag 111
                // routes the order response to onSuccess2's alipay branch.
                case 111: // 支付宝支付
                    if (Strings.text("").equals(Strings.text(""))) {

                        submitPayment(4, null, 1, 111);
                    } else {

                        submitPayment(getChannelCode(1), null, -1, 111);
                    }
                    break;
                // WeChat mirrors the alipay case: channel 4 with method 2, or getChannelCode(2) =
                // 1213100 with method -1, under flag 112.
                case 112: // 微信支付
                    if (Strings.text("").equals(Strings.text(""))) {

                        submitPayment(4, null, 2, 112);
                    } else {

                        submitPayment(getChannelCode(2), null, -1, 112);
                    }
                    break;
                case 114: // 银行卡支付
                    // The sender must put a BankCard in obj, or the cast throws; it is passed on
                    // as payInfo with channel 4 and method 3.
                    BankCard bankCard = (BankCard) msg.obj;

                    submitPayment(4, bankCard, 3, 114);
                    break;
                case 115: // 充值卡支付
                    // obj must be a RechangeCard; it is sent as payInfo with channel 4 and method
                    // 4.
                    RechangeCard rechangeCard = (RechangeCard) msg.obj;

                    submitPayment(4, rechangeCard, 4, 115);
                    break;
                case pendingRequestCode:
                    Strings.text("");
                    // obj is the order number that onSuccess2 posts 1500 ms after a WeChat launch;
                    // it is used by the status query below.
                    String payInfo = (String) msg.obj;

                    if (loadingDialog2 == null) {
                        loadingDialog2 = new PromptDialog(PayActivity1.this, R.style.Dialog);
                        loadingDialog2.setCancelable(false);
                        loadingDialog2.setPromptText(Strings.text(""));
                        loadingDialog2.cancelButton.setText(Strings.text(""));
                        loadingDialog2.confirmButton.setText(Strings.text(""));
                        loadingDialog2.confirmButton.setTag(Strings.text(""));
                    }
                    // Confirming shows the wait dialog and sends the status query under flag 212;
                    // onSuccess2 turns the reply into an ACTION_PAY_DONE or ACTION_PAY_RESULT
                    // broadcast.
                    loadingDialog2.setConfirmListener(new PromptDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showWaitDialog(null);
                            ApiRequests.buildPayQueryRequest(Strings.text(""), payInfo).execute(PayActivity1.this.getSelf(),
                                    pendingRequestCode);
                        }
                    });

                    loadingDialog2.show();
                    break;
                case 888:
                    // Message 888 is posted by onSuccess2 when the refresh response has a nonzero
                    // result.
                    if (payChoiceDialog == null) {
                        payChoiceDialog = new PayTipsDialog(PayActivity1.this, R.style.Dialog);
                        // couponText is added only when the description differs from the
                        // configured text and couponText is non-empty; otherwise just the fixed
                        // texts form the content.
                        payChoiceDialog
                                .setContent(Strings.text("") + (payTag.getDescription().equals(Strings.text("")) ? "" : Strings.text("") + (!TextUtils.isEmpty(couponText) ? couponText : "") + Strings.text("")));
                        // Both buttons fetch user config but under different flags: 666 applies
                        // the config and then calls finishOrReturn, while 777 applies it and then
                        // opens PhoneBoundActivity.
                        payChoiceDialog.setListener(new PayTipsDialog.TipsListener() {
                            @Override
                            public void onDismiss() {
                                showWaitDialog(null);
                                ApiRequests.buildUserConfigRequest(payTag.getPayType(), 0).executeWithTag(getSelf(), 666,
                                        Strings.text(""));
                            }

                            @Override
                            public void onBoundClick() {
                                showWaitDialog(null);
                                ApiRequests.buildUserConfigRequest(payTag.getPayType(), 0).executeWithTag(getSelf(), 777,
                                        Strings.text(""));
                            }
                        });

                    }
                    payChoiceDialog.show();
                    break;
                case 444: // 显示传入的提示文字
                    String result = (String) msg.obj;

                    if (!TextUtils.isEmpty(result)) {
                        showToast2(result);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the two pay broadcasts, including the ones onSuccess2 sends itself after a status
     * query.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Strings.text("payDone"))) {
                // Extra value 1 reports event index 2 and value 2 reports index 3; the default -1
                // reports nothing.
                switch (intent.getIntExtra(Strings.text(""), -1)) {
                    case 1:
                        EventReporter.reportIndexedEventAlt(payTag.getSubject(), 2);
                        break;

                    case 2:
                        EventReporter.reportIndexedEventAlt(payTag.getSubject(), 3);
                        break;

                    default:
                        break;
                }
                // Same MyBackService call as in submitPayment, tagged with the order subject.
                startService(new Intent(PayActivity1.this, MyBackService.class).setAction(
                        Strings.text("")).putExtra(Strings.text(""), Strings.text("")).putExtra(Strings.text(""), payTag
                        .getSubject()));
                UserAnalytics.report(MyApplication.currentUser, MyApplication.sessionFlag);

                // With an empty stored value, a refresh request goes out under flag 888, whose
                // reply may store a value or show the tip dialog; otherwise config is requested
                // under 666, which leads to finishOrReturn.
                if (TextUtils.isEmpty(PrefsStore.getString(Strings.text("")))) {
                    ApiRequests.buildRefreshRequest().execute(getSelf(), 888);
                } else {
                    showWaitDialog(null);
                    ApiRequests.buildUserConfigRequest(payTag.getPayType(), 0).executeWithTag(getSelf(), 666, Strings.text(""));
                }

                // The two branches record different analytics and flags; only the else branch
                // touches the signaling plugin and the customer-service conversation.
                if (payTag.getDescription().equals(Strings.text(""))) {
                    EventReporter.reportByActivityValue(payTag.getSubject());
                    EventReporter.reportCustomValue(payTag.getOrderNo());
                    String pointCount = "";
                    if (payTag.getSubject() != null) {
                        // formatAmount truncates the subject: "30.5" gives "30", and a non-numeric
                        // subject gives "".
                        pointCount = formatAmount(payTag.getSubject());
                    }
                    // payType 1 and 2 each set a stored flag and log their own event pair; any
                    // other payType logs neither.
                    if (payType == 1) {
                        PrefsStore.putBoolean(Strings.text(""), true);

                        EventHelper.logPaySucceeded();

                        EventHelper.logPaidAmount(pointCount);
                    } else if (payType == 2) {
                        PrefsStore.putBoolean(Strings.text(""), true);

                        EventHelper.logPaySucceededAlt();

                        EventHelper.logPaidAmountAlt(pointCount);
                    }
                } else {
                    EventReporter.reportTextOption(payTag.getSubject());
                    EventReporter.reportInputValue(payTag.getSubject());

                    PrefsStore.putBoolean(Strings.text(""), true);
                    PrefsStore.putBoolean(Strings.text(""), true);
                    PrefsStore.putBoolean(Strings.text(""), true);

                    // When installState is 0, the signaling plugin is installed from
                    // signaling.apk.
                    if (PluginInstaller.getInstance().installState == 0) {
                        PluginInstaller.getInstance().installIfMissing(Strings.text("signaling"), Strings.text("signaling.apk"));
                    }

                    // 插入一条提示消息并将客服会话置顶
                    InformationNotificationMessage msg = InformationNotificationMessage
                            .obtain(Strings.text(""));
                    // Inserts a local notification message into the customer-service conversation,
                    // then pins that conversation to the top of the RongIM list.
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE,
                            Strings.text(""), Strings.text(""), msg, null);
                    RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE,
                            Strings.text(""), true, null);
                }
                // Closes the status prompt if it is still open, since the result is now known.
                dismissLoading();
            } else if (action.equals(Strings.text("payResult"))) {
                // This local payType hides the field of the same name in this branch.
                int payType = intent.getIntExtra(Strings.text(""), -1);
                String iconText = intent.getStringExtra(Strings.text(""));
                String hintText = intent.getStringExtra(Strings.text(""));
                boolean isCharge = intent.getBooleanExtra(Strings.text(""), false);

                // Posted only when the configured texts differ and orderNo is set; orderNo is set
                // only by order responses in the branch that has a status field. Flag 0 means
                // onSuccess2 shows no error toast for it and enablePayButtons ignores it.
                if (!Strings.text("").equals(Strings.text("")) && !TextUtils.isEmpty(orderNo)) {
                    ApiRequests.buildFormRequest(payType, orderNo, iconText, hintText, isCharge).executeWithTag(getSelf(), 0,
                            Strings.text(""));
                }
                dismissLoading();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // wxApi must exist before readIntentExtras registers it, and the views must be bound
        // before refreshViews and buildPayOptions use them.
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        setContentView(R.layout.yh_pay_main);

        EventReporter.reportHistory();

        readIntentExtras();
        bindViews();
        refreshViews();

        // Starts with every group allowed and no coupon; the channel reply (87) and coupon reply
        // (110) later trim or reorder the list.
        buildPayOptions(true, true, couponText);

        registerPayReceiver();

        EventHelper.logPayPageOpened();

        // Sends the server requests whose replies adjust the payment list.
        checkDateChange();
    }

    /**
     * Always asks for the available channels (flag 87); asks for coupons (flag 110) only when the
     * description differs from the configured text.
     */
    private void checkDateChange() {
        // 请求可用的支付方式
        ApiRequests.buildPayChannelRequest().execute(getSelf(), 87);

        if (!payTag.getDescription().equals(Strings.text(""))) {
            ApiRequests.buildCouponRequest(10, 6).executeWithTag(getSelf(), 110, Strings.text(""));
        }
    }

    private void readIntentExtras() {
        // Read before anything else uses payTag; a missing extra leaves it null.
        payTag = (PayTag) getIntent().getSerializableExtra(Strings.text(""));

        payType = getIntent().getIntExtra(Strings.text("payType"), 0);
        payReq = new PayReq();
        wxApi.registerApp("");

        // When the screen was opened from a notice, this reports once here, and onGroupClick
        // reports every alipay or wxpay tap.
        openedFromNotice = getIntent().getBooleanExtra(Strings.text(""), false);
        if (openedFromNotice) {
            EventReporter.reportTextEventAlt(payTag.getSubject());
        }
    }

    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_pay_main_back_ly);

        payListView = (AnimatedExpandableListView) findViewById(R.id.yh_pay_main_yypay_lv);

        // Header and footer are inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        View headerView = getLayoutInflater().inflate(R.layout.yh_pay_main_header, null);
        prepaidLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_prepaid_ly);
        prepaidEdit = (EditText) headerView.findViewById(R.id.yh_pay_main_prepaid_edt);
        prepaidText = (TextView) headerView.findViewById(R.id.yh_pay_main_prepaid_tx);

        activityDescLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_activity_desc_ly);
        activityDetailText = (TextView) headerView.findViewById(R.id.yh_pay_main_activity_detail_desc_tx);

        payTitleText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_title_tx);
        payNumText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_num_tx);
        payPriceText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_price_tx);

        View footerView = getLayoutInflater().inflate(R.layout.yh_pay_main_footer, null);
        termsText = (TextView) footerView.findViewById(R.id.yh_pay_main_terms_tx);

        payListView.addHeaderView(headerView);
        payListView.addFooterView(footerView);

        backLayout.setOnClickListener(this);
        prepaidText.setOnClickListener(this);
        termsText.setOnClickListener(this);
    }

    private void refreshViews() {
        // 顶部订单信息
        if (payTag.getSuccess() != null && payTag.getSuccess()) {
            prepaidLayout.setVisibility(View.VISIBLE);

            // The key is a prefix plus the user id, the same key submitPayment writes, so each
            // user sees their own last email.
            String emailPrepaid = PrefsStore.getString(Strings.text("") + MyApplication.currentUser.getUserId());
            if (!TextUtils.isEmpty(emailPrepaid)) {
                prepaidEdit.setText(emailPrepaid);
            }
        } else {
            prepaidLayout.setVisibility(View.GONE);
        }

        // The remark shows only when the prepaid section is hidden, so the two header sections are
        // never visible together.
        if (!TextUtils.isEmpty(payTag.getRemark()) && (payTag.getSuccess() == null || !payTag.getSuccess())) {
            this.activityDescLayout.setVisibility(View.VISIBLE);
            activityDetailText.setText(payTag.getRemark());
        } else {
            this.activityDescLayout.setVisibility(View.GONE);
        }

        String tempStr;
        // The title text depends only on whether the description matches the configured text.
        if (payTag.getDescription().equals(Strings.text(""))) {
            tempStr = Strings.text("");
        } else {
            tempStr = Strings.text("");
        }
        payTitleText.setText(tempStr);

        payNumText.setText(payTag.getOrderNo());

        payPriceText.setText(Strings.text("") + payTag.getSubject());
    }

    /**
     * Clears and refills payOptions in order: WeChat, then alipay (moved to the front when a
     * coupon exists), then two card groups. The adapter is created only on the first call.
     */
    private void buildPayOptions(boolean weixinPage, boolean aliPage, String couponText) {
        payOptions.clear();

        // 微信支付
        if (weixinPage && wxApi.isWXAppInstalled()) {
            payOptions
                    .add(new PayTypeGroup(1, Strings.text(""),
                            R.drawable.pay_icon_weixin, Strings.text("wxpay")));
        }

        // 支付宝支付
        if (aliPage) {
            PayTypeGroup group = new PayTypeGroup(1, Strings.text(""),
                    R.drawable.pay_icon_zhifubao, Strings.text("alipay"));
            // With a coupon, alipay gets a hint and goes to index 0: [wxpay] becomes [alipay,
            // wxpay] instead of [wxpay, alipay].
            if (!TextUtils.isEmpty(couponText)) {
                group.setHint(payTag.getDescription().equals(Strings.text("")) ? Strings.text("")
                        : Strings.text("") + couponText + Strings.text(""));
                payOptions.add(0, group);
            } else {
                payOptions.add(group);
            }
        }

        // Card groups have type 2 and each holds one option, 1 or 2; they are appended after the
        // direct-pay groups when the configured texts match.
        if (Strings.text("").equals(Strings.text(""))) {
            payOptions
                    .add(new PayTypeGroup(2, Strings.text(""),
                            R.drawable.pay_icon_card, null).addOption(new PayTypeOption(1)));

            payOptions.add(new PayTypeGroup(2, Strings.text(""),
                    R.drawable.pay_icon_rechange_card, null).addOption(new PayTypeOption(2)));
        }

        if (payAdapter == null) {
            // uiHandler is handed to the adapter, so its views can post messages to this screen.
            payAdapter = new PayTypeExpandableAdapter(getSelf(), payOptions, uiHandler);
            payListView.setAdapter(payAdapter);
            payListView.setOnGroupClickListener(this);
            // arrowShown true allows taps; submitPayment sets it false while a request is in
            // flight.
            payAdapter.setArrowShown(true);
        } else {
            payAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView list, View view, int index, long id) {
        // Groups of adapter type 0 start a payment by their payCode; any other group type toggles
        // its expansion with animation.
        if (payAdapter.getGroupType(index) == 0) {
            String payCode = ((PayTypeGroup) payAdapter.getGroup(index)).payCode;
            if (!TextUtils.isEmpty(payCode)) {
                if (payCode.equals(Strings.text("alipay")))
                {
                    uiHandler.obtainMessage(111).sendToTarget();
                } else if (payCode.equals(Strings.text("wxpay")))
                {
                    uiHandler.obtainMessage(112).sendToTarget();
                }

                // From a notice, an alipay tap reports index 2 and a wxpay tap reports index 3,
                // alongside the payment message.
                if (openedFromNotice) {
                    if (payCode.equals(Strings.text("alipay")))
                    {
                        EventReporter.reportIndexedEvent(payTag.getSubject(), 2);
                    } else if (payCode.equals(Strings.text("wxpay")))
                    {
                        EventReporter.reportIndexedEvent(payTag.getSubject(), 3);
                    }
                }
            }
        } else {
            if (payListView.isGroupExpanded(index)) {
                payListView.collapseGroupWithAnimation(index);
            } else {
                payListView.expandGroupWithAnimation(index);
            }
        }

        // Returning true consumes the click, so the list does not also run its default expand or
        // collapse.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_pay_main_back_ly:
                showExitDialog();
                break;
            case R.id.yh_pay_main_terms_tx:
                // The special terms content is used only when the description matches and the
                // channel is in Constants.constantArray; otherwise the default terms screen opens.
                if (payTag.getDescription().equals(Strings.text(""))
                        && Arrays.asList(Constants.constantArray).contains(Constants.umengChannel)) {
                    startActivityWithTwoExtras(TermsServiceActivity.class, Strings.text(""),
                            Strings.text(""), Strings.text(""), getString(R.string.terms_service_content_fcoin));
                } else {
                    startActivity2(TermsServiceActivity.class);
                }
                break;
            case R.id.yh_pay_main_prepaid_tx:
                startActivity2(EventDetailsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the back layout and the back key; only the exit button finishes the activity, and
     * stay does nothing.
     */
    private void showExitDialog() {
        PayPromptDialog dialog = new PayPromptDialog(this, 2);
        dialog.setListener(new PayPromptDialog.PromptListener() {
            @Override
            public void onExitClick() {
                finish();
            }

            @Override
            public void onStayClick() {
            }
        });
        dialog.show();
    }

    // 发起订单
    private void submitPayment(int payChannel, Object payInfo, int payMethod, int requestCode) {
        // Sends the order for one payment choice, then blocks further taps until enablePayButtons
        // runs for the same flag.
        long curClickTime = System.currentTimeMillis();

        // 只有在可点击状态且距上次发起超过间隔时才处理
        if (payAdapter.getArrowShown() && Math.abs(curClickTime - lastClickTime) >= clickIntervalMs) {
            // The time is recorded before validation, so a rejected email still starts a new 1500
            // ms wait.
            lastClickTime = curClickTime;

            startService(new Intent(this, MyBackService.class)
                    .setAction(Strings.text(""))
                    .putExtra(Strings.text(""), Strings.text(""))
                    .putExtra(Strings.text(""), payTag.getSubject()));
            EventReporter.reportHistory();

            // A matching description sends a plain recharge order; otherwise a coupon order with
            // the optional email is sent.
            if (payTag.getDescription().equals(Strings.text(""))) {
                EventReporter.reportByActivity();
                EventReporter.reportBlock();

                if (payType == 1) {
                    EventHelper.logPaySubmitted();
                } else if (payType == 2) {
                    EventHelper.logPaySubmittedAlt();
                }

                showWaitDialog(null);
                ApiRequests.buildRechargeOrderRequest(payTag.getPayId(), payChannel, payInfo, payMethod).execute(
                        getSelf(), requestCode);
                // Disabled after sending; enablePayButtons turns it back on when onSuccess2 or
                // onProgress sees flag 111, 112, 114 or 115.
                payAdapter.setArrowShown(false);
            } else {
                EventReporter.reportRefund();

                String email = getTextOf(prepaidEdit);
                // An empty email is allowed; a non-empty one must pass isEmailAddress, or a toast
                // appears and no request is sent.
                if (TextUtils.isEmpty(email) || CommonUtils.isEmailAddress(email)) {
                    showWaitDialog(null);
                    // The coupon extra is optional; without it, the coupon id is sent as null.
                    UserCashCoupon cashCoupon = (UserCashCoupon) getIntent().getSerializableExtra(
                            Strings.text(""));
                    ApiRequests
                            .buildCouponPayOrderRequest(payTag.getPayId(),
                                    cashCoupon == null ? null : Long.valueOf(cashCoupon.getCouponId()), payChannel,
                                    payInfo, payMethod, email).execute(getSelf(), requestCode);
                    payAdapter.setArrowShown(false);
                    // Only a non-empty email is saved, under the per-user key that refreshViews
                    // reads.
                    if (!TextUtils.isEmpty(email)) {
                        PrefsStore.putString(Strings.text("")
                                + MyApplication.currentUser.getUserId(), email);
                    }
                } else {
                    showToast2(Strings.text(""));
                }
            }
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper wrapper, int flag) {
        // The wait dialog opened before each request closes first, whatever the flag.
        dismissDialog();

        JSONObject res = wrapper.getJson();
        // optInt gives 0 when the field is missing or not numeric, and every check below treats 0
        // as success.
        int result = res.optInt(Strings.text(""));

        switch (flag) {
            // Phone-binding path: applies the config on success or marks the prompt as seen on
            // failure, then opens PhoneBoundActivity and closes this screen.
            case 777:
                if (result == 0) {
                    JsonBeanParser.applyConfig(res, false);
                    // A null or 0 prompt state is set to 1, so the Receiver broadcast fires 1 s
                    // later only once per user state.
                    if (MyApplication.currentUser.getPromptState() == null
                            || MyApplication.currentUser.getPromptState() == 0) {
                        MyApplication.currentUser.setPromptState(Integer.valueOf(1));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent dailyBonusIntent = new Intent(PayActivity1.this, Receiver.class);
                                dailyBonusIntent.setAction(Strings.text(""));
                                sendBroadcast(dailyBonusIntent);
                            }
                        }, 1000L);
                    }
                } else {
                    MyApplication.currentUser.setPromptState(Integer.valueOf(1));
                    MyApplication.saveUserData();
                }

                // With no homeClass the bound screen gets only sourceType; otherwise it also gets
                // boundFlag true.
                if (MyApplication.homeClass == null) {
                    startActivityWithExtra(PhoneBoundActivity.class, Strings.text("sourceType"),
                            rewardCount);
                } else {
                    startActivityWithTwoExtras(PhoneBoundActivity.class, Strings.text("boundFlag"), true, Strings.text("sourceType"),
                            rewardCount);
                }
                finish();
                break;
            // A missing key counts as allowed, so {"wxpay":false} hides WeChat but keeps alipay.
            case 87: // 根据返回结果决定显示哪些支付方式
                if (result == 0) {
                    boolean weixinShown = res.has(Strings.text("wxpay")) ? res.optBoolean(Strings.text("wxpay"))
                            : true;
                    boolean aliShown = res.has(Strings.text("alipay")) ? res
                            .optBoolean(Strings.text("alipay")) : true;
                    buildPayOptions(weixinShown, aliShown, couponText);
                }
                break;
            // Saves the coupon text, reverses payOptions in place, for example [wxpay, alipay,
            // card1, card2] to [card2, card1, alipay, wxpay], then gives the first alipay group a
            // hint and refreshes the adapter.
            case 110:
                if (result == 0) {
                    ReviewInfo reviewInfo = JsonBeanParser.parseStats(res);
                    if (!TextUtils.isEmpty(reviewInfo.getReviewer())) {
                        couponText = reviewInfo.getReviewer();
                        Collections.reverse(payOptions);
                        for (PayTypeGroup group : payOptions) {
                            if (TextUtils.equals(group.payCode, Strings.text("alipay"))) {
                                group.setHint(Strings.text("") + couponText + Strings.text(""));
                                payAdapter.notifyDataSetChanged();
                                // return leaves onSuccess2 at once, so enablePayButtons is not
                                // reached; no order flag reaches this branch anyway.
                                return;
                            }
                        }
                    }
                }
                break;
            // Refresh reply: a non-empty target is stored, otherwise a tip dialog leads to flag
            // 777; a failed result posts message 888 for the choice dialog.
            case 888:
                if (result == 0) {
                    String gotoWhere = res.optString(Strings.text(""));
                    rewardCount = res.optInt(Strings.text(""));
                    String tipText = res.optString(Strings.text(""));

                    if (!TextUtils.isEmpty(gotoWhere)) {
                        PrefsStore.putString(Strings.text(""), gotoWhere);
                    } else {
                        showTipDialog(TextUtils.isEmpty(tipText) ? Strings.text("") : tipText);
                    }
                } else {
                    uiHandler.sendEmptyMessage(888);
                }
                break;
            default:
                // Order responses (111, 112, 114, 115), status queries (212, 311, 312) and config
                // (666); every path here ends in enablePayButtons.
                if (result == 0) {
                    switch (flag) {
                        case 111: // 支付宝支付
                            // Either the response holds prepayInfo directly, or it sits in a
                            // nested object beside orderNo and a status field.
                            if (Strings.text("").equals(Strings.text(""))) {
                                prepayInfo = res.optString(Strings.text(""));
                            } else {
                                JSONObject result2 = res.optJSONObject(Strings.text(""));
                                prepayInfo = result2.optString(Strings.text(""));
                                orderNo = res.optString(Strings.text(""));
                                int nStatus = res.optInt(Strings.text(""));
                                // Status 1, 2 or 3 shows a toast and breaks out of the inner
                                // switch, so no payment starts.
                                if (nStatus == 1) {
                                    showToast2(Strings.text(""));
                                    break;
                                } else if (nStatus == 2) {
                                    showToast2(Strings.text(""));
                                    break;
                                } else if (nStatus == 3) {
                                    showToast2(Strings.text(""));
                                    break;
                                } else {
                                    // When the nested object has the marked field value,
                                    // prepayInfo is wrapped into a URL for EmbedHtmlActivity
                                    // instead of going to PayResultHelper.
                                    if (!result2.isNull(Strings.text(""))
                                            && TextUtils.equals(
                                            result2.optString(Strings.text("")),
                                            Strings.text(""))) {
                                        startActivityWithTwoExtras(EmbedHtmlActivity.class,
                                                Strings.text(""),
                                                Strings.text("") + prepayInfo + Strings.text(""),
                                                Strings.text("title"),
                                                Strings.text(""));
                                        break;
                                    }
                                }
                            }
                            // Passes the prepayInfo string from the response to PayResultHelper to
                            // start the payment.
                            new PayResultHelper(this).pay(prepayInfo);
                            break;
                        case 112: { // 微信支付
                            JSONObject urlObj;
                            // payInfo comes either as a JSON string parsed here, or as a nested
                            // object next to orderNo and a status field.
                            if (Strings.text("").equals(Strings.text(""))) {
                                String url = res.optString(Strings.text("payInfo"));
                                // Text that is not valid JSON, or that fails to parse, leaves
                                // urlObj null, and then nothing is launched or scheduled.
                                if (CommonUtils.isValidJson(url)) {
                                    try {
                                        urlObj = new JSONObject(url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        urlObj = null;
                                    }
                                } else {
                                    urlObj = null;
                                }
                            } else {
                                urlObj = res.optJSONObject(Strings.text("payInfo"));
                                orderNo = res.optString(Strings.text("orderNo"));
                                int nStatus = res.optInt(Strings.text(""));
                                if (nStatus == 1) {
                                    showToast2(Strings.text(""));
                                    break;
                                } else if (nStatus == 2) {
                                    showToast2(Strings.text(""));
                                    break;
                                } else if (nStatus == 3) {
                                    showToast2(Strings.text(""));
                                    break;
                                }
                            }
                            if (urlObj != null) {
                                // Type "h5" opens the url in EmbedHtmlActivity with its referer;
                                // any other type fills payReq and sends it to the WeChat client.
                                if (TextUtils.equals(
                                        urlObj.optString(Strings.text("type")),
                                        Strings.text("h5"))) { // H5支付
                                    startActivityWithMixedExtras(
                                            EmbedHtmlActivity.class,
                                            Strings.text(""),
                                            urlObj.optString(Strings.text("url")),
                                            Strings.text("referer"),
                                            urlObj.optString(Strings.text("referer")),
                                            Strings.text("title"),
                                            Strings.text(""));
                                } else { // 调起微信客户端支付
                                    payReq.appId = urlObj.optString(Strings.text("appid"));
                                    payReq.partnerId = urlObj.optString(Strings.text("partnerid"));
                                    payReq.prepayId = urlObj.optString(Strings.text("prepayid"));
                                    payReq.packageValue = urlObj.optString(Strings.text("package"));
                                    payReq.nonceStr = urlObj.optString(Strings.text("noncestr"));
                                    payReq.timeStamp = urlObj.optString(Strings.text("timestamp"));
                                    payReq.sign = urlObj.optString(Strings.text("sign"));
                                    // Registers the appid from the response before sendReq, since
                                    // wxApi was created without one.
                                    wxApi.registerApp(urlObj.optString(Strings.text("appid")));
                                    wxApi.sendReq(payReq);
                                }

                                // 稍后弹框询问支付结果
                                String postId = res.optString(Strings.text("orderNo"));
                                if (!TextUtils.isEmpty(postId)) {
                                    Message msg = uiHandler.obtainMessage();
                                    msg.obj = postId;
                                    msg.what = 212;
                                    uiHandler.sendMessageDelayed(msg, 1500);
                                }
                            }
                            break;
                        }
                        // Card orders need no third-party step: a success toast, then a return to
                        // the home screen or finish.
                        case 114:
                        case 115:
                            showToast2(Strings.text(""));
                            finishOrReturn();
                            break;
                        // A status text matching the configured value broadcasts ACTION_PAY_DONE.
                        // Otherwise ACTION_PAY_RESULT is sent with pay type 1 for 311 and 2 for
                        // the other flags, and its boolean extra is false only for 212.
                        case 212:
                        case 311:
                        case 312: {
                            String result3 = res.optString(Strings.text(""));
                            if (!TextUtils.isEmpty(result3)
                                    && result3.equalsIgnoreCase(Strings.text(""))) {
                                showToast2(Strings.text(""));
                                sendBroadcast(new Intent(ACTION_PAY_DONE));
                            } else {
                                showToast2(Strings.text(""));
                                sendBroadcast(new Intent(ACTION_PAY_RESULT).putExtra(EXTRA_PAY_TYPE,
                                        (flag == 311 ? 1 : 2))
                                        .putExtra(Strings.text(""), Strings.text(""))
                                        .putExtra(Strings.text(""), Strings.text(""))
                                        .putExtra(Strings.text(""), (flag == 212 ? false : true)));
                            }
                            break;
                        }
                        // Config reply: applies the config, fires the Receiver broadcast 5 s later
                        // for a first-time prompt state, then calls finishOrReturn.
                        case 666:
                            JsonBeanParser.applyConfig(res, false);

                            if (MyApplication.currentUser.getPromptState() == null
                                    || MyApplication.currentUser.getPromptState() == 0) {
                                MyApplication.currentUser.setPromptState(Integer.valueOf(1));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent dailyBonusIntent = new Intent(PayActivity1.this, Receiver.class);
                                        dailyBonusIntent.setAction(Strings.text(""));
                                        sendBroadcast(dailyBonusIntent);
                                    }
                                }, 5000L);
                            }

                            finishOrReturn();
                            break;
                        default:
                            break;
                    }
                } else {
                    // On a -1 result for an order flag, a url opens an embedded page; failing
                    // that, a msg opens the error dialog.
                    if (result == -1
                            && (flag == 111 || flag == 112)) {
                        if (!TextUtils.isEmpty(res.optString(Strings.text("url")))) {
                            showEmbedPage(res.optString(Strings.text("url")));
                        } else if (!TextUtils
                                .isEmpty(res.optString(Strings.text("msg")))) {
                            showPayErrorDialog(res.optString(Strings.text("msg")));
                        }
                    } else if (flag != 0) {
                        showToast2(""
                                + res.optString(Strings.text("")));
                    }
                }

                // Runs for every flag in the default branch; it acts only on the four order flags.
                enablePayButtons(flag);
                break;
        }
    }

    private void showEmbedPage(String url) {
        startActivityWithTwoExtras(EmbedHtmlActivity.class, Strings.text(""), url, Strings.text("title"),
                Strings.text(""));
    }

    /**
     * Outside touches cannot close this dialog.
     */
    private void showPayErrorDialog(String badAprWarning) {
        PayDialog payDialog = new PayDialog(getSelf());
        payDialog.setMessage(badAprWarning);
        payDialog.show();
        payDialog.setCanceledOnTouchOutside(false);
    }

    // 支付请求结束后恢复支付方式的点击
    private void enablePayButtons(int flag) {
        // Only the four order flags re-enable taps; query, config and form flags leave arrowShown
        // unchanged.
        if (flag == 111
                || flag == 112 || flag == 114 || flag == 115) {
            payAdapter.setArrowShown(true);
        }
    }

    @Override
    public void onProgress(int flag) {
        super.onProgress(flag);

        // Taps are also re-enabled whenever the base class reports progress for one of the four
        // order flags.
        enablePayButtons(flag);
    }

    /**
     * Registered once in onCreate and paired with the unregister call in onDestroy.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY_DONE);
        filter.addAction(ACTION_PAY_RESULT);
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Parses the amount as a double and truncates it to an int string: "99.9" gives "99", "abc"
     * gives "", and values beyond int range clamp to Integer.MAX_VALUE.
     */
    private String formatAmount(String amount) {
        double pointCountF = 0;
        try {
            pointCountF = Double.parseDouble(amount);
            amount = String.valueOf((int) pointCountF);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            amount = "";
        }
        return amount;
    }

    /**
     * Cannot be cancelled; its confirm button sends the config request under flag 777, which leads
     * to PhoneBoundActivity.
     */
    private void showTipDialog(String description) {
        PhoneBoundGuideDialog guideDialog = new PhoneBoundGuideDialog(getSelf());
        guideDialog.setContent(description);
        guideDialog.setOnConfirmListener(new PhoneBoundGuideDialog.OnPhoneBoundConfirmListener() {
            @Override
            public void onConfirm() {
                showWaitDialog(null);
                ApiRequests.buildUserConfigRequest(payTag.getPayType(), 0).executeWithTag(getSelf(), 777,
                        Strings.text(""));
            }
        });
        guideDialog.show();
        guideDialog.setCancelable(false);
    }

    /**
     * If a home screen is set, it is brought back with CLEAR_TOP and SINGLE_TOP; these remove the
     * activities above an existing instance, this one included. homeClass is then cleared, so the
     * next call just finishes this screen.
     */
    private void finishOrReturn() {
        if (MyApplication.homeClass != null) {
            Intent intent = new Intent(getSelf(), MyApplication.homeClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getSelf().startActivity(intent);
            MyApplication.homeClass = null;
        } else {
            finish();
        }
    }

    /**
     * Safe to call when the prompt was never created or is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);

        // Removing pending 212 messages keeps the delayed status prompt from opening after the
        // activity is destroyed.
        uiHandler.removeMessages(212);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Every key routed here opens the exit dialog, and returning true consumes it.
        showExitDialog();
        return true;
    }

    /**
     * Maps 2 to 1213100 and any other value to 1113100; for example, getChannelCode(1) gives
     * 1113100.
     */
    public static int getChannelCode(int payType) {
        return payType == 2 ? 1213100 : 1113100;
    }
}
