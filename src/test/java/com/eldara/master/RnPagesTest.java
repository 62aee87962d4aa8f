/*
 * Checks two React Native pages through what the native side hands them, the ReactRootView's
 * module name and launch properties, rather than rendered content. The first test goes from the
 * home screen to the profile, opens the speciality list with request 222 and feeds a pick back
 * through selectMultiValues on the first package. It then returns the picker's result to the
 * profile. The second opens the brand case list with brand extras, then checks that a launch with
 * no stored user shows the relogin toast and finishes.
 */
package com.eldara.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.SelectListRnActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.eldara.newmaster.rnActivity.BrandsListActivity;
import com.eldara.newmaster.rnmodle.SelectListPackager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The list picker and the brand case list, React Native pages on the stand-in (no script runs). */
@RunWith(RobolectricTestRunner.class)
public class RnPagesTest {

    static ReactRootView page(Activity activity) {
        // The React root is the first child of the first child of the content frame; any other
        // nesting throws ClassCastException.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ReactRootView) ((ViewGroup) view).getChildAt(0);
    }

    @Test
    public void specialitiesPickedOnTheListPage() {
        // The user's good_at tag id 8 reaches the page as rightArray {"8"}.
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000,\"mem\":\"奥迪\",\"good_at\":[{\"id\":8,\"tag\":\"变速箱\"}]}", "");
        home.findViewById(R.id.rl_basicUser).performClick();
        UserBasicActivity profile = Robolectric.buildActivity(UserBasicActivity.class, StartTest.next(home)).setup().get();
        profile.findViewById(R.id.rl_type).performClick();
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(222, open.requestCode);
        Activity picker = Robolectric.buildActivity(SelectListRnActivity.class, open.intent).setup().get();

        ReactRootView root = page(picker);
        assertEquals("SelectListPage", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("3", props.getString("type"));
        assertTrue(props.getBoolean("ismultSelect"));
        assertArrayEquals(new String[] {"8"}, props.getStringArray("rightArray"));

        // The page reports the user's picks to the app's native module.
        ((SelectListPackager) root.getReactInstanceManager().getPackages().get(0))
                .selectMultiValues(new String[] {"8", "9"}, new String[] {"变速箱", "电路"});
        assertTrue(picker.isFinishing());
        // The result is delivered with the Intent that opened the picker, matching request 222;
        // the profile then lists both picks, with 电路 second.
        shadowOf(profile).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ViewGroup types = profile.findViewById(R.id.ll_type);
        assertEquals(2, types.getChildCount());
        assertEquals("电路", ((TextView) types.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void brandCasesOpenForALoggedInMechanicOnly() {
        // The stored user's point 120 reaches the page's props as the int 120.
        DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000,\"point\":120}", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrandsListActivity.class)
                .putExtra("brand_id", "1").putExtra("brand_name", "奥迪");
        Activity cases = Robolectric.buildActivity(BrandsListActivity.class, open).setup().get();
        ReactRootView root = page(cases);
        assertEquals("BrandsList", root.getJSModuleName());
        assertEquals("奥迪", root.getAppProperties().getString("brand_name"));
        assertEquals(120, root.getAppProperties().getInt("point"));
        cases.onBackPressed();
        assertTrue(cases.isFinishing());

        // Clearing the stored user makes the next launch of the same Intent show the relogin toast
        // and finish straight away.
        MasterApplication.setUser(null, RuntimeEnvironment.getApplication());
        Activity refused = Robolectric.buildActivity(BrandsListActivity.class, open).setup().get();
        assertEquals("用户信息为空，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
