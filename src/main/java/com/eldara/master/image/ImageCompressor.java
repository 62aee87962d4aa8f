package com.eldara.master.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldara.log.BcbLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prepares a photo for upload and for the small preview.
 */
public class ImageCompressor {
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes bitmap as an 80% JPEG into the app's cache folder, its longer side at most 1280 px,
	 * and returns the file's path, or null when it cannot be written.
	 */
	public static String compress(Bitmap bitmap, Context context) {
		Bitmap scaled = scaleBitmap(bitmap, MAX_SIDE, MAX_SIDE);
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			BcbLogger.error("", e);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	/**
	 * Decodes the file at path at the largest power-of-two reduction that still covers
	 * reqWidth x reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales bitmap down, keeping its proportions, to fit inside width x height. A bitmap that
	 * already fits is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1 || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
