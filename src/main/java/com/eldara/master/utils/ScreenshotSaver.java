package com.eldara.master.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.eldara.log.BcbLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Saves the drawing cache of a view as a JPEG in the public pictures directory and adds it to
 * the media store.
 */
public class ScreenshotSaver {
    /**
     * Takes a view and saves it as an image
     *
     * @param context The context used to save the screenshot
     * @param view the target view that should be saved
     * @param width the width of a scratch bitmap that is created but not used
     * @param height the height of a scratch bitmap that is created but not used
     */
    public static void saveViewAsImage(Context context, View view, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The saved pixels come from the view's drawing cache, not from the bitmap created above.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // Appending to DIRECTORY_PICTURES makes the result the file Pictures/bcb<millis>.jpg
        // itself. The timestamp keeps names unique per millisecond.
        File imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "bcb" + System.currentTimeMillis() + ".jpg");
        // If the parent directory or the file cannot be created, the method returns silently
        // without a toast.
        if (!imagePath.exists()) {
            File parent = imagePath.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return;
                }
            }
            try {
                imagePath.createNewFile();
            } catch (Exception e) {
                return;
            }
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            if (null != fos) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
            try {
                // A media store failure is only logged. The scan broadcast and the toast still
                // follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath.getAbsolutePath(), imagePath.getName(), null);
            } catch (FileNotFoundException e) {
                BcbLogger.debug("", e);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath.getAbsolutePath())));
            ToastUtils.showToast(context, "图片已保存！");
        } catch (Exception e) {
            BcbLogger.debug("", e);
            return;
        }

    }
}
