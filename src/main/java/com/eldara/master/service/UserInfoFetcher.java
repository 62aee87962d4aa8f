/*
 * Uses the logged-in user from MasterApplication to request an IM token and then log that user in
 * to the IM client, and it can also trigger a reload of the user's own info. requestToken sends
 * the HTTP request and passes this object as the callback. onSuccess checks the reply, builds the
 * local IM identity and starts the login, while onFail only logs. Every step stops quietly when no
 * user is logged in.
 */
package com.eldara.master.service;

import android.content.Context;
import android.text.TextUtils;

import com.eldara.carmaster.im.ImAdapter;
import com.eldara.carmaster.im.ImClient;
import com.eldara.carmaster.im.LocalUser;
import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.UserInfoLoader;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.RcToken;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Fetches what the logged-in user needs from the backend: the IM token, with which the user is
 * logged in to the IM server, and the user's own info.
 */
public class UserInfoFetcher implements CMJsonCallback {
    private Context context;

    public UserInfoFetcher(Context context) {
        // Keeps the application context, since this object is handed to the HTTP sender as a
        // callback and may live longer than the screen that created it.
        this.context = context.getApplicationContext();
    }

    /** Asks for the IM token (im/gettoken) and logs in to the IM server with it. */
    public void requestToken() {
        UserBean user = MasterApplication.getUser(context);
        // With no logged-in user, no request is sent, so neither onSuccess nor onFail runs.
        if (user == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", user.getUid());
        try {
            // The request is authorized with the user's own session token, and the reply comes
            // back through onSuccess or onFail.
            new CMHttpSender(context).getWithTokenOnUI(context, CMRequestType.GET_RC_TOKEN, params, user.getToken(), this);
        } catch (Exception e) {
            BcbLogger.debug("requestToken()", e);
        }
    }

    /** Reloads the user's own info (user/getinfo) into MasterApplication when refresh is set. */
    public void requestUserInfo(boolean refresh) {
        UserBean user = MasterApplication.getUser(context);
        // With refresh false, or with no user logged in, nothing is loaded.
        if (refresh && user != null) {
            new UserInfoLoader(context).loadUserInfo(user.getUid());
        }
    }

    @Override
    public void onSuccess(String tag, Object entity, Header[] headers) {
        UserBean user = MasterApplication.getUser(context);
        // The tests run in order: the type check comes before any cast, and the null result check
        // comes before getToken. A missing user, a wrong type, a non-zero code or an empty token
        // each log and return without an IM login.
        if (user == null || !(entity instanceof RcToken) || ((RcToken) entity).getCode() != 0
                || ((RcToken) entity).getResult() == null || TextUtils.isEmpty(((RcToken) entity).getResult().getToken())) {
            BcbLogger.debug("requestToken() no token");
            return;
        }
        LocalUser self = new LocalUser();
        self.uid = user.getUid();
        self.name = user.getUser_name();
        self.avatar = user.getAvatar_file_small();
        // key carries the app session token, while the IM token from the reply is passed to login
        // separately.
        self.key = user.getToken();
        ImClient im = ImClient.getInstance();
        // Both listeners are registered before login is called, so they are in place when the
        // connection starts.
        RongIMClient.setOnReceiveMessageListener(im.<RongIMClient.OnReceiveMessageListener>getMsgReceiver());
        RongIMClient.setConnectionStatusListener(im.<RongIMClient.ConnectionStatusListener>getStatusReceiver());
        try {
            // Whether the login succeeds or fails is only logged; nothing retries it here.
            im.login(context, ((RcToken) entity).getResult().getToken(), self, new ImAdapter.LoginCallback() {
                @Override
                public void onFailed(ImAdapter.FailedType type, String message) {
                    BcbLogger.debug("IM login failed: " + type + " " + message);
                }

                @Override
                public void onSuccess() {
                    BcbLogger.debug("IM login success");
                }
            });
        } catch (Exception e) {
            BcbLogger.debug("requestToken()", e);
        }
    }

    @Override
    public void onFail(String tag, int statusCode, String message, Header[] headers) {
        // A failed token request is only logged, so the user stays logged out of IM until
        // requestToken is called again.
        BcbLogger.debug("requestToken() failed: " + statusCode + " " + message);
    }
}
