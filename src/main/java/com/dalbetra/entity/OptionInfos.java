/*
 * Serializable pair of display options, muti_screen and fluency, both defaulting to 1, with a
 * toString that prints them.
 */
package com.dalbetra.entity;

import java.io.Serializable;

public class OptionInfos implements Serializable {

	private static final long serialVersionUID = -2300987978907601836L;

	public int muti_screen = 1;
	public int fluency = 1;//0:流畅,1:高清
	

	@Override
	public String toString() {
		return "OptionInfos [muti_screen=" + muti_screen + ", fluency="
				+ fluency + "]";
	}
	
	

}
