/*
 * Edits the plate area, plate number and VIN of a car, prefilled from intent extras. The values
 * are posted together with the order id, uid and series id, also taken from the intent. Save needs
 * all three fields non-empty after trimming. The reply comes back through onSuccess, which closes
 * the screen on code 0, or through onFail.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * Enters the car of an install order (plate area, plate number, VIN) for the order's owner; the
 * order detail reloads on return and shows the car info as entered.
 */
public class CarInfoActivity extends BaseActivity implements View.OnClickListener, CMJsonCallback {
    private EditText areaEdit;
    private EditText numberEdit;
    private EditText vinEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        setTitlePadding(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText("车辆信息");
        areaEdit = (EditText) findViewById(R.id.et_area);
        numberEdit = (EditText) findViewById(R.id.et_number);
        vinEdit = (EditText) findViewById(R.id.et_vin);
        // Prefilled from the extras so an already entered car can be corrected instead of retyped.
        areaEdit.setText(getIntent().getStringExtra("area"));
        numberEdit.setText(getIntent().getStringExtra("number"));
        vinEdit.setText(getIntent().getStringExtra("vin"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                String area = areaEdit.getText().toString().trim();
                String number = numberEdit.getText().toString().trim();
                String vin = vinEdit.getText().toString().trim();
                // The values are trimmed first, so a field holding only spaces counts as empty and
                // blocks the save.
                if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number) || TextUtils.isEmpty(vin)) {
                    ToastUtils.showToast(this, "请填写完整的车辆信息");
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                // The intent's "id" extra is sent as subscribe_id. uid and series_id are passed
                // through unchanged.
                params.put("subscribe_id", getIntent().getStringExtra("id"));
                params.put("uid", getIntent().getStringExtra("uid"));
                params.put("series_id", getIntent().getStringExtra("series_id"));
                params.put("plate_area", area);
                params.put("plate", number);
                params.put("vin", vin);
                try {
                    // Sent as a POST with the user's token. A thrown exception is only logged, and
                    // the screen stays open with no toast.
                    sender.postWithTokenOnUI(getApplication(), CMRequestType.SAVE_CAR_INFO, params, "YOUR_SIGN_KEY", this);
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object data, Header[] headers) {
        BaseEntity entity = (BaseEntity) data;
        // Code 0 confirms with a toast and finishes without setting a result. Any other code shows
        // the server's message and keeps the input.
        if (entity != null && entity.getCode() == 0) {
            ToastUtils.showToast(this, "车辆信息已保存");
            finish();
        } else if (entity != null) {
            ToastUtils.showToast(this, entity.getMessage());
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        // The failure message is shown as the sender gives it.
        ToastUtils.showToast(this, message);
    }
}
