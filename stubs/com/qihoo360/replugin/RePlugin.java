// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// records the plugins installed through it and reports them; nothing is loaded.
package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RePlugin {

	static RePluginConfig config = new RePluginConfig();
	private static final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();

	// The stand-in loads no plugin code, so it checks no signature.
	public static void addCertSignature(String signature) {
	}

	public static synchronized PluginInfo install(String path) {
		File file = new File(path);
		RePluginEventCallbacks events = config.eventCallbacks;
		if (!file.isFile()) {
			if (events != null) {
				events.onInstallPluginFailed(path, RePluginEventCallbacks.InstallResult.FILE_NOT_FOUND);
			}
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		PluginInfo info = new PluginInfo(dot > 0 ? name.substring(0, dot) : name, file.getAbsolutePath());
		installed.put(info.getName(), info);
		if (events != null) {
			events.onInstallPluginSucceed(info);
		}
		return info;
	}

	public static synchronized boolean isPluginInstalled(String name) {
		return installed.containsKey(name);
	}
}
