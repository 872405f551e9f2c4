/*
 * Gates voice calling on the API level, the user's call setting, the signaling plugin and the
 * status of SignalingService, and drives that service through Intents. The checks stack:
 * isUserReady and isPluginReady each repeat the API and setting tests, and the two signaling
 * checks add the service status on top of isPluginReady. isPluginReady can start a plugin install,
 * so either signaling check, and through them stopSignaling and sendCommand, may start one too.
 */
package cn.pelderix.meetoftuhao.module.agoracall.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.agoracall.c.PluginInstaller;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.qihoo360.replugin.RePlugin;

import frame.util.Logger;

/**
 * 语音呼叫管理类
 */
public class CallManager {
    /**
     * api版本查询
     *
     * @return boolean值
     */
    public static boolean isApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 获取个人配置
     *
     * @return false or true
     */
    public static boolean isUserReady() {
        // getCallEnabled is tested for null before it is unboxed, because a null Boolean would
        // throw when used as a condition.
        return isApiSupported() && MyApplication.userConfig != null
                && MyApplication.userConfig.getCallEnabled() != null && MyApplication.userConfig.getCallEnabled();
    }

    /**
     * 获取插件加载状态
     *
     * @return false or true
     */
    public static boolean isPluginReady() {
        if (isApiSupported()
                && MyApplication.userConfig != null
                && MyApplication.userConfig.getCallEnabled() != null
                && MyApplication.userConfig.getCallEnabled()) {
            if (RePlugin.isPluginInstalled(Strings.text("signaling"))) {
                return true;
            } else {
                // 未安装且当前无安装任务时开始安装插件
                if (PluginInstaller.getInstance().installState == 0) {
                    PluginInstaller.getInstance().installIfMissing(Strings.text("signaling"), Strings.text("signaling.apk"));
                }
            }
        }
        return false;
    }

    /**
     * 返回信令连接状态
     *
     * @return false or true
     */
    public static boolean isSignalingOnline() {
        // isSignalingOnline requires status 2, while isSignalingConnecting below requires status
        // 0; both read the shared static instance.
        return isPluginReady() && SignalingService.instance != null
                && SignalingService.instance.getStatus() == 2;
    }

    /**
     * 返回信令连接状态
     *
     * @return false or true
     */
    public static boolean isSignalingConnecting() {
        return isPluginReady() && SignalingService.instance != null
                && SignalingService.instance.getStatus() == 0;
    }

    /**
     * 启动信令服务
     *
     * @param context
     * @param uid
     */
    public static void startSignaling(Context context, String uid) {
        // Starts the service only when no instance exists, sending command 1000 with the uid; when
        // an instance is already present, nothing is sent and the uid is ignored.
        if (SignalingService.instance == null) {
            Logger.log(Strings.text(""), Strings.text(""));
            Intent intent = new Intent(context, SignalingService.class);
            intent.putExtra(Strings.text("command"), 1000);
            intent.putExtra(Strings.text("uid"), uid);
            context.startService(intent);
        }
    }

    /**
     * 注销登录信令
     */
    public static void stopSignaling() {
        if (isSignalingOnline()) {
            Logger.log(Strings.text(""), Strings.text(""));
            SignalingService.instance.logout();
            // Clearing the static after logout lets a later startSignaling launch the service
            // again; when the status is not online, nothing happens and the instance is kept.
            SignalingService.instance = null;
        }
    }

    /**
     * 向信令服务发送指令
     */
    public static void sendCommand(Context context, String message) {
        // The message is sent as command 1001 only while the status is 0; in any other state it is
        // dropped without notice.
        if (isSignalingConnecting()) {
            Intent intent = new Intent(context, SignalingService.class);
            intent.putExtra(Strings.text("command"), 1001);
            intent.putExtra(Strings.text("message"), message);
            context.startService(intent);
        }
    }
}
