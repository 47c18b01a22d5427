package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Janken, look-that-way and the results, played by taps and flicks on the surface. */
public class GameTest extends AppTestBase {

	private void openGame() throws Exception {
		host.launch();
		host.click("btn_play");
		openGameFromStage();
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
		ParamAcchi.Direction[] read = {ParamAcchi.Direction.Up, ParamAcchi.Direction.Right,
				ParamAcchi.Direction.Down, ParamAcchi.Direction.Left};
		int[][] flickTo = {{427, 100}, {560, 250}, {437, 380}, {300, 250}};
		openGame();
		for (int i = 0; i < read.length; i++) {
			if (i > 0) {
				// a fresh game for each direction, left before its result, so no streak builds up
				host.back();
				openGameFromStage();
			}
			host.touch(PLAY_X, PLAY_Y);
			assertEquals(21, playJanken(GOO_X));
			assertEquals(22, waitForMode(3000, 22));
			if (i == 0) {
				host.waitFor(700);
				host.flick(427, 240, 437, 230); // under 25 px: no flick
				host.waitFor(300);
				assertEquals(22, gameThread().getMode());
			}
			host.flick(427, 240, flickTo[i][0], flickTo[i][1]);
			assertEquals(23, waitForMode(1000, 23));
			assertEquals(read[i], gameThread().paramAcchi.userDirection);
		}
		SrfGameThread t = gameThread();
		boolean same = t.paramAcchi.myDirection == ParamAcchi.Direction.Left;
		int expected = !same ? 3 : t.paramAcchi.isUserOffence ? 31 : 32;
		assertEquals(expected, waitForMode(2000, 31, 32, 3));
	}

	@Test
	public void resultIsSavedScoredAndKept() throws Exception {
		openGame();
		host.touch(PLAY_X, PLAY_Y);
		int mode = playUntilResult();
		host.waitFor(300);
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		Preferences.MatchResult mr = prefs.getMatchResult();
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

		// Play on the win screen and on the lose screen starts janken again. Before a third
		// straight win, which would open the registration, the streak is cleared and the game
		// reopened.
		boolean[] playedOn = new boolean[2];
		for (int i = 0; i < 12 && !(playedOn[0] && playedOn[1]); i++) {
			if (gameThread().getWinCounter() == 2) {
				mr = prefs.getMatchResult();
				mr.serialWin = 0;
				prefs.saveMatchResult(mr);
				host.back();
				openGameFromStage();
			} else {
				playedOn[mode - 31] = true;
			}
			host.touch(PLAY_X, PLAY_Y);
			assertEquals(4, waitForMode(3000, 4));
			if (!(playedOn[0] && playedOn[1])) {
				mode = playUntilResult();
			}
		}
		assertTrue(playedOn[0] && playedOn[1]);

		host.back();
		openGameFromStage();
		assertEquals(prefs.getMatchResult().serialWin, gameThread().getWinCounter());
	}
}
