/*
 * Plays the game end to end in Robolectric: it starts play from the title and checks the frame
 * that is drawn, including the GL calls the GLSurfaceView shadow records, the text layer's canvas,
 * and the fields that Core and MainCanvas expose. Core.s_iState is 4 during play, 5 once the game
 * ends and 2 back on the title. The last test saves the high score, starts a fresh process and
 * checks that the score is read back.
 */
package jp.calberia.free.hso5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.graphics.Canvas;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import jp.calberia.free.nstu.TULib;
import jp.calberia.free.stubs.ShadowGLSurfaceView;
import jp.calberia.free.tuar.GLSurfaceViewEx;
import jp.calberia.free.tuar.TextScreen;

/** A game played from the title. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameTestBase {
	/**
	 * Searches only the calls of the last frame drawn, because the shadow clears s_frame before
	 * each frame. Arrays.equals compares the boxed arguments with equals, so a float must match
	 * bit for bit, which is why callers pass the same quotient, such as 13 / 31.0f.
	 */
	static boolean called(String method, Object... args) {
		for (Object[] call : ShadowGLSurfaceView.s_frame)
			if (call[0].equals(method) && Arrays.equals(Arrays.copyOfRange(call, 1, call.length), args))
				return true;
		return false;
	}

	void start() {
		launch();
		// Set after launch and before the start key, so play draws its random numbers with type 1
		// whatever launch left there.
		TULib.RND_type = 1;
		key(KeyEvent.KEYCODE_DPAD_UP);
		tick(2);
	}

	@Test
	public void aKeyStartsAGame() {
		start();
		assertEquals(4, Core.s_iState);
		assertTrue(called("glClearColor", 13 / 31.0f, 27 / 31.0f, 8 / 31.0f, 1.0f));
		assertTrue(Core.s_tutSpeed[0].m_bPut && Core.s_tutSpeed[3].m_bPut);
		assertTrue(Core.s_tubLeft.m_bPut && Core.s_tubRight.m_bPut);
		assertFalse(MainCanvas.s_tutTitle[0].m_bPut);
		assertEquals("中断", GLSurfaceViewEx.s_saSoftLabel[0]);
	}

	@Test
	public void theTextLayerDrawsThePutWindowsAndImagesOnPlates() {
		launch();
		// s_cv is a private static field, so it is read by reflection. Clearing its history after
		// launch leaves only the text and images drawn by this one tick.
		ShadowCanvas canvas = shadowOf((Canvas)ReflectionHelpers.getStaticField(TextScreen.class, "s_cv"));
		canvas.resetCanvasHistory();
		tick(1);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		// The list order is the order the plates were drawn in, so a reordered draw fails here as
		// well as a missing text.
		assertEquals(Arrays.asList("SCORE", "00000000", "HI", "00000000", "BENCHMARK", "000", "hso5", "TOUCH TO START", "順位", "終了"), texts);
		assertEquals("the SCORE and HI images", 2, canvas.getRectPaintHistoryCount());
		// Index 1 is the second image drawn; its rectangle must be the m_rf of score plate 2.
		assertEquals(ReflectionHelpers.getField(Core.s_tutScore[2], "m_rf"), canvas.getDrawnRect(1).rect);
	}

	@Test
	public void aTouchThatNoWindowTakesStartsAGame() {
		launch();
		// The point (5, 5) is outside every window, so the touch falls through to the start of a
		// game.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(4, Core.s_iState);
	}

	@Test
	public void drivingMovesTheRoadAndTheDisplay() {
		start();
		tick(100);
		assertTrue(Core.s_fSpeed > 30 && Core.s_fDistance > 0);
		assertEquals(String.format("%03d", (int)Core.s_fSpeed), Core.s_tutSpeed[0].m_sText);
		assertEquals(String.format("%02d", Core.s_iTime / 60), Core.s_tutSpeed[3].m_sText);
		assertEquals(String.format("%08d", (int)Core.s_fScore), Core.s_tutScore[1].m_sText);
		assertEquals(String.format("%08d", Core.m_iHiScore), Core.s_tutScore[3].m_sText);
		assertEquals(2, drawn(28));		// both segments: straight, lane 12
		assertEquals(1, drawn(0));
		// The road is drawn shifted by the back segment's x offset and by minus the distance
		// driven, so the view follows the car.
		assertTrue(called("glTranslatef", Core.s_fRXB, -Core.s_fDistance, 0.0f));

		// Calls onKeyDown directly without a key up, so LEFT stays held through the five ticks
		// that follow.
		game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		tick(5);
		// After five ticks with LEFT held, the direction has turned past PI / 2 and the car has
		// moved to negative x.
		assertTrue(Core.s_fDirection > Math.PI / 2 && Core.s_fX < 0);
		game.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(Core.s_bKeyLeft);

		touch(MotionEvent.ACTION_DOWN, Core.s_tubRight);
		assertTrue(Core.s_bKeyRight);
		touch(MotionEvent.ACTION_UP, Core.s_tubRight);
		assertFalse(Core.s_bKeyRight);
	}

	@Test
	public void trafficAppearsAndTheContainerEndsTheGame() {
		start();
		int car = -1;
		// Checks after every 10 ticks, for at most 600, and stops in the first round in which any
		// of the 8 slots holds a car.
		for (int i = 0; i < 60 && car < 0; i++) {
			tick(10);
			for (int j = 0; j < 8; j++)
				if (Core.s_iET[j] >= 0)
					car = j;
		}
		assertTrue("a car appeared", car >= 0);
		assertTrue(drawn(Core.s_iET[car] + 1) > 0);
		// Turns the car into type 4 and puts it at the player's x and at y -2000, so the next
		// frame collides and ends the game.
		Core.s_iET[car] = 4;
		Core.s_fEX[car] = Core.s_fX;
		Core.s_fEY[car] = -2000;
		tick(1);
		assertEquals(5, Core.s_iState);
	}

	@Test
	public void menuPausesAndResumes() {
		start();
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("再開", GLSurfaceViewEx.s_saSoftLabel[0]);
		float distance = Core.s_fDistance;
		int time = Core.s_iTime;
		tick(40);
		// A delta of 0: while paused, not even a fraction of the distance may change.
		assertEquals(distance, Core.s_fDistance, 0);
		assertEquals(time, Core.s_iTime);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("中断", GLSurfaceViewEx.s_saSoftLabel[0]);
		tick(1);
		// One frame after resuming, the clock counts down again.
		assertTrue(Core.s_iTime < time);
	}

	@Test
	public void backReturnsToTheTitleThenQuits() {
		start();
		key(KeyEvent.KEYCODE_BACK);
		tick(1);
		assertEquals(2, Core.s_iState);
		assertTrue(MainCanvas.s_tutTitle[0].m_bPut);
		assertFalse(game.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
	}

	@Test
	public void timeRunsOutAndTheHighScoreIsKept() {
		launch();
		// Nothing has been saved yet, so loadGame reports false.
		assertFalse("an unwritten pad loads nothing", Core.loadGame());
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Rounds of 60 ticks run until play leaves state 4, giving up after 1000 rounds; passing
		// cars adds time, so one round may not be enough.
		for (int i = 0; i < 1000 && Core.s_iState == 4; i++)
			tick(60);		// passed cars give more time
		assertEquals(5, Core.s_iState);
		assertTrue(MainCanvas.s_tutGameOver[0].m_bPut);
		assertEquals("順位", GLSurfaceViewEx.s_saSoftLabel[0]);
		int hiScore = Core.m_iHiScore;
		assertTrue(hiScore > 0);

		// A key pressed right after the game ends is ignored; after 61 more ticks the same key
		// returns to the title.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("the wait is not over", 5, Core.s_iState);
		tick(61);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, Core.s_iState);

		// Destroys the activity and starts a fresh process, so the high score can only come back
		// from what was saved.
		controller.destroy();
		freshProcess();
		launch();
		assertEquals(hiScore, Core.m_iHiScore);
		assertEquals(String.format("%08d", hiScore), Core.s_tutScore[3].m_sText);
	}
}
