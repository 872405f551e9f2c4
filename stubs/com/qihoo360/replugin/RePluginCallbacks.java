// Stand-in for the RePlugin host library (a plug-in host framework, not served by any registry):
// the host's callbacks; a(...) is asked whether a missing plugin activity was handled.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {

	protected final Context context;

	public RePluginCallbacks(Context context) {
		this.context = context;
	}

	public boolean a(Context context, String plugin, Intent intent, int process) {
		return false;
	}
}
