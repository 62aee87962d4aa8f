package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.ui.UserFavoriteActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** B11 favourite questions (the FAVORITE_MINE route): open one, ask on one, delete one; the auth and rank gates. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    static final String SEED = "{\"users\":["
            + "{\"uid\":\"4001\",\"user_type\":1,\"auth_code\":11000},{\"uid\":\"4004\",\"user_type\":1,\"auth_code\":11003}],"
            + "\"questions\":["
            + "{\"question_id\":\"q1\",\"uid\":\"4003\",\"question_content\":\"冷车启动发动机异响\",\"add_time\":1500000000,\"answer_permission\":\"1\"},"
            + "{\"question_id\":\"q2\",\"uid\":\"4003\",\"question_content\":\"悬赏：变速箱顿挫\",\"add_time\":1500000500,\"answer_permission\":\"0\"}],"
            + "\"favorites\":[{\"uid\":\"4001\",\"question_id\":\"q1\"},{\"uid\":\"4001\",\"question_id\":\"q2\"},{\"uid\":\"4004\",\"question_id\":\"q1\"}]}";

    static UserFavoriteActivity favorites(String uid, int authCode) {
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"auth_code\":" + authCode + "}", UserBean.class),
                RuntimeEnvironment.getApplication());
        MasterApplication.setConfig(new Gson().fromJson("{\"rewards_grade_limit\":\"大师榜样数量低于1个，不能解答悬赏问题\"}", Config.class),
                RuntimeEnvironment.getApplication());
        UserFavoriteActivity list = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list;
    }

    static View row(ListView rows, int i) {
        shadowOf(rows).populateItems();
        return rows.getChildAt(rows.getHeaderViewsCount() + i);
    }

    static int count(ListView rows) {
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @Test
    public void mechanicOpensAsksAndDeletesFavourites() throws Exception {
        Backend.start(SEED);
        UserFavoriteActivity list = favorites("4001", 11000);
        ListView rows = list.findViewById(R.id.listView);
        Backend.await(() -> count(rows) == 2);
        assertEquals("悬赏：变速箱顿挫", ((TextView) row(rows, 0).findViewById(R.id.tv_question)).getText().toString());

        row(rows, 1).findViewById(R.id.rl_root).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionDetailslActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("is_can_chat", false));

        // The bounty question is above this mechanic's rank: a notice instead of the chat.
        row(rows, 0).findViewById(R.id.bt_ask).performClick();
        assertEquals("大师榜样数量低于1个，不能解答悬赏问题",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_name)).getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
        row(rows, 1).findViewById(R.id.bt_ask).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        row(rows, 0).findViewById(R.id.rl_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        Backend.await(() -> count(rows) == 1);
        UserFavoriteActivity again = favorites("4001", 11000);
        ListView reloaded = again.findViewById(R.id.listView);
        Backend.await(() -> count(reloaded) == 1);
        assertEquals("冷车启动发动机异响", ((TextView) row(reloaded, 0).findViewById(R.id.tv_question)).getText().toString());
    }

    @Test
    public void mechanicUnderReviewCannotAsk() throws Exception {
        Backend.start(SEED);
        UserFavoriteActivity list = favorites("4004", 11003);
        ListView rows = list.findViewById(R.id.listView);
        Backend.await(() -> count(rows) == 1);
        row(rows, 0).findViewById(R.id.bt_ask).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
