/*
 * Downloads one file from the API host on a background thread into the app's cache, then opens it
 * on the main thread through a FileProvider URI with an ACTION_VIEW intent. doInBackground stores
 * the mime type in a field that onPostExecute reads later, so each task instance serves only one
 * file. Every download failure returns null, and onPostExecute then shows a short error toast.
 */
package com.jalsalio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.pojos.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's cache and opens it with a viewer app.
 */
public class DownloadAndShowFile extends AsyncTask<File, Void, java.io.File> {

	private final Context context;
	/**
	 * Set in doInBackground and read in onPostExecute.
	 */
	private String mimeType;

	public DownloadAndShowFile(Context context) {
		this.context = context;
	}

	@Override
	protected java.io.File doInBackground(File... files) {
		if (files == null || files.length == 0 || files[0] == null) {
			return null;
		}
		File file = files[0];
		mimeType = file.mMimeType;
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is the fallback.
		java.io.File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		// Only the last path segment of the name is kept. For example, a name of a/b.pdf is saved
		// as b.pdf directly inside the cache directory.
		java.io.File target = new java.io.File(dir, new java.io.File(String.valueOf(file.mFileName)).getName());
		String url = AppBuildConfig.getAPIHostWithScheme() + "file/" + file.mFileId + "/raw?oauth_token="
				+ UserAccount.getInstance().peekLoggedInUserAccountToken(null);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// Both streams are closed even when copying fails, and the IOException then
				// reaches the catch below.
				out.close();
				in.close();
			}
			return target;
		} catch (IOException e) {
			DebugLog.d("File download failed " + e);
			// Removes a partially written file so it is not left in the cache.
			target.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(java.io.File result) {
		if (result == null) {
			Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The authority must match the app's declared provider. A file outside the provider's
			// paths makes getUriForFile throw IllegalArgumentException, which is caught below.
			Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), result);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			// The read grant lets the viewer open the content URI. NEW_TASK is needed when the
			// context is not an activity.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException | IllegalArgumentException e) {
			Toast.makeText(context, R.string.you_dont_have_an_app_to_handle_this_action, Toast.LENGTH_SHORT).show();
		}
	}
}
