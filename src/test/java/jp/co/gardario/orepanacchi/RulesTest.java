package jp.co.gardario.orepanacchi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The rules the game rests on: janken's and look-that-way's results, and the ad weight window. */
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

	/** Whether an ad weighting for that weekday and hours applies now. */
	private static boolean onTime(int weekday, int startHour, int endHour) {
		AdweightSetting s = new AdweightSetting();
		s.weekday = weekday;
		s.startHour = startHour;
		s.endHour = endHour;
		return s.isNowOnTime();
	}

	@Test
	public void adweightWeekdayAndHourWindow() {
		assertTrue(new AdweightSetting().isNowOnTime());
		int hour;
		boolean[] got;
		do { // read again if the hour (and so perhaps the day) changed while reading
			GregorianCalendar now = new GregorianCalendar();
			hour = now.get(Calendar.HOUR_OF_DAY);
			int day = now.get(Calendar.DAY_OF_WEEK);
			got = new boolean[] {onTime(day, hour, hour), onTime(day % 7 + 1, 0, 24),
					onTime(0, hour + 1, 24), onTime(0, 0, hour - 1)};
		} while (new GregorianCalendar().get(Calendar.HOUR_OF_DAY) != hour);
		// both bounds count; another weekday, a later start or an earlier end does not apply
		assertArrayEquals(new boolean[] {true, false, false, false}, got);
	}
}
