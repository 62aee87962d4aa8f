/*
 * Drives login by phone number and SMS code. Tapping the get-code button checks the number, asks
 * the server for its role, and only for role 1 requests a code and starts a one-second countdown
 * that keeps the button disabled. Tapping the login area checks both fields and posts them. Every
 * reply returns through onResponse or onFailure, routed by the tag passed to httpUtils ("role",
 * "code" or "data"). A successful login keeps the Set-Cookie value, fetches mechanic config, then
 * saves the user and opens QuestionActivity whether or not the config call succeeds.
 */
package com.eldara.master.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.PhoneValidator;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.Role;
import com.eldara.master.model.RoleResponse;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.KeyboardUtils;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eldara.master.utils.HttpApi;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.ConfigResponseEntity;
import com.oneapm.agent.android.OneApmAgent;
import com.oneapm.agent.android.core.utils.ContextConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TagAliasCallback, HttpCallback {


    public static final String TAG = LoginActivity.class.getName();
    private EditText telInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;
    private ProgressBar progressBar;
    private RelativeLayout loginLayout;

    private String phone;
    private String code;
    /**
     * Points at this activity and is passed wherever a Context is needed: toasts, cache, dialogs
     * and intents.
     */
    private Context context = this;

    /**
     * Set only when a code is sent successfully. The "data" and failure paths read it: null means
     * no countdown was ever started, so the get-code button may be re-enabled.
     */
    public TimerTask timerTask;

    /**
     * One timer for the activity's whole life; onDestroy cancels it, which stops its background
     * thread and any pending ticks.
     */
    private Timer timer = new Timer();

    /**
     * Seconds left on the resend countdown. It is reset to 60 when a code is sent, drops by one
     * per tick, and ends at -1 once the button is re-enabled.
     */
    private int countdown = 120;

    private RelativeLayout rootLayout;

    private LinearLayout rootLinear;

    private TextView errorView;

    private TextView titleView;

    private ImageView closeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }


    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        rootLinear = (LinearLayout) findViewById(R.id.ll_root);
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
        progressBar = (ProgressBar) findViewById(R.id.pb_login);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleView =  (TextView) findViewById(R.id.tv_title);
        loginButton = (TextView) findViewById(R.id.tv_login);
        getCodeButton = (TextView) findViewById(R.id.tv_getcode);
        errorView = (TextView) findViewById(R.id.tv_error);
        telInput = (EditText) findViewById(R.id.et_tel);
        codeInput = (EditText) findViewById(R.id.et_code);

        getCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        rootLinear.setOnClickListener(this);
        errorView.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        titleView.setText(getString(R.string.login_title));
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_close));
        setTitlePadding(findViewById(R.id.headerLayout));
    }

    /**
     * Checks run in order: empty phone, empty code, then phone format. Only the first problem
     * found is toasted, and the request is sent only when all three pass.
     */
    public void attemptLogin() {

        phone = telInput.getText().toString();
        code = codeInput.getText().toString();

        if (phone.equals("")) {
            ToastUtils.showToast(context, "请输入您的手机号");
        } else if (code.equals("")) {
            ToastUtils.showToast(context, "请输入验证码");
        } else if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.showToast(context, "手机号错误，请重新输入");
        } else {
            doLogin();
        }
    }

    /**
     * Locks the login area and the get-code button and swaps the label for the spinner, so a
     * second post cannot start. The "data" branch of onResponse and onFailure undo this.
     */
    public void doLogin() {
        loginLayout.setEnabled(false);
        getCodeButton.setEnabled(false);

        loginButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        httpUtils.post("data", "https://api.service.example/api6.1/user/mechaniclogin/", params, LoginActivity.this);
    }
    
    /**
     * Tagged "role"; the role in the reply decides whether a code is requested at all.
     */
    public void requestRole() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        httpUtils.get("role", "http://api.service.example/api6.1/user/role", params, LoginActivity.this);
    }

    /**
     * The button is disabled before the role request. The role branch of onResponse re-enables it
     * at once, and requestCode disables it again if a code is requested.
     */
    public void onGetCodeClick() {
        phone = telInput.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtils.showToast(context, "请输入您的手机号");
        } else if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.showToast(context, "手机号错误，请重新输入");
        } else {
            getCodeButton.setEnabled(false);
            requestRole();
        }
    }

    private void requestCode() {
        getCodeButton.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        httpUtils.get("code", "http://api.service.example/api6.1/code/getphonecode/", params, LoginActivity.this);
    }

    /**
     * Reads the integer "code" field of the JSON reply. 0 starts the countdown; any other value
     * shows the server's "message". Any parse error is logged and toasted, and in both failure
     * cases the button is usable again.
     */
    public void handleCodeResponse(String info) {
        try {
            JSONObject json = new JSONObject(info);
            int result = json.getInt("code");
            if (result == 0) {
                // 成功
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Worked through: countdown is 60, so the first tick shows "60S"
                                // and the 60th shows "1S", leaving 0. The next tick re-enables the
                                // button, restores its text and cancels the task, and the
                                // decrement then leaves -1, which is the "countdown < 0" state
                                // checked elsewhere.
                                if (countdown <= 0) {
                                    getCodeButton.setEnabled(true);
                                    getCodeButton.setText(getString(R.string.login_getCode));
                                    timerTask.cancel();
                                } else {
                                    getCodeButton.setText(countdown + "S");
                                }
                                countdown--;
                            }
                        });

                    }
                };
                countdown = 60;
                // No initial delay, so "60S" appears at once; then one tick every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            } else {
                ToastUtils.showToast(context, json.getString("message"));
                getCodeButton.setEnabled(true);
            }
        } catch (Exception e) {
            BcbLogger.debug("", e);
            ToastUtils.showToast(context, "用户信息异常");
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * Taps on the root layouts only hide the keyboard. The rl_login area hides it and then acts as
     * the login button. tv_error opens a web page in WebViewActivity through the "url" extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_root:
                KeyboardUtils.hideSoftInput(context, v);
                break;

            case R.id.iv_close:
                finish();
                break;

            case R.id.ll_root:
                KeyboardUtils.hideSoftInput(context, v);
                break;

            case R.id.tv_getcode:
                onGetCodeClick();
                break;

            case R.id.rl_login:
                KeyboardUtils.hideSoftInput(context, v);
                attemptLogin();
                break;

            //手机号有问题,打开网页
            case R.id.tv_error:

                Intent intent = new Intent(context , WebViewActivity.class);
                String url = "http://api.service.example/api6.1/web/mechanicvalidate";
                intent.putExtra("url" , url);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String content, String tag, Header[] header) {
        BcbLogger.debug(TAG + ": " + content);

        // The tag names which request this reply belongs to.
        if (tag.equals("code")) {
            handleCodeResponse(content);
        } else if (tag.equals("role")) { // 0车主，1可登录，-1不存在
            // Re-enabled before any check, so every early return below leaves the button usable.
            getCodeButton.setEnabled(true);

            RoleResponse response = null;

            try {
                Gson gson = new Gson();
                response = gson.fromJson(content, RoleResponse.class);
            } catch (JsonSyntaxException e) {
                BcbLogger.debug(TAG, e);
            }

            // Null both when parsing threw and when Gson returns null for empty content.
            if (response == null) {
                ToastUtils.showToast(context, "用户信息异常");
                return;
            }

            if (response.getCode() != 0) {
                ToastUtils.showToast(context, response.getMessage());
                return;
            }

            Role role = response.getResult();
            // Only type 1 may continue to an SMS code; 0, -1 and any other value each end with a
            // toast.
            if (role.getUser_type() == 1) {
                requestCode(); // 获取验证码
            } else if (role.getUser_type() == 0) {
                ToastUtils.showToast(context, "此手机号已是车主，无法登录或注册");
            } else if (role.getUser_type() == -1) {
                ToastUtils.showToast(context, "用户不存在");
            } else {
                ToastUtils.showToast(context, "用户信息异常");
            }

        } else if ("data".equals(tag)) {

            // The login UI is restored whatever the outcome. The get-code button is re-enabled
            // only if no countdown ever started or it has already finished, so a running countdown
            // keeps it disabled.
            loginLayout.setEnabled(true);
            if (timerTask == null || countdown < 0) {
                getCodeButton.setEnabled(true);
            }

            loginButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            UserBeanResponse loginResponse = null;
            try {
                Gson gson = new Gson();
                loginResponse = gson.fromJson(content, UserBeanResponse.class);
            } catch (JsonSyntaxException e) {
                BcbLogger.debug(TAG, e);
            }

            if (loginResponse == null) { // exception
                ToastUtils.showToast(context, "用户信息异常");
            } else {
                if (loginResponse.getCode() == 0) {

                    // A failure while reading the cookie is only logged; login goes on with a null
                    // cookie.
                    String authCookie = null;
                    try {
                        authCookie = extractCookie(header);

                        if (!TextUtils.isEmpty(authCookie)) {
                            CacheUtils.putValue(context, "login_auth", authCookie);
                        }

                    } catch (Exception e) {
                        BcbLogger.debug(TAG, e);
                    }

                    HashMap<String, String> params = new HashMap();
                    params.put("uid", loginResponse.getResult().getUid());

                    // Final copies so the anonymous callback can use the response and cookie.
                    final UserBeanResponse response = loginResponse;
                    final String cookie = authCookie;

                    // The config fetch is optional. onSuccess, onFail and an exception thrown by
                    // get all end in saveLoginAndEnter.
                    CMHttpSender client = new CMHttpSender();

                    try {
                        client.get(LoginActivity.this, CMRequestType.MECHANIC_CONFIG, params,
                                new CMJsonCallback() {
                                    @Override
                                    public void onSuccess(String content, Object info, Header[] header) {

                                        ConfigResponseEntity configResponseEntity = null;

                                        try {
                                            // If the cast fails, the entity stays null; the next
                                            // call then throws, is logged, and entry still goes
                                            // ahead.
                                            configResponseEntity = (ConfigResponseEntity) info;
                                        } catch (Exception e) {
                                            BcbLogger.debug("", e);
                                        }

                                        try {
                                            MasterApplication.saveConfig(configResponseEntity.getResult(), LoginActivity.this);
                                        } catch (Exception e) {
                                            BcbLogger.debug("", e);
                                        }

                                        saveLoginAndEnter(response, cookie);
                                    }

                                    @Override
                                    public void onFail(String content, int code, String message, Header[] headers) {
                                        saveLoginAndEnter(response, cookie);
                                    }
                                });
                    } catch (Exception e) {
                        saveLoginAndEnter(response, authCookie);
                    }


                } else {
                    ToastUtils.showToast(context, loginResponse.getMessage());
                }
            }
        }

    }

    /**
     * Saves the user and token, then asks DialogUtils.checkAuth about the auth code. If it returns
     * false, the return leaves the method, so the cookie is not set and the user stays on this
     * screen. An exception anywhere in the block is logged and falls through to navigation.
     */
    private void saveLoginAndEnter(UserBeanResponse response, String authCookie) {

        try {
            MasterApplication.saveUser(response.getResult(), context);

            // 缓存token
            CacheUtils.putValue(context, "token", response.getResult().getToken());

            AuthMessage authMessage = new AuthMessage();
            authMessage.setAuth_code(response.getResult().getAuth_code());

            boolean isNew = DialogUtils.checkAuth(authMessage, context);

            if (!isNew) {
                return;
            }

            ContextConfig config = buildContextConfig(response.getResult());
            OneApmAgent.init(getApplicationContext()).setContextConfig(config);
            // notify login listener.
            UserNotifier.getInstance().setUser(response.getResult());
        } catch (Exception e) {
            BcbLogger.debug(TAG, e);
        }

        // 存储cookie到HttpClient
        HttpApi.setAuth(authCookie);

        // Opens the question screen and finishes both MainActivity, through its static instance,
        // and this activity, so Back does not return to login.
        Intent intent = new Intent(context, QuestionActivity.class);
        startActivity(intent);
        MainActivity.instance.finish();
        MainActivity.instance = null;
        finish();
    }

    /**
     * A null user gives an empty search value and empty extras. Otherwise uid is used both as the
     * search value and as "userId", and the city id is turned into a string.
     */
    private ContextConfig buildContextConfig(UserBean userBean) {
        Map<String, String> attrs = new HashMap<String, String>();
        String uid = "";

        if (userBean != null) {
            uid = userBean.getUid();
            attrs.put("userId", uid);
            attrs.put("cityId", userBean.getCityid() + "");
            attrs.put("name", userBean.getUser_name() );
        }

        ContextConfig config = new ContextConfig();
        config.setSearchValue(uid);
        config.setExtra(attrs);

        return config;
    }

    /**
     * Uses only the first header named exactly "Set-Cookie", since the loop breaks there even when
     * its value is empty, and keeps the text before the first ';'. For example, "sid=abc; Path=/"
     * gives "sid=abc". It returns null when headers are null or empty, or no such header exists.
     */
    private String extractCookie(Header[] headers) {

        String authCookie = null;
        Header cookiePair = null;
        int equal = 0;

        if (headers != null && headers.length >= 1) {

            for (Header c : headers) {
                cookiePair = c;
                if (cookiePair != null && "Set-Cookie".equals(cookiePair.getName())) {
                    String value = cookiePair.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        equal = value.indexOf(";");
                        if (-1 != equal) {
                            authCookie = value.substring(0, equal);
                        } else {
                            authCookie = value;
                        }
                    }
                    break;
                }
            }
        }

        return authCookie;
    }

    /**
     * A failed "code" request only re-enables the get-code button. Any other tag, including
     * "role", takes the same restore path as a finished login.
     */
    @Override
    public void onFailure(int i, String tag) {
        if (tag.equals("code")) {
            getCodeButton.setEnabled(true);
            ToastUtils.showToast(context, getString(R.string.network));
        } else {
            loginLayout.setEnabled(true);
            if (timerTask == null || countdown < 0) {
                getCodeButton.setEnabled(true);
            }

            loginButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            ToastUtils.showToast(context, getString(R.string.network));
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no queued tick updates views after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * JPush tag and alias results are ignored.
     */
    @Override
    public void gotResult(int i, String s, Set<String> set) {

    }
}
