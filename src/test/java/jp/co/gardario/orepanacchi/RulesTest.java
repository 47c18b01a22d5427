package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules the jobs rest on: janken's and look-that-way's results, and the ad weight window. */
public class RulesTest {

	@Test
	public void jankenResults() {
		ParamJanken.Hand[] hands = {ParamJanken.Hand.Goo, ParamJanken.Hand.Choki, ParamJanken.Hand.Par};
		ParamJanken p = new ParamJanken();
		for (int my = 0; my < 3; my++) {
			for (int user = 0; user < 3; user++) {
				p.myHand = hands[my];
				p.userHand = hands[user];
				// the user wins with the hand after the opponent's in goo, par, choki order
				ParamJanken.Result expected = my == user ? ParamJanken.Result.Draw
						: (user + 1) % 3 == my ? ParamJanken.Result.UserWin : ParamJanken.Result.UserLose;
				assertEquals(p.myHand + " vs " + p.userHand, expected, p.getResult());
			}
		}
		p.userHand = ParamJanken.Hand.NotSet;
		assertEquals(ParamJanken.Result.NotSet, p.getResult());
	}

	@Test
	public void lookThatWayAttackerWinsOnSameDirection() {
		ParamAcchi p = new ParamAcchi();
		p.myDirection = ParamAcchi.Direction.Up;
		p.userDirection = ParamAcchi.Direction.Up;
		assertEquals(ParamAcchi.Result.UserWin, p.getResult(true));
		assertEquals(ParamAcchi.Result.UserLose, p.getResult(false));
		p.userDirection = ParamAcchi.Direction.Left;
		assertEquals(ParamAcchi.Result.Draw, p.getResult(true));
		p.reset();
		assertEquals(ParamAcchi.Result.NotSet, p.getResult());
	}

	@Test
	public void adweightWeekdayAndHourWindow() {
		GregorianCalendar now = new GregorianCalendar();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		AdweightSetting s = new AdweightSetting();
		assertTrue(s.isNowOnTime());
		s.weekday = now.get(Calendar.DAY_OF_WEEK);
		s.startHour = hour;
		s.endHour = hour;
		assertTrue(s.isNowOnTime());
		s.weekday = s.weekday % 7 + 1;
		assertFalse(s.isNowOnTime());
		s.weekday = 0;
		s.startHour = hour + 1;
		s.endHour = 24;
		assertFalse(s.isNowOnTime());
	}
}
