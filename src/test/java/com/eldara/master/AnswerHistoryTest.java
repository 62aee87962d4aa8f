package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.QuestionHistoryList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B13 the mechanic's answers by phase (the MINE_ANSWERS route): one tab per phase. */
@RunWith(RobolectricTestRunner.class)
public class AnswerHistoryTest {

    static final String SEED = QuestionListTest.SEED.replace("\"answer_phase\":3", "\"answer_phase\":5");

    static ListView page(QuestionHistoryList history, int index) {
        Fragment page = history.getSupportFragmentManager().getFragments().get(index);
        return page.getView().findViewById(R.id.listView);
    }

    static String firstQuestion(ListView rows) {
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_question)).getText().toString();
    }

    @Test
    public void mechanicSwitchesBetweenPhases() throws Exception {
        Backend.start(SEED);
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"4002\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        QuestionHistoryList history = Robolectric.buildActivity(QuestionHistoryList.class).setup().get();
        assertEquals("答题量", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        ListView first = page(history, 0);
        Backend.await(() -> first.getAdapter().getCount() > first.getHeaderViewsCount() + first.getFooterViewsCount());
        assertEquals("冷车启动发动机异响", firstQuestion(first));
        assertEquals("立即查看", ((TextView) first.getChildAt(first.getHeaderViewsCount()).findViewById(R.id.bt_ask)).getText().toString());

        history.findViewById(R.id.tv_history2).performClick();
        assertEquals(1, ((ViewPager) history.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(history.findViewById(R.id.tv_history2).isSelected());
        ListView second = page(history, 1);
        Backend.await(() -> second.getAdapter().getCount() > second.getHeaderViewsCount() + second.getFooterViewsCount());
        assertEquals("空调不制冷", firstQuestion(second));
        assertEquals("立即回答", ((TextView) second.getChildAt(second.getHeaderViewsCount()).findViewById(R.id.bt_ask)).getText().toString());

        second.getChildAt(second.getHeaderViewsCount()).findViewById(R.id.rl_root).performClick();
        assertEquals("q2", ((QuestionBean) shadowOf(history).getNextStartedActivity().getSerializableExtra("questionBean")).getQuestion_id());
    }
}
