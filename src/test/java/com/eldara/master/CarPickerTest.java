/*
 * Seeds two brands with their series, opens the car picker directly and walks its two lists. A
 * brand click loads that brand's series groups. A click on a series inside a group finishes the
 * picker with result code 126, carrying the series id and the group name joined to the series
 * name.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.ui.Brands4QusetionActivity;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A car picked by brand and series for a question. */
@RunWith(RobolectricTestRunner.class)
public class CarPickerTest {

    /**
     * Appended to the seed. Brand 1 has one group holding series 11 and 12, and brand 2 one group
     * holding series 21. Only series 11 lists a model.
     */
    static final String CARS = ",\"brands\":[{\"id\":\"1\",\"name\":\"奥迪\",\"letter\":\"A\",\"logo\":\"\"},"
            + "{\"id\":\"2\",\"name\":\"宝马\",\"letter\":\"B\",\"logo\":\"\"}],"
            + "\"car_series\":[{\"brand_id\":\"1\",\"name\":\"一汽奥迪\",\"series\":[{\"id\":\"11\",\"brand_id\":\"1\",\"cname\":\"A4L\","
            + "\"carlist\":{\"2016\":[{\"id\":\"901\",\"year\":\"2016\",\"engine_displacement\":\"2.0T\",\"type\":\"1\",\"name\":\"A4L 2.0T\",\"pic\":\"\"}]}},"
            + "{\"id\":\"12\",\"brand_id\":\"1\",\"cname\":\"Q5\",\"carlist\":{}}]},"
            + "{\"brand_id\":\"2\",\"name\":\"华晨宝马\",\"series\":[{\"id\":\"21\",\"brand_id\":\"2\",\"cname\":\"3系\",\"carlist\":{}}]}]";

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void mechanicPicksBrandThenSeries() throws Exception {
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000}", CARS);
        // The question form opens the picker for result 126.
        Brands4QusetionActivity picker = Robolectric.buildActivity(Brands4QusetionActivity.class,
                new Intent(home, Brands4QusetionActivity.class)).setup().get();
        ListView brands = picker.findViewById(R.id.xl_brands);
        // There are four rows for the two brands, with the brands at positions 1 and 2. Idling the
        // looper afterwards lets the list lay out its children, which getChildAt reads.
        Backend.await(() -> brands.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("奥迪", name(brands.getChildAt(1)));
        assertEquals("宝马", name(brands.getChildAt(2)));

        brands.performItemClick(brands.getChildAt(1), 1, 1);
        ListView series = picker.findViewById(R.id.xl_carSize);
        // Brand 1 yields three rows, with its one group at position 1 and that group's series list
        // expanded to both series.
        Backend.await(() -> series.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        View group = series.getChildAt(1);
        assertEquals("一汽奥迪", name(group));
        ViewGroup models = group.findViewById(R.id.ll_carList);
        assertEquals(View.VISIBLE, models.getVisibility());
        assertEquals(2, models.getChildCount());
        assertEquals("Q5", name(models.getChildAt(1)));

        // Q5 is series 12, so the result carries id 12 and the name of its group followed by Q5.
        models.getChildAt(1).findViewById(R.id.rl_carSize).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(126, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("12", result.getStringExtra("id"));
        assertEquals("一汽奥迪Q5", result.getStringExtra("name"));
    }
}
