/*
 * Runs the paid "create date" screen: it works out how much of the user's balance can offset the
 * creation price, shows the coins still due, and either submits the date or sends the user to
 * recharge. Refreshes happen in onCreate and every onResume; computeDeductible fills maxPayable,
 * maxDeductible and deductibleCoins, and updateButtonState then reads them to set payAmount and
 * the button tag. On pay, submitOrder writes payAmount and the deduction into the CreateDate
 * loaded from JsonParser. It uploads photoFile first when present (load id 333), and that result
 * chains into the create request (load id 112). onResult handles both replies, and success returns
 * to CreateDateActivity.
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
import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.module.base.view.TopMainBar;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventHelper;
import frame.util.JsonParser;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 付费创建约会页面
 */
public class ChargeCreateDateActivity extends BaseActivity implements View.OnClickListener {

    private TopMainBar topBar;                    //标题控件
    private RelativeLayout openVipLayout;         //vip 开通
    private TextView openVipText;                 //vip 开通

    private File photoFile;            //文件对象
    private CreateDate createDate;
    private String uploadUrl;          //上传后地址

    private TextView promptNumText;
    private ImageView deductibleRadioImg;
    private TextView deductibleDescText;
    private TextView balanceRemindText;
    private TextView freeNumText;
    private TextView deductibleCoinText;
    private TextView balanceLowText;
    private TextView actualPayNumText;
    private Button payOrChargeBtn;

    /**
     * Whole part of the create price times 10, on the same scale as the balance it is compared
     * with in computeDeductible.
     */
    private long maxPayable;
    /**
     * Coins actually charged; set by updateButtonState and copied into createDate.payCoin by
     * submitOrder.
     */
    private long payAmount;
    private long sessionId;

