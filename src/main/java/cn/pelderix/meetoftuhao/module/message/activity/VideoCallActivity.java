/*
 * Shows an incoming video call screen for the peer named in the intent extras, with avatar,
 * nickname and a looping ring tone. For callType 2 it can also show a cover image and, one second
 * later, a muted background video. A Timer sends message 444 once a second to a main-thread
 * Handler, which ends the call once the elapsed seconds reach the timeout. Refusing, accepting
 * with a valid profile, timing out and the hang-up broadcast all go through endCall. endCall stops
 * the video, may send a hang-up request, plays the hang-up tone whose completion finishes the
 * activity, cancels the timer and inserts a call record into the peer's RongIM conversation.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.message.view.FixedTextureVideoView;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventHelper;
import frame.listener.ThrottleClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Asset opened through getAssets().openFd and looped by playCallStage while the call rings.
     */
    private final static String ringAssetName = Strings.text("");

    /**
     * Asset played once by endCall; the activity finishes only when this tone completes.
     */
    private final static String hangupAssetName = Strings.text("");

    private String avatarUrl;

    private String nickname;

    /**
     * Used as target and sender id for inserted messages and as the argument of the hang-up
     * request.
     */
    private String peerId;

    /**
     * Defaults to 45 when the extra is absent; example: a tick 45000 ms after startTime gives 45
     * >= 45 and ends the call.
     */
    private int timeoutSeconds;

    //1视频通话（默认），2视频展示
    private int callType;

    private String roomId;

    private String videoPath;

    private String coverUrl;

    private SimpleDraweeView headerImage;

    private SimpleDraweeView headerBgImage;

    private FixedTextureVideoView bgVideo;

    private SimpleDraweeView bgVideoImage;

    private TextView titleView;

    private TextView tipsView;

    private TextView refuseView;

    private TextView receiveView;

    private MediaPlayer mediaPlayer;

    private long startTime;
    private long currentTime;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Timer ticks run on a background thread and only send message 444 here, so endCall touches
     * views on the main thread that created this Handler.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 444:
                    currentTime = System.currentTimeMillis();
                    // Integer division truncates, so 44999 ms still counts as 44 seconds and the
                    // call ends on the first tick at or after the full timeout.
                    if((currentTime - startTime)/1000 >= timeoutSeconds){
                        endCall(false,true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras are read first, views are bound before initContent and
        // playCallStage use them, and the timer starts after playback begins.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_conversation_video_call);

        readIntentExtras(getIntent());
        checkDateChange();
        initContent();
        playCallStage(callType,videoPath);
        startTimeoutTimer();
        registerHangupReceiver();
    }

    private void readIntentExtras(Intent intent) {
        avatarUrl = intent.getStringExtra(Strings.text("avatar"));
        nickname = intent.getStringExtra(Strings.text("nickname"));
        peerId = intent.getStringExtra(Strings.text("peerId"));
        // A missing callType defaults to 1, which skips both the cover image and the background
        // video.
        timeoutSeconds = intent.getIntExtra(Strings.text("timeout"), 45);
        callType = intent.getIntExtra(Strings.text("callType"),1);
        roomId = intent.getStringExtra(Strings.text(""));
        videoPath = intent.getStringExtra(Strings.text("videoPath"));
        coverUrl = intent.getStringExtra(Strings.text("coverUrl"));
    }

    private void checkDateChange() {
        // Binds every view field; initContent, playCallStage, stopVideoPlayback and onPause
        // dereference these, so this must run before them.
        headerImage = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_img);
        headerBgImage = (SimpleDraweeView)findViewById(R.id.yh_message_video_call_header_bg_img);
        bgVideo = (FixedTextureVideoView) findViewById(R.id.yh_message_video_call_header_bg_video);
        bgVideoImage = (SimpleDraweeView)findViewById(R.id.yh_message_video_call_header_bg_video_img);
        titleView = (TextView) findViewById(R.id.yh_message_video_call_header_title);
        tipsView = (TextView) findViewById(R.id.yh_message_video_call_video_tips_tv);
        refuseView = (TextView) findViewById(R.id.yh_conversation_video_call_refuse_tv);
        receiveView = (TextView) findViewById(R.id.yh_conversation_video_call_receive_tv);

        // Refuse gets a ThrottleClickListener built from this activity and 1500, while receive
        // calls onClick directly.
        refuseView.setOnClickListener(new ThrottleClickListener(this, 1500));
        receiveView.setOnClickListener(this);
    }

    private void initContent() {
        // Both avatar views load the same sanitized URL; the background copy is hidden only in the
        // cover case below.
        headerImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(avatarUrl)));
        headerBgImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(avatarUrl)));
        // Only callType 2 with a non-empty cover swaps the avatar background for the cover image;
        // the video view keeps its layout visibility until the delayed runnable shows it.
        if (callType == 2 && !TextUtils.isEmpty(coverUrl)){
            headerBgImage.setVisibility(View.GONE);
            bgVideoImage.setVisibility(View.VISIBLE);
            bgVideoImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(coverUrl)));
        }else {
            headerBgImage.setVisibility(View.VISIBLE);
            bgVideoImage.setVisibility(View.GONE);
        }
        titleView.setText(nickname);
    }

    private void playCallStage(int callStage,String videoPath){
        EventHelper.logEventT();
        // Stage 2 shows the tips text and any other stage hides it; the ring restarts from the
        // beginning because playAssetAudio discards the previous player.
        if (callStage == 2) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(Strings.text(""));
        }else{
            tipsView.setVisibility(View.GONE);
        }
        playAssetAudio(ringAssetName, true, null);

        // The video is scheduled only when all three hold; the same condition is repeated in
        // onClick to choose extra analytics events.
        if (callStage == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            EventHelper.logEventX();
            //延时1s播放视频
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgVideo.setVisibility(View.VISIBLE);
                    //淡出动画
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(Strings.text(""));
                    // Fades from opaque to transparent over 5000 ms; onAnimationEnd then sets
                    // INVISIBLE so the text does not return when the animation is cleared.
                    AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
                    mAlphaAnimation.setDuration(5000);
                    tipsView.setAnimation(mAlphaAnimation);
                    mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tipsView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startVideoPlayback();
                }
            },1000);
        }
    }

    private void startVideoPlayback() {
        // On a playback error the video is released and playCallStage runs with stage 1, which
        // hides the tips and restarts the ring without scheduling the video again.
        bgVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideoPlayback();
                playCallStage(1,null);
                return false;
            }
        });
        // Posted so it runs after layout, when getWidth and getHeight hold the measured size
        // passed to setFixedSize.
        bgVideo.post(new Runnable() {
            @Override
            public void run() {
                bgVideo.setFixedSize(bgVideo.getWidth(), bgVideo.getHeight());
                bgVideo.invalidate();
            }
        });
        //播放静音
        bgVideo.setMute(true);
        // Reads the videoPath field, not the playCallStage parameter of the same name.
        bgVideo.setVideoPath(videoPath);
        bgVideo.requestFocus();
        bgVideo.start();
    }

    private void stopVideoPlayback() {
        // Stops and releases only when the view reports playing or pausable; otherwise it does
        // nothing.
        if (bgVideo.isPlaying() || bgVideo.canPause()) {
            bgVideo.stopVideo();
            bgVideo.releaseVideo();
        }
    }

    /**
     * Releases any current player first, so at most one MediaPlayer is held and the hang-up tone
     * replaces the ring. The descriptor's offset and length select the asset's bytes within the
     * file it refers to. An IOException is only logged.
     */
    private void playAssetAudio(String assetName, boolean loop,MediaPlayer.OnCompletionListener listener) {
        releaseAudioPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetName);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnCompletionListener(listener);
            // Synchronous prepare, so start follows at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes a later call, such as the one in onDestroy after endCall, do
     * nothing.
     */
    private void releaseAudioPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startTimeoutTimer(){
        // First tick is sent immediately (delay 0), then one every 1000 ms measured against this
        // startTime.
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(444);
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    /**
     * Cancels and clears both objects, so any later call does nothing.
     */
    private void cancelTimeoutTimer(){
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Refuse ends with isCancel and a hang-up request. Receive with a valid profile ends
        // without a request. Otherwise it opens VipActivity and shows a toast, while the call
        // screen and its timeout keep running.
        switch (v.getId()) {
            case R.id.yh_conversation_video_call_refuse_tv:
                endCall(true,true);
                EventHelper.logEventU();
                if (callType == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
                    EventHelper.logEventY();
                }
                break;
            case R.id.yh_conversation_video_call_receive_tv:
                if (MyApplication.hasValidProfile()) {
                    endCall(false, false);
                } else {
                    startActivity2(VipActivity.class);
                    EventHelper.logEventV();
                    if (callType == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        EventHelper.logEventZ();
                    }
                    showToast2(Strings.text(""));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callers pass refuse (true,true), timeout (false,true), or accept and the broadcast
     * (false,false). isCancel chooses the toast and message text, and isNeedExitRoom sends the
     * hang-up request for peerId.
     */
    private void endCall(boolean isCancel,boolean isNeedExitRoom){
        stopVideoPlayback();
        if(isNeedExitRoom){
            ApiRequests.buildHangUpVideoCallRequest(peerId).execute(this,0,Strings.text(""));
        }
        //播放挂断提示音
        playAssetAudio(hangupAssetName, false, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        //取消计时
        cancelTimeoutTimer();
        showToastCentered(isCancel ? Strings.text("") : Strings.text(""));
        sendCallMessage(isCancel);
    }

    private void sendCallMessage(boolean isCancel) {
        // Extra for the plain text message; if building it throws, json stays null and the text
        // message gets a null extra.
        String json = null;
        try{
            json = new JSONObject().put(Strings.text(""),Strings.text("")).toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // A rich content message with a JSON extra is inserted when the config is not call-limited
        // and CallManager reports ready; otherwise a plain text message chosen by isCancel is
        // used.
        if (!MyApplication.userConfig.isCallLimited() && CallManager.isUserReady()) {
            final JSONObject message = new JSONObject();
            try {
                // The extra carries the peer id, nickname, avatar, a stored string from
                // MyApplication and fixed values, serialized into the rich message below.
                message.put(Strings.text(""), 1);
                message.put(Strings.text(""), peerId);
                message.put(Strings.text(""), nickname);
                message.put(Strings.text(""), 0);
                message.put(Strings.text(""), 22);
                message.put(Strings.text(""), avatarUrl);
                message.put(Strings.text(""), MyApplication.getStoredStringI());
                message.put(Strings.text(""), Strings.text(""));

                RichContentMessage richContentMessage = RichContentMessage.obtain(Strings.text(""),
                        Strings.text(""), null);

                richContentMessage.setExtra(message.toString());

                // Inserted into the private conversation with peerId as both target and sender id,
                // with no result callback.
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, peerId, peerId, richContentMessage, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TextMessage msg = null;
            if (isCancel) {
                msg = TextMessage.obtain(Strings.text(""));
            } else {
                msg = TextMessage.obtain(Strings.text(""));
            }
            msg.setExtra(json);
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, peerId, peerId, msg, null);
        }
    }

    private void registerHangupReceiver (){
        // Registered once from onCreate and unregistered in onDestroy; the two must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Strings.text(""));
        registerReceiver(hangupReceiver, filter);
    }

    private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast ends the call like an accept, with no hang-up request.
            if (intent.getAction().equals(Strings.text(""))) {
                endCall(false,false);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Block the back key while the call screen is shown
        case KeyEvent.KEYCODE_BACK:
            // Consuming the back key leaves the endCall paths as the only way this screen closes.
            return true;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves position and wall-clock time only when the video is playing or pausable; otherwise
        // savedPosition keeps its old value.
        if (bgVideo.isPlaying() || bgVideo.canPause()) {
            savedPosition = bgVideo.getCurrentPosition();
            pauseTime =  System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: paused at 3000 ms and resumed 2000 ms later, the seek target is 3000 + 2000 +
        // 1000 = 6000 ms.
        if (savedPosition > 0) {
            // Continue the video as if it had kept playing while paused
            bgVideo.seekTo(savedPosition+(int)(System.currentTimeMillis()-pauseTime)+1000);
            // Playback restarts only after the player is prepared and the seek completes, and
            // savedPosition is then reset to 0.
            bgVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            bgVideo.start();
                            savedPosition = 0;
                        }
                    });
                }
            });
        }
    }

    /**
     * Zero means there is no position to restore in onResume.
     */
    private int savedPosition;
    private long pauseTime;

    @Override
    protected void onDestroy() {
        // Releases the player, stops the timer so no more ticks reach the handler, and removes the
        // receiver registered in onCreate.
        super.onDestroy();
        releaseAudioPlayer();
        cancelTimeoutTimer();
        unregisterReceiver(hangupReceiver);
    }
}
