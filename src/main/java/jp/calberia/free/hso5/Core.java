/*
 * Runs a top-down racing game whose whole state is static fields shared by every method. wm_timer
 * is called each tick with a frame count and, while the state is 4 (playing), runs nextFrame once
 * per frame. nextFrame moves the player along a road made of two 7000-unit segments (A ahead, B
 * current), moves up to eight enemy cars, resolves collisions, adds score and counts the clock
 * down. States 0/1 precede the title (2); 5 is game over, which keyDown leaves once m_iWait is
 * negative. A nonzero argument to start runs a 5000 ms benchmark, and loadGame/saveGame persist a
 * flag byte plus three ints.
 */
package jp.calberia.free.hso5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import android.view.KeyEvent;

import jp.calberia.free.nstu.TUBase;
import jp.calberia.free.nstu.TUBtn;
import jp.calberia.free.nstu.TUJLib;
import jp.calberia.free.nstu.TULib;
import jp.calberia.free.nstu.TUText;
import jp.calberia.free.tuar.ActivityEx;

//----------------------------------------------------------------------
public class Core {
	// ゲーム
	public static int			s_iState;															// ゲーム状態
	public static boolean		s_bKeyLeft, s_bKeyRight;											// キーの状態
	public static boolean		s_bPause;															// ポーズ状態
	/**
	 * s_iTime counts frames left and is shown divided by 60. s_iAngle is 0 while steering; a
	 * collision sets it to ±10, and it then steps back toward 0.
	 */
	public static int			s_iTime, s_iAppear, s_iAngle;										// タイムカウンタ、敵出現カウンタ、横滑り状態
	/**
	 * s_fDirection is in radians, and π/2 is straight ahead. nextFrame adds sin of it to
	 * s_fDistance and cos of it to s_fX.
	 */
	public static float		s_fX, s_fDistance, s_fDirection, s_fSpeed;							// 自車の状態
	public static float		s_fScore;															// スコア
	/**
	 * Nonzero only while a benchmark runs; 0 means normal play.
	 */
	public static long			m_lBench;															// ベンチマーク開始時間
	/**
	 * wm_timer lowers it by the frame count each tick; GameOver sets 60, and keyDown leaves game
	 * over only after it drops below 0.
	 */
	public static int			m_iWait;															// Wait
	
	// ハイスコア
	public static int			m_iHiScore;
	public static int			m_iBenchScore;
	public static int			m_iBenchArea;

	// 道路
	public static int			s_iRTA, s_iRTB, s_iLaneA, s_iLaneB;									// 道路状態
	public static float		s_fRXA, s_fRXB;														// 道路中央
	
	// 敵車
	public static int[]		s_iET = new int[8];					// type		車
	/**
	 * Cars spawn at y 3500 and are erased below -3500 or above 4000; the player sits at y -2500.
	 */
	public static float[]		s_fEX = new float[8];				// x		相対位置（自車から見て）
	public static float[]		s_fEY = new float[8];				// y
	public static float[]		s_fES = new float[8];				// sa		相対速度
	/**
	 * Target speed per type; nextFrame nudges each enemy's speed back toward it by at most 1 per
	 * frame.
	 */
	public static int[]		s_iSP = { 90, 180, 270, 340, 80 };	// pow

	// コンポーネント
	public static TUBtn		s_tubLeft;					// 左
	public static TUBtn		s_tubRight;					// 右
	public static TUText[]		s_tutSpeed;					// スピードメータ
	public static TUText[]		s_tutScore;					// スコア
	public static TUText[]		s_tutBench;					// ベンチマーク
	
