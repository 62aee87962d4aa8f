/*
 * Draws the ImageView's drawable clipped to a circle (shape 0, the default) or to a rounded
 * rectangle (shape 1). onDraw renders the drawable into an offscreen bitmap, then draws the opaque
 * mask from createMask over it with DST_IN, which keeps image pixels only where the mask is
 * opaque. The result is cached behind a WeakReference. invalidate drops that cache and recycles
 * the mask, so the next onDraw rebuilds both.
 */
package com.eldara.master.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.eldara.master.R;

import java.lang.ref.WeakReference;

public class RoundImageViewByXfermode extends ImageView {

	private Paint paint;
	private Xfermode xfermode;
	private WeakReference<Bitmap> cachedBitmap;
	private int shape;
	private Bitmap maskBitmap;
	
	private int cornerRadius;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.RoundImageViewByXfermode);
		// Styleable index 0 is the corner radius, which defaults to 10dp converted to pixels;
		// index 1 is the shape.
		cornerRadius = a.getDimensionPixelSize(0, 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						10, getResources().getDisplayMetrics()));
		Log.e("TAG", cornerRadius+"");
		shape = a.getInt(1, 0);
		a.recycle();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A circle is forced square using the smaller side, so 200x120 measures as 120x120.
		// createMask relies on this, because it centres the circle using the width alone.
		if (shape == 0) {
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			int min = Math.min(measuredWidth, measuredHeight);
			setMeasuredDimension(min, min);
		}
	}
	@Override
	public void invalidate() {
		this.cachedBitmap = null;
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		super.invalidate();
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		Bitmap cachedBitmap = this.cachedBitmap == null ? 
				null : this.cachedBitmap.get();
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				int intrinsicWidth  = drawable.getIntrinsicWidth();
				int intrinsicHeight = drawable.getIntrinsicHeight();
				cachedBitmap = Bitmap.createBitmap(
						getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(cachedBitmap);
				float ratio;
				// The rect case scales to cover the view: a 200x100 view over a 100x100 image
				// gives ratio max(2, 1) = 2, a 200x200 drawable cropped at the bottom. The circle
				// case scales the shorter side to the width: width 120 over a 300x200 image gives
				// 0.6, so the drawable is 180x120. Both cases draw from the top-left, not centred.
				if (shape == 1) {
					// rect
					ratio = Math.max(
							getWidth() * 1.0f / intrinsicWidth, 
							getHeight() * 1.0f / intrinsicHeight);
				} else {
					// circle
					ratio = getWidth() * 1.0f / 
							Math.min(intrinsicWidth, intrinsicHeight);
				}
				drawable.setBounds(0, 0, 
						(int)(intrinsicWidth * ratio), 
						(int)(intrinsicHeight * ratio));
				drawable.draw(bitmapCanvas);
				
				// Mask
				if (maskBitmap == null || maskBitmap.isRecycled()) {
					maskBitmap = createMask();
				}
				// The paint is reset before it takes the DST_IN mode. The mode is cleared again
				// afterwards because the same paint draws the cached bitmap below.
				paint.reset();
				paint.setFilterBitmap(false);
				paint.setXfermode(xfermode);
				bitmapCanvas.drawBitmap(maskBitmap, 0, 0, paint);
				paint.setXfermode(null);
				canvas.drawBitmap(cachedBitmap, 0, 0, null);
				this.cachedBitmap = new WeakReference<Bitmap>(cachedBitmap);
			}
			
		}
		if (cachedBitmap != null) {
			paint.setXfermode(null);
			canvas.drawBitmap(cachedBitmap, 0, 0, paint);
		}
	}
	
	public Bitmap createMask() {
		Bitmap mask = Bitmap.createBitmap(
				getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff000000);
		if (shape == 1) {
			// rect
			// draw rect
			canvas.drawRoundRect(
					new RectF(0, 0, getWidth(), getHeight()), 
					cornerRadius, cornerRadius, paint);
		} else {
			// circle
			canvas.drawCircle(getWidth() / 2, 
					getWidth() / 2, getWidth() / 2, paint);
		}
		return mask;
	}

}
