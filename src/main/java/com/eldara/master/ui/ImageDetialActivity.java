/*
 * Shows one remote image full screen in a zoomable view, with a progress layout visible while it
 * loads. The image URL comes from the "url" extra and is loaded by Universal Image Loader. Its
 * listener shows the progress layout when loading starts and hides it on failure or completion.
 * The activity registers with the string and user notifiers in initViews and removes itself in
 * onDestroy. A string notification opens the logout dialog, and a logout finishes the screen. Both
 * the back key and the back button finish without a transition animation.
 */
package com.eldara.master.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.widget.scaleview.ScaleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageDetialActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener, UserNotifier.UserListener {
    private RelativeLayout rootLayout;
    private RelativeLayout progressLayout;
    private ScaleView imageView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detial);
        initViews();
        loadImage();
    }

    public void initViews(){
        progressLayout = (RelativeLayout)findViewById(R.id.rl_progress);
        rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
        backButton = (ImageView)findViewById(R.id.iv_back);
        imageView = (ScaleView)findViewById(R.id.iv_image);
        setTitlePadding(findViewById(R.id.rl_root));
        backButton.setOnClickListener(this);
        // These registrations are removed in onDestroy, so the notifiers stop calling into the
        // screen once it is gone; keep the two sides paired.
        StringNotifier.getInstance().addListener(this);
        UserNotifier.getInstance().addListener(this);
    }

    public void loadImage(){
        String imgUrl = getIntent().getStringExtra("url");
        ImageLoader.getInstance().displayImage(imgUrl, imageView, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // Hiding the progress layout on failure as well as on completion means it never
                // stays up after a load ends.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // A zero animation for both enter and exit, applied right after finish, makes the screen
        // close without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(0,0);
                break;
        }
    }

    @Override
    public void onValueChanged(String stringTag) {
        // The tag is passed to DialogUtils as it is; this screen adds no filtering.
        DialogUtils.showLogoutDialog(stringTag, this);
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onUserLogout() {
        // Logging out closes the image view so it does not stay open for the logged-out user.
        finish();
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onRegion() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringNotifier.getInstance().removeListener(this);
        UserNotifier.getInstance().removeListener(this);
    }
}
