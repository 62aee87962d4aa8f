/*
 * Shows an ad from a bean's alert info as a centered, cancelable dialog. show replaces any dialog
 * this instance already has open, loads the picture into it asynchronously and routes clicks to
 * onClick, where the close button dismisses the dialog and the picture opens the alert link.
 * onClick reads the bean and activity that show stored, so one instance tracks only the latest ad.
 */
package com.eldara.master.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.eldara.master.link.LinkClickListener;
import com.eldara.master.model.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class LaunchAdDialog<T extends UserBean.GradePermissionsBean.BaseQuestionBean> implements View.OnClickListener {
    private Activity activity;
    private WeakReference<Activity> activityRef;
    private T bean;

    private AlertDialog dialog;

    private int screenWidth;

    public void show(Activity activity, T bean, DisplayImageOptions options) {
        // A bean without alert info leaves an open dialog and its bean as they are.
        if (bean.getAlert_info() == null) {
            return;
        }
        this.bean = bean;

        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
        // The dialog from a previous show is dismissed before the field is replaced, so an
        // instance never leaves an earlier dialog open and unreferenced.
        dismiss();
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);

        WindowManager manager = window.getWindowManager();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The width leaves a px80 margin on each side; for example, a 1080-pixel-wide screen with
        // px80 at 80 pixels gives 1080 - 160 = 920. The height follows the content.
        params.width = metrics.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.px80) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setContentView(R.layout.dlg_launch_ad);
        final ImageView imageView = (ImageView) window.findViewById(R.id.iv_ad_content);

        imageView.setAdjustViewBounds(true);
        ImageLoader.getInstance().displayImage(bean.getAlert_info().getPic(), imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On success the image view takes the bitmap's own pixel size and is centered
                // horizontally; on failure or cancel it keeps its layout.
                if (loadedImage != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        window.findViewById(R.id.iv_close_dlg).setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * Does nothing when no dialog has been created yet or when it is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dlg:
                dismiss();
                break;
            case R.id.iv_ad_content:
                // Opening the link leaves the dialog showing; only the close button, back or a
                // touch outside dismisses it.
                new LinkClickListener(activity, bean.getAlert_info().getUrl()).onClick(null);
                break;
        }
    }
}
