/*
 * Shows the user's coin count with entry points for signing in, recharging and exchanging coins
 * for phone credit, and runs a once-a-day automatic sign-in. onCreate binds the views, creates the
 * SignDialog and, when checkDateChange finds nothing recorded for today, sends the sign-in request
 * with action 88. onResponse handles that action, fills the dialog through showSignResult and
 * saves today's key in PrefsStore, so later visits the same day skip the request. The coin figure
 * is read from currentUser.getLatitude() throughout.
 */
package cn.pelderix.meetoftuhao.module.find.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.find.dialog.SignDialog;
import cn.pelderix.meetoftuhao.module.find.dialog.TipsDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;
import cn.pelderix.meetoftuhao.utils.ImageLoader;
import frame.util.PrefsStore;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GainFcionActivity extends BaseActivity {

	private LinearLayout backLayout;
	private RelativeLayout signLayout;
	private TextView fcoinText;
	private Button rechargeButton;
	private RelativeLayout exchangeLayout;
	private Sign signInfo;
	private SignDialog signDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen is handed to ActivityNavigator and closed at once.
		// Because finish() is called inside onCreate, onResume does not run, which matters because
		// fcoinText is never bound on this path.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),
					GainFcionActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_find_silver_coin);
			initViews();
			signDialog=new SignDialog(R.style.Dialog,this);
			// The automatic sign-in is sent only for users without a valid profile, and only while
			// no key for today and this user is stored.
			if (checkDateChange() && MyApplication.currentUser != null
					&& !MyApplication.hasValidProfile()) {
				showWaitDialog(Strings.text(""));
				ApiRequests.buildDailySignInRequest().send(getSelf(),
						88);
			}

		}

	}
	/**
	 * Builds a key from today's date in yyyy-MM-dd followed by the user's vipId and compares it
	 * with the stored one. A match means today's sign-in was already handled, so it returns false;
	 * a different or missing stored value returns true. With no logged-in user it returns false.
	 */
	private Boolean checkDateChange(){		
		if(MyApplication.currentUser!=null){
			SimpleDateFormat sdf = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
			String key=sdf.format(new Date())
					+ MyApplication.currentUser.getVipId();
			if(key.equals(PrefsStore.getString(Strings.text("")))){
				return false;
			}
			else{
				return true;
			}
		}else{

			return false;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the coin figure every time the screen returns, so a balance changed while away
		// is shown.
		fcoinText.setText(""
				+ new DecimalFormat(Strings.text(""))
						.format(MyApplication.currentUser.getLatitude()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it instead of the intent that first
		// started the activity.
		setIntent(intent);
	}

	@Override
	public void onResponse(ResponseWrapper w, int action) {
		switch (action) {
		case 88:
			dismissDialog();
			// On result 0, showSignResult fills the dialog views before the dialog is shown. The
			// settings signed flag is then set and today's key is saved, so checkDateChange
			// returns false for the rest of the day.
			if (w.getJson().optInt(Strings.text("")) == 0) {
				signInfo=JsonBeanParser.parseSign(w.getJson());
				showSignResult(signInfo,w.getJson().optString(Strings.text("")));
				signDialog.show();
				if(!MyApplication.settings.isSigned()){
					MyApplication.settings.setSigned(true);
				}
				SimpleDateFormat sdf = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
				String today=sdf.format(new Date());
				PrefsStore.putString(Strings.text(""), today+ MyApplication.currentUser.getVipId());		
			} else if (w.getJson().optInt(Strings.text("")) == 2) {
				SimpleDateFormat sdf = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
				String today=sdf.format(new Date());
				PrefsStore.putString(Strings.text(""),today + MyApplication.currentUser.getVipId());
				
			} else {
				showToast2(w.getJson().optString(Strings.text("")));
			}
			break;
		}
	}

	protected void showSignResult(Sign s, String msg) {
		// The count picks the layout. A count of -1 shows the amount with a name. A count of 0
		// shows the amount alone and credits it. Any other count hides the amount and loads a
		// goods picture from the remark. The amount is cut to an int for display, so 15.7 shows as
		// 15.
		if (s.getCount() == -1) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			signDialog.addedText.setText(((int)s.getAmount())+Strings.text(""));
			signDialog.nameText.setText(s.getName() + "");
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
		} else if (s.getCount() == 0) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.GONE);
			signDialog.addedText.setText(((int)s.getAmount())+Strings.text(""));
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
			// Only a positive amount changes the balance: with 200 coins and an amount of 15,
			// updateBalance gets 215.0, and the text is refreshed at once instead of waiting for
			// onResume.
			if (s.getAmount()>0) {
				MyApplication.updateBalance(null,
						Double.valueOf(MyApplication.currentUser.getLatitude().doubleValue()+s.getAmount()));
				fcoinText.setText(""
						+ new DecimalFormat(Strings.text(""))
								.format(MyApplication.currentUser.getLatitude()));
			}
			if (!MyApplication.hasValidProfile()
					&& !TextUtils.isEmpty(msg)) {
				signDialog.tipsText.setText(msg);
			}

		} else {
			signDialog.addedLayout.setVisibility(View.GONE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			
			signDialog.nameText.setText(s.getName() + "");
			signDialog.coinIcon.setVisibility(View.GONE);
			signDialog.goodsImage.setVisibility(View.VISIBLE);
			new ImageLoader(s
					.getRemark(), null).display(signDialog.goodsImage,300);

		}

	}

	private void initViews() {
		this.backLayout = (LinearLayout) findViewById(R.id.find_gainficon_back_ly);
		backLayout.setOnClickListener(clickListener);

		
		this.signLayout = (RelativeLayout) findViewById(R.id.task_statu_sign);
		signLayout.setOnClickListener(clickListener);
		fcoinText = (TextView) findViewById(R.id.task_fcoin_tv);
		this.rechargeButton = (Button) findViewById(R.id.task_recharge_silver_btn);
		// The recharge button is hidden, and gets no listener, when the user has no valid profile
		// and a loaded userConfig reports school 0; a null userConfig leaves it shown.
		if (!MyApplication.hasValidProfile() && MyApplication.userConfig != null
				&& MyApplication.userConfig.getSchool() == 0) {
			rechargeButton.setVisibility(View.GONE);
		} else {
			rechargeButton.setVisibility(View.VISIBLE);
			rechargeButton.setOnClickListener(clickListener);
		}
		this.exchangeLayout = (RelativeLayout) findViewById(R.id.task_exchange_bill_btn);
		exchangeLayout.setOnClickListener(clickListener);

	}

	/**
	 * Sizes a ListView to the sum of its items' heights plus the dividers between them. measure(0,
	 * 0) passes unspecified specs, so each item takes its own wanted height. For 3 items of 100 px
	 * and a 2 px divider, the height is 300 + 2 × 2 = 304.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View view = listAdapter.getView(i, null, listView);
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_gainficon_back_ly:
				finish();
				break;
			case R.id.task_statu_sign:
				startActivity2(SignActivity.class);
				break;
			case R.id.task_recharge_silver_btn:
				startActivityWithExtra(RechargeVoiceActivity.class, Strings.text("payType"),
						2);
				break;
			case R.id.task_exchange_bill_btn:

				// Exchange requires at least 10000 coins and then a valid profile. Each failed
				// check shows a TipsDialog and returns before ExchangeBillActivity is started.
				if (MyApplication.currentUser.getLatitude()<10000.0) {
					SpannableStringBuilder style=new SpannableStringBuilder(Strings.text("You need 10 thousand coins to exchange them for phone bill"));
					// Colours characters 9 up to 11 of the message; the offsets are fixed numbers,
					// so they must change along with the text.
					style.setSpan(new ForegroundColorSpan(Color.rgb(113, 193, 198)),
							9, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					TipsDialog dialog=new TipsDialog(GainFcionActivity.this);
					dialog.setTip(R.drawable.coin_pop_pic1, style);
					dialog.show();
					return;
				}
				if (!MyApplication.hasValidProfile()) {
					SpannableStringBuilder style=new SpannableStringBuilder(Strings.text("Top up & be a VIP to exchange bill"));
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.subject_color)),
							4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.subject_color)),
							9, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					TipsDialog dialog=new TipsDialog(GainFcionActivity.this);
					dialog.setTip(R.drawable.coin_pop_pic1, style);
					dialog.show();
					return;
				}
				startActivity2(ExchangeBillActivity.class);
				break;
			}
		}
	};
}
