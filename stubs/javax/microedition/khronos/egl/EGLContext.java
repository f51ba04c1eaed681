// Stand-in for the platform's EGL entry point under Robolectric, which has no GPU: found before
// android-all, its EGL10 finds one config and answers true, so libGDX can create its game view.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
		if (method.getName().equals("eglChooseConfig") && args[4] != null)
			((int[]) args[4])[0] = 1;
		// Calls that return objects, such as eglCreateContext, give null here, unlike the
		// platform's EGL.
		return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? Integer.valueOf(EGL10.EGL_SUCCESS) : null;
	});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
