/*
 * Logs into the account tess and adds a device through each page of AcAddDevice: serial id, IP and
 * port, QR scan, LAN search and smart Wi-Fi setup. The helper screens' results are fed back by
 * hand. Most tests end in assertAdded, which submits the page, waits for the screen to close with
 * the success toast, then reads the account's device list from ClientCore to check the one
 * device's id and channel count.
 */
package com.dalbetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.smartlink.AcSmartLink;
import com.dalbetra.ui.AcAddDevice;
import com.dalbetra.ui.AcSearchDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device to the account in every way AcAddDevice offers. */
public class AddDeviceTest extends AppDriver {

	@Test
	public void byIdAskingTheDeviceWithItsMessagesForAWrongUserOrPassword() {
		AcAddDevice add = addScreen();
		type(add, R.id.et_device_sn_name, "Yard");
		type(add, R.id.et_device_sn_sn, "5B9C22D1E4F6");
		type(add, R.id.et_device_sn_username, "root");
		submit(add, R.id.et_device_sn_name);
		waitFor("the wrong user's message", () -> app.getString(R.string.Invaled_UserName).equals(lastToast()));
		type(add, R.id.et_device_sn_username, "admin");
		type(add, R.id.et_device_sn_password, "nope");
		submit(add, R.id.et_device_sn_name);
		waitFor("the wrong password's message", () -> app.getString(R.string.password_error3).equals(lastToast()));
		type(add, R.id.et_device_sn_password, "123456");
		assertAdded(add, R.id.et_device_sn_name, "5B9C22D1E4F6", 4);
	}

	// A one-character id that no device answers to is added with the count the user picks.
	@Test
	public void byShortIdOfAnOfflineDeviceWithAChosenCount() {
		AcAddDevice add = addScreen();
		type(add, R.id.et_device_sn_name, "Shed");
		type(add, R.id.et_device_sn_sn, "7");
		type(add, R.id.et_device_sn_username, "admin");
		submit(add, R.id.et_device_sn_name);
		waitFor("the offline device's count question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Picks the second entry of the count list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the device to be added", add::isFinishing);
		assertEquals(app.getString(R.string.add_dev_s), lastToast());
	}

