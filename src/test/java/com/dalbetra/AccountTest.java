/*
 * Robolectric tests of the account screens. Each test drives real activities through AppDriver's
 * helpers and checks toasts, field errors, started intents and the account data held by
 * DeviceWorld. They cover registering and getting the new name back on the login screen, the order
 * of the register form's checks, mailing a new password, the auto-login switch across a restart,
 * and changing the password.
 */
package com.dalbetra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.Player.Core.DeviceWorld;
import com.dalbetra.ui.AcAccountManage;
import com.dalbetra.ui.AcChangPassword;
import com.dalbetra.ui.AcForgetPassword;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcRegister;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppDriver {

	@Before
	public void granted() {
		grant();
	}

	/**
	 * Polls through waitFor until the newest toast reads the given string. This is for messages
	 * that appear only after an asynchronous reply.
	 */
	private void waitForToast(int message) {
		String text = app.getString(message);
		waitFor(text, () -> text.equals(lastToast()));
	}

	@Test
	public void registeredNameComesBackToLogin() {
		AcLogin login = open(AcLogin.class);
		tap(login, R.id.btn_register);
		// Robolectric only records the started intent. follow builds the register screen from it,
		// and the same intent later routes the result back.
		Intent request = nextStarted(login);
		AcRegister register = follow(request, AcRegister.class);
		type(register, R.id.username, "carol");
		type(register, R.id.passwd, "pw123");
		type(register, R.id.surepwd, "pw123");
		type(register, R.id.email, "carol@example.com");
		tap(register, R.id.ok_btn);
		waitFor("the register screen to close", register::isFinishing);
		assertEquals(app.getString(R.string.register_success), lastToast());
		ShadowActivity result = shadowOf(register);
		// Robolectric does not pass results between activities on its own, so the register
		// screen's result code and data are handed to the login screen by hand.
		shadowOf(login).receiveResult(request, result.getResultCode(), result.getResultIntent());
		assertEquals("carol", text(login, R.id.et_user));
		login("carol", "pw123");
	}

	@Test
	public void registerChecksItsFields() {
		// The account exists beforehand, so the last submit, valid in every other way, is refused
		// because the name is taken.
		account("dave", "pw1");
		AcRegister register = open(AcRegister.class);
		// The checks run in a fixed order. An empty form gets the e-mail toast first, then a
		// missing name is toasted. After that, a mismatched confirmation and an e-mail without an
		// @ are marked on their fields instead.
		tap(register, R.id.ok_btn);
		assertEquals(app.getString(R.string.email_error), lastToast());
		type(register, R.id.email, "dave@example.com");
		tap(register, R.id.ok_btn);
		assertEquals(app.getString(R.string.noempty_username), lastToast());
		type(register, R.id.username, "dave");
		type(register, R.id.passwd, "pw1");
		type(register, R.id.surepwd, "pw2");
		tap(register, R.id.ok_btn);
		assertEquals(app.getString(R.string.password_error1), ((EditText) register.findViewById(R.id.surepwd)).getError().toString());
		type(register, R.id.surepwd, "pw1");
		type(register, R.id.email, "dave.example.com");
		tap(register, R.id.ok_btn);
		assertEquals(app.getString(R.string.email_error), ((EditText) register.findViewById(R.id.email)).getError().toString());
		type(register, R.id.email, "dave@example.com");
		tap(register, R.id.ok_btn);
		waitForToast(R.string.user_name_already_exists);
	}

	@Test
	public void forgottenPasswordMailsANewOne() {
		account("erin", "pw1");
		AcLogin login = open(AcLogin.class);
		// An empty name here makes the reset screen start empty. The second round checks that a
		// typed name is carried over.
		type(login, R.id.et_user, "");
		tap(login, R.id.tv_aclogin_retrieve_pwd);
		AcForgetPassword forget = follow(nextStarted(login), AcForgetPassword.class);
		tap(forget, R.id.btn_find_pass);
		assertEquals(app.getString(R.string.UserNameEmpty), lastToast());
		type(forget, R.id.et_user, "nobody");
		tap(forget, R.id.btn_find_pass);
		waitForToast(R.string.find_pwd_failed);

		type(login, R.id.et_user, "erin");
		tap(login, R.id.tv_aclogin_retrieve_pwd);
		forget = follow(nextStarted(login), AcForgetPassword.class);
		assertEquals("erin", text(forget, R.id.et_user));
		tap(forget, R.id.btn_find_pass);
		waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.send_email, "erin"), shadowOf(done).getMessage().toString());
		// The waiting indicator must be closed by the time the confirmation appears.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the reset screen to close", forget::isFinishing);
		List<String> mails = DeviceWorld.get().account("erin").mails;
		assertEquals(1, mails.size());
		// The mail's last space-separated word is the new password, so a mail ending in "is k8"
		// logs in with k8.
		login("erin", mails.get(0).substring(mails.get(0).lastIndexOf(' ') + 1));
	}

	@Test
	public void autoLoginSwitchedOffWaitsAtTheLoginScreen() {
		account("alice", "secret1");
		rememberedLogin("alice", "secret1");
		AcAccountManage settings = open(AcAccountManage.class);
		assertTrue(checked(settings, R.id.tb_auto_login));
		tap(settings, R.id.tb_auto_login);
		AcLogin login = restart();
		settle(500);
		// After a pause long enough for an automatic login to fire, the login screen must have
		// started nothing.
		assertNull(nextStarted(login));
	}

	@Test
	public void autoLoginSwitchedOnAfterALoginNotRememberedLogsInAtTheNextStart() {
		account("alice", "secret1");
		login("alice", "secret1");
		AcAccountManage settings = open(AcAccountManage.class);
		assertFalse(checked(settings, R.id.tb_auto_login));
		tap(settings, R.id.tb_auto_login);
		opened(restart(), AcMain.class);
	}

	@Test
	public void changedPasswordAsksToLogInAgain() {
		account("alice", "secret1");
		login("alice", "secret1");
		AcAccountManage settings = open(AcAccountManage.class);
		tap(settings, R.id.ll_change_pwd);
		AcChangPassword change = follow(nextStarted(settings), AcChangPassword.class);
		type(change, R.id.oldpasswd, "wrong");
		type(change, R.id.newpasswd, "secret2");
		type(change, R.id.surepwd, "secret2");
		tap(change, R.id.ok_btn);
		waitForToast(R.string.Modify_pwd_failed);
		type(change, R.id.oldpasswd, "secret1");
		type(change, R.id.newpasswd, "secret2");
		type(change, R.id.surepwd, "secret2");
		tap(change, R.id.ok_btn);
		AcLogin again = opened(change, AcLogin.class);
		assertEquals(app.getString(R.string.Modify_pwd_success), lastToast());
		type(again, R.id.et_user, "alice");
		type(again, R.id.et_password, "secret1");
		tap(again, R.id.btn_login);
		// The old password is now refused with the wrong user or password message.
		waitForToast(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
		login("alice", "secret2");
	}
}
