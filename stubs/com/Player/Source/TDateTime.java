// Stand-in for the video SDK's TDateTime (a date and time passed to PlayerCore.PlayTimeFile);
// the app passes it in intents, so it is Serializable.
package com.Player.Source;

import java.io.Serializable;
import java.util.Calendar;

public class TDateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	public short iYear;
	public short iMonth;
	public byte iDay;
	public byte iHour;
	public byte iMinute;
	public byte iSecond;

	/**
	 * Milliseconds in the phone's time zone; iMonth counts from 1.
	 */
	public long toMillis() {
		return toMillis(iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}

	/** Also for Date_Time. */
	static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}
}
