/*
 * Checks the accepted-answers list reached through its app link from a seeded home screen.
 * accepted logs the given mechanic in on the home screen, follows the link, and builds the list
 * from the started intent. Mechanic 4002 has a best answer on q1 and a plain answer on q2, while
 * 4001 has no answers, so one test gets a single row and the other gets the empty hint.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.ui.QuestionListActivity;
import com.eldara.newmaster.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The mechanic's accepted answers ("被采纳", the MINE_BEANACCEPT link), each opening its question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {

    /**
     * Only answer a1 has isbestanswer set to 1, so the accepted list for 4002 holds q1 alone and
     * leaves out a2 on q2.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"4001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"4002\",\"user_type\":1,\"auth_code\":11000}],"
            + "\"questions\":["
            + "{\"question_id\":\"q1\",\"uid\":\"4003\",\"user_name\":\"王师傅\",\"question_content\":\"冷车启动发动机异响\",\"add_time\":1500000000,\"answer_phase\":3},"
            + "{\"question_id\":\"q2\",\"uid\":\"4003\",\"user_name\":\"王师傅\",\"question_content\":\"空调不制冷\",\"add_time\":1500000500,\"answer_phase\":1}],"
            + "\"answers\":["
            + "{\"answer_id\":\"a1\",\"question_id\":\"q1\",\"uid\":\"4002\",\"answer_content\":\"查张紧轮\",\"isbestanswer\":1},"
            + "{\"answer_id\":\"a2\",\"question_id\":\"q2\",\"uid\":\"4002\",\"answer_content\":\"查冷媒\"}]}";

    /** From the home screen the mechanic follows the "accepted" link, which opens the list with mbflag "1". */
    static QuestionListActivity accepted(String uid) throws Exception {
        Activity home = ProfileTest.home(SEED, "{\"uid\":\"" + uid + "\",\"user_type\":1,\"auth_code\":11000}");
        // Drops the home screen's own starts, so next(home) returns the list screen the link
        // opened.
        shadowOf(home).clearNextStartedActivities();
        new LinkClickListener(home, AppRoute.MINE_BEANACCEPT.getUrl()).onClick(null);
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, next(home)).setup().get();
        // Advances the simulated clock by half a second, so tasks the list screen queued with a
        // delay of up to that long get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list;
    }

    @Test
    public void mechanicOpensAnAcceptedAnswersQuestion() throws Exception {
        QuestionListActivity list = accepted("4002");
        assertEquals("被采纳", ((TextView) list.findViewById(R.id.tv_title_txt)).getText().toString());
        ListView rows = list.findViewById(R.id.listView);
        // Header and footer views are excluded, so the wait ends on the first real data row.
        Backend.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("冷车启动发动机异响", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        // Exactly one data row remains because the unaccepted answer on q2 is not listed.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        row.findViewById(R.id.rl_root).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionDetailslActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes its question to the detail screen as a serialized bean under
        // "questionBean".
        assertEquals("q1", ((QuestionBean) detail.getSerializableExtra("questionBean")).getQuestion_id());
    }

    @Test
    public void mechanicWithoutAcceptedAnswersSeesTheHint() throws Exception {
        QuestionListActivity list = accepted("4001");
        // 4001 has no answers, so the empty reply shows the no-data view with the accepted-list
        // hint.
        Backend.await(() -> list.findViewById(R.id.mail_no_data).getVisibility() == View.VISIBLE);
        assertEquals("还没有被采纳，快去答题吧！", ((TextView) list.findViewById(R.id.tv_mailNoData)).getText().toString());
    }
}
