// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// the host's Application asks its subclass for the config and callbacks when it is attached.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		RePluginConfig config = createConfig();
		config.callbacks = createCallbacks();
		RePlugin.config = config;
	}

	protected RePluginConfig createConfig() {
		return new RePluginConfig();
	}

	protected RePluginCallbacks createCallbacks() {
		return null;
	}
}
