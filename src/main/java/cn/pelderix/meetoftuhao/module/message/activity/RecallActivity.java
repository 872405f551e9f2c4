package cn.pelderix.meetoftuhao.module.message.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.http.model.ResponseWrapper;

import io.rong.imkit.RongIM;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 用户召回触达Activity
 */
public class RecallActivity extends BaseActivity implements View.OnClickListener{

	private SimpleDraweeView				headImage;
	private TextView				nicknameText;
	private TextView				womanAgeText;
	private TextView				manAgeText;
	private TextView				distanceText;
	private TextView				contentText;
	private TextView				closeText;
	private TextView				responseText;
	private LinearLayout			womanLayout;
	private LinearLayout			manLayout;
	private RelativeLayout notificationLayout;
	private RelativeLayout lockLayout;
	private ViewStub				notificationStub;
	private ViewStub				lockStub;
	private ImageView				lockIcon;
	private TextView				lockTitleText;
	private TextView				lockNicknameText;
	private TextView				lockContentText;
	private RelativeLayout 			lockCloseLayout;
	private MediaPlayer             mediaPlayer;
	private Vibrator vibrator;
	private Long                    recallId;
	private String                  messageContent;
	private PersonalHome 			personalHome = new PersonalHome();
	private User 					user;
	private boolean					lockScreenMode;
	private static final String RECALL_KEY = Strings.text("");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取启动Intent参数
		readIntentExtras(getIntent());

