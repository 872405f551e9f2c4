/*
 * Displays a coupon offer parsed from a JSON string kept in preferences under one key, written
 * through saveCouponCache, and lets the user claim or dismiss it. onCreate inflates the layout,
 * binds the views and offsets the window, attaches listeners, then parses the cached coupon; a
 * missing or unparseable entry finishes the activity at once. Claiming sends a request tagged 100,
 * which handleResponse handles under the same flag, and on success it opens the VIP screen.
 * Closing, pressing back and a successful claim each remove the cached entry, so hasCouponCache
 * reports false afterwards.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.Logger;
import frame.util.PrefsStore;

import org.json.JSONObject;

public class GainCouponActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = GainCouponActivity.class.getSimpleName();
	
	private TextView moneyText,messageText;
	private View gainView;
	private ImageView closeImage;
	private JSONObject couponJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_pay_coupon_gain);
		initViews();
		initListeners();
		checkDateChange();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch that reaches the activity itself as consumed without
		// acting on it.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		clearCouponCache();
	}
	
	/**
	 * Named for a date but only loads the coupon: when the stored string is missing or not valid
	 * JSON, the exception is logged, couponJson stays null and the screen finishes instead of
	 * showing empty fields.
	 */
	void checkDateChange(){
		String coupon = readCouponCache();
		try {
			couponJson = new JSONObject(coupon);
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		if(couponJson == null){
			finish();
		}else{
			moneyText.setText(couponJson.optString(Strings.text("")));
			messageText.setText(couponJson.optString(Strings.text("")));
		}
	}
	
	void initViews(){
		moneyText = (TextView)findViewById(R.id.yh_pay_coupon_money);
		gainView = findViewById(R.id.yh_pay_coupon_gain);
		messageText = (TextView)findViewById(R.id.yh_pay_coupon_message);
		closeImage = (ImageView)findViewById(R.id.yh_pay_coupon_close);
		Window window = this.getWindow();  
		WindowManager.LayoutParams wl = window.getAttributes();
		// Both offsets go through CommonUtils.dpToPx with 5 and 19; y is negated, so the window
		// shifts against the positive-y direction for its gravity.
		int x = CommonUtils.dpToPx(this, 5.0f);
		int y = CommonUtils.dpToPx(this, 19.0f);
		wl.x = x;
		wl.y = -y;
		window.setAttributes(wl);
	}
	
	void initListeners(){
		// The claim view gets a ThrottleClickListener built around this activity, and the close
		// image uses the activity directly; onClick below handles both ids.
		gainView.setOnClickListener(new frame.listener.ThrottleClickListener(this));
		closeImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yh_pay_coupon_gain:
			// The wait dialog stays up until handleResponse dismisses it for flag 100; the request
			// pairs an int read from the coupon with the constant 1.
			showWaitDialog(null);
			ApiRequests.buildIntPairRequest(couponJson.optInt(Strings.text("")),1)
					.sendWithTag(this, 100, Strings.text(""));
			break;
		case R.id.yh_pay_coupon_close:
			clearCouponCache();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleResponse(JSONObject json, int code, int flag) {
		switch (flag) {
		case 100:
			dismissDialog();
			if (code == 0) {
				showToast2(Strings.text(""));
				// The cache is cleared before navigating so this offer is not offered again after
				// a successful claim.
				clearCouponCache();
				// Both branches open VipActivity and then this screen finishes; the else branch
				// also resets MyApplication.homeClass to null and passes a single extra instead of
				// two.
				if (Strings.text("").equals(Strings.text(""))) {
					startActivityWithTwoExtras(VipActivity.class, Strings.text(""), MineActivity.class,
							  						Strings.text(""), Strings.text(""));
				} else {
					MyApplication.homeClass = null;
					startActivityWithExtra(VipActivity.class, Strings.text(""), Strings.text(""));
				}
				finish();
			} else {
				// On a nonzero code the dialog is already gone; the server message is shown and
				// the screen stays open so the user can retry or close.
				showToast2(json.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onProgress(int id) {
		super.onProgress(id);
	}
	
	/**
	 * The four cache helpers below pass the same key string, so read, save, check and clear act on
	 * one shared entry.
	 */
	private String readCouponCache(){
		return PrefsStore.getString(Strings.text("coupon"));
	}
	
	public static void saveCouponCache(String coupon){
		PrefsStore.putString(Strings.text("coupon"), coupon);
	}
	
	public static boolean hasCouponCache(){
		return PrefsStore.contains(Strings.text("coupon"));
	}
	
	public static void clearCouponCache(){
		PrefsStore.remove(Strings.text("coupon"));
	}

}
