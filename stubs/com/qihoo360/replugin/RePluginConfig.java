// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// the host's settings, under the names the project calls.
package com.qihoo360.replugin;

public class RePluginConfig {

	boolean a;
	RePluginCallbacks callbacks;
	RePluginEventCallbacks eventCallbacks;

	public RePluginConfig a(boolean value) {
		a = value;
		return this;
	}

	public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
		this.eventCallbacks = eventCallbacks;
		return this;
	}
}
