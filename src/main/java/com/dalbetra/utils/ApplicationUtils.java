package com.dalbetra.utils;

import android.content.Context;

public class ApplicationUtils {

	/**
	 * True when the phone has a connected network of any kind.
	 */
	public static boolean netState(Context context) {
		return Utils.GetNetype(context) != -1;
	}
}
