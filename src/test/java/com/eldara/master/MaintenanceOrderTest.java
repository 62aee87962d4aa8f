/*
 * Tests the mechanic's maintenance-order list and detail screens against seeded orders, reusing
 * the await, rows, text and next helpers of InstallOrderTest. Each test calls login, which seeds
 * mechanic 3001 with orders, sets the device user and sets a config whose tel the contact dialog
 * shows. It then builds the screen and polls until the expected rows or fields appear. Every order
 * comes from one template that differs only in id, problem and mechanic_uid.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.next;
import static com.eldara.master.InstallOrderTest.rows;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.MaintenanceOrderDetailActivity;
import com.eldara.master.ui.MineOrderNewActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My maintenance orders, handle one. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceOrderTest {

    /**
     * Slots: id, the number after BY in order_sn, problem and mechanic_uid. Every order has the
     * same times, two services, a shop whose map_url has no scheme, service_mode 1 and an unpaid
     * mechanic charge of 80.
     */
    static final String ORDER = "{\"id\":%d,\"order_sn\":\"BY%d\",\"problem\":\"%s\",\"mechanic_uid\":\"%s\",\"uid\":\"2001\","
            + "\"service_time\":1900000000,\"status_text\":\"待服务\",\"created_at\":1700000000,\"user\":{\"name\":\"王先生\"},"
            + "\"orders\":[{\"service\":{\"name\":\"小保养\",\"icon\":\"\"}},{\"service\":{\"name\":\"换刹车片\",\"icon\":\"\"}}],"
            + "\"shop\":{\"name\":\"朝阳汽修店\",\"map_url\":\"map.service.example/shop/7\"},\"service_mode\":1,\"step\":\"1\","
            + "\"service_completed\":\"0\",\"subscribe_mechanic\":{\"status\":1,\"is_completed\":0,\"pay_status\":0,\"service_charge\":\"80\"}}";

    static String order(int id, String problem, String mechanic) {
        // The id fills both id and order_sn, so order(21, ...) gives order_sn BY21.
        return String.format(ORDER, id, id, problem, mechanic);
    }

    /** Mechanic 3001 with the maintenance orders, logged in, and the config's service phone. */
    static void login(String orders) {
        Backend.start("{\"users\":[{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000}],\"maintenance_orders\":[" + orders + "]}");
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"3001\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        // The config tel is what the btn_contact dialog shows in the detail test.
        MasterApplication.setConfig(new Gson().fromJson("{\"tel\":\"4008001234\"}", Config.class), RuntimeEnvironment.getApplication());
    }

    @Test
    public void myMaintenanceOrdersListNewestFirstAndOpenTheirDetail() throws Exception {
        // Order 23 belongs to mechanic 3002, so only orders 21 and 22 are listed for 3001.
        login(order(21, "车辆保养", "3001") + "," + order(22, "刹车异响", "3001") + "," + order(23, "别人的单", "3002"));
        MineOrderNewActivity screen = Robolectric.buildActivity(MineOrderNewActivity.class).setup().get();
        View list = screen.findViewById(R.id.listView);
        await(() -> rows(list).size() == 2);
        List<String> codes = new ArrayList<>();
        for (View row : rows(list)) codes.add(text(row, R.id.tv_order_code_detail));
        // Both orders share created_at and service_time, so the expected newest-first order, BY22
        // then BY21, differs only in id.
        assertEquals(Arrays.asList("BY22", "BY21"), codes);
        // The service names of the order's items are joined with 、.
        assertEquals("小保养、换刹车片", text(rows(list).get(0), R.id.tv_order_detail));
        assertEquals("待服务", text(rows(list).get(0), R.id.tv_status));

        // Row 1 is BY21, so the detail intent must carry order_sn BY21.
        rows(list).get(1).performClick();
        Intent open = next(screen);
        assertEquals(MaintenanceOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("BY21", open.getStringExtra("order_sn"));
    }

    static String firstCode(MineOrderNewActivity screen) {
        List<View> shown = rows(screen.findViewById(R.id.listView));
        // Returns null when no rows are laid out yet, so the awaits keep polling instead of
        // failing on an empty list.
        return shown.isEmpty() ? null : text(shown.get(0), R.id.tv_order_code_detail);
    }

    @Test
    public void reopenedListStartsAtTheNewestOrderNotAfterTheCachedPage() throws Exception {
        StringBuilder orders = new StringBuilder(order(1, "车辆保养", "3001"));
        // Twelve orders with ids 1 to 12, so BY12 is the newest.
        for (int id = 2; id <= 12; id++) orders.append(",").append(order(id, "车辆保养", "3001"));
        login(orders.toString());
        MineOrderNewActivity first = Robolectric.buildActivity(MineOrderNewActivity.class).setup().get();
        await(() -> "BY12".equals(firstCode(first)));

        // A new order arrives; the screen opens again, with the first page it cached.
        login(orders + "," + order(13, "刹车异响", "3001"));
        // Passes only if the reopened screen takes the fresh first page; a top row of BY12 would
        // mean the earlier page was shown.
        MineOrderNewActivity again = Robolectric.buildActivity(MineOrderNewActivity.class).setup().get();
        await(() -> "BY13".equals(firstCode(again)));
    }

    @Test
    public void detailShowsTheShopServicesAndLeadsToCallsMapAndReports() throws Exception {
        login(order(21, "车辆保养", "3001"));
        MaintenanceOrderDetailActivity detail = Robolectric.buildActivity(MaintenanceOrderDetailActivity.class,
                new Intent().putExtra("order_sn", "BY21")).setup().get();
        // Every row uses the same child ids, so each row view is looked up first and the field is
        // read inside it.
        await(() -> "BY21".equals(text(detail.findViewById(R.id.rl_order_code), R.id.tv_order_data)));
        assertEquals("车辆保养", text(detail.findViewById(R.id.rl_order_need), R.id.tv_order_data));
        // service_mode 1 is shown as 到店服务.
        assertEquals("到店服务", text(detail.findViewById(R.id.rl_server_type), R.id.tv_order_data));
        assertEquals("朝阳汽修店", text(detail.findViewById(R.id.rl_server_shop), R.id.tv_status));
        // With no report recorded, the row reads 已录入0条.
        assertEquals("已录入0条", text(detail.findViewById(R.id.rl_car_list), R.id.tv_status));
        LinearLayout items = detail.findViewById(R.id.ll_items_list);
        // Item views follow the seeded order, so child 1 is the second service.
        assertEquals("换刹车片", ((TextView) items.getChildAt(1).findViewById(R.id.tv_order_name)).getText().toString());

        detail.findViewById(R.id.rl_server_shop).performClick();
        Intent map = next(detail);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(Uri.parse("http://map.service.example/shop/7"), map.getData());

        detail.findViewById(R.id.btn_contact).performClick();
        assertEquals("4008001234", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_tel)).getText().toString());

        // No report yet: the report row opens the picture picker for a new maintenance (66) report.
        detail.findViewById(R.id.rl_car_list).performClick();
        // The picker is started for a result, with sign set to the order_sn.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CmImgSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("BY21", pick.intent.getStringExtra("sign"));
        assertEquals(66, pick.intent.getIntExtra("type", 0));
    }
}
