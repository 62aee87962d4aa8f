/*
 * Robolectric tests of PhotoGridHelper, which renders a list of photo paths into a row of tiles
 * with an add tile while the row is not full. Gallery stands in for the media store. The first
 * test takes the add tile into CmImgSelectorActivity, picks photos there, feeds the result list
 * back into the same list and renders again. The second test checks that the add tile comes back
 * whenever a photo is removed from a full row of three, even after rendering again.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.utils.PhotoGridHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Photos picked for a question's picture row (PhotoGridHelper) in the image picker. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** The phone's gallery: the media store lists these pictures. */
    public static class Gallery extends ContentProvider {
        /**
         * The picker lists these in this order after its camera row, so list position i picks
         * PICTURES[i - 1].
         */
        static final String[] PICTURES = {"/sdcard/DCIM/engine.jpg", "/sdcard/DCIM/tyre.jpg", "/sdcard/DCIM/dash.jpg",
                "/sdcard/DCIM/brake.jpg"};

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, columns, selection and order, and answers every query with a new cursor
         * holding one DATA column with the four paths.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : PICTURES) cursor.addRow(new Object[] {path});
            return cursor;
        }
        /**
         * Read-only: no type, inserts give null and deletes and updates touch 0 rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void mechanicPicksThreePhotosForTheRow() {
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000}", "");
        // "media" is MediaStore's authority, so the app's media store queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Storage and camera permissions are granted so the picker can read the gallery without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ArrayList<String> photos = new ArrayList<>();
        LinearLayout row = new LinearLayout(home);
        // The helper keeps the caller's list and row: later changes to photos show up on the next
        // render.
        PhotoGridHelper grid = new PhotoGridHelper(photos, row, true);
        grid.render(home);
        // An empty list renders just the add tile.
        assertEquals(1, row.getChildCount());

        row.getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        // Request code 20 is how the picker's result is routed back.
        assertEquals(20, open.requestCode);
        CmImgSelectorActivity picker = Robolectric.buildActivity(CmImgSelectorActivity.class, open.intent).setup().get();
        // The picker's image list is the first child of fl_img_selector.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(R.id.fl_img_selector)).getChildAt(0);
        // Row 0 takes a photo; the gallery follows. Three may be picked, the fourth is refused.
        for (int i = 1; i <= 4; i++) list.performItemClick(null, i, i);
        // Positions 1 to 3 picked PICTURES[0] to [2]; position 4 was refused with the
        // maximum-reached toast.
        assertEquals("已经达到最高选择数量", ShadowToast.getTextOfLatestToast());
        // Position 2 unpicks PICTURES[1]; position 4 then picks PICTURES[3]. The expected result
        // [0, 2, 3] follows from this.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 4, 4);
        picker.findViewById(R.id.tv_img_selector_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Copied so the result extra's list is not the one the row later changes.
        ArrayList<String> picked = new ArrayList<>(shadowOf(picker).getResultIntent().getStringArrayListExtra(CmImgSelectorActivity.EXTRA_DEFAULT_LIST));
        assertEquals(Arrays.asList(Gallery.PICTURES[0], Gallery.PICTURES[2], Gallery.PICTURES[3]), picked);

        // The caller shows the picked photos: three tiles and no add tile; removing one brings it back.
        photos.clear();
        // Refilled in place, because the helper renders from this same list.
        photos.addAll(picked);
        grid.render(home);
        // Three photos is the maximum, so three tiles and no add tile.
        assertEquals(3, row.getChildCount());
        // Deleting tile 1 removes PICTURES[2]. The row re-renders as two photos plus the add tile,
        // still three children, and the add tile at index 2 has no delete icon.
        row.getChildAt(1).findViewById(R.id.iv_add_ques_del).performClick();
        assertEquals(Arrays.asList(Gallery.PICTURES[0], Gallery.PICTURES[3]), photos);
        assertEquals(3, row.getChildCount());
        assertNull(row.getChildAt(2).findViewById(R.id.iv_add_ques_del));
    }

    @Test
    public void addTileComesBackAfterEachRenderOfAFullRow() {
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000}", "");
        // Starts full with three photos, so the first render has no add tile.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(Gallery.PICTURES[0], Gallery.PICTURES[1], Gallery.PICTURES[2]));
        LinearLayout row = new LinearLayout(home);
        PhotoGridHelper grid = new PhotoGridHelper(photos, row, true);
        grid.render(home);
        // Two photos plus the add tile make three children.
        row.getChildAt(0).findViewById(R.id.iv_add_ques_del).performClick();
        assertEquals(3, row.getChildCount());

        // A third photo is picked again and the row shown anew: removing one still brings the add tile.
        photos.add(Gallery.PICTURES[3]);
        // The list is back to three: PICTURES[1], [2] and [3]. The render shows three photo tiles
        // again.
        grid.render(home);
        assertEquals(3, row.getChildCount());
        // A second removal must again leave two photos and the add tile at index 2.
        row.getChildAt(0).findViewById(R.id.iv_add_ques_del).performClick();
        assertEquals(3, row.getChildCount());
        assertNull(row.getChildAt(2).findViewById(R.id.iv_add_ques_del));
    }
}
