/*
 * Robolectric tests of MyOrderActivity's three tabs, chosen with the rb_wait_order,
 * rb_robbed_order and rb_mine_order radio buttons. The tests reach each tab's fragment by its
 * index in the support fragment manager: 1 for grabbed orders, 2 for my orders. GRABBED is
 * appended to an order's JSON to mark it as grabbed by mechanic 3001 at step 0 and substep 0. The
 * banner's text and url come from the config's subscribe_rush. The banner is hidden on the
 * my-orders tab and shown again on the waiting tab. The my-orders tab holds a ViewPager with one
 * page per order type; current() finds the page on screen.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.login;
import static com.eldara.master.InstallOrderTest.next;
import static com.eldara.master.InstallOrderTest.order;
import static com.eldara.master.InstallOrderTest.rows;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldara.master.ui.MyOrderActivity;
import com.eldara.master.ui.OrderDetailActivity;
import com.eldara.master.ui.WebViewActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My grabbed orders by type, the order tabs. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabsTest {

    /**
     * The leading comma lets this be spliced into the field list that order() builds.
     */
    static final String GRABBED = ",\"mechanic_uid\":\"3001\",\"step\":0,\"substep\":0";

    static List<String> names(View list, int id) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, id));
        return names;
    }

    /** The page the pager shows. */
    static Fragment current(Fragment host, ViewPager pager) {
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            // A page counts as current when its view is a direct child of the pager and its left
            // edge equals the pager's scroll offset, that is, the page scrolled into view.
            if (page.getView() != null && page.getView().getParent() == pager && page.getView().getLeft() == pager.getScrollX()) return page;
        }
        // null means no page is laid out at the scroll position yet, which is why callers wait on
        // it.
        return null;
    }

    @Test
    public void grabbedOrdersListNewestFirstAndOpenTheirDetail() throws Exception {
        // Orders 11 and 12 are grabbed and order 13 is not, so the grabbed list should hold two
        // rows.
        login(order(11, 3, GRABBED) + "," + order(12, 1, GRABBED) + "," + order(13, 3, ""), "3", "1");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        orders.findViewById(R.id.rb_robbed_order).performClick();
        Fragment grabbed = orders.getSupportFragmentManager().getFragments().get(1);
        View list = grabbed.getView().findViewById(R.id.listView);
        await(() -> rows(list).size() == 2);
        // Order 12, a type-1 diagnose order, is listed above order 11, a type-3 install order.
        assertEquals(Arrays.asList("诊断", "安装"), names(list, R.id.tv_type_data));
        assertEquals(Arrays.asList("待联系车主", "待联系车主"), names(list, R.id.tv_status));

        // Row 1 is order 11, and its intent carries the order's id as a string, its type as an int
        // and its order code.
        rows(list).get(1).performClick();
        Intent open = next(orders);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("subscribe_id"));
        assertEquals(3, open.getIntExtra("type", 0));
        assertEquals("AZ11", open.getStringExtra("order_id"));
    }

    @Test
    public void tabsSwitchPagesAndTheBannerOpensItsPage() throws Exception {
        login(order(11, 3, GRABBED) + "," + order(12, 1, GRABBED), "3", "1");
        MasterApplication.setConfig(new Gson().fromJson("{\"subscribe_rush\":{\"text\":\"抢单攻略\",\"url\":\"http://m.service.example/rush\"}}",
                Config.class), RuntimeEnvironment.getApplication());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        assertEquals("抢单攻略", text(orders.getWindow().getDecorView(), R.id.tv_completeLeft));
        orders.findViewById(R.id.rl_complete).performClick();
        Intent web = next(orders);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.service.example/rush", web.getStringExtra("url"));
        // The banner's web page is started with type extra "125".
        assertEquals("125", web.getStringExtra("type"));

        // "My orders": the maintenance, install, diagnose and rescue tabs; the install tab lists install orders only.
        orders.findViewById(R.id.rb_mine_order).performClick();
        assertEquals(View.GONE, orders.findViewById(R.id.rl_complete).getVisibility());
        Fragment mine = orders.getSupportFragmentManager().getFragments().get(2);
        mine.getView().findViewById(R.id.rl_install_order).performClick();
        ViewPager tabs = mine.getView().findViewById(R.id.pager);
        // Tapping the install header moves the pager to item 1 and selects that header's label.
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(true, mine.getView().findViewById(R.id.tv_install_order).isSelected());
        await(() -> current(mine, tabs) != null);
        Fragment install = current(mine, tabs);
        View list = install.getView().findViewById(R.id.listView);
        // Only order 11 shows, because order 12 is type 1 and belongs to another page.
        await(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList("安装"), names(list, R.id.tv_type_data));
        orders.findViewById(R.id.rb_wait_order).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rl_complete).getVisibility());
    }
}
