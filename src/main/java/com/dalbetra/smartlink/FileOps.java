package com.dalbetra.smartlink;

import com.dalbetra.AppMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The stored Wi-Fi profiles (SSID and password) and device control PINs, in one file in the
 * app's private storage for each key (the phone's Wi-Fi MAC).
 */
public class FileOps {

	private static final String SSID = "ssid.";
	private static final String PIN = "pin.";

	private File file;
	private Properties profiles = new Properties();

	/** Chooses the profile file of this key */
	public void SetKey(String key) {
		String name = key == null ? "none" : key.replaceAll("[^0-9A-Za-z]", "");
		file = new File(AppMain.getInstance().getFilesDir(), "wifi_profiles_" + name + ".txt");
	}

	/** Loads the profile file of the key, and creates an empty one when there is none yet */
	public void UpgradeSsidPasswdFile() {
		profiles = new Properties();
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				profiles.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
			}
		} else {
			save();
		}
	}

	/**
	 * Looks the network up among the stored profiles. When no password was typed, the stored
	 * one becomes SCParams.PasswdText; an unknown network without a typed password gets "".
	 */
	public void ParseSsidPasswdFile(String ssid) {
		if (SCParams.PasswdText == null || SCParams.PasswdText.length() == 0) {
			SCParams.PasswdText = profiles.getProperty(SSID + ssid, "");
		}
	}

	/** Stores the password of the network being configured */
	public void UpdateSsidPasswdFile() {
		if (SCParams.ConnectedSSID == null || SCParams.PasswdText == null) {
			return;
		}
		profiles.setProperty(SSID + SCParams.ConnectedSSID, SCParams.PasswdText);
		save();
	}

	/** Stores the control PIN of a configured device; "null" means it has none */
	public void UpdateCtlPinFile(String mac, String pin) {
		if (pin == null || pin.equals("null")) {
			profiles.remove(PIN + mac);
		} else {
			profiles.setProperty(PIN + mac, pin);
		}
		save();
	}

	private void save() {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			profiles.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
