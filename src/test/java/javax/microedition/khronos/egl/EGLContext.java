package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GPU driver's entry point under the host (Robolectric loads no driver, and this class is not
 * instrumented): EGL answers with no display and no configs, as on a device without a GPU.
 */
public abstract class EGLContext {

	public static EGL getEGL() {
		// The proxy implements EGL10 alone, so casting it to EGL11 throws ClassCastException.
		return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						// Every call, including equals, hashCode and toString, answers false, 0 or
						// null; a method returning any other primitive type would throw
						// NullPointerException when null is unboxed.
						return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	public abstract GL getGL();
}
