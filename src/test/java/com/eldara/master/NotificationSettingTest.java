/*
 * Tests the order-push switch screen reached from the home screen through the PUSH_SETTING route
 * link. The switch state is read from the drawable resource its ImageView was created from. For
 * seeded user 1001, whose enable_notice is 1, the switch starts on; a tap turns it off, stores
 * enable_notice 0 in preferences and keeps that on a newly built screen. For uid 1009, which is
 * not in the seed, the tap flips the switch at once, and the failure that follows sets it back.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.ui.NotificationSettingActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.utils.PreferenceUtils;
import com.eldara.newmaster.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order push switch: the server's value is shown, a tap changes it, a refused change is rolled back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,\"enable_notice\":1}]}";

    /** From the home screen the mechanic follows the push-settings link. */
    static NotificationSettingActivity open(String uid) {
        QuestionActivity home = ProfileTest.home(SEED, "{\"uid\":\"" + uid + "\",\"user_type\":1,\"auth_code\":11000}");
        // Earlier started intents are cleared so that the next started intent is the one the link
        // produced.
        shadowOf(home).clearNextStartedActivities();
        new LinkClickListener(home, AppRoute.PUSH_SETTING.getUrl()).onClick(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();
    }

    static int shown(NotificationSettingActivity screen) {
        // getCreatedFromResId gives the drawable's resource id, which is compared with switch_on
        // and switch_off.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mechanicTurnsOrderPushOff() throws Exception {
        NotificationSettingActivity screen = open("1001");
        Backend.await(() -> shown(screen) == R.drawable.switch_on);
        screen.findViewById(R.id.iv_switch).performClick();
        Backend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.switch_off, shown(screen));
        assertEquals(0, PreferenceUtils.getInt(screen, "enable_notice", -1));

        // The screen is built here without the link's intent, and it still shows off, so the
        // change outlives the first screen.
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertEquals(R.drawable.switch_off, shown(again));
    }

    @Test
    public void refusedChangeIsRolledBack() throws Exception {
        NotificationSettingActivity screen = open("1009");
        screen.findViewById(R.id.iv_switch).performClick();
        // The switch shows the new state as soon as it is tapped, before the server answers.
        assertEquals(R.drawable.switch_on, shown(screen));
        Backend.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, the switch returns to off.
        assertEquals(R.drawable.switch_off, shown(screen));
    }
}
