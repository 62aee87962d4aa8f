package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.eldara.master.database.CityDatabaseHelper;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.UserBasicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The city picker reads the cities kept on the phone before asking the server. */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {

    @Test
    public void profileCityComesFromTheStoredList() throws Exception {
        // The server knows no cities; the phone kept a list, led by the two rows the picker replaces.
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000,\"city\":\"北京\"}", "");
        SQLiteDatabase db = new CityDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String[] row : new String[][] {{"0", "", ""}, {"-1", "", ""}, {"510100", "成都", "C"}, {"110100", "北京", "B"}}) {
            db.execSQL("insert into city(id,name,letter) values(?,?,?)", row);
        }

        home.findViewById(R.id.rl_basicUser).performClick();
        UserBasicActivity profile = Robolectric.buildActivity(UserBasicActivity.class, StartTest.next(home)).setup().get();
        Activity cities = RegisterTest.open(profile, R.id.rl_city, 101);
        ListView list = cities.findViewById(R.id.listView);
        assertEquals(Arrays.asList("不选择地址", "当前城市\t：定位中...", "北京", "成都"), RegisterTest.rows(list));

        // Location refused: the picker says where to allow it and the row stays as it is.
        ShadowActivity.IntentForResult ask = shadowOf(cities).getNextStartedActivityForResult();
        shadowOf(cities).receiveResult(ask.intent, 111, null);
        assertEquals("请到设置中设置相关权限！", ShadowToast.getTextOfLatestToast());
        assertEquals("当前城市\t：定位中...", RegisterTest.rows(list).get(1));

        list.getChildAt(3).findViewById(R.id.tv_name).performClick();
        RegisterTest.answer(profile, cities);
        assertEquals("成都", RegisterTest.text(profile, R.id.tv_city));
    }
}
