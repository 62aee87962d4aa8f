/*
 * Refreshes the logged-in user's profile. loadUserInfo sends a GET tagged "data" through a lazily
 * created HttpApi. onResponse parses the body with Gson into UserBeanResponse and, when its code
 * is 0, stores the result via MasterApplication.setUser. One shared instance is kept, built with
 * the first context passed to getInstance.
 */
package com.eldara.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.model.UserBeanResponse;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 用户信息拉取类
 */
public class UserInfoLoader implements View.OnClickListener, HttpCallback {

    private Context context;

    /*** 访问网络请求 **/
    private HttpApi request;

    /**
     * Later getInstance calls return this instance and ignore their context argument.
     */
    private static UserInfoLoader instance;

    public UserInfoLoader(Context c) {
        context = c;
    }

    public static UserInfoLoader getInstance(Context context) throws Exception {
        if (context == null) {

            throw new Exception(" 'context' Can't be empty");
        }
        if (instance == null) {
            instance = new UserInfoLoader(context);
        }
        return instance;
    }

    public void loadUserInfo(String uid) {

        // Skipped when uid is empty or differs from the stored user's uid, so only the current
        // user is refreshed; the request carries no parameters.
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, MasterApplication.getUser(MasterApplication.getInstance()).getUid())) {
            if (request == null) {
                request = new HttpApi();
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // The "data" tag is how onResponse recognises this response.
            request.get("data", "http://api.service.example/api6.1/user/getinfo/", params, this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFailure(int arg0, String arg1) {

    }

    @Override
    public void onResponse(String res, String tag, Header[] arg2) {

        if (context != null) {
            if (tag.equals("data")) {
                // Parse errors or a null parsed response fall into the catch and are only logged,
                // leaving the stored user unchanged.
                try {
                    Gson gson = new Gson();
                    UserBeanResponse response = GsonInstrumentation.fromJson(gson, res, UserBeanResponse.class);
                    if (response.getCode() == 0) {
                        MasterApplication.setUser(response.getResult(), context);

                    }
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
            }
        }
    }
}
