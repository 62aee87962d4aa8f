/*
 * Reads image files, decodes them with BitmapFactory through an instrumentation wrapper, and
 * writes JPEG copies. toJpgImg re-encodes a file in place. createSpecSizeImg writes a downscaled
 * copy under the app's external pictures folder, limited in pixel size and byte size by the shared
 * Config. createThumbImg writes a quality-30 thumbnail beside the source. Both resizing paths
 * first decode bounds only, then pass the measured size to calculateInSampleSize so the full
 * decode loads fewer pixels. Each public method returns the written file's path, or null on
 * failure.
 */
package com.eldara.carmaster.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.eldara.log.BcbLogger;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.loopj.http.entity.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class ImageProcessor {
	/**
	 * Set by createSpecSizeImg and read again later in that method when picking the byte limit.
	 */
	private static Config config;
	public static String toJpgImg(String path) {
		String result = null;
		
		File srcImg = new File(path);
		// A missing, non-regular or unreadable file skips all work, so the method returns null.
		if(!srcImg.exists() || !srcImg.isFile() || !srcImg.canRead()) {
			srcImg = null;
		}
		if(srcImg!=null) {
			//1. decode image to bitmap
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and drops alpha, which JPEG cannot store anyway.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			
			Bitmap bmp = null;
			FileInputStream in = null;
			// Any decode failure is swallowed and leaves bmp null, which also yields null.
			try {
				in = new FileInputStream(srcImg);
				bmp = BitmapFactoryInstrumentation.decodeStream(in, null, opts);
			}catch(Throwable e) {
			} finally {
				if(in!=null){try{in.close();}catch(Exception e){Log.d("ImageProcessor", "toJpgImg()", e);}}
			}
			
			//2. compress the bitmap
			if(bmp!=null) {
				boolean isSuccess = false;
				// Encoding goes to a ".temp" sibling, so the original is untouched unless
				// compression succeeds.
				File newFile = new File(path + ".temp");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(newFile);
					isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch(Exception e) {
					Log.d("ImageProcessor", "toJpgImg()", e);
					isSuccess = false;
				} finally {
					if(out!=null){try{out.close();}catch(Exception e){Log.d("ImageProcessor", "toJpgImg()", e);}}
				}
				
				//3. save the file
				if(isSuccess) {
					// The original is deleted only after a successful encode. If the rename then
					// fails, null is returned and the image survives only under the ".temp" name.
					if(srcImg.delete()) {
						srcImg = null;
						if(newFile.renameTo(new File(path))) {
							result = path;
						}
					}
				}
			}
		}
		
		return result;
	}
	/**
	 * 创建指定大小的图片
	 */
	public static String createSpecSizeImg(final String strImagePath,Context context) {
		String result = null;
		// Stays at 800 when the Config value is 0 or the Config is null; the resulting
		// NullPointerException is caught below.
		int IMAGE_MAX_SIZE=800;
		try {
			config = ConfigUtils.getConfig(context);
			if(config.getImage_max_size()!=0) {
				IMAGE_MAX_SIZE = config.getImage_max_size();
			}
		} catch(Exception e) {
			BcbLogger.debug("", e);
		}
		// 取得图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(strImagePath, options);
		int src_height = options.outHeight;
		int src_width = options.outWidth;
		int dest_width = 0;
		int dest_height = 0;
		// The longer side is capped at IMAGE_MAX_SIZE and the other side keeps the aspect ratio.
		// For example, 3000x4000 with a cap of 800 gives 600x800, and 4000x3000 gives 800x600.
		if (src_width <= src_height) {
			if (src_height >= IMAGE_MAX_SIZE) {
				dest_width = (int)(src_width / (1.0 * src_height) * IMAGE_MAX_SIZE);
				dest_height = IMAGE_MAX_SIZE;
			} else {
				dest_width = src_width;
				dest_height = src_height;
			}
		} else {
			if (src_width >= IMAGE_MAX_SIZE) {
				dest_width = IMAGE_MAX_SIZE;
				dest_height = (int)(dest_width / (1.0 * src_width) * src_height);
			} else {
				dest_width = src_width;
				dest_height = src_height;
			}
		}
		// For the 3000x4000 to 600x800 case the sample size is 5. The decoded bitmap is only
		// subsampled, not scaled to the exact target size.
		options.inSampleSize = calculateInSampleSize(options,dest_width,dest_height);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(strImagePath, options);
		if(bitmap!=null) {
			// 存为文件
			String fileName = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "bcb" + File.separator + System.currentTimeMillis() + ".jpg";
			File attFile = new File(fileName);
			if (!attFile.exists()) {
				File folder2 = attFile.getParentFile();
				if (!folder2.exists()) {
					if (!folder2.mkdirs()) {
						return null;
					}
				}
				try {
					attFile.createNewFile();
				} catch (Exception e1) {
					return null;
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(attFile);
			} catch (Exception e1) {
				return null;
			}
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				BcbLogger.debug("", e);
				return null;
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
			// The default limit is 1 MiB, replaced by the Config value when it is nonzero.
			long maxBytes = 1024 * 1024;
			if(config!=null&&config.getImage_max_bytes()!=0) {
				maxBytes = config.getImage_max_bytes();
			}
			long fileLen = attFile.length();
			int quality = 100;
			int tryOutMaxTimes = 0;
			// The loop runs at most six times, lowering quality to 90, 80, 70, 60, 50 and finally
			// 40, and it stops earlier once the file fits.
			while (fileLen > maxBytes && tryOutMaxTimes <= 5) {
				tryOutMaxTimes++;
				quality -= 10;
				try {
					// the previous stream is closed; rewrite the file at the lower quality
					fos = new FileOutputStream(attFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					fileLen = attFile.length();
				} catch (Exception e) {
					BcbLogger.debug("", e);
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
						BcbLogger.debug("", e);
					}
				}
			}
			// The path is returned even if the file is still larger than maxBytes after the last
			// retry.
			result = attFile.getAbsolutePath();
		}
		return result;
	}
	/**
	 * 创建缩略图
	 */
	public static String createThumbImg(String imagePth,int sWidth,int sHeight){
		String result=null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(imagePth, options);
		options.inSampleSize = calculateInSampleSize(options,sWidth,sHeight);
		options.inJustDecodeBounds = false;
		Bitmap  bitmap=BitmapFactoryInstrumentation.decodeFile(imagePth,options);
		if(bitmap!=null){
			File thum=new File(imagePth+".thumb");
			FileOutputStream fileOutputStream=null;
			try {
				fileOutputStream=new FileOutputStream(thum);
			} catch (FileNotFoundException e) {
				return result;
			}
			try{
				// There is no catch here, so an exception from compress propagates after the
				// stream is closed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
			}finally{
				if(fileOutputStream!=null){
					 try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		
			result=thum.getAbsolutePath();
		}
		return result;
	}
	
	// 获取旋转角度
	private static int getPictureDegree(String path) {
		// Converts the EXIF orientation to clockwise degrees. Flipped orientations, missing tags
		// and unreadable files all give 0.
		int angle = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return angle;
	}

	// 旋转图片
	private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		// A null bitmap passes through as null. A 90 or 270 degree rotation swaps the width and
		// height of the result.
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	/**
	 * Returns 1 when options is null or the source already fits the requested box. Otherwise it
	 * returns the larger rounded source-to-request ratio across the two dimensions. For example,
	 * 4000x3000 requested as 800x600 gives round(3000/600)=5 and round(4000/800)=5, so 5.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int req_width, int req_height) {
		int inSampleSize = 1;
		if(options!=null){
			 // 源图片的高度和宽度
		    final int w = options.outWidth;
		    final int h = options.outHeight;
		    if (h > req_height || w > req_width) {
		        // 计算出实际尺寸和目标尺寸的比率
		        final int widthRatio = Math.round((float) h / (float) req_height);
		        final int heightRatio = Math.round((float) w / (float) req_width);
		        inSampleSize = widthRatio < heightRatio ? heightRatio : widthRatio;
		    }
		}
		
	    return inSampleSize;
	}
}
