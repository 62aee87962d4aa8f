/*
 * Robolectric test of applying for an offline service in the mechanic's current city. The seed has
 * two cities and two services: the install service is open only in Beijing (110100) and the
 * diagnose service only in Shanghai (310100). The user is set straight into MasterApplication and
 * the fine location permission is granted. BDLocation.set fakes the location fix that
 * OrderApplyActivity checks each service's open cities against. Applying runs from the service
 * grid to OrderApplyDetailActivity, then to ApplyResultActivity. After that, the same service
 * leads straight to the result, and a fix with no city gives a location prompt instead of the
 * grid.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.next;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import com.baidu.location.BDLocation;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ApplyResultActivity;
import com.eldara.master.ui.OrderApplyActivity;
import com.eldara.master.ui.OrderApplyDetailActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Apply for offline services where the mechanic is. */
@RunWith(RobolectricTestRunner.class)
public class OrderApplyTest {

    /**
     * Service 3 has a description, which the detail screen shows; service 1 has none.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000}],"
            + "\"cities\":[{\"cid\":\"110100\",\"name\":\"北京\",\"province_id\":\"110000\",\"lng\":116.40,\"lat\":39.90},"
            + "{\"cid\":\"310100\",\"name\":\"上海\",\"province_id\":\"310000\",\"lng\":121.47,\"lat\":31.23}],"
            + "\"offline_services\":[{\"service_type\":\"3\",\"service_name\":\"安装服务\",\"icon\":\"\",\"open_cities\":[\"110100\"],"
            + "\"desc\":\"需有两年以上汽车电子安装经验\"},{\"service_type\":\"1\",\"service_name\":\"诊断服务\",\"icon\":\"\",\"open_cities\":[\"310100\"]}]}";

    static String title(GridView grid, int position) {
        return text(grid.getAdapter().getView(position, null, grid), R.id.btn_title);
    }

    static String dialogTitle() {
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_name);
    }

    @Test
    public void mechanicInBeijingAppliesForTheInstallServiceAndSeesItUnderReview() throws Exception {
        Backend.start(SEED);
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"3001\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix at 39.91, 116.41 lies next to Beijing's seeded point at 39.90, 116.40, and its
        // city name matches Beijing's entry.
        BDLocation.set("北京", 39.91, 116.41);
        OrderApplyActivity apply = Robolectric.buildActivity(OrderApplyActivity.class).setup().get();
        GridView services = apply.findViewById(R.id.foundGridView);
        // The grid's adapter is set only after the services load, so its presence marks the end of
        // loading.
        await(() -> services.getAdapter() != null);
        assertEquals("安装服务", title(services, 0));
        assertEquals("诊断服务", title(services, 1));

        // The diagnose service isn't open in Beijing.
        services.performItemClick(null, 1, 1);
        assertEquals("您所在城市还未开通此项服务的申请\n请您持续关注，尽请期待!", dialogTitle());

        services.performItemClick(null, 0, 0);
        Intent open = next(apply);
        assertEquals(OrderApplyDetailActivity.class.getName(), open.getComponent().getClassName());
        OrderApplyDetailActivity detail = Robolectric.buildActivity(OrderApplyDetailActivity.class, open).setup().get();
        await(() -> "需有两年以上汽车电子安装经验".equals(text(detail.getWindow().getDecorView(), R.id.tv_desc)));
        detail.findViewById(R.id.tv_apply).performClick();
        // Submitting the application finishes the detail form and starts the result screen, read
        // back through next(detail).
        await(detail::isFinishing);
        ApplyResultActivity result = Robolectric.buildActivity(ApplyResultActivity.class, next(detail)).setup().get();
        // The status text is awaited because the result screen loads the application's status from
        // the backend.
        await(() -> "审核中".equals(text(result.getWindow().getDecorView(), R.id.tv_status)));

        // Asked again, the service now opens the application's result instead of the form.
        apply = Robolectric.buildActivity(OrderApplyActivity.class).setup().get();
        GridView again = apply.findViewById(R.id.foundGridView);
        await(() -> again.getAdapter() != null);
        again.performItemClick(null, 0, 0);
        Intent status = next(apply);
        assertEquals(ApplyResultActivity.class.getName(), status.getComponent().getClassName());

        // Without a location fix the mechanic is told to turn location on.
        BDLocation.set(null, 0, 0);
        // Only creation is needed here, since the prompt appears while the screen sets up.
        Robolectric.buildActivity(OrderApplyActivity.class).setup();
        assertEquals("当前无法获取您的地理位置，无法判断您当前城市是否开通相关服务，请您在设置中开启定位服务。", dialogTitle());
    }
}
