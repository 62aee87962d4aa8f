/*
 * Wheel adapter for the whole numbers from minValue to maxValue, optionally formatted with a
 * String.format pattern. It remembers the text of the last item it formatted, so getCurrentText
 * can report it.
 */
package com.eldara.master.time;

public class NumericWheelAdapter implements WheelAdapter {
	// Min value
	private int minValue;

	// Max value
	private int maxValue;

	private String format;
	
	private String currentText = null;

	/**
	 * Without a format, items are plain decimal text, such as "1900".
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}


	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	// get value item
	@Override
	public String getItem(int index) {

		// Index 0 maps to minValue. An index out of range returns null and leaves currentText
		// unchanged.
		if (index >= 0 && index < getItemsCount()) {
			
			int value;
			value = this.minValue + index;
			// With "%02d" on the range 1 to 12, index 2 gives "03".
			this.currentText = (this.format != null) ? String.format(this.format, value) : Integer.toString(value);
			
			setText(this.currentText);
			
			return this.currentText;
			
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
		// The range includes both ends, so 1 to 31 gives 31 items.
		return this.maxValue - this.minValue + 1;
	}


	@Override
	public int getMaximumLength() {
		
		// Counts the digits of the larger magnitude, plus one when minValue is negative: 1900 to
		// 2100 gives 4.
		int maxLength = Integer.toString(Math.max(Math.abs(this.maxValue), Math.abs(this.minValue))).length();
		if (this.minValue < 0) {
			maxLength++;
		}

		return maxLength;
	}
}
