/*
 * Hosts the game as an activity: it creates the canvas, seeds the random generator from the clock
 * and starts a 50 ms timer whose ticks run Core.wm_timer then repaint. Menu toggles pause during
 * play, or sends the ranking and quits. Star on the title starts the benchmark with the view
 * width, back returns to the title or quits, and other keys reach Core.keyDown.
 */
package jp.calberia.free.hso5;

import android.view.KeyEvent;

import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUWnd;
import jp.calberia.free.tuar.ActivityEx;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tudj.DJLibNet;

//----------------------------------------------------------------------
// メインクラス
public class hso5 extends ActivityEx {
	MainCanvas m_mc;
	//------------------------------------------------------------------
	// 生成
	@Override
	public void wm_create() {
		
		m_mc = new MainCanvas(this);
		setContentView(m_mc);

		// The low 15 bits of the clock plus 1 give a seed from 1 to 32768, never 0.
		TULib.RND_type = (int)(System.currentTimeMillis() & 0x7fff) + 1;
		
		setTimer(50);
	}
	//------------------------------------------------------------------
	// タイマ
	@Override
	public void wm_timer(int af) {
		Core.wm_timer(af);
		m_mc.call_wm_paint();
	}
	//------------------------------------------------------------------
	// キーを押したとき
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		TUWnd.onKeyDown(keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (Core.s_iState == 4) {
				if (Core.s_bPause) {
					Core.s_bPause = false;
					GLSurfaceViewEx.setSoftLabel(0, "中断");
				} else {
					Core.s_bPause = true;
					GLSurfaceViewEx.setSoftLabel(0, "再開");
				}
			} else {
				rank();
				quit();
			}
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_STAR && Core.s_iState == 2) {
			Core.start(m_mc.getWidth());
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && Core.s_iState > 2) {
			Core.title();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		Core.keyDown(keyCode);
		return super.onKeyDown(keyCode, msg);
	}
	//------------------------------------------------------------------
	// キーを離したとき
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		Core.keyUp(keyCode);
		return super.onKeyUp(keyCode, msg);
	}
	//------------------------------------------------------------------
	// ランキング処理
	public void rank() {
		// With no score to send it only opens the ranking page.
		if (Core.m_iHiScore == 0) {
			launch("http://rank.example/rank7_put.php?ap=hso5");
			return;
		}
		
		// 送信サイト、変数書式、に注意
		String prm = "ap=";
		// Sends the high score, benchmark score and benchmark area.
		prm += "hso5&sc=" + Core.m_iHiScore + "&bs=" + Core.m_iBenchScore + "&ba=" + Core.m_iBenchArea;

		prm += "&mc=sp";

		// 送信
		byte sba[] = DJLibNet.httpPost("http://rank.example/rank7_send.php", prm);
		if (sba != null) {
			// Once a reply arrives, the high score is reset to 0 and saved.
			Core.m_iHiScore = 0;
			Core.saveGame();
			
			String s = new String(sba);
			// The reply is split at the first tab into the two values passed on as ra and dt.
			int i = s.indexOf("\t", 0);
			if (i >= 0) {
				String url = "http://rank.example/rank7_entry.php";

				url += "?ap=hso5";
				url += "&ra=" + s.substring(0, i);
				url += "&dt=" + s.substring(i + 1);
				launch(url);
			}
		}
	}
}
