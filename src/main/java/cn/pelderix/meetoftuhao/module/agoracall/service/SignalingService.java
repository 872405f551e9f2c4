/*
 * Connects the app to the signaling server. A start command with code 1000 logs in with the uid
 * extra. The outgoing methods pass the logged-in account plus the peer's data to SignalingServer.
 * Server callbacks and local channel events are posted to a handler and forwarded to
 * SignalingEventBridge, so every bridge call runs on the main thread rather than on the server's
 * thread. The static instance gives other code the running service. status and account are shared
 * login state, and account stays null until a 1000 command arrives.
 */
package cn.pelderix.meetoftuhao.module.agoracall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.agoracall.control.SignalingEventBridge;

import io.agora.signaling.SignalingServer;

/**
 * 语音信令服务：以 uid 登录信令服务器，邀请、接听、拒绝、结束和状态查询经服务器转给对方，
 * 服务器发来的事件交给 SignalingEventBridge。状态 0 为未登录，2 为已登录。
 */
public class SignalingService extends Service implements SignalingServer.Session {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no service is running.
     */
    public static SignalingService instance;

    // 频道事件
    private static final int CHANNEL_JOINED = 1;
    private static final int CHANNEL_LEFT = 2;

    /**
     * Bound to the looper of the thread that creates the service, which for an Android service is
     * the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set to 2 right after login is called, without waiting for any result from the server.
     */
    private int status = 0;
    private String account;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1000 登录；1001 是发往信令服务器的指令，服务器不处理
        if (intent != null && intent.getIntExtra(Strings.text("command"), 0) == 1000) {
            account = intent.getStringExtra(Strings.text("uid"));
            SignalingServer.login(account, this);
            status = 2;
        }
        // If the system kills the service it is not recreated, so logging in again needs a new
        // 1000 command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Skipped after logout(), which has already logged out and reset status to 0, so the
        // account is not logged out twice.
        if (status == 2) {
            SignalingServer.logout(account);
        }
        // Clears the static only while it still points here, so a newer instance that has already
        // taken its place is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public int getStatus() {
        return status;
    }

    public void logout() {
        SignalingServer.logout(account);
        status = 0;
        stopSelf();
    }

    public void channelJoin(final String channel) {
        // Joining and leaving only post a local event with code 0 to the bridge; no call reaches
        // SignalingServer.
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

    public void queryUserStatus(String account) {
        // this.account is the logged-in caller and the parameter is the peer being queried; the
        // answer comes back through onUserStatus.
        SignalingServer.queryUserStatus(this.account, account);
    }

    public void channelInviteUser2(String channel, String account, String extra) {
        // Like the accept, refuse and end calls below, this sends the own account first and the
        // peer's account after the channel.
        SignalingServer.invite(this.account, channel, account, extra);
    }

    public void channelInviteAccept(String channel, String account, int uid, String extra) {
        SignalingServer.accept(this.account, channel, account, uid, extra);
    }

    public void channelInviteRefuse(String channel, String account, int uid, String extra) {
        SignalingServer.refuse(this.account, channel, account, uid, extra);
    }

    // 本方结束邀请：告知对方，本方收到结束回调
    public void channelInviteEnd(final String channel, final String account, final int uid) {
        SignalingServer.end(this.account, channel, account, uid);
        // The local side is told through the bridge's onAccept, with the same channel, account and
        // uid, after the end request is sent.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onAccept(channel, account, uid);
            }
        });
    }

    ////////////////////////////////////////////////// 服务器发来的事件 /////////////////////////////////////

    @Override
    public void onInviteReceived(final String channel, final String account, final int uid, final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The last two bridge arguments are always null here.
                SignalingEventBridge.getInstance().onInviteReceived(channel, account, uid, extra, null, null);
            }
        });
    }

    // 对方接听：通话页在 onTimeout 里加入频道
    @Override
    public void onInviteAccepted(final String channel, final String account, final int uid, final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onTimeout(channel, account, uid, extra);
            }
        });
    }

    // 对方拒绝
    @Override
    public void onInviteRefused(final String channel, final String account, final int uid, final String extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SignalingEventBridge.getInstance().onBusy(channel, account, uid, extra);
            }
        });
    }

    // 对方结束
    @Override
    public void onInviteEnded(final String channel, final String account, final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The peer's end reaches the bridge as onUserOffline, with null as the last
                // argument.
                SignalingEventBridge.getInstance().onUserOffline(channel, account, uid, null);
            }
        });
    }

    // 对方在线为 "1"，不在线为 "0"
    @Override
    public void onUserStatus(final String account, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // status here is the callback parameter, which shadows the login status field.
                SignalingEventBridge.getInstance().onPairReceived(account, status);
            }
        });
    }
}
