package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 to 6: janken, look-that-way and the results, played by taps and flicks on the surface. */
public class GameTest extends AppTestBase {
	// Canvas pixels of the controls on the 854x480 surface.
	private static final int PLAY_X = 427, PLAY_Y = 355, SCORE_Y = 278;
	private static final int GOO_X = 427, CHOKI_X = 91, HAND_Y = 359;

	private void openGame() throws Exception {
		host.launch();
		host.click("btn_play");
		host.click("btn_play");
		assertEquals(2, waitForMode(3000, 2));
	}

	/** Taps a hand until janken is decided; returns the mode reached (21). */
	private int playJanken(int handX) throws Exception {
		int mode = 0;
		for (int i = 0; i < 10 && mode != 21; i++) {
			int turn = waitForMode(3000, 4, 7);
			assertTrue(turn == 4 || turn == 7);
			host.touch(handX, HAND_Y);
			mode = waitForMode(3000, 21, 6);
		}
		return mode;
	}

	/** Plays janken and look-that-way rounds, flicking up, until a result screen; returns its mode. */
	private int playUntilResult() throws Exception {
		host.touch(PLAY_X, PLAY_Y);
		int mode = 3;
		for (int i = 0; i < 40 && mode == 3; i++) {
			assertEquals(21, playJanken(GOO_X));
			assertEquals(22, waitForMode(3000, 22));
			host.flick(427, 240, 427, 100);
			mode = waitForMode(4000, 31, 32, 3);
		}
		return mode;
	}

	@Test
	public void jankenTapPicksHandAndWinnerAttacks() throws Exception {
		openGame();
		host.touch(300, 50); // beside the Play button: nothing starts
		host.waitFor(300);
		assertEquals(2, gameThread().getMode());
		host.touch(PLAY_X, PLAY_Y);
		assertEquals(4, waitForMode(3000, 4));
		host.touch(CHOKI_X, HAND_Y);
		int mode = waitForMode(3000, 21, 6);
		SrfGameThread t = gameThread();
		if (mode == 6) {
			// aiko de sho: the hands were reset and the user picks again
			assertEquals(ParamJanken.Hand.NotSet, t.paramJanken.userHand);
			assertEquals(21, playJanken(CHOKI_X));
		}
		assertEquals(ParamJanken.Hand.Choki, t.paramJanken.userHand);
		assertNotEquals(ParamJanken.Result.Draw, t.paramJanken.getResult());
		assertEquals(t.paramJanken.getResult() == ParamJanken.Result.UserWin, t.paramAcchi.isUserOffence);
	}

	@Test
	public void lookThatWayFlickDecidesByDirection() throws Exception {
		openGame();
		host.touch(PLAY_X, PLAY_Y);
		assertEquals(21, playJanken(GOO_X));
		assertEquals(22, waitForMode(3000, 22));
		host.waitFor(700);
		host.flick(427, 240, 437, 230); // under 25 px: no flick
		host.waitFor(300);
		assertEquals(22, gameThread().getMode());
		host.flick(427, 240, 300, 250);
		assertEquals(23, waitForMode(1000, 23));
		SrfGameThread t = gameThread();
		assertEquals(ParamAcchi.Direction.Left, t.paramAcchi.userDirection);
		boolean same = t.paramAcchi.myDirection == ParamAcchi.Direction.Left;
		int expected = !same ? 3 : t.paramAcchi.isUserOffence ? 31 : 32;
		assertEquals(expected, waitForMode(2000, 31, 32, 3));
	}

	@Test
	public void resultIsSavedScoredAndKept() throws Exception {
		openGame();
		int mode = playUntilResult();
		host.waitFor(300);
		Preferences.MatchResult mr = new Preferences(RuntimeEnvironment.getApplication()).getMatchResult();
		boolean won = mode == 31;
		assertTrue(won || mode == 32);
		assertEquals(won ? 1 : 0, mr.win);
		assertEquals(won ? 0 : 1, mr.lose);
		assertEquals(won ? 1 : 0, mr.serialWin);
		// the first win mark shows at the top left only after a win
		assertEquals(won, host.pixel(40, 30) == 0xFFFFD600);

		host.touch(PLAY_X, SCORE_Y);
		host.waitFor(200);
		AlertDialog score = (AlertDialog) host.showingDialog();
		assertEquals("Score", shadowOf(score).getTitle().toString());
		assertEquals(String.format("%d wins %d losses", mr.win, mr.lose), shadowOf(score).getMessage().toString());
		host.dialog(true);

		host.back();
		host.click("btn_play");
		assertEquals(2, waitForMode(3000, 2));
		assertEquals(mr.serialWin, gameThread().getWinCounter());
		host.touch(PLAY_X, PLAY_Y);
		assertEquals(4, waitForMode(3000, 4));
	}
}
