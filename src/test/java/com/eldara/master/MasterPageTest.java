/*
 * Checks a mechanic's homepage, opened with master_id 2001 from the home screen that PayTest.home
 * sets up with SEED. Tests poll the whole window with awaitShown, which walks the visible views
 * for a TextView with an exact text. The second test follows and then unfollows, with the fan
 * count moving from 1 to 2 and back to 1.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.ui.MasterPage;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionConsultActivity;
import com.eldara.master.ui.QuestionDetailslActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A mechanic's homepage, follow and unfollow there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MasterPageTest {

    /**
     * Mechanic 2001 owns the page, with one follower (3001), one comment and one help question he
     * answered. The txt_ask entry, open with money 20, gives the consult price.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"2001\",\"user_type\":1,\"auth_code\":11000,\"realname\":\"李师傅\",\"mem\":\"大众,丰田\",\"answer_count\":12,"
            + "\"word\":\"十年修车\",\"respond_time\":\"5分钟\",\"txt_ask\":{\"open\":1,\"money\":20}}],"
            + "\"follows\":[{\"uid\":\"3001\",\"mechanic_uid\":\"2001\"}],"
            + "\"comments\":[{\"id\":1,\"mechanic_uid\":\"2001\",\"question_id\":\"77\",\"content\":\"讲得很清楚\",\"created_at\":1700000000,"
            + "\"star\":\"5\",\"user_name\":\"张先生\",\"user_sex\":\"1\"}],"
            + "\"help_questions\":[{\"question_id\":\"7101\",\"uid\":\"3001\",\"user_name\":\"王师傅\",\"question_content\":\"刹车时方向盘抖动是什么原因\","
            + "\"add_time\":1700000000,\"answer_count\":2,\"published\":1,\"answered_by\":[\"2001\"]}],"
            + "\"config\":{\"question_hint\":\"请描述车辆的故障\",\"consult_instructions\":[\"技师24小时内回复\"]}}";

    static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, because the recursion stops there.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only an exact match counts, so 已关注 does not count as showing 关注.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void awaitShown(android.app.Activity a, String text) throws Exception {
        // Polls through Backend.await until the text is visible anywhere in the activity's window.
        Backend.await(() -> shows(a.getWindow().getDecorView(), text));
    }

    /** The mechanic 1001 taps 2001's avatar (AnswerListAdapter) and the page opens with master_id. */
    static MasterPage open() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        // The page needs master_id; 2001 is the mechanic that SEED fills in.
        MasterPage page = Robolectric.buildActivity(MasterPage.class,
                new Intent(home, MasterPage.class).putExtra("master_id", "2001")).setup().get();
        awaitShown(page, "李师傅");
        return page;
    }

    @Test
    public void homepageShowsTheMechanicHisAnswersAndComments() throws Exception {
        MasterPage page = open();
        awaitShown(page, "粉丝数：1");
        awaitShown(page, "十年修车");
        awaitShown(page, "擅长：大众,丰田");
        awaitShown(page, "12");
        // The money 20 is shown as 20.0.
        awaitShown(page, "发起咨询（20.0元/次）");

        page.findViewById(R.id.answers_btn).performClick();
        awaitShown(page, "刹车时方向盘抖动是什么原因");
        awaitShown(page, "王师傅");
        View row = HelpListsTest.find(page.getWindow().getDecorView(), "刹车时方向盘抖动是什么原因");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The loop just before climbs from the matched text to the RecyclerView's direct child,
        // which is the item view that takes the click.
        row.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionDetailslActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7101", detail.getStringExtra("id"));

        page.findViewById(R.id.comment_btn).performClick();
        awaitShown(page, "讲得很清楚");
        awaitShown(page, "张先生");

        page.findViewById(R.id.ll_master_advise).performClick();
        Intent consult = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionConsultActivity.class.getName(), consult.getComponent().getClassName());
        // The consult intent carries the price as a double, 20.0.
        assertEquals(20.0, consult.getDoubleExtra("price", 0), 0);
    }

    @Test
    public void followThenUnfollowAfterConfirming() throws Exception {
        MasterPage page = open();
        awaitShown(page, "关注");
        page.findViewById(R.id.rl_follow).performClick();
        // Following raises the fan count from 1 to 2.
        Backend.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitShown(page, "已关注");
        awaitShown(page, "粉丝数：2");

        page.findViewById(R.id.rl_follow).performClick();
        // Unfollowing asks for confirmation first, and tv_submit confirms.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> "取关注成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitShown(page, "粉丝数：1");
        // 关注 is shown again after unfollowing.
        assertTrue(shows(page.getWindow().getDecorView(), "关注"));
    }
}
