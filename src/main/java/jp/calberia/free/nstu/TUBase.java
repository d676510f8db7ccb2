/*
 * Holds what every window shares: whether a repaint is still pending, and the last touch point
 * that setMouseXY stores in view coordinates.
 */
package jp.calberia.free.nstu;

//----------------------------------------------------------------------
// 基本クラス
public class TUBase {
	public static boolean		s_bRepaint;						// 再描画を頼んでまだ描いていない
	public static float		s_fMouseX, s_fMouseY;			// タッチ位置（ビューの座標）
	
	//------------------------------------------------------------------
	// タッチ位置を設定する
	public static void setMouseXY(float x, float y) {
		s_fMouseX = x;
		s_fMouseY = y;
	}
}