	//------------------------------------------------------------------
	// 敵を出す
	public static boolean appearEnemy() {
		// Takes the first free slot and returns false when all eight are in use.
		int i;
		for (i = 0; i < 8; i++)
			if (0 > s_iET[i]) {
				break;
			}
		
		if (i == 8)
			return false;

		// 敵車の種別を決める
		if (s_fScore > 2000 && s_iLaneA > 6 && TULib.RND_get(8) == 0) {
			s_iET[i] = 4;
			s_fES[i] = s_iSP[s_iET[i]];
		} else if (s_fSpeed > 340 && TULib.RND_get(4) == 0) {
			s_iET[i] = 3;
			s_fES[i] = s_iSP[s_iET[i]];
		} else if (s_fSpeed > 280 && TULib.RND_get(3) == 0) {
			s_iET[i] = 2;
			s_fES[i] = s_iSP[s_iET[i]];
		} else if (s_fSpeed > 190 && TULib.RND_get(2) == 0) {
			s_iET[i] = 1;
			s_fES[i] = s_iSP[s_iET[i]];
		} else {
			s_iET[i] = 0;
			s_fES[i] = s_iSP[s_iET[i]];
		}
		// l is lanes/3, so 12 gives 4 and 10 or 11 give 3. The x offset starts at -(l-1)*160, e.g.
		// -480 for l 4, and steps 320 per random unit, and type 4 gets one fewer choice.
		int l = s_iLaneA / 3;
		int c = l;
		if (s_iET[i] == 4)
			c--;
		
		s_fEX[i] = getCenter(3500) + TULib.RND_get(c) * 320 - (l - 1) * 160;
		s_fEY[i] = 3500;
		
		// Frames until the next spawn: for example score 1000 on 12 lanes gives 10 + random + 70 -
		// 60, so gaps shrink as score and lane count rise.
		s_iAppear = (int)(10000.0f / s_fScore) + TULib.RND_get(80) + 70 - s_iLaneA * 5;
		return true;
	}
	//------------------------------------------------------------------
	// 自車との衝突判定
	public static int collision(int ci) {
		return collision(s_fX, -2500, 0, s_fEX[ci], s_fEY[ci], s_iET[ci]);
	}
	//------------------------------------------------------------------
	// 車同士の衝突判定
	public static int collision(int ci, int cj) {
		return collision(s_fEX[ci], s_fEY[ci], s_iET[ci], s_fEX[cj], s_fEY[cj], s_iET[cj]);
	}
	//------------------------------------------------------------------
	// 衝突判定
	public static int collision(float mx, float my, int mt, float ex, float ey, int et) {
		float dx = ex - mx; float mdx = Math.abs(dx);
		if (mdx > 180)
			return 0;
		float dy = ey - my; float mdy = Math.abs(dy);
		int l = 460;
		if (mt == 4)
			l += 570;
		if (et == 4)
			l += 570;

		if (mdy > l)
			return 0;

		if (mdx < mdy)
			return (dy < 0) ? -2 : 2;
		
		return (dx < 0) ? -1 : 1;
	}
	//------------------------------------------------------------------
	// 車削除
	public static void erase(int i, boolean time) {
		if (time) {
			if (s_iET[i] == 1)
				s_iTime += 60;
			else if (s_iET[i] == 2)
				s_iTime += 180;
			else if (s_iET[i] == 3)
				s_iTime += 300;
			else if (s_iET[i] == 4)
				s_iTime += 120;
		}
		s_iET[i] = -1;
	}
	//------------------------------------------------------------------
	// 中央座標取得
	public static float getCenter(float y) {
		// d is the distance into B then A: example s_fDistance 1000 and y 3500 give d 8000, 1000
		// into A, and a type-2 A gives s_fRXA + 40. getRoadType uses the same boundary.
		float d = y + (s_fDistance + 3500);
		if (d >= 7000) {
			d -= 7000;
			float ret = s_fRXA;
			if (s_iRTA == 0)
				ret -= d * 280 / 7000;
			if (s_iRTA == 2)
				ret += d * 280 / 7000;
			return ret;
		} else {
			float ret = s_fRXB;
			if (s_iRTB == 0)
				ret -= d * 280 / 7000;
			if (s_iRTB == 2)
				ret += d * 280 / 7000;
			return ret;
		}
	}
	//------------------------------------------------------------------
	// 道路距離取得
	public static float getDD(float sa, float sb) {
		// Uses the sum of two speeds, the start-of-frame and end-of-frame speeds in nextFrame:
		// both 180 give 360*1000/72/60 ≈ 83.3 units per frame.
		return (sa + sb) * 1000 / 72 / 60;
	}
	//------------------------------------------------------------------
	// 道路角度取得
	public static float getRoadAngleE(int e) {
		// Gives +3 on type 0, 0 on straight road and -3 on type 2.
		return -(getRoadType(s_fEY[e]) - 1) * 3;
	}
	//------------------------------------------------------------------
	// 道路種別取得
	public static int getRoadType(float y) {
		return (y + s_fDistance < 3500) ? s_iRTB : s_iRTA;
	}
	//------------------------------------------------------------------
	// 道路幅取得
	public static float getRoadWidth(float y) {
		float d = y + (s_fDistance + 3500);
		if (d >= 7000) {
			return getRoadWidth(d - 7000, s_iLaneA);
		} else {
			return getRoadWidth(d, s_iLaneB);
		}
	}
	//------------------------------------------------------------------
	// 指定車線での道路幅取得
	public static float getRoadWidth(float yd, int l) {
		// Half-width, since off-road tests compare |x - centre| with it: 12 gives 640, 9 gives 480
		// and 6 gives 320. 10 grows from 480 to 640 across the segment, and 11 shrinks from 640 to
		// 480.
		return (l % 3 == 0) ? l * 160 / 3 : (l == 10) ? 480 + 160 * yd / 7000 : 640 - 160 * yd / 7000;
	}
	//------------------------------------------------------------------
	// 次の画面
	public static boolean nextFrame() {
		// The clock ticks first, so the frame that reaches 0 calls GameOver before anything moves.
		s_tutSpeed[3].setIntToStringZ(--s_iTime / 60, 2);
		if (s_iTime <= 0)
			GameOver();
		// The frame that ends the game scores nothing after the high score is saved.
		if (s_iState != 4)
			return false;
		
		// The start-of-frame speed, used with the new speed for distance and as the spawn gate.
		float sp = s_fSpeed;
		if (s_iAngle != 0) {
			setSpeed(sp - sp / 512);
		} else {
			if (!s_bKeyLeft && !s_bKeyRight)
				setSpeed((0.25f > 0.375f + sp - sp / 1024) ? 0.25f : 0.375f + sp - sp / 1024);
		}
		
		// 道離を進む
		float dd = getDD(sp, s_fSpeed);
		// At π/2 every unit of dd goes into s_fDistance.
		s_fDistance += (float) Math.sin(s_fDirection) * dd;
		s_fX += (float) Math.cos(s_fDirection) * dd;

		// スコアを上げる
		if (m_lBench == 0)
			addScore((s_fSpeed + sp) / 1024);
		else 
			addScore(1);
		
		// 道路を作る
		if (s_fDistance >= 7000) {
			// Crossing a segment shifts A into B, and a new A is rolled. It is forced straight on
			// 6 lanes or when bending further past ±840. Lanes change only onto a straight A:
			// 12→11→9, 9→10→12, 9→6, 6→9. Fewer lanes make the change more likely.
			s_fDistance -= 7000;
			s_fRXB = s_fRXA;
			s_iRTB = s_iRTA;
			s_iLaneB = s_iLaneA;
			if (s_iRTB == 0)
				s_fRXA = s_fRXB - 280;
			if (s_iRTB == 2)
				s_fRXA = s_fRXB + 280;

			s_iRTA = TULib.RND_get(3);
			if (s_iLaneA == 6)
				s_iRTA = 1;
			if (s_iRTA == 0 && s_fRXA < -840)
				s_iRTA = 1;
			if (s_iRTA == 2 && s_fRXA > 840)
				s_iRTA = 1;
			
			if (s_iLaneA == 10)
				s_iLaneA = 12;
			else if (s_iLaneA == 11) {
				s_iLaneA = 9;
			} else if (s_iRTA == 1 && ((s_fScore > 1500.0f && s_iRTB == 1) || s_fScore > 3000.0f)
					   && TULib.RND_get(6 - s_iLaneA / 3) == 0) {
				
				if (s_iLaneA == 6) {
					if (TULib.RND_get(2) == 0)
						s_iLaneA = 9;
				} else if (s_iLaneA == 12) {
					s_iLaneA = 11;
				} else {
					if (s_fScore < 3500.0f || TULib.RND_get(3) == 0)
						s_iLaneA = 10;
					else
						s_iLaneA = 6;
				}
			}
		}
		
		if (m_lBench == 0) {
			// ハンドル操作
			if (s_iAngle == 0) {
				// Turns 1/128 rad per frame.
				if (s_bKeyRight)
					s_fDirection -= 0.0078125f;
				if (s_bKeyLeft)
					s_fDirection += 0.0078125f;
			} else if (s_iAngle < 0) {	// 左に滑ってる
				// The slide counts back toward 0 one per frame while the opposite key is held or
				// speed is under 100, and the same-side key renews it.
				if (s_bKeyRight || s_fSpeed < 100)
					s_iAngle++;
				if (s_bKeyLeft)
					s_iAngle = -10;
				s_fX += 3;
			} else {					// 右に滑ってる
				if (s_bKeyRight)
					s_iAngle = 10;
				if (s_bKeyLeft || s_fSpeed < 100)
					s_iAngle--;
				s_fX -= 3;
			}
		} else {
			s_iAngle = 0;
		}
		
		// 路外へ
		if (Math.abs(s_fX - getCenter(-2500)) > getRoadWidth(-2500)) {
			// Off road, speed drops 2 per frame down to 50, and below 100 any slide is cancelled.
			setSpeed((50 > s_fSpeed - 2) ? 50 : s_fSpeed - 2);
			if (s_fSpeed < 100)
				s_iAngle = 0;
		}

		// 車の動き
		for (int i = 0; i < 8; i++) {
			if (0 > s_iET[i])
				continue;

			// Read before moving, so the bend shift follows the segment the car was in.
			int t = getRoadType(s_fEY[i]);
			// Relative motion: a car slower than the player moves down the screen, and a faster
			// one moves up.
			float d = getDD(s_fSpeed - s_fES[i], sp- s_fES[i]);
			s_fEY[i] -= d;
			
			// Passing below -3500 counts as overtaken and earns time, while drifting ahead past
			// 4000 does not.
			if (s_fEY[i] < -3500) {
				erase(i, true);
			} else if (s_fEY[i] > 4000) {
				erase(i, false);
			} else {

				if (t == 0)
					s_fEX[i] -= getDD(s_fES[i], s_fES[i]) * 280 / 7000;
				if (t == 2)
					s_fEX[i] += getDD(s_fES[i], s_fES[i]) * 280 / 7000;

				// 規定速度との差で速度と横位置を調整する
				float ds = s_fES[i] - s_iSP[s_iET[i]];
				float ce = getCenter(s_fEY[i]);
				float cp = s_fEX[i] - ce;
				float rw = getRoadWidth(s_fEY[i]);

				if (ds > 0) {
					s_fES[i] -= (1 < ds) ? 1 : ds;
					if (-cp < rw)
						s_fEX[i] -= 4;
				} else if (ds < 0) {
					s_fES[i] += (1 < -ds) ? 1 : -ds;
					if (cp < rw)
						s_fEX[i] += 4;
				} else {
					if (rw - 150 < cp)
						s_fEX[i] -= 4;
					else if (cp < 150 - rw)
						s_fEX[i] += 4;
				}
				
				// 他車とぶつかるとき
				for (int j = i + 1; j < 8; j++) {
					if (0 > s_iET[j])
						continue;

					// Starting j at i+1 tests each pair once per frame. Hit pairs are pushed 50
					// apart and share their average speed, while default skips averaging.
					switch (collision(i, j)) {
						case -2:				// 前
							s_fEY[i] += 50;
							s_fEY[j] -= 50;
							break;
						case -1:				// 左
							s_fEX[i] += 50;
							s_fEX[j] -= 50;
							break;
						case 1:					// 右
							s_fEX[i] -= 50;
							s_fEX[j] += 50;
							break;
						case 2:					// 後ろ
							s_fEY[i] -= 50;
							s_fEY[j] += 50;
							break;
						default:
							continue;
					}
					s_fES[i] = (s_fES[i] + s_fES[j]) / 2;
					s_fES[j] = s_fES[i];
				}
				
				// 自車とぶつかるとき
				int co = collision(i);
				// Contact with type 4 ends the game and leaves the car loop. During a benchmark
				// GameOver does nothing, but the loop still stops.
				if (s_iET[i] == 4 && co != 0) {
					GameOver();
					break;
				}
				switch (co) {
					case -2:	// 前
						s_fEY[i] -= 100;
						break;
					case -1:	// 左
						s_fEX[i] -= 100;
						break;
					case 1:		// 右
						s_fEX[i] += 100;
						break;
					case 2: {	// 後ろ、スピードダウン
						s_fEY[i] += 100;
						// A rear hit trades a third of the speed gap: 300 against 180 gives adj
						// 40, leaving 260 and 220.
						float adj = (s_fSpeed - s_fES[i]) / 3;
						s_fSpeed -= adj;
						s_fES[i] += adj;
						break;
					}
					default:
						continue;
				}
				// 横方向に押す
				if (s_fX < s_fEX[i]) {
					s_iAngle = 10;
					s_fEX[i] += 100;
				} else {
					s_iAngle = -10;
					s_fEX[i] -= 100;
				}
				
				// 路外へ出る
				if (m_lBench == 0 && Math.abs(s_fEX[i] - getCenter(s_fEY[i])) > getRoadWidth(s_fEY[i])) {
					addScore((s_iET[i] + 1) * 200);
					erase(i, true);
				}
			}
		}

		// 新しい車
		if (sp > 100 && s_iAppear-- < 0)
			appearEnemy();

		// false once the game is over, which ends a catch-up loop
		return s_iState == 4;
	}
	//------------------------------------------------------------------
	// スピードを設定する
	public static void setSpeed(float v) {
		s_fSpeed = v;
		s_tutSpeed[0].setIntToStringZ((int) v, 3);
	}
	//------------------------------------------------------------------
	// スコアを加算する
	public static void addScore(float v) {
		// The high score follows the score only in normal play, while the display updates always.
		s_fScore += v;
		if (m_lBench == 0)
			m_iHiScore = (m_iHiScore > (int) s_fScore) ? m_iHiScore : (int) s_fScore;
		s_tutScore[1].setIntToStringZ((int) s_fScore, 8);
		s_tutScore[3].setIntToStringZ(m_iHiScore, 8);
	}
	//------------------------------------------------------------------
	// ゲームオーバー
	public static void GameOver() {
		// In a benchmark this does nothing, so wm_timer clears m_lBench before calling it.
		if (m_lBench == 0) {
			s_iState = 5;
			m_iWait = 60;
			ActivityEx.setBenchMark(false);
			saveGame();
		}
	}
	//------------------------------------------------------------------
	// キーを押したとき
	public static void keyDown(int keyCode) {
		// Both flags are replaced on any press, so pressing another key drops steering.
		s_bKeyLeft = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
		s_bKeyRight = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
		
		if (s_iState == 2)
			start(0);
		if (s_iState == 5 && m_iWait < 0)
			title();
	}
	//------------------------------------------------------------------
	// キーを離したとき
	public static void keyUp(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			s_bKeyLeft = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			s_bKeyRight = false;
	}
	//------------------------------------------------------------------
	// 設定データの読み込み
	public static boolean loadGame() {
		// the pad is closed on every way out, a short or unreadable one too
		try (DataInputStream dis = TUJLib.openDataInputStreamScratchPad(0)) {
			// A first byte of 0 means nothing saved, and the ints are read in the order saveGame
			// writes them.
			if (dis.readByte() == 0) {
				return false;
			}
			m_iHiScore = dis.readInt();
			m_iBenchArea = dis.readInt();
			m_iBenchScore = dis.readInt();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	//------------------------------------------------------------------
	// 設定データの書き込み
	public static void saveGame() {
		try {
			DataOutputStream dos = TUJLib.openDataOutputStreamScratchPad(0);
			// A flag of 1 marks data present for loadGame, and write errors are ignored.
			dos.writeByte(1);
			dos.writeInt(m_iHiScore);
			dos.writeInt(m_iBenchArea);
			dos.writeInt(m_iBenchScore);
			dos.close();
		} catch (IOException e) {}
	}
	//------------------------------------------------------------------
	// 開始
	public static void start(int ba) {
		if (ba != 0) {
			// The benchmark area comes from the caller, which passes the view width. The random
			// fields are reset at the same time.
			m_iBenchArea = ba;
			TULib.RND_type = 0;
			TULib.RND_count = 0;
			m_lBench = System.currentTimeMillis();
			ActivityEx.setBenchMark(true);
		} else {
			m_lBench = 0;
		}
		
		s_iRTA = s_iRTB = 1;
		s_fRXA = s_fRXB = 0;
		s_fX = s_fSpeed = s_fDistance = s_fScore = 0;
		s_iAppear = s_iAngle = 0;
		// 61 seconds at 60 frames per second.
		s_iTime = 61 * 60;
		s_iLaneA = s_iLaneB = 12;
		s_fDirection = 1.5707963267948966f;	// 90度
		s_iState = 4;
		for (int i = 7; i >= 0; i--)
			s_iET[i] = -1;
	}
	//------------------------------------------------------------------
	// タイトル設定
	public static void title() {
		s_bPause = false;
		s_fDirection = 1.5707963267948966f;	// 90度
		s_iState = 2;
		ActivityEx.setBenchMark(false);
	}
	//------------------------------------------------------------------
	// タイムアウト
	public static void wm_timer(int af) {
		// The first tick moves state 0 to 1.
		if (s_iState == 0) {
			s_iState = 1;
		}

		m_iWait -= af;
		
		if (s_iState == 2) {
			// On the title the random counter advances every tick.
			TULib.RND_count++;
		} else if (!s_bPause) {
			if (m_lBench == 0) {
				if (s_iState == 4) {
					// In normal play, up to af frames run per tick to catch up, until the game is
					// over. The benchmark runs at most one frame per tick, so its score (1 per
					// frame) counts frames in 5000 ms.
					while (0 < af-- && nextFrame())
						;
				}
			} else {
				// The benchmark runs at most one frame per tick and none while a repaint is
				// pending.
				if (!TUBase.s_bRepaint)
					nextFrame();
				if (System.currentTimeMillis() - m_lBench >= 5000) {
					// After 5000 ms the best benchmark score is kept and shown, and the run ends
					// like a game over.
					m_iBenchScore = (m_iBenchScore > (int) s_fScore) ? m_iBenchScore : (int) s_fScore;
					s_tutBench[1].setIntToStringZ(m_iBenchScore, 3);
					m_lBench = 0;
					GameOver();
				}
			}
		}
	}
	
}
