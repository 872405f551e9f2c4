package cn.pelderix.meetoftuhao.module.agoracall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.agoracall.control.SignalingEventBridge;

/**
 * 语音信令服务。没有远端信令服务器，也没有远端的对方：状态和指令都在本地应答。
 * 状态 0 为未登录，2 为已登录；加入、离开频道和结束邀请经 SignalingEventBridge 回调，
 * 查询对方状态答复不在线；发出的邀请、接听和拒绝不会有对方应答。
 */
public class SignalingService extends Service {
    public static SignalingService instance;

    // 频道事件
    private static final int CHANNEL_JOINED = 1;
    private static final int CHANNEL_LEFT = 2;

    private final Handler handler = new Handler();
    private int status = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1000 登录；1001 是发往信令服务器的指令，没有服务器可转发
        if (intent != null && intent.getIntExtra(Strings.text(""), 0) != 1001) {
            status = 2;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public int getStatus() {
        return status;
    }

    public void logout() {
        status = 0;
        stopSelf();
    }

    public void channelJoin(final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onChannelEventWithCode(channel, CHANNEL_JOINED, 0);
            }
        });
    }

    public void channelLeave(final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onChannelEventWithCode(channel, CHANNEL_LEFT, 0);
            }
        });
    }

    // 对方不在线
    public void queryUserStatus(final String account) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onPairReceived(account, Strings.text("0"));
            }
        });
    }

    public void channelInviteUser2(String channel, String account, String extra) {
    }

    public void channelInviteAccept(String channel, String account, int uid, String extra) {
    }

    public void channelInviteRefuse(String channel, String account, int uid, String extra) {
    }

    // 本方结束邀请
    public void channelInviteEnd(final String channel, final String account, final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onAccept(channel, account, uid);
            }
        });
    }
}
