/*
 * Covers service reports on two kinds of order. On a maintenance order the mechanic picks a
 * gallery photo, writes a report and sees it listed. On an install order a seeded report is
 * deleted and a new one is started. Gallery is registered as the media content provider, so the
 * image picker's query returns one row holding a file made by PapersTest.photo. reports reads list
 * rows as "name:content" strings, and confirm presses the submit button of the latest dialog,
 * which both the upload and the delete ask for.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.next;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.MaintenanceOrderDetailActivity;
import com.eldara.master.ui.OrderDetailActivity;
import com.eldara.master.ui.ServiceReportActivity;
import com.eldara.master.ui.ServiceReportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Write a service report, view and delete reports. */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportTest {

    /** The phone's gallery: the media store lists one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * File path returned in every query's DATA column; it must be set before the picker
         * queries.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, filters and order: every query returns one row with only
         * the MediaStore DATA column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Rows without tv_name, such as the footer, are skipped; only laid-out children are read.
     */
    static List<String> reports(ServiceReportListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_server_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) texts.add(text(list.getChildAt(i), R.id.tv_name) + ":" + text(list.getChildAt(i), R.id.tv_report_data));
        }
        return texts;
    }

    /**
     * Presses tv_submit on the most recent dialog; getLatestAlertDialog is null if none has shown,
     * and the call then throws NullPointerException.
     */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void mechanicWritesAMaintenanceReportWithAPhoto() throws Exception {
        MaintenanceOrderTest.login(MaintenanceOrderTest.order(21, "车辆保养", "3001"));
        Gallery.photo = PapersTest.photo("brake.jpg").getAbsolutePath();
        // Registered under the authority "media", the one MediaStore URIs use, so the picker's
        // queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The permissions are granted in advance so the picker does not stop on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MaintenanceOrderDetailActivity detail = Robolectric.buildActivity(MaintenanceOrderDetailActivity.class,
                new Intent().putExtra("order_sn", "BY21")).setup().get();
        // The order code BY21 showing marks the order detail as loaded.
        await(() -> "BY21".equals(text(detail.findViewById(R.id.rl_order_code), R.id.tv_order_data)));
        detail.findViewById(R.id.rl_car_list).performClick();

        CmImgSelectorActivity picker = Robolectric.buildActivity(CmImgSelectorActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView gallery = (ListView) ((ViewGroup) picker.findViewById(R.id.fl_img_selector)).getChildAt(0);
        gallery.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_img_selector_ok).performClick();
        Intent write = next(picker);
        assertEquals(ServiceReportActivity.class.getName(), write.getComponent().getClassName());
        ServiceReportActivity report = Robolectric.buildActivity(ServiceReportActivity.class, write).setup().get();

        EditText content = report.findViewById(R.id.et_answer);
        content.setText("换了机油");
        report.findViewById(R.id.navigation_rightItem).performClick();
        // "换了机油" has 4 characters, under the 10 the toast asks for; the second text has 17 and
        // passes.
        assertEquals("请至少输入10个字", ShadowToast.getTextOfLatestToast());
        content.setText("更换机油和机滤，检查刹车片磨损正常");
        report.findViewById(R.id.navigation_rightItem).performClick();
        confirm();
        // The upload asks for confirmation; the report screen finishing marks the upload as done
        // before the toast is read.
        await(report::isFinishing);
        assertEquals("服务报告上传成功", ShadowToast.getTextOfLatestToast());

        Intent listed = next(report);
        assertEquals(ServiceReportListActivity.class.getName(), listed.getComponent().getClassName());
        ServiceReportListActivity list = Robolectric.buildActivity(ServiceReportListActivity.class, listed).setup().get();
        await(() -> reports(list).size() == 1);
        // Reports are named by position, starting at 服务报告1.
        assertEquals(Arrays.asList("服务报告1:更换机油和机滤，检查刹车片磨损正常"), reports(list));
        RecyclerView images = ((RecyclerView) list.findViewById(R.id.rv_server_list)).getChildAt(0).findViewById(R.id.recycler_img);
        // The first row's image list holds the one uploaded photo.
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void mechanicDeletesAnInstallReportAndAddsAnother() throws Exception {
        // Install order 11 of type 3, at step 2, with two seeded reports.
        InstallOrderTest.login(InstallOrderTest.order(11, 3, ",\"mechanic_uid\":\"3001\",\"step\":2,\"reports\":["
                + "{\"id\":1,\"content\":\"拆下旧记录仪，布线完成\",\"pic\":[]},{\"id\":2,\"content\":\"新记录仪通电测试正常\",\"pic\":[]}]"), "3");
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()
                .putExtra("subscribe_id", "11").putExtra("type", 3).putExtra("order_id", "AZ11")).setup().get();
        // The status reads 已录入2条, matching the two seeded reports.
        await(() -> "已录入2条".equals(text(order.findViewById(R.id.rl_car_list), R.id.tv_status)));
        order.findViewById(R.id.rl_car_list).performClick();
        Intent open = next(order);
        // sign joins order_id and subscribe_id with "&": AZ11 and 11 give AZ11&11.
        assertEquals("AZ11&11", open.getStringExtra("sign"));
        ServiceReportListActivity list = Robolectric.buildActivity(ServiceReportListActivity.class, open).setup().get();
        await(() -> reports(list).size() == 2);
        assertEquals(Arrays.asList("服务报告1:拆下旧记录仪，布线完成", "服务报告2:新记录仪通电测试正常"), reports(list));

        RecyclerView rows = list.findViewById(R.id.rv_server_list);
        // Deletes the first report after confirming. The remaining report, id 2, is then shown as
        // 服务报告1, because names follow position and not id.
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        confirm();
        // rl_progress must also be hidden, so the delete request is over before the list is
        // checked.
        await(() -> reports(list).size() == 1 && list.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("服务报告1:新记录仪通电测试正常"), reports(list));
        // The server kept the deletion: a fresh list shows the one report.
        ServiceReportListActivity again = Robolectric.buildActivity(ServiceReportListActivity.class, open).setup().get();
        await(() -> reports(again).size() == 1);

        // The footer's add button starts a new report through the picture picker.
        View add = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_btn);
        assertEquals("添加", ((android.widget.TextView) add).getText().toString());
        add.performClick();
        Intent pick = next(list);
        assertEquals(CmImgSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The order type 3 is passed to the picker, and the list screen finishes when it opens the
        // picker.
        assertEquals(3, pick.getIntExtra("type", 0));
        assertTrue(list.isFinishing());
    }
}
