/*
 * Lays children out as a grid with a fixed column count and cells of one size. onMeasure derives
 * the cell width from the available width minus the gaps, sizes every child to that cell, and
 * stores itemWidth and itemHeight. onLayout reuses those stored sizes to place children row by
 * row, so it relies on the measure pass before it.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldara.master.R;

public class AutoLineLinerLayout extends LinearLayout {
    private boolean square;
    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private int fixedWidth;
    private int fixedHeight;

    /**
     * Only the attribute constructors call readAttributes. The one-argument constructor leaves the
     * other fields at Java defaults: square false, spacing 0, and fixedWidth and fixedHeight 0
     * rather than the -1 that means unset.
     */
    private int columns = 4;

    public AutoLineLinerLayout(Context context) {
        super(context);
    }

    public AutoLineLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AutoLineLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoLineLinerLayout);
        if (a != null) {
            // Indices follow the order of the AutoLineLinerLayout styleable; a fixed size of -1
            // keeps the computed cell size.
            this.columns = a.getInteger(0, 4);
            this.square = a.getBoolean(1, true);
            this.spacing = a.getDimensionPixelOffset(2, getResources().getDimensionPixelSize(R.dimen.px30));
            this.fixedWidth = a.getDimensionPixelOffset(3, -1);
            this.fixedHeight = a.getDimensionPixelOffset(4, -1);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Example: width 1080, spacing 30 and 4 columns give (1080 - 90) / 4 = 247, since integer
        // division drops the remainder. Non-square cells are then 247 / 2 = 123 high.
        itemWidth = (width - spacing * (columns - 1)) / columns;
        if (square) {
            itemHeight = itemWidth;
        } else {
            itemHeight = itemWidth / 2;
        }

        if (fixedHeight != -1) {
            itemHeight = fixedHeight;
        }
        if (fixedWidth != -1) {
            itemWidth = fixedWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int borderWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        // Cell width is forced exact, while cell height keeps the parent's height mode.
        int borderHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, heightMode);

        int childCount = getChildCount();
        // rows counts rows after the first. With 4 columns, 8 children give 8/4 = 2, minus 1 for
        // the exact fit, so height = 1 × (247 + 30) + 247 = 524. 9 children give 2 × 277 + 247 =
        // 801, and 0 children still reserve one row.
        int rows = childCount / columns;
        if (childCount % columns == 0 && rows > 0) {
            rows -= 1;
        }

        /**
         * 调用子View的Measure方法来计算它们的宽高尺寸
         */
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(borderWidthMeasureSpec, borderHeightMeasureSpec);
        }

        /**
         * onMeasure的最后一步都是调用setMeasuredDimension来设置本身View的宽高，以便刚才的测量生效
         */
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(rows * (itemHeight + spacing) + itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b1) {
        int childCount = getChildCount();

        /* 遍历所有子View，并为它们指定位置 */
        for (int i = 0, left = 0, top = 0; i < childCount; i++) {
            View child = getChildAt(i);

            child.layout(left, top, left + itemWidth, top + itemHeight);
            // Placement starts at 0,0 without padding. After every columns-th child (i = 3, 7, …
            // with 4 columns) the next child starts a new row, one cell height plus spacing lower.
            int row = (i + 1) / columns;
            if ((i + 1) % columns == 0 && row >= 1) {
                top += itemHeight + spacing;
                left = 0;
            } else {
                left += itemWidth + spacing;
            }
        }
    }
}
