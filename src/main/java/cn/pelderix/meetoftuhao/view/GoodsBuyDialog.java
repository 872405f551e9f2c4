/*
 * Shows a full-screen purchase dialog for one Goods item, where the user picks one of two
 * currencies and, in mode 1, a recipient, then sends the choice to the caller's Handler as a
 * Message. The constructor inflates the layout and calls setupViews, which wires listeners, fills
 * balances and prices, and picks the starting payMode. updateButtons re-decides which of confirm,
 * recharge and select is shown after every payMode change and after showUser sets a recipient. The
 * result leaves the dialog only through handler messages carrying payMode, the anonymous flag and
 * targetUserId.
 */
package cn.pelderix.meetoftuhao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.text.DecimalFormat;
import java.text.Format;

public class GoodsBuyDialog extends Dialog {

    private Window window = null;
    private Context context;
    private TextView nameText, fcoinText, coinText;
    public Button cancelButton, confirmButton, rechargeButton, selectButton;
    private LinearLayout giveWhoLayout, giveWhoLayout2, anonymousLayout;
    private CheckBox anonymousCheckBox;
    public TextView fcoinPriceText;
    private String coinPriceText;
    private String fcoinPriceText2;

    /**
     * Snapshot of giveWhoLayout's visibility taken in updateButtons; VISIBLE means a recipient is
     * shown, which forces the confirm button on.
     */
    private int visibilityState;
    private Goods goods;
    private int mode;
    public int payMode = 1;//0是Fcoin  1是coin   默认是coin
    /**
     * Recipient id sent as the Message obj on confirm; stays -1 until showUser copies the user's
     * getVipId().
     */
    public long targetUserId = -1;

    /**
     * Formats the current user's two balance values for coinText and fcoinText; its pattern comes
     * from Strings.text.
     */
    Format format = new DecimalFormat(Strings.text(""));

    private Handler handler;

    private View contentView;
    private ButtonClickListener clickListener;

