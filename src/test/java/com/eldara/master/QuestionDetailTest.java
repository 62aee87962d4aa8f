/*
 * Checks the question detail screen against a backend seeded with three mechanics, question q1
 * asked by 4003, answer a1 by 4002, and two chat messages to 4003. open stores a user, runs the
 * start screen, builds the detail screen from the extras a list would send, and waits for the
 * single answer row. row repopulates the ListView on each call, so assertions see views bound to
 * the adapter's current data. The tests cover agreeing as another mechanic, accepting as the
 * asker, what the server keeps on reopening, and which chat the accepted row opens.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.adapter.AnswerListAdapter;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.MasterPage;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Question detail: agree with an answer, accept one as the asker, open its author's page and chat. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    /**
     * Shared by every test; one test inserts a second answer by replacing the end of the answers
     * array, so the text "\"add_time\":1500000100}]" must stay unique in this seed.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"4001\",\"user_type\":1,\"auth_code\":11000,\"user_name\":\"赵师傅\"},"
            + "{\"uid\":\"4002\",\"user_type\":1,\"auth_code\":11000,\"user_name\":\"李师傅\",\"title\":\"高级技师\"},"
            + "{\"uid\":\"4003\",\"user_type\":1,\"auth_code\":11000,\"user_name\":\"王师傅\"}],"
            + "\"questions\":[{\"question_id\":\"q1\",\"uid\":\"4003\",\"user_name\":\"王师傅\",\"question_content\":\"冷车启动发动机异响\","
            + "\"brand_name\":\"大众\",\"series_name\":\"朗逸\",\"add_time\":1500000000}],"
            + "\"answers\":[{\"answer_id\":\"a1\",\"question_id\":\"q1\",\"uid\":\"4002\",\"answer_content\":\"先查正时皮带张紧器\",\"add_time\":1500000100}],"
            + "\"messages\":[{\"mid\":\"1\",\"question_id\":\"q1\",\"uid\":\"4002\",\"to_uid\":\"4003\",\"type\":1,\"content\":\"张紧器有异响\"},"
            + "{\"mid\":\"2\",\"question_id\":\"q1\",\"uid\":\"4001\",\"to_uid\":\"4003\",\"type\":1,\"content\":\"换个皮带\"}]}";

    /** Logs the mechanic in (the backend keeps its data), starts the app, then opens the detail with the extras a question list sends. */
    static QuestionDetailslActivity open(String uid, boolean own) throws Exception {
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Checks that the start screen forwards to the home screen, meaning the stored user was
        // accepted; the intent is not used further.
        assertEquals("com.eldara.master.ui.QuestionActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Only the id is set on the bean, so the detail screen must load the rest itself, as the
        // content assertion below confirms.
        QuestionBean q = new QuestionBean();
        q.setQuestion_id("q1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailslActivity.class)
                .putExtra("questionBean", q).putExtra("type", "0").putExtra("is_master", true).putExtra("isOwn", own);
        QuestionDetailslActivity detail = Robolectric.buildActivity(QuestionDetailslActivity.class, intent).setup().get();
        ListView answers = detail.findViewById(R.id.lv_answers);
        // Waits for the backend reply to fill the adapter, here with exactly answer a1.
        Backend.await(() -> answers.getAdapter().getCount() == 1);
        assertEquals("冷车启动发动机异响", text(detail, R.id.tv_question_content));
        return detail;
    }

    static View row(Activity detail) {
        ListView answers = detail.findViewById(R.id.lv_answers);
        // populateItems lays out the adapter's rows as children, so getChildAt(0) is the first
        // answer's view, and a later call returns freshly bound views.
        shadowOf(answers).populateItems();
        return answers.getChildAt(0);
    }

    static String text(Object parent, int id) {
        // The search root may be an activity or a view; any other type fails on the cast.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void mechanicAgreesWithAnAnswerAndOpensItsAuthor() throws Exception {
        Backend.start(SEED);
        // Mechanic 4001 is neither the asker nor the answerer, so the row shows an agree count
        // instead of the accept button.
        QuestionDetailslActivity detail = open("4001", false);
        View row = row(detail);
        assertEquals("先查正时皮带张紧器", text(row, R.id.tv_answer));
        assertEquals("认同0", text(row, R.id.tv_prise_count));
        row.findViewById(R.id.rl_prise).performClick();
        // The count reads 1 on a freshly fetched row, so the click changed the adapter's data and
        // not just the old view.
        assertEquals("认同1", text(row(detail), R.id.tv_prise_count));

        row(detail).findViewById(R.id.iv_user).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(MasterPage.class.getName(), page.getComponent().getClassName());
        // The avatar opens MasterPage for the answer's author 4002, not for the viewer 4001.
        assertEquals("4002", page.getStringExtra("master_id"));

        // Opened again, the agree comes from the server and can't be given twice.
        QuestionDetailslActivity again = open("4001", false);
        Backend.await(() -> "认同1".equals(text(row(again), R.id.tv_prise_count)));
        // An agree that came back from the server leaves the agree area unclickable.
        assertFalse(row(again).findViewById(R.id.rl_prise).isClickable());
    }

    @Test
    public void theAcceptedAnswerIsTheOneMarkedBestWhenRowsAreDrawnBeforeTheReply() throws Exception {
        // Adds answer a2 by 4001 after a1, so the list holds two rows with a1 at position 0.
        Backend.start(SEED.replace("\"add_time\":1500000100}]", "\"add_time\":1500000100},"
                + "{\"answer_id\":\"a2\",\"question_id\":\"q1\",\"uid\":\"4001\",\"answer_content\":\"换机油试试\",\"add_time\":1500000200}]"));
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"4003\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(AppStartActivity.class).setup();
        QuestionBean q = new QuestionBean();
        q.setQuestion_id("q1");
        QuestionDetailslActivity detail = Robolectric.buildActivity(QuestionDetailslActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionDetailslActivity.class).putExtra("questionBean", q)
                        .putExtra("type", "0").putExtra("is_master", true).putExtra("isOwn", true)).setup().get();
        ListView answers = detail.findViewById(R.id.lv_answers);
        Backend.await(() -> answers.getAdapter().getCount() == 2);
        shadowOf(answers).populateItems();
        // The asker taps the first row's accept area and confirms in the dialog, choosing answer
        // a1.
        answers.getChildAt(0).findViewById(R.id.rl_prise).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_submit).performClick();
        // The list draws all its rows again (the second last) before the server answers.
        ((AnswerListAdapter) answers.getAdapter()).notifyDataSetChanged();
        shadowOf(answers).populateItems();
        // The adapter data is checked only after acceptState turns nonzero, which marks the reply
        // as handled.
        Backend.await(() -> AppState.acceptState != 0);

        AnswerListAdapter adapter = (AnswerListAdapter) answers.getAdapter();
        // Only the tapped answer is marked best, even though the redraw rebound the second row
        // while the request was pending.
        assertEquals(1, adapter.getAnswer(0).getIsbestanswer());
        assertEquals(0, adapter.getAnswer(1).getIsbestanswer());
    }

    @Test
    public void askerAcceptsAnAnswer() throws Exception {
        Backend.start(SEED);
        // As asker 4003 with isOwn set, the row offers acceptance instead of an agree count.
        QuestionDetailslActivity detail = open("4003", true);
        View row = row(detail);
        assertEquals("采纳答案", text(row, R.id.tv_prise_count));
        row.findViewById(R.id.rl_prise).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_submit).performClick();
        // After the accept reply, the accept area is hidden; that is the signal the test waits
        // for.
        Backend.await(() -> row(detail).findViewById(R.id.rl_prise).getVisibility() == View.GONE);

        // The server keeps the accepted answer: opened again, nobody can accept another.
        QuestionDetailslActivity again = open("4003", true);
        // No wait is needed here because open has already waited for the rows, and the hidden area
        // comes with that data.
        assertEquals(View.GONE, row(again).findViewById(R.id.rl_prise).getVisibility());
        assertTrue(AppState.acceptState != 0);

        // The answer's row opens the asker's chat with that answer's author.
        row(again).findViewById(R.id.rl_root).performClick();
        // The intent started by the row click is passed to a real ChatActivity so that its loaded
        // messages can be checked.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ListView list = chat.findViewById(R.id.lv_chat);
        Backend.await(() -> ChatTest.texts(list).contains("张紧器有异响"));
        // Only the message from the author 4002 appears; the message from 4001 to the same asker
        // belongs to a different chat.
        assertFalse(ChatTest.texts(list).contains("换个皮带"));
    }
}
