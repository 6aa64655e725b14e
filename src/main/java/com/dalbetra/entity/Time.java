package com.dalbetra.entity;

import java.io.Serializable;

/**
 * A time of day; AlarmTimeInfo keeps one for the start and one for the end of a window.
 */
public class Time implements Serializable {

	private static final long serialVersionUID = 2873349114250213671L;

	public int hour = 0;
	public int minute = 0;
	public int second = 0;
}
