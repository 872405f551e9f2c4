package cn.pelderix.meetoftuhao.module.agoracall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice call's rules (JOBS.md §2 F1) that hold without the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

	@Test
	public void callsNeedTheServerSwitchAndTheInstalledPlugin() {
		MyApplication.userConfig = new UserDataConfig();
		MyApplication.userConfig.setCallEnabled(null);
		assertFalse(CallManager.isUserReady());
		MyApplication.userConfig.setCallEnabled(false);
		assertFalse(CallManager.isUserReady());
		MyApplication.userConfig.setCallEnabled(true);
		assertTrue(CallManager.isUserReady());
		// the plugin file is not on the device: the install fails and signalling stays offline
		assertFalse(CallManager.isPluginReady());
		assertFalse(CallManager.isSignalingOnline());
	}
}
