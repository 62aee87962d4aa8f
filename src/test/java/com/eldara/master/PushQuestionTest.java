/*
 * Drives the pushed-question popup under Robolectric. popup stores a login and the grab-alert
 * config, starts PushQuestionDialogActivity with question q7 and a status, and waits until it
 * either shows its dialog or finishes. Every test restarts the backend from the same seed, so
 * grabs and give-ups from one test do not carry into the next. The tests cover the asker's details
 * and comments, a grab that wins and one that loses, a status 0 grab routed through the start and
 * home screens, and a give-up that makes a later push of the same question close at once.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.PushQuestionDialogActivity;
import com.eldara.master.ui.QuestionActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A question the server matched to this mechanic pops up from its push: grab it, or give it up with a reason. */
@RunWith(RobolectricTestRunner.class)
public class PushQuestionTest {

    /**
     * Seed: two mechanics, the asker 6001 with car, tag and credit data, question q7 with no
     * mechanic yet (mechanic_uid "0"), and one comment on the asker from 6002.
     */
    static final String SEED = "{\"users\":["
            + "{\"uid\":\"5001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"5002\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"6001\",\"user_type\":0,\"user_name\":\"陈先生\",\"brand_name\":\"本田\",\"series_name\":\"雅阁\",\"model_year\":\"2015\","
            + "\"tags\":[\"爱车如命\"],\"credit_score\":\"98\",\"car_series_recently\":\"雅阁\"},"
            + "{\"uid\":\"6002\",\"user_type\":1,\"user_name\":\"孙师傅\"}],"
            + "\"questions\":[{\"question_id\":\"q7\",\"uid\":\"6001\",\"question_content\":\"刹车时方向盘抖\",\"series\":\"雅阁\","
            + "\"consult_price_amount\":\"20\",\"mechanic_uid\":\"0\",\"question_extra\":{\"kilometers\":\"80000\"}}],"
            + "\"comments\":[{\"to_uid\":\"6001\",\"from_uid\":\"6002\",\"star\":5,\"content\":\"车主很耐心\",\"created_at_friendly\":\"1天前\"}]}";

    /** The mechanic is logged in; the push receiver opens the popup with the pushed question's id. */
    static PushQuestionDialogActivity popup(String uid, int status) throws Exception {
        // Only uid and auth code are stored, which is all the popup's requests use here.
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        // The config's grab_alert text is what the grab confirmation shows.
        MasterApplication.setConfig(new Gson().fromJson("{\"grab_alert\":\"抢到后请在10分钟内回复车主\"}", Config.class),
                RuntimeEnvironment.getApplication());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushQuestionDialogActivity.class).putExtra("qid", "q7").putExtra("status", status);
        PushQuestionDialogActivity popup = Robolectric.buildActivity(PushQuestionDialogActivity.class, push).setup().get();
        // The popup either shows its dialog once the question has loaded or finishes when the
        // question cannot be offered, so either outcome ends the wait.
        Backend.await(() -> popup.isFinishing() || popup.findViewById(R.id.rl_dialog).getVisibility() == View.VISIBLE);
        return popup;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mechanicSeesTheAskerAndGrabsTheQuestion() throws Exception {
        Backend.start(SEED);
        PushQuestionDialogActivity popup = popup("5001", 1);
        assertEquals("刹车时方向盘抖", text(popup, R.id.tv_question_content));
        // The car line joins the model year, the literal 款, the brand and the series.
        assertEquals("2015款本田雅阁", text(popup, R.id.tv_car_detail));
        // Kilometres come from question_extra with the unit appended.
        assertEquals("80000公里", text(popup, R.id.tv_car_kilometers));

        popup.findViewById(R.id.rl_user_info).performClick();
        // Opening the asker's profile loads the comments; the wait ends when the one seeded
        // comment is listed.
        Backend.await(() -> ((android.view.ViewGroup) popup.findViewById(R.id.ll_comment_list)).getChildCount() == 1);
        // credit_score appears with its label in the fourth tag view.
        assertEquals("信誉分：98", text(popup, R.id.tv_tag4));

        popup.findViewById(R.id.iv_rob_question).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抢到后请在10分钟内回复车主", ((TextView) alert.findViewById(R.id.tv_name)).getText().toString());
        // Here tv_cancle is the button that confirms the grab.
        alert.findViewById(R.id.tv_cancle).performClick();
        Backend.await(popup::isFinishing);
        Intent chat = shadowOf(popup).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A won grab leaves the question in AppState.questionAnswer for the chat screen.
        assertEquals("q7", AppState.questionAnswer.getQuestionBean().getQuestion_id());

        // Another mechanic got the same push a moment later.
        PushQuestionDialogActivity late = popup("5002", 1);
        // The question already belongs to 5001, so 5002's grab reaches the server and loses.
        late.findViewById(R.id.iv_rob_question).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();
        Backend.await(() -> late.findViewById(R.id.rl_rob_result).getVisibility() == View.VISIBLE);
        assertEquals("很抱歉，手慢无", text(late, R.id.tv_result_title));
    }

    @Test
    public void questionWonInTheBackgroundOpensItsChatOverTheHomeScreen() throws Exception {
        Backend.start(SEED);
        // With status 0, the won grab starts AppStartActivity rather than the chat.
        PushQuestionDialogActivity popup = popup("5001", 0);
        popup.findViewById(R.id.iv_rob_question).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();
        Backend.await(popup::isFinishing);
        Activity start = Robolectric.buildActivity(AppStartActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
        QuestionActivity home = Robolectric.buildActivity(QuestionActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The home screen then opens the chat for the question held in AppState.
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("q7", AppState.questionAnswer.getQuestionBean().getQuestion_id());
    }

    @Test
    public void mechanicGivesTheQuestionUpWithAReason() throws Exception {
        Backend.start(SEED);
        PushQuestionDialogActivity popup = popup("5001", 1);
        // The back icon opens the give-up reasons instead of closing the popup.
        popup.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_common).getVisibility());
        RadioButton reason = popup.findViewById(R.id.rb_cause2);
        assertEquals("问题描述不清", reason.getText().toString());
        // Choosing a reason sends the give-up and finishes the popup.
        reason.performClick();
        Backend.await(popup::isFinishing);

        PushQuestionDialogActivity again = popup("5001", 1);
        // The same mechanic's next popup for q7 finishes at once and shows a toast.
        assertTrue(again.isFinishing());
        assertEquals("该问题已被放弃", ShadowToast.getTextOfLatestToast());
    }
}
