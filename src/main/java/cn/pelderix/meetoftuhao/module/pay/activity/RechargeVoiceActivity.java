/*
 * Lists recharge packages, shows the user's balance and, in one mode, the voice-call price, then
 * hands the picked package to PayActivity1. onCreate sends request 111 for the packages.
 * onSuccess2 fills the list adapter. The adapter posts message 33 to payHandler, which starts the
 * payment screen with payType and the chosen PayTag. onResume can request a balance refresh (code
 * 120) when a stored flag is set. The balance captured at creation (initialBalance) is compared
 * with the current one on back: if it is unchanged an exit prompt appears, otherwise the screen
 * just closes.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeCreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.FreeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.VectorPayTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.PayPromptDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 购买语音界面
 */
public class RechargeVoiceActivity extends BaseActivity {
    private TextView limitMoneyText;
    private LinearLayout silverLayout;
    private VectorPayTagAdapter payAdapter = null;
    /**
     * Balance as formatted in onCreate; never updated afterwards, so the back handlers compare
     * against the value at creation, not the latest refresh.
     */
    private String initialBalance;
    private TextView balanceSilverText;
    private ListView silverListView;
    private TextView silverText;
    /**
     * Last PayTag received from the adapter through payHandler message 33.
     */
    private PayTag selectedPayTag;
    /**
     * Read from the intent, default 0; only 1 shows the voice-price row, and the value is
     * forwarded unchanged to PayActivity1.
     */
    private int payType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Optional Class extra; when present it replaces MyApplication.homeClass, which
        // trackReturnSource later reads to pick an event.
        @SuppressWarnings("rawtypes")
        Class activity = (Class) getIntent()
                .getSerializableExtra(Strings.text(""));
        payType = getIntent().getIntExtra(Strings.text("payType"), 0);
        DecimalFormat df0 = new DecimalFormat(Strings.text(""));
        // Formatted with the same pattern argument that later comparisons use, so the balance
        // check is a plain string equality.
        initialBalance = "" + df0.format(MyApplication.currentUser.getBalance());
        EventReporter.reportFavorite();
        EventReporter.reportBlock();
        if (activity != null)
            MyApplication.homeClass = activity;
        // Without a current VIP id the navigator is asked to start this screen for a logged-in
        // user and this instance finishes, so no views are bound on this path.
        if (MyApplication.getCurrentVipId() == null) {
            ActivityNavigator.startActivityIfLoggedIn(getSelf(),
                    RechargeVoiceActivity.class);
            finish();
        } else {
            setContentView(R.layout.yh_pay_finance_voice_recharge);
            silverText = (TextView) findViewById(R.id.yh_pay_voice_silver_tv);
            silverListView = (ListView) findViewById(R.id.yh_pay_voice_silver_lv);
            silverLayout = (LinearLayout) findViewById(R.id.yh_pay_voice_silver_ll);
            balanceSilverText = (TextView) findViewById(R.id.yh_pay_voice_balance_silver_tv);
            limitMoneyText = (TextView) findViewById(R.id.yh_pay_voice_limit_money_tv);
            // The price row needs both a ready call user and payType 1; in every other case the
            // whole row is hidden.
            if (CallManager.isUserReady() && payType == 1) {
                silverLayout.setVisibility(View.VISIBLE);
                DecimalFormat df1 = new DecimalFormat(Strings.text(""));
                // Price text is followed by the billing-period text built by checkDateChange.
                silverText.setText(df1.format(MyApplication.userConfig.getVoiceCallPrice())
                        + Strings.text("") + checkDateChange());
            } else {
                silverLayout.setVisibility(View.GONE);
            }
            balanceSilverText.setText(""
                    + df0.format(MyApplication.currentUser.getBalance()));

            TopDefaultBar topBar = new TopDefaultBar(getSelf(),
                    findViewById(R.id.yh_top));
            topBar.setTopContent(R.drawable.x_yh_top_back,
                    Strings.text(""));
            // Same rule as handleKeyDown: an unchanged balance shows the exit prompt, a changed
            // one closes at once.
            topBar.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DecimalFormat df0 = new DecimalFormat(Strings.text(""));

                    if (initialBalance.equals(""
                            + df0.format(MyApplication.currentUser.getBalance()))) {
                       showExitDialog();
                    } else {
                        finish();
                    }
                }
            });
            // Created with no tags; rows appear only once response 111 calls setTags, and row taps
            // come back through payHandler.
            payAdapter = new VectorPayTagAdapter(getSelf(), null, payHandler);
            silverListView.setAdapter(payAdapter);
            // The wait dialog is closed in onSuccess2 whatever the response says.
            showWaitDialog(null);
            ApiRequests.buildRechargePackagesRequest(false).send(getSelf(), 111);
        }
    }

    /**
     * Builds the billing-period text from getBillingSeconds. For 120 s: 120/60 = 2 > 1 gives "2",
     * and 120 % 60 == 0 appends the first suffix. For 60 s: 60/60 = 1 is not > 1, so the number is
     * dropped and only the suffix remains. For 90 s the remainder is 30, so the raw 90 plus the
     * second suffix is used instead.
     */
    private String checkDateChange() {
        String dateChange = "";
        if (MyApplication.userConfig.getBillingSeconds() / 60 > 1) {
            dateChange = dateChange + MyApplication.userConfig.getBillingSeconds() / 60;
        } else {
            dateChange += "";
        }

        dateChange = (MyApplication.userConfig.getBillingSeconds() % 60 == 0) ? dateChange
                + Strings.text("")
                : MyApplication.userConfig.getBillingSeconds() + Strings.text("");
        return dateChange;
    }

    /**
     * Reports one event chosen by the stored homeClass; a null or any other class reports nothing.
     */
    private void trackReturnSource() {
        if (MyApplication.homeClass != null) {
            if (MyApplication.homeClass == ChargeCreateDateActivity.class) {
                EventReporter.reportHome();
            } else if (MyApplication.homeClass == ReplyListActivity.class) {
                EventReporter.reportOpenSummary();
            } else if (MyApplication.homeClass == FreeReplyDateActivity.class) {
                EventReporter.reportComment();
            } else if (MyApplication.homeClass == ChargeReplyDateActivity.class) {
                EventReporter.reportAudio();
            } else if (MyApplication.homeClass == ChatFragmentActivity.class) {
                EventReporter.reportPublish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either stored flag triggers a balance request (code 120), whose result refreshes the
        // balance label in onSuccess2.
        if (PrefsStore.getBoolean(Strings.text(""))
                || PrefsStore.getBoolean(Strings.text(""))) {
            PrefsStore.putBoolean(Strings.text(""), false);
            showWaitDialog(Strings.text(""));
            ApiRequests.buildAccountBalanceRequest().sendWithParam(getSelf(),
                    120,
                    Strings.text(""));
        }
    }

    @Override
    public void onSuccess2(ResponseWrapper responseWrapper, int requestCode) {
        dismissDialog();
        JSONObject jsonObject = responseWrapper.getJson();
        int stat = jsonObject.optInt(Strings.text(""));
        if (stat != 0) {
            showToast2("" + jsonObject.optString(Strings.text("")));
        }
        if (stat == 0 && requestCode == 111) {
            Vector<PayTag> list = JsonBeanParser
                    .parsePayTags(jsonObject);
            payAdapter.setTags(list);
            // The cast truncates, so 12.9 becomes 12; the label is hidden for 0 or less but its
            // text is still set.
            int zheKouMoney = (int) jsonObject
                    .optDouble(Strings.text(""));
            limitMoneyText.setVisibility(zheKouMoney > 0 ? View.VISIBLE
                    : View.GONE);
            limitMoneyText.setText(Strings.text("")
                    + zheKouMoney + Strings.text(""));
        }
        if (stat == 0 && requestCode == 120) {
            dismissDialog();
            // Stores coins and balance globally, then reformats the label from the updated user;
            // initialBalance is left unchanged.
            MyApplication.updateBalance(jsonObject
                            .optDouble(Strings.text("coins")), jsonObject
                            .optDouble(Strings.text("balance")));
            DecimalFormat df0 = new DecimalFormat(Strings.text(""));
            balanceSilverText.setText(""
                    + df0.format(MyApplication.currentUser.getBalance()));

        }
    }

    /**
     * Only message 33 is handled; its obj must be a PayTag, or the cast throws.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    selectedPayTag = (PayTag) msg.obj;
                    // The description is overwritten before the tag is passed on.
                    selectedPayTag.setDescription(Strings
                                    .text(""));
                    trackReturnSource();
                    Intent intent3 = new Intent();
                    intent3.setClass(RechargeVoiceActivity.this, PayActivity1.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt(Strings.text("payType"), payType);
                    bundle3.putSerializable(Strings.text(""),
                            selectedPayTag);
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                    break;
            }
        }
    };

    /**
     * Exit closes the screen; stay does nothing, so the screen remains open.
     */
    private void showExitDialog() {
        PayPromptDialog dialog = new PayPromptDialog(this, 1);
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

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        DecimalFormat df0 = new DecimalFormat(Strings.text(""));
        if (initialBalance.equals(""
                + df0.format(MyApplication.currentUser.getBalance()))) {
            showExitDialog();
            return true;
        } else {
            return super.handleKeyDown(keyCode, event);
        }

    }

}
