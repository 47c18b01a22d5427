package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SettingLoader's parsing, and the records that Preferences keeps and SrfGame updates. */
public class RecordsTest extends AppTestBase {

	@Test
	public void parseXmlDefaultsOrderAndBrokenDocument() {
		SettingLoader sl = new SettingLoader(RuntimeEnvironment.getApplication());
		// The document ends with two NUL characters after the root. Parsing still yields a
		// setting, and adweightXml must then hold the whole string, NULs included.
		String xml = "<s><ad type=\"admob\" weight=\"5\"/><adweights weekday=\"3\"><ad type=\"nend\"/>"
				+ "<ad type=\"mediba\" weight=\"x\"/></adweights></s>\0\0";
		ArrayList<AdweightSetting> list = sl.parseXml(xml);
		assertEquals(1, list.size());
		AdweightSetting s = list.get(0);
		assertEquals(3, s.weekday);
		// Hours and language that the adweights element leaves out read as 0 to 24 and not
		// Japanese.
		assertEquals(0, s.startHour);
		assertEquals(24, s.endHour);
		assertEquals(false, s.isJa);
		assertEquals(0, s.weightAdmob); // the ad before adweights is skipped
		// An ad with no weight and one whose weight is not a number both count as weight 1.
		assertEquals(1, s.weightNend);
		assertEquals(1, s.weightMediba);
		assertEquals(xml, sl.adweightXml);

		// A mismatched closing tag makes parseXml return null and also clear adweightXml.
		assertNull(sl.parseXml("<s><adweights><ad type=\"nend\"/></adweights></t>"));
		assertNull(sl.adweightXml);
	}

	@Test
	public void nothingSavedYet() {
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		assertNull(prefs.getMatchResult());
		assertEquals(0, prefs.getRanking().serial);
		assertEquals("", prefs.getRanking().nickname);
		assertTrue(!prefs.serialWinEntryDateResetEnqued());
	}

	@Test
	public void startAppliesQueuedEntryDateOnceAndResetsFullStreak() {
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		Preferences.MatchResult mr = new Preferences.MatchResult();
		mr.serialWin = 3;
		mr.serialWinEntryDate = new Date(1000);
		prefs.saveMatchResult(mr, true);
		host.launch();
		host.click("btn_play");
		host.click("btn_play");

		// A streak of 3, saved with the queued-reset flag, is cleared to 0 with a new entry date,
		// and the queue is emptied.
		host.game().updateStartTime();
		Preferences.MatchResult after = prefs.getMatchResult();
		assertEquals(0, after.serialWin);
		assertNotEquals(1000, after.serialWinEntryDate.getTime());
		assertTrue(!prefs.serialWinEntryDateResetEnqued());

		after.serialWin = 2;
		after.serialWinEntryDate = new Date(2000);
		// Saved without the flag, a streak of 2 and its date pass updateStartTime unchanged.
		prefs.saveMatchResult(after);
		host.game().updateStartTime();
		assertEquals(2000, prefs.getMatchResult().serialWinEntryDate.getTime());
		assertEquals(2, prefs.getMatchResult().serialWin);
	}
}
