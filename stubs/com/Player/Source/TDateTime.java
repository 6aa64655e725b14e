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
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(iYear, iMonth - 1, iDay, iHour, iMinute, iSecond);
		return c.getTimeInMillis();
	}
}
