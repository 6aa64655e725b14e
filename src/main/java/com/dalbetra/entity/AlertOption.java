/*
 * Serializable pair of int alert settings, ckwurao and ckVioce, both starting at 0, with a
 * toString that prints them.
 */
package com.dalbetra.entity;

import java.io.Serializable;

public class AlertOption implements Serializable {

	private static final long serialVersionUID = -2300987978907601836L;

	public int ckwurao = 0;
	public int ckVioce = 0;
	@Override
	public String toString() {
		return "AlertOption [ckwurao=" + ckwurao + ", ckVioce=" + ckVioce + "]";
	}
	
	
}
