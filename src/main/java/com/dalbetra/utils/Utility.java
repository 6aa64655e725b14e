package com.dalbetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalbetra.AppMain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

	/**
	 * Preference keys of the traffic figures. AcStatistics shows the stored totals plus the count
	 * of the running session, which saveData keeps apart until the next start adds it to them.
	 */
	private static final String SESSION_DATA = "session_data";
	private static final String DAY_DATA = "day_data";
	private static final String MONTH_DATA = "month_data";
	private static final String HISTORY_DATA = "history_data";
	private static final String LAST_START_DAY = "last_start_day";

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/**
	 * The SIM's subscriber id, or the install's Android id when the phone does not give it.
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// no permission or no SIM
		}
		if (imsi == null || imsi.length() == 0) {
			imsi = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imsi == null ? "" : imsi;
	}

	public static int GetVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Keeps the traffic count of the running session.
	 */
	public static void saveData(Context context, long data) {
		SharedPrefsUtil.putLongValue(context, SESSION_DATA, data);
	}

	/**
	 * Adds the count of the last session to the stored totals; a new day starts the day total
	 * again and a new month the month total. The session count then starts again from 0. Returns
	 * true on the first start of a day.
	 */
	public static boolean isDayOrMonthFirstStart(Context context) {
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		int lastDay = SharedPrefsUtil.getValue(context, LAST_START_DAY, today);
		long session = SharedPrefsUtil.getLongValue(context, SESSION_DATA, 0);
		long day = SharedPrefsUtil.getLongValue(context, DAY_DATA, 0);
		long month = SharedPrefsUtil.getLongValue(context, MONTH_DATA, 0);
		long history = SharedPrefsUtil.getLongValue(context, HISTORY_DATA, 0);

		day = lastDay == today ? day + session : 0;
		month = lastDay / 100 == today / 100 ? month + session : 0;
		history += session;
		SharedPrefsUtil.putLongValue(context, DAY_DATA, day);
		SharedPrefsUtil.putLongValue(context, MONTH_DATA, month);
		SharedPrefsUtil.putLongValue(context, HISTORY_DATA, history);
		SharedPrefsUtil.putValue(context, LAST_START_DAY, today);
		if (context.getApplicationContext() instanceof AppMain) {
			((AppMain) context.getApplicationContext()).setDataCount(0);
		} else {
			saveData(context, 0);
		}
		return lastDay != today;
	}

	/**
	 * A picture scaled down to width x height for a list, or null when the file is no picture.
	 */
	public static Bitmap GetThumbImage(String fileName, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
		if (bmp == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * A frame of the clip, or null when none can be read.
	 */
	public static Bitmap GetVideoThumbImage(String fileName) {
		return ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
