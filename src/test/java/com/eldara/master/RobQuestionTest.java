/*
 * Builds a RobQuestionFragment card from push JSON, adds it over the home screen's content, and
 * checks the card's summary, its detail view and two grabs against a seeded backend. In the seed,
 * q7 has mechanic_uid 0 while q8 already has mechanic 5002. So when 5001 grabs, q7 opens
 * ChatActivity and q8 shows the too-late notice. grab confirms the alert whose text comes from the
 * grab_alert config, then waits for the card's spinner to be gone.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.fragment.RobQuestionFragment;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.PushQuestionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A question card (RobQuestionFragment, hosted by the home screen): its detail page, a grab that wins and one too late. */
@RunWith(RobolectricTestRunner.class)
public class RobQuestionTest {

    /**
     * Payload for q7: the card shows 车型: before the series, and the content with a [图] prefix;
     * this payload has one big image.
     */
    static final String DATA = "{\"code\":0,\"result\":{\"question\":{\"question_id\":\"q7\",\"question_content\":\"刹车时方向盘抖\","
            + "\"series\":\"雅阁\",\"consult_price_amount\":\"20\",\"mechanic_uid\":\"0\",\"attachs_big\":[\"http://img/1.jpg\"]},"
            + "\"user\":{\"user_name\":\"陈先生\"},\"user_tags\":[\"爱车如命\"]}}";

    /**
     * The JSON is parsed into PushQuestionData and passed as the "data" argument. commitNow
     * attaches the fragment synchronously, so getView has a view to return.
     */
    static View card(QuestionActivity home, String data) {
        RobQuestionFragment card = new RobQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", new Gson().fromJson(data, PushQuestionData.class));
        card.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card.getView();
    }

    /** Grabs from the card, confirming the grab alert, and waits until the spinner hides. */
    static void grab(View v) throws Exception {
        v.findViewById(R.id.iv_rob_question).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抢到后请在10分钟内回复车主", ((TextView) alert.findViewById(R.id.tv_name)).getText().toString());
        alert.findViewById(R.id.tv_cancle).performClick();
        // The alert must be closed by the click before the spinner is awaited.
        assertFalse(alert.isShowing());
        Backend.await(() -> v.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    @Test
    public void mechanicOpensTheDetailAndGrabs() throws Exception {
        QuestionActivity home = Home.start("{\"users\":[{\"uid\":\"5001\",\"user_type\":1,\"auth_code\":11000},{\"uid\":\"5002\"}],"
                + "\"questions\":[{\"question_id\":\"q7\",\"mechanic_uid\":\"0\"},{\"question_id\":\"q8\",\"mechanic_uid\":\"5002\"}]}",
                "{\"uid\":\"5001\",\"auth_code\":11000}", "{\"grab_alert\":\"抢到后请在10分钟内回复车主\"}");
        View v = card(home, DATA);
        assertEquals("车型:雅阁", ((TextView) v.findViewById(R.id.tv_car_name)).getText().toString());
        assertEquals("[图]刹车时方向盘抖", ((TextView) v.findViewById(R.id.tv_question_content)).getText().toString());
        assertEquals("陈先生", ((TextView) v.findViewById(R.id.tv_username)).getText().toString());

        v.findViewById(R.id.ll_to_detail).performClick();
        // Runs any fragment transaction the click queued, so the detail text is in place before it
        // is read.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals("刹车时方向盘抖", ((TextView) v.findViewById(R.id.fl_user_info).findViewById(R.id.tv_content)).getText().toString());

        // The first to grab wins and chats with the owner.
        grab(v);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("q7", AppState.questionAnswer.getQuestionBean().getQuestion_id());

        // Another mechanic was faster on q8: the card says so.
        grab(card(home, DATA.replace("q7", "q8")));
        assertEquals("很抱歉，手慢无", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_info)).getText().toString());
        // The lost grab starts no chat.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
