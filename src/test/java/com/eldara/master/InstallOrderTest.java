/*
 * Drives the waiting-order page and the install-order detail screen through Robolectric, with
 * Backend given a JSON seed for each test. Each test first calls login to seed the mechanic, the
 * approved service types and the orders. It then builds MyOrderActivity, pulls its first page and
 * polls with await until the list or a dialog appears. The helpers (order, login, await, rows,
 * text, next) are static so MaintenanceOrderTest can reuse them. ShadowAlertDialog keeps the
 * latest dialog across steps, so a test resets it before waiting for a fresh one.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.InstallDetailActivity;
import com.eldara.master.ui.MyOrderActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Install orders waiting to be grabbed, grab or give up one. */
@RunWith(RobolectricTestRunner.class)
public class InstallOrderTest {

    /**
     * Format slots, in order: id, the number after AZ, type, type_desc, the house number in the
     * address, and a tail spliced in just before the closing brace. A non-empty tail must begin
     * with a comma to stay valid JSON.
     */
    static final String ORDER = "{\"id\":%d,\"order_id\":\"AZ%d\",\"type\":%d,\"type_desc\":\"%s\",\"name\":\"李先生\","
            + "\"phone\":\"13900000001\",\"address\":\"朝阳区建国路%d号\",\"car\":\"大众 速腾\",\"reason\":\"装行车记录仪\","
            + "\"money\":\"150\",\"distance\":\"1500\",\"created_at\":1700000000,\"series_id\":501,\"owner_uid\":\"2001\","
            + "\"user\":{\"name\":\"李四\"}%s}";

    static String order(int id, int type, String extra) {
        // The id fills three slots; type 3 gets the description 安装 and any other type gets 诊断. For
        // example, order(11, 3, "") yields id 11, order_id AZ11 and an address ending in 11号.
        return String.format(ORDER, id, id, type, type == 3 ? "安装" : "诊断", id, extra);
    }

