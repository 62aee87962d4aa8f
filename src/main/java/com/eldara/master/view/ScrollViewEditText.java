/*
 * An EditText meant to sit inside a scrolling parent. Each touch first asks the direct parent not
 * to intercept, so drags go to the text field. When the finger lifts, that request is kept only
 * while the text spans three or more lines.
 */
package com.eldara.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollViewEditText extends EditText
{
    public ScrollViewEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollViewEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                // With fewer than three lines there is nothing to scroll inside the field, so the
                // parent gets interception back once the gesture ends.
                if (this.getLineCount() >= 3)
                {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                else
                {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
