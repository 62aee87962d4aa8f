/*
 * Robolectric tests for two React Native screens opened from the home screen: the help zone page
 * and the followed-mechanics page. rnView searches a window's view tree for the ReactRootView.
 * module takes the first package registered with that root's instance manager and casts it to
 * RNResultPackager, so a test can call the native module the way the page's script would. The
 * unfollow test calls cancelFollow twice for the same mechanic and expects success the first time
 * and a not-following toast the second.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.ui.QuestionActivity;
import com.eldara.newmaster.rnActivity.FollowMechanicActivity;
import com.eldara.newmaster.rnActivity.MasterHuZhuActivity;
import com.eldara.newmaster.rnmodle.RNResultPackager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The help zone on React Native, unfollow from the followed-mechanics page. */
@RunWith(RobolectricTestRunner.class)
public class HelpZoneTest {

    /**
     * Mechanic 1001 is the logged-in user (the page's uid property is checked against it), and the
     * single follow row links 1001 to 2001, the mechanic the unfollow test removes.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000},"
            + "{\"uid\":\"2001\",\"user_type\":1,\"auth_code\":11000,\"realname\":\"李师傅\"}],"
            + "\"follows\":[{\"uid\":\"1001\",\"mechanic_uid\":\"2001\"}]}";

    /**
     * Depth-first, parent before children. It returns the view itself when it is a ReactRootView,
     * otherwise the first match among the children in index order.
     */
    static ReactRootView rnView(View view) {
        if (view instanceof ReactRootView) return (ReactRootView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReactRootView found = rnView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // No ReactRootView anywhere under the view; module() would then fail with a
        // NullPointerException at getReactInstanceManager.
        return null;
    }

    /** The app's native module that the page's script calls. */
    static RNResultPackager module(Activity page) {
        // Index 0 assumes the app's own package is registered first; any other first package makes
        // this cast throw ClassCastException.
        return (RNResultPackager) rnView(page.getWindow().getDecorView()).getReactInstanceManager().getPackages().get(0);
    }

    @Test
    public void helpZoneOpensOnReactNative() {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        MasterHuZhuActivity help = Robolectric.buildActivity(MasterHuZhuActivity.class, new Intent(home, MasterHuZhuActivity.class)).setup().get();
        ReactRootView view = rnView(help.getWindow().getDecorView());
        // The JS module name tells which script component the activity mounted.
        assertEquals("MasterQuestion", view.getJSModuleName());
        assertSame(help, module(help).getActivity());
        // The page is reloaded before going back, and it must still finish when back is pressed.
        help.reload();
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void scriptUnfollowsAMechanicAfterConfirming() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        FollowMechanicActivity page = Robolectric.buildActivity(FollowMechanicActivity.class, new Intent(home, FollowMechanicActivity.class)).setup().get();
        ReactRootView view = rnView(page.getWindow().getDecorView());
        assertEquals("FollowMechanic", view.getJSModuleName());
        // The uid handed to the script as an app property comes from the stored user, 1001.
        assertEquals("1001", view.getAppProperties().getString("uid"));
        // Called as the script would; it shows a confirmation dialog rather than unfollowing at
        // once.
        module(page).cancelFollow("2001");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消", ((TextView) confirm.findViewById(R.id.tip_content)).getText().toString());
        // Only the dialog's submit button sends the unfollow request.
        confirm.findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> "取关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // The follow row from SEED was removed by the first call, so this repeat expects the
        // not-following toast.
        module(page).cancelFollow("2001");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> "您未关注该技师".equals(ShadowToast.getTextOfLatestToast()));
    }
}
