/*
 * Tests what MENU does with the ranking pages: the high score is posted to RankServer, a loopback
 * HTTP server that the proxy settings below send requests to. The tests then check the intent the
 * game starts, the high score left afterwards, and that the activity finishes.
 */
package jp.calberia.free.hso5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.calberia.free.stubs.RankServer;
import jp.calberia.free.tudj.DJLibNet;

/** MENU on the title or after the game posts the high score and opens the ranking pages. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends GameTestBase {
	RankServer server;

	/**
	 * These proxy properties send the requests for rank.example to the loopback server on this
	 * port.
	 */
	void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Runs after each test, so the proxy setting does not reach later tests and a server left
	 * running is stopped.
	 */
	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop();
	}

	@Test
	public void theHighScoreIsPostedAndTheEntryPageOpens() throws Exception {
		server = new RankServer(0);
		proxyTo(server.port());
		// Seeds the server with 999999 for ap hso5. The game's own score is then the second one
		// stored, and only 999999 is higher, so rank = 1 + 1 = 2 and size = 2, which gives
		// ra=2&dt=2 in the entry URL.
		DJLibNet.httpPost("http://rank.example/rank7_send.php", "ap=hso5&sc=999999");
		launch();
		key(KeyEvent.KEYCODE_DPAD_UP);
		for (int i = 0; i < 1000 && Core.s_iState == 4; i++)
			tick(60);
		assertEquals(5, Core.s_iState);
		assertTrue(Core.m_iHiScore > 0);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(0, Core.m_iHiScore);
		// Setting the score to 1 before loadGame shows that the 0 read back was saved, not just
		// left in memory.
		Core.m_iHiScore = 1;
		Core.loadGame();
		assertEquals("cleared and saved", 0, Core.m_iHiScore);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://rank.example/rank7_entry.php?ap=hso5&ra=2&dt=2", intent.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withNoServerTheHighScoreStays() throws Exception {
		server = new RankServer(0);
		proxyTo(server.port());
		// A post without sc gets status 400 from the server, and httpPost then returns null.
		assertNull("an error answer", DJLibNet.httpPost("http://rank.example/rank7_send.php", "ap=hso5"));
		// With the server stopped, the proxy points at nothing, so the game's post fails.
		server.stop();
		server = null;
		launch();
		Core.m_iHiScore = 1234;
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(1234, Core.m_iHiScore);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withNoHighScoreOnlyTheRankingPageOpens() {
		launch();
		key(KeyEvent.KEYCODE_MENU);
		// With no high score, only the put page opens and no entry page follows.
		assertEquals("http://rank.example/rank7_put.php?ap=hso5", shadowOf(game).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}
}
