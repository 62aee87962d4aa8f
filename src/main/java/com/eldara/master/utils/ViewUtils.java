/*
 * Null-tolerant view setters: null or empty text becomes an empty string, and a null or empty URL
 * shows the placeholder resource instead of starting an ImageLoader request.
 */
package com.eldara.master.utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewUtils {
    public static void setTextOrEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    public static void setImageOrPlaceholder(ImageView imageView, String url, int placeholderResId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }
}
