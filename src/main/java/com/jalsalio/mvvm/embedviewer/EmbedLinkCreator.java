/*
 * Asks the API to create an embed from a URL and publishes the outcome to LoaderBase listeners. On
 * success it publishes the created Embed. On failure it logs the stack trace and publishes null,
 * so listeners must treat null as a failed creation.
 */
package com.jalsalio.mvvm.embedviewer;

import android.util.Log;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.domain.Embed;

public class EmbedLinkCreator extends LoaderBase<Embed> {

    public void createEmbed(String url) {
        PodioApi.embed.addEmbed(new Embed.CreateRequest(url)).withResultListener(new ApiRequest.ResultListener<Embed>() {
            @Override
            public boolean onRequestPerformed(Embed result) {
                publish(result);
                return true;
            }
        }).withErrorListener(new ApiRequest.ErrorListener() {
            @Override
            public boolean onErrorOccurred(Throwable error) {
                Log.e(EmbedLinkCreator.class.getName(), "failed to exectue the LinkModel addEmbed request due to: " + Log.getStackTraceString(error));
                publish(null);
                return false;
            }
        });
    }

}
