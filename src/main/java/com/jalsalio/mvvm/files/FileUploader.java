/*
 * Starts an API upload of the file and reports the outcome through the callback. On success it
 * passes the file info; on error it passes null, so callers must treat null as failure. The error
 * details are dropped.
 */
package com.jalsalio.mvvm.files;

import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.DownloadableFileInfo;

import java.io.File;

public class FileUploader {

    public void upload(File file, final ResultCallback<DownloadableFileInfo> callback) {
        PodioApi.file.uploadFile(file).withResultListener(new ApiRequest.ResultListener<DownloadableFileInfo>() {

            @Override
            public boolean onRequestPerformed(DownloadableFileInfo result) {
                callback.onResult(result);
                return true;
            }

        }).withErrorListener(new ApiRequest.ErrorListener() {

            @Override
            public boolean onErrorOccurred(Throwable error) {
                callback.onResult(null);
                return false;
            }

        });
    }

}
