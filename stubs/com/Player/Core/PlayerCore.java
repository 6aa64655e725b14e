// Stand-in for the video SDK's PlayerCore (a device's live and recorded video player): not SDK
// code, and no renderer. It plays the stand-in devices of /com/Player/world.json (DeviceWorld):
// while playing, a background thread draws a plain generated frame (one solid colour per device,
// with the device id, channel and time written on it) into the ImageView a few times a second.
// Snapshots are that frame as a JPEG; a recording is a stand-in clip file of those frames.
//
// States, as PlayCoreGetCameraPlayerState and GetPlayerState report them:
//   0 ready (InitParam or Realse), 1 connecting, 2 playing, 3 stopped (Stop, or the end of a
//   recording), 4 failed (no stand-in device answers the address), 6 paused.
//
// Clip file (SetSnapVideo): the ASCII bytes "MJPG", then one record a frame: the frame's time in
// milliseconds (8 bytes, big-endian), the JPEG's length (4 bytes, big-endian), the JPEG bytes.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.video.h264.DefualtRecoredThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PlayerCore {

	private static final int READY = 0;
	private static final int CONNECTING = 1;
	private static final int PLAYING = 2;
	private static final int STOPPED = 3;
	private static final int FAILED = 4;
	private static final int PAUSED = 6;

	/** Time from Play to the first frame. */
	private static final int CONNECT_MS = 300;
	/** Time between two frames (5 frames a second). */
	private static final int FRAME_MS = 200;

	/** The address InitParam was given: a stand-in device id, optionally with a channel. */
	public String DeviceNo;
	/** When set, a connection fills tDevNodeInfor with the device's details. */
	public boolean isQueryDevInfo = false;
	public TDevNodeInfor tDevNodeInfor;

	// Talk (push-to-talk): DefualtRecoredThread reads these while it records the microphone.
	public int RecordSamplingRate = 8000;
	/** Bytes read from the microphone at a time: 20 ms of 16-bit mono at 8000 Hz. */
	public int RecordVocSize = 320;
	/** 1 = G.711 A-law, 4 = ADPCM, else raw PCM. */
	public int audioppttype = 1;
	public volatile boolean IsPPTaudio = false;
	public volatile boolean ThreadisTrue = false;
	public volatile boolean PPTisover = true;
	public volatile boolean DoublePPT = false;
	/** The thread of the last talk */
	private Thread talkThread;

	private final Handler mainHandler;
	private final Object lock = new Object();

	private ImageView imageView;
	private volatile int mediaStreamType = 0;
	private volatile int state = READY;
	private volatile Thread frameThread;
	private volatile JSONObject device;
	private volatile int channel;

	private volatile boolean playback;
	private final List<long[]> segments = new ArrayList<long[]>();
	private long rangeEnd;
	private volatile long playTime;

	private String albumPath;
	private String albumName;
	private boolean snapPending;
	private byte[] lastJpeg;
	private long lastFrameTime;

	private String videoPath;
	private DataOutputStream clip;

	private boolean voicePause = true;
	private boolean pptMode = true;
	private volatile long pptBytes;
	private boolean openLog;
	private boolean cleanLastView = true;

	private volatile long dataCount;
	/** Time and size of each frame of the last second. */
	private final LinkedList<long[]> recentFrames = new LinkedList<long[]>();

	public PlayerCore(Context context) {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * address: a stand-in device id, the id with a separator and a channel counted from 0
	 * ("5B9C22D1E4F6-2"), or a node_id of the cloud stand-in's list. mediaStreamType: 0 main (HD) stream, 1 sub (SD) stream; below 0 keeps
	 * the current one.
	 */
	public void InitParam(String address, int mediaStreamType, ImageView view) {
		endThread();
		DeviceNo = address;
		imageView = view;
		if (mediaStreamType >= 0) {
			this.mediaStreamType = mediaStreamType;
		}
		device = null;
		tDevNodeInfor = null;
		synchronized (recentFrames) {
			recentFrames.clear();
		}
		state = READY;
	}

	/** Live view. */
	public void Play() {
		if (DeviceNo == null || DeviceNo.length() == 0) {
			return;
		}
		endThread();
		playback = false;
		startThread();
	}

	/**
	 * Plays the address's recordings that overlap start..end, from the later of start and the
	 * first recording's start, at normal speed. type is not used by the stand-in.
	 */
	public void PlayTimeFile(TDateTime start, TDateTime end, int type) {
		if (DeviceNo == null || DeviceNo.length() == 0) {
			return;
		}
		endThread();
		playback = true;
		synchronized (segments) {
			segments.clear();
			playTime = start.toMillis();
			rangeEnd = end.toMillis();
		}
		startThread();
	}

	public void Pause() {
		if (state == CONNECTING || state == PLAYING) {
			state = PAUSED;
		}
	}

	public synchronized void Resume() {
		if (state == PAUSED) {
			state = PLAYING;
			if (frameThread == null) {
				frameThread = new FrameThread(device == null);
				frameThread.start();
			}
		}
	}

	public void Stop() {
		endThread();
		state = STOPPED;
		if (cleanLastView) {
			clearView();
		}
	}

	/**
	 * Frees the drawing thread, the recording and talk. A paused player stays paused, so Resume
	 * goes on from where it was; any other state becomes ready.
	 */
	public void Realse() {
		endThread();
		if (state != PAUSED) {
			state = READY;
		}
	}

	public int PlayCoreGetCameraPlayerState() {
		return state;
	}

	public int GetPlayerState() {
		return state;
	}

	/** Seconds since 1970 of the recording being played; 0 before playback starts. */
	public int GetCurrentTime_Int() {
		return playback ? (int) (playTime / 1000) : 0;
	}

	/** The stand-in plays at one pace, whatever the model. */
	public void SetPlayModel(int model) {
	}

	public void setMediaStreamType(int type) {
		mediaStreamType = type;
	}

	/**
	 * Switches a playing device to stream type (0 main, 1 sub). Returns 0, or -1 when not playing.
	 */
	public int CameraSwitchChannel(int type) {
		if (state != PLAYING) {
			return -1;
		}
		mediaStreamType = type;
		if (tDevNodeInfor != null) {
			tDevNodeInfor.streamtype = type;
		}
		return 0;
	}

	public void SetbCleanLastView(boolean clean) {
		cleanLastView = clean;
	}

	public String GetConnectedType() {
		JSONObject d = device;
		if (state != PLAYING || d == null) {
			return "";
		}
		return d.getBooleanValue("lan") ? "LAN" : "P2P";
	}

	// Frame and data counters: the JPEG bytes of the frames drawn.

	public int GetPlayFrameRate() {
		synchronized (recentFrames) {
			dropOldFrames();
			return recentFrames.size();
		}
	}

	/** Kilobits a second over the last second. */
	public int GetFrameBitRate() {
		long bytes = 0;
		synchronized (recentFrames) {
			dropOldFrames();
			for (long[] f : recentFrames) {
				bytes += f[1];
			}
		}
		return (int) (bytes * 8 / 1000);
	}

	/** Bytes of the frames drawn since this player was made. */
	public long getDataCount() {
		return dataCount;
	}

	// Snapshot and recording.

	public void SetAlbumPath(String path) {
		SetAlbumPath(path, null);
	}

	/** name: the file name of the next snapshots; null names each from its time. */
	public void SetAlbumPath(String path, String name) {
		synchronized (lock) {
			albumPath = path;
			albumName = name;
		}
	}

	public void SetVideoPath(String path) {
		synchronized (lock) {
			videoPath = path;
		}
	}

	/**
	 * true asks for the current frame as a JPEG under the album path: written at once when a
	 * frame has been drawn, else with the next frame.
	 */
	public void SetSnapPicture(boolean snap) {
		synchronized (lock) {
			snapPending = snap;
			if (snap && lastJpeg != null) {
				writeSnap(lastJpeg, lastFrameTime);
			}
		}
	}

	public boolean GetIsSnapPicture() {
		synchronized (lock) {
			return snapPending;
		}
	}

	/** true starts a clip file under the video path, false closes it. */
	public void SetSnapVideo(boolean record) {
		synchronized (lock) {
			if (record && clip == null && videoPath != null) {
				File dir = new File(videoPath);
				dir.mkdirs();
				try {
					clip = new DataOutputStream(new FileOutputStream(new File(dir,
							timeName(System.currentTimeMillis()) + ".mp4")));
					clip.writeBytes("MJPG");
					clip.flush();
				} catch (IOException e) {
					e.printStackTrace();
					clip = null;
				}
			} else if (!record) {
				closeClip();
			}
		}
	}

	public boolean GetIsSnapVideo() {
		synchronized (lock) {
			return clip != null;
		}
	}

	// Sound and talk.

	public void OpenAudio() {
		voicePause = false;
	}

	public void CloseAudio() {
		voicePause = true;
	}

	public boolean GetIsVoicePause() {
		return voicePause;
	}

	/** true: push-to-talk (one way at a time); false: both ways, with echo cancelling. */
	public void SetPPtMode(boolean ppt) {
		pptMode = ppt;
	}

	/**
	 * Starts talk to a playing device: DefualtRecoredThread records the microphone and hands
	 * each encoded frame to SendPPTAudio.
	 */
	public void StartPPTAudio() {
		if (state != PLAYING || IsPPTaudio) {
			return;
		}
		// A talk just stopped ends its thread first (up to a second), so that its end does not
		// clear this talk. The thread's run() holds its own monitor, so join() is not used.
		for (int i = 0; i < 100 && talkThread != null && talkThread.isAlive(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		IsPPTaudio = true;
		ThreadisTrue = true;
		DoublePPT = !pptMode;
		talkThread = new DefualtRecoredThread(this);
		talkThread.start();
	}

	public void StopPPTAudio() {
		IsPPTaudio = false;
	}

	public boolean GetIsPPT() {
		return IsPPTaudio;
	}

	/** Takes size bytes of talk audio for the device; returns size, or -1 when not talking. */
	public int SendPPTAudio(ByteBuffer data, int size, int type) {
		if (!IsPPTaudio || size <= 0) {
			return -1;
		}
		pptBytes += size;
		return size;
	}

	/** Bytes of talk audio sent since this player was made. */
	public long GetPPTDataCount() {
		return pptBytes;
	}

	public void SetOpenLog(boolean log) {
		openLog = log;
	}

	public boolean GetOpenLog() {
		return openLog;
	}

	// Motion detection settings: the "motion" object of the stand-in device.

	/** Returns 0, or -1 when no stand-in device or channel answers. */
	public int CameraGetAlarmMotionEx(int channel, String address, TAlarmMotionDetect motion) {
		JSONObject m = motionOf(channel, address);
		if (m == null) {
			return -1;
		}
		synchronized (DeviceWorld.get()) {
			motion.bIfEnable = m.getIntValue("enable");
			motion.iLevel = m.getIntValue("level");
		}
		return 0;
	}

	/** Returns 0, or -1 when no stand-in device answers. */
	public int CameraSetAlarmMotion(String address, TAlarmMotionDetect motion) {
		JSONObject m = motionOf(0, address);
		if (m == null) {
			return -1;
		}
		synchronized (DeviceWorld.get()) {
			m.put("enable", motion.bIfEnable);
			m.put("level", motion.iLevel);
		}
		return 0;
	}

	private static JSONObject motionOf(int channel, String address) {
		JSONObject d = worldDevice(address);
		if (d == null || channel < 0 || channel >= d.getIntValue("channels")) {
			return null;
		}
		synchronized (DeviceWorld.get()) {
			JSONObject m = d.getJSONObject("motion");
			if (m == null) {
				m = new JSONObject();
				d.put("motion", m);
			}
			return m;
		}
	}

	// The frame thread.

	private synchronized void startThread() {
		state = CONNECTING;
		frameThread = new FrameThread(true);
		frameThread.start();
	}

	/** Ends the frame thread, the recording and talk. */
	private synchronized void endThread() {
		frameThread = null;
		IsPPTaudio = false;
		ThreadisTrue = false;
		synchronized (lock) {
			closeClip();
		}
	}

	/** A frame thread that is still the current one ends with endState. */
	private synchronized void end(Thread thread, int endState) {
		if (frameThread == thread) {
			state = endState;
			frameThread = null;
		}
	}

	private class FrameThread extends Thread {

		private final boolean connect;

		FrameThread(boolean connect) {
			this.connect = connect;
		}

		@Override
		public void run() {
			if (connect && !connect()) {
				return;
			}
			long last = System.currentTimeMillis();
			while (frameThread == this) {
				long now = System.currentTimeMillis();
				if (state == PLAYING) {
					if (playback) {
						if (!advance(now - last)) {
							end(this, STOPPED);
							break;
						}
					}
					drawFrame(this, playback ? playTime : now);
				}
				last = now;
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		/** Finds the device (and for playback its recordings); false when there is nothing to play. */
		private boolean connect() {
			try {
				Thread.sleep(CONNECT_MS);
			} catch (InterruptedException e) {
				return false;
			}
			if (frameThread != this) {
				return false;
			}
			JSONObject d = worldDevice(DeviceNo);
			int ch = d == null ? -1 : worldChannel(DeviceNo, d);
			if (d == null || ch >= d.getIntValue("channels")) {
				end(this, FAILED);
				return false;
			}
			device = d;
			channel = Math.max(ch, 0);
			if (playback && !findRecordings(d, ch)) {
				end(this, STOPPED);
				return false;
			}
			if (isQueryDevInfo) {
				tDevNodeInfor = devNodeInfor(d);
			}
			if (state == CONNECTING) {
				state = PLAYING;
			}
			return true;
		}
	}

	private TDevNodeInfor devNodeInfor(JSONObject d) {
		TDevNodeInfor info = DeviceWorld.nodeInfor(d);
		info.pDevPwd = d.getString("password");
		info.streamtype = mediaStreamType;
		return info;
	}

	/**
	 * The recordings of channel ch (all when below 0) that overlap the asked range, as start, end
	 * and channel.
	 */
	private boolean findRecordings(JSONObject d, int ch) {
		synchronized (segments) {
			segments.clear();
			for (JSONObject rec : worldRecordings(d, ch, playTime, rangeEnd)) {
				segments.add(new long[] { worldTime(rec.getString("start")), worldTime(rec.getString("end")),
						rec.getIntValue("channel") });
			}
			if (segments.isEmpty()) {
				return false;
			}
			playTime = Math.max(playTime, segments.get(0)[0]);
			channel = (int) segments.get(0)[2];
			return true;
		}
	}

	/** Moves the play time on by ms, over gaps between recordings; false past the end. */
	private boolean advance(long ms) {
		synchronized (segments) {
			long t = playTime + ms;
			for (long[] seg : segments) {
				if (t <= seg[1]) {
					playTime = Math.max(t, seg[0]);
					channel = (int) seg[2];
					return playTime <= rangeEnd;
				}
			}
			return false;
		}
	}

	private void drawFrame(final Thread thread, long time) {
		JSONObject d = device;
		if (d == null) {
			return;
		}
		String id = d.getString("id");
		int width = mediaStreamType == 0 ? 640 : 320;
		int height = mediaStreamType == 0 ? 360 : 180;
		final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(deviceColor(id));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 10);
		float x = width / 20;
		float line = height / 7;
		canvas.drawText(id, x, line, paint);
		canvas.drawText("CH " + channel, x, line * 2, paint);
		canvas.drawText(new SimpleDateFormat(DeviceWorld.TIME_FORMAT, Locale.US).format(new Date(time)),
				x, line * 3, paint);

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		byte[] bytes = jpeg.toByteArray();
		dataCount += bytes.length;
		synchronized (recentFrames) {
			recentFrames.add(new long[] { System.currentTimeMillis(), bytes.length });
			dropOldFrames();
		}
		synchronized (lock) {
			lastJpeg = bytes;
			lastFrameTime = time;
			if (snapPending) {
				writeSnap(bytes, time);
			}
			if (clip != null) {
				try {
					clip.writeLong(time);
					clip.writeInt(bytes.length);
					clip.write(bytes);
					clip.flush();
				} catch (IOException e) {
					e.printStackTrace();
					closeClip();
				}
			}
		}
		final ImageView view = imageView;
		if (view != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (frameThread == thread) {
						view.setImageBitmap(frame);
					}
				}
			});
		}
	}

	/** Opaque and dark enough for white text, from the device id. */
	static int deviceColor(String id) {
		return 0xFF000000 | (id.hashCode() & 0x7F7F7F);
	}

	private void clearView() {
		final ImageView view = imageView;
		if (view != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(null);
				}
			});
		}
	}

	private void dropOldFrames() {
		long since = System.currentTimeMillis() - 1000;
		while (!recentFrames.isEmpty() && recentFrames.getFirst()[0] <= since) {
			recentFrames.removeFirst();
		}
	}

	/** Called with lock held. */
	private void writeSnap(byte[] bytes, long time) {
		snapPending = false;
		if (albumPath == null) {
			return;
		}
		File dir = new File(albumPath);
		dir.mkdirs();
		String name = albumName != null ? albumName : timeName(time) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Called with lock held. */
	private void closeClip() {
		if (clip != null) {
			try {
				clip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			clip = null;
		}
	}

	private static String timeName(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
	}

	// The stand-in world, shared with PlayerSearchCore.

	/**
	 * The stand-in device an address names: its "id" alone, its "id" followed by separator
	 * characters and a channel number counted from 0, or the node_id of a node in the list the
	 * cloud stand-in works on (DeviceWorld.currentNodes). null when none does.
	 */
	static JSONObject worldDevice(String address) {
		if (address == null) {
			return null;
		}
		DeviceWorld world = DeviceWorld.get();
		synchronized (world) {
			for (JSONObject d : world.devices()) {
				String id = d.getString("id");
				if (address.equalsIgnoreCase(id) || address.regionMatches(true, 0, id, 0, id.length())
						&& channelPart(address, id) >= 0) {
					return d;
				}
			}
			DevItemInfo node = DeviceWorld.node(world.currentNodes(), address);
			return node == null ? null : world.find(node.dev_id);
		}
	}

	/** The channel an address names on device d, or -1 when it names the whole device. */
	static int worldChannel(String address, JSONObject d) {
		String id = d.getString("id");
		if (address.equalsIgnoreCase(id)) {
			return -1;
		}
		if (address.regionMatches(true, 0, id, 0, id.length())) {
			return channelPart(address, id);
		}
		DeviceWorld world = DeviceWorld.get();
		synchronized (world) {
			DevItemInfo node = DeviceWorld.node(world.currentNodes(), address);
			return node == null ? -1 : node.dev_ch_no;
		}
	}

	private static int channelPart(String address, String id) {
		String rest = address.substring(id.length());
		int i = 0;
		while (i < rest.length() && !Character.isLetterOrDigit(rest.charAt(i))) {
			i++;
		}
		if (i == 0 || i == rest.length()) {
			return -1;
		}
		try {
			return Integer.parseInt(rest.substring(i));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The recordings of device d on channel ch (all channels when below 0) that overlap from..to,
	 * by start time.
	 */
	static List<JSONObject> worldRecordings(JSONObject d, int ch, long from, long to) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray recordings = d.getJSONArray("recordings");
		for (int i = 0; recordings != null && i < recordings.size(); i++) {
			JSONObject rec = recordings.getJSONObject(i);
			if ((ch < 0 || rec.getIntValue("channel") == ch) && worldTime(rec.getString("start")) <= to
					&& worldTime(rec.getString("end")) >= from) {
				found.add(rec);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(worldTime(a.getString("start")), worldTime(b.getString("start")));
			}
		});
		return found;
	}

	/** A DeviceWorld.TIME_FORMAT time of the world file, in the phone's time zone. */
	static long worldTime(String text) {
		try {
			return new SimpleDateFormat(DeviceWorld.TIME_FORMAT, Locale.US).parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time in world.json: " + text, e);
		}
	}
}