    /**
     * Must run after contentView is inflated and clickListener exists, since it looks up every
     * view here and attaches clickListener to four of them.
     */
    void setupViews(int mode) {
        giveWhoLayout = (LinearLayout) contentView.findViewById(R.id.ll_mall_dialog_give_who);
        TextView titleText = (TextView) contentView.findViewById(R.id.dialog_buy_title_tx);
        TextView priceText = (TextView) contentView.findViewById(R.id.dialog_buy_price_tx);
        nameText = (TextView) contentView.findViewById(R.id.text_mall_dialog_name);
        cancelButton = (Button) contentView.findViewById(R.id.btn_mall_dialog_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.btn_mall_dialog_confirm);
        rechargeButton = (Button) contentView.findViewById(R.id.btn_mall_dialog_recharge);
        selectButton = (Button) contentView.findViewById(R.id.btn_mall_dialog_select);
        fcoinText = (TextView) contentView.findViewById(R.id.dialog_buy_fcoin_tx);
        coinText = (TextView) contentView.findViewById(R.id.dialog_buy_coin_tx);
        fcoinPriceText = (TextView) contentView.findViewById(R.id.dialog_buy_price_fcoin_tx);
        giveWhoLayout2 = (LinearLayout) contentView.findViewById(R.id.mall_dialog_give_who_ll2);
        anonymousLayout = (LinearLayout) contentView.findViewById(R.id.mall_dialog_anonymous_ll);
        anonymousCheckBox = (CheckBox) contentView.findViewById(R.id.mall_dialog_anonymous_btn);
        // Re-lays out the box on each toggle so its new checked state is measured and redrawn.
        anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                buttonView.requestLayout();

            }
        });

        anonymousLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        rechargeButton.setOnClickListener(clickListener);
        // coinText shows getLongitude() and fcoinText shows getLatitude(); updateButtons compares
        // these same values with getPrice() and getOriginalPrice() respectively.
        coinText.setText(format.format(MyApplication.currentUser.getLongitude()) + Strings.text(""));
        fcoinText.setText(format.format(MyApplication.currentUser.getLatitude()) + Strings.text(""));
        titleText.setText("" + goods.getName());
        // Both prices nonzero offers both options; only getPrice() nonzero hides the fcoin option
        // and keeps payMode 1; otherwise the coin option is hidden and payMode becomes 0. E.g.
        // price 0 with original price 50 takes the last branch, so the dialog opens with payMode
        // 0.
        if (goods.getPrice() != 0 && goods.getOriginalPrice() != 0) {
            coinPriceText = formatPrice(goods.getPrice()) + Strings.text("");
            fcoinPriceText2 = Strings.text("") + formatPrice(goods.getOriginalPrice()) + Strings.text("");
        } else if (goods.getPrice() != 0 && goods.getOriginalPrice() == 0) {
            coinPriceText = formatPrice(goods.getPrice()) + Strings.text("");
            fcoinText.setVisibility(View.GONE);
        } else {
            fcoinPriceText2 = formatPrice(goods.getOriginalPrice()) + Strings.text("");
            coinText.setVisibility(View.GONE);
            payMode = 0;
        }
        // First pass over the buttons for the starting payMode; the mode branches below run it
        // again once the mode-1 recipient state is settled.
        updateButtons();


        coinText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payMode = 1;
                updateButtons();
            }
        });
        fcoinText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In mode 1 a non-VIP user is not switched to payMode 0: message 234 goes to the
                // handler and the dialog closes instead.
                if (1 == mode && !MyApplication.isVip()) {
                    handler.obtainMessage(234).sendToTarget();
                    dismiss();
                } else {
                    payMode = 0;
                    updateButtons();
                }
            }
        });

        priceText.setText(coinPriceText);
        fcoinPriceText.setText(fcoinPriceText2);
        // Underlines the recipient's name.
        nameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The tag set here is what ButtonClickListener reads on confirm to choose between message
        // 412 and 411.
        if (1 == mode) {
            confirmButton.setText(Strings.text(""));
            confirmButton.setTag(Strings.text(""));
            // With no partnerUser a recipient must be chosen: selectButton sends 235, unless a
            // non-VIP has payMode 0, which sends 234 and closes. With a partnerUser it becomes the
            // recipient at once.
            if (MyApplication.partnerUser == null) {
                updateButtons();
                selectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!MyApplication.isVip() && payMode == 0) {
                            handler.obtainMessage(234).sendToTarget();
                            GoodsBuyDialog.this.dismiss();
                        } else {
                            handler.obtainMessage(235).sendToTarget();
                        }
                    }
                });
            } else {
                showUser(MyApplication.partnerUser);
            }
        } else {
            confirmButton.setText(Strings.text(""));
            confirmButton.setTag(Strings.text(""));
            updateButtons();
        }
    }

    public GoodsBuyDialog(final Context context, int theme, int mode, final Goods goods, Handler handler) {
        super(context, theme);
        this.mode = mode;
        this.context = context;
        this.handler = handler;
        this.goods = goods;
        // Taps outside do not dismiss the dialog, so it normally closes through its own buttons or
        // the dismiss calls below.
        setCanceledOnTouchOutside(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mallbuygivedialog, null);
        setContentView(contentView);
        window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Created before setupViews, which attaches it; creating it afterwards would leave those
        // four views with a null listener.
        clickListener = new ButtonClickListener();
        setupViews(mode);
    }

    /**
     * Makes user the recipient: stores its id for the confirm message and the User itself as
     * giveWhoLayout's tag, then shows the layout so updateButtons prefers confirm when the balance
     * is enough.
     */
    public void showUser(User user) {
        selectButton.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        targetUserId = user.getVipId();
        giveWhoLayout.setVisibility(View.VISIBLE);
        giveWhoLayout.setTag(user);
        nameText.setText(user.getNickname());
        updateButtons();
    }

    /**
     * Both branches follow one order: highlight the chosen currency with checkbox2, then show
     * recharge if that price exceeds the matching balance; otherwise a mode other than 1 shows
     * confirm, mode 1 without partnerUser shows select, and a visible recipient overrides to
     * confirm. E.g. payMode 1, price 300, balance 200: recharge shown, confirm hidden.
     */
    private void updateButtons() {
        selectButton.setVisibility(View.GONE);
        if (payMode == 0) {
            visibilityState = giveWhoLayout.getVisibility();
            fcoinText.setBackgroundResource(R.drawable.yh_default_checkbox2);
            coinText.setBackgroundResource(R.drawable.yh_default_checkbox1);
            if (goods.getOriginalPrice() > MyApplication.currentUser.getLatitude()) {
                confirmButton.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.VISIBLE);
            } else {
                // Mode 1 leaves the buttons unchanged here; the two checks below decide them.
                if (1 == mode) {
                } else {
                    rechargeButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
                if (mode == 1 && MyApplication.partnerUser == null) {
                    confirmButton.setVisibility(View.GONE);
                    rechargeButton.setVisibility(View.GONE);
                    selectButton.setVisibility(View.VISIBLE);
                }
                if (visibilityState == View.VISIBLE) {
                    selectButton.setVisibility(View.GONE);
                    rechargeButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (payMode == 1) {
            visibilityState = giveWhoLayout.getVisibility();
            fcoinText.setBackgroundResource(R.drawable.yh_default_checkbox1);
            coinText.setBackgroundResource(R.drawable.yh_default_checkbox2);
            if (goods.getPrice() > MyApplication.currentUser.getLongitude()) {
                confirmButton.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.VISIBLE);
            } else {
                if (1 == mode) {
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    rechargeButton.setVisibility(View.GONE);
                }
                if (mode == 1 && MyApplication.partnerUser == null) {
                    confirmButton.setVisibility(View.GONE);
                    selectButton.setVisibility(View.VISIBLE);
                    rechargeButton.setVisibility(View.GONE);
                }
                if (visibilityState == View.VISIBLE) {
                    selectButton.setVisibility(View.GONE);
                    rechargeButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Every path except the anonymous row closes the dialog before reporting to the handler.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_mall_dialog_cancel://取消
                    dismiss();
                    break;
                case R.id.btn_mall_dialog_confirm://购买
                    dismiss();
                    // The tag set in setupViews picks message 412 or 411; both carry payMode as
                    // arg1, 1 or 0 for the anonymous box as arg2, and targetUserId boxed as obj.
                    String str = (String) confirmButton.getTag();
                    if (handler != null) {
                        if (TextUtils.equals(str, Strings.text(""))) {
                            handler.obtainMessage(412, payMode, anonymousCheckBox.isChecked()?1:0, targetUserId).sendToTarget();
                        } else if (TextUtils.equals(str, Strings.text(""))) {
                            handler.obtainMessage(411, payMode, anonymousCheckBox.isChecked()?1:0, targetUserId).sendToTarget();
                        }
                    }
                    break;
                case R.id.btn_mall_dialog_recharge://充值
                    dismiss();
                    // Recharge is shown only when the chosen currency's price exceeds its balance,
                    // so arg1 tells the receiver which currency fell short.
                    handler.obtainMessage(400, payMode).sendToTarget();
                    break;
                case R.id.mall_dialog_anonymous_ll:
                    // Toggling here lets a tap anywhere on the row act like a tap on the box
                    // itself.
                    if (anonymousCheckBox.isChecked()) {
                        anonymousCheckBox.setChecked(false);
                    } else {
                        anonymousCheckBox.setChecked(true);
                    }
                    break;
            }
        }
    }

    /**
     * Prices of 10000 or more are divided by 10000 and joined to a suffix as a plain double, e.g.
     * 25000 gives "2.5" and 10000 gives "1.0" before the suffix; smaller prices go through df's
     * pattern.
     */
    public String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat(Strings.text(""));
        DecimalFormat b = new DecimalFormat(Strings.text(""));
        if (price >= 10000) {
            return (price / 10000) + Strings.text("");
        }
        return df.format(price);
    }
}
