package jp.calberia.free.nstu;

//----------------------------------------------------------------------
// ボタン: drawn as a plate; a touch presses and releases it
public class TUBtn extends TUWnd {
	//------------------------------------------------------------------
	// 生成
	public TUBtn(String label, int size, float x, float y, int color) {
		super(label, size, x, y, color);
	}
	//------------------------------------------------------------------
	// 描画
	@Override
	void put() {
		put(true);
	}
}
