package jp.co.gardario.orepanacchi;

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

	/** The game thread of the shown game surface. */
	protected SrfGameThread gameThread() throws Exception {
		Field f = SrfGame.class.getDeclaredField("thread");
		f.setAccessible(true);
		return (SrfGameThread) f.get(host.game());
	}

	/** Lets the game run until its mode is one of those given, at most ms milliseconds; returns the mode. */
	protected int waitForMode(long ms, int... modes) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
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
	}
}
