/*
 * Turns an EditText into a field with a clear button in the right compound drawable slot. The icon
 * shows only while the field has focus and holds text. Focus and text listeners toggle it, and a
 * release over its horizontal strip empties the field. The icon comes from the right drawable
 * given in the layout or, failing that, from a default resource.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.eldara.master.R;

public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {
    /** 内部图片对象 */
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passes the platform's default EditText style so the view looks like a normal EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获得右边图片的引用
        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.delete_icon);
        }

        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // icon would not be drawn.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tests the live right drawable, so taps only clear the field while the icon is showing.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Checks only x: with width 600, right padding 20 and a 40 px icon, a release at
                // 540 < x < 580 clears the field, at any height.
                boolean touchClear = event.getX() > (getWidth() - getPaddingRight() - clearIcon
                        .getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchClear) {
                    // Clearing fires onTextChanged, which hides the icon again.
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        // Rebuilds the drawable set so that the left, top and bottom drawables are kept.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count,int after) {
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
