/*
 * Walks the login flow from the launcher. AppStartActivity starts MainActivity, whose login link
 * starts LoginActivity; each screen is built from the previous screen's next started intent. SEED
 * gives a normal mechanic, a mechanic with a different auth_code and a user_type 0 account, plus
 * SMS codes for the first two phones and a config tel. Tests request a code, wait for the
 * countdown to start, cancel its timer and submit, then check where the app goes and what
 * MasterApplication and CacheUtils hold.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.LoginActivity;
import com.eldara.master.ui.LoginErrorActivity;
import com.eldara.master.ui.MainActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login with phone and SMS code, help with a phone-number problem, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * User 1001 has auth_code 11000 and logs in normally, and 1002 has 10001 and gets the
     * identity-failure dialog. User 2001 has user_type 0 and is refused as a car owner. Only the
     * first two phones have codes, both 123456.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"1002\",\"phone\":\"13800000002\",\"user_type\":1,\"auth_code\":10001},"
            + "{\"uid\":\"2001\",\"phone\":\"13900000002\",\"user_type\":0}],"
            + "\"sms_codes\":{\"13800000001\":\"123456\",\"13800000002\":\"123456\"},"
            + "\"config\":{\"tel\":\"400-000-0000\"}}";

    static Intent next(Activity activity) {
        // Consumes the next started intent of that activity, or returns null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static LoginActivity openLogin() {
        Backend.start(SEED);
        // Each screen is built from the intent the previous one started, so the flow matches a
        // real launch instead of starting LoginActivity directly.
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(start)).setup().get();
        main.findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps tv_getcode and waits for the countdown to start. */
    static TextView requestCode(LoginActivity login, String phone) throws Exception {
        TextView getCode = login.findViewById(R.id.tv_getcode);
        type(login, R.id.et_tel, phone);
        getCode.performClick();
        // The label reads 60S once the countdown starts, so the tests wait on that instead of a
        // fixed delay.
        Backend.await(() -> "60S".contentEquals(getCode.getText()));
        return getCode;
    }

    @Test
    public void mechanicLogsInWithSmsCodeAndGoesHome() throws Exception {
        LoginActivity login = openLogin();
        // Kept before logging in, because MainActivity.instance is cleared later and the test
        // still needs the screen.
        MainActivity main = MainActivity.instance;
        TextView getCode = requestCode(login, "13800000001");
        assertFalse(getCode.isEnabled());
        // The move from 60S to 59S shows the countdown ticks. Cancelling the timer afterwards
        // stops it from changing the label for the rest of the test.
        Backend.await(() -> "59S".contentEquals(getCode.getText()));
        login.timerTask.cancel();

        type(login, R.id.et_code, "123456");
        login.findViewById(R.id.rl_login).performClick();
        Backend.await(login::isFinishing);
        Intent home = next(login);
        assertEquals(QuestionActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity is expected to finish and instance to be cleared only after
        // QuestionActivity is created, so it is built before those checks.
        Robolectric.buildActivity(QuestionActivity.class, home).setup();
        assertTrue(main.isFinishing());
        assertNull(MainActivity.instance);

        UserBean user = MasterApplication.getUser(login);
        assertEquals("1001", user.getUid());
        assertEquals("1001", MasterApplication.uid);
        assertEquals(11000, MasterApplication.getAuthMessage(login).getAuth_code());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("400-000-0000", MasterApplication.getConfig(login).getTel());
        // The cached value carries the prefix login_auth= before the token.
        assertEquals("login_auth=" + user.getToken(), CacheUtils.getValue(login, "login_auth", ""));
    }

    @Test
    public void badInputOrCarOwnerOrWrongCodeStaysOnLogin() throws Exception {
        LoginActivity login = openLogin();
        TextView getCode = login.findViewById(R.id.tv_getcode);
        // With et_tel empty, the tap only shows a toast and leaves the button enabled.
        getCode.performClick();
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        type(login, R.id.et_tel, "13900000002");
        getCode.performClick();
        // 13900000002 belongs to the user_type 0 account. The button label goes back to the normal
        // get-code string, so no countdown is left running.
        Backend.await(() -> "此手机号已是车主，无法登录或注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login.getString(R.string.login_getCode), getCode.getText().toString());

        type(login, R.id.et_tel, "13800000001");
        // 000000 does not match the seeded 123456.
        type(login, R.id.et_code, "000000");
        login.findViewById(R.id.rl_login).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the login button is enabled again and tv_login is visible, while no
        // user is stored and no screen is started.
        assertTrue(login.findViewById(R.id.rl_login).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login).getVisibility());
        assertFalse(login.isFinishing());
        assertNull(next(login));
        assertNull(MasterApplication.getUser(login));
    }

    @Test
    public void forcedLogoutCodeShowsLogoutDialogInsteadOfHome() throws Exception {
        LoginActivity login = openLogin();
        // User 1002 has auth_code 10001, which the login answers with a dialog instead of the home
        // screen.
        requestCode(login, "13800000002");
        login.timerTask.cancel();
        type(login, R.id.et_code, "123456");
        login.findViewById(R.id.rl_login).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog.getWindow().findViewById(R.id.tv_name);
        assertEquals("用户身份验证失败", text.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(next(login));
        // MainActivity stays alive because QuestionActivity never starts.
        assertFalse(MainActivity.instance.isFinishing());

        // Tapping tv_know clears the stored user and resets uid to an empty string.
        dialog.getWindow().findViewById(R.id.tv_know).performClick();
        assertNull(MasterApplication.getUser(login));
        assertEquals("", MasterApplication.uid);
    }

    @Test
    public void phoneProblemOpensHelpPageAndCallDialog() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_error).performClick();
        Intent web = next(login);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The help page URL is expected both as the url extra and as the page the WebView loaded.
        String url = "http://api.service.example/api6.1/web/mechanicvalidate";
        assertEquals(url, web.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());

        LoginErrorActivity help = Robolectric.buildActivity(LoginErrorActivity.class).setup().get();
        help.findViewById(R.id.ll_tel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's window attributes carry a positive width.
        assertTrue(dialog.getWindow().getAttributes().width > 0);
        String tel = help.getString(R.string.login_error_tel_no);
        assertEquals(tel, ((TextView) dialog.getWindow().findViewById(R.id.tv_tel)).getText().toString());
        dialog.getWindow().findViewById(R.id.tv_ensure).performClick();
        Intent dial = next(help);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tel, dial.getDataString());
        // Confirming dials the number from the string resource and closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
