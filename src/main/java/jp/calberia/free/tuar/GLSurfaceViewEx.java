/*
 * A GL view that is its own renderer and draws only on request. call_wm_paint marks a repaint as
 * pending and asks for a frame. onDrawFrame then clears to the background colour, runs the
 * subclass's wm_paint and clears the mark. onSurfaceChanged fits a viewport of m_iVPX:m_iVPY
 * proportions into the surface, and to2D sets a pixel projection over that viewport. m_gl is set
 * only once a surface exists, so setDepthTest and to2D need it to be set first.
 */
package jp.calberia.free.tuar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import jp.calberia.free.nstu.TUBase;

//----------------------------------------------------------------------
// GL ビュー: its own renderer; each frame clears to the background and calls wm_paint
public abstract class GLSurfaceViewEx extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static String[]		s_saSoftLabel = new String[2];		// ソフトキーの表示
	public int					m_iOrtho;							// 0 以外: to2D は正射影（ピクセル単位）
	public int					m_iVPX, m_iVPY;						// ビューポートの縦横比
	public int					m_iVWidth, m_iVHeight;				// ビューポートの大きさ
	public GL10					m_gl;								// 描画中の GL
	float[]						m_faBG = { 0, 0, 0, 1 };			// 背景色
	
	//------------------------------------------------------------------
	// 生成
	public GLSurfaceViewEx(Context context) {
		super(context);
		setRenderer(this);
		// In this mode no frame is drawn until requestRender is called, and call_wm_paint is what
		// calls it.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	//------------------------------------------------------------------
	// 描画、タッチ
	public abstract void wm_paint();
	public abstract boolean onTouchDown(float rx, float ry);
	public abstract boolean onTouchUp(float rx, float ry);
	
	//------------------------------------------------------------------
	// 再描画を頼む
	public void call_wm_paint() {
		TUBase.s_bRepaint = true;
		requestRender();
	}
	//------------------------------------------------------------------
	// ソフトキーの表示
	public static void setSoftLabel(int i, String s) {
		s_saSoftLabel[i] = s;
	}
	//------------------------------------------------------------------
	// 背景色: 0xRRGGBB
	public void setBackgroundOfRGB(int rgb) {
		// Each byte of 0xRRGGBB is scaled to 0..1. For example, 0x336699 gives 0.2, 0.4 and 0.6,
		// with alpha 1.
		m_faBG = new float[] { (rgb >> 16 & 255) / 255.0f, (rgb >> 8 & 255) / 255.0f, (rgb & 255) / 255.0f, 1 };
	}
	// 背景色: 1-bit alpha, 5-bit colours
	public void setBackgroundOfARGB1555(int a, int r, int g, int b) {
		// Each 5-bit part, 0..31, is scaled to 0..1, while a goes in unscaled as the alpha.
		m_faBG = new float[] { r / 31.0f, g / 31.0f, b / 31.0f, a };
	}
	//------------------------------------------------------------------
	// 深度テスト
	public void setDepthTest(boolean b) {
		if (b)
			m_gl.glEnable(GL10.GL_DEPTH_TEST);
		else
			m_gl.glDisable(GL10.GL_DEPTH_TEST);
	}
	//------------------------------------------------------------------
	// 2D 描画へ: with m_iOrtho, one unit is one pixel of the viewport, y down
	public void to2D() {
		setDepthTest(false);
		if (m_iOrtho != 0) {
			m_gl.glMatrixMode(GL10.GL_PROJECTION);
			m_gl.glLoadIdentity();
			// Bottom is m_iVHeight and top is 0, so y grows downward, as it does for the text
			// bitmap and for touches.
			m_gl.glOrthof(0, m_iVWidth, m_iVHeight, 0, -1, 1);
			m_gl.glMatrixMode(GL10.GL_MODELVIEW);
			m_gl.glLoadIdentity();
		}
	}
	//------------------------------------------------------------------
	// Renderer
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_gl = gl;
	}
	// the viewport is the largest m_iVPX:m_iVPY area, centred in the view
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		m_iVWidth = w;
		// m_iVPX and m_iVPY must be non-zero before the surface is sized. With a 3:4 ratio, a 1080
		// x 1920 surface gives height 1440, which fits. A 1920 x 1080 surface gives 2560, which is
		// too tall, so the height becomes 1080 and the width 810.
		m_iVHeight = w * m_iVPY / m_iVPX;
		if (m_iVHeight > h) {
			m_iVHeight = h;
			m_iVWidth = h * m_iVPX / m_iVPY;
		}
		// The offsets centre the viewport. For 1920 x 1080 with width 810, the left edge lands at
		// 555.
		gl.glViewport((w - m_iVWidth) / 2, (h - m_iVHeight) / 2, m_iVWidth, m_iVHeight);
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		m_gl = gl;
		gl.glClearColor(m_faBG[0], m_faBG[1], m_faBG[2], m_faBG[3]);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		wm_paint();
		// The mark is cleared only after wm_paint returns, so s_bRepaint stays true while a frame
		// is being drawn.
		TUBase.s_bRepaint = false;
	}
	//------------------------------------------------------------------
	// タッチ（ビューの座標）
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// If this returns false, Android sends no more events of the gesture, so the
				// matching ACTION_UP never arrives here.
				return onTouchDown(e.getX(), e.getY());
			case MotionEvent.ACTION_UP:
				return onTouchUp(e.getX(), e.getY());
		}
		// Other actions, such as moves, are reported as handled.
		return true;
	}
}
