/*
 * Holds the app identifier, channel and version code as static constants, each read once when the
 * class first loads.
 */
package frame.analytics.config;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;

/**
 * 应用的唯一标志 和 渠道号
 */
public class AppInfo {

	public static final String appId = Strings.text("");//应用的唯一标志
	public static final String channel = MyApplication.getChannel();//渠道号
	public static final String versionCode = String.valueOf(MyApplication.getInstance2().getVersionCode());//应用的版本号

}
