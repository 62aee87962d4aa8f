/*
 * Runs the launcher activity under Robolectric and checks where it sends the user. With no stored
 * user it opens MainActivity and finishes, and MainActivity's register and login buttons each
 * start their own screen. With a stored user it opens QuestionActivity and passes the push extras
 * through unchanged. The last test stores a user and a config, wipes the static copies, reruns the
 * application's onCreate and expects both back, so routing after a restart still reaches home.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.LoginActivity;
import com.eldara.master.ui.MainActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.RegisterOneActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start routing and the register-or-login choice, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric keeps the intents an activity started in a queue, and this takes the oldest one
     * off it. Two calls in a row therefore see two different starts, and a call gives null once
     * nothing is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutUserChoosesRegisterOrLogin() {
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent intent = next(start);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // MainActivity is built from the very intent the launcher queued, so it gets the same
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.tv_register).performClick();
        // Reading the queue right after each click keeps the register intent from being taken for
        // the login one.
        assertEquals(RegisterOneActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesHomeWithThePushExtras() {
        UserBean user = new Gson().fromJson("{\"uid\":\"42\",\"auth_code\":11000}", UserBean.class);
        // With a user set through MasterApplication, the launcher is expected to skip MainActivity
        // and go straight to home.
        MasterApplication.setUser(user, RuntimeEnvironment.getApplication());
        // These are extras as a push would bring them; the test checks only that both reach the
        // home intent with the same values.
        Intent push = new Intent().putExtra("type", 1001).putExtra("qid", "7");
        Activity start = Robolectric.buildActivity(AppStartActivity.class, push).setup().get();
        Intent intent = next(start);
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("type", 0));
        assertEquals("7", intent.getStringExtra("qid"));
    }

    @Test
    public void userAndConfigOutliveARestart() {
        MasterApplication app = (MasterApplication) RuntimeEnvironment.getApplication();
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"42\",\"auth_code\":11000}", UserBean.class), app);
        MasterApplication.saveConfig(new Gson().fromJson("{\"tel\":\"400\",\"use_https\":true}", Config.class), app);
        // The static fields are cleared first, so the values asserted after onCreate can only come
        // from what setUser and saveConfig stored.
        MasterApplication.uid = "";
        MasterApplication.useHttps = false;
        app.onCreate();
        assertEquals("42", MasterApplication.uid);
        assertEquals(11000, MasterApplication.getAuthMessage(app).getAuth_code());
        assertEquals("400", MasterApplication.getConfig(app).getTel());
        assertTrue(MasterApplication.useHttps);
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertEquals(QuestionActivity.class.getName(), next(start).getComponent().getClassName());
    }
}
