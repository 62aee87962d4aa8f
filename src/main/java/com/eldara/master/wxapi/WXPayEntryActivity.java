package com.eldara.master.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.eldara.master.AppState;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.b_2;
import com.tencent.b.b.h.d_2;

/**
 * WeChat opens this screen with the result of a pay request. The result goes to the handler that
 * RechargeManager left in AppState.handler as what=2082, arg1 1 when paid, 0 otherwise.
 */
public class WXPayEntryActivity extends Activity implements b_2 {
    private a_2 wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = d_2.a(this, "");
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.tencent.b.b.d.a_2 req) {
    }

    @Override
    public void a(com.tencent.b.b.d.b_2 resp) {
        // 5: the answer to a pay request
        if (resp.a() == 5 && AppState.handler != null) {
            Message msg = Message.obtain(AppState.handler, 2082);
            msg.arg1 = resp.a == 0 ? 1 : 0;
            msg.sendToTarget();
        }
        finish();
    }
}
