/*
 * Drives the basic-info screen on a seeded backend. The home screen opens the screen for result,
 * and each row opens a picker whose answer is fed back through the registration-test helpers. The
 * submit button then saves, and the stored user is checked field by field. The second test seeds a
 * user with a company and specialities and checks only what the screen first shows.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static com.eldara.master.RegisterTest.answer;
import static com.eldara.master.RegisterTest.open;
import static com.eldara.master.RegisterTest.rows;
import static com.eldara.master.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.time.WheelView;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.SelectListRnActivity;
import com.eldara.master.ui.UserBasicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.Arrays;

import javax.imageio.ImageIO;

/** Edit basic info from the settings tab: the avatar from the camera, title, start date, brands, specialities, city, QQ and remark. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

    /**
     * The same user is seeded into the backend and logged in. start_time is in seconds: 1420070400
     * is 2015-01-01 00:00 UTC, shown as the start date. mem holds the one brand already chosen.
     */
    static final String USER = "{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,"
            + "\"realname\":\"张三\",\"title\":\"机修技师\",\"start_time\":\"1420070400\",\"mem\":\"奥迪\",\"city\":\"北京\",\"cityid\":110100}";

    @Test
    public void mechanicEditsAndSavesBasicInfo() throws Exception {
        // Two cities, two brands and two tags, so every picker has a second entry to choose.
        QuestionActivity home = ProfileTest.home("{\"users\":[" + USER + "],"
                + "\"cities\":[{\"cid\":\"110100\",\"name\":\"北京\",\"letter\":\"B\"},{\"cid\":\"310100\",\"name\":\"上海\",\"letter\":\"S\"}],"
                + "\"brands\":[{\"id\":\"1\",\"name\":\"奥迪\",\"letter\":\"A\",\"logo\":\"\"},{\"id\":\"2\",\"name\":\"宝马\",\"letter\":\"B\",\"logo\":\"\"}],"
                + "\"good_at_types\":[{\"id\":\"7\",\"tag\":\"发动机\"},{\"id\":\"8\",\"tag\":\"变速箱\"}]}", USER);
        // The marker by the basic-info row shows before saving and must be gone after it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_basicPoint).getVisibility());
        // The screen is built from the very intent the row started, request code 102, so it reads
        // the same extras.
        ShadowActivity.IntentForResult row = ProfileTest.clickForResult(home, R.id.rl_basicUser, UserBasicActivity.class, 102);
        UserBasicActivity basic = Robolectric.buildActivity(UserBasicActivity.class, row.intent).setup().get();
        assertEquals("2015-01-01", text(basic, R.id.tv_time));
        assertEquals("奥迪", text(basic, R.id.tv_brand));

        Activity titles = open(basic, R.id.rl_job, 103);
        ((ListView) titles.findViewById(R.id.lv_title)).performItemClick(null, 1, 1);
        answer(basic, titles);
        assertEquals("电工技师", text(basic, R.id.et_title));

        basic.findViewById(R.id.rl_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((WheelView) dates.findViewById(R.id.year)).setCurrentItem(2010 - 1900);
        dates.findViewById(R.id.tv_submit).performClick();
        assertEquals("2010-01-01", text(basic, R.id.tv_time));

        Activity brands = open(basic, R.id.rl_brand, 102);
        ListView brandList = brands.findViewById(R.id.listView);
        // The brand list fills asynchronously, so the test waits for an adapter before reading
        // rows.
        Backend.await(() -> brandList.getAdapter() != null);
        assertEquals(Arrays.asList("奥迪", "宝马"), rows(brandList));
        // Position 1 adds the second brand to the one already chosen. The screen joins them with
        // the enumeration comma, while the saved user holds them joined with a plain comma.
        brandList.performItemClick(null, 1, 1);
        brands.findViewById(R.id.tv_submit).performClick();
        answer(basic, brands);
        assertEquals("奥迪、宝马", text(basic, R.id.tv_brand));

        // The speciality list is a React Native page (an empty view here): it answers as SelectListPage does.
        basic.findViewById(R.id.rl_type).performClick();
        // Started with type 3; the answer is delivered by hand under request code 12, with the
        // chosen tag and its id in parallel arrays.
        ShadowActivity.IntentForResult list = shadowOf(basic).getNextStartedActivityForResult();
        assertEquals(SelectListRnActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals("3", list.intent.getStringExtra("type"));
        next(basic);
        shadowOf(basic).receiveResult(list.intent, 12,
                new Intent().putExtra("tag", new String[] {"变速箱"}).putExtra("right", new String[] {"8"}));
        assertEquals("变速箱", ((TextView) basic.findViewById(R.id.ll_type).findViewById(R.id.tv_type)).getText().toString());

        Activity cities = open(basic, R.id.rl_city, 101);
        ListView cityList = cities.findViewById(R.id.listView);
        Backend.await(() -> rows(cityList).contains("上海"));
        // The click goes to the name view inside the city row, not to the row itself.
        cityList.getChildAt(rows(cityList).indexOf("上海")).findViewById(R.id.tv_name).performClick();
        answer(basic, cities);

        // 拍照: the camera writes the avatar into the file the app's FileProvider hands it.
        shadowOf(basic.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The camera option needs mounted external storage besides the granted permissions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        basic.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(basic).getNextStartedActivityForResult();
        // The output path starts with /external. Cutting that prefix gives the file's place under
        // the external storage directory, where an 8 by 6 JPEG serves as the captured photo.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.eldara.master.fileprovider", photo.getAuthority());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), photo.getPath().substring("/external".length())));
        // There is no result data, because the picture is read from the output file.
        shadowOf(basic).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ((TextView) basic.findViewById(R.id.et_title_qq)).setText("100001");
        ((TextView) basic.findViewById(R.id.et_self_introd)).setText("十年修车经验");
        basic.findViewById(R.id.ll_submit).performClick();
        // The screen finishes only after saving, so the stored user is final once it does.
        Backend.await(basic::isFinishing);

        UserBean saved = MasterApplication.getUser(home);
        assertEquals("电工技师", saved.getTitle());
        // This is 2010-01-01 00:00 UTC in seconds, the date chosen on the wheel.
        assertEquals("1262304000", saved.getStart_time());
        assertEquals("奥迪,宝马", saved.getMem());
        assertEquals("变速箱", saved.getGood_at().get(0).getTag());
        assertEquals("上海", saved.getCity());
        assertEquals("100001", saved.getQq());
        assertEquals("十年修车经验", saved.getRemark());
        assertTrue(saved.getAvatar_file().startsWith("http://img.cdn.example/"));
        assertEquals(View.GONE, home.findViewById(R.id.iv_basicPoint).getVisibility());
    }

    @Test
    public void companyAndSpecialitiesShowWithoutBrands() {
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000,\"company\":\"顺达汽修\","
                + "\"good_at\":[{\"id\":8,\"tag\":\"变速箱\"}]}", "");
        home.findViewById(R.id.rl_basicUser).performClick();
        // The screen is built from the intent the row click started, as the home screen opened it.
        UserBasicActivity basic = Robolectric.buildActivity(UserBasicActivity.class, StartTest.next(home)).setup().get();
        assertEquals("顺达汽修", text(basic, R.id.et_title_company));
        assertEquals("变速箱", ((TextView) basic.findViewById(R.id.ll_type).findViewById(R.id.tv_type)).getText().toString());
        // Before any edit the save button is disabled.
        assertEquals(false, basic.findViewById(R.id.tv_save).isEnabled());
    }
}
