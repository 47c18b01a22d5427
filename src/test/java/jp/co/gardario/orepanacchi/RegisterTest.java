package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The registration that the third straight win opens, with the stand-in ranking server. */
public class RegisterTest extends AppTestBase {

	private Preferences prefs() {
		return new Preferences(RuntimeEnvironment.getApplication());
	}

	/** Seeds a streak that took 1:02:03.046 and opens the registration as the third win does. */
	private void openRegister() {
		Preferences.MatchResult mr = new Preferences.MatchResult();
		mr.serialWin = 3;
		mr.serialWinEntryDate = new Date(1000000);
		// The streak lasts 3723046 ms: 3600000 of it is 1 hour and 120000 is 2 minutes, leaving 3
		// s and 46 ms.
		mr.lastPlayDate = new Date(1000000 + 3723046);
		prefs().saveMatchResult(mr);
		host.launch();
		host.click("btn_play");
		host.click("btn_play");
		// Delivers the third-win message straight to the game's handler instead of playing a
		// match.
		host.game().handleMessage(Message.obtain(null, SrfGame.HANDLER_MSG_COMPLETEWIN));
		host.waitFor(50);
		assertTrue(host.shown() instanceof ActRegister);
	}

	private String text(int id) {
		return ((TextView) host.shown().findViewById(id)).getText().toString();
	}

	/** Sends and waits for the dialog that follows; returns its message. */
	private String send() {
		host.click("btn_reg");
		// Polls every 50 ms, for about 5 s at most, while no dialog or only the progress dialog
		// shows.
		for (int i = 0; i < 100 && (host.showingDialog() == null || host.showingDialog() instanceof ProgressDialog); i++) {
			host.waitFor(50);
		}
		return shadowOf((AlertDialog) host.showingDialog()).getMessage().toString();
	}

	@Test
	public void thirdStraightWinInPlayOpensRegister() throws Exception {
		host.launch();
		host.click("btn_play");
		int mode = 32;
		for (int i = 0; i < 20 && mode == 32; i++) {
			if (i > 0) {
				host.back(); // a loss ended the streak: it is saved again and the game reopened
			}
			// two straight wins, the first 1:02:03 ago
			Preferences.MatchResult mr = new Preferences.MatchResult();
			mr.serialWin = 2;
			mr.serialWinEntryDate = new Date(System.currentTimeMillis() - 3723000);
			prefs().saveMatchResult(mr);
			prefs().dequeSerialWinEntryDateReset();
			openGameFromStage();
			host.touch(PLAY_X, PLAY_Y);
			// A loss returns 32 and the loop repeats. The third win opens the registration, so the
			// game surface goes and -1 comes back.
			mode = playUntilResult();
		}
		host.waitFor(100);
		assertTrue(host.shown() instanceof ActRegister);
		Preferences.MatchResult mr = prefs().getMatchResult();
		long ms = mr.lastPlayDate.getTime() - mr.serialWinEntryDate.getTime();
		assertTrue(ms >= 3723000);
		// Hours have no padding and milliseconds have three digits, so 3723046 ms gives " in
		// 1:2:3.046.". Because real time passes, ms is only known to be at least 3723000.
		String time = String.format(" in %d:%d:%d.%03d.", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
		assertTrue(text(R.id.reg_message), text(R.id.reg_message).contains(time));
	}

	@Test
	public void firstSendRegistersAndShowsRank() {
		openRegister();
		assertTrue(text(R.id.reg_message), text(R.id.reg_message).contains(" in 1:2:3.046."));
		assertEquals("", text(R.id.reg_name));

		host.type("reg_name", "   ");
		// Blanks alone count as no nickname. Answering no keeps the registration open.
		assertEquals("Please enter your nickname. Try again?", send());
		host.dialog(false);
		assertTrue(host.shown() instanceof ActRegister);

		host.type("reg_name", " Hamu ");
		// With an empty server, the first entry gets serial 1 and rank 1. The stored nickname is
		// trimmed, and the page shows the time in seconds.
		assertEquals("Ranking updated! You are number 1.", send());
		Preferences.Ranking r = prefs().getRanking();
		assertEquals(1, r.serial);
		assertEquals("Hamu", r.nickname);
		assertEquals(1, r.lastRank);
		assertEquals(3723046, r.lastTime);
		assertTrue(server.rankingPage().contains("<li>Hamu 3723.046 s</li>"));
		host.dialog(false);
		assertTrue(host.shown() instanceof ActMain);
	}

	@Test
	public void laterSendUpdatesTheStoredSerial() {
		// Serials 1 and 2 now exist on the server. The stored ranking claims serial 2, so its
		// nickname fills the field.
		server.api(java.util.Map.of("m", "f", "nickname", "Fast", "data", "1000"));
		server.api(java.util.Map.of("m", "f", "nickname", "Old", "data", "2000000"));
		Preferences.Ranking mine = new Preferences.Ranking();
		mine.serial = 2;
		mine.nickname = "Old";
		mine.lastTime = 2000000;
		prefs().saveRanking(mine);
		openRegister();
		assertEquals("Old", text(R.id.reg_name));

		host.type("reg_name", "New");
		// 3723046 is slower than 2000000, so the server keeps the better time, renames entry 2 and
		// ranks it behind Fast.
		assertEquals("Ranking not updated. Your rank stays at number 2.", send());
		assertEquals(2, prefs().getRanking().serial);
		String page = server.rankingPage();
		assertTrue(page, page.indexOf("<li>Fast") < page.indexOf("<li>New 2000.000 s") && !page.contains("Old"));
	}

	@Test
	public void serverDownOrBadAnswerShowsSendError() throws Exception {
		openRegister();
		server.stop();
		// Nulled so that the base class's stopServer does not stop it a second time.
		server = null;
		host.type("reg_name", "Hamu");
		assertEquals("Could not reach the ranking server. Try again?", send());
		host.dialog(false);

		// a serial the server does not know: it answers without serial and rank
		Preferences.Ranking unknown = new Preferences.Ranking();
		unknown.serial = 99;
		prefs().saveRanking(unknown);
		server = new StandInServer(adweightFile);
		server.start();
		// The same message as for an unreachable server follows, and the stored serial is left at
		// 99.
		assertEquals("Could not reach the ranking server. Try again?", send());
		assertEquals(99, prefs().getRanking().serial);
		host.dialog(true);
		assertTrue(host.shown() instanceof ActMain);
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japaneseTimeText() {
		// Under the Japanese locale the time reads in hour, minute and second units, with
		// milliseconds still three digits.
		openRegister();
		assertTrue(text(R.id.reg_message).startsWith("おめでとう！1時間2分3秒046で"));
	}
}
