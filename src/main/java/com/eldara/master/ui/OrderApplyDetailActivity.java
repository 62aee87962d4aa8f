/*
 * Loads the description of one offline service and submits the mechanic's application for it.
 * onCreate builds one parameter map (uid, service type, province and city) and requests the
 * description. The apply button sends the same map with the apply request. onSuccess tells the two
 * answers apart by entity class: the info answer fills the description, and any other successful
 * answer opens the result page with those parameters and closes this one.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.OrderApplyData;
import com.loopj.http.entity.OrderApplyInfoData;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * One offline service the mechanic may apply for: shows what the service asks of the mechanic and
 * sends the application; its result page follows.
 */
public class OrderApplyDetailActivity extends BaseActivity implements View.OnClickListener, CMJsonCallback {
    private HashMap<String, String> params = new HashMap<String, String>();
    private TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_apply_detail);
        setTitlePadding(findViewById(R.id.rl_title));
        // The caller must pass the service item. Its name becomes the title, and its type goes
        // into every request.
        OrderApplyData.OrderApplyServiceItem item = (OrderApplyData.OrderApplyServiceItem) getIntent().getSerializableExtra("serviceItem");
        ((TextView) findViewById(R.id.tv_title)).setText(item.getService_name());
        descView = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        params.put("uid", MasterApplication.uid);
        params.put("type", item.getService_type());
        params.put("province_id", MasterApplication.provinceId);
        params.put("city_id", MasterApplication.cityId);
        send(CMRequestType.MASTER_ORDER_APPLY_INFO_DATA);
    }

    private void send(CMRequestType type) {
        try {
            // Each request gets its own copy of params, so nothing done to the sent map reaches
            // the map later handed to the result page.
            sender.getWithTokenOnUI(getApplication(), type, new HashMap<String, String>(params), "YOUR_SIGN_KEY", this);
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_apply:
                send(CMRequestType.MASTER_POST_ORDER_APPLY);
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object data, Header[] headers) {
        BaseEntity entity = (BaseEntity) data;
        if (entity == null) {
            return;
        }
        // Any nonzero code shows the server's message, whichever request it answers. A null answer
        // has already been dropped silently above.
        if (entity.getCode() != 0) {
            ToastUtils.showToast(this, entity.getMessage());
        } else if (entity instanceof OrderApplyInfoData) {
            descView.setText(((OrderApplyInfoData) entity).getResult().getDesc());
        } else {
            Intent intent = new Intent(this, ApplyResultActivity.class);
            intent.putExtra("data", params);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        ToastUtils.showToast(this, message);
    }
}
