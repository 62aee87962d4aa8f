/*
 * Drives a mechanic's sign-up end to end under Robolectric, with the backend seeded from SEED and
 * the phone placed in Chengdu before each test. The helpers chain the launcher, the main screen,
 * step one (phone, SMS code, invite code, agreement) and step two (title, city and brand pickers)
 * up to the register button. Each screen is built from the Intent the previous one started, so the
 * helpers must run in order, and registered() builds on openStepOne and passStepOne. The tests
 * check what step one refuses, what step two saves to the stored user and the login cookie, and
 * where the success screen's buttons lead.
 */
package com.eldara.master;

import static com.eldara.master.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.MainActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.RegisterActivity;
import com.eldara.master.ui.RegisterOneActivity;
import com.eldara.master.ui.RegisterTwoActivity;
import com.eldara.master.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Registration with the title, city and brand pickers, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The phone that signs up: it is not among SEED's users, and it is the only key in sms_codes,
     * so only this number has the code 654321.
     */
    static final String PHONE = "13700000003";
    /**
     * User 13800000001 has user_type 1 and 13900000002 has user_type 0, and step one refuses them
     * with different toasts. The four brands are listed in id order here, yet the picker shows the
     * two B brands as 奔驰 before 宝马. text2 carries <highlight> tags, which the success screen
     * drops, so it shows 认证立得¥10现金.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"invite_code\":\"W1001\"},"
            + "{\"uid\":\"2001\",\"phone\":\"13900000002\",\"user_type\":0}],\"sms_codes\":{\"" + PHONE + "\":\"654321\"},"
            + "\"cities\":[{\"cid\":\"110100\",\"name\":\"北京\",\"letter\":\"B\",\"lng\":116.4,\"lat\":39.9},"
            + "{\"cid\":\"510100\",\"name\":\"成都\",\"letter\":\"C\",\"lng\":104.07,\"lat\":30.57},"
            + "{\"cid\":\"310100\",\"name\":\"上海\",\"letter\":\"S\",\"lng\":121.47,\"lat\":31.23}],"
            + "\"brands\":[{\"id\":\"1\",\"name\":\"奥迪\",\"letter\":\"A\",\"logo\":\"\"},{\"id\":\"2\",\"name\":\"宝马\",\"letter\":\"B\",\"logo\":\"\"},"
            + "{\"id\":\"3\",\"name\":\"奔驰\",\"letter\":\"B\",\"logo\":\"\"},{\"id\":\"4\",\"name\":\"大众\",\"letter\":\"D\",\"logo\":\"\"}],"
            + "\"config\":{\"register_bottom\":[\"客服QQ群：100000001\",\"客服电话：400-000-0000\"],\"words\":{\"register_success\":"
            + "{\"text1\":\"恭喜您，注册成功！\",\"text2\":\"认证立得<highlight>¥10现金</highlight>\"}}}}";

    /**
     * Reseeds the backend and resets the location before every test, so the tests do not depend on
     * each other's registrations.
     */
    @Before
    public void setUp() {
        Backend.start(SEED);
        // The phone is in Chengdu: the location service's fix, and the place an earlier run saved.
        BDLocation.set("成都", 30.57, 104.07);
        // The argument orders differ: BDLocation.set takes 30.57 then 104.07, and saveLocation
        // takes "104.07" then "30.57" as strings. Both match Chengdu's seeded lng 104.07 and lat
        // 30.57.
        MasterApplication.saveLocation("104.07", "30.57", RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Casts to TextView, which also covers EditText and Button; any other view type throws
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * performClick runs the click listener on the calling thread before returning.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a matching toast that a newer one has replaced does
     * not satisfy the wait; if the latest already matches, the wait ends at once.
     */
    static void awaitToast(String text) throws Exception {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Launcher -> MainActivity -> register, once the bottom texts from the config are shown. */
    static RegisterOneActivity openStepOne() throws Exception {
        // setup() takes the launcher through its lifecycle; next(start) is the Intent it started,
        // and that Intent builds MainActivity.
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(start)).setup().get();
        click(main, R.id.tv_register);
        RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class, next(main)).setup().get();
        // tv_qq shows the second register_bottom line from the config, so non-empty text means the
        // config has arrived before the tests read either line.
        Backend.await(() -> text(one, R.id.tv_qq).length() > 0);
        return one;
    }

    /**
     * Fills step one with PHONE, the seeded code 654321 and the given invite code, ticks the
     * agreement and presses next. It returns the Intent step one started, which is step two in the
     * tests shown.
     */
    static Intent passStepOne(RegisterOneActivity one, String invite) throws Exception {
        type(one, R.id.et_tel, PHONE);
        click(one, R.id.tv_getcode);
        // The get-code label ending in "S" is taken as the running countdown after a successful
        // code request; cancelling timerTask stops its later ticks.
        Backend.await(() -> text(one, R.id.tv_getcode).endsWith("S"));
        one.timerTask.cancel();
        type(one, R.id.et_code, "654321");
        type(one, R.id.et_inviteCode, invite);
        ((CheckBox) one.findViewById(R.id.cb_agree)).setChecked(true);
        click(one, R.id.rl_next);
        // A one-slot array lets the lambda store the Intent, because a lambda can only capture
        // effectively final locals; the wait ends once next(one) gives a non-null Intent.
        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = next(one)) != null);
        return started[0];
    }

    /** Clicks the view that opens a picker for a result and returns the picker on screen. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from, int id, int requestCode) throws Exception {
        click(from, id);
        // The recorded start is checked against the expected request code, so a view that opens
        // the wrong picker fails here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        next(from);
        // The picker class is loaded by name from the Intent's component, so one helper builds any
        // picker; this unchecked cast is why the method suppresses the warning.
        Class<Activity> cls = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /**
     * Delivers the picker's result to the screen that opened it, as Android does on return.
     * receiveResult matches the request by the picker's own starting Intent. The picker must
     * already be finishing, so a picker that never called finish fails the assert.
     */
    static void answer(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The names the list shows on screen. */
    static List<String> rows(ListView list) {
        // Idling the main looper lets posted adapter changes lay out rows first. Only laid-out
        // children are read, so rows below the visible area are left out.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Steps 1 and 2 with the pickers, up to the register button; returns step 2, which has started the next screen. */
    static RegisterTwoActivity registered() throws Exception {
        // W1001 is the invite_code of seeded user 1001.
        Intent intent = passStepOne(openStepOne(), "W1001");
        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, intent).setup().get();
        // The city field showing 成都 shows that step two has read the saved location before any
        // picker opens.
        Backend.await(() -> "成都".equals(text(two, R.id.tv_city)));

        // The title picker must open with request code 12; row 0 is picked, and the tests later
        // read it as 机修技师.
        Activity titles = open(two, R.id.rl_title_btn, 12);
        ((ListView) titles.findViewById(R.id.lv_title)).performItemClick(null, 0, 0);
        answer(two, titles);

        Activity cities = open(two, R.id.tv_city, 101);
        ListView cityList = cities.findViewById(R.id.listView);
        // The adapter is set only once the city list has loaded, so rows are not read before then.
        Backend.await(() -> cityList.getAdapter() != null);
        // The location permission is asked for while the list loads; granted, the located city fills row 1.
        ShadowActivity.IntentForResult ask = shadowOf(cities).getNextStartedActivityForResult();
        assertEquals(122, ask.requestCode);
        next(cities);
        // The permission is granted in the shadow before RESULT_OK for request 122 is delivered,
        // which gives the picker the same state a granted system prompt would leave.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(cities).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Backend.await(() -> rows(cityList).contains("当前城市\t：成都"));
        // Row order: the no-address row, the located city, then the three seeded cities in SEED
        // order.
        assertEquals(Arrays.asList("不选择地址", "当前城市\t：成都", "北京", "成都", "上海"), rows(cityList));
        // Child 4 is 上海, so step two ends with 上海 rather than the located 成都; the click goes to
        // the row's tv_name, not to the list item.
        cityList.getChildAt(4).findViewById(R.id.tv_name).performClick();
        answer(two, cities);

        Activity brands = open(two, R.id.rl_mem, 102);
        ListView brandList = brands.findViewById(R.id.listView);
        Backend.await(() -> brandList.getAdapter() != null);
        assertEquals(Arrays.asList("奥迪", "奔驰", "宝马", "大众"), rows(brandList));
        // Four clicks in row order: the fourth, on 大众, runs into the three-brand limit and shows
        // the toast, so 奥迪, 奔驰 and 宝马 stay picked.
        for (int i = 0; i < 4; i++) brandList.performItemClick(null, i, i);
        assertEquals("最多选择三个品牌", ShadowToast.getTextOfLatestToast());
        click(brands, R.id.tv_submit);
        answer(two, brands);

        click(two, R.id.rl_register);
        // Step two finishing is what marks the registration as done.
        Backend.await(two::isFinishing);
        return two;
    }

    @Test
    public void stepOneVerifiesThePhone() throws Exception {
        RegisterOneActivity one = openStepOne();
        assertEquals("客服QQ群：100000001", text(one, R.id.tv_qq1));
        assertEquals("客服电话：400-000-0000", text(one, R.id.tv_qq));
        click(one, R.id.ll_read);
        Intent agreement = next(one);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/web/xieyi/"));

        Intent two = passStepOne(one, "W1001");
        assertEquals(RegisterTwoActivity.class.getName(), two.getComponent().getClassName());
        assertEquals(PHONE, two.getStringExtra("phone"));
        assertEquals("W1001", two.getStringExtra("inviteCode"));
    }

    @Test
    public void stepOneRefusesKnownPhonesAnUntickedAgreementAndWrongCodes() throws Exception {
        RegisterOneActivity one = openStepOne();
        type(one, R.id.et_tel, "13800000001");
        click(one, R.id.tv_getcode);
        awaitToast("手机号已被注册");
        type(one, R.id.et_tel, "13900000002");
        click(one, R.id.tv_getcode);
        awaitToast("此手机号已是车主，无法注册");

        type(one, R.id.et_tel, PHONE);
        click(one, R.id.tv_getcode);
        Backend.await(() -> text(one, R.id.tv_getcode).endsWith("S"));
        one.timerTask.cancel();
        type(one, R.id.et_code, "654321");
        click(one, R.id.rl_next);
        assertEquals("请认真阅读修车助手协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) one.findViewById(R.id.cb_agree)).setChecked(true);
        type(one, R.id.et_code, "111111");
        click(one, R.id.rl_next);
        awaitToast("验证码错误");
        // Nothing was started, so step two never opened after the refusals.
        assertNull(next(one));
    }

    @Test
    public void stepTwoPicksTitleCityAndBrandsThenRegisters() throws Exception {
        RegisterTwoActivity two = registered();
        assertEquals("机修技师", text(two, R.id.tv_title_info));
        assertEquals("上海", text(two, R.id.tv_city));
        LinearLayout brands = two.findViewById(R.id.ll_mem);
        assertEquals(3, brands.getChildCount());
        // The three brand rows keep pick order, so child 2 is 宝马.
        assertEquals("宝马", ((TextView) brands.getChildAt(2).findViewById(R.id.tv_brand)).getText().toString());

        assertEquals(RegisterActivity.class.getName(), next(two).getComponent().getClassName());
        assertTrue(two.isFinishing());
        UserBean user = MasterApplication.getUser(two);
        // The backend gives the new user uid 2002. mem joins the picked brand names with commas in
        // pick order.
        assertEquals("2002", user.getUid());
        assertEquals("机修技师", user.getTitle());
        assertEquals("上海", user.getCity());
        assertEquals("奥迪,奔驰,宝马", user.getMem());
        // The cached login_auth value is the token in cookie form, "login_auth=" followed by the
        // token.
        assertEquals("login_auth=" + user.getToken(), CacheUtils.getValue(two, "login_auth", ""));
    }

    @Test
    public void registeredMechanicCompletesPapersOrLooksAround() throws Exception {
        RegisterTwoActivity two = registered();
        RegisterActivity done = Robolectric.buildActivity(RegisterActivity.class, next(two)).setup().get();
        assertEquals("恭喜您，注册成功！", text(done, R.id.tv_supplement));
        // The <highlight> tags from text2 are not part of the shown text.
        assertEquals("认证立得¥10现金", text(done, R.id.tv_skip_hint));
        click(done, R.id.tv_complete);
        Intent complete = next(done);
        assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
        // "from" is true when CompleteActivity is opened from this screen.
        assertTrue(complete.getBooleanExtra("from", false));
        click(done, R.id.tv_look);
        assertEquals(QuestionActivity.class.getName(), next(done).getComponent().getClassName());
        // Looking around opens QuestionActivity and closes the success screen; completing the
        // papers does not close it.
        assertTrue(done.isFinishing());
    }

    @Test
    public void aVolumeKeyOnTheRegisteredScreenLeavesTheAppRunning() {
        // Built with no Intent, so the screen gets no extras.
        RegisterActivity done = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // onKeyDown is called directly rather than dispatched; a volume key must not close the
        // screen.
        done.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(done.isFinishing());
    }
}
