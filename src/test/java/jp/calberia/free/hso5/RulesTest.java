/*
 * Tests the rules in Core and TULib one call at a time: collision sides, road centre, width and
 * type around a segment boundary, repeatable random numbers, zero padding, saving scores, and one
 * frame of car contact.
 */
package jp.calberia.free.hso5;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.calberia.free.nstu.TULib;

/** The rules that play rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends GameTestBase {
	@Test
	public void collisionGivesTheSideOfTheOtherCar() {
		// Arguments are two cars' x, y and type. The result is 0 when apart, ±1 for a side hit
		// (sign of the x offset) and ±2 for a front or back hit (sign of the y offset). For
		// example, x offset 181 gives 0 but 150 gives 1, and y offset 461 gives 0 between two type
		// 0 cars.
		assertEquals(0, Core.collision(0, 0, 0, 181, 0, 0));
		assertEquals(1, Core.collision(0, 0, 0, 150, 100, 0));
		assertEquals(-1, Core.collision(0, 0, 0, -150, 100, 0));
		assertEquals(2, Core.collision(0, 0, 0, 100, 400, 0));
		assertEquals(-2, Core.collision(0, 0, 0, 100, -400, 0));
		assertEquals(0, Core.collision(0, 0, 0, 0, 461, 0));
		// With type 4, y offset 1000 is still a hit, and with two type 4 cars 1600 is too.
		assertEquals("the container is longer", 2, Core.collision(0, 0, 0, 0, 1000, 4));
		assertEquals(2, Core.collision(0, 0, 4, 0, 1600, 4));
	}

	@Test
	public void roadCentreAndWidthAcrossASegmentBoundary() {
		// Segment B is behind, with lane 12 and x 0; segment A is ahead, with lane 10 and x -280.
		Core.s_fDistance = 1000;
		Core.s_iRTB = 0;		// a left curve behind the boundary at y 2500
		Core.s_fRXB = 0;
		Core.s_iLaneB = 12;
		Core.s_iRTA = 1;
		Core.s_fRXA = -280;
		Core.s_iLaneA = 10;
		assertEquals(-280, Core.getCenter(2499.9f), 0.01);
		assertEquals(-280, Core.getCenter(2500), 0.01);
		// At y -1000 the centre is -140, half of -280.
		assertEquals(-140, Core.getCenter(-1000), 0.01);
		assertEquals(640, Core.getRoadWidth(2499), 0.01);
		assertEquals("lane 10 widens from 480", 480, Core.getRoadWidth(2500), 0.01);
		// The second argument changes the width: with 10 it is 640 at y 6999, and with 11 it is
		// 480.
		assertEquals(640, Core.getRoadWidth(6999, 10), 0.1);
		assertEquals(480, Core.getRoadWidth(6999, 11), 0.1);
		assertEquals(320, Core.getRoadWidth(100, 6), 0);
		assertEquals(0, Core.getRoadType(2499));
		assertEquals(1, Core.getRoadType(2500));
	}

	@Test
	public void randomNumbersRepeatFromTheSameState() {
		int[] a = new int[200], b = new int[200];
		TULib.RND_type = 0;
		// Resetting RND_count to 0 with type 0 must give the same 200 values again, each in 0 to
		// 2.
		TULib.RND_count = 0;
		for (int i = 0; i < a.length; i++)
			a[i] = TULib.RND_get(3);
		TULib.RND_count = 0;
		boolean all[] = new boolean[3];
		for (int i = 0; i < b.length; i++)
			all[b[i] = TULib.RND_get(3)] = true;
		assertArrayEquals(a, b);
		assertTrue(all[0] && all[1] && all[2]);
		// Starting from count 1 gives a different first four values.
		TULib.RND_count = 1;
		assertNotEquals(a[0] + "," + a[1] + "," + a[2] + "," + a[3], TULib.RND_get(3) + "," + TULib.RND_get(3) + "," + TULib.RND_get(3) + "," + TULib.RND_get(3));
	}

	@Test
	public void numbersArePaddedWithZeros() {
		launch();
		Core.s_tutSpeed[0].setIntToStringZ(7, 3);
		assertEquals("007", Core.s_tutSpeed[0].m_sText);
		// The width is a minimum: a longer number is kept whole, not cut to 3 digits.
		Core.s_tutSpeed[0].setIntToStringZ(1234, 3);
		assertEquals("1234", Core.s_tutSpeed[0].m_sText);
	}

	@Test
	public void scoresRoundTripThroughTheScratchPad() {
		launch();
		Core.m_iHiScore = 1234;
		Core.m_iBenchArea = 320;
		Core.m_iBenchScore = 99;
		Core.saveGame();
		Core.m_iHiScore = Core.m_iBenchArea = Core.m_iBenchScore = 0;
		assertTrue(Core.loadGame());
		assertEquals(1234, Core.m_iHiScore);
		assertEquals(320, Core.m_iBenchArea);
		assertEquals(99, Core.m_iBenchScore);
	}
	/**
	 * Places car i with the given type and position and zeroes s_fES, so a positive s_fES after a
	 * frame shows the car was hit.
	 */
	void car(int i, int type, float x, float y) {
		Core.s_iET[i] = type;
		Core.s_fEX[i] = x;
		Core.s_fEY[i] = y;
		Core.s_fES[i] = 0;
	}

	@Test
	public void carsCollidePassAndArePushedOff() {
		launch();
		Core.start(0);
		Core.s_fSpeed = 200;
		car(0, 1, 0, -2100);		// just ahead of the player: a rear hit
		car(1, 2, 0, -3450);		// passed: time bonus
		car(2, 0, -300, 2000);		// two cars side by side
		car(3, 0, -200, 1900);
		int time = Core.s_iTime;
		// One frame handles all four cars. The rear hit slows the player, pushes car 0 aside and
		// sets the angle to 10. Car 1 is passed, so its slot is freed and 180 is added to the
		// clock, less the 1 the frame uses. Cars 2 and 3 are pushed more than 150 apart.
		Core.nextFrame();
		assertTrue(Core.s_fSpeed < 200 && Core.s_fES[0] > 0);
		assertTrue("pushed aside", Core.s_fEX[0] > 100);
		assertEquals(10, Core.s_iAngle);
		assertEquals(-1, Core.s_iET[1]);
		assertEquals(time - 1 + 180, Core.s_iTime);
		assertTrue(Core.s_fEX[3] - Core.s_fEX[2] > 150);

		Core.start(0);
		Core.s_fSpeed = 200;
		Core.s_fX = 500;
		car(0, 0, 650, -2450);		// at the player's side, near the edge
		Core.nextFrame();
		// A car at the player's side near the edge is pushed off: its slot is freed and the score
		// gains at least 200.
		assertEquals(-1, Core.s_iET[0]);
		assertTrue(Core.s_fScore >= 200);
		assertEquals(10, Core.s_iAngle);
	}
}
