package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Runs the app as the start does: under Robolectric, through AppHost, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected StandInServer server;
	protected Path adweightFile = Path.of("stubs/adweight.xml");
	protected final AppHost host = new AppHost();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(adweightFile);
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		if (host.game() != null) {
			host.back();
		}
	}

	// Canvas pixels of the controls on the 854x480 surface.
	protected static final int PLAY_X = 427, PLAY_Y = 355, SCORE_Y = 278;
	protected static final int GOO_X = 427, CHOKI_X = 91, HAND_Y = 359;

	/** From the stage screen, opens the game and waits for its Play button. */
	protected void openGameFromStage() throws Exception {
		host.click("btn_play");
		assertEquals(2, waitForMode(3000, 2));
	}

	/** Taps a hand until janken is decided; returns the mode reached (21). */
	protected int playJanken(int handX) throws Exception {
		int mode = 0;
		for (int i = 0; i < 10 && mode != 21; i++) {
			int turn = waitForMode(3000, 4, 7);
			assertTrue(turn == 4 || turn == 7);
			host.touch(handX, HAND_Y);
			mode = waitForMode(3000, 21, 6);
		}
		return mode;
	}

	/**
	 * After a tap on Play, plays janken and look-that-way rounds, flicking up, until a result
	 * screen; returns its mode, or -1 once the game surface has gone (the registration opened).
	 */
	protected int playUntilResult() throws Exception {
		int mode = 3;
		for (int i = 0; i < 40 && mode == 3; i++) {
			assertEquals(21, playJanken(GOO_X));
			assertEquals(22, waitForMode(3000, 22));
			host.flick(427, 240, 427, 100);
			mode = waitForMode(4000, 31, 32, 3);
		}
		return mode;
	}

	/** The game thread of the shown game surface. */
	protected SrfGameThread gameThread() throws Exception {
		Field f = SrfGame.class.getDeclaredField("thread");
		f.setAccessible(true);
		return (SrfGameThread) f.get(host.game());
	}

	/**
	 * Lets the game run until its mode is one of those given, at most ms milliseconds; returns the
	 * mode, or -1 once the game surface has gone.
	 */
	protected int waitForMode(long ms, int... modes) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (host.game() != null) {
			int mode = gameThread().getMode();
			for (int m : modes) {
				if (m == mode) {
					return mode;
				}
			}
			if (System.currentTimeMillis() > end) {
				return mode;
			}
			host.waitFor(20);
		}
		return -1;
	}
}
