/*
 * Registers a 20-second video with Robolectric's media player shadow and opens the player on it.
 * The test plays it for three seconds of fake time and then taps the screen. It expects the
 * activity to finish with RESULT_OK and a played position just under 3000 ms.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldara.master.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** A chat video plays until the screen is tapped, and the position played goes back. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Test
    public void videoPlaysUntilTapped() {
        String path = "file:///sdcard/video/4b1d.mp4";
        // The shadow player can prepare only data sources that have media info; 20000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        Intent open = new Intent().putExtra("path", path);
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        SurfaceView video = player.findViewById(R.id.sv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder();
        // The fake surface holder never reports a surface by itself, so the callbacks are fired by
        // hand to let playback start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(player.isFinishing());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        int position = shadowOf(player).getResultIntent().getIntExtra("position", -1);
        // Playback follows the fake clock that idleFor moves on, so three seconds give a position
        // close to 3000; the range allows a small lag below it.
        assertTrue(String.valueOf(position), position > 2900 && position <= 3000);
    }
}
