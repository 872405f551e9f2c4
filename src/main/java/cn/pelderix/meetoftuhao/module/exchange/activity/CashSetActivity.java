/*
 * Settings screen for the cash account with return, change-password and phone-binding rows. On
 * every resume the bound-phone row shows the number stored in PrefsStore; a response to task 111
 * can instead switch between that row and a row that opens PhoneBoundActivity. initViews runs in
 * onCreate, before onResume first touches bindPhoneText.
 */
package cn.pelderix.meetoftuhao.module.exchange.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;

import frame.util.PrefsStore;

import org.json.JSONObject;

public class CashSetActivity extends BaseActivity {
	
	private LinearLayout returnLayout;
	private RelativeLayout accountLayout;
	private RelativeLayout passwordLayout;
	private RelativeLayout bindPhoneLayout;
	private RelativeLayout bindPhoneNewLayout;
	private TextView bindPhoneText;
	
	private String bindPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_pay_cash_account_set);
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on each resume so a number bound in PhoneBoundActivity shows on return; the row
		// is made visible whether or not a number is stored.
		bindPhoneText.setText(PrefsStore.getString(Strings.text("phone")));
		bindPhoneLayout.setVisibility(View.VISIBLE);
	}
	
	private void initViews() {
		returnLayout = (LinearLayout) findViewById(R.id.pay_account_set_return_ll);
		returnLayout.setOnClickListener(clickListener);
		accountLayout = (RelativeLayout) findViewById(R.id.pay_account_set_account_rl);
		accountLayout.setOnClickListener(clickListener);
		passwordLayout = (RelativeLayout) findViewById(R.id.pay_account_set_password_rl);
		passwordLayout.setOnClickListener(clickListener);
		bindPhoneLayout = (RelativeLayout) findViewById(R.id.pay_account_bind_phone_rl);
		// Both phone rows start hidden; onResume or handleResponse decides which one shows.
		bindPhoneLayout.setVisibility(View.GONE);
		bindPhoneText = (TextView) findViewById(R.id.pay_account_bind_phone_tx);
		
		bindPhoneNewLayout = (RelativeLayout) findViewById(R.id.pay_bind_phone_new_rl);
		bindPhoneNewLayout.setVisibility(View.GONE);
		bindPhoneNewLayout.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_account_set_return_ll://返回
				
				finish();
				
				break;

			case R.id.pay_account_set_password_rl://修改密码
				
				startActivity2(ChangePasswordActivity.class);
				
				break;
				
			case R.id.pay_bind_phone_new_rl://手机绑定
				
				startActivity2(PhoneBoundActivity.class);
				
				break;
				
			default:
				break;
			}
		}
	}; 
	
	@Override
	public void handleResponse(JSONObject jb, int retCode, int taskCode) {
		super.handleResponse(jb, retCode, taskCode);
		switch (taskCode) {
		case 111:
			
			// The request dialog is dismissed whatever retCode is; the rows only change on retCode
			// 0.
			dismissRequestDialog();
			
			if(retCode == 0){
				
				// A null fallback makes a missing field select the bind-new-phone row rather than
				// showing an empty number.
				bindPhone = jb.optString(Strings.text(""),null);
				
				if(null == bindPhone){
					
					bindPhoneLayout.setVisibility(View.GONE);
					bindPhoneNewLayout.setVisibility(View.VISIBLE);
				}else{
					
					bindPhoneNewLayout.setVisibility(View.GONE);
					bindPhoneLayout.setVisibility(View.VISIBLE);
					bindPhoneText.setText("" + bindPhone);
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
}
