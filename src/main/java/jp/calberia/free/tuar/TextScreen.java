/*
 * Keeps one bitmap, sized to the text area rounded up to powers of two. Each frame, clear,
 * drawText and flush compose the windows and the soft key labels on it. flush then uploads the
 * bitmap as a single texture and draws it as a width x height quad in the current projection,
 * which to2D makes pixel units. init must run before anything else, because it creates the bitmap,
 * the canvas and the buffers. Colours are indices 0..7 into PALETTE.
 */
package jp.calberia.free.tuar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

//----------------------------------------------------------------------
// 文字画面: a bitmap over the viewport that the windows and soft labels draw on, laid over the
// frame as one texture
public class TextScreen {
	public static int				s_iWidth, s_iHeight;				// 大きさ（ピクセル）
	public static float			s_fCellW, s_fCellH;					// セルの大きさ
	// 色 0..7: 黒 青 赤 紫 緑 水 黄 白
	static final int[]			PALETTE = { 0xff000000, 0xff0000ff, 0xffff0000, 0xffff00ff, 0xff00ff00, 0xff00ffff, 0xffffff00, 0xffffffff };
	static Bitmap					s_bmp;
	static Canvas					s_cv;
	static Paint					s_pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	static ByteBuffer				s_bb;								// テクスチャの画素
	static FloatBuffer			s_fbV, s_fbT;						// 四角形の頂点、テクスチャ座標
	static int[]					s_iaTex = new int[1];
	
	//------------------------------------------------------------------
	// 初期化: cols x rows cells over width x height pixels
	public static void init(int cols, int rows, int width, int height) {
		s_iWidth = width;
		s_iHeight = height;
		s_fCellW = (float)width / cols;
		s_fCellH = (float)height / rows;
		// GL ES 1 wants a power-of-two texture
		int tw = Integer.highestOneBit(width * 2 - 1), th = Integer.highestOneBit(height * 2 - 1);
		s_bmp = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		s_cv = new Canvas(s_bmp);
		s_bb = ByteBuffer.allocateDirect(tw * th * 4).order(ByteOrder.nativeOrder());
		// The corners run top-left, top-right, bottom-left, bottom-right, which is the order a
		// triangle strip needs to cover the rectangle with two triangles.
		s_fbV = floats(0, 0, width, 0, 0, height, width, height);
		// Texture coordinates stop where the used part of the bitmap ends. For example, 480 pixels
		// of a 512 texture gives 0.9375.
		s_fbT = floats(0, 0, (float)width / tw, 0, 0, (float)height / th, (float)width / tw, (float)height / th);
		s_pt.setTypeface(Typeface.MONOSPACE);
		s_pt.setTextAlign(Paint.Align.CENTER);
	}
	static FloatBuffer floats(float... fa) {
		FloatBuffer fb = ByteBuffer.allocateDirect(fa.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinding after put makes GL read from the first float.
		fb.put(fa).position(0);
		return fb;
	}
	//------------------------------------------------------------------
	// 消去
	public static void clear() {
		// Colour 0 is fully transparent, so cleared areas let the 3D frame show through the blend.
		s_bmp.eraseColor(0);
	}
	//------------------------------------------------------------------
	// 文字を描く: centred in rf; a plate fills rf with the colour and writes the text black
	public static void drawText(String s, RectF rf, float px, int color, boolean bPlate) {
		s_pt.setColor(PALETTE[color]);
		if (bPlate) {
			s_cv.drawRect(rf.left, rf.top, rf.right, rf.bottom, s_pt);
			s_pt.setColor(PALETTE[0]);
		}
		s_pt.setTextSize(px);
		// Canvas.drawText places the baseline at y, so moving down by 0.35 of the text size sets
		// the glyphs near the middle of rf.
		s_cv.drawText(s, rf.centerX(), rf.centerY() + px * 0.35f, s_pt);
	}
	//------------------------------------------------------------------
	// ソフトキーの表示を加え、画面に重ねる（to2D の後）
	public static void flush(GL10 gl) {
		float px = s_fCellH * 3;
		for (int i = 0; i < 2; i++) {
			String s = GLSurfaceViewEx.s_saSoftLabel[i];
			if (s != null) {
				float cx = s_iWidth * (i == 0 ? 0.12f : 0.88f);
				// A zero-width rectangle is enough because the paint centres text on cx. The
				// labels are three cells high, drawn in white, at 12% and 88% of the width along
				// the bottom edge.
				drawText(s, new RectF(cx, s_iHeight - px * 1.2f, cx, s_iHeight), px, 7, false);
			}
		}
		s_bb.position(0);
		// copyPixelsToBuffer writes from the buffer's current position, and GL reads from it too,
		// so the buffer is rewound both before and after the copy.
		s_bmp.copyPixelsToBuffer(s_bb);
		s_bb.position(0);
		// The texture name is generated once, on the first flush, and reused after that.
		// glTexImage2D uploads the whole bitmap again every frame.
		if (s_iaTex[0] == 0)
			gl.glGenTextures(1, s_iaTex, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, s_iaTex[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, s_bmp.getWidth(), s_bmp.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, s_bb);
		// the bitmap's alpha is premultiplied
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// With the colour array off and the current colour set to white, the texture's own colours
		// come through, instead of colours left over from a model drawn with vertex colours.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, s_fbV);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, s_fbT);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
