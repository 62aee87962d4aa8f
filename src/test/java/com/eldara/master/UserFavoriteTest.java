/*
 * Seeds two mechanics and two questions: mechanic 5001 has favourited both questions, while 5002
 * has favourited only question 21 and has answer_permission 0. Each test opens the favourites
 * screen the way the home screen's link does. The first checks newest-first order, that tapping a
 * row opens the question details, that its answer button opens chat on that question, and that a
 * long press deletes the favourite for good. The second checks that a mechanic below the rank gets
 * a refusal dialog and no new screen. The helpers wait for a given number of data rows and reach
 * rows past the list's headers.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.ui.UserFavoriteActivity;
import com.eldara.newmaster.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** My favourite questions, opened by the FAVORITE_MINE link: open, answer, delete; the rank gate on answering. */
@RunWith(RobolectricTestRunner.class)
public class UserFavoriteTest {

    /**
     * Question 22 was added 900 seconds after question 21, which is why it is expected first in
     * the list.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"5001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"5002\",\"user_type\":1,\"auth_code\":11000,\"answer_permission\":0}],"
            + "\"questions\":["
            + "{\"question_id\":\"21\",\"uid\":\"6001\",\"user_name\":\"车主甲\",\"question_content\":\"刹车异响\",\"add_time\":1500000000},"
            + "{\"question_id\":\"22\",\"uid\":\"6001\",\"user_name\":\"车主甲\",\"question_content\":\"变速箱顿挫\",\"add_time\":1500000900}],"
            + "\"favorites\":[{\"uid\":\"5001\",\"question_id\":\"21\"},{\"uid\":\"5001\",\"question_id\":\"22\"},"
            + "{\"uid\":\"5002\",\"question_id\":\"21\"}]}";

    static ListView favorites(String uid, int rows) throws Exception {
        return favorites(ProfileTest.home(SEED, "{\"uid\":\"" + uid + "\",\"user_type\":1,\"auth_code\":11000}"), rows);
    }

    /** The mechanic follows the favourites link (as on the home screen); the list waits for its rows. */
    static ListView favorites(Activity from, int rows) throws Exception {
        // Drops intents already queued on the same activity, so next(from) returns the one the
        // link has just started.
        shadowOf(from).clearNextStartedActivities();
        // No view is passed to the handler, so the link's URL alone has to decide which screen
        // opens.
        new LinkClickListener(from, AppRoute.FAVORITE_MINE.getUrl()).onClick(null);
        UserFavoriteActivity screen = Robolectric.buildActivity(UserFavoriteActivity.class, next(from)).setup().get();
        assertEquals("我的收藏", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        // Robolectric's paused main looper runs nothing on its own; moving it on half a second
        // lets the screen's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = screen.findViewById(R.id.listView);
        // Header and footer rows are subtracted, so rows counts only the favourite questions.
        Backend.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
        // populateItems lays out the rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    static String question(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_question)).getText().toString();
    }

    @Test
    public void favouritesOpenAnswerAndDelete() throws Exception {
        ListView list = favorites("5001", 2);
        Activity screen = (Activity) list.getContext();
        assertEquals("变速箱顿挫", question(list, 0));
        assertEquals("刹车异响", question(list, 1));

        row(list, 0).findViewById(R.id.rl_root).performClick();
        Intent detail = next(screen);
        assertEquals(QuestionDetailslActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("22", ((QuestionBean) detail.getSerializableExtra("questionBean")).getQuestion_id());
        assertEquals(true, detail.getBooleanExtra("is_can_chat", false));

        row(list, 1).findViewById(R.id.bt_ask).performClick();
        assertEquals(ChatActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("21", AppState.questionAnswer.getQuestionBean().getQuestion_id());

        row(list, 0).findViewById(R.id.rl_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        Backend.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("刹车异响", question(list, 0));
        // Opening the favourites again from the same screen shows one row, so the deletion reached
        // the backend and not just the adapter.
        assertEquals("刹车异响", question(favorites(screen, 1), 0));
    }

    @Test
    public void mechanicBelowTheRankCannotAnswer() throws Exception {
        ListView list = favorites("5002", 1);
        row(list, 0).findViewById(R.id.bt_ask).performClick();
        assertEquals("您的大师榜样数量低于1个，没有权利解答车主悬赏的问题，请继续努力！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        // No queued intent means the refusal kept the chat screen from opening.
        assertNull(next((Activity) list.getContext()));
    }
}
