/*
 * Robolectric test that takes one grabbed install order, subscribe id 11 and type 3, through
 * OrderDetailActivity, using helpers shared from InstallOrderTest. The order moves through calling
 * the owner, confirming contact, picking a service time on wheel dialogs, starting, consuming a
 * Tmall code, entering car info in CarInfoActivity, finishing and seeing the price. At each stage,
 * whether the start button is clickable, and its label, show what the screen allows next. The
 * activity controller is kept so the screen can be taken through a lifecycle cycle after returning
 * from CarInfoActivity.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.login;
import static com.eldara.master.InstallOrderTest.next;
import static com.eldara.master.InstallOrderTest.order;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.time.WheelView;
import com.eldara.master.ui.CarInfoActivity;
import com.eldara.master.ui.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Serve an install order: contact, service time, start, Tmall code, car info, finish. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    static String row(OrderDetailActivity screen, int row, int id) {
        // The row id picks a container row, and the second id picks a text view inside it, since
        // rows share the same inner ids.
        return text(screen.findViewById(row), id);
    }

    /**
     * The consume row opens a dialog with an input field, and its submit button sends whatever
     * code was typed.
     */
    static void consume(OrderDetailActivity screen, String code) {
        screen.findViewById(R.id.rl_consume_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_data)).setText(code);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void mechanicServesAnInstallOrderThroughToItsPrice() throws Exception {
        // Grabbed, with one service report already written, a Tmall code to consume and no car info yet.
        login(order(11, 3, ",\"mechanic_uid\":\"3001\",\"step\":0,\"substep\":0,\"need_consume\":1,\"tmall_code\":\"TM888\","
                + "\"reports\":[{\"id\":1,\"content\":\"已安装行车记录仪并测试\",\"pic\":[]}]"), "3");
        Intent open = new Intent().putExtra("subscribe_id", "11").putExtra("type", 3).putExtra("order_id", "AZ11");
        // The controller is kept for the later pause-to-resume cycle.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, open).setup();
        OrderDetailActivity screen = controller.get();
        await(() -> screen.findViewById(R.id.ll_affirm_time).isShown());
        assertEquals("AZ11", row(screen, R.id.rl_order_code, R.id.tv_order_data));
        assertEquals("待联系车主", row(screen, R.id.rl_order_state, R.id.tv_order_data));

        // Call the owner.
        screen.findViewById(R.id.rl_order_phone).performClick();
        assertEquals("13900000001", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_tel)).getText().toString());
        // Cancelling the dialog closes it without placing a call.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();

        screen.findViewById(R.id.btn_contacted).performClick();
        await(() -> screen.findViewById(R.id.ll_can_continue).isShown());
        // Two confirmations move the order past contacting the owner to the start area.
        screen.findViewById(R.id.btn_ok).performClick();
        await(() -> screen.findViewById(R.id.rl_start_btn).isShown());
        assertEquals("请选择服务时间", text(screen.getWindow().getDecorView(), R.id.tv_install_info));
        // Starting stays off until a service time is chosen.
        assertFalse(screen.findViewById(R.id.btn_start).isClickable());

        // Service time: next year on the wheels.
        screen.findViewById(R.id.rl_install_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.year);
        // Moving the year wheel one step forward picks next year, so the check below holds in any
        // current year.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.tv_submit).performClick();
        String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        await(() -> screen.findViewById(R.id.btn_start).isClickable());
        assertTrue(row(screen, R.id.rl_install_time, R.id.tv_order_data).startsWith(nextYear + "-"));

        // Started, but finishing an install needs the car info: the button stays off.
        screen.findViewById(R.id.btn_start).performClick();
        await(() -> "请录入车辆信息和服务报告".equals(text(screen.getWindow().getDecorView(), R.id.tv_install_info)));
        assertEquals("服务中", row(screen, R.id.rl_order_state, R.id.tv_order_data));
        // After start, an install order cannot be finished until car info is entered, so the
        // button stays off again.
        assertFalse(screen.findViewById(R.id.btn_start).isClickable());
        // The count of one comes from the single report in the seed.
        assertEquals("已录入1条", row(screen, R.id.rl_car_list, R.id.tv_status));

        // The Tmall code: a wrong one is refused, the right one is shown.
        assertEquals("点击填写核销码", row(screen, R.id.rl_consume_code, R.id.tv_status));
        // TM000 differs from the seeded TM888, so the backend refuses it with a toast.
        consume(screen, "TM000");
        await(() -> "核销码无效".equals(ShadowToast.getTextOfLatestToast()));
        consume(screen, "TM888");
        await(() -> "TM888".equals(row(screen, R.id.rl_consume_code, R.id.tv_status)));
        assertEquals("TM888", row(screen, R.id.rl_consume_code, R.id.tv_status));

        // Car info: a short VIN is refused, a full one is kept; back on the order, finishing is allowed.
        screen.findViewById(R.id.rl_car_info).performClick();
        Intent carIntent = next(screen);
        CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class, carIntent).setup().get();
        ((EditText) car.findViewById(R.id.et_area)).setText("京");
        ((EditText) car.findViewById(R.id.et_number)).setText("A12345");
        ((EditText) car.findViewById(R.id.et_vin)).setText("LSVAB1234");
        car.findViewById(R.id.tv_save).performClick();
        await(() -> "车架号应为17位字母或数字".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) car.findViewById(R.id.et_vin)).setText("LSVAB12345C678901");
        car.findViewById(R.id.tv_save).performClick();
        await(car::isFinishing);
        // Running the kept controller through pause, stop, restart, start and resume stands in for
        // coming back from CarInfoActivity, so the screen reloads the car info.
        controller.pause().stop().restart().start().resume();
        await(() -> screen.findViewById(R.id.btn_start).isClickable());
        assertEquals("已录入", row(screen, R.id.rl_car_info, R.id.tv_status));
        assertEquals("完成服务", ((TextView) screen.findViewById(R.id.btn_start)).getText().toString());

        screen.findViewById(R.id.btn_start).performClick();
        await(() -> screen.findViewById(R.id.rl_install_price).isShown());
        // Finishing the service moves the order to its done state, where the price row appears and
        // the start area is hidden.
        assertEquals("服务完成", row(screen, R.id.rl_order_state, R.id.tv_order_data));
        assertTrue(row(screen, R.id.rl_install_price, R.id.tv_order_data).startsWith("¥150"));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_start_btn).getVisibility());
    }
}
