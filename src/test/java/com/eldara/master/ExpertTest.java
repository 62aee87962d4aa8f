/*
 * Exercises the expert tab for a user whose is_expert is 1. Both tests dismiss the alert shown on
 * entering the tab and then tap switch_state_btn. They wait until the empty text changes from the
 * offline message to the online one. The second test also delivers an IM command message carrying
 * question 601 and waits for its card. It then taps rush and checks that a ChatActivity started
 * with is_expert and that AppState.questionAnswer holds the question and the asker's name.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldara.master.ui.ChatActivity;
import com.eldara.master.widget.CardView;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;

import java.time.Duration;

/** The expert tab: going online for rush questions, and rushing one that arrives through IM (the home screen logged in to it). */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

    @Test
    public void expertGoesOnline() throws Exception {
        QuestionActivity home = Home.start("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"is_expert\":1}]}",
                "{\"uid\":\"1001\",\"auth_code\":11000,\"is_expert\":1}", "{}");
        home.findViewById(R.id.tv_tab_expert).performClick();
        TextView empty = (TextView) home.findViewById(R.id.expert_empty_text);
        assertEquals(home.getString(R.string.exportFragment_offline_expty), empty.getText().toString());
        // The tab shows an alert on entry, and it must be dismissed before the switch can be
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        home.findViewById(R.id.switch_state_btn).performClick();
        Backend.await(() -> home.getString(R.string.exportFragment_expty).equals(empty.getText().toString()));
    }

    @Test
    public void onlineExpertRushesQuestionFromIm() throws Exception {
        QuestionActivity home = Home.start("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"is_expert\":1},"
                        + "{\"uid\":\"2001\",\"user_type\":0,\"user_name\":\"车主小李\"}],"
                        + "\"questions\":[{\"question_id\":\"601\",\"uid\":\"2001\",\"question_content\":\"冷车启动抖动\"}]}",
                "{\"uid\":\"1001\",\"auth_code\":11000,\"is_expert\":1,\"token\":\"t-1001\"}", "{}");
        home.findViewById(R.id.tv_tab_expert).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        home.findViewById(R.id.switch_state_btn).performClick();
        TextView empty = (TextView) home.findViewById(R.id.expert_empty_text);
        Backend.await(() -> home.getString(R.string.exportFragment_expty).equals(empty.getText().toString()));

        // Points PushTest at the application, so the later peek and nextOf read activities started
        // on it.
        PushTest.app = RuntimeEnvironment.getApplication();
        CommandNotificationMessage expertQuestion = new CommandNotificationMessage("expert", "{\"type\":1101,\"question_id\":\"601\","
                + "\"sender_uid\":\"2001\",\"sender_uname\":\"车主小李\",\"car_name\":\"大众朗逸\",\"question_dec\":\"发动机\","
                + "\"question_content\":\"冷车启动抖动\",\"question_position\":\"北京\",\"question_second\":30}");
        // Robolectric plays an animation through in one idle; held frames keep the card's countdown running.
        ShadowChoreographer.setPaused(true);
        // The message is delivered to uid 1001, the logged-in user, and the await repeats until
        // deliver returns true.
        Backend.await(() -> RongIMClient.deliver("1001", expertQuestion));
        CardView cards = home.findViewById(R.id.cv_expert);
        Backend.await(() -> Home.findText(cards, "冷车启动抖动") != null);
        assertNotNull(Home.findText(cards, "大众朗逸"));

        while (shadowOf(PushTest.app).getNextStartedActivity() != null) ;
        // The loop above empties the activities started so far, so the first one seen after the
        // rush comes from the rush.
        home.findViewById(R.id.race_btn).performClick();
        ShadowChoreographer.setPaused(false);
        // The rush is answered only once the clock moves on, so the wait advances it.
        Backend.await(() -> {
            // Each retry moves the main looper one second forward and only peeks, leaving the
            // started intent queued for nextOf.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(PushTest.app).peekNextStartedActivity() != null;
        });
        Intent chat = PushTest.nextOf(ChatActivity.class);
        assertTrue(chat.getBooleanExtra("is_expert", false));
        // 601 is the question id carried both by the seeded question and by the delivered message.
        assertEquals("601", AppState.questionAnswer.getQuestionBean().getQuestion_id());
        assertEquals("车主小李", AppState.questionAnswer.getQuestionBean().getUser_name());
    }
}
