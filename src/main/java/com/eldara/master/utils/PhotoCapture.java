/*
 * Starts a camera app that saves a photo into a new file in the app's external pictures folder. It
 * returns that file's path so the caller can read the photo when the result arrives under
 * captureCode. It returns null, and launches nothing, when there is no activity, no camera app, or
 * the file could not be created.
 */
package com.eldara.master.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {

	public static String takePhoto(Activity activity, int captureCode){

		String mCurrentPhotoPath = null;

		if(activity != null){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if(intent.resolveActivity(activity.getPackageManager()) != null){

				File photoFile = null;
				String photoFilePath = null;

				try {
					photoFilePath = createImageFile(activity);
					if(!TextUtils.isEmpty(photoFilePath))
						photoFile = new File(photoFilePath);
				} catch (Exception ex) {
				}
				// Continue only if the File was successfully created
				if (photoFile != null && photoFile.exists()) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,"com.eldara.master.fileprovider",photoFile));
					}
					else{
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					}

					activity.startActivityForResult(intent, captureCode);

					mCurrentPhotoPath = photoFilePath;

				}
			}

		}

		return mCurrentPhotoPath;
	}




	public static String createImageFile(Context mContext) throws Exception{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp;
		File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile adds a generated number after the prefix, so two photos taken in the same
		// second still get different files.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
				);

		return image.getAbsolutePath();
	}
	
}
