// Stand-in for the video SDK's PlayerSearchCore (recording search on a device): not SDK code. It
// lists the recordings of the stand-in devices in /com/Player/world.json (DeviceWorld).
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerSearchCore {

	/** The channel value that asks for every channel the address stands for. */
	private static final int ALL_CHANNELS = 255;

	private static int lastSearch = 0;

	private final List<TVideoFile> files = new ArrayList<TVideoFile>();

	private int next = 0;

	public PlayerSearchCore(Context context) {
	}

	/**
	 * Collects the recordings of the device devId names (see PlayerCore.worldDevice) that overlap
	 * the range. channel 255 takes the channel the address names, or all channels when it names
	 * the whole device. Returns a search number above 0, or -1 when no stand-in device answers.
	 */
	public int SearchRecFileEx(String devId, Date_Time start, Date_Time end, int channel) {
		files.clear();
		next = 0;
		JSONObject device = PlayerCore.worldDevice(devId);
		if (device == null) {
			return -1;
		}
		if (channel == ALL_CHANNELS) {
			channel = PlayerCore.worldChannel(devId, device);
		}
		List<JSONObject> found = PlayerCore.worldRecordings(device, channel, start.toMillis(), end.toMillis());
		for (JSONObject rec : found) {
			files.add(toVideoFile(rec));
		}
		synchronized (PlayerSearchCore.class) {
			return ++lastSearch;
		}
	}

	/**
	 * The next file of the last search, or null after the last one.
	 */
	public TVideoFile GetNextRecFile() {
		if (next < files.size()) {
			return files.get(next++);
		}
		return null;
	}

	public void Release() {
		files.clear();
		next = 0;
	}

	private static TVideoFile toVideoFile(JSONObject rec) {
		TVideoFile f = new TVideoFile();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(PlayerCore.worldTime(rec.getString("start")));
		f.syear = (short) c.get(Calendar.YEAR);
		f.smonth = (short) (c.get(Calendar.MONTH) + 1);
		f.sday = (short) c.get(Calendar.DAY_OF_MONTH);
		f.shour = (short) c.get(Calendar.HOUR_OF_DAY);
		f.sminute = (short) c.get(Calendar.MINUTE);
		f.ssecond = (short) c.get(Calendar.SECOND);
		c.setTimeInMillis(PlayerCore.worldTime(rec.getString("end")));
		f.eyear = (short) c.get(Calendar.YEAR);
		f.emonth = (short) (c.get(Calendar.MONTH) + 1);
		f.eday = (short) c.get(Calendar.DAY_OF_MONTH);
		f.ehour = (short) c.get(Calendar.HOUR_OF_DAY);
		f.eminute = (short) c.get(Calendar.MINUTE);
		f.esecond = (short) c.get(Calendar.SECOND);
		f.Channel = rec.getIntValue("channel");
		f.FileName = rec.getString("file");
		f.nFileSize = rec.getIntValue("size");
		f.nFileType = rec.getIntValue("type");
		return f;
	}
}
