/*
 * Shows a stack of cards built from a ListAdapter and lets the user swipe the top card off
 * sideways. Each new card is inserted at child index 0, so the first adapter item ends up as the
 * last child, which is the one drawn on top. A horizontal drag of more than a quarter of the
 * screen width is intercepted in onInterceptTouchEvent, which sets a direction flag. The next move
 * in onTouchEvent then animates the top card out, but only if the original press fell inside that
 * card. When the animation ends the card is removed and the listener's question id goes to
 * ImClient. The new top card then fades in and dismissedCount is incremented, and the top card's
 * clicks report that count. Cards are added only by setMaxVisible, so setAdapter must be called
 * before it.
 */
package com.eldara.master.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.eldara.carmaster.im.ImClient;
import com.eldara.log.BcbLogger;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

@SuppressLint("ClickableViewAccessibility")
public class CardView extends FrameLayout {
	private ListAdapter adapter;

	/**
	 * Index of the next adapter item to add; reset to 0 by setAdapter and setMaxVisible.
	 */
	private int nextPosition;

	/**
	 * Caps the number of children, keys viewCache by modulus, and sets how many offset steps
	 * onMeasure adds to the height.
	 */
	private int maxVisible = 4;

	/**
	 * Extra measured height, in pixels, for each card below the top one; a change takes effect at
	 * the next measure pass.
	 */
	private int offsetStep = 40;

	/**
	 * Incremented each time a card is revealed by animateCardIn and reported through onCardClick;
	 * only setMaxVisible resets it.
	 */
	private int dismissedCount;

	/**
	 * Press point recorded on ACTION_DOWN, later tested against the top card's bounds; downX is
	 * set to -1 once a swipe animation starts.
	 */
	float downX, downY;

	/**
	 * Set by onInterceptTouchEvent and cleared on the first ACTION_MOVE that onTouchEvent handles,
	 * so one interception starts at most one swipe.
	 */
	private boolean swipingRight = false;

	private boolean swipingLeft = false;

	/**
	 * Keyed by nextPosition % maxVisible, so with maxVisible 4, items 0..3 and 4..7 share keys
	 * 0..3; cleared at the start of every fill.
	 */
	private SparseArray<View> viewCache = new SparseArray<View>();

	private CardListener cardListener;

