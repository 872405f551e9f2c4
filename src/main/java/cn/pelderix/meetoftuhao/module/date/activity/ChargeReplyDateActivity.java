/*
 * Runs the paid "reply to date" screen for non-VIP users; VIP users are sent to
 * FreeReplyDateActivity in onCreate and onNewIntent. checkDateChange binds views and calls
 * refreshViews, and onResume repeats refreshViews with a sessionId read from PrefsStore.
 * refreshDeductible sets maxPayable, maxDeductible and deductibleCoins; updateButtonState uses
 * them to set payAmount, the checkbox image and the button tag. The pay button sends a reply
 * payment (load id 901) with payAmount and the deduction used, and onResult stores per-session
 * markers on success.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.TopMainBar;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

public class ChargeReplyDateActivity extends BaseActivity implements View.OnClickListener {

    private TopMainBar topBar;                    //标题控件
    private RelativeLayout openVipLayout;         //vip 开通
    private TextView openVipText;                 //vip 开通

    private TextView promptNumText;
    private ImageView deductibleRadioImg;
    private TextView deductibleDescText;
    private TextView balanceRemindText;
    private TextView freeNumText;
    private TextView deductibleCoinText;
    private TextView balanceLowText;
    private TextView actualPayNumText;
    private Button payOrChargeBtn;

    private long maxPayable;
    private long payAmount;
    /**
     * Reply session id, read from PrefsStore on each resume; sent with the payment and used to key
     * the stored markers.
     */
    private long sessionId;

    /**
     * Indexed by reply limit level minus one, so nine entries cover levels 1 to 9.
     */
    private String[] limitLabels = {Strings.text(""), Strings.text(""), Strings.text(""),
            Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
            Strings.text(""), Strings.text("")};
    private long maxDeductible = 0;
    private long deductibleCoins = 0;
    /**
     * Deduction sent with the last payment; kept in a field so onResult can record whether a
     * deduction was used.
     */
    private long deductibleUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the layout and views below are still set up
        // for a VIP user.
        if (MyApplication.isVip()) {
            startActivity2(FreeReplyDateActivity.class);
            finish();
        }
        setContentView(R.layout.yh_date_charge_replydate);
        initTopBar();
        checkDateChange();
    }

    /**
     * Binds views and runs the first refresh; must follow setContentView.
     */
    private void checkDateChange() {
        openVipLayout = (RelativeLayout) findViewById(R.id.yh_date_charge_replydate_open_vip_rl);
        openVipText = (TextView) findViewById(R.id.yh_date_charge_replydate_open_vip_tx);
        payOrChargeBtn = (Button) findViewById(R.id.yh_date_charge_replydate_payorcharge_btn);
        actualPayNumText = (TextView) findViewById(R.id.yh_date_charge_replydate_actualpay_num_tx);
        balanceLowText = (TextView) findViewById(R.id.yh_date_charge_replydate_balance_low_tx);
        deductibleCoinText = (TextView) findViewById(R.id.yh_date_charge_replydate_deductible_coin_tx);
        freeNumText = (TextView) findViewById(R.id.yh_date_charge_replydate_free_num_tx);
        promptNumText = (TextView) findViewById(R.id.yh_date_charge_replydate_pay_promt_num_tx);
        deductibleDescText = (TextView) findViewById(R.id.yh_date_charge_replydate_deductible_desc_tx);
        balanceRemindText = (TextView) findViewById(R.id.yh_date_charge_replydate_balance_remind_tx);
        deductibleRadioImg = (ImageView) findViewById(R.id.yh_date_charge_replydate_deductible_radio_img);
        deductibleRadioImg.setTag(Strings.text(""));

        deductibleRadioImg.setOnClickListener(this);
        payOrChargeBtn.setOnClickListener(this);

        openVipText.setOnClickListener(this);

        refreshViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the session id on every resume, so a payment uses the most recent stored value.
        sessionId = PrefsStore.getLong(Strings.text(""));
        refreshViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rechecks VIP status whenever a new intent reaches this instance, redirecting VIP users
        // the same way onCreate does.
        if (MyApplication.isVip()) {
            startActivity2(FreeReplyDateActivity.class);
            finish();
        }
    }

    private void refreshViews() {
        if (MyApplication.isVip()) {
            openVipLayout.setVisibility(View.GONE);
        } else {
            openVipLayout.setVisibility(View.VISIBLE);
        }
        refreshDeductible();
        freeNumText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{limitLabels[MyApplication.userConfig.getReplyLimitLevel() - 1]}, R.string.charge_reply_date_limit_num));
        promptNumText.setText(CommonUtils.formatNumber(MyApplication.userConfig.getReplyDatePrice()) + Strings.text(""));
        balanceRemindText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{CommonUtils.formatNumber(MyApplication.currentUser.getBalance()) + ""},
                R.string.reply_date_balance_remind));

        updateButtonState(deductibleRadioImg.getTag());
    }

    private void updateButtonState(Object tag) {
        String tagStr = (String) tag;
        // Unlike the create screen, this method draws the checkbox image and coin text itself, so
        // any caller gets a consistent view from the tag alone.
        if (TextUtils.equals(tagStr, Strings.text(""))) {
            deductibleRadioImg.setImageResource(R.drawable.deduction_box);
            payAmount = maxPayable / 10;
            deductibleCoinText.setVisibility(View.GONE);
        } else if (TextUtils.equals(tagStr, Strings.text(""))) {
            deductibleRadioImg.setImageResource(R.drawable.deduction_box_selct);
            payAmount = maxPayable / 10 - deductibleCoins;
            deductibleCoinText.setVisibility(View.VISIBLE);
        }
        actualPayNumText.setText(payAmount + Strings.text(""));
        // Same test as the create screen: the truncated coin count must be at least payAmount for
        // pay mode.
        if ((long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser.getCoins())) >= payAmount) {
            balanceLowText.setVisibility(View.GONE);
            payOrChargeBtn.setText(Strings.text(""));
            payOrChargeBtn.setTag(Strings.text(""));
        } else {
            balanceLowText.setVisibility(View.VISIBLE);
            payOrChargeBtn.setText(Strings.text(""));
            payOrChargeBtn.setTag(Strings.text(""));
        }
    }

    /**
     * 计算可抵扣金额
     */
    private void refreshDeductible() {
        Logger.log(Strings.text(""), Strings.text("") + MyApplication.currentUser.getBalance());
        // Same formula as the create screen, using the reply price: price 30 gives maxPayable 300,
        // and a balance of 155 gives 15 coins and maxDeductible 150.
        maxPayable = (long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.userConfig.getReplyDatePrice())) * 10;
        long tmpBalance = (long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser.getBalance()));
        if (tmpBalance >= maxPayable) {
            maxDeductible = maxPayable;
            deductibleCoins = maxPayable / 10;
        } else {
            deductibleCoins = Long.parseLong(CommonUtils.formatNumber(Math.floor(Double.parseDouble(tmpBalance / 10 + ""))));
            maxDeductible = deductibleCoins * 10;
        }

        deductibleDescText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{maxDeductible + "", deductibleCoins + ""},
                R.string.reply_date_deductible_desc));

        deductibleCoinText.setText(Strings.text("") + deductibleCoins + Strings.text(""));
    }

    private void initTopBar() {
        topBar = new TopMainBar(getSelf(), findViewById(R.id.yh_charge_reply_top));

        topBar.leftLayout.setVisibility(View.VISIBLE);
        topBar.centerText.setVisibility(View.VISIBLE);
        topBar.createDateImage.setVisibility(View.GONE);

        topBar.leftLayout.setOnClickListener(this);

        topBar.centerText.setText(Strings.text(""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_main_left_ll:
                finish();
                break;
            case R.id.yh_date_charge_replydate_deductible_radio_img:
                // Only the tag and coin text change here; updateButtonState redraws the image and
                // recomputes payAmount.
                String tag = (String) deductibleRadioImg.getTag();
                if (TextUtils.equals(tag, Strings.text(""))) {
                    deductibleRadioImg.setTag(Strings.text(""));
                    deductibleCoinText.setVisibility(View.VISIBLE);
                    updateButtonState(Strings.text(""));
                } else if (TextUtils.equals(tag, Strings.text(""))) {
                    deductibleRadioImg.setTag(Strings.text(""));
                    deductibleCoinText.setVisibility(View.GONE);
                    updateButtonState(Strings.text(""));
                }

                break;
            case R.id.yh_date_charge_replydate_payorcharge_btn:
                onPayClick();
                break;
            case R.id.yh_date_charge_replydate_open_vip_tx:
                // The VIP screen receives FreeReplyDateActivity as a class extra.
                startActivityWithClassExtra(VipActivity.class, Strings.text(""),
                        FreeReplyDateActivity.class);
                break;

        }
    }

    private void onPayClick() {
        String tag = (String) payOrChargeBtn.getTag();
        if (TextUtils.equals(tag, Strings.text(""))) {
            submitReply(1);
        } else if (TextUtils.equals(tag, Strings.text(""))) {//充值
            // Low coins: logs an event and opens recharge, and onResume recomputes the figures
            // after return.
            EventReporter.reportVideo();
            startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""),
                    ChargeReplyDateActivity.class);
        }
    }

    private void submitReply(int isCoin) {
        String flagStr = (String) deductibleRadioImg.getTag();
        // Reset on each submit so an earlier attempt's deduction never carries over.
        deductibleUsed = 0;
        if (TextUtils.equals(flagStr, Strings.text(""))) {
            deductibleUsed = maxDeductible;
        }
        showWaitDialog(Strings.text(""));
        // Sends isCoin, the session id, the charge and the deduction as doubles under load id 901.
        ApiRequests.buildPayDateReplyRequest(isCoin, sessionId, Double.parseDouble(payAmount + ""),
                Double.parseDouble(deductibleUsed + "")).send(getSelf(), 901, Strings.text(""));
    }

    @Override
    public void onResult(ResponseWrapper response, int loadId) {
        JSONObject json = response.getJson();
        switch (loadId) {
            case 901://付费约会
                dismissDialog();
                // A result code of 0 means the payment succeeded; otherwise the server's message
                // is shown.
                if (json.optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    MyApplication.updateBalance(json.optDouble(Strings.text("coins")),
                            json.optDouble(Strings.text("balance")));
                    // Both keys are suffixed with the session id, so each session keeps its own
                    // record.
                    PrefsStore.putString(Strings.text("") + sessionId, Strings.text(""));
                    // Records 1 when no deduction was used and 2 when one was, based on the amount
                    // kept from submitReply.
                    PrefsStore.putString(Strings.text("") + sessionId, "" + (deductibleUsed == 0 ? 1 : 2));
                    startActivity2(FreeReplyDateActivity.class);
                    finish();
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
        }
    }
}
