package com.eldara.master;

import static com.eldara.master.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldara.master.ui.UserStandardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The verification standard page: no screen of the app opens it, so it starts as the host starts an activity. */
@RunWith(RobolectricTestRunner.class)
public class StandardPageTest {

    @Test
    public void showsTheStandardAndGoesBack() {
        UserStandardActivity page = Robolectric.buildActivity(UserStandardActivity.class).setup().get();
        assertEquals("认证标准", text(page, R.id.tv_title));
        page.findViewById(R.id.ll_back).performClick();
        assertTrue(page.isFinishing());
    }
}
