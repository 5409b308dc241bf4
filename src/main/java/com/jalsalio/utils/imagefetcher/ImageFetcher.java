package com.jalsalio.utils.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP.
 */
public class ImageFetcher extends ImageWorker {

	/**
	 * 8 KB, that is 8192 bytes per read.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	public interface OnFinishedDownloadStreamListener {
		void onFinishedDownloadStream();
	}

	public ImageFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(String url) {
		// The whole body is held in memory before decoding, and decodeByteArray gives null for
		// data that is not an image.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!downloadUrlToStream(url, out)) {
			return null;
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Writes the body of a successful response to out. Returns false on any failure, and out may
	 * then hold part of the body.
	 */
	public boolean downloadUrlToStream(String urlString, OutputStream out) {
		// out is never closed here; the caller owns it.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Downloads on a worker thread and tells the listener on the main thread once done, whether
	 * or not the download succeeded.
	 */
	public void asyncDownloadUrlToStream(final String urlString, final OutputStream out,
			final OnFinishedDownloadStreamListener listener) {
		// Runs on the shared thread pool, in parallel with other tasks, instead of the serial
		// default executor.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The result is dropped, so the listener cannot tell success from failure.
				downloadUrlToStream(urlString, out);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listener != null) {
					listener.onFinishedDownloadStream();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
