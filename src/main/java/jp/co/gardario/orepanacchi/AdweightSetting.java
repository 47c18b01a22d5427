/*
 * Holds one ad weighting rule: three weights, a locale flag, and a weekday and hour window that
 * isNowOnTime checks against the current time.
 */
package jp.co.gardario.orepanacchi;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdweightSetting {
	
	public AdweightSetting() {
		this.weekday = 0;
		this.startHour = 0;
		this.endHour = 24;
		this.weightAdmob = 0;
		this.weightMediba = 0;
		this.weightNend = 0;
		this.isJa = true;
	}
	
	public int weekday;
	public int startHour;
	public int endHour;
	public int weightAdmob;
	public int weightMediba;
	public int weightNend;
	public boolean isJa;
	
	/**
	 * weekday 0 matches any day, else Calendar.DAY_OF_WEEK (1 is Sunday); both hour bounds are
	 * inclusive, so 9 to 17 matches 9:00-17:59.
	 */
	public boolean isNowOnTime() {
		GregorianCalendar now = new GregorianCalendar();
		if ((this.weekday == 0 || now.get(Calendar.DAY_OF_WEEK) == this.weekday)
				&& now.get(Calendar.HOUR_OF_DAY) >= this.startHour
				&& now.get(Calendar.HOUR_OF_DAY) <= this.endHour) {
			return true;
		} else {
			return false;
		}
	}
}