	public CardView(Context context) {
		super(context);
		init(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Reused for each hit test so that no Rect is allocated per touch.
	 */
	private Rect touchBounds;
	/**
	 * A quarter of the display width; for example, 1080 px gives a 270 px swipe threshold.
	 */
	private int swipeThreshold = 0;
	private void init(Context context) {
		touchBounds = new Rect();
		swipeThreshold = context.getResources().getDisplayMetrics().widthPixels/4;
	}

	public void setOffsetStep(int offsetStep) {
		this.offsetStep = offsetStep;
	}

	/**
	 * Set an adapter for this container.
	 */
	public void setAdapter(ListAdapter adapter) {
		// Detaches the observer from the previous adapter before switching. A null argument throws
		// at registerDataSetObserver.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		nextPosition = 0;
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		// Clears the stack but does not refill it; setMaxVisible must be called afterwards for
		// cards to appear.
		removeAllViews();
	}

	/**
	 *
	 * Set max visible view on this container. The default is 4.
	 */
	public void setMaxVisible(int maxVisible) {
		// Rebuilds the whole stack from item 0. fillViews dereferences adapter, so an adapter must
		// already be set.
		this.maxVisible = maxVisible;
		this.nextPosition = 0;
		this.dismissedCount = 0;
		removeAllViews();
		fillViews();
	}

	public void setCardListener(CardListener cardListener) {
		this.cardListener = cardListener;
	}
	/**
	 * Both callbacks only call super, so adapter changes do not update the cards already shown.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	/**
	 * Adds cards until the adapter runs out or maxVisible children exist. For example, with 3
	 * items and maxVisible 4, items 0, 1 and 2 are added at index 0 in turn, leaving item 0 as the
	 * top (last) child.
	 */
	private void fillViews() {
		BcbLogger.debug("++++++++++++++");
		viewCache.clear();
		while (nextPosition < adapter.getCount() && getChildCount() < maxVisible) {
			BcbLogger
					.debug("mNextAdapterPosition=" + nextPosition + "child count=" + getChildCount() + "adapter size="
							+ adapter.getCount() + "max visible num=" + maxVisible);
			// Key for viewCache; it repeats every maxVisible positions.
			int layoutId = nextPosition % maxVisible;
			View convertView = null;
			try {
				// A null convertView makes the adapter inflate a fresh view every time; an
				// exception is logged and treated as no view.
				convertView = adapter.getView(nextPosition, null, this);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
			if (convertView == null) {
				// Stops filling early and also skips the requestLayout at the end.
				return;
			}
			// Drops any listener the adapter set; onLayout gives the click listener only to the
			// top card.
			convertView.setOnClickListener(null);
			viewCache.put(layoutId, convertView);
			// Views without params fill the container.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) convertView.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
			}
			// Add view in the bottom of list
			addViewInLayout(convertView, 0, lp);
			// Advances only after the view was added, so a failed getView is retried on the next
			// fill.
			nextPosition++;
		}
		// addViewInLayout does not request layout itself, so a single request is made after the
		// whole batch.
		requestLayout();
		BcbLogger.debug("~~~~~~~~~~~");
	}

	/**
	 * Measures every child and keeps the largest width and height. Only in AT_MOST mode does it
	 * use those plus padding, and for height also (maxVisible - 1) * offsetStep. For example, a
	 * 300 px card with maxVisible 4 and step 40 gives 420 px; EXACTLY and UNSPECIFIED take the
	 * spec size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int maxChildHeight = 0;
		int maxChildWidth = 0;
		int childCount = getChildCount();

		// Find the largest child width and height.
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
			int height = childAt.getMeasuredHeight();
			int width = childAt.getMeasuredWidth();
			maxChildHeight = height > maxChildHeight ? height : maxChildHeight;
			maxChildWidth = width > maxChildWidth ? width : maxChildWidth;
		}

		int desireWidth = maxChildWidth + getPaddingLeft() + getPaddingRight();
		int desireHeight = maxChildHeight + getPaddingTop() + getPaddingBottom() + (maxVisible - 1) * offsetStep;

		setMeasuredDimension(widthMode == MeasureSpec.AT_MOST ? desireWidth : widthSize,
				heightMode == MeasureSpec.AT_MOST ? desireHeight : heightSize);
	}

	/**
	 * After the normal frame layout, gives the click listener to the current top (last) child, so
	 * a newly revealed card becomes clickable.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View topCard = getChildAt(getChildCount() - 1);
		if (topCard != null) {
			topCard.setOnClickListener(clickListener);
		}
	}

	/**
	 * Acts only when onInterceptTouchEvent has set a direction flag. The flags are cleared before
	 * animating, so later moves in the same gesture do nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipingRight) {
					swipingRight = false;
					swipingLeft = false;
					if(animateOutRight()){
						downX = -1;
					}
				} else if (swipingLeft) {
					swipingRight = false;
					swipingLeft = false;
					if(animateOutLeft()){
						downX = -1;
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Slides the top card off to the right and returns true if an animation started. It needs at
	 * least one child and a press inside the card. The card stays disabled while animating, which
	 * blocks a second start.
	 */
	public boolean animateOutRight() {
		boolean res = false;
		final View card = getChildAt(getChildCount() - 1);
		if (card.isEnabled()) {
			touchBounds = getViewBounds(touchBounds, card);
			if (touchBounds.contains((int) downX, (int) downY)) {
				card.setEnabled(false);
				// The x values are deltas from the card's position, so a card at left 0 and right
				// 1000 moves from +0 to +1000 px over 1 s with an overshoot.
				TranslateAnimation animation = new TranslateAnimation(card.getLeft(), card.getRight(), 0, 0);// 向右滑动
				animation.setInterpolator(new OvershootInterpolator());
				animation.setDuration(1000);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Re-enables the card, then removes it, passes the listener's question id
						// to ImClient, and fades in the new top card. cardListener must be set by
						// this point.
						card.setEnabled(true);
						card.clearAnimation();
						removeView(card);
						ImClient.getInstance().discardExpertQues(cardListener.getQuestionId());
						int childCount = getChildCount();
						if (childCount >= 1) {
							View bottomCard = getChildAt(childCount - 1);
							animateCardIn(bottomCard);
						}
					}
				});
				card.startAnimation(animation);
				res = true;
			}
		}
		return res;
	}

	/**
	 * Mirror of animateOutRight that slides to the left, with the same preconditions and return
	 * value.
	 */
	public boolean animateOutLeft() {
		boolean res = false;
		final View card = getChildAt(getChildCount() - 1);
		if (card.isEnabled()) {
			touchBounds = getViewBounds(touchBounds, card);
			if (touchBounds.contains((int) downX, (int) downY)) {
				card.setEnabled(false);
				// For a card spanning 0..1000 the delta runs from 0 to -1000 px, off the left
				// edge.
				TranslateAnimation animation = new TranslateAnimation(card.getLeft(), 0 - card.getRight(), 0, 0);// 向左滑动
				animation.setInterpolator(new OvershootInterpolator());
				animation.setDuration(1000);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						card.setEnabled(true);
						removeView(card);
						ImClient.getInstance().discardExpertQues(cardListener.getQuestionId());
						int childCount = getChildCount();
						if (childCount >= 1) {
							View bottomCard = getChildAt(childCount - 1);
							animateCardIn(bottomCard);
						}
					}
				});
				card.startAnimation(animation);
				res = true;
			}
		}
		return res;
	}


	/**
	 * Removes the top card at once, with no animation and no ImClient call, then reveals the next
	 * card the same way a swipe does.
	 */
	public void removeLastCard(){
		int childCount = getChildCount();
		if (childCount >= 1) {
			View removeChild = getChildAt(childCount - 1);
			removeChild.setEnabled(true);
			this.removeView(removeChild);
			if (getChildCount() >= 1) {
				View bottomCard = getChildAt(getChildCount()-1);
				animateCardIn(bottomCard);
			}
		}
	}


	/**
	 * Counts the card as revealed and fades it to full opacity over 200 ms; the fade is only
	 * visible if the card's alpha was below 1.
	 */
	private void animateCardIn(View view) {
		dismissedCount++;
		ViewPropertyAnimator.animate(view).setDuration(200).alpha(1.0f)
				.setInterpolator(new AccelerateInterpolator());
	}


	/**
	 * Watches the gesture without consuming it until the horizontal distance from the press
	 * reaches swipeThreshold. It then sets the direction flag and returns true, so later events go
	 * to onTouchEvent. With a 270 px threshold, dx = 300 swipes right and dx = -300 swipes left.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (Math.abs(dx) < swipeThreshold) {
					break;
				}
				if (dx > 0) {
					swipingRight = true;
					intercept = true;
				} else if (dx < 0) {
					swipingLeft = true;
					intercept = true;
				}
				break;
		}
		return intercept;
	}

	/**
	 * Writes into target and returns it. The vertical edges are shifted by translationY, while
	 * horizontal translation is ignored.
	 */
	public static Rect getViewBounds(Rect target, View view) {
		target.left = view.getLeft();
		target.right = view.getRight();
		target.top = (int) (view.getTop() + ViewHelper.getTranslationY(view));
		target.bottom = (int) (view.getBottom() + ViewHelper.getTranslationY(view));
		return target;
	}

	public interface CardListener {

		/**
		 * Called when the top card is clicked.
		 * 
		 * @param dismissedCount
		 *            The amount of dismissed view.
		 */
		public void onCardClick(View view, int dismissedCount);

		/**
		 * Read when a swipe animation ends and passed to ImClient.
		 */
		public String getQuestionId();
	}

	/**
	 * Forwards top-card clicks with the current dismissedCount; it does nothing if no listener is
	 * set.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cardListener != null) {
				cardListener.onCardClick(v, dismissedCount);
			}
		}
	};

}
