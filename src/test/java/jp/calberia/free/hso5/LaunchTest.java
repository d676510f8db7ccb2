/*
 * Checks that launching reaches the title screen. It expects state 2, with the title, bench and
 * score texts shown and the speed and game-over texts hidden. The buttons must be hidden, both
 * soft labels set and all 38 models loaded. Model 0 must be drawn once, and the camera direction
 * must be pi/2.
 */
package jp.calberia.free.hso5;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.calberia.free.tuar.GLSurfaceViewEx;

/** The launch reaches the title screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameTestBase {
	@Test
	public void launchShowsTheTitle() {
		launch();
		assertEquals(2, Core.s_iState);
		assertTrue(MainCanvas.s_tutTitle[0].m_bPut);
		assertTrue(Core.s_tutBench[0].m_bPut);
		assertTrue(Core.s_tutScore[1].m_bPut);
		assertFalse(Core.s_tutSpeed[0].m_bPut);
		assertFalse(MainCanvas.s_tutGameOver[0].m_bPut);
		assertFalse(Core.s_tubLeft.m_bPut);
		assertFalse(Core.s_tubRight.m_bPut);
		assertEquals("順位", GLSurfaceViewEx.s_saSoftLabel[0]);
		assertEquals("終了", GLSurfaceViewEx.s_saSoftLabel[1]);
		for (int i = 0; i < 38; i++)
			assertNotNull("model " + i, MainCanvas.s_tma[i]);
		assertFalse(game.isFinishing());
		// drawn counts glVertexPointer calls in the last recorded frame that used model 0's vertex
		// buffer.
		assertEquals(1, drawn(0));
		assertEquals("the camera faces down the road, the car in view", Math.PI / 2, Core.s_fDirection, 1e-6);
		System.out.println("hso5: title screen reached, state " + Core.s_iState + ", texts "
				+ MainCanvas.s_tutTitle[0].m_sText + " / " + Core.s_tutBench[0].m_sText);
	}
}
