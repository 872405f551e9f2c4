// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// the events the host reports about plugins.
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {

	public enum InstallResult {
		FILE_NOT_FOUND
	}

	protected final Context context;

	public RePluginEventCallbacks(Context context) {
		this.context = context;
	}

	public void onInstallPluginFailed(String path, InstallResult result) {
	}

	public void onInstallPluginSucceed(PluginInfo info) {
	}

	public void onStartActivityCompleted(String plugin, String activity, boolean result) {
	}
}
