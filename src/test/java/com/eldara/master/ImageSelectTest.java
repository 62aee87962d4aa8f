/*
 * Robolectric test of ImageSelectActivity over ImagePickerTest's Gallery provider. The grid shows
 * one cell per gallery picture. Tapping a picked cell again unpicks it, and ll_submit is only
 * visible while a picture is picked. Submitting finishes with result code 2 and the picked path in
 * "imagePath".
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.eldara.master.ui.ImageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One image picked from the scanned gallery comes back as result 2 with its path. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {

    @Test
    public void mechanicPicksOneImage() {
        Robolectric.setupContentProvider(ImagePickerTest.Gallery.class, "media");
        ImageSelectActivity screen = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)).setup().get();
        GridView grid = screen.findViewById(R.id.gv_img);
        View submit = screen.findViewById(R.id.ll_submit);
        // Four cells, one per Gallery path, in the provider's order.
        assertEquals(ImagePickerTest.Gallery.PICTURES.length, grid.getAdapter().getCount());
        assertEquals(View.GONE, submit.getVisibility());

        // A second tap on the same image takes the pick back; then another image is picked.
        grid.getAdapter().getView(1, null, grid).performClick();
        // Same cell again takes the pick back; submit is hidden again.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(View.GONE, submit.getVisibility());
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();

        // Cell 2 was the last pick, so its path PICTURES[2] comes back.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(ImagePickerTest.Gallery.PICTURES[2], shadowOf(screen).getResultIntent().getStringExtra("imagePath"));
    }
}
