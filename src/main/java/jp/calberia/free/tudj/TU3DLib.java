package jp.calberia.free.tudj;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLU;

import jp.calberia.free.nstu.TUWnd;

//----------------------------------------------------------------------
// 3D 描画: through the GL of the frame that TUWnd.s_di is drawing
public class TU3DLib {
	public static float			s_ma = 1.0f;						// モデルの倍率
	
	//------------------------------------------------------------------
	// 透視投影: angle is the vertical field of view in degrees
	public static void setPerspectiveView(float near, float far, float angle) {
		GL10 gl = TUWnd.s_di.m_gl;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, angle, (float)TUWnd.s_di.m_iVWidth / TUWnd.s_di.m_iVHeight, near, far);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	//------------------------------------------------------------------
	// 視点
	public static void lookAt(float ex, float ey, float ez, float cx, float cy, float cz, float ux, float uy, float uz) {
		GL10 gl = TUWnd.s_di.m_gl;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, ex, ey, ez, cx, cy, cz, ux, uy, uz);
	}
	//------------------------------------------------------------------
	// 描画: the model scaled by s_ma; color as in TUModel.draw
	public static void render(TUModel tm, Transform tra, int color) {
		GL10 gl = TUWnd.s_di.m_gl;
		gl.glPushMatrix();
		if (tra != null)
			gl.glMultMatrixf(tra.m_fa, 0);
		draw(gl, tm, color);
	}
	public static void renderTranslate(TUModel tm, float x, float y, float z, int color) {
		GL10 gl = TUWnd.s_di.m_gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		draw(gl, tm, color);
	}
	// turned by angle degrees about (ax, ay, az)
	public static void renderTranslateRotate(TUModel tm, float x, float y, float z, float ax, float ay, float az, float angle, int color) {
		GL10 gl = TUWnd.s_di.m_gl;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(angle, ax, ay, az);
		draw(gl, tm, color);
	}
	static void draw(GL10 gl, TUModel tm, int color) {
		gl.glScalef(s_ma, s_ma, s_ma);
		tm.draw(gl, color);
		gl.glPopMatrix();
	}
}
