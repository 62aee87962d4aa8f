package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar view: RoundImageViewByXfermode in its default circle shape.
 */
public class CircleImageView extends RoundImageViewByXfermode {
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
