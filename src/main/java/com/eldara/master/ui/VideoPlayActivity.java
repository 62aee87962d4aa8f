/*
 * Plays the video file named by the launching Intent's "path" extra on a SurfaceView, starting at
 * the "position" extra, and hands the reached position back as the activity result once the
 * surface is torn down. initView must fill surfaceHolder before setupCallbackAndExtras registers
 * the surface callback, and playback only starts once the surface exists. The MediaPlayer field
 * and playbackPosition are shared by the surface callback, the player listeners and touch
 * handling. Each of these releases the player and nulls the field, so later calls either skip it
 * or build a fresh one.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.eldara.master.R;
import com.eldara.master.utils.ToastUtils;

public class VideoPlayActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;
    /**
     * Milliseconds into the video: seeded from the Intent, updated when playback is stopped or the
     * surface is destroyed, reset to 0 on completion, and returned to the caller.
     */
    private int playbackPosition = 0;
    private String videoPath;
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        initView();
        // The extras are read after the callback is added, which still works because the surface
        // is created only after onCreate returns, so videoPath is set before startPlayback runs.
        setupCallbackAndExtras();

    }

    private void setupCallbackAndExtras() {

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                startPlayback();
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                       int arg3) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                // Save the position and hand it back to the caller
                if (player != null) {
                    // If completion already released the player, the result carries 0; if
                    // stopPlayback did, it carries the position saved there.
                    playbackPosition = player.getCurrentPosition();
                    player.release();
                    player = null;
                }
                Intent intent = new Intent();
                intent.putExtra("position", playbackPosition);
                setResult(RESULT_OK, intent);
                VideoPlayActivity.this.finish();
            }

        });
        Intent in = getIntent();
        videoPath = in.getStringExtra("path");
        playbackPosition = in.getIntExtra("position", 0);
    }

    private void initView() {
        surfaceView = (SurfaceView) this.findViewById(R.id.sv_video);
        surfaceHolder = surfaceView.getHolder();
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // A square of screen width is only a placeholder size; onPrepared replaces it with the
        // video's aspect ratio.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        surfaceView.setLayoutParams(lp);
    }

    private void startPlayback() {
        if (player == null) {
            if (videoPath != null) {
                try {
                    player = new MediaPlayer();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (player != null) {
                                playbackPosition = 0;
                                player.release();
                                player = null;
                            }
                        }
                    });

                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            // Returning false makes MediaPlayer also call the completion listener,
                            // which then finds the field null and does nothing.
                            return false;
                        }
                    });

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            //固定设置视频宽度
                            float videoWidth = mp.getVideoWidth() * 1.0f;
                            float videoHeight = 1.0f * mp.getVideoHeight();
                            // Fits the video to the screen width, falling back to screen height if
                            // too tall. On a 1080x1920 screen, 1280x720 video gives 1080/1280*720
                            // = 607.5, rounded to 608 high by 1080 wide. 480x1280 video gives 2880
                            // > 1920, so it becomes 480*(1920/1280) = 720 wide by 1920 high.
                            float videoNewHeight = screenWidth / videoWidth * videoHeight;
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
                            if (videoNewHeight <= screenHeight) {
                                lp.height = Math.round(videoNewHeight);
                                lp.width = screenWidth;
                            } else {
                                float videoNewWidth = videoWidth * (screenHeight / videoHeight);
                                lp.height = screenHeight;
                                lp.width = (int) videoNewWidth;
                            }
                            surfaceView.setLayoutParams(lp);
                        }
                    });

                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(videoPath);
                    player.setDisplay(surfaceHolder);
                    player.prepare();
                    // Seeking before start resumes from the position the caller passed in.
                    player.seekTo(playbackPosition);
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Releasing a half-built player keeps the field null, so a later
                    // surfaceCreated can try again.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    ToastUtils.showToast(VideoPlayActivity.this, "视频播放失败");
                }
            }
        } else if (player.isPlaying()) {
            ToastUtils.showToast(VideoPlayActivity.this, "视频正在播放中...");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, not just the first, lands here; after the first one stopPlayback
        // finds the player null and does nothing.
        stopPlayback();
        this.finish();
        return super.onTouchEvent(event);
    }

    public void stopPlayback() {
        // A paused player is not released here; surfaceDestroyed releases it when the activity
        // finishes.
        if (player != null && player.isPlaying()) {
            playbackPosition = player.getCurrentPosition();
            player.stop();
            player.release();
            player = null;
        }
    }
}
