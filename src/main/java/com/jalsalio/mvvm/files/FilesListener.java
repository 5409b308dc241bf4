/*
 * Receives the DownloadManager id and attachment of each download enqueued by downloadFile.
 */
package com.jalsalio.mvvm.files;

public interface FilesListener {
    void queueDownload(long downloadId, FileAttachment fileAttachment);
}
