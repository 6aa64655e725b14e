package com.dalbetra.smartlink;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Control packets sent to a configured device, and the devices that answered a discovery.
 *
 * A control packet is: one byte version (1), one byte action, then the default PIN, the device
 * PIN and the parameter (for action 3, the new name), each as one length byte and UTF-8 bytes.
 * A discovery answer is: one byte type, six bytes of the device's MAC, then one length byte and
 * the device's name in UTF-8.
 */
public class SCCtlOps {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** MACs of the devices that have answered a discovery */
	private static final List<String> discovered = new ArrayList<String>();

	public static byte[] rtk_sc_gen_control_packet(int Action, String DefaultPin, String Pin, String ParaStr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(Action);
		putString(out, DefaultPin);
		putString(out, Pin);
		putString(out, ParaStr);
		return out.toByteArray();
	}

	private static void putString(ByteArrayOutputStream out, String s) {
		byte[] b = s == null ? new byte[0] : s.getBytes(UTF8);
		int len = Math.min(b.length, 255);
		out.write(len);
		out.write(b, 0, len);
	}

	/**
	 * Reads the MAC of the answering device and sets SCParams.DiscoveredNew when it has not
	 * answered before. A packet too short to hold a MAC is ignored.
	 */
	public static synchronized void handle_discover_ack(byte[] ack) {
		SCParams.DiscoveredNew = false;
		if (ack == null || ack.length < 7) {
			return;
		}
		StringBuilder mac = new StringBuilder();
		for (int i = 1; i < 7; i++) {
			if (i > 1) {
				mac.append(':');
			}
			mac.append(String.format("%02x", ack[i] & 0xff));
		}
		if (!discovered.contains(mac.toString())) {
			discovered.add(mac.toString());
			SCParams.DiscoveredNew = true;
		}
	}
}
