/*
 * Plays an audio file through one shared MediaPlayer, and first downloads the file on a background
 * thread when there is no local copy. All state is static, so every caller shares one player and
 * one listener, and each play resets the player and replaces the listener. A session counter is
 * raised by play and by release. A download starts playback only if no newer play or release has
 * happened since it began. The listener gets onClose once playback or the download begins, and
 * onOpen on completion or failure.
 */
package com.eldara.master.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;
import android.os.Message;

import com.eldara.log.BcbLogger;
import com.eldara.master.listener.OnToggleListener;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioPlayer {
	private static MediaPlayer player;
	private static OnToggleListener playbackCallback;
	private static boolean paused;
	/**
	 * Raised under the class lock by play and release. A download compares its captured value with
	 * this one to learn whether a later call has replaced it.
	 */
	private static volatile int session;

	/**
	 * Turns a failure into onOpen for whichever listener is current. It runs on the looper this
	 * handler was bound to, so errors from the worker thread are delivered there.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (playbackCallback != null) {
				playbackCallback.onOpen();
			}
		};
	};

	
	public static synchronized void play(final Context context, final File file, String fileName, final String url, final OnToggleListener listener) {
		session++;
		playbackCallback = listener;
		if (player == null) {
			player = new MediaPlayer();
			// Resetting on error returns the player to idle so the next play can set a data
			// source. Returning false lets MediaPlayer go on to call the completion listener, so
			// the caller still gets onOpen.
			player.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					player.reset();
					return false;
				}
			});
		} else {
			// A reused player must be reset first, because setDataSource is accepted only in the
			// idle state.
			player.reset();
		}
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onOpen();
					}
				}
			});

			if(file.exists()) {
				HttpApi.fileMd5(file);
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				player.start();
			}else {
				// The player stays reset here. The download thread sets the data source and starts
				// playback once the file is complete.
				download(url, file, listener);
			}

			// onClose fires as soon as playback starts or the download begins. onOpen comes later,
			// on completion or on a failure to download or play.
			if (listener != null) {
				listener.onClose();
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
			handler.sendEmptyMessage(1);
		}
	}

	
	private static void download(final String url, final File saveFile, final OnToggleListener listener) {
		playbackCallback = listener;
		// Captures the session of the play call that started this download. Example: play raises
		// session to 5, and another play raises it to 6 before this copy finishes. Since 5 != 6,
		// the file is kept but not played, and a failure is not reported.
		final int token = session;
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL u;
				HttpURLConnection conn = null;
				InputStream dis = null;
				FileOutputStream fos = null;
				boolean done = false;
				try {
					u = new URL(url);
					conn = (HttpURLConnection) HttpInstrumentation.openConnection(u.openConnection());
					conn.setRequestMethod("GET");
					conn.setDoOutput(false);
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					File d = new File(saveFile.getParent());
					dis = conn.getInputStream();
					int len;
					if(!d.exists())
						d.mkdirs();
					if(!saveFile.exists())
						saveFile.createNewFile();
					fos = new FileOutputStream(saveFile);
					// the content length may be unknown (-1) or 0, so copy through a fixed-size buffer
					byte[] buffer = new byte[8192];

					while ((len = dis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// Set before playback setup, so a later prepare or start failure keeps the
					// fully written file. Only a failed or partial copy is deleted in finally.
					done = true;
					// The check and the playback run under the class lock, so play or release
					// cannot reset or null the player between them. The early return still runs
					// the cleanup in finally.
					synchronized (AudioPlayer.class) {
						if (token != session || player == null) {
							return;
						}
						player.setDataSource(saveFile.getAbsolutePath());
						player.prepare();
						player.start();
					}
				} catch (Exception e) {
					BcbLogger.debug("", e);
					if (token == session) {
						handler.sendEmptyMessage(1);
					}
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (!done) {
						saveFile.delete();
					}
					if (dis != null) {
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	public static void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			// Only a pause of actual playback arms resume.
			paused = true;
		}
	}

	public static void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public static synchronized void release() {
		// Raising the session makes any running download skip playback and error reporting.
		// Clearing player makes the next play build a new MediaPlayer.
		session++;
		if (player != null) {
			player.release();
			player = null;
		}
		if (playbackCallback != null) {
			playbackCallback = null;
		}
	}
}
