package com.dalbetra.utils;

import android.util.Xml;

import com.dalbetra.entity.MessageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads the alarm messages that SaveRecord kept.
 */
public class ReadRecord {

	static final String ROOT = "AlarmList";
	static final String ALARM = "Alarm";

	/**
	 * The messages in file order; an empty list when the file is missing or cannot be read, and
	 * the messages before the fault when it is cut short.
	 */
	public static synchronized ArrayList<MessageInfo> readEventRecord(String path) {
		ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && ALARM.equals(parser.getName())) {
					list.add(new MessageInfo(parser.getAttributeValue(null, "id"),
							parser.getAttributeValue(null, "alarmId"),
							parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "message"),
							parser.getAttributeValue(null, "time"),
							toInt(parser.getAttributeValue(null, "channel")),
							toInt(parser.getAttributeValue(null, "type")),
							"true".equals(parser.getAttributeValue(null, "new"))));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// keep what was read
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
