/*
 * Launches the app to the title screen and checks that an ad space appears in the screen dump. It
 * then clicks three link buttons and checks the intents they send, before btn_play opens the
 * stage.
 */
package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** The title screen opens from the launcher intent with its buttons and an ad. */
public class TitleScreenTest extends AppTestBase {

	@Test
	public void buttonsOpenStageBrowserAndMail() throws Exception {
		assertTrue(host.launch() instanceof ActMain);
		assertTrue(host.screen(), host.screen().contains("ad_space: ad_"));

		host.click("btn_ranking");
		host.click("btn_link");
		host.click("btn_mail");
		// sentIntents holds the intents in click order, so the indices follow the three clicks.
		assertEquals(3, host.sentIntents.size());
		Intent ranking = host.sentIntents.get(0);
		assertEquals(Intent.ACTION_VIEW, ranking.getAction());
		assertEquals("http://localhost:18080/ranking", ranking.getDataString());
		assertEquals(Intent.ACTION_VIEW, host.sentIntents.get(1).getAction());
		assertEquals("http://www.game-intro.example/orepanacchi/intro/index.php", host.sentIntents.get(1).getDataString());
		Intent mail = host.sentIntents.get(2);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("無料ゲーム 俺パンあっち向いてホイ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body carries the same page that the link button opens.
		assertEquals(host.sentIntents.get(1).getDataString(), mail.getStringExtra(Intent.EXTRA_TEXT));

		host.click("btn_play");
		assertTrue(host.shown() instanceof ActStage);
	}
}
