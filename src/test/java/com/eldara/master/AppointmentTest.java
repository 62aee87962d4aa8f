/*
 * Drives the pick-up location screens under Robolectric. The seed gives user 3001 three locations,
 * so the list is full and the add button is hidden. The test edits the first row by choosing a
 * place from the map suggestions and checks that the place's own coordinates are saved, not the
 * device position. It then deletes the third row and checks that the add button returns. Activity
 * results are carried between screens by hand: each started intent is built into the next
 * activity, and its result code and intent are fed back with receiveResult.
 */
package com.eldara.master;

import static com.eldara.master.InstallOrderTest.await;
import static com.eldara.master.InstallOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.AppointmentAddActivity;
import com.eldara.master.ui.AppointmentLocationActivity;
import com.eldara.master.ui.AppointmentSettingActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pick-up locations: at most three, edited with a place the map search suggests (saved at its coordinates), deleted. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * One location row for the seed: %d fills id and starttime, and %s fills address. starttime is
     * seconds after midnight, so 30600 shows as 08:30 (30600 / 3600 = 8.5 h), 34200 as 09:30 and
     * 64800 as 18:00. Every row shares the same lng, lat and city_id.
     */
    static final String LOCATION = "{\"id\":\"%d\",\"uid\":\"3001\",\"starttime\":%d,\"address\":\"%s\",\"lng\":\"116.43\","
            + "\"lat\":\"39.92\",\"city_id\":\"110100\"}";

    /**
     * Renders each adapter row with getView and joins its time and place text, giving entries like
     * "08:30 朝阳门" in list order. It reads the adapter afresh on each call, so await sees updates.
     */
    static List<String> locations(AppointmentSettingActivity screen) {
        ListView list = screen.findViewById(R.id.location_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.time_tv) + " " + text(row, R.id.location_tv));
        }
        return rows;
    }

    /**
     * Builds one map suggestion. key is the name the list shows, uid is derived from the key, city
     * and district are fixed, and pt holds the given latitude and longitude.
     */
    static SuggestionResult.SuggestionInfo place(String key, double lat, double lng) {
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        info.key = key;
        info.city = "北京";
        info.district = "朝阳区";
        info.uid = "p-" + key;
        info.pt = new LatLng();
        info.pt.latitude = lat;
        info.pt.longitude = lng;
        return info;
    }

    @Test
    public void mechanicMovesAPickUpLocationToASuggestedPlaceAndDeletesAnother() throws Exception {
        // The seed user 3001 has three rows at 08:30, 09:30 and 18:00, which is exactly the limit
        // that hides the add button.
        Backend.start("{\"users\":[{\"uid\":\"3001\",\"user_type\":1,\"auth_code\":11000}],\"locations\":["
                + String.format(LOCATION, 1, 30600, "朝阳门") + "," + String.format(LOCATION, 2, 34200, "东直门") + ","
                + String.format(LOCATION, 3, 64800, "三里屯") + "]}");
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"3001\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        // Two places are offered. Typing 国贸 later must narrow them to one, which shows that the
        // search filters on the key.
        SuggestionSearch.setPlaces(place("国贸大厦", 39.909, 116.459), place("国家图书馆", 39.943, 116.326));
        AppointmentSettingActivity setting = Robolectric.buildActivity(AppointmentSettingActivity.class).setup().get();
        // await polls until the backend's three rows have loaded into the adapter.
        await(() -> locations(setting).size() == 3);
        assertEquals("[08:30 朝阳门, 09:30 东直门, 18:00 三里屯]", locations(setting).toString());
        // Three is the most: no add button.
        assertEquals(View.GONE, setting.findViewById(R.id.add_appointment_btn).getVisibility());

        ListView list = setting.findViewById(R.id.location_list);
        // The edit button on row 0 starts AppointmentAddActivity for a result. The add screen is
        // built from that intent, which is how it receives the time 08:30.
        list.getAdapter().getView(0, null, list).findViewById(R.id.location_edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(setting).getNextStartedActivityForResult();
        AppointmentAddActivity add = Robolectric.buildActivity(AppointmentAddActivity.class, edit.intent).setup().get();
        assertEquals("08:30", text(add.getWindow().getDecorView(), R.id.tv_time));
        add.findViewById(R.id.rl_address).performClick();
        // Tapping the address row starts the location search screen for a result, and the search
        // screen is built the same way.
        ShadowActivity.IntentForResult where = shadowOf(add).getNextStartedActivityForResult();
        AppointmentLocationActivity search = Robolectric.buildActivity(AppointmentLocationActivity.class, where.intent).setup().get();
        ((EditText) search.findViewById(R.id.location_name)).setText("国贸");
        ListView suggestions = search.findViewById(R.id.suggest_content);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("国贸大厦", suggestions.getAdapter().getItem(0));
        // Choosing suggestion 0 sets the search screen's result, which is then relayed to the add
        // screen so tv_address shows 国贸大厦.
        suggestions.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(where.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("国贸大厦", text(add.getWindow().getDecorView(), R.id.tv_address));
        // The mechanic himself is elsewhere (the device position the requests carry).
        MasterApplication.lng = "121.47";
        MasterApplication.lat = "31.23";
        add.findViewById(R.id.tv_save).performClick();
        await(add::isFinishing);
        // Saving finishes the add screen, and its result is passed back to the settings screen,
        // which reloads until row 0 reads 08:30 国贸大厦.
        shadowOf(setting).receiveResult(edit.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> locations(setting).get(0).equals("08:30 国贸大厦"));
        // The place's coordinates come back with the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.location_edit_btn).performClick();
        // editData arrives as a Map. Its longitude 116.459 and latitude 39.909 match the
        // suggestion's pt, not the device's 121.47 and 31.23.
        Map<?, ?> saved = (Map<?, ?>) shadowOf(setting).getNextStartedActivityForResult().intent.getSerializableExtra("editData");
        assertEquals("116.459 39.909", saved.get("longitude") + " " + saved.get("latitude"));

        list.getAdapter().getView(2, null, list).findViewById(R.id.location_delete_btn).performClick();
        // Deleting asks for confirmation first, and only the positive button removes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> locations(setting).size() == 2);
        assertEquals("[08:30 国贸大厦, 09:30 东直门]", locations(setting).toString());
        // With two rows left, below the limit of three, the add button shows again.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.add_appointment_btn).getVisibility());
    }
}
