/*
 * Holds a model as two flat arrays, with three floats per vertex in m_faV and four in m_faC, and
 * three vertices to each triangle. A model is read from an asset or made by copy. add and rotateZ
 * change the arrays and drop m_fbV, so the next draw builds fresh direct buffers for GL. The two
 * arrays must stay in step, vertex for vertex, because draw takes the count from m_faV alone.
 */
package jp.calberia.free.tudj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import jp.calberia.free.nstu.TUJLib;

//----------------------------------------------------------------------
// モデル: coloured triangles in model units
public class TUModel {
	float[]						m_faV;								// 頂点 x, y, z
	float[]						m_faC;								// 頂点色 r, g, b, a
	public FloatBuffer			m_fbV;								// 描画用（変更後は null）
	FloatBuffer					m_fbC;
	
	//------------------------------------------------------------------
	// 読み込み: "resource:///NAME" is the asset NAME, a text of lines
	// "c r g b" (colour of the faces that follow), "v x y z", "f i j k ..." (1-based, a polygon)
	public TUModel(String url) throws IOException {
		ArrayList<float[]> alV = new ArrayList<float[]>(), alT = new ArrayList<float[]>();
		float[] c = { 1, 1, 1, 1 };
		// The fixed prefix is cut off by its length, not checked. The reader uses the platform's
		// default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(TUJLib.openResource(url.substring("resource:///".length()))));
		for (String s; (s = br.readLine()) != null; ) {
			// An empty line splits into a single empty field that matches no keyword, so it is
			// skipped, as are lines with any other keyword.
			String[] sa = s.trim().split("\\s+");
			// A colour line applies, opaque, to the faces that follow it. Faces that come before
			// any c line are white.
			if (sa[0].equals("c"))
				c = new float[] { Float.parseFloat(sa[1]), Float.parseFloat(sa[2]), Float.parseFloat(sa[3]), 1 };
			else if (sa[0].equals("v"))
				alV.add(new float[] { Float.parseFloat(sa[1]), Float.parseFloat(sa[2]), Float.parseFloat(sa[3]) });
			else if (sa[0].equals("f"))
				for (int i = 3; i < sa.length; i++) {
					// A polygon is fanned out from its first vertex. For example, f 1 2 3 4 gives
					// triangles (1,2,3) and (1,3,4), each followed by three references to the
					// current colour.
					alT.add(alV.get(Integer.parseInt(sa[1]) - 1));
					alT.add(alV.get(Integer.parseInt(sa[i - 1]) - 1));
					alT.add(alV.get(Integer.parseInt(sa[i]) - 1));
					alT.add(c); alT.add(c); alT.add(c);
				}
		}
		br.close();
		// alT holds six entries per triangle, three positions and then three colours, so n is the
		// number of triangles.
		int n = alT.size() / 6;
		m_faV = new float[n * 9];
		m_faC = new float[n * 12];
		for (int i = 0; i < n * 3; i++) {
			// For vertex i, i / 3 is its triangle and i % 3 its corner. For example, i = 4 takes
			// entry 7 for its position and entry 10 for its colour.
			System.arraycopy(alT.get(i / 3 * 6 + i % 3), 0, m_faV, i * 3, 3);
			System.arraycopy(alT.get(i / 3 * 6 + 3 + i % 3), 0, m_faC, i * 4, 4);
		}
	}
	TUModel(float[] faV, float[] faC) {
		m_faV = faV;
		m_faC = faC;
	}
	//------------------------------------------------------------------
	// 複製
	public TUModel copy() {
		// Cloning the arrays lets add or rotateZ change the copy without touching this model. The
		// copy's buffers start out null.
		return new TUModel(m_faV.clone(), m_faC.clone());
	}
	//------------------------------------------------------------------
	// 他のモデルを (x, y, z) に置いて加える
	public void add(TUModel tm, float x, float y, float z) {
		int n = m_faV.length;
		// The vertices of tm are appended shifted by (x, y, z), and its colours are appended
		// unchanged.
		m_faV = Arrays.copyOf(m_faV, n + tm.m_faV.length);
		for (int i = 0; i < tm.m_faV.length; i += 3) {
			m_faV[n + i] = tm.m_faV[i] + x;
			m_faV[n + i + 1] = tm.m_faV[i + 1] + y;
			m_faV[n + i + 2] = tm.m_faV[i + 2] + z;
		}
		int nc = m_faC.length;
		m_faC = Arrays.copyOf(m_faC, nc + tm.m_faC.length);
		System.arraycopy(tm.m_faC, 0, m_faC, nc, tm.m_faC.length);
		m_fbV = null;
	}
	//------------------------------------------------------------------
	// Z 軸回りに回す（ラジアン）
	public TUModel rotateZ(double r) {
		// A turn of pi/2 gives c = 0 and s = 1, so (1, 0) becomes (0, 1). z is left as it is.
		float c = (float)Math.cos(r), s = (float)Math.sin(r);
		for (int i = 0; i < m_faV.length; i += 3) {
			float x = m_faV[i], y = m_faV[i + 1];
			m_faV[i] = x * c - y * s;
			m_faV[i + 1] = x * s + y * c;
		}
		m_fbV = null;
		// The model itself is returned, so calls can be chained after copy.
		return this;
	}
	//------------------------------------------------------------------
	// 描画: color 0 draws the model's own colours, else 0xRRGGBB over all of it
	void draw(GL10 gl, int color) {
		// Buffers are built on the first draw after a change, then reused until the next change
		// sets m_fbV to null.
		if (m_fbV == null) {
			m_fbV = floats(m_faV);
			m_fbC = floats(m_faC);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_fbV);
		if (color == 0) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, m_fbC);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// Any non-zero color replaces every vertex colour; for example, 0xFF0000 draws the
			// whole model red. Black cannot be chosen this way, because 0 selects the model's own
			// colours.
			gl.glColor4f((color >> 16 & 255) / 255.0f, (color >> 8 & 255) / 255.0f, (color & 255) / 255.0f, 1);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, m_faV.length / 3);
	}
	static FloatBuffer floats(float[] fa) {
		FloatBuffer fb = ByteBuffer.allocateDirect(fa.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(fa).position(0);
		return fb;
	}
}
