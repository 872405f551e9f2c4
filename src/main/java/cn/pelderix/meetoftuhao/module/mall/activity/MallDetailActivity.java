/*
 * Shows the goods list for the mall category held in MyApplication.jumpMall. A sort bar and a
 * sex-filter popup each rebuild a GoodsListFragment that reuses one shared adapter. The adapter
 * posts messages to the handler, which opens a GoodsBuyDialog for the tapped goods. Later messages
 * from that dialog send a purchase request with code 411. On success, onSuccess2 lowers the
 * current user's stored amounts, may send a rich-content RongIM message to the target user, and
 * refreshes the list. selectedGoods, buyDialog, targetUser and targetUserId are shared across
 * these steps, so the handler must open a dialog before any purchase or result arrives.
 */
package cn.pelderix.meetoftuhao.module.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.mall.adapter.MallDetailAdapter;
import cn.pelderix.meetoftuhao.module.mall.goods.GoodsListFragment;
import cn.pelderix.meetoftuhao.module.mall.search.MallTopBar;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.GoodsBuyDialog;

import frame.base.bean.PageList;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面. 商品列表页面
 */
public class MallDetailActivity extends BaseActivity {

    private MallTopBar headView;
    private MallDetailAdapter goodsAdapter;


    private PageList<Goods> goodsPage;
    private GoodsBuyDialog buyDialog;

    /**
     * Set by handler cases 111 and 112. The purchase request, the follow chooser, onSuccess2 and
     * sendGoodsMessage all read it later, so it must be set before any of them runs.
     */
    private Goods selectedGoods;
    /**
     * 0 is the default order, 1 is the new order, and 2 and 3 are the two price directions, as set
     * by the click handlers below.
     */
    private int sortType;


    private FragmentTransaction fragmentTransaction;
    private GoodsListFragment goodsFragment;
    private TextView priceText;
    private LinearLayout defaultSortLayout;
    private LinearLayout newSortLayout;
    private LinearLayout priceLayout;
    private LinearLayout sexLayout;
    private TextView sexText;
    private ImageView priceArrow;
    private ImageView sexArrow;
    private int sexFilter = 2;// 过滤性别，默认全部
    /**
     * Written only when a purchase message carries an id other than -1. After a successful
     * purchase it is compared with the partner's vip id.
     */
    private Long targetUserId;// 目标用户id
    private TextView defaultSortText;
    private TextView newSortText;

    /**
     * Starts as the partner user. A result from ChoiceFollowActivity replaces it. sendGoodsMessage
     * sends nothing while it is null.
     */
    private User targetUser = MyApplication.partnerUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断是否登录
        if (MyApplication.currentUser == null) {
            ActivityNavigator.startActivityIfLoggedIn(getSelf(), MallDetailActivity.class);
            finish();
            return;
        }

        setContentView(R.layout.yh_mall_detail);

        headView = new MallTopBar(getSelf(), findViewById(R.id.mall_head));
        defaultSortText = (TextView) this.findViewById(R.id.mall_detail_default_tx);
        newSortText = (TextView) this.findViewById(R.id.mall_detail_new_tx);
        priceText = (TextView) this.findViewById(R.id.mall_detail_price_tx);
        sexText = (TextView) this.findViewById(R.id.mall_detail_sex_tx);
        defaultSortLayout = (LinearLayout) this.findViewById(R.id.mall_detail_default_ly);
        newSortLayout = (LinearLayout) this.findViewById(R.id.mall_detail_new_ly);
        priceLayout = (LinearLayout) this.findViewById(R.id.mall_detail_price_ly);
        sexLayout = (LinearLayout) this.findViewById(R.id.mall_detail_sex_ly);
        priceArrow = (ImageView) this.findViewById(R.id.mall_detail_price_img);
        sexArrow = (ImageView) this.findViewById(R.id.mall_detail_sex_img);

