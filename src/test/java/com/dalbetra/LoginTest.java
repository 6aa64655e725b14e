/*
 * Drives the app's start, login, remembered-login and fingerprint flows, each test building its
 * accounts and saved logins through the AppDriver helpers before it opens a screen. Each test
 * reads where a screen leads by taking the next started intent or by opening the expected activity
 * from it, and uses toasts and dialogs to check rejected input. The permission grant in the setup
 * method runs before every test, so screens open without a permission prompt in the way.
 */
package com.dalbetra;

import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.Player.Core.DeviceWorld;
import com.getui.demo.DemoPushService;
import com.dalbetra.ui.AcAccountManage;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcLogo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.view.FingerprintDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppDriver {

	/** The user has granted what AcLogin asks for, so only screens are started. */
	@Before
	public void granted() {
		grant();
	}

	@Test
	public void startOpensLoginThenMainOnceLoggedIn() {
		AcLogo logo = open(AcLogo.class);
		// getNextStartedService takes the first service the logo screen started, so this check has
		// to run before anything else reads that queue.
		assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(DeviceWorld.get().cloudImsi);
		// With no saved login yet, the logo screen leads to the login screen.
		opened(logo, AcLogin.class);
		account("alice", "secret1");
		login("alice", "secret1");
		// A second logo screen, opened after the successful login, goes straight to the main
		// screen.
		assertEquals(AcMain.class.getName(), nextStarted(open(AcLogo.class)).getComponent().getClassName());
	}

	@Test
	public void loginChecksItsFieldsAndTheAnswer() {
		account("alice", "secret1");
		AcLogin login = open(AcLogin.class);
		// The empty name is rejected before the password is looked at, so each field's message can
		// be checked on its own.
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
		// The answer to a wrong password arrives later than the tap, so the toast is polled; no
		// screen is started after it.
		waitFor("the wrong password message", () -> wrong.equals(lastToast()));
		assertNull(nextStarted(login));
	}

	@Test
	public void loginOpensTheMainScreen() throws Exception {
		account("alice", "secret1");
		AcMain main = login("alice", "secret1");
		assertNotNull(main);
		assertEquals("alice", app.getUserInfo().userName);
		// Not remembered: the saved login keeps the name but not the password.
		String config = new String(Files.readAllBytes(Paths.get("/data/data/" + app.getPackageName() + "/config.xml")), "UTF-8");
		assertTrue(config.contains("username=\"alice\""));
		assertFalse(config.contains("secret1"));
	}

	@Test
	public void rememberedLoginLogsInAtTheNextStart() {
		account("alice", "secret1");
		rememberedLogin("alice", "secret1");
		// After the restart the user field is already filled from the saved login, and the main
		// screen opens with no tap.
		AcLogin login = restart();
		assertEquals("alice", ((TextView) login.findViewById(R.id.et_user)).getText().toString());
		opened(login, AcMain.class);
	}

	@Test
	public void fingerprintLoginWhenSwitchedOn() {
		account("alice", "secret1");
		rememberedLogin("alice", "secret1");
		// The switch, the fingerprint hardware, one enrolled print and a secure lock screen are
		// all set before the restart, because the dialog is checked as soon as the login screen is
		// up.
		tap(open(AcAccountManage.class), R.id.tb_finger_auto_login);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		AcLogin login = restart();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FingerprintDialog && ShadowDialog.getLatestDialog().isShowing());
		assertReadable((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_message));
		// After 300 ms with no matching print, the open dialog alone has started nothing; the main
		// screen comes only after authenticationSucceeds.
		settle(300);
		assertNull(nextStarted(login));
		fingerprints.authenticationSucceeds();
		opened(login, AcMain.class);
	}
}
