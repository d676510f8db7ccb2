/*
 * A 4x4 column-major matrix, starting as identity, that TU3DLib.render multiplies in.
 */
package jp.calberia.free.tudj;

//----------------------------------------------------------------------
// 変換行列（4x4、列優先）
public class Transform {
	public float[]				m_fa = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
}
