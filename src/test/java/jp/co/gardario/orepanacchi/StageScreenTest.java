package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;

/** Job 3: the stage screen switches between the widget and lecture texts, and Play opens the game. */
public class StageScreenTest extends AppTestBase {

	private int visibility(int id) {
		return host.shown().findViewById(id).getVisibility();
	}

	@Test
	public void switchesTextsAndPlays() {
		host.launch();
		host.click("btn_play");
		assertEquals(View.VISIBLE, visibility(R.id.tx_widget));
		assertEquals(View.GONE, visibility(R.id.tx_lecture));

		ScrollView scroll = host.shown().findViewById(R.id.scroll);
		scroll.scrollTo(0, 40);
		host.click("btn_about");
		assertEquals(View.GONE, visibility(R.id.tx_widget_title));
		assertEquals(View.VISIBLE, visibility(R.id.tx_lecture_title));
		assertEquals(View.VISIBLE, visibility(R.id.tx_lecture));
		assertEquals(0, scroll.getScrollY());

		host.click("btn_widget");
		assertEquals(View.VISIBLE, visibility(R.id.tx_widget));
		assertEquals(View.GONE, visibility(R.id.tx_lecture));

		host.click("btn_play");
		assertTrue(host.shown() instanceof ActGame);
	}
}
