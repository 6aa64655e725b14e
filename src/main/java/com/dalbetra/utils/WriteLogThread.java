package com.dalbetra.utils;

import android.util.Log;

import com.Player.Core.PlayerClient;
import com.dalbetra.AppMain;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * While isRun, writes a line with the session's traffic count and the client's login state to the
 * app's log file once a minute, and keeps the traffic count with Utility.saveData. Clearing isRun
 * ends it.
 */
public class WriteLogThread extends Thread {

	public static boolean isRun = false;

	private static final long INTERVAL_MS = 60 * 1000;

	private PlayerClient playerclient;

	public WriteLogThread(PlayerClient playerclient) {
		this.playerclient = playerclient;
	}

	@Override
	public void run() {
		isRun = true;
		while (isRun) {
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
			if (isRun) {
				writeLog();
			}
		}
	}

	private void writeLog() {
		AppMain appMain = AppMain.getInstance();
		long data = appMain.getDataCount();
		Utility.saveData(appMain, data);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		boolean login = playerclient != null && playerclient.IsLogin();
		try {
			File dir = new File(appMain.getFilesDir(), "log");
			dir.mkdirs();
			FileWriter out = new FileWriter(new File(dir, "run.log"), true);
			out.write(time + " data=" + data + " login=" + login + "\n");
			out.close();
		} catch (Exception e) {
			Log.e("WriteLogThread", "cannot write the log", e);
		}
	}
}