    /** Mechanic 3001, approved for the given service types, and the orders; logged in on the device. */
    static void login(String orders, String... approved) {
        // Builds the service_applies items separated by commas. Approved "3", "1" gives two
        // entries with uid 3001 and status 1; no types gives an empty array, which the refusal
        // case depends on.
        StringBuilder applies = new StringBuilder();
        for (String type : approved) {
            applies.append(applies.length() == 0 ? "" : ",").append("{\"uid\":\"3001\",\"type\":\"").append(type).append("\",\"status\":1}");
        }
        Backend.start("{\"users\":[{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000}],\"service_applies\":[" + applies
                + "],\"install_orders\":[" + orders + "]}");
        // Sets the application's logged-in user to the same uid and auth_code as the seeded user.
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"3001\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, with the clock moving on, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second wall-clock deadline. The condition is tested before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test with "timed out" instead of looping forever once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 100 ms of simulated time so posted and
            // delayed callbacks run. It then sleeps 10 ms of real time so work on other threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The list's rows (their rl_root) as laid out on screen. */
    static List<View> rows(View list) {
        List<View> rows = new ArrayList<>();
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Children without an rl_root view are skipped. Only children currently attached to
            // the list are seen, so rows scrolled off screen are not counted.
            View row = group.getChildAt(i).findViewById(R.id.rl_root);
            if (row != null) rows.add(row);
        }
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Fragment page(FragmentActivity screen, int index) {
        // The index follows the order of getFragments; the tests use 0 for the waiting-order page.
        return screen.getSupportFragmentManager().getFragments().get(index);
    }

    /** A pull on the page's list. */
    static void pull(Fragment page) {
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
    }

    static Intent next(Activity screen) {
        // Pops the next started intent, so each call consumes one; it returns null when nothing
        // was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void waitingOrdersShowForAnApprovedMechanicOnly() throws Exception {
        // Order 11 is of type 3, and the mechanic is approved for type 3.
        login(order(11, 3, ""), "3");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Fragment waiting = page(orders, 0);
        pull(waiting);
        View list = waiting.getView().findViewById(R.id.listView);
        await(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        // The distance 1500 is expected as 距您1.5km, the money 150 as 150元 and type 3 as 安装.
        assertEquals(Arrays.asList("大众 速腾", "安装", "距您1.5km", "朝阳区建国路11号", "装行车记录仪", "150元"),
                Arrays.asList(text(row, R.id.tv_carmodel), text(row, R.id.tv_target), text(row, R.id.tv_location),
                        text(row, R.id.tv_address), text(row, R.id.tv_install_demand), text(row, R.id.tv_price)));

        // Without an approved install or diagnose service the page says so instead of listing orders.
        login(order(11, 3, ""));
        orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Fragment refused = page(orders, 0);
        pull(refused);
        // Waits on the refusal panel instead of rows, because with no approved types the list
        // stays hidden.
        await(() -> refused.getView().findViewById(R.id.ll_noopen).isShown());
        assertTrue(text(refused.getView(), R.id.tv_noopen).startsWith("您没有开通安装或诊断服务权限"));
        assertEquals(View.GONE, refused.getView().findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void mechanicGrabsOneOrderAndGivesUpAnotherFromItsPush() throws Exception {
        // Two orders of types 3 and 1, with approvals for both types so both are listed.
        login(order(11, 3, "") + "," + order(12, 1, ""), "3", "1");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Fragment waiting = page(orders, 0);
        pull(waiting);
        View list = waiting.getView().findViewById(R.id.listView);
        await(() -> rows(list).size() == 2);
        // The detail assertions below expect the first row to be order 11.
        rows(list).get(0).performClick();
        Intent open = next(orders);
        // The detail is built from the intent the row click started, so it gets whatever extras
        // the list put there.
        InstallDetailActivity detail = Robolectric.buildActivity(InstallDetailActivity.class, open).setup().get();
        assertEquals("AZ11", text(detail.getWindow().getDecorView(), R.id.et_order_code));
        assertEquals("李先生", text(detail.getWindow().getDecorView(), R.id.et_user));
        detail.findViewById(R.id.tv_order_receiving).performClick();
        // The grab result arrives as a dialog, and tapping tv_submit on it finishes the detail
        // screen.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog grabbed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抢单成功", text(grabbed.getWindow().getDecorView(), R.id.tip_content));
        grabbed.findViewById(R.id.tv_submit).performClick();
        assertTrue(detail.isFinishing());

        // Order 12 comes as a push: the detail fetches it by id and the mechanic gives it up.
        ShadowAlertDialog.reset();
        // Because of the reset just before, the later await on getLatestAlertDialog sees only a
        // dialog shown after this point, not the grab dialog. All push extras here are strings.
        InstallDetailActivity pushed = Robolectric.buildActivity(InstallDetailActivity.class, new Intent()
                .putExtra("id", "12").putExtra("type", "1").putExtra("notice_id", "77")).setup().get();
        // The order code appears only once the fetch by id has answered, hence the poll.
        await(() -> "AZ12".equals(text(pushed.getWindow().getDecorView(), R.id.et_order_code)));
        pushed.findViewById(R.id.tv_order_discard).performClick();
        await(pushed::isFinishing);

        // Both are gone from the waiting list; the grabbed one can't be grabbed again.
        pull(waiting);
        // The same waiting page is pulled again; ll_empty shows once neither order is listed.
        await(() -> waiting.getView().findViewById(R.id.ll_empty).isShown());
        InstallDetailActivity again = Robolectric.buildActivity(InstallDetailActivity.class, new Intent()
                .putExtra("id", "11").putExtra("type", "3")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Reopening the grabbed order 11 shows the taken message and hides the ll_btns action
        // buttons.
        assertEquals("手慢啦，订单已经被抢走了！", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_name));
        assertEquals(View.GONE, again.findViewById(R.id.ll_btns).getVisibility());
    }
}
