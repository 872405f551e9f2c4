/*
 * Reports whether the device currently has an active network that is available, using the system
 * ConnectivityManager.
 */
package cn.pelderix.meetoftuhao.network;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.pelderix.meetoftuhao.Strings;

/**
 * 网络状态检测
 */
public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    public static boolean isNetworkAvailable(Context context) {
        connectivityManager = (ConnectivityManager) context
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // When there is no active network this is null, and the method returns false.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
}
