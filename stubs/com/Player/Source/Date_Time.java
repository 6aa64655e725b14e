// Stand-in for the video SDK's Date_Time (the range given to PlayerSearchCore.SearchRecFileEx).
package com.Player.Source;

public class Date_Time {

	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;

	/**
	 * Milliseconds in the phone's time zone; month counts from 1.
	 */
	public long toMillis() {
		return TDateTime.toMillis(year, month, day, hour, minute, second);
	}
}
