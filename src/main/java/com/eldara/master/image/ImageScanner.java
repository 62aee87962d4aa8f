package com.eldara.master.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pictures on the device and loads one for display.
 */
public class ImageScanner {
	private Context context;

	public ImageScanner(Context context) {
		this.context = context;
	}

	/**
	 * Paths of all images in the media store, newest first. Empty when none can be read.
	 */
	public List<String> scan() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}

	/**
	 * The image at path, reduced to about the screen's size. Null when it cannot be decoded.
	 */
	public static Bitmap loadBitmap(String path, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return ImageCompressor.decodeSampled(path, metrics.widthPixels, metrics.heightPixels);
	}
}
