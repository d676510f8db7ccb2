package jp.calberia.free.nstu;

//----------------------------------------------------------------------
// ウィンドウのリスナ
public interface TUBtnListener {
	// a touch selected a text window
	public boolean selectExpired(TUWnd window);
	// a button is pressed / released
	public boolean onButtonDown(TUWnd window);
	public boolean onButtonUp(TUWnd window);
}
