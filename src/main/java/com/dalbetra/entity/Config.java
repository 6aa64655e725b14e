package com.dalbetra.entity;

import android.content.Context;

import com.dalbetra.AppMain;

import java.io.File;

/**
 * The logged-in user's folders on the phone: snapshots and live recordings under UserImageDir,
 * playback recordings under UserVideoDir and device thumbnails under ThumbDir, each ending with
 * "/". They are set by InitUserDir at login.
 */
public class Config {

	public static String UserImageDir;
	public static String UserVideoDir;
	public static String ThumbDir;

	/**
	 * Play options; read from their file when first needed.
	 */
	public static OptionInfos optionInfos;

	/**
	 * Each user of each server gets a folder of its own. An empty root puts it in the app's
	 * external files folder, or in its internal files folder when there is no external one.
	 */
	public static void InitUserDir(String server, String userName, String root) {
		if (root == null || root.length() == 0) {
			root = appDir();
		}
		String userDir = root + "/" + server + "_" + userName + "/";
		UserImageDir = userDir + "image/";
		UserVideoDir = userDir + "video/";
		ThumbDir = userDir + "thumb/";
		new File(UserImageDir).mkdirs();
		new File(UserVideoDir).mkdirs();
		new File(ThumbDir).mkdirs();
	}

	private static String appDir() {
		Context context = AppMain.getInstance();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
