package cn.pelderix.meetoftuhao;

import android.os.Environment;

import com.facebook.soloader.SoLoader;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application under Robolectric: Fresco's SoLoader has no native library folder there,
 * so it is put in test mode before the program's own onCreate runs; the device's storage is mounted, as on a phone.
 */
public class TestApplication extends MyApplication {

	@Override
	public void onCreate() {
		// This must run before super.onCreate, which initialises Fresco.
		SoLoader.setInTestMode();
		// Set before super.onCreate so the program's start-up already sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
