/*
 * Runs the full-screen one-to-one voice call screen for calls this user receives and calls this
 * user places, chosen by the call mode in the starting Intent. Setup goes through SignalingService
 * invitations and a server charge and acknowledge round trip, then joins an RtcEngine channel with
 * a token signed on the device. RTC and signaling callbacks arrive on other threads and are moved
 * to the UI thread with runOnUiThread. One ZTimer handler runs all button actions, the one-second
 * ring and talk ticks posted by a java.util.Timer, and delayed closes, and they all share the
 * activity's call-state flags. Server replies come back through onSuccess2, keyed by request code,
 * and a popup lets the user buy presents during the call from the same balance that caps the call
 * length.
 */
package cn.pelderix.meetoftuhao.module.agoracall.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.signature.SignatureBuilder;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.agoracall.control.SignalingEventBridge;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.RechargeDiamondDialog;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.JsonBuilder;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;
import frame.listener.ThrottleClickListener;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSingleCallActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SignalingEventBridge.EventListener {

	/**
	 * Asset path of the ring sound that onCreate plays in a loop through playAsset; it keeps
	 * playing until stopMusic runs.
	 */
	private final static String ringtoneAsset = Strings.text("");

	private final static String ringbackAsset = Strings.text("");

	/**
	 * Intent extra holding the call mode. handleIntent reads it with a default of -1, and any
	 * value other than ACTION_INCOMING_CALL or ACTION_OUTGOING_CALL leaves the screen with no call
	 * data set up.
	 */
	public final static String callModeExtra = Strings.text("callMode");

	private final static String logTag = ChatSingleCallActivity.class
			.getSimpleName();

	/**
	 * Both permissions are needed before joining a channel. ensurePermission requests this whole
	 * array whichever single permission it was given, so one prompt covers both.
	 */
	private final static String[] permissions = new String[] {
			android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS };

	// 来电
	private static final int ACTION_INCOMING_CALL = 1001;
	// 去电
	private static final int ACTION_OUTGOING_CALL = 1002;

	// 数据
	private User peerUser;
	/**
	 * Channel and invitation data for a placed call. It comes from the Intent or the charge reply
	 * (code 331), and it is also replaced by the status parsed from any call-state report reply
	 * (code 110).
	 */
	private Agora agoraInfo;

	/**
	 * Only one player exists at a time, because playAsset stops and releases the previous one
	 * before creating another.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Fires every second on a background thread. Its task only posts MSG_RING or MSG_TICK, so all
	 * view work happens on the UI thread in ZTimer.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Wall-clock start of the current timer. MSG_RING uses it to measure how long ringing has
	 * lasted.
	 */
	private long startTime;
	private long lastTick;
	/**
	 * Created only when the device was locked as the screen resumed; finish() re-enables the
	 * keyguard and clears it.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	private Vibrator vibrator;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Longest affordable talk time in seconds: the integer part of getLatitude() divided by the
	 * voice call price, times 60. With 25 and a price of 10 that is (int) 2.5 * 60 = 120 seconds.
	 */
	private int maxCallSeconds;
	/**
	 * Icon for the hang-up button while it is disabled during the opening ring countdown;
	 * dropDrawable is shown once hanging up is allowed. bindViews gives both icons bounds, which
	 * setCompoundDrawables needs in order to draw them.
	 */
	private Drawable dropDrawableNormal;
	private Drawable dropDrawable;

	// 通话相关
	private int callMode;

	/**
	 * Channel name and invitation id of the current call. They are used in every accept, refuse
	 * and end request, and to ignore signaling events for other channels.
	 */
	private String channelId;
	private String inviteId;

	/**
	 * Built lazily when the presents list first arrives (code 501) and reused after that; it stays
	 * null until then.
	 */
	private PopupWindow presentPopup;
	private Present selectedPresent;
	private PresentAdapter presentAdapter;

	/**
	 * Created only by createRtcEngine just before a join and destroyed in onDestroy. Until it
	 * exists, the mute and speaker toggles skip the engine.
	 */
	private RtcEngine rtcEngine;

	// 主界面
	private SimpleDraweeView headerImage;
	private TextView nickNameView;
	private TextView remindInfoView;
	private TextView timeView;
	private TextView incomingTipsView;

	private ImageView muteImage;
	private RelativeLayout muteLayout;

	private TextView hangUpView;

	private ImageView handFreeImage;
	private RelativeLayout handFreeLayout;

	private RelativeLayout incomingLayout;
	private TextView connectedTipsView;
	private TextView answerView;
	private TextView refuseView;

	private RelativeLayout connectedLayout;

	// 礼物
	private ImageView presentImage;
	private ListView presentListView;
	/**
	 * Cached vertical offset used to show the presents popup above its icon; 0 means it has not
	 * been measured yet.
	 */
	private int coinPriceCount;
	/**
	 * Presents sent during this call, one map per entry. An entry is added when the present
	 * message is delivered, and presentListAdapter shows the list.
	 */
	private List<Map<String, String>> presentList = new LinkedList<Map<String, String>>();
	/**
	 * Binds each map's two values to the item's text view and image view. It uses the application
	 * context because the activity's own context is not attached yet while fields are initialized.
	 */
	private SimpleAdapter presentListAdapter = new SimpleAdapter(
			MyApplication.getInstance2(), presentList,
			R.layout.jm_conversation_present_list_item, new String[] {
					Strings.text(""), Strings.text("") }, new int[] {
					R.id.jm_conversation_present_list_item_text,
					R.id.jm_conversation_present_list_item_img });
	{
		// This initializer block runs after the field above is assigned, so the adapter already
		// exists here.
		presentListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
										String textRepresentation) {
				if (view instanceof TextView) {
					((TextView) view).setText(textRepresentation);
				}
				if (view instanceof SimpleDraweeView) {
					((SimpleDraweeView) view).setImageURI(Uri
							.parse(textRepresentation));
				}
				// Returning true tells SimpleAdapter that the view is already bound, so its
				// default binding is skipped for both the text and the image.
				return true;
			}
		});
	}

	/**
	 * Current mute and speaker states; each toggle flips one of them. muted is applied to the
	 * engine again as soon as the channel is joined, so a mute chosen earlier still takes effect.
	 */
	private boolean muted = false;
	private boolean speakerOn = false;

	/**
	 * Set when the RTC channel is joined and never cleared. It decides whether hanging up ends an
	 * invitation or leaves a live channel.
	 */
	private boolean channelJoined = false;
	/**
	 * One-shot guard, read and set through checkAndMarkRefused, so that some end-of-call toasts
	 * and reports happen only once.
	 */
	private boolean refusedOnce = false;

	/**
	 * Set by hangupWithReason. If a join or an answer completes after it is set, the call is
	 * dropped instead of connected.
	 */
	private boolean cancelledByPeer = false;
	/**
	 * True when this side ended the call. Reports then carry a duration of 0, and onLeaveChannel
	 * inserts no call record.
	 */
	private boolean selfHungUp = false;
	/**
	 * Set in onLeaveChannel. After that, engine errors do not report a final state again, and
	 * hangupWithReason closes the screen instead of leaving the channel.
	 */
	private boolean channelLeft = false;
	private boolean minDurationReached = false;
	private boolean permissionDenied = false;

	/**
	 * Seconds of ringing allowed, counted from startTime, before MSG_RING ends or refuses the
	 * invitation.
	 */
	private int ringTimeoutSeconds = 30;
	/**
	 * For a placed call, true when the Intent flags it as incoming. In that case answering charges
	 * first (MSG_ANSWER), and refusing ends the invitation rather than refusing it.
	 */
	private boolean isIncoming = false;
	/**
	 * Talk seconds counted by MSG_TICK; stopTimer resets it to 0.
	 */
	private int elapsedSeconds = 0;
	/**
	 * Ticks of low-balance warning left before the call is ended; onResume can reset it to 60.
	 */
	private int tipCountdown = 60;
	/**
	 * Copy of elapsedSeconds after each tick, used for billing, reports and the user-count check
	 * in onRtcStats.
	 */
	private int connectedSeconds = 0;
	/**
	 * 1 when the placed call is flagged incoming, otherwise 0. It is sent as the direction of
	 * every state report and as the second argument to chargeForCall.
	 */
	private int callSource = 0;
	/**
	 * True while a placed call waits for the other side. During that time the first ringCountdown
	 * ring ticks keep hang-up disabled.
	 */
	private boolean waitingForPeer = false;
	/**
	 * Ring ticks left during which hang-up stays disabled; MSG_RING lowers it by one per tick
	 * while waitingForPeer.
	 */
	private int ringCountdown = 10;
	/**
	 * 1 unless the app configuration is empty. The presents reply (code 501) overwrites it, and
	 * startAgoraCall puts it into the invitation details.
	 */
	private int pricingMode = !MyApplication.isConfigEmpty() ? 1 : 0;

	/**
	 * RtcEngine callbacks run off the UI thread. Each one that touches state posts a Runnable with
	 * runOnUiThread, and that Runnable returns early if the activity is finishing, so late
	 * callbacks change nothing.
	 */
	private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

		// Marks the channel joined, tells signaling, and applies any mute chosen before joining.
		// It then drops the call if the peer already hung up; otherwise it switches to the talking
		// layout and starts the one-second talk timer.
		@Override
		public void onJoinChannelSuccess(final String channel, int uid, int elapsed) {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					channelJoined = true;
					SignalingService.instance.channelJoin(channel);
					rtcEngine.muteLocalAudioStream(muted);
					if (cancelledByPeer) {
						Logger.log(Strings.text(""),
								Strings.text(""));
						selfHungUp = true;
						hangupWithReason(null);
						return;
					}

					if (callMode == ACTION_INCOMING_CALL) {
						EventHelper.logEventUpperJ();
					} else if (callMode == ACTION_OUTGOING_CALL) {
						if (isIncoming) {
							EventHelper.logEventUpperG();
						} else {
							EventHelper.logEventUpperD();
						}
					}
					Logger.log(Strings.text(""),
							Strings.text(""));
					showCallingLayout();
					startTimer(true);
					// Clears ring ticks already queued by the earlier timer, so they cannot change
					// the talking screen after it is shown.
					uiHandler.removeMessages(ZTimer.MSG_RING);
					reportCallState(2, 2, System.currentTimeMillis(), 0, callSource);
				}
			});
		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
		}

		// On any engine error, reports the final state unless onLeaveChannel already did, then
		// closes the screen. The report carries the counted talk seconds only when this side did
		// not hang up.
		@Override
		public void onError(final int err) {
			Logger.log(Strings.text(""), Strings.text("") + err);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					if (!channelLeft) {
						reportCallState(2, 4, System.currentTimeMillis(), !selfHungUp ?
								connectedSeconds : 0, callSource);
					}
					hangUpView.setEnabled(true);
					exitCall();
				}
			});

		}

		// Stops the talk timer and, when this side did not hang up, sets a stored flag, inserts a
		// local call record with the formatted total duration and reports that duration. After a
		// self hang-up the report carries 0 seconds.
		@Override
		public void onLeaveChannel(final IRtcEngineEventHandler.RtcStats stats) {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					SignalingService.instance.channelLeave(channelId);
					channelLeft = true;
					stopTimer();
					if (!selfHungUp) {
						PrefsStore.putBoolean(Strings.text(""), true);
						insertCallRecord(Strings.text(""), TextMessage
								.obtain(Strings.text("")
								+ formatDuration((long) stats.totalDuration)), peerUser.getUserId()
								+ "", peerUser.getUserId() + "");
						reportCallState(2, 4, System.currentTimeMillis(), stats.totalDuration, callSource);
					} else {
						reportCallState(2, 4, System.currentTimeMillis(), 0, callSource);
					}
				}
			});
		}

		@Override
		public void onUserJoined(final int uid, int elapsed) {
			Logger.log(Strings.text(""), Strings.text(""));
		}

		// Only reason code 1 ends the invitation; other reasons are just logged.
		@Override
		public void onUserOffline(final int uid, final int reason) {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					if (reason == 1) {
						endCall();
					}
				}
			});
		}

		@Override
		public void onUserMuteAudio(final int uid, final boolean muted) {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
				}
			});
		}

		// Each stats callback reports the state again. After more than 10 talk seconds, a user
		// count other than 2 ends the call, unless a refusal was already marked.
		@Override
		public void onRtcStats(final IRtcEngineEventHandler.RtcStats stats) {
			Logger.log(Strings.text(""), Strings.text("")
					+ stats.users);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					reportCallState(1, 2, System.currentTimeMillis(), 0, callSource);
					if (connectedSeconds > 10 && stats.users != 2
							&& !refusedOnce) {
						endCall();
					}
				}
			});
		}

		@Override
		public void onAudioRouteChanged(final int routing) {
			Logger.log(Strings.text(""),
					Strings.text("") + routing);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
				}
			});
		}

		// An interrupted connection ends the invitation after a toast. A lost connection, below,
		// only leaves the channel, and the engine then calls onLeaveChannel.
		@Override
		public void onConnectionInterrupted() {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					showToast2(Strings.text(""));
					endCall();
				}
			});

		}

		@Override
		public void onConnectionLost() {
			Logger.log(Strings.text(""), Strings.text(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					leaveAgoraChannel();
				}
			});
		}
	};

	/**
	 * Posts a call-state report with request code 110, so the reply to every report is handled by
	 * case 110 of onSuccess2. Purpose 2 with state 4 is the report sent when a call ends, and it
	 * also logs its duration.
	 */
	private void reportCallState(int purpose, int state,
								 long timestamp, int duration, int direction) {
		if (purpose == 2 && state == 4) {
			Logger.log(Strings.text(""), Strings.text("")
					+ duration);
		}
		ApiRequests.reportCallStatus(purpose, state, timestamp, duration,
				direction).post(getActivity(), 110, Strings.text(""));
	}

	/**
	 * Asks signaling to end the current invitation. A placed call uses agoraInfo's channel name
	 * and invitation id; a received call uses channelId and inviteId. For a placed call without
	 * agoraInfo, or for an unknown mode, nothing is sent, and this method never closes the screen
	 * itself.
	 */
	private void endCall() {
		if (callMode == ACTION_OUTGOING_CALL
				&& agoraInfo != null) {
			SignalingService.instance.channelInviteEnd(
					agoraInfo.getChannelName(), agoraInfo.getChannel(),
					0);
		} else if (callMode == ACTION_INCOMING_CALL) {
			SignalingService.instance.channelInviteEnd(channelId,
					inviteId, 0);
		}
	}

	// 时长格式化
	public String formatDuration(long value) {

		// Splits seconds into days, hours, minutes and seconds by subtracting the larger units.
		// 3725 gives 0 days, 1 hour, 62 - 60 = 2 minutes and 5 seconds, shown as 01:02:05. Below
		// one hour only minutes and seconds are shown, so 125 gives 02:05. A day prefix is added
		// for exactly one day and a different one for more than one.
		long days = (Math.round(value) / 86400);
		long hours = (Math.round(value) / 3600) - 24 * days;
		long minutes = (Math.round(value) / 60) - 24 * 60 * days - 60 * hours;
		long seconds = Math.round(value) % 60;

		String prefix = "";

		if (days == 1) {
			prefix = String.format(Strings.text(""), days);
		}

		if (days > 1) {
			prefix = String
					.format(Strings.text(""), days);
		}

		if (hours < 1) {
			return prefix
					+ String.format(Strings.text("%02d:%02d"), minutes, seconds);
		}

		return prefix
				+ String.format(Strings.text("%02d:%02d:%02d"), hours, minutes, seconds);
	}

	// 处理入口 Intent
	private void handleIntent(Intent intent) {
		// Every branch below depends on the call mode. This method runs after bindViews because it
		// updates views, and after the vibrator is fetched because it may start vibrating.
		callMode = intent.getIntExtra(callModeExtra, -1);
		Logger.log(Strings.text(""), Strings.text(""));
		switch (callMode) {
			case ACTION_INCOMING_CALL: // 来电

				channelId = intent.getStringExtra(Strings.text(""));// 频道号
				inviteId = intent.getStringExtra(Strings.text(""));
				try {
					peerUser = JsonBeanParser.parseUser(new JSONObject(
							intent.getStringExtra(Strings.text(""))));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				startVibration();

				reportCallState(1, 2, System.currentTimeMillis(),
						0, callSource);
				// Only call type 1 shows the answer and refuse buttons with the caller's details;
				// other types leave the layout as inflated.
				switch (peerUser.getCallType()) {
					case 1:
						EventHelper.logEventUpperI();
						showConnectedLayout();
						bindUser(peerUser);
						break;
				}
				break;
			// A placed call takes the peer from a serialized User, and callSource follows the
			// incoming flag. If the call is flagged incoming, the phone vibrates and the screen
			// shows answer and refuse. Otherwise it shows the waiting layout, takes the channel
			// data from the agora extra, reports state 1 and asks signaling whether the peer is
			// online.
			case ACTION_OUTGOING_CALL: // 去电显示loading
				peerUser = (User) intent.getSerializableExtra(Strings.text("user"));
				isIncoming = intent.getBooleanExtra(
						Strings.text("incoming"), false);
				callSource = isIncoming ? 1 : 0;
				if (peerUser != null) {
					switch (peerUser.getCallType()) {
						case 1:
							bindUser(peerUser);
							if (isIncoming) {
								EventHelper.logEventUpperE();
								startVibration();
								showConnectedLayout();
							} else {
								EventHelper.logEventUpperC();
								showIncomingLayout();
								waitingForPeer = true;
								agoraInfo = (Agora) intent
										.getSerializableExtra(Strings.text("agora"));
								channelId = agoraInfo.getChannelName();
								inviteId = agoraInfo.getChannel();
								reportCallState(2, 1,
										System.currentTimeMillis(), 0, callSource);
								// 查询对方是否在线
								SignalingService.instance
										.queryUserStatus(agoraInfo.getChannel());
							}
							break;
					}
				}
			default :
				break;
		}
	}

	// 加入频道
	private void joinAgoraChannel(String channel) {
		// An empty channel name is ignored. rtcEngine must already exist, so callers run
		// createRtcEngine first.
		if (TextUtils.isEmpty(channel))
			return;
		String token = "";
		try {
			// 实现动态token计算
			int ts = (int) (System.currentTimeMillis() / 1000);
			// The token is signed on the device from the app id and key, the channel, the current
			// Unix time in seconds and a random number.
			int r = new Random().nextInt();
			token = SignatureBuilder.sign(Constants.agoraAppId,
					Constants.agoraSignKey, channel, ts, r,
					0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If signing threw an exception or produced an empty token, the invitation is ended
		// instead of joining. Uid 0 lets the engine assign one.
		if (!TextUtils.isEmpty(token)) {
			rtcEngine.joinChannel(token, channel, "", 0);
		} else {
			endCall();
		}
	}

	// 离开频道
	private void leaveAgoraChannel() {
		if (rtcEngine != null) {
			rtcEngine.leaveChannel();
		}
	}

	// 检查权限
	public boolean ensurePermission(String permission, int requestCode) {
		Logger.log(Strings.text(""), Strings.text("")
				+ permission + " " + requestCode);
		// Returns true only when the permission is already granted. Otherwise it requests the
		// permissions and returns false, and the call flow continues in
		// onRequestPermissionsResult. Callers chain two checks with &&, so the second one runs
		// only after the first passes.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Counts as granted only when every result is granted; an empty result array leaves it
		// true.
		boolean granted = true;
		for (int result : grantResults) {
			granted = (result == PackageManager.PERMISSION_GRANTED);
			if (!granted)
				break;
		}

		if (granted) {
			// After a grant, a received call joins and accepts. A placed call sends its
			// invitation, unless onTimeout set permissionDenied; in that case it joins channelId,
			// as onTimeout does.
			if (callMode == ACTION_INCOMING_CALL) {
				joinAgoraChannel(channelId);
				SignalingService.instance.channelInviteAccept(channelId,
						inviteId, 0, "");
			} else if (callMode == ACTION_OUTGOING_CALL) {
				if (!permissionDenied) {
					if (peerUser != null && agoraInfo != null) {
						startAgoraCall(peerUser, agoraInfo);
					}
				} else {
					joinAgoraChannel(channelId);
				}
			}
		} else {
			// A denial ends the invitation only for a received call or for the onTimeout join. A
			// placed call that had not sent its invitation yet stays on this screen.
			if (callMode == ACTION_INCOMING_CALL
					|| (callMode == ACTION_OUTGOING_CALL && permissionDenied)) {
				endCall();
				showToast2(Strings.text(""));
			}
		}
	}

	// 播放媒体
	private void playAsset(String asset, boolean isLooping,
						   MediaPlayer.OnCompletionListener completeListener,
						   MediaPlayer.OnErrorListener errorListener) {
		// Any earlier player is released first. prepare blocks until the asset is ready; if an
		// IOException occurs it is printed and playback does not start.
		stopMusic();
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd(asset);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.setLooping(isLooping);
			mediaPlayer.setOnCompletionListener(completeListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 停止音乐
	private void stopMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 退出页面
	private void exitCall() {
		// finish() also releases the wake and keyguard locks and closes the presents popup. The
		// timer and vibration are stopped here because finish alone does not stop them.
		finish();
		stopTimer();
		stopVibration();
	}

	// 震动
	private void startVibration() {
		// From Honeycomb on, it vibrates only when the device has a vibrator. The pattern {0,
		// 1000, 1000} with repeat index 0 means no delay, 1 s on and 1 s off, repeated until
		// cancel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (vibrator.hasVibrator()) {
				long[] pattern = { 0, 1000, 1000 };
				vibrator.vibrate(pattern, 0);
			}
		} else {
			long[] pattern = {};
			vibrator.vibrate(pattern, 0);
		}
	}

	// 取消震动

	private void stopVibration() {
		// The vibrator is nulled after cancel, so a second call does nothing.
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * Starts a new one-second timer that fires at once, on a background thread. With connected
	 * false it posts MSG_RING ticks; with true it posts MSG_TICK. The previous timer is not
	 * cancelled here, so paths that switch timers call stopTimer or releaseCallResources first.
	 */
	private void startTimer(final boolean connected) {
		startTime = System.currentTimeMillis();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!connected) {
					uiHandler.sendEmptyMessage(ZTimer.MSG_RING);
				} else {
					uiHandler.sendEmptyMessage(ZTimer.MSG_TICK);
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	private void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Resetting elapsedSeconds here means the next talk timer counts from zero.
		elapsedSeconds = 0;
	}

	/**
	 * Stops the ring sound, the timer and the vibration together; used before joining a channel
	 * and when the call is dropped.
	 */
	private void releaseCallResources() {
		stopMusic();
		stopTimer();
		stopVibration();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, the screen goes through the login check and closes. Without a
		// network, it closes after a toast. Only the last branch sets up the call.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getActivity(),
					ChatSingleCallActivity.class);
			finish();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast2(Strings.text(""));
			finish();
		} else {
			setContentView(R.layout.yh_voip_call_video_voice);
			// Keeps the screen on and fetches the vibrator before handleIntent can start
			// vibrating. It also starts the ring sound and the ring timer, and binds the views
			// before handleIntent writes to them.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			vibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
			playAsset(ringtoneAsset, true, null, null);
			startTimer(false);
			bindViews();
			// Registers this activity for signaling events; onDestroy removes it.
			SignalingEventBridge.getInstance().setListener(this);
			handleIntent(getIntent());
			// 价格
			if (CallManager.isUserReady()) {
				// Caps the talk time from the current balance; see maxCallSeconds for a worked
				// value.
				maxCallSeconds = (int) (MyApplication.currentUser.getLatitude() / MyApplication.userConfig
						.getVoiceCallPrice()) * 60;
			}
		}
	}

	// 确认连入
	private void sendCallAck() {
		// Posted with code 332, and only when agoraInfo exists; a successful reply sends the
		// invitation.
		if (agoraInfo != null) {
			ApiRequests.callAck(agoraInfo.getChannel()).post(getActivity(),
					332, Strings.text(""));
		}
	}

	// 计费
	private void chargeForCall(int purpose, int duration) {
		// When signaling is online, posts the charge with code 331, using the peer id, the purpose
		// passed in and the duration passed in. Otherwise it hands the configured command to
		// CallManager.sendCommand instead of charging.
		if (CallManager.isSignalingOnline()) {
			ApiRequests.chargeCall(peerUser.getUserId(), purpose,
					duration).post(getActivity(), 331, Strings.text(""));
		} else {
			CallManager.sendCommand(getActivity(),
					MyApplication.userConfig.getCommand());
		}
	}

	// 实例化引擎
	private void createRtcEngine() {
		// Creates the engine once, bound to rtcEventHandler, and sets channel profile 0.
		if (rtcEngine == null) {
			try {
				rtcEngine = RtcEngine.create(getBaseContext(),
						Constants.agoraAppId, rtcEventHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			rtcEngine.setChannelProfile(0);
		}
	}

	// 呼叫
	private void inviteUser(String channelName, String accountName,
							String details) {
		SignalingService.instance.channelInviteUser2(channelName, accountName,
				details);
	}

	// 确认连接显示
	private void showConnectedLayout() {
		// Shows the answer and refuse layout for a call offered to this user. It hides the talk
		// timer and the presents icon and enables both buttons again.
		incomingLayout.setVisibility(View.INVISIBLE);
		connectedLayout.setVisibility(View.VISIBLE);
		remindInfoView.setText(Strings.text(""));
		remindInfoView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.INVISIBLE);
		presentImage.setVisibility(View.INVISIBLE);
		answerView.setEnabled(true);
		refuseView.setEnabled(true);
	}

	// 去电显示
	private void showIncomingLayout() {
		// Shows the waiting layout while the other side is being called. Mute and speaker are
		// disabled and hidden, and hang-up is disabled with its inactive icon until MSG_RING or
		// the join enables it.
		incomingLayout.setVisibility(View.VISIBLE);
		connectedLayout.setVisibility(View.INVISIBLE);
		muteLayout.setEnabled(false);
		handFreeLayout.setEnabled(false);
		hangUpView.setEnabled(false);
		muteLayout.setVisibility(View.INVISIBLE);
		handFreeLayout.setVisibility(View.INVISIBLE);
		remindInfoView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.INVISIBLE);
		presentImage.setVisibility(View.INVISIBLE);
		hangUpView.setCompoundDrawables(null, dropDrawableNormal, null, null);
	}

	// 通话时显示
	private void showCallingLayout() {
		// Talking layout: the same area as the waiting layout, but with mute, speaker and hang-up
		// enabled and the timer shown. The presents icon appears only for privileged users with a
		// non-empty configuration.
		incomingLayout.setVisibility(View.VISIBLE);
		connectedLayout.setVisibility(View.INVISIBLE);
		muteLayout.setEnabled(true);
		handFreeLayout.setEnabled(true);
		hangUpView.setEnabled(true);
		muteLayout.setVisibility(View.VISIBLE);
		handFreeLayout.setVisibility(View.VISIBLE);
		remindInfoView.setVisibility(View.INVISIBLE);
		timeView.setVisibility(View.VISIBLE);
		presentImage.setVisibility(MyApplication.isPrivileged() && !MyApplication.isConfigEmpty()
				? View.VISIBLE : View.INVISIBLE);
		hangUpView.setCompoundDrawables(null, dropDrawable, null, null);
	}

	/**
	 * The avatar string goes through CommonUtils.sanitizePrefix before it is parsed as a URI.
	 */
	private void bindUser(User user) {
		headerImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(user
				.getAvatar())));
		nickNameView.setText(user.getNickname());
	}

	private void bindViews() {
		headerImage = (SimpleDraweeView) findViewById(R.id.yh_chat_video_voice_call_header_img);
		nickNameView = (TextView) findViewById(R.id.yh_chat_video_voice_call_header_nick_name);
		remindInfoView = (TextView) findViewById(R.id.yh_chat_video_voice_call_remind_info);
		timeView = (TextView) findViewById(R.id.yh_chat_video_voice_call_time);
		incomingTipsView = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_incoming_tips);
		muteImage = (ImageView) findViewById(R.id.yh_chat_voip_call_mute_iv);
		muteLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_call_mute);
		hangUpView = (TextView) findViewById(R.id.yh_chat_voip_call_hang_up);
		handFreeImage = (ImageView) findViewById(R.id.yh_chat_voip_call_hand_free_iv);
		handFreeLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_call_hand_free);
		incomingLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_call_incoming);
		connectedTipsView = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_connected_tips);
		answerView = (TextView) findViewById(R.id.yh_chat_voip_call_answer);
		refuseView = (TextView) findViewById(R.id.yh_chat_voip_call_refuse);
		connectedLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_call_connected);
		presentImage = (ImageView) findViewById(R.id.yh_chat_voip_present);
		presentListView = (ListView) findViewById(R.id.yh_chat_voip_present_list);

		muteLayout.setOnClickListener(new ThrottleClickListener(this, 1000));
		hangUpView.setOnClickListener(new ThrottleClickListener(this, 2000));
		handFreeLayout.setOnClickListener(new ThrottleClickListener(this, 1000));
		answerView.setOnClickListener(new ThrottleClickListener(this, 1000));
		refuseView.setOnClickListener(new ThrottleClickListener(this, 1000));
		incomingTipsView.setOnClickListener(new ThrottleClickListener(this, 500));
		presentImage.setOnClickListener(new ThrottleClickListener(this, 1000));
		presentListView.setAdapter(presentListAdapter);
		dropDrawable = getResources().getDrawable(R.drawable.btn_drop);
		dropDrawableNormal = getResources().getDrawable(R.drawable.btn_drop_normal);
		dropDrawable.setBounds(0, 0, dropDrawable.getMinimumWidth(),
				dropDrawable.getMinimumHeight());
		dropDrawableNormal.setBounds(0, 0, dropDrawableNormal.getMinimumWidth(),
				dropDrawableNormal.getMinimumHeight());
		presentImage.setVisibility(MyApplication.isPrivileged()
				&& !MyApplication.isConfigEmpty() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Every click only posts a message, so all actions run in ZTimer.handleMessage on the UI
		// thread, in the order they arrive. The first two ids belong to the presents popup, which
		// uses this activity as its listener.
		switch (view.getId()) {
			case R.id.jm_conversation_presents_recharge_ll :
				startActivityWithExtra(RechargeVoiceActivity.class,
						Strings.text(""), ChatSingleCallActivity.class);
				break;
			case R.id.jm_conversation_presents_give_btn :
				uiHandler.sendEmptyMessage(ZTimer.MSG_PRESENT_CONFIRM);
				break;
			case R.id.yh_chat_voip_bottom_call_incoming_tips :
				uiHandler.sendEmptyMessage(ZTimer.MSG_RECHARGE);
				break;
			case R.id.yh_chat_voip_call_mute :
				uiHandler.sendEmptyMessage(ZTimer.MSG_MUTE);
				break;
			case R.id.yh_chat_voip_call_hang_up :
				uiHandler.sendEmptyMessage(ZTimer.MSG_HANG_UP);
				break;
			case R.id.yh_chat_voip_call_hand_free :
				uiHandler.sendEmptyMessage(ZTimer.MSG_HF);
				break;
			case R.id.yh_chat_voip_present :
				uiHandler.sendEmptyMessage(ZTimer.MSG_PRESENT_SHOW);
				break;
			case R.id.yh_chat_voip_call_refuse :
				uiHandler.sendEmptyMessage(ZTimer.MSG_REFUSE);
				break;
			case R.id.yh_chat_voip_call_answer :
				uiHandler.sendEmptyMessage(ZTimer.MSG_ANSWER);
				break;
		}
	}

	/**
	 * Only type 2 has a recharge target, which opens RechargeVoiceActivity with payType 1. The
	 * dialog is dismissed in every case.
	 */
	private void showRechargeDialog(final int type) {
		final RechargeDiamondDialog dialog = new RechargeDiamondDialog(getActivity(),
				type);
		dialog.setOnRechargeListener(new RechargeDiamondDialog.OnRechargeListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onRecharge() {
				switch (type) {
					case 2 :
						startActivityWithExtra(
								RechargeVoiceActivity.class,
								Strings.text("payType"),
								Integer.valueOf(1));
						dialog.dismiss();
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake and keyguard locks are requested on each resume, but each is created only once
		// because both are null-checked.
		acquireLocks();

		// When a stored flag is set and the user data is ready, this recomputes the talk cap from
		// the balance, starts the low-balance countdown again at 60 and clears the flag.
		if (PrefsStore.getBoolean(Strings.text(""), false)) {
			if (CallManager.isUserReady()) {
				maxCallSeconds = (int) (MyApplication.currentUser.getLatitude() / MyApplication.userConfig
						.getVoiceCallPrice()) * 60;
				tipCountdown = 60;
				PrefsStore.putBoolean(Strings.text(""), false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posts a notification while the screen is hidden; onDestroy cancels it.
		NotificationHelper.showNotification(this, null, Strings.text(""),
				NotificationHelper.primaryNotifyId, 1);
	}

	@Override
	public void finish() {
		releaseLocks();
		if (presentPopup != null) {
			presentPopup.dismiss();
		}
		super.finish();
	}

	private void acquireLocks() {
		// The wake lock wakes the screen to a dim level and is held until finish. The keyguard is
		// disabled only when the device is locked.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(android.content.Context.POWER_SERVICE))
					.newWakeLock(
							PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.SCREEN_DIM_WAKE_LOCK,
							getClass().getCanonicalName());
			wakeLock.acquire();
		}
		if (keyguardLock == null) {
			KeyguardManager km = (KeyguardManager) getSystemService(android.content.Context.KEYGUARD_SERVICE);
			if (km.inKeyguardRestrictedInputMode()) {
				keyguardLock = km.newKeyguardLock(getClass()
						.getCanonicalName());
				keyguardLock.disableKeyguard();
			}
		}
	}

	private void releaseLocks() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Consuming the back key keeps that key from closing the call screen; all other keys
			// keep their default handling.
			case KeyEvent.KEYCODE_BACK :
				return true;
			default :
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	@Override
	protected void onDestroy() {
		Logger.log(Strings.text(""), Strings.text(""));
		// Destroys the engine and removes the signaling listener before releasing the player, the
		// timer and the vibration.
		RtcEngine.destroy();
		rtcEngine = null;
		SignalingEventBridge.getInstance().setListener(null);
		releaseCallResources();
		NotificationHelper.cancelNotification(this,
				NotificationHelper.primaryNotifyId);
		super.onDestroy();
	}

	// 发送礼物消息
	private void sendCallMessage(int type, String time, final String icons,
								 int is_friend, int touid) {
		// Builds an empty text message to the peer whose extra holds a JSON object of the given
		// fields, and sends it through RongIM. Only after a successful send is the present added
		// to the list shown during the call; send errors are ignored.
		TextMessage mContent = TextMessage.obtain("");
		io.rong.imlib.model.Message mMessage = io.rong.imlib.model.Message.obtain(peerUser.getUserId() + "",
				Conversation.ConversationType.PRIVATE, mContent);
		try {

			JSONObject object = new JSONObject();
			object.put(Strings.text(""),
					Strings.text(""));
			object.put(Strings.text(""), type);
			object.put(Strings.text(""), time);
			object.put(Strings.text(""), icons);
			object.put(Strings.text(""), is_friend);
			object.put(Strings.text(""), touid);
			mContent.setExtra(object.toString());

			mMessage.setContent(mContent);

			RongIM.getInstance().sendMessage(mMessage, null, null,
					new IRongCallback.ISendMessageCallback() {

						@Override
						public void onAttached(io.rong.imlib.model.Message message) {

						}

						@Override
						public void onSuccess(io.rong.imlib.model.Message message) {
							Map<String, String> arrayItem = new HashMap<String, String>();
							arrayItem.put(Strings.text(""),
									Strings.text(""));
							arrayItem.put(Strings.text(""), icons);
							presentList.add(arrayItem);
							presentListAdapter.notifyDataSetChanged();
						}

						@Override
						public void onError(io.rong.imlib.model.Message message,
											RongIMClient.ErrorCode errorCode) {

						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Makes the tapped present the one that MSG_PRESENT_CONFIRM will send.
		selectedPresent = presentAdapter.getPresent(position);
		presentAdapter.selectItem(position);
		presentAdapter.notifyDataSetChanged();
	}

	/**
	 * Requires presentPopup to exist; setupPresentPopup stores the balance view as the content
	 * view's tag.
	 */
	private void updateCoinText() {
		String formattedCoin = CommonUtils
				.formatNumber(remainingCoins());
		((TextView) presentPopup.getContentView().getTag())
				.setText(formattedCoin);
	}

	/**
	 * Balance left after billing the talk so far in whole billing units. With 61 seconds and
	 * 60-second units, ceil(61 / 60) = 2 units are subtracted, each at the voice call price.
	 */
	private double remainingCoins() {
		return MyApplication.currentUser.getLatitude()
				- Math.ceil(connectedSeconds * 1f
				/ MyApplication.userConfig.getBillingSeconds())
				* MyApplication.userConfig.getVoiceCallPrice();
	}

	private void requestPresents(int identity, int code) {
		// Shows a wait dialog that stays up until the reply with the given code closes it.
		showWaitDialog(Strings.text(""));
		ApiRequests.getPresents(identity).post(getActivity(), code, Strings.text(""));
	}

	private void showPresentPopup() {
		// The first tap only requests the presents (code 501); the reply builds the popup and
		// calls this method again. Later taps reset the selection and update the balance text.
		if (presentPopup == null) {
			requestPresents(2, 501);
		} else {
			refreshPresentPopup();
			// The offset is measured only once: popup height plus icon height plus 12 dp. With 300
			// px, 60 px and 24 px for 12 dp it is 384, and showing the popup at -384 below the
			// icon places it above the icon.
			if (coinPriceCount == 0) {
				presentPopup.getContentView().measure(0, 0);
				coinPriceCount = presentPopup.getContentView().getMeasuredHeight()
						+ presentImage.getMeasuredHeight()
						+ CommonUtils.dpToPx(this, 12.0F);
			}
			if (!isFinishing()) {
				presentPopup.showAsDropDown(presentImage, 0, -coinPriceCount);
			}
		}
	}

	private void refreshPresentPopup() {
		updateCoinText();
		selectedPresent = presentAdapter.getPresent(0);
		presentAdapter.selectItem(0);
		presentAdapter.notifyDataSetChanged();
	}

	private void setupPresentPopup(List<Present> presents) {
		// -1 and -2 are match-parent width and wrap-content height.
		presentPopup = new PopupWindow(-1, -2);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.jm_conversation_presents, null);
		HorizontalListView presentsView = (HorizontalListView) contentView
				.findViewById(R.id.jm_conversation_presents_hlv);
		TextView coinView = (TextView) contentView
				.findViewById(R.id.jm_conversation_presents_coin_tv);
		LinearLayout rechargeLayout = (LinearLayout) contentView
				.findViewById(R.id.jm_conversation_presents_recharge_ll);
		Button giveButton = (Button) contentView
				.findViewById(R.id.jm_conversation_presents_give_btn);
		// The first present starts selected, so the list must not be empty; the 501 reply checks
		// that before calling this method.
		selectedPresent = presents.get(0);
		selectedPresent.setSelected(true);
		presentAdapter = new PresentAdapter(this, uiHandler, presents);
		presentsView.setAdapter(presentAdapter);
		presentsView.setDividerWidth(CommonUtils.dpToPx(this, 10.0F));
		presentsView.setOnItemClickListener(this);
		rechargeLayout.setOnClickListener(this);
		giveButton.setOnClickListener(this);
		// 余额文本控件存放在 tag 中，供 updateCoinText 使用
		contentView.setTag(coinView);
		presentPopup.setContentView(contentView);
		// Focusable and outside-touchable with a background drawable, so a tap outside the popup
		// dismisses it.
		presentPopup.setFocusable(true);
		presentPopup.setOutsideTouchable(true);
		presentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onSuccess2(ResponseWrapper response, int code) {

		JSONObject jsonObject = response.getJson();

		// Handles each server reply by request code: 110 state report, 331 charge, 332
		// acknowledge, 120 account, 501 presents list and 502 present sent. Other codes are
		// ignored.
		switch (code) {
			case 110 :
				if (jsonObject.optInt(Strings.text("")) == 0) {
					// A successful report reply replaces agoraInfo with the parsed status. Uid 3,
					// 4 or 5 ends the invitation unless a refusal was already marked, and uid 1 or
					// 5 also refreshes the account data (code 120). A failed reply ends the
					// invitation.
					agoraInfo = JsonBeanParser.parseAgoraStatus(response.getJson());
					int uid = agoraInfo.getUid();
					if (uid == 3 || uid == 4 || uid == 5) {
						if (!checkAndMarkRefused()) {
							endCall();
						}
					}
					if (uid == 1 || uid == 5) {
						ApiRequests.getAccountInfo()
								.post(getActivity(), 120, Strings.text(""));
					}
				} else {
					endCall();
				}
				break;
			// Charge reply. Status 1 starts waiting for the peer with the returned channel data,
			// unless the token equals the channel; in that case a toast is shown and the screen
			// closes after a second. Any other status also closes the screen.
			case 331 :
				if (jsonObject.optInt(Strings.text("")) == 0) {
					if (jsonObject.optInt(Strings.text("status")) == 1) {
						agoraInfo = JsonBeanParser.parseAgora(response
								.getJson());
						if (TextUtils.equals(agoraInfo.getToken(),
								agoraInfo.getChannel())) {
							showToast2(Strings.text(""));
							uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
									1000);
							// This break leaves the whole switch, so the balance update below is
							// skipped in that case.
							break;
						}
						EventHelper.logEventUpperA();
						showIncomingLayout();
						waitingForPeer = true;
						channelId = agoraInfo.getChannelName();
						inviteId = agoraInfo.getChannel();
						reportCallState(2, 1, System.currentTimeMillis(), 0, callSource);
						// 查询对方是否在线
						SignalingService.instance.queryUserStatus(agoraInfo
								.getChannel());
					} else {
						EventHelper.logEventUpperB();
						waitingForPeer = false;
						showToast2(Strings.text(""));
						uiHandler
								.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
					}
					// The balance is updated only when the reply carries that field.
					if (!jsonObject.isNull(Strings.text(""))) {
						double money = jsonObject.optDouble(Strings.text(""));
						MyApplication.updateBalance(null, money);
					}
				} else {
					// A failed charge reports the end state and closes the screen after a second.
					showToast2(Strings.text(""));
					reportCallState(2, 4, System.currentTimeMillis(), 0, callSource);
					uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
				}
				break;
			case 332 :
				// After a successful acknowledge, the invitation is sent once both permissions are
				// held. If they are not held yet, the permission result sends it instead.
				if (jsonObject.optInt(Strings.text("")) == 0
						&& ensurePermission(permissions[0], 7)
						&& ensurePermission(permissions[1], 7)
						&& peerUser != null && agoraInfo != null) {
					startAgoraCall(peerUser, agoraInfo);
				}
				break;
			// Stores both balances from the account reply and recomputes the talk cap.
			case 120 :
				if (jsonObject.optInt(Strings.text("")) == 0) {
					double money = jsonObject.optDouble(Strings.text(""));
					double diamond = jsonObject.optDouble(Strings.text(""));
					MyApplication.updateBalance(Double.valueOf(money),
							Double.valueOf(diamond));
					// 价格重新设置
					if (CallManager.isUserReady()) {
						maxCallSeconds = (int) (MyApplication.currentUser.getLatitude() / MyApplication.userConfig
								.getVoiceCallPrice()) * 60;
					}
				}
				break;
			// When the presents shop is open, pricing mode becomes 1 and a non-empty list builds
			// and shows the popup. When it is closed, pricing mode becomes 0 and the icon is
			// hidden.
			case 501 : // 礼物商店
				dismissDialog();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					if (jsonObject.optBoolean(Strings.text("open"))) {
						pricingMode = 1;

						List<Present> presents = JsonBeanParser
								.parsePresents(jsonObject);
						if (presents != null && presents.size() > 0) {
							setupPresentPopup(presents);
							showPresentPopup();
						}
					} else {
						pricingMode = 0;
						presentImage.setVisibility(View.INVISIBLE);
					}
				} else {
					showToast2(response.getJson().optString(Strings.text("")));
				}
				break;
			// After a present is bought, a chat message describes it, the balance is updated and
			// the talk cap is recomputed. On failure a toast is shown and the selection is
			// cleared.
			case 502 :
				dismissDialog();
				if (jsonObject.optInt(Strings.text("")) == 0) {
					if (selectedPresent != null) {
						sendCallMessage(selectedPresent.getPresentId(),
								selectedPresent.getName(),
								selectedPresent.getIcon(), selectedPresent.getPrice(),
								selectedPresent.getStock());
					}
					double money = jsonObject.optDouble(Strings.text(""));
					MyApplication.updateBalance(null, money);
					if (CallManager.isUserReady()) {
						maxCallSeconds = (int) (MyApplication.currentUser.getLatitude() / MyApplication.userConfig
								.getVoiceCallPrice()) * 60;
					}
				} else {
					showToast2(response.getJson().optString(Strings.text("")));
					selectedPresent = null;
				}
				break;
		}
	}

	/**
	 * Builds the invitation details from both users' profiles, the call type and pricingMode, then
	 * invites the peer on agoraInfo's channel through signaling.
	 */
	private void startAgoraCall(User peerUser, Agora agoraInfo) {
		String details = JsonBuilder
				.buildDetailJson(
						peerUser.getCallType(),
						MyApplication.currentUser.getUserId(),
						MyApplication.currentUser.getNickname(),
						MyApplication.currentUser.getSex(),
						MyApplication.currentUser.getMarriage(),
						MyApplication.currentUser.getAvatar(),
						MyApplication.getStoredStringI(),
						peerUser.getUserId(),
						peerUser.getNickname(),
						peerUser.getSex(),
						peerUser.getMarriage(), peerUser.getAvatar(),
						MyApplication.getStoredStringI(),
						pricingMode);
		inviteUser(agoraInfo.getChannelName(),
				agoraInfo.getChannel(), details);
	}

	/**
	 * Inserts the message into the local private conversation without sending it, with the record
	 * type in its JSON extra. If building the JSON fails, the extra is null.
	 */
	private void insertCallRecord(String recordType, TextMessage message,
								  String targetId, String oppositeId) {
		String extra = null;
		try {
			extra = new JSONObject().put(Strings.text(""), recordType).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.setExtra(extra);
		RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, oppositeId, message, null);
	}

	/**
	 * Created during field initialization, which runs on the UI thread, so the handler runs its
	 * messages on the main looper.
	 */
	private ZTimer uiHandler = new ZTimer();

	/**
	 * Single UI-thread dispatcher. Button messages (101 to 108), ring ticks (444), talk ticks
	 * (555) and delayed closes (666) all share the activity's fields without locking.
	 */
	class ZTimer extends Handler {
		public static final int MSG_MUTE = 101;
		public static final int MSG_HANG_UP = 102;
		public static final int MSG_HF = 103;
		public static final int MSG_REFUSE = 104;
		public static final int MSG_ANSWER = 105;
		public static final int MSG_RECHARGE = 106;
		public static final int MSG_PRESENT_SHOW = 107;
		public static final int MSG_PRESENT_CONFIRM = 108;
		public static final int MSG_TICK = 555;
		public static final int MSG_RING = 444;
		public static final int MSG_FINISH = 666;

		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
				// Each ring tick first updates the hang-up button. It is disabled with a countdown
				// for the first ten ticks of a waiting placed call, and enabled after that and in
				// every other case.
				case MSG_RING :
					long current = System.currentTimeMillis();// 当前时间
					lastTick = current;
					if (waitingForPeer && ringCountdown > 0) {
						hangUpView.setEnabled(false);
						remindInfoView.setText(Strings
								.text("")
								+ ringCountdown--
								+ Strings.text(""));
						hangUpView.setCompoundDrawables(null,
								dropDrawableNormal, null, null);
					} else {
						hangUpView.setEnabled(true);
						remindInfoView.setText(Strings.text(""));
						hangUpView.setCompoundDrawables(null, dropDrawable,
								null, null);
					}
					// Once ringTimeoutSeconds have passed since startTime, a placed call ends its
					// invitation, and a received call refuses it, reports state 3 and closes after
					// a second; otherwise the screen just closes. The check repeats on every later
					// tick while the timer runs.
					if ((lastTick - startTime) / 1000 >= ringTimeoutSeconds) {
						if (callMode == ACTION_OUTGOING_CALL
								&& agoraInfo != null) {
							SignalingService.instance.channelInviteEnd(
									agoraInfo.getChannelName(),
									agoraInfo.getChannel(), 0);
						} else if (callMode == ACTION_INCOMING_CALL
								&& peerUser != null) { // 响铃超时拒绝
							SignalingService.instance.channelInviteRefuse(
									channelId, inviteId, 0, "");
							reportCallState(2, 3,
									System.currentTimeMillis(), 0, callSource);
							showToast2(Strings.text(""));
							uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
									1000);
						} else {
							showToast2(Strings.text(""));
							uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
									1000);
						}
					}
					break;
				// Shows the time before counting this second, so the first tick shows 00:00 and
				// leaves connectedSeconds at 1.
				case MSG_TICK :
					timeView.setText(""
							+ formatDuration(elapsedSeconds++));
					connectedSeconds = elapsedSeconds;

					// Marks the minimum duration as reached after 1 talk second for a placed call
					// and after 3 for a received one.
					if ((callMode == ACTION_OUTGOING_CALL
							&& connectedSeconds == 1)
							|| (callMode == ACTION_INCOMING_CALL && connectedSeconds == 3)) {
						minDurationReached = true;
					}

					// Seconds left, rounded down to whole billing units. With maxCallSeconds 120,
					// 61 seconds elapsed and 60-second units, 59 / 60 * 60 = 0, so the low-balance
					// tip appears; with 59 elapsed the result is 60 and the tip stays hidden.
					int remaining = (maxCallSeconds - elapsedSeconds)
							/ MyApplication.userConfig.getBillingSeconds()
							* MyApplication.userConfig.getBillingSeconds();
					if (remaining > 1) {
						incomingTipsView.setVisibility(View.GONE);
						if (presentPopup != null && presentPopup.isShowing()) {
							updateCoinText();
						}
					} else {
						incomingTipsView.setVisibility(View.VISIBLE);
						// The tip counts down once per tick, and when it reaches 0 the invitation
						// is ended.
						if (tipCountdown > 0) {
							incomingTipsView
									.setText(Html
											.fromHtml(Strings
													.text("")
													+ tipCountdown--
													+ Strings.text("")));
						} else {
							endCall();
						}
					}
					break;
				case MSG_MUTE :
					// 设置麦克风是断开还是拿起来 true为断开 false为拿起来
					if (rtcEngine != null) {
						muted = !muted;
						rtcEngine.muteLocalAudioStream(muted);
					}
					// The icon follows the flag even when no engine exists yet to receive the
					// change.
					if (muted) {
						muteImage.setImageResource(R.drawable.btn_mute_pressed);
					} else {
						muteImage.setImageResource(R.drawable.btn_mute_normal);
					}
					break;
				// Before joining, hang-up ends the invitation if agoraInfo exists; otherwise it
				// closes the screen after a toast and disables the button. After joining, it ends
				// the invitation through endCall. Without a network it also closes the screen
				// after a second.
				case MSG_HANG_UP :
					// 未加入频道
					if (!channelJoined) {
						if (agoraInfo != null) {
							SignalingService.instance.channelInviteEnd(
									agoraInfo.getChannelName(),
									agoraInfo.getChannel(), 0);
						} else {
							showToast2(Strings.text(""));
							uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
									1000);
							hangUpView.setEnabled(false);
						}
					} else {
						endCall();
					}
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						showToast2(Strings.text(""));
						uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
								1000);
					}
					break;
				case MSG_HF :
					// 设置扬声器是否开启
					if (rtcEngine != null) {
						speakerOn = !speakerOn;
						rtcEngine.setEnableSpeakerphone(speakerOn);
					}
					if (speakerOn) {
						handFreeImage.setImageResource(R.drawable.btn_hf_pressed);
					} else {
						handFreeImage.setImageResource(R.drawable.btn_hf_normal);
					}
					break;
				// Refusing without a network schedules a close, and the rest of this case still
				// runs. A placed call flagged incoming has its invitation ended. Any other call is
				// refused, state 3 is reported and the screen closes. The button is then disabled
				// to block a second refuse.
				case MSG_REFUSE :
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						showToast2(Strings.text(""));
						uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
								1000);
					}
					if (isIncoming) {
						EventHelper.logEventUpperH();
						if (agoraInfo != null) {
							SignalingService.instance.channelInviteEnd(
									agoraInfo.getChannelName(),
									agoraInfo.getChannel(), 0);
						} else {
							showToast2(Strings.text(""));
							uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
									1000);
						}
					} else {
						SignalingService.instance.channelInviteRefuse(
								channelId, inviteId, 0, "");
						reportCallState(2, 3,
								System.currentTimeMillis(), 0, callSource);
						if (!checkAndMarkRefused()) {
							showToast2(Strings.text(""));
						}
						uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
								1000);
					}
					refuseView.setEnabled(false);
					break;
				// Picks the recharge route. Privileged users, and any case with no configuration,
				// get the dialog before any configuration field is read. VIP guide mode 1 with a
				// stored key, or mode 2, opens the VIP page, since && binds tighter than ||. Quick
				// pay mode 1 opens quick pay, and everything else gets the dialog.
				case MSG_RECHARGE :
					EventHelper.logEventUpperK();
					if (MyApplication.isPrivileged()
							|| MyApplication.userConfig == null) {
						showRechargeDialog(2);
					} else if (MyApplication.userConfig.getVipGuideMode() == 1
							&& PrefsStore.contains(Strings.text(""))
							|| MyApplication.userConfig.getVipGuideMode() == 2) {
						showToast2(Strings.text(""));
						startActivity2(VipActivity.class);
					} else if (MyApplication.userConfig.getQuickPayMode() == 1) {
						startActivityWithExtra(
								QuickPayFcoinActivity.class, Strings.text(""),
								Integer.valueOf(1));
					} else {
						showRechargeDialog(2);
					}
					break;
				case MSG_PRESENT_SHOW :
					showPresentPopup();
					break;
				// Dismisses the popup, then sends the selected present, unless the call has
				// started and the remaining balance is below the present's getStock() value. Any
				// exception here, such as one from having no selection, clears the selection and
				// is logged.
				case MSG_PRESENT_CONFIRM :
					presentPopup.dismiss();
					try {
						if (peerUser != null) {
							if (connectedSeconds != 0
									&& remainingCoins() < selectedPresent
									.getStock()) {
								showToast2(Strings.text(""));
							} else {
								sendPresent(peerUser.getUserId(),
										inviteId, selectedPresent.getPresentId());
							}
						}
					} catch (Exception e) {
						selectedPresent = null;
						Logger.log(logTag, e.toString());
					}
					break;
				// Answering without a network schedules a close, and the rest of this case still
				// runs. To answer, the balance from getLatitude() must be at least one unit's
				// voice call price.
				case MSG_ANSWER :
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						showToast2(Strings.text(""));
						uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
								1000);
					}
					if (CallManager.isPluginReady()) {
						if (MyApplication.currentUser.getLatitude() >= MyApplication.userConfig
								.getVoiceCallPrice()) {
							// A placed call flagged incoming restarts the ring timer and charges
							// first; the charge reply (code 331) then starts waiting for the peer.
							if (isIncoming) { // 再次计费
								EventHelper.logEventUpperF();
								stopTimer();
								stopVibration();
								startTimer(false);
								chargeForCall(peerUser.getCallType(), callSource);
							} else if (cancelledByPeer) {
								Logger.log(
										Strings.text(""),
										Strings.text(""));
								// If the peer has already hung up, this side refuses and closes
								// the screen instead of joining.
								selfHungUp = true;
								SignalingService.instance.channelInviteRefuse(
										channelId, inviteId, 0, "");
								reportCallState(2, 3,
										System.currentTimeMillis(), 0, callSource);
								if (!checkAndMarkRefused()) {
									showToast2(Strings.text(""));
								}
								uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH,
										1000);
							} else {
								Logger.log(
										Strings.text(""),
										Strings.text(""));
								// Otherwise it stops ringing, creates the engine and, once both
								// permissions are held, joins the channel and accepts the
								// invitation. If a permission is missing, the flow continues in
								// onRequestPermissionsResult.
								releaseCallResources();
								createRtcEngine();
								if (ensurePermission(permissions[0], 7)
										&& ensurePermission(permissions[1], 7)) {
									// 频道加入
									joinAgoraChannel(channelId);
									// 发送答复给服务器
									SignalingService.instance
											.channelInviteAccept(channelId,
													inviteId, 0, "");
								}
							}
							// Disabled after any answer attempt with enough balance, so it cannot
							// be tapped twice. With too little balance it stays enabled, so the
							// user can try again after recharging.
							answerView.setEnabled(false);
						} else { // 余额不足
							answerView.setEnabled(true);
							EventHelper.logEventUpperK();
							if (MyApplication.isPrivileged()
									|| MyApplication.userConfig == null) {
								showRechargeDialog(2);
							} else if (MyApplication.userConfig.getVipGuideMode() == 1
									&& PrefsStore.contains(Strings.text(""))
									|| MyApplication.userConfig.getVipGuideMode() == 2) {
								showToast2(Strings.text(""));
								startActivity2(VipActivity.class);
							} else if (MyApplication.userConfig.getQuickPayMode() == 1) {
								startActivityWithExtra(
										QuickPayFcoinActivity.class,
										Strings.text(""),
										Integer.valueOf(1));
							} else {
								showRechargeDialog(2);
							}
						}
					} else { // 插件问题拒绝接听
						// When CallManager reports the plugin is not ready, the invitation is
						// refused and the screen closes.
						showToast2(Strings.text(""));
						if (SignalingService.instance != null) {
							SignalingService.instance.channelInviteRefuse(
									channelId, inviteId, 0, "");
						}

						reportCallState(2, 3, System.currentTimeMillis(), 0, callSource);
						uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
						answerView.setEnabled(false);
					}
					break;
				case MSG_FINISH :
					exitCall();
					break;
			}
		}
	}

	/**
	 * Signaling error 110 ends the invitation; other codes are ignored.
	 */
	@Override
	public void onError(int error) {
		switch (error) {
			case 110 :
				endCall();
				break;
		}
	}

	/**
	 * Posts the purchase with code 502; the reply sends the chat message and updates the balance.
	 * MSG_PRESENT_CONFIRM passes the present id as count.
	 */
	private void sendPresent(long userId, String inviteCode, int count) {
		showWaitDialog(Strings.text(""));
		ApiRequests.sendPresent(userId, inviteCode, count).post(getActivity(),
				502, Strings.text(""));
	}

	/**
	 * This callback, onRecording and onLocalStatus all leave the RTC channel on the UI thread, and
	 * the engine then calls onLeaveChannel.
	 */
	@Override
	public void onLastmileQuality(int error) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveAgoraChannel();
			}
		});
	}

	@Override
	public void onProgress(int uid) {
	}

	@Override
	public void onVolumeChanged(int uid, int taskID) {
	}

	@Override
	public void onRecording(int uid) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveAgoraChannel();
			}
		});
	}

	@Override
	public void onLocalStatus(int code) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveAgoraChannel();
			}
		});
	}

	@Override
	public void onStatusChanged(String userStatus) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	@Override
	public void onUserOnline(String uid, int online) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	/**
	 * A device change disables hang-up and closes the screen at once.
	 */
	@Override
	public void onDeviceChange(String deviceId, int deviceType) {
		Logger.log(Strings.text(""), Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				hangUpView.setEnabled(false);
				exitCall();
			}
		});
	}

	@Override
	public void onRemoteStatus(String channel, int code) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	@Override
	public void onUserStatusChanged(String channel, int code) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	@Override
	public void onRequestReceived(String channelName, String userID,
								  int requestType, String message) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	@Override
	public void onSessionUpdate(String channel, String sid, int time) {
		Logger.log(Strings.text(""), Strings.text(""));
	}

	/**
	 * For the current channel, if the peer has not hung up, this stops ringing and creates the
	 * engine. It sets permissionDenied so that a later permission grant joins instead of inviting,
	 * and it joins once both permissions are held. If the peer has hung up, it hangs up too.
	 */
	@Override
	public void onTimeout(final String channel, String details, int uid,
						  String account) {
		Logger.log(Strings.text(""),
				Strings.text(""));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(channel, channelId)) {
					if (!cancelledByPeer) {
						releaseCallResources();
						showToast2(Strings.text(""));
						createRtcEngine();
						permissionDenied = true;
						if (ensurePermission(permissions[0], 7)
								&& ensurePermission(permissions[1], 7)) {
							joinAgoraChannel(channel);
						}
					} else {
						Logger.log(
								Strings.text(""),
								Strings.text(""));
						selfHungUp = true;
						hangupWithReason(null);
					}
				}
			}
		});
	}

	/**
	 * Returns the previous value of the flag and sets it. The first call returns false and every
	 * later call returns true, so callers that act on false act only once.
	 */
	private boolean checkAndMarkRefused() {
		boolean alreadyShown = refusedOnce;
		if (!alreadyShown)
			refusedOnce = true;
		return alreadyShown;
	}

	/**
	 * Busy on the current channel: shows at most one toast, reports state 3 and closes the screen
	 * after a second.
	 */
	@Override
	public void onBusy(final String channel, String details, int uid,
					   String account) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(channel, channelId)) {
					if (!checkAndMarkRefused()) {
						showToast2(Strings.text(""));
					}
					reportCallState(2, 3, System.currentTimeMillis(), 0, callSource);
					uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
				}
			}
		});
	}

	/**
	 * Only reports state 4 for the current channel; the screen stays open.
	 */
	@Override
	public void onDetailedEvent(final String channel, String details, int uid,
								int event, String account) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(channel, channelId)) {
					reportCallState(2, 4, System.currentTimeMillis(), 0, callSource);
				}
			}
		});
	}

	/**
	 * This offline event and onAccept both hang up through hangupWithReason when the event matches
	 * the current channel.
	 */
	@Override
	public void onUserOffline(final String channel, String details, int uid,
							   String account) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(channel, channelId)) {
					hangupWithReason(Strings.text(""));
				}
			}
		});
	}

	@Override
	public void onAccept(final String channel, String details, int uid) {
		Logger.log(Strings.text(""),
				Strings.text(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(channel, channelId)) {
					hangupWithReason(Strings.text(""));
				}
			}
		});
	}

	/**
	 * Marks the call cancelled and stops ringing. If the channel is not joined yet, it shows the
	 * message and reports state 4 only the first time, then closes after a second. If it is
	 * joined, it leaves the channel so onLeaveChannel reports the end, or closes directly if the
	 * channel was already left. Callers pass null as the message when this side hangs up.
	 */
	private void hangupWithReason(String message) {
		cancelledByPeer = true;
		releaseCallResources();
		if (!channelJoined) {
			if (!checkAndMarkRefused()) {
				showToast2(message);
				reportCallState(2, 4, System.currentTimeMillis(), 0, callSource);
			}
			uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
		} else {
			if (!checkAndMarkRefused()) {
				showToast2(message);
			}
			if (!channelLeft) {
				leaveAgoraChannel();
			} else {
				uiHandler.sendEmptyMessageDelayed(ZTimer.MSG_FINISH, 1000);
			}
		}
	}

	@Override
	public void onInviteReceived(String channelID, String account, int uid,
								 String extra, String channel, String details) {
	}

	@Override
	public void onWarning(String channel, int err) {
	}

	@Override
	public void onCancel(String channelId) {
	}

	@Override
	public void onMessageWithExtra(String account, int uid, String extra) {

	}

	@Override
	public void onMessageDelivered(String account, String message,
								   int messageId, String msgStatus) {

	}

	@Override
	public void onReject(String channelID) {

	}

	/**
	 * When the details are "1", the invitation is sent directly once permissions are held. Any
	 * other value first posts the acknowledge (code 332), and its reply sends the invitation.
	 */
	@Override
	public void onPairReceived(String account, final String details) {
		Logger.log(Strings.text(""),
				Strings.text("") + details);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals(Strings.text("1"), details)) {
					if (ensurePermission(permissions[0], 7)
							&& ensurePermission(permissions[1], 7)
							&& peerUser != null && agoraInfo != null) {
						startAgoraCall(peerUser, agoraInfo);
					}
				} else {
					sendCallAck();
				}
			}
		});
	}

	@Override
	public void onChannelEventWithCode(String channelId, int channelEvent,
									   int errorCode) {
		Logger.log(Strings.text(""), Strings.text("")
				+ errorCode);
	}

}
