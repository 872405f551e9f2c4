/*
 * Builds the signed-in user's own profile screen. onCreate either sends the user through the
 * login-gated navigator and finishes, or inflates the layout and lets ensureReceiverRegistered
 * look up the views, attach the shared click listener and hide rows according to
 * MyApplication.userConfig. onResume then refreshes the avatar, nickname, profile line, coin
 * balance, VIP icon and which sign button shows, redraws the badges in checkDateChange and sends a
 * balance request. onSuccess2 receives that reply as action 111, stores the new balance on the
 * current user and redraws it. The screen reads and writes shared state held in MyApplication
 * static fields and in PrefsStore preferences.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SignActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PrepaidActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Fills the inherited navViews bottom bar and overrides the base class hooks checkDateChange and
 * refreshContent.
 */
public class MineActivity extends BaseWithRedActivity {

	private TextView giftNewsTx;// 新礼物信息
	private TextView fansNewsTx;// 粉丝数
	private TextView nicknameTx;// 昵称
	private TextView cityAgeEducationTx;// 城市年龄学历
	private TextView fcoinTx;// 花豆数
	private RelativeLayout gainFcionRl; // 获取花豆
	private View phoneRl;
	private ImageView vipIcon;// vip
	private View dateManageRl; // 约会管理
	private View bookstoreRl; // 书店
	private View cloakroomRl; // 衣柜
	private View myFriendRl; // 我的朋友
	private View vipLl; // 开通VIP
	private View prepaidRl; // 预付费
	private View rechargeLl; // 充值
	private View identificationLl; // 身份认证
	private TextView phoneRlTv; // 手机认证
	private View contactRl; // 联系方式
	private View personalRl; // 个人详情
	private View settingRl; // 设置
	private View accountSettingRl; // 账户设置
	private SimpleDraweeView headImg; // 头像
	private TextView signBtn;// 签到
	private TextView signBtn2;// 签到
	private TextView contactTv;
	private RelativeLayout exchangeCodeRl;