        // The + "" concatenation turns a null name into the text "null" instead of failing.
        headView.titleView.setText(MyApplication.jumpMall.name + "");
        headView.searchButton.setVisibility(View.GONE);
        defaultSortLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resetSortColors also sets the price tag back to 1 and restores the neutral price
                // arrow, so choosing this sort makes the next price tap start at sortType 2.
                resetSortColors();
                defaultSortText.setTextColor(Color.parseColor(Strings.text("#333333")));
                sortType = 0;
                checkDateChange();
            }
        });
        newSortLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSortColors();
                newSortText.setTextColor(Color.parseColor(Strings.text("#333333")));
                sortType = 1;
                checkDateChange();
            }
        });
        // The tag is read before resetSortColors overwrites it. Trace: first tap, tag null → type
        // 1 → sortType 2, tag 2. Second tap, type 2 → sortType 3, tag 1. Further taps keep
        // alternating between 2 and 3.
        priceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int type;
                if (priceText.getTag() == null) {
                    priceText.setTag(1);
                    type=1;
                } else {
                    type = (Integer) priceText.getTag();
                }
                resetSortColors();
                priceText.setTextColor(Color.parseColor(Strings.text("#333333")));
                if (type==1) {
                    priceArrow.setBackgroundResource(R.drawable.yh_mall_price2);
                    priceText.setTag(2);
                    sortType = 2;
                    checkDateChange();
                } else if (type==2){
                    priceArrow.setBackgroundResource(R.drawable.yh_mall_price3);
                    priceText.setTag(1);
                    sortType = 3;
                    checkDateChange();
                }
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int sex;
                // A missing tag means "all" (2), the same default as sexFilter.
                if (sexLayout.getTag() == null) {
                    sexLayout.setTag(2);
                    sex = 2;
                } else {
                    sex = (Integer) sexLayout.getTag();
                }
                PopupWindow menu = createSexPopup(sex);
                menu.showAsDropDown(sexLayout);
            }
        });
        // One adapter and one backing page are created here. Every fragment made by
        // checkDateChange receives this same adapter, and the handler is passed in so adapter rows
        // can post buy messages.
        goodsPage = new PageList<Goods>();

        goodsAdapter = new MallDetailAdapter(getSelf(), goodsPage, handler);
        // At this point sortType is still 0 and sexFilter is 2, so the first list uses default
        // order and all sexes.
        goodsFragment = new GoodsListFragment(goodsAdapter, sortType, sexFilter);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mall_detail_rl, goodsFragment);
        fragmentTransaction.commit();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    // 未登录
                    if (MyApplication.currentUser == null) {
                        // With no user, navigation starts with a null target class and no dialog
                        // is created, so buyDialog keeps its earlier value.
                        ActivityNavigator.startActivityIfLoggedIn(getSelf(), null);
                        return;
                    }

                    selectedGoods = (Goods) msg.obj;
                    buyDialog = new GoodsBuyDialog(getSelf(), R.style.Dialog, 1, selectedGoods, handler);
                    buyDialog.show();
                    break;
                case 112:
                    if (MyApplication.currentUser == null) {
                        ActivityNavigator.startActivityIfLoggedIn(getSelf(), null);
                        return;
                    }

                    selectedGoods = (Goods) msg.obj;
                    buyDialog = new GoodsBuyDialog(getSelf(), R.style.Dialog, 0, selectedGoods, handler);
                    buyDialog.show();
                    break;
                case 235:
                    // The result comes back with request code 222 and is handled in
                    // onActivityResult.
                    Intent intent = new Intent(getSelf(), ChoiceFollowActivity.class);
                    intent.putExtra(Strings.text(""), selectedGoods);
                    startActivityForResult(intent, 222);
                    break;
                case 400:
                    // msg.obj must be an Integer for this message, otherwise the cast throws.
                    if ((Integer) msg.obj == 1) {
                        startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""), MallDetailActivity.class);
                    } else {
                        startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""), MallDetailActivity.class);
                    }
                    break;
                case 411:
                    // msg.obj must be a Long, and -1 marks no target user. The values in arg1 and
                    // arg2 are passed through to the request unchanged.
                    showWaitDialog(Strings.text(""));

                    if ((Long) msg.obj != -1) {
                        targetUserId = (Long) msg.obj;
                    }

                    ApiRequests.buildBuyGoodsRequest(selectedGoods.getGoodsId(), msg.arg1, msg.arg2, (Long) msg.obj, 1, 0L)
                            .send(getSelf(), 411, Strings.text(""));
                    break;
                case 412:
                    showWaitDialog(Strings.text(""));

                    if ((Long) msg.obj != -1) {
                        targetUserId = (Long) msg.obj;
                    }
                    // This case differs from 411 only in the fifth request argument (2 instead of
                    // 1). Both send with request code 411, so onSuccess2 handles them in the same
                    // case.
                    ApiRequests.buildBuyGoodsRequest(selectedGoods.getGoodsId(), msg.arg1, msg.arg2, (Long) msg.obj, 2, 0L)
                            .send(getSelf(), 411, Strings.text(""));
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // The flag defaults to true. The first destroy writes false, and from then on the check
        // fails and nothing more is written.
        if (PrefsStore.getBoolean(Strings.text(""), true)) {
            PrefsStore.putBoolean(Strings.text(""), false);
        }
        super.onDestroy();
    }

    /**
     * 按当前排序和性别重新加载商品列表
     */
    private void checkDateChange() {
        // Each call builds a new fragment from the current sortType and sexFilter and replaces the
        // previous one in mall_detail_rl. The shared adapter and its page object carry over.
        goodsFragment = new GoodsListFragment(goodsAdapter, sortType, sexFilter);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mall_detail_rl, goodsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Brings all three sort labels back to one color and resets the price toggle state and arrow.
     * Callers then re-highlight the label that was chosen.
     */
    private void resetSortColors() {
        defaultSortText
                .setTextColor(Color.parseColor(Strings.text("#333333")));
        newSortText.setTextColor(Color.parseColor(Strings.text("#333333")));
        priceText.setTextColor(Color.parseColor(Strings.text("#333333")));
        priceText.setTag(1);
        priceArrow.setBackgroundResource(R.drawable.yh_mall_price1);
    }

    @Override
    public void onSuccess2(ResponseWrapper info, int requestCode) {
        dismissDialog();
        JSONObject json = info.getJson();
        // A nonzero code shows the server message as a toast for every request code, before the
        // switch runs. The purchase case then skips all updates.
        int code = json.optInt(Strings.text(""));
        if (code != 0) {
            showToast2("" + json.optString(Strings.text("")));
        }
        switch (requestCode) {
            case 411:
                if (code == 0) {
                    // payMode picks which current-user field is lowered and by which price. With
                    // 0, the latitude value is reduced by the original price. With 1, the
                    // longitude value is reduced by the price. Any other mode changes neither
                    // field.
                    if (buyDialog.payMode == 0) {
                        MyApplication.currentUser.setLatitude(MyApplication.currentUser.getLatitude() - selectedGoods.getOriginalPrice());
                    } else if (buyDialog.payMode == 1) {
                        MyApplication.currentUser.setLongitude((MyApplication.currentUser.getLongitude() - selectedGoods.getPrice()));
                    }
                    if (buyDialog.targetUserId == -1) {// 自购
                        showToast2(Strings.text(""));
                        goodsAdapter.clearAndRefresh();

                    } else {
                        // The goods are recorded in the shared goodsList only when the chosen
                        // target is the current partner. The Vector is created lazily the first
                        // time this happens.
                        if (targetUserId != null && MyApplication.partnerUser != null && targetUserId.longValue() == MyApplication.partnerUser.getVipId()) {
                            if (MyApplication.goodsList == null) {
                                MyApplication.goodsList = new Vector<Goods>();
                            }
                            MyApplication.goodsList.add(selectedGoods);
                        }
                        showToast2(Strings.text(""));
                        // Both ids come from the purchase response and end up in the message
                        // extra.
                        sendGoodsMessage(json.optLong(Strings.text("")), json.optLong(Strings.text("")));
                        goodsAdapter.clearAndRefresh();
                    }
                    // This runs for both self-purchase and gift, and saveUserData then persists
                    // all the changes made above.
                    MyApplication.currentUser.setHeight(json.optInt(Strings.text("")));
                    MyApplication.saveUserData();
                }
                break;
        }
    }

    /**
     * 将购买的商品以图文消息发送给目标用户
     */
    protected void sendGoodsMessage(final long goodsGiftId, final long recordId) {
        // bundle extra data
        String extra = buildGoodsExtra(selectedGoods, goodsGiftId, recordId);

        // 发送图文消息
        String detail = Strings.text("");
        // Title and unit come from selectedGoods. The extra JSON carries the full goods details
        // plus the two ids.
        RichContentMessage content = RichContentMessage.obtain(selectedGoods.getName(), detail, selectedGoods.getUnit());

        content.setExtra(extra);

        // A message is sent only while RongIM reports CONNECTED and targetUser is set. Otherwise
        // the method returns silently, with no toast. The conversation target is the user's vip id
        // as a string.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) && targetUser != null) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUser.getVipId() + "", content,
                    "", "", new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Object arg0) {
                            handleSent((Integer) arg0);
                        }

                        @Override
                        public void onError(Integer arg0,
                                            RongIMClient.ErrorCode arg1) {
                            showToast2(Strings.text(""));
                        }

                        public void handleSent(Integer code) {
                            showToast2(Strings.text(""));
                        }
                    }, null);
        }

    }

    /**
     * Puts nine key/value pairs, including the current user's nickname. A JSONException is
     * printed, and whatever was put before it is still returned.
     */
    private String buildGoodsExtra(Goods goods, final long goodsGiftId, final long recordId) {
        JSONObject json = new JSONObject();
        try {
            json.put(Strings.text(""), Strings.text(""));
            json.put(Strings.text(""), MyApplication.currentUser.getNickname());
            json.put(Strings.text(""), goodsGiftId);
            json.put(Strings.text(""), recordId);
            json.put(Strings.text(""), goods.getName());
            json.put(Strings.text(""), goods.getCategory());
            json.put(Strings.text(""), goods.getUnit());
            json.put(Strings.text(""), goods.getPrice());
            json.put(Strings.text(""), goods.getOriginalPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * The row for the current selection is hidden, so only the two other choices are offered. For
     * sex 0 the separator line next to the man row is also hidden.
     */
    private PopupWindow createSexPopup(int sex) {
        LayoutInflater inflater = LayoutInflater.from(getSelf());
        View popupView = inflater.inflate(R.layout.yh_mall_sex_pop, null, false);
        final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout man = (LinearLayout) popupView.findViewById(R.id.sex_pop_man_rl);
        LinearLayout all = (LinearLayout) popupView.findViewById(R.id.sex_pop_all_rl);
        LinearLayout woman = (LinearLayout) popupView.findViewById(R.id.sex_pop_woman_rl);
        View manView = popupView.findViewById(R.id.sex_pop_man_line);
        //0女1男2全部
        if (sex == 2) {
            all.setVisibility(View.GONE);
        } else if (sex == 1) {
            man.setVisibility(View.GONE);
        } else if (sex == 0) {
            woman.setVisibility(View.GONE);
            manView.setVisibility(View.GONE);
        }

        // The arrow shows the closed icon while the popup is open. The dismiss listener restores
        // the open icon however the popup closes.
        sexArrow.setImageResource(R.drawable.yh_img_close);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                sexArrow.setImageResource(R.drawable.yh_img_open);
            }
        });

        man.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each option updates four things together: the layout tag that createSexPopup
                // reads next time, the label text, sexFilter, and the list via checkDateChange.
                sexLayout.setTag(1);
                sexText.setText(Strings.text(""));
                popup.dismiss();
                sexFilter = 1;
                checkDateChange();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sexLayout.setTag(0);
                sexText.setText(Strings.text(""));
                popup.dismiss();
                sexFilter = 0;
                checkDateChange();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sexLayout.setTag(2);
                sexText.setText(Strings.text(""));
                popup.dismiss();
                sexFilter = 2;
                checkDateChange();
            }
        });
        // 需要设置一下此参数，点击外边可消失
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * 方法回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with code 222 is handled. It needs non-null data and an existing
        // buyDialog, which message 111 or 112 creates before 235 can open the chooser. The new
        // targetUser also becomes the recipient for sendGoodsMessage.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 222:
                    // User has chosen follow items
                    targetUser = (User) data.getSerializableExtra(Strings.text(""));
                    buyDialog.targetUserId = targetUser.getVipId();
                    buyDialog.showUser(targetUser);
                    break;
            }
        }
    }

    /**
     * Press and release of DPAD_CENTER and ENTER are swallowed, so they never trigger the sort or
     * filter layouts. All other keys take the default path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

}
