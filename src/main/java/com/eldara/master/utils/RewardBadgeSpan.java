/*
 * Replaces a text range with a reward badge. A background bitmap is stretched to the width the
 * text has at size px28, and the text is drawn over it in white at the smaller px22 size. getSize
 * reports that px28 width, so layout reserves room for the badge, and draw centres the smaller
 * text inside it. type picks the background: 0 gives the point reward image, and any other value
 * gives the default one.
 */
package com.eldara.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.eldara.master.R;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

/**
 * Draws the text in white over a reward background bitmap stretched to the text width.
 */
public class RewardBadgeSpan extends ReplacementSpan {

    private Context context;

    /**
     * Defaults to 1, so the one-argument constructor gets the default background.
     */
    private int type = 1;

    public RewardBadgeSpan(Context c) {
        context = c;
    }

    public RewardBadgeSpan(Context c, int type){
        context = c;
        this.type = type;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measured at px28 on a copy of the incoming paint, matching the background width that
        // draw() uses before it switches the paint to px22.
        Paint bigPaint = new Paint(paint);
        bigPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.px28));
        return Math.round(measureText(bigPaint, text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 奖励背景的宽度应该由大号字体的长度决定，因此，先计算大号字体的宽度
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.px28));
        // The incoming paint is resized here and recoloured further down, so it is left at px22
        // and white after draw returns.
        float bigTextWidth = measureText(paint, text, start, end);

        // 计算大号字体所占区域高度
        Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
        // These metric sums are used only as a difference. The bitmap is raised above top by that
        // difference, and the text is lowered below the baseline by half of it.
        int bigTextHeight = fmInt.leading + fmInt.ascent + fmInt.descent;

        // 计算小号字体所占区域高度
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.px22));
        fmInt = paint.getFontMetricsInt();
        int smallTextHeight = fmInt.leading + fmInt.ascent + fmInt.descent;

        // 计算小号字体长度
        float smallTextWidth = measureText(paint, text, start, end);

        // The chosen background is decoded on every draw and stretched in width only to
        // bigTextWidth, keeping the image's own height.
        int resId;
        if(type == 0){
            resId = R.drawable.bg_point_reward;
        }else{
            resId = R.drawable.bg_reward;
        }
        // 画图
        canvas.drawBitmap(scaleBitmap(
                BitmapFactoryInstrumentation.decodeResource(context.getResources(), resId),
                (int) bigTextWidth,
                0), x, top - (bigTextHeight - smallTextHeight), paint);

        // 画字
        paint.setColor(this.context.getResources().getColor(R.color.white));

        // Centring horizontally: a px28 width of 100 and a px22 width of 80 start the text at x +
        // 10.
        canvas.drawText(text, start, end, x + (bigTextWidth - smallTextWidth) / 2.0f, y + (bigTextHeight - smallTextHeight) / 2, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }

        int height = origin.getHeight();
        int width = origin.getWidth();

        // Only the x axis is scaled. A 50-pixel-wide image with newWidth 100 gets scale 2.0 and
        // keeps its height, and a null origin returns null.
        float scaleWidth = ((float) newWidth) / width;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, 1);

        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
