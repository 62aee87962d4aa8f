/*
 * An ImageView that draws its image, at a fixed size, clipped to the shape of a mask bitmap.
 * readAttributes loads the mask and scales it to that size. Each setImage call turns its input
 * into sourceBitmap, and scaleSource resizes it against the view size. onDraw composites source
 * and mask in an off-screen layer, so the image shows only where the mask is opaque.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldara.master.R;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class BubbleView extends ImageView {
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private PorterDuffXfermode xfermode;
    private int width;
    private int height;
    private Paint maskPaint;
    private Context context;

    private final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The style argument is dropped; this delegates to the two-argument constructor.
     */
    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);
        // Attributes by index: 0 is the mask drawable, 1 the width and 2 the height; a zero size
        // falls back to the defaults below.
        int maskId = a.getResourceId(0, 0);
        int wm = (int) a.getDimension(1, 0);
        int hm = (int) a.getDimension(2, 0);

        maskBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), maskId);
        width = wm;
        height = hm;

        // Defaults are 180 by 150 dp, rounded to the nearest pixel: at density 2 that is 360 by
        // 300.
        if (width == 0)
            width = (int) (180 * getResources().getDisplayMetrics().density + 0.5);
        if (height == 0)
            height = (int) (150 * getResources().getDisplayMetrics().density + 0.5);

        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);

        maskPaint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // The super constructor may already have set an image while width and height were still 0,
        // and scaleSource skips in that case. Calling it here scales that image now that the size
        // is known.
        scaleSource();
        a.recycle();
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Requested specs are ignored; the view is always exactly width by height.
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        sourceBitmap = bm;
        scaleSource();
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        sourceBitmap = drawableToBitmap(getDrawable());
        scaleSource();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        sourceBitmap = drawableToBitmap(drawable);
        scaleSource();
        invalidate();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // A BitmapDrawable's own bitmap is used directly.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Any failure while rendering is swallowed; the bitmap then stays null and onDraw
                // draws nothing.
                try {
                    Bitmap result;
                    if (drawable instanceof ColorDrawable) {
                        // A color drawable becomes a 1 by 1 bitmap of that color, which scaling
                        // then stretches into a flat fill.
                        result = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                    } else {
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();

                        // Drawables with no intrinsic size are rendered at the px400 dimension.
                        if (width <= 0)
                            width = getResources().getDimensionPixelSize(R.dimen.px400);
                        if (height <= 0)
                            height = getResources().getDimensionPixelSize(R.dimen.px400);

                        result = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                    }
                    Canvas canvas = new Canvas(result);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = result;
                } catch (Throwable e) {
                }
            }
        }
        return bitmap;
    }

    private void scaleSource() {
        if (sourceBitmap != null && width > 0 && height > 0) {
            int dw = sourceBitmap.getWidth();
            int dh = sourceBitmap.getHeight();
            int scaledWidth;
            int scaledHeight;

            // A wider source is fitted to the view height and a taller one to the view width, with
            // the other side kept in proportion. For example, 400 by 200 in a 180 by 150 view
            // becomes 300 by 150, and the overflow is cut off by the layer in onDraw. A square
            // source becomes width by width.
            if (dw != dh) {
                if (dw > dh) {
                    scaledHeight = height;
                    scaledWidth = dw * scaledHeight / dh;
                } else {
                    scaledWidth = width;
                    scaledHeight = dh * scaledWidth / dw;
                }
            } else {
                scaledWidth = width;
                scaledHeight = this.width;
            }

            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // The layer confines DST_IN to the image; drawing the mask straight onto the view's
            // canvas would also cut away what the canvas already holds. super.onDraw is not
            // called, so only this masked copy appears.
            canvas.saveLayer(new RectF(0, 0, width, height), null, Canvas.ALL_SAVE_FLAG);

            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            // DST_IN keeps the source pixels where the mask is opaque, scaled by the mask's alpha,
            // and clears the rest. restore then blends the layer onto the canvas.
            canvas.drawBitmap(maskBitmap, 0, 0, paint);

            canvas.restore();
        }
    }
}