    private String[] limitLabels = {Strings.text(""), Strings.text(""), Strings.text(""),
            Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
            Strings.text(""), Strings.text("")};
    /**
     * Balance amount deducted when the deduction option is on; always deductibleCoins * 10.
     */
    private long maxDeductible = 0;
    /**
     * Coins the deduction replaces; subtracted from maxPayable / 10 when deduction is selected.
     */
    private long deductibleCoins = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_date_charge_createdate);
        // bindViews already calls refreshViews, so the top bar must exist first; createDate and
        // photoFile are loaded after and are only needed once the pay button is pressed.
        initTopBar();
        bindViews();
        checkDateChange();
    }

    private void checkDateChange() {
        // submitOrder uploads a picture only when this field is non-null, otherwise it creates the
        // date directly.
        photoFile = (File) new JsonParser<>(File.class).get(Strings.text(""));
        createDate = (CreateDate) new JsonParser<>(CreateDate.class).get(Strings.text(""));
    }

    private void bindViews() {
        openVipLayout = (RelativeLayout) findViewById(R.id.yh_date_charge_createdate_open_vip_rl);
        openVipText = (TextView) findViewById(R.id.yh_date_charge_createdate_open_vip_tx);
        payOrChargeBtn = (Button) findViewById(R.id.yh_date_charge_createdate_payorcharge_btn);
        actualPayNumText = (TextView) findViewById(R.id.yh_date_charge_createdate_actualpay_num_tx);
        balanceLowText = (TextView) findViewById(R.id.yh_date_charge_createdate_balance_low_tx);
        deductibleCoinText = (TextView) findViewById(R.id.yh_date_charge_createdate_deductible_coin_tx);
        freeNumText = (TextView) findViewById(R.id.yh_date_charge_createdate_free_num_tx);
        promptNumText = (TextView) findViewById(R.id.yh_date_charge_createdate_pay_promt_num_tx);
        deductibleDescText = (TextView) findViewById(R.id.yh_date_charge_createdate_deductible_desc_tx);
        balanceRemindText = (TextView) findViewById(R.id.yh_date_charge_createdate_balance_remind_tx);
        deductibleRadioImg = (ImageView) findViewById(R.id.yh_date_charge_createdate_deductible_radio_img);
        // This initial tag picks which branch updateButtonState takes on the first refresh.
        deductibleRadioImg.setTag(Strings.text(""));

        deductibleRadioImg.setOnClickListener(this);
        payOrChargeBtn.setOnClickListener(this);

        openVipText.setOnClickListener(this);
        if (MyApplication.isVip()) {
            openVipLayout.setVisibility(View.GONE);
        } else {
            openVipLayout.setVisibility(View.VISIBLE);
        }

        refreshViews();
    }

    @Override
    protected void onResume() {
        // Re-reading values and refreshing on each resume makes changes to MyApplication's user
        // data, made while another screen was on top, show up here.
        sessionId = PrefsStore.getLong(Strings.text(""));
        refreshViews();
        super.onResume();
    }

    private void refreshViews() {
        // Must run first: updateButtonState below reads maxPayable and deductibleCoins, which this
        // sets.
        computeDeductible();
        int titleRes;
        if (MyApplication.isVip()) {
            titleRes = R.string.free_create_date_num_vip;
        } else {
            titleRes = R.string.free_create_date_num_novip;
        }
        freeNumText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{MyApplication.userConfig.getFreeCreateCount() + ""}, titleRes));
        promptNumText.setText(CommonUtils.formatNumber(MyApplication.userConfig.getCreateDatePrice()) + Strings.text(""));
        balanceRemindText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{CommonUtils.formatNumber(MyApplication.currentUser.getBalance()) + ""},
                R.string.reply_date_balance_remind));

        // Reuses the checkbox's current tag, so a refresh keeps the user's deduction choice.
        updateButtonState(deductibleRadioImg.getTag());
    }

    private void updateButtonState(Object tag) {
        String tagStr = (String) tag;
        // One tag value charges the full price, the other subtracts the deduction; with price 50
        // (maxPayable 500) and balance 237, that gives 50 or 50 - 23 = 27.
        if (TextUtils.equals(tagStr, Strings.text(""))) {
            payAmount = maxPayable / 10;
        } else if (TextUtils.equals(tagStr, Strings.text(""))) {
            payAmount = maxPayable / 10 - deductibleCoins;
        }
        actualPayNumText.setText(payAmount + Strings.text(""));
        // The user's coins are formatted, parsed and truncated to a whole number; having exactly
        // payAmount coins is enough to pay.
        if ((long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser.getCoins())) >= payAmount) {
            balanceLowText.setVisibility(View.GONE);
            payOrChargeBtn.setText(Strings.text(""));
            // onPayClick reads this tag to choose between submitting and recharging.
            payOrChargeBtn.setTag(Strings.text("pay"));
        } else {
            balanceLowText.setVisibility(View.VISIBLE);
            payOrChargeBtn.setText(Strings.text(""));
            payOrChargeBtn.setTag(Strings.text("recharge"));
        }
    }

    /**
     * 计算可抵扣金额
     */
    private void computeDeductible() {
        // The cast binds before the multiply, so a price parsed as 49.9 gives 49 * 10 = 490.
        maxPayable = (long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.userConfig.getCreateDatePrice())) * 10;
        long tmpBalance = (long) Double.parseDouble(CommonUtils.formatNumber(MyApplication.currentUser.getBalance()));
        // With maxPayable 500, a balance of 730 covers it all: maxDeductible 500 and
        // deductibleCoins 50, so the deducted payAmount is 0.
        if (tmpBalance >= maxPayable) {
            maxDeductible = maxPayable;
            deductibleCoins = maxPayable / 10;
        } else {
            // tmpBalance / 10 is long division, so a balance of 237 yields 23 coins and
            // maxDeductible 230; the unused 7 stays in the balance.
            deductibleCoins = Long.parseLong(CommonUtils.formatNumber(Math.floor(Double.parseDouble(tmpBalance / 10 + ""))));
            maxDeductible = deductibleCoins * 10;
        }

        deductibleDescText.setText(CommonUtils.getFormattedString(getSelf(),
                new String[]{maxDeductible + "", deductibleCoins + ""},
                R.string.reply_date_deductible_desc));

        deductibleCoinText.setText(Strings.text("") + deductibleCoins + Strings.text(""));
    }

    private void initTopBar() {
        topBar = new TopMainBar(getSelf(), findViewById(R.id.yh_charge_create_top));

        topBar.leftLayout.setVisibility(View.VISIBLE);
        topBar.centerText.setVisibility(View.VISIBLE);
        topBar.createDateImage.setVisibility(View.GONE);

        // The back area shares onClick with the rest of the screen; its id is matched there.
        topBar.leftLayout.setOnClickListener(this);

        topBar.centerText.setText(Strings.text(""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_main_left_ll:
                finish();
                break;
            // Toggles the deduction checkbox: the image, tag and coin text are swapped here, and
            // the new tag is passed to updateButtonState to recompute the charge.
            case R.id.yh_date_charge_createdate_deductible_radio_img:
                String tag = (String) deductibleRadioImg.getTag();
                if (TextUtils.equals(tag, Strings.text(""))) {
                    deductibleRadioImg.setImageResource(R.drawable.deduction_box_selct);
                    deductibleRadioImg.setTag(Strings.text(""));
                    deductibleCoinText.setVisibility(View.VISIBLE);
                    updateButtonState(Strings.text(""));
                } else if (TextUtils.equals(tag, Strings.text(""))) {
                    deductibleRadioImg.setImageResource(R.drawable.deduction_box);
                    deductibleRadioImg.setTag(Strings.text(""));
                    deductibleCoinText.setVisibility(View.GONE);
                    updateButtonState(Strings.text(""));
                }
                break;
            case R.id.yh_date_charge_createdate_payorcharge_btn:
                onPayClick();
                break;
            case R.id.yh_date_charge_createdate_open_vip_tx:
                // The VIP screen receives CreateDateActivity as a class extra.
                startActivityWithClassExtra(VipActivity.class, Strings.text(""),
                        CreateDateActivity.class);
                break;
        }
    }

    private void onPayClick() {
        String tag = (String) payOrChargeBtn.getTag();
        // Pay mode submits with isCoin set to 1.
        if (TextUtils.equals(tag, Strings.text("pay"))) {
            submitOrder(1);
        } else if (TextUtils.equals(tag, Strings.text("recharge"))) {//充值
            // Recharge mode logs an event and opens the recharge screen, passing this class as the
            // extra; onResume refreshes the figures when the user comes back.
            EventReporter.reportNotice();
            startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""),
                    ChargeCreateDateActivity.class);
        }
    }

    private void submitOrder(int isCoin) {
        String flagStr = (String) deductibleRadioImg.getTag();
        long tmpDeductible = 0;
        // The deduction is sent only when the checkbox tag matches, otherwise 0 goes with the
        // order.
        if (TextUtils.equals(flagStr, Strings.text(""))) {
            tmpDeductible = maxDeductible;
        }
        showLoadingMessage(Strings.text(""));
        // Both amounts are stored on the shared CreateDate as doubles; the create request, direct
        // or after upload, sends this object.
        createDate.payCoin = Double.parseDouble(payAmount + "");
        createDate.deductibleCoin = Double.parseDouble(tmpDeductible + "");
        //图片路径不空，先上传
        if (photoFile != null) {
            try {
                ApiRequests.buildPictureUploadRequest(photoFile).send(getSelf(), 333, Strings.text(""));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Without this the loading dialog shown above would stay open after a failed file
                // open.
                dismissDialog();
            }
        } else {
            ApiRequests.buildCreateDateRequest(createDate).send(getSelf(), 112, Strings.text(""));
        }
    }

    @Override
    public void onResult(ResponseWrapper response, int loadId) {
        JSONObject json = response.getJson();
        switch (loadId) {
            case 112://创建约会
                // Result of the create request.
                dismissDialog();
                // A result code of 0 means success; any other value shows the server's message and
                // leaves the screen open for a retry.
                if (json.optInt(Strings.text("")) == 0) {
                    showToast2(Strings.text(""));
                    // Stores the date info, the id returned by the server and the current VIP id
                    // for later screens.
                    PrefsStore.putString(Strings.text(""), createDate.dateInfo + "");
                    PrefsStore.putLong(Strings.text(""), response.getJson().optLong(Strings.text("")));
                    PrefsStore.putLong(Strings.text(""), MyApplication.getCurrentVipId().longValue());
                    //清空没 用的数据
                    PrefsStore.putString(Strings.text(""), Strings.text(""));
                    PrefsStore.putString(Strings.text(""), null);
                    PrefsStore.putString(Strings.text(""), null);
                    PrefsStore.putString(Strings.text(""), null);
                    PrefsStore.putString(Strings.text(""), null);
                    PrefsStore.putString(Strings.text(""), null);
                    Intent intent = new Intent(getSelf(), CreateDateActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing CreateDateActivity
                    // instance, finishing the activities above it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(Strings.text(""), Strings.text(""));
                    getSelf().startActivity(intent);
                    //创建约会后，已创建数量加一
                    MyApplication.userConfig.setCreatedCount(MyApplication.userConfig.getCreatedCount() + 1);
                    // The response carries the new coins and balance, which replace the cached
                    // values.
                    MyApplication.updateBalance(json.optDouble(Strings.text("coins")),
                            json.optDouble(Strings.text("balance")));
                    EventReporter.reportRank();
                    EventHelper.logDateCreated();
                    finish();
                } else {
                    showToast2(response.getJson().optString(Strings.text("")));
                }
                break;
            case 333://上传图片
                if (json.optInt(Strings.text("")) == 0) {
                    // A successful upload puts the returned address on createDate before the
                    // create request is sent.
                    uploadUrl = response.getJson().optString(Strings.text(""));
                    createDate.imageUrl = uploadUrl;
                    ApiRequests.buildCreateDateRequest(createDate).send(getSelf(), 112, Strings.text(""));
                } else {
                    // A failed upload ends the chain here, so the dialog is dismissed.
                    dismissDialog();
                    showToast2(response.getJson().optString(Strings.text("")));
                }
                break;
            // Handles a paid date-reply result: it refreshes the balance, opens
            // FreeReplyDateActivity and lowers the free reply count by one before saving user
            // data.
            case 901:
                dismissDialog();
                if (json.optInt(Strings.text("")) == 0) {
                    //刷新位置
                    MyApplication.updateBalance(json.optDouble(Strings.text("coins")),
                            json.optDouble(Strings.text("balance")));
                    startActivity2(FreeReplyDateActivity.class);
                    //免费回复次数减一
                    MyApplication.userConfig.setFreeReplyCount(MyApplication.userConfig.getFreeReplyCount() - 1);
                    MyApplication.saveUserData();
                    finish();
                } else {
                    showToast2(json.optString(Strings.text("")));
                }
                break;
        }
    }
}
