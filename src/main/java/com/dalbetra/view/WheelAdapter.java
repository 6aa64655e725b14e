/*
 * Contract for a wheel's items: count, string by index, maximum length.
 */
package com.dalbetra.view;

public interface  WheelAdapter {
	int getItemsCount();
	String getItem(int index);
	int getMaximumLength();
}
