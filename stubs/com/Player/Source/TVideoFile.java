// Stand-in for the video SDK's TVideoFile (one recording found by PlayerSearchCore); the app
// passes lists of them in intents, so it is Serializable.
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public short syear;
	public short smonth;
	public short sday;
	public short shour;
	public short sminute;
	public short ssecond;
	public short eyear;
	public short emonth;
	public short eday;
	public short ehour;
	public short eminute;
	public short esecond;
	public int Channel;
	public String FileName;
	public int nFileSize;
	public int nFileType;
	public int nParam1;
	public int nParam2;
}
