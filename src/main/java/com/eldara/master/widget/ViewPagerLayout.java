/*
 * An image banner whose constructor inflates a layout holding a MyViewPager and an indicator row.
 * setImages fills the pager with a BannerPagerAdapter and, for more than one image, adds one dot
 * per image. A Handler task moves the pager one page forward 4000 ms after each start. Touching
 * the pager stops it, and lifting the finger or the pager settling to idle starts it again.
 * BannerCallback loads each URL into its ImageView and receives clicks with the item's index in
 * the list.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldara.master.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerLayout extends LinearLayout {

	private Context context;
	private ViewGroup indicatorParent;
	private MyViewPager viewPager = null;

	private ImageView[] indicators = null;

	private float density;

	private boolean autoScroll = false;
	private Handler handler = new Handler();
	/**
	 * startAutoScroll sets paused through stopAutoScroll, so this task does not repost itself. The
	 * next tick comes from the page listener calling startAutoScroll once the page change settles
	 * to idle. The null check returns early if setImages has not run yet.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (indicators == null) {
				return;
			}
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			if (!paused) {
				handler.postDelayed(autoScrollTask, 4000);
			}
		}
	};

	public ViewPagerLayout(Context context) {
		this(context, null);
	}

	public ViewPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup viewPagerParent = (ViewGroup) inflater.inflate(R.layout.home_adver_itme, this);
		viewPager = (MyViewPager) findViewById(R.id.home_adver_item_vp);
		viewPager.setParentGroup(viewPagerParent);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// Returning false leaves the touch to the pager. Any action other than ACTION_UP, such as
		// down or move, cancels the pending tick.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startAutoScroll();
					break;

				default:
					stopAutoScroll();
					break;
				}
				return false;
			}
		});
		indicatorParent = (ViewGroup) findViewById(R.id.home_adver_item_indicator_parent);
	}

	public void setImages(List<String> list, BannerCallback callback) {
		indicatorParent.removeAllViews();
		int size = list.size();
		// A single image gets no dots and no auto scroll. indicators still has length size but
		// holds nulls, which onPageSelected never reaches because it checks autoScroll first.
		if (size > 1) {
			autoScroll = true;
		} else {
			autoScroll = false;
		}

		indicators = new ImageView[size];
		if (autoScroll) {
			for (int i = 0; i < size; i++) {
				ImageView img = new ImageView(context);
				// Sizes are dp rounded to pixels: at density 2 each dot is 16px square with 16px
				// padding and a 24px left margin. The first dot starts selected.
				int indicatorSize = (int) (8 * density + 0.5f);
				int indicatorPadding = (int) (8 * density + 0.5f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
				params.leftMargin=(int) (12 * density + 0.5f);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setLayoutParams(params);
				img.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
				indicators[i] = img;
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.banner_indicator_selected_shape);
				} else {
					indicators[i].setBackgroundResource(R.drawable.banner_indicator_no_selected_shape);
				}

				indicatorParent.addView(indicators[i]);
			}
		}

		BannerPagerAdapter adapter = new BannerPagerAdapter(context, list, callback);
		viewPager.setAdapter(adapter);
		startAutoScroll();
	}

	private void startAutoScroll() {
		// Removing any pending task first keeps at most one tick queued, however often this is
		// called.
		stopAutoScroll();
		if (autoScroll) {
			handler.postDelayed(autoScrollTask, 4000);
		}
	}

	private boolean paused;

	private void stopAutoScroll() {
		paused = true;
		handler.removeCallbacks(autoScrollTask);
	}
	
	private class BannerPagerAdapter extends PagerAdapter {

		private List<String> urls = new ArrayList<String>();
		private Context context;
		private BannerCallback callback;
		private ArrayList<ImageView> recycledViews;

		public BannerPagerAdapter(Context context, List<String> list, BannerCallback callback) {
			this.context = context;
			urls = list;
			this.callback = callback;
			recycledViews = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			// The huge count makes the pager look endless, with positions mapped to URLs by
			// modulo. An empty list has no pages, since % 0 throws ArithmeticException.
			return urls.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The virtual position wraps onto the list, so position 7 with 3 URLs loads index 1.
			String url = urls.get(position % urls.size());
			ImageView imgView;
			// Views released by destroyItem are reused here. The click listener is replaced each
			// time, so it reports the new position.
			if (recycledViews.isEmpty()) {
				imgView = new ImageView(context);
				imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imgView = recycledViews.remove(0);
			}
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onItemClick(position % urls.size(), v);
				}
			});
			imgView.setTag(url);
			container.addView(imgView);

			callback.loadImage(url, imgView);

			return imgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView img = (ImageView) object;
			viewPager.removeView(img);
			recycledViews.add(img);
		}
	}
	
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int pageState) {
			// State 0 is ViewPager.SCROLL_STATE_IDLE.
			if (pageState == 0) {
				startAutoScroll();
			}
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			if (autoScroll && indicators != null && indicators.length >= 1) {
				// Page 5 with 3 dots selects dot 2, and every other dot is set to the unselected
				// shape.
				int position = page % indicators.length;
				indicators[position].setBackgroundResource(R.drawable.banner_indicator_selected_shape);
				for (int i = 0; i < indicators.length; i++) {
					if (position != i) {
						indicators[i].setBackgroundResource(R.drawable.banner_indicator_no_selected_shape);
					}
				}
			}
		}

	}

	public interface BannerCallback {
		void loadImage(String url, ImageView imageView);

		void onItemClick(int location, View view);
	}

}
