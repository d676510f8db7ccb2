/*
 * Robolectric tests of the benchmark. A key or a touch starts it, and it runs without throttling.
 * It ends with a score that is shown and that survives a new process. The back key stops it, and
 * every run drives the same traffic.
 */
package jp.calberia.free.hso5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.calberia.free.nstu.TULib;

/** The benchmark from the title. */
@RunWith(RobolectricTestRunner.class)
public class BenchTest extends GameTestBase {
	@Test
	public void keyRunsTheBenchmarkAndItsScoreIsShownAndSaved() {
		launch();
		key(KeyEvent.KEYCODE_STAR);
		assertEquals(4, Core.s_iState);
		assertEquals(game.m_mc.getWidth(), Core.m_iBenchArea);
		tick(2);
		// Two ticks advance 100 ms, and with the timer reposting every 1 ms that yields far more
		// than 45 frames.
		assertTrue("unthrottled: a frame a millisecond", Core.s_fScore >= 45);
		// Ticks until m_lBench returns to 0, capped at 10000 ticks so that a benchmark that never
		// ends fails the test instead of hanging it.
		for (int i = 0; i < 10000 && Core.m_lBench != 0; i++)
			tick(1);
		assertEquals(5, Core.s_iState);
		int score = Core.m_iBenchScore;
		assertTrue(score > 0);
		assertEquals(String.format("%03d", score), Core.s_tutBench[1].m_sText);
		assertEquals("the high score stays", 0, Core.m_iHiScore);

		controller.destroy();
		// Resetting the statics before the second launch shows the score comes from saved storage,
		// not from memory.
		freshProcess();
		launch();
		assertEquals(score, Core.m_iBenchScore);
		assertEquals(game.m_mc.getWidth(), Core.m_iBenchArea);
		assertEquals(String.format("%03d", score), Core.s_tutBench[1].m_sText);
	}

	@Test
	public void touchingTheBenchTextRunsItAndBackStopsIt() {
		launch();
		touch(MotionEvent.ACTION_DOWN, Core.s_tutBench[0]);
		assertEquals(4, Core.s_iState);
		assertNotEquals(0, Core.m_lBench);
		assertEquals(game.m_mc.getWidth(), Core.m_iBenchArea);
		tick(2);
		key(KeyEvent.KEYCODE_BACK);
		tick(1);
		assertEquals(2, Core.s_iState);
		int count = TULib.RND_count;
		// RND_count grows by one with each random draw. Four ticks adding exactly four means one
		// draw per 50 ms tick.
		tick(4);
		assertEquals("the timer is at 50 ms again", count + 4, TULib.RND_count);
	}

	String traffic(int frames) {
		key(KeyEvent.KEYCODE_STAR);
		while (Core.s_fScore < frames)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue("cars on the road", Arrays.stream(Core.s_iET).anyMatch(t -> t >= 0));
		String s = Arrays.toString(Core.s_iET) + Arrays.toString(Core.s_fEX) + Arrays.toString(Core.s_fEY) + Core.s_fDistance;
		key(KeyEvent.KEYCODE_BACK);
		tick(1);
		return s;
	}

	@Test
	public void everyBenchmarkDrivesTheSameTraffic() {
		launch();
		// Snapshots car types, positions and distance after 1000 frames, then stops. A second run,
		// after some idle ticks, must produce an identical snapshot.
		String first = traffic(1000);
		tick(7);
		assertEquals(first, traffic(1000));
	}
}
