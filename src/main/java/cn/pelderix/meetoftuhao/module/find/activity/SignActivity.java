/*
 * Shows the daily sign-in screen. onCreate fills the header from the current user and asks for the
 * sign log list, which fills a grid through SignAdapter. When a 442 message reaches handler (which
 * is passed to SignAdapter), the activity records the tapped log, opens a new SignDialog and sends
 * the sign-in request. onSuccess2 tells the two replies apart by the request codes 77 and 88 and
 * fills either the grid or the reward dialog. After either reply it recounts the current streak
 * and the total signed days shown in the header.
 */
package cn.pelderix.meetoftuhao.module.find.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.SignLog;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.find.adapter.SignAdapter;
import cn.pelderix.meetoftuhao.module.find.dialog.SignDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.MyGridView;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;
import frame.image2.ImageCacheLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 签到
 * 
 * @ClassName: SignActivity 
 *
 */
public class SignActivity extends BaseActivity {
	
	/**
	 * Replaced with a new instance on every 442 message; showSign writes into whichever instance
	 * is current.
	 */
	private SignDialog signDialog;
	private MyGridView gridView;
	private ImageView backImage;
	private SignAdapter signGridAdapter;
	private Sign sign;//签到返回的信息
	private SimpleDraweeView avatarImage;
	private TextView nameText;
	private TextView moneyText;
	private TextView dayNumTensText;
	private TextView dayNumOnesText;
	private TextView totalDaysText;
	/**
	 * The log the user tapped, set by handler before the sign-in request is sent, so it is
	 * non-null when the 88 reply marks it signed.
	 */
	private SignLog currentSignLog;
	/**
	 * Backing list shared with signGridAdapter; log replies are appended to it, and the streak
	 * loops in onSuccess2 read it in order from index 0.
	 */
	private Vector<SignLog> signLogs = new Vector<SignLog>();
	public PersonalHome personalHome = new PersonalHome();
	private int selectedPosition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yh_find_sign_main);
		
		signDialog = new SignDialog(R.style.Dialog,SignActivity.this);

		gridView = (MyGridView)findViewById(R.id.find_sign_gridview);
		// A fully transparent selector keeps the grid from drawing a highlight on pressed cells.
		gridView.setSelector(new ColorDrawable(0));
		
		signGridAdapter = new SignAdapter(getSelf(), handler,signLogs);
		
		gridView.setAdapter(signGridAdapter);
		gridView.setFocusable(false);
		showWaitDialog(Strings.decode(""));
		// The code 77 comes back as paramInt in onSuccess2 and selects the log-parsing branch; the
		// wait dialog opened above is closed there.
		ApiRequests.buildSignInfoRequest().send(getSelf(), 77);//请求签到信息
		
		backImage = (ImageView)findViewById(R.id.find_sign_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    });
		
		// personalHome wraps MyApplication.currentUser, whose head image, nickname and latitude
		// fill the header below; the money label shows the latitude after a decoded prefix.
		personalHome.setUser(MyApplication.currentUser);
		avatarImage = (SimpleDraweeView)findViewById(R.id.yh_find_sign_main_dv);
		nameText = (TextView)findViewById(R.id.yh_find_sign_main_tv_name);
		moneyText = (TextView)findViewById(R.id.yh_find_sign_main_tv_money);
		dayNumTensText = (TextView)findViewById(R.id.yh_find_sign_main_tv_daynum1);
		dayNumOnesText = (TextView)findViewById(R.id.yh_find_sign_main_tv_daynum2);
		totalDaysText = (TextView)findViewById(R.id.yh_find_sign_main_numday);
		
	    if (personalHome != null) {
	      avatarImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(personalHome.getUser().getHeadImage())));
	      nameText.setText(personalHome.getUser().getNickname());
	      moneyText.setText(Strings.decode("") + personalHome.getUser().getLatitude());
	    }
	}
	
	/**
	 * Chooses the dialog layout from getCount(): -1 shows the coin icon with the amount in
	 * addedText, 0 shows the coin icon with the amount inside nameText, and any other value hides
	 * the coin and loads getRemark() as an image into goodsImage. Amounts are cast to int, so 5.9
	 * shows as 5.
	 */
	protected void showSign(Sign paramSign) {
		if (paramSign.getCount() == -1) {
			signDialog.addedText.setVisibility(View.VISIBLE);
			signDialog.addedText.setText(((int)paramSign.getAmount()) + Strings.decode(""));
			signDialog.nameText.setText("" + paramSign.getName());
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
		}else if(paramSign.getCount() == 0){
			signDialog.addedText.setVisibility(View.GONE);
			signDialog.nameText.setText(Strings.decode("")+ ((int)paramSign.getAmount())+ Strings.decode(""));
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsImage.setVisibility(View.GONE);
		}else{
			signDialog.coinIcon.setVisibility(View.GONE);
			signDialog.goodsImage.setVisibility(View.VISIBLE);
			ImageCacheLoader loader = new ImageCacheLoader(paramSign.getRemark(),null);
			loader.display(signDialog.goodsImage, 300);
			signDialog.addedText.setVisibility(View.GONE);
			signDialog.nameText.setText("" + paramSign.getName());
		}
	}
	
	/**
	 * Handles message code 442 only; obj must be the tapped SignLog and arg2 its position.
	 */
	private Handler handler = new Handler() {
	    public void handleMessage(Message message) {
	      switch (message.what) {
	      case 442:
	    	  currentSignLog = (SignLog)message.obj;
	    	  selectedPosition = message.arg2;
	    	  // A newly built dialog is not showing yet, so the check below always passes and
	    	  // every 442 message sends a sign-in request.
	    	  signDialog = new SignDialog(R.style.Dialog,SignActivity.this);
	    	  if(!signDialog.isShowing()){
	    		  signDialog.show();
	    		  ApiRequests.buildDailySignInRequest().send(getSelf(), 88);
	    	  }
	    	  break;
	      }
	    }
	};

	@Override
	public void onSuccess2(ResponseWrapper localResponseWrapper,int paramInt) {
		dismissDialog();
		JSONObject object = localResponseWrapper.getJson();
		int errorCode = object.optInt(Strings.decode(""));
		if (errorCode != 0) {
			showToast2("" + object.optString(Strings.decode("")));
			return;
		}
		if(paramInt == 77 &&errorCode == 0){
			Vector<SignLog> list = JsonBeanParser.parseSignLogs(object);
			// Parsed logs are appended to the shared list, not substituted for it, before the
			// adapter is handed the list again.
			signLogs.addAll(list);
			signGridAdapter.setSigns(signLogs);
		}
		if (paramInt == 88 &&errorCode == 0){
			sign = JsonBeanParser.parseSign(object);
			showSign(sign);
			// Only the tapped log is marked signed locally; the grid is redrawn without reloading
			// the logs.
			currentSignLog.setSignState(1);
			signGridAdapter.notifyDataSetChanged();
			showToast2(Strings.decode(""));
			if(localResponseWrapper.getJson().optInt(Strings.decode("")) == 0){
				sign = JsonBeanParser.parseSign(localResponseWrapper.getJson());
				showSign(sign);
				signDialog.show();
				if(!MyApplication.settings.isSigned()){
					MyApplication.settings.setSigned(true);	
				}
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(Strings.decode("yyyy-MM-dd"));
				Date date = new Date();
				String str1 = localSimpleDateFormat.format(date);
				// Both this branch and the code-2 branch store the formatted current date joined
				// with the current user's vipId.
				PrefsStore.putString(Strings.decode(""), str1 + MyApplication.currentUser.getVipId());
			}else if(localResponseWrapper.getJson().optInt(Strings.decode("")) == 2) {
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(Strings.decode("yyyy-MM-dd"));
				Date date = new Date();
				String str1 = localSimpleDateFormat.format(date);
				PrefsStore.putString(Strings.decode(""), str1 + MyApplication.currentUser.getVipId());
			}else{
				showToast2(localResponseWrapper.getJson().optString(Strings.decode("")));
			}
		}
		// count ends as the index of the last log flagged isToday, or 0 if none is.
		int count = 0;
		for(int i = 0;i<signLogs.size();i++){
			if (signLogs.get(i).isToday()){
				count = i;
			}
		}
		int totalDays = 0;
		int day = 0;
		// Walks logs 0 to count: totalDays counts every signed log, and day counts the signed run
		// ending at count, reset by each unsigned log. States 1,1,0,1,1 with today at index 4 give
		// totalDays 4 and day 2.
		for(int i = 0;i< count+1 && i < signLogs.size();i++){
			if(signLogs.get(i).getSignState()==1){
				totalDays++;
				day++;
			}else{
				day = 0;
			}
		}
		
		String strDay = day + "";
		
		// A one-digit streak goes to the ones view with a decoded text in the tens view; two
		// digits split across both views, e.g. 12 shows 1 and 2.
		if(strDay.length() == 1){
			dayNumTensText.setText(Strings.decode(""));
			dayNumOnesText.setText(day + "");
		}else{
			dayNumTensText.setText(strDay.substring(0,1));
			dayNumOnesText.setText(strDay.substring(1,2));
		}
		
		totalDaysText.setText(""+totalDays);
	}
}