	private RelativeLayout guidanceRl;
	/**
	 * Passed as the extra to CashSetActivity when the phone row is clicked while the phone is
	 * bound.
	 */
	private String phoneNumber; // 手机号
	/**
	 * Recomputed from whether a non-empty phone value is stored in preferences, in
	 * ensureReceiverRegistered and again on each resume; the phone row click uses it to choose
	 * between CashSetActivity and PhoneBoundActivity.
	 */
	private Boolean phoneBound = false; // 手机认证状态
	/**
	 * Holds 1 when onCreate found no current user and finished without inflating the layout, and 0
	 * otherwise. onDestroy writes its preference flag only in the 0 case, so a redirected instance
	 * leaves that flag alone.
	 */
	private int initState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared settings counter on creation; checkDateChange later reads it together
		// with getPage.
		MyApplication.settings.setCount(0);
		Logger.log(Strings.text(""), Strings.text(""));
		// Without a signed-in user the layout is never inflated, so every view field stays null;
		// the request is handed to the login-gated navigator and this instance finishes.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), MineActivity.class);
			initState = 1;
			finish();
		} else {
			setContentView(R.layout.yh_user_mine);
			initState = 0;
			// Must run after setContentView because it finds views by id; onResume depends on the
			// fields and on navViews that it sets.
			ensureReceiverRegistered();
		}
	}

	/**
	 * Returns true when the stored preference string differs from a stamp built from today's date
	 * in yyyy-MM-dd form followed by the current user's VIP id. Because both parts are in the
	 * stamp, a new day or a different user yields a mismatch. Returns false when there is no
	 * current user.
	 */
	private Boolean showCreateDateDialog() {
		if (MyApplication.currentUser != null) {
			// 获得系统时间，并设置其格式
			SimpleDateFormat formattter = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
			Date curDate = new Date();
			// 格式化日期，按照自定义的格式
			String timerStamp = formattter.format(curDate)
					+ MyApplication.currentUser.getVipId();
			String timerStampLocal = PrefsStore.getString(Strings.text(""));
			if (timerStamp.equals(timerStampLocal)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		Logger.log(Strings.text(""), Strings.text(""));
		super.onResume();
		// 手机号绑定状态
		if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("phone")))) {
			// Re-read on every resume, so coming back from PhoneBoundActivity updates both the
			// label and where the phone row leads.
			phoneBound = true;
			phoneRlTv.setText(Strings.text(""));
		} else {
			phoneRlTv.setText(Strings.text(""));
			phoneBound = false;
		}
		MobclickAgent.onEvent(getSelf(), Strings.text(""));
		// Marks the mine tab on the bottom bar that ensureReceiverRegistered created.
		navViews.selectTab(navViews.mineButton);
		if (MyApplication.currentUser != null) {
			// 设置头像
			Logger.log(Strings.text(""), MyApplication.currentUser.getHeadImage());
			headImg.setImageURI(CommonUtils.sanitizePrefix(MyApplication.currentUser.getHeadImage()));
			// 设置昵称
			nicknameTx.setText(MyApplication.currentUser.getNickname());

			// 设置城市，年龄段，学历
			cityAgeEducationTx
					.setText(MyApplication.currentUser.getRemark() + Strings.text("")
							+ MyApplication.currentUser.getMarriage() + Strings.text("") + User.labels[MyApplication.currentUser.getEducationIndex()]);
			// 设置花豆
			if (MyApplication.currentUser.getLatitude() > 1000000) {
				// Balances above 1000000 are capped for display, showing the formatted 1000000
				// followed by a suffix string. Smaller values are formatted exactly. The balance
				// is kept in the user's latitude field, which onSuccess2 fills from the balance
				// reply.
				fcoinTx.setText(decimalFormat.format(1000000) + Strings.text(""));
			} else {
				fcoinTx.setText("" + decimalFormat.format(MyApplication.currentUser.getLatitude()));
			}
			// 设置vip
			if (MyApplication.currentUser.getAge() == null
					|| MyApplication.currentUser.getAge() == 0) {
				// The VIP icon shows only when the user's age value is neither null nor zero.
				vipIcon.setVisibility(View.GONE);
			} else {
				vipIcon.setVisibility(View.VISIBLE);
			}
			if (signBtn != null && signBtn2 != null) {
				// Exactly one of the two sign buttons is visible: the first when
				// showCreateDateDialog returns true, otherwise the second. Both open SignActivity.
				if (showCreateDateDialog()) {
					signBtn.setVisibility(View.VISIBLE);
					signBtn2.setVisibility(View.GONE);
				} else {
					signBtn.setVisibility(View.GONE);
					signBtn2.setVisibility(View.VISIBLE);
				}
			}
		}

		// Badges are redrawn and a fresh balance is requested on every resume; the reply comes
		// back to onSuccess2 as action 111.
		checkDateChange();
		ApiRequests.buildCoinBalanceRequest().send(getSelf(),
				111,Strings.text(""));
	}

	@Override
	protected void onStart() {
		Logger.log(Strings.text(""), Strings.text(""));
		// Shows the guidance overlay while a preference flag is still true, which is the default
		// when the flag is unset. It also requires that the user config is missing or its fans
		// count is not 1.
		if (PrefsStore.getBoolean(Strings.text(""), true)) {
			if (MyApplication.userConfig == null || MyApplication.userConfig.getFansCount() != 1) {
				// 引导弹窗
				showPromoDialog();
			}
		}
		super.onStart();
	}

	private void showPromoDialog() {
		guidanceRl = (RelativeLayout) findViewById(R.id.mine_guidance_rl);
		// The overlay is found lazily here instead of in ensureReceiverRegistered, so guidanceRl
		// stays null unless the overlay was shown.
		guidanceRl.setVisibility(View.VISIBLE);
		// 弹窗点击事件
		guidanceRl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				guidanceRl.setVisibility(View.GONE);
				// Touching anywhere on the overlay hides it and writes false to a preference flag.
				PrefsStore.putBoolean(Strings.text(""), false);
				// Returning true consumes the touch so it does not reach the views under the
				// overlay.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		Logger.log(Strings.text(""), Strings.text(""));
		if (PrefsStore.getBoolean(Strings.text(""), true)) {
			// Writes false only when the layout was actually inflated (initState 0) and the flag
			// read is still true.
			if (initState == 0)
				PrefsStore.putBoolean(Strings.text(""), false);
		}
		super.onDestroy();
	}

	// 设置页面点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every registered row and dispatches on the view id. Ids without
			// a case, such as the identification row, fall to default and do nothing.
			switch (v.getId()) {
			case R.id.user_mine_personal_rl: // 个人详情
				startActivityClearTop(MeHomeActivity.class);
				break;
			case R.id.user_mine_sign_btn:
				startActivity2(SignActivity.class);
				break;
			case R.id.user_mine_sign_btn2:
				startActivity2(SignActivity.class);
				break;
			case R.id.user_mine_gain_fcion_rl: // 获取花豆
				MobclickAgent.onEvent(getSelf(), Strings.text(""));
				startActivityClearTopWithExtra(GainFcionActivity.class, Strings.text(""), Strings.text(""));
				break;
			case R.id.user_mine_vip_Ll: // VIP
				if (Strings.text("").equals(Strings.text(""))) {
					startActivityWithClassAndTwoExtras(VipActivity.class,
								Strings.text(""), MineActivity.class,
							 Strings.text(""), 
							Strings.text(""));
					
				} else {
					MyApplication.homeClass = null;
					startActivityWithExtra(VipActivity.class, Strings.text(""), Strings.text(""));
				}
				
				break;
			case R.id.user_mine_setting_rl: // 设置
				startActivityClearTop(SettingMainActivity.class);
				break;
			case R.id.user_mine_account_setting_rl: // 账户设置
				startActivity2(PersonalDetailsEditorActivity.class);
				break;
			case R.id.user_mine_prepaid_rl: // 预付费
				startActivity2(PrepaidActivity.class);
				break;
			case R.id.user_mine_recharge_Ll: // 充值
				startActivityWithClassExtra(RechargeVoiceActivity.class, Strings.text(""),
						MineActivity.class);
				break;
			case R.id.user_mine_phone_rl: // 手机认证
				// A bound phone leads to CashSetActivity carrying phoneNumber; an unbound one
				// leads to PhoneBoundActivity to bind it.
				if (phoneBound) {
					startActivityWithExtra(CashSetActivity.class,
							Strings.text(""), phoneNumber);
				} else {
					startActivity2(PhoneBoundActivity.class);
				}
				break;
			case R.id.user_mine_contact_rl: // 联系方式
				// Opens a private chat with the service user id from the global user config,
				// converted to a string.
				RongIM.getInstance().startPrivateChat(getSelf(),
						"" + MyApplication.userConfig.getServiceUserId(),
						Strings.text(""));
				break;
			case R.id.user_mine_cloakroom_rl: // 衣柜
				// Clears the partner user and starts an empty goods list before opening
				// PackageActivity, so it opens without an earlier partner or goods. When the
				// config is empty, a toast is shown instead.
				if (!MyApplication.isConfigEmpty()) {
					MobclickAgent.onEvent(getSelf(), Strings.text(""));
					MyApplication.partnerUser = null;
					MyApplication.goodsList = new Vector<>();
					startActivityClearTop(PackageActivity.class);
				}else {
					showToast2(Strings.text(""));
				}
				break;
			case R.id.user_mine_myfriment_rl: // 我的朋友圈
				// Resets the shared page value before opening the follows screen; checkDateChange
				// sums it with the count.
				MyApplication.settings.setPage(0);
				startActivityClearTop(MyFollowsActivity.class);
				break;
			case R.id.user_mine_bookstore_rl: // 书店
				startActivityWithTwoExtras(EmbedHtmlActivity.class,Strings.text(""),
						Strings.text("https://bookstore.example/"), Strings.text("title"),Strings.text(""));
				break;
			case R.id.user_mine_datemanage_rl: // 约会管理
				// Zeroing the index clears the fans badge, since checkDateChange shows it only for
				// an index above 0.
				MyApplication.settings.setIndex(0);
				startActivityClearTop(CreateDateListActivity.class);
				break;
			case R.id.user_mine_exchange_code_rl: // 兑换码
				startActivity2(ExchangeCodeActivity.class);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Created at construction, before onCreate, so onResume and onSuccess2 can always format the
	 * balance with it.
	 */
	Format decimalFormat = new DecimalFormat(Strings.text(""));

	/**
	 * Left empty; the screen refreshes its content in onResume instead.
	 */
	@Override
	public void refreshContent() {
	}

	/**
	 * Redraws the badges from the shared settings. The fans badge shows the index when it is
	 * positive, so an index of 3 displays "3" and an index of 0 hides the badge. The gift badge
	 * follows getOnline.
	 */
	@Override
	public void checkDateChange() {

		if (MyApplication.settings.getIndex() > 0) {
			fansNewsTx.setVisibility(View.VISIBLE);
			fansNewsTx.setText("" + MyApplication.settings.getIndex());
		} else {
			fansNewsTx.setVisibility(View.GONE);
		}

		if (MyApplication.settings.getCount() + MyApplication.settings.getPage() > 0) {
		}

		if (MyApplication.settings.getOnline()) {
			giftNewsTx.setVisibility(View.VISIBLE);
		} else {
			giftNewsTx.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the views, wires them to clickListener and applies visibility from
	 * MyApplication.userConfig. The later visibility steps run after the earlier ones and can
	 * override them.
	 */
	void ensureReceiverRegistered() {
		giftNewsTx = ((TextView) findViewById(R.id.user_mine_gift_news_tx));
		fansNewsTx = ((TextView) findViewById(R.id.user_mine_fans_news_tx));
		nicknameTx = ((TextView) findViewById(R.id.user_mine_nickname_tx));
		cityAgeEducationTx = (TextView) findViewById(R.id.user_mine_city_age_education_tx);
		fcoinTx = ((TextView) findViewById(R.id.user_mine_fcoin_tx));
		// 加载底部导航条
		navViews = new MainBottomBar(getSelf(),
				findViewById(R.id.yh_bottom));
		// 获取花豆
		gainFcionRl = (RelativeLayout) findViewById(R.id.user_mine_gain_fcion_rl);
		gainFcionRl.setOnClickListener(clickListener);
		// 约会管理
		dateManageRl = (RelativeLayout) findViewById(R.id.user_mine_datemanage_rl);
		dateManageRl.setOnClickListener(clickListener);
		// 个人详情
		personalRl = (RelativeLayout) findViewById(R.id.user_mine_personal_rl);
		personalRl.setOnClickListener(clickListener);
		// 设置
		settingRl = (RelativeLayout) findViewById(R.id.user_mine_setting_rl);
		settingRl.setOnClickListener(clickListener);
		// 账户设置
		accountSettingRl = findViewById(R.id.user_mine_account_setting_rl);
		accountSettingRl.setOnClickListener(clickListener);
		// 头像
		headImg = (SimpleDraweeView) findViewById(R.id.user_mine_head_img);
		// 衣柜
		cloakroomRl = (RelativeLayout) findViewById(R.id.user_mine_cloakroom_rl);
		cloakroomRl.setOnClickListener(clickListener);
		// 我的朋友
		myFriendRl = (RelativeLayout) findViewById(R.id.user_mine_myfriment_rl);
		myFriendRl.setOnClickListener(clickListener);
		// 书店
		bookstoreRl = (RelativeLayout) findViewById(R.id.user_mine_bookstore_rl);
		bookstoreRl.setOnClickListener(clickListener);
		// VIP
		vipLl = findViewById(R.id.user_mine_vip_Ll);
		vipLl.setOnClickListener(clickListener);
		// 预付费
		prepaidRl = (RelativeLayout) findViewById(R.id.user_mine_prepaid_rl);
		prepaidRl.setOnClickListener(clickListener);
		// 签到
		signBtn = (TextView) findViewById(R.id.user_mine_sign_btn);
		signBtn2 = (TextView) findViewById(R.id.user_mine_sign_btn2);	
		contactTv =  (TextView) findViewById(R.id.mine_contact_tv);
		signBtn.setOnClickListener(clickListener);
		signBtn2.setOnClickListener(clickListener);
		// 充值
		rechargeLl = findViewById(R.id.user_mine_recharge_Ll);
		rechargeLl.setOnClickListener(clickListener);
		// 身份认证
		identificationLl = findViewById(R.id.user_mine_identification_Ll);
		identificationLl.setOnClickListener(clickListener);
		// 联系方式
		contactRl = findViewById(R.id.user_mine_contact_rl);
		contactRl.setOnClickListener(clickListener);
		// vip
		vipIcon = (ImageView) findViewById(R.id.user_mine_userid_iv_vip);
		
		
		// 兑换码
		exchangeCodeRl = (RelativeLayout) findViewById(R.id.user_mine_exchange_code_rl);
		exchangeCodeRl.setOnClickListener(clickListener);
		
		// VIP users do not see the prepaid, VIP, bookstore or gain-coin rows.
		if(MyApplication.userConfig.isVip()){
			prepaidRl.setVisibility(View.GONE);
			vipLl.setVisibility(View.GONE);
		    bookstoreRl.setVisibility(View.GONE);
			gainFcionRl.setVisibility(View.GONE);
		}
		
		if(null!=MyApplication.userConfig){
			// A fans count of exactly 1 hides date management; onStart also skips the guidance
			// overlay for that value.
			if(MyApplication.userConfig.getFansCount() == 1){
				dateManageRl.setVisibility(View.GONE);
			}
		} 
		
		// The bookstore row ends up hidden whatever the VIP check above decided.
		bookstoreRl.setVisibility(View.GONE);
	
		
				// 是否打开兑换码
		if(null==MyApplication.userConfig || MyApplication.userConfig.getLongitude()!=1){
			// The exchange code row stays visible only when the config exists and its longitude
			// value equals 1.
			exchangeCodeRl.setVisibility(View.GONE);
		} 
		
		// 是否有衣柜
		if(!MyApplication.isConfigEmpty()){
			// Matches the cloakroom click case, which shows a toast instead of opening the page
			// when the config is empty.
			cloakroomRl.setVisibility(View.VISIBLE);
		} else {
			cloakroomRl.setVisibility(View.GONE);
		}

		// 手机号码
		phoneRlTv = (TextView) findViewById(R.id.user_mine_phone_rl_tv);
		phoneRl = (RelativeLayout) findViewById(R.id.user_mine_phone_rl);
		phoneRl.setOnClickListener(clickListener);
		// 手机号绑定状态
		if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("phone")))) {
			phoneBound = true;
			phoneRlTv.setText(Strings.text(""));
		} else {
			phoneRlTv.setText(Strings.text(""));
			phoneBound = false;
		}
		// The contact line is shown only when getContactVisible returns 1, but its text is filled
		// in either case.
		if(MyApplication.userConfig.getContactVisible()==1){		
			contactTv.setVisibility(View.VISIBLE);
		}else{  
			contactTv.setVisibility(View.GONE);
		}
		// The config's contact number is put into a format string.
		contactTv.setText(String.format(Strings.text(""), MyApplication.userConfig.getContactNumber()));
		
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Every key event routed here triggers handleBackPress and is reported as handled.
		handleBackPress();
		return true;
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int action) {
		// The base handler runs first; this method then dispatches on the action code given at
		// send time.
		super.onSuccess2(wrapper, action);

		JSONObject object = wrapper.getJson();

		switch (action) {
		case 111:
			// A zero status field marks success. The balance is then written to the current user's
			// latitude, saved through saveUserData and drawn with the same 1000000 cap as
			// onResume.
			if (object.optInt(Strings.text("")) == 0) {
				Double recent = object.optDouble(Strings.text(""));
				Double max = object.optDouble(Strings.text("balance"));
				// Stops without saving or redrawing when there is no current user.
				if (max == null || MyApplication.currentUser == null)
					break;
				MyApplication.currentUser.setLatitude(max);
				MyApplication.saveUserData();
				if (MyApplication.currentUser.getLatitude() > 1000000) {
					fcoinTx.setText(decimalFormat.format(1000000) + Strings.text(""));
				} else {
					fcoinTx.setText("" + decimalFormat.format(MyApplication.currentUser.getLatitude()));
				}

			}
			break;
		// Action 222 has no effect here even when its status is zero.
		case 222:
			if (object.optInt(Strings.text("")) == 0) {
			}
			break;
		}
	}

	/**
	 * Left empty, so no progress is shown for requests from this screen.
	 */
	@Override
	public void onProgress(int action) {
	}
}
