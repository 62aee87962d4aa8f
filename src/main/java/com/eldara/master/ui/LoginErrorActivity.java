/*
 * Shows a help screen for login problems. Close finishes it, and tapping the phone row opens a
 * call dialog for the number held in string resources. onResume and onActivityResult only pass
 * through to the superclass.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;

public class LoginErrorActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout telLayout;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * Holds this activity for DialogUtils, which needs a Context to show the dialog.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_error);
        initViews();
    }


    public void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        telLayout = (LinearLayout) findViewById(R.id.ll_tel);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        titleView.setText(getString(R.string.login_error_title));

        closeButton.setOnClickListener(this);
        telLayout.setOnClickListener(this);

        setTitlePadding(findViewById(R.id.headerLayout));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_tel:
                // The number comes from resources, so changing it needs no code change here.
                DialogUtils.showCallDialog(getString(R.string.login_error_tel_no), context);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
