package com.dalbetra;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.Player.Core.DeviceWorld;
import com.getui.demo.DemoPushService;
import com.dalbetra.ui.AcAccountManage;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcLogo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.StreamData;
import com.dalbetra.view.FingerprintDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends AppDriver {

	/** The user has granted what AcLogin asks for, so only screens are started. */
	@Before
	public void granted() {
		grant();
	}

	static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Waits for the next screen that an activity starts. */
	static Intent started(Activity from) {
		final Intent[] next = {null};
		waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in with remember me switched on. */
	static void rememberedLogin(String user, String password) {
		AcLogin login = open(AcLogin.class);
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		tap(login, R.id.ck_login_remenber);
		tap(login, R.id.btn_login);
		follow(started(login), AcMain.class);
	}

	/** A new start: a new process's cloud client holds no session and its statics are fresh; the splash opens the next screen. */
	static Intent restart() {
		DeviceWorld.get().cloudUser = null;
		StreamData.UserName = StreamData.Password = "";
		return started(open(AcLogo.class));
	}

	@Test
	public void startOpensLoginThenMainOnceLoggedIn() {
		AcLogo logo = open(AcLogo.class);
		assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(DeviceWorld.get().cloudImsi);
		follow(started(logo), AcLogin.class);
		account("alice", "secret1");
		login("alice", "secret1");
		assertEquals(AcMain.class.getName(), nextStarted(open(AcLogo.class)).getComponent().getClassName());
	}

	@Test
	public void loginChecksItsFieldsAndTheAnswer() {
		account("alice", "secret1");
		AcLogin login = open(AcLogin.class);
		type(login, R.id.et_user, "");
		tap(login, R.id.btn_login);
		assertEquals(app.getString(R.string.enter_user_name), lastToast());
		type(login, R.id.et_user, "alice");
		type(login, R.id.et_password, "");
		tap(login, R.id.btn_login);
		assertEquals(app.getString(R.string.enter_password), lastToast());
		type(login, R.id.et_password, "wrong");
		tap(login, R.id.btn_login);
		String wrong = app.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
		waitFor("the wrong password message", () -> wrong.equals(lastToast()));
		assertNull(nextStarted(login));
	}

	@Test
	public void loginOpensTheMainScreen() {
		account("alice", "secret1");
		AcMain main = login("alice", "secret1");
		assertNotNull(main);
		assertEquals("alice", app.getUserInfo().userName);
	}

	@Test
	public void rememberedLoginLogsInAtTheNextStart() {
		account("alice", "secret1");
		rememberedLogin("alice", "secret1");
		AcLogin login = follow(restart(), AcLogin.class);
		assertEquals("alice", ((TextView) login.findViewById(R.id.et_user)).getText().toString());
		follow(started(login), AcMain.class);
	}

	@Test
	public void fingerprintLoginWhenSwitchedOn() {
		account("alice", "secret1");
		rememberedLogin("alice", "secret1");
		tap(open(AcAccountManage.class), R.id.tb_finger_auto_login);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		AcLogin login = follow(restart(), AcLogin.class);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FingerprintDialog && ShadowDialog.getLatestDialog().isShowing());
		settle(300);
		assertNull(nextStarted(login));
		fingerprints.authenticationSucceeds();
		follow(started(login), AcMain.class);
	}
}
