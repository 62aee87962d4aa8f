/*
 * Opens the home screen's reward tab as one of three seeded mechanics and presses the answer
 * button on a bounty question. openRewardTab keeps the built home screen in a field, and the tests
 * read started activities and dialogs from it. A verified mechanic reaches ChatActivity with
 * question 7 and their own uid stored in AppState.questionAnswer. Auth code 11003, or
 * answer_permission 0 with auth code 11000, ends in a dialog instead.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bounty questions on the home screen's reward tab, with the auth and rank gates. */
@RunWith(RobolectricTestRunner.class)
public class RewardQuestionTest {

    /**
     * Question 7 has a reward of 20 and question 8 only points; the reward tab lists question 7
     * and not question 8.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"1002\",\"user_type\":1,\"auth_code\":11003},"
            + "{\"uid\":\"1003\",\"user_type\":1,\"auth_code\":11000,\"answer_permission\":0}],"
            + "\"questions\":["
            + "{\"question_id\":\"7\",\"add_time\":1700000000,\"uid\":\"2001\",\"user_name\":\"车主甲\",\"question_content\":\"发动机异响\",\"has_reward\":1,\"reward\":\"20\",\"mechanic_uid\":\"0\"},"
            + "{\"question_id\":\"8\",\"add_time\":1700000100,\"uid\":\"2002\",\"user_name\":\"车主乙\",\"question_content\":\"刹车发软\",\"has_reward\":0,\"point\":5,\"mechanic_uid\":\"0\"}]}";

    QuestionActivity home;

    /**
     * Logs in with the given uid and auth code and a config whose rewards_grade_limit text the
     * low-rank dialog shows. The wait asks for more adapter items than header and footer views,
     * which means at least one data row.
     */
    ListView openRewardTab(String uid, int auth) throws Exception {
        home = Home.start(SEED, "{\"uid\":\"" + uid + "\",\"auth_code\":" + auth + "}",
                "{\"rewards_grade_limit\":\"榜样数量不足\"}");
        home.findViewById(R.id.tv_tab_reward).performClick();
        ListView list = (ListView) home.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    static TextView row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row each time, so rows off screen
            // are found too; rows with no tv_question are skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView q = (TextView) row.findViewById(R.id.tv_question);
            if (q != null && q.getText().toString().contains(text)) return q;
        }
        return null;
    }

    @Test
    public void mechanicAnswersABountyQuestionInChat() throws Exception {
        ListView list = openRewardTab("1001", 11000);
        assertNull(row(list, "刹车发软"));
        // The answer button sits in the parent of the question's text view, not in the text view
        // itself.
        View row = (View) row(list, "发动机异响").getParent();
        row.findViewById(R.id.bt_ask).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", AppState.questionAnswer.getQuestionBean().getQuestion_id());
        assertEquals("1001", AppState.questionAnswer.getUid());
    }

    @Test
    public void unverifiedMechanicIsStopped() throws Exception {
        ListView list = openRewardTab("1002", 11003);
        ((View) row(list, "发动机异响").getParent()).findViewById(R.id.bt_ask).performClick();
        assertEquals("您的认证资料正在审核中", Home.dialogText());
    }

    @Test
    public void lowRankMechanicIsStopped() throws Exception {
        ListView list = openRewardTab("1003", 11000);
        ((View) row(list, "发动机异响").getParent()).findViewById(R.id.bt_ask).performClick();
        assertEquals("榜样数量不足", Home.dialogText());
    }
}
