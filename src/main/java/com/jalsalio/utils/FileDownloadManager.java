/*
 * Enqueues a file download with the system DownloadManager into the public Downloads folder, and
 * shows a short toast once it is queued.
 */
package com.jalsalio.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.auth.UserAccount;

public class FileDownloadManager {

  public boolean download(Context context, Uri uri, String fileId, String fileName, String mimetype) {
    boolean success = false;

    if (uri != null) {
      String link = uri.toString();

      if (link != null) {
        // The uri only gates the download; the request address is built from the API host, fileId
        // and the logged-in account's token.
        Request request = new Request(
            Uri.parse(AppBuildConfig.getAPIHostWithScheme() + "file/" + fileId + "/raw?oauth_token=" + UserAccount.getInstance()
                .peekLoggedInUserAccountToken(null)));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType(mimetype);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);

        Toast.makeText(context, context.getResources().getText(R.string.download_started_dot), Toast.LENGTH_SHORT).show();
        // true means only that the request was queued, not that the download finished; a null uri
        // returns false with nothing queued.
        success = true;
      }
    }

    return success;
  }
}
