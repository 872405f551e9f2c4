/*
 * Runs a screen where the user's prepaid-bill status is shown, an entry typed into phoneEdit is
 * confirmed and submitted, and VIP packages scroll by in a list. onCreate requests the packages
 * (flag 123) and binds the views; each onResume requests the status (flag 111); confirming the
 * dialog submits the entry (flag 222). Every reply arrives in onSuccess2, which dismisses the wait
 * dialog and then shows the server's message on a nonzero code or updates the views by flag. The
 * scroll timer started for the package list is cancelled in onDestroy.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.PhoneBillNameAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PrepaidActivity extends BaseActivity {
	private LinearLayout aboveLayout,belowLayout,noReceiveLayout,returnLayout;
	private Button billButton,vipButton;
	private ImageView proportionImage;
	private TextView statusText,priceText,timeText,proportionText,detailsText,repeatText;
	private EditText phoneEdit;
	/**
	 * ClipDrawable from proportionImage; its level, from 0 to 10000, sets how much of the image
	 * shows, used as a progress bar in status 3.
	 */
	ClipDrawable proportionDrawable;
	private RelativeLayout proportionLayout;
	/**
	 * Created only when a package reply contains phone bills; onDestroy cancels it so no further
	 * scroll tasks run after the activity is gone.
	 */
	Timer scrollTimer;
	private PromptDialog confirmDialog;
	private String phoneNumber;
	private Vip vip;
	private ListView vipPhoneList;
	private PhoneBillNameAdapter tagAdapter;
	
	/**
	 * Starts at 4, so the first tick moves to index 5, or wraps to 0 when the list has five rows
	 * or fewer.
	 */
	int scrollPosition=4;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid_main);
		checkDateChange();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Status is fetched on every resume, so coming back from a pushed screen refreshes the
		// layout; an open confirm dialog is closed at the same time.
		showWaitDialog("");
		ApiRequests.buildPrepaidStatusRequest().send(getSelf(), 111);
		if(confirmDialog != null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Named for a date but starts the package request and binds every view, routing the clickable
	 * ones through clickListener.
	 */
	private void checkDateChange(){
		showWaitDialog("");
		ApiRequests.buildVipPackagesRequest(1).send(getSelf(), 123);
		returnLayout=(LinearLayout)this.findViewById(R.id.prepaid_return_ll);
		returnLayout.setOnClickListener(clickListener);
		
		aboveLayout=(LinearLayout)this.findViewById(R.id.prepaid_above_ll);
		belowLayout=(LinearLayout)this.findViewById(R.id.prepaid_below_ll);
		belowLayout.setOnClickListener(clickListener);
		noReceiveLayout=(LinearLayout)this.findViewById(R.id.prepaid_noreceive_ll);
		repeatText=(TextView)this.findViewById(R.id.prepaid_repeat_tx);
		
		phoneEdit=(EditText)this.findViewById(R.id.prepaid_phone_et);
		billButton=(Button)this.findViewById(R.id.prepaid_bill_btn);
		billButton.setOnClickListener(clickListener);
		vipButton=(Button)this.findViewById(R.id.prepaid_vip_btn);
		vipButton.setOnClickListener(clickListener);
		
		proportionImage=(ImageView)this.findViewById(R.id.prepaid_proportion_img);
		statusText=(TextView)this.findViewById(R.id.prepaid_status_tx);
		priceText=(TextView)this.findViewById(R.id.prepaid_price_tx);
		timeText=(TextView)this.findViewById(R.id.prepaid_time_tx);
		
		proportionLayout=(RelativeLayout)this.findViewById(R.id.prepaid_proportion_rl);
		proportionText=(TextView)this.findViewById(R.id.prepaid_proportion_tx);
		detailsText=(TextView)this.findViewById(R.id.prepaid_details_tx);
		detailsText.setOnClickListener(clickListener);
		
		// The cast requires the image's drawable to be a ClipDrawable, otherwise it throws
		// ClassCastException during onCreate.
		proportionDrawable=(ClipDrawable)proportionImage.getDrawable();
		vipPhoneList=(ListView)this.findViewById(R.id.vip_phone_lv);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.prepaid_bill_btn:
				// Kept in a field so the confirm listener and the 222 reply use the same value
				// that was checked and confirmed.
				phoneNumber=getInputText(phoneEdit);
				if(TextUtils.isEmpty(phoneNumber)){
					showToast2(Strings.text(""));
				}else if(!CommonUtils.isEmailAddress(phoneNumber)){
					showToast2(Strings.text(""));
				}else{
					// The dialog and its cancel button are built once and reused; the prompt text
					// and confirm listener are replaced on each tap so they carry the latest
					// entry.
					if(confirmDialog == null){
						confirmDialog = new PromptDialog(PrepaidActivity.this,R.style.Dialog);
						confirmDialog.cancelButton.setText(Strings.text(""));
						confirmDialog.confirmButton.setText(Strings.text(""));
						confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
						
					}
					confirmDialog.setPromptText(phoneNumber+Strings.text(""));
					confirmDialog.setConfirmListener(new PromptDialog.ConfirmListener(){
						@Override
						public void onConfirm() {
							showWaitDialog("");
							ApiRequests.buildPrepaidBillRequest(phoneNumber).send(getSelf(), 222);
						}
					});
					confirmDialog.show();
				}
				break;
			case R.id.prepaid_below_ll:
				startActivity2(GainFcionActivity.class);
				break;
			case R.id.prepaid_vip_btn:
				// Without a valid profile VipActivity is opened with extras that include this
				// class; both branches then finish this screen.
				if(MyApplication.hasValidProfile()){
					startActivity2(VipRenewActivity.class);
				}else{
					startActivityWithTwoExtras(VipActivity.class, Strings.text(""), Strings.text(""),
											  	Strings.text(""), PrepaidActivity.class);
				}
				finish();
				break;
			case R.id.prepaid_details_tx:
				startActivity2(EventDetailsActivity.class);
				break;
			case R.id.prepaid_return_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};	

	@Override
	public void onSuccess2(ResponseWrapper resp, int flag) {
		super.onSuccess2(resp, flag);
		JSONObject json=resp.getJson();
		dismissDialog();
		// A nonzero value here means failure for every flag: the server message is shown and none
		// of the flag handling below runs.
		if(json.optInt(Strings.text(""))!=0){
			showToast2(json.optString(Strings.text("")));
		}else{
			switch(flag){
			case 111:
				// The int read here picks the layout: 1 shows both panels with billing enabled, 2
				// and 3 grey out and disable the bill button, 3 also fills the progress bar, and 4
				// and 5 show the not-received panel and VIP button; any other value, including 0
				// when the field is missing, changes nothing.
				if(json.optInt(Strings.text(""))==1){
					aboveLayout.setVisibility(View.VISIBLE);
					belowLayout.setVisibility(View.VISIBLE);
					proportionLayout.setVisibility(View.GONE);
					statusText.setText(Strings.text(""));
					priceText.setText(Strings.text(""));
					timeText.setText(Strings.text("")+json.optString(Strings.text(""))+Strings.text("")+json.optString(Strings.text(""))); 
					if(!json.optString(Strings.text("")).equals(Strings.text(""))){
						phoneEdit.setText(json.optString(Strings.text("")));
					}else{
						phoneEdit.setText("");
					}
					detailsText.setVisibility(View.VISIBLE);
				}else if(json.optInt(Strings.text(""))==2){
					aboveLayout.setVisibility(View.VISIBLE);
					statusText.setText(Strings.text(""));
					priceText.setVisibility(View.GONE);
					timeText.setText(Strings.text("")+json.optString(Strings.text(""))+Strings.text("")+json.optString(Strings.text("")));
					billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
					billButton.setEnabled(false);
					if(!json.optString(Strings.text("")).equals(Strings.text(""))){
						phoneEdit.setText(json.optString(Strings.text("")));
					}else{
						phoneEdit.setText("");
					}
					detailsText.setVisibility(View.VISIBLE);
					
				}else if(json.optInt(Strings.text(""))==3){
					aboveLayout.setVisibility(View.VISIBLE);
					belowLayout.setVisibility(View.VISIBLE);
					statusText.setText(Strings.text(""));
					priceText.setText(Strings.text(""));
					proportionText.setText(json.optInt(Strings.text(""))+Strings.text("")+json.optInt(Strings.text("")));
					timeText.setText(Strings.text("")+json.optString(Strings.text(""))+Strings.text("")+json.optString(Strings.text(""))); 
					// Multiplying before dividing keeps integer precision: first value 3 and
					// second 10 give 30000 / 10 = 3000, which shows 30% of the bar, whereas 3 / 10
					// first would give 0.
					proportionDrawable.setLevel(10000*json.optInt(Strings.text(""))/json.optInt(Strings.text("")));
					billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
					billButton.setEnabled(false);
					if(!json.optString(Strings.text("")).toString().equals(Strings.text(""))){
						phoneEdit.setText(json.optString(Strings.text("")));
					}else{
						phoneEdit.setText("");
					}
					detailsText.setVisibility(View.VISIBLE);
					
				}else if(json.optInt(Strings.text(""))==4){
					noReceiveLayout.setVisibility(View.VISIBLE);
					vipButton.setVisibility(View.VISIBLE);
					detailsText.setVisibility(View.GONE);
				}else if(json.optInt(Strings.text(""))==5){
					noReceiveLayout.setVisibility(View.VISIBLE);
					vipButton.setVisibility(View.VISIBLE);
					detailsText.setVisibility(View.GONE);
				}
			break;
			case 222:
				showToast2(json.optString(Strings.text("")));
				// The submitted entry is saved under a key that ends in the current user id, so
				// each user on the device keeps a separate value; the screen then closes.
				PrefsStore.putString(Strings.text("") + MyApplication.currentUser.getUserId(),  phoneNumber);
				finish();
			break;
			case 123:
				if(json.optInt(Strings.text(""))==0){
					vip=JsonBeanParser.parseVip(json);
					// The adapter and the scroll timer are set up only when the parsed Vip has at
					// least one phone bill.
					if(vip.getPhoneBills()!=null&&vip.getPhoneBills().size()>0){
						tagAdapter = new PhoneBillNameAdapter(getSelf(), vip.getPhoneBills(), handler);
						vipPhoneList.setAdapter(tagAdapter); 
						scrollTimer = new Timer();
						
						// Auto-scrolls the list one row every two seconds, wrapping at the end.
						scrollTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// The TimerTask runs on the timer's own background thread, so the
								// scroll is posted to the UI thread, the only thread allowed to
								// touch the ListView.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										scrollPosition++;
										if(scrollPosition>=vipPhoneList.getCount()){
											scrollPosition=0;
										}
										vipPhoneList.smoothScrollToPosition(scrollPosition);
									}
								});
							}
						}, 0, 2000);
					}
				}else{
					// A failed package reply shows a message taken from the response wrapper and
					// leaves the list empty.
					showToast2(resp.getString3(Strings.text("")));
				}
			}
		
	}
	}
}
