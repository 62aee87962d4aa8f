/*
 * Shrinks a TextView's text size so its text fits the view's inner width within a line limit,
 * between a minimum size and the size the view had when the helper was built. create reads styled
 * attributes and enables the helper; once it is enabled, a text watcher and a layout-change
 * listener call autofit, which runs resizeText and then notifies registered listeners if the size
 * changed. resizeText keeps the largest size if the text already fits, otherwise searches with
 * findOptimalSize, then raises the result to the minimum. The updating flag is true only while
 * resizeText runs, and setOriginalTextSize ignores calls made during that time.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.R;

import java.util.ArrayList;

/**
 * 使文字自动缩放的帮助类
 */
public class AutofitHelper {

    /**
     * Created on the first addOnTextSizeChangeListener call; while null, there is no listener to
     * notify.
     */
    private ArrayList<OnTextSizeChangeListener> sizeListeners;

    /**
     * 创建{@link AutofitHelper}
     * @param textView TextView
     * @param attrs AttributeSet
     * @param defStyle 样式
     * @return 返回已创建的{@link AutofitHelper}
     */
    public static AutofitHelper create(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(textView);

        // Stays true when no attributes are given, so a helper created in code ends up enabled.
        boolean sizeToFit = true;
        if (attrs != null) {
            Context context = textView.getContext();

            // The current defaults are the fallbacks when an attribute is absent; the minimum is
            // cast to int because getDimensionPixelSize takes an int default.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            // These are indices into the AutofitTextView styleable array: 2 is read as the enable
            // flag, 0 as a pixel dimension for the minimum, and 1 as the search precision.
            sizeToFit = ta.getBoolean(2, true);
            minTextSize = ta.getDimensionPixelSize(0, minTextSize);
            precision = ta.getFloat(1, precision);
            ta.recycle();

            // The minimum is already in pixels, so COMPLEX_UNIT_PX applies it unchanged; each
            // setter refits only when its value differs.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
        }

        // enabled starts false, so setEnabled(true) attaches both listeners and fits once, while
        // setEnabled(false) changes nothing here.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    private static void resizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // The -1 that getInitialMaxLines returns on older platforms also lands here and leaves the
        // size untouched.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        // Width left for text after horizontal padding; it is 0 or less before the view is
        // measured, and then nothing changes until a later layout change calls autofit again.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth > 0) {

            CharSequence text = textView.getText();
            final TransformationMethod method = textView.getTransformationMethod();

            // Measuring the transformed text makes line counts match what the view shows, for
            // example with line breaks replaced by a single-line transformation.
            if (method != null) {
                text = method.getTransformation(text, textView);
            }

            Context context = textView.getContext();
            Resources r = Resources.getSystem();
            DisplayMetrics displayMetrics;

            float size = maxTextSize;

            if (context != null) {
                r = context.getResources();
            }

            displayMetrics = r.getDisplayMetrics();

            // The scratch paint copies the view's paint so that typeface and flags match, and it
            // starts at the largest allowed size.
            textPaint.set(textView.getPaint());
            textPaint.setTextSize(size);

            // At the largest size, one line is tested by measured width and any limit by wrapped
            // line count; only an overflow starts the search over 0 to that size.
            if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth) ||
                    (countLines(text, textPaint, size, targetWidth, displayMetrics) > maxLines)) {
                size = findOptimalSize(text, textPaint, targetWidth, maxLines, 0, size, precision, displayMetrics);
            }

            // The search can return sizes down to 0, and clamping here means text may still
            // overflow at minTextSize.
            if (size < minTextSize) {
                size = minTextSize;
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Binary search on size in pixels: low is 0 or a size that fit, and high is a size that
     * overflowed or the starting maximum. Example with high 40 and precision 0.5: mid 20 gives too
     * many lines, so 0..20 is searched; mid 10 gives fewer lines, so 10..20 is searched; the
     * halving goes on until a branch that checks precision sees a range under 0.5 and returns low.
     */
    private static float findOptimalSize(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2;

        StaticLayout layout = null;
        int lineCount = 1;

        // applyDimension with COMPLEX_UNIT_PX returns mid unchanged; the paint size set here is
        // the one StaticLayout and measureText use below.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        // For a single line no layout is built and lineCount stays 1, so only the width test in
        // the last branch decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // Too many lines at mid, so the lower half is searched.
        if (lineCount > maxLines) {
            if (high - low < precision) {
                return low;
            }
            return findOptimalSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            return findOptimalSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // 最大文本宽度
            float maxLineWidth = 0;

            // The line count matches, so the widest line decides the direction and the size grows
            // while lines stay narrower than the target.
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findOptimalSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return findOptimalSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                // An exact width match returns mid directly.
                return mid;
            }
        }
    }

    /**
     * Uses the same layout settings as findOptimalSize, so the first overflow check and the search
     * agree on line counts.
     */
    private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        // 用指定大小
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));

        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }


    private static int getInitialMaxLines(TextView textView) {
        // -1 means no known limit, which resizeText treats as unlimited and skips fitting.
        int result = -1;

        TransformationMethod method = textView.getTransformationMethod();
        // A single-line transformation forces 1; getMaxLines exists only from Jelly Bean (API 16),
        // hence the version check.
        if (method != null && method instanceof SingleLineTransformationMethod) {
            result = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = textView.getMaxLines();
        }

        return result;
    }

    private TextView textView;
    private TextWatcher textWatcher;
    private View.OnLayoutChangeListener layoutChangeListener;
    private TextPaint textPaint;
    private float originalTextSize;
    private int maxLines;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private boolean enabled;
    private boolean updating;

    private AutofitHelper(TextView textView) {
        textWatcher = new TextChangeWatcher();
        layoutChangeListener = new LayoutChangeListener();

        Resources r = textView.getContext().getResources();

        // scaledDensity converts sp to px including the user's font scale, so the default minimum
        // is 8sp, for example 16px at scaledDensity 2.0.
        float scaledPx = r.getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        setRawOriginalTextSize(textView.getTextSize());
        maxLines = getInitialMaxLines(textView);
        minTextSize = 8 * scaledPx;
        // The size at construction is the upper bound of every search; setOriginalTextSize changes
        // only the size restored on disable, not this bound.
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if (sizeListeners == null) {
            sizeListeners = new ArrayList<OnTextSizeChangeListener>();
        }

        // Duplicates are kept, so a listener added twice is called twice.
        sizeListeners.add(listener);

        return this;
    }

    public float getPrecision() {
        return precision;
    }

    public AutofitHelper setPrecision(float precision) {
        // Exact float comparison means only a different value refits; setters call autofit whether
        // or not the helper is enabled.
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }

        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Converts from the given unit to pixels with the view's display metrics, and uses the system
     * metrics when the context is null.
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setRawMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

        return this;
    }

    private void setRawMinTextSize(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            autofit();
        }
    }

    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autofit();
        }

        return this;
    }

    public AutofitHelper setEnabled(boolean enabled) {
        // Listeners are attached only on a change from false to true, so repeated enabling never
        // registers them twice; disabling detaches both and restores the original size in pixels.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    public void setOriginalTextSize(int unit, float size) {
        // Calls made while autofit is resizing are dropped, so the size autofit applies is never
        // stored as the original.
        if (!updating) {
            Context context = textView.getContext();
            Resources r = Resources.getSystem();

            if (context != null) {
                r = context.getResources();
            }

            setRawOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        }
    }

    private void setRawOriginalTextSize(float size) {
        if (originalTextSize != size) {
            originalTextSize = size;
        }
    }

    /**
     * Compares the view's size before and after resizing and notifies only on a difference, as
     * (new, old); for example, going from 40 to 28 calls onTextSizeChange(28, 40).
     */
    private void autofit() {
        float before = textView.getTextSize();

        // The flag is raised only around resizeText, which is the window that setOriginalTextSize
        // checks.
        updating = true;
        AutofitHelper.resizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updating = false;

        float after = textView.getTextSize();
        if (after != before) {
            notifyTextSizeChanged(after, before);
        }
    }

    private void notifyTextSizeChanged(float newSize, float oldSize) {
        if (sizeListeners != null) {
            for (OnTextSizeChangeListener listener : sizeListeners) {
                listener.onTextSizeChange(newSize, oldSize);
            }
        }
    }

    /**
     * Any layout change reruns fitting, including one with unchanged bounds, because the available
     * width depends on the view's width and padding.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofit();
        }
    }

    /**
     * Only onTextChanged refits; the other two callbacks do nothing.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface OnTextSizeChangeListener {
        /**
         * 当TextView大小改变时回调
         * @param newSize 新的大小
         * @param oldSize 原来的大小
         */
        void onTextSizeChange(float newSize, float oldSize);

    }

}
