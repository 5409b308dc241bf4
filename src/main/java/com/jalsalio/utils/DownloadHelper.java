/*
 * Queues a file download through the system DownloadManager: the source is the API's raw-file URL
 * for fileId with the account's access token as a query parameter, and the destination is the
 * public Downloads directory under a name limited to 127 UTF-8 bytes.
 */
package com.jalsalio.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.auth.AccountSession;

import app.config.AppConfig;

public class DownloadHelper {

    public boolean downloadFile(final Context context, final Uri uri, final String fileId,
            final String fileName, final String mimeType) {

        if (uri == null) {
            return false;
        }
        String scheme = uri.toString();
        if (scheme == null) {
            return false;
        }

        Request request = new Request(
                Uri.parse(AppConfig.getApiBaseUrl() + "file/" + fileId + "/raw?oauth_token="
						+ AccountSession.getInstance().getAccessToken(null)));
        try {
            // A name that resolves outside Downloads makes downloadsUri throw, and that becomes a
            // false return before anything is queued.
            request.setDestinationUri(AppUtils.downloadsUri(AppUtils.limitLength(fileName)));
        } catch (IllegalArgumentException e) {
            return false;
        }
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType(mimeType);

        DownloadManager manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // After enqueueing, a toast confirms the start and true is returned.
        manager.enqueue(request);
        Toast.makeText(context, context.getResources().getText(R.string.download_started_dot),
                Toast.LENGTH_SHORT).show();

        return true;
    }
}
