/*
 * Collects stroke width, color, center radius, arrow width and arrow scale through chained
 * setters, and hands them to a new CircularProgressDrawable on each build call.
 */
package com.eldara.master.widget;

/**
 * 进度的Drawable的builder
 */
public class ProgressDrawableBuilder {
	
	private int strokeWidth;
	private int centerRadius;
	private int arrowWidth;
	private int color;
	private float arrowScale;
	
	public ProgressDrawableBuilder setArrowScale(float arrowScale) {
		this.arrowScale = arrowScale;
		return this;
	}

	public ProgressDrawableBuilder setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public ProgressDrawableBuilder setCenterRadius(int centerRadius) {
		this.centerRadius = centerRadius;
		return this;
	}

	public ProgressDrawableBuilder setArrowWidth(int arrowWidth) {
		this.arrowWidth = arrowWidth;
		return this;
	}

	public ProgressDrawableBuilder setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * Unset values stay 0; the constructor takes color second, unlike the field order above.
	 */
	public CircularProgressDrawable build() {
		return new CircularProgressDrawable(strokeWidth, color, centerRadius, arrowWidth, arrowScale);
	}
	
}
