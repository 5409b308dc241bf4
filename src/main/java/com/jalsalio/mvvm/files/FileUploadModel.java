/*
 * Uploads a file through FileUploader and republishes each result to LoaderBase listeners. On
 * failure the result is null, and listeners must check for it.
 */
package com.jalsalio.mvvm.files;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.DownloadableFileInfo;

import java.io.File;

public class FileUploadModel extends LoaderBase<DownloadableFileInfo> {

    private FileUploader uploader;

    public FileUploadModel() {
        uploader = new FileUploader();
    }

    public void uploadFile(File file) {
        uploader.upload(file, new UploadCallback());
    }

    private class UploadCallback implements ResultCallback<DownloadableFileInfo> {
        @Override
        public void onResult(DownloadableFileInfo result) {
            publish(result);
        }
    }
}
