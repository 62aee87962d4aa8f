package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.eldara.master.ui.NoticeDetialActivity;
import com.eldara.master.ui.NoticeDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2 the popup a notice push shows in the app, and its "view" to the notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Test
    public void mechanicViewsThePushedNotice() {
        PushTest.login("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}]}");
        PushTest.inForeground();
        PushTest.push("NOTIFICATION_RECEIVED", "{\"type\":5,\"msg_id\":\"m7\"}", "您的认证已通过");
        Intent popup = PushTest.nextOf(NoticeDialogActivity.class);
        NoticeDialogActivity dialog = Robolectric.buildActivity(NoticeDialogActivity.class, popup).setup().get();
        assertEquals("您的认证已通过", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());

        dialog.findViewById(R.id.rl_submit).performClick();
        Intent notice = shadowOf(dialog).getNextStartedActivity();
        assertEquals(NoticeDetialActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("m7", notice.getStringExtra("id"));
        assertEquals("5", notice.getStringExtra("type"));
        assertTrue(dialog.isFinishing());
    }
}
