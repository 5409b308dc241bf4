/*
 * Logs failed API requests as one error event, passing alternating keys and values to
 * logMessageWithArgs. Both public methods remove the OAuth token from the request URL and, when a
 * body is present, from the raw response before logging; the stack variant also adds the
 * throwable's printed stack trace. Whether the body is null decides if the raw_response pair is
 * sent at all.
 */
package com.jalsalio.tracking;

import com.jalsalio.application.PodioApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tracks faulty responses from Podio API
 * @see CrashReporter
 */
public class ErrorTracker {

    /**
     * Identifies the client that made the failed request; toString returns the lowercase label,
     * for example SDK_CLIENT gives sdk_client.
     */
    public enum ErrorClient {
        NOVODA_CLIENT("novoda_client"),
        SDK_CLIENT("sdk_client"),
        LOGIN_CLIENT("login_client"),
        UNKNOWN("unknown");

        private String value;

        ErrorClient(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Keys of the error event's key/value pairs.
     */
    private static class ErrorKeys {
        private static final String CLIENT_TYPE = "client_type";
        private static final String REQUEST_URL = "request_url";
        private static final String STATUS_CODE = "status_code";
        private static final String RAW_RESPONSE = "raw_response";
        private static final String ERROR_DESCRIPTION = "error_description";
        private static final String EXCEPTION_STACK_TRACE = "exception_stack_trace";
    }

    /**
     * Cuts from the first oauth_token up to, but not including, the next terminator, or to the end
     * when none follows. With terminator &, a=1&oauth_token=abc&b=2 gives a=1&&b=2 and
     * a=1&oauth_token=abc gives a=1&. Only the first occurrence is removed, input without the
     * token comes back unchanged, and url must not be null.
     */
    private static String stripOAuthToken(String url, String terminator) {
        String strippedUrl = new String(url);
        int startIndex = url.indexOf("oauth_token");
        if (startIndex >= 0) {
            int endIndex = url.indexOf(terminator, startIndex);
            if (endIndex < 0) {
                strippedUrl = url.substring(0, startIndex);
            } else {
                strippedUrl = url.substring(0, startIndex) + url.substring(endIndex);
            }
        }
        return strippedUrl;
    }

    /**
     * A null throwable gives an empty string, so the stack-trace value is always a string.
     */
    private static String stackTraceOf(Throwable t) {
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            return trace.toString();
        } else {
            return "";
        }
    }

    /**
     * Without a body, a null URL is logged as null rather than passed to stripOAuthToken.
     */
    public static void trackRequestError(ErrorClient client, String requestUrl, int statusCode, String errorDescription, String body) {
        if (body == null) {
            PodioApplication.logMessageWithArgs(Tracker.SOMETHING_WENT_WRONG_EVENT, Tracker.ERRORS_SCOPE,
                    ErrorKeys.CLIENT_TYPE, client,
                    ErrorKeys.REQUEST_URL, requestUrl != null ? stripOAuthToken(requestUrl, "&") : null,
                    ErrorKeys.STATUS_CODE, statusCode,
                    ErrorKeys.ERROR_DESCRIPTION, errorDescription
            );
        } else {
            // The body is cut at the next double quote instead of at &.
            PodioApplication.logMessageWithArgs(Tracker.SOMETHING_WENT_WRONG_EVENT, Tracker.ERRORS_SCOPE,
                    ErrorKeys.CLIENT_TYPE, client,
                    ErrorKeys.REQUEST_URL, stripOAuthToken(requestUrl, "&"),
                    ErrorKeys.STATUS_CODE, statusCode,
                    ErrorKeys.RAW_RESPONSE, stripOAuthToken(body, "\""),
                    ErrorKeys.ERROR_DESCRIPTION, errorDescription
            );
        }
    }

    /**
     * Same pairs as trackRequestError plus the printed stack trace of t, which may be null.
     */
    public static void trackRequestErrorWithStack(ErrorClient client,
                                                 String requestUrl,
                                                 int statusCode,
                                                 String errorDescription,
                                                 String body,
                                                 Throwable t) {
        if (body == null) {
            PodioApplication.logMessageWithArgs(Tracker.SOMETHING_WENT_WRONG_EVENT, Tracker.ERRORS_SCOPE,
                    ErrorKeys.CLIENT_TYPE, client,
                    ErrorKeys.REQUEST_URL, stripOAuthToken(requestUrl, "&"),
                    ErrorKeys.STATUS_CODE, statusCode,
                    ErrorKeys.ERROR_DESCRIPTION, errorDescription,
                    ErrorKeys.EXCEPTION_STACK_TRACE, stackTraceOf(t)
            );
        } else {
            PodioApplication.logMessageWithArgs(Tracker.SOMETHING_WENT_WRONG_EVENT, Tracker.ERRORS_SCOPE,
                    ErrorKeys.CLIENT_TYPE, client,
                    ErrorKeys.REQUEST_URL, stripOAuthToken(requestUrl, "&"),
                    ErrorKeys.STATUS_CODE, statusCode,
                    ErrorKeys.RAW_RESPONSE, stripOAuthToken(body, "\""),
                    ErrorKeys.ERROR_DESCRIPTION, errorDescription,
                    ErrorKeys.EXCEPTION_STACK_TRACE, stackTraceOf(t)
            );
        }
    }
}
