/*
 * Gathers a start time from TimeSelectDialog and a place from AppointmentLocationActivity, then
 * sends both to the save_location endpoint. All location fields live in one map. Edit data seeds
 * it, and each picker result is merged over it, so keys the picker does not return, such as id,
 * are kept. A reply with code 0 closes the screen with its result; any other code shows the
 * server's message.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.time.OnTimeSelectedListener;
import com.eldara.master.time.TimeSelectDialog;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a pick-up location, or edits the one in "editData" (time, key, longitude, latitude,
 * bcbCityid, id): a start time and an address picked in AppointmentLocationActivity. A saved
 * location returns result 1001 with "reload".
 */
public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener, HttpCallback {
    private TextView timeView;
    private TextView addressView;
    /**
     * Keys read from this map: key (the address text), longitude, latitude, bcbCityid and, when
     * present, id.
     */
    private Map<String, String> location = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_add);
        setTitlePadding(findViewById(R.id.rl_title));
        timeView = (TextView) findViewById(R.id.tv_time);
        addressView = (TextView) findViewById(R.id.tv_address);
        // Unchecked cast: when present, the extra must be a map of strings. Its absence means a
        // new location, and the title is chosen from that.
        Map<String, String> editData = (Map<String, String>) getIntent().getSerializableExtra("editData");
        ((TextView) findViewById(R.id.tv_title)).setText(editData == null ? "添加接车地点" : "编辑接车地点");
        if (editData != null) {
            location.putAll(editData);
            timeView.setText(editData.get("time"));
            addressView.setText(editData.get("key"));
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_time).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_time:
                new TimeSelectDialog(this, new OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String hour, String minute) {
                        // The listener passes two-digit parts, so the view holds "HH:MM", the form
                        // that save splits on the colon.
                        timeView.setText(hour + ":" + minute);
                    }
                }, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels).show();
                break;
            case R.id.rl_address:
                // The picker answers with result code 1001. onActivityResult checks that result
                // code, not this request code.
                startActivityForResult(new Intent(this, AppointmentLocationActivity.class), 1001);
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    private void save() {
        String time = timeView.getText().toString();
        // Both a time and an address are required. The key entry is filled only by edit data or by
        // the picker's result.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(location.get("key"))) {
            ToastUtils.showToast(this, "请选择接车时间和地点");
            return;
        }
        String[] hm = time.split(":");
        HashMap<String, String> params = new HashMap<>();
        // id goes out only when the map holds one, as it does when the edit data carried it.
        if (location.containsKey("id")) {
            params.put("id", location.get("id"));
        }
        // The start time is sent as seconds after midnight. For example, "08:30" gives 8 × 3600 +
        // 30 × 60 = 30600.
        params.put("starttime", String.valueOf(Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60));
        params.put("address", location.get("key"));
        // Not under lng/lat: HttpApi fills those with the device position.
        params.put("longitude", location.get("longitude"));
        params.put("latitude", location.get("latitude"));
        // The server's city_id parameter takes the map's bcbCityid entry.
        params.put("city_id", location.get("bcbCityid"));
        new HttpApi().get("save_location", "http://mechanic-service.example/api6.1/mechanic/save_location", params, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001 && data != null) {
            // putAll overwrites matching keys with the picked place and leaves the other entries,
            // such as id, in place.
            location.putAll((Map<String, String>) data.getSerializableExtra("locationInfo"));
            addressView.setText(location.get("key"));
        }
    }

    @Override
    public void onResponse(String content, String tag, Header[] headers) {
        try {
            JSONObject result = new JSONObject(content);
            // Code 0 hands the caller result 1001 with reload set before finishing. Any other code
            // shows the server's message and keeps the screen open.
            if (result.getInt("code") == 0) {
                setResult(1001, new Intent().putExtra("reload", true));
                finish();
            } else {
                ToastUtils.showToast(this, result.getString("message"));
            }
        } catch (Exception e) {
            // A reply that is not JSON, or that lacks code or message, is only logged, and the
            // screen stays as it was.
            BcbLogger.debug("", e);
        }
    }

    @Override
    public void onFailure(int statusCode, String error) {
        ToastUtils.showToast(this, "网络连接失败");
    }
}
