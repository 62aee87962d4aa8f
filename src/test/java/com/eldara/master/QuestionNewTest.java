/*
 * Checks the all-questions screen reached from the home feed's more button, using the home feed
 * test's seed. allQuestions starts the home screen for the given user, waits for a known question
 * to load, taps more, and waits again on the new screen. One test uses a grade 2 user, who can
 * open the paid tab. The other uses a grade 1 user with the member gate, for whom the paid tab
 * shows a dialog and the screen stays on the common tab.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** All common or paid questions, reached from the home feed's "more", with the paid tab's membership gate. */
@RunWith(RobolectricTestRunner.class)
public class QuestionNewTest {

    static QuestionNewActivity allQuestions(String user) throws Exception {
        QuestionActivity home = Home.start(HomeFeedTest.SEED, user, "{}");
        // Waiting for a known question before tapping more ensures the feed has finished loading.
        Backend.await(() -> Home.findText(home, "发动机异响") != null);
        home.findViewById(R.id.ll_more_ques).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        QuestionNewActivity all = Robolectric.buildActivity(QuestionNewActivity.class, more).setup().get();
        Backend.await(() -> Home.findText(all, "发动机异响") != null);
        return all;
    }

    @Test
    public void memberBrowsesPaidQuestionsAndAnswersACommonOne() throws Exception {
        QuestionNewActivity all = allQuestions("{\"uid\":\"1002\",\"auth_code\":11000,\"grade\":2}");
        ((View) Home.findText(all, "发动机异响").getParent()).findViewById(R.id.bt_ask).performClick();
        // The answer button is found in the same row as the question text, via the text view's
        // parent, and its click opens the chat.
        assertEquals(ChatActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        // Before the chat opens, answering fills AppState.questionAnswer with question 7.
        assertEquals("7", AppState.questionAnswer.getQuestionBean().getQuestion_id());

        tapTab(all, R.id.rl_pay_question);
        assertEquals(1, ((ViewPager) all.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(all.findViewById(R.id.tv_title_pay).isSelected());
        assertTrue(Home.findText(all, "变速箱漏油") != null);
    }

    @Test
    public void paidTabStaysClosedToNonMembers() throws Exception {
        QuestionNewActivity all = allQuestions("{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1," + HomeFeedTest.MEMBER_GATE + "}");
        tapTab(all, R.id.rl_pay_question);
        // For this user the paid tab click shows a dialog holding an image view instead of
        // switching pages.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_ad_content));
        assertEquals(0, ((ViewPager) all.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(all.findViewById(R.id.tv_title_common).isSelected());
    }

    /** A tab click through the ButterKnife binding, which takes clicks again only once the main looper has run. */
    static void tapTab(QuestionNewActivity all, int id) {
        all.findViewById(id).performClick();
        // Idling after every click keeps the next tab click from being ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
