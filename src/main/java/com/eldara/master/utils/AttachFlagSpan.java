/*
 * Replaces a run of text with the attach-flag bitmap. getSize reserves the width those characters
 * would take in the current paint, and draw paints the image at x. During draw, the passed Paint's
 * text size is changed to the px22 dimension.
 */
package com.eldara.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.eldara.master.R;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class AttachFlagSpan extends ReplacementSpan {

    private Context context;

    public AttachFlagSpan(Context context) {
        this.context = context;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left untouched, so the span does not change the line's ascent or descent.
        return Math.round(measureText(paint, text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        measureText(paint, text, start, end);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int ot = fm.ascent + fm.leading;
        int ob = fm.descent + ot;

        // 设置文字大小
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.px22));
        Paint.FontMetricsInt nfm = paint.getFontMetricsInt();
        int nt = nfm.ascent + nfm.leading;
        int nb = nfm.descent + nt;
        // 绘制图片
        Bitmap b = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon_attach_flag);
        // The image top is shifted by the difference between the old and new
        // ascent+leading+descent sums. For example, an old sum of -22 and a new sum of -15 place
        // it 7 px below top.
        canvas.drawBitmap(b, x, top - (ob - nb), paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        // 测量传入字符的宽度
        return paint.measureText(text, start, end);
    }

}
