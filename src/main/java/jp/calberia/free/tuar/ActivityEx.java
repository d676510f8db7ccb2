package jp.calberia.free.tuar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

//----------------------------------------------------------------------
// アクティビティ: creates the game and ticks its timer
public abstract class ActivityEx extends Activity {
	public static ActivityEx	s_aeThis;							// 動いているアクティビティ
	static boolean				s_bBenchMark;						// タイマを待たずに回す
	Handler					m_h = new Handler(Looper.getMainLooper());
	int						m_iTimer;							// タイマ周期（ms）
	long						m_lTimer;							// 数え終えた周期の時刻
	
	// タイマ: af is the number of periods gone since the last tick
	Runnable m_rTimer = new Runnable() {
		public void run() {
			int af = (int)((SystemClock.uptimeMillis() - m_lTimer) / m_iTimer);
			m_lTimer += af * m_iTimer;
			wm_timer(af);
			// 1 ms, not 0, lets the main thread handle its input between the benchmark's ticks
			m_h.postDelayed(this, s_bBenchMark ? 1 : m_iTimer);
		}
	};
	
	//------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_aeThis = this;
		wm_create();
	}
	@Override
	protected void onDestroy() {
		m_h.removeCallbacks(m_rTimer);
		super.onDestroy();
	}
	//------------------------------------------------------------------
	// 生成、タイマ
	public abstract void wm_create();
	public abstract void wm_timer(int af);
	//------------------------------------------------------------------
	// タイマ開始
	public void setTimer(int ms) {
		m_iTimer = ms;
		m_lTimer = SystemClock.uptimeMillis();
		m_h.removeCallbacks(m_rTimer);
		m_h.postDelayed(m_rTimer, ms);
	}
	//------------------------------------------------------------------
	// ベンチマーク中はタイマを待たない
	public static void setBenchMark(boolean b) {
		s_bBenchMark = b;
	}
	//------------------------------------------------------------------
	// 終了
	public static void quit() {
		s_aeThis.finish();
	}
	//------------------------------------------------------------------
	// ブラウザで開く
	public void launch(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
