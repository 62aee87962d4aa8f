/*
 * Draws a circular countdown button: a filled center disc, an outline ring, a centered label, an
 * optional remaining-seconds line, and a progress arc over the ring. setProgress takes a fraction,
 * which sets both the arc's sweep and the seconds shown; setTime supplies the total in
 * milliseconds. Every color passes through withAlpha at draw time, so setAlpha fades the whole
 * drawing.
 */
package com.eldara.master.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {
    private static final String TAG = "CircularProgressDrawable";

    /**
     * String names matching field names, for code that refers to these properties by name; nothing
     * in this class reads them.
     */
    public static final String PROPERTY_THICKNESS = "arcThickness";
    public static final String PROPERTY_OUTLINE_COLOR = "outlineColor";
    public static final String PROPERTY_ARC_COLOR = "arcColor";
    public static final String PROPERTY_CENTER_COLOR = "centerColor";
    public static final String PROPERTY_PROGRESS = "progress";
    public static final String PROPERTY_TEXT_COLOR = "textColor";
    public static final String PROPERTY_TEXT_SIZE = "textSize";
    public static final String PROPERTY_TEXT_STR = "textStr";
    public static final String PROPERTY_SECOND_TEXT = "secStr";

    protected int textColor = 0xFFFFFFFF;

    protected int arcColor;
    protected int outlineColor;
    protected int arcThickness;
    protected int centerColor;
    protected float progress;
    protected float textSize;
    protected String textStr = "抢答";
    protected String secStr = "";

    /**
     * Degrees in a full turn, used to turn a progress fraction into the arc's sweep.
     */
    protected final int TOTAL_ARC = 360;
    /**
     * Center disc radius as a fraction of the ring radius, which leaves a gap between disc and
     * ring.
     */
    protected final float CIRCLE_SCALE = 0.9f;
    protected RectF ovalBound = new RectF();
    protected Paint paint;

    /**
     * Applied by withAlpha, because each setColor call also overwrites the paint's alpha.
     */
    private int drawAlpha = 255;
    private boolean isSecVisible;
    /**
     * Last progress fraction; the seconds line is computed from it.
     */
    private float percent;
    /**
     * Total countdown length in milliseconds.
     */
    private long totalTime;

    public CircularProgressDrawable(int centerColor, int thicknessPixels, int outlineColor, int arcColor, float textSize) {
        paint = new Paint();
        paint.setAntiAlias(true);
        arcThickness = thicknessPixels;
        this.outlineColor = outlineColor;
        this.arcColor = arcColor;
        this.centerColor = centerColor;
        this.textSize = textSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Subtracting half the stroke keeps the ring inside the bounds. For 200x200 bounds and
        // thickness 10 the radius is 95 and the disc radius is 85.5.
        float arcRadius = Math.min(bounds.width(), bounds.height()) / 2f - arcThickness / 2f;
        // Insets that center the arc's square; with the example above both are 5, giving an oval
        // from 5 to 195.
        float deltaX = (bounds.width() - arcRadius * 2) / 2;
        float deltaY = (bounds.height() - arcRadius * 2) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(withAlpha(centerColor));
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), arcRadius * CIRCLE_SCALE, paint);

        // 绘制弧形颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcThickness);
        paint.setColor(withAlpha(outlineColor));
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), arcRadius, paint);

        // 绘制文字
        paint.setColor(withAlpha(textColor));
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        Rect rect = new Rect();
        paint.getTextBounds(textStr, 0, textStr.length(), rect);
        // getTextBounds measures relative to the baseline origin, so subtracting the rect's center
        // places the label's visual center at the bounds center.
        int x = bounds.centerX() - rect.centerX();
        int y = bounds.centerY() - rect.centerY();
        canvas.drawText(textStr, 0, textStr.length(), x, y, paint);

        // 绘制秒
        if (isSecVisible) {
            // Remaining whole seconds, truncated. For example, percent 0.25 and totalTime 30000
            // give 22.
            int value = (int) ((1f - percent) * totalTime / 1000f);
            secStr = value + "秒";
            paint.setColor(withAlpha(textColor));
            paint.setTextSize(textSize * 0.73f);

            Rect secRect = new Rect();
            paint.getTextBounds(secStr, 0, secStr.length(), secRect);
            int secX = bounds.centerX() - secRect.width() / 2;
            // Places the seconds baseline one label height plus half its own height below the
            // center, drawn at 73% of the label size.
            int secY = (int) (bounds.centerY() + rect.height() + secRect.height() / 2);
            canvas.drawText(secStr, 0, secStr.length(), secX, secY, paint);
        }

        ovalBound.set(deltaX, deltaY, arcRadius * 2 + deltaX, arcRadius * 2 + deltaY);
        paint.setColor(withAlpha(arcColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcThickness);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Starts at 12 o'clock (-90°) and sweeps progress degrees clockwise with round caps.
        canvas.drawArc(ovalBound, -90, progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        drawAlpha = alpha;
        invalidateSelf();
    }

    private int withAlpha(int color) {
        // Scales the color's own alpha. For example, alpha 0x80 (128) with drawAlpha 128 gives
        // 128*128/255 = 64; >>> keeps the top byte unsigned.
        int a = (color >>> 24) * drawAlpha / 255;
        return (color & 0x00FFFFFF) | (a << 24);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int circleColor) {
        if (this.centerColor != circleColor) {
            this.centerColor = circleColor;
            invalidateSelf();
        }
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outerColor) {
        if (this.outlineColor != outerColor) {
            this.outlineColor = outerColor;
            invalidateSelf();
        }
    }

    public int getArcColor() {
        return arcColor;
    }

    public void setArcColor(int arcColor) {
        if (this.arcColor != arcColor) {
            this.arcColor = arcColor;
            invalidateSelf();
        }
    }

    /**
     * Returns degrees (0 to 360), not the fraction passed to setProgress.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Takes a fraction; 0.5 gives a 180° arc. It always redraws, even when the value is unchanged.
     */
    public void setProgress(float percent) {
        this.percent = percent;
        progress = percent * TOTAL_ARC;
        invalidateSelf();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidateSelf();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            invalidateSelf();
        }
    }

    public String getTextStr() {
        return textStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
        invalidateSelf();
    }

    /**
     * Sets several fields without invalidateSelf, so the change shows only at the next redraw from
     * elsewhere.
     */
    public void setDataWithNoUpdt(int circleColor, String textStr, int color) {
        this.centerColor = circleColor;
        this.textStr = textStr;
        this.textColor = color;
    }

    /**
     * Like setTime, it does not redraw, so it takes effect at the next draw.
     */
    public void setSecTextFlg(boolean isSecVisible) {
        this.isSecVisible = isSecVisible;
    }

    public void setTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
