/*
 * One Matrix holds the whole transform: fitImage sets it, the gesture callbacks post scales and
 * translations onto it, and keepInBounds corrects it after each change. getScale reads the current
 * zoom back from the matrix rather than tracking it separately. The pinch detector sees every
 * touch first, and the pan and double-tap detector only sees touches while no pinch is running.
 */
package com.eldara.master.widget.scaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for a full-screen picture: the image starts fitted and centred, pinching zooms it
 * between 1x and 4x of that fit, dragging pans a zoomed image, and a double tap switches between
 * the fit and 2x.
 */
public class ScaleView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	/**
	 * The fitted scale, which is the lower zoom limit; fitImage sets it again.
	 */
	private float fitScale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// E.g. fitScale 0.5 at scale 1.8 with factor 1.2: 2.16 clamps to 2.0, so zoom gets
				// 2.0 / 1.8.
				float target = Math.max(fitScale, Math.min(getScale() * detector.getScaleFactor(), fitScale * MAX_SCALE));
				zoom(target / getScale(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				matrix.postTranslate(-dx, -dy);
				keepInBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float drift: any zoom above the fit returns to it, and
				// the fit goes to 2x.
				float target = getScale() > fitScale * 1.01f ? fitScale : fitScale * 2;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image, like a size change, drops the zoom and pan.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the width is 0, so onSizeChanged repeats the fit; drawables without an
		// intrinsic size are left untouched.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		fitScale = getScale();
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		matrix.postScale(factor, factor, x, y);
		keepInBounds();
	}

	/** Centres the image along a side where it is smaller than the view, and leaves no gap otherwise. */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Centres the smaller side: e.g. view 1000 with the image at 100..700 moves by 100 to
			// 200..800.
			return (size - (end - start)) / 2 - start;
		}
		// When larger, pulls in whichever edge leaves a gap.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Kept from the other detector during a pinch so the pinch does not also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Claims every event so the detectors receive whole gestures.
		return true;
	}
}
