/*
 * Settings screen for a logged-in user. It binds rows for cache cleaning, account, feedback,
 * version check, blacklist and a hidden channel check, and routes their taps through one shared
 * listener. Cache size is measured on a worker thread and handed to the main thread through a
 * Handler as message 1 or 0. A version check goes out as request 113, and its reply in onSuccess2
 * stores whether a newer build exists, refreshes the badge and may open the update dialog. Phone
 * binding is re-read on every resume and decides where the account row leads.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.UpdateAppDialog;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BlackListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheUtils;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.io.File;

import org.json.JSONObject;

//设置页面
public class SettingMainActivity extends BaseActivity{

	private ImageView backImage;// 返回图片
	private RelativeLayout cleaningLayout,accountSettingsLayout,feedbackLayout,versionLayout,blackListLayout;//清理Layout,帐户设置和反馈版本检测
	private TextView versionText,versionPromptText,businessCooperationText,cacheSizeText,phoneBoundText,versionNewsText,versionSummaryText;//版本,版本提示,商务合作,缓存大小,绑定手机账号
	private Button mainButton;// 设置页面的按钮

	private UpdateInfo updateInfo;
	private UpdateAppDialog updateDialog;

	private ImageView phoneBoundImage;
	/**
	 * Set in onResume from the stored phone value. True sends the account row to CashSetActivity,
	 * and false sends it to PhoneBoundActivity.
	 */
	private Boolean hasPhoneBound = false;
	private TextView titleText;//标题
	private String accountParam;
	private View channelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
			// Without a user, the screen is handed to the login-gated navigator and closed before
			// any layout is set, so none of the view fields get assigned.
			if(MyApplication.currentUser == null){
				ActivityNavigator.startActivityIfLoggedIn(getSelf(), SettingMainActivity.class);
				finish();
			}else{
				setContentView(R.layout.yh_setting_mian);
				checkDateChange();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so binding a phone in PhoneBoundActivity shows up on return
		// without recreating the screen. Depends on the views assigned in checkDateChange.
		if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("phone")))) {
			hasPhoneBound = true;
			phoneBoundText.setText(Strings.text(""));
			phoneBoundImage.setImageResource(R.drawable.setting_icon_account);
		}else{
			phoneBoundText.setText(Strings.text(""));
			phoneBoundImage.setImageResource(R.drawable.setting_icon_bind_phone);
			hasPhoneBound = false;
		}
	}
	void checkDateChange(){
		phoneBoundText = (TextView) findViewById(R.id.setting_mian_phone_bound_tx);
		phoneBoundImage = (ImageView) findViewById(R.id.setting_mian_phone_bound_img);
		cacheSizeText = (TextView) findViewById(R.id.setting_main_cacheSize);
		versionNewsText = (TextView) findViewById(R.id.setting_main_version_news_tx);
		blackListLayout = (RelativeLayout) findViewById(R.id.setting_mian_black);
		titleText = (TextView)findViewById(R.id.title);
		blackListLayout.setOnClickListener(clickListener);
		backImage = (ImageView) findViewById(R.id.setting_back_img);
		backImage.setOnClickListener(clickListener);
		cleaningLayout = (RelativeLayout) findViewById(R.id.setting_mian_cleaning_rl);
		cleaningLayout.setOnClickListener(clickListener);
		accountSettingsLayout = (RelativeLayout) findViewById(R.id.setting_mian_accountsettings_rl);
		accountSettingsLayout.setOnClickListener(clickListener);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_main_feedback_rl);
		feedbackLayout.setOnClickListener(clickListener);
		versionSummaryText = (TextView) findViewById(R.id.setting_main_version_sm_tx);
		versionText = (TextView) findViewById(R.id.setting_main_version_tx);
		channelView = findViewById(R.id.setting_main_show_channel_v);
		channelView.setOnClickListener(clickListener);
		// A Thread can be started only once. This start is the first measurement, and later
		// refreshes call cacheThread.run() directly.
		cacheThread.start();
		versionText.setText(""+MyApplication.getInstance2().getVersionName());
		versionPromptText = (TextView) findViewById(R.id.setting_mian_versionp_tx);
		versionLayout = (RelativeLayout)findViewById(R.id.setting_main_version_rl);
		versionLayout.setOnClickListener(clickListener);
		// Prompt text saved by the last version check. It is shown as is and also compared with a
		// marker value to decide whether the new-version badge is visible.
		String newVersionMessage = PrefsStore.getString(Strings.text(""), "");	
		versionPromptText.setText(newVersionMessage);
		if(newVersionMessage.equals(Strings.text(""))){
			versionNewsText.setVisibility(View.VISIBLE);//显示有新版本
		} else {
			versionNewsText.setVisibility(View.GONE);//隐藏有新版本			
		}
		mainButton = (Button)findViewById(R.id.setting_main_btn);
		mainButton.setOnClickListener(clickListener);
		// The business cooperation text is looked up only when the profile check fails.
		if(!MyApplication.hasValidProfile()) {
			//获取商务合作
			String cooperationText = null;		//初始化为空			
			try {
				// && binds tighter than ||, so each side is one closed range. Channel 3061060
				// picks the first text, 3061040 the second, and 3061075 neither, which leaves
				// null. A non-numeric channel throws NumberFormatException and also ends with
				// null, so the cooperation view is not made visible.
				int channelID = Integer.parseInt(Constants.umengChannel);
				if (channelID >= 3061051 && channelID <= 3061070 || channelID >= 3061121 && channelID <= 3061140) {
					cooperationText = Strings.text("");
				}else if (channelID >= 3061031 && channelID <= 3061050 || channelID >= 3061081 && channelID <= 3061100) {
					cooperationText = Strings.text("");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				cooperationText = null;
			}
			if (!TextUtils.isEmpty(cooperationText)) {//商务合作
				businessCooperationText = (TextView) findViewById(R.id.setting_main_business_cooperation_tv);
				businessCooperationText.setVisibility(View.VISIBLE);
				businessCooperationText.setText(cooperationText);
			}
		}
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lastClickTime moves only when a tap comes more than 3000 ms after it, so the
				// window runs from that first tap. Starting at t=0, the next ten taps before
				// t=3000 raise clickCount to 10, and only the tenth shows the channel toast. An
				// eleventh tap raises clickCount to 11 and shows nothing more.
				long currentTime = System.currentTimeMillis();
				if (currentTime- lastClickTime > 3000) {//如果两次点击的时间间隔大于3秒，则两次点击无效
					lastClickTime = currentTime;
					clickCount = 0;
				} else {
					// 如果两次点击的时间间隔在3秒之内，则此次点击生效
					clickCount++;
					if (clickCount == 10) {// 如果连续10次点击生效,即显示渠道号
						Toast.makeText(getSelf(),""+ MyApplication.getChannel(),Toast.LENGTH_LONG).show();

					}
				}
			}
		});
	}
	int clickCount;

	long lastClickTime;
	//删除文件，若为目录则先删除其下的文件
	@Override
	public boolean deleteFile(String path) {
		// Overrides the Context method. For a directory, only its direct entries are deleted
		// before the directory itself, and the contents of subdirectories are left alone. Returns
		// true in every case, including a path that does not exist.
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] tempList = file.list();
				for (int i = 0; i < tempList.length; i++) {
					new File(file,tempList[i]).delete();
				}
			}
			
			file.delete();
		}
		return true;
	}
	//点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_back_img://返回键
				finish();
				break;
			case R.id.setting_mian_cleaning_rl://清理文件
				// The worker clears the cache and then calls cacheThread.run() on this same worker
				// to re-measure. The handler then closes the loading message and shows the new
				// size.
				showLoadingMessage(Strings.text(""));
				new Thread(){
					public void run() {
						CacheUtils.clearCache(SettingMainActivity.this);
						cacheThread.run();
					};
				}.start();
				break;
			case R.id.setting_main_feedback_rl://反馈
				startActivity2(FeedBackActivity.class);
				break;
			case R.id.setting_main_version_rl://版本	
				showWaitDialog(Strings.text(""));
				// Request code 113 ties the reply to the matching case in onSuccess2, and the wait
				// dialog is closed there.
				ApiRequests.buildCheckUpdateRequest(Strings.text("")).send(getSelf(), 113, Strings.text(""));
				break;
			case R.id.setting_main_show_channel_v://显示渠道号验证弹窗
				PassComparisonDialog passComparisonDialog = new PassComparisonDialog(SettingMainActivity.this);
				passComparisonDialog.show();
				break;
			case R.id.setting_mian_accountsettings_rl:
				if (hasPhoneBound) {//已绑定
					startActivityWithExtra(CashSetActivity.class, Strings.text(""),accountParam);
				}else {
					startActivity2(PhoneBoundActivity.class);
				}
				break;
			case R.id.setting_mian_black://黑名单
				startActivityClearTop(BlackListActivity.class);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles messages on the main thread, so only this code writes cacheSizeText. Message 1
	 * carries the size string and shows blank when the string is null. Message 0 means measuring
	 * failed and blanks the field. Both cases close any open dialog, which also ends the cleaning
	 * loading message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {		
			switch(msg.what){
			case 0:
				dismissDialog();
				cacheSizeText.setText("");
				break;
			case 1:
				dismissDialog();
				Object data= msg.obj;
				if(data!=null){
					String resp = (String)data;
					cacheSizeText.setText(resp);
				}else{
					cacheSizeText.setText("");
				}
				break;
			default:
				break;

			}
		};
	};
	private Thread cacheThread = new Thread(){
		public void run() {
			String cacheSize = "";
			try {
				// Any exception while measuring becomes message 0 instead of a size.
				cacheSize = CacheUtils.getCacheSize(SettingMainActivity.this);
				handler.obtainMessage(1, cacheSize).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(0).sendToTarget();
				
			}			
			
		};
	};
	@Override
	public void onSuccess2(ResponseWrapper responseBody, int requestCode) {
		JSONObject json = responseBody.getJson();
		switch (requestCode) {
		case 113:
			dismissDialog();
			// A zero status field marks success. Any other value shows the server's message
			// instead.
			if (0 == json.optInt(Strings.text(""))) {
				updateInfo = JsonBeanParser.parseUpdateInfo(responseBody.getJson());
				Logger.log(Strings.text(""), updateInfo.getUrl() + Strings.text("") + MyApplication.getInstance2().getVersionCode());
				// The value from getUrl is parsed as an integer and compared with the installed
				// version code. For example, 25 against 24 counts as newer. A non-numeric value
				// throws NumberFormatException here.
				if (Integer.valueOf(updateInfo.getUrl()) > MyApplication
						.getInstance2().getVersionCode()) {// 检测新版本
					PrefsStore.putString(Strings.text(""),Strings.text(""));
					showUpdateDialog();
				} else {
					PrefsStore.putString(Strings.text(""),Strings.text(""));
				}
				// Reads back the value just stored, so the prompt and badge follow the same rule
				// as in checkDateChange.
				String newVersionMessage = PrefsStore.getString(Strings.text(""), "");				
				versionPromptText.setText(newVersionMessage);
				if (newVersionMessage.equals(Strings.text(""))) {
					versionNewsText.setVisibility(View.VISIBLE);
				} else {					
					versionNewsText.setVisibility(View.GONE);
				}
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}
	}
	//显示更新弹窗
	void showUpdateDialog(){
		// The dialog body text comes from getVersion of the parsed reply.
		updateDialog = new UpdateAppDialog( getSelf(), R.style.Dialog);
		updateDialog.contentText.setText(updateInfo.getVersion());
		updateDialog.titleText.setText(Strings.text(""));
		updateDialog.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a forced update, the left button restarts into the loading flow before
				// closing. Otherwise it only closes.
				if (updateInfo.getForceUpdate()) {
					MyApplication.restartToLoading(getSelf());
					updateDialog.dismiss();
				} else {
					updateDialog.dismiss();
				}
			}
		});
		updateDialog.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri;
				try {
					// getContent is used as the target address. A parse or launch failure is
					// ignored, and the dialog still closes.
					uri = Uri.parse(updateInfo.getContent());
					Intent it = new Intent(Strings.text(""), uri);
					startActivity(it);
				} catch (Exception e) {
				}			
				updateDialog.dismiss();
			}
		});		
			// Returning the force flag consumes every key, Back included, while an update is
			// forced. The dialog can then be left only through its buttons.
			updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//return true屏蔽back键
					return updateInfo.getForceUpdate();
				}
			});
			
		updateDialog.show();
	}
}
