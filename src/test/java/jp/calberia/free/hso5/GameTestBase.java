package jp.calberia.free.hso5;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.stubs.ShadowGLSurfaceView;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;

/** Starts hso5 as Robolectric starts an activity, and drives it with keys, touches and time. */
public abstract class GameTestBase {
	ActivityController<hso5> controller;
	hso5 game;

	@Before
	public void freshProcess() {
		// the game's statics outlive an activity, as in one process; each test starts a new one
		Core.s_iState = 0;
		Core.s_bPause = false;
		Core.m_lBench = 0;
		Core.s_fScore = Core.s_fDirection = 0;
		Core.m_iHiScore = Core.m_iBenchScore = Core.m_iBenchArea = 0;
		ReflectionHelpers.<List<?>>getStaticField(TUWnd.class, "s_alWnd").clear();
		ActivityEx.setBenchMark(false);
		GLSurfaceViewEx.s_saSoftLabel[0] = GLSurfaceViewEx.s_saSoftLabel[1] = null;
	}

	/** Launches the game and lets its timer run to the title screen. */
	hso5 launch() {
		controller = Robolectric.buildActivity(hso5.class).setup();
		game = controller.get();
		tick(3);
		return game;
	}

	void tick(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * n));
	}

	void key(int keyCode) {
		game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Touches the view at (x, y), in the view's pixels. */
	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.m_mc.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Touches the middle of a window as it was last drawn. */
	void touch(int action, TUWnd window) {
		android.graphics.RectF rf = ReflectionHelpers.getField(window, "m_rf");
		touch(action, rf.centerX() + (game.m_mc.getWidth() - game.m_mc.m_iVWidth) / 2,
				rf.centerY() + (game.m_mc.getHeight() - game.m_mc.m_iVHeight) / 2);
	}

	/** How often the last frame drew the given model. */
	static int drawn(int model) {
		int n = 0;
		Object buffer = MainCanvas.s_tma[model].m_fbV;
		for (Object[] call : ShadowGLSurfaceView.s_frame)
			if (call[0].equals("glVertexPointer") && call[4] == buffer)
				n++;
		return n;
	}
}
