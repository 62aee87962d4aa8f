package com.eldara.master;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.time.WheelView;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile's start date, picked on the year, month and day wheels. */
@RunWith(RobolectricTestRunner.class)
public class DateWheelTest {

    /** A mechanic who logged in earlier starts the app and lands on the home screen. */
    static QuestionActivity home(String user, String more) {
        Backend.start("{\"users\":[" + user + "]" + more + "}");
        MasterApplication.setUser(new Gson().fromJson(user, UserBean.class), RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        return Robolectric.buildActivity(QuestionActivity.class, StartTest.next(start)).setup().get();
    }

    /** Drags the wheel by whole rows: positive rows move to later items. */
    static void drag(WheelView wheel, int rows) {
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics());
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The basic-info screen, opened from home, of a mechanic who started work on 2012-02-15 (noon UTC). */
    static Activity profileStartedOn20120215() {
        QuestionActivity home = home("{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,"
                + "\"start_time\":\"1329307200\"}", "");
        home.findViewById(R.id.rl_basicUser).performClick();
        Activity profile = Robolectric.buildActivity(UserBasicActivity.class, StartTest.next(home)).setup().get();
        return profile;
    }

    @Test
    public void mechanicMovesTheStartDateOnTheWheels() {
        Activity profile = profileStartedOn20120215();
        TextView date = profile.findViewById(R.id.tv_time);
        assertEquals("2012-02-15", date.getText().toString());

        profile.findViewById(R.id.rl_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back one year to 2011, on to April: the day wheel is rebuilt for April and keeps the 15th.
        drag(dialog.findViewById(R.id.year), -1);
        drag(dialog.findViewById(R.id.month), 2);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("2011-04-15", date.getText().toString());

        // February of a common year has 28 days: the 31st picked in January is gone.
        profile.findViewById(R.id.rl_time).performClick();
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.month), -3);
        drag(dialog.findViewById(R.id.day), 30);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("2011-01-31", date.getText().toString());
        profile.findViewById(R.id.rl_time).performClick();
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.month), 1);
        drag(dialog.findViewById(R.id.day), 30);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("2011-02-28", date.getText().toString());
    }

    @Test
    public void dayPickedFirstStaysWhenTheMonthChanges() {
        Activity profile = profileStartedOn20120215();
        TextView date = profile.findViewById(R.id.tv_time);

        // The 20th first, then on to March: the day wheel keeps the 20th.
        profile.findViewById(R.id.rl_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.day), 5);
        drag(dialog.findViewById(R.id.month), 1);
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("2012-03-20", date.getText().toString());
    }
}
