/*
 * Lets the user submit a phone number to trade coins for phone credit. onCreate inflates the
 * layout and binds the views. onClick validates the number and sends the exchange request tagged
 * with action 100, and onResponse uses that tag to react to the server's result code. A wait
 * dialog is shown before sending and dismissed as soon as any response arrives.
 */
package cn.pelderix.meetoftuhao.module.find.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.find.dialog.TipsDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

/**
 * 金币换话费
 */
public class ExchangeBillActivity extends BaseActivity implements View.OnClickListener {

	private TextView backButton;
	private EditText phoneEdit;
	private TextView submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_bill);
		checkDateChange();
	}

	/**
	 * Binds the back button, phone field and submit button, and routes both buttons to onClick; it
	 * must run after setContentView or findViewById finds nothing.
	 */
	private void checkDateChange() {
		backButton = (TextView) findViewById(R.id.exchange_bill_back_btn);

		phoneEdit = (EditText) findViewById(R.id.exchange_bill_phone_et);
		submitButton = (TextView) findViewById(R.id.exchange_bill_submit_btn);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_bill_back_btn:
			finish();
			break;
		case R.id.exchange_bill_submit_btn:
			// The input is trimmed first, so a field holding only spaces counts as empty and never
			// reaches the server.
			String phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast2(Strings.text(""));
				return;
			}
			boolean isPhone = CommonUtils.isEmailAddress(phone);
			if (!isPhone) {
				showToast2(Strings.text(""));
				return;
			}

			showWaitDialog(null);
			ApiRequests.buildExchangeBillRequest(phone)
					.send(getSelf(), 100, Strings.text(""));
			break;

		default:
			break;
		}

	}

	@Override
	public void onResponse(ResponseWrapper w, int action) {
		dismissDialog();
		JSONObject json = w.getJson();
		int result = json.optInt(Strings.text(""));
		switch (action) {
		case 100:
			// Result 0 shows the server message, stores the returned balance and closes the
			// screen. Results 4 and 5 each open a TipsDialog with its own picture and leave the
			// screen open. Any other code just shows the server message.
			switch (result) {
			case 0:
				showToast2(json.optString(Strings.text("")));
				MyApplication.updateBalance(null,
						Double.valueOf(json.optDouble(Strings.text("balance"))));
				finish();
				break;
			case 4:
				TipsDialog dialog=new TipsDialog(this);
				dialog.setTip(R.drawable.coin_pop_pic3, Strings.text(""));
				dialog.show();
				break;
			case 5:
				TipsDialog dialog1=new TipsDialog(this);
				dialog1.setTip(R.drawable.coin_pop_pic2, Strings.text(""));
				dialog1.show();
				break;

			default:
				showToast2(json.optString(Strings.text("")));
				break;
			}
			break;

		default:
			break;
		}
	}
}
