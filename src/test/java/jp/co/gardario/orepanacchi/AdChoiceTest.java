/*
 * Checks which banner each screen shows by rewriting the served adweight XML between steps and
 * matching the ad_space line in host.screen(). The host, server and adweightFile fields come from
 * AppTestBase. The tests cover a served file, a stopped server, cleared cached preferences, a long
 * file, zero weights and the Japanese locale.
 */
package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The banner chosen from the served XML, from its cache, or by the locale's default. */
public class AdChoiceTest extends AppTestBase {

	public AdChoiceTest() throws Exception {
		// JUnit creates a new instance for each test, so each test gets its own temp file.
		adweightFile = Files.createTempFile("adweight", ".xml");
	}

	private void serve(String type) throws Exception {
		Files.writeString(adweightFile, "<settings><adweights weekday=\"0\" start=\"0\" end=\"24\">"
				+ "<ad type=\"" + type + "\" weight=\"3\"/></adweights></settings>");
	}

	private void assertBanner(String id) {
		// The screen text is the failure message, so a failed check shows what was seen. The
		// trailing newline makes the id match whole.
		assertTrue(host.screen(), host.screen().contains("ad_space: " + id + "\n"));
	}

	@Test
	public void servedThenCachedThenLocaleDefault() throws Exception {
		serve("admob");
		host.launch();
		assertBanner("ad_admob");
		// Changing the served type before the next screen shows that each new screen reads the
		// file again.
		serve("nend");
		host.click("btn_play");
		assertBanner("ad_nend");
		host.click("btn_play");
		assertBanner("ad_nend");

		// With the server stopped, going back still shows nend, the last served choice.
		server.stop();
		server = null;
		host.back();
		assertBanner("ad_nend");

		// Clearing the "adswitch" preferences before the next back leaves only the locale default,
		// expected here to be ad_mediba.
		RuntimeEnvironment.getApplication().getSharedPreferences("adswitch", Context.MODE_PRIVATE).edit().clear().commit();
		host.back();
		assertBanner("ad_mediba");
	}

	@Test
	public void servedXmlLongerThanOneReadIsReadWhole() throws Exception {
		// A 6000-character comment pushes the ad element far into the file, so it is found only if
		// the whole file is read.
		Files.writeString(adweightFile, "<settings><!--" + "x".repeat(6000) + "-->"
				+ "<adweights><ad type=\"admob\" weight=\"1\"/></adweights></settings>");
		host.launch();
		assertBanner("ad_admob");
	}

	@Test
	public void weightsSummingToZeroShowNoBannerOnEachScreen() throws Exception {
		// All weights sum to 0, so every screen's ad space stays empty.
		Files.writeString(adweightFile, "<settings><adweights><ad type=\"admob\" weight=\"0\"/></adweights></settings>");
		host.launch();
		assertBanner("(empty)");
		host.click("btn_play");
		assertBanner("(empty)");
		host.click("btn_play");
		assertBanner("(empty)");
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseSkipsNonJapaneseEntriesAndDefaultsToNend() throws Exception {
		serve("admob");
		host.launch();
		assertBanner("ad_nend");
	}
}
