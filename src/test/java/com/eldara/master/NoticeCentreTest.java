/*
 * Robolectric tests drive the notice centre against a backend seeded from JSON, for the mechanic
 * whose questions are answered by uid 1001. open() logs in from a seed and replays a type-5
 * notification opened while the app is in front. It then builds NoticeActivity from the intent the
 * home screen started, so the screen gets the same extras a real tap would give. Tests find each
 * tab's fragment by its class's simple name and wait on Backend.await until the list adapter
 * reaches the expected count. Each list adapter counts one position before the data rows and one
 * after them, so rows start at position 1.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.fragment.NoticeAskFragment;
import com.eldara.master.fragment.NoticeSysFragment;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notice centre: the owners' appends and the system notices the server holds for the mechanic. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

    /**
     * Of the three appends and three notices, one of each belongs to uid 1002, and the expected
     * counts of two leave it out. The ask badge "2" is the sum of 1001's unread_count values (2 +
     * 0), not counting the 5 on q3. The system badge "1" is 1001's single notice with is_read 0.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000},{\"uid\":\"1002\",\"user_type\":1}],"
            + "\"appends\":["
            + "{\"question_id\":\"q1\",\"question_uid\":\"2001\",\"answer_uid\":\"1001\",\"user_name\":\"李车主\",\"content\":\"刹车还是响\",\"unread_count\":\"2\",\"last_appended_at\":\"1700000200\",\"car_info\":{\"cname\":\"A4L\",\"brand\":{\"name\":\"奥迪\"}}},"
            + "{\"question_id\":\"q2\",\"question_uid\":\"2002\",\"answer_uid\":\"1001\",\"user_name\":\"赵车主\",\"content\":\"谢谢师傅\",\"unread_count\":\"0\",\"last_appended_at\":\"1700000100\"},"
            + "{\"question_id\":\"q3\",\"question_uid\":\"2003\",\"answer_uid\":\"1002\",\"user_name\":\"别人的\",\"content\":\"x\",\"unread_count\":\"5\",\"last_appended_at\":\"1700000300\"}],"
            + "\"notices\":["
            + "{\"uid\":\"1001\",\"created_at\":1700000000,\"is_read\":0,\"content\":{\"alert\":\"认证通过\",\"content\":{\"content\":\"您的资料已通过审核\"}}},"
            + "{\"uid\":\"1001\",\"created_at\":1690000000,\"is_read\":1,\"content\":{\"alert\":\"系统维护\",\"content\":{\"content\":\"今晚维护\"}}},"
            + "{\"uid\":\"1002\",\"created_at\":1700000000,\"is_read\":0,\"content\":{\"alert\":\"别人的\"}}]}";

    /** The mechanic, in the app, taps a notice's notification: the home screen opens the notice centre. */
    static NoticeActivity open(String seed) {
        PushTest.login(seed);
        PushTest.inForeground();
        PushTest.push("NOTIFICATION_OPENED", "{\"type\":5}", null);
        Intent intent = PushTest.nextOf(NoticeActivity.class);
        PushTest.next();
        // Building from the captured intent instead of a bare one keeps whatever the home screen
        // put into it.
        return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
    }

    static View page(NoticeActivity screen, Class<? extends Fragment> tab) {
        // findFragmentByTag returns null when no fragment has that tag, so calling this before the
        // tab has been added throws a NullPointerException.
        return screen.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName()).getView();
    }

    static ListView list(View page) {
        return (ListView) page.findViewById(R.id.listView);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mechanicReadsAndClearsNotices() throws Exception {
        NoticeActivity screen = open(SEED);
        View asks = page(screen, NoticeAskFragment.class);
        // There are two of 1001's appends plus the two non-data positions.
        Backend.await(() -> list(asks).getAdapter().getCount() == 2 + 2);
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tv_askNum));
        // Position 1 is the first data row: q1 comes before q2 because its last_appended_at,
        // 1700000200, is later than 1700000100.
        View row = list(asks).getAdapter().getView(1, null, list(asks));
        assertEquals("李车主", text(row, R.id.tv_user_name));
        // The car series is the brand name, a hyphen and the car's cname, built from q1's nested
        // car_info.
        assertEquals("奥迪-A4L", text(row, R.id.tv_car_series));
        assertEquals("刹车还是响", text(row, R.id.tv_personal_msg_brief));

        // Tapping a row both starts ChatActivity and leaves the tapped question, with answer uid
        // 1001, in AppState.questionAnswer for the chat screen to read.
        row.findViewById(R.id.rl_personal_item_root).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("q1", AppState.questionAnswer.getQuestionBean().getQuestion_id());
        assertEquals("1001", AppState.questionAnswer.getAnswerBean().getUid());

        asks.findViewById(R.id.tv_operate).performClick();
        // The operate link on the ask page clears the unread state, which hides the badge rather
        // than showing zero.
        Backend.await(() -> screen.findViewById(R.id.tv_askNum).getVisibility() == View.GONE);

        screen.findViewById(R.id.ll_sys).performClick();
        View sys = page(screen, NoticeSysFragment.class);
        // Switching tabs starts a separate load for the system list, so its count is awaited
        // again.
        Backend.await(() -> list(sys).getAdapter().getCount() == 2 + 2);
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.tv_sysNum));
        // The notice created at 1700000000 sorts above the one at 1690000000.
        assertEquals("认证通过", text(list(sys).getAdapter().getView(1, null, list(sys)), R.id.notice_sys_item_title));

        sys.findViewById(R.id.tv_operate).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        // The operate link opens a menu dialog, and its clear-all entry empties the system list.
        more.getWindow().findViewById(R.id.cancal_all).performClick();
        Backend.await(() -> sys.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // With every notice gone, only the two non-data positions remain and the empty view shows.
        assertEquals(2, list(sys).getAdapter().getCount());
        assertSame(View.GONE, screen.findViewById(R.id.tv_sysNum).getVisibility());
    }

    @Test
    public void moreAppendsLoadPageByPage() throws Exception {
        // Twenty-one appends are built, with last_appended_at rising with i, so owner 21 is newest
        // and owner 1 is oldest and last.
        StringBuilder appends = new StringBuilder();
        for (int i = 1; i <= 21; i++) {
            appends.append(i > 1 ? "," : "").append("{\"question_id\":\"q").append(i).append("\",\"answer_uid\":\"1001\",\"user_name\":\"车主")
                    .append(i).append("\",\"unread_count\":\"0\",\"last_appended_at\":\"").append(1700000000 + i).append("\"}");
        }
        NoticeActivity screen = open("{\"users\":[{\"uid\":\"1001\",\"user_type\":1}],\"appends\":[" + appends + "]}");
        ListView list = list(page(screen, NoticeAskFragment.class));
        // The first page stops at 20 rows, leaving the oldest append unloaded.
        Backend.await(() -> list.getAdapter().getCount() == 20 + 2);
        // With 20 rows in positions 1 to 20, position 21 is the trailing load-more view, and its
        // first child takes the click.
        View footer = list.getAdapter().getView(21, null, list);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 21 + 2);
        // After the second page arrives, position 21 holds a data row: the single remaining,
        // oldest append.
        assertEquals("车主1", text(list.getAdapter().getView(21, null, list), R.id.tv_user_name));
    }
}