		// 实现锁屏后消息提醒模式
		if (this.lockScreenMode) {
			// 允许显示在锁屏界面上
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			// 保持屏幕背景与锁屏界面一致
			Drawable wallpaperDrawable = WallpaperManager.getInstance(RecallActivity.this).getDrawable();
			getWindow().setBackgroundDrawable(wallpaperDrawable);
		} else {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.vibrator = (Vibrator)getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// 触发硬件振动效果
		vibrate();
		// 播放提示音
		playAsset(RECALL_KEY, false, null, null);
		// 获取召回用户信息
		ApiRequests.buildPersonalHomeRequest(recallId).send(getContext(), 111, Strings.text("")+MyApplication.getCurrentVipId());
		

		setContentView(R.layout.yh_message_recall);


		// 初始化视图元素
		bindViews();
	}
	/**
	 * 播放assets中的音频文件
	 */
	private void playAsset(String Key, boolean loop, MediaPlayer.OnCompletionListener listener, MediaPlayer.OnErrorListener error) {
		stopPlayer();
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor asset = getAssets().openFd(Key);
			mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			mediaPlayer.setLooping(loop);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setOnErrorListener(error);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 终止播放流音频
	 */
	private void stopPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * 执行设备振动器:振动0.2s
	 */
	private void vibrate() {
		if (Build.VERSION.SDK_INT >=11){
			if (vibrator.hasVibrator()){
				vibrator.vibrate(200);
			}
		}else{
			vibrator.vibrate(200);
		}
	}
	/**
	 * 停止振动器
	 */
	private void cancelVibrate() {
		if (this.vibrator != null) {
			this.vibrator.cancel();
			this.vibrator = null;
		}
	}
	/**
	 * 读取启动Intent参数
	 */
	private void readIntentExtras(Intent intent ) {
		try {
			recallId = Long.valueOf(intent.getStringExtra(Strings.text("uid")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		messageContent = intent.getStringExtra(Strings.text("content"));
		lockScreenMode = intent.getBooleanExtra(Strings.text("locked"), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 屏幕关闭时唤醒屏幕
		PowerManager pm = (PowerManager)getSystemService(android.content.Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
					getClass().getCanonicalName());
			wl.acquire();
			wl.release();
		}
	}
	/**
	 * 初始化视图元素
	 */
	private void bindViews() {
		if (this.lockScreenMode) {
			lockStub = (ViewStub)findViewById(R.id.yh_message_recall_notification_lock_stub);
			lockStub.inflate();
			lockIcon = (ImageView)findViewById(R.id.message_notification_lock_title_icon_iv);
			lockTitleText = (TextView)findViewById(R.id.message_notification_lock_title_tv);
			lockNicknameText = (TextView)findViewById(R.id.message_notification_lock_nickname_tv);
			lockContentText = (TextView)findViewById(R.id.message_notification_lock_content_tv);
			lockCloseLayout = (RelativeLayout)findViewById(R.id.message_notification_lock_close_rl);
			lockCloseLayout.setOnClickListener(this);
			lockLayout = (RelativeLayout) findViewById(R.id.yh_message_recall_notification_lock);
			lockLayout.setOnClickListener(this);
		} else {
			notificationStub = (ViewStub)findViewById(R.id.yh_message_recall_notification_stub);
			notificationStub.inflate();
			headImage = (SimpleDraweeView)findViewById(R.id.message_notification_head_img);
			nicknameText = (TextView)findViewById(R.id.message_notification_nickname_tv);
			womanAgeText = (TextView)findViewById(R.id.message_notification_woman_age_tx);
			womanLayout = (LinearLayout)findViewById(R.id.message_notification_woman_ly);
			manAgeText = (TextView)findViewById(R.id.message_notification_man_age_tx);
			manLayout = (LinearLayout)findViewById(R.id.message_notification_man_ly);
			distanceText = (TextView)findViewById(R.id.message_notification_distance_tv);
			contentText = (TextView)findViewById(R.id.message_notification_content_tv);
			closeText = (TextView)findViewById(R.id.message_notification_close_tv);
			closeText.setOnClickListener(this);
			responseText = (TextView)findViewById(R.id.message_notification_response_tv);
			responseText.setOnClickListener(this);
			notificationLayout = (RelativeLayout) findViewById(R.id.yh_message_recall_notification);
			notificationLayout.setOnClickListener(this);
		}
	}
	/**
	 * 绑定普通消息提醒视图
	 */
	private void bindNotification (User recall) {

		notificationLayout.setVisibility(View.VISIBLE);

		headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(recall.getHeadImage())));
		nicknameText.setText(recall.getNickname());

		if (recall.getSex() == 0 ) {
			womanLayout.setVisibility(android.view.View.VISIBLE);
			manLayout.setVisibility(android.view.View.GONE);
			womanAgeText.setText(""+recall.getMarriage());
		} else {
			womanLayout.setVisibility(android.view.View.GONE);
			manLayout.setVisibility(android.view.View.VISIBLE);
			manAgeText.setText(""+recall.getMarriage());
		}
		distanceText.setText(CommonUtils.formatNumber(recall.getDistance()/1000.0)+Strings.text(""));
		contentText.setText(messageContent);
	}
	/**
	 * 绑定锁屏提醒视图
	 */
	private void bindLockNotification (User recall) {

		lockLayout.setVisibility(View.VISIBLE);

		lockIcon.setImageResource(getApplicationInfo().icon);

		lockTitleText.setText(getPackageManager().getApplicationLabel(getApplicationInfo()));
		lockNicknameText.setText(recall.getNickname());
		lockContentText.setText(messageContent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.yh_message_recall_notification:
			case R.id.yh_message_recall_notification_lock:
				if(recallId !=null &&user!=null)
				{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri.Builder uriBuilder = Uri.parse(Strings.text("")
							+ getContext().getPackageName()).buildUpon();
					uriBuilder.appendPath(Strings.text(""));

					intent.setData(uriBuilder.build());

					getContext().startActivity(intent);
					RongIM.getInstance().startPrivateChat(getContext(), ""+recallId, user.getNickname());
				}
			case R.id.message_notification_close_tv:
			case R.id.message_notification_lock_close_rl:
				RecallActivity.this.finish();
				break;
			case R.id.message_notification_response_tv:
				if(recallId !=null &&user!=null)
				{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri.Builder uriBuilder = Uri.parse(Strings.text("")
							+ getContext().getPackageName()).buildUpon();
					uriBuilder.appendPath(Strings.text(""));

					intent.setData(uriBuilder.build());

					getContext().startActivity(intent);
					RongIM.getInstance().startPrivateChat(getContext(), ""+recallId, user.getNickname());

				}
				RecallActivity.this.finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onProgress(int id) {
		super.onProgress(id);

		dismissLoading();
		if (id == 111) {
			finish();
		}

	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int id) {
		super.onSuccess2(wrapper, id);

		dismissLoading();
		JSONObject jb = wrapper.getJson();
		final int returnCode = jb.optInt(Strings.text(""));
		switch (id) {
			case 111:
				if(returnCode == 0) {
					personalHome = JsonBeanParser.parsePersonalHome(wrapper.getJson());
					user = personalHome.getUser();

					if (user != null) {
						if (this.lockScreenMode) {
							bindLockNotification(user);
						} else {
							bindNotification(user);
							handler.sendEmptyMessageDelayed(110, 10000);
						}
					} else {
						finish();
					}
				} else {
					finish();
				}

				break;

		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 110:
					finish();
					break;

			}

		}

	};

	@Override  
	public void onBackPressed() {
		if (this.lockScreenMode) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止振动和提示音
		cancelVibrate();
		stopPlayer();
	}

}
