/*
 * Robolectric test of the full-size avatar. A real 40 by 30 PNG in the cache directory serves as
 * the stored user's large avatar. Tapping the home screen logo opens ImageDetialActivity with that
 * file URL. The page loads it, hides its progress view and then finishes when UserNotifier logs
 * out.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.eldara.master.manager.UserNotifier;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The mechanic's own avatar at full size, closed by a log-out. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {

    @Test
    public void avatarOpensFullSizeAndClosesOnLogout() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar_big.png");
        // A real decodable file, so the page has an image to load rather than a missing one.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", big);
        String url = "file://" + big.getAbsolutePath();
        QuestionActivity home = DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000,\"avatar_file_big\":\"" + url + "\"}", "");
        home.findViewById(R.id.iv_logo).performClick();
        Intent open = StartTest.next(home);
        // The logo passes the stored avatar_file_big URL unchanged as the "url" extra.
        assertEquals(url, open.getStringExtra("url"));

        Activity full = Robolectric.buildActivity(ImageDetialActivity.class, open).setup().get();
        ImageView image = full.findViewById(R.id.iv_image);
        // The progress view hides and the drawable is set once loading ends; both are waited for.
        Backend.await(() -> full.findViewById(R.id.rl_progress).getVisibility() == View.GONE && image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        UserNotifier.getInstance().logout();
        // Logging out finishes the open full-size page at once, without further looper idling.
        assertTrue(full.isFinishing());
    }
}
