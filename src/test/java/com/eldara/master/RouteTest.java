/*
 * Feeds each AppRoute URL to a LinkClickListener on a logged-in home screen and checks which
 * screen the started Intent names. click builds the listener with the home screen and URL, calls
 * onClick, and returns what PapersTest.next reads from the home screen; it is null when nothing
 * started. Beyond the table, the test checks one extra each for two routes, that two routes start
 * nothing, and where REDIRECT_TO, plain http and https links lead.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.ui.BugCoupleBackActivity;
import com.eldara.master.ui.CarCaseActivity;
import com.eldara.master.ui.ChatCommonActivity;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.ContactServiceActivity;
import com.eldara.master.ui.FoundWebViewActivity;
import com.eldara.master.ui.InviteFriendActivity;
import com.eldara.master.ui.MasterPage;
import com.eldara.master.ui.MineOrderNewActivity;
import com.eldara.master.ui.NotificationSettingActivity;
import com.eldara.master.ui.OrderApplyActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionHistoryList;
import com.eldara.master.ui.QuestionListActivity;
import com.eldara.master.ui.RechargeActivity;
import com.eldara.master.ui.SysSettingActivity;
import com.eldara.master.ui.UserBankActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.eldara.master.ui.UserFavoriteActivity;
import com.eldara.master.ui.WebViewActivity;
import com.eldara.newmaster.AppRoute;
import com.eldara.newmaster.rnActivity.FollowMechanicActivity;
import com.eldara.newmaster.rnActivity.MasterHuZhuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** Deep links: each app route of a clicked link opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    static QuestionActivity home() {
        // The backend is seeded with ProfileTest.USER alone, and the same user is logged in.
        return ProfileTest.home("{\"users\":[" + ProfileTest.USER + "]}", ProfileTest.USER);
    }

    static Intent click(QuestionActivity home, String url) {
        // onClick gets a null view, so the listener must act on its URL alone.
        new LinkClickListener(home, url).onClick(null);
        return next(home);
    }

    @Test
    public void eachRouteOpensItsScreen() {
        QuestionActivity home = home();
        // A LinkedHashMap keeps the listed order for the checks. Several routes share a screen:
        // four open WebViewActivity and two open MasterHuZhuActivity.
        Map<AppRoute, Class<?>> screens = new LinkedHashMap<>();
        screens.put(AppRoute.VERIFY_INDEX, CompleteActivity.class);
        screens.put(AppRoute.ACCOUNT_LOG, WebViewActivity.class);
        screens.put(AppRoute.FAVORITE_MINE, UserFavoriteActivity.class);
        screens.put(AppRoute.LEVEL_INTRO, WebViewActivity.class);
        screens.put(AppRoute.ANSWER_README, WebViewActivity.class);
        screens.put(AppRoute.INVITE_FRIENDS, InviteFriendActivity.class);
        screens.put(AppRoute.CONTACT_US, ContactServiceActivity.class);
        screens.put(AppRoute.SETTINGS, SysSettingActivity.class);
        screens.put(AppRoute.ABOUT_US, WebViewActivity.class);
        screens.put(AppRoute.MINE_USERICON, MasterPage.class);
        screens.put(AppRoute.MINE_BASEINFO, UserBasicActivity.class);
        screens.put(AppRoute.MINE_QUESTION, MasterHuZhuActivity.class);
        screens.put(AppRoute.MINE_ANSWERS, QuestionHistoryList.class);
        screens.put(AppRoute.MINE_BEANACCEPT, QuestionListActivity.class);
        screens.put(AppRoute.MINE_MONEY, UserBankActivity.class);
        screens.put(AppRoute.ORDER_MINE, MineOrderNewActivity.class);
        screens.put(AppRoute.MECHANIC_FOLLOWING, FollowMechanicActivity.class);
        screens.put(AppRoute.FEEDBACK_BUG, BugCoupleBackActivity.class);
        screens.put(AppRoute.BRANDS_CASE, CarCaseActivity.class);
        screens.put(AppRoute.MASTER_HELP, MasterHuZhuActivity.class);
        screens.put(AppRoute.PUSH_SETTING, NotificationSettingActivity.class);
        screens.put(AppRoute.MECHANIC_SERVICES, OrderApplyActivity.class);
        screens.put(AppRoute.MECHANIC_BOND, RechargeActivity.class);
        screens.put(AppRoute.PHRASE, ChatCommonActivity.class);
        for (Map.Entry<AppRoute, Class<?>> e : screens.entrySet()) {
            // The route name is the assert message, so a failure names the route that went wrong.
            assertEquals(e.getKey().name(), e.getValue().getName(), click(home, e.getKey().getUrl()).getComponent().getClassName());
        }
        assertEquals("1001", click(home, AppRoute.MINE_USERICON.getUrl()).getStringExtra("master_id"));
        assertEquals("1", click(home, AppRoute.MINE_BEANACCEPT.getUrl()).getStringExtra("mbflag"));
        // These two routes start no screen, so next returns null.
        assertNull(click(home, AppRoute.VERIFY_INTRO.getUrl()));
        assertNull(click(home, AppRoute.FOLLOW_CASE.getUrl()));

        // A REDIRECT_TO prefix followed by a URL opens FoundWebViewActivity with the bare URL as
        // "url". The same http URL given directly opens it too, while an https URL opens
        // WebViewActivity.
        Intent redirect = click(home, AppRoute.REDIRECT_TO + "http://s.app.example/a?b=1");
        assertEquals(FoundWebViewActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals("http://s.app.example/a?b=1", redirect.getStringExtra("url"));
        assertEquals(FoundWebViewActivity.class.getName(), click(home, "http://s.app.example/a?b=1").getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), click(home, "https://s.app.example/a").getComponent().getClassName());
    }
}
