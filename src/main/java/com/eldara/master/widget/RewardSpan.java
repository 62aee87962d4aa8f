/*
 * Replacement span that draws its text in white at a dimension-resource size over a background
 * bitmap stretched to the text width. getSize reserves the width the text takes at the paint's
 * incoming size. draw then sets the text to R.dimen.px22, insets it by a quarter of the width
 * difference, and shifts the bitmap and baseline by the change in font metrics.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.eldara.master.R;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

/**
 * 对Text添加样式的类
 */
public class RewardSpan extends ReplacementSpan {

	private Context context;
	private int style = 1;
	private int iconResId = 0;

	public RewardSpan(Context context, int style) {
		this.context = context;
		this.style = style;
	}

	public RewardSpan(Context context, int style, int iconResId) {
		this.context = context;
		this.iconResId = iconResId;
		this.style = style;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		return Math.round(measureTextWidth(paint, text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		float v1 = measureTextWidth(paint, text, start, end);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// ascent is negative; the change in this sum before and after resizing sets the vertical
		// offsets below.
		int TBpadding = fm.descent + fm.ascent + fm.leading;
		/*
		 * 测量原来的文字大小和改变后的文字大小，
		 * 以两者的差值调整top
		 */
		paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.px22));
		
		Paint.FontMetricsInt fmNew = paint.getFontMetricsInt();
		int TBpaddingNew = fmNew.descent + fmNew.ascent + fmNew.leading;
		float textWidth = measureTextWidth(paint, text, start, end);
		// Example: an original width of 100 and a new width of 60 give a padding of 10, so the
		// bitmap is 80 wide and the text starts 10px in.
		int LeRpadding = (int) ((v1 - textWidth) / 4);

		// bg_reward is the default, bg_point_reward is used when style is 0, and a nonzero
		// iconResId overrides both.
		int resId = R.drawable.bg_reward;
		if (style == 0) {
			resId = R.drawable.bg_point_reward;
		} 
		if (iconResId != 0) {
			resId = iconResId;
		}
		
		Bitmap b = BitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
		b = scaleBitmap(b, (int) textWidth + LeRpadding * 2, 0);
		if(iconResId != 0)
			canvas.drawBitmap(b, x, top-(TBpadding-TBpaddingNew)/2, paint);
		else
			canvas.drawBitmap(b, x, top-(TBpadding-TBpaddingNew), paint);
		// The paint passed in keeps the new size and color after draw returns.
		paint.setColor(context.getResources().getColor(R.color.white));
		canvas.drawText(text, start, end, x + LeRpadding, y + (TBpadding-TBpaddingNew)/3, paint);
	}

	/**
	 * 改变图片宽度
	 * 
	 * @param bmpSrc
	 *            图片资源
	 * @param w
	 *            新的宽度
	 * @param h
	 *            未使用
	 * @return 缩放后的图片，bmpSrc为null时返回null
	 */
	private static Bitmap scaleBitmap(Bitmap bmpSrc, int w, int h) {
		if (bmpSrc == null) {
			return null;
		}
		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();
		// Only the width is scaled; the height stays at the bitmap's own height.
		float scaleWidth = ((float) w / bmpSrcWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, 1);
		return Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrcWidth, bmpSrcHeight, matrix, true);
	}

	private float measureTextWidth(Paint paint, CharSequence text, int start, int end) {
		return paint.measureText(text, start, end);
	}

}
