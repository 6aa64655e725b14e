package com.dalbetra.utils;

import android.util.Log;
import android.util.Xml;

import com.dalbetra.entity.MessageInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Keeps the alarm messages in an XML file, one Alarm element a message (ReadRecord reads it back):
 * <AlarmList><Alarm id="" alarmId="" name="" message="" time="" channel="" type="" new=""/>...
 */
public class SaveRecord {

	/**
	 * Replaces the file with the list; a null list writes an empty one. Returns false when the file
	 * cannot be written, as when its folder is missing.
	 */
	public static synchronized boolean saveEventXml(String path, ArrayList<MessageInfo> list) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, ReadRecord.ROOT);
			for (int i = 0; list != null && i < list.size(); i++) {
				MessageInfo msg = list.get(i);
				xml.startTag(null, ReadRecord.ALARM);
				attribute(xml, "id", msg.getId());
				attribute(xml, "alarmId", msg.getAlarmId());
				attribute(xml, "name", msg.getName());
				attribute(xml, "message", msg.getMessage());
				attribute(xml, "time", msg.getTime());
				attribute(xml, "channel", String.valueOf(msg.getChannel()));
				attribute(xml, "type", String.valueOf(msg.getType()));
				attribute(xml, "new", String.valueOf(msg.isNew()));
				xml.endTag(null, ReadRecord.ALARM);
			}
			xml.endTag(null, ReadRecord.ROOT);
			xml.endDocument();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e("SaveRecord", "cannot write " + path, e);
			return false;
		}
	}

	/**
	 * A missing value is left out, so it reads back as null.
	 */
	private static void attribute(XmlSerializer xml, String name, String value) throws Exception {
		if (value != null) {
			xml.attribute(null, name, value);
		}
	}
}
