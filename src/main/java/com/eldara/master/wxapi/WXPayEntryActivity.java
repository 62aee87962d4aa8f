/*
 * The WeChat SDK delivers pay results through handleIntent, which calls back onResp. onNewIntent
 * repeats this when WeChat reuses a running instance, so each delivery is handled. The screen
 * finishes after every response, whether or not a handler received it.
 */
package com.eldara.master.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.eldara.master.AppState;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a pay request. The result goes to the handler that
 * RechargeManager left in AppState.handler as what=2082, arg1 1 when paid, 0 otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the delivery being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, or a missing handler, are dropped, but the screen still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && AppState.handler != null) {
            Message msg = Message.obtain(AppState.handler, 2082);
            // Any code other than ERR_OK, cancel or error, sends 0.
            msg.arg1 = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0;
            msg.sendToTarget();
        }
        finish();
    }
}
