/*
 * Checks the main screen's side menu, its back-key exit prompt, the two ways to log out, and three
 * fragments that are shown on a bare host. Both logout tests finish with the same helper, which
 * follows the login screen that the logout started and makes sure no screen is launched from
 * there. The fragment shown at any moment is read from the main_layout container, which is the one
 * the menu items replace.
 */
package com.dalbetra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalbetra.fragment.FgAlertEvent;
import com.dalbetra.fragment.FgListManagerNew;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.fragment.FgMediaManage;
import com.dalbetra.fragment.FgMore;
import com.dalbetra.fragment.FgPlayback;
import com.dalbetra.outdatas.FgSetting;
import com.dalbetra.outdatas.FgSettings;
import com.dalbetra.outdatas.FgVersion;
import com.dalbetra.ui.AcAccountManage;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppDriver {

	/**
	 * The menu items swap fragments in main_layout, so whatever sits there is the current page.
	 */
	private static Fragment shown(AcMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
	}

	/** Opens the login screen that a logout started and checks that it does not log in again. */
	private void backAtLoginWithoutAutoLogin(AcMain main) {
		AcLogin login = opened(main, AcLogin.class);
		assertTrue(main.isFinishing());
		// The 500 ms pause gives an auto-login time to start the main screen; every intent left in
		// the queue must then have no component, so none of them opens a screen.
		settle(500);
		for (Intent i; (i = nextStarted(login)) != null; ) {
			assertNull(i.getComponent());	// only the permission request
		}
	}

	// The side menu's six items switch the screen and close the menu; back asks first.
	@Test
	public void sideMenuSwitchesScreensAndBackAsksBeforeExit() {
		account("alice", "secret1");
		AcMain main = login("alice", "secret1");
		assertTrue(shown(main) instanceof FgLive);
		// items and screens are parallel arrays. The list ends with rb_live, so the back key below
		// is pressed from the live page the test started on.
		int[] items = {R.id.rb_playback, R.id.rb_devmanger, R.id.rb_message, R.id.rb_media_manger, R.id.rb_more, R.id.rb_live};
		Class<?>[] screens = {FgPlayback.class, FgListManagerNew.class, FgAlertEvent.class, FgMediaManage.class, FgMore.class, FgLive.class};
		for (int i = 0; i < items.length; i++) {
			// The menu is opened before each tap, which lets the test also check that the tap
			// closes it.
			main.getSlidingMenu().showMenu();
			tap(main, items[i]);
			settle(200);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(main)));
			assertFalse(main.getSlidingMenu().isMenuShowing());
			// Only the live page keeps the screen on.
			assertEquals(screens[i] == FgLive.class, (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		}
		// The back key goes straight to onKeyDown, and the prompt it raises is taken as the latest
		// dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_monitor), ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		assertReadable((TextView) ask.findViewById(R.id.dialog_message));
		// The negative button closes the prompt and leaves the activity running.
		ask.findViewById(R.id.dialog_negative).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}

	// Log out from the side menu (ExitThread) after a remembered login.
	@Test
	public void sideMenuLogoutReturnsToLoginWithoutAutoLogin() {
		account("bob", "pw1234");
		AcMain main = rememberedLogin("bob", "pw1234");
		tap(main, R.id.btn_logout);
		// confirm answers the dialog that shows the Logout text.
		confirm(main.getString(R.string.Logout));
		backAtLoginWithoutAutoLogin(main);
	}

	// Log out from the More screen after a remembered login.
	@Test
	public void moreScreenLogoutReturnsToLoginWithoutAutoLogin() {
		account("carol", "pw5678");
		AcMain main = rememberedLogin("carol", "pw5678");
		tap(main, R.id.rb_more);
		settle(200);
		tap(main, R.id.btn_login_out);
		backAtLoginWithoutAutoLogin(main);
		// The default of -1 tells a missing "auto" entry apart from the 0 that the logout must
		// have written into AcAccountManage's preferences.
		assertEquals(0, app.getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).getInt("auto", -1));
	}

	// The retired screens open with their layouts when a host shows them.
	@Test
	public void retiredScreensOpenWithTheirLayouts() {
		// Each fragment gets its own plain FragmentActivity. commitNow builds its view at once, so
		// menu_btn can be looked up straight away.
		for (Fragment f : new Fragment[] {new FgSetting(), new FgSettings(), new FgVersion()}) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
			assertTrue(f.getView().findViewById(R.id.menu_btn).isShown());
		}
	}
}
