/*
 * Flows children into rows from left to right, wrapping when a row is full. onMeasure sizes each
 * child to exactly 50 by 30 pixels, groups the children into the rows list and sums the row
 * heights. onLayout reads that list, so it depends on the latest measure pass. It places each
 * row's children side by side with their margins, each row rowHeight below the previous one.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class AutoTagLinearLayout extends ViewGroup {
    /**
     * Rebuilt on every measure pass; the first row is added before any child is tested.
     */
    ArrayList<View> currentRow = new ArrayList<View>();
    ArrayList<ArrayList<View>> rows = new ArrayList<ArrayList<View>>();
    private int rowHeight;

    public AutoTagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public AutoTagLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeight = 0;
        int childCount = getChildCount();
        int currentRowWidth = 0;

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        rows.clear();
        currentRow = new ArrayList<View>();
        rows.add(currentRow);

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = 50;
            rowHeight = 30;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            // A child fits only while the row stays strictly narrower than the view. With
            // selfWidth 200, children at 0, 50 and 100 fit (150 < 200), but a fourth would make
            // 200 and starts a new row. Only the 50-pixel width counts here, not the margins added
            // in onLayout.
            if (currentRowWidth + childWidth < selfWidth) {
                currentRowWidth += childWidth;
                currentRow.add(child);
            } else {
                mHeight += rowHeight;
                currentRow = new ArrayList<View>();
                rows.add(currentRow);
                currentRow.add(child);
                currentRowWidth = childWidth;
            }
        }
        // Counts the last row; with no children, currentRow is empty and the height stays 0.
        if (!currentRow.isEmpty()) {
            mHeight += rowHeight;
        }
        new TextView(getContext());
        setMeasuredDimension(resolveSize(selfWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildCount();
        int rowCount = rows.size();
        int currentHeight = 0;
        int currentWidth = 0;
        for (int k = 0; k < rowCount; k++) {
            ArrayList<View> thisRow = rows.get(k);
            int rowElements = thisRow.size();
            currentWidth = 0;
            for (int m = 0; m < rowElements; m++) {
                View child = thisRow.get(m);
                LayoutParams lp = child.getLayoutParams();
                // Children whose params have no margins get a copy with zero margins, so they sit
                // flush.
                MarginLayoutParams params = lp instanceof MarginLayoutParams
                        ? (MarginLayoutParams) lp : new MarginLayoutParams(lp);
                int leftPos = currentWidth + params.leftMargin;
                int topPos = currentHeight + params.topMargin;
                child.layout(leftPos, topPos, leftPos
                                + child.getMeasuredWidth(),
                        topPos + child.getMeasuredHeight());
                currentWidth += params.leftMargin + child.getMeasuredWidth()
                        + params.rightMargin;
            }
            currentHeight += rowHeight;
        }
    }


}
