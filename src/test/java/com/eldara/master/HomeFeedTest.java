/*
 * Robolectric tests of the home feed reached through Home.start with a seeded backend, a stored
 * user and a stored config. Each test first waits until a seeded question's text appears, which
 * marks the feed as loaded, before tapping tabs, the check-in button or a grab button. SEED holds
 * three mechanics that differ by grade and auth code, the explore content (one slide, one case,
 * one ranking entry), and two questions: free question 7 and paid question 9. paidTab is shared by
 * the two grab tests and opens the paid tab as a grade 2 mechanic with a grab_alert in the config.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The home feed (banners, questions, cases, ranking; a pull down reloads it) with the paid tab's membership gate, the daily check-in and grabbing a paid question, with the auth gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * 1001 is grade 1 with the membership gate and two check-in days, 1002 is grade 2 with auth
     * code 11000, and 1003 is grade 2 with auth code 11004. MEMBER_GATE is declared below but may
     * be used here: it is named through its class, and as a compile-time constant its value is
     * inlined.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"grade\":1,\"sign_days\":2," + HomeFeedTest.MEMBER_GATE + "},"
            + "{\"uid\":\"1002\",\"user_type\":1,\"auth_code\":11000,\"grade\":2},"
            + "{\"uid\":\"1003\",\"user_type\":1,\"auth_code\":11004,\"grade\":2}],"
            + "\"explore\":{\"slides\":{\"ads\":[{\"name\":\"春季保养\",\"link\":\"qcdsmaster://case/index\",\"extra\":{\"source\":\"http://img.cdn.example/a.jpg\"}}]},"
            + "\"cases\":{\"ads\":[{\"name\":\"变速箱顿挫案例\",\"link\":\"qcdsmaster://case/index\",\"extra\":{\"source\":\"http://img.cdn.example/b.jpg\"}}]},"
            + "\"mechanic\":[{\"name\":\"张师傅\",\"count\":12,\"ico\":\"\"}],\"mechanic_url\":\"qcdsmaster://level/intro\"},"
            + "\"questions\":["
            + "{\"question_id\":\"7\",\"add_time\":1700000000,\"uid\":\"2001\",\"question_content\":\"发动机异响\",\"point\":5,\"question_consult_type\":\"free\",\"mechanic_uid\":\"0\"},"
            + "{\"question_id\":\"9\",\"add_time\":1700000200,\"uid\":\"2003\",\"question_content\":\"变速箱漏油\",\"question_consult_type\":\"paid\",\"consult_price_for_me_string\":\"¥30\",\"mechanic_uid\":\"0\"}]}";

    /**
     * Permission block for the paid tab: an alert picture and a link. Test users also carry it in
     * their own stored JSON.
     */
    static final String MEMBER_GATE = "\"grade_permissions\":{\"paid_questions\":{\"alert_info\":{\"pic\":\"http://img.cdn.example/vip.jpg\",\"url\":\"qcdsmaster://level/intro\"}}}";

    @Test
    public void mechanicBrowsesTheFeedAndOpensMore() throws Exception {
        // Second argument is the user as login stored it, third the stored config, empty here.
        QuestionActivity home = Home.start(SEED, "{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1}", "{}");
        Backend.await(() -> Home.findText(home, "发动机异响") != null);
        assertNotNull(Home.findText(home, "变速箱顿挫案例"));
        // Restarts the backend with question 8 placed first, so new text can only appear after a
        // refresh.
        BackendServer.start(SEED.replace("\"questions\":[", "\"questions\":[{\"question_id\":\"8\",\"uid\":\"2002\",\"question_content\":\"刹车异响\",\"point\":3},"));
        View feed = home.findViewById(R.id.pcf_main);
        // Down at y 100, a move to y 300 and an up together make a 200 pixel downward drag on
        // pcf_main, the pull that reloads the feed.
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
        Backend.await(() -> Home.findText(home, "刹车异响") != null);
        // The more-questions link opens QuestionNewActivity with item 0.
        home.findViewById(R.id.ll_more_ques).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(QuestionNewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(0, more.getIntExtra("item", -1));
        ((RecyclerView) home.findViewById(R.id.rv_content)).scrollToPosition(3);
        // The ranking sits below the first screen, so the list is scrolled to position 3 before
        // its mechanic's name can be found.
        Backend.await(() -> Home.findText(home, "张师傅") != null);
    }

    @Test
    public void paidQuestionsStayClosedToNonMembers() throws Exception {
        // The stored user carries MEMBER_GATE. Tapping the paid tab shows the gate dialog with its
        // ad image, and paid question 9 is never listed.
        QuestionActivity home = Home.start(SEED, "{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1," + MEMBER_GATE + "}", "{}");
        Backend.await(() -> Home.findText(home, "发动机异响") != null);
        home.findViewById(R.id.ll_pay_ques).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_ad_content));
        assertNull(Home.findText(home, "变速箱漏油"));
    }

    @Test
    public void mechanicChecksInOncePerDay() throws Exception {
        QuestionActivity home = Home.start(SEED, "{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1}", "{}");
        View banner = home.findViewById(R.id.rl_index_sign);
        TextView sign = (TextView) home.findViewById(R.id.btn_sign);
        // The check-in banner only shows once the feed data has arrived.
        Backend.await(() -> banner.getVisibility() == View.VISIBLE);
        sign.performClick();
        // After a check-in the button reads as signed and is disabled, so a second tap in the same
        // session does nothing.
        Backend.await(() -> "已签到".equals(sign.getText().toString()));
        assertFalse(sign.isEnabled());

        // A user already signed today (signed_today 1) gets no check-in banner after a fresh
        // start.
        QuestionActivity again = Home.start(SEED.replace("\"sign_days\":2", "\"sign_days\":3,\"signed_today\":1"),
                "{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1}", "{}");
        Backend.await(() -> Home.findText(again, "发动机异响") != null);
        assertEquals(View.GONE, again.findViewById(R.id.rl_index_sign).getVisibility());
    }

    /**
     * grade 2 reaches the paid tab without the gate dialog; the config's grab_alert becomes the
     * text of the grab dialog.
     */
    static QuestionActivity paidTab(String uid, int auth) throws Exception {
        QuestionActivity home = Home.start(SEED, "{\"uid\":\"" + uid + "\",\"auth_code\":" + auth + ",\"grade\":2}",
                "{\"grab_alert\":\"抢单后请及时解答\"}");
        Backend.await(() -> Home.findText(home, "发动机异响") != null);
        home.findViewById(R.id.ll_pay_ques).performClick();
        Backend.await(() -> Home.findText(home, "变速箱漏油") != null);
        return home;
    }

    @Test
    public void memberGrabsAPaidQuestionAndChats() throws Exception {
        QuestionActivity home = paidTab("1002", 11000);
        ((View) Home.findText(home, "变速箱漏油").getParent()).findViewById(R.id.tv_ask).performClick();
        // tv_ask sits in the same row as the question text, found through that text view's parent;
        // the dialog title is the config's grab_alert.
        assertEquals("抢单后请及时解答", Home.dialogText());
        // Pressing tv_cancle in this dialog goes on with the grab, after which ChatActivity
        // starts.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();
        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The grab leaves question 9 and the grabbing uid 1002 in AppState.questionAnswer.
        assertEquals("9", AppState.questionAnswer.getQuestionBean().getQuestion_id());
        assertEquals("1002", AppState.questionAnswer.getUid());
    }

    @Test
    public void rejectedMechanicCannotGrab() throws Exception {
        // Auth code 11004 gets a dialog without a submit button, and no activity starts.
        QuestionActivity home = paidTab("1003", 11004);
        ((View) Home.findText(home, "变速箱漏油").getParent()).findViewById(R.id.tv_ask).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_submit).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void bannerWithoutAnImageLeavesTheFeedUp() throws Exception {
        // Strips only the slide's image source; the feed must still load and show the case below
        // it.
        String seed = SEED.replace("\"extra\":{\"source\":\"http://img.cdn.example/a.jpg\"}", "\"extra\":{}");
        QuestionActivity home = Home.start(seed, "{\"uid\":\"1001\",\"auth_code\":11000,\"grade\":1}", "{}");
        Backend.await(() -> Home.findText(home, "发动机异响") != null);
        assertNotNull(Home.findText(home, "变速箱顿挫案例"));
    }
}
