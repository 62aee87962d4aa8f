/*
 * Receives WeChat callbacks for this app: on creation and on every new intent, the incoming intent
 * is handed to the WeChat API, which calls back onReq or onResp on this activity. Sign-in
 * responses become a toast, and the activity then closes. Successful sign-ins are also posted on
 * the default EventBus so a subscriber elsewhere can use the auth result. Messages opened from
 * WeChat either launch the app's main screen or show the attached extension info.
 */
package com.eldara.master.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.eldara.master.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat callbacks for this app. Only sign-in (COMMAND_SENDAUTH) responses change the UI
 * and close the screen.
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler
{
    //第三方app和微信通信的接口
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //获取与微信通信的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Storing the new intent keeps getIntent() in step with the latest WeChat callback when
        // the activity is reused rather than recreated.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg)
    {
        // Starts the app's launcher entry point instead of showing the message content.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg)
    {
        // Only extension-object messages produce a toast; a null message or any other media type
        // is ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject))
        {
            Toast.makeText(this, ((WXAppExtendObject) msg.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        int code;
        // Responses of any other type produce no toast and leave the activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    code = R.string.wechat_login_denied;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    code = R.string.wechat_login_cancel;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //通过事件方式，发送数据
                    EventBus.getDefault().post(resp);
                    code = R.string.wechat_login_success;
                    break;
                default:
                    code = R.string.wechat_login_defaulterror;
                    break;
            }
            // The application context is used because finish() on the next line ends this activity
            // while the toast is still showing.
            Toast.makeText(getApplicationContext(), getString(code), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
