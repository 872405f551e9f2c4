package cn.pelderix.meetoftuhao;

import com.facebook.soloader.SoLoader;

import cn.pelderix.meetoftuhao.utils.MyApplication;

/**
 * The application under Robolectric: Fresco's SoLoader has no native library folder there,
 * so it is put in test mode before the program's own onCreate runs.
 */
public class TestApplication extends MyApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
