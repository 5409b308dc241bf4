// Stand-in for the Novoda HTTP service library's request builder (not served): describes one HTTP request as an Intent.
package com.novoda.httpservice.util;

import android.app.ActivityThread;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import com.novoda.httpservice.provider.IntentWrapper;

import java.util.ArrayList;

public class IntentBuilder {

    private final Intent intent;
    private final ArrayList<ParcelableBasicNameValuePair> params = new ArrayList<ParcelableBasicNameValuePair>();

    public IntentBuilder(String action, String url) {
        intent = new Intent(action, Uri.parse(url));
        intent.setPackage(ActivityThread.currentApplication().getPackageName());
    }

    public IntentBuilder withParam(String name, String value) {
        params.add(new ParcelableBasicNameValuePair(name, value));
        return this;
    }

    public IntentBuilder withBody(String body) {
        intent.putExtra(IntentWrapper.EXTRA_BODY, body);
        return this;
    }

    public IntentBuilder withContentType(String contentType) {
        intent.putExtra(IntentWrapper.EXTRA_CONTENT_TYPE, contentType);
        return this;
    }

    public IntentBuilder withStringResultReceiver(ResultReceiver receiver) {
        intent.putExtra(IntentWrapper.EXTRA_RESULT_RECEIVER, receiver);
        return this;
    }

    public IntentBuilder withLoginExtras(String customBaseUrl, String customWebUrl) {
        intent.putExtra(IntentWrapper.EXTRA_CUSTOM_BASE_URL, customBaseUrl);
        intent.putExtra(IntentWrapper.EXTRA_CUSTOM_WEB_URL, customWebUrl);
        return this;
    }

    public IntentBuilder withDisableCache() {
        intent.putExtra(IntentWrapper.EXTRA_DISABLE_CACHE, true);
        return this;
    }

    public IntentBuilder asPost() {
        intent.putExtra(IntentWrapper.EXTRA_METHOD, IntentWrapper.METHOD_POST);
        return this;
    }

    public IntentBuilder asPut() {
        intent.putExtra(IntentWrapper.EXTRA_METHOD, IntentWrapper.METHOD_PUT);
        return this;
    }

    public IntentBuilder asDelete() {
        intent.putExtra(IntentWrapper.EXTRA_METHOD, IntentWrapper.METHOD_DELETE);
        return this;
    }

    public Intent build() {
        intent.putParcelableArrayListExtra(IntentWrapper.EXTRA_PARAMS, new ArrayList<ParcelableBasicNameValuePair>(params));
        return intent;
    }
}
