/*
 * A bold white-on-red text badge, shown either where it is declared or pinned over another view.
 * init sets the defaults. Given a target, attachTo wraps that target in a new FrameLayout and adds
 * the badge hidden on top of it; with no target the badge is shown at once. show gives it a
 * rounded background if none is set, places it by position and margins, and marks it shown, which
 * isShown reports.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    /**
     * Read only when the target is a TabWidget.
     */
    private int targetTabIndex;

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * Only this constructor receives a target. The two layout constructors pass null and 0, so a
     * badge from XML shows immediately in its own parent.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    private Context context;
    private View anchor;
    private ShapeDrawable backgroundDrawable;
    private int position;
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeColor;
    /**
     * These are static, so every instance's init replaces the same two animations, each a 200 ms
     * fade.
     */
    private static Animation hideAnimation;
    private static Animation showAnimation;
    private boolean badgeShown;
    private void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.anchor = target;
        this.targetTabIndex = tabIndex;

        // Position 2 puts the margins on the top and right edges; see applyLayoutParams.
        this.position = 2;
        this.horizontalMargin = this.dipToPx(5);
        this.verticalMargin = this.horizontalMargin;
        this.badgeColor = Color.RED;
        this.setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPx(5);
        this.setPadding(paddingPixels, 0, paddingPixels, 0);
        this.setTextColor(Color.WHITE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);

        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        this.badgeShown = false;

        if (this.anchor != null) {
            this.attachTo(this.anchor);
        } else {
            this.show();
        }
    }

    private void attachTo(View target) {
        ViewGroup group;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(this.context);
        // For a tab bar, the container goes inside the tab view at targetTabIndex and fills it,
        // and anchor becomes that tab. The cast requires the tab view to be a ViewGroup.
        if (target instanceof TabWidget) {
            this.anchor = ((TabWidget)target).getChildTabViewAt(this.targetTabIndex);
            group = (ViewGroup)this.anchor;
            group.addView((View)container, new ViewGroup.LayoutParams(-1, -1));
            this.setVisibility(View.GONE);
            container.addView((View)this);
        } else {
            // Otherwise the container takes the target's index and layout params in the same
            // parent, so sibling order is kept. The target becomes the container's first child,
            // beneath the badge, and must already have a ViewGroup parent.
            group = (ViewGroup)parent;
            int index = group.indexOfChild(target);
            group.removeView(target);
            group.addView((View)container, index, params);
            container.addView(target);
            this.setVisibility(View.GONE);
            container.addView((View)this);
            group.invalidate();
        }
    }

    public void show() {
        this.show(false, (Animation)null);
    }

    private void show(boolean animated, Animation animation) {
        // The background is created once, lazily, and only when the view has none, so a background
        // from a style is kept.
        if (this.getBackground() == null) {
            if (this.backgroundDrawable == null) {
                this.backgroundDrawable = this.createBackground();
            }

            this.setBackgroundDrawable(this.backgroundDrawable);
        }

        this.applyLayoutParams();
        if (animated) {
            this.startAnimation(animation);
        }

        this.setVisibility(View.VISIBLE);
        this.badgeShown = true;
    }

    private ShapeDrawable createBackground() {
        int radius = this.dipToPx(8);
        float[] outerR = new float[]{(float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius};
        RoundRectShape r = new RoundRectShape(outerR, (RectF)null, (float[])null);
        ShapeDrawable drawable = new ShapeDrawable(r);
        drawable.getPaint().setColor(this.badgeColor);
        return drawable;
    }

    private void applyLayoutParams() {
        // Fresh params replace any the badge had. Positions 1–4 put the horizontal and vertical
        // margins on two edges: 1 left and top, 2 top and right, 3 left and bottom, 4 right and
        // bottom. Position 5 has no margins, and any other value leaves gravity unset with no
        // margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        switch(this.position) {
            case 1:
                layoutParams.gravity = 51;
                layoutParams.setMargins(this.horizontalMargin, this.verticalMargin, 0, 0);
                break;
            case 2:
                layoutParams.gravity = 53;
                layoutParams.setMargins(0, this.verticalMargin, this.horizontalMargin, 0);
                break;
            case 3:
                layoutParams.gravity = 83;
                layoutParams.setMargins(this.horizontalMargin, 0, 0, this.verticalMargin);
                break;
            case 4:
                layoutParams.gravity = 85;
                layoutParams.setMargins(0, 0, this.horizontalMargin, this.verticalMargin);
                break;
            case 5:
                layoutParams.gravity = 17;
                layoutParams.setMargins(0, 0, 0, 0);
        }

        this.setLayoutParams(layoutParams);
    }



    /**
     * Reports the badge's own flag, which only show sets to true, rather than the visibility of
     * the view and its ancestors.
     */
    @Override
    public boolean isShown() {
        return this.badgeShown;
    }

    private int dipToPx(int dip) {
        // The result is truncated: 5 dp is 10 px at density 2, and 7 px at density 1.5 (7.5
        // rounded down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dip, this.getResources().getDisplayMetrics());
    }
}
