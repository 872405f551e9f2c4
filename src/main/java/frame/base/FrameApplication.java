/*
 * Application class built on RePluginApplication. onCreate keeps a static reference to itself,
 * builds two path strings from the external files directory and starts Fresco with a custom image
 * pipeline. createConfig and createCallbacks give RePlugin a configuration and callback objects
 * that write a log entry and then defer to the default behaviour.
 */
package frame.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pelderix.meetoftuhao.Strings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import frame.image.ImagePipelineUtil;

public class FrameApplication extends RePluginApplication {

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static FrameApplication instance;

	public static FrameApplication getInstance() {
		return instance;
	}

	public static String externalRootDir;
	public static String externalFilesDir;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// If getExternalFilesDir returns null, string concatenation yields the text "null"
		// followed by the suffix.
		externalRootDir = getExternalFilesDir(null) + Strings.text("");
		externalFilesDir = getExternalFilesDir(null) + Strings.text("");
		// Fresco is initialized after the paths are set, using the pipeline built by
		// ImagePipelineUtil.
		Fresco.initialize(this, ImagePipelineUtil.getPipeline(this));
	}


	/**
	 * @return 自定义 Config， 详见 {@link RePluginConfig}
	 */
	@Override
	protected RePluginConfig createConfig() {
		RePluginConfig config = new RePluginConfig();
		config.a(true);
		config.setEventCallbacks(new PluginCallbacks(this));
		// Registers a certificate signature with RePlugin before the config is returned.
		RePlugin.addCertSignature(Strings.text(""));
		return config;
	}

	/**
	 * @return 自定义 Callbacks， 详见 {@link RePluginCallbacks}
	 */
	@Override
	protected RePluginCallbacks createCallbacks() {
		return new PluginInterceptor(this);
	}

	/**
	 * 宿主监听 RePlugin 事件的回调，仅记录日志后交给默认实现处理
	 */
	private static class PluginCallbacks extends RePluginEventCallbacks {

		private static final String TAG = Strings.text("");

		public PluginCallbacks(Context context) {
			super(context);
		}

		/**
		 * 插件安装失败时会被回调
		 */
		@Override
		public void onInstallPluginFailed(String path, InstallResult result) {
			Log.d(Strings.text(""), Strings.text(""));
			super.onInstallPluginFailed(path, result);
		}

		/**
		 * 插件安装成功时会被回调
		 */
		@Override
		public void onInstallPluginSucceed(PluginInfo info) {
			// Guards against a null PluginInfo before calling toString.
			Log.d(Strings.text(""), Strings.text("") + (info == null ? Strings.text("") : info.toString()));
			super.onInstallPluginSucceed(info);
		}

		@Override
		public void onStartActivityCompleted(String s, String s1, boolean b) {
			Log.d(Strings.text(""), Strings.text(""));
			super.onStartActivityCompleted(s, s1, b);
		}
	}

	/**
	 * 宿主自定义的 RePlugin 回调，仅记录日志后交给默认实现处理
	 */
	private static class PluginInterceptor extends RePluginCallbacks {

		private static final String TAG = Strings.text("");

		private PluginInterceptor(Context context) {
			super(context);
		}

		@Override
		public boolean a(Context context, String plugin, Intent intent, int process) {
			Log.d(Strings.text(""), Strings.text(""));
			// Logs, then returns the superclass result unchanged.
			return super.a(context, plugin, intent, process);
		}
	}
}
