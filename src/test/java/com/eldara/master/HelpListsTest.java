/*
 * Checks the native help-zone lists against a seed of two mechanics and three help questions. find
 * walks a view tree for a TextView with exactly the given text. awaitRow advances the looper and
 * searches the window until the text appears. rowOf climbs from a text to its row container so the
 * row can be tapped. pull starts a refresh on every shown XListView. The tests reach rows by their
 * text and check the intents started when a row or button is tapped.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.ui.MasterMineQuestionActivity;
import com.eldara.master.ui.MastersHelpActivity;
import com.eldara.master.ui.MineQuestionActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionAddActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.widget.refresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The native help zone's lists (the reward tab too), my help questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HelpListsTest {

    /**
     * 7101 is asked by 3001 and answered by 1001, so it belongs in 1001's answers. 7102 is 1001's
     * own question. 7103 is the only one with has_reward, so the reward tab lists it as "20
     * 空调不制冷".
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000},{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000}],"
            + "\"help_questions\":["
            + "{\"question_id\":\"7101\",\"uid\":\"3001\",\"user_name\":\"王师傅\",\"question_content\":\"刹车时方向盘抖动是什么原因\",\"add_time\":1700000000,"
            + "\"answer_count\":2,\"published\":1,\"best_status\":0,\"user\":{\"title\":\"技术总监\"},\"answered_by\":[\"1001\"]},"
            + "{\"question_id\":\"7102\",\"uid\":\"1001\",\"user_name\":\"我\",\"question_content\":\"怠速不稳，发动机故障灯亮\",\"add_time\":1700000100,"
            + "\"answer_count\":0,\"published\":1,\"best_status\":0},"
            + "{\"question_id\":\"7103\",\"uid\":\"3001\",\"user_name\":\"王师傅\",\"question_content\":\"空调不制冷\",\"add_time\":1700000200,"
            + "\"published\":1,\"has_reward\":1,\"reward\":\"20\"}]}";

    /**
     * Searches depth-first and returns the first match in child order, or null. The text must
     * match in full, so a view whose text only contains the target is not found.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the list's delayed refresh (500 ms) and waits until the text is on screen. */
    static View awaitRow(Activity a, String text) throws Exception {
        // A one-element array lets the lambda pass the found view back out.
        View[] row = new View[1];
        Backend.await(() -> {
            // Advancing 600 ms per retry covers the list's 500 ms delayed refresh in a single
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return (row[0] = find(a.getWindow().getDecorView(), text)) != null;
        });
        return row[0];
    }

    static View rowOf(View text) {
        View v = text;
        while (v.getId() != R.id.rl_root && v.getId() != R.id.ll_root) v = (View) v.getParent();
        return v;
    }

    @Test
    public void helpZoneListsQuestionsAndOpensThem() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        MastersHelpActivity help = Robolectric.buildActivity(MastersHelpActivity.class, new Intent(home, MastersHelpActivity.class)).setup().get();
        View row = awaitRow(help, "刹车时方向盘抖动是什么原因");
        awaitRow(help, "技术总监");
        rowOf(row).performClick();
        Intent detail = shadowOf(help).getNextStartedActivity();
        assertEquals(QuestionDetailslActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7101", detail.getStringExtra("question_id"));

        // The 悬赏 tab lists the rewarded question with its reward when pulled.
        help.findViewById(R.id.rl_reward).performClick();
        // Only shown lists are refreshed, so this pull loads the reward tab without touching a
        // hidden list.
        pull(help.getWindow().getDecorView());
        // The search is limited to the reward fragment's view, so rows from the other tab cannot
        // satisfy it.
        View rewardTab = help.getSupportFragmentManager().findFragmentByTag("HelpQuestionFragment").getView();
        Backend.await(() -> find(rewardTab, "20  空调不制冷") != null);

        help.findViewById(R.id.iv_put_question).performClick();
        assertEquals(QuestionAddActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.navigation_rightItem).performClick();
        assertEquals(MineQuestionActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    /** The mechanic pulls the shown list down to load it. */
    static void pull(View view) {
        // isShown skips lists in hidden tabs, and the recursion below reaches lists nested at any
        // depth.
        if (view instanceof XListView && view.isShown()) ((XListView) view).startRefresh();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pull(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void myQuestionsAndAnswers() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        MineQuestionActivity mine = Robolectric.buildActivity(MineQuestionActivity.class, new Intent(home, MineQuestionActivity.class)).setup().get();
        pull(mine.getWindow().getDecorView());
        rowOf(awaitRow(mine, "怠速不稳，发动机故障灯亮")).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals("7102", detail.getStringExtra("question_id"));
        // A question from the user's own list opens with isOwn set to true.
        assertEquals(true, detail.getBooleanExtra("isOwn", false));
        mine.findViewById(R.id.rl_mine_answer).performClick();
        // Idling lets the tab switch settle, so the pull below finds the answers list as the shown
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        pull(mine.getWindow().getDecorView());
        awaitRow(mine, "刹车时方向盘抖动是什么原因");
    }

    @Test
    public void myQuestionsOnTheirOwnPage() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        MasterMineQuestionActivity mine = Robolectric.buildActivity(MasterMineQuestionActivity.class, new Intent(home, MasterMineQuestionActivity.class)).setup().get();
        pull(mine.getWindow().getDecorView());
        awaitRow(mine, "怠速不稳，发动机故障灯亮");
        // 7101 is absent even though 1001 answered it, so this page lists only the questions 1001
        // asked.
        assertEquals(null, find(mine.getWindow().getDecorView(), "刹车时方向盘抖动是什么原因"));
    }
}
