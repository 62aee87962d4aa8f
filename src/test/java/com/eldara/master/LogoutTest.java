/*
 * Covers two ways a logged-in mechanic loses the session: tapping logout in settings, and a server
 * answer that forces it. home stores a user on the device, launches AppStartActivity and builds
 * the home screen from its next intent. assertLoggedOutTo then checks that the stored user and uid
 * are cleared, MainActivity is started and home is finishing.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.MainActivity;
import com.eldara.master.ui.QuestionActivity;
import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log out from the settings page, and the forced log-out the server's auth code asks for. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * User 1002 carries an auth_code other than 11000, plus the auth_message that the
     * forced-logout dialog shows.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"1002\",\"phone\":\"13800000002\",\"user_type\":1,\"auth_code\":10001,\"auth_message\":\"账号已停用\"}]}";

    /** A mechanic who logged in earlier starts the app and lands on the home screen. */
    static QuestionActivity home(String uid) {
        Backend.start(SEED);
        // Both uids are stored locally with auth_code 11000, so for 1002 the dialog must come from
        // the server's answer.
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    static void assertLoggedOutTo(QuestionActivity home) {
        assertNull(MasterApplication.getUser(home));
        assertEquals("", MasterApplication.uid);
        // The next started intent is consumed here, so this check can run only once per screen.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void mechanicLogsOutFromSettings() throws Exception {
        QuestionActivity home = home("1001");
        TextMessage hello = new TextMessage("你好");
        // Polls until a message to 1001 is delivered, so the chat connection is up before logging
        // out; after logout the same delivery must fail.
        Backend.await(() -> RongIMClient.deliver("1001", hello));
        home.findViewById(R.id.tv_loginout).performClick();
        assertLoggedOutTo(home);
        assertFalse(RongIMClient.deliver("1001", hello));
    }

    @Test
    public void serverForcesLogout() throws Exception {
        QuestionActivity home = home("1002");
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the seeded auth_message of 1002.
        assertEquals("账号已停用", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_know).performClick();
        assertLoggedOutTo(home);
    }
}
