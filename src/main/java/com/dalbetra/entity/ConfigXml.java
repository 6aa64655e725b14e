/*
 * getXml reads a file into a UTF-8 string. parseXml then walks that string with an Android pull
 * parser and copies the attributes of each Item element into the public server, login and flag
 * fields. startElement records the current tag name in key and fills the fields, while characters
 * logs text and clears key. Any parse error is swallowed, so fields parsed before the failure keep
 * their values and the rest keep their defaults.
 */
package com.dalbetra.entity;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

/**Xml解析处理
 * 
 */
public class ConfigXml{
	public String server="";
	public String port="";
	public String username="";
	public String password="";
	public String domain="";
	public String imsi="";
	public String information="";
	public boolean rememberPassword=false;
	private String key=null;
	public ConfigXml(){
	}
	
	public String getXml(String  filePath) throws IOException{
		// Stays null when the file cannot be opened or read, because the catch below only prints
		// the stack trace.
		String res = null;
		try{
			File infile =  new File(filePath);
			InputStream is =  new FileInputStream(infile);
			byte[] buf =  new byte[is.available()];
			is.read(buf);
			String filecontent = new String(buf,"UTF-8");
			res=filecontent;
			is.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	public void parseXml(String xml){
		// getBytes encodes with the platform default charset, and the reader below decodes with
		// that same default.
		ByteArrayInputStream tInputStringStream =  new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = null;
		try {
			InputStreamReader isr = new InputStreamReader(tInputStringStream);
			parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(isr); // 设置输入流
			int eventType = parser.getEventType();
			boolean endDocument = false;
			// Dispatches on each event until END_DOCUMENT; only START_TAG and TEXT do work, and
			// END_TAG never reaches endElement.
			while (!endDocument) {
			    switch (eventType) {
			    case XmlPullParser.START_DOCUMENT:
			                    break;
			    case XmlPullParser.END_DOCUMENT:
			                    endDocument = true;
			                    break;
			    case XmlPullParser.START_TAG:
			            startElement(parser);
			            break;
			    case XmlPullParser.END_TAG:
			            break;
			    case XmlPullParser.TEXT:
			            characters(parser);
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (Exception e) {
		            
		}
	}
	public void startElement(XmlPullParser parser)throws Exception {
		key = parser.getName();		
		// Only Item elements are read. Attributes matching none of the branches are ignored, and
		// the same attribute on a later Item overwrites the earlier value.
		if (key.equals("Item")) {
			int iAttrCount=parser.getAttributeCount();		
			Log.d("KXmlParser", "count" + iAttrCount);			
			for (int i = 0; i < iAttrCount; i++) {
				String akey=parser.getAttributeName(i);
				if(akey.equals("server")){
					server=parser.getAttributeValue(i);
				}else if(akey.equals("port")){
					port=parser.getAttributeValue(i);					
				}else if(akey.equals("username")){
					username=parser.getAttributeValue(i);					
				}
				else if(akey.equals("password")){
					password=parser.getAttributeValue(i);					
				}
				else if(akey.equals("domain")){
					domain=parser.getAttributeValue(i);					
				}
				else if(akey.equals("imsi")){
					imsi=parser.getAttributeValue(i);					
				}
				else if(akey.equals("information")){
					information=parser.getAttributeValue(i);					
				}
				else if(akey.equals("remember")){
					String remember=parser.getAttributeValue(i);					
					// Any value other than a case-insensitive "true", such as "yes" or "1", sets
					// rememberPassword to false.
					if(remember.equalsIgnoreCase("true"))
						rememberPassword=true;
					else
						rememberPassword=false;	
				}
			}			
		}
	}
	public void endElement(XmlPullParser parser) {
		
	}
	public void characters(XmlPullParser parser) {
        // Whitespace between tags also arrives as a TEXT event, so it is logged here too.
        Log.d("ConfigXml", parser.getText());
        key=null;
	}
}
