package com.eldara.master.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldara.master.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Placeholder for a notice cover that could not be loaded.
 */
public class ImageHelper {

	/**
	 * Every cover gets the same placeholder, whatever its URL or the screen width.
	 */
	public static int getPlaceholderResId(String imageUri, int screenWidth, ImageLoader imageLoader) {
		return R.drawable.icon_none;
	}

	/**
	 * Shows resId in view and sizes the view the way a loaded cover is sized: the screen width
	 * minus 50 px on each side, with the height following the drawable's proportions.
	 */
	public static void showPlaceholder(ImageView view, int resId, int screenWidth) {
		view.setImageResource(resId);
		Drawable drawable = view.getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int height = (screenWidth - 50 * 2) * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
	}
}
