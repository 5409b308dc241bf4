// Stand-in for the Novoda HTTP service library's request view (not served): reads the request an Intent describes.
package com.novoda.httpservice.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;

import com.novoda.httpservice.util.ParcelableBasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class IntentWrapper {

    public static final String EXTRA_PARAMS = "novoda.lib.httpservice.extra.PARAMS";
    public static final String EXTRA_RESULT_RECEIVER = "novoda.lib.httpservice.extra.RESULT_RECEIVER";
    public static final String EXTRA_METHOD = "novoda.lib.httpservice.extra.METHOD";
    public static final String EXTRA_BODY = "novoda.lib.httpservice.extra.BODY";
    public static final String EXTRA_CONTENT_TYPE = "novoda.lib.httpservice.extra.CONTENT_TYPE";
    public static final String EXTRA_DISABLE_CACHE = "novoda.lib.httpservice.extra.DISABLE_CACHE";
    public static final String EXTRA_CUSTOM_BASE_URL = "novoda.lib.httpservice.extra.CUSTOM_BASE_URL";
    public static final String EXTRA_CUSTOM_WEB_URL = "novoda.lib.httpservice.extra.CUSTOM_WEB_URL";
    public static final String EXTRA_TOKEN = "com.jalsalio.httpservice.extra.TOKEN";
    public static final String EXTRA_UPLOAD_FILE_PATH = "com.jalsalio.service.extra.UPLOAD_FILE_PATH";
    public static final String TOKEN_PARAM = "oauth_token";

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    private final Intent intent;

    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getMethod() {
        String method = intent.getStringExtra(EXTRA_METHOD);
        return method != null ? method : METHOD_GET;
    }

    public String getBody() {
        return intent.getStringExtra(EXTRA_BODY);
    }

    public String getContentType() {
        return intent.getStringExtra(EXTRA_CONTENT_TYPE);
    }

    public boolean isCacheDisabled() {
        return intent.getBooleanExtra(EXTRA_DISABLE_CACHE, false);
    }

    public ResultReceiver getResultReceiver() {
        return intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
    }

    /**
     * The request's parameters with null values left out; a token put in EXTRA_TOKEN goes in as
     * the oauth_token parameter.
     */
    public List<ParcelableBasicNameValuePair> getParams() {
        List<ParcelableBasicNameValuePair> result = new ArrayList<ParcelableBasicNameValuePair>();
        ArrayList<ParcelableBasicNameValuePair> params = intent.getParcelableArrayListExtra(EXTRA_PARAMS);
        if (params != null) {
            for (ParcelableBasicNameValuePair param : params) {
                if (param.getName() != null && param.getValue() != null) {
                    result.add(param);
                }
            }
        }
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (token != null) {
            result.add(new ParcelableBasicNameValuePair(TOKEN_PARAM, token));
        }
        return result;
    }

    /**
     * True when the parameters travel in the URI's query rather than as a form body.
     */
    public boolean hasParamsInQuery() {
        String method = getMethod();
        return METHOD_GET.equals(method) || METHOD_DELETE.equals(method) || getBody() != null;
    }

    public static String encode(List<ParcelableBasicNameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (ParcelableBasicNameValuePair param : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The address the request goes to: the Intent's data, moved to the custom base URL when one is
     * given, with the parameters added to the query when they do not travel in the body.
     */
    public URI asURI() {
        Uri data = intent.getData();
        String url = data != null ? data.toString() : "";
        String customBaseUrl = intent.getStringExtra(EXTRA_CUSTOM_BASE_URL);
        if (customBaseUrl != null && data != null && data.getScheme() != null && data.getAuthority() != null) {
            String origin = data.getScheme() + "://" + data.getAuthority();
            if (url.startsWith(origin)) {
                String base = customBaseUrl.endsWith("/") ? customBaseUrl.substring(0, customBaseUrl.length() - 1) : customBaseUrl;
                url = base + url.substring(origin.length());
            }
        }
        if (hasParamsInQuery()) {
            String query = encode(getParams());
            if (query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        return URI.create(url);
    }
}