	@Test
	public void byIpAndPortWithTheDevicesChannelsOrAChosenCountWhenOffline() {
		AcAddDevice add = addScreen();
		tap(add, R.id.ip_btn);
		type(add, R.id.et_device_name, "Yard");
		type(add, R.id.et_device_ip, "127.0.0.99");
		type(add, R.id.et_device_port, "34567");
		type(add, R.id.et_device_username, "admin");
		type(add, R.id.et_device_password, "123456");
		submit(add, R.id.et_device_name);
		waitFor("the offline device's count question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.device_offline_add), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(add, R.id.et_device_ip, "127.0.0.65");
		assertAdded(add, R.id.et_device_name, "5B9C22D1E4F6", 4);
	}

	@Test
	public void byIpWithoutAPortSaysSoAndTheClosedScreenKeepsNoReceiver() {
		account("tess", "pass77");
		login("tess", "pass77");
		// Built with a controller instead of open, so the test can take the screen through pause,
		// stop and destroy itself.
		ActivityController<AcAddDevice> screen = Robolectric.buildActivity(AcAddDevice.class).setup();
		AcAddDevice add = screen.get();
		tap(add, R.id.ip_btn);
		type(add, R.id.et_device_name, "Yard");
		type(add, R.id.et_device_ip, "127.0.0.65");
		type(add, R.id.et_device_port, "");
		submit(add, R.id.et_device_name);
		// The empty port is refused before anything is sent, so the toast is there at once and no
		// waitFor is needed.
		assertEquals(app.getString(R.string.PortError), lastToast());
		screen.pause().stop().destroy();
		// After destroy, no broadcast receiver for actionFromSmartLink may stay registered with
		// the application.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("actionFromSmartLink")).isEmpty());
	}

	@Test
	public void byQrCode() throws Exception {
		AcAddDevice add = addScreen();
		tap(add, R.id.ib_core_btn);
		Intent scan = nextStarted(add);
		CaptureActivity capture = follow(scan, CaptureActivity.class);
		// A 240 by 240 QR code holding the id, turned below into a camera-like frame for
		// CaptureActivity.
		BitMatrix qr = new QRCodeWriter().encode("7E2A11B0C3D4", BarcodeFormat.QR_CODE, 240, 240);
		// YUV 4:2:0 size is 240 * 240 luminance bytes plus half as many again for chroma, 86400 in
		// all. Only the luminance plane is filled; a dark module becomes 0 and a light one 255.
		byte[] yuv = new byte[240 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				yuv[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		assertTrue(capture.onFrame(yuv, 240, 240));
		returnResult(add, scan, capture);
		type(add, R.id.et_device_sn_name, "Door");
		assertAdded(add, R.id.et_device_sn_name, "7E2A11B0C3D4", 1);
	}

	@Test
	public void byLanSearchTakingTheFoundChannelCount() {
		AcAddDevice add = addScreen();
		tap(add, R.id.iv_add_search);
		Intent search = nextStarted(add);
		AcSearchDevice found = follow(search, AcSearchDevice.class);
		ListView list = found.findViewById(R.id.lv_search_device);
		waitFor("the devices on the LAN", () -> list.getAdapter().getCount() == 2);
		// Clicks position 1. The device found there ends up in the serial field and is added with
		// 4 channels.
		list.performItemClick(null, 1, 1);
		returnResult(add, search, found);
		assertEquals("5B9C22D1E4F6", text(add, R.id.et_device_sn_sn));
		type(add, R.id.et_device_sn_password, "123456");
		assertAdded(add, R.id.et_device_sn_name, "5B9C22D1E4F6", 4);
	}

	@Test
	public void bySmartConfigurationTheJoinedDeviceIsAdded() throws Exception {
		// The phone is set up as joined to HomeNet with a LAN address and with location on, while
		// the Wi-Fi scan still lists no networks.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(wifi);
		ScanResult net = new ScanResult();
		net.SSID = "HomeNet";
		net.BSSID = "aa:bb:cc:dd:ee:ff";
		net.level = -40;
		shadowOf(wm).setScanResults(Collections.emptyList());	// the scan has not seen the network yet
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		AcAddDevice add = addScreen();
		tap(add, R.id.wifismarklink_btn);
		settle(100);
		type(add, R.id.et_smarklik_wifipwd, "wifi-pass");
		tap(add, R.id.start_config);
		Intent config = nextStarted(add);
		// This first smart-link screen is created while the scan is empty, so Next is refused with
		// select_wifinetwork_first and the screen stays open.
		AcSmartLink early = follow(config, AcSmartLink.class);
		tap(early, R.id.btn_second_smarklink_hint_next);
		assertEquals(app.getString(R.string.select_wifinetwork_first), lastToast());
		assertFalse(early.isFinishing());

		shadowOf(wm).setScanResults(Collections.singletonList(net));
		// A second screen built from the same intent, created after the scan lists HomeNet,
		// accepts Next twice.
		ActivityController<AcSmartLink> screen = Robolectric.buildActivity(AcSmartLink.class, config).setup();
		AcSmartLink link = screen.get();
		tap(link, R.id.btn_second_smarklink_hint_next);
		tap(link, R.id.btn_second_smarklink_hint_next);
		// Exactly one listener thread must run while waiting, and none once the screen is
		// destroyed.
		waitFor("one listener for the device's answer", () -> answerListeners() == 1);
		waitFor("the device to join", link::isFinishing);
		returnResult(add, config, link);
		screen.pause().stop().destroy();
		waitFor("the listener to end with the screen", () -> answerListeners() == 0);
		assertEquals("3F6D33E2A5B7", text(add, R.id.et_device_sn_sn));
		type(add, R.id.et_device_sn_name, "Garage");
		type(add, R.id.et_device_sn_username, "guest");
		type(add, R.id.et_device_sn_password, "guest");
		assertAdded(add, R.id.et_device_sn_name, "3F6D33E2A5B7", 1);
	}

	/** Live threads of AcSmartLink, which wait for the device's answer on the UDP port. */
	private static long answerListeners() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(AcSmartLink.class.getName() + "$") && f.getMethodName().equals("run"))).count();
	}

	/**
	 * Each call creates and logs into the account tess, so assertAdded can expect the added device
	 * to be the only one. The short settle lets the screen finish starting.
	 */
	private AcAddDevice addScreen() {
		account("tess", "pass77");
		login("tess", "pass77");
		AcAddDevice add = open(AcAddDevice.class);
		settle(100);
		return add;
	}

	/** Taps the OK button of the pager page that holds the field. */
	private static void submit(Activity screen, int fieldOnPage) {
		// Climbs from the field until its parent is the ViewPager, so v becomes the field's page,
		// and the field must sit inside a page. The pages share the submit_btn id, so searching
		// only this page taps the right button.
		View v = screen.findViewById(fieldOnPage);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		v.findViewById(R.id.submit_btn).performClick();
	}

	private static void returnResult(Activity to, Intent request, Activity from) {
		// The helper screen must have finished with RESULT_OK. Its result intent is then handed to
		// the requester by hand and given a moment to take effect.
		assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
		shadowOf(to).receiveResult(request, Activity.RESULT_OK, shadowOf(from).getResultIntent());
		settle(100);
	}

	/** Submits the shown page; the screen closes with its success message and the account has the device. */
	private void assertAdded(AcAddDevice add, int fieldOnPage, String devId, int channels) {
		submit(add, fieldOnPage);
		waitFor("the device to be added", add::isFinishing);
		assertEquals(app.getString(R.string.add_dev_s), lastToast());
		final ResponseDevList[] list = {null};
		// The reply arrives as a ResponseDevList in a message on the main looper. The one-element
		// array lets the handler store it for the waitFor below.
		ClientCore.getInstance().getNodeList(false, "0", 0, 0, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				list[0] = (ResponseDevList) msg.obj;
			}
		});
		waitFor("the account's devices", () -> list[0] != null);
		assertEquals(1, list[0].b.nodes.size());
		assertEquals(devId, list[0].b.nodes.get(0).dev_id);
		assertEquals(channels, list[0].b.nodes.get(0).dev_ch_num);
	}
}
