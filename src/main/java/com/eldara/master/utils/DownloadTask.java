/*
 * Runs a single download through the AsyncTask lifecycle, with callers starting it by execute(url,
 * targetPath). onPreExecute resets the bar on the main thread, doInBackground streams the body on
 * a worker thread and publishes percentages, onProgressUpdate applies them to the bar, and
 * onPostExecute hides the bar and picks the callback. The bar and the callback are the only shared
 * state, and either may be null.
 */
package com.eldara.master.utils;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.eldara.log.BcbLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) to the file params[1], showing the percentage in the progress bar.
 * The data goes to a ".tmp" file first and is renamed only when complete, so a failed download
 * never leaves a partial file at the target path.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Runs on the main thread from onPostExecute; onSuccess only when the temporary file was
	 * renamed onto the target.
	 */
	public interface Callback {
		void onSuccess();

		void onFailure();
	}

	private ProgressBar progressBar;
	private Callback callback;

	public DownloadTask(ProgressBar progressBar, Callback callback) {
		this.progressBar = progressBar;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File target = new File(params[1]);
		File tmp = new File(params[1] + ".tmp");
		HttpURLConnection conn = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends as failure before the temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Is -1 when the server sends no length; the total > 0 guard then skips progress, and
			// the bar stays at 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					if (total > 0) {
						// done is a long so done * 100 cannot overflow on large files; e.g. 4096
						// of 8192 bytes gives 50.
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(target);
		} catch (Exception e) {
			BcbLogger.debug("download " + params[0], e);
			// Covers timeouts and read or write errors, so no partial temporary file stays behind.
			tmp.delete();
			return false;
		} finally {
			// Runs on every path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressBar != null) {
			progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (callback != null) {
			if (success) {
				callback.onSuccess();
			} else {
				callback.onFailure();
			}
		}
	}
}
