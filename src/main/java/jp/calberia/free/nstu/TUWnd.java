package jp.calberia.free.nstu;

import java.util.ArrayList;

import android.graphics.RectF;
import android.view.KeyEvent;

import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;

//----------------------------------------------------------------------
// ウィンドウ: an item drawn on the TextScreen, and the list of all of them
public abstract class TUWnd extends TUBase {
	public static GLSurfaceViewEx	s_di;								// 描画するビュー
	static ArrayList<TUWnd>		s_alWnd = new ArrayList<TUWnd>();	// ウィンドウ一覧
	static int					s_iWidth, s_iHeight;				// ビューの大きさ
	static TUWnd					s_twFocus;							// 最後にタッチで選ばれたウィンドウ
	
	public boolean				m_bPut;								// 表示中
	public String					m_sText;							// 文字
	int							m_iSize, m_iColor;					// 大きさ（1/4 セル）、色（0..7）
	float							m_fX, m_fY;							// 中心（画面中央からのセル数）
	TUBtnListener					m_tbl;								// リスナ
	RectF							m_rf = new RectF();					// 最後に描いた範囲
	
	//------------------------------------------------------------------
	// 生成
	TUWnd(String text, int size, float x, float y, int color) {
		m_sText = text;
		m_iSize = size;
		m_fX = x;
		m_fY = y;
		m_iColor = color;
	}
	//------------------------------------------------------------------
	// リスナ設定
	public void setListener(TUBtnListener tbl) {
		m_tbl = tbl;
	}
	//------------------------------------------------------------------
	// 描画
	abstract void put();
	//------------------------------------------------------------------
	// 描画: a plate is a filled box of the window's colour with the text on it
	void put(boolean bPlate) {
		float px = TextScreen.s_fCellH * m_iSize / 4;
		float cx = TextScreen.s_iWidth / 2 + m_fX * TextScreen.s_fCellW;
		float cy = TextScreen.s_iHeight / 2 + m_fY * TextScreen.s_fCellH;
		float w = px * (0.6f * m_sText.length() + 0.4f) / 2;
		m_rf.set(cx - w, cy - px * 0.6f, cx + w, cy + px * 0.6f);
		TextScreen.drawText(m_sText, m_rf, px, m_iColor, bPlate);
	}
	//------------------------------------------------------------------
	// ビューの大きさ
	public static void s_wm_size(int w, int h) {
		s_iWidth = w;
		s_iHeight = h;
	}
	//------------------------------------------------------------------
	// 追加
	public static void add(TUWnd tw) {
		s_alWnd.add(tw);
	}
	public static void add(TUWnd[] twa) {
		for (TUWnd tw : twa)
			add(tw);
	}
	//------------------------------------------------------------------
	// 表示切替
	public static void s_setPut(TUWnd[] twa, boolean b) {
		for (TUWnd tw : twa)
			tw.m_bPut = b;
	}
	//------------------------------------------------------------------
	// 表示中のウィンドウを描く
	public static void putAll() {
		TextScreen.clear();
		for (TUWnd tw : s_alWnd)
			if (tw.m_bPut)
				tw.put();
		TextScreen.flush(s_di.m_gl);
	}
	//------------------------------------------------------------------
	// タッチ位置にある表示中のウィンドウ: the TextScreen is centred in the view
	static TUWnd find() {
		float x = s_fMouseX - (s_iWidth - TextScreen.s_iWidth) / 2;
		float y = s_fMouseY - (s_iHeight - TextScreen.s_iHeight) / 2;
		for (TUWnd tw : s_alWnd)
			if (tw.m_bPut && tw.m_tbl != null && tw.m_rf.contains(x, y))
				return tw;
		return null;
	}
	//------------------------------------------------------------------
	// タッチ: true when a window took it
	public static boolean onTouchDown() {
		TUWnd tw = find();
		if (tw == null)
			return false;
		s_twFocus = tw;
		if (tw instanceof TUBtn)
			return tw.m_tbl.onButtonDown(tw);
		return tw.m_tbl.selectExpired(tw);
	}
	public static boolean onTouchUp() {
		TUWnd tw = find();
		return tw instanceof TUBtn && tw.m_tbl.onButtonUp(tw);
	}
	//------------------------------------------------------------------
	// キー: the centre key selects again the window that a touch selected last
	public static void onKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && s_twFocus != null && s_twFocus.m_bPut)
			s_twFocus.m_tbl.selectExpired(s_twFocus);
	}
}
