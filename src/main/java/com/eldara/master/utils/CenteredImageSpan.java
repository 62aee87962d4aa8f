/*
 * Draws an ImageSpan drawable with its bottom at the line bottom, on the baseline, or centred on
 * the text. getSize reshapes the line metrics so the line is exactly as tall as the drawable,
 * centred a quarter of the font height above the baseline.
 */
package com.eldara.master.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文本中插入图片居中处理
 */
public class CenteredImageSpan extends ImageSpan {
    /**
     * Passing 2 as verticalAlignment selects the centred branch in draw.
     */
    private int alignment=2;

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float  x, int top,  int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // By default the drawable's bottom sits flush with the line bottom.
        int transY = bottom - b.getBounds().bottom;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == alignment) {

            // Centers the drawable on the midpoint between the text's ascent and descent around
            // baseline y.
            transY =  (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
        }

        // Example: y=40, ascent -30, descent 8, bounds bottom 20 gives a centred transY of
        // (48+10)/2 - 10 = 19.
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
    
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: a 40 px drawable and a 32 px font give ascent -28 and descent 12, a 40 px
            // line.
            fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }

        // The width is bounds.right, which equals the drawable width only when bounds.left is 0.
        return rect.right;
    }
}
