// Stand-in for the video SDK's login parameters (com.Player.Source.TLoginParam): what the phone
// tells the peer-to-peer client about itself.
package com.Player.Source;

public class TLoginParam {

	public int iClientType;
	public String sDevModel;
	public String sDevVersion;
	public String sClientOwner;
	public String sClientCustomFlag;
	public String sClientLanguage;
}
