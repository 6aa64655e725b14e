/*
 * Bean carrying a single int return value through its getter and setter.
 */
package com.dalbetra.entity;

public class CustomFunResultBean {
	private int retval;

	public int getRetval() {
		return retval;
	}

	public void setRetval(int retval) {
		this.retval = retval;
	}
}
