/*
 * Opens the answer history through its app link from a seeded home screen and checks what each
 * phase tab lists for mechanic 4101. The seed gives the mechanic answers on questions 31 and 32,
 * marked best on 31, plus question 33 that nobody answered. Tabs are switched by clicking their
 * headers and idling the main looper. current and page then read the list inside the page the
 * pager shows, and first waits until that list holds a data row before returning its question
 * text.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.ui.QuestionHistoryList;
import com.eldara.newmaster.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mechanic's answer history by phase, opened by the MINE_ANSWERS link: a tab per phase. */
@RunWith(RobolectricTestRunner.class)
public class QuestionHistoryTest {

    /**
     * Question 33 has no answer by 4101 and appears in no tab; question 31 is in phase 6 with the
     * best answer, and question 32 is in phase 1.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"4101\",\"user_type\":1,\"auth_code\":11000}],"
            + "\"questions\":["
            + "{\"question_id\":\"31\",\"uid\":\"4103\",\"user_name\":\"李先生\",\"question_content\":\"怠速抖动\",\"add_time\":1500000000,\"answer_phase\":6},"
            + "{\"question_id\":\"32\",\"uid\":\"4103\",\"user_name\":\"李先生\",\"question_content\":\"仪表盘故障灯亮\",\"add_time\":1500000500,\"answer_phase\":1},"
            + "{\"question_id\":\"33\",\"uid\":\"4103\",\"user_name\":\"李先生\",\"question_content\":\"没人回答的问题\",\"add_time\":1500000900,\"answer_phase\":1}],"
            + "\"answers\":["
            + "{\"answer_id\":\"b1\",\"question_id\":\"31\",\"uid\":\"4101\",\"answer_content\":\"清洗节气门\",\"isbestanswer\":1},"
            + "{\"answer_id\":\"b2\",\"question_id\":\"32\",\"uid\":\"4101\",\"answer_content\":\"读故障码\"}]}";

    /** The current tab's page: the pager's adapter hands back the page it already shows. */
    static View current(ViewPager pager) {
        // The cast requires the adapter's pages to be views.
        return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static ListView page(ViewPager pager) {
        return current(pager).findViewById(R.id.listView);
    }

    static String first(ListView list) throws Exception {
        // Header and footer rows are excluded, so the wait ends only when a real data row has
        // arrived.
        Backend.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        shadowOf(list).populateItems();
        // The first data row comes after the headers, which is why the header count is used as the
        // child index.
        return ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_question)).getText().toString();
    }

    @Test
    public void eachTabListsTheAnswersOfItsPhase() throws Exception {
        Activity home = ProfileTest.home(SEED, "{\"uid\":\"4101\",\"user_type\":1,\"auth_code\":11000}");
        // Clears the starts left by the home screen, so next(home) returns the screen the link
        // opened.
        shadowOf(home).clearNextStartedActivities();
        // The link listener is invoked directly with a null view, just as a tap on the route's URL
        // would invoke it.
        new LinkClickListener(home, AppRoute.MINE_ANSWERS.getUrl()).onClick(null);
        QuestionHistoryList history = Robolectric.buildActivity(QuestionHistoryList.class, next(home)).setup().get();
        // Idles the main looper so that anything queued during setup has run before the title and
        // the first tab are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("答题量", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = history.findViewById(R.id.vp_content);
        assertTrue(history.findViewById(R.id.tv_history1).isSelected());
        ListView all = page(pager);
        // The first tab lists both answered questions, 32 ahead of 31; unanswered question 33 is
        // not among them.
        assertEquals("仪表盘故障灯亮", first(all));
        assertEquals(2, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());

        history.findViewById(R.id.tv_history2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second header moves the pager to index 1, which lists only the phase 1 question that
        // 4101 answered.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(history.findViewById(R.id.tv_history2).isSelected());
        ListView answering = page(pager);
        assertEquals("仪表盘故障灯亮", first(answering));
        assertEquals(1, answering.getAdapter().getCount() - answering.getHeaderViewsCount() - answering.getFooterViewsCount());
        answering.getChildAt(answering.getHeaderViewsCount()).findViewById(R.id.rl_root).performClick();
        // Tapping a row's root opens the question detail screen.
        assertEquals(QuestionDetailslActivity.class.getName(), next(history).getComponent().getClassName());

        // The fifth header lists only the phase 6 question 31.
        history.findViewById(R.id.tv_history5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView accepted = page(pager);
        assertEquals("怠速抖动", first(accepted));
        assertEquals(1, accepted.getAdapter().getCount() - accepted.getHeaderViewsCount() - accepted.getFooterViewsCount());
    }

    @Test
    public void aPhaseWithoutAnswersShowsTheHint() throws Exception {
        Activity home = ProfileTest.home(SEED, "{\"uid\":\"4101\",\"user_type\":1,\"auth_code\":11000}");
        shadowOf(home).clearNextStartedActivities();
        new LinkClickListener(home, AppRoute.MINE_ANSWERS.getUrl()).onClick(null);
        QuestionHistoryList history = Robolectric.buildActivity(QuestionHistoryList.class, next(home)).setup().get();
        // None of the seeded answers falls under the fourth tab, so its page shows the no-data
        // view once the empty reply arrives.
        history.findViewById(R.id.tv_history4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.vp_content);
        View tab = current(pager);
        Backend.await(() -> tab.findViewById(R.id.mail_no_data).getVisibility() == View.VISIBLE);
    }
}
