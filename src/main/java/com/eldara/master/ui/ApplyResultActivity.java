/*
 * Shows the status text and description of an application for an offline service. onCreate sends
 * the map from the "data" extra as the parameters of one GET made with the user's token. The
 * sender answers through onSuccess or onFail, which fill the two text views or show a toast.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.ApplyServiceResultData;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * Where an application for an offline service stands (uid, type, province_id, city_id in "data").
 */
public class ApplyResultActivity extends BaseActivity implements CMJsonCallback {
    private TextView statusView;
    private TextView descView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_result);
        setTitlePadding(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText("申请结果");
        statusView = (TextView) findViewById(R.id.tv_status);
        descView = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cast and the send are both inside the try, so any exception, including a wrong extra
        // type, is only logged and the views stay empty.
        try {
            sender.getWithTokenOnUI(getApplication(), CMRequestType.MASTER_ORDER_APPLY_STATUS,
                    (HashMap<String, String>) getIntent().getSerializableExtra("data"), "YOUR_SIGN_KEY", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onSuccess(String tag, Object data, Header[] headers) {
        ApplyServiceResultData entity = (ApplyServiceResultData) data;
        // Code 0 fills both views from the result; any other code shows the server's message, and
        // a null entity changes nothing.
        if (entity != null && entity.getCode() == 0) {
            statusView.setText(entity.getResult().getStatus_text());
            descView.setText(entity.getResult().getDesc());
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
