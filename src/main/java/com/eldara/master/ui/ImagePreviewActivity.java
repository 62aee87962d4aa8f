/*
 * Previews a local image file and lets the user confirm it, which finishes with result code 3. The
 * "path" extra is handed to ImageScanner.loadBitmap, and the result is shown in the ImageView and
 * kept in a field so onDestroy can recycle it. The activity registers with the user and string
 * notifiers in initViews and removes itself in onDestroy. A string notification opens the logout
 * dialog, and a logout finishes the screen.
 */
package com.eldara.master.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.image.ImageScanner;
import com.eldara.master.model.UserBean;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener, UserNotifier.UserListener {
    private ImageView imageView;
    private ImageView backButton;
    private TextView titleView;
    private TextView submitButton;
    /**
     * Held only so onDestroy can recycle the decoded image.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initViews();
        loadImage();
    }

    private void initViews(){
        imageView = (ImageView)findViewById(R.id.imageView);
        backButton = (ImageView)findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        submitButton = (TextView)findViewById(R.id.tv_submit);

        submitButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        View root = findViewById(2131492986);
        setTitlePadding(root);
        submitButton.setOnClickListener(this);

        UserNotifier.getInstance().addListener(this);
        // Removed again in onDestroy, so the notifiers stop calling into the screen after it is
        // destroyed.
        StringNotifier.getInstance().addListener(this);
    }

    public void loadImage(){
        String imgPath = getIntent().getStringExtra("path");
        // If loading returns null, setImageBitmap(null) leaves the view empty and onDestroy skips
        // recycling.
        bitmap = ImageScanner.loadBitmap(imgPath, this);
        imageView.setImageBitmap(bitmap);

        titleView.setText(getString(R.string.preview));
        submitButton.setText(getString(R.string.ensure));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringNotifier.getInstance().removeListener(this);
        UserNotifier.getInstance().removeListener(this);
        // The isRecycled check avoids recycling twice, and clearing the field drops the reference
        // afterwards.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Finishing without setResult gives the caller RESULT_CANCELED, as the system back
                // key does, so only the confirm button yields code 3.
                finish();
                break;
            case R.id.tv_submit:
                // Result code 3 carries no data Intent; the caller must already know which image
                // was previewed.
                setResult(3);
                finish();
                break;
        }
    }

    @Override
    public void onValueChanged(String stringTag) {
        DialogUtils.showLogoutDialog(stringTag, this);
    }

    @Override
    public void onUserLogin(UserBean user) {

    }

    @Override
    public void onUserLogout() {
        finish();
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onRegion() {

    }
}
