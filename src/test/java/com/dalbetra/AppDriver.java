package com.dalbetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.Player.Core.DeviceWorld;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcMain;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: a fresh stand-in world, waiting for the stand-ins' answers, typing and
 * tapping, and logging in through AcLogin as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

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

	protected Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void tap(Activity screen, int id) {
		View v = screen.findViewById(id);
		v.performClick();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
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

	/** Logs in through AcLogin as a user types and taps; returns the main screen it opens. */
	protected AcMain login(String user, String password) {
		AcLogin login = open(AcLogin.class);
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		tap(login, R.id.btn_login);
		final Intent[] next = {null};
		// Permission requests are recorded as started intents without a screen; they are skipped.
		waitFor("the main screen", () -> {
			for (Intent i; (i = nextStarted(login)) != null; ) {
				if (i.getComponent() != null) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return follow(next[0], AcMain.class);
	}
}
