package com.dalbetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small numbers kept between runs in one preferences file: settings such as the theme and the PTZ
 * speed, and the traffic totals.
 */
public class SharedPrefsUtil {

	private static final String SETTING = "settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	/**
	 * A value stored as any number type is read back; a missing key gives defValue.
	 */
	public static int getValue(Context context, String key, int defValue) {
		Object value = prefs(context).getAll().get(key);
		return value instanceof Number ? ((Number) value).intValue() : defValue;
	}

	public static long getLongValue(Context context, String key, long defValue) {
		Object value = prefs(context).getAll().get(key);
		return value instanceof Number ? ((Number) value).longValue() : defValue;
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putLongValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
