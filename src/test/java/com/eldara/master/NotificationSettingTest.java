package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.NotificationSettingActivity;
import com.eldara.master.utils.PreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5 the order push switch: the server's value is shown, a tap changes it, a refused change is rolled back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,\"enable_notice\":1}]}";

    static NotificationSettingActivity open(String uid) {
        Backend.start(SEED);
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"" + uid + "\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
    }

    static int shown(NotificationSettingActivity screen) {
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

        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertEquals(R.drawable.switch_off, shown(again));
    }

    @Test
    public void refusedChangeIsRolledBack() throws Exception {
        NotificationSettingActivity screen = open("1009");
        screen.findViewById(R.id.iv_switch).performClick();
        assertEquals(R.drawable.switch_on, shown(screen));
        Backend.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.switch_off, shown(screen));
    }
}
