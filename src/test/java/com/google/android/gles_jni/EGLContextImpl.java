package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in under the host for the driver-backed EGL context (Robolectric loads no GPU driver): EGL10's constants
 * are built from it, and it holds no GL.
 */
public class EGLContextImpl extends EGLContext {

	/**
	 * The handle is ignored, and no native context is made.
	 */
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		// There is no GL, so callers always get null.
		return null;
	}
}
