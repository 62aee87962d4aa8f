/*
 * Wheel adapter that counts its items from the range minValue to maxValue but takes each item's
 * text from a list of strings. Item i shows items.get(i), and that text is also kept for
 * getCurrentText.
 */
package com.eldara.master.time;

import java.util.List;

public class ListWheelAdapter implements WheelAdapter {
	// Min value
	private int minValue;

	// Max value
	private int maxValue;

	private List<String> items;

	private String format;
	private String currentText = null;

	/**
	 * items needs at least maxValue - minValue + 1 entries, or getItem's list access throws for
	 * the higher indexes.
	 */
	public ListWheelAdapter(int minValue, int maxValue, String format, List<String> items) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.items = items;
	}

	// get value item
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value;
			value = this.minValue + index;
			// The formatted number is replaced on the next line by the list entry, so the list
			// text is what is returned and remembered.
			this.currentText = (this.format != null) ? String.format(format, value) : Integer.toString(value);
			setText(items.get(index));
			return currentText;
		} else {
			return null;
		}
	}

	public String getCurrentText() {
		return currentText;
	}
	
	public void setText(String text) {
		this.currentText = text;
	}

	// get items count
	@Override
	public int getItemsCount() {
		return this.maxValue - this.minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Counts the digits of the larger magnitude, plus one for a minus sign: -5 to 12 gives
		// "12", so 2 + 1 = 3.
		int maxLength = Integer.toString(
				Math.max(Math.abs(this.maxValue), Math.abs(this.minValue))).length();
		if (this.minValue < 0) {
			maxLength++;
		}

		return maxLength;
	}
}
