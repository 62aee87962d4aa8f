/*
 * Covers screens that routes open: the settings switches, contact-us dialing, common chat phrases
 * and car cases. home() seeds the backend with one answering mechanic, a service phone, two common
 * sentences and one case. It also saves that config through MasterApplication, so screens that
 * read the saved config see it without a fetch. image and rows are readers for the assertions.
 * image gives the resource an ImageView's drawable was built from, and rows gives the texts of a
 * ListView's attached rows after the main looper runs.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static com.eldara.master.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.ui.CarCaseActivity;
import com.eldara.master.ui.ChatCommonActivity;
import com.eldara.master.ui.ContactServiceActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.SysSettingActivity;
import com.eldara.master.ui.WebViewActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Deep links: the screens the routes open that the app lacked. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * enable_answer is 1, which is why the settings test expects the answer switch to come up on.
     */
    static final String USER = "{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"enable_answer\":1}";
    static final String CONFIG = "{\"tel\":\"400-000-0000\",\"mechanic\":{\"common_sentences\":[\"您好\",\"请稍等\"]}}";

    static QuestionActivity home() {
        QuestionActivity home = ProfileTest.home("{\"users\":[" + USER + "],\"config\":" + CONFIG + ",\"cases\":["
                + "{\"brand\":\"奥迪\",\"title\":\"A4L 冷车抖动\",\"link\":\"http://api.service.example/case/1\"}]}", USER);
        // The phrase test compares its final list with this saved copy, so adding, editing and
        // deleting must all reach it.
        MasterApplication.saveConfig(new Gson().fromJson(CONFIG, Config.class), home);
        return home;
    }

    /**
     * Compares resource ids rather than drawables, so a switch counts as on only when its image
     * was created from R.drawable.switch_on.
     */
    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<String> rows(ListView list) {
        // Idles the main looper first so pending adapter changes lay out their rows. Only rows
        // attached as children are read, and each must be a TextView.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    @Test
    public void settingsSwitchPrivateAsksAndOrders() throws Exception {
        home();
        SysSettingActivity settings = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        // The switch states arrive asynchronously. Answering turns on from the seeded user, while
        // the specify switch starts off.
        Backend.await(() -> image(settings, R.id.iv_answer_switch) == R.drawable.switch_on);
        assertEquals(R.drawable.switch_off, image(settings, R.id.iv_specify_switch));
        settings.findViewById(R.id.iv_specify_switch).performClick();
        assertEquals(R.drawable.switch_on, image(settings, R.id.iv_specify_switch));
        Backend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second settings screen reads the switch again, which shows the change was stored and
        // not only drawn.
        SysSettingActivity again = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        Backend.await(() -> image(again, R.id.iv_specify_switch) == R.drawable.switch_on);
    }

    @Test
    public void contactUsDialsTheServicePhone() {
        QuestionActivity home = home();
        ContactServiceActivity.Companion.start(home);
        ContactServiceActivity contact = Robolectric.buildActivity(ContactServiceActivity.class, next(home)).setup().get();
        assertEquals("400-000-0000", text(contact, R.id.tv_tel));
        contact.findViewById(R.id.tv_tel).performClick();
        // Dialing waits for a confirm dialog. After tv_ensure, the next intent is ACTION_DIAL with
        // a tel: URI built from the configured number.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        Intent dial = next(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void commonPhrasesAreAddedEditedAndDeleted() throws Exception {
        home();
        ChatCommonActivity phrases = Robolectric.buildActivity(ChatCommonActivity.class).setup().get();
        ListView list = phrases.findViewById(R.id.lv_common);
        assertEquals(Arrays.asList("您好", "请稍等"), rows(list));

        phrases.findViewById(R.id.tv_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_data)).setText("马上为您解答");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> rows(list).size() == 3);

        // Tapping a row opens an options dialog. option_btn leads to editing, and the sibling at
        // index 1 of its parent deletes the phrase.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.option_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_data)).setText("您好，我是技师");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> rows(list).get(0).equals("您好，我是技师"));

        // The rows go from [您好, 请稍等] to [您好, 请稍等, 马上为您解答] after the add. The edit of row 0 gives
        // [您好，我是技师, 请稍等, 马上为您解答]. Deleting row 1 then leaves the two rows asserted below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.option_btn).getParent()).getChildAt(1).performClick();
        Backend.await(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("您好，我是技师", "马上为您解答"), rows(list));
        assertEquals(Arrays.asList("您好，我是技师", "马上为您解答"),
                MasterApplication.getConfig(phrases).getMechanic().getCommon_sentences());
    }

    @Test
    public void casesOpenTheirPage() throws Exception {
        home();
        CarCaseActivity cases = Robolectric.buildActivity(CarCaseActivity.class).setup().get();
        ListView list = cases.findViewById(R.id.lv_common);
        Backend.await(() -> rows(list).size() == 1);
        // A case row joins the brand and the title with " · ".
        assertEquals("奥迪 · A4L 冷车抖动", rows(list).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = next(cases);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Opening a case hands its link to WebViewActivity as the "url" extra.
        assertEquals("http://api.service.example/case/1", page.getStringExtra("url"));
    }
}
