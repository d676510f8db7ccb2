package jp.calberia.free.stubs;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's GPU and GL thread (Robolectric has neither): a Robolectric shadow of
 * GLSurfaceView, applied to every run by robolectric.properties. No GL thread is started; when a
 * render is requested the view's renderer is called on the caller's thread, once the view has a
 * size (surface created, then changed, first), with a GL10 that draws nothing and records the
 * calls of the frame it last drew.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	/** Calls of the last frame drawn: each the method, then its arguments. */
	public static final List<Object[]> s_frame = new ArrayList<Object[]>();

	static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				s_frame.add(call(method, args));
				Class<?> rt = method.getReturnType();
				return rt == int.class ? Integer.valueOf(0) : rt == boolean.class ? Boolean.FALSE : null;
			});

	@RealObject GLSurfaceView m_real;
	GLSurfaceView.Renderer m_renderer;
	int m_iWidth, m_iHeight;

	static Object[] call(Method method, Object[] args) {
		Object[] call = new Object[1 + (args == null ? 0 : args.length)];
		call[0] = method.getName();
		if (args != null)
			System.arraycopy(args, 0, call, 1, args.length);
		return call;
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		m_renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		// every render is requested: there is no continuous mode to start
	}

	@Implementation
	protected void requestRender() {
		int w = m_real.getWidth(), h = m_real.getHeight();
		if (m_renderer == null || w == 0 || h == 0)
			return;
		if (m_iWidth == 0)
			m_renderer.onSurfaceCreated(GL, null);
		if (w != m_iWidth || h != m_iHeight) {
			m_renderer.onSurfaceChanged(GL, w, h);
			m_iWidth = w;
			m_iHeight = h;
		}
		s_frame.clear();
		m_renderer.onDrawFrame(GL);
	}
}
