/*
 * A broadcast with action "QuestionActivity" and redirectTo 333, sent to the started home screen,
 * opens NoticeActivity.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldara.master.ui.NoticeActivity;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's tab host: a push's redirect broadcast opens the message page. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void pushRedirectOpensTheMessagePage() {
        QuestionActivity home = Home.start("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}]}",
                "{\"uid\":\"1001\",\"auth_code\":11000}", "{}");
        home.sendBroadcast(new Intent("QuestionActivity").putExtra("redirectTo", 333));
        // Broadcasts reach their receivers on the main looper, so it is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoticeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
