/*
 * Checks the clear-cache route from start to finish. A file is placed under the app's cache
 * folder, and then the route's LinkClickListener is fired twice. The first dialog is cancelled and
 * the file stays. The second dialog is confirmed, which deletes the file and closes the dialog.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.eldara.master.link.LinkClickListener;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.newmaster.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Clear cache: the route's link asks first, then empties the cache folders. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearCacheAsksThenEmptiesTheCache() throws Exception {
        QuestionActivity home = ProfileTest.home("{\"users\":[" + ProfileTest.USER + "]}", ProfileTest.USER);
        File cached = new File(home.getCacheDir(), "img/a.jpg");
        // Both calls must return true for setup to pass, so the nested img folder and the file
        // must be newly created.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        LinkClickListener link = new LinkClickListener(home, AppRoute.CLEAR_CACHE.getUrl());
        link.onClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertTrue(cached.exists());
        // Each click opens a new dialog, so getLatestDialog now refers to the second one for both
        // the message check and the confirm.
        link.onClick(null);
        assertEquals("确定清理所有缓存？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        assertFalse(cached.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
