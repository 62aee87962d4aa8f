/*
 * A type-5 push received while the app is in front opens NoticeDialogActivity, which shows the
 * push's own text rather than the stored notice's alert. Its submit button starts
 * NoticeDetialActivity with the push's msg_id and type as string extras and finishes the popup.
 * The detail screen then fetches the notice with that msg_id from the seeded backend. Two notices
 * are seeded so that showing m7's content, and not the newer m8's, proves the lookup goes by id.
 */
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

/** The popup a notice push shows in the app, and its "view" to the notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Test
    public void mechanicViewsThePushedNotice() throws Exception {
        PushTest.login("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}],\"notices\":["
                + "{\"uid\":\"1001\",\"msg_id\":\"m8\",\"created_at\":1700000000,\"content\":{\"alert\":\"新功能上线\"}},"
                + "{\"uid\":\"1001\",\"msg_id\":\"m7\",\"created_at\":1690000000,\"content\":{\"alert\":\"认证通过\","
                + "\"content\":{\"content\":\"您的资料已审核通过\"}}}]}");
        PushTest.inForeground();
        // The third argument is the notification text, which differs from m7's stored alert so the
        // two sources can be told apart in the assertions.
        PushTest.push("NOTIFICATION_RECEIVED", "{\"type\":5,\"msg_id\":\"m7\"}", "您的认证已通过");
        Intent popup = PushTest.nextOf(NoticeDialogActivity.class);
        NoticeDialogActivity dialog = Robolectric.buildActivity(NoticeDialogActivity.class, popup).setup().get();
        assertEquals("您的认证已通过", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());

        dialog.findViewById(R.id.rl_submit).performClick();
        Intent notice = shadowOf(dialog).getNextStartedActivity();
        assertEquals(NoticeDetialActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("m7", notice.getStringExtra("id"));
        // The numeric type 5 in the push payload reaches the detail intent as the string "5".
        assertEquals("5", notice.getStringExtra("type"));
        assertTrue(dialog.isFinishing());
        NoticeDetialActivity detail = Robolectric.buildActivity(NoticeDetialActivity.class, notice).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.sys_msg_detail_single_content);
        // The detail content arrives asynchronously from the backend, so the test waits for it
        // instead of asserting at once.
        Backend.await(() -> "您的资料已审核通过".equals(content.getText().toString()));
        assertEquals("认证通过", ((TextView) detail.findViewById(R.id.sys_msg_detail_title)).getText().toString());
    }
}
