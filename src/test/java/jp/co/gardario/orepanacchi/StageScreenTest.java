package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;

/** The stage screen switches between the widget and lecture texts, and Play opens the game. */
public class StageScreenTest extends AppTestBase {

	private int visibility(int id) {
		return host.shown().findViewById(id).getVisibility();
	}

	/** Scrolls the stage's texts down, so that a return to the top can be seen. */
	private void scrollDown(ScrollView scroll) {
		scroll.scrollTo(0, 40);
		assertEquals(40, scroll.getScrollY());
	}

	@Test
	public void switchesTextsAndPlays() {
		host.launch();
		host.click("btn_play");
		assertEquals(View.VISIBLE, visibility(R.id.tx_widget));
		assertEquals(View.GONE, visibility(R.id.tx_lecture));
		ScrollView scroll = host.shown().findViewById(R.id.scroll);
		scroll.getChildAt(0).setMinimumHeight(4000); // texts taller than the screen
		host.waitFor(50);

		scrollDown(scroll);
		host.click("btn_about");
		assertEquals(View.GONE, visibility(R.id.tx_widget_title));
		assertEquals(View.VISIBLE, visibility(R.id.tx_lecture_title));
		assertEquals(View.VISIBLE, visibility(R.id.tx_lecture));
		assertEquals(0, scroll.getScrollY());

		scrollDown(scroll);
		host.click("btn_widget");
		assertEquals(View.VISIBLE, visibility(R.id.tx_widget));
		assertEquals(View.GONE, visibility(R.id.tx_lecture));
		assertEquals(0, scroll.getScrollY());

		scrollDown(scroll);
		host.click("btn_play");
		assertTrue(host.shown() instanceof ActGame);
		host.back(); // back on the stage, at the top again
		assertEquals(0, scroll.getScrollY());
	}
}
