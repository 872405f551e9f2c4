package cn.pelderix.meetoftuhao.module.agoracall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.service.NewsService;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The voice call's rules that hold without the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

	/** The plugin ships with the app: a check that misses it installs it, and a later check finds it. */
	static boolean pluginInstalled() throws InterruptedException {
		// Polls for at most 100 × 20 ms = 2 s. It returns the final state instead of failing, so
		// callers decide what to assert.
		for (int i = 0; i < 100 && !CallManager.isPluginReady(); i++) {
			Thread.sleep(20);
		}
		return CallManager.isPluginReady();
	}

	/**
	 * A logged-in user with calls on and the plugin installed: the config fetch that the login broadcast starts (the
	 * server answers with the test's Loopback) starts signalling, which the host runs; the test destroys it after.
	 */
	public static ServiceController<SignalingService> signallingOnline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Calls must be enabled before the login broadcast, or the fetched config would not start
		// signalling.
		MyApplication.userConfig.setCallEnabled(true);
		pluginInstalled();
		// the login broadcast has the service fetch the user's config
		shadowOf(app).clearStartedServices();
		MyApplication.getInstance2().sendLoginBroadcast();
		ShadowLooper.idleMainLooper();
		Intent config;
		// The loop has no bound: the config intent must be among the started services, or
		// getNextStartedService returns null and the loop throws.
		do {
			config = shadowOf(app).getNextStartedService();
		} while (!"config".equals(config.getAction()));
		// Under Robolectric a started service is only recorded, so NewsService is built and
		// started here by hand with the recorded intent.
		Robolectric.buildService(NewsService.class, config).create().startCommand(0, 1);
		Intent start = null;
		for (int i = 0; i < 100 && start == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Drains every service started in this round and keeps the last SignalingService
			// intent.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				if (new ComponentName(app, SignalingService.class).equals(started.getComponent())) {
					start = started;
				}
			}
		}
		return Robolectric.buildService(SignalingService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void callsNeedTheServerSwitchAndTheInstalledPlugin() throws Exception {
		// A fresh config, so call flags set by other tests do not carry over.
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.userConfig.setCallEnabled(null);
		assertFalse(CallManager.isUserReady());
		assertFalse(CallManager.isPluginReady());
		MyApplication.userConfig.setCallEnabled(false);
		assertFalse(CallManager.isUserReady());
		MyApplication.userConfig.setCallEnabled(true);
		assertTrue(CallManager.isUserReady());
		assertTrue(pluginInstalled());
		// signalling is online only once the config fetch has started it
		assertFalse(CallManager.isSignalingOnline());
	}
}
