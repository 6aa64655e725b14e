package com.dalbetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.DeviceWorld;
import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.entity.VideoCanvas;
import com.dalbetra.ui.AcDevChannelList;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcLogo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.StreamData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in world, waiting for the stand-ins' answers, following
 * started screens, typing and tapping, adding world devices to an account, and logging in through
 * AcLogin as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	/** Devices of the stand-in world (stubs/com/Player/world.json). */
	protected static final String DOOR = "7E2A11B0C3D4", NVR = "5B9C22D1E4F6", GARAGE = "3F6D33E2A5B7";

	protected AppMain app;

	@Before
	public void freshWorld() {
		DeviceWorld.reset();
		app = (AppMain) RuntimeEnvironment.getApplication();
		// The app keeps its settings and alarm file under /data/data/<package>, as on a phone;
		// each test starts with a new phone's empty folder.
		File data = new File("/data/data/" + app.getPackageName());
		deleteAll(data);
		data.mkdirs();
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Runs the main looper (and its clock) until the condition holds; the stand-ins answer from other threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending work of the stand-ins finish for about the given time. */
	protected static void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that an activity started, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent, Class<T> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the next screen that from starts and checks its class; permission requests, started without a screen, are skipped. */
	protected static Intent next(Activity from, Class<? extends Activity> screen) {
		Intent[] i = {null};
		waitFor(screen.getSimpleName(), () -> (i[0] = nextStarted(from)) != null && i[0].getComponent() != null);
		assertEquals(screen.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** Opens the next screen that from starts. */
	protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
		return open(screen, next(from, screen));
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void tap(Activity screen, int id) {
		View v = screen.findViewById(id);
		v.performClick();
	}

	protected static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected static boolean checked(Activity screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Checks the message of the app's question dialog and answers yes. */
	protected static void confirm(String message) {
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		assertReadable((TextView) ask.findViewById(R.id.dialog_message));
		ask.findViewById(R.id.dialog_positive).performClick();
	}

	/** The app's dialogs have a dark panel, so their text must be light. */
	protected static void assertReadable(TextView text) {
		assertTrue("dark text on the dialog's dark panel", Color.luminance(text.getCurrentTextColor()) > 0.5f);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The intent the app last started the service with since the last look, or null. */
	protected Intent lastStarted(Class<?> service) {
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (service.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** Runs the service that the app started last with the intent it started it with. */
	protected Intent started(Class<?> service) {
		Intent[] found = {null};
		waitFor(service.getSimpleName(), () -> (found[0] = lastStarted(service)) != null);
		return found[0];
	}

	/** An account of the cloud stand-in, made through the cloud call that AcRegister uses. */
	protected static void account(String user, String password) {
		final int[] code = {0};
		ClientCore.getInstance().registeredUser(user, password, user + "@example.com", user, "", "", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				code[0] = ((ResponseCommon) msg.obj).h.e;
			}
		});
		waitFor("the account", () -> code[0] != 0);
		assertEquals(200, code[0]);
	}

	/** The world device, added to the account as AcAddDevice's AddNodeThread adds one by its id; under its world name unless named. */
	protected static void addDevice(String user, String password, String id) {
		addDevice(user, password, id, DeviceWorld.get().device(id).getString("name"));
	}

	protected static void addDevice(String user, String password, String id, String name) {
		JSONObject d = DeviceWorld.get().device(id);
		int[] code = {0};
		Handler answer = new Handler(Looper.getMainLooper(), m -> (code[0] = ((ResponseCommon) m.obj).h.e) > 0);
		ClientCore core = ClientCore.getInstance();
		core.loginServerAtUserId(null, user, password, answer);
		waitFor("the cloud login", () -> code[0] != 0);
		assertEquals(200, code[0]);
		code[0] = 0;
		core.addNodeInfo(name, "0", 1, 2, PlayerClient.NPC_D_MON_VENDOR_ID_UMSP, id, null, 0,
				d.getString("user"), d.getString("password"), d.getIntValue("channels"), d.getIntValue("channels"), 1, 0, 0, answer);
		waitFor("the device", () -> code[0] != 0);
		assertEquals(200, code[0]);
	}

	/** Logs in through AcLogin as a user types and taps, with remember me ticked or not; keeps the main screen's controller. */
	protected static ActivityController<AcMain> mainScreen(String user, String password, boolean remember) {
		AcLogin login = open(AcLogin.class);
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		if (remember) {
			tap(login, R.id.ck_login_remenber);
		}
		tap(login, R.id.btn_login);
		return Robolectric.buildActivity(AcMain.class, next(login, AcMain.class)).setup();
	}

	protected static AcMain login(String user, String password) {
		return mainScreen(user, password, false).get();
	}

	protected static AcMain rememberedLogin(String user, String password) {
		return mainScreen(user, password, true).get();
	}

	/** Ticks the first device in the live view's channel list (AcDevChannelList) and plays its channels; returns the live view's windows. */
	protected static VideoCanvas[] playDevice(ActivityController<AcMain> main) {
		AcMain screen = main.get();
		tap(screen, R.id.fragment_live_dev_btn);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		main.pause();
		ActivityController<AcDevChannelList> listScreen = Robolectric.buildActivity(AcDevChannelList.class, pick).setup();
		AcDevChannelList list = listScreen.get();
		settle(100);
		ListView dvrs = list.findViewById(R.id.lvLive);
		dvrs.getChildAt(0).findViewById(R.id.iv_dvr_select).performClick();
		settle(100);
		tap(list, R.id.btn_have_select_channels);
		Intent result = shadowOf(list).getResultIntent();
		listScreen.pause().stop().destroy();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
		main.resume();
		return ReflectionHelpers.getField(screen.findViewById(R.id.play_layout), "canvases");
	}

	/** The frame a window shows, or null. */
	protected static Bitmap frame(VideoCanvas w) {
		return w.imgVideo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) w.imgVideo.getDrawable()).getBitmap() : null;
	}

	/** The user has granted what AcLogin asks for, so only screens are started. */
	protected static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A new start: a new process's cloud client holds no session and its statics are fresh; the splash opens the login screen. */
	protected static AcLogin restart() {
		DeviceWorld.get().cloudUser = null;
		StreamData.UserName = StreamData.Password = "";
		return opened(open(AcLogo.class), AcLogin.class);
	}

	/** Runs part of a test that keeps the app's settings on /sdcard; the file, and the folder if made here, go afterwards. */
	protected static void withSdcard(Runnable part) {
		boolean made = new File("/sdcard").mkdirs();
		try {
			part.run();
		} finally {
			new File("/sdcard/Mipcview.dat").delete();
			if (made) {
				new File("/sdcard").delete();
			}
		}
	}

	/** Paths of the files under dir (at any depth) whose names end with ext. */
	protected static List<String> files(String dir, String ext) {
		try {
			return Files.walk(new File(dir).toPath()).map(Object::toString).filter(f -> f.endsWith(ext)).collect(Collectors.toList());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected static long clipBytes(String dir) {
		return files(dir, ".mp4").stream().mapToLong(f -> new File(f).length()).sum();
	}
}
