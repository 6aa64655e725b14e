package com.dalbetra.view;

import android.widget.NumberPicker;

/**
 * 数字滚轮的数据：min 到 max 的整数，按 format 显示（如 "%02d"）。
 * bind shows them on a NumberPicker, whose value is then the item's index.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int min;
	private int max;
	private String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return String.format(format, min + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	/** The number at index. */
	public int getValue(int index) {
		return min + index;
	}

	/**
	 * Puts the items on the wheel and selects index (kept within the items).
	 */
	public void bind(NumberPicker wheel, int index) {
		String[] items = new String[getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getItem(i);
		}
		// 先清掉旧的显示值，否则 setMaxValue 时新旧长度不符会出错
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.length - 1);
		wheel.setDisplayedValues(items);
		wheel.setValue(Math.max(0, Math.min(items.length - 1, index)));
	}
}
